/*
 * Gives one hosted applet both its stub and its context. The panel that creates it passes in the
 * code and document base URLs, adds parameters through addParameters, and calls release when the
 * applet is closed. Parameters are looked up case-insensitively. Audio clips handed out are
 * remembered so release can stop them, and stored input streams are closed there as well. No other
 * applets are visible through this context, and document requests open in an external browser.
 */
package drarozo.plugins.generic;

import drarozo.misc.BrowserControl;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AppletEnvironment implements AppletContext, AppletStub {

  /**
   * Because the order is case-insensitive, getParameter("WIDTH") finds a value stored under
   * "width". A later put of the same name in any case replaces the earlier value.
   */
  private TreeMap parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  /**
   * Holds named input streams set by setStream; release closes and drops every one of them.
   */
  private Map streams = new HashMap();
  private Vector audioClips = new Vector();

  private URL codeBase, documentBase;
  private boolean active;


  public AppletEnvironment(URL codeBase, URL documentBase) {
    this.codeBase = codeBase;
    this.documentBase = documentBase;
    active = true;
  }


  public Applet getApplet(String name) {
    return null;
  }


  public Enumeration getApplets() {
    return Collections.enumeration(Collections.EMPTY_LIST);
  }


  /**
   * Each clip is kept so that release can stop it when the applet is closed.
   */
  public AudioClip getAudioClip(URL url) {
    AudioClip clip = Applet.newAudioClip(url);
    audioClips.add(clip);
    return clip;
  }


  /**
   * Marks the applet inactive, then stops the tracked clips and clears parameters and streams. A
   * failure while closing one stream is ignored, so the remaining streams still get closed.
   */
  void release() {

    active = false;

    for (int i = 0; i < audioClips.size(); i++) {
      ((AudioClip) audioClips.elementAt(i)).stop();
    }

    audioClips.clear();
    parameters.clear();

    Iterator iter = getStreamKeys();
    InputStream stream;

    while (iter.hasNext()) {
      stream = (InputStream) iter.next();

      try {
        stream.close();
      } catch (Exception e) {
      }
    }

    streams.clear();

  }


  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }


  /**
   * Iterates the stored streams themselves, which are the map's values, not its keys.
   */
  public Iterator getStreamKeys() {
    return streams.values().iterator();
  }


  public void setStream(String key, InputStream stream) {
    streams.put(key, stream);
  }


  public InputStream getStream(String key) {
    return (InputStream) streams.get(key);
  }


  public void showDocument(URL url) {
    BrowserControl.openUrl(url.toString());
  }


  /**
   * The target frame name is ignored, and the URL opens as in the one-argument form.
   */
  public void showDocument(URL url, String target) {
    BrowserControl.openUrl(url.toString());
  }


  /**
   * Status text is printed to standard output.
   */
  public void showStatus(String status) {
    System.out.println(status);
  }


  /**
   * Size requests from the applet are ignored; its size comes from the hosting panel's layout.
   */
  public void appletResize(int width, int height) {
  }


  public AppletContext getAppletContext() {
    return this;
  }


  public URL getCodeBase() {
    return codeBase;
  }


  public URL getDocumentBase() {
    return documentBase;
  }


  public void addParameters(Map applParams) {
    if (applParams != null) parameters.putAll(applParams);
  }


  public String getParameter(String name) {

    synchronized (this) {

      if (parameters == null) return null;

      Object o = parameters.get(name);
      // Any stored value, not only a String, is returned in its toString form.
      if (o != null) return o.toString();

    }

    return null;

  }


  public boolean isActive() {

    synchronized (this) {
      return active;
    }

  }


}
