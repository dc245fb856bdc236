package DE.allevel.ad.logo.dialog;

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
import javax.swing.JComponent;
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
 * A panel for the selection of a block by name and its parameter by number.
 * 
 */
public 	class CompactBlockSelectionPanel extends JPanel
	implements DocumentListener, ListSelectionListener {

	/**
	 * Keeps the connector list in step with the selected block.
	 */
	private class BlockListSelectionListener implements ListSelectionListener {
		/**
		 * Make sure the parameter list is updated when the block selection
		 * changes.
		 * 
		 * @param e
		 *			The <code>ListSelectionEvent</code> triggered when the
		 *			selection of the block list changed.
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Null when the selection is cleared; fillConnectorList then leaves the connector list
			// empty.
			Object selectedValue = fBlockList.getSelectedValue();
			fillConnectorList((Block)selectedValue);
		}
	}
	
	/**
	 * List cell renderer for the parameter list.
	 */
	private class ParameterListCellRenderer extends DefaultListCellRenderer {

		/**
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(
		 *		javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets the default text and colors. For connectors only the text
			// is replaced by the name.
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			//show the name of the connector
			if(value instanceof BlockConnector) {
				BlockConnector blockConnector = (BlockConnector)value;
				setText(blockConnector.getName());
			}
			return this;
		}
	}
	
	/**
	 * if true, block numbers are visible in the block list.
	 */
	protected boolean fBlockNumbersVisible = false;

	/**
	 * Text field where the name of the block can be typed in.
	 */
	protected JTextField fShortcutTextfield;

	/**
	 * List box with the block list ordered by prefix names.
	 */
	protected JList fBlockList;

	/**
	 * The list of parameters of the selected block.
	 */
	protected JList fConnectorList;

	protected JPanel fConnectorListContainer;

	/**
	 * The current block verifier.
	 */
	protected BlockVerifier fBlockVerifier;

	/**
	 * The current connector verifier.
	 */
	protected ConnectorVerifier fConnectorVerifier;

	/**
	 * A list of blocks that will be displayed.
	 */
	protected List fBlocks;

	/** A label to remind the user about the function of this panel */
	protected JTextArea remindInfo;

	/**
	 * The drawing in which the selection contained in this panel is conducted
	 * currently.
	 */
	private LogoDrawing fLogoDrawing;

	/** The listeners that are interested in selection changes. */
	protected List fBlockSelectionListeners;

	/**
	 * Create a new instance.
	 * 
	 * @param blockGroup
	 *            The group containing the blocks that should be displayed.
	 */
	public CompactBlockSelectionPanel(BlockGroup blockGroup) {
		// Order matters here. initComponents creates the text field and lists, createBlockList
		// fills fBlocks, and only then can fillBlockList run. Only this constructor hides the
		// connector list.
		initComponents();
		setConnectorsVisible(false);
		createBlockList(blockGroup);
		fillBlockList(fShortcutTextfield.getText());
	}

	/**
	 * Default constructor.
	 * 
	 * @param blocks
	 *            A list of blocks that will be displayed.
	 */
	public CompactBlockSelectionPanel(List blocks) {
		// Must be set before initComponents, because the cell renderer is created there with this
		// flag.
		fBlockNumbersVisible = true;
		initComponents();
		fBlocks = blocks;
		// The model shows all blocks unfiltered. Filtering by text and verifier starts with the
		// first call to fillBlockList.
		fBlockList.setModel(new DefaultComboBoxModel(blocks.toArray()));
	}

    /**
     * Default constructor.
     *
     * @param drawing
     *            The drawing in which the selection contained in this panel is conducted.
     */
    public CompactBlockSelectionPanel (LogoDrawing drawing) {
        fBlockNumbersVisible = true;
        fBlocks = drawing.getWiringDiagram().getBlocks();
        // Assigned before initComponents so the renderer is built with the drawing. The List
        // constructor leaves it null.
        fLogoDrawing = drawing;
        initComponents();
		fBlockList.setModel(new DefaultComboBoxModel(fBlocks.toArray()));
    }

	/**
	 * Default constructor.
	 * 
	 * @param blocks
	 *            A list of blocks that will be displayed.
	 * @param drawing
	 *            The drawing in which the selection contained in this panel is
	 *            conducted currently.
	 */
	public CompactBlockSelectionPanel(Vector blocks, LogoDrawing drawing) {
		fBlockNumbersVisible = true;
		fBlocks = blocks;
		fLogoDrawing = drawing;
		initComponents();
		fBlockList.setModel(new DefaultComboBoxModel(fBlocks.toArray()));
	}

	/**
	 * Initialize the components.
	 * 
	 */
	private void initComponents() {
		setLayout(new BorderLayout());

		fShortcutTextfield = new JTextField();
		remindInfo = new JTextArea();
		remindInfo.setLineWrap(true);
		remindInfo.setWrapStyleWord(true);
		remindInfo.setEditable(false);
		remindInfo.setBackground(getBackground());
		remindInfo.setFont(getFont());

		fBlockList = new JList();
		fBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fBlockList.addListSelectionListener(new BlockListSelectionListener());
		fBlockList.setBackground(IconTextTooltip.WARNING);
		fBlockList.addListSelectionListener(this);
		BlockListCellRenderer blockListCellRenderer = null;
		if (fLogoDrawing != null) {
			blockListCellRenderer = new BlockListCellRenderer(
					fBlockNumbersVisible, fLogoDrawing);
		} else {
			blockListCellRenderer = new BlockListCellRenderer(
					fBlockNumbersVisible);
		}
		fBlockList.setCellRenderer(blockListCellRenderer);

		fShortcutTextfield.getDocument().addDocumentListener(this);
		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.add(remindInfo, BorderLayout.NORTH);
		titlePanel.add(fShortcutTextfield, BorderLayout.CENTER);
		add(titlePanel, BorderLayout.NORTH);
		add(new JScrollPane(fBlockList), BorderLayout.CENTER);
		//we want to handle the down arrow by ourselves
		fShortcutTextfield.registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				//go to the connector list if the caret is behind the delimiter, otherwise to the block list
				int delimiterPosition = fShortcutTextfield.getText().indexOf(' ');
				int caretPosition = fShortcutTextfield.getCaretPosition();
				if(delimiterPosition != -1 && caretPosition > delimiterPosition) {
					fConnectorList.requestFocus();
				} else {
					fBlockList.requestFocus();
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
		JComponent.WHEN_IN_FOCUSED_WINDOW);

		fConnectorListContainer = new JPanel (new BorderLayout()); 
		add(fConnectorListContainer, BorderLayout.EAST);
		
		fConnectorList = new JList();
		fConnectorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fConnectorList.setMinimumSize(new Dimension(100, 0));
		fConnectorList.setBackground(new Color(226, 255, 229));
		fConnectorList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		fConnectorList.setCellRenderer(new ParameterListCellRenderer());
		// The 30 pixel strut keeps the container's preferred width at least 30 pixels even when
		// the connector list is empty.
		fConnectorListContainer.add(Box.createHorizontalStrut(30), BorderLayout.NORTH);  
		fConnectorListContainer.add(fConnectorList, BorderLayout.CENTER);
	}

	/**
	 * Create the block list as an ordered list of blocks
	 * 
	 * @param blockGroup
	 *            The group from which the block list will be created.
	 */
	private void createBlockList(BlockGroup blockGroup) {
		// 30 is only the initial capacity.
		fBlocks = new ArrayList(30);
		addBlockGroup(fBlocks, blockGroup);
	}

	/**
	 * Adds recursively the blocks of this group that are not empty block groups
	 * to the specified list.
	 * 
	 * @param blockList
	 *            The block list to which the blocks will be added.
	 * @param blockGroup
	 *            The group from which the blocks will be added.
	 */
	private void addBlockGroup(List blockList, BlockGroup blockGroup) {
		// Flattens nested groups depth-first, keeping their order. Groups themselves are never
		// added, and empty groups are skipped.
		for (Iterator blockGroupIterator = blockGroup.getBlocks().iterator(); blockGroupIterator
				.hasNext();) {
			Object block = blockGroupIterator.next();
			if (block instanceof BlockGroup) {
				if (((BlockGroup) block).getElementCount() > 0) {
					addBlockGroup(blockList, (BlockGroup) block);
				}
			} else {
				blockList.add(block);
			}
		}
	}	
	
	/**
	 * Filters the blocks case-insensitively by the text up to the first space. The rest of the
	 * text filters connectors. A leading "*" matches anywhere in the name instead of at the start,
	 * so "*time 1" keeps blocks whose name contains "time". Empty text, or "*" alone, keeps every
	 * block the verifier accepts.
	 */
	private void fillBlockList(String prefix) {
		String blockPrefix = prefix.toLowerCase();
		int dividerIndex = prefix.indexOf(' ');
		if(dividerIndex != -1) {
			blockPrefix = prefix.toLowerCase().substring(0, dividerIndex).toLowerCase();
		}
		DefaultComboBoxModel listModel = new DefaultComboBoxModel();
		for (Iterator blockIterator = fBlocks.iterator(); blockIterator
				.hasNext();) {
			Block block = (Block) blockIterator.next();
			// Without a verifier every block is accepted.
			if (fBlockVerifier != null
					&& !fBlockVerifier.isBlockValid(block)) {
				continue;
			}
			if (prefix.startsWith("*")) {
				if (block.getLocalizedName(
						fBlockNumbersVisible).toLowerCase().indexOf(
						blockPrefix.substring(1)) != -1) {
					listModel.addElement(block);
				}
			} else {
				if (block.getLocalizedName(
						fBlockNumbersVisible).toLowerCase().startsWith(
						blockPrefix)) {
					listModel.addElement(block);
				}
			}
		}
		fBlockList.setModel(listModel);
		// On an empty result nothing is selected and the connector list is not refilled here.
		if(listModel.getSize() > 0) {
			fBlockList.setSelectedIndex(0);
			// Refills the connectors for the first block so they follow the text after the space.
			fillConnectorList((Block)fBlockList.getSelectedValue());
		}
	}

	/**
	 * Puts the focus on the text field and selects the entire content of the
	 * text field.
	 * 
	 * @see java.awt.Component#requestFocus()
	 */
	public void requestFocus() {		
		// Refills the list on every focus request, so verifier changes take effect. selectAll lets
		// the next keystroke replace the old text.
		fShortcutTextfield.requestFocus();	
		fShortcutTextfield.selectAll();
		fillBlockList(fShortcutTextfield.getText());
	}

	/**
	 * Returns (150, 200)
	 * 
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
	    // A fixed preferred size, independent of the list contents.
	    return new Dimension(150, 200);
	}

	/**
	 * Empty method necessary to implement the <code>DocumentListener</code>
	 * interface.
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		// Every insertion and removal refilters both lists.
		fillBlockList(fShortcutTextfield.getText());
	}

	/**
	 * Refills the block list with the current content of the text field.
	 * 
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e) {
		fillBlockList(fShortcutTextfield.getText());
	}

	public void addBlockSelectionListener(BlockSelectionPanel.BlockSelectionListener l) {
		// A listener already present, by equals, is not added twice.
		if (!getBlockSelectionListeners().contains(l)) {
			getBlockSelectionListeners().add(l);
		}
	}

	public List getBlockSelectionListeners() {
		if (fBlockSelectionListeners == null) {
			fBlockSelectionListeners = new ArrayList(3);
		}
		return fBlockSelectionListeners;
	}

	public Block getSelectedBlock() {
		return (Block) fBlockList.getSelectedValue();
	}	

	public BlockConnector getSelectedConnector() {
		return (BlockConnector) fConnectorList.getSelectedValue();
	}	
	
	protected void fireSelectionGainedEvent(Block selectedBlock) {
		if (!getBlockSelectionListeners().isEmpty()) {
			List l;
			// Dispatches from a copy so a listener may add or remove listeners during dispatch.
			synchronized (this) {
				l = new ArrayList(getBlockSelectionListeners());
			}
			for (int i = 0; i < l.size(); i++) {
				BlockSelectionPanel.BlockSelectionListener bsl = (BlockSelectionPanel.BlockSelectionListener) l.get(i);
				bsl.selectionGained(selectedBlock);
			}
		}
	}

	protected void fireSelectionLostEvent(Block selectedBlock)
			throws PropertyVetoException {
		if (!getBlockSelectionListeners().isEmpty()) {
			List l;
			synchronized (this) {
				l = new ArrayList(getBlockSelectionListeners());
			}
			for (int i = 0; i < l.size(); i++) {
				BlockSelectionPanel.BlockSelectionListener bsl = (BlockSelectionPanel.BlockSelectionListener) l.get(i);
				// If a listener vetoes, the exception ends the loop and later listeners are not
				// notified.
				bsl.selectionLost(selectedBlock);
			}
		}
	}	
	
	public void removeBlockSelectionListener(BlockSelectionPanel.BlockSelectionListener l) {
		getBlockSelectionListeners().remove(l);
	}

	/**
	 * Empty method necessary to implement the
	 * <code>ListSelectionListener</code> interface.
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
	}	

	/**
	 * Put all parameters of the specified block into the parameter list that
	 * match the parameter number of the shortcut textfield.
	 * 
	 * @param block
	 *            The block from that the parameter list will be filled.
	 */
	private void fillConnectorList(Block block) {
		// The prefix is the text after the first space, so "b1 i" gives "i". With no space the
		// prefix is empty and every input connector passes. Only input connectors are ever listed.
		String parameterPrefix = "";
		int delimiterIndex = fShortcutTextfield.getText().indexOf(' ');
		if(delimiterIndex != -1) {
			parameterPrefix = fShortcutTextfield.getText().substring(delimiterIndex+1);
		}
		DefaultComboBoxModel parameterListModel = new DefaultComboBoxModel();
		if(block != null) {
			for(int i=0; i<block.getInConnectorCount(); i++) {
				if (fConnectorVerifier != null && !fConnectorVerifier.isConnectorValid(block.getInConnector(i))) {
					continue;
				}
				if(block.getInConnector(i).getName().toLowerCase().startsWith(parameterPrefix.toLowerCase())) {
					parameterListModel.addElement(block.getInConnector(i));
				}
			}
		}
		fConnectorList.setModel(parameterListModel);
		//select the first connector if there is any
		if(parameterListModel.getSize() > 0) {
			// Preselecting the first match lets getSelectedConnector return it without a click.
			fConnectorList.setSelectedIndex(0);
		}
	}

	public boolean isConnectorsVisible() {
		return fConnectorListContainer.isVisible();
	}

	public void setConnectorsVisible(boolean connectorsVisible) {
		fConnectorListContainer.setVisible(connectorsVisible);
	}

	public JList getBlockList() {
		return fBlockList;
	}

	public JList getConnectorList() {
		return fConnectorList;
	}

	/**
	 * Returns the current block verifier.
	 * 
	 * @return The current block verifier.
	 */
	public BlockVerifier getBlockVerifier() {
		return fBlockVerifier;
	}

	/**
	 * Sets a new block verifier.
	 * 
	 * @param blockVerifier
	 *            The new block verifier.
	 */
	public void setBlockVerifier(BlockVerifier blockVerifier) {
		// Takes effect on the next refill; the current list is not refiltered.
		fBlockVerifier = blockVerifier;
	}

	/**
	 * Returns the current connector verifier.
	 * 
	 * @return The current connector verifier.
	 */
	public ConnectorVerifier getConnectorVerifier() {
		return fConnectorVerifier;
	}

	/**
	 * Sets a new connector verifier. 
	 * 
	 * @param connectorVerifier
	 *            The new connector verifier.
	 */
	public void setConnectorVerifier(ConnectorVerifier connectorVerifier) {
		// Takes effect on the next connector refill; the current list is not refiltered.
		fConnectorVerifier = connectorVerifier;
	}

	/**
	 * Add information regarding the current operation to this panel.
	 * 
	 * @param text The information that will be set.
	 */
	public void setRemidInfo(String text) {
		remindInfo.setText(text);
	}

	/**
	 * Interface for a listener that can reject a block upon selection.
	 */
	public interface BlockVerifier {
		/**
		 * Returns true is the block is valid and can be written to a LOGO!
		 * 
		 * @param block
		 *            The block that will be verified.
		 * @return false if the block is invalid, true if it is valid.
		 */
		public boolean isBlockValid(Block block);
	}	
	
	/**
	 * Interface for a listener that can reject a connector upon selection.
	 */
	public interface ConnectorVerifier {
		/**
		 * Returns true is the connector is valid and can be written to a LOGO!
		 * 
		 * @param connector
		 *            The connector that will be verified.
		 * @return false if the connector is invalid, true if it is valid.
		 */
		public boolean isConnectorValid(BlockConnector connector);
	}	
	
}
