/*
 * Deprecated class with no members and no behavior.
 */
package com.cyvarel.android.library.style.view.dialog;

@Deprecated
public class BaseBottomThreeDialog {
}
