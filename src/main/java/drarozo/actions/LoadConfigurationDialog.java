/*
 * Dialog panel that shows the current configuration name above a scrolling list of the given
 * names, with OK and Cancel buttons below. The list is only created in initUI, so the caller reads
 * the user's choice through getSelectedConfig after the UI has been built.
 */
package drarozo.actions;

import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JScrollPane;

class LoadConfigurationDialog extends DialogPanel implements ActionListener {
    final LoadPreferencesAction loadAction;

    LoadConfigurationDialog(LoadPreferencesAction loadAction, BaseModel model,
            String[] names, String currentConfig) {
        super(model, "LoadConfiguration");
        this.loadAction = loadAction;
        this.names = names;
        this.configName = currentConfig;
    }

    public void initUI() {
        list = new JList(names);
        this.setLayout(new BorderLayout(5, 5));
        this.add(getLabel("Current: " + configName, false), BorderLayout.NORTH);
        this.add(new JScrollPane(list), BorderLayout.CENTER);
        this.add(getOKCancelPanel(null), BorderLayout.SOUTH);
    }

    /**
     * Returns null when no row is selected, for example when the user presses OK without picking a
     * name.
     */
    public String getSelectedConfig() {
        return (String) list.getSelectedValue();
    }

    private JList list;
    private String[] names;
    private String configName;
}
