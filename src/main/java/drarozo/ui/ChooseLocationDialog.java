/*
 * Lets the user pick a location either as one URL or as separate parts: scheme, server, port, user
 * name, password and path. initUI offers only the remote schemes that the VFS manager reports.
 * Outside connect mode it also adds the URL field and splits its text into the parts through
 * updateFromUrl. Afterwards, LocationUpdateListener rebuilds the URL through updateUrl whenever a
 * part changes or loses focus. SchemeChangeListener calls updateEnabled on each scheme choice,
 * which resets the port and enables or disables the server and account fields.
 */
package drarozo.ui;

import drarozo.ant.InputField;
import drarozo.misc.ParserUtil;
import drarozo.model.BaseModel;
import drarozo.ui.component.HistoryTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;

/**
 * User can choose a new plugin location.
 */
public class ChooseLocationDialog extends InputTaskDialog implements ActionListener {
   /**
    * These remote schemes are offered in this order, and only those the VFS manager lists as
    * available.
    */
   private static final List supportedSchemes = Arrays.asList(new String[]{
      "ftp", "sftp", "ftps", "webdav", "smb"});
   /**
    * When true, the URL field is not added and the empty and "file" scheme choices are left out.
    */
   private boolean connectMode;
   private List schemeChoices;
   private HistoryTextField urlField;
   private JComboBox schemeBox;
   private HistoryTextField serverField;
   private JSpinner portSpinner;
   private HistoryTextField userField;
   private JPasswordField passwordField;
   private HistoryTextField pathField;
   /**
    * One listener instance is shared by all part fields; each event it gets rebuilds the URL text.
    */
   private LocationUpdateListener listener = new LocationUpdateListener(this);
   
   public ChooseLocationDialog(BaseModel model, boolean connectMode) {
      super(model, "Choose New Location");
      this.connectMode = connectMode;
   }
   
   @Override
   public void initUI() {
      // 1. calculate schemes
      schemeChoices = new ArrayList();
      if (!connectMode) {
         // allow use deactivated vfs schemes
         schemeChoices.add("");
         // local files
         schemeChoices.add("file");
      }
      // check if the vfs scheme is supported
      try {
         // If the manager throws, only the entries added above remain, so connect mode ends up
         // with an empty scheme list.
         List availableSchemes = Arrays.asList(VFS.getManager().getSchemes());
         for (Iterator i = supportedSchemes.iterator(); i.hasNext(); ) {
            String scheme = (String) i.next();
            if (availableSchemes.contains(scheme)) {
               schemeChoices.add(scheme);
            }
         }
      }
      catch (FileSystemException e) {
         System.err.println("Cannot get available schemes: " + e.getMessage());
      }
      // 2. add url field
      String panelName = getModel().getPlugIn().getParam("Name");
      // The location field's input type is "path" for the Directory Table, Directory Tree and
      // Command Line panels, and "file" for any other panel name or a missing one.
      String input = "file";
      if (panelName != null
            && (panelName.equals("Directory Table") || panelName.equals("Directory Tree") || panelName.equals("Command Line"))) {
         input = "path";
      }
      FileObject location = getModel().getPlugIn().getCurrentLocation();
      JPanel panel = createFieldPanel(new InputField("Choose a new location", "GotoLocation", input, ParserUtil.toVisibleURL(location)));
      // The panel is still built in connect mode so that urlField can be looked up by its name
      // below.
      if (!connectMode) {
         add(panel);
      }
      // 3. add server field
      schemeBox = new JComboBox(schemeChoices.toArray());
      serverField = new HistoryTextField(getModel(), "GoToServerName");
      serverField.setColumns(15);
      serverField.setToolTipText("Server hostname or ip address");
      // Default 0, which means the scheme's default port and is left out of the built URL.
      portSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99999, 1));
      portSpinner.setToolTipText("Server port or 0 for default");
      JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
      serverPanel.setOpaque(false);
      serverPanel.add(schemeBox);
      serverPanel.add(serverField);
      serverPanel.add(portSpinner);
      add(serverPanel);
      // 4. account data (user & password)
      userField = new HistoryTextField(getModel(), "GoToUserName");
      userField.setColumns(15);
      passwordField = new JPasswordField(15);
      JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
      passwordPanel.setOpaque(false);
      passwordPanel.add(new JLabel("Username:"));
      passwordPanel.add(userField);
      passwordPanel.add(new JLabel("Password:"));
      passwordPanel.add(passwordField);
      add(passwordPanel);
      // 5. optional path
      add(createFieldPanel(new InputField("Path", "GotoPath", "text")));
      
      // The URL and path fields are fetched by their parameter names only after this call.
      super.initUI(); // normal dialog initialization
      // 6. update ui
      urlField = (HistoryTextField) findComponent("GotoLocation");
      pathField = (HistoryTextField) findComponent("GotoPath");
      // Listeners are attached only after this block, so selecting a scheme here triggers neither
      // updateUrl nor updateEnabled.
      if (!connectMode) {
         updateFromUrl();
      }
      else if (!getModel().getParam("DefaultConnectScheme").equals("")) {
         schemeBox.setSelectedItem(getModel().getParam("DefaultConnectScheme"));
      }
      // add update listeners
      addListeners();
   }
   
   public void addListeners() {
      schemeBox.addActionListener(listener);
      serverField.addFocusListener(listener);
      portSpinner.addChangeListener(listener);
      userField.addFocusListener(listener);
      passwordField.addFocusListener(listener);
      pathField.addFocusListener(listener);
      schemeBox.addActionListener(new SchemeChangeListener(this));
   }
   
   /**
    * A colon at index 0 or 1 does not count as a scheme, so "C:\dir" goes to the else branch and
    * selects "file". "file" is selected directly, a listed remote scheme enables the server
    * fields, and any other scheme selects the empty entry.
    */
   public void updateFromUrl() {
      String url = urlField.getText();
      boolean enabled = false;
      if (url.indexOf(':') > 1) {
         // parse scheme
         String scheme = url.substring(0, url.indexOf(':'));
         if ("file".equals(scheme)) {
            schemeBox.setSelectedItem("file");
         }
         else if (schemeChoices.contains(scheme)) {
            enabled = true;
            schemeBox.setSelectedItem(scheme);
         }
         else {
            schemeBox.setSelectedItem("");
         }
      }
      else {
         // use file scheme as default
         schemeBox.setSelectedItem("file");
         pathField.setText("");
      }
      // enable url fields
      serverField.setEnabled(enabled);
      portSpinner.setEnabled(enabled);
      userField.setEnabled(enabled);
      passwordField.setEnabled(enabled);
      if (!enabled) {
         return;
      }
      
      try {
         // parse url
         Properties props = ParserUtil.parseURL(new URL(url));
         serverField.setText(props.getProperty("host"));
         if (props.containsKey("port")) {
            portSpinner.setValue(Integer.parseInt(props.getProperty("port")));
         }
         if (props.containsKey("username")) {
            userField.setText(props.getProperty("username"));
         }
         pathField.setText(props.getProperty("remotedir"));
      }
      catch (MalformedURLException e) {
      }
   }
   
   public void updateUrl() {
      String selectedScheme = (String) schemeBox.getSelectedItem();
      if (selectedScheme.equals("") || selectedScheme.equals("file")) {
         urlField.setText("");
      }
      else {
         try {
            String userInfo = "";
            String username = userField.getText();
            String password = passwordField.getText();
            String encUsername = URLEncoder.encode(username, "UTF-8");
            String encPassword = URLEncoder.encode(password, "UTF-8");
            // The password is added only when a user name is present.
            if (encUsername.length() > 0) {
               userInfo = encUsername;
               if (encPassword.length() > 0) {
                  userInfo += ":" + encPassword;
               }
               userInfo += "@";
            }
            String hostname = serverField.getText();
            Integer port = (Integer) portSpinner.getValue();
            // escape, but not the slashes
            String path = URLEncoder.encode(pathField.getText(), "UTF-8").replace("%2F", "/");
            if (!path.startsWith("/")) {
               path = "/" + path;
            }
            String newUrl = selectedScheme + "://" + userInfo + hostname;
            // A port of 0 adds no port to the URL.
            if (port.intValue() > 0) {
               newUrl += ":" + port;
            }
            newUrl += path;
            urlField.setText(ParserUtil.toVisibleURL(newUrl));
         }
         catch (Throwable expected) {
         }
      }
   }
   
   /**
    * Resetting the port to 0 fires a change event if the port was nonzero, and that event rebuilds
    * the URL through the shared listener.
    */
   public void updateEnabled() {
      portSpinner.setValue(0);
      
      String selectedScheme = (String) schemeBox.getSelectedItem();
      boolean enabled = !("".equals(selectedScheme) || "file".equals(selectedScheme));
      // enable url fields
      serverField.setEnabled(enabled);
      portSpinner.setEnabled(enabled);
      userField.setEnabled(enabled);
      passwordField.setEnabled(enabled);
   }
   
   /**
    * Returns the password as typed, not URL-encoded.
    */
   public String getPassword() {
      return passwordField.getText();
   }
}
