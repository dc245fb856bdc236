/*
 * Wraps a standard GridBagLayout and, each time the container is invalidated, rewrites every
 * child's constraints so cells snap to a 24-pixel raster. Children enter through
 * addLayoutComponent with LogoGridBagConstraints, which translateConstraints turns into grid-bag
 * constraints. invalidateLayout then runs arrangeWeight, which sets weightx 1 on the rightmost
 * child of each row and weighty 1 on the lowest of each column. It then runs arrangeGrid, which
 * applies a label, panel or plain-component rule for insets and internal padding. Panels using
 * this layout are arranged recursively, and placement itself is delegated to the inner
 * GridBagLayout.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogoGridBagLayout implements LayoutManager2 {

	private static final long serialVersionUID = 1227977089781432613L;

	/**
	 * Holds the translated constraints and does the actual placing; instances reach each other's
	 * copy directly through pLayout.layout.
	 */
	private GridBagLayout layout = new GridBagLayout();

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager2#addLayoutComponent(java.awt.Component, java.lang.Object)
	 */
	public void addLayoutComponent(Component comp, Object cons) {
		// Constraints of any other non-null type are rejected; null constraints register nothing
		// with the inner layout.
		if (cons instanceof LogoGridBagConstraints) {
			
			if (comp instanceof AbstractButton) {
				((AbstractButton)comp).setMargin(new Insets(0, -2, 0, 0));//处理Margin，使其紧挨着边框
			}
			
			GridBagConstraints translateConstraints = translateConstraints((LogoGridBagConstraints) cons);
			layout.addLayoutComponent(comp, translateConstraints);
		} else {
			if (cons != null) {
				throw new IllegalArgumentException(
						"cannot add to layout: constraints must be a LogoGridBagConstraints");
			}
		}
	}
	
	private void arrangeComp(Component comp, GridBagConstraints cons) {
		if (comp instanceof JLabel) {
			arrangeLabel((JLabel)comp, cons);
		} else if (comp instanceof JPanel) {
			arrangePanel((JPanel)comp, cons);
		} else {
			arrangeNormalComponent(comp, cons);
		}
	}

	/**
	 * Copies position, span and fill; the anchor becomes NORTHWEST or NORTHEAST, which
	 * arrangeLabel narrows to WEST or EAST for labels. Weights and insets keep grid-bag defaults
	 * until invalidation.
	 */
	private GridBagConstraints translateConstraints(
			LogoGridBagConstraints constraints) {
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = constraints.gridx;
		cons.gridy = constraints.gridy;
		cons.gridwidth = constraints.gridwidth;
		cons.gridheight = constraints.gridheight;
		cons.anchor = constraints.anchor == LogoGridBagConstraints.Anchor.WEST ? GridBagConstraints.NORTHWEST
				: GridBagConstraints.NORTHEAST;
		cons.fill = constraints.fill;
		return cons;
	}

	private void arrangeLabel(JLabel comp, GridBagConstraints cons) {
		Dimension d = comp.getPreferredSize();
		// The bottom inset is half of what a 24-pixel row leaves after the label and 4 pixels:
		// height 16 gives 2. The x padding lifts width plus the 4-pixel side inset to a multiple
		// of 24: width 50 gives 24 - 54 % 24 = 18, filling 72.
		cons.insets.bottom = (24 - d.height - 4)/2;
		cons.ipadx = (d.width + 4) % 24 == 0 ? 0
				: (24 - (d.width + 4) % 24);
		// A NORTHWEST or already converted WEST anchor gets a 4-pixel left inset and left-to-right
		// orientation; any other anchor is mirrored to the right.
		if (cons.anchor == GridBagConstraints.NORTHWEST || cons.anchor == GridBagConstraints.WEST) {
			cons.insets.left = 4;
			cons.anchor = GridBagConstraints.WEST;
			comp.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		} else {
			cons.insets.right = 4;
			cons.anchor = GridBagConstraints.EAST;
			comp.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}
	
	private void arrangeNormalComponent(Component comp, GridBagConstraints cons){
		Dimension d = comp.getPreferredSize();
		
		comp.setFont(RasterConstants.LABEL_FONT); 
		
		// Replaces the insets outright; the 4-pixel bottom gap is counted in the height rounding
		// below.
		cons.insets = new Insets(0, 0, 4, 0);
		
		// Width is padded up to the next multiple of 24: 70 gets 2 and becomes 72.
		int padx = d.width%24;
		cons.ipadx = padx == 0 ? padx : 24 - padx;
		
		// Height plus the gap is snapped to the nearest multiple of 24, rounding down by negative
		// padding on a remainder of 12 or less: height 26 gives remainder 6, ipady -6, so 20 + 4 =
		// 24; height 36 gives remainder 16, ipady 8, so 44 + 4 = 48.
		int pady = (d.height + 4)%24;
		cons.ipady = pady == 0 ? pady : (pady > 12) ? 24 - pady : -pady;
	}

	private void arrangeGrid(Container target) {
		if (target.getLayout() instanceof LogoGridBagLayout) {
			LogoGridBagLayout pLayout = (LogoGridBagLayout) target.getLayout();
			Component[] comps = target.getComponents();
			for (Component comp : comps) {
				GridBagConstraints cons = pLayout.layout.getConstraints(comp);
				arrangeComp(comp, cons);
				// GridBagLayout.getConstraints returns a copy, so the arranged copy must be stored
				// back or the changes are lost.
				pLayout.layout.setConstraints(comp, cons);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager2#getLayoutAlignmentX(java.awt.Container)
	 */
	public float getLayoutAlignmentX(Container target) {
		return layout.getLayoutAlignmentX(target);
	}
	

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager2#getLayoutAlignmentY(java.awt.Container)
	 */
	public float getLayoutAlignmentY(Container target) {
		return layout.getLayoutAlignmentX(target);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager2#invalidateLayout(java.awt.Container)
	 */
	public void invalidateLayout(Container target) {
		// Called from Container.invalidate, so every invalidation re-derives weights and padding
		// from current preferred sizes before the inner cache is dropped.
		arrangeWeight(target);
		arrangeGrid(target);
		// Only the outermost raster container is resized to its preferred size; a nested one is
		// sized by the padding its parent gives it in arrangePanel.
		if (target.getParent() == null
				|| !(target.getParent().getLayout() instanceof LogoGridBagLayout)) {
			target.setSize(layout.preferredLayoutSize(target));
		}
		layout.invalidateLayout(target);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
	 */
	public Dimension maximumLayoutSize(Container target) {
		return layout.maximumLayoutSize(target);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
	 */
	public void addLayoutComponent(String name, Component comp) {
		layout.addLayoutComponent(name, comp);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	public void layoutContainer(Container parent) {
		layout.layoutContainer(parent);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return layout.minimumLayoutSize(parent);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	public Dimension preferredLayoutSize(Container parent) {
		return layout.preferredLayoutSize(parent);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	public void removeLayoutComponent(Component comp) {
		layout.removeLayoutComponent(comp);
	}
	
	/**
	 * Finds the largest per-cell size among the parent's children, dividing each preferred size by
	 * its span, then rounds each side up to 24: a 100-pixel child spanning 2 columns gives 50,
	 * which becomes 72. Spans act as divisors, so they must be non-zero.
	 */
	private Dimension getCellDimension(Container parent){
		//遍历组件
		LogoGridBagLayout pLayout = ((LogoGridBagLayout) parent.getLayout());
		Integer childGridWidth = 0, childGridHeight = 0;//子布局占的总列数
		int maxWidth = 0, maxHeight = 0;
		HashMap<Integer, Integer> gridWidth = new HashMap<Integer, Integer>();//行作为key，列中占的格子数作为value
		HashMap<Integer, Integer> gridHeight = new HashMap<Integer, Integer>();//列作为key，行中占的格子数作为value
		for (Component comp : parent.getComponents()) {
			GridBagConstraints con = pLayout.layout.getConstraints(comp);
			Dimension d = comp.getPreferredSize();
			int width = d.width;
			int height = d.height;
			if (maxWidth < width / con.gridwidth){
				maxWidth = width / con.gridwidth;
			}
			if (maxHeight < height / con.gridheight){
				maxHeight = height / con.gridheight;
			}
			//列
			childGridHeight = gridHeight.get(con.gridx);
			if (childGridHeight != null){
				childGridHeight = childGridHeight + con.gridheight;
				gridHeight.put(con.gridx, childGridHeight);
			}
			else{
				gridHeight.put(con.gridx, con.gridheight);
			}
			//行
			childGridWidth = gridWidth.get(con.gridy);
			if (childGridWidth != null){
				childGridWidth = childGridWidth + con.gridwidth;
				gridWidth.put(con.gridy, childGridWidth);
			}
			else{
				gridWidth.put(con.gridy, con.gridwidth);
			}
		}
		childGridHeight = 0;
		childGridWidth = 0;
		int r;
		Iterator<Integer> iw = gridWidth.keySet().iterator();
		while (iw.hasNext()){
			r = gridWidth.get(iw.next());
			if (childGridWidth < r) childGridWidth = r;
		}
		Iterator<Integer> ih = gridHeight.keySet().iterator();
		while (ih.hasNext()){
			r = gridHeight.get(ih.next());
			if (childGridHeight < r) childGridHeight = r;
		}
		if (maxWidth % 24 != 0) maxWidth += (24 - maxWidth % 24);		
		if (maxHeight % 24 != 0) maxHeight += (24 - maxHeight % 24);		
		return new Dimension(maxWidth, maxHeight);
	}
	
	/**
	 * Pairs a component with its constraint copy so weights set on the copy can be written back;
	 * identity equality lets the set below store a child that is last in both row and column only
	 * once.
	 */
	private static class ComponentAndConstraints{
		Component comp = null;
		GridBagConstraints cons = null;
		
		public ComponentAndConstraints(Component comp, GridBagConstraints cons){
			this.comp = comp;
			this.cons = cons;
		}
		
		public Component getComponnet(){
			return this.comp;
		}
		
		public GridBagConstraints getConstraints(){
			return this.cons;
		}
	}
	
    /*
     *计算最后一列的组件的weightx为1，最后一行组件的weighty为1
     */
	private void arrangeWeight(Container parent){
		//遍歷組件，找出每一列最後一個、每一行最後一個組件
		LogoGridBagLayout pLayout = ((LogoGridBagLayout) parent.getLayout());
		// lastCol is keyed by row and keeps the child with the largest gridx; lastRow is keyed by
		// column and keeps the largest gridy. On equal positions the earlier child stays.
		HashMap<Integer, ComponentAndConstraints> lastCol = new HashMap<Integer, ComponentAndConstraints>();
		HashMap<Integer, ComponentAndConstraints> lastRow = new HashMap<Integer, ComponentAndConstraints>();
		ComponentAndConstraints lastColComp;
		ComponentAndConstraints lastRowComp;
		ComponentAndConstraints cac;
		for (Component comp : parent.getComponents()) {
			GridBagConstraints con = pLayout.layout.getConstraints(comp);
			cac = new ComponentAndConstraints(comp, con);
			//每列
			lastColComp = lastCol.get(con.gridy);
			if (lastColComp != null){
				if (con.gridx > lastColComp.getConstraints().gridx){
					lastCol.put(con.gridy, cac);
				}
			}
			else{
				lastCol.put(con.gridy, cac);
			}
			//每行
			lastRowComp = lastRow.get(con.gridx);
			if (lastRowComp != null){
				if (con.gridy > lastRowComp.getConstraints().gridy){
					lastRow.put(con.gridx, cac);
				}
			}
			else{
				lastRow.put(con.gridx, cac);
			}
		}
		//設置每列最後一個的weightx、每行最后一个的weighty
		ComponentAndConstraints cc;
		GridBagConstraints cons = null;
		Iterator<Integer> icc = lastCol.keySet().iterator();
		//最后一列
		while (icc.hasNext()){
			cc = lastCol.get(icc.next());
			cons = cc.getConstraints();
			cons.weightx = 1;
		}
		//最后一行
		icc = lastRow.keySet().iterator();
		while (icc.hasNext()){
			cc = lastRow.get(icc.next());
			cons = cc.getConstraints();
			cons.weighty = 1;
		}
		// Merges both maps so each changed copy is written back once; otherwise the weights would
		// live only on discarded copies.
		HashSet<ComponentAndConstraints> cacSet = new HashSet<ComponentAndConstraints>(lastCol.values());
		cacSet.addAll(lastRow.values());
		Iterator<ComponentAndConstraints> iccs = cacSet.iterator();
		while (iccs.hasNext()){
			cc = iccs.next();
			pLayout.layout.setConstraints(cc.getComponnet(), cc.getConstraints());
		}
	}
	
	private void arrangePanel(JPanel target, GridBagConstraints cons) {
		
		// Nested raster panels get their own constraints set first, before this panel's preferred
		// size is read.
		if (target.getLayout() instanceof LogoGridBagLayout) {
			this.arrangeWeight(target);
			this.arrangeGrid(target);
		}
		Container parent = target.getParent();
		if (parent.getLayout() instanceof LogoGridBagLayout) {
			Dimension cellDimension = target.getPreferredSize();
			int width = cellDimension.width;
			int height = cellDimension.height;
			
			Insets borderInsets = new Insets(0, 0, 0, 0);
			if (target.getBorder() != null){
				borderInsets = target.getBorder().getBorderInsets(target);
			}
			
			// With any fill other than NONE, the panel is measured against the common cell of its
			// siblings instead of its own preferred size.
			if (this.needCaculateCellDimension(cons)){
				cellDimension = getCellDimension(parent);
			}

			((LogoGridBagLayout) parent.getLayout()).layout.getConstraints(target);
			
			// Filling panels stretch to exactly their spanned cells: cell width 72, gridwidth 2
			// and preferred width 100 give ipadx 44, for 144.
			if (cons.fill == GridBagConstraints.BOTH || cons.fill == GridBagConstraints.HORIZONTAL){
				cons.ipadx = cons.gridwidth * cellDimension.width - width;
			}
			else{				
				// Non-filling panels round their width minus border insets up to 24: width 110
				// with 2-pixel borders leaves 10, so ipadx 14. An aligned panel is set to its
				// preferred width at once.
				int padx = (width - borderInsets.left - borderInsets.right)%24;
				cons.ipadx = padx == 0 ? 0 : 24 - padx;
				if (padx == 0){
					target.setSize(width, target.getSize().height);
				}			
			}
			
			// Height follows the same two rules as width.
			if (cons.fill == GridBagConstraints.BOTH || cons.fill == GridBagConstraints.VERTICAL){
				cons.ipady = cons.gridheight * cellDimension.height - height;
			}
			else{				
				int pady = (height - borderInsets.bottom - borderInsets.top)%24;
				cons.ipady = pady == 0 ? 0 : 24 - pady;
				if (pady == 0){
					target.setSize(target.getSize().width, height);
				}	
			}									
		}
	}
	
	private boolean needCaculateCellDimension(GridBagConstraints cons){
		return (cons.fill == GridBagConstraints.BOTH || cons.fill == GridBagConstraints.VERTICAL || cons.fill == GridBagConstraints.HORIZONTAL);
	}
}
