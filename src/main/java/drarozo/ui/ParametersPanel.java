/*
 * Dialog that edits a parameter set as a two-column key/value table with Add and Remove buttons.
 * initUI builds the table and calls loadParams, which puts descriptive keys such as Name, Version
 * and class aside in savedParams and shows the other keys as rows. getParams writes each table row
 * back into savedParams and returns it, so it needs initUI to have run first. When the set belongs
 * to a plug-in, its Name appears above the table as a bold italic heading.
 */
package drarozo.ui;

import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Custom parameter dialog
 */
public class ParametersPanel extends DialogPanel {
    private JTable table;
    private DefaultTableModel tableModel;
    /**
     * The set passed in; it is only read here and never changed.
     */
    private VectorProperties params;
    /**
     * A new set built on each loadParams call: it holds the hidden keys, and getParams adds the
     * table rows to it.
     */
    private VectorProperties savedParams;
    private boolean forPlugIn;
    private JButton addButton;
    private JButton removeButton;

    public ParametersPanel(BaseModel model, VectorProperties params, boolean forPlugIn) {
        super(model, "Parameters");
        this.params = params;
        this.forPlugIn = forPlugIn;
    }

    @Override
    public void initUI() {
        tableModel = new DefaultTableModel(0, 2);
        String headers[] = {"key", "value"};
        tableModel.setColumnIdentifiers(headers);
        table = new JTable(tableModel);

        setLayout(new BorderLayout(5, 5));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        addButton = getButton("Add");
        addButton.setIcon(getModel().getRsc().getIcon("forward16.gif"));
        addButton.setHorizontalTextPosition(SwingConstants.LEFT);
        buttonPanel.add(addButton);

        removeButton = getButton("Remove");
        removeButton.setIcon(getModel().getRsc().getIcon("back16.gif"));
        buttonPanel.add(removeButton);

        buttonPanel.add(Box.createVerticalGlue());
        buttonPanel.add(Box.createVerticalStrut(50));
        add(buttonPanel, BorderLayout.EAST);

        JScrollPane jsp = new JScrollPane(table);
        jsp.setPreferredSize(new Dimension(450, 250));
        add(jsp, BorderLayout.CENTER);

        if (forPlugIn) {
            String title = "<html><body><b><i>";
            if (forPlugIn)
                title += params.getParam("Name");
            else
                title += getModel().getPlugIn().getParam("Name");

            title += "</i></b>";
            title += "</body></html>";
            JLabel lblTitle = new JLabel(title);
            lblTitle.setOpaque(false);
            add(lblTitle, BorderLayout.NORTH);
        }
        add(getOKCancelPanel(null), BorderLayout.SOUTH);

        loadParams(params);
    }

    public void loadParams(VectorProperties params) {
        savedParams = new VectorProperties();
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            // These keys stay out of the editable table but are carried unchanged into the result
            // of getParams.
            if (key.equals("PanelClass") || key.equals("XMLInstallURI") ||
                    key.equals("Name") || key.equals("Description") || key.equals("DescriptionURI") ||
                    key.equals("Version") || key.equals("ACVersion") || key.equals("License") ||
                    key.equals("class") || key.equals("Size") || key.equals("PlugInClass") ||
                    key.equals("LicenseURL")) {
                savedParams.setParam(key, params.getParam(key));
                continue;
            }
            String value = params.getParam(key);

            String row[] = {key, value};
            tableModel.addRow(row);
        }
    }

    /**
     * Rows are copied top to bottom, so a duplicated key keeps the lower row's value. A blank row
     * that was never filled writes an empty key. Keys deleted from the table are not added again,
     * and every call updates and returns the same savedParams object.
     */
    public VectorProperties getParams() {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            savedParams.setProperty((String) tableModel.getValueAt(i, 0), (String) tableModel.getValueAt(i, 1));
        }
        return savedParams;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals("Add")) {
            Vector data = new Vector();

            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                data.add("");
            }

            // With no selection, or with the last row selected, the blank row goes at the end.
            // Otherwise it is inserted at the selected index, above the selected row; for example,
            // selecting row 2 of 5 puts the new row at index 2.
            int row = table.getSelectedRow();
            if (row < 0 || row == tableModel.getRowCount() - 1)
                tableModel.addRow(data);
            else {
                tableModel.insertRow(row, data);
            }
        }

        if (actionCommand.equals("Remove")) {
            int rows[] = table.getSelectedRows();
            // Removing from the highest index down keeps the remaining selected indices valid. In
            // ascending order, removing rows 1 and 3 would delete the original row 4 second,
            // because row 3 has already shifted up.
            for (int i = rows.length - 1; i >= 0; i--) {
                tableModel.removeRow(rows[i]);
            }
        }
        // Every command, Add and Remove included, is also passed to the base class handler.
        super.actionPerformed(e);
    }


}
