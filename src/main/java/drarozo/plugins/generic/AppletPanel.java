/*
 * Hosts one applet inside a view panel, configured either from plugin parameters or from an HTML
 * page that contains an APPLET tag. Setup runs in a fixed order: the document base is resolved
 * first, then the code base and class loader, then the applet class is instantiated. Finally,
 * startApplet wires up an AppletEnvironment, collects parameters and queues init and start on the
 * event thread. When StartOnFocus is set, starting waits until applyBorder sees the panel focused,
 * and losing focus stops the applet again.
 */
package drarozo.plugins.generic;

import drarozo.ant.InputField;
import drarozo.misc.FileObjectLoader;
import drarozo.misc.StringUtils;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.InputTaskDialog;
import drarozo.ui.WindowUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.vfs.FileObject;

public class AppletPanel extends ViewPanel {

  public static final String START_ON_FOCUS = "StartOnFocus";
  public static final String APPLET_DOCUMENT_BASE = "AppletDocumentBase";
  public static final String APPLET_CLASS_PATH = "AppletClassPath";
  public static final String APPLET_CLASS = "AppletClass";

  private URL documentBase = null, codeBase = null;
  private ClassLoader classLoader = null;
  /**
   * Read by AppletStarter on the event thread. It is null until initApplet succeeds, and null
   * again after close.
   */
  Applet applet = null;
  /**
   * Filled by AppletTagHandler from PARAM tags and by initParameters; names are compared
   * case-insensitively.
   */
  TreeMap parameters = new TreeMap(String.CASE_INSENSITIVE_ORDER);
  private AppletEnvironment appletStub;
  /**
   * appletStarted records that startApplet has run once, so a later focus only calls start again.
   * appletRunning tracks whether the applet is between start and stop.
   */
  private boolean appletStarted = false;
  private boolean appletRunning = false;


  public AppletPanel(PlugIn plugIn) {
    super(plugIn);
  }

  public void initUI() {

    // A location that is already set means an HTML page describes the applet, so the
    // parameter-driven setup below is skipped.
    if (getPlugIn().getCurrentLocation() != null) {
      setNewLocation(getPlugIn().getCurrentLocation());
      return;
    }

    initDocumentBase(getPlugIn().getParam(APPLET_DOCUMENT_BASE));
    initCodeBase(getPlugIn().getParam(APPLET_CLASS_PATH));

    String appletClassName = getPlugIn().getParam(APPLET_CLASS);

    // Without an applet class, the user is asked for a location, which is loaded in the
    // background; nothing is started here.
    if (appletClassName == null || appletClassName.equals("")) {

      InputField appletLocationField = new InputField("Applet location", "AppletLocation", "text", "http://www.");
      InputTaskDialog inputDialog = new InputTaskDialog(getPlugIn(), "Applet Location", appletLocationField);

      WindowUtils.createDialog(inputDialog, getPlugIn().getMainFrame());

      if (!inputDialog.hasCanceled()) {
        FileObjectLoader loader = new FileObjectLoader(getPlugIn(), inputDialog.getString("AppletLocation"));
        loader.start();
      }

    } else {

      initApplet(appletClassName);

      // Deferred start: the label stands in until applyBorder sees the panel focused.
      if (getPlugIn().getBoolParam(START_ON_FOCUS) && !isFocused()) {
        add(new JLabel("Click here to start the applet."));
      } else {
        startApplet();
      }

    }


  }


  public void setNewLocation(FileObject newLocation) {

    // An applet from a previous location is shut down before the new page is parsed.
    if (applet != null) close();

    // Parsing runs AppletTagHandler, which may start the new applet when it reaches the closing
    // APPLET tag.
    initFromHTML(getPlugIn().getURLLocation());
    super.setNewLocation(newLocation);

    if (applet != null && appletRunning) {
      applet.repaint();
    }

  }


  public void startApplet() {

    // An applet that initApplet could not load is not started
    if (applet == null) return;

    // The stub must exist before initParameters, which hands the collected parameters to it. It
    // must also be set on the applet before AppletStarter calls init, so that getParameter works
    // inside init.
    appletStub = new AppletEnvironment(codeBase, documentBase);
    initParameters();

    applet.setStub(appletStub);

    setLayout(new BorderLayout());
    add(applet, BorderLayout.CENTER);
    // Started on focus the panel is already shown, so it is laid out again.
    revalidate();

    appletStarted = true;
    appletRunning = true;

    // init and start run later on the event thread, after the applet has been added to the panel.
    SwingUtilities.invokeLater(new AppletStarter(this));

  }


  public void initCodeBase(String codeBaseStr) {

    if (codeBaseStr != null && !codeBaseStr.equals("")) {

      String[] codeBaseSplit = StringUtils.splitToArray(codeBaseStr, ";");
      URL[] urls = new URL[codeBaseSplit.length];

      for (int i = 0; i < codeBaseSplit.length; i++) {

        try {
          urls[i] = new URL(codeBaseSplit[i]);
        } catch (Exception avoid) {
        }

      }

      classLoader = new URLClassLoader(urls);
      codeBase = urls[0];

    } else {

      codeBase = documentBase;

    }

  }


  public void initCodeBase2(String codeBaseStr, String[] archives)
      throws MalformedURLException {

    String baseURLStr = "";

    if (codeBaseStr != null) {
      codeBaseStr = codeBaseStr.trim();

      if (codeBaseStr.startsWith("./")) codeBaseStr = codeBaseStr.substring(2);
      if (codeBaseStr.equals(".")) codeBaseStr = "";
    }

    // An absolute http or https codebase is used as it is; any other codebase starts from the
    // document base.
    if (codeBaseStr != null && codeBaseStr.matches("https?://.*")) {
      baseURLStr = codeBaseStr;
    } else {

      // Use the directory of the document base
      int endIndex = documentBase.toString().lastIndexOf('/');

      // A dot after the last slash is taken as a file name such as page.html, which is cut off
      // while the slash is kept. Otherwise the whole document base is used.
      if (documentBase.toString().indexOf('.', endIndex) > endIndex)
        baseURLStr = documentBase.toString().substring(0, endIndex + 1);
      else
        baseURLStr = documentBase.toString();

    }

    if (codeBaseStr != null &&
        !codeBaseStr.equals("") &&
        !codeBaseStr.matches("https?://.*")) {

      // Each ".." in the codebase removes one trailing directory from the base. Searching from
      // length-2 skips the base's own trailing slash.
      int backwards = 0;
      int index = codeBaseStr.indexOf("..");

      while (index != -1) {
        backwards++;
        index = codeBaseStr.indexOf("..", index + 2);
      }

      while (backwards > 0) {
        backwards--;
        baseURLStr = baseURLStr.substring(0, baseURLStr.lastIndexOf("/", baseURLStr.length() - 2) + 1);
      }

      if (codeBaseStr.indexOf("..") == -1 && codeBaseStr.startsWith("/")) {
        baseURLStr = baseURLStr.substring(0, baseURLStr.indexOf("/", 8)) + codeBaseStr;
      } else if (codeBaseStr.indexOf("..") == -1) {
        baseURLStr += codeBaseStr;
      } else {
        // Only the text after the last "../" is appended. A final ".." with no slash after it
        // appends nothing.
        if (codeBaseStr.lastIndexOf("..") <= codeBaseStr.lastIndexOf("../"))
          baseURLStr += codeBaseStr.substring(codeBaseStr.lastIndexOf("../") + 3);
      }

    }

    // The trailing slash makes URLClassLoader treat the code base as a directory, and lets archive
    // names be appended directly.
    if (!baseURLStr.endsWith("/")) baseURLStr += "/";
    codeBase = new URL(baseURLStr);

    // Use the codebase alone when no archives are given
    URL[] urls = new URL[]{codeBase};

    if (archives != null) {
      urls = new URL[archives.length];
      String archive;

      for (int i = 0; i < archives.length; i++) {
        archive = archives[i].trim();

        if (archive.startsWith("./")) {
          archive = archive.substring(2);
        }

        String urlPath = baseURLStr + archive;
        urls[i] = new URL(urlPath);
      }

    }

    // This class's own loader is the parent, so applet classes can also resolve anything that
    // loader can load.
    classLoader = new URLClassLoader(urls, this.getClass().getClassLoader());

  }


  /**
   * An empty or unparseable location falls back to the plugin's URL location, and then to the
   * working directory as a file URL.
   */
  public void initDocumentBase(String location) {

    if (location != null && !location.equals("")) {

      try {
        documentBase = new URL(location);
        return;
      } catch (Exception e) {
      }

    }

    documentBase = getPlugIn().getURLLocation();

    try {
      if (documentBase == null)
        documentBase = new File(
            System.getProperty("user.dir")).toURL();
    } catch (IOException e) {
    }

  }


  public void initApplet(String appletClass) {

    if (appletClass == null || appletClass.equals("")) { return; }

    try {

      // Names separated by slashes or backslashes are accepted; pkg/Main becomes pkg.Main.
      String cls = appletClass.replace('/', '.').replace('\\', '.');
      Class clazz = null;

      // Without a class loader built from a code base, the class must be loadable by this class's
      // own loader.
      if (classLoader == null) {
        clazz = Class.forName(cls);
      } else {
        clazz = Class.forName(cls, true, classLoader);
      }

      // On any failure, including errors thrown during class initialization, the trace is printed
      // and applet keeps its previous value. If that value is null, startApplet later does
      // nothing.
      applet = (Applet) clazz.newInstance();

      // The preferred size may already hold the APPLET tag's width and height, which
      // AppletTagHandler sets before calling this method.
      applet.setSize(getPreferredSize());

    } catch (Throwable t) {
      t.printStackTrace();
    }

  }


  /**
   * Collects parameters so that later sources replace earlier ones with the same name. The order
   * is: PARAM tags already in the map, then resource keys of the form Applet.name, then values
   * typed in for Ask.name, and finally, inside the stub, the plugin's local properties.
   */
  public void initParameters() {

    Vector requestParams = new Vector();
    Enumeration e = getPlugIn().getRsc().getProperties().keys();

    while (e.hasMoreElements()) {

      String key = (String) e.nextElement();

      // For example, Applet.width becomes the applet parameter width; 7 is the length of the
      // prefix.
      if (key.startsWith("Applet.")) {
        parameters.put(key.substring(7), getPlugIn().getParam(key));
      }

      // Ask.name prompts for name only when the plugin has no value for it. The Ask entry's own
      // value becomes the field's default, and a parameter named password gets a password-type
      // field.
      if (key.startsWith("Ask.")) {

        String param = key.substring(4);
        String value = getPlugIn().getParam(param);

        if (value == null) {

          String type =
              param.equalsIgnoreCase("password") ? "password" : "text";

          requestParams.addElement(
              new InputField(param, param, type, getPlugIn().getParam(key)));

        }
      }

    }

    if (requestParams.size() > 0) {
      InputField[] newValues = new InputField[requestParams.size()];
      newValues = (InputField[]) requestParams.toArray(newValues);

      InputTaskDialog inputDialog = new InputTaskDialog(getPlugIn(), "Set parameters", newValues);
      WindowUtils.createDialog(inputDialog, getPlugIn().getMainFrame());

      // Canceling keeps all other parameters; only the asked-for ones stay unset.
      if (!inputDialog.hasCanceled()) {
        parameters.putAll(inputDialog.getValues());
      }

    }

    appletStub.addParameters(parameters);
    appletStub.addParameters(getPlugIn().getLocalProps());

  }


  /**
   * Reads the page with the Swing HTML parser, and the page's own URL becomes the document base.
   * Failures are only printed, and any state set before the failure is kept.
   */
  public void initFromHTML(URL url) {

    if (url == null || url.toString().equals("")) { return; }

    try {
      initDocumentBase(url.toString());
      AppletTagHandler callback = new AppletTagHandler(this);
      URLConnection conn = url.openConnection();

      InputStreamReader isr = new InputStreamReader(conn.getInputStream());
      new ParserDelegator().parse(isr, callback, true);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Besides updating the border, this toggles the applet with focus when StartOnFocus is set. The
   * first focus fully starts the applet, later focus calls start again, and losing focus calls
   * stop.
   */
  public void applyBorder() {

    super.applyBorder();

    boolean isFocused = isFocused();
    boolean startOnFocus = getPlugIn().getBoolParam(START_ON_FOCUS);

    if (startOnFocus && isFocused && !appletRunning) {

      if (applet == null) return;

      if (!appletStarted) {
        startApplet();
      } else {
        applet.start();
      }

      appletRunning = true;

    } else if (startOnFocus && !isFocused && appletRunning) {
      applet.stop();
      appletRunning = false;
    }

  }


  /**
   * Tear-down runs in this order: stop if running, release the stub's clips, streams and
   * parameters, destroy, then remove the applet from the panel. Clearing the references leaves the
   * panel ready for another applet.
   */
  public void close() {

    if (applet != null) {

      if (appletRunning) applet.stop();

      appletRunning = false;
      appletStarted = false;

      if (appletStub != null) appletStub.release();

      applet.destroy();
      remove(applet);

      applet = null;
      appletStub = null;
      classLoader = null;

    }

  }

}
