package drarozo.plugins.shells;

import drarozo.misc.ParserUtil;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.commons.vfs.FileObject;

/**
 * Shell Panel. Implements command line window.
 * 
 * 
 */
public class ShellPanel extends ViewPanel implements Terminal {

	public final static String LINE_WRAP = "LineWrap";

	private JTextArea console;

	/**
	 * Position in the history list for Up/Down; -1 means no entry, and it is reset whenever a
	 * command is added.
	 */
	int historyIndex = -1;

	/**
	 * Constructor for the ShellPanel object
	 */
	public ShellPanel(PlugIn plugin) {
		super(plugin);
	}

	/**
	 * Initialize panel and components.
	 */
	public void initUI() {
		console = new JTextArea(50, 80);
		// Line wrap is set only when LineWrap is on; word wrapping is never used.
		if (getPlugIn().getBoolParam(LINE_WRAP)) {
			console.setLineWrap(getPlugIn().getBoolParam(LINE_WRAP));
			console.setWrapStyleWord(false);
		}
		// This text is replaced when initData calls clearScreen.
		console.setText(getPlugIn().getCurrentLocation() + ">\n");
		String fg = getPlugIn().getParam("ForegroundColor");
		if (fg != null && !fg.equals("")) {
			try {
				// Only the caret takes the foreground color; a value that Color.decode rejects is
				// ignored.
				console.setCaretColor(Color.decode(fg));
			} catch (Exception ex) {
			}
		}
		add(createScrollPane(console), BorderLayout.CENTER);
		// Must run after the console is created, since the key bindings are installed on it.
		initData();
		applyBorder();
	}

	/**
	 * Binds keys: Enter runs the line, F9 opens favorites, F7 history, Up/Down step through
	 * history, Escape clears the line, Tab and Ctrl+Space complete. Each key maps to the action's
	 * DEFAULT name, which is then bound in the action map.
	 */
	protected void initData() {

		clearScreen();
		ExecutionAction execAction = new ExecutionAction(getPlugIn(), "");
		DefaultListModel execHistory = execAction.getExecHistory();
		// Adding to history resets historyIndex so the next Up starts from the newest command.
		execHistory.addListDataListener(new HistoryChangeListener(this));

		HistoryFrameAction favoritesAction = new HistoryFrameAction((ShellPlugIn) getPlugIn(), "Default=FavoritesCommands", null);
		HistoryFrameAction historyAction = new HistoryFrameAction((ShellPlugIn) getPlugIn(), "", execHistory);
		HistoryNavigationAction upAction = new HistoryNavigationAction(this, (ShellPlugIn) getPlugIn(), "Default=Up", execHistory);
		// Direction=-1 makes Down step toward newer entries.
		HistoryNavigationAction downAction = new HistoryNavigationAction(this, (ShellPlugIn) getPlugIn(), "Default=Down,Direction=-1", execHistory);
		drarozo.ui.component.CompletionAction completionAction = new drarozo.ui.component.CompletionAction((ShellPlugIn) getPlugIn(), "Default=Completion,IconName=Play", console);
		ClearLineAction clearAction = new ClearLineAction(this, (ShellPlugIn) getPlugIn(), "Default=ClearLine");

		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), execAction.getValue(Action.DEFAULT));
		console.getActionMap().put(execAction.getValue(Action.DEFAULT), execAction);
		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), favoritesAction.getValue(Action.DEFAULT));
		console.getActionMap().put(favoritesAction.getValue(Action.DEFAULT), favoritesAction);

		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), historyAction.getValue(Action.DEFAULT));
		console.getActionMap().put(historyAction.getValue(Action.DEFAULT), historyAction);
		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), upAction.getValue(Action.DEFAULT));
		console.getActionMap().put(upAction.getValue(Action.DEFAULT), upAction);
		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), downAction.getValue(Action.DEFAULT));
		console.getActionMap().put(downAction.getValue(Action.DEFAULT), downAction);

		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), clearAction.getValue(Action.DEFAULT));
		console.getActionMap().put(clearAction.getValue(Action.DEFAULT), clearAction);
		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), completionAction.getValue(Action.DEFAULT));
		console.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), completionAction.getValue(Action.DEFAULT));
		console.getActionMap().put(completionAction.getValue(Action.DEFAULT), completionAction);

	}

	public void setNewLocation(FileObject newLocation) {

		// The new prompt is printed before the base class switches location.
		appendText(ParserUtil.toVisibleURL(newLocation) + ">\n");
		console.requestFocus();

		super.setNewLocation(newLocation);
	}

	/**
	 * @return Returns the console.
	 */
	public JTextArea getConsole() {
		return console;
	}

	/**
	 * Return the last line
	 * 
	 * @return the last line of the console text, or empty string on failure.
	 */
	public String getLastLine() {
		try {
			// The last line runs from its start offset to its end offset.
			int pos = console.getLineStartOffset(console.getLineCount() - 1);
			int end = console.getLineEndOffset(console.getLineCount() - 1);
			return console.getText(pos, end - pos);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Append text to the console
	 * 
	 * @param payload
	 *            text to append
	 */
	public void appendText(String payload) {
		appendText(payload, false);
	}

	/**
	 * With clearLine the last line's text is removed first, so the payload replaces it. The caret
	 * always ends at the document end.
	 */
	public void appendText(String payload, boolean clearLine) {
		if (clearLine) {
			try {
				int pos = console.getLineStartOffset(console.getLineCount() - 1);
				int end = console.getLineEndOffset(console.getLineCount() - 1);
				if (end - pos > 0) {
					console.replaceRange("", pos, end);
				}
			} catch (Exception ex) {
			}
		}
		console.append(payload);
		console.setCaretPosition(console.getDocument().getLength());
	}

	public void clearScreen() {
		// Resets the text to a banner line followed by the current prompt.
		console.setText("Ant Commander Command Line\n");
		appendText(ParserUtil.toVisibleURL(getPlugIn().getCurrentLocation()) + ">\n");
		console.setCaretPosition(console.getDocument().getLength());

	}

}
