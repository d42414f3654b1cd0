/*
 * Model behind one view panel. It owns a Resource named after panelResName and a local property
 * set parsed from the creation string, and it answers parameters from local values, then that
 * Resource, then the global settings. It tracks the panel's current VFS location, adds each move
 * to its own and the global history, and creates the ViewPanel reflectively from PanelClass. In
 * the constructor, globalModel and resource are set before init because getParam falls back to
 * them, and the location is set before the panel exists.
 */
package drarozo.plugins;

import drarozo.misc.ParserUtil;
import drarozo.misc.VectorProperties;
import drarozo.model.ActionMap2;
import drarozo.model.AppModel;
import drarozo.model.BaseModel;
import drarozo.model.Resource;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

public class PlugIn extends BaseModel
{
    public static final String LOCATION = "Location";
    public static final String IGNORE_FOLDERS = "IgnoreFolders";
    public static final String PANEL_CLASS = "PanelClass";
    public static final String LOCAL_SETTINGS = "LocalSettings";
    FileObject currentLocation;
    Resource resource;
    private VectorProperties localProps;
    private ViewPanel panel = null;
    private String settingFile;
    AppModel globalModel;
    public PlugIn( AppModel globalModel, String panelResName, String properties ) throws PluginException
    {
        this.globalModel = globalModel;
        settingFile = panelResName;

        resource = new Resource( panelResName + ".ini", panelResName, null, this.getClass() );
        init( properties );

        panel = createPanel();
    }
    public ViewPanel createPanel() throws PluginException
    {
        String className = getParam( PANEL_CLASS );
        if( className == null ) {
            return null;
        }

        final ViewPanel panel = (ViewPanel)createObject( className );
        // PanelInitTask is started on the new panel before it is returned; setNewLocation forwards
        // moves only once the panel reports itself initialized.
        new PanelInitTask( this, panel ).start();

        return panel;
    }
    protected Object createObject( String className ) throws PluginException
    {
        try {
            // The class must have a public constructor taking a single PlugIn; any failure, from
            // loading to construction, is wrapped in PluginException.
            Class cl = Class.forName( className );
            Class[] myParamTypes = new Class[] { drarozo.plugins.PlugIn.class };
            java.lang.reflect.Constructor constructor = cl.getConstructor( myParamTypes );
            Object[] constParam = new Object[] { this };
            return constructor.newInstance( constParam );
        }
        catch( Exception exc ) {
            throw new PluginException( "Can't create object : " + className, exc );
        }
    }
    public void init( String params )
    {
        // A string with no '=' is taken whole as the location, so "/home/u" gives
        // Location=/home/u, while null gives empty properties.
        if( params == null || params.indexOf( '=' ) == -1 ) {
            localProps = new VectorProperties();
            if( params != null ) {
                localProps.setProperty( "Location", params );
            }
        }
        else { // has parameters
            // "SettingFile=left,/tmp" has no '=' after its last comma, so it splits into
            // SettingFile=left and Location=/tmp. The 12 skips the "SettingFile=" prefix, and any
            // earlier commas stay in the setting name. Any other string containing '=' goes to
            // ParserUtil.
            if( params.startsWith( "SettingFile=" ) && params.lastIndexOf( ',' ) != -1 &&
                    !( params.indexOf( '=', params.lastIndexOf( ',' ) ) != -1 ) ) { // add Location
                localProps = new VectorProperties();
                localProps.setProperty( "SettingFile", params.substring( 12, params.lastIndexOf( ',' ) ) );
                localProps.setProperty( "Location", params.substring( params.lastIndexOf( ',' ) + 1 ) );
            }
            else { // Many parameters
                localProps = ParserUtil.parseArguments( params );
            }
        }
        if( localProps.getProperty( LOCATION ) != null ) { // Set start location
            try {
                // getParam finds the Location just stored in localProps. If it resolves to null,
                // the user's home folder is used instead, and I/O errors only show a dialog.
                FileObject startLocation = VfsFileHelper.resolveLocation( getParam( LOCATION ), globalModel );
                if( startLocation == null ) {
                    startLocation = VfsFileHelper.resolveLocation( System.getProperty( "user.home" ),
                                                                   globalModel );
                }
                setNewLocation( startLocation );
            }
            catch( IOException ex ) {
                WindowUtils.showError( "Error for arguments: " + params, ex, globalModel );
            }
        }
    }
    public FileObject[] getSelectedFiles( boolean forceFile )
    {
        // The current location is returned as the only selected file when forced or when the
        // plugin tracks files; it is null if no location was set.
        if( forceFile || getBoolParam( IGNORE_FOLDERS ) ) {
            FileObject[] selected = new FileObject[1];
            selected[0] = getCurrentLocation();
            return selected;
        }
        else {
            return new FileObject[0];
        }
    }

    /**
     * Attempts to set location of current panel
     */
    public void setNewLocation( FileObject fileObject ) throws FileSystemException
    {
        setNewLocation( fileObject, true );
    }

    /**
     * Attempts to set location of current panel
     */
    public void setNewLocation( FileObject fileObject, boolean addHistory ) throws FileSystemException
    {
        if( getBoolParam( IGNORE_FOLDERS ) && fileObject.getType() == FileType.FOLDER ) {
            return;
        }
        if( !getBoolParam( IGNORE_FOLDERS ) && fileObject.getType() == FileType.FILE ) {
            fileObject = fileObject.getParent();
        }
        if( addHistory && fileObject != null ) {
            String url = ParserUtil.toVisibleURL( fileObject );
            addHistory( url );
            getGlobalModel().addHistory( url );
        }

        // The previous location is closed before it is replaced.
        if( currentLocation != null ) {
            currentLocation.close();
        }
        if( fileObject != null ) {
            // Storing the URI keeps getParam(LOCATION) in step with the current location.
            localProps.setProperty( LOCATION, fileObject.getName().getURI() );
        }
        currentLocation = fileObject;

        // During construction the panel is still null, so only later moves reach it.
        if( getPanel() != null && getPanel().isInitialized() ) {
            getPanel().setNewLocation( fileObject );
        }
    }
    public FileObject getCurrentLocation()
    {
        return currentLocation;
    }
    public URL getURLLocation()
    {
        if( currentLocation == null ) {
            return null;
        }
        try {
            return currentLocation.getURL();
        }
        catch( IOException ex ) {
            return null;
        }
    }
    public String getParam( String key )
    {
        // Empty strings count as missing, and the search order is local values, this Resource,
        // global "<Name>.<key>", then the global key. For key Font and Name Left, with no local or
        // resource value, the lookup tries Left.Font and then Font. Name itself falls back to
        // settingFile, which ends the nested lookup.
        String prop = localProps.getProperty( key );
        if( prop == null && resource != null ) {
            prop = resource.getProperties().getParam( key );
        }
        if( prop == null || prop.equals( "" ) ) {
            if( key.equals( "Name" ) ) {
                prop = settingFile;
            }
            else {
                prop = globalModel.getSettings().getParam( getParam( "Name" ) + "." + key );
            }
        }
        if( prop == null || prop.equals( "" ) ) {
            prop = globalModel.getSettings().getParam( key );
        }
        return prop;
    }
    public void setParam( String key, String value )
    {
        String old = getParam( key );
        // With LocalSettings on, the value stays in this plugin. Otherwise it goes to the Resource
        // and to the global settings under the bare key, and an existing local override is updated
        // so it does not hide the new value.
        if( getBoolParam( LOCAL_SETTINGS ) ) {
            localProps.setProperty( key, value );
        }
        else {
            resource.getProperties().setParam( key, value );
            globalModel.getSettings().setParam( key, value );

            if( localProps.getProperty( key ) != null ) {
                localProps.setProperty( key, value );
            }
        }
        getPropSupport().firePropertyChange( key, old, value );
    }
    public VectorProperties getLocalProps()
    {
        return localProps;
    }
    public ViewPanel getPanel()
    {
        return panel;
    }
    public AppModel getGlobalModel()
    {
        return globalModel;
    }
    public PlugIn getPlugIn()
    {
        return this;
    }
    public Resource getRsc()
    {
        return resource;
    }
    public JFrame getMainFrame()
    {
        // The frame found for the panel is preferred; without one, the application's main frame is
        // returned.
        JFrame frame = WindowUtils.getFrame( getPanel() );
        if( frame != null ) {
            return frame;
        }
        return getGlobalModel().getMainFrame();
    }
    public ActionMap2 getActions()
    {
        return getGlobalModel().getActions();
    }
    public ImageIcon getImageIcon( String resName )
    {
        ImageIcon icon = null;
        // In applet mode the plugin's own resource is skipped; any missing icon falls back to the
        // global resource.
        if( !getGlobalModel().getRsc().isApplet() ) {
            icon = getRsc().getIcon( resName );
        }
        if( icon == null ) {
            return getGlobalModel().getImageIcon( resName );
        }
        else {
            return icon;
        }
    }
    public String getSettingFile()
    {
        return settingFile;
    }
}
