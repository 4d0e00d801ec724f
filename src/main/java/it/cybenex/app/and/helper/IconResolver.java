/*
 * Maps an icon number to its white drawable resource: numbers 2 to 12 each have their own
 * drawable, and every other value falls back to icon_1_white.
 */
package it.cybenex.app.and.helper;

import it.cybenex.app.valtebex.and.R;

public class IconResolver {
    public static final int getIconResource(int iconNumber) {
        switch(iconNumber) {
            case 2:
                return R.drawable.icon_2_white;
            case 3:
                return R.drawable.icon_3_white;
            case 4:
                return R.drawable.icon_4_white;
            case 5:
                return R.drawable.icon_5_white;
            case 6:
                return R.drawable.icon_6_white;
            case 7:
                return R.drawable.icon_7_white;
            case 8:
                return R.drawable.icon_8_white;
            case 9:
                return R.drawable.icon_9_white;
            case 10:
                return R.drawable.icon_10_white;
            case 11:
                return R.drawable.icon_11_white;
            case 12:
                return R.drawable.icon_12_white;
            // Any number outside 2 to 12 ends here, so a stored value such as 0, 13 or -1 still
            // yields a usable resource instead of failing.
            default:
                return R.drawable.icon_1_white;
        }
    }
}
