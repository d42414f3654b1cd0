/*
 * Shows a month grid of day labels between previous and next buttons. It keeps one
 * GregorianCalendar and a selected day; the month and day listeners in this package change these
 * and then call updateCalendar to relabel the grid. Today's date is drawn in red and the selected
 * day on a grey background. initUI must run before updateCalendar, because it creates the labels
 * that updateCalendar fills.
 */
package drarozo.ui.component;

import drarozo.model.BaseModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalendarPanel extends DialogPanel
{
    public CalendarPanel(BaseModel model)
    {
        super(model, "Calendar");
        // Today's date is captured once to mark today in red.
        calendar = new GregorianCalendar();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = todayDay;
    }

    public void initUI()
    {
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.insets = new Insets(2, 2, 2, 2);
        c.weightx = 1.0f;
        c.anchor = GridBagConstraints.WEST;
        previousButton = new JButton("<");
        previousButton.setOpaque(false);
        previousButton.addActionListener(new PreviousMonthListener(this));
        add(previousButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.CENTER;
        monthLabel = new JLabel("           ", JLabel.CENTER);
        add(monthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.EAST;
        nextButton = new JButton(">");
        nextButton.setOpaque(false);
        nextButton.addActionListener(new NextMonthListener(this));
        add(nextButton, c);
        DayClickListener clickListener = new DayClickListener(this);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.CENTER;
        // Seven rows of seven: the first row holds the weekday names, and the other 42 cells hold
        // up to six weeks of days.
        JPanel dayContainer = new JPanel(new GridLayout(7, 7, 1, 1));
        for (int i = 0; i < dayNameLabels.length; i++)
        {
            dayNameLabels[i] = new JLabel(dayNames[i], JLabel.CENTER);
            dayContainer.add(dayNameLabels[i]);
        }

        for (int i = 0; i < dayLabels.length; i++)
        {
            dayLabels[i] = new JLabel("  ", JLabel.CENTER);
            dayLabels[i].setOpaque(true);
            dayLabels[i].addMouseListener(clickListener);
            dayContainer.add(dayLabels[i]);
        }

        // Runs only after all 42 day labels exist, since updateCalendar writes to every one of
        // them.
        updateCalendar();
        add(dayContainer, c);
    }

    final void updateCalendar()
    {
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // February's length is set for the shown year on each update; the month listeners read
        // this same array.
        if (calendar.isLeapYear(year))
        {
            daysInMonth[1] = 29;
        }
        else
        {
            daysInMonth[1] = 28;
        }

        // Each month name ends with a space, so the year follows it separated.
        monthLabel.setText(monthNames[month] + Integer.toString(year));
        // weekday of the first of the month gives the offset into the 6x7 grid
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int startDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Puts the calendar back on the selected day after the move to the first, so it keeps
        // pointing at the selected date.
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        int day = 1;
        for (int i = 0; i < 42; i++)
        {
            // DAY_OF_WEEK runs from 1 for Sunday to 7, matching dayNames. A 30-day month starting
            // on Wednesday gives startDay 4, so cells 3 through 32 show days 1 to 30 and the rest
            // are blanked.
            if (i >= startDay - 1 && i < daysInMonth[month] + startDay - 1)
            {
                dayLabels[i].setText(Integer.toString(day));
                if (day == todayDay && month == todayMonth && year == todayYear)
                {
                    dayLabels[i].setForeground(Color.RED);
                }
                else
                {
                    dayLabels[i].setForeground(Color.BLACK);
                }
                if (day == selectedDay)
                {
                    dayLabels[i].setBackground(new Color(0xA0A0A0));
                }
                else
                {
                    dayLabels[i].setBackground(Color.WHITE);
                }
                day++;
            }
            else
            {
                // Cells outside the month get blank text and a light grey background; their
                // foreground is left as it was.
                dayLabels[i].setText("  ");
                dayLabels[i].setBackground(new Color(0xE0E0E0));
            }
        }

    }

    private static final String dayNames[] = {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };
    private static final String monthNames[] = {
        "JANUARY ", "FEBRUARY ", "MARCH ", "APRIL ", "MAY ", "JUNE ", "JULY ", "AUGUST ", "SEPTEMBER ", "OCTOBER ", "NOVEMBER ", "DECEMBER "
    };
    /**
     * Indexed by Calendar.MONTH, with 0 for January; updateCalendar overwrites the February entry.
     */
    int daysInMonth[] = {
        31, 28, 31, 30, 31, 30, 
        31, 31, 30, 31, 30, 31
    };
    /**
     * Shared with the month and day listeners, which move it and then call updateCalendar.
     */
    GregorianCalendar calendar;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Day of month to highlight; package-visible so the listeners can set it.
     */
    int selectedDay;
    private JButton previousButton;
    private JButton nextButton;
    private JLabel dayNameLabels[] = new JLabel[7];
    /**
     * Six weeks of seven cells is enough for any month: the largest start offset of 6 plus 31 days
     * is 37.
     */
    private JLabel dayLabels[] = new JLabel[42];
    private JLabel monthLabel;

}
