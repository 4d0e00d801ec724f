/*
 * Layout resource id that is inflated as each toast's content view.
 */
package app.toast;

import it.cybenex.app.valtebex.and.R;

public final class ToastLayoutIds {
    public static final int toastLayoutId = R.layout.toast_layout;
}
