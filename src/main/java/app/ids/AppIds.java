/*
 * Collects the dialog title and positive-button string resource ids used by DialogUtils.
 */
package app.ids;

import it.cybenex.app.valtebex.and.R;

public final class AppIds {
    public static final int titleStringId = R.string.dialog_title;
    public static final int positiveLabelId = R.string.dialog_ok;
}
