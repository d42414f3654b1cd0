package drarozo.plugins;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

public class FocusTracker implements AWTEventListener {
	
	private ViewPanel focusedPanel;
	private Component focusedComponent;
	private ViewPanel previousPanel;

	public FocusTracker() {
		// Both masks are needed, so clicks on components that cannot take focus still switch
		// panels.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
	}
	public void eventDispatched(AWTEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED
			|| event.getID() == MouseEvent.MOUSE_CLICKED 
			|| event.getID() == FocusEvent.FOCUS_GAINED) {
			Object obj = event.getSource();
			if (! (obj instanceof Component)) return;
			// Focus events count only when the panel itself gains focus, while a press or click on
			// any child counts.
			if (event.getID() == FocusEvent.FOCUS_GAINED) {
				if (! (obj instanceof ViewPanel)) return;
			}
			updateFocus(obj);
		}
		
	}
	public void restoreFocus() {
		//some components may not be focusable, so must restore
		if (focusedComponent != null) {
			focusedComponent.requestFocus();
			updateFocus(focusedComponent);
		}
	}
	void updateFocus(Object obj) {
		Component comp = (Component) obj;
		//if is a subcomponent of view panel, then get parent view panel
		while (comp != null && (! (comp instanceof ViewPanel))) {
			comp = comp.getParent();
		}
		//comp is now the parent view panel, or null
		if (comp == null) return;
		if (comp != focusedPanel) {
			//check if focusable
			if (! comp.isFocusable()) return;
			if (focusedPanel != null) {
				focusedPanel.setFocused(false);
			}
			previousPanel = focusedPanel;
			// The clicked child is remembered, so restoreFocus can return to it.
			if (! (obj instanceof ViewPanel)) {
				focusedComponent = (Component) obj;
			}
			focusedPanel = (ViewPanel) comp;
			focusedPanel.setFocused(true);
		}
	}
	
	/**
	 * Forgets the focused panel once it is no longer shown, e.g. closed or removed; the panel
	 * focused before it takes its place when that one is still shown.
	 */
	void refresh() {
		if (focusedPanel != null && !focusedPanel.isShowing()) {
			focusedPanel = null;
			focusedComponent = null;
			if (previousPanel != null && previousPanel.isShowing()) {
				focusedPanel = previousPanel;
				focusedPanel.setFocused(true);
			}
			previousPanel = null;
		}
	}

	ViewPanel getFocusedPanel() {
		return focusedPanel;
	}
	
}
