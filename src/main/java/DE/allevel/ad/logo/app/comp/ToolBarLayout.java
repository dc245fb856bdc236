package DE.allevel.ad.logo.app.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
	Ein ToolBar-Layout, das sich dynamisch per Größe der JToolBar (Bildschirmgröße) aufteilt - ähnlich FlowLayout aber
	horizontal statt vertikal.
*/
public class ToolBarLayout
        extends FlowLayout {
  /**
   * Constructs a new <code>ToolBarLayout</code> with a centered alignment and a
   * default 5-unit horizontal and vertical gap.
   */
  public ToolBarLayout() {
    super();
  }

  /**
   * Creates a new flow layout manager with the indicated alignment
   * and the default horizontal and vertical gaps.
   * <p>
   * The value of the alignment argument must be one of
   * <code>FlowLayout.LEFT</code>, <code>FlowLayout.RIGHT</code>,
   * or <code>FlowLayout.CENTER</code>.
   * @param      align the alignment value.
   */
  public ToolBarLayout(int align) {
    super(align);
  }

  /**
   * Creates a new flow layout manager with the indicated alignment
   * and the indicated horizontal and vertical gaps.
   * <p>
   * The value of the alignment argument must be one of
   * <code>FlowLayout.LEFT</code>, <code>FlowLayout.RIGHT</code>,
   * or <code>FlowLayout.CENTER</code>.
   * @param      alignment   the alignment value.
   * @param      hgap    the horizontal gap between components.
   * @param      vgap    the vertical gap between components.
   */
  public ToolBarLayout(int alignment, int hgap, int vgap) {
    super(alignment, hgap, vgap);
  }

  /** Lays out the container like {@link FlowLayout}.
   *  @param target the component which needs to be laid out
   */
  public void layoutContainer(Container target) {
    super.layoutContainer(target);
  }


  /** Returns the minimum dimensions needed to layout the components contained in the specified target container.
   *  @param target the specified component being laid out
   *  @return   a dimension object indicating the minimum size needed to properly lay out the components
   *  @see Container
   *  @see #preferredLayoutSize
   *  @see LayoutManager
   */
  public Dimension minimumLayoutSize(Container target) {
    // Minimum equals preferred, so the container is never laid out below its wrapped size.
    return preferredLayoutSize(target);
  }


  /** Returns the preferred dimensions for this layout given the components in the specified target container.
   *  @param target the component which needs to be laid out
   *  @return   the preferred dimensions to lay out the subcomponents of the specified container
   *  @see Container
   *  @see #minimumLayoutSize
   *  @see    LayoutManager
   */
  public Dimension preferredLayoutSize(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      Dimension ms = target.getSize();
      // An unsized (0x0) container counts as unbounded, so all components fit in one row.
      if (ms.equals(new java.awt.Dimension(0,0))) {
        ms = new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
      }
      int maxwidth = ms.width - (insets.left + insets.right + getHgap()*2);
      int actualWidth = 0;
      int nmembers = target.getComponentCount();
      int x = 0;
      int y = insets.top + getVgap();
      int rowh = 0;
      int maxheight = 0;

      int start = 0;

      boolean ltr = target.getComponentOrientation().isLeftToRight();

      for (int i = 0; i < nmembers ; i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          // Check whether the component can stretch,
          // i.e. if it's larger than the container, it is wrapped to the container width.
          m.setSize(Integer.MAX_VALUE,Integer.MAX_VALUE);
          Dimension d = m.getPreferredSize();
          m.setSize(d.width,d.height);
          if (d.getWidth() > maxwidth - x) {
            m.setSize(maxwidth,0);
            d = m.getPreferredSize();
            m.setSize(d.width,d.height);
          }
          // The first component of a row is always placed, even when too wide. On a wrap, x
          // restarts at the component width and y moves down by the gap plus the previous row's
          // tallest height.
          if ((x == 0) || ((x + d.width) <= maxwidth)) {
            if (x > 0) {
              x += getHgap();
            }
            x += d.width;
            rowh = Math.max(rowh, d.height);
          } else {
            x = d.width;
            y += getVgap() + rowh;
            rowh = d.height;
            start = i;
          }
          if (x > actualWidth) actualWidth = x;
        }
      }
      maxheight = y + rowh;
      // Example: insets 0, hgap 5, width 100 gives maxwidth 90. Three 40-wide components with
      // fixed preferred size: row one is 40+5+40=85, the third wraps, and the result width is
      // 85+10=95.
      actualWidth += insets.left + insets.right + getHgap()*2;
      return new Dimension(actualWidth, maxheight + insets.top + insets.bottom);
    }
  }
}
