/*
 * Drawable resource ids for the success and error icons and for the nine-patch toast frame.
 */
package app.toast;

import it.cybenex.app.valtebex.and.R;

public final class ToastDrawableIds {
    public static final int successIconId = R.drawable.toast_success_icon;
    public static final int errorIconId = R.drawable.toast_error_icon;
    public static final int toastBackgroundDrawableId = R.drawable.toast_frame;
}
