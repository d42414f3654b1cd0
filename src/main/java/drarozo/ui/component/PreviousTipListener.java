/*
 * Steps this panel back one day when Previous fires; decrementing day before showTip lets its wrap
 * rule turn day 0 into 31.
 */
package drarozo.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousTipListener implements ActionListener
{
    final TipOfTheDayPanel tipPanel;

    PreviousTipListener(TipOfTheDayPanel tipPanel)
    {
        this.tipPanel = tipPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        tipPanel.showTip(--tipPanel.day);
    }

}
