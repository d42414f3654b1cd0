package drarozo.plugins;

import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The panel management logics. Implements the PropertyChangeListener, so when the panel mode or layout changes,
 * the panels are recreated.
 */
public class PanelManager implements PropertyChangeListener {
    private BaseModel model;
    /**
     * The panel that wraps the actual content.
     */
    JPanel panel;
    /**
     * Tracks the last focused panel.
     */
    FocusTracker history;


    private JComponent content;

    private PanelResizeListener panelListener;

    public PanelManager(BaseModel model, VectorMap layout) {
        this.model = model;
        history = new FocusTracker();
        panelListener = new PanelResizeListener(model);
        panel = new JPanel(new BorderLayout(0, 0));
        content = buildComponent(layout);
        if (content == null) {
            content = new JPanel();
        }
        SwingUtilities.invokeLater(new LayoutTask(this));
        panel.add(content, BorderLayout.CENTER);
        model.getPropSupport().addPropertyChangeListener(this);
    }

    public JComponent buildComponent(VectorMap vmap) {
        JComponent jc = null;
        // Don't add tabs if there is only one panel
        if (vmap.size() == 1) {
            try {
                jc = buildComponentAt((VectorMap) vmap.elementAt(0), 0);
            } catch (PluginException e) {
                WindowUtils.showError("Cannot create panel :" + vmap.elementAt(0), e, model);
                vmap.removeElementAt(0);
            }
        } else {
            jc = new JTabbedPane();

            // a copy is enumerated, so removing a failed tab skips none of the following
            for (Enumeration entries = new Vector(vmap).elements(); entries.hasMoreElements();) {
                Object orVmap = entries.nextElement();
                try {
                    VectorMap vm = (VectorMap) orVmap;
                    ((JTabbedPane) jc).addTab(vm.getName(), buildComponentAt(vm, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    vmap.removeElement(orVmap);
                }
            }

            int selTab = Integer.parseInt(model.getParam("SelectedTab"));
            if (selTab < 0) {
                selTab = 0;
            }
            if (selTab > vmap.size() - 1) {
                selTab = vmap.size() - 1;
            }
            ((JTabbedPane) jc).setSelectedIndex(selTab);
            ((JTabbedPane) jc).addChangeListener(panelListener);
            int tabPlacement = Integer.parseInt(model.getParam("TabPlacement"));
            if (tabPlacement > 0) {
                ((JTabbedPane) jc).setTabPlacement(tabPlacement);
            }
            if (model.getBoolParam("ScrollTabLayout")) {
                ((JTabbedPane) jc).setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
            }
            new ContextMenuListener(model, jc, "Tab", true);
        }
        return jc;
    }

    /**
     * Recursively creates a tree of split panes out of the VectorMap
     * content
     */
    protected JComponent buildComponentAt(VectorMap vmap, int panelNo) throws PluginException {
        Object orPlugin = vmap.elementAt(panelNo);

        // This is the last panel, give up
        if (panelNo == vmap.size() - 1) {
            if (orPlugin instanceof VectorMap) {
                return buildComponent((VectorMap) orPlugin);
            }
            return createPlugInPanel((String) orPlugin);
        }
        // Else create a tree of splits
        JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        jsp.setOneTouchExpandable(true);
        JComponent left = null;
        JComponent right = null;
        int next = panelNo + 1;
        try {
            if (orPlugin instanceof VectorMap) {
                left = buildComponent((VectorMap) orPlugin);
            } else {
                left = createPlugInPanel((String) orPlugin);
                jsp.addComponentListener(panelListener);
                if (((ViewPanel) left).getPlugIn().getBoolParam("SplitVertical")) {
                    jsp.setOrientation(JSplitPane.VERTICAL_SPLIT);
                }
            }
        } catch (PluginException e) {
            e.printStackTrace();
            vmap.removeElementAt(panelNo);
            // the following panels moved down by one
            next = panelNo;
        }
        try {
            right = buildComponentAt(vmap, next);
        } catch (PluginException e) {
            e.printStackTrace();
            vmap.removeElementAt(next);
        }

        // If there is only one component, just return it to save space
        if (left == null && right == null) {
            throw new PluginException("Both panels are null.");
        }
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }

        jsp.setLeftComponent(left);
        jsp.setRightComponent(right);
        jsp.setContinuousLayout(true);
        return jsp;
    }

    /**
     * Creates a panel by delegating the responsibility to the made up plugin.
     */
    public ViewPanel createPlugInPanel(String orPlugIn) throws PluginException {
        String plugInName = orPlugIn;
        String args = null;
        int space = orPlugIn.indexOf(' ');
        if (space != -1) {
            plugInName = orPlugIn.substring(0, space);
            args = orPlugIn.substring(space + 1);
        }

        try {
            Class<?>[] paramTypes = {AppModel.class, String.class, String.class};

            Object[] initArgs = {model, plugInName, args};
            return ((PlugIn) loadPlugInClass(plugInName).getConstructor(paramTypes).newInstance(initArgs)).getPanel();

        } catch (Exception e) {
            System.err.println("Error with " + orPlugIn);
            e.printStackTrace();
            String mes = e.getMessage();
            JPanel cp = WindowUtils.createErrorPanel(e, mes + " with " + orPlugIn);
            JOptionPane.showMessageDialog(model.getGlobalModel().getMainFrame(), cp, "Panel creation problem",
                    JOptionPane.ERROR_MESSAGE);

            throw new PluginException("Can't create " + orPlugIn, e);
        }
    }

    private Class<?> loadPlugInClass(String plugInName) throws IOException, ClassNotFoundException {
        Properties props = new Properties();
        File pf = VfsFileHelper.resolveAppFile("lib" + File.separator + plugInName + ".ini").getAbsoluteFile();
        FileInputStream fi = new FileInputStream(pf);
        props.load(fi);
        fi.close();
        String plugInClass = props.getProperty("PlugInClass");
        if (plugInClass == null) {
            plugInClass = "drarozo.plugins.PlugIn";
        }

        return Class.forName(plugInClass);
    }

    // ------------------------------------------------------------ getters

    public FocusTracker getHistory() {
        return history;
    }

    public int getSelectedTabIndex() {
        int i = 0;
        if (content instanceof JTabbedPane) {
            i = ((JTabbedPane) content).getSelectedIndex();
        }
        return i;
    }

    /**
     * returns TabPane selected title or empty string on exceptions.
     */
    public String getSelectedTitle() {
        if (content instanceof JTabbedPane) {
            try {
                int index = ((JTabbedPane) content).getSelectedIndex();
                return ((JTabbedPane) content).getTitleAt(index);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    // ---------------------------------------------------- Panel Visitor methods

    /**
     * Iterates over all panels and calls the supplied lambda.
     *
     * @param lambda the logics to be called on each panel
     */
    public void visitPanels(PanelVisitor lambda, Component c) {
        JSplitPane jsp = null;

        if (c instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) c;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                visitPanels(lambda, tabs.getComponentAt(i));
            }
        }

        if (c instanceof JSplitPane) {
            jsp = (JSplitPane) c;
        }

        if (jsp != null) {
            findPanelInSplit(jsp, lambda);
            return;
        }
        // if there is only one plugin don't use the tabs
        if (c instanceof ViewPanel) {
            lambda.visit((ViewPanel) c);
        }
    }

    /**
     * Focuses the first focusable panel of the given tab.
     */
    public ViewPanel focusPanelAt(int tabIndex) {
        return findPanel(new FocusVisitor(this), tabIndex);
    }

    /**
     * Finds a panel described by the lambda method.
     *
     * @param tabIndex the index of the tab-pane to be processed
     */
    public ViewPanel findPanel(PanelVisitor lambda, int tabIndex) {
        JSplitPane jsp = null;
        Component c = null;

        if (content instanceof JTabbedPane) {
            if (tabIndex < 0 || tabIndex >= ((JTabbedPane) content).getTabCount()) {
                return null;
            }
            c = ((JTabbedPane) content).getComponentAt(tabIndex);
            if (c instanceof JSplitPane) {
                jsp = (JSplitPane) c;
            }
        }
        if (content instanceof JSplitPane) {
            jsp = (JSplitPane) content;
        }
        if (jsp != null) {
            return findPanelInSplit(jsp, lambda);
        }
        // if there is only one plugin don't use the tabs
        if (c instanceof ViewPanel) {
            ViewPanel vp = (ViewPanel) c;
            if (lambda.visit(vp)) {
                return vp;
            } else {
                return null;
            }
        }
        // a nested tabbed pane or an empty panel holds no panel to visit here
        if (!(content instanceof ViewPanel)) {
            return null;
        }
        ViewPanel vp = (ViewPanel) content;
        if (lambda.visit(vp)) {
            return vp;
        }
        return null;
    }

    public ViewPanel findPanelInSplit(JSplitPane jsp, PanelVisitor lambda) {
        // a nested group (a tabbed pane or split) on the left, or a tabbed pane on the right, is
        // not visited
        Component left = jsp.getLeftComponent();
        Component right = jsp.getRightComponent();
        if (left instanceof ViewPanel && lambda.visit((ViewPanel) left)) {
            return (ViewPanel) left;
        }

        if (right instanceof JSplitPane) {
            return findPanelInSplit((JSplitPane) right, lambda);
        } else {
            if (right instanceof ViewPanel && lambda.visit((ViewPanel) right)) {
                return (ViewPanel) right;
            }
            return null;
        }
    }

    /**
     * Returns the panel at the given index in the selected tab.
     */
    public ViewPanel getPanelAt(int index) {
        return findPanelAt(index, getSelectedTabIndex());
    }

    public ViewPanel findPanelAt(int index, int tabIndex) {
        return findPanel(new IndexPanelVisitor(this, index), tabIndex);
    }

    /**
     * Gives back the number of panels in the current GUI snapshot.
     */
    public int getPanelCount() {
        return countPanels(getSelectedTabIndex());
    }

    /**
     * Obtains the nth view-panel with the specified panel name in a GUI snapshot.
     *
     * @param name the unique name of the view plugin
     */
    public ViewPanel findNamedPanel(String name, int index, int tabIndex) {
        return findPanel(new NamedPanelVisitor(this, name, index), tabIndex);
    }

    public int countPanels(int tabIndex) {
        PanelCountVisitor pcv = new PanelCountVisitor(this);
        findPanel(pcv, tabIndex);
        return pcv.getCount();
    }

    /**
     * Returns with the index of the currently focused panel in the active panel container.
     */
    public int getFocusedIndex() {
        FocusedIndexVisitor fiv = new FocusedIndexVisitor(this);
        findPanel(fiv, getSelectedTabIndex());
        return fiv.getCount();
    }

    /**
     *  ret index of vp panel.
     */
    public int indexOf(ViewPanel vp) {
        PanelIndexVisitor piv = new PanelIndexVisitor(this, vp);
        findPanel(piv, getSelectedTabIndex());
        return piv.getCount();
    }

    /**
     * Returns with the next or previous panel relative to the supplied panel.
     */
    public ViewPanel getNeighbor(ViewPanel vp) {
        int index = indexOf(vp);
        if (index < getPanelCount() - 1) {
            return getPanelAt(index + 1);
        }
        if (index > 0) {
            return getPanelAt(index - 1);
        }
        return getPanelAt(index);
    }

    public ViewPanel getLastFocused() {
        return history.getFocusedPanel();
    }

    public JComponent getPanel() {
        return panel;
    }

    // ------------------------------------------ Refresh handling


    /**
     * Refresh the panes when a panel setting is changed within the GUI.
     */
    @Override public void propertyChange(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().startsWith("Panel")) {
            return;
        }
        reloadPanels();
    }

    public void reloadPanels() {
        VectorMap vmap = model.getRsc().getProperties().getParamMap("Panel", true);

        panel.remove(content);
        content.removeAll();
        content = buildComponent(vmap);
        if (content == null) {
            content = new JPanel();
        }
        panel.add(content, BorderLayout.CENTER);
        SwingUtilities.invokeLater(new RefreshLayoutTask(this));
    }

    /**
     * Closes all panes recursively in all tabs.
     */
    public void closeAll() {
        model.getPropSupport().removePropertyChangeListener(this);
        visitPanels(new ClosePanelVisitor(this), content);
        saveLayout();
    }


    /**
     * Saves the panes into the layout setting.
     */
    public void saveLayout() {
        VectorMap src = model.getRsc().getProperties().getParamMap("Panel", true);
        VectorMap vmap = new VectorMap("Panel");

        copyLayout(src, vmap, 0);

        model.getRsc().getProperties().setParamMap(vmap, true);
    }

    private void copyLayout(VectorMap src, VectorMap vmap, int tabIndex) {
        for (int i = 0; i < src.size(); i++) {
            Object obj = src.get(i);
            if (obj instanceof VectorMap) {
                VectorMap tab = (VectorMap) obj;
                VectorMap newTab = new VectorMap(tab.getName(), tab.getParent());
                copyLayout(tab, newTab, i);
                vmap.addElement(newTab);
            } else {
                ViewPanel vp = findPanelAt(i, tabIndex);
                if (vp != null) {
                    String setting = vp.getPlugIn().getSettingFile();
                    String args = ParserUtil.unparseArguments(vp.getPlugIn().getLocalProps(),
                            model.getBoolParam("SavePasswords"));
                    if (args != null && !args.equals("")) {
                        setting += " " + args;
                    }
                    // save the current panel setting
                    vmap.addElement(setting);
                }
            }
        }
    }
}
