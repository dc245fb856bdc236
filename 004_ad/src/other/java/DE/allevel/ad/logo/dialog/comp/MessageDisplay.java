/*
 * Shows one message parameter on a LogoDisplay inside a bordered panel, with a toolbar holding a
 * Details toggle and an Edit toggle, and, outside online test, a receipt checkbox below. The
 * constructor runs initialize, which builds the components through lazy getters, and then
 * registerListners, which wires them; this order is needed because the listeners use the buttons
 * that getButtonPanel creates. setMessageParameter drops the old display model, stores the
 * parameter and the reduced charset, and activateUpdate then chooses a new model. Selecting the
 * receipt checkbox notifies the registered MessageReceiptListeners, except while
 * updateReceiptStatus changes it, which it marks with fIsRepainting.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditorListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusEvent;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DisplayToolTipProvider;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.ReadOnlyDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.SimulationDisplayCellEditorAllocator;
import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;

/**
 * Online-test mode, fixed at construction, turns off the Details button, editing, ticker timers
 * and the receipt panel.
 */
public class MessageDisplay extends BorderJPanel
{
	private LogoDisplay fLogoDisplay;
	private MessageParameter fMessageParameter;

	/**
	 * Switches the cell renderer to detail mode while Details is pressed, and otherwise back to
	 * the online or value mode that getLogoDisplay chose at creation; the repaint makes the new
	 * mode visible at once.
	 */
	protected class DetailsButtonHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if(fBtDetails.isSelected())
				getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_DETAIL);
			else
				if ( fIsOnlineTest )
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_ONLINE);
				else
					getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_VALUE);
			getLogoDisplay().repaint();
		}
	}
       
    /**
     * Keeps the Edit toggle pressed for as long as a cell editor is active: starting selects it,
     * and cancelling or stopping releases it.
     */
    protected class DisplayCellEditorHandler implements DisplayCellEditorListener
    {
    	public void editingStarted(ChangeEvent e)
    	{
    		fBtEditParameterItemValue.setSelected(true);
    	}
    	public void editingCanceled(ChangeEvent e)
    	{
    		fBtEditParameterItemValue.setSelected(false);
    	}
    	public void editingStopped(ChangeEvent e)
    	{
    		fBtEditParameterItemValue.setSelected(false);
    	}
    }

	/**
	 * Innere Klasse:<br>
	 * Implementatione der Schnittstelle DisplayToolTipProvider um Tooltips für die Simulationsdisplay-Anzeige zu liefern. 
	 * @see DisplayToolTipProvider
	 */
	protected class SimulationDisplayToolTipProvider implements DisplayToolTipProvider
	{
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement)
		{
			if(displayElement instanceof ParameterItem)
			{
				ParameterItem parameterItem = (ParameterItem) displayElement;
				// Get elements
				BlockParameter parameter = parameterItem.getParameter();
				// An item counts as editable only if its own flag allows it and the whole message
				// is not protected.
				boolean editable = parameterItem.isEditable() && !fMessageParameter.getProtection();
				StringBuffer tooltip =  new StringBuffer("<html><b>"); // HTML on
				// Add parameter name in any case
				tooltip.append(parameter.getBlock().getNumberString()).append(" "+parameterItem.getLocalisedName()).append("</b>");
				// When getParameterValueType() returns 1, a Refresh.gif icon is added after the
				// bold name.
				if(parameterItem.getParameterValueType() == 1)
				{
					// getResource looks the image up on the class path, and its URL string is used
					// as the HTML img source.
					String actualUrlString = this.getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
					tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"actual value\">"); //$NON-NLS-1$
				}
				// Protected parameters are not editable
				if(editable && parameter instanceof ProtectionParameter && ((ProtectionParameter)parameter).getProtection())
					editable = false;
				// If editable, add small icon and editing instruction
				if(editable && !fIsOnlineTest)
				{
					// The edit hint with its icon appears only for editable items outside online
					// test, which matches the rules in activateDeactivateEditButton.
					String cutUrlString = this.getClass().getResource("/DE/allevel/ad/logo/images/Editable.gif").toString();
					tooltip.append("<img src=\"").append(cutUrlString).append("\" alt=\"editable\">"); //$NON-NLS-1$
					tooltip.append("<br>(").append(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to edit")).append(")"); //$NON-NLS-1$
				}
				tooltip.append("<p>"); //$NON-NLS-1$
				tooltip.append(Language.getString("dialog.messageDisplay.tooltip.useRightMouse", "Use right mouse button!")); //$NON-NLS-1$
				return tooltip.append("</html>").toString(); //$NON-NLS-1$
			}
			// Any display element that is not a ParameterItem gets null instead of a tooltip.
			return null;
		}
	}

/**
 * Holds charsetID % 2, set in setMessageParameter, so charsetID 3 gives 1 and 4 gives 0.
 */
private int fCharsetID;
private JCheckBox fReceiptCheckbox = null;
private JPanel fReceiptPanel = null;
private ArrayList fMessageReceiptListener;
private JPanel fDisplayContainer = null;
private javax.swing.JComponent fButtonPanel;
private JToggleButton fBtDetails, fBtEditParameterItemValue;
private DisplayModel fDisplayModel;
private boolean isForTD;
private boolean fIsOnlineTest;
/**
 * Static, so all MessageDisplay instances share it, and every call to getNoMessageModel replaces
 * it.
 */
private static DisplayModel fNoMessageModel;


/**
 * fIsOnlineTest must be set before initialize, because the lazy getters read it while building the
 * display and buttons.
 */
public MessageDisplay(boolean isOnlineTest, boolean isForTD)
	{
		super();
		this.isForTD = isForTD;
		fIsOnlineTest = isOnlineTest;
		initialize();
		registerListners();
		fLogoDisplay.setFocusPosition(new Point(0,0));
	}

	/**
	 * Aktiviert und deaktiviert den Editierbutton anhand des im Display ausgewählten Objektes.
	 * Je nach Editierbarkeit, Simulationsmodus und Onlinetestmodus wird der Button aktiviert oder deaktiviert.
	 * @see DE.allevel.ad.logo.dialog.comp.display.LogoDisplay#getFocusPosition()
	 */
	public void activateDeactivateEditButton()
	{
		// If Online, then no editing
		if (fIsOnlineTest)
        {
			fBtEditParameterItemValue.setEnabled(false);
        	return;
        }
		// If readonly, then no editing
		if (fMessageParameter != null && fMessageParameter.getProtection())
		{
			fBtEditParameterItemValue.setEnabled(false);
			return;
		}
		// Checks the element under the current focus position; the focus listener registered in
		// registerListners calls this method on every focus change.
		DisplayElement displayElement = fLogoDisplay.getModel().getElementAt(fLogoDisplay.getFocusPosition());
		// Items whose value is a ValueOrItemReference that isReference stay disabled, even though
		// the item itself is editable.
		if (displayElement instanceof ParameterItem && displayElement.isEditable())
        {
        	// If reference to global default, then no editing
			if(((ParameterItem)displayElement).getValue() instanceof ValueOrItemReference && ((ValueOrItemReference)((ParameterItem)displayElement).getValue()).isReference())
        	{
				fBtEditParameterItemValue.setEnabled(false);
        		return;
        	}
			fBtEditParameterItemValue.setEnabled(true);
        }
    	else
        {
    		fBtEditParameterItemValue.setEnabled(false);
        }	
	}

// Registrieren der Listener
private void registerListners()
{
	fBtDetails.addActionListener(new DetailsButtonHandler());
	// Editier-Knopf bei Anwahl aktivieren
    fLogoDisplay.addDisplayFocusListener(new DisplayFocusListener() {
    	public void displayFocusPositionChanged(DisplayFocusEvent displayFocusEvent)
        {
    		activateDeactivateEditButton();
        }
    });

	// Starts editing the focused cell, passing the focus y as the row and x as the column.
	fBtEditParameterItemValue.addActionListener(new ActionListener()
    {
    	public void actionPerformed (ActionEvent e)
    	{
    		Point focusPosition = fLogoDisplay.getFocusPosition();
    		fLogoDisplay.editCellAt(focusPosition.y, focusPosition.x, new EventObject(fLogoDisplay));
    	}
    });
	// Every selection change goes to fireMessageReceiptEvent, which then decides whether to
	// notify.
	getReceiptCheckbox().addItemListener(new ItemListener()
	{
		public void itemStateChanged (ItemEvent e)
		{
			fireMessageReceiptEvent();
		}
	});
	// Editier-Knopf während des Editierens gedrückt darstellen
	fLogoDisplay.addDisplayCellEditorListener(new DisplayCellEditorHandler());
}

/**
 * With message generation 2 or higher, the manager's model is used if the message has RTF for
 * fCharsetID, and the "no message" model if it does not. Below generation 2, charset 0 gets the
 * plain model and charset 1 the "no message" model; for example, generation 1 with charsetID 1
 * shows the no-message text.
 */
public void activateUpdate()
	{
		int generation = getMessageManager().getMessageGeneration();
		if(generation >= 2)
		{
			if(getMessageParameter().getMessageRTF(fCharsetID) != null)
				fDisplayModel = getMessageManager().getDisplayModel(getMessageParameter(), fCharsetID, isForTD);
			else
				fDisplayModel = getNoMessageModel(getMessageParameter());
			// Ticker timers start only in simulation, never in online test.
			if(!fIsOnlineTest && fDisplayModel instanceof TickerDisplayModel)
			{
				((TickerDisplayModel)fDisplayModel).initTimers();
			}
		}
		else
		{
			if (fCharsetID > 0)
				fDisplayModel = getNoMessageModel(getMessageParameter());
			else
			{
				fDisplayModel = new MessageParameterDisplayModelPlain(getMessageParameter());
			}
		}
		getLogoDisplay().setModel(fDisplayModel);
	}

    // no message model
    private DisplayModel getNoMessageModel(MessageParameter messageParameter)
    {
        String noMsg = "No message  for current charset";
        int selectedCharset = messageParameter.getMessageGlobalInfo().getSelectedCharSet(fCharsetID);
        // The width is half the column count, with 2 passed for TD and 1 otherwise; if
        // getNrOfMessageColumns returns 24, the model is 12 cells wide.
        fNoMessageModel = new ReadOnlyDisplayModel(
        		new Dimension(messageParameter.getNrOfMessageColumns(selectedCharset, isForTD?2:1)/2,
        				messageParameter.getNrOfMessageLines()), noMsg);
        return fNoMessageModel;
    }
    
	private MessageManager getMessageManager()
	{
		// Reaches the manager through the parameter's block and wiring diagram, so a message
		// parameter must already be set.
		return getMessageParameter().getBlock().getWiringDiagram().getMessageManager();
	}
	/**
	 * Hinzufügen eines MessageReceiptListeners um beim Aktivieren der Quituungscheckbox die entsprechenden Listener zu benchrichtigen.
	 * @param newMessageReceiptListener
	 * @see MessageReceiptListener
	 */
	public void addMessageReceiptListener(MessageReceiptListener newMessageReceiptListener)
	{
		// The list is created on first use, and adding the same listener twice leaves only one
		// entry.
		if(fMessageReceiptListener == null)
			fMessageReceiptListener = new ArrayList(4);
		if(!fMessageReceiptListener.contains(newMessageReceiptListener))
			fMessageReceiptListener.add(newMessageReceiptListener);
	}
	public int compareTo(Object obj)
	{
		// Compares component names as integers, so both names must be decimal integer strings;
		// otherwise Integer.valueOf throws NumberFormatException.
		return Integer.valueOf(getName()).compareTo(Integer.valueOf(((MessageDisplay) obj).getName()));
	}
	/**
	 * Timer usw. werden abgeschalten
	 */
	public void deactivateUpdate()
	{
		// Ticker timers are cancelled before the model is dropped, so the old model does not keep
		// running.
		if(fDisplayModel instanceof TickerDisplayModel)
			((TickerDisplayModel)fDisplayModel).cancleTimers();
		getLogoDisplay().setModel(null);
		fDisplayModel = null;
	}
	
	protected void fireMessageReceiptEvent()
	{
		// Suppresses notification while updateReceiptStatus sets the checkbox itself.
		if(fIsRepainting)
			return;
		
		// Only selecting the checkbox notifies listeners; clearing it does not.
		if(getReceiptCheckbox().isSelected() && fMessageReceiptListener != null)
		{
			ArrayList list;
			// Iterates over a copy taken under the lock, so a listener that adds or removes
			// listeners does not disturb the loop.
			synchronized(this)
			{
				list = (ArrayList)fMessageReceiptListener.clone();
			}
			// Each listener receives this display as the source of the receipt.
			for(Iterator e = list.iterator(); e.hasNext(); ((MessageReceiptListener)e.next()).messageReceipt(this));
		}
	}

	private JPanel getDisplayContainer()
{
	if (fDisplayContainer == null)
	{
		fDisplayContainer = new JPanel();
		fDisplayContainer.setName("DummyPanelWest");
		fDisplayContainer.setLayout(new BorderLayout());
		// This panel keeps JPanel's default FlowLayout, so the display stays at its preferred size
		// instead of being stretched by the BorderLayout center.
		JPanel fFixSizePanel = new JPanel();
		fFixSizePanel.add(getLogoDisplay());
		fDisplayContainer.add(fFixSizePanel, BorderLayout.CENTER);
		fDisplayContainer.add(getButtonPanel(), BorderLayout.NORTH);
	}
	return fDisplayContainer;
}

	public javax.swing.JComponent getButtonPanel()
	{
		if (fButtonPanel == null)
		{
			// A toolbar that cannot be dragged off the panel.
			fButtonPanel = new JToolBar();
			((JToolBar) fButtonPanel).setFloatable(false);
			// Details-Knopf
			fBtDetails = new JToggleButton("Details");
			// Details has no effect in online test, so it starts disabled there.
			fBtDetails.setEnabled(!fIsOnlineTest);
			fButtonPanel.add(fBtDetails);
			
			// Edit-Knopf
			fBtEditParameterItemValue = new JToggleButton();
			fBtEditParameterItemValue.setIcon(Global.getIcon("Editable.gif"));
			// Starts disabled in online test; after that, activateDeactivateEditButton controls
			// it.
			fBtEditParameterItemValue.setEnabled(!fIsOnlineTest);
			fButtonPanel.add(fBtEditParameterItemValue);
		}
		return fButtonPanel;
	}
	/**
	 * Liefert die Nachrichtenanzeige.
	 * @return Nachrichtenanzeige
	 */
	public LogoDisplay getLogoDisplay()
	{
		if (fLogoDisplay == null)
		{
			// Created on first request, which happens in getDisplayContainer during initialize;
			// the renderer mode matches the one DetailsButtonHandler switches back to.
			fLogoDisplay = new LogoDisplay();
			fLogoDisplay.setDynamicCellDimensionEnabled(false);
			fLogoDisplay.setSimulationMode(!fIsOnlineTest);
			fLogoDisplay.setOnlineTestMode(fIsOnlineTest);
			if ( fIsOnlineTest )
				fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_ONLINE);
			else
				fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_VALUE);
			// For simulator
			try { fLogoDisplay.setDisplayCellEditorAllocator(new SimulationDisplayCellEditorAllocator()); }
			catch (Exception ex) {}
			// Neues Objekt für Simulationstooltip
			fLogoDisplay.setToolTipProvider(new SimulationDisplayToolTipProvider());
		}
		return fLogoDisplay;
	}
	/**
	 * Liefert den neuesten MessagePrameter der Nachrichtenanzeige.
	 * @return der Nachrichtenparameter, der zuletzt gesetzt wurde.
	 */
	public MessageParameter getMessageParameter()
	{
		return fMessageParameter;
	}
	
	private JCheckBox getReceiptCheckbox()
{
	if (fReceiptCheckbox == null)
	{
		try
		{
			fReceiptCheckbox = new JCheckBox();
			fReceiptCheckbox.setName("ReceiptCheckbox");
			fReceiptCheckbox.setText("Receipt");
			fReceiptCheckbox.setActionCommand("");
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	return fReceiptCheckbox;
}

private JPanel getReceiptPanel()
{
	if (fReceiptPanel == null)
	{
		fReceiptPanel = new JPanel(new BorderLayout());
		fReceiptPanel.add(getReceiptCheckbox(), BorderLayout.WEST);
		// The preferred width 0 lets BorderLayout size the width, while the height stays at 24
		// pixels.
		fReceiptPanel.setPreferredSize(new Dimension(0,24));
	}
	return fReceiptPanel;
}

private void handleException(java.lang.Throwable exception)
{
}

	private void initialize()
	{
		setName("MessageDisplay");
		setLayout(new BorderLayout());
		// Receipt panel nicht im Onlinetest anzeigen
		if(!fIsOnlineTest)
			this.add(getReceiptPanel(), BorderLayout.SOUTH);
		// Building the display container also creates fBtDetails, which setLabels uses on the next
		// line.
		this.add(getDisplayContainer(), BorderLayout.CENTER);
		setLabels();
	}

	private void resetTicker()
	{
		// Only ticker models have a ticker to reset; other models are left as they are.
		if(fDisplayModel instanceof TickerDisplayModel)
			((TickerDisplayModel)fDisplayModel).resetTicker();
	}

	public boolean isReceiptVisible()
	{
		return getReceiptCheckbox().isVisible();
	}

	public void removeMessageReceiptListener(MessageReceiptListener messageReceiptListener)
	{
		if(fMessageReceiptListener == null)
			return;
		fMessageReceiptListener.remove(messageReceiptListener);
	}
	/**
	 * Setzt die Quittungcheckbox für die Anzeige, dass der aktuellen Nachricht quittiert ist.
	 * @param state boolean, Checkbox wird ausgewählt, wenn die Nachricht eine Quittung erfordert.
	 */
	public void setReceipt(boolean state)
	{
		// Only messages that require a receipt take the new state. Selecting the checkbox here
		// fires the item listener and notifies receipt listeners, because fIsRepainting is not
		// set.
		if(fMessageParameter.isReceipt())
			getReceiptCheckbox().setSelected(state);
	}
	
	/**
     *  disable the display and all its edit component
     * @param status true means active
     */
    public void setEnabled(boolean status)
    {
        super.setEnabled(status);
        // Resets the ticker in simulation whenever the enabled state is set.
        if(!fIsOnlineTest)
        	resetTicker();
    }
	public void setLabels()
	{
		setTitle(Language.getString("dialog.parameter.message.messageBorder", "Display"));
		getReceiptCheckbox().setText(Language.getString("dialog.messageDisplay.receipt", "Receipt"));
		fBtDetails.setText(Language.getString("dialog.parameter.message.details", "Details"));
	}
	
	public void setMessageParameter(MessageParameter newMessageParameter, int charsetID)
	{
		// Stops the previous model's timers and detaches it before the parameter is replaced.
		deactivateUpdate();
		fMessageParameter = newMessageParameter;
		// Reduces the charset to 0 or 1 before activateUpdate uses it to pick a model.
		fCharsetID = charsetID%2;
		activateUpdate();
		// The receipt checkbox is shown only for messages that need a receipt.
		getReceiptCheckbox().setVisible(fMessageParameter.isReceipt());

		if (fMessageParameter != null)
			getLogoDisplay().setProtectionMode(fMessageParameter.getProtection());
		else
			System.err.println("Protection mode set failed.");
	}
	/**
	 * Volatile so that a read in fireMessageReceiptEvent sees the latest write.
	 */
	private volatile boolean fIsRepainting = false;   // Flag used to prevent fireEvents.
	public void updateReceiptStatus()
	{
		// A completed receipt leaves the checkbox checked and disabled, and a pending one leaves
		// it cleared and enabled.
		boolean fSelected = fMessageParameter.isReceiptDone();
		boolean fEnabled = !fSelected;
		if(fSelected != getReceiptCheckbox().isSelected())
		{
			// Raises the flag around setSelected so that the item event it causes does not notify
			// receipt listeners.
			fIsRepainting = true;
			getReceiptCheckbox().setSelected(fSelected);
			fIsRepainting = false;
		}
		if(fEnabled != getReceiptCheckbox().isEnabled())
			getReceiptCheckbox().setEnabled(fEnabled);
	}

	public void setReceiptEnabled(boolean value)
	{
		getReceiptCheckbox().setEnabled(value);
	}

	public void setReceiptVisible(boolean value)
	{
		getReceiptCheckbox().setVisible(value);
		// Showing or hiding the checkbox through this method always disables it as well.
		getReceiptCheckbox().setEnabled(false);
	}
	
	public String toString()
	{
		StringBuffer str = new StringBuffer(getMessageParameter().toString());
		// Removes characters 7 to 15 of the parameter's text; StringBuffer.delete clamps an end
		// past the length, so a 20-character string becomes 11 characters, and one of 12
		// characters keeps its first 7.
		return str.delete(7, 16).toString();
	}
}
