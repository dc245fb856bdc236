package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel.BlockSelectionListener;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * a shortcut panel for block selection
 */
public class CompactBlockSelectionPanel extends JPanel implements DocumentListener, ListSelectionListener {

  protected boolean fBlockNumbersVisible = false;

  protected JTextField fShortcutTextfield;

  /**
   * the left-hand list of available blocks
   */
  protected JList fBlockList;

  /**
   * the right-hand list of inputs of the selected block
   */
  protected JList fConnectorList;

  protected JPanel fConnectorListContainer;

  protected BlockVerifier fBlockVerifier;

  protected ConnectorVerifier fConnectorVerifier;

  protected List fBlocks;

  protected JTextArea remindInfo;
  
  private LogoDrawing fLogoDrawing;

  /**
   * a list of BlockSelectionListeners.
   */
  protected List fBlockSelectionListeners;

  /**
   * Creates a panel listing all blocks of the given block group.
   */
  public CompactBlockSelectionPanel(BlockGroup blockGroup) {
    // Components must exist before filling, because fillBlockList writes into fBlockList.
    // fLogoDrawing is still null here, so the list gets the renderer without a drawing.
    initComponents();
    setConnectorsVisible(false);
    createBlockList(blockGroup);
    // An empty shortcut text matches every block, so all blocks that pass the verifier are listed
    // at first.
    fillBlockList(fShortcutTextfield.getText());
  }
  
  public CompactBlockSelectionPanel(List blocks) {
    // Must be set before initComponents, because the block list renderer is built from it there.
    fBlockNumbersVisible = true;
    initComponents();
    fBlocks = blocks;
    // This list is shown unfiltered and without the verifier until requestFocus or a text change
    // runs fillBlockList.
    fBlockList.setModel(new DefaultComboBoxModel(blocks.toArray()));
  }
  
  public CompactBlockSelectionPanel(LogoDrawing logodrawing){
	fBlockNumbersVisible = true;
	// fLogoDrawing must be assigned before initComponents, because the renderer choice there
	// depends on it being non-null.
	fBlocks = logodrawing.getWiringDiagram().getBlocks();
	fLogoDrawing = logodrawing;
    initComponents();
    fBlockList.setModel(new DefaultComboBoxModel(fBlocks.toArray()));
  }
  
  public CompactBlockSelectionPanel(Vector blocks, LogoDrawing logodrawing){
	fBlockNumbersVisible = true;
	fBlocks = blocks;
	fLogoDrawing = logodrawing;
    initComponents();
    fBlockList.setModel(new DefaultComboBoxModel(blocks.toArray()));
  }

  /** 
   * This method is called from within the constructor to
   * initialize the form.
   */

  private void initComponents() {
    setLayout(new BorderLayout());
    // the shortcut textfield
    fShortcutTextfield = new JTextField();
    remindInfo = new JTextArea();
    remindInfo.setLineWrap(true);
    remindInfo.setWrapStyleWord(true);
    remindInfo.setEditable(false);
    remindInfo.setBackground(getBackground());
    remindInfo.setFont(getFont());
    // the block list
    fBlockList = new JList();
    fBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fBlockList.addListSelectionListener(new BlockListSelectionListener());
    fBlockList.setBackground(IconTextTooltip.WARNING);
    fBlockList.addListSelectionListener(this);
    BlockListCellRenderer bListCellRend;
	if (fLogoDrawing !=null){
	   bListCellRend = new BlockListCellRenderer(fBlockNumbersVisible , fLogoDrawing);
	}else{
	   bListCellRend = new BlockListCellRenderer(fBlockNumbersVisible);				
	}
	fBlockList.setCellRenderer(bListCellRend);
    // refilter the lists whenever the shortcut text changes
    fShortcutTextfield.getDocument().addDocumentListener(this);
    JPanel titlePanel = new JPanel(new BorderLayout());
    titlePanel.add(remindInfo,BorderLayout.NORTH);
    titlePanel.add(fShortcutTextfield,BorderLayout.CENTER);
    add(titlePanel, BorderLayout.NORTH);
    add(new JScrollPane(fBlockList), BorderLayout.CENTER);
    // key bindings
    fShortcutTextfield.registerKeyboardAction(new AbstractAction() {
    
      public void actionPerformed(ActionEvent e) {
        // Down arrow goes to the block list while the caret is in the block part of the text, and
        // to the connector list once it is past the first space. Example: with "and in", caret 2
        // goes to blocks and caret 5 goes to connectors.
        int firstSpaceIdx = fShortcutTextfield.getText().indexOf(' ');
        int caretPos = fShortcutTextfield.getCaretPosition();
        if ((firstSpaceIdx == -1) || (caretPos <= firstSpaceIdx)) {
          fBlockList.requestFocus();
        } else {
          // move focus to connector list
          fConnectorList.requestFocus();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), WHEN_IN_FOCUSED_WINDOW);

    // the right-hand side parameter list
    fConnectorListContainer = new JPanel(new BorderLayout());
    // The connector column is three raster cells wide and three high.
    fConnectorListContainer.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.RASTER_SIZE * 3));
    add(fConnectorListContainer, BorderLayout.EAST);
    fConnectorList = new JList();
    fConnectorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fConnectorList.setMinimumSize(new Dimension(100, 0));
    fConnectorList.setBackground(new Color(226, 255, 229));
    fConnectorList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    fConnectorList.setCellRenderer(new ParameterListCellRenderer());
    fConnectorListContainer.add(Box.createHorizontalStrut(30), BorderLayout.NORTH);
    fConnectorListContainer.add(new JScrollPane(fConnectorList), BorderLayout.CENTER);
  }

  private void createBlockList(BlockGroup blockGroup) {
    fBlocks = new ArrayList(30);
    addBlockGroup(fBlocks, blockGroup);
  }

  /**
   * adds all blocks of the given group to the list, descending into
   * non-empty sub groups
   */
  private void addBlockGroup(List blocks, BlockGroup blockGroup) {
    // Groups are flattened recursively and empty sub groups are skipped. Every other element is
    // added as is and must be a Block, because fillBlockList casts each entry.
    for (Iterator iter = blockGroup.getBlocks().iterator(); iter.hasNext();) {
      Object elem = iter.next();
      if (elem instanceof BlockGroup) {
        if (((BlockGroup)elem).getElementCount() > 0) addBlockGroup(blocks, (BlockGroup)elem);
      } else {
        blocks.add(elem);
      }
    }
  }

  /**
   * fill the block list according to the given block alisNamee<br>
   * if the alisNamee starts with an asterisk all blocks containing
   * the alisNamee are listed.
   *
   * @param blockAlisNamee
   * the name of the to-be-listed blocks
   *
   */
  private void fillBlockList(String blockAlisNamee) {
    // The filter is the lowercased text before the first space. Example: "*and in1" gives "*and",
    // and the rest is left for the connector filter.
    String ldBlockAlisNamee = blockAlisNamee.toLowerCase();
    // only use the part before the first space
    int firstSpaceIndex = blockAlisNamee.indexOf(' ');
    if (firstSpaceIndex != -1) {
      ldBlockAlisNamee = blockAlisNamee.toLowerCase().substring(0, firstSpaceIndex).toLowerCase();
    }
    DefaultComboBoxModel listModel = new DefaultComboBoxModel();
    for (Iterator iter = fBlocks.iterator(); iter.hasNext();) {
      Block block = (Block)iter.next();
      // verify block
      if ((fBlockVerifier != null) && !fBlockVerifier.isBlockValid(block))
        continue;
      // A leading "*" switches from prefix match to substring match on the rest. A lone "*" or
      // empty text therefore matches every block.
      if (blockAlisNamee.startsWith("*")) {
        if (block.getLocalizedName(fBlockNumbersVisible).toLowerCase().indexOf(ldBlockAlisNamee.substring(1)) != -1) {
          listModel.addElement(block);
        }
      } else if (block.getLocalizedName(fBlockNumbersVisible).toLowerCase().startsWith(ldBlockAlisNamee)) {
        listModel.addElement(block);
      }
    }
    // selection of the new list and fill the parameter list
    fBlockList.setModel(listModel);
    // Only a non-empty result gets a selection. The first block is selected so that the connector
    // list follows it.
    if (listModel.getSize() > 0) {
      fBlockList.setSelectedIndex(0);
      fillConnectorList((Block)fBlockList.getSelectedValue());
    }
  }

  /**
   * Select all so that typing replaces the old filter, then refilter so a changed verifier takes
   * effect.
   */
  public void requestFocus() {
    fShortcutTextfield.requestFocus();
    fShortcutTextfield.selectAll();
    fillBlockList(fShortcutTextfield.getText());
  }

  /**
   * A fixed preferred size, independent of the number of blocks.
   */
  public Dimension getPreferredSize() {
    return new Dimension(150, 200);
  }

  /**
   * Attribute changes leave the text unchanged, so there is nothing to refilter.
   */
  public void changedUpdate(DocumentEvent e) {
  }

  public void insertUpdate(DocumentEvent e) {
    fillBlockList(fShortcutTextfield.getText());
  }

  public void removeUpdate(DocumentEvent e) {
    fillBlockList(fShortcutTextfield.getText());
  }

  /** 
   * registers the listener
   * @param l
   */
  public void addBlockSelectionListener(BlockSelectionListener l) {
    // Adding the same listener twice has no effect.
    if (!getBlockSelectionListeners().contains(l)) {
      fBlockSelectionListeners.add(l);
    }
  }

  /**
   * Returns the {@link #fBlockSelectionListeners}.
   * @return {@link #fBlockSelectionListeners}
   */
  public List getBlockSelectionListeners() {
    // The list is created lazily on first access.
    if (fBlockSelectionListeners == null) {
      fBlockSelectionListeners = new ArrayList(3);
    }
    return fBlockSelectionListeners;
  }

  public Block getSelectedBlock() {
    return (Block)fBlockList.getSelectedValue();
  }
  
  public BlockConnector getSelectedConnector(){
	  return (BlockConnector)fConnectorList.getSelectedValue();
  }

  protected void fireSelectionGainedEvent(Block selectedBlock) {
    if (!getBlockSelectionListeners().isEmpty()) {
      List l;
      synchronized (this) {
        // copy is needed because structure
        // may be changed while iterating through this listeners list
        // (e.g. in bsl.selectionLost())
        l = new ArrayList(getBlockSelectionListeners());
      }
      for (int i = 0; i < l.size(); i++) {
        BlockSelectionListener bsl = (BlockSelectionListener)l.get(i);
        bsl.selectionGained(selectedBlock);
      }
    }
  }

  /**
   * A listener that throws PropertyVetoException stops dispatch, and the remaining listeners are
   * not notified.
   */
  protected void fireSelectionLostEvent(Block selectedBlock) throws PropertyVetoException {
    if (!getBlockSelectionListeners().isEmpty()) {
      List l;
      synchronized (this) {
        // copy is needed because structure
        // may be changed while iterating through this listeners list
        // (e.g. in bsl.selectionLost())
        l = new ArrayList(getBlockSelectionListeners());
      }
      for (int i = 0; i < l.size(); i++) {
        BlockSelectionListener bsl = (BlockSelectionListener)l.get(i);
        bsl.selectionLost(selectedBlock);
      }
    }
  }

  /**
   * removes the listener
   * @param l
   */
  public void removeBlockSelectionListener(BlockSelectionListener l) {
    getBlockSelectionListeners().remove(l);
  }

  /**
   * The panel's own selection handler does nothing. Connector refilling is done by
   * BlockListSelectionListener.
   */
  public void valueChanged(ListSelectionEvent e) {}

  /**
   * The connector filter is the text after the first space, lowercased on both sides. Example:
   * "and in" gives "in". With no space it is "", which matches all connectors. A null block yields
   * an empty list.
   */
  private void fillConnectorList(Block block) {
    String paraBlockAlisNamee = "";
    // only use the part beyond the first space
    int firstSpaceIndex = fShortcutTextfield.getText().indexOf(' ');
    if (firstSpaceIndex != -1) {
      paraBlockAlisNamee = fShortcutTextfield.getText().substring(firstSpaceIndex + 1);
    }
    DefaultComboBoxModel parameterListModel = new DefaultComboBoxModel();
    if (block != null) {
      for (int i = 0; i < block.getInConnectorCount(); i++) {
        // A connector is listed only if it passes the verifier (when one is set) and its name
        // starts with the filter.
        if (((fConnectorVerifier == null) || fConnectorVerifier.isConnectorValid(block.getInConnector(i))) &&
          // allow filtering
          block.getInConnector(i).getName().toLowerCase().startsWith(paraBlockAlisNamee.toLowerCase())) {
          parameterListModel.addElement(block.getInConnector(i));
        }
      }
    }
    fConnectorList.setModel(parameterListModel);
    // select the first parameter if there is any
    if (parameterListModel.getSize() > 0)
      fConnectorList.setSelectedIndex(0);
  }

  public boolean isConnectorsVisible() {
    return fConnectorListContainer.isVisible();
  }

  public void setConnectorsVisible(boolean visible) {
    fConnectorListContainer.setVisible(visible);
  }

  public JList getBlockList() {
    return fBlockList;
  }

  public JList getConnectorList() {
    return fConnectorList;
  }

  //---ListCellRenderer---

  /**
   * the parameter list cell renderer
   */
  private class ParameterListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof BlockConnector) {
        BlockConnector blockConnector = (BlockConnector)value;
        // Connectors show their name. Any other value keeps the default renderer text.
        setText(blockConnector.getName());
      }
      return this;
    }
  }

  //-----blockList listeners----------

  /**
   * block connector list based on block list selection
   */
  private class BlockListSelectionListener implements ListSelectionListener {

    /**
     * A cleared selection passes null, which empties the connector list.
     */
    public void valueChanged(ListSelectionEvent e){
      Object selectedValue = fBlockList.getSelectedValue();
      fillConnectorList((Block)selectedValue);
    } 
  }

  /**
   * @return Returns the BlockVerifier.
   */
  public BlockVerifier getBlockVerifier() {
    return fBlockVerifier;
  }

  /**
   * @param blockVerifier The blockVerifier to set.
   */
  public void setBlockVerifier(BlockVerifier blockVerifier) {
    fBlockVerifier = blockVerifier;
  }

  /**
   * verifies blocks
   */
  public interface BlockVerifier {

    /**
     * returns whether the given block is valid to be listed
     * @param block
     * @return whether the given block is valid to be listed
     */
    public boolean isBlockValid(Block block);
  }

  /**
   * @return Returns the connectorVerifier.
   */
  public ConnectorVerifier getConnectorVerifier() {
    return fConnectorVerifier;
  }

  /**
   * @param connectorVerifier The connectorVerifier to set.
   */
  public void setConnectorVerifier(ConnectorVerifier connectorVerifier) {
    fConnectorVerifier = connectorVerifier;
  }

  /**
   * verifies connectors
   */
  public interface ConnectorVerifier {

    /**
     * returns whether the given eingang|ausgang is valid to be connected
     * @param blockConnector
     * @return whether the given eingang|ausgang is valid to be connected
     */
    public boolean isConnectorValid(BlockConnector blockConnector);
  }
  
  /**
   * The hint appears in the read-only text area above the shortcut field.
   */
  public void setRemidInfo(String hint){
	  remindInfo.setText(hint);
  }

}
