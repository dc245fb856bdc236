/*
 * Shows a message's contents for simulation. The display is built once, in value mode, with a cell
 * editor allocator and a tooltip provider. A Details toggle switches the display between value and
 * detail rendering. An edit toggle opens the cell editor at the current focus position. The edit
 * button is enabled only when the message is not protected and the focused element is an editable
 * ParameterItem whose value is not a reference. activateUpdate picks the display model from the
 * message generation and charset. registerListners reads fLogoDisplay, fBtDetails and
 * fBtEditParameterItemValue directly, so getLogoDisplay and getButtonPanel must have run before
 * it.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusEvent;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusListener;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.SimulationDisplay;
import DE.allevel.ad.logo.dialog.comp.display.SimulationDisplayCellEditorAllocator;
import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A display that shows the contents of an LOGO! message. 
 * 
 */
public class SimulationMessageDisplay extends MessageDisplay {
	
	/**
	 * @param isForTD set to true if it is for TD
	 */
	public SimulationMessageDisplay(boolean isForTD) {
		super(isForTD);
	}

	/**
	 * Get the display that shows message contents.
	 */
	public LogoDisplay getLogoDisplay() {
		// The display is created on the first call; every later call returns the same instance and
		// keeps its settings.
		if (fLogoDisplay == null) {
			fLogoDisplay = new SimulationDisplay();
			fLogoDisplay.setDynamicCellDimensionEnabled(false);
			
			// Value mode matches the Details toggle starting unselected; the Details handler later
			// switches between MODE_DETAIL and MODE_VALUE.
			fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_VALUE);

			// If building or installing the editor allocator throws, the exception is dropped and
			// the display is still configured and returned, without an allocator.
			try {
	    		SimulationDisplayCellEditorAllocator editorAllocator =  new SimulationDisplayCellEditorAllocator();
	    		fLogoDisplay.setDisplayCellEditorAllocator(editorAllocator);
			} catch (Exception ex){
				
			}

			fLogoDisplay.setToolTipProvider(new SimulationDisplayToolTipProvider());
			
		}

		return fLogoDisplay;
	}
	
	protected void registerListners() {
		fBtDetails.addActionListener(new DetailsButtonHandler() {
			public void actionPerformed(ActionEvent e) {
				
				// The toggle's selection after the click picks the mode: selected gives detail
				// rendering, unselected goes back to value rendering.
				if (fBtDetails.isSelected()) {
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_DETAIL);
				} else {
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_VALUE);
				}
				
				
				// Changing the renderer mode does not redraw by itself here, so the repaint makes
				// cells show the new mode at once.
				getLogoDisplay().repaint();
				
				}
				
		});
	
		
		fLogoDisplay.addDisplayFocusListener(new DisplayFocusListener() {
			
			public void displayFocusPositionChanged(DisplayFocusEvent displayFocusEvent) {
				
				// Every focus move re-runs the enable check, so the edit button follows the
				// element under focus.
				activateDeactivateEditButton();
				
				
			}
			
		});
		
		fBtEditParameterItemValue.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				        
				// The cell editor opens at the focused cell; y is passed before x, and the display
				// itself is the source of the event.
				Point focusPosition = fLogoDisplay.getFocusPosition();
				
				fLogoDisplay.editCellAt(
						focusPosition.y, 
						focusPosition.x, 
						new EventObject(fLogoDisplay));
				
			}
			
		});

		getReceiptCheckbox().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Fires on both selection and deselection of the receipt checkbox.
				fireMessageReceiptEvent();
			}
		});
		
		fLogoDisplay.addDisplayCellEditorListener(new DisplayCellEditorHandler());	
	}
	
	/*
	 * activate or deactivate edit button
	 */
	public void activateDeactivateEditButton() {
		// Protection is checked first and overrides the focused element, so nothing in a protected
		// message can be edited.
		if ((fMessageParameter != null) && 
			(fMessageParameter.getProtection())) {
			// cannot edit protected message
			fBtEditParameterItemValue.setEnabled(false);
			return;
		}
		
		DisplayElement displayElement = fLogoDisplay.getModel().getElementAt(fLogoDisplay.getFocusPosition());
		if (displayElement instanceof ParameterItem && displayElement.isEditable()) {
			// Only a value that is a reference blocks editing; an editable item holding a plain
			// value enables the button.
			if (((ParameterItem) displayElement).getValue() instanceof ValueOrItemReference) {
				if (((ValueOrItemReference) ((ParameterItem) displayElement).getValue()).isReference()) {
					//References (value taken from another message parameter) are prevented from editing.
					fBtEditParameterItemValue.setEnabled(false);
					
					return;
				}
			}
			fBtEditParameterItemValue.setEnabled(true);
		} else {
			fBtEditParameterItemValue.setEnabled(false);
		}
	}

	public void activateUpdate() {
		// From generation 2 on, a message with RTF text for the current charset uses the manager's
		// model; otherwise a no-message model is used. Before generation 2, a charset id above 0
		// gives the no-message model and 0 or below gives the plain model. Example: generation 1
		// with fCharsetID 0 takes the plain branch.
		int msgGeneration = getMessageManager().getMessageGeneration();
		if (msgGeneration >= 2) {
			if (getMessageParameter().getMessageRTF(fCharsetID) != null) {
				fDisplayModel = getMessageManager().getDisplayModel(getMessageParameter(), fCharsetID, isForTD);
			} else {
				fDisplayModel = getNoMessageModel(getMessageParameter());
			}
			// Ticker models need their timers started before they are shown.
			if (fDisplayModel instanceof TickerDisplayModel) {
				((TickerDisplayModel) fDisplayModel).initTimers();
			}
		} else {
			if(fCharsetID > 0) {
				fDisplayModel = getNoMessageModel(getMessageParameter());
			} else {
				fDisplayModel = new MessageParameterDisplayModelPlain(getMessageParameter());
			}
		}
		getLogoDisplay().setModel(fDisplayModel);
	}	

	public JComponent getButtonPanel() {
		// Both toggle buttons are created only here, on the first call, so the listeners in
		// registerListners need this method to have run first.
		if (fButtonPanel == null) {
			fButtonPanel = new JToolBar();
			((JToolBar) fButtonPanel).setFloatable(false);
			
			fBtDetails = new JToggleButton("Details");
			fBtDetails.setEnabled(true);
			fButtonPanel.add(fBtDetails);
			
			fBtEditParameterItemValue = new JToggleButton(ImageScaleUtil.getInstance().getScaleIcon("Editable.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
			fBtEditParameterItemValue.setEnabled(true);
			fButtonPanel.add(fBtEditParameterItemValue);

		}
		return fButtonPanel;
	}

	@Override
	public void setEnabled(boolean status) {
		// Disabling or enabling the display also resets the ticker.
		super.setEnabled(status);
		//The ticker field stops its ticking.
		resetTicker();
	}

	protected void initialize() {

		setName("MessageDisplay"); //$NON-NLS-1$

		setLayout(new BorderLayout());

		// The receipt panel sits at the bottom and the display container fills the centre.
		add(getReceiptPanel(), BorderLayout.SOUTH);

		add(getDisplayContainer(), BorderLayout.CENTER);
	
		setLabels();
	}
	
}
