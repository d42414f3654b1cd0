/*
 * Scans an HTML page for the first APPLET element and configures the panel from it. The codebase
 * and archive attributes set up the class loader, width and height set the preferred size, code
 * names the applet class, and PARAM tags supply parameters. At the closing APPLET tag the applet
 * is started, or deferred behind a label when StartOnFocus applies. After that, every callback is
 * ignored.
 */
package drarozo.plugins.generic;

import drarozo.misc.StringUtils;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class AppletTagHandler extends HTMLEditorKit.ParserCallback {

  /**
   * Set at the first closing APPLET tag, so any later applets on the page are skipped.
   */
  boolean done = false;
  final AppletPanel panel;


  AppletTagHandler(AppletPanel panel) {
    this.panel = panel;
  }


  public void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {

    if (done) return;

    if (tag.equals(HTML.Tag.APPLET)) {

      String codeBase = (String) attr.getAttribute(HTML.Attribute.CODEBASE);
      String archive = (String) attr.getAttribute(HTML.Attribute.ARCHIVE);
      String[] archives = null;

      if (archive != null && !archive.trim().equals("")) {

        // The separator is chosen by how the first jar name ends. "a.jar, b.jar" splits on
        // comma-space, "a.jar,b.jar" on comma and "a.jar b.jar" on space; any other value is
        // treated as one archive.
        if (archive.toLowerCase().indexOf(".jar, ") != -1) {
          archives = StringUtils.splitToArray(archive, ", ");
        } else if (archive.toLowerCase().indexOf(".jar,") != -1) {
          archives = StringUtils.splitToArray(archive, ",");
        } else if (archive.toLowerCase().indexOf(".jar ") != -1) {
          archives = StringUtils.splitToArray(archive, " ");
        } else {
          archives = new String[1];
          archives[0] = archive;
        }

      }

      try {
        panel.initCodeBase2(codeBase, archives);
      } catch (Exception e) {
        e.printStackTrace();
      }

      String wstr = (String) attr.getAttribute(HTML.Attribute.WIDTH);
      String hstr = (String) attr.getAttribute(HTML.Attribute.HEIGHT);
      try {
        // 15 and 30 pixels are added to the tag's width and height, so 300 by 200 becomes 315 by
        // 230.
        panel.setPreferredSize(new Dimension(Integer.parseInt(wstr) + 15,
            Integer.parseInt(hstr) + 30));
      } catch (NumberFormatException e) {
        // A missing or percentage width or height leaves the panel its own size
      }


      String appClass = (String) attr.getAttribute(HTML.Attribute.CODE);
      if (appClass != null) appClass = appClass.trim();

      // A CODE value of pkg.Main.class loads pkg.Main; 6 is the length of ".class".
      if (appClass != null && appClass.endsWith(".class")) {
        panel.initApplet(appClass.substring(0, appClass.length() - 6));
      } else {
        panel.initApplet(appClass);
      }

    }

  }


  public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {

    if (done) return;

    // PARAM tags anywhere before the first closing APPLET tag are collected, and startApplet
    // passes them on to the applet.
    if (tag.equals(HTML.Tag.PARAM)) {
      String key = (String) attr.getAttribute(HTML.Attribute.NAME);
      String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
      panel.parameters.put(key, value);
    }

  }


  public void handleEndTag(HTML.Tag tag, int pos) {

    if (done) return;

    if (tag.equals(HTML.Tag.APPLET)) {
      done = true;
      if (panel.getPlugIn().getBoolParam(AppletPanel.START_ON_FOCUS) && !panel.isFocused()) {
        panel.add(new JLabel("Click here to start the applet."));
      } else {
        panel.startApplet();
      }
    }

  }


  public void handleText(char[] s, int pos) {
  }


}
