package drarozo.plugins.simpleeditor;

import drarozo.model.VfsFileHelper;

import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

class HyperlinkHandler implements HyperlinkListener {
  TextEditorPanel editorPanel;

  HyperlinkHandler(TextEditorPanel editorPanel) {
    this.editorPanel = editorPanel;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only activation (a click) navigates; entered and exited events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // Frame links go to the HTML document so only the target frame changes, not the editor's
      // location.
      if (e instanceof HTMLFrameHyperlinkEvent) {
        ((HTMLDocument)editorPanel.editor.getDocument()).processHTMLFrameHyperlinkEvent(
            (HTMLFrameHyperlinkEvent)e);
      } else {
        try {
          String newUrl = e.getURL().toExternalForm();
          // An anchor of this page: the URL of a file in an archive resolves it against the folder.
          if (e.getDescription().startsWith("#"))
            newUrl = editorPanel.getPlugIn().getCurrentLocation().getName().getURI().replaceFirst("#.*", "")
                + e.getDescription();
          // Create the new file object
          editorPanel.getPlugIn().setNewLocation(VfsFileHelper.resolveLocation(newUrl, editorPanel.getPlugIn()));

          // Scroll to a reference
          if (newUrl.indexOf('#') == -1 || newUrl.endsWith("#") || newUrl.endsWith("#_top")) {
            // No fragment, an empty one or "#_top" scrolls back to the top-left corner. The caret
            // goes there too, as scrollToReference does, else the caret of the click scrolls back.
            editorPanel.editor.setCaretPosition(0);
            editorPanel.editor.scrollRectToVisible(new Rectangle(0, 0));
          } else {
            if (newUrl.indexOf('#') != -1) {
              // Everything after the first '#' is the anchor, e.g. "page.html#intro" scrolls to
              // "intro".
              editorPanel.editor.scrollToReference(newUrl.substring(newUrl.indexOf('#') + 1));
            }
          }
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
  }
}
