/*
 * Renders each string through ArrayAdapter's default row view, then marks the row at
 * selectedPosition by showing its indicator view and either tinting its text or flagging the text
 * as selected.
 */
package club.daltelio.baselibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link ArrayAdapter} that highlights the selected position: it shows the indicator view
 * and either colors the text or marks it as selected.
 */
@SuppressWarnings("unused")
public class HighlightAdapter extends ArrayAdapter<String> {
    private int selectedPosition;
    private int textViewId;
    private int indicatorViewId;
    private int selectedColor;
    private int normalColor;

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // The parent adapter inflates or reuses the row and binds the string, so both ids looked
        // up below must exist in the row layout.
        final View convert = super.getView(position, convertView, parent);

        final TextView textView = convert.findViewById(textViewId);
        final View indicatorView = convert.findViewById(indicatorViewId);

        final boolean isSelected = (position == selectedPosition);

        final int color = isSelected ? selectedColor : normalColor;

        // With selectedPosition 2, only row 2 shows its indicator and every other row hides it.
        indicatorView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // A color value of 0 is taken as "no color set", so the text's selected state drives its
        // look instead.
        if (color != 0) {
            textView.setTextColor(color);
        } else {
            textView.setSelected(isSelected);
        }

        return convert;
    }

    protected HighlightAdapter(Context context, int resource) {
        super(context, resource);
    }
}
