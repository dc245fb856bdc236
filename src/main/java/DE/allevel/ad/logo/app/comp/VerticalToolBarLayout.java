/*
 * Computes the preferred size of a container whose visible components are stacked top to bottom
 * and wrap into further columns to the right when a column's height is used up.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

public class VerticalToolBarLayout extends VerticalFlowLayout {

	protected JButton		arrows	= new JButton(">>");

	public VerticalToolBarLayout() {
		super();
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			Dimension dim = target.getSize();
			// An unsized container is treated as 5000 by 4000, so nearly everything fits in one
			// column.
			if (dim.equals(new Dimension(0, 0)))
				dim = new Dimension(5000, 4000);
			int maxheight = dim.height - (insets.top + insets.bottom + getVgap() * 2);
			int actualHeight = 0;
			int maxwidth = 0;
			int nmembers = target.getComponentCount();
			int x = insets.left + getHgap();
			int y = 0;
			int columnw = 0;
			int start = 0;
			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i);
				if (m.isVisible()) {
					Dimension d = m.getPreferredSize();
					m.setSize(d.width, d.height);
					// The first component of a column always fits. The gap is not counted in the
					// test: with maxheight 100, heights 40, 40, 40 and vgap 5, y becomes 40, then
					// 85, and 85 + 40 = 125 starts a new column.
					if (y == 0 || y + d.height <= maxheight) {
						if (y > 0) {
							y += getVgap();
						}
						y += d.height;
						columnw = Math.max(columnw, d.width);
					} else {
						// start a new column
						x += getHgap() + columnw;
						y = d.height;
						columnw = d.width;
						start = i;
					}
					if (y > actualHeight) {
						actualHeight = y;
					}
				}
			}
			// Width is the left edge of the last column plus that column's width.
			maxwidth = x + columnw;

			actualHeight += insets.top + insets.bottom + getVgap() * 2;

			return new Dimension(maxwidth + insets.left + insets.right, actualHeight);
		}
	}

	public VerticalToolBarLayout(int align) {
		super(align);
	}

	public VerticalToolBarLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

}
/* end of file */
