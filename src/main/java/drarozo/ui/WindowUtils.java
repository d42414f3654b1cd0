package drarozo.ui;

import drarozo.DraroZo;
import drarozo.model.BaseModel;
import drarozo.model.Resource;
import drarozo.plugins.ViewPanel;
import drarozo.ui.component.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * General utilites for window manipulation
 * 
 *
 */
public class WindowUtils
{

   /**
    * Creates JFrame parent for given component and centers it
    * on the screen 
    * 
    * @param component To show in the frame
    * @return Frame 
    */
   public static JFrame createFrame(JComponent component)
   {
      JFrame frame = new JFrame();

      // If the icon cannot be loaded, the frame keeps the default icon.
      ImageIcon ic = Resource.createIcon("iconAC.gif", DraroZo.class);

      if (ic != null)
         frame.setIconImage(ic.getImage());
      
      // The "title" client property takes precedence over the component name.
      if (component.getClientProperty("title") != null)
         frame.setTitle((String)component.getClientProperty("title"));
      else 
         frame.setTitle(component.getName());
     
      // The "window" client property lets the component find its host window later.
      component.putClientProperty("window", frame);
      
      // The panel is initialised before it is added and packed, so pack measures the finished
      // layout.
      if (component instanceof DialogPanel)
      {
         ((DialogPanel)component).initUI();
         ((DialogPanel)component).initData();
      }

      Container pane = frame.getContentPane();
      pane.setLayout(new BorderLayout());
      pane.add(component, BorderLayout.CENTER);

      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      // The frame is packed before centering because centerWindow uses the window's current size.
      frame.pack();
      centerWindow(frame, null);

      frame.setVisible(true);

      return frame;
   }

   /**
    * Creates JDialog parent for given panel and centers it
    * relatively to given parent window
    * 
    * @param panel 
    * @param parent
    * @return Dialog 
    */
   public static JDialog createDialog(JPanel panel, JFrame parent)
   {
      return createDialog(panel, parent, true);
   }

   
   /**
    * Creates JDialog parent for given panel and centers it
    * relatively to given parent window
    * 
    * @param panel 
    * @param parent
    * @param modal 
    * @return Dialog 
    */
   public static JDialog createDialog(JPanel panel, JFrame parent, 
            boolean modal)
   {
      // The parent must not be null, because centering uses parent.getRootPane().
      JDialog dlg = new JDialog(parent, modal);
      
      if (panel.getClientProperty("title") != null)
         dlg.setTitle((String)panel.getClientProperty("title"));
      else 
         dlg.setTitle(panel.getName());
      
      panel.putClientProperty("window", dlg);
            
      if (panel instanceof DialogPanel)
      {
         ((DialogPanel)panel).initUI();
         ((DialogPanel)panel).initData();
      }
      
      // A ViewPanel init failure is only printed; the dialog is still built and shown.
      if (panel instanceof ViewPanel)
      {
         try
         {
            ((ViewPanel)panel).initUI();
         } catch(Exception ex)
         {
            ex.printStackTrace();
         }         
      }  
      
      Container pane = dlg.getContentPane();
      pane.setLayout(new BorderLayout());
      pane.add(panel, BorderLayout.CENTER);
      dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      dlg.pack();
      centerWindow(dlg, parent.getRootPane());

      // For a modal dialog, setVisible blocks until the dialog is closed, so the dialog is
      // returned only after that.
      dlg.setVisible(true);

      return dlg;
   }

   
   /**
    * Creates JInternalFrame parent for the given component
    * and returns it. The new created internal frame is to be 
    * shown upper right corner of the root window.
    * 
    * @param comp Component to shown inside the internal frame
    * @param parent Parent component to add the internal frame
    * @return JInternalFrame
    */
   public static JInternalFrame createInternalFrame(JComponent comp, 
            JComponent parent)
   {
      // The internal frame is resizable, closable and iconifiable, but not maximizable.
      JInternalFrame frame = new JInternalFrame(comp.getName(), true, true, false, true);
     
      // Neither the frame nor its content takes focus, so keyboard focus stays where it was.
      frame.setRequestFocusEnabled(false);
      frame.setFocusable(false);
      comp.setRequestFocusEnabled(false);
      comp.setFocusable(false);
      
      // This walks up to the enclosing JRootPane. A popup menu is not inside its owner's
      // hierarchy, so the walk continues from its invoker. The parent must lie under a JRootPane.
      while (parent != null && parent instanceof JComponent &&
             !(parent instanceof JRootPane))
      {
         if (parent instanceof JPopupMenu)
            parent = (JComponent)((JPopupMenu)parent).getInvoker();
         else
            parent = (JComponent)parent.getParent();
      }
                  
      ((JRootPane)parent).getLayeredPane().add(frame, JLayeredPane.MODAL_LAYER);
      
      if (comp.getClientProperty("title") != null)
         frame.setTitle((String)comp.getClientProperty("title"));
      
      comp.putClientProperty("window", frame);

      if (comp instanceof DialogPanel)
      {
         ((DialogPanel)comp).initUI();
         ((DialogPanel)comp).initData();
      }

      if (comp instanceof ViewPanel)
      {
         try
         {
            ((ViewPanel)comp).initUI();
         } catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
      
      Container pane = frame.getContentPane();
      pane.setLayout(new BorderLayout());
      pane.add(comp, BorderLayout.CENTER);
      // A closed internal frame is hidden, not disposed, and stays in the layered pane.
      frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

      frame.pack();
      Dimension sz = frame.getSize();
            
      // The frame is placed at the top-right of the root pane: a root 1000 wide and a frame 300
      // wide give x = 700, y = 0.
      frame.setLocation(parent.getSize().width - sz.width, 0);
      frame.setVisible(true);

      return frame;
   }
   
   /**
    * Centers window relatively to given container or screen
    * 
    * @param window A Window instance
    * @param container Where to center window relatively to
    */
   public static void centerWindow(Window window, Container container)
   {
      // The window is centred as half the difference of the sizes: a 1280x1024 screen and a
      // 400x300 window give (440, 362).
      Dimension windowSize = window.getSize();
      Dimension areaSize = null;

      if (container == null)
      {
         areaSize = Toolkit.getDefaultToolkit().getScreenSize();
      } else
      {
         areaSize = container.getSize();
      }

      int x = (areaSize.width / 2) - (windowSize.width / 2);
      int y = (areaSize.height / 2) - (windowSize.height / 2);

      // If the window is larger than the area on either axis, both coordinates reset to the
      // top-left corner.
      if (x < 0 || y < 0)
      {
         x = 0;
         y = 0;
      }

      window.setLocation(x, y);
      // With a container, setLocationRelativeTo replaces the position computed above. That
      // position is only kept when centering on the screen.
      if (container != null)
         window.setLocationRelativeTo(container);
   }
   
   /**
    * Returns parent JFrame for a JComponent. 
    * 
    * @param component
    * @return JFrame instance or null if the component 
    *         has no parent frame
    */
   public static JFrame getFrame(JComponent component)
   {
      // A null component yields a new, unshown JFrame.
      if (component == null)
         return new JFrame();
      
      // For a menu item, the search goes from its popup's invoker up to the root pane, whose
      // parent is taken as the frame (null if it is no frame). The item must sit in a JPopupMenu.
      if (component instanceof JMenuItem)
      {
         component = (JComponent)((JMenuItem)component).getParent();
         component = (JComponent)((JPopupMenu)component).getInvoker();
         
         while (component instanceof JComponent &&
                !(component instanceof JRootPane))
         {
            component = (JComponent)component.getParent();
         }
         
         return component.getParent() instanceof JFrame ? (JFrame)component.getParent() : null;
      } else
      {
         component = (JComponent)component.getParent();
         while (component != null && 
                !(component instanceof JRootPane))
         {
            component = (JComponent)component.getParent();
         }
         
         // If no root pane is found, or it is not a frame's, this returns null.
         if (component == null)
            return null;
         
         return component.getParent() instanceof JFrame ? (JFrame)component.getParent() : null;
      }
   }
   
   /**
    * Returns JTextComponent parent for the given JComponent
    * 
    * @param component JComponent 
    * @return JTextComponent or <b>null</b> if component 
    *         has no JTextComponent parent
    */
   public static JTextComponent getTextComponent(JComponent component)
   {
      if (component == null)
         return null;
      
      // Menu-bar items never have a text component. Popup items continue the search from their
      // invoker.
      if (component instanceof JMenuItem)
      {
         JComponent parent = (JComponent)component.getParent();
         
         if (parent instanceof JMenuBar)
            return null;
         
         component = (JComponent)((JPopupMenu)parent).getInvoker();
         
         if (component instanceof JTextComponent)
            return (JTextComponent)component;
         else
            return getTextComponent(component);
      } else
      {
         // The search goes up through parents and ends with null at the first non-JComponent
         // ancestor.
         Container parent = component.getParent();
         
         if (parent instanceof JTextComponent)
         {
            return (JTextComponent)parent;
         } else if (parent instanceof JComponent)
         {
            return getTextComponent((JComponent)parent);
         }
      }
      
      return null;
   }
   
   /**
    * Returns ViewPanel parent for the given JComponent
    * 
    * @param component JComponent 
    * @return ViewPanel or <b>null</b> if component 
    *         has no ViewPanel parent
    */
   public static ViewPanel getViewPanel(JComponent component)
   {
      if (component == null)
         return null;
      
      // This follows the same walk as getTextComponent, but looks for a ViewPanel.
      if (component instanceof JMenuItem)
      {
         JComponent parent = (JComponent)component.getParent();
         
         if (parent instanceof JMenuBar)
            return null;
         
         component = (JComponent)((JPopupMenu)parent).getInvoker();
         
         if (component instanceof ViewPanel)
            return (ViewPanel)component;
         else
            return getViewPanel(component);
      } else
      {
         Container parent = component.getParent();
         
         if (parent instanceof ViewPanel)
         {
            return (ViewPanel)parent;
         } else if (parent instanceof JComponent)
         {
            return getViewPanel((JComponent)parent);
         }
      }
      
      return null;
   }
   
   /**
    * Displays a separate frame with an error panel to inform the user.
    * 
    * @param e Exception
    */
   public static void showFatalError(Exception e)
   {
      JFrame frame = WindowUtils.createFrame(
               WindowUtils.createErrorPanel(
                        e, 
                        "An error has been detected, please report and restart."
               )
      );
      
      // Closing this frame exits the application, replacing the dispose set by createFrame.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setTitle("Error");
   }
   
   /**
    * Creates an error panel to inform the user.
    * 
    * @param e Exception
    * @param msg Short message shown above the details
    * @return errorPanel
    */
   public static JPanel createErrorPanel(Exception e, String msg)
   {
      // Set panel properties
      JPanel errorPanel = new JPanel(new BorderLayout(5, 5));
      errorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // Add short error message
      JLabel label = new JLabel(msg);
      errorPanel.add(label, BorderLayout.NORTH);
      
      // Add detailed error message
      StringWriter st = new StringWriter();
      e.printStackTrace(new PrintWriter(st));
      
      String msgTxt = "Please report the error to support@mail.example" +
                      "\n\n" + e.getClass().getName() +
                      "\n" + e.getMessage() + 
                      "\n" + st.toString() +
                      "\n\nThank you.";
      
      // The text area asks for 40 rows by 110 columns.
      JTextArea ta = new JTextArea(msgTxt, 40, 110);
      errorPanel.add(new JScrollPane(ta), BorderLayout.CENTER);

      return errorPanel;
   }
   
   /**
    * Alert user about an error using everywhere the same pattern
    * 
    * @param ex Exception
    * @param model Model instance
    */
   public static void showError(Exception ex, BaseModel model)
   {
      showError(ex.getMessage(), ex, model);
   }

   /**
    * Alert user about an error using everywhere the same pattern, with a custom message
    * 
    * @param msg Message to display
    * @param ex Exception
    * @param model Model instance
    */
   public static void showError(String msg, Exception ex, BaseModel model)
   {
      // An empty or missing message falls back to the exception class name.
      if (msg == null || msg.equals(""))
      {
         msg = ex.getClass().getName();
      }

      // Cancellations and ThreadDeath are silent: nothing goes to the console and no dialog is
      // shown. The check is a substring match on the message.
      if (msg.indexOf("Canceled by user.") != -1 ||
          msg.indexOf("Operation canceled by user.") != -1 ||
          msg.equals("java.lang.ThreadDeath"))
         return;

      // The console always gets the full stack trace, even though the dialog shows only the
      // messages.
      AntConsole.getInstance(model).print(ex);

      // The message is shown as HTML, so line breaks become <br>. The platform separator is
      // replaced first, so "\r\n" yields a single break.
      String txt = "<html><body>" + 
                   msg.replaceAll(System.getProperty("line.separator"), "<br>").
                       replaceAll("\n", "<br>");
      // Only the direct cause's message is appended.
      if (ex.getCause() != null && ex.getCause().getMessage() != null)
         txt += "<br><br>caused by " + 
                ex.getCause().getMessage().replaceAll(System.getProperty("line.separator"), "<br>").
                                           replaceAll("\n", "<br>");
      txt += "</body></html>";
             
      JLabel label = new JLabel(txt);
      JOptionPane.showMessageDialog(model.getGlobalModel().getMainFrame(),
               label, "Error", JOptionPane.ERROR_MESSAGE);
   }   
}
