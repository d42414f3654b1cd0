/*
 * Base panel for dialog content: subclasses build their widgets in initUI, and buttons made by the
 * helpers here send their action commands back to this panel. An "OK" command, from the OK button
 * or the Enter key, clears the canceled flag, runs ok() and closes the enclosing window. "Cancel"
 * or Escape sets the flag and closes it. Labels pass through trans, which looks keys up in the
 * model's resources, and a shared background image is tiled behind the children.
 */
package drarozo.ui.component;

import drarozo.model.BaseModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public abstract class DialogPanel extends JPanel implements ActionListener
{
    public DialogPanel(BaseModel model, String title)
    {
        this.model = model;
        // Starts as canceled, so a dialog closed any way other than OK reports hasCanceled as
        // true.
        canceled = true;
        // The translated title is kept under the "title" client key, which TITLE names.
        putClientProperty("title", trans(title));
        setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5), new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(5, 5, 5, 5))));
        // WHEN_IN_FOCUSED_WINDOW below lets Enter and Escape work from any child.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        registerKeyboardAction(this, "OK", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public abstract void initUI();

    public void initData()
    {
    }

    protected BaseModel getModel()
    {
        return model;
    }

    /**
     * Overload for JComponent arguments: each call puts a vertical glue before the component, so
     * spare height is spread between rows, and left-aligns it for the vertical BoxLayout.
     */
    public Component add(JComponent component)
    {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        super.add(Box.createVerticalGlue());
        return super.add(component);
    }

    /**
     * Builds the bottom row: an optional extra component at the left, then glue, then OK and
     * Cancel, both wired to this panel's actionPerformed.
     */
    protected JPanel getOKCancelPanel(JComponent c)
    {
        JPanel panel = createHorizontalPanel();
        // Replaces the FlowLayout from createHorizontalPanel with a horizontal box, so the glue
        // can push the buttons to the right.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        if (c != null)
        {
            panel.add(c);
        }
        panel.add(Box.createHorizontalGlue());
        JButton button = getButton("OK");
        button.setDefaultCapable(true);
        button.requestFocusInWindow();
        panel.add(button);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(getButton("Cancel"));
        panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return panel;
    }

    protected JPanel createHorizontalTFPanel(String textLabel, JTextField textField)
    {
        JPanel panel;
        panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(getLabel(textLabel, true), BorderLayout.WEST);
        panel.add(textField, BorderLayout.CENTER);
        panel.setOpaque(false);
        return panel;
    }

    protected JPanel createHorizontalPanel()
    {
        // Caps the height at the preferred height, taken with the components added later, so a
        // vertical BoxLayout does not stretch the row.
        JPanel panel = new JPanel()
        {
            public Dimension getMaximumSize()
            {
                return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
            }
        };
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.setOpaque(false);
        return panel;
    }

    protected void disposeWindow()
    {
        try 
        {
            // A window stored under the WINDOW client key takes precedence; a value of another
            // type fails the cast and is ignored.
            Window w = (Window) getClientProperty(WINDOW);
            if (w != null)
            {
               w.dispose();
               return;
            }
        }
        catch (Exception ex)
        {
        }
        // otherwise close the nearest enclosing window or internal frame
        Container container = getParent();
        for (; container != null && !(container instanceof JWindow) && !(container instanceof JInternalFrame); container = container.getParent());
        if (container instanceof JWindow)
        {
            ((JWindow) container).dispose();
        }
        else if (container instanceof JInternalFrame)
        {
            ((JInternalFrame) container).dispose();
        }
        else
        {
            // With neither kind found, the Window that holds this panel is closed.
            SwingUtilities.windowForComponent(this).dispose();
        }
        return;
    }

    protected void ok()
    {
    }

    public boolean hasCanceled()
    {
        return canceled;
    }

    public JRadioButton getRadioButton(String label, String key, boolean asSelected)
    {
        JRadioButton button = new JRadioButton();
        setButtonProperties(button, label, key);
        button.setSelected(asSelected);
        button.setOpaque(false);
        return button;
    }

    public JCheckBox getCheckBox(String label, boolean selected)
    {
        JCheckBox checkBox = new JCheckBox();
        setButtonProperties(checkBox, label, label);
        checkBox.setSelected(selected);
        checkBox.setOpaque(false);
        return checkBox;
    }

    public JButton getButton(String key)
    {
        return (JButton) setButtonProperties(new JButton(), key, key);
    }

    public JLabel getLabel(String key, boolean includeDots)
    {
        key = trans(key);
        if (includeDots)
        {
            key += ":";
        }
        JLabel label = new JLabel(key);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        label.setOpaque(false);
        return label;
    }

    /**
     * An empty or blank action command falls back to the untranslated key, so actionPerformed
     * compares untranslated keys such as OK and Cancel.
     */
    public AbstractButton setButtonProperties(AbstractButton button, String key, String actionCommand)
    {
        button.setLabel(trans(key));
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        button.setOpaque(false);
        if (actionCommand == null || actionCommand.trim().equals(""))
        {
            actionCommand = key;
        }
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        return button;
    }

    /**
     * Examples: "OK" comes back unchanged because it is all uppercase; "my-x.y" comes back
     * unchanged because '-' comes before the dot; "Calendar" is looked up in the model's
     * resources.
     */
    public String trans(String key)
    {
        // all-uppercase keys and keys with a non-alphanumeric part before the first dot are not translated
        if (key.toUpperCase().equals(key))
        {
            return key;
        }
        int dotPos = key.indexOf('.');
        if (dotPos != -1)
        {
            for (int i = 0; i < dotPos; i++)
            {
                if (!Character.isLetterOrDigit(key.charAt(i)))
                {
                    return key;
                }
            }
        }
        return model.getRsc().getString(key);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("OK"))
        {
            // The flag is cleared before ok() runs, so ok() already sees the dialog as accepted.
            canceled = false;
            ok();
            disposeWindow();
        }
        else if (e.getActionCommand().equals("Cancel"))
        {
            canceled = true;
            disposeWindow();
        }
    }

    public void paint(Graphics g)
    {
        // The background is static, so the image is loaded once and shared by every DialogPanel; a
        // failed load leaves it null, and the load is tried again on the next paint.
        if (background == null)
        {
            try
            {
                background = model.getGlobalModel().getRsc().getIcon("temple.jpg");
            }
            catch (Exception e)
            {
            }
        }
        if (background != null)
        {
            // Tiles the icon from the top-left corner across the whole panel before the children
            // are painted over it.
            for (int i = 0; i < getSize().height; i += background.getIconHeight())
            {
                for (int j = 0; j < getSize().width; j += background.getIconWidth())
                {
                    background.paintIcon(this, g, j, i);
                }
            }
        }
        super.paint(g);
    }

    /**
     * TITLE and WINDOW are client property keys; disposeWindow reads WINDOW.
     */
    public static final String TITLE = "title";
    public static final String WINDOW = "window";
    private BaseModel model;
    private boolean canceled;
    private static ImageIcon background;
}
