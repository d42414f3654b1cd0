package drarozo.plugins.generic;

import drarozo.misc.VectorMap;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

class ToolbarBuilder implements Runnable {

  final VectorMap entries;
  final MegaToolbarPanel panel;

  ToolbarBuilder(MegaToolbarPanel panel, VectorMap entries) {
    this.panel = panel;
    this.entries = entries;
  }


  public void run() {

    JScrollPane scrollPane = panel.createScrollPane(panel.createPanel(entries));
    panel.add(scrollPane, BorderLayout.CENTER);
    // The panel may be shown already, as after configuring.
    panel.revalidate();

  }


}
