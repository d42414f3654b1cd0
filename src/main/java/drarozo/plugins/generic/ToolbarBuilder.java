package drarozo.plugins.generic;

import drarozo.misc.VectorMap;
import drarozo.ui.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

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
    // A panel in a window of its own came before its rows: the window takes their size. The rows
    // fill the panel's width, so they are laid out first at the main window's width, as in a tab.
    Window window = (Window) panel.getClientProperty("window");
    if (window != null) {
      window.setSize(panel.getPlugIn().getGlobalModel().getMainFrame().getSize());
      window.validate();
      window.pack();
      WindowUtils.centerWindow(window, null);
    }

  }


}
