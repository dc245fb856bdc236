/*
 * Provides a tool-tree title panel with a single minimize button and lays out its header either
 * horizontally or vertically, depending on where the title panel sits. Listeners get minimize
 * clicks as code 1 and title-bar double-clicks as code 3. The layout and button code works on
 * fields from the base class (minButton, buttonPanel, titleAreaPanel, headerPanel, titleLabel),
 * which this class configures but does not create.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ToolTreeTitlePanel extends AbstractTitlePanel {
    public ToolTreeTitlePanel(Object titlePosition, String windowId, String title) {
        super(titlePosition, windowId, title);
    }

    /**
     * Action events from the minimize button reach the listeners through fireTitlePanelEvent with
     * code 1.
     */
    protected void initMinButton() {
        minButton = new RolloverButton();
        minButton.setIcon(Global.getIcon("LeftArrow.png"));
        minButton.setToolTipText(UIManager.getString(
                                 "InternalFrame.iconButtonToolTip"));
        minButton.setOpaque(false);
        minButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ae) {
               // 1: minimize button clicked
               fireTitlePanelEvent(1);
           }
        });
    }

    /**
     * Creates no maximize button, so only the minimize button is placed in the button panel below.
     */
    protected void initMaxButton() {
    }

    /**
     * Creates no close button either, which leaves the minimize button as the panel's only button.
     */
    protected void initCloseButton() {
    }

    protected void addButtons4ButtonPanel() {
        // The 3x3 rigid areas before and after give the minimize button a small margin on both
        // sides.
        buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
        buttonPanel.add(minButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
    }

    /**
     * "North" gives a horizontal header with buttons to the East. Any other value, such as "West",
     * gives a vertical header with buttons on top. The argument must be non-null, since equals is
     * called on it.
     */
    protected void relayoutChildComponents(Object titlePanelPosition) {
        String  buttonPanelPosition = null;
        LayoutManager buttonPanelLayout = null;

        if(titlePanelPosition.equals("North")) {
            buttonPanelPosition = "East";
            buttonPanelLayout = new FlowLayout(FlowLayout.LEFT,0, 2);
            relayoutHeaderPanel(SwingConstants.HORIZONTAL);

        } else {
          buttonPanelPosition = "North";
          buttonPanelLayout = new VerticalFlowLayout(2, 2, 0);
          relayoutHeaderPanel(SwingConstants.VERTICAL);

        }

        buttonPanel.setLayout(buttonPanelLayout);
        add(buttonPanel, buttonPanelPosition);
    }

    /**
     * Any orientation other than SwingConstants.HORIZONTAL takes the vertical branch.
     */
    private void relayoutHeaderPanel(int orientation) {

        titleAreaPanel.setOrientation(orientation);

        JComponent toolbarPanel = getToolbarPanel();
        if (orientation == SwingConstants.HORIZONTAL) {
            titleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
            // The toolbar panel is added to the header before its BoxLayout axis is set to match
            // the orientation.
            headerPanel.add(toolbarPanel, "East");
            toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.X_AXIS));
            titleLabel.setVertical(false);
        } else {
            // vertical
            titleAreaPanel.setLayout(new VerticalFlowLayout(0, 0, 2));

            headerPanel.add(toolbarPanel, "North");
            toolbarPanel.setLayout(new BoxLayout(toolbarPanel,BoxLayout.Y_AXIS));
            titleLabel.setVertical(true);
        }
    }

    /**
     * Only a click count of exactly 2 fires code 3, so a third rapid click fires nothing.
     */
    public void mouseClicked(MouseEvent me) {
        if (me.getClickCount() == 2) {
            // 3: title bar double-clicked
            fireTitlePanelEvent(3);
        }
    }

    private void fireTitlePanelEvent(int eventType) {
        // Iterating over a clone lets a listener add or remove listeners during dispatch without
        // disturbing this enumeration.
        Vector titlePanelEvnetListeners = (Vector)getTitlePanelEventListeners().clone();
        Enumeration enumeration = titlePanelEvnetListeners.elements();
        TitlePanelEventListener listener = null;
        while (enumeration.hasMoreElements()) {
            listener = (TitlePanelEventListener)enumeration.nextElement();
            // Codes other than 1 and 3 match no case and are ignored for every listener.
            switch (eventType) {
                case 1:
                    listener.clickMinimizeButton();
                    break;

                case 3:
                    listener.doubleClickTitleBar();
                    break;
            }
        }
    }
}
