/*
 * Backs an Android list with an ArrayList of DTOs and lets each DTO build and fill its own row
 * view. Adding, removing or clearing items does not notify the list; a caller must call refresh,
 * which posts notifyDataSetChanged to the UI thread of the given activity. getView also reports
 * when the last row is bound, which a listener can use to load more.
 */
package it.app3.android.ut.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.ui.dialog.UiThreads;

import java.util.ArrayList;

public class ItemAdapter<T extends AbstractModel, TDto extends AbstractDto<T>> extends BaseAdapter {

    public interface OnLastItemListener {
        void onLastItem();
    }

    //region Init
    public ItemAdapter(Context context) {
        super();
        this.context = context;
        items = new ArrayList<TDto>();
    }
    //endregion

    protected final Context context;
    protected final ArrayList<TDto> items;
    protected OnLastItemListener listener;

    //region Publics
    public void addItem(TDto item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns a new list holding the same DTO objects, so callers can change the returned list
     * without touching the adapter's.
     */
    public ArrayList<TDto> getItems() {
        ArrayList<TDto> result = new ArrayList<>();

        for (int index = 0; index < items.size(); index++) {
            result.add(items.get(index));
        }

        return result;
    }

    public void refresh(final Activity activity) {
        UiThreads.runOnUiThreadSafely(activity, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }

        });
    }

    public void removeItem(TDto item) {
        items.remove(item);
    }
    //endregion

    //region BaseAdapter overrides
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TDto getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        TDto pilomateDto = items.get(position);

        // A recycled view is reused only when its Integer tag equals this DTO's view type; a view
        // with any other kind of tag, or none, is reused as is.
        if (view == null) {
            view = pilomateDto.createView(context, this);
        } else if (view.getTag() instanceof Integer) {
            if (((Integer) view.getTag()).intValue() != pilomateDto.getViewType()) {
                view = pilomateDto.createView(context, this);
            }
        }

        pilomateDto.bindView(context, view, this);

        if (position == getCount() - 1) {
            if (listener != null) {
                listener.onLastItem();
            }
        }
        return view;
    }
    //endregion

}
