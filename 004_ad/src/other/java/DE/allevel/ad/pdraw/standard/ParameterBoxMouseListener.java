/*
 * Tracks the mouse over the parameter boxes of a zoomable drawing, swapping clock-image select
 * figures between an active and an inactive image as the pointer hovers over them. A click on a
 * hovered clock whose timer time is a Reference opens a popup listing time units. A double press
 * in that list writes the chosen unit into the timer, carries it to the warning timers of stairs
 * and comfort switch parameters (directly or behind a UDF item), marks the drawing modified and
 * redraws. Under the online test tool it also records the changed block's memory. Three fields
 * hold the shared state: the hovered figure, the figure whose popup is open, and a temporary
 * holder. changeSelectUnitFigure ignores the clicked figure, so that field is always cleared
 * before the figure is reset to its inactive image.
 */
package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.TimeUnitSelectionPanel;
import DE.allevel.ad.logo.model.AbstractTimer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.ZoomManager;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.ParameterBoxFigure;
import DE.allevel.ad.pdraw.figures.SelectTimeUnitFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as both motion and click listener; only mouseMoved and mouseClicked act, and the
 * nested DoubleClickHandler finishes the edit that mouseClicked starts.
 */
public class ParameterBoxMouseListener 
implements MouseMotionListener, MouseListener {
    /**
     * currentSelectFigure	the SelectTimeUnitFigure the mouse is currently over.
     * clickedSelectFigure	the SelectTimeUnitFigure that was clicked on.
     * tempSelectFigure		the temporary SelectTimeUnitFigure that substitutes
     * 						current selectFigure or clicked selectFigure
     * fPopupWindow			the PopupWindow
     */
    private SelectTimeUnitFigure currentSelectFigure = null;
    private SelectTimeUnitFigure clickedSelectFigure = null;
    private SelectTimeUnitFigure tempSelectFigure = null;
    private PopupWindow fPopupWindow = null;
    
    /**
     * Rebuilt on each popup-opening click; DoubleClickHandler reads the selection from this field,
     * not from the panel it was created with, so a later click changes which panel an older
     * handler reads.
     */
    private TimeUnitSelectionPanel timeUnitSelectionPanel;

    public void mouseDragged(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    	//nothing to do now...
    }

    public void mouseExited(MouseEvent event) {
    	//nothing to do now...
    }

    public void mousePressed(MouseEvent event) {
    	//nothing to do now...
    }

    public void mouseReleased(MouseEvent event) {
    	//nothing to do now...
    }

    public void mouseMoved(MouseEvent event) {
    	// Scales the raw event by the zoom percentage so its coordinates can be compared with
    	// figure geometry in model space.
    	event = new ScalableMouseEvent(event, getZoom());
    	ParameterBoxFigure parameterBoxFigure =
    		ParameterBoxManager.getInstance().findParameterBoxFigure(
    				new Point(event.getX(), event.getY()));
    	// Outside every box only the hover highlight is dropped; clickedSelectFigure is kept, so
    	// an open popup and its figure survive.
    	if (parameterBoxFigure == null) {
    		//mouse is not in the box
    		if (currentSelectFigure != null) {
    			changeSelectUnitFigure(currentSelectFigure, false);
    			currentSelectFigure = null;
    		}
    		return;
    	}
    	
    	Point mousePoint = new Point(event.getX(), event.getY());
    	SelectTimeUnitFigure figure = 
    		parameterBoxFigure.findTimeUnitSelectFigure(mousePoint);
    	if (figure != null) {
    		//mouse is at a clock image
    		if (clickedSelectFigure != null) {
    			//occur only if last mouse moveOver was at a
    			//another clock image or earlier.
    			if (!figure.equals(clickedSelectFigure)) {
    				//mouse is moved over another clock image
    				if (fPopupWindow != null) {
    					// Moving onto a different clock closes the open popup.
    					fPopupWindow.cancelPopupWindow();
    				}
    				// The clicked figure is parked in tempSelectFigure and cleared first, because
    				// changeSelectUnitFigure returns early for the figure equal to
    				// clickedSelectFigure and would otherwise leave it unchanged.
    				tempSelectFigure = clickedSelectFigure;
    				clickedSelectFigure = null;
    				changeSelectUnitFigure(tempSelectFigure, false);
    			}
    		}
    		
    		//switch from inactive to active or current selectFigure
    		if (currentSelectFigure == null) {
    			//mouse is not over another clock image
    			changeSelectUnitFigure(figure, true);
    			// First clock entered since the last exit: it was just switched to the active
    			// image above.
    			currentSelectFigure = figure;
    		} else if (!figure.equals(currentSelectFigure)) {
    			//mouse is moved over another clock image
    			changeSelectUnitFigure(figure, true);
        		// The new figure is activated before the old one is deactivated; both go through
        		// changeSelectUnitFigure, which skips whichever one is the clicked figure.
        		changeSelectUnitFigure(currentSelectFigure, false);
        		currentSelectFigure = figure;
        	}
    		return;
    	}
    		
    	//mouse is not over a clock image
    	if (currentSelectFigure != null) {
    		//mouse is moved out of a clock image
    		changeSelectUnitFigure(currentSelectFigure, false);
    		currentSelectFigure = null;
    	}
    }

    public void mouseClicked(MouseEvent event) {
    	
    	event = new ScalableMouseEvent(event, getZoom());
    	// A click with nothing hovered and no open popup figure is ignored.
    	if (currentSelectFigure == null && clickedSelectFigure == null) {
    		return;
    	}
    	
    	// Clicking off the clocks while a figure is still marked clicked resets that figure to
    	// inactive and ends the edit.
    	if (currentSelectFigure == null && clickedSelectFigure != null) {
    		// mouse is not hover a clock image but clicked has a clock image
    		tempSelectFigure = clickedSelectFigure;
    		clickedSelectFigure = null;
    		changeSelectUnitFigure (tempSelectFigure, false);
    		return;
    	}
    	
    	// The popup opens only when the timer's time is a Reference, and only then is the figure
    	// recorded as clicked.
    	if ( (currentSelectFigure.getItem().getTimer().getParamTime()) instanceof Reference )
		{
    		// Recording the clicked figure keeps its image from being reset by hover changes and
    		// tells DoubleClickHandler which timer to change.
    		clickedSelectFigure = currentSelectFigure;
    		LogoComfort editor = (LogoComfort) Application.getInstance().
    			getActiveApplicationSurface().getEditor();
    		// The timer's unit list is adjusted for the owning block parameter before the panel is
    		// built from it.
    		currentSelectFigure.getItem().getTimer().updateTimeUnitsForSpecialBlocks(
    			currentSelectFigure.getContainer().getBp());
    		
    		
    		ParameterItem pi = currentSelectFigure.getItem().getPi();
    		// For a UDF item the timer comes from the item's value and is adjusted against the
    		// parameter of the item it was exposed from.
    		if (pi instanceof UDFParameterItem) {
    			AbstractTimer timer = ((TimeValueProperties)(pi.getValue())).getTimer();
    			timer.updateTimeUnitsForSpecialBlocks((
    				(UDFParameterItem)pi).getSourceParameterItem().getParameter() );
    			timeUnitSelectionPanel = new TimeUnitSelectionPanel(
        				timer);
    		} else {
			timeUnitSelectionPanel = new
				TimeUnitSelectionPanel(
					currentSelectFigure.getItem().getTimer());
    		}
			fPopupWindow
				= new PopupWindow(editor.getWindow());
			timeUnitSelectionPanel.setRemidInfo(
				Language.getString(
					"dialog.selectTimeUnit.remindInfo",
					"Select time unit"));
			Rectangle boxRect = 
				currentSelectFigure.getContainer().displayBox();
    		Rectangle itemOffsetRect = currentSelectFigure.getItem().getArea();
			// Places the popup at the box's right edge, level with the item: a box at x 100, y 50,
			// width 80 with an item area at y 20 gives model point (180, 70), which is then
			// converted to display coordinates.
			Point popupPosition = 
				new Point(boxRect.x + boxRect.width, boxRect.y + itemOffsetRect.y);
        	
			popupPosition = 
				((LogoDrawingView) editor.view()).getZoomManager().
				convertModelToDisplayCoordinates(popupPosition);
        	fPopupWindow.getContentPane().add(timeUnitSelectionPanel);
            
        	// Shown over the drawing view with a fixed 120 by 100 size.
        	fPopupWindow.show((LogoDrawingView) editor.view(), 
            		new Rectangle(popupPosition, new Dimension(120, 100)));
        	
			// A new handler is added to the list on every popup-opening click.
			DoubleClickHandler doubleClickHandler = new DoubleClickHandler(fPopupWindow);
			timeUnitSelectionPanel.getTimeUnitList().addMouseListener(doubleClickHandler);
		}
    } // end of mouseClicked

    /**
     * Applies the unit chosen in the popup on a double press, using the outer clickedSelectFigure
     * and timeUnitSelectionPanel.
     */
    protected class DoubleClickHandler extends MouseAdapter {
        PopupWindow fPopupWindow;
  
        public DoubleClickHandler(PopupWindow popupWindow) {
            fPopupWindow = popupWindow;
        }
        public void mousePressed(MouseEvent e) {

            // Only a press with a click count of two or more commits the selection; single presses
            // just move the list selection.
            if (e.getClickCount() >= 2) {
            	//remember the old time unit to detect a modification
            	String oldTimeUnit = clickedSelectFigure.getItem().getTimer().getParamTime().getUnitKey();
            // The popup is approved before the model is changed.
            fPopupWindow.approvePopupWindow();
            	if (clickedSelectFigure.getItem().getTimer().getParamTime() instanceof Reference) {
            		// A fresh Reference keeps the same reference target but carries the newly
            		// selected unit.
            		Reference newValue = new Reference();

            		newValue.setTimeUnit(timeUnitSelectionPanel.getSelectItem());
            		newValue.setReference((
            			(Reference)clickedSelectFigure.getItem().getTimer().getParamTime()).getReference());
            		clickedSelectFigure.getItem().getTimer().setParamTime(newValue);

                    // keep the warning timers of stairs and comfort switches in the same time unit
                    BlockParameter blockParameter = 
                    	clickedSelectFigure.getItem().getPi().getParameter();
                    
                    // For a stairs switch both warning timers follow the edited timer's unit.
                    if (blockParameter instanceof StairsSwitchParameter) {
	                    Timer timer = 
	                		((StairsSwitchParameter)blockParameter).getTimerToWarning();
	                    changeTimerUnit(timer, 
	                			timeUnitSelectionPanel.getSelectItem());
	                    timer = 
	                    	((StairsSwitchParameter)blockParameter).getWarningTimer();
	                    changeTimerUnit(timer, 
	            				timeUnitSelectionPanel.getSelectItem());
                    } else if (blockParameter instanceof ComfortSwitchParameter) {
                    	// For a comfort switch the warning timers follow only when the edited
                    	// timer is the same object as the H timer.
                    	if( clickedSelectFigure.getItem().getTimer() == 
         					((ComfortSwitchParameter)blockParameter).getHTimer())
                    	{
	        				Timer timer = 
	        					((ComfortSwitchParameter)blockParameter).getTimerToWarning();
	        				changeTimerUnit(timer, 
	                			timeUnitSelectionPanel.getSelectItem());
	        				timer = 
	        					((ComfortSwitchParameter)blockParameter).getWarningTimer();
	        				changeTimerUnit(timer, 
	                				timeUnitSelectionPanel.getSelectItem());
                    	}
                    } else if (blockParameter instanceof UDFBlockParameter) {
	                    // A UDF item applies the same stairs and comfort rules to the parameter of
	                    // the item it exposes.
	                    UDFParameterItem udfItem = 
							(UDFParameterItem)clickedSelectFigure.getItem().getPi();
	                    BlockParameter sourceBPmp = udfItem.getSourceParameterItem().getParameter();
	                    if (sourceBPmp instanceof StairsSwitchParameter) {
	                    Timer timer = 
		                	((StairsSwitchParameter)sourceBPmp).getTimerToWarning();
		                changeTimerUnit(timer, 
		                		timeUnitSelectionPanel.getSelectItem());
		                timer = 
		                   	((StairsSwitchParameter)sourceBPmp).getWarningTimer();
		                changeTimerUnit(timer, 
		                		timeUnitSelectionPanel.getSelectItem());
	                    } 
						else if (sourceBPmp instanceof ComfortSwitchParameter) 
						{
	                    	if( clickedSelectFigure.getItem().getTimer() == 
	                    		((ComfortSwitchParameter)sourceBPmp).getHTimer())
	                    	{
		                    	Timer timer = 
		                			((ComfortSwitchParameter)sourceBPmp).getTimerToWarning();
		                		changeTimerUnit(timer, 
		                    			timeUnitSelectionPanel.getSelectItem());
		                		timer = 
		                			((ComfortSwitchParameter)sourceBPmp).getWarningTimer();
		                		changeTimerUnit(timer, 
		                				timeUnitSelectionPanel.getSelectItem());
	                		}
	                    }
					}
            	} else {
            		// A plain time keeps its high and low values and only takes the new unit key;
            		// unlike changeTimerUnit, the low value is not limited here.
            		int highValue = clickedSelectFigure.getItem().getTimer().getParamTime().getHighValue();
            		int lowValue = clickedSelectFigure.getItem().getTimer().getParamTime().getLowValue();
            		clickedSelectFigure.getItem().getTimer().setParamTime(
            			highValue, lowValue,
					timeUnitSelectionPanel.getSelectItem().getUnitKey() );
            	}

            	//if the time unit has changed, the project should be marked modified.
        	if (!oldTimeUnit.equals(
        		timeUnitSelectionPanel.getSelectItem().getUnitKey())) {
        		// Marking modified depends only on whether the unit key differs from the one
        		// captured before the change.
        		LogoComfort logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        		( (LogoDrawing)logoComfort.drawing() ).setModified(true);
        	}
            // replace the selectFigure with the changed unit
            	tempSelectFigure = clickedSelectFigure;
            	// Cleared before the call below, which would otherwise skip this figure because it
            	// equals clickedSelectFigure.
            	clickedSelectFigure = null;
            	changeSelectUnitFigure(tempSelectFigure, false); 
	            // Update Parameter Text for that Block
				BlockFigure blockFigure = (BlockFigure)tempSelectFigure.getContainer().container();
				Block block = blockFigure.getBlock();
				LogoComfort logoComfort = (LogoComfort) 
						Application.getInstance().getActiveApplicationSurface().
												  				getEditor();
				// refresh the Parameter Text for that Block
				blockFigure.parameterSet(block.getParameter(), block.getParameter().getParameterText());
             	// Invalidating the box and checking damage makes the view repaint the new clock
             	// image and text.
             	tempSelectFigure.getContainer().invalidate();
             	logoComfort.getView().checkDamage(); //force to redraw the FBD
				 	/**
					* Online test: changed, write back the changed Block.
					*/
				if (logoComfort.tool() instanceof OnlineTestTool) {
					// Only under the online test tool are the changed programme bytes recorded.
					this.recordChangedBlock4OnlineTest(block);
				}
            }	
        } // end of mousePressed

		/**
		 * A Reference gets its unit set in place; a plain time has its low value capped at the
		 * unit's maximum, so low 75 with a maximum of 59 becomes 59, while low 30 stays 30.
		 */
		private void changeTimerUnit(Timer timer, TimeUnit timeUnit) {
			TimeUnit value = timer.getParamTime();
			if (value instanceof Reference) {
				((Reference)value).setTimeUnit(timeUnit);
			} else {
				int highValue = value.getHighValue();
				int lowValue = 
					(value.getLowValue() > timeUnit.getLowMax().intValue()) ? 
							timeUnit.getLowMax().intValue() : value.getLowValue();
				timer.setParamTime(highValue, lowValue, timeUnit.getUnitKey());				
			}
		}
		
		/**
		 * The changedBlock has been changed for online test, need to recorded it,
		 * and write back to PLC if possible.
		 * 
		 * @param block
		 */
		private void recordChangedBlock4OnlineTest( Block block ) {
			// Keyed by block, so several exposed UDF items with the same root block record that
			// block only once.
			WiringDiagram wd = block.getWiringDiagram();
			Map<Block, Memory> blockMemoryMap = new HashMap<Block, Memory>();
			//if the block is UDF, record all the blocks behind its exposed parameters
			if( block instanceof UDFBlock ) {
				/*
				 * UDF block
				 */
				UDFBlockParameter UDFParameter = (UDFBlockParameter)block.getParameter();
				ParameterItemList exposedUDFParameters = UDFParameter.getExposedParameterItems();
				// Each exposed item's own parameter block is recorded, not the UDF block itself.
				for( int i = 0; i < exposedUDFParameters.size(); i++ ) {
					Block rootBlock = 
						( (ParameterItem) exposedUDFParameters.get( i ) ).getParameter().getBlock();
					blockMemoryMap.put( rootBlock, wd.getProgBytes( rootBlock ) );
				}
			} else {
				/*
				 * a standard block
				 */
				blockMemoryMap.put( block, wd.getProgBytes( block ) );
			}
			// Recording happens after all memories are read, one call per distinct block.
			for( Block blk : blockMemoryMap.keySet() ) {
				Memory memory = blockMemoryMap.get( blk );
				wd.recordChangedBlock( blk, memory );
			}
		}

    } //end inner class DoubleClickHandler

	/**
	 * Builds a replacement figure with the active or inactive image at the old figure's top-left,
	 * sharing its item and container, and swaps it into the container; null and the clicked figure
	 * are left as they are.
	 */
	public void changeSelectUnitFigure(SelectTimeUnitFigure figure, boolean isActived) {
		if (figure == null || figure.equals(clickedSelectFigure)) {
			return;
		}
		
		Image selctUnitImage;
		String imageName = (isActived) ? ParameterBoxFigure.UNIT_SEL_FIG__ACTIVE_PATH
				: ParameterBoxFigure.UNIT_SEL_FIG__UNACTIVE_PATH;	
		imageName = "/DE/allevel/ad/logo/images/" + imageName;
		selctUnitImage = Global.getImage(imageName);
		SelectTimeUnitFigure newSelectUnitFigure
			= new SelectTimeUnitFigure(
				selctUnitImage,
				imageName,
				new Point(figure.displayBox().x, figure.displayBox().y),
				figure.getItem(),
				figure.getContainer());
		figure.getContainer().replaceSelectFigure(
				figure, newSelectUnitFigure);
		figure.getContainer().invalidate();
        ( ( LogoDrawingView ) Application.getInstance()
                                    		  .getActiveApplicationSurface()
                                    		  .getEditor().getView() ).checkDamage(); 
	}
      
	/**
	 * Returns 100 while the editor has no view yet; otherwise the view's zoom percentage, used to
	 * scale mouse events.
	 */
	private int getZoom() {
		if (Application.getInstance().getActiveApplicationSurface().
				getEditor().getView() == null) return 100; //the zoom when opening
		
		ZoomManager zoomManager = 
			((LogoDrawingView)Application.getInstance().
			getActiveApplicationSurface().getEditor().getView()).
			getZoomManager();
		return zoomManager.getZoom();
	}
}
