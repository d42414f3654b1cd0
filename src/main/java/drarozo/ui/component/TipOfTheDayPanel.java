/*
 * Shows one tip per day of the month in a dialog, reading tips from a properties file keyed by day
 * numbers. initUI builds the text area, a show-at-startup checkbox, and Previous, Next and Close
 * buttons, each wired to a listener that holds this panel. initData then loads the tips and shows
 * today's. The package-visible day field holds the current key, which the listeners change and
 * showTip wraps into 1 to 31. If loading fails, the stack trace is printed and the window is
 * disposed.
 */
package drarozo.ui.component;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import drarozo.model.BaseModel;

/**
 * A panel that contains tips of the day.
 */
public class TipOfTheDayPanel extends DialogPanel
{
    private Properties tips = new Properties();
    private JTextArea tipArea;
    /**
     * Key of the tip on display, read and stepped by the button listeners.
     */
    int day;
    JCheckBox showAtStartupBox;
    private JButton previousButton;
    private JButton nextButton;
    private JButton closeButton;

    public TipOfTheDayPanel(BaseModel model)
    {
        super(model, "TipOfTheDay");
    }

    @Override
    public void initUI()
    {
        setLayout(new BorderLayout(5, 5));

        tipArea = new JTextArea(5, 30);
        tipArea.setLineWrap(true);
        tipArea.setWrapStyleWord(true);
        add(new JScrollPane(tipArea), BorderLayout.CENTER);

        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        showAtStartupBox = getCheckBox("ShowTipsAtStartUp",
                getModel().getBoolParam("ShowTipsAtStartUp"));
        p.add(showAtStartupBox);
        p.add(Box.createHorizontalGlue());

        JPanel bp = new JPanel();
        bp.setOpaque(false);
        bp.setLayout(new GridLayout(1, 3, 5, 0));
        previousButton = getButton("Previous");
        bp.add(previousButton);
        nextButton = getButton("Next");
        bp.add(nextButton);
        closeButton = getButton("Close");
        bp.add(closeButton);
        p.add(bp);

        add(p, BorderLayout.SOUTH);

        previousButton.addActionListener(new PreviousTipListener(this));
        nextButton.addActionListener(new NextTipListener(this));
        closeButton.addActionListener(new CloseTipListener(this));
    }

    @Override
    public void initData()
    {
        try {
            tips.load(getModel().getRsc().openStream("TipsOfTheDay.properties"));
        } catch (IOException e) {
            e.printStackTrace();
            disposeWindow();
        }

        // Uses tipArea, so initUI must run before initData; on the 14th this shows key "14".
        this.showTip(new GregorianCalendar().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Shows the tip for the given day, wrapping around below 1 and above 31.
     */
    final void showTip(int day)
    {
        // Previous from day 1 passes 0 and lands on 31; a value of 32 lands on 1.
        if (day < 1) {
            this.day = 31;
        } else if (day > 31) {
            this.day = 1;
        } else {
            this.day = day;
        }

        String s = tips.getProperty("" + this.day);
        // A missing key resets the counter to 1, so the next step moves relative to day 1.
        if (s == null) this.day = 1;

        tipArea.setText(s);
    }
}
