/*
 * Makes the time-unit selector icons inside parameter boxes react to the mouse, and lets the user
 * pick a new time unit for the timer behind a selector. mouseMoved tracks the hovered selector in
 * currentSelectFigure and swaps its icon through changeSelectUnitFigure. mouseClicked promotes
 * that selector to clickedSelectFigure and opens a popup list of units. A double press in the list
 * (DoubleClickHandler) writes the chosen unit to the timer, carries it to related warning timers,
 * marks the drawing modified and refreshes the block figure. changeSelectUnitFigure ignores the
 * figure equal to clickedSelectFigure, so every caller clears that field, keeping the figure in
 * tempSelectFigure, before unhighlighting it.
 */
package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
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

public class ParameterBoxMouseListener implements MouseMotionListener, MouseListener{
	
	/**
	 * Selector currently under the cursor and shown highlighted; null when the cursor is over no
	 * selector.
	 */
	private SelectTimeUnitFigure currentSelectFigure = null;
	/**
	 * Selector whose unit popup is open; changeSelectUnitFigure leaves this one untouched while it
	 * is set.
	 */
	private SelectTimeUnitFigure clickedSelectFigure = null;
	/**
	 * Holds the clicked selector just after clickedSelectFigure is cleared, so it can still be
	 * unhighlighted.
	 */
	private SelectTimeUnitFigure tempSelectFigure = null;
	/**
	 * Popup opened by the latest mouseClicked; mouseMoved cancels it when the cursor reaches
	 * another selector.
	 */
	private PopupWindow fPopupWindow = null;
	
	/**
	 * Panel of the latest popup; DoubleClickHandler reads the chosen unit from it.
	 */
	private TimeUnitSelectionPanel timeUnitSelectionPanel;
	

	public void mouseDragged(MouseEvent e){
		
	}

	public void mouseMoved(MouseEvent e){
		// The event is wrapped with the current zoom percentage from getZoom before its
		// coordinates are used to find boxes and selectors.
		e = new ScalableMouseEvent(e,getZoom());
		
		ParameterBoxFigure parameterBoxFigure
		  = ParameterBoxManager.getInstance().findParameterBoxFigure(new Point(e.getX(), e.getY()));
		
		// Outside every parameter box: drop any leftover highlight so no selector stays lit.
		if(parameterBoxFigure == null){
			//change current figure to unselected figure.
			if(currentSelectFigure != null){
				changeSelectUnitFigure(currentSelectFigure,false);
				
				currentSelectFigure = null;
			}
			return;
		}
		
		Point mousePoint = new Point(e.getX() ,e.getY());
		SelectTimeUnitFigure figure = parameterBoxFigure.findTimeUnitSelectFigure(mousePoint);
		
		if(figure != null){
			//only a hint of select a different figure when a option menu is shown.
			if(clickedSelectFigure != null &&
			   !figure.equals(clickedSelectFigure)){
				      
				// Reaching another selector while a popup is open closes the popup;
				// clickedSelectFigure is cleared before the call because changeSelectUnitFigure
				// would otherwise skip it.
				fPopupWindow.cancelPopupWindow();
				
				
				tempSelectFigure = clickedSelectFigure;
				clickedSelectFigure = null;
				
				
				changeSelectUnitFigure(tempSelectFigure, false);
			}
			if(currentSelectFigure == null){
				// change current figure to selected figure.
				changeSelectUnitFigure(figure,true);
				currentSelectFigure = figure;
			}
			//when select a diffrent figure, change the current one.
			else if(!figure.equals(currentSelectFigure)){
				//firstly change the new one to selected.
				changeSelectUnitFigure(figure,true);
				//secondly change the last one to un-selected.
				changeSelectUnitFigure(currentSelectFigure,false);
				
				// The new selector is highlighted before the old one is reset, and then becomes
				// the tracked one.
				currentSelectFigure = figure;
			}
		}else 
		// Sometimes the nextFigure can not be found out on some cases.
		// Without this code, the last select figure can be selected all ways.
		if(currentSelectFigure != null){
			// Inside a box but over no selector: clear the highlight of the last hovered one.
			changeSelectUnitFigure(currentSelectFigure,false);						
			currentSelectFigure = null;
		}

	}

	public void mouseClicked(MouseEvent e){
		e=new ScalableMouseEvent(e,getZoom());
		
		//cancel the clicked select figure when select a place which is out of parameter box
		if(currentSelectFigure == null && clickedSelectFigure == null){
			return;
		}
		// Clicking away from any selector while one is clicked only returns that one to its normal
		// icon.
		if(currentSelectFigure == null && clickedSelectFigure != null){
			tempSelectFigure = clickedSelectFigure;
			clickedSelectFigure = null;
			
			changeSelectUnitFigure(tempSelectFigure, false);
			return;
		}
		
		// Only timers whose time is a Reference open the unit popup; clicks on other selectors do
		// nothing.
		if(!(currentSelectFigure.getItem().getTimer().getParamTime() instanceof Reference)){
			return;
		}
		// From here the hovered selector is the clicked one, so later hover changes leave its icon
		// as it is.
		clickedSelectFigure = currentSelectFigure;
		   // select a new figure when the previous figure had been cancelled.  	
		  // and current select figure can not be null here.
		
		// popup window when the currentSelectFigure isn't null.
		LogoComfort editor = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
		
		// The timer's unit list is refreshed for its block parameter before the panel is built
		// from it.
		currentSelectFigure.getItem().getTimer().updateTimeUnitsForSpecialBlocks(currentSelectFigure.getContainer().getBp());
				
		ParameterItem pi =  currentSelectFigure.getItem().getPi();
		
		// For a UDF item, the timer comes from the item's TimeValueProperties value, and its units
		// are refreshed from the source item's parameter.
		if(pi instanceof UDFParameterItem) {
			AbstractTimer timer = ((TimeValueProperties)pi.getValue()).getTimer();
			timer.updateTimeUnitsForSpecialBlocks(((UDFParameterItem)pi).getSourceParameterItem().getParameter());
			timeUnitSelectionPanel = new TimeUnitSelectionPanel(timer);
		} else {
			timeUnitSelectionPanel = new TimeUnitSelectionPanel(currentSelectFigure.getItem().getTimer()); 			
		}
		
		fPopupWindow = new PopupWindow(editor.getWindow());
		
		timeUnitSelectionPanel.setRemidInfo(Language.getString("dialog.selectTimeUnit.remindInfo","Select time unit"));
		
		   
		// The popup's anchor is the box's right edge at the item's vertical offset, e.g. box
		// x=200, width=80, y=50 and item y=30 give the model point (280, 80).
		Rectangle boxRect = currentSelectFigure.getContainer().displayBox();
		Rectangle itemOffsetRect = currentSelectFigure.getItem().getArea();
		
		Point popupPosition = new Point(
				(int)(boxRect.x + boxRect.width),
				(int)(boxRect.y + itemOffsetRect.y) );
		// The model point is converted to display coordinates because the popup is placed on the
		// zoomed view.
		popupPosition = editor.view().getZoomManager().convertModelToDisplayCoordinates(popupPosition);

		fPopupWindow.getContentPane().add(timeUnitSelectionPanel);
		
		// The popup always opens with a fixed 120x100 size.
		fPopupWindow.show(editor.view(), new Rectangle(popupPosition,new Dimension(120,100)));
		
		//add a mouse listener for select list to response the double click event.
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler(fPopupWindow);
		
		// A unit is committed only through a double press in the list; single presses just move
		// the selection.
		timeUnitSelectionPanel.getTimeUnitList().addMouseListener(doubleClickHandler);
	}

	public void mouseEntered(MouseEvent e){
		
	}

	public void mouseExited(MouseEvent e){

	}

	public void mousePressed(MouseEvent e){

	}

	public void mouseReleased(MouseEvent e){

	}
	
	/**
	 * Commits the unit chosen in the popup to the clicked selector's timer; it depends on
	 * clickedSelectFigure and timeUnitSelectionPanel still holding what mouseClicked set.
	 */
	protected class DoubleClickHandler extends MouseAdapter {
		
		PopupWindow fPopupWindow ;
		
		 public DoubleClickHandler(PopupWindow popupWindow) {
			 super();
			 fPopupWindow = popupWindow;
		 }
		 
		 // double click select a unit item.
		 @Override
		public void mousePressed(MouseEvent e) {

			// A click count of 2 or more commits the choice; lower counts are ignored.
			if (e.getClickCount() >= 2) {	
				
				// The old unit key is kept to decide later whether the drawing really changed.
				String oldTimeUnit = clickedSelectFigure.getItem().getTimer().getParamTime().getUnitKey();
				
				fPopupWindow.approvePopupWindow();
				
				// For a Reference, a new Reference with the chosen unit and the same referenced
				// value replaces the timer's time.
				if(clickedSelectFigure.getItem().getTimer().getParamTime() instanceof Reference) {
					//  change timer unit.
					Reference newValue = new Reference();
					
					// set item from list view to the model
					newValue.setTimeUnit(timeUnitSelectionPanel.getSelectItem());
					// set editable reference
					newValue.setReference(((Reference)clickedSelectFigure.getItem().getTimer().getParamTime()).getReference());
					// replace reference in the timer from block
					clickedSelectFigure.getItem().getTimer().setParamTime(newValue);
					
					// Warning timers that depend on the edited timer are updated according to the
					// type of the owning block parameter.
					BlockParameter bp = clickedSelectFigure.getItem().getPi().getParameter();
					
					// go into comfort and change used timers.
					if (bp instanceof StairsSwitchParameter) {
						// A stairs switch's timer-to-warning and warning timer always follow the
						// new unit.
						StairsSwitchParameter stairsSwitchParam = (StairsSwitchParameter)bp;
						
						changeTimerUnit(stairsSwitchParam.getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
						changeTimerUnit(stairsSwitchParam.getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
					} else if (bp instanceof ComfortSwitchParameter) {
						// For a comfort switch the warning timers follow only when the edited
						// timer is the same object as the H timer.
						if(clickedSelectFigure.getItem().getTimer() == ((ComfortSwitchParameter)bp).getHTimer()){
							
							changeTimerUnit(((ComfortSwitchParameter)bp).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
							changeTimerUnit(((ComfortSwitchParameter)bp).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
							
						}
					} else if (bp instanceof UDFBlockParameter) {
						//  change timer unit on stair switch insight UDF-Blocks.
						UDFParameterItem udfItem = (UDFParameterItem)clickedSelectFigure.getItem().getPi();
						// For a UDF block, the same stairs and comfort rules apply to the
						// parameter behind the exposed item.
						BlockParameter sourceBp = udfItem.getSourceParameterItem().getParameter();
						if(sourceBp instanceof StairsSwitchParameter){

							changeTimerUnit(((StairsSwitchParameter)sourceBp).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
							changeTimerUnit(((StairsSwitchParameter)sourceBp).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());

						} else if (sourceBp instanceof ComfortSwitchParameter){

							if(clickedSelectFigure.getItem().getTimer() == ((ComfortSwitchParameter)sourceBp).getHTimer()){
								
								changeTimerUnit(((ComfortSwitchParameter)sourceBp).getTimerToWarning(), timeUnitSelectionPanel.getSelectItem());
								changeTimerUnit(((ComfortSwitchParameter)sourceBp).getWarningTimer(), timeUnitSelectionPanel.getSelectItem());
								
							}
						}
					}
					
				} else {
					// A plain value keeps its high and low numbers and only takes the new unit
					// key.
					int highValue = clickedSelectFigure.getItem().getTimer().getParamTime().getHighValue();
					int lowValue = clickedSelectFigure.getItem().getTimer().getParamTime().getLowValue();
					
					//Set new time unit and old parameter's value
					clickedSelectFigure.getItem().getTimer().setParamTime(highValue, lowValue, timeUnitSelectionPanel.getSelectItem().getUnitKey());
				}
				
				//  notify LogoDrawing that it has changed
				if(!oldTimeUnit.equals(timeUnitSelectionPanel.getSelectItem().getUnitKey())){
					// The drawing is flagged modified only if the unit key differs; picking the
					// unit already in use leaves it unmodified.
					LogoComfort logoComfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
					((LogoDrawing)logoComfort.drawing()).setModified(true);	
				}
						
				
				// clickedSelectFigure is cleared first because changeSelectUnitFigure refuses to
				// reset the clicked selector.
				tempSelectFigure = clickedSelectFigure;
				clickedSelectFigure = null;
				
				changeSelectUnitFigure(tempSelectFigure, false);
				
				// The box's container is cast to BlockFigure, and the block's current parameter
				// and text are sent again so the figure redraws its values.
				BlockFigure blockFigure = (BlockFigure) (tempSelectFigure.getContainer().container());
				Block block = blockFigure.getBlock();
				LogoComfort logoComfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
				
				blockFigure.parameterSet(block.getParameter(), block.getParameter().getParameterText());

				//  update parameter box figure when the block parameter has been changed.
				tempSelectFigure.getContainer().invalidate();
				// The box is invalidated first so the damage check repaints the changed area.
				logoComfort.getView().checkDamage();
								
				// During an online test the changed block is also recorded with its program bytes.
				if(logoComfort.tool() instanceof OnlineTestTool){
					recordChangedBlock4OnlineTest(block);
				}
			}
		}

		/**
		 * 如果有改变时间单位，对所有可设置时间单位的参数设置新的时间单位 
		 * 
		 * @param timer 定时器
		 * @param timeUnit 当前时间单位
		 */
		private void changeTimerUnit(Timer timer, TimeUnit timeUnit) {
			TimeUnit value = timer.getParamTime();
			if (value instanceof Reference) {
				((Reference)value).setTimeUnit(timeUnit);
			} else {
				int highValue = value.getHighValue();
				// The low part is capped at the new unit's low maximum, e.g. low 75 under a unit
				// whose low maximum is 59 becomes 59; the high part is kept.
				int lowValue = value.getLowValue() > timeUnit.getLowMax().intValue() ? timeUnit.getLowMax().intValue() : value.getLowValue(); 
				timer.setParamTime(highValue, lowValue, timeUnit.getUnitKey());
			}
		}
		
		private void recordChangedBlock4OnlineTest(Block block){
			WiringDiagram wd = block.getWiringDiagram();

			// Blocks are map keys, so a block that owns several exposed UDF items is recorded
			// once.
			Map<Block, Memory> blockMemoryMap = new HashMap<Block, Memory>();
			
			if(block instanceof UDFBlock){
				UDFBlockParameter UDFParameter = (UDFBlockParameter)block.getParameter();
				ParameterItemList exposedUDFParameters = UDFParameter.getExposedParameterItems();
				
				Block rootBlock;
				for(int i = 0; i < exposedUDFParameters.size(); i++){
					// For a UDF block, each block that owns an exposed parameter item is recorded
					// instead of the UDF block itself.
					rootBlock = ((ParameterItem)exposedUDFParameters.get(i)).getParameter().getBlock();
					blockMemoryMap.put(rootBlock, wd.getProgBytes(rootBlock));
				}
			}else{
				blockMemoryMap.put(block, wd.getProgBytes(block));
			}
			
			Memory memory;
			for(Block blk : blockMemoryMap.keySet()){
				memory = blockMemoryMap.get(blk);
				wd.recordChangedBlock(blk, memory);
			}
		}
		
	}
	
	/**
	 * Swaps the figure for a new SelectTimeUnitFigure with the active or inactive image, at the
	 * same top-left point and with the same item and container; null and the clicked selector are
	 * left as they are.
	 */
	public void changeSelectUnitFigure(SelectTimeUnitFigure figure, boolean isActived){
		
		if(!(figure == null) && !figure.equals(clickedSelectFigure)){

			String imageName = isActived ? ParameterBoxFigure.UNIT_SEL_FIG__ACTIVE_PATH : ParameterBoxFigure.UNIT_SEL_FIG__UNACTIVE_PATH;
			// The image names are relative, so the resource folder path is prefixed before
			// loading.
			imageName = "/DE/allevel/ad/logo/images/" + imageName;

			Image selctUnitImage = Global.getImage(imageName);
				
			// replace figure in the ParameterBox
			SelectTimeUnitFigure newSelectUnitFigure
			   = new SelectTimeUnitFigure(
					   selctUnitImage,
					   imageName,
					   new Point(figure.displayBox().x,figure.displayBox().y),
					   figure.getItem(),
					   figure.getContainer());
				
			// The box is invalidated and the active view checks damage so the swapped icon is
			// repainted at once.
			figure.getContainer().replaceSelectFigure(figure, newSelectUnitFigure);
			figure.getContainer().invalidate();
			((LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView()).checkDamage();
		}
	}
		
	/**
	 * Zoom is a percentage; 100 is returned when no view is active.
	 */
	private int getZoom(){
		if(Application.getInstance().getActiveMDIManager().getActiveTopLevelView() == null){
			return 100;
		}
		ZoomManager zoomManager=((AbstractLogoDrawingView)Application.getInstance().getActiveMDIManager()
				.getActiveTopLevelView()).getZoomManager();
		return zoomManager.getZoom();	
	}
	
}
