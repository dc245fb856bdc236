/*
 * A tooltip component that shows its text and optional icon through an inner JLabel laid out by a
 * FlowLayout, not through the inherited tip text, which setTipText discards. Callers set text,
 * icon and colour, call pack to size it to its content, add it to a container and then call
 * startAutoHide. A one-shot Swing timer later calls hideTooltip, which hides the tooltip and
 * removes it from its parent.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.TextFigure;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

public class IconTextTooltip extends JToolTip {
    private Timer             fAutoHideTimer;
    private int               fAutoHideTimeout;

    private class AutoHideHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            hideTooltip();
        }
    }

    private JLabel            fLabel    = null;

    /**
     * Static, and overwritten by every constructor with that instance's background, so it holds
     * the background of the most recently constructed tooltip.
     */
    public static Color       DEFAULT;
    public static final Color WARNING   = new Color(255, 242, 238);

    private FlowLayout        fFlowLayout;

    public IconTextTooltip() {
        super();
        fFlowLayout = new FlowLayout(FlowLayout.LEADING, 2, 0);
        fLabel = new JLabel();

        fLabel.setFont(FontScaleUtil.getScaleFont(TextFigure.TIP_FONT_NAME, Font.PLAIN, 12));
        setLayout(fFlowLayout);
        add(fLabel);

        setBorder(new LineBorder(Color.black));
        DEFAULT = getBackground();
    }

    public void setText(String aText) {
        fLabel.setText(aText);
        setLayout(fFlowLayout);
    }

    public void setIcon(Icon aIcon) {
        fLabel.setIcon(aIcon);
    }

    /**
     * Left empty so the inherited tip-text path never shows anything; text reaches the tooltip
     * only through setText.
     */
    @Override
    public void setTipText(String aText) {
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size is the FlowLayout's minimum size for the label plus gaps and border
        // insets, so pack shrinks the tooltip to fit its content.
        return getLayout().minimumLayoutSize(this);
    }

    public void pack() {
        setSize(getPreferredSize());
        validate();
    }

    public int getAutoHideTimeout() {
        return fAutoHideTimeout;
    }

    public void setAutoHideTimeout(int aAutoHideTimeout) {
        fAutoHideTimeout = aAutoHideTimeout;
    }

    public void startAutoHide() {
        // start timer for hiding this Tooltip
        if (fAutoHideTimer == null) {
            // The timer is created once and reused; stopping a running timer and resetting the
            // delay restarts the countdown. For example, a second call 500 ms into a 1000 ms
            // timeout hides the tooltip 1000 ms after that second call.
            fAutoHideTimer = new javax.swing.Timer(getAutoHideTimeout(), new AutoHideHandler());
            fAutoHideTimer.setRepeats(false);
        }
        if (fAutoHideTimer.isRunning()) {
            fAutoHideTimer.stop();
        }
        fAutoHideTimer.setDelay(fAutoHideTimeout);
        fAutoHideTimer.start();
    }

    public void hideTooltip() {
        // stop auto hide timer
        if (fAutoHideTimer != null && fAutoHideTimer.isRunning()) {
            fAutoHideTimer.stop();
        }

        Container oldParent = getParent();
        // Hiding and detaching happen only while the tooltip is attached, so a repeated call or a
        // call before it was added does nothing beyond stopping the timer.
        if (oldParent != null) {
            setVisible(false);
            oldParent.remove(this);
        }
    }

    public void setTextColor(Color aColor) {
        fLabel.setForeground(aColor);
    }
}
