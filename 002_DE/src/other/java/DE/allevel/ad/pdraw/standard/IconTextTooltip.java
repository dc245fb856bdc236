/*
 * Shows an icon and text in an inner label, laid out by a leading-aligned flow layout, and sizes
 * itself to that layout's minimum size. Callers set the text or icon and call pack to resize.
 * startAutoHide then starts a one-shot Swing timer whose handler calls hideTooltip, which stops
 * the timer, hides the tooltip and detaches it from its parent. Each construction also stores the
 * tooltip's initial background in the shared static DEFAULT.
 */
package DE.allevel.ad.pdraw.standard;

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
	
	private class AutoHideHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			hideTooltip();
		}
	}

	private Timer fAutoHideTimer;
	private JLabel fLabel = null;
	private int fAutoHideTimeout;

	public static Color DEFAULT;
	public static final Color WARNING = new Color(255,242,238);

	private FlowLayout fFlowLayout = new FlowLayout(FlowLayout.LEADING, 2, 0);
	
	public IconTextTooltip() {
		fLabel = new JLabel();
		fLabel.setFont(new Font("Arial unicode", Font.PLAIN, 12));
		setLayout(fFlowLayout);
		add(fLabel);
		setBorder(new LineBorder(Color.BLACK));

		// DEFAULT is static, so each new instance overwrites it with its own initial background
		// colour.
		DEFAULT = getBackground();
	}
	
	public void setText(String text) {
		fLabel.setText(text);
		setLayout(fFlowLayout);
	}
	public void setIcon(Icon icon) {
		fLabel.setIcon(icon);
	}
	// The text is shown by the inner label, not by the tooltip itself.
	public void setTipText(String tipText) {
	}

	/**
	 * The flow layout's minimum size is the label plus the layout's 2-pixel horizontal gaps and
	 * the border insets, so the tooltip hugs its content.
	 */
	public Dimension getPreferredSize() {
		return getLayout().minimumLayoutSize(this);
	}
	
	public void pack() {
		setSize(getPreferredSize());
		validate();
	}
	
	public int getAutoHideTimeout() {
		return fAutoHideTimeout;
	}
	
	public void setAutoHideTimeout(int autoHideTimeout) {
		fAutoHideTimeout = autoHideTimeout;
	}
	
	/**
	 * The timer is created once and made non-repeating. A running timer is stopped and restarted
	 * with the current timeout, so a repeated call extends the visible time instead of adding a
	 * second timer.
	 */
	public void startAutoHide() {
		if (fAutoHideTimer==null) {
			fAutoHideTimer = new Timer(getAutoHideTimeout(), new IconTextTooltip.AutoHideHandler());
			fAutoHideTimer.setRepeats(false);
		}
		if (fAutoHideTimer.isRunning()) fAutoHideTimer.stop();
		fAutoHideTimer.setDelay(fAutoHideTimeout);
		fAutoHideTimer.start();
	}

	public void hideTooltip() {
		if (fAutoHideTimer!=null && fAutoHideTimer.isRunning()) {
			fAutoHideTimer.stop();
		}
		Container parent = getParent();
		// A tooltip that has no container is left untouched; only an attached one is hidden and
		// removed.
		if (parent!=null) {
			setVisible(false);
			parent.remove(this);
		}
	}


	public void setTextColor(Color color) {
	    fLabel.setForeground(color);
	}


}
