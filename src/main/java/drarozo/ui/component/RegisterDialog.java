package drarozo.ui.component;

import drarozo.misc.StringUtils;
import drarozo.model.VfsFileHelper;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks the user name and registration key. A key that matches the name is stored in
 * registrationDraroZo.txt in the application folder, where the start-up check reads it; any other
 * key is refused.
 */
public class RegisterDialog extends JDialog implements ActionListener
{
    private JTextField nameField = new JTextField(20);
    private JTextField keyField = new JTextField(20);

    public RegisterDialog(JFrame owner)
    {
        super(owner, "Register", true);
        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("Name:"));
        panel.add(nameField);
        panel.add(new JLabel("Key:"));
        panel.add(keyField);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        panel.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        panel.add(cancelButton);
        getContentPane().add(panel);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Cancel"))
        {
            dispose();
            return;
        }
        String name = nameField.getText();
        String key = keyField.getText().trim();
        try
        {
            if (!StringUtils.verifyChecksum(name, Integer.parseInt(key)))
            {
                JOptionPane.showMessageDialog(this, "The key is not valid for this name.", "Register", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Stored as name=key, the form the start-up check reads.
            Properties registration = new Properties();
            registration.setProperty(name, key);
            OutputStream out = new FileOutputStream(VfsFileHelper.resolveAppFile("registrationDraroZo.txt"));
            registration.store(out, null);
            out.close();
            JOptionPane.showMessageDialog(this, "Thank you for registering.", "Register", JOptionPane.INFORMATION_MESSAGE);
            dispose();
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(this, "The key is not valid for this name.", "Register", JOptionPane.ERROR_MESSAGE);
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, "Cannot save the registration: " + ex.getMessage(), "Register", JOptionPane.ERROR_MESSAGE);
        }
    }
}
