/*
 * Lets the user pick a block, and optionally one of its input connectors, by typing a shortcut.
 * Every edit of the text field rebuilds the block list from fBlocks. The text before the first
 * space filters blocks by their localized name, and the text after it filters the inputs of the
 * selected block shown in the connector column. A change of block selection refills the connector
 * list through BlockListSelectionListener. Optional verifiers drop blocks or connectors before the
 * text filter is applied, and the fire methods notify registered BlockSelectionListeners.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;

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

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Kompaktes Auswahlpanel für Blöcke und deren Eingänge
 */
public class CompactBlockSelectionPanel extends JPanel
        implements DocumentListener, ListSelectionListener {

    /**
     * Renders connectors by their name only. Other values keep the default text set by the
     * superclass.
     */
    private static class ParameterListCellRenderer extends DefaultListCellRenderer {
        private final CompactBlockSelectionPanel panel;

        private ParameterListCellRenderer(CompactBlockSelectionPanel panel) {
            this.panel = panel;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof BlockConnector) {
                BlockConnector blockConnector = (BlockConnector) value;
                // render
                setText(blockConnector.getName());
            }
            return this;
        }
    }

    /**
     * Shortcut Textfeld für die Autovervollständigung
     */
    protected JTextField fShortcutTextfield;

    /**
     * Passed to the block renderer and to getLocalizedName, so it changes both what is shown and
     * what the shortcut is matched against. It must be set before initComponents, because the
     * renderer receives it there.
     */
    protected boolean fBlockNumbersVisible = false;

    /**
     * Anzeigeliste der Blöcke
     */
    protected JList fBlockList;
    /**
     * Lists those input connectors of the selected block that pass the connector verifier and the
     * typed connector prefix.
     */
    protected JList fConnectorList;
    /**
     * Holds the connector list. setConnectorsVisible toggles this container, not the list itself.
     */
    protected JPanel fConnectorListContainer;
    /**
     * Null means every block is accepted. When it is set, rejected blocks never reach the list.
     */
    protected BlockVerifier fBlockVerifier;
    protected ConnectorVerifier fConnectorVerifier;


    /**
     * Liste der Blöcke zum Anzeigen
     */
    protected List fBlocks;

    /**
     * Registrierte BlockSelectionListener
     */
    protected List fBlockSelectionListeners;

    /**
     * Ein neues CompactBlockSelectionPanel anlegen.
     * @param blockGroup Block-Liste zum Anzeigen, die Blöcke muessen bereits sortiert sein.
     */
    public CompactBlockSelectionPanel(BlockGroup blockGroup) {
        super();

        initComponents();
        // Connectors start hidden here. The group is flattened into fBlocks before fillBlockList
        // runs, because filtering iterates fBlocks.
        setConnectorsVisible(false);
        createBlockList(blockGroup);
        fillBlockList(fShortcutTextfield.getText());
    }

    public CompactBlockSelectionPanel(List blocks) {
        super();
        // Set before initComponents so the block renderer is created with numbers shown. This
        // constructor leaves the connector column visible.
        fBlockNumbersVisible = true;
        initComponents();
        // fBlocks refers to the caller's list itself.
        fBlocks = blocks;
        // The list shows all given blocks, unfiltered and unverified, until the text changes or
        // requestFocus refills it.
        fBlockList.setModel(new DefaultComboBoxModel(blocks.toArray()));
    }


    /**
     * Generiert die GUI des Dialogs
     */
    private void initComponents() {
        setLayout(new BorderLayout());

        fShortcutTextfield = new JTextField();

        fBlockList = new JList();
        fBlockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Two selection listeners are registered. This one refills the connector list; the panel's
        // own valueChanged does nothing.
        fBlockList.addListSelectionListener(new BlockListSelectionListener());

        fBlockList.setBackground(IconTextTooltip.WARNING);
        fBlockList.addListSelectionListener(this);
        fBlockList.setCellRenderer(new BlockListCellRenderer(fBlockNumbersVisible));

        fShortcutTextfield.getDocument().addDocumentListener(this);

        add(fShortcutTextfield, BorderLayout.NORTH);
        add(new JScrollPane(fBlockList), BorderLayout.CENTER);

        // setup keyboard
        fShortcutTextfield.registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Down arrow moves focus according to where the caret stands. For the text "and i"
                // the space is at 3 and a caret at 5 lies after it, so the connector list gets
                // focus. With no space, or with the caret before it, the block list gets focus.
                int delimiterPosition = fShortcutTextfield.getText().indexOf(' ');
                int caretPosition = fShortcutTextfield.getCaretPosition();
                if (delimiterPosition != -1 && (caretPosition > delimiterPosition)) {
                    fConnectorList.requestFocus();
                } else {
                    fBlockList.requestFocus();
                }

            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), WHEN_IN_FOCUSED_WINDOW);

        fConnectorListContainer = new JPanel(new BorderLayout());
        add(fConnectorListContainer, BorderLayout.EAST);

        fConnectorList = new JList();
        fConnectorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fConnectorList.setMinimumSize(new Dimension(100, 0));
        fConnectorList.setBackground(new Color(226, 255, 229));
        fConnectorList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        fConnectorList.setCellRenderer(new ParameterListCellRenderer(this));

        // The 30-pixel horizontal strut gives the connector column a preferred width of at least
        // 30 pixels.
        fConnectorListContainer.add(Box.createHorizontalStrut(30), BorderLayout.NORTH);
        fConnectorListContainer.add(fConnectorList, BorderLayout.CENTER);
    }

    /**
     * Aus der vorhandenen BlockGroup eine eindimensionale List extrahieren und
     * in der internen Liste ablegen.
     */
    private void createBlockList(BlockGroup blockGroup) {
        fBlocks = new ArrayList(30);
        addBlockGroup(fBlocks, blockGroup);
    }

    /**
     * Rekurives einfuegen der Blöcke in die interne Liste
     * @param blockList die interne Bloecke-Liste
     * @param blockGroup die BlockGroup aus der die Bloecke rekusriv in die interne Liste eingefuegt werden sollen.
     */
    private void addBlockGroup(List blockList, BlockGroup blockGroup) {
        Iterator blockGroupIterator = blockGroup.getBlocks().iterator();

        while (blockGroupIterator.hasNext()) {
            Object block = blockGroupIterator.next();

            // Nested groups are walked depth-first and groups without elements are skipped. The
            // flat list therefore keeps the group order and holds only non-group entries.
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
     * Leert die Anzeigeliste und fuellt sie
     * erneut mit den passenden Bloecken
     * @param blockShortcut Kuerzel der anzuzeigenden Bloecke
     */
    private void fillBlockList(String blockShortcut) {
        // Matching ignores case, since both the prefix and each localized name are lower-cased.
        String blockPrefix = blockShortcut.toLowerCase();

        // das komplette Kuerzel nehmen
        int dividerIndex = blockShortcut.indexOf(' ');
        // Only the text before the first space selects blocks. The rest is the connector prefix
        // that fillConnectorList reads.
        if (dividerIndex != -1) {
            // nur den Teil vor der Trennung nehmen
            blockPrefix = blockShortcut.toLowerCase().substring(0, dividerIndex).toLowerCase();
        }

        DefaultComboBoxModel listModel = new DefaultComboBoxModel();

        Iterator blockIterator = fBlocks.iterator();
        while (blockIterator.hasNext()) {
            Block block = (Block) blockIterator.next();
            // Blocks rejected by the verifier are dropped before any name test.
            if (fBlockVerifier != null && !fBlockVerifier.isBlockValid(block)) {
                continue;
            }
            // A leading asterisk switches from prefix search to substring search. For "*add in"
            // the prefix is "*add", the asterisk is cut off, and every block whose name contains
            // "add" is listed. A lone "*" lists every valid block.
            if (blockShortcut.startsWith("*")) {
                if (block.getLocalizedName(fBlockNumbersVisible).toLowerCase().indexOf(blockPrefix.substring(1)) != -1) {
                    listModel.addElement(block);
                }
            } else if (block.getLocalizedName(fBlockNumbersVisible).toLowerCase().startsWith(blockPrefix)) {
                listModel.addElement(block);
            }
        }
        fBlockList.setModel(listModel);
        // The first match is selected and its connectors are filled. With no match, the new empty
        // model leaves nothing selected.
        if (listModel.getSize() > 0) {
            fBlockList.setSelectedIndex(0);
            fillConnectorList((Block) fBlockList.getSelectedValue());
        }
    }

    /**
     * Den Focus auf das Panel setzen
     */
    public void requestFocus() {
        // Selecting all the text makes the next keystroke replace the shortcut. The list is
        // rebuilt so it reflects the current text and verifiers.
        this.fShortcutTextfield.requestFocus();
        this.fShortcutTextfield.selectAll();
        fillBlockList(this.fShortcutTextfield.getText());
    }

    /**
     * PreferredSize ueberschreiben
     */
    public Dimension getPreferredSize() {
        // Fixed size, whatever the content.
        return new Dimension(150, 200);
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Each insertion or deletion rebuilds the block list and the connector list from scratch.
     */
    public void insertUpdate(DocumentEvent e) {
        fillBlockList(fShortcutTextfield.getText());
    }

    public void removeUpdate(DocumentEvent e) {
        fillBlockList(fShortcutTextfield.getText());
    }

    public void addBlockSelectionListener(BlockSelectionPanel.BlockSelectionListener l) {
        // A listener already registered is not added twice. The list itself is created lazily
        // through the getter.
        if (!getBlockSelectionListeners().contains(l)) {
            fBlockSelectionListeners.add(l);
        }
    }

    /**
     * Getter der aktuellen Liste von BlockSelectionListenern
     * @return Liste der aktuellen BlockSelectionlistener
     */
    public List getBlockSelectionListeners() {
        // Created on first use, so adding, removing and firing work before any listener is
        // registered.
        if (fBlockSelectionListeners == null) {
            fBlockSelectionListeners = new ArrayList(3);
        }
        return fBlockSelectionListeners;
    }

    /**
     * ermittelt das selektierte Block aus der List
     * @return das ausgewaehlte Block aus der BlockList
     */
    public Block getSelectedBlock() {
        return (Block) fBlockList.getSelectedValue();
    }

    /**
     * ermittelt das ausgewaehlte Connector aus der ConnectorList
     * @return Das aktuelle selektierte COnnector
     */
    public BlockConnector getSelectedConnector() {
        return (BlockConnector) fConnectorList.getSelectedValue();
    }

    /**
     * Ein Selection Event an alle BlockSelectionListener versenden.
     * @param selectedBlock das selektierte Block
     */
    protected void fireSelectionGainedEvent(Block selectedBlock) {
        if (getBlockSelectionListeners().isEmpty()) {
            return;
        }

        List l;
        synchronized (this) {
            // Dispatch runs on a copy taken under the panel's lock, so a listener that adds or
            // removes listeners during its callback does not disturb the loop.
            l = new ArrayList(getBlockSelectionListeners());
        }

        for (int i = 0; i < l.size(); i++) {
            BlockSelectionPanel.BlockSelectionListener bsl = (BlockSelectionPanel.BlockSelectionListener) l.get(i);
            bsl.selectionGained(selectedBlock);
        }
    }

    /**
     * Ein UnSelection Event an alle BlockSelectionListener versenden.
     * @param selectedBlock das unselektierte Block
     */
    protected void fireSelectionLostEvent(Block selectedBlock) throws PropertyVetoException {
        if (getBlockSelectionListeners().isEmpty()) {
            return;
        }

        List l;
        synchronized (this) {
            l = new ArrayList(getBlockSelectionListeners());
        }

        for (int i = 0; i < l.size(); i++) {
            BlockSelectionPanel.BlockSelectionListener bsl = (BlockSelectionPanel.BlockSelectionListener) l.get(i);
            // A PropertyVetoException thrown by a listener ends the loop and reaches the caller,
            // and later listeners are not notified.
            bsl.selectionLost(selectedBlock);
        }

    }

    public void removeBlockSelectionListener(BlockSelectionPanel.BlockSelectionListener l) {
        getBlockSelectionListeners().remove(l);
    }

    /**
     * Does nothing; connector updates come from BlockListSelectionListener.
     */
    public void valueChanged(ListSelectionEvent e) {
    }


    private void fillConnectorList(Block block) {
        String parameterPrefix = "";

        // The connector prefix is read directly from the text field, so this works both from
        // fillBlockList and from a selection change. For "and i" the prefix is "i". With no space
        // it is empty, and every valid input matches.
        int delimiterIndex = this.fShortcutTextfield.getText().indexOf(' ');
        if (delimiterIndex != -1) {
            // steht hinter der Trennung. Also direkt in der List weitermachen
            parameterPrefix = this.fShortcutTextfield.getText().substring(delimiterIndex + 1);
        }

        DefaultComboBoxModel parameterListModel = new DefaultComboBoxModel();
        // A null block, as when the selection is cleared, yields an empty connector list.
        if (block != null) {
            for (int i = 0; i < block.getInConnectorCount(); i++) {
                // Without a verifier every connector passes to the name test, which also ignores
                // case.
                if ((fConnectorVerifier == null || fConnectorVerifier.isConnectorValid(block.getInConnector(i)))) {
                    if (block.getInConnector(i).getName().toLowerCase().startsWith(parameterPrefix.toLowerCase())) {
                        parameterListModel.addElement(block.getInConnector(i));
                    }
                }
            }
        }

        this.fConnectorList.setModel(parameterListModel);
        if (parameterListModel.getSize() > 0) {
            fConnectorList.setSelectedIndex(0);
        }
    }

    private class BlockListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Runs on every selection change, including those made by fillBlockList.
            Object value = fBlockList.getSelectedValue();
            fillConnectorList((Block) value);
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

    public BlockVerifier getBlockVerifier() {
        return fBlockVerifier;
    }

    public void setBlockVerifier(BlockVerifier blockVerifier) {
        fBlockVerifier = blockVerifier;
    }

    public ConnectorVerifier getConnectorVerifier() {
        return fConnectorVerifier;
    }

    public void setConnectorVerifier(ConnectorVerifier connectorVerifier) {
        fConnectorVerifier = connectorVerifier;
    }

    public interface BlockVerifier {
        boolean isBlockValid(Block block);
    }

    public interface ConnectorVerifier {
        boolean isConnectorValid(BlockConnector blockConnector);
    }
}
