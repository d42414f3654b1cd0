package drarozo.actions;

import drarozo.misc.FileIcon;
import drarozo.misc.ParserUtil;
import drarozo.misc.StringUtils;
import drarozo.misc.VectorProperties;
import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.plugins.PanelManager;
import drarozo.plugins.PlugIn;
import drarozo.plugins.PluginException;
import drarozo.plugins.ViewPanel;
import drarozo.ui.AntConsole;
import drarozo.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Base for Swing actions whose values come from an argument string and whose label, icon, mnemonic
 * and accelerator come from resources. Subclasses implement perform.
 */
public abstract class BaseAction extends AbstractAction {
    public BaseAction(BaseModel model) {
        this.model = model;
    }

    public BaseAction(BaseModel model, String argsText) {
        this.model = model;
        init(argsText);
    }

    /**
     * Arguments are parsed at most once, so a subclass that already called parseArguments keeps
     * its values. The resource key is worked out next.
     */
    protected void init(String argsText) {
        if (!argumentsParsed) {
            parseArguments(argsText);
        }

        // The default is the action's Name value, else its Default value.
        // Without either use the class name minus its last six characters.
        String def = (String) getValue(Action.NAME);
        if (def == null) {
            def = (String) getValue("Default");
        }
        if (def == null) {
            def = this.getClass().getName();
            int lastDot = def.lastIndexOf(".");
            // Assumes a six-character suffix such as "Action": "drarozo.actions.CopyAction"
            // gives "Copy". A simple name shorter than six characters makes substring throw.
            def = def.substring(lastDot + 1, def.length() - 6);
        }
        boolean appendDots = false;
        // "Save..." gives the key "Save". Only NAME gets the dots back; tooltips and Default stay
        // without them.
        if (def.endsWith("...")) {
            appendDots = true;
            def = def.substring(0, def.length() - 3);
        }

        // The name displayed on the menu or button:
        String name = model.getRsc().getString("action." + def);
        
        // Later lookups, such as the mnemonic and the default icon, use this key.
        putValue("Default", def);

        if (appendDots) {
            putValue(Action.NAME, name + "...");
        } else {
            putValue(Action.NAME, name);
        }
        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.LONG_DESCRIPTION, name);

        try {
            // Handle IconName and MnemonicKey
            ImageIcon icon = null;
            // Icon lookup order: IconName + "16.gif", then Default + "16.gif", then IconName as
            // given, then IconName as a file path. Example: IconName "Copy" tries "Copy16.gif"
            // first.
            String iconName = (String) getValue(ICON_NAME);
            if (iconName != null) {
                icon = model.getImageIcon(iconName + "16.gif");
            } else {
                icon = model.getImageIcon(def + "16.gif");
                if (icon != null) {
                    // Records the icon that was found, so IconName is set afterwards even when no
                    // argument gave it.
                    putValue(ICON_NAME, def);
                }
            }

            // Attempt to load with the icon name as given
            if (icon == null && iconName != null) {
                icon = model.getImageIcon(iconName);
            }

            // Attempt to load as a file if Icon is still null and iconName is
            // set.
            if (icon == null && iconName != null) {
                try {
                    // Forward slashes become the platform separator, so paths in arguments can
                    // always use '/'. Any failure here leaves the icon unset.
                    File iconFile = new File(iconName.replace('/',
                            File.separatorChar));
                    if (iconFile != null && iconFile.exists()) {
                        icon = new FileIcon(iconFile);
                    }
                } catch (Throwable t) {
                }
            }

            if (icon != null) {
                putValue(Action.SMALL_ICON, icon);
            }

            // A blank character means no mnemonic is defined
            char key = model.getRsc().getMnemonic(def);
            if (key != ' ') {
                putValue(Action.MNEMONIC_KEY, new Integer(key));
            }

            String accStroke = (String) getValue(ACCELERATOR);
            if (accStroke != null && !accStroke.equals("")) {
                // getKeyStroke returns null for text it can't parse, such as an empty or
                // misspelled stroke, and then no accelerator is set.
                KeyStroke accel = KeyStroke.getKeyStroke(accStroke);
                if (accel != null) {
                    putValue(Action.ACCELERATOR_KEY, accel);
                }
            }
        } catch (Exception e) {
            // A failure while setting icon, mnemonic or accelerator is only printed. The name
            // values set above remain.
            AntConsole.getInstance().print(e);
        }
    }

    /**
     * Errors from recording, perform or afterAction go to an error dialog instead of the event
     * thread.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            beforeAction();
            boolean performAfterAction = perform(event);
            if (performAfterAction) {
                afterAction();
            }
        } catch (Exception e) {
            WindowUtils.showError(e, model);
        }
    }

    /**
     * Recording happens either here or in afterAction, never both. RecordBeforeAction picks which
     * one.
     */
    protected void beforeAction() {
        if (model.getBoolParam("RecordBeforeAction") &&
                getGlobalModel().getMacroRecorder() != null) {
            getGlobalModel().getMacroRecorder().recordAction(this);
        }
    }

    /**
     * Abstract method for performing the action.
     * 
     * @return Whether or not to perform the afterAction logic.
     * @param evt
     *            The ActionEvent
     * @throws PrinterException
     */
    protected abstract boolean perform(ActionEvent evt)
            throws PluginException, PrinterException, IOException;

    /**
     * This runs only when perform returned true, so with RecordBeforeAction off, a perform that
     * returns false is never recorded.
     */
    protected void afterAction() {
        if (!model.getBoolParam("RecordBeforeAction") &&
                getGlobalModel().getMacroRecorder() != null) {
            getGlobalModel().getMacroRecorder().recordAction(this);
        }
    }

    /**
     * Each parsed key becomes an action value and replaces any earlier value with that key.
     */
    public void parseArguments(String argsText) {
        VectorProperties props = ParserUtil.parseArguments(argsText);
        for (Enumeration e = props.keys(); e.hasMoreElements();) {
            String keyStr = (String) e.nextElement();
            this.putValue(keyStr, props.getProperty(keyStr));
        }
        argumentsParsed = true;
    }

    protected boolean isTrue(String key) {
        return StringUtils.parseBoolean((String) getValue(key));
    }

    protected AppModel getGlobalModel() {
        return model.getGlobalModel();
    }

    public BaseModel getModel() {
        return model;
    }

    /**
     * Returns the PlugIn object that contains the UI component that triggered
     * this event.
     * 
     * @param source
     *            The source of the ActionEvent.
     * @return The PlugIn clicked in.
     */
    protected PlugIn getPlugIn(JComponent source) {
        if (source == null) {
            return getPlugIn();
        } else {
            ViewPanel vp = WindowUtils.getViewPanel(source);
            if (vp == null) {
                return getPlugIn();
            } else {
                return vp.getPlugIn();
            }
        }
    }

    /**
     * Returns the PlugIn object that contains the UI component that triggered
     * this event.
     * 
     * @param evt
     *            The ActionEvent or null.
     * @return The PlugIn clicked in.
     */
    protected PlugIn getPlugIn(ActionEvent evt) {
        JComponent source = null;
        if (evt != null) {
            // Assumes the event source is a JComponent. A null event uses the ActionPanel lookup.
            source = (JComponent) evt.getSource();
        }
        return getPlugIn(source);
    }

    /**
     * Returns the PlugIn object for the plugin this action wants to operate on.
     * 
     * @return The PlugIn indicated by the value lookup.
     */
    public PlugIn getPlugIn() {
        // ActionPanel may be a ViewPanel or text. Null means: the model's plugin, else the first
        // focus-traversable panel, else "Left". "Right" means the last panel.
        Object actionPanel = getValue(ACTION_PANEL);
        if (actionPanel instanceof ViewPanel) {
            return ((ViewPanel) actionPanel).getPlugIn();
        }
        String actionPanelStr = (String) actionPanel;
        PanelManager pm = model.getGlobalModel().getUi().getPluginManager();
        // Check the model
        if (actionPanelStr == null) {
            PlugIn plugIn = model.getPlugIn();
            if (plugIn != null) {
                return plugIn;
            }
        }
        // Check for any focusable panel
        if (actionPanelStr == null) {
            for (int i = 0; i < pm.getPanelCount(); i++) {
                ViewPanel panel = pm.getPanelAt(i);
                if (panel.isFocusTraversable()) {
                    return panel.getPlugIn();
                }
            }
            actionPanelStr = "Left";
        }
        // Common cases
        if (actionPanelStr.equals("Left")) {
            return pm.getPanelAt(0).getPlugIn();
        }
        if (actionPanelStr.equals("Right")) {
            return pm.getPanelAt(pm.getPanelCount() - 1).getPlugIn();
        }
        // Find the panel in the specified location
        int index = 0;
        int tab = 0;
        String name = null;

        // When no ".tab" part is given, the tab defaults to this value.
        tab = pm.getSelectedTabIndex();

        // Text forms: "n", "name", "name-n", "n.t", "name.t", "name-n.t". Example: "Files-2.1"
        // gives name "Files", index 2 and tab 1.
        int sep = actionPanelStr.indexOf("-");
        int tsep = actionPanelStr.lastIndexOf(".");

        if (sep == -1 && tsep == -1) {
            try {
                index = Integer.parseInt(actionPanelStr);
            } catch (NumberFormatException nfe) {
                // Try a named panel:
                name = actionPanelStr;
            }
        } else if (sep != -1 && tsep == -1) {
            name = actionPanelStr.substring(0, sep);
            // The part after '-' must be an integer, or parseInt throws.
            index = Integer.parseInt(actionPanelStr.substring(sep + 1));
        } else if (sep == -1 && tsep != -1) {
            try {
                // A numeric prefix is an index. Otherwise it is a name, and the index stays 0.
                index = Integer.parseInt(actionPanelStr.substring(0, tsep));
            } catch (NumberFormatException nfe) {
                name = actionPanelStr.substring(0, tsep);
            }
            tab = Integer.parseInt(actionPanelStr.substring(tsep + 1));
        } else if (sep != -1 && tsep != -1) {
            name = actionPanelStr.substring(0, sep);
            index = Integer.parseInt(actionPanelStr.substring(sep + 1, tsep));
            tab = Integer.parseInt(actionPanelStr.substring(tsep + 1));
        }
        if (name == null) {
            return pm.findPanelAt(index, tab).getPlugIn();
        } else {
            return pm.findNamedPanel(name, index, tab).getPlugIn();
        }
    }

    /**
     * The attribute key that indicates which icon (if any) to use for the
     * Action.
     */
    public static final String ICON_NAME = "IconName";

    /**
     * The attribute key for actions that set the accelerator keystroke for an
     * action.
     */
    public static final String ACCELERATOR = "Accelerator";

    /**
     * The attribute key that specifies which panel this action should operate
     * on.
     */
    public static final String ACTION_PANEL = "ActionPanel";

    /**
     * The attribute key that specifies the ViewPanel foreground color.
     */
    public static final String FOREGROUND_COLOR = "ForegroundColor";

    /**
     * The attribute key that specifies the ViewPanel background color.
     */
    public static final String BACKGROUND_COLOR = "BackgroundColor";

    private boolean argumentsParsed = false;

    private BaseModel model;
}
