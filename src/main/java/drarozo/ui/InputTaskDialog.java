/*
 * Builds a form dialog from InputField descriptions, taken either from an Ant dialog input task or
 * passed in directly, with one panel per field chosen by its type. A field can become a checkbox,
 * a label, radio choices, a list, a combo box, or a text component with an optional browse or
 * color button. Each input widget is recorded in the components vector under the field's property
 * name. When OK is pressed, ok() walks that vector, copies the current values into the values
 * table and, for every kind except text, also stores them as global model parameters. Callers then
 * read results through getValues, getString and getBoolean.
 */
package drarozo.ui;

import drarozo.DraroZo;
import drarozo.ant.DialogInputTask;
import drarozo.ant.InputField;
import drarozo.misc.ParserUtil;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.component.DialogPanel;
import drarozo.ui.component.HistoryTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Dialog shown in an ant <code>&lt;input&gt;</code> tag.
 */
public class InputTaskDialog extends DialogPanel {
    /**
     * Results filled by ok(): property name to entered text, selected entry or "true", plus name +
     * ".index" to an Integer position for choice, list and combo fields.
     */
    private Hashtable values = new Hashtable();
    /**
     * Every widget whose value ok() may collect, in creation order, including ButtonGroups, which
     * are not JComponents; findComponent also searches it.
     */
    private Vector components = new Vector();

    //---------------------------------------------------
    // Properties
    //---------------------------------------------------
    private DialogInputTask task;
    /**
     * Field descriptions in display order; the task constructor copies them from the task's input
     * list.
     */
    private InputField[] fields;

    //---------------------------------------------------
    // Public methods
    //---------------------------------------------------

    public InputTaskDialog(BaseModel model, DialogInputTask task) {
        super(model, task.getName());
        this.task = task;
        this.fields = (InputField[]) task.getInputs().toArray(new InputField[task.getInputs().size()]);

    }

    public InputTaskDialog(BaseModel model, String title, InputField... fields) {
        super(model, title);
        this.fields = fields;
    }

    @Override
    public void initUI() {
        for (int i = 0; i < fields.length; i++) {
            InputField field = fields[i];

            // With a task, a field appears only if its "if" property is empty or defined in the
            // project, and its "unless" property is empty or undefined; for example, if="debug"
            // hides the field unless the project defines debug. Without a task, every field
            // appears.
            if ((task != null) &&
                    ((field.getIf() == null) || field.getIf().equals("") || task.getProject().getProperty(field.getIf()) != null) &&
                    ((field.getUnless() == null) || field.getUnless().equals("") || task.getProject().getProperty(field.getUnless()) == null))
                add(createFieldPanel(field));
            else if (task == null)
                add(createFieldPanel(field));
        }
        add(Box.createVerticalGlue());
        add(getOKCancelPanel(null));
        if (!DraroZo.sharewareShown && DraroZo.isUnregistered())
            add(wrapInPanel(new JLabel("<html><body><I>Please register Ant Commander!</I></body></html>")));
    }

    /**
     * Any type not matched here, including text, password, textarea, html, path, file and color,
     * goes to createTextPanel.
     */
    public JPanel createFieldPanel(InputField field) {
        JPanel p = null;
        if (field.getType().equals("yes_no")) {
            boolean value = StringUtils.parseBoolean(getFieldValue(field));
            JCheckBox cb = getCheckBox(getPromptLabel(field), value);
            cb.setName(field.getProperty());
            cb.setToolTipText(field.getHelpText());
            p = wrapInPanel(cb);
        } else if (field.getType().equals("label")) {
            JLabel comp = getLabel(getPromptLabel(field), false);
            comp.setToolTipText(field.getHelpText());
            p = wrapInPanel(comp);
        } else if (field.getType().equals("choice"))
            p = createChoicePanel(field);
        else if (field.getType().equals("list"))
            p = createListPanel(field);
        else if (field.getType().equals("combo"))
            p = createComboPanel(field);
        else
            p = createTextPanel(field);
        return p;
    }

    /**
     * A model parameter saved under the property name wins over the field's default, unless that
     * parameter is null or empty.
     */
    protected String getFieldValue(InputField field) {
        String fieldName = field.getProperty();

        String value = field.getDefaultvalue();

        if ((getModel().getParam(fieldName) != null) && (!getModel().getParam(fieldName).equals("")))
            value = getModel().getParam(fieldName);

        return value;
    }

    /**
     * Also registers the component for ok(), so checkboxes wrapped here are collected; unnamed
     * components registered this way are skipped there.
     */
    protected JPanel wrapInPanel(JComponent comp) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.setOpaque(false);
        p.add(comp);
        components.addElement(comp);
        return p;
    }

    protected JPanel createTextPanel(InputField field) {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout(5, 5));

        if (field.getPrompt() != null) {
            JLabel prompt = getLabel(getPromptLabel(field), !field.getPrompt().endsWith("?"));
            // Short prompts of at most 20 characters, with a default of at most 20 characters, sit
            // left of the field; longer ones go above it.
            if ((field.getPrompt().length() <= 20) && ((field.getDefaultvalue() == null) || field.getDefaultvalue().length() <= 20))
                p.add(prompt, BorderLayout.WEST);
            else
                p.add(prompt, BorderLayout.NORTH);
        }

        JTextComponent tf = null;

        if (field.getType().equals("password")) {
            tf = new JPasswordField(20);
        } else if (field.getType().equals("textarea")) {
            JTextArea comp = new JTextArea();
            comp.setLineWrap(true);
            comp.setWrapStyleWord(true);

            // Column count follows the default's length: under 20 gives 20, 20 to 39 gives that
            // length, 40 to 199 gives 40, and longer gives 80; for example, a 30-character default
            // gets 30 columns.
            int width = field.getDefaultvalue() == null ? 0 : field.getDefaultvalue().length();
            if (width < 20)
                comp.setColumns(20);
            else if (width < 40)
                comp.setColumns(width);
            else if (width < 200)
                comp.setColumns(40);
            else
                comp.setColumns(80);
            tf = comp;
        } else if (field.getType().equals("html")) {
            JEditorPane comp = new JEditorPane();
            comp.setContentType("text/html");
            comp.setEditable(false);
            comp.setPreferredSize(new Dimension(640, 640));
            tf = comp;
        } else
            tf = new HistoryTextField(getModel(), field.getProperty());

        tf.setName(field.getProperty());

        if (field.getDefaultvalue() != null)
            tf.setText(field.getDefaultvalue());

        // A literal backslash followed by n in a textarea default becomes a real line break,
        // replacing the text set just above; for example, a default of a\nb shows two lines.
        if (field.getType().equals("textarea") && field.getDefaultvalue() != null && field.getDefaultvalue().indexOf("\\n") != -1)
            tf.setText(field.getDefaultvalue().replaceAll("\\\\n", "\n"));

        // Textarea and html fields without a default take their text from the field's nested
        // character data.
        if ((field.getType().equals("textarea") || field.getType().equals("html")) && field.getDefaultvalue() == null && field.getPCData() != null)
            tf.setText(field.getPCData());

        tf.setToolTipText(field.getHelpText());

        components.addElement(tf);

        if ((tf instanceof JTextArea) || tf instanceof JEditorPane)
            p.add(new JScrollPane(tf), BorderLayout.CENTER);
        else
            p.add(tf, BorderLayout.CENTER);

        // Types starting with "file" (which also covers "files" and filtered forms) get a browse
        // button. The cast below holds because these types never match password, textarea or html,
        // so they always receive a HistoryTextField.
        if (field.getType().equals("path") || field.getType().equals("paths") || field.getType().startsWith("file") || field.getType().startsWith("files")) {
            p.add(new JButton(new FileBrowseAction(this, tf, getModel(), field.getType())), BorderLayout.EAST);
            // The resolved default path replaces whatever text was set above.
            String visibleURL = getDefaultPath(field);
            ((HistoryTextField) tf).installCompletionKey(field.getType().equals("path") || field.getType().equals("paths"));
            tf.setText(visibleURL);
        }

        if (field.getType().equals("color")) {
            p.add(new JButton(new ColorChooseAction(this, tf, getModel())), BorderLayout.EAST);
            // Color.decode needs a form such as "#ff8800"; the same text later seeds the chooser
            // in ColorChooseAction.
            if (field.getDefaultvalue() != null)
                tf.setBackground(Color.decode(field.getDefaultvalue()));
        }

        p.setOpaque(false);
        // Single-line fields are capped at their preferred height so a vertical layout cannot
        // stretch them; scrolling areas may still grow.
        if (!(tf instanceof JTextArea) && !(tf instanceof JEditorPane))
            p.setMaximumSize(new Dimension(p.getMaximumSize().width, p.getPreferredSize().height));
        return p;
    }

    /**
     * Tries, in order: a default starting with '<' resolved as a location through VfsFileHelper
     * (left empty if that throws), any other default as is, the newest history entry for this
     * property, the active plug-in's current location, and finally the user's home directory.
     * Embedded URLs in the result are then converted for display.
     */
    private String getDefaultPath(InputField field) {
        String value = "";
        String textFieldHistory = getModel().getGlobalModel().getParam("TextFieldHistory>" + field.getProperty() + ">0");
        if (field.getDefaultvalue() != null && field.getDefaultvalue().startsWith("<")) {
            try {
                value = ParserUtil.toVisibleURL(VfsFileHelper.resolveLocation(field.getDefaultvalue(), getModel()));
            } catch (Exception e) {
            }
        } else if (field.getDefaultvalue() != null)
            value = field.getDefaultvalue();
        else if (textFieldHistory != null && !textFieldHistory.equals(""))
            value = textFieldHistory;
        else if (getModel().getPlugIn() != null && getModel().getPlugIn().getCurrentLocation() != null) {
            value = ParserUtil.toVisibleURL(getModel().getPlugIn().getCurrentLocation());
        } else
            value = new File(System.getProperty("user.home")).getAbsolutePath();

        value = toVisibleUrls(value);
        return value;
    }

    private String getPromptLabel(InputField field) {
        if (field.getPrompt() == null) return null;
        return toVisibleUrls(field.getPrompt());
    }

    private String toVisibleUrls(String text) {
        if (text == null) return null;

        StringBuilder buf = new StringBuilder(text.length());

        int index = text.indexOf("://");
        int lastEnd = 0;
        while (index != -1) {
            // Ok, find the begin and end of url
            int spaceBefore = text.lastIndexOf(" ", index) + 1;
            int spaceAfter = text.indexOf(" ", index);
            if (spaceAfter == -1)
                spaceAfter = text.indexOf("\n", index);
            if (spaceAfter == -1)
                spaceAfter = text.length();
            String loc = text.substring(spaceBefore, spaceAfter);
            String visibleUrl = ParserUtil.toVisibleURL(loc);
            buf.append(text.substring(lastEnd, spaceBefore));
            buf.append(visibleUrl);
            lastEnd = spaceAfter;
            // Searching again from the URL's end stops the same URL from matching twice.
            index = text.indexOf("://", spaceAfter);
        }

        buf.append(text.substring(lastEnd, text.length()));

        return buf.toString();
    }


    public JPanel createChoicePanel(InputField field) {
        String[] choices = StringUtils.splitToArray(field.getPossibilities(), ",");

        String value = getFieldValue(field);

        // One grid row for the prompt plus one per choice.
        JPanel p = new JPanel(new GridLayout(choices.length + 1, 1));
        p.add(getLabel(getPromptLabel(field), true));

        ButtonGroup bg = new ButtonGroup();

        for (int i = 0; i < choices.length; i++) {
            // The radio equal to the stored or default value is selected. The first radio is also
            // preselected, and adding it to the empty group makes it the group's selection. A
            // later match takes the selection over, while passing false leaves the group
            // unchanged, so the first radio stays selected when nothing matches.
            boolean selected = choices[i].equals(value);
            JRadioButton rb = getRadioButton(toVisibleUrls(choices[i]), null, selected);
            rb.setName(field.getProperty());

            if (i == 0)
                rb.setSelected(true);
            p.add(rb);
            bg.add(rb);
            bg.setSelected(rb.getModel(), selected);

        }
        // The group, not each radio, is registered, so that ok() can find the selected radio and
        // its position.
        components.addElement(bg);
        p.setOpaque(false);

        return p;
    }

    public JPanel createListPanel(InputField field) {
        String[] values = StringUtils.splitToArray(field.getPossibilities(), ",");

        String value = getFieldValue(field);

        JPanel p = new JPanel(new BorderLayout());
        // Unlike choice panels, the prompt here is used without URL conversion.
        p.add(getLabel(field.getPrompt(), true), BorderLayout.NORTH);
        JList list = new JList(values);
        list.setName(field.getProperty());

        p.add(list, BorderLayout.CENTER);
        components.addElement(list);
        p.setOpaque(false);
        // If the value is not among the entries, nothing is selected, and ok() then records "null"
        // with index -1.
        list.setSelectedValue(value, true);
        list.setToolTipText(field.getHelpText());

        return p;
    }

    public JPanel createComboPanel(InputField field) {
        String[] values = StringUtils.splitToArray(field.getPossibilities(), ",");

        String value = getFieldValue(field);

        JPanel p = new JPanel(new GridLayout(2, 1));
        p.add(getLabel(field.getPrompt(), true));

        JComboBox combo = new JComboBox(values);
        combo.setName(field.getProperty());
        p.add(combo);
        components.addElement(combo);
        p.setOpaque(false);
        // A non-null value that is not among the entries leaves the current selection, which is
        // the first entry.
        combo.setSelectedItem(value);
        combo.setToolTipText(field.getHelpText());

        return p;
    }

    public Hashtable getValues() {
        return values;
    }

    /**
     * Reads true only for the exact text "true". An unchecked checkbox leaves no entry in values,
     * so it reads false.
     */
    public boolean getBoolean(String name) {
        return "true".equals(getString(name));
    }

    /**
     * Index entries are Integers, so they come back as decimal text.
     */
    public String getString(String name) {
        Object value = values.get(name);
        if (value == null) return null;
        return value.toString();
    }

    /**
     * Builds the dialog and hands it to WindowUtils.createDialog; results are read from the
     * returned dialog, as FileBrowseAction does after the same call.
     */
    public static InputTaskDialog create(BaseModel model, String title, InputField... fields) {
        InputTaskDialog dlg = new InputTaskDialog(model, title, fields);

        WindowUtils.createDialog(dlg, model.getMainFrame());
        return dlg;
    }

    //--------------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------------

    protected JComponent findComponent(String name) {
        Enumeration e = components.elements();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if ((obj instanceof JComponent) && name.equals(((JComponent) obj).getName()))
                return (JComponent) obj;
        }
        return null;
    }

    @Override
    protected void ok() {
        Enumeration e = components.elements();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            // Unnamed components are skipped; ButtonGroups are not JComponents and pass through to
            // their own branch.
            if (obj instanceof JComponent &&
                    ((JComponent) obj).getName() == null)
                continue;

            // Text values go only into values and are not saved as global parameters.
            if (obj instanceof JTextComponent) {
                JTextComponent comp = (JTextComponent) obj;
                String name = comp.getName();
                values.put(name, comp.getText());
            } else if (obj instanceof JRadioButton) {
                JRadioButton comp = (JRadioButton) obj;
                String name = comp.getName();
                values.put(name, "true");
                getModel().getGlobalModel().setParam(name, "true");
            } else if (obj instanceof ButtonGroup) {
                ButtonGroup group = (ButtonGroup) obj;

                Enumeration elements = group.getElements();
                int index = 0;
                while (elements.hasMoreElements()) {
                    JRadioButton radio = (JRadioButton) elements.nextElement();
                    // The index counts every radio in group order, so it equals the choice's
                    // position in the possibilities list.
                    if (group.isSelected(radio.getModel())) {
                        String name = radio.getName();
                        values.put(name, radio.getActionCommand());
                        values.put(name + ".index", index);
                        getModel().getGlobalModel().setParam(name, radio.getActionCommand());
                    }
                    index++;
                }
            } else if (obj instanceof JList) {
                JList list = (JList) obj;
                String name = list.getName();
                values.put(name, "" + list.getSelectedValue());
                values.put(name + ".index", list.getSelectedIndex());
                getModel().getGlobalModel().setParam(name, "" + list.getSelectedValue());
            } else if (obj instanceof JComboBox) {
                JComboBox combo = (JComboBox) obj;
                String name = combo.getName();
                values.put(name, "" + combo.getSelectedItem());
                values.put(name + ".index", combo.getSelectedIndex());
                getModel().getGlobalModel().setParam(name, "" + combo.getSelectedItem());
            } else if (obj instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox) obj;
                String name = checkBox.getName();
                // An unchecked box adds no entry to values but still saves "false" as a global
                // parameter.
                if (checkBox.isSelected()) {
                    values.put(checkBox.getName(), "true");
                    getModel().getGlobalModel().setParam(name, "true");
                } else
                    getModel().getGlobalModel().setParam(name, "false");
            }
        }
    }
}
