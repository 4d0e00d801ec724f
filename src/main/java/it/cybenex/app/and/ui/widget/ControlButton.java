/*
 * Text view used as a control button; subclasses can apply a style through the initStyle hook,
 * which the constructor calls.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ControlButton extends AppCompatTextView {

    public ControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyle(context);
    }

    /**
     * Runs during construction, before any subclass constructor body.
     */
    protected void initStyle(Context context){
        // no styling by default
    }



}
