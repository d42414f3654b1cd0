/*
 * Common base for the application model and the plugin models: property-change support for
 * listeners and a newest-first navigation history with a cursor, with parameter, resource and
 * action access left to subclasses.
 */
package drarozo.model;

import drarozo.misc.StringUtils;
import drarozo.misc.VectorMap;
import drarozo.plugins.PlugIn;

import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public abstract class BaseModel
{
    private PropertyChangeSupport propSupport;
    private VectorMap history;
    /**
     * Position of the history entry last returned; 0 is the newest entry.
     */
    private int historyIndex = 0;
    private long lastHistoryTime = System.currentTimeMillis();
    public BaseModel()
    {
        propSupport = new PropertyChangeSupport( this );
        history = new VectorMap( "History" );
    }
    public PropertyChangeSupport getPropSupport()
    {
        return propSupport;
    }
    public abstract AppModel getGlobalModel();
    public abstract PlugIn getPlugIn();
    public abstract String getParam( String key );
    public abstract JFrame getMainFrame();
    public boolean getBoolParam( String paramName )
    {
        return StringUtils.parseBoolean( getParam( paramName ) );
    }
    public abstract void setParam( String key, String value );
    public abstract Resource getRsc();
    public abstract ImageIcon getImageIcon( String resName );
    public abstract ActionMap2 getActions();
    public VectorMap getHistory()
    {
        return history;
    }
    public String getHistoryAt( int i )
    {
        // Moves the cursor by -i, so a negative i steps to older entries and a positive i to newer
        // ones; out of range, null is returned and the cursor stays put. Example: with the cursor
        // at 0, getHistoryAt(-1) returns entry 1 and leaves the cursor at 1.
        int tmpIndex = historyIndex - i;
        if( tmpIndex >= 0 && tmpIndex < history.size() ) {
            historyIndex = tmpIndex;
            return (String)history.elementAt( historyIndex );
        }
        return null;
    }
    public void addHistory( String value )
    {
        int i;

        i = history.indexOf( value );
        if( i != -1 ) {
            history.removeElementAt( i );
        }

        // Entries newer than the cursor are dropped, so a new visit after going back replaces
        // them: [c,b,a] with cursor 1 becomes [b,a], and d is then inserted to give [d,b,a].
        for( i = 0; i < historyIndex; i++ ) {
            history.removeElementAt( 0 );
        }

        // HistoryLength must be a number or parseInt throws; zero or less means no limit.
        int size = Integer.parseInt( getParam( "HistoryLength" ) );

        if( size > 0 ) {
            if( history.size() == size ) {
                history.removeElementAt( history.size() - 1 );
            }
        }

        final long now = System.currentTimeMillis();
        // A second entry within 1.5 seconds replaces the previous one instead of being added after
        // it.
        if( now - lastHistoryTime < 1500 && history.size() > 0 ) {
            history.removeElementAt( 0 ); // replace prev history
        }
        lastHistoryTime = now;
        history.insertElementAt( value, 0 );
        historyIndex = 0;
    }
}
