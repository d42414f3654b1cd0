package drarozo.ui.component;

import drarozo.DraroZo;
import drarozo.model.BaseModel;

import javax.swing.JLabel;

/**
 * Shows the program's name, version, copyright and home page, and whether this copy is registered.
 */
public class AboutDialog extends DialogPanel
{
    public AboutDialog(BaseModel model)
    {
        super(model, "About");
    }

    @Override
    public void initUI()
    {
        // One label per line of the applet info.
        String[] lines = new DraroZo().getAppletInfo().split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            add(new JLabel(lines[i]));
        }
        add(new JLabel(DraroZo.isUnregistered() ? "Unregistered copy" : "Registered copy"));
        add(getButton("OK"));
    }
}
