/*
 * Places blocks, chosen from a toolbar of block buttons, into a wiring diagram. The block-group
 * constructor builds the toolbar recursively, and pressing a button stores the block's class name,
 * plus the file path for UDF blocks, through setClassName. activate attaches the toolbar, enables
 * each button by resource availability and registers for resource changes; deactivate hides the
 * toolbar and unregisters. On mouseDown the tool hands the press to a connection tool over
 * connector figures or to a selection tool over an existing block, or else creates the block and
 * inserts it through the editor's InsertBlockAction. mouseDrag and mouseUp forward to that chosen
 * interactor, and mouseUp then clears it.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureEnumerator;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.action.SubstituteBlockAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.util.BlockJButton;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.UDFLeftConnectorFigure;
import DE.allevel.ad.udf.UDFRightConnectorFigure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ImageBlockTool extends LogoAbstractTool implements UsedResourcesChangedListener  {

	/**
	 * Set true by activate and false by deactivate; read through isActiveTool.
	 */
	private boolean fActiveTool;
	/**
	 * Null until a block button is pressed; mouseDown does nothing while it is null.
	 */
	protected String fClassName;
	protected boolean fIsUDFBlock;

	protected class BlockButtonActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      blockButtonPressed((BlockJButton)e.getSource());
    }

  }
	
	/**
	 * Non-null only while a UDF block is selected; mouseDown uses it to load that block.
	 */
	protected String fFilePath = null;

  protected BlockGroup fBlockGroup;

  private HideableToolBar fBlockToolBar;

  private ButtonGroup fBlockButtonGroup;
  
  /**
   * Sub-tool chosen on mouseDown that receives the following drag and up events; mouseUp resets it
   * to null.
   */
  protected MouseInteractor fInteractor;
  /**
   * One instance is reused for every press on a connector, and it also receives every mouseMove.
   */
  protected BlockConnectionTool fConnectionInteractor = 
  	new BlockConnectionTool(new FixedElbowConnection());

	private BlockButtonActionListener fBlockButtonActionListener;
	
	/**
	 * Leaves the block group and toolbar unset; getBlockToolBar creates an empty toolbar on first
	 * use.
	 */
	public ImageBlockTool() {
		super();
		fCursorName = "BlockToolCursor";
		fBlockButtonGroup = new ButtonGroup();
	}
		
  public HideableToolBar getBlockToolBar() {
    if (fBlockToolBar == null)
      fBlockToolBar = new HideableToolBar();
    return fBlockToolBar;
  }
  
  /**
   * The toolbar starts hidden and non-floatable; editorActivated makes it visible.
   */
  public ImageBlockTool(BlockGroup blockGroup) {
    super();
    fCursorName = "BlockToolCursor";
    fBlockGroup = blockGroup;
    fBlockToolBar = new HideableToolBar();
    fBlockToolBar.setTitle(Language.getString("toolbar.title.block", "Blocks"));
    fBlockToolBar.setVisible(false);
    fBlockToolBar.setFloatable(false);
    CSH.setHelpIDString(fBlockToolBar, "toolbar.blocks");

    fBlockButtonGroup = new ButtonGroup();
    addBlocks(blockGroup, fBlockButtonGroup, fBlockToolBar);
  }
  
  protected void selectFirstBlockButton() {
  	Enumeration blockButtons = fBlockButtonGroup.getElements();
    if (blockButtons.hasMoreElements()) {
      BlockJButton first = (BlockJButton)blockButtons.nextElement();
      // doClick fires the button's action listener, so the first button added becomes the current
      // block.
      first.doClick();
    }
  }
  
  // Adds the group's blocks recursively; separates adjacent non-empty visible sub-groups.
  private boolean addBlocks(BlockGroup blockGroup, ButtonGroup buttonGroup, HideableToolBar blockToolBar) {
    Iterator iter = blockGroup.getBlocks().iterator();
    boolean blocksInserted = false;
    Object previousElement = null;
    boolean previousBlocksInserted = false;
    while (iter.hasNext()) {
      Object element = iter.next();
      if (element instanceof BlockGroup) {
        // A separator goes only between two consecutive sub-groups when the earlier one produced
        // buttons and the current one is visible. For example, group A with 2 buttons followed by
        // visible group B gives A | B, while a plain block between them gives no separator.
        if ( previousElement instanceof BlockGroup && 
              previousBlocksInserted && 
              ((BlockGroup) element).getBlockGroupVisible())
          blockToolBar.addSeparator();
        previousBlocksInserted = addBlocks((BlockGroup) element, buttonGroup, blockToolBar);
      } else {               
        previousBlocksInserted = addBlock((Block) element, buttonGroup, blockToolBar);
      }
      // True once any block in this group or its sub-groups has produced a button.
      blocksInserted = blocksInserted || previousBlocksInserted;
      previousElement = element;
    }
    return blocksInserted;
  }
  
  private boolean addBlock(Block block, ButtonGroup buttonGroup, HideableToolBar blockToolBar) {
  	BlockJButton blockButton = createBlockJButton(block);
      // A subclass can leave a block out of the toolbar by returning null from createBlockJButton.
      if (blockButton != null) {
        buttonGroup.add(blockButton);
        String helpID = block.getLanguageKey();
        CSH.setHelpIDString(blockButton, helpID);
        LogoHelp.enableHelpOnButton(blockButton, helpID);
        blockToolBar.add(blockButton);
        blockButton.addActionListener(getBlockButtonActionListener());
        return true;
      }
      return false;
  }

	private BlockButtonActionListener getBlockButtonActionListener() {
    // A single listener instance is shared by all block buttons.
    if (fBlockButtonActionListener == null)
      fBlockButtonActionListener = new BlockButtonActionListener();
    return fBlockButtonActionListener;
  }

  protected void blockButtonPressed(BlockJButton blockJButton) {
    setClassName(blockJButton.getBlock());
  }

  public void activate(DrawingView view) { 
    super.activate(view);
    setActiveTool(true);
    view.setCursor(getCursor());
    setComponentInApplication(view);
    
    // Availability is checked before the listener is registered, so the buttons are correct even
    // before the first change event.
    checkBlockAvailability(((LogoDrawing)view.drawing()).getWiringDiagram());
    ((LogoDrawing)view.drawing()).getWiringDiagram().addUsedResourcesChangedListener(this);
    
    // A first block is selected only when nothing is chosen, so an earlier choice survives
    // reactivation.
    if (fBlockButtonGroup.getSelection() == null)
      selectFirstBlockButton();
    
  }

  protected void setComponentInApplication(DrawingView view) {
    InternApplicationSurface comparePanel = getComparePanel((LogoDrawingView)view);
    // Inside a compare surface the toolbar belongs to that surface; otherwise it goes into the
    // application's "Block" toolbar panel at the south edge.
    if (comparePanel != null)
      comparePanel.setBlockToolBar(fBlockToolBar);
    else{
      JComponent c = Application.getInstance().getWindowManager().initToolbarPanel("Block", BorderLayout.SOUTH);
      c.add(fBlockToolBar);     
    }
  }

  public void checkBlockAvailability(WiringDiagram wiringDiagram) {
    Enumeration blockButtons = fBlockButtonGroup.getElements();
    
    while (blockButtons.hasMoreElements()) {
      BlockJButton blockButton = (BlockJButton)blockButtons.nextElement();
      // usedResourcesChanged reruns this loop, so a button is enabled only while its block's
      // resources are available in this diagram.
      blockButton.setEnabled(blockButton.getBlock().isResourceAvailable(wiringDiagram));
    }
  }
  
  protected BlockJButton createBlockJButton(Block block) {
    return new BlockJButton(block);
  }
  
  public void deactivate (DrawingView view) {
    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(false);
    }
    setActiveTool(false);
    
    ((LogoDrawing)view.drawing()).getWiringDiagram().removeUsedResourcesChangedListener(this);

  }

  protected String getInsertActionString() {
    return "InsertBlockAction";
  }
  
	protected boolean isInsertable(MouseEvent evt, int x, int y, DrawingView view) {
		// The enabled state of the selected button, kept by checkBlockAvailability, decides
		// whether insertion is allowed.
		return fBlockButtonGroup.getSelection().isEnabled();
  }

  public void mouseDown(MouseEvent e, int x, int y, DrawingView view) { 
    if (fClassName == null)
			return;

		if (SwingUtilities.isRightMouseButton(e))
			return;

    // Without a coarse grid, shift the insert point so the block is placed around the cursor.
    if (!(view.getConstrainer() instanceof LogoGridConstrainer) || ((LogoGridConstrainer)view.getConstrainer()).getStepX()<40) {		
      // Example: with a 20-step grid, a click at (100, 100) inserts at (88, 85); with a step of 40
      // or more the point is left unchanged.
      x -=12;
      y -= 15;  
    }
      
    // The hit test uses the raw event position, not the shifted x and y.
    Figure insideFigure = view.drawing().findFigureInside( e.getX(), e.getY() );
    if (insideFigure != null && (insideFigure instanceof BlockConnectorOwner
    		||  insideFigure instanceof UDFLeftConnectorFigure 
    		||  insideFigure instanceof UDFRightConnectorFigure)) {
    	fInteractor = fConnectionInteractor;
    	fInteractor.mouseDown(e, x, y, view);
    } else if (testInputArea(x, y, view)) {
    	Figure figure = view.drawing().findFigure(e.getX(), e.getY());
    	if (figure instanceof BlockFigure) {
    		fInteractor = new LogoSelectionTool();
        fInteractor.mouseDown(e, x, y, view);
    	} else if(e.getClickCount() == 2) {
    		handleDoubleClicked(e, view);
    	}
    	return;
    	
    } else if (isInsertable(e, x, y, view)) {
			try {
				LogoDrawing drawing = (LogoDrawing)view.drawing();
				WiringDiagram wDiagram = drawing.getWiringDiagram();
        Block block = null;
        
        // Ordinary blocks are created from the class name. UDF blocks are loaded from fFilePath,
        // and an IOException from that load is caught below and printed.
        if (!fIsUDFBlock) 
          block = Block.createInstanceForName(fClassName, wDiagram);
        else 
					block = UDFFactory.instance().getUDFBlock(wDiagram, fFilePath, false);
				
				ActionManager actionManager = ((Editor)view.editor()).getActionManager();
				InsertBlockAction insertAction = (InsertBlockAction) 
          actionManager.getActionFactory().getAction(getInsertActionString());
				
        Figure insertedFigure = getBlockFigure(block, new Point(x, y));
        
				// With a constrainer, the figure's alignment anchor is moved onto the point so the
				// block snaps to it.
				if (view.getConstrainer() != null) {
					insertedFigure.moveAlignmentAnchorTo(new Point(x, y));
				}
				
				// The insert action is taken from the action manager's factory by the name
				// getInsertActionString returns, and it is then invoked with the new figure.
				insertAction.setBlockFigure(insertedFigure);
        actionManager.invokeAction(insertAction);
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
  }
  
  protected BlockFigure getBlockFigure(Block block, Point p) {
    if (block instanceof UDFBlock)
      return new UDFBlockFigure((UDFBlock) block, p);
    else
      return new BlockFigure(block, p);  
  }

  public void mouseUp (MouseEvent e, int x, int y, DrawingView view) {
  	// The selection is cleared on every release except a popup trigger.
  	if (!e.isPopupTrigger()) {
			view.clearSelection();
		}
		if (fInteractor != null) {
    	fInteractor.mouseUp(e, x, y, view);
    	// Clearing the interactor makes the next press choose again.
    	fInteractor = null;
    } else if (testInputArea(x, y, view)) {
      view.setCursor(Cursor.getDefaultCursor());
    } else {
    	setCursor(fCursor);
    }

  }

  /**
   * Acts only on a block figure at the point. After the user confirms, a block of the current
   * class name is created, and any exception ends the call without a change. The substitution
   * itself runs through a SubstituteBlockAction invoked by the editor's action manager.
   */
  protected void replaceFigure(int x, int y, DrawingView view) {
    Figure f = view.drawing().findFigure(x, y);
    if (!(f instanceof BlockFigure))
    	return;
    
    int rw = JOptionPane.showConfirmDialog(
    	(Component)view, 
      "An der angegebenen Position befindet sich bereits ein Block.\nSoll dieser Block ersetzt werden?",
      "Block ersetzen?",
      JOptionPane.YES_NO_OPTION);
    if (rw != JOptionPane.YES_OPTION)
    	return;
    
    LogoDrawing drawing = (LogoDrawing)view.drawing();
		WiringDiagram wDiagram = drawing.getWiringDiagram();
    Block newBlock = null;
    try {
      newBlock = Block.createInstanceForName(fClassName, wDiagram);
    } catch (Exception e) {
      return;
    }
    SubstituteBlockAction substitueBlockAction = new SubstituteBlockAction();
  	substitueBlockAction.setOwner((Editor)view.editor());
    substitueBlockAction.setOldBlockFigure((BlockFigure)f);
    substitueBlockAction.setNewBlock(newBlock);
    ((LogoComfort)view.editor()).getActionManager().invokeAction(substitueBlockAction);
  	
  }

  /**
   * The UDF flag and file path are always reset together, so a later regular block never keeps a
   * stale path.
   */
  public void setClassName(Block blk) {
    fClassName = blk.getClassName();
		if (blk instanceof UDFBlock) {
			fIsUDFBlock = true;
			fFilePath = ((UDFBlock)blk).getUDFFilePath();
		} else {
			fIsUDFBlock = false; 
			fFilePath = null;
		}
	}

	// Returns true if a new block may not be placed at the given position.
	protected boolean testInputArea(int x, int y, DrawingView view) {
    // The point is first snapped to the grid, so the probe covers the spot where the block would
    // actually land.
    if (((LogoDrawingView)view).getConstrainer() instanceof LogoGridConstrainer) {
      Point constraintPoint = ((LogoGridConstrainer)((LogoDrawingView)view).getConstrainer()).constrainPoint(new Point(x, y));
      x = constraintPoint.x;
      y = constraintPoint.y;
    }
    
		boolean retValue = false;
		// The probe rectangle is 24 wide and 33 high from the (snapped) point.
		int imageWidth = 7 * 24 / 7;
		int imageHeight = 33;
		Vector intersected = ((LogoDrawing)view.drawing()).getFiguresIntersectRectangle(
			new Rectangle(x, y, imageWidth, imageHeight));
    FigureEnumeration fEnum = new FigureEnumerator(intersected);
		int ignoreFigureCounter = 0;
    
		while (fEnum.hasMoreElements()) {
      Figure f = fEnum.nextFigure();
      // Connections, page lines and UDF edit figures do not count as occupying the area.
      if (f instanceof FixedElbowConnection
      		|| f instanceof PageLineFigure
					|| f instanceof EditUDFFigure) {
				ignoreFigureCounter++;
			}
		}

		// Example: 3 intersected figures, 2 of them ignored, means occupied. When all are ignored,
		// a UDF drawing lets the view decide through canHoldFiugre; any other drawing counts as
		// free.
		if (intersected.size() > ignoreFigureCounter) {
			retValue = true;
		} else if (view.drawing() instanceof LogoDrawingUDF) {
			if (((LogoDrawingViewUDF)view).canHoldFiugre(new Point(x, y))) {
				retValue = false;
			}
			else {
				retValue = true;
			}
		}
		return retValue;
	}

  public void usedResourcesChanged(WiringDiagram wiringDiagram) {
    checkBlockAvailability(wiringDiagram);
  }
  
  public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
    super.mouseMove(evt, x, y, view);
    
    // Shows the default cursor over occupied areas and the tool cursor elsewhere.
    if (testInputArea(x, y, view)) {
      view.setCursor(Cursor.getDefaultCursor());
    } else {
      view.setCursor(fCursor);
    }
    
    fConnectionInteractor.mouseMove(evt, x, y, view);
  }

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		if (fInteractor != null) {
			fInteractor.mouseDrag(e, x, y, view);
		}
	}

  protected boolean isActiveTool() {
    return fActiveTool;
  }
  
  public void editorActivated(Editor editor) {
    super.editorActivated(editor);
    
    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(true);
      // Each editor activation adds the toolbar to the "Block" panel returned by initToolbarPanel.
      JComponent c = Application.getInstance().getWindowManager().initToolbarPanel("Block", BorderLayout.SOUTH);
      c.add(fBlockToolBar);
    }
  }
  
  public void editorDeactivated(Editor editor) {
    super.editorDeactivated(editor);
    
    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(false);
      // The toolbar's parent panel is removed from the view panel, which undoes the add done in
      // editorActivated.
      if (fBlockToolBar.getParent() != null)
        Application.getInstance().getWindowManager().getViewPanel().remove(fBlockToolBar.getParent());
    }
  }
  
  protected void setActiveTool(boolean activeTool) {
    fActiveTool = activeTool;
  }
  
  /**
   * Nearest InternApplicationSurface ancestor of the view, or null when the view is not inside
   * one.
   */
  private InternApplicationSurface getComparePanel(LogoDrawingView view) {
    return (InternApplicationSurface) 
    SwingUtilities.getAncestorOfClass(InternApplicationSurface.class, view);
  }
}
