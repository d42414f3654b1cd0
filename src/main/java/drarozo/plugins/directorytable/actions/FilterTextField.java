/*
 * A history text field tied to a model value that keeps its search action and never grows past its
 * preferred size.
 */
package drarozo.plugins.directorytable.actions;

import drarozo.model.BaseModel;
import drarozo.ui.component.HistoryTextField;

import java.awt.Dimension;

class FilterTextField extends HistoryTextField {
    final SearchTextFieldAction searchAction;

    FilterTextField(SearchTextFieldAction searchAction, BaseModel model, String name, String valueName) {
        super(model, name, valueName);
        this.searchAction = searchAction;
    }

    /**
     * Returning the preferred size stops box layouts from stretching the field.
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
