/*
 * Colour resource ids for toast text and icons, and for the success and error backgrounds.
 */
package app.toast;

import it.cybenex.app.valtebex.and.R;

public final class ToastColorIds {
    public static final int foregroundColorId = R.color.toast_foreground;
    public static final int successColorId = R.color.toast_success;
    public static final int errorColorId = R.color.toast_error;
}
