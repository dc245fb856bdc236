/*
 * Lays out a vertical stack of StandardTreePalettePanel children mostly by adjusting the bounds
 * they already have, falling back to BoxLayout on the first layout or when the height changes
 * while every palette is maximized. layoutContainer totals current heights, stored tree heights
 * and title and splitter heights, counts palettes that are not maximized, then compares the total
 * with the container's inner height. A loss is spread over maximized palettes in proportion to
 * their stored tree heights. A gain goes entirely to the first maximized palette, pushing down the
 * palettes chained below it. After any height change, every stored tree height is rewritten so the
 * next resize starts from current proportions.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PaletteContainerBoxLayout extends BoxLayout{
	
	private static final long serialVersionUID = 5173609367672732457L;

	public PaletteContainerBoxLayout(Container target, int axis) {
		super(target, axis);
	}
	
	public void layoutContainer(Container target){
		
		int miniComs = 0;
		int oldTargetHeight = 0;
		int oldWidth = 0;
		int totalOldTreeHeight = 0;
		int totalNonTreeHeight = 0;
		
		
		int newWidth = target.getWidth() - target.getInsets().right- target.getInsets().left;
		int targetHieght = target.getHeight()- target.getInsets().top- target.getInsets().bottom;
		
		// Needs at least one child, and every child must be a StandardTreePalettePanel, because
		// each is cast without a check.
		StandardTreePalettePanel maxPalette = (StandardTreePalettePanel)target.getComponent(0);
		
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
			
			if(maxPalette.getHeight() < palette.getHeight())
				maxPalette = palette;
			
			oldTargetHeight += palette.getHeight();
			
			totalOldTreeHeight += palette.getOldTreePanelHeight();
			
			totalNonTreeHeight += palette.getTitlePanel().getHeight();
			
			JPanel splitterPanel = palette.getSplitter();
			
			if(splitterPanel!= null)
				totalNonTreeHeight += splitterPanel.getHeight();
			
			if(!palette.isMaximized())
				miniComs ++;
			
		}
		
		// The tallest palette's width stands for the width the stack had before this pass.
		oldWidth = maxPalette.getWidth();
				
		// With no palette maximized nothing moves: stored tree heights are rescaled to the new
		// inner height and widths updated.
		if(miniComs == target.getComponentCount()){
			setAllOldHeightWithMinimizePalette(target, totalOldTreeHeight, totalNonTreeHeight);

			if(oldWidth!= newWidth)
				resetAllPaletteWidth(target, newWidth);
			
			return;
		}
		
		// A zero total means no child has been sized yet.
		if(oldTargetHeight==0)
			// called probably only once, at the start
			super.layoutContainer(target);
		else if(oldTargetHeight > targetHieght){
			// we need to shrink palette size.
			if(miniComs == 0 || miniComs == target.getComponentCount()){
				super.layoutContainer(target);				
				
			}else {

				
				// For example, children totalling 500 in a 420-high area give a move of 80 to take
				// from the maximized palettes.
				int move = oldTargetHeight - targetHieght;
			
				reducePaletteContainer(target, move, newWidth, oldWidth);				
			}
			
			// we save all the current tree pane size in case in need to be restored back, when the height of the 
			// container get bigger than before
			resizePaletteTreeOldHeight(target, miniComs, totalOldTreeHeight,totalNonTreeHeight );

		}else if (oldTargetHeight < targetHieght){
			// we need to enlarge palette
			
			if(miniComs== 0)
				super.layoutContainer(target);
			else{
				// Never null here, because the early return guarantees at least one palette is
				// maximized.
				StandardTreePalettePanel firstMaxmizedPalette = getFirstMaxmizedPalette(target);
				
				int move = targetHieght - oldTargetHeight;
								
				enlargePaletteContainer(firstMaxmizedPalette, move, newWidth, oldWidth);			
			}
							
			resizePaletteTreeOldHeight(target, miniComs, totalOldTreeHeight,totalNonTreeHeight );
		}else if (oldTargetHeight == targetHieght && newWidth != oldWidth){
			// same height, just different width.
			resetAllPaletteWidth(target, newWidth);
		}
		
	}

	private void resetAllPaletteWidth(Container target, int newWidth) {
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
			
			palette.setBounds(palette.getX(), palette.getY(), newWidth, palette.getHeight());
			
		}
	}

	/**
	 * Positions above the grown palette are unchanged, so those palettes reached through
	 * getAbovePalette only take the new width.
	 */
	private void enlargePaletteContainer(StandardTreePalettePanel palette, int move, int newWidth, int oldWidth) {
		resizePalette(palette, move, newWidth);
		
		moveDownContinusPalette(palette, move, newWidth);
		
		if(newWidth != oldWidth)
			resetAbovePaletteWidth(palette, newWidth);
		
	}

	private void resetAbovePaletteWidth(StandardTreePalettePanel palette,int newWidth) {
		StandardTreePalettePanel abovePalette = palette.getAbovePalette();
		while(abovePalette != null){			
			abovePalette.setBounds(abovePalette.getX(), abovePalette.getY(), newWidth, abovePalette.getHeight());
			abovePalette = abovePalette.getAbovePalette();
		}
	}

	private void moveDownContinusPalette(StandardTreePalettePanel palette,
			int move, int newWidth) {
		StandardTreePalettePanel nextPalette = palette.getContinuousPalette();
		while(nextPalette!= null){
			
			// move down the next palette
			nextPalette.setBounds(nextPalette.getX(), nextPalette.getY()+move, newWidth, nextPalette.getHeight());
			// Each shifted palette is validated so its own children follow the new bounds.
			nextPalette.validate();
			
			nextPalette = nextPalette.getContinuousPalette();
		}
		
	}

	/**
	 * Grows the tree pane and the palette by move and lowers the splitter by the same amount so it
	 * stays under the taller tree.
	 */
	private void resizePalette(StandardTreePalettePanel palette, int move, int newWidth) {
		JScrollPane contentPanel = palette.getTreePanel();
		contentPanel.setBounds(contentPanel.getX(), contentPanel.getY(), newWidth, contentPanel.getHeight()+move);
		contentPanel.setPreferredSize(contentPanel.getSize());
		contentPanel.validate();
		
		JPanel splitterPanel = palette.getSplitter();
		if(splitterPanel != null){
			splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY() + move, newWidth, splitterPanel.getHeight());
		}
		
		palette.setBounds(palette.getX(), palette.getY(), newWidth, palette.getHeight()+move);
		palette.validate();
	}

	/**
	 * Returns null when no child is maximized.
	 */
	private StandardTreePalettePanel getFirstMaxmizedPalette(Container target) {
		StandardTreePalettePanel firstMaxmizedPalette = null;
		for(int i = 0; i < target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);

			if(palette.isMaximized()){
				firstMaxmizedPalette = palette;
				break;
			}
		}
		return firstMaxmizedPalette;
		
	}

	/**
	 * With every palette maximized, tree heights are measured from the actual children; otherwise
	 * they are rescaled proportionally.
	 */
	private void resizePaletteTreeOldHeight(Container target, int miniComs,
			int totalOldTreeHeight, int totalNonTreeHeight) {
		if(miniComs==0 )
			setAllOldHeightWithoutMinimizePalette(target);
		else 
			setAllOldHeightWithMinimizePalette(target,totalOldTreeHeight, totalNonTreeHeight);
	}

	/**
	 * Divides the inner height, minus titles and splitters, among all palettes in proportion to
	 * their stored tree heights, truncating each share. The last palette takes the remainder so
	 * the shares add up exactly; for example, 300 available with stored 100, 50 and 50 gives 150,
	 * 75, then 75.
	 */
	private void setAllOldHeightWithMinimizePalette(Container target,int totalOldTreeHeight, int totalNonTreeHeight ) {
		int totalHeight = target.getHeight()- target.getInsets().top- target.getInsets().bottom - totalNonTreeHeight;
		int usedOldHeight = 0;
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
			
			if(i != target.getComponentCount()-1 ){
				Float tmp = (float)(totalHeight * palette.getOldTreePanelHeight())/ totalOldTreeHeight;
				int oldHeight = tmp.intValue();
				palette.setOldTreePanelHeight(oldHeight);
				
				usedOldHeight  += oldHeight;
			}else{
				palette.setOldTreePanelHeight(totalHeight - usedOldHeight);
			}
		}
	}

	/**
	 * A palette's tree height is its height minus the heights of its children that are not
	 * JScrollPane.
	 */
	private void setAllOldHeightWithoutMinimizePalette(Container target) {
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
			
			int nonTreeHight = 0;
			for(int k = 0; k<palette.getComponentCount(); k++){
				Component child =  palette.getComponent(k);
				
				if(!(child instanceof JScrollPane)){
					nonTreeHight+= child.getHeight();	
				}
			}
			
			// keep old tree panel height
			int oldHeight = palette.getHeight()-nonTreeHight;
			palette.setOldTreePanelHeight(oldHeight);
		}
	}


	/**
	 * Walks palettes top to bottom. Each one is lifted by the amount already removed above it.
	 * Each maximized palette except the last child loses a share of totalMove proportional to its
	 * stored tree height, and the last child loses the rest. For example, totalMove 80 with
	 * maximized trees of 300 and 100 removes 60 from the first, then lifts the second by 60 and
	 * removes 20.
	 */
	private void reducePaletteContainer(Container target, int totalMove, int newWidth, int oldWidth) {
		
		int totalOldTreeHeight = 0;
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
			
			// Only maximized palettes count toward the divisor, since only they give up height.
			if(palette.isMaximized())
				totalOldTreeHeight += palette.getOldTreePanelHeight();
		}
		
		
		int nextMove = 0;
		// now reduce the first several palette if it is maximized
		for(int i = 0; i< target.getComponentCount(); i++){
			StandardTreePalettePanel palette = (StandardTreePalettePanel)target.getComponent(i);
						
			if(!palette.isMaximized()){
				moveUpPalette(palette, nextMove, newWidth);
			}else{
				// Maximized palettes are lifted here because reduceMaximumPaletteUp keeps the top
				// edge.
				palette.setLocation(palette.getX(), palette.getY() - nextMove);
				int move = 0;
				if(i != target.getComponentCount()-1 ){
					Float tmp = (float)(totalMove * palette.getOldTreePanelHeight())/ totalOldTreeHeight;
					move = tmp.intValue();
					
					reduceMaximumPaletteUp(palette, move, newWidth);
					
				}else{
					reduceMaximumPaletteUp(palette, totalMove - nextMove, newWidth);
				}
				
				nextMove  += move;
			}
		}
	}
	
	/**
	 * Does nothing when nothing above has shrunk, so the width is not updated either. Otherwise
	 * the height is kept while the palette and its splitter are lifted.
	 */
	private void moveUpPalette(StandardTreePalettePanel palette, int move, int newWidth){
		if(move != 0){
			JScrollPane treePanel = palette.getTreePanel();
			treePanel.setBounds(treePanel.getX(), treePanel.getY(), newWidth, treePanel.getHeight());
			
			StandardTreePalettePanel.SplitterPanel splitterPanel = palette.getSplitter();
			if(splitterPanel != null){
				splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY()- move, newWidth, splitterPanel.getHeight());
			}
			
			palette.setBounds(palette.getX(), palette.getY()- move, newWidth, palette.getHeight());
			palette.validate();
		}
	}


	/**
	 * Keeps the palette's top edge while shortening the tree pane and the palette by move. The
	 * splitter rises by move to stay under the tree, and the tree pane's preferred size is pinned
	 * to its new size.
	 */
	private void reduceMaximumPaletteUp(StandardTreePalettePanel palette,
			int move, int newWidth) {
		JScrollPane treePanel = palette.getTreePanel();
		treePanel.setBounds(treePanel.getX(), treePanel.getY(), newWidth, treePanel.getHeight()-move);
		treePanel.setPreferredSize(treePanel.getSize());
		treePanel.validate();
		
		StandardTreePalettePanel.SplitterPanel splitterPanel = palette.getSplitter();
		if(splitterPanel != null){
			splitterPanel.setBounds(splitterPanel.getX(), splitterPanel.getY()- move, newWidth, splitterPanel.getHeight());
		}
		
		palette.setBounds(palette.getX(), palette.getY(), newWidth, palette.getHeight()-move);
		palette.validate();
	}


}
