package drarozo.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseTipListener implements ActionListener
{
    final TipOfTheDayPanel tipPanel;

    CloseTipListener(TipOfTheDayPanel tipPanel)
    {
        this.tipPanel = tipPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Stored in the global settings, where the start-up check reads it.
        tipPanel.getModel().getGlobalModel().setParam("ShowTipsAtStartUp", String.valueOf(tipPanel.showAtStartupBox.isSelected()));
        tipPanel.disposeWindow();
    }

}
