/*
 * Holds a fold state that Gson reads from "displayStatus" and that travels between components as a
 * Parcelable. FOLD and UNFOLD switch through toggle, while STATIC, the default, stays expanded and
 * cannot fold.
 */
package club.daltelio.ui.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 首页楼层的自定义折叠状态。
 */
public class Foldable implements Parcelable {
    public static final int FOLD = 0;
    public static final int UNFOLD = 1;
    public static final int STATIC = 2;  // 永远展开，不可折叠

    /**
     * Starts as STATIC, so an instance that never receives a value counts as expanded and not
     * foldable.
     */
    @SerializedName("displayStatus")
    private int displayStatus = STATIC;  // 是否发生折叠

    public int getDisplayStatus() {
        return displayStatus;
    }

    public boolean isExpanded() {
        // Any value other than UNFOLD or STATIC, FOLD included, reads as collapsed.
        return displayStatus == UNFOLD || displayStatus == STATIC;
    }

    public boolean isFoldable() {
        return displayStatus != STATIC;
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }

    public Foldable() {
    }

    public void toggle() {
        // Flips only between FOLD and UNFOLD; STATIC and any other value stay as they are.
        if (displayStatus == UNFOLD) {
            displayStatus = FOLD;
        } else if (displayStatus == FOLD) {
            displayStatus = UNFOLD;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back this single int, so both sides must change together.
        dest.writeInt(this.displayStatus);
    }

    protected Foldable(Parcel in) {
        this.displayStatus = in.readInt();
    }

    public static final Parcelable.Creator<Foldable> CREATOR = new Parcelable
            .Creator<Foldable>() {
        @Override
        public Foldable createFromParcel(Parcel source) {
            return new Foldable(source);
        }

        @Override
        public Foldable[] newArray(int size) {
            return new Foldable[size];
        }
    };
}
