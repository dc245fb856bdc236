/*
 * Shows one message parameter on a simulated display with a toolbar above it and a receipt
 * checkbox below it. The constructor builds the components and then registers listeners.
 * setMessageParameter swaps in a display model through deactivateUpdate and activateUpdate, which
 * start and stop ticker timers. Focus changes on the display enable or disable the edit toggle,
 * and the toggle starts editing the focused cell. Editing events then set the toggle's pressed
 * state to match the editor. Receipt listeners are notified when the user ticks the checkbox, but
 * not during updateReceiptStatus.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditorListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusEvent;
import DE.allevel.ad.logo.dialog.comp.display.DisplayFocusListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DisplayToolTipProvider;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.ParameterItemDisplayCellRenderer;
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
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;

/**
 * Parameter message display.
 */
public class MessageDisplay extends BorderJPanel {
	
	/**
	 * Keeps the edit toggle pressed while a cell editor is open and releases it when editing ends,
	 * whether it is stopped or cancelled.
	 */
	protected class DisplayCellEditorHandler implements DisplayCellEditorListener {

		public void editingStarted(ChangeEvent e) {
            fBtEditParameterItemValue.setSelected(true);
        }

		public void editingCanceled(ChangeEvent e) {
            fBtEditParameterItemValue.setSelected(false);
        }

		public void editingStopped(ChangeEvent e) {
            fBtEditParameterItemValue.setSelected(false);
        }

	}
	
	protected class DetailsButtonHandler implements ActionListener {

		/**
		 * Swaps the renderer used for every ParameterItem cell between the detailed and the plain
		 * form, then repaints so cells already on screen are redrawn with it.
		 */
		public void actionPerformed(ActionEvent e) {
            if (fBtDetails.isSelected())
                getLogoDisplay().setCellRenderer(ParameterItem.class, new DetailsParameterDisplayCellRenderer());
            else
                getLogoDisplay().setCellRenderer(ParameterItem.class, new ParameterItemDisplayCellRenderer());
            getLogoDisplay().repaint();
        }
	}
	
	protected class SimulationDisplayToolTipProvider implements DisplayToolTipProvider {

		/**
		 * Builds an HTML tooltip only for ParameterItem cells, with the block number and localised
		 * name in bold, and returns null for any other element.
		 */
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement) {
            if (displayElement instanceof ParameterItem) {
                ParameterItem parameterItem = (ParameterItem) displayElement;
                BlockParameter parameter = parameterItem.getParameter();
                // An item counts as editable only if it is editable itself and the whole message
                // is not protected; a protected ProtectionParameter below also clears it.
                boolean editable = parameterItem.isEditable() && ! fMessageParameter.getProtection();
                StringBuffer tooltip = new StringBuffer("<html><b>");
                tooltip.append(parameter.getBlock().getNumberString());
                tooltip.append(" " + parameterItem.getLocalisedName());
                tooltip.append("</b>");
                // value type 1: actual value parameter
                if (parameterItem.getParameterValueType() == 1) {
                    // The icon is referenced by the resource URL string inside the img tag, so the
                    // HTML renderer loads it from the classpath.
                    String actualUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
                    tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"actual value\">");
                }
                if (editable && (parameter instanceof ProtectionParameter) && ((ProtectionParameter) parameter).getProtection()){
                	editable = false;
                }
                // The edit icon and the double-click hint appear only when all three editability
                // checks passed.
                if (editable){
                    String cutUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Editable.gif").toString();
                    tooltip.append("<img src=\"").append(cutUrlString).append("\" alt=\"editable\">");
                    tooltip.append("<br>(")
                    .append(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to edit")).append(")");
                }
                tooltip.append("<p>");
                tooltip.append(Language.getString("dialog.messageDisplay.tooltip.useRightMouse", "Use right mouse button!"));
                return tooltip.append("</html>").toString();
            }
            return null;
        }
	}

	private JToggleButton fBtDetails;
	private JToggleButton fBtEditParameterItemValue;
	private LogoDisplay fLogoDisplay;

	private MessageParameter fMessageParameter;
	private JCheckBox fReceiptCheckbox = null;
	private JPanel fReceiptPanel = null;
	private ArrayList fMessageReceiptListener;
	private JPanel fDisplayContainer = null;
	private javax.swing.JComponent  fButtonPanel;
	private DisplayModel fDisplayModel;
	private int fCharsetID;

	private static DisplayModel fNoMessageModel;

	/**
	 * initialize must run first because it creates the buttons and the display that
	 * registerListners dereferences; the focus then starts at the top-left cell.
	 */
	public MessageDisplay() {
        super();
        initialize();
        registerListners();
        fLogoDisplay.setFocusPosition(new Point(0, 0));
	}
	
	/**
	 * A protected message always disables editing. Otherwise the button is enabled only when the
	 * focused cell holds an editable ParameterItem whose value is not a ValueOrItemReference
	 * pointing to another item.
	 */
	public void activateDeactivateEditButton() {
        if (fMessageParameter != null && fMessageParameter.getProtection()){
        	fBtEditParameterItemValue.setEnabled(false);
        	return;
        }
        DisplayElement displayElement = fLogoDisplay.getModel().getElementAt(fLogoDisplay.getFocusPosition());
        if ((displayElement instanceof ParameterItem) && displayElement.isEditable()) {
            if (((ParameterItem) displayElement).getValue() instanceof ValueOrItemReference &&
                ((ValueOrItemReference) ((ParameterItem) displayElement).getValue()).isReference())
                fBtEditParameterItemValue.setEnabled(false);
            else
                fBtEditParameterItemValue.setEnabled(true);
        } else
            fBtEditParameterItemValue.setEnabled(false);
    }

	private void registerListners() {
        fBtDetails.addActionListener(new DetailsButtonHandler());

        fLogoDisplay.addDisplayFocusListener(new DisplayFocusListener() {
            public void displayFocusPositionChanged(DisplayFocusEvent displayFocusEvent) {
                activateDeactivateEditButton();
            }
        });

        fBtEditParameterItemValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Point focusPosition = fLogoDisplay.getFocusPosition();
                // Point x is the column and y the row, so they are passed to editCellAt in row,
                // column order.
                fLogoDisplay.editCellAt(focusPosition.y, focusPosition.x, new EventObject(fLogoDisplay));
            }
        });
        
        // Every check or uncheck goes through fireMessageReceiptEvent, which itself filters out
        // unchecks and programmatic changes.
        getReceiptCheckbox().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireMessageReceiptEvent();
            }
        });
        
        fLogoDisplay.addDisplayCellEditorListener(new DisplayCellEditorHandler());        
    }


	/**
	 * For RTF messages the model comes from the message manager when text exists for the current
	 * charset, else the shared placeholder; ticker models need their timers started here. Non-RTF
	 * messages always get a plain model.
	 */
	public void activateUpdate() {
        if (getMessageManager().isRTFMessage()) {
            if (getMessageParameter().getMessageRTF(fCharsetID) != null)
                fDisplayModel = getMessageManager().getDisplayModel(getMessageParameter(), fCharsetID);
            else
                fDisplayModel = getNoMessageModel();
            if (fDisplayModel instanceof TickerDisplayModel)
                ((TickerDisplayModel) fDisplayModel).initTimers();
        } else
            fDisplayModel = new MessageParameterDisplayModelPlain(getMessageParameter());
        getLogoDisplay().setModel(fDisplayModel);
	}

	/**
	 * The placeholder is a 12 by 4 read-only model stored in a static field, so it is created once
	 * and shared by every MessageDisplay.
	 */
	private DisplayModel getNoMessageModel() {
        if (fNoMessageModel == null) {
            String noMsg = "No message  for current charset";
            fNoMessageModel = new ReadOnlyDisplayModel(new Dimension(12, 4), noMsg);
        }
		return fNoMessageModel;
	}

	private MessageManager getMessageManager() {
		return getMessageParameter().getBlock().getWiringDiagram().getMessageManager();
	}

    /**
     * The list is created lazily with room for four, and a listener already present (by equals) is
     * not added twice.
     */
    public void addMessageReceiptListener(MessageReceiptListener newMessageReceiptListener) {
        if (fMessageReceiptListener == null)
            fMessageReceiptListener = new ArrayList(4);
        if (!fMessageReceiptListener.contains(newMessageReceiptListener))
            fMessageReceiptListener.add(newMessageReceiptListener);
    }

	public int compareTo(Object obj) {
		// Orders displays by their component names parsed as decimal integers, so names must be
		// numeric; for example "2" sorts before "10", unlike a plain string compare.
		return new Integer(getName()).compareTo(new Integer(((MessageDisplay) obj).getName()));
	}

	public void deactivateUpdate() {
        // Ticker timers are cancelled before the model is dropped so they stop driving a model no
        // longer shown.
        if (fDisplayModel instanceof TickerDisplayModel)
            ((TickerDisplayModel) fDisplayModel).cancleTimers();
        getLogoDisplay().setModel(null);
		fDisplayModel = null;
	}
    protected void fireMessageReceiptEvent() {
    	// Returns early while updateReceiptStatus is changing the checkbox, so only user actions
    	// reach listeners.
    	if (fIsRepainting)
    		return;
        // Fires only when the box is now checked; unchecking sends nothing.
        if (getReceiptCheckbox().isSelected() && fMessageReceiptListener != null) {
        	ArrayList list;
        	synchronized(this){
        		// Dispatch iterates a copy taken under the lock, so a listener can add or remove
        		// listeners during its callback without disturbing the loop.
        		list = (ArrayList) fMessageReceiptListener.clone();
        	}
            for (Iterator iterator = list.iterator(); iterator.hasNext(); )
                ((MessageReceiptListener) iterator.next()).messageReceipt(MessageDisplay.this);
        }
    }

	private JPanel getDisplayContainer() {
        if (fDisplayContainer == null) {
            fDisplayContainer = new JPanel();
            fDisplayContainer.setName("DummyPanelWest");
            fDisplayContainer.setLayout(new java.awt.BorderLayout());
            // The display sits in a FlowLayout panel so it keeps its preferred size inside the
            // scroll pane instead of being stretched to fill it.
            JPanel fFixSizePanel = new JPanel();
            fFixSizePanel.add(getLogoDisplay());
            fDisplayContainer.add(new JScrollPane(fFixSizePanel), java.awt.BorderLayout.CENTER);
            fDisplayContainer.add(getButtonPanel(), java.awt.BorderLayout.NORTH);
        }
        return fDisplayContainer;
    }

    /**
     * Creates the Details and edit toggle buttons on first call; the constructor relies on this
     * having happened before registerListners and setLabels use them.
     */
    public JComponent getButtonPanel() {
        if(fButtonPanel == null) {
            fButtonPanel = new JToolBar();
            ((JToolBar)fButtonPanel).setFloatable(false);
            fBtDetails = new JToggleButton("Details");
            fButtonPanel.add(fBtDetails);
            fBtEditParameterItemValue = new JToggleButton(Global.getIcon("Editable.gif"));
            fButtonPanel.add(fBtEditParameterItemValue);
        }
        return fButtonPanel;
    }
    
    public LogoDisplay getLogoDisplay() {
        if (fLogoDisplay == null) {
            fLogoDisplay = new LogoDisplay();
            // Configured once on first access: fixed cell size, simulation mode, and one renderer
            // per element class; the ParameterItem renderer is later replaced by the Details
            // toggle.
            fLogoDisplay.setDynamicCellDimensionEnabled(false);
            fLogoDisplay.setSimulationMode(true);
            fLogoDisplay.setCellRenderer(ParameterItem.class, new ParameterItemDisplayCellRenderer());
            fLogoDisplay.setCellRenderer(BarDisplayElement.class, new BarDisplayCellRenderer());
            fLogoDisplay.setCellRenderer(IONameDisplayElement.class, new IONameDisplayCellRenderer());
            fLogoDisplay.setCellRenderer(AIDisplayElement.class, new AIDisplayCellRenderer());
            // Any exception while creating the editor allocator is ignored, and the display is
            // then left without the allocator.
            try {
                SimulationDisplayCellEditorAllocator editorAllocator = new SimulationDisplayCellEditorAllocator();
                fLogoDisplay.setDisplayCellEditorAllocator(editorAllocator);
            } catch (Exception exc) {
            }
            fLogoDisplay.setToolTipProvider(new SimulationDisplayToolTipProvider());
        }
		return fLogoDisplay;
	}
	public MessageParameter getMessageParameter() {
		return fMessageParameter;
	}
	private JCheckBox getReceiptCheckbox() {
        if (fReceiptCheckbox == null) {
            try {
                fReceiptCheckbox = new JCheckBox();
                fReceiptCheckbox.setName("ReceiptCheckbox");
                fReceiptCheckbox.setText("Receipt");
                fReceiptCheckbox.setActionCommand("");
            } catch (java.lang.Throwable exc) {
                handleException(exc);
            }
        }
        return fReceiptCheckbox;
    }

	private JPanel getReceiptPanel() {
        if (fReceiptPanel == null) {
            fReceiptPanel = new JPanel(new BorderLayout());
            fReceiptPanel.add(getReceiptCheckbox(), BorderLayout.WEST);
            // Width 0 is irrelevant in the SOUTH slot of BorderLayout; the value fixes the strip
            // height at 24 pixels.
            fReceiptPanel.setPreferredSize(new Dimension(0, 24));
        }
        return fReceiptPanel;
    }

	private void handleException(Throwable exception) {
	}
	private void initialize() {
        setName("MessageDisplay");
        setLayout(new BorderLayout());
		add(getReceiptPanel(), BorderLayout.SOUTH);
		add(getDisplayContainer(), BorderLayout.CENTER);
        setLabels();
	}
	private void resetTicker() {
        if (fDisplayModel instanceof TickerDisplayModel)
            ((TickerDisplayModel) fDisplayModel).resetTicker();
    }

	public boolean isReceiptVisible() {
        return getReceiptCheckbox().isVisible();
    }
    public void removeMessageReceiptListener(MessageReceiptListener messageReceiptListener) {
        fMessageReceiptListener.remove(messageReceiptListener);
    }
	public void setReceipt(boolean state) {
        // The checkbox state is changed only for messages that require a receipt; for others the
        // call does nothing.
        if (fMessageParameter.isReceipt())
            getReceiptCheckbox().setSelected(state);
    }
	public void setEnabled(boolean status) {
        super.setEnabled(status);
        // Enabling or disabling the panel also resets a running ticker model to its start.
        resetTicker();
    }
	public void setLabels() {
        setTitle(Language.getString("dialog.parameter.message.messageBorder", "Display"));
        getReceiptCheckbox().setText(Language.getString("dialog.messageDisplay.receipt", "Receipt"));
        fBtDetails.setText(Language.getString("dialog.parameter.message.details", "Details"));
    }
	public void setMessageParameter(MessageParameter newMessageParameter, int charsetID) {
        deactivateUpdate();
        fMessageParameter = newMessageParameter;
        // Reduces the charset id to its remainder by 2, so 3 becomes 1 and 4 becomes 0; Java's
        // remainder keeps the sign, so -1 stays -1.
        fCharsetID = (charsetID % 2);
        activateUpdate();
        // Visibility follows whether the new message requires a receipt.
        getReceiptCheckbox().setVisible(fMessageParameter.isReceipt());
		if (fMessageParameter != null) {
            getLogoDisplay().setProtectionMode(fMessageParameter.getProtection());
		} else {
            System.err.println("Protection mode set failed.");
		}
	}
    
    // suppresses receipt events while the checkbox is updated programmatically
    private volatile boolean fIsRepainting = false;
	/**
	 * Mirrors the parameter: the box is ticked once the receipt is done and is then disabled, so
	 * it cannot be unticked. Each property is written only when it differs from the current one.
	 */
	public void updateReceiptStatus() {
		boolean fSelected = fMessageParameter.isReceiptDone();
		boolean fEnabled = ! fSelected; 
		if ( fSelected != getReceiptCheckbox().isSelected())		
			{
	        	// The flag is raised around setSelected so the item listener's call to
	        	// fireMessageReceiptEvent returns without notifying anyone.
	        	fIsRepainting = true;  
				getReceiptCheckbox().setSelected(fSelected);
	        	fIsRepainting = false;
			}
		if ( fEnabled != getReceiptCheckbox().isEnabled())		
				getReceiptCheckbox().setEnabled(fEnabled);
	}
	public void setReceiptEnabled(boolean value) {
        getReceiptCheckbox().setEnabled(value);
    }
    public void setReceiptVisible(boolean value) {
        getReceiptCheckbox().setVisible(value);
        // Making the checkbox visible through this method always disables it as well;
        // setReceiptEnabled or updateReceiptStatus must re-enable it.
        getReceiptCheckbox().setEnabled(false);
    }
    public String toString() {
        StringBuffer buffer = new StringBuffer(getMessageParameter().toString());
        // Removes the nine characters at indices 7 through 15 of the parameter's string form; for
        // example "ABCDEFG123456789XYZ" becomes "ABCDEFGXYZ".
        return buffer.delete(7, 16).toString();
    }
}
