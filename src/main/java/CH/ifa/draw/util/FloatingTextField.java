/*
 * Shows a scrollable multi-line text editor in a popup window over a drawing container.
 * createOverlay must come first because it stores the container and optional font that the other
 * methods use. setBounds loads the text and builds a new popup. It then places the popup at the
 * given rectangle, shifted left or up when it would reach past the visible viewport. endOverlay
 * gives focus back to the container and hides the popup. Key presses in the text area are
 * forwarded to the container when it is a StandardDrawingView.
 */
package CH.ifa.draw.util;

import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.comp.PopupWindow;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FloatingTextField {

	private JTextArea fEditArea;
	private Container fContainer = null;
	protected PopupWindow fPopupWindow;
	protected JScrollPane scrollPane;

	public FloatingTextField() {
		fEditArea = new JTextArea(4, 20);
		scrollPane = new JScrollPane(fEditArea);
		fEditArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (fContainer instanceof StandardDrawingView) {
					((StandardDrawingView)fContainer).keyPressed(e);
				}
			}
		});
	}

	public void addActionListener(ActionListener l) {
	}

	/**
	 * Versucht ggf. das PopUp an der Rechten Seite des Blocks zu positionieren, wenn kein
	 * Platz mehr ist, wird das PopUp nach links verschoben.
	 */
	protected Point calculatePopupPosition(Rectangle txtRect) {
		Point popupPos = txtRect.getLocation();
		// The container must lie inside a JViewport, since its view position and extent are used
		// without a null check.
		JViewport v = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, fContainer);
		Point devCompMaxPos = new Point(txtRect.x + txtRect.width, txtRect.y + txtRect.height);
		// Converts the rectangle's bottom-right corner from drawing coordinates to coordinates
		// relative to the visible part of the viewport.
		devCompMaxPos.translate(-v.getViewPosition().x, -v.getViewPosition().y);
		int x = v.getExtentSize().width - fContainer.getLocation().x - devCompMaxPos.x;
		int y = v.getExtentSize().height - fContainer.getLocation().y - devCompMaxPos.y;
		// Keeps a 15-pixel margin: with a right edge of 600, a view position of 0, a container at
		// 0 and an extent width of 590, x becomes -10 and then -25, so the popup moves 25 pixels
		// left; with an extent width of 620, x ends at 5 and the popup stays put.
		x = x - 15;
		y = y - 15;
		if (x < 0) {
			popupPos.translate(x, 0);
		}
		if (y < 0) {
			popupPos.translate(0, y);
		}
		return popupPos;
	}

	public void createOverlay(Container container) {
		createOverlay(container, null);
	}

	public void createOverlay(Container container, Font newFont) {
		if (newFont != null) {
			fEditArea.setFont(newFont);
		}
		fContainer = container;
	}

	public void endOverlay() {
		fContainer.requestFocus();
		if (fPopupWindow == null) {
			return;
		}
		fPopupWindow.setVisible(false);
	}

	public Dimension getPreferredSize(int cols) {
		return fEditArea.getPreferredSize();
	}

	public String getText() {
		return fEditArea.getText();
	}

	public void removeActionListener(ActionListener l) {
	}

	public void setBounds(Rectangle r, String text) {
		fEditArea.setText(text);
		fEditArea.setVisible(true);
		// Grows the caller's rectangle in place by 10 on each side and 5 above and below, so the
		// popup is 20 wider and 10 taller than the text bounds.
		r.grow(10, 5);
		Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, fContainer);
		// A new popup is built on each call, and endOverlay hides only the one from the latest
		// call.
		fPopupWindow = new PopupWindow(window);
		fPopupWindow.setBorder(new EmptyBorder(0, 0, 0, 0));
		fPopupWindow.getContentPane().add(scrollPane);

		Point devCompPos = calculatePopupPosition(r);
		fEditArea.requestFocus();
		fPopupWindow.show(fContainer, new Rectangle(devCompPos.getLocation().x, devCompPos.getLocation().y, r.width, r.height));

	}

}
