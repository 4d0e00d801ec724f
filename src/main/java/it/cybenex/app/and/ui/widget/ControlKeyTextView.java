/*
 * Text view for a keyboard key; its background is a highlighted or a plain key drawable, chosen
 * from the highlight attribute.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import it.cybenex.app.and.ResourceIds;
import it.cybenex.app.valtebex.and.R;

public class ControlKeyTextView extends AppCompatTextView {

    public ControlKeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBackground(context, attrs);
    }

    protected void applyBackground(Context context, AttributeSet attrs){
        // A view created without attributes keeps its default background.
        if(attrs == null)
            return;

        try{
            // The styleable index is used as a position in ResourceIds.attrIds, so the two must
            // line up.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.attrIds, 0, 0);

            boolean isHighlight = ta.getBoolean(R.styleable.ControlKeyTextView_highlight, false);
            ta.recycle();

            if(isHighlight){
                this.setBackgroundResource(R.drawable.keyboard_key_highlight_bg);
            } else {
                this.setBackgroundResource(R.drawable.keyboard_key_bg);
            }

        } catch (Exception e){
            // Any failure is only printed, and the view keeps its default background.
            e.printStackTrace();
        }
    }
}
