/*
 * Builds a center panel that stacks a network view container above a diagrams container in a
 * vertical split pane, each container wrapping an empty BorderLayout panel that callers fill
 * through getNetViewPanel and getDiagramViewPanel. The divider position is read from
 * LogoProperties under divider.location.value when the panel is built, and written back under the
 * same key whenever the divider moves. The min and max title buttons of both containers are wired
 * to listeners created from the split pane's UI object. getStandardViewContainer maps the two
 * panel controller IDs to their containers.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ZoomScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * <p>
 * A BorderCenterPanel showing the network view above the diagrams view
 * in a vertical split pane.
 * </p>
 */
class NetworkCenterPanel extends BorderCenterPanel {

    private static final long serialVersionUID = 1L;

    private JSplitPane fSplitPane;

    private JPanel fNetViewPanel;
    
    private StandardViewContainerPanel fDiagramsContainerPanel = null;
    
    private StandardViewContainerPanel fNetViewContainerPanel = null;
    
    private JPanel fViewPanel;

    /**
     * Constructor for NetviewPanel.
     * @param windowID The unique window ID
     */
    public NetworkCenterPanel(String windowID) {
        super(windowID);
        //netview part
        String panelControllerId = "active_panel_controller_id_net_view";

        //view container part
        this.fNetViewContainerPanel =
            new StandardViewContainerPanel(
                windowID,
                panelControllerId,
                Language.getString("dialog.netview.title", "Network view"),
                null);
        // A minimum height of 21 stops the divider from shrinking this container below 21 pixels;
        // the width comes from getWidth, which is 0 for a component that has not yet been laid
        // out.
        this.fNetViewContainerPanel.setMinimumSize(new Dimension(this.fNetViewContainerPanel.getWidth(), 21));
        this.fNetViewPanel = new JPanel(new BorderLayout());
        fNetViewContainerPanel.add(this.fNetViewPanel);

        // diagram part
        panelControllerId = "active_panel_controller_id_diagram_view";

        //view container part
        this.fDiagramsContainerPanel =
            new StandardViewContainerPanel(
                windowID,
                panelControllerId,
                Language.getString("dialog.diagrams.title", "Diagrams"),
                null);
        this.fDiagramsContainerPanel.setMinimumSize(new Dimension(this.fDiagramsContainerPanel.getWidth(), 21));
        this.fViewPanel = new JPanel(new BorderLayout());
        fDiagramsContainerPanel.add(this.fViewPanel);

        this.fSplitPane =
            new JSplitPane(
                JSplitPane.VERTICAL_SPLIT,
                false,
                this.fNetViewContainerPanel,
                this.fDiagramsContainerPanel);
        // Kept in a local variable because the inner-class button listeners further down are
        // created from this same UI instance.
        ViewSplitPaneUI splitPaneUI = new ViewSplitPaneUI();
        this.fSplitPane.setUI(splitPaneUI);
        //set the initial diagram window height
        this.fSplitPane.setBounds(
            this.fSplitPane.getBounds().x,
            this.fSplitPane.getBounds().y,
            this.fSplitPane.getBounds().width,
            600);
        this.fSplitPane.setOneTouchExpandable(true);
        // The default of 0 never reaches the split pane, because the null check below uses the
        // proportional location whenever the key is absent.
        int dividerValue = LogoProperties.instance().getIntProperty("divider.location.value", 0);
        fSplitPane.setDividerSize(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.VIEW_SPLITE_PANE_UI_HEIGHT));
        
        // A missing property means no divider position has been stored yet, so the divider starts
        // at half the height; otherwise the stored pixel value is used.
        if(LogoProperties.instance().getProperty("divider.location.value") == null) {
	        fSplitPane.setDividerLocation(0.5);
        } else {
            fSplitPane.setDividerLocation(dividerValue);
        }
        
        // Only the top and left edges get a one-pixel line; bottom and right stay open.
        this.fSplitPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
        // add listener to track divider location change
        this.fSplitPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {

                // The split pane fires many property changes, so only dividerLocation changes are
                // stored. The value is saved as text, for example "320", which getIntProperty
                // reads back as 320 the next time this panel is built.
                if(evt.getPropertyName().equals("dividerLocation")) {

                    LogoProperties.instance().setProperty("divider.location.value",
                    		String.valueOf(fSplitPane.getDividerLocation()));
                }
                
            }
        });

        //add minimize and maximize action listener for the Title Panel
        JButton netViewMinBtn = this.fNetViewContainerPanel.getTitlePanel().getMinButton();
        JButton netViewMaxBtn = this.fNetViewContainerPanel.getTitlePanel().getMaxButton();
        // Created with splitPaneUI.new because the listener is an inner class of ViewSplitPaneUI
        // and needs the UI instance that controls this split pane.
        ViewSplitPaneUI.MinimizeTopComponentActionListener minTopComponentActionListener =
        	splitPaneUI.new MinimizeTopComponentActionListener();
        this.fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(netViewMinBtn, minTopComponentActionListener);
        ViewSplitPaneUI.MaxmizeTopComponentActionListener maxTopComponentActionListener =
        	splitPaneUI.new MaxmizeTopComponentActionListener();
        this.fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(netViewMaxBtn, maxTopComponentActionListener);
        
        JButton diagramEditorMinBtn = this.fDiagramsContainerPanel.getTitlePanel().getMinButton();
        JButton diagramEditorMaxBtn = this.fDiagramsContainerPanel.getTitlePanel().getMaxButton();
        // The diagrams buttons get the opposite listeners: its min button gets the maximize-top
        // listener and its max button gets the minimize-top listener. Minimizing the lower view
        // therefore enlarges the upper one, and maximizing it shrinks the upper one.
        this.fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(diagramEditorMinBtn, maxTopComponentActionListener);
        this.fNetViewContainerPanel.getTitlePanel().updateBtnActionListener(diagramEditorMaxBtn, minTopComponentActionListener);
        
        
        
        add(this.fSplitPane, BorderLayout.CENTER);
    }

    /**
     * Returns null for any ID other than the two registered in the constructor, so callers must
     * check the result.
     */
    public StandardViewContainerPanel getStandardViewContainer(String panelControllerID) {
        if ("active_panel_controller_id_diagram_view"
            .equals(panelControllerID)) {
            return this.fDiagramsContainerPanel;
        } else if (
            "active_panel_controller_id_net_view".equals(panelControllerID)) {
            return this.fNetViewContainerPanel;
        }

        return null;
    }

    /**
     * Allows access to the network view panel.
     * @return The panel holding the network view
     */
    public JPanel getNetViewPanel() {
        return fNetViewPanel;
    }

    /**
     * Returns the panel holding the diagrams view.
     * @return JPanel
     */
    public JPanel getDiagramViewPanel() {
        return fViewPanel;
    }
}
