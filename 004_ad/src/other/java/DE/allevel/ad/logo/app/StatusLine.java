package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * The StatusLine is the JComponent implementation of the status bar displayed
 * at the bottom of the application window.
 * 
 */

public class StatusLine extends JPanel implements ActionListener {

    /**
     * The components used in this graphical form.
     */
    protected JTextField fMsg;

    /**
     * The string temporary saved.
     */
    protected String fTempMessage, fOldMessage;

    /**
     * The color temporary saved.
     */
    protected Color fOldColor;

    /**
     * The timer of the temporary message currently shown.
     */
    private Timer fTimer;

    /**
     * Builds the GUI using the <code>BoxLayout</code> and place the layout in
     * this panel.
     * 
     * @see javax.swing.BoxLayout
     */
    public StatusLine() {

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        fMsg = new JTextField("");
        fMsg.setEditable(false);
        fMsg.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
        fMsg.setRequestFocusEnabled(false);

        add(fMsg);
        CSH.setHelpIDString(this, "statusline");
    }

    /**
     * Receives timer expiry events.
     * 
     * @param An
     *            ActionEvent, not used.
     */
    public void actionPerformed(ActionEvent event) {

        String text = getText();
        setColor(fOldColor);

        // If the text still equals the temporary message, the saved one is restored. If something
        // else was written meanwhile, that text is kept. The color is restored either way.
        if (text.equals(fTempMessage)) // message may have been modified and
            // then restored
            setText(fOldMessage);
        else
            setText(text); // restore modified text
    }

    /**
     * Returns the color of the StatusLine.
     * 
     * @see #setTemporaryMessage(String, int, Color)
     */
    public Color getColor() {
        return fMsg.getForeground();
    }

    /**
     * Returns the text of the StatusLine.
     */
    public String getText() {

        return fMsg.getText();
    }

    /**
     * Sets the color of the StatusLine.
     * 
     * @see #setTemporaryMessage(String, int, Color)
     * @param c
     *            the color.
     */
    void setColor(Color c) {
        fMsg.setForeground(c);
    }

    /**
     * Sets a temporary message, "fOldMessage" is the relevant string not
     * "text". Timer expiry will restore previous message.
     * 
     * @param text
     *            This is the temporary text
     * @param delay
     *            The lifetime in milliseconds.
     */
    public void setTemporaryMessage(String text, int delay) {

        // The fields hold the latest temporary text. A pending timer is stopped and replaced,
        // so the text and color saved before the first temporary message are kept.
        fTempMessage = text;
        // Save old text and color
        if (fTimer != null && fTimer.isRunning())
            fTimer.stop();
        else {
            fOldMessage = getText();
            fOldColor = getColor();
        }

        setText(fTempMessage);
        // graphically display

        // Start the timer that will remove the label
        fTimer = new Timer(delay, this);
        // Fires once after delay milliseconds, on the Swing event thread.
        fTimer.setRepeats(false);
        fTimer.start();
    }

    /**
     * Sets a temporary message, "fOldMessage" is the relevant string not
     * "text". Timer expiry will restore previous message.
     * 
     * @param text
     *            This is the temporary text
     * @param delay
     *            The lifetime in milliseconds.
     * @param c
     *            This is the temporary color
     */
    public void setTemporaryMessage(String text, int delay, Color c) {

        fTempMessage = text;
        // Save old text and color
        if (fTimer != null && fTimer.isRunning())
            fTimer.stop();
        else {
            fOldMessage = getText();
            fOldColor = getColor();
        }

        setColor(c);

        setText(fTempMessage);
        // graphically display

        // Start the timer that will remove the label
        fTimer = new Timer(delay, this);
        fTimer.setRepeats(false);
        fTimer.start();
    }

    /**
     * Sets the text of the StatusLine.
     * 
     * @param msg
     *            the text.
     */
    public void setText(String msg) {
        fMsg.setText(msg);
    }
}
