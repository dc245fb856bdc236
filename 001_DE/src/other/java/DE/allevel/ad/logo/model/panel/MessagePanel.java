/*
 * Builds and runs the Swing editor for one message block's parameter. The editor pairs a
 * character-grid LogoDisplay with a block list, parameter-item lists and insert tools, and also
 * holds the block's priority and receipt settings. The wiring diagram's message manager picks one
 * of two modes. Plain mode edits a single text held in a MessageParameterDisplayModelPlain. RTF
 * mode keeps two text slots, one per character set; each slot has its own ControlsSettingInfo
 * snapshot, and the radio buttons swap the controls between slots. The constructor builds the
 * components and listeners, loadFieldContents fills them from the parameter, and
 * storeFieldContents writes them back; fDisplayModel, fPanelTextID, fSettingInfo and fTextID are
 * shared by all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplaySettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DetailsParameterDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayToolTipProvider;
import DE.allevel.ad.logo.dialog.comp.display.IONameDetailsDisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameSettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.MessageResource;
import DE.allevel.ad.logo.dialog.comp.display.MutiCharSetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockByNumberComparator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor panel for a general message block. GUI for the editor
 */

public class MessagePanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = 2L;

	/**
	 * Popup holding the special-character buttons. It is built on the first request in
	 * showInsertSpecialCharacterPopup and then reused; each character button disposes it after
	 * inserting.
	 */
	private PopupWindow fInsertSpecialCharacterPopupWindow;

	// -- GUI components -------------------------------------------
	protected JPanel fParameterPanel;
	protected BorderJPanel fBjpParameterList;
	protected BorderJPanel fBjpBlockList;
	protected JButton fBtInsertParameterItemButton;
	protected JList fLstBlockList;
	protected JList fLstParameterItemList;
	protected JList fLstMessageInternParameterItemList;
	protected JComboBox fCoBoPriority;

	protected JLabel fLblPriority;
	protected JCheckBox fChBoReceipt;

	/**
	 * The five arrays below are created only by the RTF layout, in the ticker, destination and
	 * character-set panels, so they stay null in plain mode. Code that reads them is guarded by
	 * isRTFMessage.
	 */
	protected JRadioButton[] fOptionTickTypes;
	protected JCheckBox[] fChkLineTickerFlags;
	protected JRadioButton[] fOptionDest;
	protected JRadioButton[] fCurrentlyCharacterSet;
	protected JCheckBox[] fChkCharSetEnabled;

	/**
	 * Text ID for each of the two slots, filled in loadFieldContents. A slot whose parameter has
	 * no text gets a free ID from the message manager; -1 means no ID was free, and
	 * newOrDeleteText then refuses to enable that slot.
	 */
	protected int[] fTextID;

	/**
	 * Snapshot of everything the shared controls show for one text slot: ticker type, per-line
	 * ticker flags, destination, list selections and the slot's own display model. The same
	 * controls serve both slots, so saveControlsStatus must run on the slot being left before
	 * setControlsStatus runs on the slot being entered; otherwise one slot's edits would leak into
	 * the other.
	 */
	protected class ControlsSettingInfo {

		public int tickType;

		public boolean[] isTickerLine;

		public int showDest;

		public int blockIndex;

		public int parameterIndex;

		public int internalParameterIndex;

		public MessageDisplayModel displayModel;

		protected int fCharSetID;

		/* Settings taken from an existing message text */
		public ControlsSettingInfo(MessageParameter param, int charSetID) {
			// Reads the existing text for this slot and copies one ticker flag per checkbox. It
			// relies on the text's line array having at least four entries, matching the
			// checkboxes. List selections start at -1, meaning nothing is selected.
			isTickerLine = new boolean[fChkLineTickerFlags.length];
			MessageParameter.MessageText msgText = param.getMessageRTF(charSetID);
			for (int i = 0; i<isTickerLine.length; i++) {
				isTickerLine[i] = msgText.getMessageLineRTF()[i].isTickerLine();
			}
			showDest = msgText.getShowDest();
			tickType = msgText.getTickerType();
			displayModel = new MessageParameterDisplayModelRTF(param,charSetID);
			blockIndex = -1;
			parameterIndex = -1;
			fCharSetID = charSetID;
		}

		/* Default settings for a new, empty message text */
		public ControlsSettingInfo(MessageParameter param, int charSetID, int nullObject) {
			// The third argument only tells this overload apart from the one above. A new text
			// starts with no ticker lines, ticker type 0 and showDest 3, so setControlsStatus
			// selects the third destination button.
			isTickerLine = new boolean[fChkLineTickerFlags.length];
			for (int i = 0; i<isTickerLine.length; i++) {
				isTickerLine[i] = false;
			}
			showDest = 3;
			tickType = 0;
			displayModel = new MessageParameterDisplayModelRTF(param,charSetID);
			blockIndex = -1;
			parameterIndex = -1;
			fCharSetID = charSetID;
		}

		/**
		 * Writes this slot back as a freshly built MessageText. It uses the outer fTextID entry
		 * and the character set currently selected for the slot in the global message info, then
		 * copies ticker and destination settings onto the new lines. The old text's map info is
		 * cleared before it is replaced, and fTextID must already be filled by loadFieldContents.
		 */
		public void storeInfoToParameter(MessageParameter param) {
			MessageParameter.MessageText oldMessageText = param.getMessageRTF(fCharSetID);		
			if (oldMessageText != null) {
				oldMessageText.clearMapInfo();
			}
			int charSet = param.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(fCharSetID);

			MessageParameter.MessageText newMessageText = new MessageParameter.MessageText(fTextID[fCharSetID], charSet, param);
			fillMessageLinesFromDisplayModel(newMessageText);
			newMessageText.setTickerType(tickType);
			newMessageText.setShowDest(showDest);
			for (int i = 0; i < isTickerLine.length; i++) {
				newMessageText.getMessageLineRTF()[i].setTickerLine(isTickerLine[i]);
			}			
			param.setMessageRTF(newMessageText,fCharSetID);
		}

		// helper method for storeFieldContents
		protected void fillMessageLinesFromDisplayModel(MessageParameter.MessageText newMessageText) {
			// Walks the grid row by row. An element is recorded only in the row where its bounds
			// begin; in lower rows the cell is set to null and the walk moves one column. Trace: a
			// 2-wide element at column 3 of its top row is stored at 3 and the scan jumps to 5,
			// while in the row below columns 3 and 4 each get null.
			MessageLineRTF[] messageLine = newMessageText.getMessageLineRTF();
			int displayHeight = displayModel.getDisplayDimension().height;
			int displayWidth = displayModel.getDisplayDimension().width;
			
			// loop through all lines
			for (int y = 0; y < displayHeight; y++) {
				int x = 0;
				while (x < displayWidth) {
					DisplayElement displayElement = displayModel.getElementAt(new Point(x, y));
					if (displayElement instanceof BarDisplayElement) {
						System.out.println("find bar " + x + "," + y);
					}
					if (displayModel.getElementBounds(new Point(x, y)).y == y) {
						messageLine[y].setDisplayElement(displayElement, x);
					}
					else {
						displayElement = null;
						messageLine[y].setDisplayElement(null, x);
					}
					if (displayElement != null) {
						x += displayElement.getWidth();
					}
					else {
						// empty spaces
						x++;
					}
				}
			}
		}

		public void setControlsStatus() {
			// showDest runs from 1 to 3 and selects fOptionDest[showDest-1]; 0 selects no button.
			// Afterwards the panel's current model and the display's model are switched to this
			// slot's model, and the model takes over the display's present insert mode.
			if (showDest > 0)
				fOptionDest[showDest - 1].setSelected(true);
			for (int i = 0; i < fChkLineTickerFlags.length; i++)
				fChkLineTickerFlags[i].setSelected(isTickerLine[i]);
			fOptionTickTypes[tickType].setSelected(true);
			fLstBlockList.setSelectedIndex(blockIndex);
			fLstParameterItemList.setSelectedIndex(parameterIndex);
			fLstMessageInternParameterItemList.setSelectedIndex(internalParameterIndex);
			fDisplayModel = displayModel;
			fLogoDisplay.setModel(fDisplayModel);
			fDisplayModel.setInsertMode(fLogoDisplay.isInsertMode());
		}

		/**
		 * Reads the controls back into the snapshot. If no destination button is selected,
		 * showDest keeps its previous value. A list index of -1 is stored as-is and clears that
		 * list on the next restore.
		 */
		public void saveControlsStatus() {
			for (int i = 0; i < fOptionDest.length; i++)
				if (fOptionDest[i].isSelected())
					showDest = i + 1;
			for (int i = 0; i < fChkLineTickerFlags.length; i++) {
				isTickerLine[i] = fChkLineTickerFlags[i].isSelected();
			}
			for (int i = 0; i < fOptionTickTypes.length; i++)
				if (fOptionTickTypes[i].isSelected())
					tickType = i;
			blockIndex = fLstBlockList.getSelectedIndex();
			parameterIndex = fLstParameterItemList.getSelectedIndex();
			internalParameterIndex = fLstMessageInternParameterItemList.getSelectedIndex();
		}
	};

	/** Shows details for ParameterItems as tooltip in the LogoDisplay. Used for all dialogs where parameter items are displayed. */

	protected class ParameteringDisplayToolTipProvider implements DisplayToolTipProvider {

		// overridden
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement) {
			// The tooltip depends on the element's type: parameter items and bars use the shared
			// HTML builder, IO-name and AI elements show a localized prefix and the owning block's
			// name, and any other element returns null, so no tooltip is shown.
			if (displayElement instanceof ParameterItem) {
				ParameterItem parameterItem = (ParameterItem) displayElement;
				return getParameterToolTipString(parameterItem);
			}
			else if (displayElement instanceof BarDisplayElement) {
				BarDisplayElement bar = (BarDisplayElement) displayElement;
				String ret = getParameterToolTipString(bar.getParameterItem());
				// The bar name is spliced in right after the opening tags. "<html><b>" has 9
				// characters, so "<html><b>B001 X" becomes "<html><b>Bar graph - B001 X".
				int insertPos = "<html><b>".length();
				String barName = Language.getString("dialog.parameter.message.itemName.barGraph", "Bar graph");
				return ret.substring(0, insertPos) + barName + " - " + ret.substring(insertPos);
			}
			else if (displayElement instanceof IONameDisplayElement) {
				IONameDisplayElement ioName = (IONameDisplayElement) displayElement;
				String ioItemName = Language.getString("dialog.parameter.message.itemName.ioName", "IO name");
				return ioItemName + " - " + ioName.getBlock().getLocalizedName(true);
			}
			else if (displayElement instanceof AIDisplayElement) {
				AIDisplayElement aiDisp = (AIDisplayElement) displayElement;
				String aiName = Language.getString("dialog.parameter.message.itemName.AIFilter", "AI filter");
				return aiName + " - " + aiDisp.getBlock().getLocalizedName(true);
			}
			return null;
		}

		/**
		 * Starts with the block number and the item name in bold. It appends an icon for value
		 * type 1 or 2 and an editable icon only when the item is editable, the panel's protection
		 * box is unchecked and a ProtectionParameter does not report protection. The image paths
		 * are resolved from the classpath, so a missing resource would make getResource return
		 * null.
		 */
		private String getParameterToolTipString(ParameterItem parameterItem) {
			BlockParameter parameter = parameterItem.getParameter();
			boolean editable = parameterItem.isEditable() && !cbProtection.isSelected();
			StringBuffer tooltip = new StringBuffer("<html><b>");
			tooltip.append(parameter.getBlock().getNumberString()).append(" " + parameterItem.getLocalisedName()).append("</b>");
			String actualUrlString = null;
			if (parameterItem.getParameterValueType() == 1) {
				actualUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
				tooltip.append("<img src=\"" + actualUrlString + "\" alt=\"actual value\">");
			}
			if (parameterItem.getParameterValueType() == 2) {
				actualUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif").toString();
				tooltip.append("<img src=\"" + actualUrlString + "\" alt=\"rest time\">");
			}
			if (editable) {
				if (parameter instanceof ProtectionParameter) {
					if (((ProtectionParameter) parameter).getProtection())
						editable = false;
				}
			}
			if (editable) {
				String cutUrlString = getClass().getResource("/DE/allevel/ad/logo/images/Editable.gif").toString();
				tooltip.append("<img src=\"" + cutUrlString + "\" alt=\"editable\">");
			}
			return tooltip.append("</html>").toString();
		}
	}

	/** Sets insertButton enabled, if an parameter is selcted */
	protected class ParameterItemSelectionListener implements ListSelectionListener {
		/** Triggerd on listitem-selection */
		public void valueChanged(ListSelectionEvent e) {
			// Keeps at most one of the two item lists selected. Clearing the other list fires its
			// own event, which disables the insert button. The last line then re-enables the
			// button from the list that raised this event, so the order of these statements
			// matters.
			if (e.getSource() == fLstParameterItemList && fLstParameterItemList.getSelectedValue() != null) {
				fLstMessageInternParameterItemList.clearSelection();
			}
			if (e.getSource() == fLstMessageInternParameterItemList && fLstMessageInternParameterItemList.getSelectedValue() != null) {
				fLstParameterItemList.clearSelection();
			}
			fBtInsertParameterItemButton.setEnabled(((JList) e.getSource()).getSelectedValue() != null);
		}
	}

	/** Button for inserting special characters into the DisplayModel */
	protected class InsertSpecialCharacterButton extends RolloverButton implements ActionListener {

		/**
		 * Character code stored in the inserted element; the button's text is only what the button
		 * shows.
		 */
		private int fCharCode;

		/**
		 * Zero margins keep the many small buttons in the popup compact. The button listens to
		 * itself, so each instance inserts its own code.
		 */
		public InsertSpecialCharacterButton(String displayedText, int charCode) {
			super(displayedText);
			// left, top, right, bottom
			setMargin(new Insets(0, 0, 0, 0));
			fCharCode = charCode;
			addActionListener(this);
		}

		public InsertSpecialCharacterButton(char displayedCharacter, int charCode) {
			this(Character.toString(displayedCharacter), charCode);

		}

		// overridden
		public void actionPerformed(ActionEvent e) {
			// per default, every character has width=1
			int width = 1;
			// Width 2 applies only in RTF mode, and only when the character set selected for the
			// slot shown (fPanelTextID) is bi-width. The element is one row high in both cases.
			if (isRTFMessage()) {
				// check if the current message uses a bi-width character set
				if (MessageGlobalInfo.isBiWidthCharSet(getMsgGlobalInfo().getSelectedCharSet(fPanelTextID))) {
					// if it uses a bi-width character set, all special characters will have width=2
					width = 2;
				}
			}

			// The element is written at the display's focus cell, and the popup closes whether or
			// not the model accepted it.
			SpecialCharacterDisplayElement specialCharacterDisplayElement = new SpecialCharacterDisplayElement(getText(), fCharCode,
					width, 1);
			fLogoDisplay.getModel().setElementAt(specialCharacterDisplayElement, fLogoDisplay.getFocusPosition());
			fInsertSpecialCharacterPopupWindow.dispose();
		}
	}

	/**
	 * Transfer handler for the parameter item lists.
	 * Exports the single selected ParameterItem as a DisplayElementTransferable.
	 */
	protected class ParameterItemTransferHandler extends TransferHandler {
		
		/**
		 * Only JList sources are exported. Any other component yields null, which cancels the
		 * drag.
		 */
		protected Transferable createTransferable(JComponent c) {
			if (c instanceof JList) {
				return createTransferableFromList((JList) c);
			}
			return null;
		}
		
		/**
		 * Drags work only when exactly one ParameterItem is selected. No selection, several
		 * selected values or another value type return null.
		 */
		private Transferable createTransferableFromList(JList list) {
			Object[] selectedValues = list.getSelectedValues();
			// support drag&drop for only-one ParameterItem
			if (selectedValues != null && selectedValues.length == 1) {
				if (!(selectedValues[0] instanceof ParameterItem))
					return null;
				ParameterItem parameterItem = (ParameterItem)selectedValues[0];
				// use LogoDisplayTransferable instead of DefaultTransferable: this flavor will be supported from the actual dialog  
				return new LogoDisplay.DisplayElementTransferable(parameterItem);
			}
			return null;
		}
		
		/**
		 * Advertises both copy and move. The mouse listeners in initDragAndDrop start every drag
		 * as COPY.
		 */
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}
		
		// overridden
		public Icon getVisualRepresentation(Transferable t) {
			// Display-element transferables use the Delete.gif icon while dragged; all others fall
			// back to the default representation.
			if (t instanceof LogoDisplay.DisplayElementTransferable)
				return Global.getIcon("Delete.gif");
			return super.getVisualRepresentation(t);
		}
	}

	/** ListCellRenderer showing the parameter item name with value type icons */

	public static class ParameterItemListCellRenderer extends DefaultListCellRenderer {

		// overridden
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Each value is cast to ParameterItem, so the list must hold only parameter items. The
			// checks run in order and later matches override earlier ones: value type 2 always
			// ends with Refresh.gif, even when the item is editable, and a non-editable item of
			// any type other than 1 or 2 gets no icon.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ParameterItem parameterItem = (ParameterItem) value;
			setText(parameterItem.getLocalisedName());
			
			Icon icon = null;
			
			// add Icon: "actual value"
			if (parameterItem.getParameterValueType() == 1 && !parameterItem.isEditable())
				icon = Global.getIcon("Refresh.gif");

			// add Icon: "actual value" and "editable"
			if (parameterItem.getParameterValueType() == 1 && parameterItem.isEditable())
				icon = Global.getIcon("RefreshEditable.gif");

			// add Icon: "editable"
			if (parameterItem.getParameterValueType() != 1 && parameterItem.isEditable())
				icon = Global.getIcon("Editable.gif");
			
			// add Icon: "rest time"
			if (parameterItem.getParameterValueType() == 2 )
				icon = Global.getIcon("Refresh.gif");

			setIcon(icon);
			return this;
		}
	}

	/** Changes the parameter item list, when block selection is changed */
	protected class BlockListSelectionListener implements ListSelectionListener {
		/**
		 * A cleared block selection (-1) leaves the parameter list showing the last block's items.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (fLstBlockList.getSelectedIndex() != -1)
				fillParameterList();
		}
	}

	/**
	 * Slot currently shown in RTF mode, either 0 or 1. It stays -1 until loadFieldContents reads
	 * the current text ID from the parameter.
	 */
	private int fPanelTextID = -1;

	protected BorderJPanel fBjpLogoDisplay;

	protected LogoDisplay fLogoDisplay;

	/**
	 * Model currently shown in the display. In RTF mode setControlsStatus replaces it whenever the
	 * slot changes; in plain mode it is set once in loadFieldContents.
	 */
	protected MessageDisplayModel fDisplayModel;

	protected JButton fBtClearButton; 

	protected JButton fBtInsertSpecialCharacter;

	protected JButton fBtInsertBarButton;

	protected JButton fBtInsertAIButton;

	protected JButton fBtInsertIONameButton;

	protected JButton fBtEditorButton;


	/**
	 * Created with the field because setLabels sets its text in both modes, though only the plain
	 * layout adds it to the panel.
	 */
	protected JButton fBtMessageMenu = new JButton();


	private JPanel fInsertSpecialCharactersPanel;

	private JLabel fOverwriteInsertLabel;

	/**
	 * One snapshot per text slot; null marks a slot with no text. Created in loadFieldContents in
	 * RTF mode only.
	 */
	private ControlsSettingInfo[] fSettingInfo;



	// --------------------------------------------------------------


	/** Dialog can be exited only if input is OK */
	public boolean checkFieldContents() {
		// Adds no checks of its own; the result is the superclass's check.
		boolean Ok = true;
		Ok &= super.checkFieldContents();
		return Ok;
	}
	
	/**
	 * Always reports a change, so callers never skip storing.
	 */
	public boolean checkChanged() {
		return true;
	}

	/**
	 * Values of fCoBoPriority depend on values of all existing messages.
	 * The priority of this message is added to the free priorities if it is not in the list.
	 */
	protected void setPriorityValues() {
		// Builds the combo box from the manager's free priorities and slots this message's own
		// priority in ascending order. Example: free [1,3,5] and priority 4 gives [1,3,4,5]
		// because 5 is the first larger value. Priority 7 finds no larger value, the size stays 3,
		// and it is appended to give [1,3,5,7].
		MessageParameter parameter = (MessageParameter) getParameterReference();
		// list of free priorities
		Vector newPriorities = parameter.getBlock().getWiringDiagram().getMessageManager().getFreePriorities();

		// priority of current message could be out of the "free priorities list"
		Integer priority = parameter.getPriority();
		int size = newPriorities.size();
		for (int i = 0; i<size; i++) {
			if (((Integer) newPriorities.elementAt(i)).compareTo(priority) > 0) {
				newPriorities.insertElementAt(priority, i);
				break;
			}
		}
		// An unchanged size means no insertion took place, so the priority belongs at the end.
		if (newPriorities.size() == size)
			newPriorities.addElement(priority);

		// The model is rebuilt each time, so the combo box always reflects the manager's present
		// free list.
		DefaultComboBoxModel model = new DefaultComboBoxModel(newPriorities);
		fCoBoPriority.setModel(model);
		model.setSelectedItem(parameter.getPriority());
	}

	/** Fill the list with parameteritems of selected block
	 */
	protected void fillParameterList() {
		// add monitorable parameterItems of the selected block to the PI-List
		Block block = (Block) fLstBlockList.getSelectedValue();
		// Called only with a selected block, since BlockListSelectionListener checks the index
		// first. Each public item is re-instantiated for this block's parameter, so the list shows
		// items bound to the selected block.
		BlockParameter blockParameter = block.getParameter();

		Vector concreteParameterItems = new Vector();
		for (Iterator parameterItems = blockParameter.getParameterItems().getPublicParameterItemList().iterator(); parameterItems
				.hasNext();) {
			ParameterItem parameterItem = (ParameterItem) parameterItems.next();
			concreteParameterItems.add(parameterItem.getInstanceForParameter(block.getParameter()));
		}
		fLstParameterItemList.setListData(concreteParameterItems);
	}

	/** Fill the list with controlparameterItem, which are not included in the PI-Block list */
	protected void fillPrivateParameterList() {
		// add private parameterItems of this message block to the list
		BlockParameter blockParameter = (BlockParameter) fParameterReference;

		// Uses this message block's own private items instead of a selected block.
		Vector concreteParameterItems = new Vector();
		for (Iterator parameterItems = blockParameter.getParameterItems().getPrivateParameterItemList().iterator(); parameterItems
				.hasNext();) {
			ParameterItem parameterItem = (ParameterItem) parameterItems.next();
			// Items with a negative parameter number are left out of the internal list.
			if (parameterItem.getParameterNumber() >= 0)
				concreteParameterItems.add(parameterItem.getInstanceForParameter(blockParameter));
		}
		fLstMessageInternParameterItemList.setListData(concreteParameterItems);
	}

	/** Set captions for the UI-elements, using localisation-strings. */
	public void setLabels() {
		// The tick, destination and character-set arrays exist only in RTF mode, so they are
		// labelled only there. In plain mode the bar, AI, IO-name and manual-edit buttons are
		// disabled instead, because those tools cast the display model to the RTF model.
		super.setLabels();
		fBjpLogoDisplay.setTitle(Language.getString("dialog.parameter.message.messageBorder", "Display"));
		fBjpBlockList.setTitle(Language.getString("dialog.parameter.message.blockBorder", "Block"));
		fBjpParameterList.setTitle(Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"));
		fLblPriority.setText(Language.getString("dialog.parameter.message.priority", "Priority"));
		fChBoReceipt.setText(Language.getString("dialog.parameter.message.receipt", "Receipt notification"));
		fBtInsertParameterItemButton.setText(Language.getString("dialog.parameter.message.insert", "Insert"));
		fOverwriteInsertLabel.setText(Language.getString("dialog.parameter.message.overwrite", "Overwrite"));
		fBtEditorButton.setText(Language.getString("dialog.parameter.message.EditManually", "Edit manually"));
		fBtMessageMenu.setText(Language.getString("dialog.parameter.message.gotoMessageMenu", "Enable New Feature"));

		if (isRTFMessage()) {
			fOptionTickTypes[0].setText(Language.getString("dialog.parameter.message.tickerType0", "By character"));
			fOptionTickTypes[1].setText(Language.getString("dialog.parameter.message.tickerType1", "By line"));
			for (int i = 0; i < fChkLineTickerFlags.length; i++)
				fChkLineTickerFlags[i].setText(Language.getString("dialog.parameter.message.tickerLine", "Line") + (i + 1));
			fOptionDest[0].setText(Language.getString("dialog.parameter.message.showDest0", "display?"));
			fOptionDest[1].setText(Language.getString("dialog.parameter.message.showDest1", "TD?"));
			fOptionDest[2].setText(Language.getString("dialog.parameter.message.showDest2", "both?"));

			fCurrentlyCharacterSet[0].setText(getLanguageString(0));
			fCurrentlyCharacterSet[1].setText(getLanguageString(1));
			fChkCharSetEnabled[0].setText(Language.getString("dialog.parameter.message.charSetSetEnabled","En?"));
			fChkCharSetEnabled[1].setText(Language.getString("dialog.parameter.message.charSetSetEnabled","En?"));
		}
		else {
			fBtInsertBarButton.setEnabled(false);
			fBtInsertAIButton.setEnabled(false);
			fBtInsertIONameButton.setEnabled(false);
			fBtEditorButton.setEnabled(false);
		}
		fCoBoPriority.setToolTipText(Language.getString("dialog.parameter.message.priorityTip", "Higher value = higher priority"));
		fChBoReceipt.setToolTipText(Language.getString("dialog.parameter.message.receiptTip",
				"If checked, user must receipt every notification"));
		fLstParameterItemList.setToolTipText(Language.getString("dialog.parameter.message.parameterList.tootip",
				"Doubleclick or drag the parameter into the message"));
		fLstMessageInternParameterItemList.setToolTipText(Language.getString("dialog.parameter.message.parameterList.tootip",
				"Doubleclick or drag the parameter into the message"));
		fBtInsertParameterItemButton.setToolTipText(Language.getString("dialog.parameter.message.insertButton.tooltip",
				"Inserts the selected parameter into the message"));
		fBtClearButton.setToolTipText(Language.getStringNoTilde("edit.delete","clear selection"));
		fBtInsertSpecialCharacter.setToolTipText(Language.getString("dialog.parameter.message.insertSpecialCharacter",
				"Insert special character"));
		fOverwriteInsertLabel.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to change"));
		fBtInsertBarButton.setToolTipText(Language.getString("dialog.parameter.message.barButtonTip",
				"Insert a bar-graph into the message"));
		fBtInsertAIButton.setToolTipText(Language.getString("dialog.parameter.message.AIButtonTip",
				"Insert an AI filter into the message"));
		fBtInsertIONameButton.setToolTipText(Language.getString("dialog.parameter.message.IONameButtonTip",
				"Insert an IO status name into the message"));
		fBtEditorButton.setToolTipText(Language.getString("dialog.parameter.message.EditManuallyTip", "Arrange the messageText manually"));
		fBtMessageMenu.setToolTipText(Language.getString("dialog.parameter.message.gotoMessageMenuTip", "Use new style message"));
	}

	/**
	 * Label for a slot's radio button: the localized prefix, the slot number counted from 1, then
	 * the name of the character set selected for it. Slot 0 reads "Text? 1: " followed by that
	 * name.
	 */
	private String getLanguageString(int charSetID) {
		int charSet = getMsgGlobalInfo().getSelectedCharSet(charSetID);
		return Language.getString("dialog.parameter.message.charSetText", "Text?") + " " + (charSetID + 1) + ": "
		+ MessageGlobalInfo.getCharSetName(charSet);

	}

	/** Values of edit-fields are stored in parameter-object if "ok" or "apply" is pressed */
	public void storeFieldContents() {
		// The priority is stored first; setPriorityValues then rebuilds the combo box, because the
		// stored priority changes the manager's free list.
		super.storeFieldContents();
		MessageParameter parameter = (MessageParameter) getParameterReference();
		parameter.setPriority((Integer) fCoBoPriority.getSelectedItem());
		setPriorityValues();

		parameter.setReceipt(fChBoReceipt.isSelected());

		// The visible slot's controls are saved first so its latest edits reach its snapshot.
		// Every slot that still has a snapshot is then written back, and a slot whose snapshot was
		// removed while the parameter still holds a text has that text disabled.
		if (isRTFMessage()) {
			parameter.setCurrentTextID(fPanelTextID);
			((MessageParameter) getParameterReference()).setCurrentTextID(fPanelTextID);
			fSettingInfo[fPanelTextID].saveControlsStatus();
			for (int i = 0; i < 2; i++) {
				if (fSettingInfo[i] != null) {
					fSettingInfo[i].storeInfoToParameter(parameter);
				}
			}

			for (int i = 0; i < 2; i++) {
				if (fSettingInfo[i] == null && ((MessageParameter) getParameterReference()).getMessageRTF(i) != null) {
					((MessageParameter) getParameterReference()).disableTextRTF(i);
				}
			}
		}
		else {
			// build the message lines from the current display contents
			MessageLine[] newMessageLines = createMessageLinesFromDisplayModel();
			// Plain mode copies into the existing MessageLine objects instead of replacing the
			// array. This relies on the new array having an entry at every index of the old one.
			MessageLine[] oldMessageLines = parameter.getMessage();
			for (int i = 0; i<oldMessageLines.length; i++) {
				oldMessageLines[i].copyFrom(newMessageLines[i], true);
			}
		}
	}

	/** Constructor */
	public MessagePanel(Vector panels,Parameter parameterReference,boolean simulationMode) {
		// The layout must be built before addParameterPane gets the panel, because fParameterPanel
		// is created inside initComponents or initComponentsRTF.
		super(panels,parameterReference,simulationMode);
		// initialize GUI
		if (isRTFMessage()) {
			initComponentsRTF();
		}
		else {
			initComponents();
		}
		addParameterPane(getParameterPanel());
	}
	
	/**
	 * Plain-mode help uses the superclass ID with ".plain" appended; RTF mode uses the superclass
	 * ID unchanged.
	 */
	public String getHelpIdString() {
		if (isRTFMessage()) {
			return super.getHelpIdString();
		}
		else {
			return super.getHelpIdString()+".plain";
		}
	}

	/**
	 * Short overloads default the parent to fParameterPanel, the weights to 0 and the insets to 5
	 * on the top, left and right.
	 */
	private void addSubPanels(JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight) {
		addSubPanels(pane, gridx, gridy, gridwidth, gridHeight, 0, 0);
	}
	
	private void addSubPanels(JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight, int weightx, int weighty) {
		addSubPanels(fParameterPanel, pane, gridx, gridy, gridwidth, gridHeight, weightx, weighty);
	}

	private void addSubPanels(JPanel parent, JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight) {
		addSubPanels(parent, pane, gridx, gridy, gridwidth, gridHeight, 0, 0);
	}

	private void addSubPanels(JPanel parent, JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight, int weightx, int weighty) {
		addSubComponent(parent, pane, gridx, gridy, gridwidth, gridHeight, weightx, weighty, new Insets(5, 5, 0, 5));
	}
	
	/**
	 * Every cell fills its grid area in both directions and is anchored west; only the grid
	 * position, span, weights and insets differ between calls.
	 */
	private void addSubComponent(JPanel parent, Component pane, int gridx, int gridy, int gridwidth, int gridHeight, int weightx, int weighty, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridheight = gridHeight;
		gbc.gridwidth = gridwidth;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = insets;
		parent.add(pane, gbc);
		
	}
	/** Create the GUI-elements and their layout */
	private void initComponents() {

		// Plain grid: column 0 holds the priority row and the block list spanning rows 1 to 3.
		// Column 1 holds the display over rows 0 and 1, the insert button in row 2 and the
		// parameter lists in row 3. The message-menu button spans both columns in row 4.
		fParameterPanel = new JPanel(new GridBagLayout());
		
		int width = 1;
		
		addSubPanels(getPriorityPanel(), 0, 0, width, 1, 1, 0);
		addSubPanels(getBlockListPanel(), 0, 1, width, 3, 1, 1);
		addSubPanels(getDisplay(), 1, 0, width, 2);
		addSubPanels(getMessageToolbar(), 1, 2, width, 1);
		addSubPanels(getParameterListPanel(), 1, 3, width, 1);
		// Weights are 0, so this row does not take extra height when the dialog grows.
		addSubComponent(fParameterPanel, fBtMessageMenu, 0, 4, 2, 1, 0, 0, new Insets(0, 5, 0, 5));

		// -- toolbar with button for inserting of special characters
		fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(SwingConstants.HORIZONTAL));

		// Last steps: Event handling
		initListeners();
		initDragAndDrop();
	}

	/** Create the GUI-elements and their layout */
	private void initComponentsRTF() {

		// RTF layout has two titled groups stacked in fParameterPanel: block settings (priority
		// and character sets) and text settings (ticker, destination, lists, display and insert
		// button). Only this path builds the character-set, ticker and destination controls.
		fParameterPanel = new JPanel(new GridBagLayout());

		int width = 1;

		BorderJPanel blockSetPanel = new BorderJPanel(new GridBagLayout());
		blockSetPanel.setTitle(Language.getString("dialog.parameter.message.blockSetting", "block setting?"));
		addSubComponent(blockSetPanel, getPriorityPanel(), 0, 0, width, 1, 1, 1, new Insets(0, 5, 0, 5));
		addSubComponent(blockSetPanel, getCharacterSetPanel(), 1, 0, width, 1, 1, 1, new Insets(0, 5, 0, 5));


		BorderJPanel textSetPanel = new BorderJPanel(new GridBagLayout());
		textSetPanel.setTitle(Language.getString("dialog.parameter.message.messageTextSetting", "Message Text setting?"));

		addSubPanels(textSetPanel, getTickerSettingPanel(), 0, 0, width, 1);
		addSubPanels(textSetPanel, getDisplayDestPanel(), 0, 1, width, 1);
		addSubPanels(textSetPanel, getBlockListPanel(), 0, 2, width, 3, 1 , 1);
		addSubPanels(textSetPanel, getDisplay(), 1, 0, width, 3);
		addSubComponent(textSetPanel, getInsertParameterItemButton(), 1, 3, width, 1, 0, 0, new Insets(0, 10, 0, 10));
		addSubPanels(textSetPanel, getParameterListPanel(), 1, 4, width, 1, 0, 1);

		// The text group gets vertical weight 1 and the block group 0, so extra height goes to the
		// text area.
		addSubPanels(blockSetPanel, 0, 0, width, 1, 1, 0);
		addSubPanels(textSetPanel, 0, 1, width, 1, 1, 1);

		// -- toolbar with button for inserting of special characters
		fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(SwingConstants.HORIZONTAL));

		// Last steps: Event handling
		initListeners();
		initDragAndDrop();
	}

	/** Creates the panel with the priority and receipt controls
	 * 
	 * @return JPanel
	 */
	private JPanel getPriorityPanel() {

		// The combo box starts empty; setPriorityValues fills it in loadFieldContents.
		JPanel priorityReceiptPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = null;

		fLblPriority = new JLabel("Priority");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 10, 10);
		priorityReceiptPanel.add(fLblPriority, gbc);

		// Only the combo box column has horizontal weight, so it takes any extra width.
		fCoBoPriority = new JComboBox();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		priorityReceiptPanel.add(fCoBoPriority, gbc);

		fChBoReceipt = new JCheckBox("Receipt");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 2;
		gbc.weighty = 1;
		gbc.insets = new Insets(10, 10, 10, 10);
		priorityReceiptPanel.add(fChBoReceipt, gbc);

		return priorityReceiptPanel;
	}

	private JPanel getCharacterSetPanel() {
		BorderJPanel characterSetPanel = null;

		characterSetPanel = new BorderJPanel();
		characterSetPanel.setLayout(new BoxLayout(characterSetPanel, BoxLayout.X_AXIS));
		characterSetPanel.setTitle(Language.getString("dialog.parameter.message.charSetSettingTitle","Current Character Set"));
		// Two slots, each with a radio button to show it and a checkbox to enable it. The radios
		// share one button group, so only one slot is shown at a time.
		fCurrentlyCharacterSet = new JRadioButton[2];
		fChkCharSetEnabled = new JCheckBox[2];
		ButtonGroup charSetGroup = new ButtonGroup();

		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		characterSetPanel.add(radioPanel);
		for (int i = 0; i < 2; i++) {
			fCurrentlyCharacterSet[i] = new JRadioButton("tmp_charset" + i);
			charSetGroup.add(fCurrentlyCharacterSet[i]);
			radioPanel.add(fCurrentlyCharacterSet[i]);
		}

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
		characterSetPanel.add(checkPanel);
		for (int i = 0; i < 2; i++) {
			fChkCharSetEnabled[i] = new JCheckBox("En?");
			checkPanel.add(fChkCharSetEnabled[i]);
		}

		// Switching slots saves the slot being left and restores the chosen one. Clicking the
		// radio of the slot already shown does nothing.
		fCurrentlyCharacterSet[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fPanelTextID!=0) {
					fSettingInfo[1].saveControlsStatus();

					fPanelTextID = 0;
					fSettingInfo[0].setControlsStatus();							
				}
			}
		});
		fCurrentlyCharacterSet[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fPanelTextID!=1) {
					fSettingInfo[0].saveControlsStatus();
					fPanelTextID = 1;
					fSettingInfo[1].setControlsStatus();							
				}
			}
		});
		
		fChkCharSetEnabled[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
			}
		});
		
		// Both checkboxes share this handler, which finds the slot from the event source and
		// passes it to newOrDeleteText.
		for (int i = 0; i < 2; i++) {
			fChkCharSetEnabled[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int charSetID;
					if (e.getSource() == fChkCharSetEnabled[0]) {
						charSetID = 0;
					}
					else if (e.getSource() == fChkCharSetEnabled[1]) {
						charSetID = 1;
					}
					else {
						return;
					}
					newOrDeleteText(charSetID);
				}
			});	
		}
		
		return characterSetPanel;
	}

	/**
	 * Enables or removes one text slot after its checkbox has already toggled. Any refusal puts
	 * the checkbox back to its previous state.
	 */
	private void newOrDeleteText(int charSetID) {
		MessageParameter param = (MessageParameter) getParameterReference();

		// Enabling needs a text ID. A slot whose fTextID is -1 cannot get a text, so the checkbox
		// is unticked again. Otherwise the slot gets a default snapshot and its radio becomes
		// usable, but the view stays on the current slot.
		if (fChkCharSetEnabled[charSetID].isSelected()) {
			if (fTextID[charSetID] == -1) {
				Log.println(Language.getString("dialog.parameter.message.messageTextNotAvailable", "Can not create new text."));
				fChkCharSetEnabled[charSetID].setSelected(false);
			}
			else {
				fSettingInfo[charSetID] = new ControlsSettingInfo(param,charSetID,0);
				fCurrentlyCharacterSet[charSetID].setEnabled(true);
			}
		}
		else {
			// A slot cannot be removed while the other slot is empty, so at least one text always
			// remains.
			if (fSettingInfo[1 - charSetID] == null) {
				Log.println("Only one text, you should delete the block");
				fChkCharSetEnabled[charSetID].setSelected(true);
			}
			else {
				// Any answer other than 2 keeps the text and re-ticks the checkbox.
				LogoError dlg = new LogoError(null, "dialog.parameter.message.deleteTextNotify",
						"The text will be deleted! Are you sure to do that?", 2, 2);
				if (dlg.display()!=2) {
					fChkCharSetEnabled[charSetID].setSelected(true);
					return;
				}
				// The removed slot is not saved. If it was on display, the view moves to the other
				// slot and restores that slot's snapshot directly.
				fSettingInfo[charSetID] = null; 
				fCurrentlyCharacterSet[charSetID].setEnabled(false);
				if (charSetID == fPanelTextID) {
					fPanelTextID = 1-charSetID;
					fCurrentlyCharacterSet[fPanelTextID].setSelected(true);
					fSettingInfo[fPanelTextID].setControlsStatus();
				}
			}
		}
	}

	private JPanel getTickerSettingPanel() {
		BorderJPanel tickerSettingPanel = null;

		tickerSettingPanel = new BorderJPanel();
		tickerSettingPanel.setLayout(new BoxLayout(tickerSettingPanel, BoxLayout.Y_AXIS));
		tickerSettingPanel.setTitle(Language.getString("dialog.parameter.message.tickerSetting", "ticker?"));

		JPanel tickerGridPanel = new JPanel();
		tickerGridPanel.setLayout(new BoxLayout(tickerGridPanel, BoxLayout.X_AXIS));
		JPanel tickerLinePanel = new JPanel();
		tickerLinePanel.setLayout(new BoxLayout(tickerLinePanel, BoxLayout.X_AXIS));
		tickerSettingPanel.add(tickerGridPanel);
		tickerSettingPanel.add(tickerLinePanel);

		// Two ticker types index fOptionTickTypes by tickType, and four line checkboxes set the
		// length of every isTickerLine array.
		fOptionTickTypes = new JRadioButton[2];
		ButtonGroup tickTypeGroup = new ButtonGroup();
		for (int i = 0; i < 2; i++) {
			fOptionTickTypes[i] = new JRadioButton("tmp_type" + i);
			tickerGridPanel.add(fOptionTickTypes[i]);
			tickTypeGroup.add(fOptionTickTypes[i]);
		}
		fChkLineTickerFlags = new JCheckBox[4];
		for (int i = 0; i < 4; i++) {
			fChkLineTickerFlags[i] = new JCheckBox("tmp_line" + i);
			tickerLinePanel.add(fChkLineTickerFlags[i]);
		}
		return tickerSettingPanel;
	}

	private JPanel getDisplayDestPanel() {
		BorderJPanel displayDestPanel = new BorderJPanel(new FlowLayout());
		displayDestPanel.setTitle(Language.getString("dialog.parameter.message.showDestSetting", "Destination?"));

		// Three options, selected by showDest values 1 to 3.
		fOptionDest = new JRadioButton[3];
		ButtonGroup destGroup = new ButtonGroup();
		for (int i = 0; i < fOptionDest.length; i++) {
			fOptionDest[i] = new JRadioButton("tmp_Dest" + i);
			displayDestPanel.add(fOptionDest[i]);
			destGroup.add(fOptionDest[i]);
		}
		return displayDestPanel;
	}

	private JPanel getParameterListPanel() {

		fBjpParameterList = new BorderJPanel(new BorderLayout());
		
		fLstParameterItemList = new JList();
		// render text and icon
		ParameterItemListCellRenderer parameterItemListCellRenderer = new ParameterItemListCellRenderer();
		parameterItemListCellRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
		fLstParameterItemList.setCellRenderer(parameterItemListCellRenderer);
		fLstParameterItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fBjpParameterList.add(new JScrollPane(fLstParameterItemList), BorderLayout.CENTER);

		// The internal list is added without a scroll pane and uses the default renderer.
		// loadFieldContents hides it when it is empty.
		fLstMessageInternParameterItemList = new JList();
		fBjpParameterList.add(fLstMessageInternParameterItemList,BorderLayout.SOUTH);
		return fBjpParameterList;
	}

	private JPanel getDisplay() {

		fBjpLogoDisplay = new BorderJPanel(new BorderLayout());
		fBjpLogoDisplay.add(getMessageDisplayToolBar(),BorderLayout.NORTH);

		// Each element class gets its own renderer for details and tooltips, and plain cells are
		// edited one character at a time.
		fLogoDisplay = new LogoDisplay();
		fLogoDisplay.setToolTipProvider(new ParameteringDisplayToolTipProvider());
		fLogoDisplay.setCellRenderer(ParameterItem.class, new DetailsParameterDisplayCellRenderer());
		fLogoDisplay.setCellRenderer(BarDisplayElement.class, new BarDetailsParameterDisplayCellRenderer());
		fLogoDisplay.setCellRenderer(AIDisplayElement.class, new AIDetailsParameterDisplayCellRenderer());
		fLogoDisplay.setCellRenderer(IONameDisplayElement.class, new IONameDetailsDisplayCellRenderer());
		fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());	
		fBjpLogoDisplay.add(fLogoDisplay);
		
		fOverwriteInsertLabel = new JLabel("insert"); 
		fBjpLogoDisplay.add(fOverwriteInsertLabel, BorderLayout.SOUTH);
		return fBjpLogoDisplay;
	}


	private JPanel getMessageToolbar() {
		JPanel btns = new JPanel(new FlowLayout());
		btns.add(getInsertParameterItemButton());
		return btns;
	}

	/**
	 * Created lazily so that the RTF layout, which places it directly, and the plain toolbar,
	 * which wraps it, both get the single instance that initListeners wires. It starts disabled
	 * until an item is selected.
	 */
	private JButton getInsertParameterItemButton() {
		if (fBtInsertParameterItemButton == null) {
			fBtInsertParameterItemButton = new JButton("InsertParam");
			fBtInsertParameterItemButton.setIcon(Global.getIcon("UpArrowColor.gif"));
			fBtInsertParameterItemButton.setEnabled(false);
		}
		return fBtInsertParameterItemButton;
	}

	/** Helper-function to create the BlockListPanel with its components and layout */

	private JPanel getBlockListPanel() {

		fBjpBlockList = new BorderJPanel(new BorderLayout());
		

		fLstBlockList = new JList();
		fLstBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fLstBlockList.setCellRenderer(new BlockListCellRenderer(true));
		fBjpBlockList.add(new JScrollPane(fLstBlockList));
		// Fixed preferred size, so the block list does not collapse in the grid.
		fBjpBlockList.setPreferredSize(new Dimension(300, 300));
		return fBjpBlockList;
	}

	private JComponent getMessageDisplayToolBar() {

		JToolBar toolbarPanel = new JToolBar();
		toolbarPanel.setFloatable(false);

		fBtClearButton = new RolloverButton(Global.getIcon("Clear.gif"));
		toolbarPanel.add(fBtClearButton);

		fBtInsertSpecialCharacter = new RolloverButton("\u00b0C");
		toolbarPanel.add(fBtInsertSpecialCharacter);

		fBtInsertBarButton = new RolloverButton(Global.getIcon("Bar.gif"));
		toolbarPanel.add(fBtInsertBarButton);

		fBtInsertAIButton = new RolloverButton(" AI");
		toolbarPanel.add(fBtInsertAIButton);

		fBtInsertIONameButton = new RolloverButton(Global.getIcon("IOname.gif"));
		toolbarPanel.add(fBtInsertIONameButton);

		fBtEditorButton = new RolloverButton("Edit manually");
		toolbarPanel.add(fBtEditorButton);

		return toolbarPanel;
	}

	/** Adding of listeners to events */

	private void initListeners() {
		// on selccting a block, display fill PI-list
		fLstBlockList.addListSelectionListener(new BlockListSelectionListener());

		// One listener instance serves both lists, so it can clear the other list's selection.
		ParameterItemSelectionListener parameterItemSelectionListener = new ParameterItemSelectionListener();
		// one selection must be disabled, for each other list
		fLstParameterItemList.addListSelectionListener(parameterItemSelectionListener);
		fLstMessageInternParameterItemList.addListSelectionListener(parameterItemSelectionListener);
		
		// Listens for mousePressed with a click count of 2, so the insert happens on the second
		// press instead of on release.
		MouseListener doubleClickListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() == 2)
					insertParameterItemIntoDisplay();
			};
		};
		fLstMessageInternParameterItemList.addMouseListener(doubleClickListener);
		fLstParameterItemList.addMouseListener(doubleClickListener);
		
		fBtInsertParameterItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertParameterItemIntoDisplay();
			}
		});

		fBtInsertBarButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertBarIntoDisplay();
			}
		});

		// Deletes the selected cells when there are any, otherwise only the focus cell. With
		// neither a selection nor a focus cell it does nothing.
		fBtClearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List selectedCells = fLogoDisplay.getSelectedCells();
				if (!selectedCells.isEmpty()) {
					fLogoDisplay.deleteCells(selectedCells);
				}
				else if (fLogoDisplay.getFocusPosition() != null){
					ArrayList cellList = new ArrayList(1);
					cellList.add(fLogoDisplay.getFocusPosition());
					fLogoDisplay.deleteCells(cellList);
				}
			}
		});

		// Keeps the overwrite label in step when the display's insert mode changes, including the
		// toggle from the label's own double-click below.
		fLogoDisplay.addPropertyChangeListener("insertMode", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setOverwriteInsertLabel();
			}
		});

		fBtInsertSpecialCharacter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showInsertSpecialCharacterPopup();
			}
		});

		fBtInsertAIButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertAIIntoDisplay();
			}
		});

		fBtInsertIONameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertNameIntoDisplay();
			}
		});

		fOverwriteInsertLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if (e.getClickCount() == 2)
					fLogoDisplay.setInsertMode(!fLogoDisplay.isInsertMode());
			}
		});

		fBtEditorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEditor();
			}
		});
		
		// The dialog's result picks the path: 1 cancels, 2 saves and continues, and any other
		// value continues without saving. The panel's dialog is then closed before the global
		// message settings editor of the active surface opens.
		fBtMessageMenu.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				
				LogoError dlg = new LogoError(null, "dialog.parameter.message.gotoMessageMenuSaveCancel", "Do you want to save you changes on this message?",
						3, 3);
				int ret = dlg.display();
				if (ret==1)
					return;
				if (ret==2)
					storeFieldContents();
				closeMessagePanel();
				LogoComfort editor = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
				editor.editMessageGlobalSetting();
				return;
			}			
		});
		
	}

	/**
	 * Walks up the parent chain and disposes the first SplittedDlg it finds. If there is no such
	 * ancestor, nothing happens.
	 */
	private void closeMessagePanel() {
		for (Container c = getParent();c!=null;c = c.getParent()) {
			if (c instanceof SplittedDlg) {
				((SplittedDlg)c).dispose();
				break;
			}
		}
	}

	/**
	 * Works only with an RTF display model. The editor panel gets that same model, so a result of
	 * 1 needs only a repaint for the display to show the changes.
	 */
	private void showEditor() {
		if (!(fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF)) {
			return;
		}
		MessageEditorPanel editorPanel = new MessageEditorPanel((MessageParameterDisplayModelRTF) fLogoDisplay.getModel());
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow(), editorPanel,
				3);
		dialog.show();
		if (dialog.getControlPanel().getResult() == 1) {
			fLogoDisplay.repaint();
		}
	}

	protected void showInsertSpecialCharacterPopup() {
		// The popup needs a window ancestor of the button. Before the panel is shown in a window,
		// the method returns without showing anything.
		if (fInsertSpecialCharacterPopupWindow == null) {
			Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, fBtInsertSpecialCharacter);
			if (window == null)
				return;
			fInsertSpecialCharacterPopupWindow = new PopupWindow(window);
			((JComponent) fInsertSpecialCharacterPopupWindow.getContentPane()).setBorder(BorderFactory
					.createLineBorder(Color.BLACK));
			fInsertSpecialCharacterPopupWindow.getContentPane().add(fInsertSpecialCharactersPanel);
		}
		// reset the panel size before sizing and packing the popup
		fInsertSpecialCharactersPanel.setSize(100, 10);
		fInsertSpecialCharacterPopupWindow.setSize(fInsertSpecialCharactersPanel.getPreferredSize());
		fInsertSpecialCharacterPopupWindow.pack();
		// Placed just below the button, with 5 pixels added to the panel's width and height.
		fInsertSpecialCharacterPopupWindow.show(fBtInsertSpecialCharacter, new Rectangle(0, fBtInsertSpecialCharacter.getSize().height,
				5 + fInsertSpecialCharactersPanel.getSize().width, 5 + fInsertSpecialCharactersPanel.getSize().height));
	}

	/**
	 * The overwrite label is enabled only in overwrite mode and dimmed in insert mode.
	 */
	private void setOverwriteInsertLabel() {
		fOverwriteInsertLabel.setEnabled(!fLogoDisplay.isInsertMode());
	}

	protected void insertParameterItemIntoDisplay() {
		// check, which list is used
		ParameterItem parameterItem = null;
		// If both lists had a selection, the public list's item would win, because it is checked
		// last. The selection listener normally leaves only one.
		if (fLstMessageInternParameterItemList.getSelectedValue() != null)
			parameterItem = (ParameterItem) fLstMessageInternParameterItemList.getSelectedValue();
		if (fLstParameterItemList.getSelectedValue() != null)
			parameterItem = (ParameterItem) fLstParameterItemList.getSelectedValue();
		if (parameterItem == null)
			return;
		// Only the RTF model limits element counts; when the limit is hit, nothing is inserted.
		if (fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF) {
			if (!((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).checkElementRestriction(parameterItem)) {
				notifyExceedMaxCountError();
				return;
			}
		}
			
		// If insertion at the focus cell fails, plain mode shows an error, while other models open
		// the display's manual placement panel for the item.
		boolean inserted = fLogoDisplay.getModel().setElementAt(parameterItem, fLogoDisplay.getFocusPosition());
		if (!inserted) {
			if (fLogoDisplay.getModel() instanceof MessageParameterDisplayModelPlain) {
				LogoError message = new LogoError(this, "dialog.parameter.message.insertionNotAllowed",
						"Insertion is not allowed on the current position.", 2);
				message.display();
			}
			else {
				fLogoDisplay.showManualEditPanel(false, null, parameterItem, null);
			}
		}
	}

	/**
	 * The message comes from the model's getErrorInsertString; when that is null, the refusal is
	 * silent.
	 */
	private void notifyExceedMaxCountError() {
		String errString = ((MessageDisplayModel)fLogoDisplay.getModel()).getErrorInsertString();
		if (errString != null) {
			LogoError message = new LogoError(this, errString, "Exceed count restriction in one message text.", 2);
			message.display();
		}
	}

	/**
	 * Only reachable in RTF mode, since setLabels disables the button in plain mode. The model is
	 * cast to the RTF type without a check.
	 */
	protected void insertAIIntoDisplay() {
		WiringDiagram wd = ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram();
		// If the returned list is empty, the method shows a message and stops.
		Object[] aiList = wd.getBlockNumberList(11);
		if (aiList.length==0) {
			LogoError message = new LogoError(this, "dialog.parameter.message.setAIError",
					"No AI in the user program", 0);
			message.display();
			return;
		}
		
		// The count limit is checked before the user picks an AI, so a full text never prompts.
		AIDisplayElement aiDisp = new AIDisplayElement(((MessageParameter) getParameterReference()).getBlock().getWiringDiagram(), 0);
		
		if (!((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).checkElementRestriction(aiDisp)) {
			notifyExceedMaxCountError();
			return;
		}

		// The list entries are the choices and the first one is preselected. Cancelling returns
		// null and ends the method.
		Object ret = JOptionPane.showInputDialog(null, Language.getString("dialog.parameter.message.setAIContents","AI number?"), Language.getString("dialog.parameter.message.setAITitle","Select AI"), JOptionPane.QUESTION_MESSAGE, null, aiList, aiList[0]);
		if (ret == null)
			// abort this operation
			return;
		try {
			// The text after the first two characters of the chosen entry is parsed as the AI
			// number. A non-String choice or a remainder that is not numeric ends the method
			// without inserting.
			int AINumber = Integer.parseInt(((String)ret).substring(2));
			aiDisp.setAINumber(AINumber);
		}
		catch(Exception e) {
			return;
		}
		
		// If insertion at the focus cell fails, the manual placement panel opens with the
		// configured AI element.
		boolean inserted = fLogoDisplay.getModel().setElementAt(aiDisp, fLogoDisplay.getFocusPosition());
		if (!inserted) {
			fLogoDisplay.showManualEditPanel(false, null, aiDisp, null);
		}
	}
	
	/**
	 * Asks the manager for an IO-name ID not yet used by either text slot; -1 means none is free.
	 */
	protected void insertNameIntoDisplay() {
		int nameID = getMessageManager().getFreeID(MessageLineRTF.STATUS_NAME_IO_ID,((MessageParameter) getParameterReference()).getBlock(),getCurrentlyUsedIDs(IONameDisplayElement.class));
		if (nameID==-1) {
			LogoError message = new LogoError(this, "dialog.parameter.message.ioNameNotAvailable",
				"Max I/O name item is 20.", 2);
			message.display();
			return;
		}
		System.out.println("nameID: "+nameID);
		// The element's trailing -1 arguments remain until the setting dialog fills them in.
		IONameDisplayElement nameDisp = new IONameDisplayElement(((MessageParameter) getParameterReference()).getBlock().getWiringDiagram(), nameID, -1, -1);
		if (!((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).checkElementRestriction(nameDisp)) {
			notifyExceedMaxCountError();
			return;
		}
		
		// initial text for I/O name
		nameDisp.setNameByte(0, new int[] {79,70,70});//display OFF
		nameDisp.setNameByte(1, new int[] {79,78});//display ON

		// The element takes the character set of the slot's current model. The model must
		// implement MutiCharSetDisplayModel.
		nameDisp.setCharSet(((MutiCharSetDisplayModel)fLogoDisplay.getModel()).getCharSet());
		IONameSettingPanel ioPanel = new IONameSettingPanel(fLogoDisplay, nameDisp, ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram());
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow(), ioPanel, 3);
		dialog.show();
		// The element is inserted only when the dialog returns 1 and the element's number is no
		// longer -1.
		if (dialog.getControlPanel().getResult() != 1 || nameDisp.getNumber()==-1)
			return;
			
		// If direct insertion fails, the manual placement panel also receives the setting dialog.
		boolean inserted = fLogoDisplay.getModel().setElementAt(nameDisp, fLogoDisplay.getFocusPosition());
		if (!inserted) {
			fLogoDisplay.showManualEditPanel(false, dialog, nameDisp, null);
		}
	}
	

	protected void insertBarIntoDisplay() {
		BarDisplayElement bar = null;
		// Takes a bar ID not used in either slot; -1 means the manager has none free.
		int barID = getMessageManager().getFreeID(MessageLineRTF.BAR_ID,((MessageParameter) getParameterReference()).getBlock(),getCurrentlyUsedIDs(BarDisplayElement.class));
		if (barID==-1) {
			LogoError message = new LogoError(this, "dialog.parameter.message.barNotAvailable",
				"Max bar item is 32.", 0);
			message.display();
			return;			
		}
		// This method does not place the bar. It hands the display, the bar and the dialog to the
		// setting panel and returns when the dialog closes.
		bar = new BarDisplayElement(barID, null, 0, 1, 1000, 0);
		
		if (!((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).checkElementRestriction(bar)) {
			notifyExceedMaxCountError();
			return;
		}		
		
		// When the setting panel reports nothing available, the method shows an error instead of
		// opening the dialog.
		BarDisplaySettingPanel barDisplaySettingPanel = new BarDisplaySettingPanel(false, fLogoDisplay, bar, ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram());
		if (!barDisplaySettingPanel.isAvailable()) {
			LogoError message = new LogoError(this, "dialog.parameter.message.setBarError",
			"No block contains actual value in the user program", 0);
			message.display();
			return;
		}
		SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getActiveApplicationSurface().getWindow(), barDisplaySettingPanel, 3);
		barDisplaySettingPanel.setDialog(dialog);
		dialog.show();
	}	


	/**
	 * Lists the resource IDs of every element whose class equals type exactly (subclasses do not
	 * match), across all cells of both slots' models. Duplicates are not removed. It reads
	 * fSettingInfo, so it needs RTF mode.
	 */
	private Vector getCurrentlyUsedIDs(Class type) {
		Vector ret = new Vector();
		DisplayElement dispElement = null;
		MessageDisplayModel model;
		for (int index = 0;index<fSettingInfo.length;index++) {
			if (fSettingInfo[index]!=null) {
				model = fSettingInfo[index].displayModel;
				for (int i = 0; i<model.getDisplayDimension().width; i++) {
					for (int j = 0; j<model.getDisplayDimension().height; j++) {
						dispElement = model.getElementAt(new Point(i,j));
						if ((dispElement != null) && (dispElement.getClass()==type))
							ret.addElement(((MessageResource)dispElement).getID());
					}
				}
			}
		}
		return ret;
	}
	
	private void initDragAndDrop() {
		// export transferable to lists on mousePressed
		fLstParameterItemList.addMouseListener(new MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent me) {
				// Every press on the list starts a drag export as COPY. The transfer handler
				// decides whether anything is exported.
				TransferHandler th = fLstParameterItemList.getTransferHandler();
				th.exportAsDrag(fLstParameterItemList, me, TransferHandler.COPY);
			};
		});

		fLstMessageInternParameterItemList.addMouseListener(new MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent me) {
				TransferHandler th = fLstMessageInternParameterItemList.getTransferHandler();
				th.exportAsDrag(fLstMessageInternParameterItemList, me, TransferHandler.COPY);
			};
		});


		// import actions from displays to list will not be performed (list = DragSource only)
		fLstParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
		fLstMessageInternParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
		// The display both accepts dropped elements and can start drags of its own.
		fLogoDisplay.setDropEnabled(true);
		fLogoDisplay.setDragEnabled(true);
	}

	/** Loads all relevant data from paramter to GUI-fields*/
	public void loadFieldContents() {
		// Fills the block list with only those diagram blocks whose parameter has public items,
		// sorted by block number.
		super.loadFieldContents();
		MessageParameter parameter = (MessageParameter) getParameterReference();
		Hardware currentHardware = parameter.getBlock().getWiringDiagram().getHardware();

		// collect the blocks of the wiring diagram that have public parameter items
		Vector blocks = new Vector();
		Enumeration blockEnum = parameter.getBlock().getWiringDiagram().getBlocks().elements();
		while (blockEnum.hasMoreElements()) {
			Block block = (Block) blockEnum.nextElement();
			BlockParameter blockParameter = block.getParameter();
			if (blockParameter != null && !blockParameter.getParameterItems().getPublicParameterItemList().isEmpty()) {
				blocks.addElement(block);
			}
		}
		
		Collections.sort(blocks, new BlockByNumberComparator());
		fLstBlockList.setListData(blocks);

		setPriorityValues();
		fChBoReceipt.setSelected(parameter.isReceipt());
		// The receipt checkbox and the special-character button depend on features of the
		// diagram's hardware.
		fChBoReceipt.setEnabled(currentHardware.supports("messageBlockWithReceipt"));
		fBtInsertSpecialCharacter.setVisible(currentHardware.supports("mixedMessageTextAndParameter"));
		fillPrivateParameterList();
		// The internal list is hidden when the block has no private items with a non-negative
		// number.
		if (fLstMessageInternParameterItemList.getModel().getSize() == 0)
			fLstMessageInternParameterItemList.setVisible(false);

		setOverwriteInsertLabel();
		// In RTF mode each slot gets a snapshot and its existing text ID if the parameter has a
		// text. Otherwise the slot's radio is disabled and a free ID is reserved. The current
		// slot's snapshot is then applied, which also sets fDisplayModel.
		if (isRTFMessage()) {
			fPanelTextID = ((MessageParameter) getParameterReference()).getCurrentTextID();
			fCurrentlyCharacterSet[fPanelTextID].setSelected(true);
			fTextID = new int[2];
			
			fSettingInfo = new ControlsSettingInfo[2];
			for (int i = 0; i<2;i++) {
				 if (parameter.getMessageRTF(i)!=null) {
					 fSettingInfo[i] = new ControlsSettingInfo(parameter,i);
					fTextID[i] = parameter.getMessageRTF(i).getTextID();
					fChkCharSetEnabled[i].setSelected(true);
				}
				else {
					fCurrentlyCharacterSet[i].setEnabled(false);
					// May return -1, which newOrDeleteText later treats as "no text can be
					// created".
					fTextID[i] = getMessageManager().getFreeMessageTextID();
					fChkCharSetEnabled[i].setSelected(false);
				}
			}
			// Has to run before the special-character loop below, which reads fDisplayModel.
			fSettingInfo[fPanelTextID].setControlsStatus();
			
		}
		else {
			// Plain mode uses one plain model, and the global-settings button appears only on
			// hardware that supports the feature.
			fDisplayModel = new MessageParameterDisplayModelPlain(parameter);
			fLogoDisplay.setModel(fDisplayModel);
			fBtMessageMenu.setVisible(currentHardware.supports("supportAsiaLanguage"));
		}
		
		// Adds one popup button per entry in the current model's special-character table. In RTF
		// mode this is the table of the slot shown when loading.
		Iterator specialCharsIterator = fDisplayModel.getSpecialCharactersTable().keySet().iterator();
		while (specialCharsIterator.hasNext()) {
			Integer specialCharacterCode = (Integer) specialCharsIterator.next();
			String displayedText = (String) fDisplayModel.getSpecialCharactersTable().get(specialCharacterCode);
			InsertSpecialCharacterButton button = new InsertSpecialCharacterButton(displayedText, specialCharacterCode.intValue());
			fInsertSpecialCharactersPanel.add(button);
		}
	}

	public JPanel getParameterPanel() {
		return fParameterPanel;
	}

	/**
	 * Width is the display's preferred width plus 350; a 400-pixel display gives 750. Height is
	 * fixed at 550, or 700 in RTF mode.
	 */
	public Dimension getPreferredSize() {
		int preferredHeight = 550;
		if (isRTFMessage()) {
			preferredHeight = 700;
		}

		return new Dimension(fLogoDisplay.getPreferredSize().width+350, preferredHeight);
	}
	
	
	
	/**
	 * The mode comes from the diagram's message manager, not from this block.
	 */
	private boolean isRTFMessage() {
		return getMessageManager().isRTFMessage();
	}

	/** shortcut
	 * 
	 * @return The message manager of this parameter
	 */
	private MessageManager getMessageManager() {
		// Reaches the manager through the parameter's block and its wiring diagram each time it is
		// called.
		MessageParameter parameter = (MessageParameter) getParameterReference();
		MessageManager msgManager = parameter.getBlock().getWiringDiagram().getMessageManager();
		return msgManager;
	}	
	
	/**
	 * Looked up fresh on each call, so it always reflects the current character-set selection.
	 */
	private MessageGlobalInfo getMsgGlobalInfo() {
		MessageParameter parameter = (MessageParameter) getParameterReference();
		MessageGlobalInfo msgInfo = parameter.getBlock().getWiringDiagram().getMessageGlobalInfo();
		return msgInfo;
	}
	
	/**
	 * Builds the four plain lines from the current model, one character per text cell. Rows at or
	 * past the display height stay null. A parameter item adds no text; its block parameter,
	 * identifier and column are stored on the line instead.
	 */
	protected MessageLine[] createMessageLinesFromDisplayModel() {
		MessageLine[] messageLine = new MessageLine[4];
		int displayHeight = fDisplayModel.getDisplayDimension().height;
		int displayWidth = fDisplayModel.getDisplayDimension().width;
		// loop through all lines
		for (int zeile = 0; zeile < displayHeight; zeile++) {
			messageLine[zeile] = new MessageLine();
			StringBuffer lineText = new StringBuffer();
			int spalte = 0;
			while (spalte < displayWidth) {
				DisplayElement displayElement = fDisplayModel.getElementAt(new Point(spalte, zeile));
				// Trace: 'A' at column 0, 'B' at 1, a 3-wide item at 2 and 'C' at 5 give the text
				// "ABC" with parameter position 2.
				if (displayElement instanceof ParameterItem) {
					ParameterItem parameterItem = (ParameterItem) displayElement;
					messageLine[zeile].setBlockParameter(parameterItem.getParameter());
					messageLine[zeile].setParameterItemIdentifier(parameterItem.getIdentifier());
					messageLine[zeile].setParameterPosition(spalte);
					spalte += displayElement.getWidth();
				}
				// store DefaultDisplayElement in MessageLine.text
				if (displayElement != null && displayElement.getClass() == DefaultDisplayElement.class) {
					// Only the first character of a default element's text is used; empty text
					// becomes a space.
					DefaultDisplayElement defaultDisplayElement = (DefaultDisplayElement) displayElement;
					String text = defaultDisplayElement.getUserObject().toString();
					if (text != null && text.length() > 0)
						lineText.append(text.charAt(0));
					else
						lineText.append(' ');
					spalte += displayElement.getWidth();
				}
				// store SpecialCharacterDisplayElement in MessageLine.text
				if (displayElement != null && displayElement.getClass() == SpecialCharacterDisplayElement.class) {
					SpecialCharacterDisplayElement specialCharacterDisplayElement = (SpecialCharacterDisplayElement) displayElement;
					// The character code itself goes into the line text, not the button's shown
					// text.
					char code = (char)specialCharacterDisplayElement.getCharCode();
					lineText.append(code);
					
					spalte += displayElement.getWidth();
				}				
				else if (displayElement == null) {
					// store non-existing displayElements in MessageLine.text (e.g. empty spaces)
					lineText.append(' ');
					spalte++;
				}
				
				// here, the complete text is set several times, not a problem
				messageLine[zeile].setText(lineText.toString());
			}
		}
		// Callers must expect null entries when the display has fewer than four rows.
		return messageLine;
	}

}
