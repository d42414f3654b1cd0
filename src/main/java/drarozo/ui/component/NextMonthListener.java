/*
 * Moves a CalendarPanel's shared calendar one month forward and redraws it. If the selected day is
 * past the end of the new month, such as 31 going into a 30-day month, it is reset to 1 first.
 */
package drarozo.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

class NextMonthListener implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        calendarPanel.calendar.add(Calendar.MONTH, 1);
        int month = calendarPanel.calendar.get(Calendar.MONTH);
        if (calendarPanel.selectedDay > calendarPanel.daysInMonth[month])
        {
            calendarPanel.selectedDay = 1;
        }
        calendarPanel.updateCalendar();
    }

    final CalendarPanel calendarPanel;

    NextMonthListener(CalendarPanel calendarPanel)
    {
        this.calendarPanel = calendarPanel;
    }
}
