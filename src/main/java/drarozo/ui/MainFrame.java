/*
 * Main application window. initialize takes the model from a MainPanel, sets the icon and title,
 * subscribes to model property changes and adds the panel. showWindow then applies the window size
 * and location saved in the model, shows the frame and starts listening. From then on, moves and
 * resizes are written back to the model as "x_y" and "w_h" strings. initialize must run first,
 * because showWindow and updateTitle both read the model field it sets. Closing the window runs an
 * ExitAction, and a change to SettingFile refreshes the title.
 */
package drarozo.ui;

import drarozo.DraroZo;
import drarozo.actions.ExitAction;
import drarozo.misc.StringUtils;
import drarozo.model.BaseModel;
import drarozo.model.Resource;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Main frame.
 */
public class MainFrame extends JFrame implements ComponentListener, 
         WindowListener, PropertyChangeListener
{
   /**
    * Set by initialize and null until then.
    */
   private BaseModel model;

   /**
    * Shared by all frames and raised once per showWindow call.
    */
   public static int instanceCount = 0;
   
   /**
    * Initialization
    * 
    * @param mainPanel Panel to show 
    */
   public void initialize(MainPanel mainPanel)
   {
      // Used only in the accessible description; the window title comes from updateTitle.
      String title = "Ant Commander";

      model = mainPanel.getModel();
      
      Resource rsc = model.getRsc();

      ImageIcon ic = Resource.createIcon("iconAC.gif", DraroZo.class);

      // The icon is applied only when createIcon returns one.
      if (ic != null)
         setIconImage(ic.getImage());

      // This needs model, so it must come after the assignment above.
      updateTitle();
      
      // Lets propertyChange react when SettingFile changes.
      model.getPropSupport().addPropertyChangeListener(this);

      getAccessibleContext().setAccessibleDescription("Main frame of " + 
               title + " application");
      
      getContentPane().add(mainPanel);
   }
   
   /**
    * Shows the window using remembered location and size
    */
   public void showWindow()
   {
      if (model.getBoolParam("AlwaysOnTop"))
         setAlwaysOnTop(true);

      // initialize window size and location 
      String str = model.getParam("WindowSize");
      if (str != null && !str.equals(""))
      {
         // The value is what componentResized stores as width_height, for example "800_600". The
         // first two parsed numbers become the width and height.
         int[] arr = StringUtils.parseIntArray(str);
         setSize(arr[0], arr[1]);
      }
      str = model.getParam("WindowLocation");
      if (str != null && !str.equals(""))
      {
         // The value is what componentMoved stores as x_y.
         int[] arr = StringUtils.parseIntArray(str);
         setLocation(arr[0], arr[1]);
      } else
      {
         // With no saved location, the frame is centred on the screen because no container is
         // passed.
         WindowUtils.centerWindow(this, null);
      }

      setVisible(true);
      // Listeners are attached only after the saved bounds are applied, so only later moves and
      // resizes are recorded.
      addComponentListener(this);
      addWindowListener(this);
      
      instanceCount++;
   }
   
   /**
    * Updates window title.
    */
   public void updateTitle()
   {
      String title = "Ant Commander";

      // SettingFile must be non-null, or the substring call below fails.
      String sf = model.getParam("SettingFile");
      // Only the part after the last separator is kept: "conf/Work" gives "Work". With no
      // separator, the whole string is kept. The name "DraroZo" leaves the title plain.
      sf = sf.substring(sf.lastIndexOf(File.separator) + 1);
      if (!sf.equals("DraroZo"))
         title += " [" + sf + "]";
      
      this.setTitle(title);
   }
   
   /* (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
    */
   public void componentHidden(ComponentEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
    */
   public void componentMoved(ComponentEvent e)
   {
      // For example, a frame at x=100 and y=50 stores "100_50", which showWindow reads back.
      model.setParam("WindowLocation", this.getX() + "_" + this.getY());
   }

   /* (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
    */
   public void componentResized(ComponentEvent e)
   {
      // A 640 by 480 frame stores "640_480".
      model.setParam("WindowSize", this.getWidth() + "_" + this.getHeight());
   }

   /* (non-Javadoc)
    * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
    */
   public void componentShown(ComponentEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
    */
   public void windowActivated(WindowEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
    */
   public void windowClosed(WindowEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
    */
   public void windowClosing(WindowEvent e)
   {
      // The action is built with an empty string and run with a null event; this is the frame's
      // only closing behaviour.
      new ExitAction(model, "").actionPerformed(null);
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
    */
   public void windowDeactivated(WindowEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
    */
   public void windowDeiconified(WindowEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
    */
   public void windowIconified(WindowEvent e)
   {
   }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
    */
   public void windowOpened(WindowEvent e)
   {
   }
   
   /* (non-Javadoc)
    * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
    */
   public void propertyChange(PropertyChangeEvent evt)
   {
      // Only the setting file affects the title; other property names are ignored here.
      if (evt.getPropertyName().equals("SettingFile"))
         updateTitle();
   }
}
