/*
 * Swing panel for editing one message block's parameter: its priority, its receipt flag, and the
 * message text laid out in a LogoDisplay grid, into which block parameter items, special
 * characters, bar graphs, AI filters, I/O names, symbols and scale times can be inserted. The
 * constructor builds one of two layouts: a plain one when the message generation is 1 or the new
 * feature is off, and an RTF one otherwise. loadFieldContents fills the block and parameter lists
 * and, for generation 2 and above, builds one ControlsSettingInfo per text slot (two slots, one
 * per character set). The shared widgets show one slot at a time: switching slots saves the
 * widgets into the old slot's info and restores the new one. storeFieldContents writes every
 * enabled slot back into the MessageParameter.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.StyledBorderJPanel;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplaySettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.CharsetDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayToolTipProvider;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameSettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.MessageResource;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeSettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SymbolInsertPanel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.BlockByNumberComparator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import java.net.URL;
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
import javax.swing.plaf.DimensionUIResource;

/**
 * Every insert action writes into the model currently set on fLogoDisplay. In the RTF path, the
 * tooltip provider also reads the inherited cbProtection checkbox to decide whether an item counts
 * as editable.
 */
public class MessagePanel extends AbstractProtectionPanel
{
	private static final long serialVersionUID = 2L;
	/**
	 * Created lazily on the first click of the special-character button and reused afterwards;
	 * each InsertSpecialCharacterButton disposes it after inserting.
	 */
	private PopupWindow fInsertSpecialCharacterPopupWindow;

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
        protected BlockSearchTextFiled blockSearchTextFiled;
        /**
         * Radio buttons indexed by ticker type: index 0 is by character, index 1 is by line. They
         * exist only in the RTF layout.
         */
        protected JRadioButton[] fOptionTickTypes;
        /**
         * One checkbox per message line, sized from MessageParameter.getNrOfMessageLines.
         * ControlsSettingInfo sizes its isTickerLine array from this length.
         */
        protected JCheckBox[] fChkLineTickerFlags;
        /**
         * Created only when the hardware is a Logo8, so it is null otherwise. Every reader checks
         * for null before using it.
         */
        protected JCheckBox fWebServer;
        /**
         * Index i of this array corresponds to showDest value i + 1. So showDest 1, 2 and 3 map to
         * display, TD and both.
         */
        protected JRadioButton[] fOptionDest;
        /**
         * Radio buttons choosing which of the two text slots the shared widgets currently show.
         */
        protected JRadioButton[] fCurrentlyCharacterSet;
        protected JCheckBox[] fChkCharSetEnabled;
        /**
         * Per slot: the text ID of the existing RTF text, or a free ID reserved from the message
         * manager at load time. A value of -1 means no ID was available, and newOrDeleteText then
         * refuses to enable that slot.
         */
        protected int[] fTextID;
        
        // Helper class
        // Save 2 times char-text modification information
        protected class ControlsSettingInfo
        {
            public int tickType;
            public boolean[] isTickerLine;
            public int showDest;   
            public int blockIndex;
            public int parameterIndex;
            public int internalParameterIndex;
            public boolean showOnWebServer;
            public CharsetDisplayModel[] displayModels;
            protected int fCharSetID;
            
            /**
             * Loads the state from the slot's existing RTF text, so getMessageRTF(charSetID) must
             * be non-null and fChkLineTickerFlags must already be built. blockIndex and
             * parameterIndex start at -1, so a later setControlsStatus clears those list
             * selections.
             */
            public ControlsSettingInfo(MessageParameter param, int charSetID)
            {
            	isTickerLine = new boolean[fChkLineTickerFlags.length];
            	MessageParameter.MessageText msgText = param.getMessageRTF(charSetID);
            	// Copies one ticker flag per checkbox, so the text must have at least as many
            	// lines as the ticker panel has checkboxes.
            	for(int i = 0; i < isTickerLine.length; i++)
            		isTickerLine[i] = msgText.getMessageLineRTF()[i].isTickerLine();
            	showOnWebServer = msgText.isShowOnWebServer();
            	showDest = msgText.getShowDest();
            	// tickType RTF: 0: by character 1: by line
            	tickType = msgText.getTickerType();
                
                displayModels = new CharsetDisplayModel[2];
                displayModels[0] = 
                	new MessageParameterDisplayModelRTF(param, charSetID, false);
                displayModels[1] = 
                	new MessageParameterDisplayModelRTF(param, charSetID, true);
                
                blockIndex = -1;
                parameterIndex = -1;
                this.fCharSetID = charSetID;                
            }
            
            /**
             * Defaults for a newly enabled slot: no ticker lines, destination 3, ticker type 0 and
             * no web-server display. The int argument is never read; it only selects this
             * overload.
             */
            public ControlsSettingInfo(MessageParameter param, int charSetID, int nullObject)
            {
            	isTickerLine = new boolean[fChkLineTickerFlags.length];
            	for(int i = 0; i < isTickerLine.length; i++)
            		isTickerLine[i] = false;
            	showOnWebServer = false;
            	showDest = 3;
            	tickType = 0;
            	
            	displayModels = new CharsetDisplayModel[2];
                displayModels[0] = 
                	new MessageParameterDisplayModelRTF(param, charSetID, false);
                displayModels[1] = 
                	new MessageParameterDisplayModelRTF(param, charSetID, true);
                
                blockIndex = -1;
                parameterIndex = -1;
                this.fCharSetID = charSetID; 
            }
            
            /**
             * Replaces the slot's text in the parameter with a freshly built MessageText. It
             * clears the old text's map info, creates the new text under the slot's reserved text
             * ID and selected character set, and fills its lines from whichever model matches
             * showDest. It then applies the ticker and destination settings.
             */
            public void storeInfoToParameter(MessageParameter param)
            {
            	MessageParameter.MessageText oldMessageText = param.getMessageRTF(fCharSetID);
            	if(oldMessageText != null)
            		oldMessageText.clearMapInfo();
            	
            	// Maps the slot index (0 or 1) to the character set chosen for it in the wiring
            	// diagram's global message info.
            	int charSet = param.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(fCharSetID);
            	MessageParameter.MessageText newMessageText = 
            		new MessageParameter.MessageText(fTextID[fCharSetID], charSet, param);            	
            	// When the saved destination differs from the new text's default, each line is
            	// resized to the column count for that destination. This happens before the lines
            	// are filled from the display model.
            	if(newMessageText.getShowDest() != this.showDest)
            	{
            		MessageLineRTF[] msgLines = newMessageText.getMessageLineRTF();
            		for(int i = 0; i < msgLines.length; i++)
            		{
            			msgLines[i].setLineWidth(param.getNrOfMessageColumns(charSet, this.showDest));
            		}
            	}
            	// Destination 2 reads from displayModels[1]; any other destination reads from
            	// displayModels[0]. The same selection rule appears in setControlsStatus and
            	// getCurrentlyUsedIDs.
            	MessageUtils.fillMessageLineRTFsFromDisplayModel(newMessageText, 
            			this.displayModels[(this.showDest==2)? 1:0]);
            	newMessageText.setTickerType(this.tickType);
            	newMessageText.setShowDest(this.showDest);
            	// Ticker flags are set after filling, on the lines the fill has just produced.
            	for(int i = 0; i < isTickerLine.length; i++)
            		newMessageText.getMessageLineRTF()[i].setTickerLine(isTickerLine[i]);
            	// On hardware without the web-server checkbox, the new text keeps whatever value
            	// its constructor gave.
            	if(fWebServer != null)
            		newMessageText.setShowOnWebServer(showOnWebServer);
            	param.setMessageRTF(newMessageText, this.fCharSetID);
            }
            
            /**
             * Pushes this slot's state into the shared widgets and swaps fDisplayModel and the
             * LogoDisplay over to this slot's model. A showDest of 0 or less selects no
             * destination button. tickType must be 0 or 1, because it indexes fOptionTickTypes
             * directly.
             */
            public void setControlsStatus()
            {
            	if(this.showDest > 0)
            		fOptionDest[this.showDest-1].setSelected(true);
            	if(fWebServer != null)
            		fWebServer.setSelected(this.showOnWebServer);
            	for(int i = 0; i < fChkLineTickerFlags.length; i++)
            	{
            		fChkLineTickerFlags[i].setSelected(this.isTickerLine[i]);
            	}
            	fOptionTickTypes[this.tickType].setSelected(true);
                                
                // A stored index of -1 clears the selection in that list.
                fLstBlockList.setSelectedIndex(this.blockIndex);
                fLstParameterItemList.setSelectedIndex(this.parameterIndex);
                fLstMessageInternParameterItemList.setSelectedIndex(this.internalParameterIndex);
                fDisplayModel = displayModels[(this.showDest==2)?1:0];
                // Only Logo8 draws the line for a display model with 6 text lines
                Hardware hd = getHardware();
                // Enables the extra line only for destination 3, a model six rows high, and Logo8
                // hardware. For example, destination 1 with six rows gives false.
                fLogoDisplay.setNeedPaintLineForTD(this.showDest==3 && fDisplayModel.getDisplayDimension().height==6
                		&& hd instanceof Logo8);
                fLogoDisplay.setModel(fDisplayModel);
                // Carries the display's current insert/overwrite mode into the newly set model, so
                // switching slot or destination keeps the mode the user chose.
                fDisplayModel.setInsertMode(fLogoDisplay.isInsertMode());            	
            }
            
            /**
             * Reads the shared widgets back into this slot; it is the inverse of
             * setControlsStatus. If no destination or ticker-type button is selected, the previous
             * showDest or tickType is kept. A selected destination button i stores i + 1, so
             * button 1 stores 2.
             */
            public void saveControlsStatus()
            {
            	for(int i = 0; i < fOptionDest.length; i++)
                {
                	if(fOptionDest[i].isSelected())
                	{
                		showDest = i + 1;                
                	}
                }
                if(fWebServer != null)
                	showOnWebServer = fWebServer.isSelected();
                for(int i = 0; i < fChkLineTickerFlags.length; i++)
                	isTickerLine[i] = fChkLineTickerFlags[i].isSelected();
                for(int i = 0; i < fOptionTickTypes.length; i++)
                	if(fOptionTickTypes[i].isSelected())
                		tickType = i;
                
                blockIndex = fLstBlockList.getSelectedIndex();
                parameterIndex = fLstParameterItemList.getSelectedIndex();
                internalParameterIndex = fLstMessageInternParameterItemList.getSelectedIndex();
            }
        }
	
	/**
	 * Builds HTML tooltips for cells of the message display. Parameter, bar and scale-time items
	 * reuse the parameter tooltip; I/O name and AI filter items show a type name followed by the
	 * block's localized name. Any other element type gets null.
	 */
	protected class ParameteringDisplayToolTipProvider implements DisplayToolTipProvider 
	{
		public String getToolTipText(LogoDisplay display, DisplayElement displayElement) {
			if (displayElement instanceof ParameterItem) {
				ParameterItem parameterItem = (ParameterItem)displayElement;
				return getParameterToolTipString(parameterItem);
			}
			
			// tooltip for bar/IO-name/AI-filter item
			if (displayElement instanceof BarDisplayElement){
				BarDisplayElement bar = (BarDisplayElement)displayElement;
				
				// The parameter tooltip always begins with "<html><b>", so insertPos is 9. The bar
				// label is spliced in right after it, giving for example "<html><b>Bar graph - "
				// followed by the rest of the parameter tooltip.
				String ret = getParameterToolTipString(bar.getParameterItem());
				int insertPos = "<html><b>".length();
				String barName = Language.getString("dialog.parameter.message.itemName.barGraph","Bar graph");
				return ret.substring(0, insertPos) + barName + " - " + ret.substring(insertPos);
			}
			
			if (displayElement instanceof IONameDisplayElement){
				IONameDisplayElement ioName = (IONameDisplayElement)displayElement;
				
				String ioItemName = Language.getString("dialog.parameter.message.itemName.ioName","IO name");
				return ioItemName + " - " + ioName.getBlock().getLocalizedName(true);
			}
			
			if (displayElement instanceof AIDisplayElement){
				AIDisplayElement aiDisp = (AIDisplayElement)displayElement;
				
				String aiName = Language.getString("dialog.parameter.message.itemName.AIFilter","AI filter");
				return aiName + " - " + aiDisp.getBlock().getLocalizedName(true);
			}
			
			if (displayElement instanceof ScaleTimeDisplayElement){
				ScaleTimeDisplayElement scale = (ScaleTimeDisplayElement)displayElement;
				
				// Same splice as for bars, with the scale-time label placed after the 9-character
				// "<html><b>" prefix.
				String ret = getParameterToolTipString(scale.getParameterItem());
				int insertPos = "<html><b>".length();
				String scaleName = Language.getString("dialog.parameter.message.itemName.scaleTime","Scale time");
				return ret.substring(0, insertPos) + scaleName + " - " + ret.substring(insertPos);
			}
			return null;
		}

		/**
		 * Produces bold block number and item name, followed by icons. Value type 1 (actual value)
		 * and type 2 (rest time) both add Refresh.gif. An editable icon is added only when the
		 * item is editable, the panel's protection checkbox is clear, and the parameter is not
		 * itself a protected ProtectionParameter.
		 */
		private String getParameterToolTipString(ParameterItem parameterItem) {
			BlockParameter parameter = parameterItem.getParameter();
			boolean editable = parameterItem.isEditable() && !cbProtection.isSelected();
			StringBuffer tooltip = new StringBuffer("<html><b>");
			tooltip.append(parameter.getBlock().getNumberString()).append(" " + parameterItem.getLocalisedName()).append("</b>");
			if (parameterItem.getParameterValueType()==1) {
				URL fileUrl = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif");
				String actualUrlString = fileUrl.toString();
				tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"actual value\">");
			}
			if (parameterItem.getParameterValueType()==2) {
				URL fileUrl = getClass().getResource("/DE/allevel/ad/logo/images/Refresh.gif");
				String actualUrlString = fileUrl.toString();
				tooltip.append("<img src=\"").append(actualUrlString).append("\" alt=\"rest time\">");
			}
			if (editable && (parameter instanceof ProtectionParameter) && ((ProtectionParameter)parameter).getProtection()) {
				editable = false;
			}
			if (editable) {
				URL fileUrl = getClass().getResource("/DE/allevel/ad/logo/images/Editable.gif");
				String cutUrlString = fileUrl.toString();
				tooltip.append("<img src=\"").append(cutUrlString).append("\" alt=\"editable\">");
			}
			return tooltip.append("</html>").toString();
		}
	}
	
	/**
	 * Keeps at most one selection across the public and private parameter lists. clearSelection on
	 * the other list fires this listener again synchronously, which disables the insert button.
	 * The final line then runs for the original event and re-enables it. So the button ends up
	 * enabled exactly when the list that fired the event has a selection.
	 */
	protected class ParameterItemSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == fLstParameterItemList
					&& fLstParameterItemList.getSelectedValue() != null) {
				fLstMessageInternParameterItemList.clearSelection();
			}
			if (e.getSource() == fLstMessageInternParameterItemList
					&& fLstMessageInternParameterItemList.getSelectedValue() != null) {
				fLstParameterItemList.clearSelection();
			}
			fBtInsertParameterItemButton.setEnabled(((JList)e.getSource()).getSelectedValue() != null);
		}
	}
	
	/**
	 * Toolbar-popup button that inserts one special character at the display's focus position,
	 * then closes the popup.
	 */
	protected class InsertSpecialCharacterButton extends RolloverButton implements ActionListener {

		private int fCharCode;

		public InsertSpecialCharacterButton(String displayedText, int charCode) {
			super(displayedText);
			setMargin(new Insets(0,0,0,0));
			fCharCode = charCode;
			addActionListener(this);
		}

		public InsertSpecialCharacterButton(char displayedCharacter, int charCode) {
			this(Character.toString(displayedCharacter), charCode);
		}

		public void actionPerformed(ActionEvent e) {
			// Characters are one cell wide by default. Under message generation 2 or above, a
			// bi-width character set for the current slot makes them two cells wide.
			int width = 1;
			int generation = getMessageManager().getMessageGeneration();
			if(generation >= 2 && MessageGlobalInfo.isBiWidthCharSet(getMsgGlobalInfo().getSelectedCharSet(fPanelTextID)))
				width = 2;
			DisplayElement displayElement;
			// Codes 224 to 228 (0xE0 to 0xE4) become drawable elements. loadFieldContents skips
			// creating these buttons when the hardware lacks drawable-block support.
			switch (fCharCode) {
				// drawable special characters
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
					displayElement = new SpecialDrawableDisplayElement(getText(), fCharCode, width, 1);
					
					break;
				default:
					displayElement = new SpecialCharacterDisplayElement(getText(),
						fCharCode, width, 1);
					break;
			}
			// The boolean result of setElementAt is not checked here. The popup is disposed
			// whether or not the cell was taken.
			fLogoDisplay.getModel().setElementAt(displayElement, fLogoDisplay.getFocusPosition());
			fInsertSpecialCharacterPopupWindow.dispose();
		}
	}
	
	/**
	 * Drag source for the two parameter lists. It exports only when exactly one value is selected
	 * and that value is a ParameterItem, wrapping it in a LogoDisplay element transferable that
	 * the display accepts as a drop.
	 */
	protected class ParameterItemTransferHandler extends TransferHandler {

		protected Transferable createTransferable(JComponent c) {
			if (c instanceof JList) {
				return createTransferableFromList((JList)c);
			}
			return null;
		}

		private Transferable createTransferableFromList(JList list) {
			Object[] selectedValues = list.getSelectedValues();
			if (selectedValues != null && selectedValues.length == 1) {
				if (!(selectedValues[0] instanceof ParameterItem)) {
					return null;
				}
				ParameterItem parameterItem = (ParameterItem)selectedValues[0];
				return new LogoDisplay.DisplayElementTransferable(parameterItem);
			}
			return null;
		}

		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY_OR_MOVE;
		}

		public Icon getVisualRepresentation(Transferable t) {
			if (!(t instanceof LogoDisplay.DisplayElementTransferable)) {
				return super.getVisualRepresentation(t);
			}
			return Global.getIcon("Delete.png");
		}
	}
	
	/**
	 * Shows the item's localized name, with an icon chosen by value type and editability. Later
	 * checks override earlier ones. Type 1 gives Refresh.gif, or RefreshEditable.gif if editable.
	 * Other types give Editable.gif if editable. Type 2 always ends with Refresh.gif, even when
	 * editable. Type 0 that is not editable gets no icon.
	 */
	public static class ParameterItemListCellRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value == null) {
				return this;
			}
			ParameterItem parameterItem = (ParameterItem)value;
			setText(parameterItem.getLocalisedName());
			Icon icon = null;
			if (parameterItem.getParameterValueType()==1 && !parameterItem.isEditable()) {
				icon = Global.getIcon("Refresh.gif");
			}
			if (parameterItem.getParameterValueType()==1 && parameterItem.isEditable()) {
				icon =Global.getIcon("RefreshEditable.gif");
			}
			if (parameterItem.getParameterValueType()!=1 && parameterItem.isEditable()) {
				icon =Global.getIcon("Editable.gif");
			}
			if (parameterItem.getParameterValueType()==2) {
				icon =Global.getIcon("Refresh.gif");
			}
			setIcon(icon);
			return this;
		}
	}	

	/**
	 * fillParameterList dereferences the selected block, so it runs only while a block is
	 * selected. Clearing or replacing the list data fires this listener with index -1.
	 */
	protected class BlockListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (fLstBlockList.getSelectedIndex() != -1){
				fillParameterList();
			}
		}
	}
	
	/** Current display text id. */
	private int fPanelTextID = -1;
	protected BorderJPanel fBjpLogoDisplay;
	protected LogoDisplay fLogoDisplay;
	protected CharsetDisplayModel fDisplayModel;
	private SymbolInsertPanel fSymbolPanel;
	private LogoDisplay.CellsTransferable fCellsTransferable;
	protected JButton fBtClearButton;
	protected JButton	fBtInsertSpecialCharacter;
	protected JButton fBtInsertBarButton;
	protected JButton fBtInsertAIButton;
	protected JButton fBtInsertIONameButton;
	protected JButton fBtInsertSymbolButton;
	protected JButton fBtEditorButton;
	protected JButton fBtMessageMenu;
	protected JButton fBtScaleTime;
	private JPanel fInsertSpecialCharactersPanel;
	private JLabel fOverwriteInsertLabel;
	/**
	 * Two entries, one per text slot. A null entry means that slot's text is disabled and will be
	 * removed from the parameter by storeFieldContents.
	 */
	private ControlsSettingInfo[] fSettingInfo;
	/**
	 * Created at construction time because the constructor sets its visibility in both layout
	 * paths before any other initialisation runs.
	 */
	private JCheckBox fChkPrintDetail = new JCheckBox();
	
	// ===============================================
	// Methods
	// ===============================================

	/**
	 * Checks whether the values stored in displayed gui-widgets are valid.
	 * 
	 * @return <code>true</code> if the values are ok to continue saving
	 *         panel-informations, <code>false otherwise</code>.
	 * @see #storeFieldContents
	 */
	@Override public boolean checkFieldContents()
	{
		return super.checkFieldContents();
	}
	
	/**
	 * Always reports a change, so the panel's values are treated as modified whenever it is asked.
	 */
	@Override public boolean checkChanged() {
		return true;
	}
	
	/**
	 * Rebuilds the priority combo from the manager's free priorities plus this message's own
	 * priority, then selects the current one. The current value goes before the first larger
	 * entry. For example, free [2, 5, 7] with current 4 gives [2, 4, 5, 7]. If no entry is larger
	 * (current 9), the size is unchanged and the value is appended, giving [2, 5, 7, 9].
	 */
	protected void setPriorityValues() {
		MessageParameter parameter = (MessageParameter)getParameterReference();
		Vector newPriorities = parameter.getBlock().getWiringDiagram().getMessageManager().getFreePriorities();
		Integer priority = parameter.getPriority();

		int size = newPriorities.size();
		for (int i = 0; i < size; i++) {
			if (((Integer)newPriorities.elementAt(i)).compareTo(priority) > 0) {
				newPriorities.insertElementAt(priority, i);
				break;
			}
		}
		if (newPriorities.size() == size) {
			newPriorities.addElement(priority);
		}
		DefaultComboBoxModel model = new DefaultComboBoxModel(newPriorities);
		fCoBoPriority.setModel(model);
		model.setSelectedItem(parameter.getPriority());
	}
	
	/**
	 * Lists the public parameter items of the selected block, each bound to that block's parameter
	 * via getInstanceForParameter. The list therefore holds concrete instances, not the shared
	 * item definitions.
	 */
	protected void fillParameterList() {
		Block block = (Block)fLstBlockList.getSelectedValue();
		BlockParameter blockParameter = block.getParameter();
		Vector concreteParameterItems = new Vector();
		Iterator parameterItems = blockParameter.getParameterItems().getPublicParameterItemList().iterator();
		while (parameterItems.hasNext()) {
			ParameterItem parameterItem = (ParameterItem)parameterItems.next();
			concreteParameterItems.add(parameterItem.getInstanceForParameter(block.getParameter()));
		}
		fLstParameterItemList.setListData(concreteParameterItems);			
	}
	
	/**
	 * Lists this message block's own private parameter items, bound to the edited parameter. Items
	 * with a negative parameter number are left out.
	 */
	protected void fillPrivateParameterList() {
		BlockParameter blockParameter = (BlockParameter)fParameterReference;
		Vector concreteParameterItems = new Vector();
		Iterator parameterItems = blockParameter.getParameterItems().getPrivateParameterItemList().iterator();
		while (parameterItems.hasNext()) {
			ParameterItem parameterItem = (ParameterItem)parameterItems.next();
			// Skip parameter items without a parameter number
			if(parameterItem.getParameterNumber() >= 0)
				concreteParameterItems.add(parameterItem.getInstanceForParameter(blockParameter));
		}
		fLstMessageInternParameterItemList.setListData(concreteParameterItems);
	}

	/**
	 * Besides setting texts and tooltips, this method attaches the destination listener in the RTF
	 * case and enables or disables buttons according to generation and hardware. Destination
	 * changes therefore only react after it has run.
	 */
	@Override
	public void setLabels() {
		super.setLabels();
		// message editor
		fBjpLogoDisplay.setTitle(Language.getString("dialog.parameter.message.messageBorder","Display"));
		// parameter list
		fBjpBlockList.setTitle(Language.getString("dialog.parameter.message.blockBorder","Block"));
		fBjpParameterList.setTitle(Language.getString("dialog.parameter.message.blockParameterBorder","Parameter"));

		// message priority
		fLblPriority.setText(Language.getString("dialog.parameter.message.priority","Priority"));
		// message receipt
		fChBoReceipt.setText(Language.getString("dialog.parameter.message.receipt","Receipt notification"));

		// message parameter
		// insert button
		fBtInsertParameterItemButton.setText(Language.getString("dialog.parameter.message.insert","Insert"));
		// insert mode label
		fOverwriteInsertLabel.setText(Language.getString("dialog.parameter.message.overwrite","Overwrite"));
		// editor button
		fBtEditorButton.setText(Language.getString("dialog.parameter.message.EditManually","Edit manually"));
		// symbol button
		fBtInsertSymbolButton.setText(Language.getString("dialog.parameter.message.symbol","Symbol"));
		// goto message menu button
		fBtMessageMenu.setText(Language.getString("dialog.parameter.message.gotoMessageMenu","Enable New Feature"));
		
		int generation = getMessageManager().getMessageGeneration();
		// New RTF properties
		if(generation >= 2)
		{
			// tick behavior
			fOptionTickTypes[0].setText(Language.getString("dialog.parameter.message.tickerType0","By character"));
			fOptionTickTypes[1].setText(Language.getString("dialog.parameter.message.tickerType1","By line"));
			// press to enable line ticker
			for(int i = 0; i < fChkLineTickerFlags.length; i++)
				fChkLineTickerFlags[i].setText(Language.getString("dialog.parameter.message.tickerLine","Line") + 
					(i+1));
			// show on display, TD, both
			fOptionDest[0].setText(Language.getString("dialog.parameter.message.showDest0","display?"));
			fOptionDest[1].setText(Language.getString("dialog.parameter.message.showDest1","TD?"));
			fOptionDest[2].setText(Language.getString("dialog.parameter.message.showDest2","both?"));
			
			// Only react when the destination actually changes.
			ActionListener changeShowDestinationListener = new ActionListener() {							
				@Override
				public void actionPerformed(ActionEvent e) {
					// Slot 0 if its radio button is selected, otherwise slot 1.
					int selectedCharsetId = (fCurrentlyCharacterSet[0].isSelected() ? 0 : 1);
					
					for(int i = 0; i < fOptionDest.length; i++)
	            			{
	            				// Clicking the destination that the current slot already stores
	            				// does nothing. This avoids rebuilding the model and showing the
	            				// data-loss prompt for a non-change.
	            				if(fOptionDest[i].isSelected() && (fSettingInfo[selectedCharsetId].showDest == (i+1)))
	            					return;
	            			}							
					
					changeShowDestination();										
				}
			};
			fOptionDest[0].addActionListener(changeShowDestinationListener);
			fOptionDest[1].addActionListener(changeShowDestinationListener);
			fOptionDest[2].addActionListener(changeShowDestinationListener);
			// current character set
			fCurrentlyCharacterSet[0].setText(getLanguageString(0));
			fCurrentlyCharacterSet[1].setText(getLanguageString(1));
			// character set enabled
			fChkCharSetEnabled[0].setText(Language.getString("dialog.parameter.message.charSetSetEnabled","En?"));
			fChkCharSetEnabled[1].setText(Language.getString("dialog.parameter.message.charSetSetEnabled","En?"));
			fChkPrintDetail.setText(Language.getString("dialog.parameter.message.parameterTextMode","Show detail?"));
			
			// Scale time only on hardware that supports it
			MessageParameter parameter = (MessageParameter)getParameterReference();
			// Scale time stays usable only when the hardware reports "supportScaleTime".
			if(!parameter.getBlock().getHardware().supports("supportScaleTime"))
				fBtScaleTime.setEnabled(false);
			
			if(fWebServer != null)
			fWebServer.setText(Language.getString("dialog.parameter.message.webServer","Web server"));
		}
		else
		{
			// Message generation 1 has no RTF elements, so every RTF insert button and the manual
			// editor are disabled. This also keeps the RTF-only insert methods, which cast the
			// model to the RTF type, from running.
			fBtInsertBarButton.setEnabled(false);
			fBtInsertAIButton.setEnabled(false);
			fBtInsertIONameButton.setEnabled(false);
			fBtEditorButton.setEnabled(false);
			fBtInsertSymbolButton.setEnabled(false);
			fBtScaleTime.setEnabled(false);
		}
		
		// tooltips
		fCoBoPriority.setToolTipText(Language.getString("dialog.parameter.message.priorityTip","Higher value = higher priority"));
		fChBoReceipt.setToolTipText(Language.getString("dialog.parameter.message.receiptTip","If checked, user must receipt every notification"));
		fLstParameterItemList.setToolTipText(Language.getString("dialog.parameter.message.parameterList.tootip","Doubleclick or drag the parameter into the message"));
		fLstMessageInternParameterItemList.setToolTipText(Language.getString("dialog.parameter.message.parameterList.tootip","Doubleclick or drag the parameter into the message"));
		fBtInsertParameterItemButton.setToolTipText(Language.getString("dialog.parameter.message.insertButton.tooltip","Inserts the selected parameter into the message"));
		fBtClearButton.setToolTipText(Language.getStringNoTilde("edit.delete","clear selection"));
		fBtInsertSpecialCharacter.setToolTipText(Language.getString("dialog.parameter.message.insertSpecialCharacter","Insert special character"));
		fOverwriteInsertLabel.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit","Doubleclick to change"));
		fBtInsertBarButton.setToolTipText(Language.getString("dialog.parameter.message.barButtonTip","Insert a bar-graph into the message"));
		fBtInsertAIButton.setToolTipText(Language.getString("dialog.parameter.message.AIButtonTip","Insert an AI filter into the message"));
		fBtInsertIONameButton.setToolTipText(Language.getString("dialog.parameter.message.IONameButtonTip","Insert an IO status name into the message"));
		fBtInsertSymbolButton.setToolTipText(Language.getString("dialog.parameter.message.symbolButtonTip","Insert an Symbol into the message"));
		fBtEditorButton.setToolTipText(Language.getString("dialog.parameter.message.EditManuallyTip","Arrange the messageText manually"));
		fBtMessageMenu.setToolTipText(Language.getString("dialog.parameter.message.gotoMessageMenuTip","Use new style message"));
		fBtScaleTime.setToolTipText(Language.getString("dialog.parameter.message.scaleTimeTip","Insert a scale time into the message"));
	}
	
	/**
	 * Moves the message content to the model for the newly chosen destination. It grabs the
	 * current grid, saves and restores the slot so that setControlsStatus swaps in the matching
	 * model, then copies the old elements across. For example, going from destination 1 to 2
	 * switches from displayModels[0] to displayModels[1].
	 */
	private void changeShowDestination() {
		int selectedCharsetId = -1;			            				 
		DisplayElement[][] oldElements = 
			((RectangleElementsDisplayModel)fLogoDisplay.getModel()).getDisplayElements();
		
		if(fCurrentlyCharacterSet[0].isSelected())
			selectedCharsetId = 0;
		else if(fCurrentlyCharacterSet[1].isSelected())
			selectedCharsetId = 1;
		
		// showDest still holds the previous destination here, because saveControlsStatus has not
		// run yet. So the prompt appears only when leaving destination 2 on Logo8 hardware.
		if ( (fSettingInfo[selectedCharsetId].showDest == 2) && (getHardware() instanceof Logo8) ){
			if ( !confirmDestChangeDataLost() ) {
				// On refusal, the previous destination button is reselected and the model is left
				// unchanged.
				fOptionDest[fSettingInfo[selectedCharsetId].showDest-1].setSelected(true);
			} else {
				fSettingInfo[selectedCharsetId].saveControlsStatus();
				fSettingInfo[selectedCharsetId].setControlsStatus();
				DisplayElement[][] newElements = 
					((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).getDisplayElements();
				MessageUtils.transferMessage(oldElements, newElements);
			}
		} else {
			fSettingInfo[selectedCharsetId].saveControlsStatus();
			fSettingInfo[selectedCharsetId].setControlsStatus();
			DisplayElement[][] newElements = 
				((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).getDisplayElements();
			MessageUtils.transferMessage(oldElements, newElements);
		}						
	}
	
	/**
	 * Shows the data-loss warning and returns true only when the dialog reports result 2.
	 */
	private boolean confirmDestChangeDataLost() 
	{
		LogoError dlg = new LogoError(this, "dialog.parameter.message.menu.clearMsgContents",
  			"Some message contents will be removed. \nDo you want to continue?",
  			2, 2);
		dlg.setHelpKey("block.Message");
  		return dlg.display() == 2;
	}
	
	/**
	 * Radio label for a slot, showing the one-based slot number and the name of its selected
	 * character set. Slot 0 shows as "Text? 1: " followed by the name.
	 */
	private String getLanguageString(int charSetID) {
		int charSet = getMsgGlobalInfo().getSelectedCharSet(charSetID);
		return Language.getString("dialog.parameter.message.charSetText", "Text?")
			+ " " + (charSetID+1) + ": " + MessageGlobalInfo.getCharSetName(charSet);
	}

	/**
	 * Stores the values of the panel into the message parameter.
	 */
	@Override public void storeFieldContents() {
		super.storeFieldContents();
		
		MessageParameter parameter = (MessageParameter)getParameterReference();
		parameter.setPriority((Integer)fCoBoPriority.getSelectedItem());
		setPriorityValues();
		parameter.setReceipt(fChBoReceipt.isSelected());
		int generation = getMessageManager().getMessageGeneration();
		if(generation >= 2)
		{
			parameter.setCurrentTextID(this.fPanelTextID);
			
			((MessageParameter)getParameterReference()).setCurrentTextID(this.fPanelTextID);
			
			fSettingInfo[this.fPanelTextID].saveControlsStatus();
			for(int i=0; i<2; i++)
				if(fSettingInfo[i] != null)
					fSettingInfo[i].storeInfoToParameter(parameter);
			for(int i=0; i<2; i++)
				if(fSettingInfo[i] == null && ((MessageParameter)getParameterReference()).getMessageRTF(i) != null)
					((MessageParameter)getParameterReference()).disableTextRTF(i);
			parameter.setParameterTextMode(this.fChkPrintDetail.isSelected());
		}
		else
		{
			MessageUtils.fillMessageLinesFromDisplayModel(parameter, fDisplayModel);		
		}
		
	}

	/**
	 * fBtMessageMenu is created before the layout is built, because the plain layout adds it to
	 * the grid. The plain layout is used for generation 1, or whenever the global "use new
	 * feature" flag is off.
	 */
	public MessagePanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		fBtMessageMenu = new JButton();
		MessageGlobalInfo msgInfo = 
			((BlockParameter)parameterReference).getBlock().getWiringDiagram().getMessageGlobalInfo();
		int generation = getMessageManager().getMessageGeneration();
		if(generation == 1 || !msgInfo.isFUseNewFeature())
		{
			initComponents(generation);
			this.fChkPrintDetail.setVisible(false);
		}
		else
		{
			initComponentsRTF(generation);
			this.fChkPrintDetail.setVisible(true);
		}		
		addParameterPane(getParameterPanel());
	}
	
	/**
	 * Generation 3 uses the base help ID, generation 2 appends ".RTF", and every other generation
	 * appends ".plain".
	 */
	public String getHelpIdString() {
		int generation = getMessageManager().getMessageGeneration();
		if(generation == 3)
			return super.getHelpIdString();
		else if(generation  == 2)
			return super.getHelpIdString() + ".RTF";
		else
			return super.getHelpIdString() + ".plain";
	}


	/**
	 * Shortcut that adds to fParameterPanel with zero weights.
	 */
	private void addSubPanels(JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight) {
		addSubPanels(pane, gridx, gridy, gridwidth, gridHeight, 0, 0);
	}

	private void addSubPanels(JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight, int weightx, int weighty) {
		addSubPanels(fParameterPanel, pane, gridx, gridy, gridwidth, gridHeight, weightx, weighty);
	}

	/**
	 * Adds with zero insets. All these helpers end in addSubComponent, which anchors WEST and
	 * fills BOTH.
	 */
	private void addSubPanels(JPanel parent, JPanel pane, int gridx, int gridy, int gridwidth, int gridHeight, int weightx, int weighty) {
		addSubComponent(parent, pane, gridx, gridy, gridwidth, gridHeight, weightx, weighty, new Insets(0,0,0,0));
	}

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
	
	/**
	 * Plain layout on a two-column grid. Column 0 holds the priority panel (row 0) and the block
	 * list (rows 1 to 3). Column 1 holds the display (rows 0 to 1), the insert button (row 2) and
	 * the parameter lists (row 3). The message-menu button spans both columns in row 4.
	 */
	private void initComponents(int messageGeneration) {
		fParameterPanel = new JPanel(new GridBagLayout());
		
		//  First column
		int width = 1;

		// priority
		addSubPanels(getPriorityPanel(messageGeneration), 0, 0, width, 1, 1, 0);

		// Block
		addSubPanels(getBlockListPanel(), 0, 1, width, 3, 1, 1);
		
		// display
		addSubPanels(getDisplay(), 1, 0, 1, 2);
		
	
		// message menu
		addSubPanels(getMessageToolbar(messageGeneration), 1, 2, width, 1);

		
		// parameter list
		addSubPanels(getParameterListPanel(), 1, 3, width, 1);
		
		// Button
		addSubComponent(fParameterPanel, fBtMessageMenu, 0, 4, 2, 1, 0, 0, new Insets(0, 5, 0, 5));
		// The special-character panel is empty here. loadFieldContents adds the buttons once the
		// hardware's capabilities are known.
		fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(SwingConstants.HORIZONTAL));
		
		// Listeners and drag-and-drop are wired last, because they reference widgets created by
		// the getters above.
		initListeners();

		initDragAndDrop();
	}
	
	/**
	 * RTF layout: a "block setting" section holding priority and the character-set slots, above a
	 * "message text setting" section. The latter holds block list, ticker, destination, protection
	 * and detail options on the left, and parameter lists, insert button and display on the right.
	 * The message-menu button is not placed in this layout.
	 */
	private void initComponentsRTF(int messageGeneration) {
		fParameterPanel = new JPanel(new GridBagLayout());
		
		//  First column
		int width = 1;
		
		// Block Setting Panel
		StyledBorderJPanel blockSetPanel = new StyledBorderJPanel(new GridBagLayout());
		blockSetPanel.setTitle(Language.getString("dialog.parameter.message.blockSetting", "block setting?"));
		
		// priority
		addSubComponent(blockSetPanel, getPriorityPanel(messageGeneration), 0, 0, 1, 1, 1, 1, new Insets(0,5,0,5));
		// Current character Set panel
		JPanel fCharacterPanel = getCharacterSetPanel();
		addSubComponent(blockSetPanel, fCharacterPanel, 1, 0, 1, 1, 0, 1, new Insets(0,5,0,5));
		
		// Text Setting Panel
		StyledBorderJPanel textSetPanel = new StyledBorderJPanel(new GridBagLayout());
		textSetPanel.setTitle(Language.getString("dialog.parameter.message.messageTextSetting", "Message Text setting?"));

		// Block
		addSubPanels(textSetPanel, getBlockListPanel(), 0, 0, 1, 1, 0, 1);
		
		// Ticker Setting panel
		addSubComponent(textSetPanel, getTickerSettingPanel(), 0, 1, 1, 2, 0, 0, new Insets(0,5,3,5));
		// destination
		addSubComponent(textSetPanel, getDisplayDestPanel(), 0, 3, 1, 1, 0, 0, new Insets(3,5,0,5));
		
		// protection and parameter text mode
		addSubComponent(textSetPanel, getSubParamPanel(), 0, 4, 1, 1, 0, 0, new Insets(5,2,0,0));
		
		// parameter list
		addSubPanels(textSetPanel, getParameterListPanel(), 1, 0, width, 1,0,0);
		
		// Button
		addSubComponent(textSetPanel, getInsertParameterItemButton(messageGeneration), 1, 1, 1, 1, 0, 0, new Insets(0, 10, 0, 10));
		
		// display
		JPanel fDisplayPanel = getDisplay();
		addSubComponent(textSetPanel, fDisplayPanel, 1, 2, 1, 3, 0, 0, new Insets(5,5,0,5));		
		
		// Only the text section gets vertical weight, so it takes any extra height.
		addSubPanels(blockSetPanel, 0, 0, 1, 1, 1, 0);
		addSubPanels(textSetPanel, 0, 1, 1, 1, 1, 1);
		
		fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(SwingConstants.HORIZONTAL));
		// The character-set panel keeps its own preferred height but takes the display panel's
		// preferred width.
		Dimension dCharacterPanel = fCharacterPanel.getPreferredSize();
		dCharacterPanel.width = fDisplayPanel.getPreferredSize().width;
		fCharacterPanel.setPreferredSize(dCharacterPanel);		
		
		initListeners();

		initDragAndDrop();
	}
	
	/**
	 * Puts the inherited protection checkbox in a one-column grid above the "show detail"
	 * checkbox, after letting the superclass move it via shiftProtectionCheckBox.
	 */
	private JPanel getSubParamPanel()
	{
		JPanel subParamPanel = new JPanel(new GridLayout(0, 1));
		
		shiftProtectionCheckBox();
		subParamPanel.add(cbProtection);
		subParamPanel.add(fChkPrintDetail);
		
		return subParamPanel;
	}
	
	/**
	 * Label and combo go in row 0, and the receipt checkbox in row 1 under the combo. The same
	 * GridBagConstraints is modified after the label is added, which works because GridBagLayout
	 * copies the constraints, including the insets, on add. The prototype value reserves six
	 * digits of combo width for generation 2 and above, and four otherwise.
	 */
	private JPanel getPriorityPanel(int messageGeneration)
	{
		JPanel priorityReceiptPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		fLblPriority = new JLabel("Priority");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;		
		fCoBoPriority = new JComboBox();
		
		if(messageGeneration >= 2)
		{
			gbc.insets = new Insets(10,60,10,10);
			fCoBoPriority.setPrototypeDisplayValue("123456");
		}
		else
		{
			gbc.insets = new Insets(10,60,10,0);
			fCoBoPriority.setPrototypeDisplayValue("1234");
		}	

		priorityReceiptPanel.add(fLblPriority, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		priorityReceiptPanel.add(fCoBoPriority, gbc);
		
		fChBoReceipt = new JCheckBox("Receipt");
		gbc = new GridBagConstraints();
		
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets.top = 0;
		// The negative left inset pulls the checkbox 3 pixels left, towards the combo's edge above
		// it.
		gbc.insets.left = -3;
		gbc.insets.bottom = 10;
		priorityReceiptPanel.add(fChBoReceipt, gbc);					
		
		return priorityReceiptPanel;
	}
	
	/**
	 * Two slot radio buttons and two enable checkboxes in side-by-side columns. The radio
	 * listeners rely on fSettingInfo, which loadFieldContents creates.
	 */
	private JPanel getCharacterSetPanel()
	{
		StyledBorderJPanel characterSetPanel = new StyledBorderJPanel(false);
		characterSetPanel.setLayout(new BoxLayout(characterSetPanel, BoxLayout.X_AXIS));
		characterSetPanel.setTitle(Language.getString("dialog.parameter.message.charSetSettingTitle", "Current Character Set"));
		characterSetPanel.setBackground(Color.LIGHT_GRAY);
		fCurrentlyCharacterSet = new JRadioButton[2];
		fChkCharSetEnabled = new JCheckBox[2];
		ButtonGroup buttonGroup = new ButtonGroup();
		
		JPanel charSetPane = new JPanel();
		charSetPane.setLayout(new BoxLayout(charSetPane, BoxLayout.Y_AXIS));
		charSetPane.setBackground(characterSetPanel.getBackground());
		characterSetPanel.add(charSetPane);				
		
		for(int i = 0; i < 2; i++)
		{
			fCurrentlyCharacterSet[i] = new JRadioButton("tmp_charset" + i);
			fCurrentlyCharacterSet[i].setBackground(characterSetPanel.getBackground());
			buttonGroup.add(fCurrentlyCharacterSet[i]);
			charSetPane.add(fCurrentlyCharacterSet[i]);
		}
		
		JPanel enabledPane = new JPanel();
		enabledPane.setLayout(new BoxLayout(enabledPane, BoxLayout.Y_AXIS));
		enabledPane.setBackground(characterSetPanel.getBackground());
		characterSetPanel.add(enabledPane);	
		
		for(int i = 0; i < 2; i++)
		{
			fChkCharSetEnabled[i] = new JCheckBox("En?");
			fChkCharSetEnabled[i].setBackground(characterSetPanel.getBackground());
			enabledPane.add(fChkCharSetEnabled[i]);
		}
		
		fCurrentlyCharacterSet[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(fPanelTextID != 0)
				{
					// With only two slots, switching to slot 0 means the shown slot was 1, so slot
					// 1 is saved before slot 0 is restored.
					fSettingInfo[1].saveControlsStatus();
					fPanelTextID = 0;
					fSettingInfo[0].setControlsStatus();
				}
			}			
		});
		
		fCurrentlyCharacterSet[1].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(fPanelTextID != 1)
				{
					fSettingInfo[0].saveControlsStatus();
					fPanelTextID = 1;
					fSettingInfo[1].setControlsStatus();
				}
			}			
		});
		
		// One listener instance per checkbox. It works out the slot from the event source and
		// ignores any other source.
		for(int i= 0; i < 2; i++)
		fChkCharSetEnabled[i].addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				int charSetID = 0;
				if(e.getSource() == fChkCharSetEnabled[0])
					charSetID = 0;
				else if(e.getSource() == fChkCharSetEnabled[1])
					charSetID = 1;
				else
					return;
				
				newOrDeleteText(charSetID);				
			}		
		});
		
		return characterSetPanel;
	}
	
	/**
	 * Handles a click on a slot's enable checkbox. Enabling needs a reserved text ID and creates a
	 * default ControlsSettingInfo. Disabling is refused for the last remaining slot and asks for
	 * confirmation. The checkbox is reset on every refusal, and the parameter itself changes only
	 * in storeFieldContents.
	 */
	private void newOrDeleteText(int charSetID)
	{
		// Character text has been toggled. Update current character set.
		// update character setting check boxes. 
		MessageParameter param = (MessageParameter)getParameterReference();
		if(fChkCharSetEnabled[charSetID].isSelected())
		{
			// fTextID holds -1 when the message manager had no free text ID at load time.
			if(fTextID[charSetID] == -1)
			{
				Log.println(Language.getString("dialog.parameter.message.messageTextNotAvailable","Can not create new text."));
				fChkCharSetEnabled[charSetID].setSelected(false);
				return;
			}
			
			fSettingInfo[charSetID] = new ControlsSettingInfo(param, charSetID, 0);
			fCurrentlyCharacterSet[charSetID].setEnabled(true);
		}
		else
		{
			if(fSettingInfo[1-charSetID] == null)
			{
				// only one text, can't delete it
				Log.println("Only one text, you should delete the block");
				fChkCharSetEnabled[charSetID].setSelected(true);
				return;
			}
			LogoError dlg = new LogoError(null, "dialog.parameter.message.deleteTextNotify",
				"The text will be deleted! Are you sure to do that?",
				2, 2);
			if(dlg.display() != 2)
			{
				fChkCharSetEnabled[charSetID].setSelected(true);
				return;
			}
			// Delete text
			fSettingInfo[charSetID] = null;
			fCurrentlyCharacterSet[charSetID].setEnabled(false);
			// If the shown slot is deleted, the other slot becomes current and its state is pushed
			// into the widgets, so the display never keeps showing a deleted slot's model.
			if(charSetID == fPanelTextID)
			{
				fPanelTextID = 1 - charSetID;
				fCurrentlyCharacterSet[fPanelTextID].setSelected(true);
				// To display the displayed character text
				fSettingInfo[fPanelTextID].setControlsStatus();
			}
			
		}
	}
	
	/**
	 * Builds the ticker-type radio pair and one ticker checkbox per message line. A six-line
	 * message gets a 5-pixel gap between line checkboxes; any other line count gets 25 pixels.
	 */
	private JPanel getTickerSettingPanel()
	{
		StyledBorderJPanel tickerSettingPanel = null;
		tickerSettingPanel = new StyledBorderJPanel(new GridBagLayout(), false);
		tickerSettingPanel.setTitle(Language.getString("dialog.parameter.message.tickerSetting", "ticker?"));
		tickerSettingPanel.setBackground(Color.LIGHT_GRAY);
		
		JPanel tickerGridPanel = new JPanel();
		tickerGridPanel.setLayout(new GridLayout(0, 1));
		tickerGridPanel.setBackground(tickerSettingPanel.getBackground());
		JPanel tickerLinePanel = new JPanel();
		tickerLinePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 3));
		tickerLinePanel.setBackground(tickerSettingPanel.getBackground());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Add ticker Type blocks
		gbc.gridx=0;
		gbc.gridy=0;
		tickerSettingPanel.add(tickerGridPanel, gbc);
		// Add ticker line block
		gbc.gridy=1;
		tickerSettingPanel.add(tickerLinePanel, gbc);
		
		fOptionTickTypes = new JRadioButton[2];
		ButtonGroup buttonGroup = new ButtonGroup();
		for(int i=0; i<2; i++)
		{
			fOptionTickTypes[i] = new JRadioButton("tmp_type" + i);
			fOptionTickTypes[i].setBackground(tickerSettingPanel.getBackground());
			tickerGridPanel.add(fOptionTickTypes[i]);
			buttonGroup.add(fOptionTickTypes[i]);
		}
		
		int lines = ((MessageParameter) getParameterReference()).getNrOfMessageLines();
		fChkLineTickerFlags = new JCheckBox[lines];
		
		// Narrower gaps on the line panel for 6-line text
		if(fChkLineTickerFlags.length == 6)
			((FlowLayout)tickerLinePanel.getLayout()).setHgap(5);
		else
			((FlowLayout)tickerLinePanel.getLayout()).setHgap(25);
		
		for(int i=0; i<lines; i++)
		{
			fChkLineTickerFlags[i] = new JCheckBox("tmp_line" + i);
			fChkLineTickerFlags[i].setBackground(tickerSettingPanel.getBackground());
			tickerLinePanel.add(fChkLineTickerFlags[i]);
		}
		
		return tickerSettingPanel;		
	}
	
	/**
	 * Three destination radio buttons in one group. On Logo8 hardware it also adds the web-server
	 * checkbox, with the gap reduced from 30 to 15 pixels.
	 */
	private JPanel getDisplayDestPanel()
	{
		StyledBorderJPanel displayDestPanel = new StyledBorderJPanel(new FlowLayout(FlowLayout.CENTER, 30, 3), false);
		displayDestPanel.setBackground(Color.LIGHT_GRAY);
		displayDestPanel.setTitle(Language.getString("dialog.parameter.message.showDestSetting","Destination?"));
		fOptionDest =  new JRadioButton[3];
		ButtonGroup buttonGroup = new ButtonGroup();
		for(int i = 0; i < fOptionDest.length; i++)
		{
			fOptionDest[i] = new JRadioButton("tmp_Dest" + i);
			fOptionDest[i].setBackground(displayDestPanel.getBackground());
			displayDestPanel.add(fOptionDest[i]);
			buttonGroup.add(fOptionDest[i]);
		}
		if(getHardware() instanceof Logo8)
		{
			fWebServer = new JCheckBox("Web-server");
			fWebServer.setBackground(displayDestPanel.getBackground());
			((FlowLayout)displayDestPanel.getLayout()).setHgap(15);
			displayDestPanel.add(fWebServer);
		}
		return displayDestPanel;
	}
	
	/**
	 * Public parameter list in its own scroll pane, with the private list below it. Both sit in an
	 * outer scroll pane, so both scroll together when the private list is tall.
	 */
	private JPanel getParameterListPanel() {
		fBjpParameterList = new StyledBorderJPanel(new BorderLayout(), false);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		fLstParameterItemList = new JList(); 
		ParameterItemListCellRenderer parameterItemListCellRenderer = new ParameterItemListCellRenderer();
		parameterItemListCellRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
		fLstParameterItemList.setCellRenderer(parameterItemListCellRenderer);
		fLstParameterItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.add(new JScrollPane(fLstParameterItemList), BorderLayout.CENTER);
		fLstMessageInternParameterItemList = new JList(); 
		panel.add(fLstMessageInternParameterItemList, BorderLayout.SOUTH);
		fBjpParameterList.add(new JScrollPane(panel), BorderLayout.CENTER);
		return fBjpParameterList;
	}

	/**
	 * Message toolbar on top, the LogoDisplay in the centre, and the overwrite/insert label at the
	 * bottom. The tooltip provider and one-character cell editor are attached here.
	 */
	private JPanel getDisplay() {
		fBjpLogoDisplay = new StyledBorderJPanel(new BorderLayout(), false);
		fBjpLogoDisplay.setBackground(Color.LIGHT_GRAY);
		fBjpLogoDisplay.add(getMessageDisplayToolBar(), BorderLayout.NORTH);
		fLogoDisplay = new LogoDisplay();
		fLogoDisplay.setToolTipProvider(new ParameteringDisplayToolTipProvider());
		fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_DETAIL);
		fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
		fBjpLogoDisplay.add(fLogoDisplay);
		fOverwriteInsertLabel = new JLabel("insert");
		fBjpLogoDisplay.add(fOverwriteInsertLabel, BorderLayout.SOUTH);
		return fBjpLogoDisplay;
	}
	
	private JPanel getMessageToolbar(int messageGeneration) {
		JPanel btns = new JPanel(new FlowLayout());
		btns.add(getInsertParameterItemButton(messageGeneration));
		return btns;
	}
	
	/**
	 * Created once and reused by whichever layout asks first. It starts disabled until a parameter
	 * item is selected. The RTF layout puts the lists above the display, so the button shows a
	 * down arrow; the plain layout puts the lists below, so it shows an up arrow.
	 */
	private JButton getInsertParameterItemButton(int messageGeneration) {
		if (fBtInsertParameterItemButton == null) {
			fBtInsertParameterItemButton = new JButton("InsertParam");
			fBtInsertParameterItemButton.setIcon(
					( (messageGeneration >= 2) ? Global.getIcon("DownArrowColor.gif") : Global.getIcon("UpArrowColor.gif") ) );
			fBtInsertParameterItemButton.setEnabled(false);
		}
		return fBtInsertParameterItemButton;
	}

	/**
	 * Search field above a scrolling block list. The search listener is attached in
	 * loadFieldContents, once the filtered block vector exists.
	 */
	private JPanel getBlockListPanel() {
		fBjpBlockList = new StyledBorderJPanel(new BorderLayout(), false);
		fLstBlockList = new JList();
		fLstBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fLstBlockList.setCellRenderer(new BlockListCellRenderer(true));
		
		LeftHorizontalRasterPanel searchInputPanel = new LeftHorizontalRasterPanel();
		VerticalRightRasterPanel verPanel = new VerticalRightRasterPanel();
		blockSearchTextFiled = new BlockSearchTextFiled(28);
		verPanel.add(blockSearchTextFiled);
		JLabel label = new JLabel(" "+Language.getString("raster.titlepanel.searchBlock", "Search Block:"));
		label.setPreferredSize(new Dimension(72, 20));
		searchInputPanel.add(label);
		searchInputPanel.add(blockSearchTextFiled);
		
		JScrollPane jScrollPane = new JScrollPane(fLstBlockList);
		jScrollPane.setPreferredSize(new DimensionUIResource(386, 254));
    	VerticalRasterPanel vPanel = new VerticalRasterPanel();
	    vPanel.add(searchInputPanel);
	    vPanel.add(jScrollPane);
		
		fBjpBlockList.add(vPanel);
		fBjpBlockList.setPreferredSize(new Dimension(395,300));
		return fBjpBlockList;
	}

	/**
	 * Creates every toolbar button in both layouts. Which ones stay enabled is decided later in
	 * setLabels and loadFieldContents.
	 */
	private JComponent getMessageDisplayToolBar() {
		JToolBar toolbarPanel = new JToolBar();
		toolbarPanel.setBackground(Color.LIGHT_GRAY);
		toolbarPanel.setFloatable(false);
		// Delete button
		fBtClearButton = new RolloverButton(Global.getIcon("Clear.gif"));
		fBtClearButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtClearButton);
		// insert C Character
		fBtInsertSpecialCharacter = new RolloverButton("\u00b0C");
		fBtInsertSpecialCharacter.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtInsertSpecialCharacter);
		// insert Bar button
		fBtInsertBarButton = new RolloverButton(Global.getIcon("Bar.gif"));
		fBtInsertBarButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtInsertBarButton);
		// insert AI button
		fBtInsertAIButton = new RolloverButton(" AI");
		fBtInsertAIButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtInsertAIButton);
		// insert IO name button
		fBtInsertIONameButton = new RolloverButton(Global.getIcon("IOname.gif"));
		fBtInsertIONameButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtInsertIONameButton);
		// insert Symbol button
		fBtInsertSymbolButton = new RolloverButton("Symbol");
		fBtInsertSymbolButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtInsertSymbolButton);
		//insert Scale time button
		fBtScaleTime = new RolloverButton("00:00");
		fBtScaleTime.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtScaleTime);
		// editor button
		fBtEditorButton = new RolloverButton("Edit manually");
		fBtEditorButton.setBackground(toolbarPanel.getBackground());
		toolbarPanel.add(fBtEditorButton);
		
		return toolbarPanel;
	}

	/**
	 * Wires list selection, double-click insertion, toolbar actions and the message-menu button. A
	 * double-click on either parameter list has the same effect as the insert button.
	 */
	private void initListeners() {
		// block list
		fLstBlockList.addListSelectionListener(new BlockListSelectionListener());
		// parameter item list
		ParameterItemSelectionListener parameterItemSelectionListener = new ParameterItemSelectionListener();
		fLstParameterItemList.addListSelectionListener(parameterItemSelectionListener);
		fLstMessageInternParameterItemList.addListSelectionListener(parameterItemSelectionListener);
		MouseListener doubleClickListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() == 2) {
					insertParameterItemIntoDisplay();
				}
			}
		};
		fLstMessageInternParameterItemList.addMouseListener(doubleClickListener);
		fLstParameterItemList.addMouseListener(doubleClickListener);
		
		// insert button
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
		// clear button
		fBtClearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Deletes the selected cells. If none are selected, it deletes only the focused
				// cell; with neither, it does nothing.
				List selectedCells = fLogoDisplay.getSelectedCells();
				if (!selectedCells.isEmpty()) {
					fLogoDisplay.deleteCells(selectedCells);
				} else if (fLogoDisplay.getFocusPosition() != null) {
					ArrayList cellList = new ArrayList(1);
					cellList.add(fLogoDisplay.getFocusPosition());
					fLogoDisplay.deleteCells(cellList);
				}
			}
		});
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
		fBtInsertSymbolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertSymbolIntoDisplay();
			}
		});
		// Double-clicking the overwrite label toggles the display's insert mode. The "insertMode"
		// listener above then updates the label.
		fOverwriteInsertLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					fLogoDisplay.setInsertMode(!fLogoDisplay.isInsertMode());
				}
			}
		});
		
		// editor button
		fBtEditorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showEditor();
			}
		});
		fBtScaleTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				insertScaleTimeIntoDisplay();
			}
		});
		
		// goto message menu button
		fBtMessageMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LogoError dlg = new LogoError(null, "dialog.parameter.message.gotoMessageMenuSaveCancel",
						"Do you want to save you changes on this message?", 
						3, 3);
				// Three-way prompt: result 1 cancels, result 2 stores first, and any other result
				// closes without storing. In both non-cancel cases the dialog is closed and the
				// global message settings of the active editor are opened.
				int ret = dlg.display();
				if(ret == 1)
					return;
				if(ret == 2)
					MessagePanel.this.storeFieldContents();
				
				// Close message panel.
				closeMessagePanel();
				
				LogoComfort editor = ((LogoComfort)Application.getInstance().getActiveMDIManager()
						.getActiveTopLevelView().getEditor());
				editor.editMessageGlobalSetting();
			}
		});
	}

	/**
	 * Walks up the parent chain to the first SplittedDlg and disposes it. Without such an ancestor
	 * it does nothing.
	 */
	private void closeMessagePanel()
	{
		Container c = getParent();
		while ( (c != null) && !(c instanceof SplittedDlg)) {
			c = c.getParent();
		}
		if ((c != null) && (c instanceof SplittedDlg)) {
			((SplittedDlg)c).dispose();
		}
	}
	
	/**
	 * Opens the manual editor only for an RTF model, and repaints the display when the dialog ends
	 * with result 1. The editor gets the same model instance, so its edits are seen directly by
	 * the display.
	 */
	private void showEditor() {
		if (!(fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF)){
			return;
		}
		MessageEditorPanel editorPanel = new MessageEditorPanel(
			(MessageParameterDisplayModelRTF)fLogoDisplay.getModel());
		// Only Logo8 draws the line for a display with 6 text lines
		editorPanel.setfNeedPaintLine(fLogoDisplay.isNeedPaintLineForTD());
		SplittedDlg dialog = SplittedDlg.create(
				Application.getInstance().getApplicationSurface().getWindow(),
				editorPanel, 3);
		dialog.show();
		if (dialog.getControlPanel().getResult() == 1) {
			fLogoDisplay.repaint();
		}
		
	}

	/**
	 * Builds the popup lazily under the special-character button's window, and gives up if the
	 * button is not yet in a window. The panel is set to 100 by 10 before its preferred size is
	 * used, then the popup is shown just below the button, 5 pixels larger than the panel in each
	 * direction.
	 */
	protected void showInsertSpecialCharacterPopup() {
		if (fInsertSpecialCharacterPopupWindow == null) {
			Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, fBtInsertSpecialCharacter);
			if (window == null) {
				return;
			}
			fInsertSpecialCharacterPopupWindow = new PopupWindow(window);
			((JComponent)fInsertSpecialCharacterPopupWindow.getContentPane())
				.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			fInsertSpecialCharacterPopupWindow.getContentPane().add(fInsertSpecialCharactersPanel);
		}
		fInsertSpecialCharactersPanel.setSize(100, 10);
		fInsertSpecialCharacterPopupWindow.setSize(fInsertSpecialCharactersPanel.getPreferredSize());
		fInsertSpecialCharacterPopupWindow.pack();
		fInsertSpecialCharacterPopupWindow.show(fBtInsertSpecialCharacter, new Rectangle(
				0, fBtInsertSpecialCharacter.getSize().height,
				fInsertSpecialCharactersPanel.getSize().width + 5,
				fInsertSpecialCharactersPanel.getSize().height + 5));
	}

	/**
	 * The label appears enabled only in overwrite mode.
	 */
	private void setOverwriteInsertLabel() {
		fOverwriteInsertLabel.setEnabled(!fLogoDisplay.isInsertMode());
	}

	/**
	 * Takes the selected item from the public list, or else from the private one; the selection
	 * listener keeps at most one of them selected. RTF models check per-text count limits before
	 * inserting. A failed insert shows an error for the plain model and opens the manual edit
	 * panel for the RTF model.
	 */
	protected void insertParameterItemIntoDisplay() {
		ParameterItem parameterItem = null;
		if (fLstMessageInternParameterItemList.getSelectedValue() != null) {
			parameterItem = (ParameterItem)fLstMessageInternParameterItemList.getSelectedValue();
		}
		if (fLstParameterItemList.getSelectedValue() != null) {
			parameterItem = (ParameterItem)fLstParameterItemList.getSelectedValue();
		}
		
		if (parameterItem == null) {
			return;
		}
		// If displayModel is for RTF, check if allowed to insert this ParameterItem
		if ( (fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF) 
				&& !((MessageParameterDisplayModelRTF)fLogoDisplay.getModel()).checkElementRestriction(parameterItem) ) {
			notifyExceedMaxCountError(parameterItem);
			return;
		}
		boolean inserted = fLogoDisplay.getModel().setElementAt(parameterItem, fLogoDisplay.getFocusPosition());
		
		if(!inserted)
		{
			if(fLogoDisplay.getModel() instanceof MessageParameterDisplayModelPlain)
			{
				LogoError message = new LogoError(this, "dialog.parameter.message.insertionNotAllowed", 
						"Insertion is not allowed on the current position.", 2);
				message.display();
			}
			else
				// Numbers have been reached or conflict occur.
				fLogoDisplay.showManualEditPanel(false, null, parameterItem, null);
		}
		
	}
	
	/**
	 * Re-runs the model's restriction check and, when it fails, shows an error keyed by element
	 * type, with the model's maximum count for that type as extra information.
	 */
	private void notifyExceedMaxCountError(DisplayElement displayElement) 
	{
		MessageParameterDisplayModelRTF model = (MessageParameterDisplayModelRTF)fLogoDisplay.getModel();
		boolean lessThanMax = model.checkElementRestriction(displayElement);
		String errString = null;
		if(!lessThanMax){
			errString = getErrorString(displayElement);
		}
		if (errString != null) {
			LogoError message = new LogoError(this, errString,
				"Exceed count restriction in one message text.", 2);
			message.setAdditionalInformation(model.getMaxItemCount(displayElement));
			message.display();
		}
	}

	/**
	 * Prefixes the element type string, then matches the part from the first dot onward by suffix.
	 * For example, a type string of "RTFMaxBarGraphItem" gives
	 * "dialog.parameter.message.countInTextErrBar". Unmatched types fall through to the final
	 * literal.
	 */
	private String getErrorString(DisplayElement displayElement) {
		String errString =  "ExccedMaxCountError." + MessageUtils.getDisplayElementTypeString(displayElement);
		
		String elementType = errString.substring(errString.indexOf('.'));
		if(elementType.endsWith("RTFMaxMessageParameterItem"))
		{
			errString = "dialog.parameter.message.countInTextErrParam";
		}
		else if(elementType.endsWith("RTFMaxDataTimeItem"))
		{
			errString = "dialog.parameter.message.countInTextErrDateTime";
		}
		else if(elementType.endsWith("RTFMaxBarGraphItem"))
		{
			errString = "dialog.parameter.message.countInTextErrBar";
		}
		else if(elementType.endsWith("RTFMaxAIFilterItem"))
		{
			errString = "dialog.parameter.message.countInTextErrAI";
		}
		else if(elementType.endsWith("RTFMaxIOStatusItem"))
		{
			errString = "dialog.parameter.message.countInTextErrIO";
		}
		else
		{
			errString = "Unkown reason";
		}
		return errString;
	}

	/**
	 * Offers the entries of the wiring diagram's block-number list as choices, after checking the
	 * per-text AI limit. The chosen entry's text from its third character on is parsed as the AI
	 * number; for an entry such as "AI3" that is 3. Cancelling, a non-string entry or a parse
	 * failure ends without inserting.
	 */
	protected void insertAIIntoDisplay() {
		WiringDiagram wd = ((MessageParameter)getParameterReference()).getBlock().getWiringDiagram();
		Object[] aiList = wd.getBlockNumberList(11, 2);
		if(aiList.length == 0)
		{
			LogoError message = new LogoError(this, "dialog.parameter.message.setAIError", 
					"No AI in the user program", 0);
			message.display();
			return;
		}

		AIDisplayElement aiDisp = new AIDisplayElement(
			((MessageParameter)getParameterReference()).getBlock().getWiringDiagram(), 0);
		if(! ((MessageParameterDisplayModelRTF)fLogoDisplay.getModel())
				.checkElementRestriction(aiDisp) ) {
			notifyExceedMaxCountError(aiDisp);
			return;
		}
		Object ret= JOptionPane.showInputDialog(null,
			Language.getString("dialog.parameter.message.setAIContents", "AI number?"),
			Language.getString("dialog.parameter.message.setAITitle", "Select AI"),
			JOptionPane.QUESTION_MESSAGE, null, aiList, aiList[0]);
		if(ret == null)
			return;
		try {
			int AINumber = Integer.parseInt(((String)ret).substring(2));
			aiDisp.setAINumber(AINumber);
		} catch(Exception e) {
			return;
		}
		
		boolean inserted = fLogoDisplay.getModel().setElementAt(aiDisp, fLogoDisplay.getFocusPosition());
		if(!inserted)
			fLogoDisplay.showManualEditPanel(false, null, aiDisp, null);
	}

	/**
	 * Reserves an I/O name ID not used by either slot's display. Without one, it reports the
	 * hardware's total limit and stops. The element is pre-filled with the two state names given
	 * in the comments below and the model's character set. It is inserted only if the setting
	 * dialog ends with result 1 and a block number was chosen.
	 */
	protected void insertNameIntoDisplay() {
		int nameID = getMessageManager().getFreeID(MessageLineRTF.STATUS_NAME_IO_ID, 
			((MessageParameter)getParameterReference()).getBlock(),
				this.getCurrentlyUsedIDs(IONameDisplayElement.class) );
		String[] options = { String.valueOf(getMessageManager().getMaxIDResource(MessageLineRTF.STATUS_NAME_IO_ID)) };
		if(nameID == -1)
		{
			// notification
			LogoError message = new LogoError(this, "dialog.parameter.message.ioNameNotAvailable",
					"The maximum number of I/O status name items is %.", 
					2, options);
			message.setAdditionalInformation(getMessageManager().getWiringDiagram()
					.getHardware().getIntProperty("RTFMaxIOStatusItemTotal"));
			message.display();
			return;
		}
		else
			System.out.println("nameID: " + nameID);
		IONameDisplayElement nameDisp = new IONameDisplayElement(
			((MessageParameter)getParameterReference()).getBlock().getWiringDiagram(), nameID, -1, -1);
		if(! ((MessageParameterDisplayModelRTF)fLogoDisplay.getModel())
				.checkElementRestriction(nameDisp) ) {
			notifyExceedMaxCountError(nameDisp);
			return;
		}
		nameDisp.setNameByte(0, new int[] {79, 70, 70});//'O', 'F', 'F'
		nameDisp.setNameByte(1, new int[] {79, 78});//'O', 'N'
		nameDisp.setCharSet(fLogoDisplay.getModel().getCharSet());
		
		IONameSettingPanel ioPanel = new IONameSettingPanel(fLogoDisplay, nameDisp,
	  			((MessageParameter)getParameterReference()).getBlock().getWiringDiagram());
		SplittedDlg dialog = SplittedDlg.create(
	  				Application.getInstance().getApplicationSurface().getWindow(),
	  				ioPanel, 3);
		dialog.show();
  		
  		if(dialog.getControlPanel().getResult() == 1 &&
  				nameDisp.getNumber() != -1)
  		{
  			boolean inserted = fLogoDisplay.getModel().setElementAt(nameDisp, fLogoDisplay.getFocusPosition());
  	  		
  			if(!inserted)
  				fLogoDisplay.showManualEditPanel(false, dialog, nameDisp, null);
  		}
	}

	/**
	 * Keeps a single symbol panel and transferable, updating the panel's character set when the
	 * current slot's set differs. After an OK (result 1), the chosen cells are pasted at the focus
	 * position. On a position conflict, a dialog result of 0 opens the manual editor with the
	 * symbols preloaded as its clipboard content.
	 */
	protected void insertSymbolIntoDisplay() {
		int charset = getMsgGlobalInfo().getSelectedCharSet(this.fPanelTextID);
		
		if (fSymbolPanel == null) {
			fCellsTransferable = new LogoDisplay.CellsTransferable();
			fSymbolPanel = new SymbolInsertPanel(fLogoDisplay, charset, fCellsTransferable);
		} else if(charset != fSymbolPanel.getCharset()){
			fSymbolPanel.setCharset(charset);
		}		
		SplittedDlg sDialog = SplittedDlg.create(
				Application.getInstance().getApplicationSurface().getWindow(),
				fSymbolPanel, 33);
		sDialog.show();
		
		if(sDialog.getControlPanel().getResult() != 1)
			return;
		
		boolean inserted = fLogoDisplay.getModel().paste(fCellsTransferable, fLogoDisplay.getFocusPosition());
		if (!inserted){
			// dialog for ask edit manually
			LogoError dialog = new LogoError(null, "dialog.logdisplay.conflictOccure",
					"Position conflict with another message text element.\n Edit manually?",
					1, 1);
			if(dialog.display() == 0)
			{
				MessageEditorPanel editorPanel = new MessageEditorPanel(
						(MessageParameterDisplayModelRTF)fLogoDisplay.getModel());
				editorPanel.setClipboardContent(fCellsTransferable);

				SplittedDlg panel = SplittedDlg.create(
						Application.getInstance().getApplicationSurface().getWindow(),
						editorPanel, 3);
				panel.show();
				if (panel.getControlPanel().getResult() == 1){
					fLogoDisplay.repaint();
				}
			}
		}
		// if inserted, wait user to save configuration
	}
	
	/**
	 * Reserves a bar ID not used by either slot, checks the per-text limit, and opens the bar
	 * setting dialog. This method does not insert the bar itself; the setting panel receives the
	 * display and its dialog. A panel reporting itself unavailable leads to the no-actual-value
	 * message instead.
	 */
	protected void insertBarIntoDisplay() {
		BarDisplayElement bar = null;
		int barID = getMessageManager().getFreeID(MessageLineRTF.BAR_ID, 
			((MessageParameter)getParameterReference()).getBlock(),
				this.getCurrentlyUsedIDs(BarDisplayElement.class) );
		if(barID == -1)
		{
			// notification
			LogoError message = new LogoError(this, "dialog.parameter.message.barNotAvailable",
					"Max bar item is 32.", 0);
			message.display();
			return;
		}
		bar = new BarDisplayElement(barID, null, 0, 1, 1000, 0);
		if(! ((MessageParameterDisplayModelRTF)fLogoDisplay.getModel())
				.checkElementRestriction(bar) ) {
			notifyExceedMaxCountError(bar);
			return;
		}
		
		BarDisplaySettingPanel barDisplaySettingPanel = new BarDisplaySettingPanel(false, fLogoDisplay, bar, 
				((MessageParameter)getParameterReference()).getBlock().getWiringDiagram());
		if(!barDisplaySettingPanel.isAvailable()){
			notifyNoActualValue();
			return;
		}
		SplittedDlg dialog = SplittedDlg.create(
				Application.getInstance().getApplicationSurface().getWindow(),
				barDisplaySettingPanel, 3);
		barDisplaySettingPanel.setDialog(dialog);
		dialog.show();
	}

	private void notifyNoActualValue() {
		LogoError message = new LogoError(this, "dialog.parameter.message.setBarError",
				"No block contains actual value in the user program", 0);
		message.display();
	}

	/**
	 * Checks the per-text limit, then lets the setting panel pick the source. The element is
	 * inserted only on dialog result 1 with a parameter item chosen, and the manual edit panel
	 * opens if the cell is taken.
	 */
	private void insertScaleTimeIntoDisplay() {
		ScaleTimeDisplayElement scale = new ScaleTimeDisplayElement();
		if (!((MessageParameterDisplayModelRTF)fLogoDisplay.getModel())
				.checkElementRestriction(scale)) {
			notifyExceedMaxCountError(scale);
			return;
		}
		WiringDiagram wd = ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram();
		ScaleTimeSettingPanel panel = new ScaleTimeSettingPanel(wd, scale);
		if (!panel.isAvailable()){
			notifyNoActualValue();
			return;
		}
		SplittedDlg dialog = SplittedDlg.create(
				Application.getInstance().getApplicationSurface().getWindow(),
				panel, 3);
		dialog.show();

		if (dialog.getControlPanel().getResult() == 1
				&& scale.getParameterItem() != null) {
			boolean inserted = fLogoDisplay.getModel()
					.setElementAt(scale, fLogoDisplay.getFocusPosition());
			if (!inserted) {
				fLogoDisplay.showManualEditPanel(false, dialog, scale, null);
			}
		}	
	}
	
	/**
	 * Collects resource IDs already used by elements of exactly the given class, across the active
	 * model (chosen by showDest) of every enabled slot. Subclasses do not match, and type must
	 * implement MessageResource for the cast. An element returned for several cells contributes
	 * its ID once per cell.
	 */
	private Vector getCurrentlyUsedIDs(Class type)
	{
		Vector ret = new Vector();
		DisplayElement dispElement = null;
		
		for(int index = 0; index < fSettingInfo.length; index++)
		{
			if(fSettingInfo[index] != null)
			{
				CharsetDisplayModel model = 
					fSettingInfo[index].displayModels[(fSettingInfo[index].showDest==2)?1:0];
				for(int i = 0; i < model.getDisplayDimension().width; i++)
					for(int j = 0; j < model.getDisplayDimension().height; j++)
					{
						dispElement = model.getElementAt(new Point(i, j));
						if(dispElement == null)
							continue;
						if(dispElement.getClass() == type)
							ret.addElement(((MessageResource)dispElement).getID());
					}
					
				
			}
		}
		return ret;
	}
	
	/**
	 * Each mouse press on a parameter list starts a COPY drag export through that list's handler.
	 * The handlers are installed right after, before any press can happen. The display is enabled
	 * as both drop target and drag source.
	 */
	private void initDragAndDrop() {
		MouseListener doubleClickDragListener = new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				TransferHandler th = fLstParameterItemList.getTransferHandler();
				th.exportAsDrag(fLstParameterItemList, me, TransferHandler.COPY);
			}
		};
		fLstParameterItemList.addMouseListener(doubleClickDragListener);

		doubleClickDragListener = new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				TransferHandler th = fLstMessageInternParameterItemList.getTransferHandler();
				th.exportAsDrag(fLstMessageInternParameterItemList, me, TransferHandler.COPY);
			}
		};
		fLstMessageInternParameterItemList.addMouseListener(doubleClickDragListener);

		fLstParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
		fLstMessageInternParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
		fLogoDisplay.setDropEnabled(true);
		fLogoDisplay.setDragEnabled(true);
	}
	
	/**
	 * Loads the parameter into the widgets. The block list keeps only blocks outside macros that
	 * have public parameter items, sorted by number. Priority, receipt and hardware-dependent
	 * visibility follow, and then the text slots for generation 2 and above or the plain model
	 * otherwise. The special-character buttons are added last.
	 */
	public void loadFieldContents() {
		super.loadFieldContents();
		MessageParameter parameter = (MessageParameter)getParameterReference();
		Hardware currentHardware = parameter.getBlock().getWiringDiagram().getHardware();
		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
		// block selection
		Enumeration blockEnum = wd.getBlocks().elements();
		Vector<Block> blocks = new Vector<Block>();
		while (blockEnum.hasMoreElements()) {
			Block block = (Block)blockEnum.nextElement();
			if(wd.getMacroBlock(block) != null)
				continue;
			BlockParameter blockParameter = block.getParameter();
			if (blockParameter == null 
					|| blockParameter.getParameterItems().getPublicParameterItemList().isEmpty()) {
				continue;
			}
			blocks.addElement(block);
		}
		Collections.sort(blocks, new BlockByNumberComparator());
		fLstBlockList.setListData(blocks);	
		
		// block search text field
		blockSearchTextFiled.applySearchListener(blocks, fLstBlockList);
		
		// message priority
		setPriorityValues();
		// message receipt
		fChBoReceipt.setSelected(parameter.isReceipt());
		// The receipt checkbox shows the stored value but is editable only on hardware reporting
		// "messageBlockWithReceipt".
		fChBoReceipt.setEnabled(currentHardware.supports("messageBlockWithReceipt"));
		
		fBtInsertSpecialCharacter.setVisible(currentHardware.supports("mixedMessageTextAndParameter"));
		fillPrivateParameterList();
		// The private list is hidden when this block has no private items with a parameter number.
		if (fLstMessageInternParameterItemList.getModel().getSize() == 0) {
			fLstMessageInternParameterItemList.setVisible(false);
		}
		setOverwriteInsertLabel();
		
		int generation = getMessageManager().getMessageGeneration();
		if(generation >= 2)
		{
			// Prepare fields
			fPanelTextID = parameter.getCurrentTextID();
			// setSelected does not fire an ActionEvent, so the slot listeners (which need
			// fSettingInfo) do not run before the slot infos below exist.
			fCurrentlyCharacterSet[fPanelTextID].setSelected(true);
			fTextID = new int[2];
			fSettingInfo = new ControlsSettingInfo[2];
			
			for(int i = 0; i < 2; i++)
			{
				if(parameter.getMessageRTF(i) != null)
				{					
					fSettingInfo[i] = new ControlsSettingInfo(parameter, i);
					fTextID[i] = parameter.getMessageRTF(i).getTextID();
					fChkCharSetEnabled[i].setSelected(true);
				}
				else 
				{			
					fCurrentlyCharacterSet[i].setEnabled(false);
					// A slot without text reserves a free text ID now, so that enabling the slot
					// later can create its text under that ID.
					fTextID[i] = getMessageManager().getFreeMessageTextID();
					fChkCharSetEnabled[i].setSelected(false);
				}
			}
			// The stored current slot must be one of the slots that has text, since its info is
			// used here.
			fSettingInfo[fPanelTextID].setControlsStatus();
			fChkPrintDetail.setSelected(parameter.getParameterTextMode());
		}
		else
		{
			fDisplayModel = new MessageParameterDisplayModelPlain(parameter);
			fLogoDisplay.setModel(fDisplayModel);
			// In the plain path, the message-menu button is visible only on hardware reporting
			// "supportAsiaLanguage".
			fBtMessageMenu.setVisible(currentHardware.supports("supportAsiaLanguage"));
		}
		
		// Create character buttons at last
		for (Iterator specialCharsIterator = MessageUtils.getSpecialCharactersTable().keySet().iterator(); specialCharsIterator.hasNext(); ) 
		{
			Integer specialCharacterCode = (Integer)specialCharsIterator.next();
			// Skip drawable symbols if the hardware doesn't support them
			if(	!currentHardware.supports("supportDrawableBlock") && 
				specialCharacterCode.intValue() >= 0xE0 && specialCharacterCode.intValue() <= 0xE4)
				continue;
			// One popup button per entry of the special-character table, labelled with the table's
			// display text.
			String displayedText = (String)MessageUtils.getSpecialCharactersTable().get(specialCharacterCode);
			InsertSpecialCharacterButton button = new InsertSpecialCharacterButton(displayedText, specialCharacterCode.intValue());
			fInsertSpecialCharactersPanel.add(button);
			// On Linux the button text is set to a 10-point bold DejaVu Sans font.
			if(System.getProperty("os.name").toLowerCase().indexOf("linux") > -1)
				button.setFont(new Font("DejaVu Sans", Font.BOLD, 10));
		}
	}
	
	public JPanel getParameterPanel() 
	{
		return fParameterPanel;
	}
	
	/**
	 * Width is the display's preferred width plus 400. Height is 750 for generation 3, 700 for
	 * generation 2, and 550 otherwise.
	 */
	public Dimension getPreferredSize()
	{
		int preferredHeight = 550;
		int generation = getMessageManager().getMessageGeneration();
		if(generation == 3)
			preferredHeight = 750;
		else if(generation == 2)
			preferredHeight = 700;
		return new Dimension(fLogoDisplay.getPreferredSize().width + 400, preferredHeight);
	}

	/**
	 * Reached through the edited parameter's block and wiring diagram on every call, so the
	 * parameter reference must be a MessageParameter attached to a block.
	 */
	private MessageManager getMessageManager()
	{
		MessageParameter parameter = (MessageParameter)getParameterReference();
		MessageManager msgManager = parameter.getBlock().getWiringDiagram().getMessageManager();
		return msgManager;
	}
	
	/**
	 * Same path as getMessageManager, returning the diagram's global message info, which holds
	 * each slot's selected character set.
	 */
	private MessageGlobalInfo getMsgGlobalInfo()
	{
		MessageParameter parameter = (MessageParameter)getParameterReference();
		MessageGlobalInfo msgInfo = parameter.getBlock().getWiringDiagram().getMessageGlobalInfo();
		return msgInfo;
	}
}
