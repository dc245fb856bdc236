/*
 * Highlights the time-unit selector under the mouse in a parameter box and, on a click, opens a
 * popup list to pick a new time unit for that timer. Three fields share the state:
 * currentSelectFigure is the hovered selector, clickedSelectFigure is the one whose popup is open,
 * and tempSelectFigure briefly holds a released clicked figure so it can be redrawn as inactive.
 * mouseMoved keeps the hover highlight current and cancels an open popup when the pointer reaches
 * a different selector. mouseClicked builds the panel and popup and attaches a DoubleClickHandler.
 * A double-click in the list applies the unit to the timer and to linked warning timers, marks the
 * drawing modified, refreshes the block figure, and under the online test tool records the block's
 * program bytes. Mouse coordinates are first rescaled by the active view's zoom.
 */
package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
 * The graph mode is to handle 'time value' figure.
 */
public class ParameterBoxMouseListener implements MouseMotionListener, MouseListener {

    /**
     * Selector currently under the pointer and drawn with the active image; null when the pointer
     * is over no selector.
     */
    private SelectTimeUnitFigure currentSelectFigure = null;
	
	//clicked select unit figure, then it begins start to change the time unit.
	private SelectTimeUnitFigure clickedSelectFigure = null;
	
	//the figure clicked last time.
	private SelectTimeUnitFigure tempSelectFigure = null;
	
	/**
	 * Popup created by the latest opening click; mouseMoved cancels it when the pointer moves onto
	 * another selector.
	 */
	private PopupWindow fPopupWindow = null;
	
	/**
	 * Listener on the popup's time-unit list; it reads the outer clickedSelectFigure and
	 * timeUnitSelectionPanel, so it only works after mouseClicked has set both.
	 */
	protected class DoubleClickHandler extends MouseAdapter {
	  
	      /**
	       * Shadows the outer field and keeps the popup this handler was created for, which it
	       * approves on a double-click.
	       */
	      PopupWindow fPopupWindow;
	  
	      public DoubleClickHandler(PopupWindow popupWindow) {
	        this.fPopupWindow = popupWindow;
	      }
	      
	      /**
	       * Single clicks are ignored here; only a click count of two or more applies the selected
	       * unit.
	       */
	      public void mousePressed(MouseEvent e) {
	        if (e.getClickCount() >= 2) {
	          // The old unit key is read before the timer changes so the later comparison can
	          // decide whether the drawing must be marked modified.
	          String oldTimeUnit = clickedSelectFigure.getItem().getTimer().getParamTime().getUnitKey();
	          fPopupWindow.approvePopupWindow();
	          
	          if(clickedSelectFigure.getItem().getTimer().getParamTime() instanceof Reference) {
	        	  // A new Reference is built that keeps the old reference target but carries the
	        	  // selected unit, and it then replaces the timer's value.
	        	  Reference newValue = new Reference();
	        	  newValue.setTimeUnit(timeUnitSelectionPanel.getSelectItem());
	        	  newValue.setReference(((Reference)clickedSelectFigure.getItem().getTimer().getParamTime()).getReference());
	        	  // update timer
	        	  clickedSelectFigure.getItem().getTimer().setParamTime(newValue);
 		
	        	  // for StairSwitch & ComfortSwitch, update warning timer and timer to warning as well (ComfortSwitch only if the selected timer is the H timer)
	        	  BlockParameter blockParameter = clickedSelectFigure.getItem().getPi().getParameter();
	        	  
	        	  // For a stairs switch, the timer-to-warning and the warning timer both follow
	        	  // the new unit.
	        	  if(blockParameter instanceof StairsSwitchParameter) {
    				changeTimerUnit(((StairsSwitchParameter)blockParameter).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
    				changeTimerUnit(((StairsSwitchParameter)blockParameter).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
	        	  }else if(blockParameter instanceof ComfortSwitchParameter) {
	        		  // This is an identity comparison: the linked timers change only when the
	        		  // edited timer is the very object returned as the H timer.
	        		  if(clickedSelectFigure.getItem().getTimer()==((ComfortSwitchParameter)blockParameter).getHTimer()) {
	        			  changeTimerUnit(((ComfortSwitchParameter)blockParameter).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
	        			  changeTimerUnit(((ComfortSwitchParameter)blockParameter).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());	        			  
	        		  }
	        	  }else if(blockParameter instanceof UDFBlockParameter) {
	        		  // For a UDF block, the item is cast to UDFParameterItem and the linked
	        		  // timers are looked up on its source parameter rather than on the UDF
	        		  // parameter.
	        		  UDFParameterItem udfItem = (UDFParameterItem)clickedSelectFigure.getItem().getPi();
	        		  BlockParameter sourceParameter = udfItem.getSourceParameterItem().getParameter();
	        		  if(sourceParameter instanceof StairsSwitchParameter) {
	        			  changeTimerUnit(((StairsSwitchParameter)sourceParameter).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
			    		  changeTimerUnit(((StairsSwitchParameter)sourceParameter).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
	  
		        	  }else if(sourceParameter instanceof ComfortSwitchParameter) {
		        		  if(clickedSelectFigure.getItem().getTimer()==((ComfortSwitchParameter)sourceParameter).getHTimer()) {
		        			  changeTimerUnit(((ComfortSwitchParameter)sourceParameter).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
		        			  changeTimerUnit(((ComfortSwitchParameter)sourceParameter).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
		        		  }
		        	  }
	        		  
	        	  }
	          }else {
	        	  // A non-reference value keeps its high and low numbers, and only its unit key is
	        	  // replaced.
	        	  int highValue = clickedSelectFigure.getItem().getTimer().getParamTime().getHighValue();
		          int lowValue = clickedSelectFigure.getItem().getTimer().getParamTime().getLowValue();
		          
		          clickedSelectFigure.getItem().getTimer().setParamTime(highValue, lowValue, timeUnitSelectionPanel.getSelectItem().getUnitKey());
	          }
	          
	          // Picking the unit that was already set leaves the drawing's modified flag
	          // untouched.
	          if (!oldTimeUnit.equals(timeUnitSelectionPanel.getSelectItem().getUnitKey())) {
					LogoComfort logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
					((LogoDrawing)logoComfort.drawing()).setModified(true);
				}	          
	          
	          // 清理上次单击时激活的实例
	    	  tempSelectFigure = clickedSelectFigure;
	    	  // The clicked field must be cleared before the redraw, because
	    	  // changeSelectUnitFigure skips whichever figure is still recorded as clicked.
	    	  clickedSelectFigure = null;
	    	  changeSelectUnitFigure(tempSelectFigure, false);

	    	  // 每次改变时间单位后，就立即更新BlockFigure的描述
	    	  BlockFigure blockFigure = (BlockFigure)tempSelectFigure.getContainer().container();
	    	  Block block = blockFigure.getBlock();
	    	  LogoComfort logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
    		  // Re-applies the block's parameter and its text so the block's label shows the new
    		  // unit.
    		  blockFigure.parameterSet(block.getParameter(), block.getParameter().getParameterText());
	    	  tempSelectFigure.getContainer().invalidate();
	    	  logoComfort.getView().checkDamage();

	    	  // 同步更新online test的buffer
	    	  if(logoComfort.tool() instanceof OnlineTestTool) {
	    		  // Only while the online test tool is active is the changed program state pushed
	    		  // to the wiring diagram.
	    		  recordChangedBlock4OnlineTest(block);
	    	  }
          }
        }
        
        /**
         * A Reference keeps its target and has its unit set in place. A plain value keeps its high
         * value and clamps its low value to the new unit's getLowMax, so a low value of 75 becomes
         * 59 under a unit whose maximum is 59, while 30 stays 30.
         */
        private void changeTimerUnit(Timer timer, TimeUnit timeUnit) {
            TimeUnit value = timer.getParamTime();
            if(value instanceof Reference) {
            	((Reference)value).setTimeUnit(timeUnit);
            }else {
            	int highValue = value.getHighValue();
            	int lowValue = value.getLowValue() > timeUnit.getLowMax().intValue() ? timeUnit.getLowMax().intValue() : value.getLowValue();

            	timer.setParamTime(highValue, lowValue, timeUnit.getUnitKey());
            }
        }
        
        // 记录修改到onlinetest tool
		private void recordChangedBlock4OnlineTest(Block block) {
			// record current changes to buffer of the online tool
			WiringDiagram wd = block.getWiringDiagram();
			// Keyed by block, so several exposed parameters owned by the same block are recorded
			// only once.
			Map<Block, Memory> blockMemoryMap = new HashMap<>();
			
			if (block instanceof UDFBlock) {
				UDFBlockParameter UDFParameter = ((UDFBlockParameter) block.getParameter());
				ParameterItemList exposedUDFParameters = UDFParameter.getExposedParameterItems();
				// Walks every exposed parameter and collects the program bytes of the block that
				// owns it.
				for (int i = 0; i < exposedUDFParameters.size(); i++) {
					// 可能存在 exposed parameter显示在 play box的情况，这里需要用block容器去存储 memory，确保能更新全局buffer
					// 不能直接用 memory 来修改 block 的 prog buffer，应该要用 UDFBlock ！！！
					Block rootBlock = ((ParameterItem) exposedUDFParameters.get(i)).getParameter().getBlock();
					blockMemoryMap.put(rootBlock, wd.getProgBytes(rootBlock));
				}
			} else {
				// A non-UDF block records its own program bytes.
				blockMemoryMap.put(block, wd.getProgBytes(block));
			}
			
			// Each collected block is handed to the wiring diagram together with the memory read
			// for it.
			for (Block blk : blockMemoryMap.keySet()) {
				Memory memory = blockMemoryMap.get(blk);
				wd.recordChangedBlock(blk, memory);
			}
		}
    }
	
	/**
	 * Panel of the most recent popup; mouseClicked rebuilds it on every opening click, and the
	 * double-click handler reads the chosen unit from it.
	 */
	private TimeUnitSelectionPanel timeUnitSelectionPanel;
	
    /**
     * Dragging has no effect on selector state.
     */
    public void mouseDragged(MouseEvent e) {
    	
    }

    /**
     * check the position for timeUnit selection
     */
    public void mouseMoved(MouseEvent e) {
    	
    	// the mouseEvent relative to the screen zoom factor
    	e = new ScalableMouseEvent(e, getZoom());
    	
    	// Finding no parameter box at the zoom-corrected point clears any hover highlight and ends
    	// the handling.
    	ParameterBoxFigure parameterBoxFigure = ParameterBoxManager.getInstance().findParameterBoxFigure(
        		 new Point(e.getX(), e.getY()));
    	if(parameterBoxFigure == null) {
    		if(currentSelectFigure!=null) {
    			changeSelectUnitFigure(currentSelectFigure, false);
    			currentSelectFigure = null;
    		}
    		return;
    	}
    	Point mousePoint = new Point(e.getX(), e.getY());
    	// This is null when the pointer is inside a box but not over any selector.
    	SelectTimeUnitFigure figure = parameterBoxFigure.findTimeUnitSelectFigure(mousePoint);

    	// check whether clicked current select figure, if not, the last clickedSelectFigure will be reset to normal
    	if(figure!=null) {
			// Moving onto another selector while a popup is open cancels that popup and releases
			// the clicked figure, which is cleared before the redraw so that it is not skipped.
			if(clickedSelectFigure!=null && !figure.equals(clickedSelectFigure)){
				fPopupWindow.cancelPopupWindow();
				
		    	tempSelectFigure = clickedSelectFigure;
		    	clickedSelectFigure = null;
		    	changeSelectUnitFigure(tempSelectFigure, false);
			}
			
			// The new selector is highlighted before the old one is dimmed; staying on the same
			// selector causes no redraw.
			if(currentSelectFigure == null){
				changeSelectUnitFigure(figure, true);
				currentSelectFigure = figure;
			}else{
				if(!figure.equals(currentSelectFigure)){
					changeSelectUnitFigure(figure, true);
					changeSelectUnitFigure(currentSelectFigure, false);
					
					currentSelectFigure = figure;		
				}
			}
    	}else{
    		// The pointer is over a box but off every selector, so only the hover highlight is
    		// cleared.
    		if(currentSelectFigure != null){
    			changeSelectUnitFigure(currentSelectFigure, false);
    			currentSelectFigure = null;
    		}
    	}

    }

    /**
     * on click, open the time unit selection popup.
     */
    public void mouseClicked(MouseEvent e) {
    	
    	// the mouseEvent relative to the screen zoom factor
    	e = new ScalableMouseEvent(e, getZoom());
    	    	
    	// With nothing hovered or clicked, the click is ignored. With only a clicked figure,
    	// meaning the pointer is off the selectors, that figure is released and shown as inactive
    	// again.
    	if(currentSelectFigure==null && clickedSelectFigure==null) {
    		return;
    	}else if(currentSelectFigure==null && clickedSelectFigure!=null) {
    		tempSelectFigure = clickedSelectFigure;
    		clickedSelectFigure = null;
    		changeSelectUnitFigure(tempSelectFigure, false);
    		return;
    	}
    	
    	// 此处需要注意：currentSelectFigure 是辅助变量
    	// 主要是 单击鼠标，currentFigure 和 clickedFigure 两者 不同时为 null
    	// 如果NOT 同时为null，则就需要赋值
    	
		// The popup opens only for Reference values, and only then is the figure recorded as
		// clicked.
		if(!(currentSelectFigure.getItem().getTimer().getParamTime() instanceof Reference)) {
			return;
		}
		// Any previously clicked figure is replaced by the hovered one.
		clickedSelectFigure = currentSelectFigure;
		
		LogoComfort editor = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
		
		// 更新 time select unit 所属的相关块
		currentSelectFigure.getItem().getTimer().updateTimeUnitsForSpecialBlocks(currentSelectFigure.getContainer().getBp());
		
		ParameterItem pi = currentSelectFigure.getItem().getPi();
		// for UDF, Timer should be from source block's parameter item
		if (pi instanceof UDFParameterItem) {
			// For a UDF item, the timer comes from the item's TimeValueProperties value and is
			// refreshed against the source parameter.
			AbstractTimer timer = ((TimeValueProperties) pi.getValue()).getTimer();
			timer.updateTimeUnitsForSpecialBlocks(((UDFParameterItem) pi).getSourceParameterItem().getParameter());
			timeUnitSelectionPanel = new TimeUnitSelectionPanel(timer);
		}else {
			timeUnitSelectionPanel = 
				new TimeUnitSelectionPanel(currentSelectFigure.getItem().getTimer());
		}
		// A new popup owned by the editor window is created on every opening click.
		fPopupWindow = new PopupWindow(editor.getWindow());
		
		timeUnitSelectionPanel.setRemidInfo(Language.getString("dialog.selectTimeUnit.remindInfo", "Select time unit"));
        
        Rectangle boxRect = currentSelectFigure.getContainer().displayBox();
        
        Rectangle itemOffsetRect = currentSelectFigure.getItem().getArea();
        
        //display timerUnit Select panel on the right of box.
        Point popupPosition = new Point(boxRect.x + boxRect.width, boxRect.y + itemOffsetRect.y);
        
      // The position is worked out in model coordinates and then converted for the zoom. For
      // example, a box at x=100 with width 40 and y=200, and an item offset of 12, gives the model
      // point (140, 212) at the box's right edge.
      popupPosition = editor.view().getZoomManager().convertModelToDisplayCoordinates(popupPosition);
        
        fPopupWindow.getContentPane().add(timeUnitSelectionPanel);
        
        // The popup is shown as a square five raster units on each side.
        fPopupWindow.show(editor.view(),
                new Rectangle(
                		popupPosition,
                		new Dimension(RasterConstants.RASTER_SIZE*5, RasterConstants.RASTER_SIZE*5)));
        
        // The handler gets this same popup so a double-click can approve it.
        DoubleClickHandler doubleClickHandler = new DoubleClickHandler(fPopupWindow);
        
        timeUnitSelectionPanel.getTimeUnitList().addMouseListener(doubleClickHandler);
        
    }

    /**
     * ignored
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * ignored
     */
    public void mouseExited(MouseEvent e) {
        
    }

    /**
     * ignored
     */
    public void mousePressed(MouseEvent e) {
        
    }

    /**
     * ignored
     */
    public void mouseReleased(MouseEvent e) {
    	
    }
    
    /**
     * Instead of recoloring, a replacement figure is built at the old figure's top-left corner
     * with the active or inactive image, the same item and the same container, and it is swapped
     * in. A null figure or the clicked figure is left unchanged.
     */
    public void changeSelectUnitFigure(SelectTimeUnitFigure figure, boolean isActived){
    	if(figure!=null && !figure.equals(clickedSelectFigure)){
    		String imageName = isActived? 
    				ParameterBoxFigure.UNIT_SEL_FIG__ACTIVE_PATH : ParameterBoxFigure.UNIT_SEL_FIG__UNACTIVE_PATH;
    		
    		// The image name is prefixed with the image path from ImageScaleUtil before the scaled
    		// image is looked up.
    		imageName = ImageScaleUtil.getInstance().getImagePath()+imageName;
    		   		  
    		Image selctUnitImage = 
    			ImageScaleUtil.getInstance().getScaleImage(imageName, 
    					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
			    		
    		SelectTimeUnitFigure newSelectUnitFigure = new SelectTimeUnitFigure(selctUnitImage, imageName, 
    				new Point(figure.displayBox().x, figure.displayBox().y), figure.getItem(), figure.getContainer());
    		
    		figure.getContainer().replaceSelectFigure(figure, newSelectUnitFigure);
    		figure.getContainer().invalidate();
    		((LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView()).checkDamage();
    	}else{
    		return;
    	}
    		   		
    }
    
    /**
     * Returns the zoom as a percentage, defaulting to 100 when there is no active view; otherwise
     * it assumes the active view is an AbstractLogoDrawingView.
     */
    private int getZoom() {
    	if(Application.getInstance().getActiveMDIManager().getActiveTopLevelView()==null) {
    		return 100;
    	}
		ZoomManager zoomManager =
				((AbstractLogoDrawingView)Application.getInstance().getActiveMDIManager()
			.getActiveTopLevelView()).getZoomManager();
		return zoomManager.getZoom();
	}
}
