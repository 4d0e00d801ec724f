/*
 * Text view with an init hook that the constructor calls, so subclasses can style it from its
 * attributes.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ControlTextView extends AppCompatTextView {

    public ControlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Receives the constructor's attributes, which may be null when the view is created in code.
     */
    protected void init(Context context, AttributeSet attrs){
        // no styling by default
    }


}
