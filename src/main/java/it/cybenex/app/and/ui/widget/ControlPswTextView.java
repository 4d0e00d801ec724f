/*
 * Text view for one password character. While hidden, its text is transparent over a light gray
 * background that turns to the dark primary color when selected. Once revealed, it shows black
 * text on a transparent background.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import it.cybenex.app.valtebex.and.R;

public class ControlPswTextView extends AppCompatTextView {

    /**
     * The constructor applies the style while this is still false, so setting it later changes
     * nothing unless applyTextStyle is called again.
     */
    protected boolean revealed = false;

    public ControlPswTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTextStyle(context, attrs);
    }

    protected void applyTextStyle(Context context, AttributeSet attrs){

        try {
            if (revealed) {

                setTextColor(context.getResources().getColor(R.color.black));
                setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            } else {

                int textColor = context.getResources().getColor(android.R.color.transparent);

                setTextColor(textColor);

                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
                // The empty state set matches any state, so it must come after the selected state
                // to act only as the fallback.
                drawable.addState(new int[0], new ColorDrawable(Color.LTGRAY));

                setBackground(drawable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
