/*
 * Edits one message block parameter: its priority, its receipt flag and its message text, which is
 * laid out in a LogoDisplay grid of cells. The user fills the grid with parameter items taken from
 * other blocks or from this block, or with special characters, bar graphs, AI filters, I/O status
 * names, symbols and scale times. The constructor builds one of two layouts, depending on the
 * message generation and the global new-feature flag. For generation 2 and above,
 * loadFieldContents creates one ControlsSettingInfo for each of two text slots, and the controls
 * show one slot at a time. Switching slots saves the shown slot's controls into its info, then
 * restores the other slot. storeFieldContents writes every live slot, or the plain display model,
 * back into the MessageParameter.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.MessageWebServerOptionPane;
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.plaf.DimensionUIResource;

public class MessagePanel extends AbstractProtectionPanel {
  private static final long serialVersionUID = 2L;

  /**
   * Index, 0 or 1, of the text slot whose settings the controls currently show. It stays -1 until
   * loadFieldContents reads it from the parameter under generation 2 and above. It is the key into
   * fSettingInfo, fTextID and the selected character set.
   */
  private int fPanelTextID = -1;
  /**
   * Built on the first call to showInsertSpecialCharacterPopup and then kept.
   * InsertSpecialCharacterButton disposes it after each insert but does not clear this field, so
   * later popups reuse the same window object.
   */
  private PopupWindow fInsertSpecialCharacterPopupWindow;
  protected JPanel fParameterPanel;
  protected RasterGroupPanel fBjpBlockList;
  protected RasterGroupPanel fBjpParameterList;

  protected RasterGroupPanel fBjpLogoDisplay;
  /**
   * The grid editor shared by every insert action; each one writes to the cell at its focus
   * position.
   */
  protected LogoDisplay fLogoDisplay;

  /**
   * The model most recently put into fLogoDisplay. Under generation 2 and above, setControlsStatus
   * replaces it with one of the active slot's two models whenever the slot or the destination
   * changes.
   */
  protected CharsetDisplayModel fDisplayModel;
  /**
   * Created together with fCellsTransferable on the first symbol insert and reused afterwards. The
   * panel writes the chosen cells into that transferable, which is then pasted at the focus
   * position.
   */
  private SymbolInsertPanel fSymbolPanel;
  private LogoDisplay.CellsTransferable fCellsTransferable;

  protected JButton fBtClearButton;
  protected JButton fBtInsertSpecialCharacter;
  protected JButton fBtEditorButton;
  protected JButton fBtInsertParameterItemButton;
  protected JButton fBtInsertBarButton;
  protected JButton fBtInsertAIButton;
  protected JButton fBtInsertIONameButton;
  protected JButton fBtInsertSymbolButton;
  protected JButton fBtMessageMenu;
  protected JButton fBtScaleTime;

  private JPanel fInsertSpecialCharactersPanel;
  private JLabel fOverwriteInsertLabel;

  protected JList fLstBlockList;
  protected JList fLstParameterItemList;
  protected JList fLstMessageInternParameterItemList;

  protected JComboBox fCoBoPriority;
  // "Who should get this message?" - represents the readable description of the
  // priority
  protected JLabel fLblPriority;
  // "Immediately notify that this message must have been received?",
  // "Receipt notification"
  protected JCheckBox fChBoReceipt;

  /**
   * Bound to the block list and its data in loadFieldContents, after the list has been filled.
   */
  protected BlockSearchTextFiled blockSearchTextFiled;

  /**
   * Two ticker type buttons; the selected index is stored directly as
   * ControlsSettingInfo.tickType.
   */
  protected JRadioButton[] fOptionTickTypes;
  /**
   * One checkbox per message line. Its length also sizes ControlsSettingInfo.isTickerLine, so
   * getTickerSettingPanel must run before any ControlsSettingInfo is built.
   */
  protected JCheckBox[] fChkLineTickerFlags;

  /**
   * Created only for Logo8 hardware and null otherwise. Every read and write of the web-server
   * flag checks for null first.
   */
  protected JCheckBox fWebServer;

  /**
   * Three destination buttons. Button index i stands for showDest value i + 1, so showDest 2 is
   * the second button.
   */
  protected JRadioButton[] fOptionDest;
  /**
   * Two radio buttons, one per text slot; a slot's button is disabled while that slot has no text.
   */
  protected JRadioButton[] fCurrentlyCharacterSet;
  /**
   * Enable checkboxes for the two slots; toggling one runs newOrDeleteText for that slot.
   */
  protected JCheckBox[] fChkCharSetEnabled;
  /**
   * Text ID for each slot: the existing text's ID, or a free ID from the message manager for an
   * empty slot. newOrDeleteText treats -1 as no ID available.
   */
  protected int[] fTextID;
  /**
   * Settings for the two slots. A null entry means that slot's text is disabled, and
   * storeFieldContents then removes that text from the parameter.
   */
  private ControlsSettingInfo[] fSettingInfo;
  /**
   * Shown only in the RTF layout; its state is stored as the parameter's text mode.
   */
  private JCheckBox fChkPrintDetail = new JCheckBox();
  private JScrollPane fBjpBlockListJScrollPane;

  /**
   * Holds one text slot's settings while the user edits, together with two display models for that
   * slot. The model at index 1 is used when showDest is 2; the model at index 0 is used for the
   * other destinations. saveControlsStatus copies the shared Swing controls into the fields, and
   * setControlsStatus copies them back and puts the matching model into the display.
   * storeInfoToParameter turns the fields and the model content into a new MessageText on the
   * parameter.
   */
  protected class ControlsSettingInfo {
    public int tickType;
    public boolean[] isTickerLine;
    public int showDest;
    public int blockIndex;
    public int parameterIndex;
    public int internalParameterIndex;
    public boolean showOnWebServer;
    public CharsetDisplayModel[] displayModels;
    protected int fCharSetID;

    public ControlsSettingInfo(MessageParameter param, int charSetID) {
      // The line count comes from the ticker checkboxes. The slot's existing text must therefore
      // have at least that many lines, or the loop below runs past its line array.
      isTickerLine = new boolean[fChkLineTickerFlags.length];

      MessageParameter.MessageText msgText = param.getMessageRTF(charSetID);

      for (int i = 0; i < isTickerLine.length; i++) {
        isTickerLine[i] = msgText.getMessageLineRTF()[i].isTickerLine();
      }

      showOnWebServer = msgText.isShowOnWebServer();
      showDest = msgText.getShowDest();
      tickType = msgText.getTickerType();

      // Both models are built from the same parameter and slot. The boolean picks the variant that
      // every lookup in this class selects with showDest == 2 ? 1 : 0.
      displayModels = new CharsetDisplayModel[2];
      displayModels[0] = new MessageParameterDisplayModelRTF(param, charSetID, false);
      displayModels[1] = new MessageParameterDisplayModelRTF(param, charSetID, true);

      // -1 clears the list selection when setControlsStatus passes these indices to
      // setSelectedIndex.
      blockIndex = -1;
      parameterIndex = -1;
      fCharSetID = charSetID;
    }

    /**
     * The int argument only separates this overload from the other one. It gives a new slot a
     * blank start: no ticker lines, web server off, destination 3 (the third button) and tick type
     * 0.
     */
    public ControlsSettingInfo(MessageParameter param, int charSetID, int nullObject) {
      isTickerLine = new boolean[fChkLineTickerFlags.length];
      for (int i = 0; i < isTickerLine.length; i++) {
        isTickerLine[i] = false;
      }

      showOnWebServer = false;
      showDest = 3;
      tickType = 0;

      displayModels = new CharsetDisplayModel[2];
      displayModels[0] = new MessageParameterDisplayModelRTF(param, charSetID, false);
      displayModels[1] = new MessageParameterDisplayModelRTF(param, charSetID, true);

      blockIndex = -1;
      parameterIndex = -1;
      fCharSetID = charSetID;
    }

    /**
     * Writes this slot back by building a new MessageText for fTextID[fCharSetID] and the slot's
     * selected character set, and filling it from the active display model. It then copies the
     * ticker and destination settings and replaces the slot's text in the parameter. The old text
     * only has its map info cleared first.
     */
    public void storeInfoToParameter(MessageParameter param) {
      MessageParameter.MessageText oldMessageText = param.getMessageRTF(fCharSetID);
      if (oldMessageText != null) {
        oldMessageText.clearMapInfo();
      }
      int charSet = param.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(fCharSetID);
      MessageParameter.MessageText newMessageText = new MessageParameter.MessageText(fTextID[fCharSetID],
              charSet, param);

      // Line widths are recomputed only when the fresh text's destination differs from the chosen
      // one. In that case every line gets getNrOfMessageColumns(charSet, showDest) columns, so the
      // display content fits the target destination.
      if (newMessageText.getShowDest() != showDest) {
        MessageLineRTF[] msgLines = newMessageText.getMessageLineRTF();
        for (int i = 0; i < msgLines.length; i++) {
          msgLines[i].setLineWidth(param.getNrOfMessageColumns(charSet, showDest));
        }
      }

      // Uses the same model-selection rule as setControlsStatus, so what gets stored is the grid
      // the user last saw for this destination.
      MessageUtils.fillMessageLineRTFsFromDisplayModel(
              newMessageText,
              displayModels[showDest == 2 ? 1 : 0]);

      newMessageText.setTickerType(tickType);
      newMessageText.setShowDest(showDest);
      for (int i = 0; i < isTickerLine.length; i++) {
        newMessageText.getMessageLineRTF()[i].setTickerLine(isTickerLine[i]);
      }
      // The web-server flag is copied only when the checkbox exists, which is only on Logo8
      // hardware. Elsewhere the new text keeps whatever its constructor set.
      if (fWebServer != null) {
        newMessageText.setShowOnWebServer(showOnWebServer);
      }

      param.setMessageRTF(newMessageText, fCharSetID);
    }

    /**
     * Pushes this slot's fields into the shared controls and makes this slot's model the live
     * display model. Later edits in the grid therefore land in this info's model.
     */
    public void setControlsStatus() {
      // showDest 0 has no button (the buttons map to 1..3), so in that case the current radio
      // selection is left as it is.
      if (showDest > 0) {
        fOptionDest[showDest - 1].setSelected(true);
      }
      if (fWebServer != null) {
        fWebServer.setSelected(showOnWebServer);
      }
      for (int i = 0; i < fChkLineTickerFlags.length; i++) {
        fChkLineTickerFlags[i].setSelected(isTickerLine[i]);
      }
      // tickType is used as an index and must be 0 or 1, matching the two ticker type buttons.
      fOptionTickTypes[tickType].setSelected(true);

      fLstBlockList.setSelectedIndex(blockIndex);
      fLstParameterItemList.setSelectedIndex(parameterIndex);
      fLstMessageInternParameterItemList.setSelectedIndex(internalParameterIndex);

      fDisplayModel = displayModels[showDest == 2 ? 1 : 0];
      Hardware hd = getHardware();
      // The extra line for the TD destination is painted only when all three hold: destination 3,
      // a display 6 rows high, and Logo8 hardware.
      fLogoDisplay.setNeedPaintLineForTD(
              showDest == 3
                      && fDisplayModel.getDisplayDimension().height == 6
                      && hd instanceof Logo8);
      fLogoDisplay.setModel(fDisplayModel);
      // The display's insert/overwrite mode is carried over to the newly set model, so switching
      // slots does not silently change the mode.
      fDisplayModel.setInsertMode(fLogoDisplay.isInsertMode());
    }

    /**
     * Reverse of setControlsStatus. It must run before the controls are repainted for another
     * slot, because the controls are shared and their state would otherwise be overwritten. If no
     * destination or tick type button is selected, the field keeps its previous value.
     */
    public void saveControlsStatus() {
      for (int i = 0; i < fOptionDest.length; i++) {
        if (fOptionDest[i].isSelected()) {
          showDest = i + 1;
        }
      }

      if (fWebServer != null) {
        showOnWebServer = fWebServer.isSelected();
      }

      for (int i = 0; i < fChkLineTickerFlags.length; i++) {
        isTickerLine[i] = fChkLineTickerFlags[i].isSelected();
      }

      for (int i = 0; i < fOptionTickTypes.length; i++) {
        if (fOptionTickTypes[i].isSelected()) {
          tickType = i;
        }
      }

      blockIndex = fLstBlockList.getSelectedIndex();
      parameterIndex = fLstParameterItemList.getSelectedIndex();
      internalParameterIndex = fLstMessageInternParameterItemList.getSelectedIndex();
    }
  }

  /**
   * Provides the tooltips for the elements shown in the message display
   */
  protected class ParameteringDisplayToolTipProvider implements DisplayToolTipProvider {
    /**
     * Chooses the tooltip by element type. Bar graphs and scale times reuse the parameter tooltip
     * and splice their type name in right after the leading "<html><b>" (9 characters), giving
     * e.g. "<html><b>Bar graph - " followed by the block number. I/O names and AI filters show the
     * type name and the block's localized name. Any other element type gets null.
     */
    @Override
    public String getToolTipText(LogoDisplay display, DisplayElement displayElement) {
      if (displayElement instanceof ParameterItem) {
        ParameterItem parameterItem = (ParameterItem) displayElement;
        return getParameterToolTipString(parameterItem);
      } else if (displayElement instanceof BarDisplayElement) {
        BarDisplayElement bar = (BarDisplayElement) displayElement;
        String ret = getParameterToolTipString(bar.getParameterItem());
        int insertPos = "<html><b>".length();
        String barName = Language.getString("dialog.parameter.message.itemName.barGraph",
                "Bar graph");
        return ret.substring(0, insertPos) + barName + " - " + ret.substring(insertPos);
      } else if (displayElement instanceof IONameDisplayElement) {
        IONameDisplayElement ioName = (IONameDisplayElement) displayElement;
        String ioItemName = Language.getString("dialog.parameter.message.itemName.ioName",
                "IO name");

        return ioItemName + " - " + ioName.getBlock().getLocalizedName(true);
      } else if (displayElement instanceof AIDisplayElement) {
        AIDisplayElement aiDisp = (AIDisplayElement) displayElement;
        String aiName = Language.getString("dialog.parameter.message.itemName.AIFilter",
                "AI filter");

        return aiName + " - " + aiDisp.getBlock().getLocalizedName(true);
      } else if (displayElement instanceof ScaleTimeDisplayElement) {
        ScaleTimeDisplayElement scale = (ScaleTimeDisplayElement) displayElement;
        String ret = getParameterToolTipString(scale.getParameterItem());
        int insertPos = "<html><b>".length();
        String scaleName = Language.getString("dialog.parameter.message.itemName.scaleTime",
                "Scale time");
        return ret.substring(0, insertPos) + scaleName + " - "
                + ret.substring(insertPos);
      }
      return null;
    }

    /**
     * returns tooltip showed for items located in the message dialog
     */
    private String getParameterToolTipString(ParameterItem parameterItem) {
      // Builds an HTML tooltip: the block number and item name in bold, then classpath images. A
      // refresh image marks value type 1 or 2. The editable image appears only when the item is
      // editable, the protection checkbox is unchecked, and the parameter is not a
      // ProtectionParameter with protection on.
      BlockParameter parameter = parameterItem.getParameter();
      boolean editable = parameterItem.isEditable()
              && !cbProtection.isSelected();
      StringBuffer tooltip = new StringBuffer("<html><b>");
      tooltip.append(parameter.getBlock().getNumberString()).append(
              " " + parameterItem.getLocalisedName()).append("</b>");
      if (parameterItem.getParameterValueType() == 1) {
        String actualUrlString = getClass().getResource(
                "/DE/allevel/ad/logo/images/Refresh.gif").toString();
        tooltip.append("<img src=\"" + actualUrlString + "\" alt=\"actual value\">");
      }
      if (parameterItem.getParameterValueType() == 2) {
        String actualUrlString = getClass().getResource(
                "/DE/allevel/ad/logo/images/Refresh.gif").toString();
        tooltip.append("<img src=\"" + actualUrlString + "\" alt=\"rest time\">");
      }
      // Parameter-level protection overrides the item's own editability, so a protected block
      // never shows the editable image.
      if (editable && parameter instanceof ProtectionParameter
              && ((ProtectionParameter) parameter).getProtection()) {
        editable = false;
      }
      if (editable) {
        String cutUrlString = getClass().getResource(
                "/DE/allevel/ad/logo/images/Editable.gif").toString();
        tooltip.append("<img src=\"" + cutUrlString + "\" alt=\"editable\">");
      }
      return tooltip.append("</html>").toString();
    }
  }

  /**
   * Keeps only one of the two parameter lists selected and enables the insert button only while a ParameterItem is
   * selected
   */
  protected class ParameterItemSelectionListener implements ListSelectionListener {
    /**
     * Trace of selecting a row in list A while list B has a selection. Clearing B fires B's own
     * event first, and that disables the insert button because B is now empty. A's handler then
     * reaches the last line and re-enables the button. Because of that order, the enable line must
     * stay after both clearSelection calls.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (e.getSource() == fLstParameterItemList
              && fLstParameterItemList.getSelectedValue() != null) {
        fLstMessageInternParameterItemList.clearSelection();
      }

      if (e.getSource() == fLstMessageInternParameterItemList
              && fLstMessageInternParameterItemList.getSelectedValue() != null) {
        fLstParameterItemList.clearSelection();
      }

      fBtInsertParameterItemButton.setEnabled(((JList) e.getSource()).getSelectedValue() != null);
    }
  }

  /**
   * A button in the special-character popup. Each instance inserts one fixed character code at the
   * display's focus position, using its own label as the cell text.
   */
  protected class InsertSpecialCharacterButton extends RolloverButton implements ActionListener {
    private int fCharCode;

    public InsertSpecialCharacterButton(String displayedText, int charCode) {
      super(displayedText);
      // Zero margins keep the many small character buttons compact in the popup.
      setMargin(new Insets(0, 0, 0, 0));
      fCharCode = charCode;
      addActionListener(this);
    }

    public InsertSpecialCharacterButton(char displayedCharacter, int charCode) {
      this(Character.toString(displayedCharacter), charCode);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Cells are one column wide by default. Under generation 2 and above they are two wide when
      // the current slot's character set is bi-width. Because the && short-circuits,
      // getSelectedCharSet is never called with fPanelTextID -1 under generation 1.
      int width = 1;
      int generation = getMessageManager().getMessageGeneration();

      if (generation >= 2
              && MessageGlobalInfo.isBiWidthCharSet(getMsgGlobalInfo()
              .getSelectedCharSet(fPanelTextID))) {
        width = 2;
      }

      // Codes 224 to 228 become drawable elements and every other code a plain special character.
      // loadFieldContents uses the same range to leave those buttons out when the hardware lacks
      // drawable support.
      switch (fCharCode) {
        // drawable line characters
        case 224:
        case 225:
        case 226:
        case 227:
        case 228:
          SpecialDrawableDisplayElement specialDrawableDisplayElement = new SpecialDrawableDisplayElement(
                  getText(),
                  fCharCode,
                  width,
                  1);
          // The boolean result of setElementAt is ignored here, so a refused position gives no
          // feedback.
          fLogoDisplay.getModel().setElementAt(specialDrawableDisplayElement,
                  fLogoDisplay.getFocusPosition());
          break;
        default:
          SpecialCharacterDisplayElement specialCharacterDisplayElement =
                  new SpecialCharacterDisplayElement(getText(), fCharCode, width, 1);
          fLogoDisplay.getModel().setElementAt(specialCharacterDisplayElement,
                  fLogoDisplay.getFocusPosition());
          break;
      }

      // Closes the popup after every insert, whichever branch ran.
      fInsertSpecialCharacterPopupWindow.dispose();
    }

  }

  /**
   * Drag source for the two parameter lists. It exports one selected ParameterItem as a
   * DisplayElementTransferable, which the LogoDisplay can accept as a drop.
   */
  protected class ParameterItemTransferHandler extends TransferHandler {
    @Override
    protected Transferable createTransferable(JComponent c) {
      // Only lists are handled; any other component yields null, so no transfer happens.
      if (c instanceof JList) {
        return createTransferableFromList((JList) c);
      }
      return null;
    }

    private Transferable createTransferableFromList(JList list) {
      Object[] selectedValues = list.getSelectedValues();

      // Exactly one selected value is required. The internal list keeps JList's default
      // multi-selection mode, so selecting several rows there gives null and no drag.
      if (selectedValues != null && selectedValues.length == 1) {
        if (!(selectedValues[0] instanceof ParameterItem)) {
          return null;
        }
        ParameterItem parameterItem = (ParameterItem) selectedValues[0];
        return new LogoDisplay.DisplayElementTransferable(parameterItem);
      }
      return null;
    }

    /**
     * Copy or move is advertised here, while initDragAndDrop starts each drag as a copy.
     */
    @Override
    public int getSourceActions(JComponent c) {
      return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {
      if (!(t instanceof LogoDisplay.DisplayElementTransferable)) {
        return super.getVisualRepresentation(t);
      }
      // Display element drags are shown with the scaled Delete.png icon. Other transferables get
      // the default representation.
      return ImageScaleUtil.getInstance().getScaleIcon("Delete.png",
              ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON);
    }
  }

  /**
   * Custom ListCellRenderer which renders a RealParameterItemElement in an JList with an Image indicates Parameters
   * which contains a ActualValue.
   * <p>
   * The method getListCellRendererComponent() is called by JList on each render Operation of each item
   */
  public static class ParameterItemListCellRenderer extends DefaultListCellRenderer {

    /**
     * Adds an icon for each row. The checks run in order and a later match overrides an earlier
     * one. Value type 1 gives Refresh, or RefreshEditable if the item is editable. Any other type
     * that is editable gives Editable. Type 2 always ends with Refresh, even when editable. Types
     * other than 1 and 2 that are not editable get no icon.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // A null value keeps the default rendering and has no item to read a name or icon from.
      if (value == null) {
        return this;
      }

      ParameterItem parameterItem = (ParameterItem) value;
      setText(parameterItem.getLocalisedName());

      // set Icon referencing the value type and editability of the parameter item
      Icon icon = null;
      if (parameterItem.getParameterValueType() == 1
              && !parameterItem.isEditable()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if (parameterItem.getParameterValueType() == 1
              && parameterItem.isEditable()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if (parameterItem.getParameterValueType() != 1
              && parameterItem.isEditable()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Editable.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      if (parameterItem.getParameterValueType() == 2) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
      }
      setIcon(icon);
      return this;
    }
  }

  protected class BlockListSelectionListener implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Clearing the block selection leaves the parameter list unchanged; only a real selection
      // refills it.
      if (fLstBlockList.getSelectedIndex() != -1) {
        fillParameterList();
      }
    }
  }

  @Override
  public boolean checkFieldContents() {
    return super.checkFieldContents();
  }

  /**
   * Reports a change unconditionally; nothing is compared against the stored parameter.
   */
  @Override
  public boolean checkChanged() {
    return true;
  }

  /**
   * Fills the combo with the free priorities plus this block's own priority, which is inserted
   * before the first larger value. Example: free [1, 3, 7] with own priority 5 gives [1, 3, 5, 7].
   * Ascending order is kept only if the free list is already ascending.
   */
  protected void setPriorityValues() {
    MessageParameter parameter = (MessageParameter) getParameterReference();
    Vector newPriorities =
            parameter.getBlock().getWiringDiagram().getMessageManager().getFreePriorities();
    Integer priority = parameter.getPriority();
    int size = newPriorities.size();
    for (int i = 0; i < size; i++) {
      if (((Integer) newPriorities.elementAt(i)).compareTo(priority) > 0) {
        newPriorities.insertElementAt(priority, i);
        break;
      }
    }
    // An unchanged size means no larger value was found, including when the free list is empty, so
    // the own priority goes at the end. With [1, 3] and own 9 the result is [1, 3, 9].
    if (newPriorities.size() == size) {
      newPriorities.addElement(priority);
    }
    DefaultComboBoxModel model = new DefaultComboBoxModel(newPriorities);
    fCoBoPriority.setModel(model);
    model.setSelectedItem(parameter.getPriority());
  }

  /**
   * Lists the public parameter items of the selected block, each bound to that block's parameter
   * so the inserted item refers to that block. Only called when a block is selected, so the
   * selected value is not null.
   */
  protected void fillParameterList() {
    Block block = (Block) fLstBlockList.getSelectedValue();
    BlockParameter blockParameter = block.getParameter();
    Vector concreteParameterItems = new Vector();
    Iterator parameterItems =
            blockParameter.getParameterItems().getPublicParameterItemList().iterator();
    while (parameterItems.hasNext()) {
      ParameterItem parameterItem = (ParameterItem) parameterItems.next();
      concreteParameterItems.add(parameterItem.getInstanceForParameter(block.getParameter()));
    }
    fLstParameterItemList.setListData(concreteParameterItems);
  }

  /**
   * Lists this message block's own private items, leaving out any with a negative parameter
   * number. loadFieldContents hides the list when nothing is left.
   */
  protected void fillPrivateParameterList() {
    BlockParameter blockParameter = (BlockParameter) fParameterReference;
    Vector concreteParameterItems = new Vector();
    Iterator parameterItems =
            blockParameter.getParameterItems().getPrivateParameterItemList().iterator();
    while (parameterItems.hasNext()) {
      ParameterItem parameterItem = (ParameterItem) parameterItems.next();
      if (parameterItem.getParameterNumber() >= 0) {
        concreteParameterItems.add(parameterItem.getInstanceForParameter(blockParameter));
      }
    }
    fLstMessageInternParameterItemList.setListData(concreteParameterItems);
  }

  /**
   * Sets all captions and tooltips. Under generation 2 and above it also attaches the destination
   * listener and disables scale time when the hardware lacks "supportScaleTime". Below generation
   * 2 it disables every newer insert button instead. It relies on the generation 2 and above
   * controls already existing when that branch runs.
   */
  @Override
  public void setLabels() {
    super.setLabels();
    fBjpLogoDisplay.setTitle(Language.getString("dialog.parameter.message.messageBorder", "Display"));
    fBjpBlockList.setTitle(Language.getString("dialog.parameter.message.blockBorder", "Block"));
    fBjpParameterList.setTitle(Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"));
    fLblPriority.setText(Language.getString("dialog.parameter.message.priority", "Priority"));
    fChBoReceipt.setText(Language.getString("dialog.parameter.message.receipt", "Receipt notification"));
    fBtInsertParameterItemButton.setText(Language.getString("dialog.parameter.message.insert",
            "Insert"));
    fOverwriteInsertLabel.setText(Language.getString("dialog.parameter.message.overwrite", "Overwrite"));
    fBtEditorButton.setText(Language.getString("dialog.parameter.message.EditManually", "Edit manually"));
    fBtInsertSymbolButton.setText(Language.getString("dialog.parameter.message.symbol", "Symbol"));
    fBtMessageMenu.setText(Language.getString("dialog.parameter.message.gotoMessageMenu",
            "Enable New Feature"));

    int generation = getMessageManager().getMessageGeneration();
    if (generation >= 2) {
      fOptionTickTypes[0].setText(
              Language.getString("dialog.parameter.message.tickerType0", "By character"));
      fOptionTickTypes[1].setText(
              Language.getString("dialog.parameter.message.tickerType1", "By line"));
      for (int i = 0; i < fChkLineTickerFlags.length; i++) {
        fChkLineTickerFlags[i].setText(
                Language.getString("dialog.parameter.message.tickerLine", "Line") + (i + 1));
      }

      fOptionDest[0].setText(Language.getString("dialog.parameter.message.showDest0", "display?"));
      fOptionDest[1].setText(Language.getString("dialog.parameter.message.showDest1", "TD?"));
      fOptionDest[2].setText(Language.getString("dialog.parameter.message.showDest2", "both?"));

      // Ignores a click that selects the destination already stored for the current slot. Example:
      // slot 0 has showDest 2 and the user clicks the second button (index 1); 1 + 1 == 2, so
      // nothing happens. Any real change goes to changeShowDestination.
      ActionListener changeShowDestinationListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The slot is 0 when the first character-set button is selected, and 1 otherwise.
          int selectedCharsetId = (fCurrentlyCharacterSet[0].isSelected()) ? 0
                  : 1;

          for (int i = 0; i < fOptionDest.length; i++) {
            if (fOptionDest[i].isSelected()) {
              if (fSettingInfo[selectedCharsetId].showDest == i + 1) {
                return;
              }
            }
          }

          changeShowDestination();
        }
      };
      fOptionDest[0].addActionListener(changeShowDestinationListener);
      fOptionDest[1].addActionListener(changeShowDestinationListener);
      fOptionDest[2].addActionListener(changeShowDestinationListener);

      fCurrentlyCharacterSet[0].setText(getLanguageString(0));
      fCurrentlyCharacterSet[1].setText(getLanguageString(1));

      fChkCharSetEnabled[0].setText(Language.getString("dialog.parameter.message.charSetSetEnabled",
              "En?"));
      fChkCharSetEnabled[1].setText(Language.getString("dialog.parameter.message.charSetSetEnabled",
              "En?"));

      fChkPrintDetail.setText(Language.getString("dialog.parameter.message.parameterTextMode", "Show detail?"));

      MessageParameter parameter = (MessageParameter) getParameterReference();
      // Scale time stays available only when the block's hardware reports "supportScaleTime".
      if (!parameter.getBlock().getHardware().supports("supportScaleTime")) {
        fBtScaleTime.setEnabled(false);
      }
      if (fWebServer != null) {
        fWebServer.setText(Language.getString("dialog.parameter.message.webServer", "Web server"));
      }
    } else {
      // disable some new features
      fBtInsertBarButton.setEnabled(false);
      fBtInsertAIButton.setEnabled(false);
      fBtInsertIONameButton.setEnabled(false);
      fBtEditorButton.setEnabled(false);
      fBtInsertSymbolButton.setEnabled(false);
      fBtScaleTime.setEnabled(false);
    }

    fCoBoPriority.setToolTipText(Language.getString("dialog.parameter.message.priorityTip",
            "Higher value = higher priority"));
    fChBoReceipt.setToolTipText(Language.getString("dialog.parameter.message.receiptTip",
            "If checked, user must receipt every notification"));
    fLstParameterItemList.setToolTipText(Language.getString("dialog.parameter.message.parameterList.tootip",
            "Doubleclick or drag the parameter into the message"));
    fLstMessageInternParameterItemList.setToolTipText(Language.getString(
            "dialog.parameter.message.parameterList.tootip",
            "Doubleclick or drag the parameter into the message"));
    fBtInsertParameterItemButton.setToolTipText(Language.getString(
            "dialog.parameter.message.insertButton.tooltip",
            "Inserts the selected parameter into the message"));
    fBtClearButton.setToolTipText(Language.getStringNoTilde("edit.delete", "clear selection"));
    fBtInsertSpecialCharacter.setToolTipText(Language.getString(
            "dialog.parameter.message.insertSpecialCharacter",
            "Insert special character"));
    fOverwriteInsertLabel.setToolTipText(Language.getString(
            "dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to change"));
    fBtInsertBarButton.setToolTipText(Language.getString("dialog.parameter.message.barButtonTip",
            "Insert a bar-graph into the message"));
    fBtInsertAIButton.setToolTipText(Language.getString("dialog.parameter.message.AIButtonTip",
            "Insert an AI filter into the message"));
    fBtInsertIONameButton.setToolTipText(Language.getString(
            "dialog.parameter.message.IONameButtonTip",
            "Insert an IO status name into the message"));
    fBtInsertSymbolButton.setToolTipText(Language.getString(
            "dialog.parameter.message.symbolButtonTip",
            "Insert an Symbol into the message"));
    fBtEditorButton.setToolTipText(Language.getString("dialog.parameter.message.EditManuallyTip",
            "Arrange the messageText manually"));
    fBtMessageMenu.setToolTipText(Language.getString("dialog.parameter.message.gotoMessageMenuTip",
            "Use new style message"));
    fBtScaleTime.setToolTipText(Language.getString("dialog.parameter.message.scaleTimeTip",
            "Insert a scale time into the message"));
  }

  /**
   * This method is used when the destination of current characterSet is changed. The message contents are transferred
   * to the new destination, after a warning if some contents may be lost.
   */
  private void changeShowDestination() {
    // The old grid must be captured before setControlsStatus swaps the model, because afterwards
    // getModel returns the new destination's model. saveControlsStatus reads the newly clicked
    // destination into showDest, setControlsStatus installs that destination's model, and
    // transferMessage copies the old cells across.
    int selectedCharsetId = -1;
    int selectedIndex;

    DisplayElement[][] oldElements =
            ((RectangleElementsDisplayModel) fLogoDisplay.getModel()).getDisplayElements();

    if (fCurrentlyCharacterSet[0].isSelected()) {
      selectedCharsetId = 0;
    } else if (fCurrentlyCharacterSet[1].isSelected()) {
      selectedCharsetId = 1;
    }

    // showDest still holds the old destination here. Confirmation is therefore asked only when
    // leaving destination 2 on Logo8 hardware.
    if (fSettingInfo[selectedCharsetId].showDest ==
            2 && getHardware() instanceof Logo8) {
      if (confirmDestChangeDataLost()) {
        fSettingInfo[selectedCharsetId].saveControlsStatus();
        fSettingInfo[selectedCharsetId].setControlsStatus();
        DisplayElement[][] newElements =
                ((MessageParameterDisplayModelRTF) fLogoDisplay.getModel()).getDisplayElements();
        MessageUtils.transferMessage(oldElements, newElements);
      } else {
        // On refusal, the button for the stored destination is reselected. setSelected does not
        // fire ActionEvents, so the destination listener does not run again, and the info and
        // model stay untouched.
        selectedIndex = fSettingInfo[selectedCharsetId].showDest;
        fOptionDest[selectedIndex - 1].setSelected(true);
      }
    } else {
      fSettingInfo[selectedCharsetId].saveControlsStatus();
      fSettingInfo[selectedCharsetId].setControlsStatus();
      DisplayElement[][] newElements =
              ((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
                      .getDisplayElements();
      MessageUtils.transferMessage(oldElements, newElements);
    }

  }

  private boolean confirmDestChangeDataLost() {
    LogoError dlg = new LogoError(
            this,
            "dialog.parameter.message.menu.clearMsgContents",
            "Some message contents will be removed. \nDo you want to continue?",
            JOptionPane.WARNING_MESSAGE,
            LogoError.YES_NO);
    dlg.setHelpKey("block.Message");
    // 2 is the result this class treats as consent for all its LogoError yes/no questions.
    return dlg.display() == 2;
  }

  /**
   * Builds the caption for a slot's radio button. Example: slot 0 gives "Text? 1: " followed by
   * the name of its selected character set (using the default text when no translation exists).
   */
  private String getLanguageString(int charSetID) {
    int charSet = getMsgGlobalInfo().getSelectedCharSet(charSetID);
    return Language.getString("dialog.parameter.message.charSetText", "Text?") +
            " " + (charSetID + 1) + ": " + MessageGlobalInfo.getCharSetName(charSet);
  }

  @Override
  public void storeFieldContents() {
    super.storeFieldContents();
    MessageParameter parameter = (MessageParameter) getParameterReference();
    // The combo is rebuilt right after storing, so its list now holds the newly stored priority in
    // sorted position.
    parameter.setPriority((Integer) fCoBoPriority.getSelectedItem());
    setPriorityValues();
    parameter.setReceipt(fChBoReceipt.isSelected());

    int generation = getMessageManager().getMessageGeneration();
    if (generation >= 2) {
      // Storing the shown slot lets loadFieldContents reopen the panel on the same slot.
      parameter.setCurrentTextID(fPanelTextID);
      ((MessageParameter) getParameterReference()).setCurrentTextID(fPanelTextID);
      // Only the shown slot's settings live in the controls; the other slot was saved when the
      // user last switched away from it. Saving first makes the loop below write current values
      // for both slots.
      fSettingInfo[fPanelTextID].saveControlsStatus();
      for (int i = 0; i < 2; i++) {
        if (fSettingInfo[i] != null) {
          fSettingInfo[i].storeInfoToParameter(parameter);
        }
      }

      // Runs after the store loop. A slot that was switched off, so its info is null, but still
      // has a text on the parameter gets that text disabled.
      for (int i = 0; i < 2; i++) {
        if (fSettingInfo[i] == null
                && ((MessageParameter) getParameterReference()).getMessageRTF(i) != null) {
          ((MessageParameter) getParameterReference()).disableTextRTF(i);
        }
      }

      parameter.setParameterTextMode(fChkPrintDetail.isSelected());
    } else {
      // Below generation 2 there are no slots; the single plain display model fills the message
      // lines directly.
      MessageUtils.fillMessageLinesFromDisplayModel(parameter, fDisplayModel);
    }
  }

  /**
   * Builds the controls but loads no data; loadFieldContents fills them later. The RTF layout with
   * two text slots is used when the generation is not 1 and the global new-feature flag is set.
   * Otherwise the simple layout is used, and the detail checkbox is hidden.
   */
  public MessagePanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
    super(panels, parameterReference, simulationMode);

    fChkPrintDetail.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12,
            RasterConstants.JCHECK_BOX_HEIGHT));
    // Must exist before either init method runs: initComponents places it in the layout and
    // initListeners attaches its listener.
    fBtMessageMenu = new JButton();

    // create controls
    MessageGlobalInfo msgInfo =
            ((BlockParameter) parameterReference).getBlock().getWiringDiagram()
                    .getMessageGlobalInfo();
    int generation = getMessageManager().getMessageGeneration();
    if (generation != 1 && msgInfo.isFUseNewFeature()) {
      initComponentsRTF(generation);
      fChkPrintDetail.setVisible(true);
    } else {
      initComponents(generation);
      fChkPrintDetail.setVisible(false);
    }

    addParameterPane(getParameterPanel());
  }

  /**
   * Generation 3 keeps the base help ID, generation 2 appends ".RTF", and any other generation
   * appends ".plain". For example, generation 1 gives the base ID + ".plain".
   */
  @Override
  public String getHelpIdString() {
    int generation = getMessageManager().getMessageGeneration();
    if (generation == 3) {
      return super.getHelpIdString();
    }
    if (generation == 2) {
      return super.getHelpIdString() + ".RTF";
    }

    return super.getHelpIdString() + ".plain";
  }

  /**
   * Simple two-column layout: priority, receipt and block list on the left; display, insert button
   * and parameter lists on the right; the message-menu button below.
   */
  private void initComponents(int messageGeneration) {
    fParameterPanel = new VerticalRasterPanel();

    // left column: priority + receipt, block list
    VerticalRasterPanel verticalRasterPanel1 = new VerticalRasterPanel();
    verticalRasterPanel1.add(getPriorityPanel(messageGeneration));
    verticalRasterPanel1.add(getBlockListPanel());

    // Overrides the sizes getBlockListPanel set (9.5 by 7 rasters) with taller ones, so it must
    // come after that call. Here the block list fills most of the left column.
    fBjpBlockList.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 19.5)));
    fBjpBlockListJScrollPane
            .setPreferredSize(
                    new DimensionUIResource(
                            RasterConstants.RASTER_SIZE * 16,
                            (int) (RasterConstants.RASTER_SIZE * 16.5f)));

    // right column: display, insert button, parameter lists
    VerticalRasterPanel verticalRasterPanel2 = new VerticalRasterPanel();
    verticalRasterPanel2.add(getDisplay());
    verticalRasterPanel2.add(getInsertParameterItemButton(messageGeneration));
    verticalRasterPanel2.add(getParameterListPanel());

    HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
    horizontalRasterPanel.addHorizontalRasterGap();
    horizontalRasterPanel.add(verticalRasterPanel1);
    horizontalRasterPanel.addHorizontalRasterGap();
    horizontalRasterPanel.add(verticalRasterPanel2);

    fParameterPanel.add(horizontalRasterPanel);

    fBtMessageMenu.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 46,
            RasterConstants.BUTTON_HEIGHT));
    HorizontalRasterPanel fBtMessageMenuPanel = new HorizontalRasterPanel();
    fBtMessageMenuPanel.addHorizontalRasterGap();
    fBtMessageMenuPanel.add(fBtMessageMenu);

    fParameterPanel.add(fBtMessageMenuPanel);

    // Starts empty; loadFieldContents adds one button per supported special character.
    fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(0));

    // Both need the lists, buttons and display built above, and must run after them.
    initListeners();
    initDragAndDrop();
  }

  /**
   * Layout with two titled sections. Block settings hold priority and the two character-set slots.
   * Text settings hold the block list, ticker, destination and protection groups on the left, and
   * parameter lists, insert button and display on the right. getTickerSettingPanel runs here,
   * which sizes the ticker flags before loadFieldContents builds any slot info.
   */
  private void initComponentsRTF(int messageGeneration) {
    fParameterPanel = new VerticalRasterPanel();
    LogoSettingTitlePanel blockSetPanel = new LogoSettingTitlePanel(Language.getString(
            "dialog.parameter.message.blockSetting", "block setting?"));
    LeftHorizontalRasterPanel horizontalRasterPanel = new LeftHorizontalRasterPanel();
    horizontalRasterPanel.add(getPriorityPanel(messageGeneration));
    horizontalRasterPanel.addHorizontalRasterGaps(1);
    horizontalRasterPanel.add(getCharacterSetPanel());
    blockSetPanel.getContentPane().add(horizontalRasterPanel);

    LogoSettingTitlePanel textSetPanel = new LogoSettingTitlePanel(Language.getString(
            "dialog.parameter.message.messageTextSetting", "Message Text setting?"));
    HorizontalRasterPanel textContentPanel = new HorizontalRasterPanel();
    VerticalRasterPanel textLeftContentPanel = new VerticalRasterPanel();
    textLeftContentPanel.add(getBlockListPanel());
    textLeftContentPanel.add(getTickerSettingPanel());
    textLeftContentPanel.add(getDisplayDestPanel());
    textLeftContentPanel.add(getSubParamPanel());
    textContentPanel.add(textLeftContentPanel);
    textContentPanel.addHorizontalRasterGap();
    VerticalRasterPanel textRightContenPanel = new VerticalRasterPanel();
    textRightContenPanel.add(getParameterListPanel());
    textRightContenPanel.add(getInsertParameterItemButton(messageGeneration));
    textRightContenPanel.add(getDisplay());
    textContentPanel.add(textRightContenPanel);
    textSetPanel.getContentPane().add(textContentPanel);

    fParameterPanel.add(blockSetPanel);
    fParameterPanel.add(textSetPanel);

    fInsertSpecialCharactersPanel = new JPanel(new ToolBarLayout(0));

    initListeners();
    initDragAndDrop();
  }

  private JPanel getSubParamPanel() {
    RasterGroupPanel subParamPanel = new RasterGroupPanel("");
    subParamPanel.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 5.5f)));

    // cbProtection comes from the superclass and is placed in this group along with the detail
    // checkbox.
    shiftProtectionCheckBox();
    cbProtection.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    fChkPrintDetail.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
    verticalRasterPanel.addVerticalRasterGap();
    verticalRasterPanel.add(cbProtection);
    verticalRasterPanel.addVerticalRasterGap();
    verticalRasterPanel.add(fChkPrintDetail);
    subParamPanel.getContentPane().add(verticalRasterPanel);
    subParamPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    return subParamPanel;
  }

  private JPanel getPriorityPanel(int messageGeneration) {
    // who should get this message?
    fLblPriority = new JLabel("Priority");
    fLblPriority.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 4,
            RasterConstants.LABEL_HEIGHT));

    fCoBoPriority = new JComboBox();
    fCoBoPriority.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 5,
            RasterConstants.JTEXT_COMOBOX_HEIGHT));

    // The prototype value sets the combo's width: six digit widths under generation 2 and above,
    // four otherwise.
    if (messageGeneration >= 2) {
      fCoBoPriority.setPrototypeDisplayValue("123456");
    } else {
      fCoBoPriority.setPrototypeDisplayValue("1234");
    }

    // immediately notify that this message has been received
    fChBoReceipt = new JCheckBox("Receipt");
    fChBoReceipt.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    fChBoReceipt.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 7,
            RasterConstants.JCHECK_BOX_HEIGHT));

    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
    verticalRasterPanel.addVerticalRasterGap();

    HorizontalRasterPanel panel1 = new HorizontalRasterPanel();
    panel1.add(fLblPriority);
    panel1.add(fCoBoPriority);
    verticalRasterPanel.add(panel1);

    HorizontalRasterPanel panel2 = new HorizontalRasterPanel();
    // Five raster gaps push the receipt checkbox in under the priority combo.
    panel2.addHorizontalRasterGaps(5);
    panel2.add(fChBoReceipt);
    verticalRasterPanel.add(panel2);

    RasterGroupPanel priorityReceiptPanel = new RasterGroupPanel("");
    priorityReceiptPanel.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 3.5f)));
    priorityReceiptPanel.getContentPane().add(verticalRasterPanel);
    priorityReceiptPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    return priorityReceiptPanel;
  }

  private JPanel getCharacterSetPanel() {
    RasterGroupPanel characterSetPanel = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.charSetSettingTitle", "Current Character Set"));
    characterSetPanel.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 26,
            (int) (RasterConstants.RASTER_SIZE * 3.5f)));

    // One radio button and one enable checkbox per text slot. The radio buttons share a group, so
    // only one slot is shown at a time.
    fCurrentlyCharacterSet = new JRadioButton[2];
    fChkCharSetEnabled = new JCheckBox[2];

    ButtonGroup bg1 = new ButtonGroup();
    for (int i = 0; i < 2; i++) {
      fCurrentlyCharacterSet[i] = new JRadioButton("tmp_charset" + i);
      fCurrentlyCharacterSet[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
              RasterConstants.JRADIO_BUTTON_HIEGHT));
      bg1.add(fCurrentlyCharacterSet[i]);
    }

    for (int i = 0; i < 2; i++) {
      fChkCharSetEnabled[i] = new JCheckBox("En?");
      fChkCharSetEnabled[i].setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      fChkCharSetEnabled[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
              RasterConstants.JRADIO_BUTTON_HIEGHT));
    }

    // Switching to slot 0 saves slot 1's controls first, then restores slot 0. Reversing that
    // order would overwrite slot 1's settings with slot 0's. A click on the already shown slot
    // does nothing.
    fCurrentlyCharacterSet[0].addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (fPanelTextID != 0) {
          fSettingInfo[1].saveControlsStatus();
          fPanelTextID = 0;
          fSettingInfo[0].setControlsStatus();
        }
      }
    });

    // Same as above for slot 1: save slot 0, switch, restore slot 1.
    fCurrentlyCharacterSet[1].addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (fPanelTextID != 1) {
          fSettingInfo[0].saveControlsStatus();
          fPanelTextID = 1;
          fSettingInfo[1].setControlsStatus();
        }
      }
    });

    for (int i = 0; i < 2; i++) {
      // One listener per checkbox that finds its slot from the event source; any other source is
      // ignored.
      fChkCharSetEnabled[i].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          int charSetID;
          if (e.getSource() == fChkCharSetEnabled[0]) {
            charSetID = 0;
          } else if (e.getSource() == fChkCharSetEnabled[1]) {
            charSetID = 1;
          } else {
            return;
          }

          newOrDeleteText(charSetID);
        }
      });
    }

    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
    verticalRasterPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    for (int i = 0; i < 2; i++) {
      HorizontalRasterPanel panel = new HorizontalRasterPanel();
      panel.add(fCurrentlyCharacterSet[i]);
      panel.add(fChkCharSetEnabled[i]);
      panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      verticalRasterPanel.add(panel);
    }

    characterSetPanel.getContentPane().add(verticalRasterPanel);
    characterSetPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return characterSetPanel;
  }

  /**
   * Checking a slot creates blank settings for it, unless its text ID is -1, in which case the
   * check is undone. Unchecking is undone when the other slot is empty, so one text always
   * remains, or when the user does not confirm. Otherwise the slot's settings are dropped; the
   * parameter's text is removed only later, in storeFieldContents.
   */
  private void newOrDeleteText(int charSetID) {
    MessageParameter param = (MessageParameter) getParameterReference();

    if (fChkCharSetEnabled[charSetID].isSelected()) {
      if (fTextID[charSetID] == -1) {
        Log.println(Language.getString("dialog.parameter.message.messageTextNotAvailable",
                "Can not create new text."));
        fChkCharSetEnabled[charSetID].setSelected(false);
        return;
      }

      // The new slot is enabled but not shown; the user switches to it with its radio button.
      fSettingInfo[charSetID] = new ControlsSettingInfo(param, charSetID, 0);
      fCurrentlyCharacterSet[charSetID].setEnabled(true);
    } else {
      if (fSettingInfo[1 - charSetID] == null) {
        Log.println("Only one text, you should delete the block");
        fChkCharSetEnabled[charSetID].setSelected(true);
        return;
      }

      LogoError dlg = new LogoError(
              null,
              "dialog.parameter.message.deleteTextNotify",
              "The text will be deleted! Are you sure to do that?",
              JOptionPane.WARNING_MESSAGE,
              LogoError.YES_NO);
      if (dlg.display() != 2) {
        fChkCharSetEnabled[charSetID].setSelected(true);
        return;
      }

      fSettingInfo[charSetID] = null;
      fCurrentlyCharacterSet[charSetID].setEnabled(false);

      // Deleting the shown slot moves to the other one without saving, since the deleted slot's
      // controls no longer matter. Example: slot 0 shown, slot 1 present, slot 0 unchecked and
      // confirmed, so fPanelTextID becomes 1 and slot 1's settings are restored.
      if (charSetID == fPanelTextID) {
        fPanelTextID = 1 - charSetID;
        fCurrentlyCharacterSet[fPanelTextID].setSelected(true);
        fSettingInfo[fPanelTextID].setControlsStatus();
      }
    }
  }

  private JPanel getTickerSettingPanel() {
    RasterGroupPanel tickerSettingPanel = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.tickerSetting", "ticker?"));
    tickerSettingPanel.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 4.5)));

    VerticalRasterPanel tickerGridPanel = new VerticalRasterPanel();

    fOptionTickTypes = new JRadioButton[2];
    ButtonGroup bg1 = new ButtonGroup();
    for (int i = 0; i < 2; i++) {
      fOptionTickTypes[i] = new JRadioButton("tmp_type" + i);
      fOptionTickTypes[i].setBackground(tickerSettingPanel.getBackground());
      fOptionTickTypes[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8,
              RasterConstants.JRADIO_BUTTON_HIEGHT));
      tickerGridPanel.add(fOptionTickTypes[i]);
      bg1.add(fOptionTickTypes[i]);
    }

    HorizontalRasterPanel tickerLinePanel = new HorizontalRasterPanel();

    // One ticker checkbox per message line. This count must match the line count of every text
    // that ControlsSettingInfo reads.
    int lines = ((MessageParameter) getParameterReference()).getNrOfMessageLines();
    fChkLineTickerFlags = new JCheckBox[lines];

    for (int i = 0; i < lines; i++) {
      fChkLineTickerFlags[i] = new JCheckBox("tmp_line" + i);
      fChkLineTickerFlags[i].setBackground(tickerSettingPanel.getBackground());
      fChkLineTickerFlags[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,
              RasterConstants.JCHECK_BOX_HEIGHT));
      tickerLinePanel.add(fChkLineTickerFlags[i]);
    }

    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();

    verticalRasterPanel.add(tickerGridPanel);
    verticalRasterPanel.add(tickerLinePanel);

    tickerSettingPanel.getContentPane().add(verticalRasterPanel);
    tickerSettingPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return tickerSettingPanel;
  }

  private JPanel getDisplayDestPanel() {
    HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();

    fOptionDest = new JRadioButton[3];
    ButtonGroup bg1 = new ButtonGroup();
    for (int i = 0; i < fOptionDest.length; i++) {
      // Button i is stored as showDest i + 1 by saveControlsStatus and reselected from it by
      // setControlsStatus.
      fOptionDest[i] = new JRadioButton("tmp_Dest" + i);
      horizontalRasterPanel.add(fOptionDest[i]);
      bg1.add(fOptionDest[i]);
    }
    fOptionDest[0].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
    fOptionDest[1].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
            RasterConstants.JRADIO_BUTTON_HIEGHT));
    fOptionDest[2].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
            RasterConstants.JRADIO_BUTTON_HIEGHT));

    if (getHardware() instanceof Logo8) {
      // The web-server option exists only on Logo8 hardware. The override opens
      // MessageWebServerOptionPane only when a mouse event turns the box from unchecked to
      // checked. setSelected calls from setControlsStatus do not go through processMouseEvent, so
      // restoring a slot never opens it.
      fWebServer = new JCheckBox("Web-server") {
        @Override
        protected void processMouseEvent(MouseEvent e) {
          boolean oldStatus = fWebServer.isSelected();
          super.processMouseEvent(e);
          boolean newStatus = fWebServer.isSelected();

          if (!oldStatus && newStatus) {
            MessageWebServerOptionPane pane = new MessageWebServerOptionPane();
            pane.display();
          }
        }
      };

      fWebServer.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
              RasterConstants.JRADIO_BUTTON_HIEGHT));
      fWebServer.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      horizontalRasterPanel.add(fWebServer);
    }
    RasterGroupPanel displayDestPanel = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.showDestSetting", "Destination?"));
    displayDestPanel.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 2.5)));
    displayDestPanel.getContentPane().add(horizontalRasterPanel);
    displayDestPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    return displayDestPanel;
  }

  private JPanel getParameterListPanel() {
    // initialize the parameter item list
    fLstParameterItemList = new JList();
    // Leading text position puts the value-type icon after the item name.
    ParameterItemListCellRenderer parameterItemListCellRenderer = new ParameterItemListCellRenderer();
    parameterItemListCellRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
    fLstParameterItemList.setCellRenderer(parameterItemListCellRenderer);
    // Only the public list is single-selection; the internal list keeps JList's default mode.
    fLstParameterItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // only one selection at a time
    JScrollPane fLstParameterItemListJScrollPane = new JScrollPane(fLstParameterItemList);
    fLstParameterItemListJScrollPane.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 24,
            RasterConstants.RASTER_SIZE * 4));

    // initialize the message intern parameter item list
    fLstMessageInternParameterItemList = new JList();
    JScrollPane fLstMessageInternParameterItemListJScrollpane = new JScrollPane(
            fLstMessageInternParameterItemList);
    fLstMessageInternParameterItemListJScrollpane.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 24,
            (int) (RasterConstants.RASTER_SIZE * 3.5f)));

    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
    verticalRasterPanel.add(fLstParameterItemListJScrollPane);
    verticalRasterPanel.add(fLstMessageInternParameterItemListJScrollpane);

    fBjpParameterList = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.blockParameterBorder", "Parameter"));
    fBjpParameterList.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 26,
            (int) (RasterConstants.RASTER_SIZE * 9.5f)));
    fBjpParameterList.getContentPane().add(verticalRasterPanel);
    fBjpParameterList.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    return fBjpParameterList;
  }

  private JPanel getDisplay() {
    VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();

    // The toolbar is built first because its buttons must exist before initListeners attaches
    // their listeners.
    verticalRasterPanel.add(getMessageDisplayToolBar());

    // The display gets the tooltip provider above, detail cell rendering and a one-character cell
    // editor.
    fLogoDisplay = new LogoDisplay();
    fLogoDisplay.setToolTipProvider(new ParameteringDisplayToolTipProvider());
    fLogoDisplay.setCellRendererMode(LogoDisplay.MODE_DETAIL);
    fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
    verticalRasterPanel.add(fLogoDisplay);

    // The caption is replaced by setLabels; setOverwriteInsertLabel only enables or disables the
    // label.
    fOverwriteInsertLabel = new JLabel("insert");

    LeftHorizontalRasterPanel horizontalRasterPanel = new LeftHorizontalRasterPanel();
    horizontalRasterPanel.add(fOverwriteInsertLabel);

    verticalRasterPanel.add(horizontalRasterPanel);

    fBjpLogoDisplay = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.messageBorder", "Display"));
    fBjpLogoDisplay.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 26,
            (int) (RasterConstants.RASTER_SIZE * 12.5f)));
    fBjpLogoDisplay.getContentPane().add(verticalRasterPanel);
    fBjpLogoDisplay.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    return fBjpLogoDisplay;
  }

  /**
   * Wraps the insert button in a flow panel. Because the button is cached, this returns the same
   * instance the layouts use.
   */
  private JPanel getMessageToolbar(int messageGeneration) {
    JPanel btns = new JPanel(new FlowLayout());
    btns.add(getInsertParameterItemButton(messageGeneration));
    return btns;
  }

  /**
   * Created once and cached, so both layouts and getMessageToolbar share one button. The arrow
   * points down under generation 2 and above and up otherwise. In the RTF layout the display sits
   * below the button; in the simple layout it sits above.
   */
  private JButton getInsertParameterItemButton(int messageGeneration) {
    if (fBtInsertParameterItemButton == null) {
      fBtInsertParameterItemButton = new JButton("InsertParam");
      fBtInsertParameterItemButton.setPreferredSize(new Dimension(
              RasterConstants.RASTER_SIZE * 26,
              RasterConstants.BUTTON_HEIGHT));
      fBtInsertParameterItemButton
              .setIcon(messageGeneration >= 2 ?
                      ImageScaleUtil.getInstance()
                              .getScaleIcon("DownArrowColor.gif",
                                      ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE)
                      : ImageScaleUtil.getInstance()
                      .getScaleIcon("UpArrowColor.gif",
                              ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
      // Starts disabled; ParameterItemSelectionListener enables it once a parameter row is
      // selected.
      fBtInsertParameterItemButton.setEnabled(false);
    }

    return fBtInsertParameterItemButton;
  }

  private JPanel getBlockListPanel() {
    fBjpBlockList = new RasterGroupPanel(Language.getString(
            "dialog.parameter.message.blockBorder", "Block"));
    fBjpBlockList.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 19,
            (int) (RasterConstants.RASTER_SIZE * 9.5)));

    fLstBlockList = new JList();
    fLstBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // only one selection at a time
    fLstBlockList.setCellRenderer(new BlockListCellRenderer(true));

    JLabel label = new JLabel(" " + Language.getString("raster.titlepanel.searchBlock",
            "Search Block:"));
    label.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 3,
            RasterConstants.LABEL_HEIGHT));
    // Only created here; the list data and search behaviour are attached in loadFieldContents.
    blockSearchTextFiled = new BlockSearchTextFiled(28);
    blockSearchTextFiled.setPreferredSize(new Dimension(
            RasterConstants.RASTER_SIZE * 13,
            RasterConstants.JTEXT_FIELD_HEIGHT));

    LeftHorizontalRasterPanel searchInputPanel = new LeftHorizontalRasterPanel();
    searchInputPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    searchInputPanel.add(label);
    searchInputPanel.add(blockSearchTextFiled);

    fBjpBlockListJScrollPane = new JScrollPane(fLstBlockList);
    fBjpBlockListJScrollPane.setPreferredSize(new DimensionUIResource(
            RasterConstants.RASTER_SIZE * 16,
            RasterConstants.RASTER_SIZE * 7));
    fBjpBlockListJScrollPane.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    VerticalRasterPanel vPanel = new VerticalRasterPanel();
    vPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    vPanel.add(searchInputPanel);
    vPanel.add(fBjpBlockListJScrollPane);

    fBjpBlockList.getContentPane().add(vPanel);
    fBjpBlockList.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return fBjpBlockList;
  }

  private JComponent getMessageDisplayToolBar() {
    JToolBar toolbarPanel = new JToolBar();
    toolbarPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20,
            RasterConstants.RASTER_SIZE));
    toolbarPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    // A fixed, non-floatable toolbar laid out left to right.
    toolbarPanel.setFloatable(false);
    toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));

    fBtClearButton = new RolloverButton(ImageScaleUtil.getInstance()
            .getScaleIcon("Clear.gif",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
    fBtClearButton.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtClearButton);

    fBtInsertSpecialCharacter = new RolloverButton("\u00b0C");

    fBtInsertSpecialCharacter.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtInsertSpecialCharacter);

    fBtInsertBarButton = new RolloverButton(ImageScaleUtil.getInstance()
            .getScaleIcon("Bar.gif",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
    fBtInsertBarButton.setBackground(toolbarPanel.getBackground());
    // The alignments nudge the icon buttons to line up vertically with the text buttons.
    fBtInsertBarButton.setAlignmentY(0.4f);
    toolbarPanel.add(fBtInsertBarButton);

    fBtInsertAIButton = new RolloverButton(" AI");
    fBtInsertAIButton.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtInsertAIButton);

    fBtInsertIONameButton = new RolloverButton(ImageScaleUtil.getInstance()
            .getScaleIcon("IOname.gif",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
    fBtInsertIONameButton.setBackground(toolbarPanel.getBackground());
    fBtInsertIONameButton.setAlignmentY(0.45f);
    toolbarPanel.add(fBtInsertIONameButton);

    fBtInsertSymbolButton = new RolloverButton("Symbol");
    fBtInsertSymbolButton.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtInsertSymbolButton);

    fBtScaleTime = new RolloverButton("00:00");
    fBtScaleTime.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtScaleTime);

    fBtEditorButton = new RolloverButton("Edit manually");
    fBtEditorButton.setBackground(toolbarPanel.getBackground());
    toolbarPanel.add(fBtEditorButton);

    return toolbarPanel;
  }

  private void initListeners() {
    // Listener of block list
    fLstBlockList.addListSelectionListener(new BlockListSelectionListener());

    ParameterItemSelectionListener parameterItemSelectionListener =
            new ParameterItemSelectionListener();
    fLstParameterItemList.addListSelectionListener(parameterItemSelectionListener);
    fLstMessageInternParameterItemList.addListSelectionListener(parameterItemSelectionListener);

    // double click inserts the selected parameter
    MouseListener doubleClickListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.getClickCount() == 2) {
          insertParameterItemIntoDisplay();
        }
      }
    };
    fLstMessageInternParameterItemList.addMouseListener(doubleClickListener);
    fLstParameterItemList.addMouseListener(doubleClickListener);

    fBtInsertParameterItemButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertParameterItemIntoDisplay();
      }
    });

    fBtInsertBarButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertBarIntoDisplay();
      }
    });

    // delete displayed parameters
    fBtClearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Deletes the selected cells, or only the focused cell when nothing is selected. With
        // neither, nothing happens.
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

    // update the label when the insertMode changes
    fLogoDisplay.addPropertyChangeListener("insertMode",
            new PropertyChangeListener() {
              @Override
              public void propertyChange(PropertyChangeEvent evt) {
                setOverwriteInsertLabel();
              }
            });

    fBtInsertSpecialCharacter.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showInsertSpecialCharacterPopup();
      }
    });

    fBtInsertAIButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertAIIntoDisplay();
      }
    });

    fBtInsertIONameButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertNameIntoDisplay();
      }
    });

    fBtInsertSymbolButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertSymbolIntoDisplay();
      }
    });

    // double click on the insert/overwrite label toggles the mode
    fOverwriteInsertLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // Toggling fires the "insertMode" property change, which updates the label through the
          // listener above.
          fLogoDisplay.setInsertMode(!fLogoDisplay.isInsertMode());
        }
      }
    });

    fBtEditorButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showEditor();
      }
    });

    fBtScaleTime.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        insertScaleTimeIntoDisplay();
      }
    });

    fBtMessageMenu.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        LogoError dlg = new LogoError(
                null,
                "dialog.parameter.message.gotoMessageMenuSaveCancel",
                "Do you want to save you changes on this message?",
                JOptionPane.QUESTION_MESSAGE,
                LogoError.YES_NO_CANCEL);
        // Result 1 cancels and changes nothing. Result 2 stores first. Any other result goes on
        // without storing. In both latter cases the hosting dialog closes, and the active editor
        // opens the global message settings.
        int ret = dlg.display();
        if (ret == 1) {
          return;
        }
        if (ret == 2) {
          storeFieldContents();
        }
        closeMessagePanel();
        LogoComfort editor = (LogoComfort) Application.getInstance().getActiveMDIManager()
                .getActiveTopLevelView().getEditor();
        editor.editMessageGlobalSetting();
      }
    });
  }

  /**
   * Walks up the parent chain and disposes the first SplittedDlg found. If the panel is not inside
   * one, nothing closes.
   */
  private void closeMessagePanel() {
    for (Container c = this.getParent(); c != null; c = c.getParent()) {
      if (c instanceof SplittedDlg) {
        ((SplittedDlg) c).dispose();
        break;
      }
    }
  }

  /**
   * Works only with RTF models. The editor receives the display's current model, and on OK only a
   * repaint follows, so any edits must already be in that model.
   */
  private void showEditor() {
    if (!(fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF)) {
      return;
    }

    MessageEditorPanel editorPanel =
            new MessageEditorPanel((MessageParameterDisplayModelRTF) fLogoDisplay.getModel());
    editorPanel.setfNeedPaintLine(fLogoDisplay.isNeedPaintLineForTD());

    SplittedDlg dialog =
            SplittedDlg.create(
                    Application.getInstance().getApplicationSurface().getWindow(),
                    editorPanel,
                    ControlPanel.OK_CANCEL);
    dialog.show();

    if (dialog.getControlPanel().getResult() == ControlPanel.OK) {
      fLogoDisplay.repaint();
    }
  }

  /**
   * The popup needs a Window owner; if the button is not yet inside one, it returns without
   * showing anything. The window and its content are built only once.
   */
  protected void showInsertSpecialCharacterPopup() {
    if (fInsertSpecialCharacterPopupWindow == null) {
      Window window =
              (Window) SwingUtilities.getAncestorOfClass(Window.class, fBtInsertSpecialCharacter);

      if (window == null) {
        return;
      }
      fInsertSpecialCharacterPopupWindow = new PopupWindow(window);
      ((JComponent) fInsertSpecialCharacterPopupWindow.getContentPane())
              .setBorder(BorderFactory.createLineBorder(Color.BLACK));
      fInsertSpecialCharacterPopupWindow.getContentPane().add(fInsertSpecialCharactersPanel);

    }

    // The panel is given a width of 100 before its preferred size is read. The popup then opens
    // just under the button, 5 pixels larger than the panel in each direction.
    fInsertSpecialCharactersPanel.setSize(100, 10);
    fInsertSpecialCharacterPopupWindow.setSize(fInsertSpecialCharactersPanel.getPreferredSize());
    fInsertSpecialCharacterPopupWindow.pack();
    fInsertSpecialCharacterPopupWindow.show(fBtInsertSpecialCharacter, new Rectangle(0,
            fBtInsertSpecialCharacter.getSize().height, fInsertSpecialCharactersPanel.getSize().width + 5,
            fInsertSpecialCharactersPanel.getSize().height + 5));

  }

  /**
   * The label is enabled while the display is in overwrite mode.
   */
  private void setOverwriteInsertLabel() {
    fOverwriteInsertLabel.setEnabled(!fLogoDisplay.isInsertMode());
  }

  /**
   * Inserts the currently selected parameter in the param list, to the currently selected cell of the display.
   */
  protected void insertParameterItemIntoDisplay() {
    // If both lists somehow have a selection, the public list wins because it is checked second.
    // With neither, nothing is inserted.
    ParameterItem parameterItem = null;
    if (fLstMessageInternParameterItemList.getSelectedValue() != null) {
      parameterItem = (ParameterItem) fLstMessageInternParameterItemList.getSelectedValue();
    }
    if (fLstParameterItemList.getSelectedValue() != null) {
      parameterItem = (ParameterItem) fLstParameterItemList.getSelectedValue();
    }

    if (parameterItem == null) {
      return;
    }

    // check if current item exceed the max allowed item in one message
    if (fLogoDisplay.getModel() instanceof MessageParameterDisplayModelRTF) {
      if (!((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
              .checkElementRestriction(parameterItem)) {
        notifyExceedMaxCountError(parameterItem);
        return;
      }
    }

    boolean inserted = fLogoDisplay.getModel().setElementAt(parameterItem,
            fLogoDisplay.getFocusPosition());
    // A refused position shows a warning for the plain model. For other models it opens the manual
    // edit panel with the item, so the user can place it elsewhere.
    if (!inserted) {
      if (fLogoDisplay.getModel() instanceof MessageParameterDisplayModelPlain) {
        LogoError message = new LogoError(this,
                "dialog.parameter.message.insertionNotAllowed",
                "Insertion is not allowed on the current position.",
                JOptionPane.WARNING_MESSAGE);
        message.display();
      } else {
        fLogoDisplay.showManualEditPanel(false, null, parameterItem, null);
      }
    }
  }

  /**
   * Creates and displays an error message of element count excess.
   *
   * @param displayElement
   */
  private void notifyExceedMaxCountError(DisplayElement displayElement) {
    // Checks the limit again and shows a warning with the limit's language key and the maximum
    // count. getErrorString never returns null, so the warning appears whenever the limit is
    // exceeded.
    MessageParameterDisplayModelRTF model = (MessageParameterDisplayModelRTF) fLogoDisplay
            .getModel();
    boolean lessThanMax = model.checkElementRestriction(displayElement);
    String errString = null;
    if (!lessThanMax) {
      errString = getErrorString(displayElement);
    }
    if (errString != null) {
      LogoError message = new LogoError(this,
              errString,
              "Exceed count restriction in one message text.",
              JOptionPane.WARNING_MESSAGE);
      message.setAdditionalInformation(model.getMaxItemCount(displayElement));
      message.display();
    }
  }

  /**
   * Gets the suitable error message string according to the Class of input DisplayElement
   * <p>
   * Input must not be null
   *
   * @param displayElement
   * @return the language key of the error message
   */
  private String getErrorString(DisplayElement displayElement) {
    // Builds "ExccedMaxCountError." plus the element's type string and keeps the part from the
    // first dot. The suffix then picks the language key: a type string ending in
    // "RTFMaxBarGraphItem" gives the bar key. Unrecognised types fall through to the literal
    // "Unkown reason".
    String errString = null;
    errString = "ExccedMaxCountError."
            + MessageUtils.getDisplayElementTypeString(displayElement);
    String elementType = errString.substring(errString.indexOf('.'));

    if (elementType.endsWith("RTFMaxMessageParameterItem")) {
      errString = "dialog.parameter.message.countInTextErrParam";
    } else if (elementType.endsWith("RTFMaxDataTimeItem")) {
      errString = "dialog.parameter.message.countInTextErrDateTime";
    } else if (elementType.endsWith("RTFMaxBarGraphItem")) {
      errString = "dialog.parameter.message.countInTextErrBar";
    } else if (elementType.endsWith("RTFMaxAIFilterItem")) {
      errString = "dialog.parameter.message.countInTextErrAI";
    } else if (elementType.endsWith("RTFMaxIOStatusItem")) {
      errString = "dialog.parameter.message.countInTextErrIO";
    } else {
      errString = "Unkown reason";
    }

    return errString;
  }

  protected void insertAIIntoDisplay() {
    WiringDiagram wd = ((MessageParameter) getParameterReference()).getBlock()
            .getWiringDiagram();
    // If the wiring diagram lists no candidates, an error is shown and nothing is created.
    Object[] aiList = wd.getBlockNumberList(11, 2);
    if (aiList.length == 0) {
      LogoError message = new LogoError(this,
              "dialog.parameter.message.setAIError",
              "No AI in the user program",
              JOptionPane.ERROR_MESSAGE);
      message.display();
      return;
    }

    // Built with number 0 first so the element limit can be checked before the user is asked to
    // choose.
    AIDisplayElement aiDisp = new AIDisplayElement(((MessageParameter) getParameterReference())
            .getBlock().getWiringDiagram(), 0);

    // check validate here
    if (!((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
            .checkElementRestriction(aiDisp)) {
      notifyExceedMaxCountError(aiDisp);
      return;
    }

    Object ret = JOptionPane.showInputDialog(null,
            Language.getString("dialog.parameter.message.setAIContents",
                    "AI number?"),
            Language.getString("dialog.parameter.message.setAITitle", "Select AI"),
            JOptionPane.QUESTION_MESSAGE,
            null,
            aiList,
            aiList[0]);
    if (ret == null) {
      return;
    }

    try {
      // The first two characters of the chosen entry are dropped and the rest parsed; for example
      // "ab12" gives 12. A parse failure or a non-String choice ends the insert silently.
      int AINumber = Integer.parseInt(((String) ret).substring(2));
      aiDisp.setAINumber(AINumber);
    } catch (Exception e) {
      return;
    }

    boolean inserted = fLogoDisplay.getModel().setElementAt(aiDisp,
            fLogoDisplay.getFocusPosition());
    // A refused position opens the manual edit panel with the element rather than dropping it.
    if (!inserted) {
      fLogoDisplay.showManualEditPanel(false, null, aiDisp, null);
    }
  }

  protected void insertNameIntoDisplay() {
    // Asks for a free I/O-name ID, excluding IDs already used by I/O-name elements in both slots'
    // grids. -1 means none is free. The warning then shows the manager's maximum as its option
    // text and the hardware's total limit as additional information.
    int nameID = getMessageManager().getFreeID(MessageLineRTF.STATUS_NAME_IO_ID,
            ((MessageParameter) getParameterReference()).getBlock(),
            getCurrentlyUsedIDs(IONameDisplayElement.class));
    String[] options = {String.valueOf(getMessageManager().getMaxIDResource(
            MessageLineRTF.STATUS_NAME_IO_ID))};
    if (nameID == -1) {
      LogoError message = new LogoError(this,
              "dialog.parameter.message.ioNameNotAvailable",
              "The maximum number of I/O status name items is %.",
              JOptionPane.WARNING_MESSAGE,
              options);
      message.setAdditionalInformation(getMessageManager().getWiringDiagram().getHardware()
              .getIntProperty("RTFMaxIOStatusItemTotal"));
      message.display();
      return;
    }

    System.out.println("nameID: " + nameID);

    IONameDisplayElement nameDisp =
            new IONameDisplayElement(((MessageParameter) getParameterReference()).getBlock()
                    .getWiringDiagram(), nameID, -1, -1);

    // check validate here
    if (!((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
            .checkElementRestriction(nameDisp)) {
      notifyExceedMaxCountError(nameDisp);
      return;
    }

    // default I/O names
    nameDisp.setNameByte(0, new int[]{'O', 'F', 'F'});
    nameDisp.setNameByte(1, new int[]{'O', 'N'});
    nameDisp.setCharSet(fLogoDisplay.getModel().getCharSet());

    IONameSettingPanel ioPanel = new IONameSettingPanel(fLogoDisplay, nameDisp,
            ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram());
    SplittedDlg dialog = SplittedDlg.create(
            Application.getInstance().getApplicationSurface().getWindow(),
            ioPanel, ControlPanel.OK_CANCEL);
    dialog.show();
    // Cancelling the dialog, or leaving the element's number at -1, aborts without inserting.
    if (dialog.getControlPanel().getResult() != ControlPanel.OK
            || nameDisp.getNumber() == -1) {
      return;
    }

    boolean inserted = fLogoDisplay.getModel().setElementAt(nameDisp,
            fLogoDisplay.getFocusPosition());
    if (!inserted) {
      fLogoDisplay.showManualEditPanel(false, dialog, nameDisp, null);
    }
  }

  protected void insertSymbolIntoDisplay() {

    // Symbols are offered in the character set of the shown slot. The reused panel is switched
    // over when the slot's character set differs from the last one.
    int charset = getMsgGlobalInfo().getSelectedCharSet(fPanelTextID);
    if (fSymbolPanel == null) {
      fCellsTransferable = new LogoDisplay.CellsTransferable();
      fSymbolPanel = new SymbolInsertPanel(fLogoDisplay, charset,
              fCellsTransferable);
    } else if (charset != fSymbolPanel.getCharset()) {
      fSymbolPanel.setCharset(charset);
    }

    SplittedDlg sDialog = SplittedDlg.create(
            Application.getInstance().getApplicationSurface().getWindow(),
            fSymbolPanel,
            ControlPanel.OK_CLOSE);
    sDialog.show();
    if (sDialog.getControlPanel().getResult() != ControlPanel.OK) {
      return;
    }

    // Pastes the cells the symbol panel wrote into fCellsTransferable at the focus position. On a
    // conflict, result 0 of the OK/cancel question opens the full editor with those cells as its
    // clipboard content.
    boolean inserted = fLogoDisplay.getModel().paste(fCellsTransferable,
            fLogoDisplay.getFocusPosition());
    if (!inserted) {
      LogoError dialog = new LogoError(null,
              "dialog.logdisplay.conflictOccure",
              "Position conflict with another message text element.\n Edit manually?",
              JOptionPane.INFORMATION_MESSAGE,
              LogoError.OK_CANCEL);

      if (dialog.display() == 0) {
        MessageEditorPanel editorPanel = new MessageEditorPanel(
                (MessageParameterDisplayModelRTF) fLogoDisplay.getModel());
        editorPanel.setClipboardContent(fCellsTransferable);
        SplittedDlg panel = SplittedDlg.create(
                Application.getInstance().getApplicationSurface().getWindow(),
                editorPanel, ControlPanel.OK_CANCEL);
        panel.show();

        if (panel.getControlPanel().getResult() == ControlPanel.OK) {
          fLogoDisplay.repaint();
        }
      }
    }

  }

  /**
   * Opens the setting dialog for inserting a new bar display element into the display.
   */
  protected void insertBarIntoDisplay() {
    BarDisplayElement bar = null;
    // Gets a free bar ID, excluding IDs used by bars in both slots. -1 stops with an error.
    int barID = getMessageManager().getFreeID(MessageLineRTF.BAR_ID,
            ((MessageParameter) getParameterReference()).getBlock(),
            getCurrentlyUsedIDs(BarDisplayElement.class));
    if (barID == -1) {
      LogoError message = new LogoError(this,
              "dialog.parameter.message.barNotAvailable", "Max bar item is 32.",
              JOptionPane.ERROR_MESSAGE);
      message.display();
      return;
    }

    bar = new BarDisplayElement(barID, null, 0, 1, 1000, 0);

    // check validate here
    if (!((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
            .checkElementRestriction(bar)) {
      notifyExceedMaxCountError(bar);
      return;
    }

    // This method does not insert the bar itself. The setting panel receives the display and,
    // through setDialog, the dialog hosting it. A panel with no usable value source stops early
    // with notifyNoActualValue.
    BarDisplaySettingPanel barDisplaySettingPanel = new BarDisplaySettingPanel(
            false, fLogoDisplay, bar,
            ((MessageParameter) getParameterReference()).getBlock().getWiringDiagram());

    if (!barDisplaySettingPanel.isAvailable()) {
      notifyNoActualValue();
      return;
    }

    SplittedDlg dialog = SplittedDlg.create(
            Application.getInstance().getApplicationSurface().getWindow(),
            barDisplaySettingPanel, ControlPanel.OK_CANCEL);
    barDisplaySettingPanel
            .setDialog(dialog);
    dialog.show();
  }

  /**
   * gives notification to the user that the block does not contain a actual value
   */
  private void notifyNoActualValue() {
    LogoError message = new LogoError(this,
            "dialog.parameter.message.setBarError",
            "No block contains actual value in the user program",
            JOptionPane.ERROR_MESSAGE);
    message.display();
  }

  /**
   * Inserts a scale time display element into the display.
   */
  private void insertScaleTimeIntoDisplay() {
    // Checks the element limit first, then whether any value source exists. Insertion needs OK and
    // a chosen parameter item; a refused position opens the manual edit panel.
    ScaleTimeDisplayElement scale = new ScaleTimeDisplayElement();

    // check validate here
    if (!((MessageParameterDisplayModelRTF) fLogoDisplay.getModel())
            .checkElementRestriction(scale)) {
      notifyExceedMaxCountError(scale);
      return;
    }

    WiringDiagram wd = ((MessageParameter) getParameterReference())
            .getBlock().getWiringDiagram();
    ScaleTimeSettingPanel panel = new ScaleTimeSettingPanel(wd, scale);

    if (!panel.isAvailable()) {
      notifyNoActualValue();
      return;
    }

    SplittedDlg dialog = SplittedDlg.create(
            Application.getInstance().getApplicationSurface().getWindow(),
            panel, ControlPanel.OK_CANCEL);
    dialog.show();
    if (dialog.getControlPanel().getResult() != ControlPanel.OK || scale.getParameterItem() == null) {
      return;
    }

    boolean inserted = fLogoDisplay.getModel().setElementAt(scale, fLogoDisplay.getFocusPosition());
    if (!inserted) {
      fLogoDisplay.showManualEditPanel(false, dialog, scale, null);
    }
  }

  /**
   * Returns the IDs currently used by display elements of the given class in all message texts
   *
   * @param type - Element Class
   * @return a list of ID's
   */
  private Vector getCurrentlyUsedIDs(Class type) {
    // Scans every cell of the active model of each live slot and keeps IDs of elements whose class
    // is exactly the given one; subclasses do not count. Example: a bar with ID 3 in slot 0 and
    // one with ID 5 in slot 1 give [3, 5]. fSettingInfo is built only under generation 2 and
    // above.
    Vector ret = new Vector();
    DisplayElement dispElement = null;

    for (int index = 0; index < fSettingInfo.length; index++) {
      if (fSettingInfo[index] != null) {
        CharsetDisplayModel model =
                fSettingInfo[index].displayModels[fSettingInfo[index].showDest == 2 ? 1 : 0];
        for (int i = 0; i < model.getDisplayDimension().width; i++) {
          for (int j = 0; j < model.getDisplayDimension().height; j++) {
            dispElement = model.getElementAt(new Point(i, j));
            if (dispElement != null && dispElement.getClass() == type) {
              ret.addElement(((MessageResource) dispElement).getID());
            }
          }
        }
      }
    }

    return ret;
  }

  private void initDragAndDrop() {
    // Every press on a list starts a copy-drag through its ParameterItemTransferHandler, which
    // decides from the current selection what, if anything, is exported.
    fLstParameterItemList.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {
        TransferHandler th = fLstParameterItemList.getTransferHandler();
        th.exportAsDrag(fLstParameterItemList, me, TransferHandler.COPY);
      }
    });
    fLstMessageInternParameterItemList.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent me) {
        TransferHandler th = fLstMessageInternParameterItemList.getTransferHandler();
        th.exportAsDrag(fLstMessageInternParameterItemList, me, TransferHandler.COPY);
      }
    });

    fLstParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
    fLstMessageInternParameterItemList.setTransferHandler(new ParameterItemTransferHandler());
    // The display accepts dropped items and can itself be a drag source.
    fLogoDisplay.setDropEnabled(true);
    fLogoDisplay.setDragEnabled(true);
  }

  @Override
  public void loadFieldContents() {
    super.loadFieldContents();

    MessageParameter parameter = (MessageParameter) getParameterReference();
    Hardware currentHardware = parameter.getBlock().getWiringDiagram().getHardware();

    WiringDiagram wd = parameter.getBlock().getWiringDiagram();

    // The block list holds every block that is not inside a macro and has public parameter items,
    // sorted by block number.
    Enumeration blockEnum = wd.getBlocks().elements();
    Vector<Block> blocks = new Vector<Block>();
    while (blockEnum.hasMoreElements()) {
      Block block = (Block) blockEnum.nextElement();
      if (wd.getMacroBlock(block) != null) {
        continue;
      }
      BlockParameter blockParameter = block.getParameter();
      if (blockParameter == null || blockParameter.getParameterItems()
              .getPublicParameterItemList().isEmpty()) {
        continue;
      }

      blocks.addElement(block);
    }

    Collections.sort(blocks, new BlockByNumberComparator());
    fLstBlockList.setListData(blocks);
    blockSearchTextFiled.applySearchListener(blocks, fLstBlockList);

    setPriorityValues();
    fChBoReceipt.setSelected(parameter.isReceipt());
    // Receipt is editable only when the hardware reports "messageBlockWithReceipt"; the stored
    // value is shown either way.
    fChBoReceipt.setEnabled(currentHardware.supports("messageBlockWithReceipt"));

    // The special-character button appears only when the hardware reports
    // "mixedMessageTextAndParameter".
    fBtInsertSpecialCharacter.setVisible(currentHardware.supports("mixedMessageTextAndParameter"));

    fillPrivateParameterList();

    if (fLstMessageInternParameterItemList.getModel().getSize() == 0) {
      fLstMessageInternParameterItemList.setVisible(false);
    }

    setOverwriteInsertLabel();

    int generation = getMessageManager().getMessageGeneration();
    if (generation >= 2) {
      // The parameter's current text ID selects the shown slot. Each slot gets settings and its
      // text's ID when the parameter has that text. Otherwise the slot is disabled and reserves a
      // free text ID, which newOrDeleteText later needs to create it.
      fPanelTextID = parameter.getCurrentTextID();
      fCurrentlyCharacterSet[fPanelTextID].setSelected(true);

      fTextID = new int[2];
      fSettingInfo = new ControlsSettingInfo[2];
      for (int i = 0; i < 2; i++) {
        if (parameter.getMessageRTF(i) != null) {
          fSettingInfo[i] = new ControlsSettingInfo(parameter, i);
          fTextID[i] = parameter.getMessageRTF(i).getTextID();
          fChkCharSetEnabled[i].setSelected(true);
        } else {
          fCurrentlyCharacterSet[i].setEnabled(false);
          fTextID[i] = getMessageManager().getFreeMessageTextID();
          fChkCharSetEnabled[i].setSelected(false);
        }
      }
      // The shown slot is expected to have a text, since its settings are restored here without a
      // null check.
      fSettingInfo[fPanelTextID].setControlsStatus();

      fChkPrintDetail.setSelected(parameter.getParameterTextMode());
    } else {
      // plain message text: start with a plain display model
      fDisplayModel = new MessageParameterDisplayModelPlain(parameter);
      fLogoDisplay.setModel(fDisplayModel);

      // The new-style message button appears only when the hardware reports "supportAsiaLanguage".
      fBtMessageMenu.setVisible(currentHardware.supports("supportAsiaLanguage"));
    }

    // one button per special character; drawable line characters only if supported by the hardware
    Iterator specialCharsIterator = MessageUtils.getSpecialCharactersTable().keySet().iterator();
    while (specialCharsIterator.hasNext()) {
      Integer specialCharacterCode = (Integer) specialCharsIterator.next();
      // Codes 224 to 228 are drawable characters and are left out when the hardware lacks
      // "supportDrawableBlock". Each remaining entry of the table becomes one popup button.
      if (!currentHardware.supports("supportDrawableBlock")
              && specialCharacterCode.intValue() >= 224
              && specialCharacterCode.intValue() <= 228) {
        continue;
      }

      String displayedText = (String) MessageUtils.getSpecialCharactersTable().get(
              specialCharacterCode);
      InsertSpecialCharacterButton button = new InsertSpecialCharacterButton(displayedText,
              specialCharacterCode.intValue());
      fInsertSpecialCharactersPanel.add(button);
      // On Linux the buttons use a scaled bold DejaVu Sans at size 10.
      if ((System.getProperty("os.name").toLowerCase().indexOf("linux") > -1)) {
        button.setFont(FontScaleUtil.getScaleFont("DejaVu Sans", Font.BOLD, 10));
      }

    }
  }

  public JPanel getParameterPanel() {
    return fParameterPanel;
  }

  @Override
  public Dimension getPreferredSize() {
    // Fixed at 49 by 30 raster units, whichever layout was built.
    return new Dimension(RasterConstants.RASTER_SIZE * 49, RasterConstants.RASTER_SIZE * 30);
  }

  /**
   * Looked up through the parameter's block and wiring diagram on every call, never cached.
   */
  private MessageManager getMessageManager() {
    MessageParameter parameter = (MessageParameter) getParameterReference();
    return parameter.getBlock().getWiringDiagram().getMessageManager();
  }

  /**
   * Like getMessageManager, this goes through the parameter's wiring diagram on each call; it
   * supplies the character set selected for each slot.
   */
  private MessageGlobalInfo getMsgGlobalInfo() {
    MessageParameter parameter = (MessageParameter) getParameterReference();
    return parameter.getBlock().getWiringDiagram().getMessageGlobalInfo();
  }
}
