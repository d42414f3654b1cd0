/*
 * Builds a panel of action buttons from the Content parameter map. Nested maps become nested rows
 * with an etched border, and strings name actions in the global action set. The build is queued on
 * the event thread through ToolbarBuilder.
 */
package drarozo.plugins.generic;

import drarozo.actions.BaseAction;
import drarozo.misc.VectorMap;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class MegaToolbarPanel extends ViewPanel {

  public static final String CONTENT = "Content";


  public MegaToolbarPanel(PlugIn plugIn) {
    super(plugIn);
  }


  public void initUI() {

    VectorMap map = getPlugIn().getRsc().getProperties().getParamMap(CONTENT, false);

    SwingUtilities.invokeLater(new ToolbarBuilder(this, map));

  }


  public JPanel createPanel(VectorMap params) {

    JPanel panel = new ToolbarRowPanel(this);
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    // For example, entries Open, a nested map of Cut and Copy, and an empty string give an Open
    // button followed by a bordered row holding Cut and Copy. The empty entry adds nothing.
    for (int i = 0; i < params.size(); i++) {

      if (params.elementAt(i) instanceof VectorMap) {
        panel.add(createPanel((VectorMap) params.elementAt(i)));
      } else {

        String actionName = (String) params.elementAt(i);

        if (!actionName.equals("")) {

          BaseAction action = getPlugIn()
              .getGlobalModel().getActions().getAction(actionName);

          panel.add(new JButton(action));

        }

      }

    }

    return panel;

  }


}
