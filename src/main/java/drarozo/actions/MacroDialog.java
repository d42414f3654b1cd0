/*
 * Dialog that lists macro names next to Edit, Delete and Execute buttons, and applies the clicked
 * command to the selected name. Each macro is an XML file named after the macro in the
 * application's macros directory. Edit opens that file in a text editor panel, Execute runs it as
 * an Ant build, and Delete removes both the file and its entry under "Macros" in the action
 * registry. initUI must run before any button event, because the list it creates is read in
 * actionPerformed.
 */
package drarozo.actions;

import drarozo.ant.AntAction;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class MacroDialog extends DialogPanel implements ActionListener {
    final MacroAction macroAction;

    MacroDialog(MacroAction macroAction, BaseModel model, String[] names) {
        super(model, "Macros");
        this.macroAction = macroAction;
        this.names = names;
    }

    public void initUI() {
        // A mutable model so that deleted macros can be removed from the list
        DefaultListModel listModel = new DefaultListModel();
        for (String macroName : names) {
            listModel.addElement(macroName);
        }
        list = new JList(listModel);
        this.setLayout(new BorderLayout(5, 5));
        this.add(new JScrollPane(list), BorderLayout.CENTER);

        editButton = getButton("Edit");
        deleteButton = getButton("Delete");
        executeButton = getButton("Execute");

        JPanel buttons = new JPanel();
        buttons.setOpaque(false);
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(editButton);
        buttons.add(deleteButton);
        // An empty label separates Execute from the two buttons that change macros.
        buttons.add(new JLabel());
        buttons.add(executeButton);
        this.add(buttons, BorderLayout.EAST);
        this.add(getOKCancelPanel(null), BorderLayout.SOUTH);
    }

    public String getSelectedMacro() {
        return (String) list.getSelectedValue();
    }

    public void editMacro(String name) {
        // The macros directory is resolved relative to the application, so the editor opens, for
        // example, macros/Foo.xml as an absolute path.
        String source = VfsFileHelper.resolveAppFile("macros" + File.separator + name + ".xml").getAbsolutePath();
        // Open an editor:
        AddPanelAction apa = new AddPanelAction(getModel(),
                "PanelArguments=\"Location=" + source +
                        "\",WindowMode=true,PanelClass=TextEditor");
        // A null event is passed because no UI component triggered this panel.
        apa.actionPerformed(null);
    }

    public void deleteMacro(String name) {
        File source = VfsFileHelper.resolveAppFile("macros" + File.separator +
                name + ".xml");
        source.delete();
        // The registry entry that RecordMacroAction added goes too.
        VectorMap allActions = getModel().getActions().getAllActions();
        VectorMap macros = allActions.getVectorMapFor("Macros");
        // Registry entries are stored as "name=value" strings, so the entry is rebuilt from the
        // name and its current value. Custom actions are saved and reloaded only when such an
        // entry was actually removed.
        if (macros != null && macros.removeElement(name + "=" + macros.getValue(name))) {
            getModel().getActions().saveCustomActions(allActions);
            getModel().getActions().reload();
        }
    }

    public void executeMacro(String name) {
        // The Ant target has the same name as the macro, so macros/Foo.xml must define a target
        // called Foo.
        AntAction antAction = new AntAction(getModel(), "AntFile=\"macros/" +
                name + ".xml\",Target=\"" + name + "\"");
        antAction.actionPerformed(null);
    }

    public void actionPerformed(ActionEvent event) {
        // The superclass handles this event first, so OK and Cancel keep working.
        super.actionPerformed(event);
        // With nothing selected, Edit, Delete and Execute are ignored.
        if (list.getSelectedIndex() == -1) {
            return;
        }
        String name = getSelectedMacro();
        if (event.getActionCommand().equals("Edit")) {
            editMacro(name);
        } else if (event.getActionCommand().equals("Delete")) {
            // The list row is removed after the file and registry entry, using the index that is
            // still selected.
            deleteMacro(name);
            ((DefaultListModel) list.getModel()).remove(list.getSelectedIndex());
        } else if (event.getActionCommand().equals("Execute")) {
            executeMacro(name);
        }
    }

    private JList list;
    private String[] names;
    private JButton editButton;
    private JButton deleteButton;
    private JButton executeButton;
}
