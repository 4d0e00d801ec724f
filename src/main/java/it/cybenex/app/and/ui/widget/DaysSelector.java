/*
 * Shows seven day views, Monday to Sunday, each toggling its selected state when tapped if editing
 * is enabled. The selection converts to and from a byte mask with bit 0 for Monday through bit 6
 * for Sunday. setMask applies a mask in a posted task, and getMask and getMaskString read the
 * current selection back.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.cybenex.app.valtebex.and.R;

import java.util.ArrayList;
import java.util.List;

public class DaysSelector extends LinearLayout {

    /**
     * Filled Monday to Sunday, but the mask methods look each view up by id again instead of using
     * this list.
     */
    private final List<View> dayViews = new ArrayList<>();

    protected View container;

    /**
     * False by default, so taps are ignored until setEditable(true).
     */
    protected boolean editable;

    public DaysSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        container = inflater.inflate(R.layout.widget_days, this, false);
        // Added with full width and wrapped height after being inflated without attaching.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View dayView = container.findViewById(R.id.monday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the seven listeners has this same body and only toggles its own view.
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.tuesday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.wednesday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.thursday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.friday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.saturday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });

        dayView = container.findViewById(R.id.sunday_view);
        dayViews.add(dayView);

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editable)
                    view.setSelected(!view.isSelected());
            }
        });
    }

    /**
     * The update is posted to the view's queue, so a getMask call made right after this returns
     * still reads the old selection. For example, mask 37 = 32 + 4 + 1 selects Monday, Wednesday
     * and Saturday.
     */
    public void setMask(final byte mask){
        post(new Runnable() {
            @Override
            public void run() {
                container.findViewById(R.id.monday_view).setSelected((mask & 1) == 1);
                container.findViewById(R.id.tuesday_view).setSelected((mask & 2) == 2);
                container.findViewById(R.id.wednesday_view).setSelected((mask & 4) == 4);
                container.findViewById(R.id.thursday_view).setSelected((mask & 8) == 8);
                container.findViewById(R.id.friday_view).setSelected((mask & 16) == 16);
                container.findViewById(R.id.saturday_view).setSelected((mask & 32) == 32);
                // Bit 7 is never read, so only the low seven bits matter.
                container.findViewById(R.id.sunday_view).setSelected((mask & 64) == 64);

            }
        });
    }

    public byte getMask(){
        byte mask = 0;

        // Each selected day ORs in its bit; Monday and Friday selected give 1 | 16 = 17.
        mask = container.findViewById(R.id.monday_view).isSelected() ? (byte)(mask | (byte)1) : mask;
        mask = container.findViewById(R.id.tuesday_view).isSelected() ? (byte)(mask | (byte)2) : mask;
        mask = container.findViewById(R.id.wednesday_view).isSelected() ? (byte)(mask | (byte)4) : mask;
        mask = container.findViewById(R.id.thursday_view).isSelected() ? (byte)(mask | (byte)8) : mask;
        mask = container.findViewById(R.id.friday_view).isSelected() ? (byte)(mask | (byte)16) : mask;
        mask = container.findViewById(R.id.saturday_view).isSelected() ? (byte)(mask | (byte)32) : mask;
        mask = container.findViewById(R.id.sunday_view).isSelected() ? (byte)(mask | (byte)64) : mask;

        return mask;
    }

    public String getMaskString(){
        // For example, mask 17 gives "10001", which is padded to "0010001". Sunday is the leftmost
        // character and Monday the rightmost.
        String binary = Integer.toBinaryString(getMask());

        // getMask never sets bit 7, so the string has at most seven digits and only needs left
        // padding.
        while(binary.length() < 7){
            binary = "0" + binary;
        }

        return binary;
    }

    /**
     * Changes only how later taps behave; the current selection stays as it is.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
