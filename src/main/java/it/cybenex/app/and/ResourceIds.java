/*
 * Re-exports the generated ControlKeyTextView styleable attribute ids as one constant.
 */
package it.cybenex.app.and;

import it.cybenex.app.valtebex.and.R;

public final class ResourceIds {
    public static final int[] attrIds = R.styleable.ControlKeyTextView;
}
