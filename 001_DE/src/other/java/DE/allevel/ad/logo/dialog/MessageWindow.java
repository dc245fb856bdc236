/*
 * Shows the message texts of a running simulation in a dialog that opens by itself while a message
 * block is active. createMessageWindow builds the dialog with either one tab panel or, for RTF
 * messages, four panels in two card stacks: a mask-1 and a mask-2 destination, each with one card
 * for charset 0 and one for charset 1. Each SingleMessagePanel keeps one tab per message block in
 * ascending priority order and moves a single shared MessageDisplay into whichever tab is
 * selected, while the other tabs hold empty placeholder panels. Block output changes arrive
 * through parameterUpdated and are applied later on the Swing event thread, and receipts arrive
 * through messageReceipt; both set a flag that updateVisibility reads to decide whether the dialog
 * is shown. startSimulation must run before the interpreter cycles and endSimulation after them,
 * because they register and remove the listeners and reset the panels.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.dialog.comp.MessageDisplay;
import DE.allevel.ad.logo.dialog.comp.MessageReceiptListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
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
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.action.EditBlockPropertiesAction;
import DE.allevel.ad.pdraw.action.GotoBlockAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tab's enabled state carries its meaning: an enabled tab stands for a block whose output went
 * high and whose message has not been receipted. The dialog stays visible only while some panel
 * has such a tab and fEditActive is set.
 */
public class MessageWindow extends JDialog
                           implements MessageReceiptListener, ParameterSetListener {

    /**
     * Nested Class to handle messageblock selection for a certain message
     * and update the tabbedpanel in accordance to
     */
    private static class SingleMessagePanel extends JPanel implements ParameterUpdateListener, ChangeListener {
        
        /**
         * prepareAction always reports the action as available, and setBlock writes the inherited
         * fBlock. This lets the popup aim the edit action at whichever block was right-clicked.
         */
        private class MessageWindowEditBlockPropertiesAction extends EditBlockPropertiesAction {
            /**
             * This method will be called by the framework to determine if the
             * action is available at the current moment
             * @return <tt>true</tt> if this action is available at the current
             * moment, <tt>false</tt> else
             */
            public boolean prepareAction() {
                return true;
            }

            public void setBlock(Block block) {
                fBlock = block;
            }
        }
        
        /**
         * Same pattern as the edit action. One instance serves both the right-click popup and the
         * goto button of the message display.
         */
        private class MessageWindowGotoBlockAction extends GotoBlockAction {
            /**
             * This method will be called by the framework to determine if the
             * action is available at the current moment
             * @return <tt>true</tt> if this action is available at the current
             * moment, <tt>false</tt> else
             */
            public boolean prepareAction() {
                return true;
            }

            public void setBlock(Block block) {
                fBlock = block;
            }
        }
        
        private class RightClickHandler extends MouseAdapter {
            /**
             * The popup opens only on a right press, and only when the element at the display's
             * focus position is a ParameterItem. The label and both actions are retargeted to that
             * item's block before the menu is shown at the click point.
             */
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                if (SwingUtilities.isRightMouseButton(e)) {
                    LogoDisplay logoDisplay = (LogoDisplay) e.getSource();
                    DisplayElement displayElement =
                        logoDisplay.getModel().getElementAt(logoDisplay.getFocusPosition());
                    if (displayElement instanceof ParameterItem) {
                        ParameterItem parameterItem = (ParameterItem) displayElement;
                        Block block = parameterItem.getParameter().getBlock();
                        fBlockNumberLabel.setText(block.getLocalizedName(true));
                        fGotoBlockAction.setBlock(block);
                        fEditBlockPropertiesAction.setBlock(block);
                        fPopupMenu.show(logoDisplay, e.getX(), e.getY());
                    }
                }
            }
        }

        private class GotoMessageBlockButtonHandler implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                // getMessageDisplay(null) only returns the current display and never creates one.
                // Before the first selection it is null, and a click does nothing.
                MessageDisplay currentMessageDisplay = getMessageDisplay(null);
                if (currentMessageDisplay != null) {
                    Block block = getMessageDisplay(null).getMessageParameter().getBlock();
                    fGotoBlockAction.setBlock(block);
                    fGotoBlockAction.prepareAction();
                    fGotoBlockAction.doIt();
                }
            }
        }
        
        private JTabbedPane ivjJTabbedPane = null;
        /**
         * The single MessageDisplay owned by this panel. It is created on first selection, and
         * stateChanged moves it between tabs.
         */
        private MessageDisplay fMessageDisplay;
        /**
         * Index of the tab that currently holds fMessageDisplay instead of its placeholder, or -1
         * when no tab does.
         */
        private int fLinkedIndex = -1;
        /**
         * Message blocks shown as tabs, in ascending priority. Index i here matches tab i and
         * placeholder i; getTab and stateChanged rely on this.
         */
        private Block[] fRelatedBlocks;
        /**
         * One placeholder per related block. While the shared display sits in another tab, a
         * placeholder's enabled state records whether its block is active and unreceipted.
         */
        private JPanel[] fDeputyPanels;
        private JButton gotoMessageBlockButton;
        private Editor fEditor;
        private MessageWindowGotoBlockAction fGotoBlockAction;
        private MessageWindowEditBlockPropertiesAction fEditBlockPropertiesAction;
        private LogoJPopupMenu fPopupMenu;
        private JLabel fBlockNumberLabel;
        private MessageWindow fParent;
        /**
         * 0 or 1 for a non-negative constructor argument. It selects which RTF text of each
         * message this panel reads and shows.
         */
        private int fCharsetID;
        private JPanel fNoMsgPanel;
        /**
         * Bit tested against a message's RTF show-destination bits: 2 for the text-display panel,
         * 1 otherwise.
         */
        private int fShowDestMask;

        public SingleMessagePanel(MessageWindow parent, Editor editor, int charsetID,
                                  boolean isForTextDisplay) {
            super();
            fEditor = editor;
            fParent = parent;
            // Example: a charsetID of 3 gives 1, and 0 gives 0.
            fCharsetID = charsetID % 2;
            if (isForTextDisplay) {
                fShowDestMask = 2;
            } else {
                fShowDestMask = 1;
            }
            // initialize only builds the popup menu and its actions, so it does not depend on the
            // layout set afterwards.
            initialize();
            setLayout(new BorderLayout());
        }
        
        /**
         * The change listener is removed first so that removing all tabs in reInit does not fire
         * stateChanged. fParent is cleared last because reInit still needs it to unregister the
         * window. After that, any queued update runnable returns at once.
         */
        public void endSimulation() {
            getJTabbedPane().removeChangeListener(this);
            reInit();
            fParent = null;
        }
        
        private void reInit() {
            // Detaches the shared display from the window and from its message parameter, and
            // stops its updates, before dropping it.
            if (fMessageDisplay != null) {
                fMessageDisplay.removeMessageReceiptListener(fParent);
                fMessageDisplay.removeMessageReceiptListener(fMessageDisplay.getMessageParameter());
                fMessageDisplay.deactivateUpdate();
                fMessageDisplay = null;
            }
            fLinkedIndex = -1;
            // If the block list was never built, getRelatedBlocks builds it here, registering
            // listeners that this same loop then removes.
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                ((MessageParameter) getRelatedBlocks()[i].getParameter()).removeParameterUpdateListener(this);
                getRelatedBlocks()[i] = null;
            }
            fRelatedBlocks = null;
            fDeputyPanels = null;
            // Both callers remove the change listener before this point, so clearing the tabs does
            // not run stateChanged on an emptied pane.
            getJTabbedPane().removeAll();
        }
        
        /**
         * Rebuilds from the message manager's current blocks, so changed priorities or show
         * destinations take effect. The listener is off during teardown and back on before
         * filling, so that the first selection swaps in the display.
         */
        public void updateAll() {
            getJTabbedPane().removeChangeListener(this);
            reInit();
            getJTabbedPane().addChangeListener(this);
            fillTabbedPane();
        }
        
        private void fillTabbedPane() {
            JTabbedPane tabPane = getJTabbedPane();
            tabPane.removeAll();
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                // add(Component) takes the tab title from the component's name, which
                // getDeputyPanels set to the block's priority. The priority methods below parse
                // that title back into a number.
                tabPane.add(getDeputyPanels()[i]);
                tabPane.setToolTipTextAt(i, getRelatedBlocks()[i].getNumberString());
            }
            // Tabs whose block's first output is high become enabled and selected. Each hit calls
            // setSelectedIndex, so the last high tab, the one with the largest priority, ends up
            // selected. Example: outputs low, high, high for priorities 1, 5, 9 select the tab
            // titled 9.
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                BinaryOutBlockConnector blockConnector = (BinaryOutBlockConnector) getRelatedBlocks()[i].getOutConnector(0);
                if (blockConnector.getBinaryValue()) {
                    tabPane.setForegroundAt(i, Global.SIMULATION_COLOR_HIGH);
                    tabPane.getComponentAt(i).setEnabled(true);
                    tabPane.setSelectedIndex(i);
                } else {
                    tabPane.setForegroundAt(i, Color.gray);
                    tabPane.getComponentAt(i).setEnabled(false);
                }
            }
            
            // Across rebuilds, both the tabbed pane and the empty panel can be children of this
            // panel. Each one's visibility is therefore set explicitly instead of relying on which
            // was added last.
            if (getRelatedBlocks().length == 0) {
                getJTabbedPane().setVisible(false);
                getEmptyMsgPanel().setVisible(true);
                add(getEmptyMsgPanel(), BorderLayout.CENTER);
            } else {
                getJTabbedPane().setVisible(true);
                getEmptyMsgPanel().setVisible(false);
                add(getJTabbedPane(), BorderLayout.CENTER);
            }
        }
        /*
         * Return the priority of the active tab.
         */
        protected int getActivePriority() {
            // Example: with tabs titled 1, 5, 9 and only the first two enabled, the active index
            // is 1 and this returns 5.
            int activeIndex = getActivePanelIndex();
            if (activeIndex != -1) {
                // The title holds the priority as text. A result of -1 means no tab is enabled.
                return Integer.parseInt(getJTabbedPane().getTitleAt(activeIndex));
            } else {
                return -1;
            }
        }
        /*
         * Return the active tab (High priolity).
         */
        protected JPanel getActiveTab() {
            // Returns whatever component sits in the highest enabled tab: a placeholder, or the
            // shared display when that tab is selected.
            int activeIndex = getActivePanelIndex();
            if (activeIndex != -1) {
                return (JPanel) getJTabbedPane().getComponentAt(activeIndex);
            } else {
                return null;
            }
        }
        /*
         * Find the visible and enabled panel with highest priority in a
         * tabbedpane
         */
        protected int getActivePanelIndex() {
            int retValue = -1;
            JTabbedPane tabPane = getJTabbedPane();
            int tabCount = tabPane.getTabCount();
            // Scanning from the last tab down means the first enabled tab found has the highest
            // priority, since tabs are in ascending priority. It returns -1 when no tab is enabled
            // or there are no tabs.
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
            */
           private JTabbedPane getJTabbedPane() {
               if (ivjJTabbedPane == null) {
                   ivjJTabbedPane = new JTabbedPane();
                   ivjJTabbedPane.setName("JTabbedPane");
               }
               return ivjJTabbedPane;
           }
        /*
         * Method to set the text to show when
         * there is no related Message Text
         */
        private JPanel getEmptyMsgPanel() {
            // Built once and cached. Its title is fixed at creation, which matches because the
            // destination mask does not change after construction.
            if (fNoMsgPanel == null) {
                fNoMsgPanel = new JPanel(new BorderLayout());
                JLabel title = new JLabel(getDestinationName());
                JLabel fNoMsgNotify = new JLabel(
                    Language.getString("dialog.messageWindow.noMsgNofity",
                                       "No related Message text")); //$NON-NLS-1$
                title.setHorizontalAlignment(SwingConstants.CENTER);
                fNoMsgNotify.setHorizontalAlignment(SwingConstants.CENTER);
                fNoMsgPanel.add(title, BorderLayout.NORTH);
                fNoMsgPanel.add(fNoMsgNotify);
            }
            return fNoMsgPanel;
        }

        /*
         * Return the priority of the visible tab.
         */
        protected int getSelectedPriority() {
            // Reads the priority from the title of the selected tab, so a tab must be selected
            // when this is called.
            return Integer.parseInt(getJTabbedPane().getTitleAt(getJTabbedPane().getSelectedIndex()));
        }

        /**
            * Initializes this instance.
            */
           private void initialize() {
               // The label text is replaced by the clicked block's localized name before each
               // popup is shown.
               fBlockNumberLabel = new JLabel("Blocknumber"); //$NON-NLS-1$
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

        /*
         * Return the mesageDisplay that show the selected Message
         */
        private MessageDisplay getMessageDisplay(MessageParameter msgParam) {
            // A null argument only queries the current display and never creates one.
            if (msgParam == null) {
                return fMessageDisplay;
            }
            // On the first request with a real parameter, the shared display is built once, with
            // the right-click popup, receipt notifications to the window and a goto button in its
            // button panel.
            if (fMessageDisplay == null) {
                fMessageDisplay = new MessageDisplay();
                MouseListener rightClickHandler = new RightClickHandler();
                fMessageDisplay.getLogoDisplay().addMouseListener(rightClickHandler);
                fMessageDisplay.addMessageReceiptListener(fParent);
                gotoMessageBlockButton = new JButton(Global.getIcon("Goto.gif")); //$NON-NLS-1$
                GotoMessageBlockButtonHandler gotoMessageBlockButtonHandler = new GotoMessageBlockButtonHandler();
                gotoMessageBlockButton.addActionListener(gotoMessageBlockButtonHandler);
                fMessageDisplay.getButtonPanel().add(gotoMessageBlockButton);
                fMessageDisplay.activateDeactivateEditButton();
                fMessageDisplay.setTitle(getDestinationName());
            }
            // The display is rebound only when a different parameter is requested. Selecting the
            // tab of the block already shown leaves it untouched.
            if (fMessageDisplay.getMessageParameter() == msgParam) {
                return fMessageDisplay;
            } else {
                fMessageDisplay.setName(msgParam.getPriority().toString());
                // The previously shown parameter stops receiving receipts from this display and
                // the new one starts, so the receipt listener follows the shown message.
                fMessageDisplay.removeMessageReceiptListener(fMessageDisplay.getMessageParameter());
                fMessageDisplay.setMessageParameter(msgParam, fCharsetID);
                fMessageDisplay.addMessageReceiptListener(msgParam);
                fMessageDisplay.activateDeactivateEditButton();
                gotoMessageBlockButton.setToolTipText(
                    Language.getString("dialog.messageWindow.gotoMessageBlock.tooltip",
                                       "Goto message block %.",
                                       new Object[] { msgParam.getBlock().getNumberString()} /*$NON-NLS-1$*/));
                return fMessageDisplay;
            }
        }
        private String getDestinationName() {
            if (fShowDestMask == 2) {
                return Language.getString("dialog.parameter.message.showDest1", "TD"); //$NON-NLS-1$
            } else {
                return Language.getString("dialog.parameter.message.showDest0", "BM"); //$NON-NLS-1$
            }
        }
        /*
         * Method to dynamically rebuild the list
         * with messages-blocks that are involved
         * in filling this TabbedPanel
         */
        private Block[] getRelatedBlocks() {
            if (fRelatedBlocks == null) {
                // A TreeMap keyed by priority sorts the blocks in ascending order. It keeps only
                // the last block put for a given priority, so two blocks with equal priority yield
                // one tab.
                TreeMap map = new TreeMap();
                MessageBlock[] blocks = fParent.getMessageManager().getMessageBlocks();
                if (fParent.getMessageManager().isRTFMessage()) {
                    // skip message blocks whose text for this charset is not shown at this destination
                    for (int i = 0; i < blocks.length; i++) {
                        MessageParameter param = (MessageParameter) blocks[i].getParameter();
                        boolean dismiss = false;
                        // A block is dropped only when it has RTF text for this charset and none
                        // of that text's show-destination bits match the mask; blocks without such
                        // text are kept. Example: showDest 1 is kept by the mask-1 panel (1 & 1 =
                        // 1) and dropped by the mask-2 panel (1 & 2 = 0), while showDest 3 is kept
                        // by both.
                        if (param.getMessageRTF(fCharsetID) != null) {
                            if ((param.getMessageRTF(fCharsetID).getShowDest() & fShowDestMask) == 0) {
                                dismiss = true;
                            }
                        }
                        if (!dismiss) {
                            map.put(((MessageParameter) blocks[i].getParameter()).getPriority(), blocks[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < blocks.length; i++) {
                        map.put(((MessageParameter) blocks[i].getParameter()).getPriority(), blocks[i]);
                    }
                }
                Object[] tmpBlocks = map.values().toArray();
                fRelatedBlocks = new Block[tmpBlocks.length];
                // Each kept block gets this panel as its update listener, which parameterUpdated
                // depends on. reInit removes these registrations.
                for (int i = 0; i < fRelatedBlocks.length; i++) {
                    fRelatedBlocks[i] = (Block) tmpBlocks[i];
                    ((MessageParameter) fRelatedBlocks[i].getParameter()).addParameterUpdateListener(this);
                }
            }
            return fRelatedBlocks;
        }

        /*
         * Method to store the relation between Tabs
         * and Messageblocks
         */
        private JPanel[] getDeputyPanels() {
            if (fDeputyPanels == null) {
                fDeputyPanels = new JPanel[getRelatedBlocks().length];
                for (int i = 0; i < fDeputyPanels.length; i++) {
                    // Placeholders start disabled and are named with their block's priority.
                    // fillTabbedPane then sets their enabled state from the block's output.
                    fDeputyPanels[i] = new JPanel();
                    fDeputyPanels[i].setEnabled(false);
                    fDeputyPanels[i].setName(((MessageParameter) getRelatedBlocks()[i].getParameter()).getPriority().toString());
                }
            }
            return fDeputyPanels;
        }
        /*
         * This method disables the tab belonging to the
         * given messageparameter and marks it as receipted
         */
        private void disableMessageDisplay(MessageParameter msgParam) {
                JTabbedPane tabPane = getJTabbedPane();
                JPanel tab = getTab(msgParam);
                int index = tabPane.indexOfComponent(tab);
                // A parameter with no tab in this panel, such as one filtered out for this
                // destination, is ignored. The window sends the same call to every panel.
                if (index < 0) return;
                if (tab.isEnabled()) {
                    tab.setEnabled(false);
                    // A receipted tab gets its own foreground colour, distinct from the gray of an
                    // inactive block. If that tab was showing, the selection moves to the highest
                    // remaining enabled tab.
                    tabPane.setForegroundAt(index, new Color(50, 130, 200));
                    if (tab == tabPane.getSelectedComponent()) {
                        updateTabbedPane();
                    }
                }
        }

        /**
         * Matches by identity of the parameter object and returns whatever currently sits in that
         * tab, either the placeholder or the shared display.
         */
        private JPanel getTab(MessageParameter msgParam) {
            for (int i = 0; i < getRelatedBlocks().length; i++) {
                if (getRelatedBlocks()[i].getParameter() == msgParam) {
                    return (JPanel) getJTabbedPane().getComponentAt(i);
                }
            }
            return null;
        }

        public void startSimulation() {
            // The listener is added before filling so that the selection made in fillTabbedPane
            // moves the display into the chosen tab.
            getJTabbedPane().addChangeListener(this);
            fillTabbedPane();
        }
        /*
         * Replace the active tab
         * Should only be called to alter the active tab
         */
        public void updateTabbedPane() {
            // getActiveTab only returns an enabled tab, so this shows the highest-priority active
            // message. Selecting it fires stateChanged, which swaps the shared display in.
            JPanel nextTab = getActiveTab();
            if (nextTab != null) {
                getJTabbedPane().setSelectedComponent(nextTab);
                if (!nextTab.isEnabled()) {
                    nextTab.setEnabled(true);
                }
            }
        }

    /**
     * Invoked when a parameter is updated.
     */
    public void parameterUpdated(final ParameterUpdateEvent parameterUpdateEvent) {
        // only process the event if the state of the related block has updated
        if (!parameterUpdateEvent.getEventSource().equals("I0")) { //$NON-NLS-1$
            // Events from any other source are ignored. The rest is deferred to the Swing event
            // thread because it changes tab components.
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                // The panel may have been ended between posting and running this runnable.
                // endSimulation clears fParent, so a late runnable stops here.
                if (fParent == null) return;
                JTabbedPane tabPane = getJTabbedPane();
                MessageParameter msgParam =
                    (MessageParameter) parameterUpdateEvent.getParameter();
                JPanel tab = getTab(msgParam);
                if (tab == null) {
                    return;
                }
                int index = tabPane.indexOfComponent(tab); // index cannot be -1
                int newPrio = msgParam.getPriority();
                // A rising output lights and enables the tab. The display switches to it only if
                // it is now the highest-priority enabled tab. Example: with tabs 1, 5, 9 and 5
                // showing, when block 9 goes high the active priority becomes 9, which equals
                // newPrio, so tab 9 is selected.
                if (parameterUpdateEvent.getBinaryValue()) {
                    tabPane.setForegroundAt(index, Global.SIMULATION_COLOR_HIGH);
                    if (!tabPane.getComponentAt(index).isEnabled()) {
                        tabPane.getComponentAt(index).setEnabled(true);
                    }
                    if (newPrio == getActivePriority()) {
                        updateTabbedPane();
                    }
                } else {
                    // A falling output disables the tab only when the parameter's isReceipt is
                    // false. Otherwise the tab stays enabled until messageReceipt disables it.
                    if (!msgParam.isReceipt()) {
                        disableMessageDisplay(msgParam);
                    }
                }
                // Only flags the change; the dialog's visibility is recomputed in the next
                // updateVisibility call.
                fParent.notifyVisibilityUpdates();
            }
        };
        SwingUtilities.invokeLater(r);

    }

        public void stateChanged(ChangeEvent e) {
            JTabbedPane tabPane = getJTabbedPane();
            // Acts only when a placeholder is selected. Once the display is in place, further
            // change events for that tab do nothing, which also keeps the swap below from
            // repeating itself.
            if (!(tabPane.getSelectedComponent() instanceof MessageDisplay)) {
                if (fLinkedIndex != -1) {
                    if (!(tabPane.getComponentAt(fLinkedIndex) instanceof MessageDisplay)) {
                        System.err.println("Conflict status."); //$NON-NLS-1$
                    }
                    // Before the display moves away, its enabled state is copied back to the old
                    // placeholder, so that tab keeps its active or receipted status.
                    getDeputyPanels()[fLinkedIndex].setEnabled(tabPane.getComponentAt(fLinkedIndex).isEnabled());
                    tabPane.setComponentAt(fLinkedIndex, getDeputyPanels()[fLinkedIndex]);
                }
                int index = tabPane.getSelectedIndex();

                MessageParameter msgParam =
                    (MessageParameter) getRelatedBlocks()[index].getParameter();
                MessageDisplay msgDisplay = getMessageDisplay(msgParam);
                // The display takes the placeholder's enabled state, so an inactive message can
                // still be viewed but is shown as disabled.
                msgDisplay.setEnabled(
                    getDeputyPanels()[index].isEnabled());
                tabPane.setComponentAt(index, msgDisplay);
                fLinkedIndex = index;
            }
        }

        /**
         * Inherited method to deal with newly required repaintings.
         * Updates the receipt status and the display color of the
         * current MessageDisplay before repainting.
         */
        public void repaint() {
            // this method is only called by the simulation thread
            if (fMessageDisplay != null) {
                // Receipt status and display colour are refreshed just before painting, so the
                // throttled repaint in interpreterCycleFinished also drives these updates.
                fMessageDisplay.updateReceiptStatus();
                fMessageDisplay.getLogoDisplay().setSimulationColor(getLogoDisplayColor());
            }
            super.repaint();
        }
        private Color getLogoDisplayColor() {
            int specialMarkerNumber;
            if (this.fShowDestMask == 1) {
                // Special marker 25 is read for the mask-1 panel and 26 for the mask-2 panel. A
                // value of 1 selects the lit colour, and anything else the normal one.
                specialMarkerNumber = 25;
            } else {
                specialMarkerNumber = 26;
            }
            if (fParent.getMessageManager().getSpecialMarkerValue(specialMarkerNumber) == 1) {
                return Global.LOGO_DISPLAY_COLOR_LED_ON;
            } else {
                return Global.LOGO_DISPLAY_COLOR;
            }
        }
    }

    /**
     * Small Panel containing a group of radio buttons to choose a charset.
     *
     */
    private static class CharsetSelectionPanel extends JPanel {
        /**
         * Holds exactly two buttons, indices 0 and 1, matching the window's two charset cards.
         */
        private JRadioButton [] fCharsets = null;
        /**
         * Standard constructor .
         * @param defaultCharset  index of the initially selected charset
         */
        public CharsetSelectionPanel(int defaultCharset) {
            GridBagConstraints gbc;
            setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            // gridx starts at -1 and is incremented before each add, so the buttons land in
            // columns 0 and 1 of row 0.
            gbc.gridx = -1;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            
            fCharsets = new JRadioButton[2];
            ButtonGroup bg = new ButtonGroup();
            for (int i = 0; i < fCharsets.length; i++) {
                fCharsets[i] = new JRadioButton(
                                   Language.getString("dialog.parameter.message.charSetText", "Charset") /*$NON-NLS-1$*/
                                   + (i + 1));
                gbc.gridx++;
                add(fCharsets[i], gbc);
                bg.add(fCharsets[i]);
                // If defaultCharset is neither 0 nor 1, no button starts selected.
                if (i == defaultCharset) {
                    fCharsets[i].setSelected(true);
                }
            }
        }
        public int getCharsetSelection() {
            // Returns 0 whenever the second button is not selected, including when neither is.
            if (fCharsets[1].isSelected()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    // ---------------------------------------------------------------- //
    /** private constructor to force using the factory method.
     * @param parent  parent frame
     */
    private MessageWindow(JFrame parent) {
        super(parent);
    }

    // ---------------------------------------------------------------- //
    /** private constructor to force using the factory method.
     * @param parent  parent dialog
     */
    private MessageWindow(JDialog parent) {
        super(parent);
    }

    // ---------------------------------------------------------------- //
    /**
     * Factory method to create MessageWindow Objects.
     * Must be used for creation.
     * @param editor  Logo Editor Object
     * @param msgManager   Message Manager Object
     */
    public static MessageWindow createMessageWindow(Editor editor, MessageManager msgManager) {
        MessageWindow messageWindow = null;
        Window parentWindow = editor.getApplicationSurface().getWindow();
        // The dialog's owner is the editor surface's window. Any owner other than a JDialog or
        // JFrame is rejected before any setup happens.
        if (parentWindow instanceof JDialog) {
            messageWindow = new MessageWindow((JDialog) parentWindow);
        } else if (parentWindow instanceof JFrame) {            
            messageWindow = new MessageWindow((JFrame) parentWindow);
        } else {
            throw new IllegalArgumentException("Parent of a MessageWindow must be a JDialog or JFrame."); //$NON-NLS-1$
        }
        // initialize must follow construction. The field initializers, including fShowTDPanel,
        // have already run by this point.
        messageWindow.initialize(editor, msgManager);
        return messageWindow;
    }

    // ---------------------------------------------------------------- //
    /**
     * Part of the factory creation process. Must not be used elsewhere.
     * Initializes the MessageWindow. This Method must be Called to create
     * a fully functional instance of MessageWindow.
     * @param msgManager  Message Manager Object
     */
    private void initialize(Editor editor, MessageManager msgManager) {
        GridBagConstraints gbc;
        fMessageManager = msgManager;
        setName("MessageWindow"); //$NON-NLS-1$
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setFont(new Font("dialog", 0, 8)); //$NON-NLS-1$
        setTitle(Language.getString("block.Message", "Message")); //$NON-NLS-1$
        setResizable(false);
        // With RTF messages there are four panels: 0 and 1 for the mask-1 destination with
        // charsets 0 and 1, and 2 and 3 for the mask-2 destination. Each card stack adds charset 0
        // first and charset 1 last, which setActiveCharset relies on when it calls first and last.
        if (fMessageManager.isRTFMessage()) {
            // RTF, which means up to four Regular tabbed panels
            // for display in Text Field
            setContentPane(new JPanel(new GridBagLayout()));
            fBMPanel = new JPanel(new CardLayout());
            fTDPanel = new JPanel(new CardLayout());
            //Create Panels and add them to Maincontentpane
            fMessagePanels = new SingleMessagePanel[4];

            fMessagePanels[0] = new SingleMessagePanel(this, editor, 0, false);
            fBMPanel.add(fMessagePanels[0], "0"); //$NON-NLS-1$
            fMessagePanels[1] = new SingleMessagePanel(this, editor, 1, false);
            fBMPanel.add(fMessagePanels[1], "1"); //$NON-NLS-1$

            fMessagePanels[2] = new SingleMessagePanel(this, editor, 0, true);
            fTDPanel.add(fMessagePanels[2], "0"); //$NON-NLS-1$
            fMessagePanels[3] = new SingleMessagePanel(this, editor, 1, true);
            fTDPanel.add(fMessagePanels[3], "1"); //$NON-NLS-1$

            // add the panels
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 100;
            gbc.weighty = 100;
            gbc.anchor = GridBagConstraints.WEST;
            getContentPane().add(fBMPanel, gbc);
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.EAST;
            getContentPane().add(fTDPanel, gbc);
            // Charset radio buttons are created only when special marker 27 reads -1 at this
            // moment. Both start at the wiring diagram's current charset.
            if (fMessageManager.getSpecialMarkerValue(27) == -1) {
                fBMCharsetPanel = new CharsetSelectionPanel(fMessageManager.getWiringDiagram().getMessageGlobalInfo().getCurCharSetID());
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.WEST;
                getContentPane().add(fBMCharsetPanel, gbc);
                fTDCharsetPanel = new CharsetSelectionPanel(fMessageManager.getWiringDiagram().getMessageGlobalInfo().getCurCharSetID());
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.EAST;
                getContentPane().add(fTDCharsetPanel, gbc);
            }
        } else {
            // ASCII - only one Regular tabbed panel
            fMessagePanels = new SingleMessagePanel[1];
            // ASCII messages use a single mask-1 panel for charset 0 as the whole content pane.
            fMessagePanels[0] = new SingleMessagePanel(this, editor, 0, false);
            setContentPane(fMessagePanels[0]);
        }
    }

    // ---------------------------------------------------------------- //
    /**
     * Public access to MessageManager.
     */
    public MessageManager getMessageManager() {
        return fMessageManager;
    }

    // ---------------------------------------------------------------- //
    /** boolean Property whether the TD display is visible or not.
     * @return Property whether the MessageDisplay is active.
     */
    private boolean isTDPanelShown() {
        return
            LogoProperties.instance().getBooleanProperty(SimulationOptionsPanel.SIMULATION_TD_MSG, true);
    }

    // ---------------------------------------------------------------- //
    /**
     * This method is invoked at the end of an interpreter cycle.
     * Makes the window disposed/undisposed depending on the user options.
     * Outsources the functionality of updating the panels to the single
     * instances of the nested class SingleMessagePanel.
     */
    public void interpreterCycleFinished() {
        // Visibility is settled first; while the dialog stays hidden, the rest of the cycle's work
        // is skipped.
        updateVisibility();
        if (!isVisible()) {
            return;
        }
        // A change of the TD display option is applied by hiding and reshowing the dialog, because
        // setVisible(true) shows or hides the TD stack and repacks.
        if (fShowTDPanel != isTDPanelShown()) {
            fShowTDPanel = !fShowTDPanel;
            if (isVisible()) {
                setVisible(false);
                setVisible(true);
            }
        }
        if (fMessageManager.isRTFMessage()) {
            setActiveCharset();
        }
        // limit screen updates in order to save CPU time
        if (System.currentTimeMillis() - fLastPaintTime > getPaintDelay()) {
            for (int i = 0; i < fMessagePanels.length; i++) {
                if (fMessagePanels[i].isVisible()) {
                    fMessagePanels[i].repaint();
                }
            }
            fLastPaintTime = System.currentTimeMillis();
        }
    }
    private long getPaintDelay() {
        // Picks a 200 ms interval when the VM version string starts with 1.5, and 50 ms otherwise.
        if (System.getProperty("java.vm.version").startsWith("1.5")) { //$NON-NLS-1$
            return 200;
        } else {
            return 50;
        }
    }
    /**
     * Set by notifyVisibilityUpdates and consumed by updateVisibility. Being volatile, a write
     * from one thread is seen by reads on another.
     */
    private volatile boolean fUpdateVisibilityFlag = false;
    /**
     * True while updateVisibility runs; endSimulation waits on it.
     */
    private volatile boolean fIsUpdatingVisibility = false;
    private void notifyVisibilityUpdates() {
        fUpdateVisibilityFlag = true;
    }
    private void updateVisibility() {
        fIsUpdatingVisibility = true;
        // The flag is cleared before the scan, so a request arriving during the scan triggers
        // another evaluation on the next call.
        if (fUpdateVisibilityFlag) {
            fUpdateVisibilityFlag = false;
            boolean visible = false;
            for (int i = 0; i < fMessagePanels.length; i++) {
                if (fMessagePanels[i].getActivePanelIndex() != -1) {
                    visible = true;
                    break;
                }
            }
            // The dialog is shown only when at least one panel has an enabled tab and fEditActive
            // is set. setVisible is called only on an actual change, because showing repacks and
            // moves the dialog.
            if ((visible && fEditActive) != isVisible()) {
                setVisible(visible && fEditActive);
            }
        }
        fIsUpdatingVisibility = false;
    }

    /**
     * @param editorActivated the editorActivated to set
     */
    public void setEditorActivated(boolean editorActivated) {
        fEditActive = editorActivated;
        // The new editor state takes effect at the next updateVisibility call, not immediately.
        notifyVisibilityUpdates();
    }

    public static transient long fLastPaintTime = 0;
    /**
     * Mirrors the TD display option. interpreterCycleFinished compares it with the current option
     * on every cycle.
     */
    private volatile boolean fShowTDPanel = isTDPanelShown();
    protected MessageManager fMessageManager;
    private SingleMessagePanel [] fMessagePanels;
    /**
     * Charset currently shown by each card stack: 0 for the first card and 1 for the last.
     */
    private int fBMCharsetID = 0;
    private int fTDCharsetID = 0;
    private JPanel fBMPanel;
    private JPanel fTDPanel;
    private CharsetSelectionPanel fBMCharsetPanel;
    private CharsetSelectionPanel fTDCharsetPanel;
    /**
     * False until startSimulation. While it is false, updateVisibility never shows the dialog.
     */
    private boolean fEditActive = false;

    // ---------------------------------------------------------------- //
    /**
     * Switches the BM and TD card layouts to the charset chosen by the
     * special marker or, if it is unset, by the charset selection panels.
     */
    private void setActiveCharset() {
        // When special marker 27 is not -1 it decides the charset for both stacks. Only when it is
        // -1 are the radio buttons consulted.
        int markerCharsetID = fMessageManager.getSpecialMarkerValue(27);
        if ((markerCharsetID != -1 && markerCharsetID != fBMCharsetID) || (markerCharsetID == -1 && fBMCharsetPanel.getCharsetSelection() != fBMCharsetID)) {
            // IDs are 0 or 1, so a mismatch is resolved by flipping. Example: fBMCharsetID 0 with
            // marker 1 becomes 1, and the stack shows its last card, the charset-1 panel.
            fBMCharsetID = 1 - fBMCharsetID;
            if (fBMCharsetID == 0) {
                ((CardLayout) fBMPanel.getLayout()).first(fBMPanel);
            } else {
                ((CardLayout) fBMPanel.getLayout()).last(fBMPanel);
            }
        }
        if ((markerCharsetID != -1 && markerCharsetID != fTDCharsetID) || (markerCharsetID == -1 && fTDCharsetPanel.getCharsetSelection() != fTDCharsetID)) {
            fTDCharsetID = 1 - fTDCharsetID;
            if (fTDCharsetID == 0) {
                ((CardLayout) fTDPanel.getLayout()).first(fTDPanel);
            } else {
                ((CardLayout) fTDPanel.getLayout()).last(fTDPanel);
            }
        }
    }

    // ---------------------------------------------------------------- //
    /**
     *
     * Method to intialize the behaviour after simulation start
     * If the last Message should be shown even before the
     * MessageWindow is started (serval times during simulation)
     * the statement of the MessageBlocks has to be initialized.
     */
    public void startSimulation() {
        MessageBlock[] blocks = fMessageManager.getMessageBlocks();
        // All message block outputs are forced low before the panels fill. Every tab therefore
        // starts gray and disabled, and only outputs that rise later activate messages.
        for (int i = 0; i < blocks.length; i++) {
            ((BinaryOutBlockConnector) blocks[i].getOutConnector(0)).setBinaryValue(false);
        }
        // From here on, any change to a message parameter's text rebuilds the panels through
        // parameterSet.
        setAsParameterSetListener();
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].startSimulation();
        }
        // Setting this lets the next updateVisibility show the dialog once a message is active.
        fEditActive = true;
    }

    // ---------------------------------------------------------------- //
    /**
     * Close Message Window and inform MessageManager.
     */
    public void endSimulation() {
        // wait a preset time period for pending updates
        long nowTime = System.currentTimeMillis();
        // Waits at most 5000 ms for a running updateVisibility to finish before tearing anything
        // down.
        while (fIsUpdatingVisibility && System.currentTimeMillis() - nowTime < 5000) {
            ;
        }
        // Order of teardown: hide the dialog, stop receiving text changes, then end the panels,
        // which also stops their queued tab updates.
        setVisible(false);
        removeAsParameterSetListener();
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].endSimulation();
        }
        fMessageManager.clearRTFModels();
    }

    // ---------------------------------------------------------------- //
    /**
     * Make MessageWindow a {@link ParameterSetListener} for the associated
     * MessageParameters.
     */
    private void setAsParameterSetListener() {
        MessageBlock[] blocks = getMessageManager().getMessageBlocks();
        for (int i = 0; i < blocks.length; i++) {
            MessageParameter msgParam = (MessageParameter)blocks[i].getParameter();
            msgParam.addParameterSetListener(this);
        }
    }

    // ---------------------------------------------------------------- //
    /*
     * Method to somit the MessageWindow
     * from receiving the messagetext-updates
     * to save performancetime
     */
    private void removeAsParameterSetListener() {
        MessageBlock[] blocks = getMessageManager().getMessageBlocks();
        for (int i = 0; i < blocks.length; i++) {
            MessageParameter msgParam = (MessageParameter)blocks[i].getParameter();
            msgParam.removeParameterSetListener(this);
        }
    }

    // ---------------------------------------------------------------- //
    /**
     * This will make sure that any dialog to be shown is packed and displayed
     * at the lower right corner of the screen.
     * @param visibility indicates whether the dialog should be set visible
     */
    public void setVisible(boolean visibility) {
        // Before showing, the TD stack and its buttons follow fShowTDPanel, and the dialog is
        // packed to fit. Example: on a 1920 by 1080 screen, a 400 by 300 dialog is placed at 1500,
        // 720, leaving 20 pixels on the right and 60 at the bottom.
        if (visibility) {
            if (fTDPanel != null) {
                fTDPanel.setVisible(fShowTDPanel);
            }
            if (fTDCharsetPanel != null) {
                fTDCharsetPanel.setVisible(fShowTDPanel);
            }
            pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenSize.width - getWidth() - 20, screenSize.height - getHeight() - 60);
        }
        super.setVisible(visibility);
    }

    /**
     * Part of the MessageReceiptListener Interface.
     */
    public void messageReceipt(MessageDisplay messageDisplay) {
        MessageParameter msgParamter = messageDisplay.getMessageParameter();
        // One parameter may have tabs in several panels, so every panel is asked to disable it,
        // and those without a tab ignore the call. The visibility update then runs at once rather
        // than at the next cycle, so the dialog closes as soon as the last active message is
        // receipted.
        for (int i = 0; i < fMessagePanels.length; i++) {
            fMessagePanels[i].disableMessageDisplay(msgParamter);
        }
        notifyVisibilityUpdates();
        updateVisibility();
    }

    /**
     * Part of the ParameterSetListener Interface.
     */
    public void parameterSet(Parameter parameter, String newParameterText) {
        // The dialog is hidden during the rebuild and shown again afterwards, which repacks it to
        // the new tab set. Parameters that are not message parameters leave the panels unchanged.
        boolean isVisible = isVisible();
        if (isVisible) {
            setVisible(false);
        }
        if (parameter instanceof MessageParameter) {
            for (int i = 0; i < fMessagePanels.length; i++) {
                fMessagePanels[i].updateAll(); // rebuild TabbedPanel
            }
        }
        if (isVisible) {
            setVisible(true);
        }
    }
}
