/*
 * A text field that keeps a per-name history and bookmarks in the model. Every getText call, once
 * a name is set, passes the text through ParserUtil.toVisibleURL and hands it to the
 * AddTextFieldHistory action, and losing focus triggers such a read. A popup menu offers the first
 * history entry, the bookmark actions and the history lists keyed by the field's name. Escape
 * clears the field, and Ctrl+Space completion is installed only on request.
 */
package drarozo.ui.component;

import drarozo.actions.AddBookmarkAction;
import drarozo.actions.SimpleAction;
import drarozo.actions.VectorMapAction;
import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class HistoryTextField extends JTextField implements FocusListener, MouseListener
{
    private BaseModel model;

    public HistoryTextField(BaseModel model, String name)
    {
        this(model, name, null);
    }

    public HistoryTextField(BaseModel model, String name, String defaultLocation)
    {
        super(30);
        if (defaultLocation != null)
        {
            setText(defaultLocation);
        }
        else if (model.getGlobalModel().getParam("TextFieldHistory>" + name + ">0") != null)
        {
            setText(model.getGlobalModel().getParam("TextFieldHistory>" + name + ">0"));
        }
        this.model = model;
        // The name keys both the history and bookmark maps, so getText records nothing until it is
        // set.
        setName(name);
        selectAll();
        addMouseListener(this);
        addFocusListener(this);
        installEmptyFieldKey();
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        showPopupMenu(e);
    }

    private void showPopupMenu(MouseEvent e)
    {
        // Checked on both press and release, because platforms differ in which of them is the
        // popup trigger.
        if (!e.isPopupTrigger())
        {
            return;
        }

        AddBookmarkAction addBookmarkAction = (AddBookmarkAction) model.getActions().getAction("Navigation>AddTextFieldBookmark");
        // super.getText is used so that opening the menu does not add the current text to the
        // history.
        addBookmarkAction.setBookmark(getName(), super.getText());

        VectorMapAction bookMarkAction = (VectorMapAction) model.getActions().getAction("Navigation>TextFieldBookmarks");
        // The Map value points the shared actions at this field's own bookmark and history maps
        // before the menu is built.
        bookMarkAction.putValue("Map", "TextFieldBookmark>" + getName());

        VectorMapAction historyAction = (VectorMapAction) model.getActions().getAction("Navigation>TextFieldHistory");
        historyAction.putValue("Map", "TextFieldHistory>" + getName());

        VectorMap mapMenu = new VectorMap("TFMenu");
        if (!historyAction.getMap().isEmpty())
        {
            mapMenu.addElement(new SimpleAction(model, "Name=" + historyAction.getMap().firstElement() + ",Type=SetText,IconName=Back"));
        }
        mapMenu.addElement(addBookmarkAction);
        mapMenu.addElement(bookMarkAction);
        mapMenu.addElement(historyAction);
        mapMenu.addElement("");
        mapMenu.addElement("Navigation>History");
        mapMenu.addElement("Navigation>Bookmarks");
        mapMenu.addElement("Navigation>PlugInBookmarks");
        JPopupMenu menu = new MapMenuFactory(model, mapMenu).getPopupMenu();
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    public String getText()
    {
        String text = super.getText();
        if (getName() != null)
        {
            // every read of the text is recorded in the field's history
            AddBookmarkAction action = (AddBookmarkAction) model.getActions().getAction("Navigation>AddTextFieldHistory");
            text = ParserUtil.toVisibleURL(text);
            action.setBookmark(getName(), text);
            action.actionPerformed(null);
        }
        return text;
    }

    /**
     * Binds Ctrl+Space, while the field has focus, to a CompletionAction, optionally limited to
     * directories; the action is registered under its Default name in both the input map and the
     * action map.
     */
    public void installCompletionKey(boolean dirsOnly)
    {
        CompletionAction action = new CompletionAction(model, "Default=Completion,IconName=Play", this);
        action.setDirectoriesOnly(dirsOnly);
        getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), action.getValue("Default"));
        getActionMap().put(action.getValue("Default"), action);
    }

    /**
     * Escape pressed while the field has focus runs EmptyFieldAction, which clears the text.
     */
    public void installEmptyFieldKey()
    {
        Action action = new EmptyFieldAction(this, model, "Default=EmptyField");
        getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action.getValue("Default"));
        getActionMap().put(action.getValue("Default"), action);
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
        // Reading the text on focus loss records whatever the user typed in the history.
        getText();
    }
}
