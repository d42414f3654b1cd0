/*
 * Base Swing panel for plugin views, which takes its look and behaviour from the owning PlugIn's
 * parameters. Construction sets the title and border and attaches context-menu and drag-and-drop
 * handling. Subclasses build their content in initUI and can wrap it with createScrollPane, which
 * applies font, colours and an optional background image. The border and title follow the plugin's
 * current location and the focus state, and with AutoRefresh a Swing timer reloads the location
 * periodically.
 */
package drarozo.plugins;

import drarozo.actions.SetFileLocationAction;
import drarozo.misc.ParserUtil;
import drarozo.misc.StringUtils;
import drarozo.model.VfsFileHelper;
import drarozo.ui.component.ActionBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileObject;

public abstract class ViewPanel extends JPanel
{
    public static final String NOT_FOCUSABLE = "NotFocusable";
    public static final String HIDE_TOOLBAR = "HideToolbar";
    public static final String PANEL_TOOLBAR = "PanelToolbar";
    public static final String FONT = "Font";
    public static final String BACKGROUND_COLOR = "BackgroundColor";
    public static final String FOREGROUND_COLOR = "ForegroundColor";
    public static final String BACKGROUND_IMAGE = "BackgroundImage";
    public static final String BACKGROUND_BRIGHTNESS = "BackgroundBrightness";
    public static final String PANEL_WIDTH = "PanelWidth";
    public static final String PANEL_HEIGHT = "PanelHeight";
    public static final String AUTO_REFRESH = "AutoRefresh";
    PlugIn plugIn;

    /**
     * Starts false, so a NotFocusable panel, whose setFocused calls are ignored, never shows as
     * focused.
     */
    private boolean focused = false;
    /**
     * PlugIn.setNewLocation forwards moves to this panel only once this is true.
     */
    private boolean initialized = false;
    private javax.swing.Timer refreshTimer;

    public ViewPanel( PlugIn plugIn )
    {
        this.plugIn = plugIn;
        setLayout( new java.awt.BorderLayout( 0, 0 ) );
        setOpaque( false );

        // applyBorder later extends this title with the location's base name.
        putClientProperty( "title", plugIn.getParam( "Name" ) );
        applyBorder();

        // Both handlers are created only for their effect on this panel; no reference to them is
        // kept here.
        new ContextMenuListener( getPlugIn(), this, "Panel", true );
        new DragDropHandler( this );
        // Any non-empty AutoRefresh starts the timer; startTimer then drops values that are not
        // numbers.
        if( plugIn.getParam( AUTO_REFRESH ) != null && !plugIn.getParam( AUTO_REFRESH ).equals( "" ) ) {
            startTimer();
        }
    }
    public abstract void initUI() throws PluginException;
    public void initToolbar()
    {
        // PanelToolbar is a comma-separated list of action names, shown as a bar at the top unless
        // HideToolbar is set or the list is empty.
        if( plugIn.getBoolParam( HIDE_TOOLBAR ) || plugIn.getParam( PANEL_TOOLBAR ) == null ||
                plugIn.getParam( PANEL_TOOLBAR ).equals( "" ) ) {
            return;
        }
        String actionNames[] = StringUtils.splitToArray( plugIn.getParam( PANEL_TOOLBAR ), "," );
        if( actionNames.length > 0 ) {
            ActionBar toolbar = new ActionBar( getPlugIn(), actionNames );
            toolbar.setOpaque( false );
            add( toolbar, java.awt.BorderLayout.NORTH );
        }
    }
    public JScrollPane createScrollPane( JComponent childComponent )
    {
        JViewport viewport = null;

        if( getPlugIn().getParam( FONT ) != null && !getPlugIn().getParam( FONT ).equals( "" ) ) {
            // Font.decode takes forms such as "Dialog-BOLD-12".
            childComponent.setFont( java.awt.Font.decode( getPlugIn().getParam( FONT ) ) );
        }
        if( getPlugIn().getParam( BACKGROUND_COLOR ) != null &&
                !getPlugIn().getParam( BACKGROUND_COLOR ).equals( "" ) ) {
            try {
                // Color.decode takes a number such as "#336699" or "0x336699"; a bad value is
                // printed and the colour is left as it was.
                childComponent.setBackground( java.awt.Color.decode( getPlugIn().getParam( BACKGROUND_COLOR ) ) );
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
        if( getPlugIn().getParam( FOREGROUND_COLOR ) != null &&
                !getPlugIn().getParam( FOREGROUND_COLOR ).equals( "" ) ) {
            try {
                childComponent.setForeground( java.awt.Color.decode( getPlugIn().getParam( FOREGROUND_COLOR ) ) );
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
        if( getPlugIn().getParam( BACKGROUND_IMAGE ) != null &&
                !getPlugIn().getParam( BACKGROUND_IMAGE ).equals( "" ) ) {
            // The child becomes transparent so the viewport behind it shows through; it stays
            // transparent even when the image cannot be resolved and a plain viewport is used.
            childComponent.setOpaque( false );
            try {
                FileObject image = VfsFileHelper.resolveLocation(getPlugIn().getParam( BACKGROUND_IMAGE ), getPlugIn() );
                if( getPlugIn().getParam( BACKGROUND_BRIGHTNESS ) != null &&
                        !getPlugIn().getParam( BACKGROUND_BRIGHTNESS ).equals( "" ) ) {
                    // BackgroundBrightness must parse as a float; parse errors are not caught
                    // here.
                    float brightness = Float.parseFloat( getPlugIn().getParam( BACKGROUND_BRIGHTNESS ) );
                    viewport = new ImageBackgroundViewport( image, brightness );
                }
                else {
                    viewport = new ImageBackgroundViewport( image );
                }
            }
            catch( java.io.IOException ex ) {
                viewport = new JViewport();
            }
        }
        else {
            viewport = new JViewport();
        }
        viewport.setView( childComponent );
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewport( viewport );
        return scrollPane;
    }
    public void setNewLocation( FileObject file )
    {
        // Each move redraws the border for the new path and stamps LastUpdateTime with the current
        // time in milliseconds.
        applyBorder();
        putClientProperty( "LastUpdateTime", new Long( System.currentTimeMillis() ) );
    }
    public PlugIn getPlugIn()
    {
        return plugIn;
    }
    public void drop( List fileToCopy, boolean copy ) throws FileSystemException
    {
        // Only the first dropped item is used, as the new location; an empty list does nothing.
        if( fileToCopy.size() > 0 ) {
            plugIn.setNewLocation( (FileObject)fileToCopy.get( 0 ) );
        }
    }
    public void applyBorder()
    {
        Color borderColor = null;
        // The focus state only picks the etched border's colour.
        if( isFocused() ) {
            borderColor = SystemColor.windowBorder;
        }
        else {
            borderColor = SystemColor.inactiveCaptionBorder;
        }
        String pathName = ParserUtil.toVisibleURL( getPlugIn().getCurrentLocation() );
        // Without a visible path the border has no title and the title property is left unchanged.
        if( pathName == null ) {
            setBorder( new CompoundBorder( new EmptyBorder( 3, 3, 3, 3 ),
                                           new CompoundBorder( new EtchedBorder( EtchedBorder.LOWERED, borderColor, borderColor.darker() ),
                                                             new EmptyBorder( 3, 3, 3, 3 ) ) ) );
        }
        else {
            putClientProperty( "title", plugIn.getParam( "Name" ) + " - " +
                               getPlugIn().getCurrentLocation().getName().getBaseName() );
            // When a frame is stored under "window", its title follows the panel's title.
            if( getClientProperty( "window" ) != null ) {
                ( (JFrame)getClientProperty( "window" ) ).setTitle( (String)getClientProperty( "title" ) );
            }

            setBorder( new CompoundBorder( new EmptyBorder( 1, 1, 1, 1 ),
                                           new CompoundBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED,
                    borderColor, borderColor.darker() ), pathName ),
                    new EmptyBorder( 1, 1, 1, 1 ) ) ) );
            // Paths over 70 characters also get a tooltip with the full text; shorter paths clear
            // it.
            if( pathName.length() > 70 ) {
                setToolTipText( pathName );
            }
            else {
                setToolTipText( null );
            }
        }
    }
    public java.awt.Dimension getPreferredSize()
    {
        java.awt.Dimension pref = super.getPreferredSize();
        int w = pref.width;
        // A natural size under 40 pixels is replaced by the 200x300 defaults, and PanelWidth or
        // PanelHeight overrides either dimension. A 30x500 preferred size gives 200x500, or
        // 250x500 with PanelWidth 250. Non-numeric values make parseInt throw.
        if( w < 40 ) {
            w = 200;
        }
        if( getPlugIn().getParam( PANEL_WIDTH ) != null && !getPlugIn().getParam( PANEL_WIDTH ).equals( "" ) ) {
            w = Integer.parseInt( getPlugIn().getParam( PANEL_WIDTH ) );
        }
        int h = pref.height;
        if( h < 40 ) {
            h = 300;
        }
        if( getPlugIn().getParam( PANEL_HEIGHT ) != null && !getPlugIn().getParam( PANEL_HEIGHT ).equals( "" ) ) {
            h = Integer.parseInt( getPlugIn().getParam( PANEL_HEIGHT ) );
        }
        return new Dimension( w, h );
    }
    public boolean isFocusTraversable()
    {
        return !getPlugIn().getBoolParam( NOT_FOCUSABLE );
    }
    public void setFocused( boolean focused )
    {
        // Repeated calls with the same state do nothing. Gaining focus with AutoUpdate set and a
        // location present reloads that location before the border is redrawn.
        if( focused == this.focused || getPlugIn().getBoolParam( NOT_FOCUSABLE ) ) {
            return;
        }
        this.focused = focused;

        if( focused && plugIn.getBoolParam( "AutoUpdate" ) && plugIn.getCurrentLocation() != null ) {
            new SetFileLocationAction( plugIn, "Location=<lazy.reload>" ).actionPerformed( null );
        }
        applyBorder();
    }
    public boolean isFocused()
    {
        return focused;
    }
    public boolean isInitialized()
    {
        return initialized;
    }
    public void setInitialized( boolean initialized )
    {
        this.initialized = initialized;
    }

    /**
     * Starts the timer that periodically reloads the current location.
     */
    protected void startTimer()
    {
        int delay = -1;
        try {
            // AutoRefresh is the Swing timer delay in milliseconds, so 30000 reloads every 30
            // seconds; a value that is not a number leaves the panel without a timer.
            delay = Integer.parseInt( plugIn.getParam( AUTO_REFRESH ) );
        }
        catch( NumberFormatException ex ) {
            return;
        }
        refreshTimer = new javax.swing.Timer( delay, new ReloadListener( this ) );
        refreshTimer.start();
    }
    public void close()
    {
        if( getPlugIn().getCurrentLocation() != null ) {
            try {
                // Closes the VFS file of the location; the PlugIn still holds the object
                // afterwards.
                getPlugIn().getCurrentLocation().close();
            }
            catch( IOException ex ) {
                ex.printStackTrace();
            }
        }

        if( refreshTimer != null ) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        // The history refresh is queued to run later on the event thread, after the current event
        // has been handled.
        SwingUtilities.invokeLater( new ClosePanelTask( this ) );
    }
}
