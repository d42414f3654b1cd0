/*
 * Records the application's actions as an Ant build file. Once constructed, the recorder receives
 * AWT action events. For each event whose source is a Swing component, it takes a BaseAction from
 * that component's action map and appends a matching element to a single target in an in-memory
 * DOM, with the action's string values nested inside. saveMacro writes the document to
 * macros/<name>.xml in the application directory and can be called again as recording goes on.
 */
package drarozo.model;

import drarozo.actions.BaseAction;
import drarozo.ant.AntAction;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MacroRecorder implements AWTEventListener
{
    private String macroName;
    private Document document;
    private Element projectElement;
    private Element targetElement;
    /**
     * While true, each recorded action also gets its string-valued keys written as nested
     * elements.
     */
    private boolean recordParams = true;
    public MacroRecorder( String macroName )
    {
        this.macroName = macroName;
        // The recorder becomes an application-wide listener for action events as soon as it is
        // created.
        Toolkit.getDefaultToolkit().addAWTEventListener( this, AWTEvent.ACTION_EVENT_MASK );
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.newDocument();
            // Builds the skeleton of the file. The project has basedir "..", and its default
            // target is the macro. It imports tasks/url2file.xml from the application directory.
            // The target depends on init-ac. The text nodes only indent the written XML.
            projectElement = document.createElement( "project" );
            document.appendChild( projectElement );
            projectElement.setAttribute( "basedir", ".." );
            projectElement.setAttribute( "default", macroName );
            projectElement.setAttribute( "name", macroName );
            projectElement.appendChild( document.createTextNode( "\n" ) );
            Element taskImport = document.createElement( "import" );
            taskImport.setAttribute( "file", VfsFileHelper.resolveAppFile( "tasks/url2file.xml" ).getAbsolutePath() );
            projectElement.appendChild( taskImport );
            projectElement.appendChild( document.createTextNode( "\n" ) );
            targetElement = document.createElement( "target" );
            targetElement.setAttribute( "name", macroName );
            targetElement.setAttribute( "depends", "init-ac" );
            projectElement.appendChild( targetElement );
            targetElement.appendChild( document.createTextNode( "\n" ) );
        }
        catch( Exception exc ) {
            exc.printStackTrace();
        }
    }
    public String getMacroName()
    {
        return macroName;
    }
    public void saveMacro()
    {
        try {
            // normalize merges the adjacent indentation text nodes; a default transformer adds no
            // indentation of its own, so those nodes give the file its layout.
            document.normalize();
            DOMSource source = new DOMSource( document );
            // The file name comes from the macro name, inside a macros folder resolved against the
            // application directory; errors are printed, not thrown.
            File file = VfsFileHelper.resolveAppFile( "macros" + File.separator + macroName + ".xml" );
            StreamResult result = new StreamResult( file );
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform( source, result );
            return;
        }
        catch( Exception exc ) {
            exc.printStackTrace();
        }
    }
    public void recordAction( BaseAction action )
    {
        targetElement.appendChild( document.createTextNode( "  " ) );

        Element theAction;
        // Ant actions become an ant call of their build file and target; every other action
        // becomes an antcommandergui element naming the action's class.
        if( !( action instanceof AntAction ) ) {
            theAction = document.createElement( "antcommandergui" );
            theAction.appendChild( document.createTextNode( "\n  " ) );
            targetElement.appendChild( theAction );
            theAction.setAttribute( "actionclass", action.getClass().getName() );
        }
        else {
            theAction = document.createElement( "ant" );
            theAction.appendChild( document.createTextNode( "\n  " ) );
            targetElement.appendChild( theAction );
            targetElement.appendChild( document.createTextNode( "\n  " ) );
            theAction.setAttribute( "antfile", (String)action.getValue( "ant.file" ) );
            theAction.setAttribute( "target", (String)action.getValue( "target" ) );
        }

        if( recordParams ) {
            // Keys must be Strings or the cast fails. The five descriptive keys below are skipped,
            // as are values that are not Strings.
            Object keys[] = action.getKeys();
            for( int i = 0; i < keys.length; i++ ) {
                String key = (String)keys[i];
                if( !key.equals( "Default" )
                        && !key.equals( "Name" )
                        && !key.equals( "LongDescription" )
                        && !key.equals( "ShortDescription" )
                        && !key.equals( "IconName" ) ) {
                    if( !( action.getValue( key ) instanceof String ) ) {
                        continue;
                    }
                    theAction.appendChild( document.createTextNode( "  " ) );
                    // <ant> takes its values as nested properties.
                    Element parameter = document.createElement( action instanceof AntAction ? "property" : "parameter" );
                    parameter.setAttribute( "name", key );
                    parameter.setAttribute( "value", (String)action.getValue( key ) );
                    theAction.appendChild( parameter );
                    theAction.appendChild( document.createTextNode( "\n  " ) );
                }
            }
            targetElement.appendChild( document.createTextNode( "\n" ) );
        }
    }
    public void eventDispatched( AWTEvent event )
    {
        Object s = event.getSource();
        // Only Swing components carry an ActionMap; other sources are not recorded.
        if( !( s instanceof javax.swing.JComponent ) )
            return;

        ActionMap actionMap = ( (javax.swing.JComponent)s ).getActionMap();
        // allKeys also covers parent maps; the null check handles a map with no keys.
        Object[] allKeys = actionMap.allKeys();

        if( allKeys == null )
            return;

        boolean found = false;
        Action action = null;
        // Stops at the first BaseAction in key order, so that order decides which action is
        // recorded when a component holds several; actions of other types are never recorded.
        for( int i = 0; !found && i < allKeys.length; i++ ) {
            action = actionMap.get( allKeys[i] );
            found = action instanceof BaseAction;
        }
        if( !found )
            return;

        recordAction( (BaseAction)action );
    }
}
