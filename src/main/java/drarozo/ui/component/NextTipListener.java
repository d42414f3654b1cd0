package drarozo.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextTipListener implements ActionListener
{
    final TipOfTheDayPanel tipPanel;

    NextTipListener(TipOfTheDayPanel tipPanel)
    {
        this.tipPanel = tipPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Incrementing the field first lets showTip wrap 32 to 1, e.g. from day 31.
        tipPanel.showTip(++tipPanel.day);
    }

}
