package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.util.FigureXPositionComparator;
import DE.allevel.ad.pdraw.util.FigureYPositionComparator;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * aligns blocks on a vertical line if they are nearly positioned on a vertical line 
 * and aligns them horizontally
 *
 */
public class AlignBlocksAutomaticallyAction extends CompositeUndoableAction {
    
  /**
   * Strict less-than: right edges exactly 30 apart fall in different columns, and tops 50 apart in
   * different rows.
   */
  public static final int X_TOLERANCE = 30;
  public static final int Y_TOLERANCE = 50;
       
  /**
   * constructor - set the action properties
   */
  public AlignBlocksAutomaticallyAction() {
    putValue("Name","align automatically");
    putValue("textKey", "format.align.automatically" );
    putValue("SmallIcon", Global.getIcon("AlignAuto.gif"));
    putValue("ShortDescription", Language.getStringNoTilde("format.align.automatically", "align automatically"));    
  }
    
  /**
   * find the figures whose right side x-position is nearly at the same position as anchorFigure's
   * 
   * @param anchorFigure first found figure, used as a point of reference and baseline
   * @param figures vector with the figures to search
   * @return the figures in the same column as anchorFigure
   */
  public Vector getFiguresInColumn(Figure anchorFigure, Vector figures){
    
    Vector figuresInColumn = new Vector();
    Enumeration e = figures.elements();
    Figure f = null;
       
    while(e.hasMoreElements()){
      f = (Figure)e.nextElement();
//      we use the right side of the figure to determine, if it's in a column or not
      if(Math.abs((f.displayBox().x + f.displayBox().width) - (anchorFigure.displayBox().x + anchorFigure.displayBox().width)) < X_TOLERANCE){
        figuresInColumn.add(f);
      }
    }
    
    return figuresInColumn;
  }

  /**
   * find the figures whose top position is nearly at the same position as anchorFigure's
   * 
   * @param anchorFigure first found figure, used as a point of reference and baseline
   * @param figures vector with the figures to search
   * @return the figures in the same row as anchorFigure
   */
  public Vector getFiguresInRow(Figure anchorFigure, Vector figures){
    
    Vector figuresInRow = new Vector();
    Enumeration e = figures.elements();
    Figure f = null;
    
    while(e.hasMoreElements()){
      f = (Figure)e.nextElement();
//      we use the top side of the figure to determine, if it's in a row or not
      if(Math.abs(f.displayBox().getY() - anchorFigure.displayBox().getY()) < Y_TOLERANCE)
        figuresInRow.add(f);
    }
    
    return figuresInRow;
  }
  
  /**
   * helper function to move all blocks to a desired column position. 
   * this is achieved by aligning it at an x-position that is transferred here
   * 
   * @param figures vector of blocks that should be aligned
   * @param position position in x-direction where the blocks should align
   */
  public void moveToXPosition(Vector figures, int position){
    
    Enumeration e = figures.elements();
    Figure f = null;
    MoveFigureAction moveAction = null;
    while(e.hasMoreElements()){      
      f = (Figure)e.nextElement();      
      moveAction = new MoveFigureAction();
      moveAction.setOwner(getOwner());
      moveAction.setFigure(f);
      // Moves the right edge onto position: a right edge at 130 with position 150 moves by 20.
      moveAction.setMoveVector(new Dimension((position - (f.displayBox().x + f.displayBox().width)), 0));
      
      children.add(moveAction);
    }    
  }
  
  /**
   * 
   * helper function to move all blocks to a desired row position. 
   * this is achieved by aligning in an y-position that is transferred here
   * 
   * @param figures vector of blocks that should be aligned
   * @param position position in y-direction where the blocks should align
   */
  public void moveToYPosition(Vector figures, int position){
    
    Enumeration e = figures.elements();
    Figure f = null;
    MoveFigureAction moveAction = null;
    while(e.hasMoreElements()){
      f = (Figure)e.nextElement();      
      moveAction = new MoveFigureAction();
      moveAction.setOwner(getOwner());
      moveAction.setFigure(f);
      // Moves the top edge onto position.
      moveAction.setMoveVector(new Dimension(0, (position - f.displayBox().y)));
      
      children.add(moveAction);
    }
    
  }
  
  
  /**
   * @return false if no action to perform, true otherwise
   */
  @Override
  public boolean prepareAction() {

    // Cleared so that repeated preparation doesn't pile up moves.
    children.removeAllElements();
    
//    get all selected figures and put the BlockFigures in an vector
    DrawingView view = ((LogoComfort)getOwner()).view();
    Vector selectedBlockFigures = new Vector();
    Enumeration selectedFigures = view.selection().elements();
    Figure f = null;
    while(selectedFigures.hasMoreElements()){
      f = (Figure)selectedFigures.nextElement();
      // Only blocks take part; connections and other figures are ignored.
      if(f instanceof BlockFigure)      
        selectedBlockFigures.add(f);     
    }
    
//    don't do anything if no blocks are selected
    if(selectedBlockFigures.isEmpty()) 
        return false;
    
//    align horizontally
    Vector alignX = (Vector)selectedBlockFigures.clone();
    // Element 0 is the first block in the order of FigureXPositionComparator.
    Collections.sort(alignX, new FigureXPositionComparator());
    while(!alignX.isEmpty()){
      Figure leftMostFigure = (BlockFigure)alignX.elementAt(0);

      Vector columnFigures = getFiguresInColumn(leftMostFigure, alignX);
      Collections.sort(columnFigures, new FigureYPositionComparator());
      // Within that group, the first block in y-order becomes the anchor.
      Figure anchorFigure = (BlockFigure)columnFigures.elementAt(0);
      
      // The group is recomputed around the anchor because the tolerance is relative to it. Right
      // edges 100, 125 and 150 give {100, 125} around 100, but all three around 125.
      columnFigures = getFiguresInColumn(anchorFigure, alignX);
      moveToXPosition(columnFigures, (anchorFigure.displayBox().x + anchorFigure.displayBox().width));            

      // The anchor is always in its own group, so each pass removes at least one block and the
      // loop ends. Removed blocks are not aligned again horizontally.
      alignX.removeAll(columnFigures);
    }
    
//  align vertically
    Vector alignY = (Vector)selectedBlockFigures.clone();
    Collections.sort(alignY, new FigureYPositionComparator());
    while(!alignY.isEmpty()){
      Figure upMostFigure = (BlockFigure)alignY.elementAt(0);

      Vector rowFigures = getFiguresInRow(upMostFigure, alignY);      
      Collections.sort(rowFigures, new FigureXPositionComparator());
      Figure anchorFigure = (BlockFigure)rowFigures.elementAt(0);

      // Recomputed around the anchor for the same reason as the column grouping.
      rowFigures = getFiguresInRow(anchorFigure, alignY);      
      moveToYPosition(rowFigures, anchorFigure.displayBox().y);
      

      // The anchor is always in its own row, so the loop ends.
      alignY.removeAll(rowFigures);
    }       
    
    return super.prepareAction();
  }
  
  
}
