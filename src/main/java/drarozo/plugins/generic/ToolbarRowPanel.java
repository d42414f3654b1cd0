/*
 * A flow row that reports a height tall enough for its wrapped lines, based on the owning
 * toolbar's current width.
 */
package drarozo.plugins.generic;

import java.awt.Dimension;

import javax.swing.JPanel;

class ToolbarRowPanel extends JPanel {

  final MegaToolbarPanel panel;

  ToolbarRowPanel(MegaToolbarPanel panel) {
    this.panel = panel;
  }


  public Dimension getPreferredSize() {

    Dimension dim = super.getPreferredSize();
    Dimension result = new Dimension();
    result.width = panel.getSize().width;
    result.height = dim.height;

    // Example: a natural size of 900 by 35 in a toolbar 400 pixels wide gives 900/400+1 = 3 rows
    // and a preferred size of 350 by 105. With a width of 0, rows stays 1.
    int rows = 1;

    if (result.width > 0) {
      rows = dim.width / result.width + 1;
    }

    result.width -= 50;
    result.height *= rows;

    return result;

  }


}
