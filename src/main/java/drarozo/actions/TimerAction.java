/*
 * Shows a clock text that a Swing Timer updates every second through a TimerListener given this
 * action; performing opens a calendar panel in a frame. The time format includes seconds only when
 * WithSeconds is true, and the action is enabled only when Calendar is true.
 */
package drarozo.actions;

import drarozo.model.BaseModel;
import drarozo.ui.WindowUtils;
import drarozo.ui.component.CalendarPanel;

import java.awt.event.ActionEvent;
import java.text.DateFormat;

import javax.swing.Timer;

public class TimerAction extends BaseAction
{
   public static final String WITH_SECONDS   = "WithSeconds";
   public static final String CALENDAR       = "Calendar";

   /**
    * Package-private, so other classes in this package can read the formats.
    */
   DateFormat timeFormat;
   DateFormat dateFormat;

   public TimerAction(BaseModel model)
   {
      this(model, "");
   }

   public TimerAction(BaseModel model, String arguments)
   {
      super(model);
      parseArguments(arguments);

      if (isTrue(WITH_SECONDS))
         this.timeFormat  = DateFormat.getTimeInstance();
      else
         this.timeFormat  = DateFormat.getTimeInstance(DateFormat.SHORT);
      this.dateFormat     = DateFormat.getDateInstance();

      // Run timer
      int delay = 1000; //milliseconds
      TimerListener taskPerformer = new TimerListener(this);
      // The timer runs whether or not the calendar action is enabled.
      setEnabled(isTrue(CALENDAR));
      new Timer(delay, taskPerformer).start();
   }

   protected boolean perform(ActionEvent event)
   {
      WindowUtils.createFrame(new CalendarPanel(getModel()));

      return true;
   }
}
