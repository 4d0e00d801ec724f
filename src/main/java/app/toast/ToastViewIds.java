/*
 * View ids of the icon and the text inside the inflated toast layout.
 */
package app.toast;

import it.cybenex.app.valtebex.and.R;

public final class ToastViewIds {
    public static final int iconViewId = R.id.toast_icon;
    public static final int textViewId = R.id.toast_text;
}
