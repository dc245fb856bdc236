/*
 * Provides a message display for online testing that shows a message's parameters in a read-only
 * grid with a small toolbar. getLogoDisplay lazily builds the grid in online renderer mode, and
 * getButtonPanel lazily builds the toolbar with a Details toggle and an edit toggle.
 * registerListners reads fLogoDisplay and both buttons directly, so getLogoDisplay and
 * getButtonPanel must run before it. activateUpdate chooses a display model from the message
 * generation and charset and installs it in the grid.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusEvent;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusListener;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.OnlineDisplay;
import DE.allevel.ad.logo.dialog.comp.display.SimulationDisplayCellEditorAllocator;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class 
OnlineTestMessageDisplay 
extends 
MessageDisplay {
	public OnlineTestMessageDisplay(boolean isForTD) {
		super(isForTD);
	}

	@Override
	public LogoDisplay getLogoDisplay() {
		// Created once: later calls return the same instance, so these settings apply only on the
		// first call.
		if(fLogoDisplay == null) {
			fLogoDisplay = new OnlineDisplay();
			fLogoDisplay.setDynamicCellDimensionEnabled(false);
			fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_ONLINE);
			
			// Any exception while creating or installing the allocator is swallowed, and the
			// display is still returned without it.
			try {
				SimulationDisplayCellEditorAllocator editorAllocator = new SimulationDisplayCellEditorAllocator();
				fLogoDisplay.setDisplayCellEditorAllocator(editorAllocator);
			} catch (Exception e) {
			}

			fLogoDisplay.setToolTipProvider(new MessageDisplay.OnlineTestDisplayToolTipProvider());
		}
				
		return fLogoDisplay;
	}

	@Override
	protected void registerListners() {
		// Selecting Details switches cells to the detail renderer and deselecting restores online
		// mode; repaint makes the change visible at once.
		fBtDetails.addActionListener(new DetailsButtonHandler() {

			public void actionPerformed(ActionEvent e) {
				if(fBtDetails.isSelected()) {
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_DETAIL);
				} else {
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_ONLINE);
				}
				
				getLogoDisplay().repaint();
			}
		});
		
		// Each focus move re-evaluates the edit button, which in this class always ends disabled.
		fLogoDisplay.addDisplayFocusListener(new DisplayFocusListener() {
			
			public void displayFocusPositionChanged(DisplayFocusEvent displayFocusEvent) {
				activateDeactivateEditButton();				
			}
		});

		fBtEditParameterItemValue.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The focus point's y is passed as the first index and x as the second.
				Point focusPosition = fLogoDisplay.getFocusPosition();
				fLogoDisplay.editCellAt(focusPosition.y, focusPosition.x,
						new EventObject(fLogoDisplay));
			}
		});

		// Both checking and unchecking fire the receipt event.
		getReceiptCheckbox().addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				fireMessageReceiptEvent();
			}
		});
		
		fLogoDisplay.addDisplayCellEditorListener(new DisplayCellEditorHandler());
	}

	@Override
	public void activateDeactivateEditButton() {
		// editing is never available in the online test display
		fBtEditParameterItemValue.setEnabled(false);
	}
	
	@Override
	public void activateUpdate() {
		// Generation 2 or higher uses the manager's model when RTF exists for the current charset,
		// otherwise a placeholder model; below 2, a charset id above 0 gets the placeholder and 0
		// or less the plain model, e.g. generation 1 with charset 0 gives the plain model.
		int generation = getMessageManager().getMessageGeneration();

		if ((generation >= (2))) {
			if (getMessageParameter().getMessageRTF(fCharsetID) != null)
				fDisplayModel = getMessageManager().getDisplayModel(getMessageParameter(), fCharsetID, isForTD);
			else
				fDisplayModel = getNoMessageModel(getMessageParameter());
		} else {
			if (fCharsetID > 0) {
				fDisplayModel = getNoMessageModel(getMessageParameter());
			} else {
				fDisplayModel = new MessageParameterDisplayModelPlain(getMessageParameter());
			}
		}

		// The model is replaced on every call, creating the display first if needed.
		getLogoDisplay().setModel(fDisplayModel);
	}

	@Override
	public JComponent getButtonPanel() {

		if(fButtonPanel == null) {
			fButtonPanel = new JToolBar();
			((JToolBar)fButtonPanel).setFloatable(false);

			fBtDetails = new JToggleButton("Details");
			// Details starts disabled and nothing in this class enables it.
			fBtDetails.setEnabled(false);
			fButtonPanel.add(fBtDetails);

			fBtEditParameterItemValue = new JToggleButton(	
					ImageScaleUtil.getInstance().getScaleIcon("Editable.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));

			// Also kept disabled by activateDeactivateEditButton.
			fBtEditParameterItemValue.setEnabled(false);
			fButtonPanel.add(fBtEditParameterItemValue);
		}

		return fButtonPanel;
	}
}
