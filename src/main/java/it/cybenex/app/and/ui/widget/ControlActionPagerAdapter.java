/*
 * Turns a list of ControlActionsPage objects into ViewPager pages, each a horizontal row with one
 * inflated item per action. Page views are built afresh in instantiateItem and removed in
 * destroyItem, while the pages stay in the list. Each item view carries its action's view tag, and
 * setSelectedAction uses that tag to find and highlight items inside the pager. The selected
 * action is also kept in a field, so items built later show it. Taps and long presses are passed
 * to the listeners with the action's index and a last-action flag.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.cybenex.app.and.helper.IconResolver;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.valtebex.and.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter per un <code>ViewPager</code> con una Lista
 * di <code>ControlActionsPage</code>.
 * Dato un Context specificato nel costruttore, e' possibile utilizzare
 * il metodo <code>buildPageView(..)</code> per costruire una View che
 * rappresenta la pagina di una lista di azioni di controllo.
 *
 */
public class ControlActionPagerAdapter extends PagerAdapter {
    protected List<ControlActionsPage> pages = new ArrayList<>();
    protected Context context;
    protected ActionClickListener clickListener;
    protected ActionLongClickListener longClickListener;
    /**
     * Set by addPage to the first action of the first added page that has any actions, or by
     * setSelectedAction; items equal to it are drawn selected.
     */
    protected ControlAction selectedAction;

    // =====================================================================
    // COSTRUTTORI
    // =====================================================================

    public ControlActionPagerAdapter(Context context) {
        this.context = context;
    }

    // =====================================================================
    // ADAPTER
    // =====================================================================

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Only the view goes; the page stays in the list, as the pager builds it again when
            // the user comes back to it.
            container.removeView((View) object);
        } catch(Exception ex) {

        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built on every call, so its items show selectedAction as it is at this
        // moment.
        ControlActionsPage p =  pages.get(position);
        View v = buildPageView(context, p);
        v.setTag("ControlActionsPageView"+Integer.toString(position));
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so matching is plain view
        // equality.
        return view.equals(o);
    }

    // =====================================================================
    // METODI
    // =====================================================================

    public void addPage(ControlActionsPage page) {
        pages.add(page);

        // Example: adding an empty page and then a page [X, Y] leaves X selected, and pages added
        // after that do not change it.
        if (selectedAction == null && page.getActionCount() > 0) {
            selectedAction = page.getAction(0);
        }
    }

    public List<ControlActionsPage> getPages() {
        return pages;
    }

    public View buildPageView(Context context, ControlActionsPage page) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        for (ControlAction action : page.getActions()) {
            View v = createActionView(action, context, inflater);
            // This is the tag that setSelectedAction searches for with findViewWithTag.
            v.setTag(action.getActionViewTag());
            ll.addView(v);
        }

        return ll;
    }

    protected View createActionView(
            final ControlAction action,
            final Context context,
            LayoutInflater inflater) {

        // Inflated with a null parent, so layout attributes on the item's root are dropped, and
        // addView gives it the row's default WRAP_CONTENT parameters.
        View v = inflater.inflate(R.layout.pager_control_device_item, null, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int actionIndex = 0;
                    boolean isLastAction = false;
                    // Every page is scanned, and break only leaves the inner loop, so if equal
                    // actions sit in several pages the last one found sets the values. For
                    // example, the third action of a three-action page gives 2 and true. If no
                    // page holds the action, 0 and false are sent.
                    for(int i = 0; i<pages.size(); i++) {
                        List<ControlAction> actions = pages.get(i).getActions();
                        for(int j=0; j<actions.size(); j++) {
                            try {
                                if (actions.get(j).equals(action)) {
                                    actionIndex = j;
                                    isLastAction = (j == actions.size() - 1);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    clickListener.onActionClick(action, actionIndex, isLastAction, v);
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (longClickListener != null) {

                    List<ControlAction> actions;
                    int actionIndex;


                    // Unlike the tap case, isLastAction here is true only for the final action of
                    // the final page. For example, the last item of the first of two pages gets
                    // false.
                    ControlActionsPage lastPage = pages.get(pages.size() - 1);
                    boolean isLastAction = lastPage.getAction(lastPage.getActionCount() - 1).equals(action);

                    actionIndex = 0;
                    for(int i = 0; i<pages.size(); i++) {
                        actions = pages.get(i).getActions();
                        for(int j=0; j<actions.size(); j++) {
                            if (actions.get(j).equals(action)) {
                                // Position within its page, as the single-click listener reports.
                                actionIndex = j;
                                break;
                            }
                        }
                    }

                    longClickListener.onActionLongClick(action, actionIndex, isLastAction, v);
                }

                // Returning false leaves the long press unconsumed, so the view can still report
                // an ordinary click when released.
                return false;
            }
        });

        View parentView = v.findViewById(R.id.channel_layout);
        if (selectedAction != null) {
            // With no selected action, the item keeps its selected state as inflated.
            parentView.setSelected(selectedAction.equals(action));
        }

        // Actions whose name is flagged invalid show the action_not_completed string instead.
        String name = action.isNameInvalid() ? context.getString(R.string.action_not_completed) : action.getName();
        ((TextView) v.findViewById(R.id.name_textview)).setText(name);

        int resId = IconResolver.getIconResource(action.getIcon());
        ((ImageView) v.findViewById(R.id.icon_imageview)).setImageDrawable(context.getResources().getDrawable(resId));

        return v;
    }

    // =====================================================================
    // LISTENER
    // =====================================================================

    public interface ActionClickListener {
        /**
         * The index is the action's position within its own page, and isLastAction means last in
         * that page.
         */
        void onActionClick(ControlAction action, int actionIndex, boolean isLastAction, View v);
    }

    public interface ActionLongClickListener {
        /**
         * The index is within the action's page, but isLastAction refers to the last action of the
         * last page.
         */
        void onActionLongClick(ControlAction action, int actionIndex, boolean isLastAction, View v);
    }

    public void setClickListener(ActionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the action, then clears the selected flag on every item view the pager currently
     * holds and sets it on the view tagged for the new action. Pages not built yet pick up the
     * choice from the field. setSelected on an item root also passes down to its children,
     * including channel_layout. A null action throws after the clearing and is caught, so nothing
     * is left selected.
     */
    public void setSelectedAction(ViewPager viewPager, ControlAction selectedAction) {
        try {
            this.selectedAction = selectedAction;

            for(ControlActionsPage page :  pages) {
                for(ControlAction action : page.getActions()) {
                    View v = viewPager.findViewWithTag(action.getActionViewTag());
                    if (v != null) {
                        v.setSelected(false);
                    }
                }
            }

            View v = viewPager.findViewWithTag(selectedAction.getActionViewTag());
            if (v != null) {
                v.setSelected(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
