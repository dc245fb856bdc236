/*
 * Specializes RasterFlowLayout through two hooks. Labels are right-aligned and placed one pixel
 * below their computed y, and every component takes its preferred width.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 实现栅格布局管理
 *
 */
public class RightRasterFlowLayout extends RasterFlowLayout {

	/**
	 * 构造函数
	 *
	 * @param rule
	 */
	public RightRasterFlowLayout(LayoutRule rule) {
		super(rule);
	}

/**
	 * 重新设置组件位置，如果位标签Label，则设置居右对齐-HORIZONTAL_ALIGNMENT.RIGHT，
	 * 并且垂直居中偏下，移动一个像素，不然对不齐
	 */
	@Override
	protected void setComponentLocation(Component comp, int defaultX, int defaultY) {
		if (comp instanceof JLabel) {
			((JLabel) comp).setHorizontalAlignment(SwingConstants.RIGHT);
			// Labels are moved one pixel down from the computed position. All other components are
			// placed exactly at it.
			comp.setLocation(defaultX, defaultY + 1);
		} else {
			comp.setLocation(defaultX, defaultY);
		}
	}

	/**
	 * 重新计算组件的宽度
	 */
	@Override
	protected int calculateComponentWidth(Component comp) {
		// The width comes straight from the preferred size, with no adjustment.
		return comp.getPreferredSize().width;
	}
}
