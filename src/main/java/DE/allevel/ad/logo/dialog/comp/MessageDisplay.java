/*
 * Abstract Swing panel that shows a message parameter on a LogoDisplay, with a button panel above
 * it and a receipt checkbox. The constructor builds the layout through initialize, which pulls the
 * display and button panel from the abstract getters, then calls registerListners and sets the
 * focus to (0,0). setMessageParameter stops updates on the old model, stores the new parameter and
 * a charset id reduced modulo 2, then calls activateUpdate. Receipt acknowledgement goes from the
 * checkbox through fireMessageReceiptEvent to the registered listeners, while updateReceiptStatus
 * copies the parameter's state onto the checkbox and uses a volatile flag so that copy raises no
 * event.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditorListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayToolTipProvider;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.SimpleReadOnlyDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

/**
 * Component, which works as a View within the MessageParameter.
 */
public abstract class MessageDisplay extends BorderJPanel
{
	/**
	 * Handles details button.
	 */
	protected abstract class DetailsButtonHandler implements ActionListener
	{
		/**
		 * Method actionPerformed.
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Switches to detail rendering only when the toggle is selected; the display is
			// repainted whether or not it is.
			if (fBtDetails.isSelected())
			{
				getLogoDisplay().setCellRendererMode(LogoDisplay.MODE_DETAIL);	
			}
			getLogoDisplay().repaint();
		}
	}
	/**
	 * If something goes wrong on software side ...
	 * @param exception Throwable
	 */
	private void handleException(Throwable exception)
	{}
	/**
	 * Cell editor listener for all classes that edit message display.
	 * Updates the selection state of buttons.
	 */
	protected class DisplayCellEditorHandler implements DisplayCellEditorListener
	{	
		/**
		 * Keeps the edit toggle button selected for as long as a cell editor is active, so its
		 * state follows the editor rather than user clicks.
		 */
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

	protected class OnlineTestDisplayToolTipProvider implements DisplayToolTipProvider
	{
		/**
		 * Method getToolTipText.
		 * @param displayElement DisplayElement
		 * @return String
		 */
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement)
		{
			// Elements that are not parameter items get a null tooltip.
			if (displayElement instanceof ParameterItem)
			{
				ParameterItem parameterItem = (ParameterItem)displayElement;
				BlockParameter parameter = parameterItem.getParameter();
				// Editing requires the item itself to be editable and the whole message parameter
				// to be unprotected.
				boolean editable = parameterItem.isEditable()&&!fMessageParameter.getProtection();
				// The tooltip is HTML: the block number and the localised item name in bold, an
				// optional icon, then the right-mouse hint.
				StringBuffer tooltip = new StringBuffer("<html><b>");
				tooltip.append(parameter.getBlock().getNumberString()).
					append(" " + parameterItem.getLocalisedName()).
					append("</b>");
				// Value type 1 adds the refresh icon; getResource gives a URL whose string form
				// can be used directly as the img src.
				if (parameterItem.getParameterValueType() == 1)
				{
					String actualUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
					tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"actual value\">");
				}
				if (editable)
				{
					if (parameter instanceof ProtectionParameter)
                    {
						if (((ProtectionParameter)parameter).getProtection())
						{
							editable = false;
						}
					}
				}
				tooltip.append("<p>");
				tooltip.append(
					Language.getString("dialog.messageDisplay.tooltip.useRightMouse", "Use right mouse button!"));
				tooltip.append("</html>");
				return tooltip.toString();
			}
			return null;
		}
	}

	protected class SimulationDisplayToolTipProvider implements DisplayToolTipProvider
	{
		/**
		 * Method getToolTipText.
		 * @param displayElement DisplayElement
		 * @return String
		 */
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement)
		{
			// Builds the same HTML as the online-test provider, but also marks editable items with
			// an icon and a double-click hint.
			if (displayElement instanceof ParameterItem)
			{
				ParameterItem parameterItem = (ParameterItem)displayElement;
				BlockParameter parameter = parameterItem.getParameter();
				boolean editable = parameterItem.isEditable()&&!fMessageParameter.getProtection();
				StringBuffer tooltip = new StringBuffer("<html><b>");
				tooltip.append(parameter.getBlock().getNumberString()).
					append(" " + parameterItem.getLocalisedName()).
					append("</b>");
				if (parameterItem.getParameterValueType() == 1)
				{
					String actualUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
					tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"actual value\">");
				}
				// A ProtectionParameter that is itself protected cancels editing even when the
				// item and the message allow it.
				if (editable)
				{
					if (parameter instanceof ProtectionParameter)
					{
						if (((ProtectionParameter)parameter).getProtection())
						{
							editable = false;
						}
					}
				}
				if (editable)
				{
					String cutUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Editable.gif").toString();
					tooltip.append("<img src=\"").append(cutUrlString).append("\" alt=\"editable\">");
					tooltip.append("<br>(").append(
						Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to edit")).append(")");
				}
				tooltip.append("<p>");
				tooltip.append(
					Language.getString("dialog.messageDisplay.tooltip.useRightMouse", "Use right mouse button!"));
				tooltip.append("</html>");
				return tooltip.toString();
			}
			return null;
		}
	}

	/**
	 * Holds references to all registered MessageReceiptListeners.
	 */
	protected ArrayList fMessageReceiptListener;

	/**
	 * The container Panel to present the display model with.
	 */
	protected JPanel fDisplayContainer = null;
	/**
	 * Button panel
	 */
	protected JComponent fButtonPanel;

	/**
	 * Shows parameter items.
	 */
	protected LogoDisplay fLogoDisplay;

	/**
	 * The model for the logo display.
	 */
	protected CharsetDisplayModel fDisplayModel;

	/**
	 * Checkbox to acknowledge the message receipt.
	 */
	protected JCheckBox fReceiptCheckbox = null;

	/**
	 * Toggle button, which switches the display to detail mode.
	 */
	protected JToggleButton fBtDetails;

	/**
	 * Toggle button, which is selected while a parameter item value is edited.
	 */
	protected JToggleButton fBtEditParameterItemValue;

	/**
	 * The parameter we show visual representation for.
	 */
	protected MessageParameter fMessageParameter;
	
	/**
	 * Holds the charset id after setMessageParameter has reduced it modulo 2.
	 */
	protected int fCharsetID;
	
	/**
	 * Static, so every MessageDisplay shares it, and each call to getNoMessageModel replaces it.
	 */
	private static CharsetDisplayModel fNoMessageModel;
	
	/**
	 * Passed as 2 instead of 1 into the column count used by getNoMessageModel.
	 */
	protected boolean isForTD;
	
	protected JCheckBox getReceiptCheckbox()
	{
		// Created lazily on first access, so callers such as setLabels get the same instance
		// however early they run.
		if (fReceiptCheckbox == null)
		{
			try
			{
				fReceiptCheckbox = new JCheckBox();
				fReceiptCheckbox.setName("ReceiptCheckbox");
				fReceiptCheckbox.setText("Receipt");
				fReceiptCheckbox.setActionCommand("");
			}
			catch (Throwable exception)
			{
				handleException(exception);
			}
		}
		return fReceiptCheckbox;
	}

	protected JPanel fReceiptPanel = null;
	protected JPanel getReceiptPanel()
	{
		if (fReceiptPanel == null)
		{
			fReceiptPanel = new JPanel(new BorderLayout());
			fReceiptPanel.add(getReceiptCheckbox(), BorderLayout.WEST);
			// Width 0 leaves the width to the enclosing layout, while the height stays at 24
			// pixels.
			fReceiptPanel.setPreferredSize(new Dimension(0, 24));
		}
		return fReceiptPanel;
	}

	/**
	 * Constructor for MessageDisplay.
	 */
	public MessageDisplay(boolean isForTD)
	{
		// initialize calls the abstract getters, which run before subclass field initializers;
		// they must therefore create fLogoDisplay and fBtDetails themselves, because setLabels and
		// the focus call below read those fields directly.
		this.isForTD = isForTD;
		initialize();
		registerListners();
		fLogoDisplay.setFocusPosition(new Point(0,0));
	}

	public abstract void activateDeactivateEditButton();

	/**
	 * Registers the listeners of this display.
	 */
	abstract void registerListners();

	public abstract void activateUpdate();
	
	protected CharsetDisplayModel getNoMessageModel(MessageParameter messageParameter)
	{
		String noMsg = "No message  for current charset";	
		// The stored charset id (0 or 1) is mapped to the charset selected in the message's global
		// info.
		int selectedCharset = messageParameter.getMessageGlobalInfo().getSelectedCharSet(fCharsetID);
		
		// The width is half the reported column count, e.g. 32 columns give a width of 16; the
		// height is the message line count.
		fNoMessageModel = new SimpleReadOnlyDisplayModel(new Dimension(messageParameter.getNrOfMessageColumns(selectedCharset,isForTD?2:1)/2,messageParameter.getNrOfMessageLines()),noMsg);
		return fNoMessageModel;
	}

	/**
	 * Retrieves the message manager
	 * @return the message manager of the wiring diagram of the message parameter
	 */	
	protected MessageManager getMessageManager()
	{
		return getMessageParameter().getBlock().getWiringDiagram().getMessageManager();
	}

	/**
	 * Adds a new MessageReceiptListener to this class.
	 * @param newMessageReceiptListener MessageReceiptListener
	 */
	public void addMessageReceiptListener(MessageReceiptListener newMessageReceiptListener)
	{
		if (fMessageReceiptListener == null)
		{
			fMessageReceiptListener = new ArrayList(4);
		}
		// Duplicates, as judged by equals, are ignored, so a listener is notified at most once per
		// event.
		if (!fMessageReceiptListener.contains(newMessageReceiptListener))
		{
			fMessageReceiptListener.add(newMessageReceiptListener);
		}
	}

	/**
	 * Compares two message displays according to their number.	 
	 */
	public int compareTo(Object obj)
	{
		// Requires both component names to be decimal integers, e.g. "3" against "12" compares 3
		// with 12 and gives a negative result; a name such as "MessageDisplay" throws
		// NumberFormatException.
		return Integer.valueOf(getName()).compareTo(Integer.valueOf(((MessageDisplay)obj).getName()));
	}

	/**
	 * Deactivates the display, because we don't want it to update.
	 */
	public void deactivateUpdate()
	{
		// Ticker timers are cancelled before the model is dropped, so they stop driving the
		// detached model.
		if (fDisplayModel instanceof TickerDisplayModel)
		{
			((TickerDisplayModel)fDisplayModel).cancleTimers();
		}
		getLogoDisplay().setModel(null);
		fDisplayModel = null;
	}

	protected void fireMessageReceiptEvent()
	{
		// Set by updateReceiptStatus while it changes the checkbox in code, so only a selection
		// made by the user produces a receipt.
		if (fIsRepainting)
		{
			// the checkbox state is only being synchronized, no receipt by the user
			return;
		}
		if (getReceiptCheckbox().isSelected())
		{
			if (fMessageReceiptListener != null)
			{
				ArrayList list;
				synchronized (this)
				{
					// A copy taken under the lock is iterated, so listeners can add or remove
					// themselves during notification without a ConcurrentModificationException.
					list = (ArrayList)fMessageReceiptListener.clone();
				}
				for (Iterator iterator = list.iterator(); iterator.hasNext();)
				{
					((MessageReceiptListener)iterator.next()).messageReceipt(this);
				}
			}
		}
	}

	protected JPanel getDisplayContainer()
	{
		if (fDisplayContainer == null)
		{
			fDisplayContainer = new JPanel();
			fDisplayContainer.setName("DummyPanelWest");
			fDisplayContainer.setLayout(new BorderLayout());
			// The default FlowLayout of this inner panel keeps the LogoDisplay at its preferred
			// size instead of letting the CENTER slot stretch it.
			JPanel fFixSizePanel = new JPanel();
			fFixSizePanel.add(getLogoDisplay());
			fDisplayContainer.add(fFixSizePanel, BorderLayout.CENTER);
			fDisplayContainer.add(getButtonPanel(), BorderLayout.NORTH);
		}
		return fDisplayContainer;		
	}

	public abstract JComponent getButtonPanel();

	public abstract LogoDisplay getLogoDisplay();

	public MessageParameter getMessageParameter()
	{
		return fMessageParameter;
	}

	protected void initialize()
	{
		setName("MessageDisplay");
		setLayout(new BorderLayout());
		add(getDisplayContainer(), BorderLayout.CENTER);
		setLabels();
	}

	protected void resetTicker()
	{
		if (fDisplayModel instanceof TickerDisplayModel)
		{
			((TickerDisplayModel)fDisplayModel).resetTicker();
		}
	}

	public boolean isReceiptVisible()
	{
		return getReceiptCheckbox().isVisible();
	}

	/**
	 * Removes the indicated MessageReceiptListener.
	 * @param messageReceiptListener MessageReceiptListener
	 */
	public void removeMessageReceiptListener(MessageReceiptListener messageReceiptListener)
	{
		if (fMessageReceiptListener != null)
		{
			fMessageReceiptListener.remove(messageReceiptListener);
		}
	}

	/**
	 * Sets the state of the receipt checkbox, which is shown in the message display.
	 * @param state boolean
	 */
	public void setReceipt(boolean state)
	{
		// The checkbox is changed only for messages configured for receipt; fMessageParameter must
		// already be set.
		if (fMessageParameter.isReceipt())
		{
			getReceiptCheckbox().setSelected(state);
		}
	}

	public void setEnabled(boolean status)
	{
		super.setEnabled(status);
	}

	public void setLabels()
	{
		setTitle(Language.getString("dialog.parameter.message.messageBorder", "Display"));
		getReceiptCheckbox().setText(Language.getString("dialog.messageDisplay.receipt", "Receipt"));
		fBtDetails.setText(Language.getString("dialog.parameter.message.details", "Details"));
	}

	/**
	 * Sets the MessageParameter shown by this display.
	 * @param newMessageParameter MessageParameter
	 * @param charsetID int
	 */
	public void setMessageParameter(MessageParameter newMessageParameter, int charsetID)
	{
		// The old model is detached first, so its ticker timers stop before the parameter is
		// replaced.
		deactivateUpdate();
		fMessageParameter = newMessageParameter;
		// For example, 3 becomes 1 and 4 becomes 0; a negative odd id gives -1.
		fCharsetID = charsetID%2;

		// Runs after the new parameter and charset id are stored, so it sees both.
		activateUpdate();
		// do not show receipt checkbox, if not configured
		getReceiptCheckbox().setVisible(fMessageParameter.isReceipt());
		if (fMessageParameter != null)
		{
			getLogoDisplay().setProtectionMode(fMessageParameter.getProtection());
		}
		else
		{
			System.err.println("Protection mode set failed.");	
		}
	}
	
	/**
	 * Volatile, so a change made on one thread is seen by fireMessageReceiptEvent on another.
	 */
	private volatile boolean fIsRepainting = false;
	
	public void updateReceiptStatus()
	{
		// Once the receipt is done, the checkbox is shown as selected and disabled, so it cannot
		// be acknowledged again.
		boolean fSelected = fMessageParameter.isReceiptDone();
		boolean fEnabled = !fSelected;
		if (fSelected != getReceiptCheckbox().isSelected())
		{
			// The flag is raised only around the programmatic setSelected, so any receipt handler
			// the checkbox triggers returns early.
			fIsRepainting = true;
			getReceiptCheckbox().setSelected(fSelected);
			fIsRepainting = false;
		}
		if (fEnabled != getReceiptCheckbox().isEnabled())
		{
			getReceiptCheckbox().setEnabled(fEnabled);
		}
	}
	
	public void setReceiptEnabled(boolean value)
	{
		getReceiptCheckbox().setEnabled(value);
	}

	public void setReceiptVisible(boolean value)
	{
		getReceiptCheckbox().setVisible(value);
		// Showing or hiding the checkbox this way always leaves it disabled; setReceiptEnabled or
		// updateReceiptStatus must enable it again.
		getReceiptCheckbox().setEnabled(false);
	}

	public String toString()
	{
		StringBuffer text = new StringBuffer(getMessageParameter().toString());
		// Removes the characters at indices 7 to 15 of the parameter's text, e.g. 20 characters
		// become 11; an end beyond the length is clamped, and a text shorter than 7 characters
		// throws.
		return text.delete(7, 16).toString();
	}

}
