/*
 * Application-wide model: builds the settings Resource from the command-line arguments, then the
 * action map and the compression settings, and gives parameters, icons, the frame and the UI to
 * the rest of the program. Parameters are read from and written to the Resource's properties, and
 * each write fires a property change with the old and new value. When SaveSettings is AutoSave, a
 * Swing timer keeps writing the settings file back to disk.
 */
package drarozo.model;

import drarozo.DraroZo;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.ui.MainPanel;
import drarozo.ui.WindowUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Timer;

public class AppModel extends BaseModel
{
    private JFrame frame;
    private MainPanel ui;
    private Resource rsc;
    private MacroRecorder macroRecorder;
    /**
     * Assigned at the end of construction, after the action map and compression settings are
     * built, so code running during those steps still sees the previous value, which is null
     * before the first model.
     */
    public static AppModel instance;
    private ActionMap2 actions;

    public AppModel( JFrame frame, MainPanel ui, String[] args )
    {
        this.frame = frame;
        this.ui = ui;
        // The settings file name comes from the -SettingFile argument with ".ini" appended. If the
        // argument is absent, DraroZo.ini is used.
        String settingsName = Resource.getArgument( args, "-SettingFile" );
        if( settingsName == null ) {
            settingsName = "DraroZo.ini";
        }
        else {
            settingsName += ".ini";
        }

        // Must come before any getParam call, since getParam reads rsc's properties, and the two
        // calls below depend on it.
        rsc = new Resource( settingsName, "misc/ACResource", args, DraroZo.class );

        actions = new ActionMap2( this, getParam( "ActionFile" ) );

        // initiate com-packer
        VfsFileHelper.loadCompressionSettings( this, getParam( "CompressionFile" ) );
        instance = this;

        if( "AutoSave".equals( getParam( "SaveSettings" ) ) ) {
            startAutoSave();
        }
    }
    public void startAutoSave()
    {
        AutoSaveListener autoSave = new AutoSaveListener( this );
        // The constructor sets both the initial and the repeat delay to five minutes, and setDelay
        // then changes only the repeat delay. The first save therefore comes after five minutes
        // and later ones every two minutes. The timer is not kept in a field.
        Timer timer = new javax.swing.Timer( 5 * 60 * 1000, autoSave );

        timer.setDelay( 2 * 60 * 1000 );
        timer.start();
    }
    public Resource getRsc()
    {
        return rsc;
    }
    public VectorProperties getSettings()
    {
        return getRsc().getProperties();
    }
    public ViewPanel getViewPanel()
    {
        return getUi().getPluginManager().getLastFocused();
    }
    public VectorMap getInstalledPanels()
    {
        VectorProperties panels = new VectorProperties();
        String fileName = getParam( "InstalledPanelsFile" );
        if( fileName == null || fileName.equals( "" ) ) {
            fileName = "InstalledPanels.txt";
        }
        try {
            // A failed read is reported in an error dialog, and the method still returns the map
            // built from whatever was loaded, which may be empty.
            InputStream in = getRsc().openStream( fileName );
            panels.load( in );
            in.close();
        }
        catch( IOException ex ) {
            WindowUtils.showError( ex, this );
        }
        return panels.getParamMap( "Panel", true, true );
    }
    public MacroRecorder getMacroRecorder()
    {
        return macroRecorder;
    }
    public void setMacroRecorder( MacroRecorder macroRecorder )
    {
        this.macroRecorder = macroRecorder;
    }
    public ActionMap2 getActions()
    {
        return actions;
    }
    public JFrame getMainFrame()
    {
        return frame;
    }
    public MainPanel getUi()
    {
        return ui;
    }
    public AppModel getGlobalModel()
    {
        return this;
    }
    public PlugIn getPlugIn()
    {
        try {
            // Any exception thrown along this chain of lookups yields null.
            return getUi().getPluginManager().getLastFocused().getPlugIn();
        }
        catch( Exception ex ) {
            return null;
        }
    }
    public void setParam( String key, String value )
    {
        // The old value is read first so listeners receive both values; PropertyChangeSupport
        // fires nothing when old and new are equal and non-null.
        String old = rsc.getProperties().getParam( key );
        rsc.getProperties().setParam( key, value );
        getPropSupport().firePropertyChange( key, old, value );
    }
    public String getParam( String key )
    {
        return rsc.getProperties().getParam( key );
    }
    public ImageIcon getImageIcon( String resName )
    {
        return getRsc().getIcon( resName );
    }
    public void saveSettings()
    {
        try {
            // The panel layout is saved first; an IOException from either step is printed to
            // standard error and not rethrown.
            getUi().getPluginManager().saveLayout();

            String fileName = getParam( "SettingFile" );
            File settingFile = VfsFileHelper.resolveAppFile( fileName + ".ini" ).getAbsoluteFile();
            FileOutputStream out = new FileOutputStream( settingFile );

            getSettings().store( out, "" );
            out.close();
        }
        catch( IOException ex ) {
            System.err.println( "Cannot save settings: " + ex.getMessage() );
        }
    }
}
