/*
 * A MultiTypeAdapter with no behaviour of its own; the constructor only hands the context to the
 * base class.
 */
package club.daltelio.ui.sns.profile.adapter;

import android.content.Context;

import club.daltelio.baselibrary.widget.recyclerview.MultiTypeAdapter;

public class SnsUserCenterLikedAdapter extends MultiTypeAdapter {
    public SnsUserCenterLikedAdapter(Context context) {
        super(context);
    }
}
