/*
 * Selects the clicked day in a CalendarPanel: the label's text is parsed as the day number, set on
 * the panel's calendar and selected day, and the grid is redrawn.
 */
package drarozo.ui.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JLabel;

class DayClickListener extends MouseAdapter
{
    final CalendarPanel calendarPanel;

    DayClickListener(CalendarPanel calendarPanel)
    {
        super();
        this.calendarPanel = calendarPanel;
    }

    public void mouseClicked(MouseEvent e)
    {
        String content = ((JLabel) e.getSource()).getText();
        try
        {
            // Blank cells hold spaces, so parsing fails and the click is ignored.
            int day = Integer.parseInt(content);
            calendarPanel.calendar.set(Calendar.DAY_OF_MONTH, day);
            calendarPanel.selectedDay = day;
            calendarPanel.updateCalendar();
        }
        catch (NumberFormatException nfe)
        {
        }
    }
}
