package drarozo.ui.component;

import drarozo.model.VfsFileHelper;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Shows the used, total and maximum heap of the virtual machine, refreshed every second while the
 * panel is shown.
 */
public class MemoryMonitor extends JPanel implements ActionListener
{
    private JLabel usedLabel = new JLabel();
    private JLabel totalLabel = new JLabel();
    private JLabel maxLabel = new JLabel();
    private Timer timer = new Timer(1000, this);

    public MemoryMonitor()
    {
        super(new GridLayout(3, 1, 5, 5));
        setName("Memory");
        setBorder(new EmptyBorder(10, 10, 10, 10));
        add(usedLabel);
        add(totalLabel);
        add(maxLabel);
        actionPerformed(null);
    }

    public void actionPerformed(ActionEvent e)
    {
        Runtime runtime = Runtime.getRuntime();
        usedLabel.setText("Used: " + VfsFileHelper.formatSize(runtime.totalMemory() - runtime.freeMemory()));
        totalLabel.setText("Total: " + VfsFileHelper.formatSize(runtime.totalMemory()));
        maxLabel.setText("Max: " + VfsFileHelper.formatSize(runtime.maxMemory()));
    }

    public void addNotify()
    {
        super.addNotify();
        timer.start();
    }

    public void removeNotify()
    {
        // Closing the frame removes the panel and stops the refresh.
        timer.stop();
        super.removeNotify();
    }
}
