package drarozo.actions;

import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

/**
 * To add an element in the Actions.ini file.
 * To use this action, you must specify the ActionCategory, ActionName and Action attributes.
 *
 *
 */
public class AddActionAction extends BaseAction {
    public static final String ACTION_CATEGORY = "ActionCategory";
    public static final String ACTION_NAME = "ActionName";
    public static final String ACTION = "Action";
    public static final String ARGUMENTS = "Arguments";

    public AddActionAction(BaseModel model) {
        this(model, "");
    }

    /**
     * Constructor with the model.
     * @param mod The main model of the program.
     * @param params The parameters of the actions : "ActionCategory", "ActionName" and "Action".
     */
    public AddActionAction(BaseModel mod, String params) {
        super(mod);
        init(params);
    }

    /**
     * Add the action to the actions list.
     * @param e The event that generated the action.
     * @return true if the action was added and saved, false otherwise.
     */
    @Override
    protected boolean perform(ActionEvent e) {
        VectorMap allActions = getGlobalModel().getActions().getAllActions();
        String cat = (String) getValue(ACTION_CATEGORY);
        VectorMap actionsMap = allActions.getVectorMapFor(cat);
        if (actionsMap == null) {
            actionsMap = new VectorMap(cat, ACTION, true);
            allActions.addElement(actionsMap);
        }
        String action = (getValue(ACTION_NAME) + "=" + getValue(ACTION) + (getValue(ARGUMENTS) == null ? "" : " " + getValue(ARGUMENTS)));
        if (!actionsMap.contains(action)) {
            actionsMap.addElement(action);
            boolean saved = getGlobalModel().getActions().saveCustomActions(allActions);
            getGlobalModel().getActions().reload();
            return saved;
        } else {
            return false;
        }
    }
}
