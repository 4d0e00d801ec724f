/*
 * Holds the actions shown together on one page of ControlActionsPager, kept in insertion order and
 * serializable with its list.
 */
package it.cybenex.app.and.ui.widget;

import it.cybenex.app.and.model.ControlAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ControlActionsPage implements Serializable {

    protected List<ControlAction> mActions = new ArrayList<>();

    public void addAction(ControlAction action){
        mActions.add(action);
    }
    public ControlAction getAction(int pos){
        return mActions.get(pos);
    }
    public List<ControlAction> getActions(){
        // Returns the live list, so changes made by callers change this page.
        return mActions;
    }
    public int getActionCount(){
        return mActions.size();
    }
}
