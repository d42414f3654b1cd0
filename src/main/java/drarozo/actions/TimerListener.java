/*
 * On each timer tick, formats a single current moment with the timer action's time and date
 * formats. The time becomes the action's name and default value, and the date becomes its
 * descriptions. Components bound to the action therefore show a clock, with the date as the
 * tooltip.
 */
package drarozo.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Action;

class TimerListener implements ActionListener {
    final TimerAction timerAction;

    TimerListener(TimerAction timerAction) {
        this.timerAction = timerAction;
    }

    public void actionPerformed(ActionEvent event) {
        Date now = new Date();
        String time = timerAction.timeFormat.format(now);
        String date = timerAction.dateFormat.format(now);

        timerAction.putValue("Default", time);
        timerAction.putValue(Action.NAME, time);
        timerAction.putValue(Action.SHORT_DESCRIPTION, date);
        timerAction.putValue(Action.LONG_DESCRIPTION, date);
    }
}
