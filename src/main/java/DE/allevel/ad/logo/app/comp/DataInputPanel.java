/*
 * Provides a base for dialog content panels whose check, load, store and close hooks default to
 * doing nothing or returning true, so subclasses override only what they need. getHelpIdString
 * derives a help key from the class name, and getBoundsID reuses that key. In raster debug mode,
 * only the outermost DataInputPanel draws a blue grid over its painted children.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class DataInputPanel extends JPanel {
	JButton fOkButton;

	public JButton getOkButton() {
		return fOkButton;
	}

	public void setOkButton(JButton okButton) {
		this.fOkButton = okButton;
	}

	public DataInputPanel() {
		if (Global.debug)
			System.out.println(this);
	}

	public boolean checkChanged() {
		return true;
	}

	public boolean checkFieldContents() {
		return true;
	}

	public void closeEvent() {
	}

	/**
	 * Example: class a.b.FooPanel gives "dialog.FooPanel", and cutting the last five characters
	 * yields "dialog.Foo". Classes whose names contain LogoSettingPanel use the component name
	 * instead, which must then be non-null.
	 */
	public String getHelpIdString() {
		StringBuffer buf = new StringBuffer("dialog.");
		String className = this.getClass().getName();
		if (className.contains("LogoSettingPanel")) {
			className = this.getName();
		}

		// With no dot, lastIndexOf gives -1, so the start index is 0 and the whole name is kept.
		className = className.substring(className.lastIndexOf(".") + 1,
				className.length());
		buf.append(className);
		// The last five characters are removed whether or not the name ends in "Panel".
		return buf.substring(0, buf.length() - "Panel".length());
	}

	public String getTitle() {
		return this.getName();
	}

	public boolean isResizable() {
		return true;
	}

	public void loadFieldContents() throws ProgramException {
	}

	public void setLabels() {
		setName(getTitle());
	}

	public void storeFieldContents() {
	}

	/**
	 * The title comes from getName, so the debug print in the constructor shows the name as it is
	 * at that moment.
	 */
	public String toString() {
		return new StringBuffer(this.getClass().getName()).append("@").append(
				this.hashCode()).append("\n").append(this.getTitle())
				.toString();
	}

	public String getBoundsID() {
		return getHelpIdString();
	}

	public Icon getIcon() {
		return null;
	}

	private void paintRaster(Graphics graphics) {
		boolean isTopDataInput = true;
		Container parent = getParent();
		// Walks the ancestors so that nested DataInputPanels skip drawing, which would otherwise
		// stack a second grid on the outer one.
		while (parent != null) {
			if (parent instanceof DataInputPanel) {
				isTopDataInput = false;
				break;
			}
			parent = parent.getParent();
		}
		if (Global.debugRaster && isTopDataInput) {
			int rasterSize = LayoutUtils.RASTER_SIZE;
			int subRasterSize = rasterSize / 2;
			graphics.setColor(Color.BLUE);
			Rectangle rect = graphics.getClipBounds();
			int i = 0;
			// With a raster of 10 and a clip 25 wide, vertical lines fall at x=0, 10 and 20, and
			// horizontal lines sit half a raster down at y=5, 15 and so on. The do-while form
			// draws at least one line even for an empty clip.
			do {
				graphics.drawLine(i * rasterSize, 0, i * rasterSize,
						rect.height);
				i++;
			} while (i * rasterSize <= rect.width);

			int j = 0;
			do {
				graphics.drawLine(0, j * rasterSize + subRasterSize, rect.width,
						j * rasterSize + subRasterSize);
				j++;
			} while (j * rasterSize <= rect.height);
		}
	}
	
	@Override
	public void paint(Graphics g) {
		// The grid is drawn after normal painting so it lies on top of the child components.
		super.paint(g);
		paintRaster(g);
	}

}
