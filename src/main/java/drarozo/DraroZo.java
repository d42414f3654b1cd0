/*
 * Runs the program either as a Swing applet in a web page or as a desktop window. As an applet,
 * init sets XML and logging properties, turns the applet parameters into an argument array and
 * downloads the program archive and setting files into a folder under the user's home. start then
 * builds the main panel inside the page, using those arguments, but only for a few fixed
 * document-base prefixes. showInterface builds the frame and main panel on its first call and only
 * re-shows the frame on later calls. stop and destroy both hand shutdown to the model's
 * "Generic>Exit" action.
 */
package drarozo;

import drarozo.misc.BrowserControl;
import drarozo.misc.StringUtils;
import drarozo.model.Resource;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;
import drarozo.ui.MainFrame;
import drarozo.ui.MainPanel;
import drarozo.ui.component.AppletFrame;
import drarozo.ui.component.SplashWindow;
import drarozo.ui.component.TipOfTheDayPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JApplet;

/**
 * This class is the main class of Ant Commander as application and Applet.
 * It parses the command line parameters, creates the main object and frame and launch the application.
 *
 */
@SuppressWarnings("serial")
public final class DraroZo extends JApplet {
    /**
     * Stays null until the first showInterface call and is never cleared.
     */
    private MainFrame mainFrame;
    private MainPanel mainPanel;
    public static boolean sharewareShown = false;
    private SplashWindow splashScreen;
    /**
     * Static, so it is shared by every instance in the JVM; showInterface clears it so the tips
     * dialog can appear at most once per JVM.
     */
    private static boolean firstRun = true;
    private String[] args;

    /**
     * Init the Ant Commander applet. Downloads the program archive and the setting files.
     */
    @Override
    public void init() {
        // Applet parameter names passed to Resource.argsFromApplet; the lookups below read two of
        // them back as "-SettingFile" and "-ActionFile".
        String[] parameters = {"SettingFile", "LookAndFeel", "Locale", "UseInterneBrowser", "ShowLargeIcon", "ShowTextInToolbar", "ActionFile", "RemotePlugInsDir", 
                               "DefaultConnectScheme"};
        try {
            // If this JDK-internal factory class is missing, the ClassNotFoundException skips all
            // three property settings below.
            Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
            System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.commons.logging.impl.LogFactoryImpl");
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Jdk14Logger");
        } catch (Exception ignored) { }
        try {
            args = Resource.argsFromApplet(this, parameters);
            // The downloaded files go to this folder, and user.dir is pointed at it afterwards, so
            // code that resolves files against user.dir finds the downloaded copies.
            File downloadDir = new File(System.getProperty("user.home"), ".vendor" + File.separator + "DraroZo");
            File destZip = new File(downloadDir, "DraroZo.zip");
            URL downloadURL = new URL("https://www.product.example/online/DraroZo.zip");
            VfsFileHelper.updateFromUrl(downloadURL, destZip);
            // Fetches the setting file (the SettingFile value plus ".ini") and the action file,
            // resolved against the page's document base.
            VfsFileHelper.downloadLibraries(new String[] {Resource.getArgument(args, "-SettingFile") + ".ini", Resource.getArgument(args, "-ActionFile")}, getDocumentBase(), downloadDir);
            System.setProperty("user.dir", downloadDir.getAbsolutePath());
            BrowserControl.setApplet(this);
        } catch (Exception ex) {
            // Errors are only printed, so start can still run with args partly filled or null.
            ex.printStackTrace();
        }
    }

    /**
     * Start the Ant Commander applet when it is served from one of the known sites.
     */
    @Override
    public void start() {
        try {
            String docBase = getDocumentBase().toString();
            // For any other document base, nothing is added and the applet stays empty.
            if (docBase.startsWith("http://www.vendor.example/") || docBase.startsWith("http://www.product.example/") || docBase.startsWith("http://vendor.example/") || docBase.startsWith("http://product.example/")) {
                AppletFrame applet = new AppletFrame(this);
                mainPanel = new MainPanel(applet, args);
                getContentPane().add(mainPanel);
                sharewareShown = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace(); // Just don't do anything
        }
    }

    /**
     * Shows the main interface of the program.
     *
     * @param args The arguments of the program.
     */
    public void showInterface(String[] args) {
        // Later calls skip building a new panel and only repack and show the frame.
        if (mainFrame != null) {
            mainFrame.pack();
            mainFrame.setVisible(true);
            return;
        }

        mainFrame = new MainFrame();
        // Throws only on JVMs without java.awt.SplashScreen; only then is the own splash window
        // created, unless "-nosplashscreen" is given.
        try {
            // Our own splash window is only shown when java.awt.SplashScreen is not available.
            Class.forName("java.awt.SplashScreen");
        } catch (ClassNotFoundException cnfe) {
            if (!Resource.hasArgument(args, "-nosplashscreen"))
                splashScreen = new SplashWindow("SplashScreen.jpg", mainFrame);
        }
        mainPanel = new MainPanel(mainFrame, args);
        mainFrame.initialize(mainPanel);
        // The splash is disposed after the main panel is built, so it stays up while construction
        // runs.
        if (splashScreen != null) splashScreen.dispose();
        mainFrame.showWindow();
        
        if (firstRun && mainPanel.getModel().getBoolParam("ShowTipsAtStartUp")) {
            TipOfTheDayPanel tipPanel = new TipOfTheDayPanel(mainPanel.getModel());
            WindowUtils.createDialog(tipPanel, mainFrame);
        }
        firstRun = false;

        sharewareShown = true;
    }

    /**
     * To know if the program is registered or not.
     *
     * @return true if the program is not registered, false if the registration is valid.
     */
    public static final boolean isUnregistered() {
        // Treats the first key returned by the property enumeration as the name and its value as
        // an integer checksum; with several keys, which one comes first is not fixed. For example,
        // "name=1234" leads to verifyChecksum("name", 1234). A missing file, no keys, a
        // non-numeric value or any read error all count as unregistered.
        File regFile = VfsFileHelper.resolveAppFile("registrationDraroZo.txt");
        if (regFile.exists()) {
            Properties list = new Properties();
            try {
                InputStream input = new FileInputStream(regFile);
                list.load(input);
                input.close();
                Enumeration e = list.keys();
                if (!e.hasMoreElements()) return true; // No information
                String nameKey = (String) e.nextElement();
                return !StringUtils.verifyChecksum(nameKey, Integer.parseInt(list.getProperty(nameKey)));
            } catch (Exception ex) {
                return true;  // Will display the message
            }
        } else {
            return true;  // Will display the message
        }
    }
    
    @Override
    public void stop() {
        // mainPanel is null if start found no matching document base; then nothing is run.
        if (mainPanel != null) {
            Action exitAction = mainPanel.getModel().getActions().getAction("Generic>Exit");
            if (exitAction != null) exitAction.actionPerformed(null);
        }
    }
    
    @Override
    public void destroy() {
        if (mainPanel != null) {
            Action exitAction = mainPanel.getModel().getActions().getAction("Generic>Exit");
            if (exitAction != null) exitAction.actionPerformed(null);
        }
    }
    
    @Override
    public String getAppletInfo() {
        return "Ant Commander Applet version 3.2\n(c) Copyright 2004-2015 Vendor\ne-mail : support@product.example\nURL : http://www.product.example/";
    }

    /**
     * Launches the Ant Commander program.
     *
     * @param args The arguments of the program.
     */
    public static void main(String[] args) {
        try {
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Ant Commander");
            // Selects Ant's ProjectHelper2 for parsing build files before any interface is
            // created.
            System.setProperty("org.apache.tools.ant.ProjectHelper", "org.apache.tools.ant.helper.ProjectHelper2");
            new DraroZo().showInterface(args);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Please report this problem to support@product.example");
            System.err.println("with a description of what you did when you got this error.");
            System.exit(-1);
        }
    }
}
