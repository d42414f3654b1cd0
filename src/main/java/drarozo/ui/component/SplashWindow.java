package drarozo.ui.component;

import drarozo.DraroZo;
import drarozo.model.Resource;
import drarozo.ui.WindowUtils;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Window without decorations that shows an image in the middle of the screen while the program
 * starts. The caller closes it with dispose().
 */
public class SplashWindow extends JWindow
{
    public SplashWindow(String imageName, Frame owner)
    {
        super(owner);
        getContentPane().add(new JLabel(Resource.getIcon(imageName, DraroZo.class)));
        pack();
        WindowUtils.centerWindow(this, null);
        setVisible(true);
    }
}
