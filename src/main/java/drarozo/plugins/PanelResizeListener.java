package drarozo.plugins;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import drarozo.model.BaseModel;

/**
 * Listens to tab change and resize events on the Panels.
 */
public class PanelResizeListener implements ComponentListener, ChangeListener {
    BaseModel model;

    public PanelResizeListener(BaseModel model) {
        this.model = model;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override public void componentResized(ComponentEvent e) {
        JSplitPane jsp = (JSplitPane) e.getComponent();
        String splitPos = ((ViewPanel) jsp.getLeftComponent()).getPlugIn().getParam("SplitPos");
        double dividerLocation = 0.5;
        if (splitPos != null && !splitPos.equals("")) {
            dividerLocation = Double.parseDouble(splitPos);
        }
        // if above 1 the divider location is absolute, otherwise proportional
        if (dividerLocation > 1) {
            jsp.setDividerLocation((int) dividerLocation);
        } else {
            jsp.setDividerLocation(dividerLocation);
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Called when the tabs are switched; stores the selection and focuses the panel of the new tab.
     */
    @Override public void stateChanged(ChangeEvent ce) {
        SwingUtilities.invokeLater(new TabSelectionTask(this, ce));
    }

}
