package drarozo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.ui.component.DialogPanel;

/**
 * Ant messages console
 *  
 */
public class AntConsole extends DialogPanel implements BuildListener
{
   /**
    * This is the single shared console. It is created on the first getInstance call.
    */
   private static AntConsole instance;

   private JTextPane textPane;

   private Style buildStyle, targetStyle, debugStyle, verboseStyle, infoStyle,
         warningStyle, errorStyle;
   
   /**
    * ctor
    * @param model
    */
   private AntConsole(BaseModel model)
   {
      super(model, "Console");

      initUI();
   }
   
   /**
    * Returns global AntConsole instance
    * 
    * @return AntConsole instance
    */
   public static AntConsole getInstance()
   {
      return getInstance(AppModel.instance);
   }
   
   /**
    * Returns global AntConsole instance
    * 
    * @param model model used when the instance is first created
    * @return AntConsole instance
    */
   public static AntConsole getInstance(BaseModel model)
   {
      // The model is used only when the instance is first created. Later calls ignore it.
      if (instance == null)
      {
         instance = new AntConsole(model);
      }
      
      return instance;
   }
   
   /**
    * Return status if console is visible or not
    * 
    * @return boolean
    */
   public static boolean isConsoleVisible()
   {
      // This returns false when the console was never created, and never creates it.
      return instance != null && instance.isShowing();
   }
      
   /* (non-Javadoc)
    * @see drarozo.ui.component.DialogPanel#initUI()
    */
   public void initUI()
   {
      // This guard makes repeated calls harmless. The constructor calls initUI, and WindowUtils
      // calls it again when the panel is put into a window. Without the guard, a second text pane
      // and style set would be added.
      if (textPane != null)
         return;
      
      textPane = new JTextPane();

      setLayout(new BorderLayout(5, 5));
      add(new JScrollPane(textPane), BorderLayout.CENTER);

      // There is one named style per kind of output, mostly matching the Ant message priorities.
      buildStyle = textPane.addStyle("Build", null);
      StyleConstants.setForeground(buildStyle, Color.BLACK);

      targetStyle = textPane.addStyle("Target", null);
      StyleConstants.setForeground(targetStyle, Color.GRAY);

      debugStyle = textPane.addStyle("Debug", null);
      StyleConstants.setForeground(debugStyle, Color.GRAY);

      verboseStyle = textPane.addStyle("Verbose", null);
      StyleConstants.setForeground(verboseStyle, Color.BLACK);

      infoStyle = textPane.addStyle("Info", null);
      StyleConstants.setForeground(infoStyle, Color.DARK_GRAY);

      warningStyle = textPane.addStyle("Warning", null);
      StyleConstants.setForeground(warningStyle, Color.BLUE);

      errorStyle = textPane.addStyle("Error", null);
      StyleConstants.setForeground(errorStyle, Color.RED);
      
      // This replaces any content with the banner.
      textPane.setText("-*-*- Ant Commander Console -*-*-\n\n");
   }

   /* (non-Javadoc)
    * @see java.awt.Component#getPreferredSize()
    */
   public Dimension getPreferredSize()
   {
      return new Dimension(300, 300);
   }
   
   /* (non-Javadoc)
    * @see drarozo.ui.component.DialogPanel#initData()
    */
   public void initData()
   {
      // nothing
   }
   
   /**
    * Prints a message to console using Build style 
    * 
    * @param message Message 
    */
   public void println(String message)
   {
      println(message, buildStyle);
   }
      
   /**
    * Prints a message to console using given style 
    * 
    * @param message Message 
    * @param style Style object
    */
   public void println(String message, Style style)
   {
      // Messages are always appended at the end of the document.
      int offset = textPane.getDocument().getLength();

      try
      {
         textPane.getDocument().insertString(offset, message + "\n", style);
      } catch (Exception ex)
      {
         // If the insert fails, the message goes to stdout and the error text goes to stderr.
         System.out.println(": " + message);
         System.err.println("-- " + ex.getMessage());
      }

      // The caret moves to the end of the new message, which makes the scroll pane follow the
      // latest output.
      textPane.setCaretPosition(offset + message.length());
   }
   
   /**
    * Prints exception data
    * 
    * @param ex Exception object
    */
   public void print(Exception ex)
   {
      StringWriter st = new StringWriter();
      ex.printStackTrace(new PrintWriter(st));
      // The full stack trace is written in Build style.
      this.println(st.toString());
   }

   /**
    * Prints a message to console using Build style 
    * 
    * @param message Message 
    */
   public void log(String message)
   {
      println(message, buildStyle);
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#buildFinished(org.apache.tools.ant.BuildEvent)
    */
   public void buildFinished(BuildEvent event)
   {
      // nothing
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#buildStarted(org.apache.tools.ant.BuildEvent)
    */
   public void buildStarted(BuildEvent event)
   {
      // nothing
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#messageLogged(org.apache.tools.ant.BuildEvent)
    */
   public void messageLogged(BuildEvent event)
   {
      String msg = event.getMessage();
      // Only INFO, WARN and ERR messages are shown. VERBOSE and DEBUG messages are dropped.
      if (event.getPriority() == Project.MSG_INFO)
      {
         println(msg, infoStyle);
      } else if (event.getPriority() == Project.MSG_WARN)
      {
         println(msg, warningStyle);
      } else if (event.getPriority() == Project.MSG_ERR)
      {
         println(msg, errorStyle);
      }
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#targetFinished(org.apache.tools.ant.BuildEvent)
    */
   public void targetFinished(BuildEvent event)
   {
      // nothing
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#targetStarted(org.apache.tools.ant.BuildEvent)
    */
   public void targetStarted(BuildEvent event)
   {
      // Each started target prints its name followed by a colon.
      println(event.getTarget().getName() + ":", targetStyle);
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#taskFinished(org.apache.tools.ant.BuildEvent)
    */
   public void taskFinished(BuildEvent event)
   {
      // nothing
   }

   /* (non-Javadoc)
    * @see org.apache.tools.ant.BuildListener#taskStarted(org.apache.tools.ant.BuildEvent)
    */
   public void taskStarted(BuildEvent event)
   {
      // nothing
   }


}
