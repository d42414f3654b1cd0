/*
 * Asks the user for a sort criterion and direction for the thumbnails, stores both as one plugin
 * parameter and sets the current folder again so the thumbnails are re-sorted. The parameter holds
 * the criterion name, with a leading '-' for reverse order, e.g. "-Date". The dialog is prefilled
 * by splitting that prefix off again.
 */
package drarozo.plugins.viewers;

import drarozo.actions.BaseAction;
import drarozo.ant.InputField;
import drarozo.model.BaseModel;
import drarozo.ui.InputTaskDialog;

import java.awt.event.ActionEvent;

import org.apache.commons.vfs.FileSystemException;

public class SortThumbnailsAction extends BaseAction {
    public SortThumbnailsAction(BaseModel model) {
        this(model, "");
    }
    
    public SortThumbnailsAction(BaseModel model, String args) {
        super(model);
        
        init(args);
    }
    
    protected boolean perform(ActionEvent evt) throws FileSystemException {
        String defaultCriteria = "Name";
        String sortReverse = "false";
        String currentProp = getPlugIn(evt).getParam(ThumbnailsPanel.THUMBNAIL_SORT);
        
        // A missing or empty parameter keeps the defaults: Name, not reversed.
        if (currentProp != null && ! currentProp.equals("")) {
            if (currentProp.startsWith("-")) {
                sortReverse = "true";
                currentProp = currentProp.substring(1);
            }
            
            defaultCriteria = currentProp;
        }
        
        InputField inputs[] = {
            new InputField("Sort by", "SortCriteria", "choice", defaultCriteria),
            new InputField("Reverse", "ReverseSort", "yes_no", sortReverse)
        };
        inputs[0].setPossibilities("Name,Date,Size");
        
        InputTaskDialog d = InputTaskDialog.create(getModel(), "Sort thumbnails", inputs);
        
        // Cancelling leaves the parameter unchanged and reports false.
        if (d.hasCanceled()) {
            return false;
        } else {
            String sortCriteria = d.getString("SortCriteria");
            if ("true".equals(d.getString("ReverseSort"))) {
                sortCriteria = "-" + sortCriteria;
            }
            
            getPlugIn(evt).setParam(ThumbnailsPanel.THUMBNAIL_SORT, sortCriteria);
            // The folder is set again after the parameter, since ThumbnailsPanel reads the sort
            // order only when a location is set.
            getPlugIn(evt).setNewLocation(getPlugIn(evt).getCurrentLocation());
        }
        
        return true;
    }
}
