/*
 * Wraps one model item for display by ItemAdapter. The adapter calls createView when it needs a
 * new row view and bindView to fill it, compares getViewType (zero unless overridden) with a
 * reused view's Integer tag, and uses getId as the row id.
 */
package it.app3.android.ut.adapter;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class AbstractDto<T extends AbstractModel> implements Serializable {
    private static final long serialVersionUID = -8778252302183746360L;

    protected T item;

    //region Init
    public AbstractDto(T item) {
        super();
        this.item = item;
    }

    //region Delegate methods
    abstract public View createView(Context context, ItemAdapter<T, ? extends AbstractDto<T>> items);

    abstract public void bindView(Context context, View view, ItemAdapter<T, ? extends AbstractDto<T>> items);
    //endregion

    public T getItem() {
        return item;
    }
    public int getViewType() {
        return 0;
    }

    abstract public int getId();
}
