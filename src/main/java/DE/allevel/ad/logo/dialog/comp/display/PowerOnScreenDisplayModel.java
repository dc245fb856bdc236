/*
 * Builds a fixed-size grid of display elements from an array of power-on screen lines, one grid
 * row per line. The grid is sized from the first line's width and the number of lines, then each
 * row is filled by asking its line for the element at a column and stepping right by that
 * element's width. Every cell reports itself editable and no column counts as the next screen.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.PowerOnScreenLine;

import java.awt.Dimension;
import java.awt.Point;

/**
 * 电源开启屏幕模型。
 */
public class PowerOnScreenDisplayModel extends RectangleElementsDisplayModel {
	// 在每行中显示元素。
	PowerOnScreenLine[] fLines;

	/**
	 * 初始化PowerOnScreenDisplayModel的新实例。
	 * 
	 * @param lines 显示元素
	 * @param charSet Charset
	 */
	public PowerOnScreenDisplayModel(final PowerOnScreenLine[] lines, final int charSet) {
		// Start at zero size because the real dimension is only known from the lines, which
		// setElements applies right after.
		super(new Dimension(0, 0), charSet);
		fLines = lines;
		setElements();
	}

	/**
	 * 设置显示，显示维，显示元素。
	 */
	private void setElements() {
		setDisplayDimension();
		updateDisplayElement();
	}

	/**
	 * 设置显示元素的位置。
	 */
	public void updateDisplayElement() {
		// The grid is indexed column first, [x][y], and reallocating it discards all elements
		// placed before.
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
		DisplayElement displayElement = null;
		for ( int line = 0; line < fDisplayDimension.height; line++ ) {
			// The step is the width of the element just placed, so after a 2-wide element at
			// column 0 the next lookup is column 2. Only the top-left cell of each element is
			// written.
			for ( int i = 0; i < fDisplayDimension.width; i += displayElement.getWidth() ) {
				displayElement = fLines[line].getDisplayElement(i);
				setElementAt(displayElement, new Point(i, line));
			}
		}
	}

	/**
	 * 设置模型的显示维。
	 */
	private void setDisplayDimension() {
		// Width comes from the first line alone, and height is the number of lines.
		setDisplayDimension(new Dimension(fLines[0].getLineWidth(), fLines.length));
	}

	/**
	 * 返回单元是否可编辑的。
	 * 
	 * @param point 要检查的位置
	 * @return 可编辑，返回true；否则返回false
	 * @see DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel#isCellEditable(java.awt.Point)
	 */
	public boolean isCellEditable(final Point point) {
		return true;
	}

	/**
	 * 返回指定列的正在使用的是否是下一个屏幕。
	 * 
	 * @param col 要检查的列
	 * @return 下一个屏幕,返回true；否则返回false
	 * @see DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel#isNextScreen(int)
	 */
	public boolean isNextScreen(final int col) {
		return false;
	}
}
