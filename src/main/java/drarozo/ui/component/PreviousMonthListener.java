/*
 * Moves a CalendarPanel's calendar one month back and redraws it. If the selected day is past the
 * end of the new month, such as 31 going back to a 30-day month, it is reset to 1 first.
 */
package drarozo.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

class PreviousMonthListener implements ActionListener
{


    public void actionPerformed(ActionEvent e)
    {
        calendarPanel.calendar.add(Calendar.MONTH, -1);
        int month = calendarPanel.calendar.get(Calendar.MONTH);
        if (calendarPanel.selectedDay > calendarPanel.daysInMonth[month])
        {
            calendarPanel.selectedDay = 1;
        }
        calendarPanel.updateCalendar();
    }

    final CalendarPanel calendarPanel;

    PreviousMonthListener(CalendarPanel calendarPanel)
    {
        this.calendarPanel = calendarPanel;
    }
}
