/*
 * An empty listener interface nested in an otherwise empty class.
 */
package com.yy.android.library.kit.widget;

public class SystemDateTimePickerDialog {
    public interface OnDateTimePickListener {
    }
}
