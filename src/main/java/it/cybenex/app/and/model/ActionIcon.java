/*
 * Pairs a drawable resource id with an icon code and a selection flag, for use as a selectable
 * item. The constructor fixes the first two, and the flag starts false until setSelected changes
 * it.
 */
package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

public class ActionIcon extends AbstractModel {

    protected static final String TAG = ActionIcon.class.getSimpleName();

    protected int mDrawableId;
    protected boolean mSelected;
    /**
     * mIconCode is independent of mDrawableId; the constructor takes both, and nothing keeps them
     * in step.
     */
    protected int mIconCode;

    public ActionIcon(int drawableId, int iconCode) {
        this.mDrawableId = drawableId;
        this.mIconCode = iconCode;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setDrawableId(int mDrawableId) {
        this.mDrawableId = mDrawableId;
    }

    public void setIconCode(int mIconCode) {
        this.mIconCode = mIconCode;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    @Override

    public String toString() {
        return "ActionIcon [mDrawableId=" + mDrawableId + ", mSelected=" + mSelected + ", mIconCode=" + mIconCode + "]";
    }

}
