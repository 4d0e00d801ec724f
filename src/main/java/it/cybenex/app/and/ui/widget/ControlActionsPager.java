/*
 * Shows a list of actions in a ViewPager, at most four per page, with previous and next arrows,
 * and tracks which action is selected. Callers fill the list with addAction or clearActions and
 * then call setupPages to rebuild the pages. setActionSelected and syncPageToSelection use the
 * adapter that setupPages creates, so they only work after it has run. A tap on an action updates
 * the selection and notifies the listener.
 */
package it.cybenex.app.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.valtebex.and.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlActionsPager extends FrameLayout {

    /**
     * Editing this list changes no page until setupPages runs again.
     */
    protected List<ControlAction> actions = new ArrayList<>();

    protected OnActionSelectedListener listener;

    protected ControlAction selectedAction;
    /**
     * Index of the current page, updated on page changes, not the index of the selected action.
     */
    protected int selectedIndex;

    protected ControlActionPagerAdapter pagerAdapter;

    protected ViewPager viewPager;
    protected ImageView previousArrow, nextArrow;

    public ControlActionsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With 3 pages, page 1 shows only the next arrow, page 3 only the previous arrow, and page 2
     * both. A single page, or none, hides both.
     */
    private void updateArrows(int pagePosition) {
        int pagesCount = pagerAdapter.getCount();
        int pageNum = pagePosition + 1;
        if (pagesCount > 1) {

            if (pageNum == pagesCount) {

                previousArrow.setVisibility(VISIBLE);
                nextArrow.setVisibility(INVISIBLE);

            } else if(pageNum == 1) {

                previousArrow.setVisibility(INVISIBLE);
                nextArrow.setVisibility(VISIBLE);

            } else {

                previousArrow.setVisibility(VISIBLE);
                nextArrow.setVisibility(VISIBLE);

            }

        } else {

            previousArrow.setVisibility(INVISIBLE);
            nextArrow.setVisibility(INVISIBLE);

        }
    }

    public void addAction(ControlAction action){
        actions.add(action);
    }

    public void clearActions(){
        actions.clear();
    }


    public void init(final Context context){
        // Clearing first keeps a repeated init call from stacking a second content view.
        this.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added once by addView at the end of init.
        View contentView = inflater.inflate(R.layout.control_actions_pager, this, false);
        viewPager = contentView.findViewById(R.id.actions_view_pager);
        previousArrow = contentView.findViewById(R.id.viewpager_previous_arrow);
        nextArrow = contentView.findViewById(R.id.viewpager_next_arrow);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                selectedIndex = i;
                updateArrows(selectedIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        addView(contentView);
    }

    /**
     * Moves the pager to the first page that contains the selected action. If no page contains it,
     * the index ends equal to the page count.
     */
    public void syncPageToSelection(){
        int index = 0;
        Iterator<ControlActionsPage> it = pagerAdapter.getPages().iterator();
        while (it.hasNext()) {
            ControlActionsPage actualPage = it.next();
            List<ControlAction> actionsInPage = actualPage.getActions();
            if(actionsInPage.contains(selectedAction)) {
                break;
            }
            else
                index++;
        }

        viewPager.setCurrentItem(index);
        updateArrows(index);
    }


    /**
     * Builds the pages again from the current actions; with none it leaves no pages.
     */
    public void setupPages(final Context context){

        // The old adapter is detached before a new one is built from the current actions.
        viewPager.setAdapter(null);
        pagerAdapter = new ControlActionPagerAdapter(context);

        pagerAdapter.setClickListener(new ControlActionPagerAdapter.ActionClickListener() {
            @Override
            public void onActionClick(final ControlAction code, int num, boolean isPressed, View view) {
                // The selection is stored at once, but the page refresh is posted to run later, so
                // the listener below is called before the pager shows the change.
                selectedAction = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setActionSelected(code);
                    }
                });
                if(listener!= null)
                    listener.onActionSelected(code);
            }
        });

        // A selection that is no longer in the list falls back to the first action, if any.
        if(!actions.contains(selectedAction) && !actions.isEmpty())
            selectedAction = actions.get(0);

        // split the actions into pages of at most 4 actions
        int actionsCountForCurrentPage = actions.size() >= 4 ? 4 : actions.size();
        List<ControlAction> actionsInPage = actions.subList(0, actionsCountForCurrentPage);
        int index = 0;

        while (!actionsInPage.isEmpty() && index < actions.size()) {
            final ControlActionsPage actualPage = new ControlActionsPage();
            Iterator<ControlAction> actionsInPageIt = actionsInPage.iterator();

            while(actionsInPageIt.hasNext()){
                ControlAction actInPage = actionsInPageIt.next();
                // The actions are copied into the page, so each page keeps its own list and not a
                // view of the shared one.
                actualPage.addAction(actInPage);
            }
            pagerAdapter.addPage(actualPage);

            index = index + actionsInPage.size();
            int actionsCountForNextPage = (actions.size() - index >= 4) ? 4 : actions.size() - index;
            actionsInPage = actions.subList(index, index + actionsCountForNextPage);
        }

        // The selection is handed to the adapter before it is attached to the pager.
        pagerAdapter.setSelectedAction(viewPager, selectedAction);

        viewPager.setAdapter(pagerAdapter);

        syncPageToSelection();

        // With exactly one action the pager is hidden, and INVISIBLE keeps its space in the
        // layout.
        viewPager.setVisibility( (actions.size() == 1) ? View.INVISIBLE : View.VISIBLE);
    }

    public ControlAction getActionSelected(){
        return selectedAction;
    }

    public List<ControlAction> getActions(){
        return actions;
    }

    /**
     * Returns the same value as getActionSelected.
     */
    public ControlAction getSelectedAction(){
        return selectedAction;
    }

    /**
     * Needs setupPages to have run, since it uses pagerAdapter.
     */
    public void setActionSelected(ControlAction action){
        selectedAction = action;
        pagerAdapter.setSelectedAction(viewPager, action);
        syncPageToSelection();
    }



    public void setOnActionSelectedListener(OnActionSelectedListener listener){
        this.listener = listener;
    }

    public interface OnActionSelectedListener {
        void onActionSelected(ControlAction action);
    }
}
