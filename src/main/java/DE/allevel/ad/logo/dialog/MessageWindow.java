/*
 * Shows the messages of a running simulation or online test in a non-resizable dialog placed near
 * the bottom right of the screen, with one tabbed panel per charset and destination (BM, and from
 * message generation 2 on also TD) held in card layouts. A factory picks the online-test or
 * simulation subclass; startSimulation then registers the window as parameter-set listener and
 * starts each panel. After each interpreter cycle, interpreterCycleFinished switches the charset
 * cards, lets the subclass update the panels, recomputes visibility and repaints at a throttled
 * rate. Each panel keeps one tab per related message block in priority order and moves a single
 * shared message display into the selected tab. endSimulation hides the window and unregisters the
 * listeners again.
 */
package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.comp.MessageDisplay;
import DE.allevel.ad.logo.dialog.comp.MessageReceiptListener;
import DE.allevel.ad.logo.dialog.comp.OnlineTestMessageDisplay;
import DE.allevel.ad.logo.dialog.comp.SimulationMessageDisplay;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ScreenUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.action.EditBlockPropertiesAction;
import DE.allevel.ad.pdraw.action.GotoBlockAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents a window for invoked Logo messages in a simulation.
 * It shows invoked Logo messages overlapping on the bottom right in a screen.
 * It manages showing, updating visualization and repaint of a Logo display image.
 */
public abstract class MessageWindow extends JDialog implements MessageReceiptListener,
        ParameterSetListener {

    /**
     * Card-layout holders for the BM and TD message panels, with one card per charset. The TD
     * holder is created only for message generation 2 or later and stays null otherwise, which
     * setVisible tests for.
     */
    private JPanel         fBMPanel;
    private JPanel         fTDPanel;
    /**
     * Radio-button panels for picking the BM and TD charset by hand, created only for generation 2
     * or later. setActiveCharset reads them when no marker decides the charset, and writes the
     * active charset back to them each cycle.
     */
    private CharsetSelectionPanel fBMCharsetPanel;
    private CharsetSelectionPanel fTDCharsetPanel;

    // Message panels, one per charset and destination.
    protected SingleMessagePanel[] fMessagePanels;

    // Where messages are stored.
    protected MessageManager fMessageManager;

    /**
     * Builds and places the window. fEditor and fIsOnlineTest must be set before initialize,
     * because initialize disables the charset radios for an online test and the panels read the
     * flag later. pack comes before positioning; the window is not shown here, since visibility is
     * decided per interpreter cycle.
     */
    public static MessageWindow createMessageWindow(Editor editor, MessageManager msgMan, boolean isOnlineTest) {
        MessageWindow messageWindow = null;
        // createSpecificWindow replaces the null with a new subclass instance, or throws
        // IllegalArgumentException when the editor's window is neither a JDialog nor a JFrame.
        messageWindow = createSpecificWindow(editor, messageWindow, isOnlineTest);

        messageWindow.fEditor = editor;
        messageWindow.fIsOnlineTest = isOnlineTest;
        messageWindow.initialize(editor, msgMan);
        messageWindow.pack();

        // Place the window at the bottom right corner of the screen
        // that contains the center of the parent window.
        Window w = editor.getApplicationSurface().getWindow();
        // The parent's center point selects the screen, so a parent spanning two monitors places
        // the messages on the monitor that contains its middle.
        Point rightBottomPoint = new Point(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);

        Rectangle s = ScreenUtil.getCurrentScreenNoInsertBounds(rightBottomPoint);
        if (s != null) {
            // The offsets are fixed multiples of the raster size, 34 units left of the right edge
            // and 16 above the bottom, and do not depend on the packed window size.
            messageWindow.setLocation(s.x + s.width - (RasterConstants.RASTER_SIZE * 34), s.y + s.height	- (RasterConstants.RASTER_SIZE * 16));

        } else {
            // Without a matching screen the default screen size is used with the same offsets from
            // its bottom right corner; getScreenSize does not subtract insets.
            Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
            messageWindow.setLocation(ss.width - (RasterConstants.RASTER_SIZE * 34), ss.height	- (RasterConstants.RASTER_SIZE * 16));
        }
        return messageWindow;
    }

    /**
     * Chooses the online-test or the simulation subclass and passes the editor's window as owner
     * through the matching JDialog or JFrame constructor; the messageWindow argument is only
     * overwritten and returned.
     */
    protected static MessageWindow createSpecificWindow(Editor editor,
            MessageWindow messageWindow, boolean isOnlineTest) {
        Window w = editor.getApplicationSurface().getWindow();
        if (isOnlineTest) {
            if (w instanceof JDialog) {
                messageWindow = new OnlineTestMessageWindow((JDialog) w);
            } else if (w instanceof JFrame) {
                messageWindow = new OnlineTestMessageWindow((JFrame) w);
            } else {
                throw new IllegalArgumentException("Parent of a MessageWindow must be a JDialog or JFrame.");
            }
            return messageWindow;
        }

        if (w instanceof JDialog) {
            messageWindow = new SimulationMessageWindow((JDialog) w);
        } else if (w instanceof JFrame) {
            messageWindow = new SimulationMessageWindow((JFrame) w);
        } else {
            throw new IllegalArgumentException("Parent of a MessageWindow must be a JDialog or JFrame.");
        }
        return messageWindow;
    }

    /** Currently shown charset of the BM and TD panels. */
    protected int fBMCharsetID = 0;
    protected int fTDCharsetID = 0;

    /**
     * Set by notifyVisibilityUpdates and cleared by updateVisibility, so window visibility is
     * recomputed only when a request is pending rather than on every cycle.
     */
    private boolean fUpdateVisibilityFlag = false;
    protected boolean fShowErrorInfo = true;

    /** Record last time the message window was repainted. */
    public static transient long fLastPaintTime = 0;

    /**
     * Set by the factory before initialize. It decides which MessageDisplay subclass the panels
     * create, disables the charset radios, tab switching and the edit-properties action, and
     * switches fillTabbedPane to the online-test rules for TD panels.
     */
    private boolean fIsOnlineTest;

    /**
     * Constructor of a Message Window with a parent Frame.
     *
     * @param parent parent frame
     */
    private MessageWindow(JFrame parent) {
        super(parent);
    }

    /**
     * Constructor of a Message Window with a parent Dialog.
     *
     * @param parent parent dialog
     */
    private MessageWindow(JDialog parent) {
        super(parent);
    }

    /**
     * Initialize for a Message Window.
     *
     * @param msgManager MessageManager which connects Message blocks and message data in the wiring diagram
     */
    private void initialize(Editor editor, MessageManager msgManager) {
        // Stored first because the generation and the special marker read below come from the
        // manager, and the panels reach it later through getMessageManager.
        fMessageManager = msgManager;

        setName("MessageWindow");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setTitle(Language.getString("block.Message", "Message"));
        setResizable(false);

        int generation = fMessageManager.getMessageGeneration();
        // Generation 2 and later use a two-by-two grid: BM cards on the left and TD cards on the
        // right in row 0, with their charset radio panels beneath them in row 1. Older generations
        // get only the BM cards as content pane.
        if (generation >= 2) {
            setContentPane(new JPanel(new GridBagLayout()));

            fBMPanel = new JPanel(new CardLayout());
            fTDPanel = new JPanel(new CardLayout());

            // Create 4 panels: 2 charsets for BM and 2 charsets for TD messages
            fMessagePanels = new SingleMessagePanel[4];

            // Other code indexes this array directly: 0 and 1 are BM charset 0 and 1, 2 and 3 are
            // TD charset 0 and 1, so the TD panel for charset c sits at c + 2.
            fMessagePanels[0] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_0,
                    false);
            fBMPanel.add(fMessagePanels[0], "0");

            fMessagePanels[1] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_1,
                    false);
            fBMPanel.add(fMessagePanels[1], "1");

            fMessagePanels[2] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_0,
                    true);
            fTDPanel.add(fMessagePanels[2], "0");

            fMessagePanels[3] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_1,
                    true);
            fTDPanel.add(fMessagePanels[3], "1");

            // Create BM Panel.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 100;
            gbc.weighty = 100;
            gbc.anchor = GridBagConstraints.WEST;
            getContentPane().add(fBMPanel, gbc);

            // Create TD Panel.
            gbc.gridx = 1;
            // The same constraints object is reused, so the TD cell keeps fill BOTH and weight 100
            // from the BM cell; only its position and anchor change.
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.EAST;
            getContentPane().add(fTDPanel, gbc);

            // Create Charset Panel for BM messages.
            fBMCharsetPanel = new CharsetSelectionPanel(
                    (fMessageManager.getWiringDiagram().getMessageGlobalInfo().getCurCharSetID()));
            // Weights drop to 0 so row 1 keeps its preferred height while row 0 takes all extra
            // space. The TD radio panel below inherits these values.
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;

            // Both radio panels start on the charset stored in the wiring diagram's global message
            // info, while fBMCharsetID and fTDCharsetID start at 0. If the two differ, the first
            // setActiveCharset call switches the cards.
            fBMCharsetPanel.setEnabled(!fIsOnlineTest);

            getContentPane().add(fBMCharsetPanel, gbc);

            // Create Charset Panel for TD messages.
            fTDCharsetPanel = new CharsetSelectionPanel(
                    (fMessageManager.getWiringDiagram().getMessageGlobalInfo().getCurCharSetID()));
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.EAST;

            fTDCharsetPanel.setEnabled(!fIsOnlineTest);

            getContentPane().add(fTDCharsetPanel, gbc);

            // Show the charset selection only if the charset marker is not set.
            fBMCharsetPanel.setVisible(fMessageManager.getSpecialMarkerValue(27) == -1);
            // The BM radio panel keeps this visibility, but the TD radio panel's visibility is
            // overwritten by setVisible(true) with isTDPanelShown.
            fTDCharsetPanel.setVisible(fMessageManager.getSpecialMarkerValue(27) == -1);
        } else {
            // For older generations, only one panel for BM messages.
            fBMPanel = new JPanel(new CardLayout());

            // Create 2 panels, one per charset, for BM messages
            fMessagePanels = new SingleMessagePanel[2];

            // Older generations have no TD destination, so only indices 0 and 1 exist and fTDPanel
            // and both radio panels stay null.
            fMessagePanels[0] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_0,
                    false);
            fBMPanel.add(fMessagePanels[0], "0");

            fMessagePanels[1] = new SingleMessagePanel(this, editor, SingleMessagePanel.BMCHARSET_1,
                    false);
            fBMPanel.add(fMessagePanels[1], "1");

            setContentPane(fBMPanel);
        }
    }

    public MessageManager getMessageManager() {
        return fMessageManager;
    }

    /**
     * Returns whether the TD panel is shown.
     */
    abstract boolean isTDPanelShown();

    /**
     * Notification from online test interpreter or simulator interpreter.
     * interpreterCycleFinished will be called after each cycle of interpreter.
     */
    public void interpreterCycleFinished() {
        // Order matters. The charset cards are switched first; then the subclass updates the
        // panels and may request a visibility update, which updateVisibility applies in the same
        // cycle.
        setActiveCharset();
        setVisibilityForWindow();
        updateVisibility();

        if (this.isVisible()) {
            // Only repaint to avoid being too heavy in GUI responding.
            if ((System.currentTimeMillis() - fLastPaintTime) > getPaintDelay()) {

                for (int i = 0; i < fMessagePanels.length; i++) {
                    // Only visible cards are repainted. The panel's repaint override also
                    // refreshes the receipt status and the display color from the special markers.
                    if (fMessagePanels[i].isVisible()) {
                        fMessagePanels[i].repaint();
                    }
                }

                fLastPaintTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Called once per interpreter cycle after the charset is settled. An implementation either
     * updates the panels and calls notifyVisibilityUpdates, or hides the window when its mode is
     * not active.
     */
    abstract void setVisibilityForWindow();

    /**
     * Minimum milliseconds between repaints, chosen from the java.vm.version system property: 200
     * when it starts with 1.5, otherwise 50.
     */
    private long getPaintDelay() {
        // Longer repaint delay on 1.5 VMs.
        if (System.getProperty("java.vm.version").startsWith("1.5")) {
            return 200;
        } else {
            return 50;
        }
    }


    /** Requests a visibility update on the next interpreter cycle. */
    protected void notifyVisibilityUpdates() {
        fUpdateVisibilityFlag = true;
    }

    /**
     * The window should show when any panel has an enabled tab and fEditActive is true. setVisible
     * is called only when that differs from the current state, because showing also re-packs the
     * dialog. For example, once receipts have disabled every tab, visible is false and an open
     * window is hidden.
     */
    private void updateVisibility() {
        if (fUpdateVisibilityFlag) {
            fUpdateVisibilityFlag = false;
            boolean visible = false;
            for (int i = 0; i < fMessagePanels.length; i++) {
                if (fMessagePanels[i].getActivePanelIndex() != -1) {
                    visible = true;
                    break;
                }
            }

            if ((visible && fEditActive) != isVisible()) {
                setVisible(visible && fEditActive);
            }
        }
    }

    /** Does nothing. */
    public void setCloseStatus(boolean isClose) {
    }

    /**
     * A marker ID of -1 leaves the choice to the radio buttons; any other value forces that
     * charset. Switching uses 1 - id, which assumes IDs 0 and 1. For example, with fBMCharsetID 0
     * and marker 1 the ID becomes 1 and the BM card shows charset 1; marker -1 with the radio on 1
     * gives the same result.
     */
    private void setActiveCharset() {
        int markerCharsetID;

        markerCharsetID = resolveMarkerID();
        // A missing BM radio panel means a generation older than 2, so there is no TD panel or TD
        // radio panel either, and returning early skips only steps that would do nothing.
        if ((markerCharsetID != -1) && (fBMCharsetPanel == null)) {
            if (markerCharsetID != fBMCharsetID) {
                fBMCharsetID = 1 - fBMCharsetID;
                layoutForCharsetBM();
                return;
            }
        } else if (((markerCharsetID != -1) && (markerCharsetID != fBMCharsetID))
                || ((markerCharsetID == -1) && (fBMCharsetPanel != null)
                && (fBMCharsetPanel.getCharsetSelection() != fBMCharsetID))) {
            fBMCharsetID = 1 - fBMCharsetID;
            layoutForCharsetBM();
        }

        markerCharsetID = resolveTDMarkerID();
        // The TD charset is synced only for generation 2 or later. It uses the TD marker when one
        // is set and otherwise the TD radio buttons, in the same way as BM.
        if (getMessageManager().getMessageGeneration() >= 2
                && (((markerCharsetID != -1) && (markerCharsetID != fTDCharsetID))
                || ((markerCharsetID == -1) && (fTDCharsetPanel != null)
                && (fTDCharsetPanel.getCharsetSelection() != fTDCharsetID)))) {
            fTDCharsetID = 1 - fTDCharsetID;
            layoutForCharsetTD();
        }

        // Update charset radio buttons
        if (fBMCharsetPanel != null) {
            fBMCharsetPanel.charsetChanged(fBMCharsetID);
        }
        if (fTDCharsetPanel != null) {
            fTDCharsetPanel.charsetChanged(fTDCharsetID);
        }
    }

    /**
     * Return -1 when the charset should follow the radio buttons, otherwise the charset ID to
     * force. setActiveCharset reads these once per cycle.
     */
    protected abstract int resolveMarkerID();
    protected abstract int resolveTDMarkerID();

    /**
     * Card 0 was added first and card 1 last, so first and last map directly to charset 0 and 1.
     */
    private void layoutForCharsetBM() {
        if (fBMCharsetID == 0) {
            ((CardLayout) fBMPanel.getLayout()).first(fBMPanel);
        } else {
            ((CardLayout) fBMPanel.getLayout()).last(fBMPanel);
        }
    }

    /**
     * Same mapping as layoutForCharsetBM, applied to the TD cards.
     */
    private void layoutForCharsetTD() {
        if (fTDCharsetID == 0) {
            ((CardLayout) fTDPanel.getLayout()).first(fTDPanel);
        } else {
            ((CardLayout) fTDPanel.getLayout()).last(fTDPanel);
        }
    }

    /** Starts the simulation for this window, the window registers itself as listener. */
    public void startSimulation() {
        // Deactivates all message blocks.
        MessageBlock[] mbs = fMessageManager.getMessageBlocks();
        // Each message block's output connector 0 is forced to false so no message starts active.
        // fillTabbedPane, reached through the panels' startSimulation below, reads this value to
        // decide which tabs start enabled, so this loop must run first.
        for (int i = 0; i < mbs.length; i++) {
            BinaryOutBlockConnector bbc =
                (BinaryOutBlockConnector) mbs[i].getOutConnector(0);
            bbc.setBinaryValue(false);
        }

        setAsParameterSetListener();
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].startSimulation();
        }

        // Set last; until this point updateVisibility keeps the window hidden.
        fEditActive = true;

    }

    /** Ends the simulation for this window, the window is unregistered as parameter set listener. */
    public void endSimulation() {
        setVisible(false);
        removeAsParameterSetListener();
        // Each panel's endSimulation clears its parent reference, so parameterUpdated tasks still
        // queued on the event thread return without touching the panel.
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].endSimulation();
        }
        fMessageManager.clearRTFModels();
    }

    /**
     * Each message block's parameter is cast to MessageParameter, and parameterSet then receives
     * every change made to any of them.
     */
    private void setAsParameterSetListener() {
        MessageBlock[] mbs = getMessageManager().getMessageBlocks();
        for (int i = 0; i < mbs.length; i++) {
            MessageParameter mp = (MessageParameter)
            mbs[i].getParameter();

            mp.addParameterSetListener(this);
        }
    }

    private void removeAsParameterSetListener() {
        MessageBlock[] mbs = getMessageManager().getMessageBlocks();
        for (int i = 0; i < mbs.length; i++) {
            MessageParameter mp = (MessageParameter)
            mbs[i].getParameter();

            mp.removeParameterSetListener(this);
        }
    }

    /**
     * Every show re-reads isTDPanelShown for the TD cards and their radios and then re-packs,
     * because hiding the TD column changes the dialog's size. Hiding skips both steps.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (fTDPanel != null) {
                fTDPanel.setVisible(isTDPanelShown());
            }
            if (fTDCharsetPanel != null) {
                fTDCharsetPanel.setVisible(isTDPanelShown());
            }
            pack();
        }
        super.setVisible(visible);
    }

    /**
     * Gate for showing the window. startSimulation sets it to true and setEditorActivated changes
     * it; updateVisibility never shows the window while it is false.
     */
    private boolean fEditActive = false;
    protected Editor fEditor;

    /**
     * Takes effect at the next updateVisibility that has a pending request; it does not show or
     * hide the window by itself.
     */
    public void setEditorActivated(boolean active) {
        fEditActive = active;
    }

    /**
     * A receipt for one message disables its tab in every panel that lists it, since the same
     * parameter can appear under both charsets and destinations. Visibility is then forced to
     * recompute now rather than on the next cycle.
     */
    public void messageReceipt(MessageDisplay msgDisplay) {
        MessageParameter msgParamter = msgDisplay.getMessageParameter();
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].disableMessageDisplay(msgParamter);
        }

        notifyVisibilityUpdates();
        updateVisibility();
    }

    /**
     * The window is hidden while the panels rebuild their tabs and shown again afterwards, which
     * re-packs it for the new tab set. Only MessageParameter changes cause a rebuild; other
     * parameter types just hide and reshow it.
     */
    public void parameterSet(Parameter parameter, String text) {
        boolean visible = isVisible();
        if (visible) {
            setVisible(false);
        }

        // Apply change to a parameter.
        if (parameter instanceof MessageParameter) {
            for (int i = 0; i < fMessagePanels.length; i++) {
                fMessagePanels[i].updateAll();
            }
        }
        if (visible) {
            setVisible(true);
        }
    }

    /**
     * Class SingleMessagePanel.
     */
    public class SingleMessagePanel extends JPanel implements
            ParameterUpdateListener, ChangeListener {
        /**
         * prepareAction always returns true and setBlock writes the inherited fBlock, so the
         * action works on whatever block was last passed to setBlock by the popup.
         */
        private class MessageWindowEditBlockPropertiesAction extends
                EditBlockPropertiesAction {
            /** {@inheritDoc} */
            public boolean prepareAction() {
                return true;
            }

            public void setBlock(Block b) {
                fBlock = b;
            }
        }

        /**
         * Same pattern for jumping to a block: the target is set through setBlock by the popup or
         * by the goto button.
         */
        private class MessageWindowGotoBlockAction extends GotoBlockAction {

            /** {@inheritDoc} */
            public boolean prepareAction() {
                return true;
            }

            public void setBlock(Block b) {
                fBlock = b;
            }
        }


        /**
         * The popup shows only when the element at the display's focus position is a
         * ParameterItem. Its block's name fills the label and the block becomes the target of both
         * actions; editing is disabled in online tests.
         */
        private class RightClickHandler extends MouseAdapter {
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Action apply only for a selected block
                    LogoDisplay logoDisplay = (LogoDisplay) e.getSource();
                    DisplayElement displayElement = logoDisplay.getModel().getElementAt(
                            logoDisplay.getFocusPosition());
                    if (displayElement instanceof ParameterItem) {
                        ParameterItem parameterItem = (ParameterItem) displayElement;
                        Block block = parameterItem.getParameter().getBlock();

                        fBlockNumberLabel.setText(block.getLocalizedName(true));
                        fGotoBlockAction.setBlock(block);
                        fEditBlockPropertiesAction.setBlock(block);
                        fEditBlockPropertiesAction.setEnabled(!fIsOnlineTest);
                        fPopupMenu.show(logoDisplay, e.getX(), e.getY());
                    }
                }
            }

        }

        // Charset constants
        private static final int BMCHARSET_0 = 0;
        private static final int BMCHARSET_1 = 1;

        // #. created controls
        private JTabbedPane ivjJTabbedPane = null;

        // Message display that is shown when a tab is clicked
        private MessageDisplay fMessageDisplay;

        // Position of active LogoDisplay
        private int fLinkedIndex = -1;

        // #. related blocks sorted by priority
        private Block[] fRelatedBlocks;

        // Deputy panels are put in tabs. When a user clicks a tab, the message display belonged to this parmeter
        // is added in its corresponding tab. When the user clicks another tab, the message display is return to its
        // deputy panel.
        private JPanel[] fDeputyPanels;

        /**
         * Created together with the shared message display in getMessageDisplay and added to its
         * button panel. Its tooltip names the block of the parameter currently shown.
         */
        private JButton gotoMessageBlockButton;

        private Editor fEditor;
        private MessageWindowGotoBlockAction fGotoBlockAction;
        private MessageWindowEditBlockPropertiesAction fEditBlockPropertiesAction;
        private LogoJPopupMenu fPopupMenu;
        private JLabel fBlockNumberLabel;
        /**
         * Set to null by endSimulation; queued parameterUpdated tasks check it so they stop
         * working on a finished panel.
         */
        private MessageWindow fParent;

        // #. holds identifier for charset
        private int fCharsetID;

        // #. holds current panel visible in case of no mesage
        private JPanel fNoMsgPanel;

        // #. holds identifier for showdest
        private int fShowDestMask;

        /**
         * Jumps to the block whose parameter the shared display currently shows. It does nothing
         * before the first tab selection has created the display.
         */
        private class GotoMessageBlockButtonHandler implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                MessageDisplay currentMessageDisplay = getMessageDisplay(null, false);
                if (currentMessageDisplay != null) {
                    final Block block = getMessageDisplay(null, false).getMessageParameter().getBlock();
                    fGotoBlockAction.setBlock(block);
                    fGotoBlockAction.prepareAction();
                    fGotoBlockAction.doIt();
                }
            }
        }

        /**
         * Constructor of a SingleMessagePanel class.
         *
         * @param parent the owning message window
         * @param editor the editor
         * @param charsetID the charset shown by this panel
         * @param isForTextDisplay true for a TD panel, false for a BM panel
         */
        public SingleMessagePanel(MessageWindow parent, Editor editor,
                int charsetID, boolean isForTextDisplay) {
            super();

            fEditor = editor;

            // #. remember parent
            fParent = parent;
            // The modulo keeps a positive ID at 0 or 1; for example, 3 becomes 1.
            fCharsetID = charsetID % 2;

            // Make a mask out of the given information, so we can filter easily from the parameter list.
            if (isForTextDisplay) {
                // Mask 2 marks a TD panel and 1 a BM panel. getRelatedBlocks ANDs it with each
                // message's show-destination bits, and other methods compare it with 1 or 2 to
                // choose TD or BM behavior.
                fShowDestMask = 2;
            } else {
                fShowDestMask = 1;
            }

            // Only the popup menu is built here; the tabs are filled later by startSimulation or
            // updateAll.
            initialize();
            setLayout(new BorderLayout());
        }

        /**
         * Ends simulation of this panel.
         * Removes all change listener and references.
         */
        public void endSimulation() {
            // The change listener is removed first because clearing the tabs changes the
            // selection, and stateChanged would otherwise try to place the display into a tab that
            // no longer exists.
            getJTabbedPane().removeChangeListener(this);
            disposeResource();
            fParent = null;
        }

        private void disposeResource() {
            // The shared display is detached from the window and from its parameter and told to
            // stop updating before it is dropped. The next getMessageDisplay call with a parameter
            // builds a new one.
            if (fMessageDisplay != null) {
                fMessageDisplay.removeMessageReceiptListener(fParent);
                fMessageDisplay.removeMessageReceiptListener(
                        fMessageDisplay.getMessageParameter());
                fMessageDisplay.deactivateUpdate();
                fMessageDisplay = null;
            }
            fLinkedIndex = -1;
            // Each listed parameter stops sending updates to this panel. The cached arrays are
            // then dropped, so getRelatedBlocks and getDeputyPanels rebuild them from the current
            // messages next time.
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                ((MessageParameter) getRelatedBlocks()[i].getParameter()).removeParameterUpdateListener(this);
                getRelatedBlocks()[i] = null;
            }
            fRelatedBlocks = null;
            fDeputyPanels = null;
            getJTabbedPane().removeAll();
        }

        /**
         * Updates panel, because message to panel reference were changed
         */
        public void updateAll() {
            // The listener is off while disposing and back on before refilling. Adding the first
            // tab selects it, and the resulting change event is what moves the shared display into
            // that tab.
            getJTabbedPane().removeChangeListener(this);
            disposeResource();
            getJTabbedPane().addChangeListener(this);
            fillTabbedPane();
        }


        /**
         * JTabbedPane.add uses each deputy panel's name, the message priority, as the tab title,
         * so tabs appear in ascending priority order as returned by getRelatedBlocks.
         */
        private void fillTabbedPane() {
            JTabbedPane tabPane = getJTabbedPane();
            tabPane.removeAll();
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                tabPane.add(getDeputyPanels()[i]);
                tabPane.setToolTipTextAt(i, getRelatedBlocks()[i].getNumberString());
            }

            for (int i = 0; i < getRelatedBlocks().length; i++) {
                // Both the deputy panel and the component now in tab i are updated, because tab i
                // may already hold the shared display moved there by stateChanged. Each active tab
                // is selected in turn, so the last active tab ends up selected.
                BinaryOutBlockConnector blockConnector = (BinaryOutBlockConnector) getRelatedBlocks()[i].getOutConnector(0);
                if (blockConnector.getBinaryValue()) {
                    tabPane.setForegroundAt(i, Global.SIMULATION_COLOR_HIGH);
                    getDeputyPanels()[i].setEnabled(true);
                    tabPane.getComponentAt(i).setEnabled(true);
                    tabPane.setSelectedIndex(i);
                } else {
                    tabPane.setForegroundAt(i, Color.gray);
                    getDeputyPanels()[i].setEnabled(false);
                    tabPane.getComponentAt(i).setEnabled(false);
                }
            }


            // With no related messages the empty-message panel, titled with this panel's
            // destination, takes the center.
            if (getRelatedBlocks().length == 0) {
                getJTabbedPane().setVisible(false);
                getEmptyMsgPanel().setVisible(true);
                add(getEmptyMsgPanel(), BorderLayout.CENTER);

            } else {
                String tdDisplayTitle = Language.getString("dialog.parameter.message.showDest1", "TD");
                // In an online test, a TD panel shows the empty panel when the interpreter has no
                // TDE data transfer. BM panels and all simulation panels show the tabs.
                if (fIsOnlineTest) {
                    OnlineTestTool tool = (OnlineTestTool) ((LogoComfort) fEditor).tool();
                    OnlineTestInterpreter interpreter = tool.getInterpreter();

                    DataTransfer tdeDataTransfer = interpreter.getTdeDataTransfer();
                    if (tdDisplayTitle.equals(getDestinationName()) && (!fIsOnlineTest || tdeDataTransfer == null)) {
                        getJTabbedPane().setVisible(false);
                        getEmptyMsgPanel().setVisible(true);
                        add(getEmptyMsgPanel(), BorderLayout.CENTER);
                    } else {
                        getJTabbedPane().setVisible(true);
                        getEmptyMsgPanel().setVisible(false);
                        add(getJTabbedPane(), BorderLayout.CENTER);
                    }
                } else {
                    getJTabbedPane().setVisible(true);
                    getEmptyMsgPanel().setVisible(false);
                    add(getJTabbedPane(), BorderLayout.CENTER);
                }

            }

        }

        /**
         * Both methods add their component at BorderLayout.CENTER, which replaces the component
         * laid out there, and switch the two visibility flags to match. The online-test window
         * calls them only when the state changes.
         */
        public void showLogoDisplayPanel() {
            getJTabbedPane().setVisible(true);
            getEmptyMsgPanel().setVisible(false);
            add(getJTabbedPane(), BorderLayout.CENTER);
        }

        public void hideLogoDisplayPanel() {
            getJTabbedPane().setVisible(false);
            getEmptyMsgPanel().setVisible(true);
            add(getEmptyMsgPanel(), BorderLayout.CENTER);
        }

        /**
         * Returns priority from active panel
         */
        protected int getActivePriority() {
            // Tab titles are the priority strings set by getDeputyPanels, so parsing the active
            // tab's title gives its priority. For example, with titles 2, 5 and 9 and tabs 0 and 1
            // enabled, the active index is 1 and the result is 5; with no enabled tab the result
            // is -1.
            int archtiveIndex = getActivePanelIndex();
            if (archtiveIndex != -1) {
                return Integer.parseInt(getJTabbedPane().getTitleAt(
                        archtiveIndex));
            }

            return -1;
        }

        /**
         * Returns activeTab
         *
         * @return the active tab, or null if no tab is active
         */
        protected JPanel getActiveTab() {
            int p = getActivePanelIndex();
            if (p != -1) {
                return (JPanel) getJTabbedPane().getComponentAt(p);
            } else {
                return null;
            }
        }

        /**
         * This method returns the tabindex with the lowest priority.
         * Be carefull with that in concurrent situations :-)
         *
         * @return int
         */
        protected int getActivePanelIndex() {
            // Check for the lowest priority tab which is enabled.
            int retValue = -1;
            // Scans from the last tab down, so among the enabled tabs the one with the largest
            // index, which holds the largest priority key, wins. -1 means no tab is enabled, and
            // updateVisibility reads that as nothing to show for this panel.
            JTabbedPane tabPane = getJTabbedPane();

            int tabCount = tabPane.getTabCount();
            for (int i = tabCount - 1; i >= 0; i--) {
                if (tabPane.getComponentAt(i).isEnabled()) {
                    retValue = i;
                    break;
                }
            }

            return retValue;
        }


        /**
         * Return the JTabbedPane property value.
         *
         * @return javax.swing.JTabbedPane
         */
        JTabbedPane getJTabbedPane() {
            // Created lazily on first use, after the outer window's online-test flag is set. Tab
            // clicks are disabled in online tests, where setVisibilityForWindow chooses the active
            // message.
            if (ivjJTabbedPane == null) {
                ivjJTabbedPane = new JTabbedPane();
                ivjJTabbedPane.setName("JTabbedPane");
                ivjJTabbedPane.setEnabled(!fIsOnlineTest);
            }
            return ivjJTabbedPane;
        }

        /**
         * Returns the panel shown when there is no related message.
         *
         * @return the empty message panel
         */
        private JPanel getEmptyMsgPanel() {
            // Built once with a fixed preferred size; its title label is the BM or TD destination
            // name.
            if (fNoMsgPanel == null) {
                fNoMsgPanel = new JPanel(new BorderLayout());
                fNoMsgPanel.setPreferredSize(new Dimension(347, 281));
                JLabel title = new JLabel(getDestinationName());
                JLabel fNoMsgNotify = new JLabel(Language.getString("dialog.messageWindow.noMsgNofity", "No related Message text"));
                title.setHorizontalAlignment(JLabel.CENTER);
                fNoMsgNotify.setHorizontalAlignment(JLabel.CENTER);
                fNoMsgPanel.add(title, BorderLayout.NORTH);
                fNoMsgPanel.add(fNoMsgNotify);
            }
            return fNoMsgPanel;
        }


        /**
         * Parses the selected tab's title, so it needs a selected tab: an index of -1 makes
         * getTitleAt throw.
         */
        protected int getSelectedPriority() {
            return Integer.parseInt(getJTabbedPane().getTitleAt(
                    getJTabbedPane().getSelectedIndex()));
        }

        /**
         * Creates the popup menu and its actions.
         */
        private void initialize() {
            // The label text is replaced with the block's name by RightClickHandler before each
            // popup. Both actions get the editor as owner.
            fBlockNumberLabel = new JLabel("Blocknumber");
            fGotoBlockAction = new MessageWindowGotoBlockAction();
            fGotoBlockAction.setOwner(fEditor);
            fEditBlockPropertiesAction = new MessageWindowEditBlockPropertiesAction();
            fEditBlockPropertiesAction.setOwner(fEditor);

            fPopupMenu = new LogoJPopupMenu();
            fPopupMenu.add(fBlockNumberLabel);
            fPopupMenu.addSeparator();
            fPopupMenu.add(fGotoBlockAction);
            fPopupMenu.add(fEditBlockPropertiesAction);
        }

        /**
         * Returns MessageDisplay for a MessageParameter
         *
         * @param mp The key to look for the MessageDisplay; null returns the current MessageDisplay
         * @param isForTD Whether a newly created MessageDisplay is for a TD
         *
         * @return MessageDisplay Usually the MessageDisplay inside this tab.
         */
        private MessageDisplay getMessageDisplay(
                MessageParameter mp, boolean isForTD) {
            // A null parameter only returns the current display, which may be null. Any other
            // parameter creates the shared display on first use and binds it to that parameter.
            if (mp == null) {
                return fMessageDisplay;
            }

            // One display per panel serves all tabs, so isForTD matters only for this first
            // creation. The display reports receipts to the window and gets the right-click popup
            // and a goto button.
            if (fMessageDisplay == null) {
                fMessageDisplay = getMessageDisplay(isForTD);
                MouseListener rClickHandler = new RightClickHandler();
                fMessageDisplay.getLogoDisplay().addMouseListener(rClickHandler);
                fMessageDisplay.addMessageReceiptListener(fParent);
                gotoMessageBlockButton = new JButton(ImageScaleUtil.getInstance()
                                .getScaleIcon("Goto.gif",
                                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
                GotoMessageBlockButtonHandler gotoMessageBlockButtonHandler = new GotoMessageBlockButtonHandler();
                gotoMessageBlockButton.addActionListener(gotoMessageBlockButtonHandler);
                fMessageDisplay.getButtonPanel().add(gotoMessageBlockButton);
                fMessageDisplay.activateDeactivateEditButton();
                fMessageDisplay.setTitle(getDestinationName());
            }

            // Rebinding moves the receipt listener from the previous parameter to the new one, so
            // a receipt in the display reaches only the message now shown. It also reloads the
            // content for this panel's charset.
            if (fMessageDisplay.getMessageParameter() != mp) {
                // Now this message display has an other message parameter,
                // therefore it has to changed to do this.
                // Remove receipt listener of old parameter.
                fMessageDisplay.setName(mp.getPriority().toString());
                fMessageDisplay.removeMessageReceiptListener(
                        fMessageDisplay.getMessageParameter());
                fMessageDisplay.setMessageParameter(mp, fCharsetID);
                // Add the receipt listener to the new parameter.
                fMessageDisplay.addMessageReceiptListener(mp);
                fMessageDisplay.activateDeactivateEditButton();

                // The block's number string is inserted at the placeholder of the localized
                // tooltip text.
                gotoMessageBlockButton.setToolTipText(
                    Language.getString("dialog.messageWindow.gotoMessageBlock.tooltip", "Goto message block %.", new Object[] {
                        mp.getBlock().getNumberString()}));
            }
            return fMessageDisplay;
        }

        /**
         * Factory for the display type, chosen by the window's online-test flag; isForTD is passed
         * on to the display constructor.
         */
        protected MessageDisplay getMessageDisplay(boolean isForTD) {
            if (fIsOnlineTest) {
                return new OnlineTestMessageDisplay(isForTD);
            }
            return new SimulationMessageDisplay(isForTD);
        }

        /**
         * Maps fShowDestMask 2 to the localized TD label and any other value to BM. fillTabbedPane
         * compares this string with the TD label to recognize TD panels.
         */
        public String getDestinationName() {
            String destinationName;
            if (fShowDestMask == 2) {
                destinationName = Language.getString("dialog.parameter.message.showDest1", "TD");
            } else {
                destinationName = Language.getString("dialog.parameter.message.showDest0", "BM");
            }
            return destinationName;
        }

        /**
         * @return all related blocks sorted by priority
         */
        private Block[] getRelatedBlocks() {
            // A TreeMap keyed by priority sorts the blocks ascending; two blocks with the same
            // priority keep only the one put last. From generation 2 on, a block is listed only if
            // it has text for this charset and its show-destination bits share a bit with
            // fShowDestMask. For example, bits 3 match both masks, while bits 2 match only the TD
            // mask.
            if (fRelatedBlocks == null) {
                TreeMap map = new TreeMap();
                MessageBlock[] blocks =
                    fParent.getMessageManager().getMessageBlocks();

                int generation = fParent.getMessageManager().getMessageGeneration();
                if (generation >= 2) {

                    for (int i = 0; i < blocks.length; i++) {
                        MessageParameter param = (MessageParameter)
                        blocks[i].getParameter();
                        boolean dismiss = false;

                        // #. do not register message if not visible at this destination
                        if ((param.getMessageRTF(fCharsetID) != null) &&
                                ((param.getMessageRTF(fCharsetID).getShowDest() & fShowDestMask) == 0)) {
                            dismiss = true;
                        }

                        if (!dismiss && (param.getMessageRTF(fCharsetID) != null)) {
                            map.put(
                                    ((MessageParameter) (blocks[i].getParameter())).getPriority(),
                                    blocks[i]);
                        }
                    }

                } else {
                    // Older generations list every message block, with no charset or destination
                    // filter.
                    for (int i = 0; i < blocks.length; i++) {
                        map.put(
                                ((MessageParameter) (blocks[i].getParameter())).getPriority(),
                                blocks[i]);
                    }
                }

                Object[] tmpBlocks = map.values().toArray();
                fRelatedBlocks = new Block[tmpBlocks.length];

                // The panel registers as update listener only while building the cache;
                // disposeResource removes each registration before dropping the array.
                for (int i = 0; i < fRelatedBlocks.length; i++) {
                    fRelatedBlocks[i] = (Block) tmpBlocks[i];

                    ((MessageParameter)
                            (fRelatedBlocks[i].getParameter())).addParameterUpdateListener(this);
                }
            }

            return fRelatedBlocks;
        }

        /**
         * Returns JPanels with a name that corresponds
         * to the messageParameter's priority.
         *
         * @return JPanel[]
         */
        private JPanel[] getDeputyPanels() {
            // One empty placeholder per related block, in the same order, named with its priority
            // so that JTabbedPane.add uses the priority as tab title. All start disabled, and
            // fillTabbedPane enables the active ones.
            if (fDeputyPanels == null) {
                fDeputyPanels = new JPanel[getRelatedBlocks().length];
                for (int i = 0; i < fDeputyPanels.length; i++) {
                    fDeputyPanels[i] = new JPanel();
                    fDeputyPanels[i].setEnabled(false);
                    fDeputyPanels[i].setName(
                            ((MessageParameter) (getRelatedBlocks()[i].getParameter())).
                            getPriority().toString());
                }
            }
            return fDeputyPanels;
        }

        /**
         * Marks a message's tab as done by disabling it and drawing it in a blue tone. If it was
         * the selected tab, updateTabbedPane moves the selection to the enabled tab with the
         * largest index, if there is one.
         */
        private void disableMessageDisplay(MessageParameter msgParam) {
            JTabbedPane tabPane = getJTabbedPane();

            // #. null if this panel does not contain this parameter
            JPanel tab = getTab(msgParam);

            // indexOfComponent returns -1 for a null tab, so messages this panel does not list
            // stop here.
            int index = tabPane.indexOfComponent(tab);

            // #. do not disable if does not belong to group
            if (index < 0) {
                return;
            }

            if (tab.isEnabled()) {
                tab.setEnabled(false);
                tabPane.setForegroundAt(index, new Color(50, 130, 200));
                if (tab == tabPane.getSelectedComponent()) {
                    updateTabbedPane();
                }
            }
        }

        /**
         * Delivers the Tab for a message parameter
         *
         * @return JPanel
         */
        private JPanel getTab(MessageParameter msgParam) {
            // Matches by parameter identity in related-block order and returns whatever component
            // currently fills that tab, either the deputy panel or the shared display.
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                if (((MessageParameter) (getRelatedBlocks()[i]).
                        getParameter()) == msgParam) {
                    return (JPanel) getJTabbedPane().getComponentAt(i);
                }
            }
            return null;
        }

        /**
         * Handles all visual presentation for a new simulation. First, the change listener
         * of the tabbed pane is enabled. Then all visual components are filled in.
         */
        public void startSimulation() {
            // Same order as updateAll and for the same reason, but without disposing first.
            getJTabbedPane().addChangeListener(this);
            fillTabbedPane();
        }

        /**
         * Selects the active tab and makes sure it is enabled. When no tab is enabled, the
         * selection stays unchanged.
         */
        public void updateTabbedPane() {
            // Validate current active tab.
            JPanel nextTab = getActiveTab();
            if (nextTab != null) {
                getJTabbedPane().setSelectedComponent(nextTab);
                if (!nextTab.isEnabled()) {
                    nextTab.setEnabled(true);
                }
            }
        }

        public void parameterUpdated(final ParameterUpdateEvent parameterUpdateEvent) {
            // Only events whose source string is "I0" are handled. The work is posted to the Swing
            // event thread, where the fParent check drops tasks that run after endSimulation.
            if (!parameterUpdateEvent.getEventSource().equals("I0")) {
                return;
            }

            Runnable r = new Runnable() {
                        public void run() {
                            if (fParent == null) {
                                return;
                            }
                            JTabbedPane tabPane = getJTabbedPane();

                            MessageParameter msgParam = (MessageParameter) parameterUpdateEvent.getParameter();
                            JPanel tab = getTab(msgParam);
                            if (tab == null) {
                                return;
                            }
                            int index = tabPane.indexOfComponent(tab);

                            int newPrio = msgParam.getPriority();

                            // A true binary value activates the message's tab, which is selected
                            // only if its priority equals that of the active tab, meaning it is
                            // now the enabled tab with the largest index. A false value disables
                            // the tab unless the parameter reports isReceipt.
                            if (parameterUpdateEvent.getBinaryValue()) {
                                // Activate tab.
                                tabPane.setForegroundAt(index, Global.SIMULATION_COLOR_HIGH);
                                if (!tabPane.getComponentAt(index).isEnabled()) {
                                    tabPane.getComponentAt(index).setEnabled(true);
                                }
                                if (newPrio == getActivePriority()) {
                                    updateTabbedPane();
                                }
                            } else if (!msgParam.isReceipt()) {
                                disableMessageDisplay(msgParam);
                            }
                        }
                    };

            SwingUtilities.invokeLater(r);

        }

        /**
         * Enables the tabs whose message number matches, disables the rest, then selects the
         * active tab. Callers pass -1 to clear a panel. Non-matching tabs are recolored on every
         * call, while a matching tab is recolored only when it changes from disabled to enabled.
         */
        public void setActivaMessageNumber(int messageNumber) {
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                if (messageNumber != ((MessageParameter) (getRelatedBlocks()[i]).
                        getParameter()).getMsgNumber()) {
                    getJTabbedPane().getComponentAt(i).setEnabled(false);
                    getJTabbedPane().setForegroundAt(i, Global.SIMULATION_COLOR_LOW);
                } else if (!getJTabbedPane().getComponentAt(i).isEnabled()) {
                    getJTabbedPane().getComponentAt(i).setEnabled(true);
                    getJTabbedPane().setForegroundAt(i, Global.SIMULATION_COLOR_HIGH);
                }
            }
            updateTabbedPane();
        }

        public void stateChanged(ChangeEvent e) {
            // pack here belongs to the enclosing dialog and resizes it for the newly selected tab.
            // The shared display moves into the selected tab, and the tab it left gets its deputy
            // back with the display's enabled state, so a tab's on/off state survives the swap.
            // For example, with the display in tab 0 and tab 2 selected, tab 0 gets its deputy,
            // tab 2 gets the display, and fLinkedIndex becomes 2.
            pack();

            JTabbedPane tabPane = getJTabbedPane();

            // #. assure that we do not have already a message display active
            if (!(tabPane.getSelectedComponent() instanceof MessageDisplay)) {

                // #.1. remove MessageDisplay and replace by its original tab
                if (fLinkedIndex != -1) {
                    // The linked tab should still hold the display; if it does not, a line goes to
                    // standard error and the deputy is put back anyway.
                    if ((tabPane.getComponentAt(fLinkedIndex) instanceof
                            MessageDisplay) == false) {
                        System.err.println("Conflict status.");
                    }

                    getDeputyPanels()[fLinkedIndex].setEnabled(tabPane.getComponentAt(fLinkedIndex).isEnabled());
                    tabPane.setComponentAt(fLinkedIndex, getDeputyPanels()[fLinkedIndex]);
                }

                // #. put LogoDisplay tab
                int index = tabPane.getSelectedIndex();
                MessageParameter msgParam = (MessageParameter)
                getRelatedBlocks()[index].getParameter();
                // A mask other than 1 marks a TD panel, which matters only if the display is
                // created by this call.
                MessageDisplay msgDisplay = getMessageDisplay(msgParam, fShowDestMask != 1);

                msgDisplay.setEnabled(true);

                tabPane.setComponentAt(index, msgDisplay);
                fLinkedIndex = index;
            }
        }

        /** Refreshes receipt status and display color from the special markers, then repaints. */
        public void repaint() {
            // Also reached by Swing's own repaint calls, so the display may not exist yet.
            if (fMessageDisplay != null) {
                fMessageDisplay.updateReceiptStatus();
                fMessageDisplay.getLogoDisplay().setSimulationColor(getLogoDisplayColor());
            }
            super.repaint();
        }

        /**
         * BM panels read special markers 25, 28 and 29, and TD panels read 26, 30 and 31, matched
         * to white, yellow and red by the local names. Each later match overwrites the earlier
         * one, so red wins: with markers 28 and 29 both 1 on a BM panel, the result is red. White
         * depends on hardware, with Logo8 getting its own white; with no marker set the default
         * stays.
         */
        private Color getLogoDisplayColor() {
            Color retCol = Global.LOGO_DISPLAY_COLOR_DEFAULT_LOGO7;
            int specialMarkerNumber_white;
            int specialMarkerNumber_yellow;
            int specialMarkerNumber_red;

            if (fShowDestMask == 1) {
                specialMarkerNumber_white = 25;
                specialMarkerNumber_yellow = 28;
                specialMarkerNumber_red = 29;
            } else {
                specialMarkerNumber_white = 26;
                specialMarkerNumber_yellow = 30;
                specialMarkerNumber_red = 31;
            }

            // #. decide on hardware level
            if (fParent.getMessageManager().getSpecialMarkerValue(specialMarkerNumber_white) == 1) {
                if (fMessageManager.getWiringDiagram().getHardware() instanceof Logo8) {
                    retCol = Global.LOGO_DISPLAY_COLOR_LED_ON_WHITE;
                } else {
                    retCol = Global.LOGO_DISPLAY_COLOR_LED_ON;
                }
            }
            if (fParent.getMessageManager().getSpecialMarkerValue(specialMarkerNumber_yellow) == 1) {
                retCol = Global.LOGO_DISPLAY_COLOR_LED_ON_AMBER;
            }
            if (fParent.getMessageManager().getSpecialMarkerValue(specialMarkerNumber_red) == 1) {
                retCol = Global.LOGO_DISPLAY_COLOR_LED_ON_RED;
            }
            return retCol;
        }
    }

    /**
     * Panel to selection between the two charsets.
     */
    private class CharsetSelectionPanel extends JPanel {
        private JRadioButton[] fCharsets = null;

        public CharsetSelectionPanel(int defaultCharset) {
            super();

            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            // gridx starts at -1 and is incremented before each add, which places the two radios
            // in columns 0 and 1.
            gbc.gridx = -1;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            fCharsets = new JRadioButton[2];
            ButtonGroup bg = new ButtonGroup();
            for (int i = 0; i < fCharsets.length; i++) {
                fCharsets[i] = new JRadioButton(
                        Language.getString("dialog.parameter.message.charSetText", "Charset") + (i + 1));
                gbc.gridx++;

                add(fCharsets[i], gbc);
                bg.add(fCharsets[i]);

                if (i == defaultCharset) {
                    fCharsets[i].setSelected(true);
                }
            }
        }

        /**
         * Returns 1 only when the second radio is selected; with neither selected it returns 0.
         */
        public int getCharsetSelection() {
            if (fCharsets[1].isSelected()) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Propagates to both radios, since disabling a JPanel does not disable its children.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            fCharsets[0].setEnabled(enabled);
            fCharsets[1].setEnabled(enabled);
        }

        /** Display currently active charset as selected. */
        void charsetChanged(int id) {
            // Only selects; the ButtonGroup deselects the other radio. An id outside 0..1 changes
            // nothing.
            for (int i = 0; i < fCharsets.length; i++) {
                if (i == id) {
                    fCharsets[i].setSelected(true);
                }
            }
        }
    }


    /**
     * Online-test variant: the active message number, charset and ticker offsets come from the
     * online-test interpreter's two message data centers, one for BM and one for TDE, reached
     * through the editor's current tool cast to OnlineTestTool.
     */
    @SuppressWarnings("serial")
    private static class OnlineTestMessageWindow extends MessageWindow {

        private OnlineTestMessageWindow(JFrame parent) {
            super(parent);
        }

        private OnlineTestMessageWindow(JDialog parent) {
            super(parent);
        }

        /**
         * Acts only while the message online test is enabled and the editor is activated, and
         * hides the window otherwise. The TD panels are cleared first and then set again by
         * updateTDEDisplay; the BM panel of the active charset gets the current message number and
         * the other BM panel is cleared.
         */
        protected void setVisibilityForWindow() {
            // Trigger message display start in the online test mode
            if (OnlineTestTool.isMsgOnlineTestEnabled() && fEditor.isActivated()) {
                OnlineTestInterpreter.MessageDataCenter messageDC =
                    ((OnlineTestTool) ((LogoComfort) (fEditor)).tool()).getInterpreter().getMessageDataCenter();
                int msgNumber = messageDC.getCurrentMsgNumber();

                if (fMessagePanels.length == 4) {
                    // Clear TD panels
                    fMessagePanels[2].setActivaMessageNumber(-1);
                    fMessagePanels[3].setActivaMessageNumber(-1);
                }
                // fBMCharsetID is 0 or 1, so it is also the array index of the BM panel for that
                // charset, and 1 - fBMCharsetID is the other one.
                fMessagePanels[fBMCharsetID].setActivaMessageNumber(msgNumber);

                fMessagePanels[1 - fBMCharsetID].setActivaMessageNumber(-1);

                // Get the MessageDisplay for the active message to update the TickerModel
                MessageDisplay msgDisp = fMessagePanels[fBMCharsetID].getMessageDisplay(
                        null, false);

                // The data center's line offsets are handed to the display's model only when it is
                // a TickerDisplayModel.
                if (msgDisp != null && msgDisp.getLogoDisplay().getModel() instanceof TickerDisplayModel) {
                    ((TickerDisplayModel) msgDisp.getLogoDisplay().getModel())
                            .setTickerOffset(messageDC.getLineOffsets());
                }

                // Set the correct visibility of the logoDisplay
                SingleMessagePanel messagePanel = fMessagePanels[fBMCharsetID];
                upateLogoDisplayPanelVisible(messagePanel, msgNumber);

                // Refresh TD status
                OnlineTestInterpreter.MessageDataCenter tdeMessageDC =
                    ((OnlineTestTool) ((LogoComfort) (fEditor)).tool()).getInterpreter().getTdeMessageDataCenter();
                if (fMessagePanels.length == 4) {
                    updateTDEDisplay(tdeMessageDC);
                }
                // The request lets updateVisibility, which runs right after this in
                // interpreterCycleFinished, show or hide the window according to the panels'
                // enabled tabs.
                notifyVisibilityUpdates();
            } else {
                setVisible(false);
            }

        }

        private void updateTDEDisplay(OnlineTestInterpreter.MessageDataCenter tdeMessageDC) {
            int msgNumber;

            msgNumber = tdeMessageDC.getCurrentMsgNumber();
            // TD panels sit at index charset + 2. With fTDCharsetID 0, panel 2 gets the message
            // and panel 3 (3 - 0) is cleared; with 1, panel 3 gets it and panel 2 is cleared.
            fMessagePanels[fTDCharsetID + 2].
                    setActivaMessageNumber(msgNumber);
            fMessagePanels[3 - fTDCharsetID].
                    setActivaMessageNumber(-1);

            // Set the correct visibility of the logoDisplay
            SingleMessagePanel messagePanel = fMessagePanels[fTDCharsetID + 2];
            upateLogoDisplayPanelVisible(messagePanel, msgNumber);

            // Get the MessageDisplay for the active message to update the TickerModel
            MessageDisplay display = fMessagePanels[fTDCharsetID + 2].
                    getMessageDisplay(
                    null, true);
            if (display != null && display.getLogoDisplay().getModel() instanceof TickerDisplayModel) {
                ((TickerDisplayModel) display.getLogoDisplay().getModel()).
                        setTickerOffset(tdeMessageDC.getLineOffsets());
            }
        }

        /**
         * Sets the visibility of the LogoDisplay corresponding to the given messagePanel and messageNumber
         *
         * @param messagePanel the panel to update
         * @param activeMessageNumber the active message number, -1 if none
         */
        private void upateLogoDisplayPanelVisible(SingleMessagePanel messagePanel,
                int activeMessageNumber) {
            // Acts only on a change: -1 hides a shown tab pane and any other number shows a hidden
            // one, so the center component is not re-added on every cycle.
            Boolean oldLogoDisplayPaneVisible = messagePanel.getJTabbedPane().isVisible();

            if (-1 == activeMessageNumber &&
                    oldLogoDisplayPaneVisible) {
                messagePanel.hideLogoDisplayPanel();
            } else if (-1 != activeMessageNumber &&
                    !oldLogoDisplayPaneVisible) {
                messagePanel.showLogoDisplayPanel();
            }
        }

        /** {@inheritDoc} */
        protected boolean isTDPanelShown() {
            // The TD column is always shown in online tests; fillTabbedPane decides whether it
            // holds tabs or the empty panel.
            return true;
        }

        /** {@inheritDoc} */
        protected int resolveMarkerID() {
            OnlineTestInterpreter.MessageDataCenter messageDC =
                ((OnlineTestTool) ((LogoComfort) (fEditor)).tool()).getInterpreter().getMessageDataCenter();

            // The charset ID of the current message is passed to setActiveCharset as is.
            return messageDC.getCurrentMsgCharsetID();
        }

        /** {@inheritDoc} */
        protected int resolveTDMarkerID() {
            OnlineTestInterpreter.MessageDataCenter tdeMessageDC =
                ((OnlineTestTool) ((LogoComfort) (fEditor)).tool()).getInterpreter().getTdeMessageDataCenter();

            return tdeMessageDC.getCurrentMsgCharsetID();
        }
    }


    /**
     * Simulation variant: visibility depends on the simulation tool's offline message test
     * setting, and the charset follows special marker 27.
     */
    @SuppressWarnings("serial")
    private static class SimulationMessageWindow extends MessageWindow {

        private SimulationMessageWindow(JFrame parent) {
            super(parent);
        }

        private SimulationMessageWindow(JDialog parent) {
            super(parent);
        }

        /**
         * Hides the window unless the current tool is a SimulationTool with the offline message
         * test enabled and the editor is activated. When enabled, the panels change through
         * parameterUpdated calls, so only a visibility recompute is requested here.
         */
        protected void setVisibilityForWindow() {
            Tool currTool = ((LogoComfort) fEditor).tool();
            if (currTool != null && (currTool instanceof SimulationTool) && ((SimulationTool) currTool).isMsgOfflineTestEnabled() &&
                    fEditor.isActivated()) {
                // activate interpreter message display updates and
                // let it take care about visibility
                notifyVisibilityUpdates();
            } else {
                setVisible(false);
            }

        }

        /** {@inheritDoc} */
        protected boolean isTDPanelShown() {
            // Read from the application properties, default true, on every show, so a changed
            // option takes effect the next time the window appears.
            return LogoProperties.instance().getBooleanProperty(SimulationOptionsPanel.SIMULATION_TD_MSG, true);
        }

        protected int resolveMarkerID() {
            // Only Logo8Update2 hardware has this switch. Other hardware always uses marker 27's
            // value, where -1 still leaves the choice to the radio buttons.
            if (fMessageManager.getWiringDiagram().getHardware() instanceof Logo8Update2) {
                int m27Setting = fMessageManager.getWiringDiagram().getMessageGlobalInfo().getCurCharSetIDWithM27();
                // The marker only decides the charset if the charset setting says so.
                if (MessageGlobalInfo.M27_CHARACTER_SET != m27Setting) {
                    return -1;
                }
            }
            // Charset taken from special marker 27.
            return fMessageManager.getSpecialMarkerValue(27);
        }

        protected int resolveTDMarkerID() {
            // TDs use the same charset marker as BM messages.
            return resolveMarkerID();
        }
    }
}
