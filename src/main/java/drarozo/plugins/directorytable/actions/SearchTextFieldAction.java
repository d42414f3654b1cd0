/*
 * Links a filter text field to the table of the current plug-in's view. createSearchField fills
 * the field from the "TableFilter" parameter and registers this action as its document listener.
 * Each edit rewrites that parameter, and searchText then pushes it into the filter of either the
 * directory table model or the thumbnail model. perform, fired from the field's own action, stores
 * the raw text and reapplies the filter.
 */
package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.model.FileTableModel;
import drarozo.plugins.directorytable.model.FilteredTableModel;
import drarozo.plugins.viewers.ThumbnailTableModel;
import drarozo.plugins.viewers.ThumbnailsPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchTextFieldAction extends BaseAction implements DocumentListener {

    public static final String SEARCH_TEXT_FIELD = "SearchTextField";

    public SearchTextFieldAction(BaseModel model) {
        this(model, "Default=FindNext");
    }

    public SearchTextFieldAction(BaseModel model, String params) {
        super(model);
        init(params);
    }

    public JTextField createSearchField(BaseModel srcModel) {
        JTextField field = new FilterTextField(this, srcModel, "table.filter", "");
        String flt = srcModel.getParam("TableFilter");
        // strip the surrounding wildcards added by applyFilter
        if (flt.matches("\\*.+\\*")) flt = flt.substring(1, flt.length() - 1);
        field.setText(flt);
        field.setColumns(10);
        field.setAlignmentY(Component.TOP_ALIGNMENT);
        field.getDocument().addDocumentListener(this);
        // The field is stored on the plug-in's panel under SEARCH_TEXT_FIELD.
        srcModel.getPlugIn().getPanel().putClientProperty(SEARCH_TEXT_FIELD, field);
        return field;
    }

    @Override
    protected boolean perform(ActionEvent e) {
        getModel().getBoolParam("SearchFromLeft2Right");

        JTextField searchField;
        if (e.getSource() instanceof JTextField) {
            searchField = (JTextField) e.getSource();
            String text = searchField.getText();
            // Selecting all the text lets the next typing replace it.
            searchField.selectAll();
            // Unlike applyFilter, this stores the text as typed, without adding wildcards.
            getPlugIn().setParam("TableFilter", text);
        }
        searchText();

        return true;
    }

    public void searchText() {
        String text = getPlugIn().getParam("TableFilter");
        ViewPanel panel = getPlugIn().getPanel();

        // Any other kind of panel is left unfiltered.
        if (panel instanceof DirectoryTablePanel) {
            JTable table = ((DirectoryTablePanel) panel).getTable();
            // The table's model must implement both FileTableModel and FilteredTableModel, or a
            // cast fails.
            FileTableModel model = (FileTableModel) table.getModel();
            ((FilteredTableModel) model).setFilter(text);
        } else if (panel instanceof ThumbnailsPanel) {
            ThumbnailTableModel model = ((ThumbnailsPanel) panel).getTableModel();
            model.setFilter(text);
        }
    }

    /**
     * Every document change, including attribute changes, re-reads the whole text and reapplies
     * it.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        applyFilter(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        applyFilter(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        applyFilter(e);
    }

    private void applyFilter(DocumentEvent e) {
        try {
            String txt = e.getDocument().getText(0, e.getDocument().getLength());
            // An empty field clears the filter with null. Text that already has a '*' is used as
            // is, so "a*c" stays "a*c", while "abc" becomes "*abc*" to match anywhere in the name.
            if (txt.equals(""))  txt = null;
            else if (txt.indexOf("*") != -1) {}
            else txt = "*" + txt + "*";
            getPlugIn().setParam("TableFilter", txt);
            searchText();
        } catch (Exception ex) {
            // A failure here is only printed, and the field keeps its text.
            ex.printStackTrace();
        }
    }
}
