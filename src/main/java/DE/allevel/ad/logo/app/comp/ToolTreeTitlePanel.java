/*
 * Builds a tool tree window's title bar that has only a minimize button, since the maximize and
 * close hooks build nothing. The superclass receives position, window id and title, and calls back
 * into these overrides to build the button and lay out the panels. The layout is horizontal when
 * the title sits at the north edge and vertical in any other position. A click on the minimize
 * button or a double click on the title becomes an integer code, which is sent to every listener
 * held by the superclass.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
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
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class ToolTreeTitlePanel extends AbstractTitlePanel
{
    
    public ToolTreeTitlePanel(Object titlePosition, String windowId, String title)
    {
        super(titlePosition, windowId, title);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#initMinButton()
     */
    @Override
    protected void initMinButton()
    {
        // addButtons4ButtonPanel adds this superclass field, so it has to be assigned before that
        // method runs.
        minButton = new RolloverButton();
        minButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("LeftArrow.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
        // The tooltip text comes from the current look and feel's internal frame icon button
        // entry, so it matches the platform's wording.
        minButton.setToolTipText(UIManager.getString("InternalFrame.iconButtonToolTip"));
        minButton.setOpaque(false);
        minButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // 1 = minimize button clicked
                fireTitlePanelEvent(1);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#initMaxButton()
     */
    @Override
    protected void initMaxButton()
    {
        // Intentionally blocked to initial MaxButton 
    }

    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#initCloseButton()
     */
    @Override
    protected void initCloseButton()
    {
        // Intentionally blocked to initial CloseButton 
    }

    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#addButtons4ButtonPanel()
     */
    @Override
    protected void addButtons4ButtonPanel()
    {
        // The 3x3 spacers around the button give the same gap whether the panel flows horizontally
        // or vertically.
        buttonPanel.add(Box.createRigidArea(new Dimension(3, 3)));
        
        buttonPanel.add(minButton);

        buttonPanel.add(Box.createRigidArea(new Dimension(3, 3)));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#relayoutChildComponents(Object)
     */
    @Override
    protected void relayoutChildComponents(Object titlePanelPosition)
    {
        Object buttonPanelPosition = null;
        LayoutManager buttonPanelLayout = null;
        // titlePanelPosition must not be null, or equals throws. Any value other than NORTH, such
        // as WEST, takes the vertical branch.
        if (titlePanelPosition.equals(BorderLayout.NORTH))
        {
            buttonPanelPosition = BorderLayout.EAST;
            // With the title across the top, the buttons sit at the east end in one left-aligned
            // row with no horizontal gap and a 2 pixel vertical gap.
            buttonPanelLayout = new FlowLayout(FlowLayout.LEFT, 0, 2);
            relayoutHeaderPanel(JToolBar.HORIZONTAL);
        }
        else
        {
            buttonPanelPosition = BorderLayout.NORTH;
            buttonPanelLayout = new VerticalFlowLayout(2, 2, 0);
            relayoutHeaderPanel(JToolBar.VERTICAL);
        }

        buttonPanel.setLayout(buttonPanelLayout);
        // Adding the panel again with a new BorderLayout constraint moves it, so a later relayout
        // does not duplicate it.
        add(buttonPanel, buttonPanelPosition);
    }

    /**
     * Relayout the headerPanel.
     * 
     * @param orientation
     */
    private void relayoutHeaderPanel(int orientation)
    {
        this.titleAreaPanel.setOrientation(orientation);
        JComponent toolbarPanel = this.getToolbarPanel();

        if (orientation == JToolBar.HORIZONTAL)
        {
            this.titleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
            // The toolbar panel is re-added under the header each time, which moves it to the new
            // edge, and its axis is changed to match.
            this.headerPanel.add(toolbarPanel, BorderLayout.EAST);
            toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
            this.titleLabel.setVertical(false);
        }
        else
        {
            this.titleAreaPanel.setLayout(new VerticalFlowLayout(0, 0, 2));
            this.headerPanel.add(toolbarPanel, BorderLayout.NORTH);
            toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));
            this.titleLabel.setVertical(true);
        }
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see AbstractTitlePanel#mouseClicked(MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent me)
    {
        // The count must be exactly 2, so a triple click (count 3) fires nothing.
        if (me.getClickCount() == 2)
        {
            // 3 = title bar double-clicked
            fireTitlePanelEvent(3);
        }
    }
    
    /**
     * Fires titlePanelEvent to event listeners.
     * 
     * @param eventType
     */
    private void fireTitlePanelEvent(int eventType)
    {
        // The listener Vector is shallow-copied first, so a listener that adds or removes
        // listeners during dispatch does not disturb this enumeration.
        Vector titlePanelEvnetListeners = (Vector) this.getTitlePanelEventListeners().clone();
        Enumeration e = titlePanelEvnetListeners.elements();
        TitlePanelEventListener listener = null;
        while (e.hasMoreElements())
        {
            listener = (TitlePanelEventListener) e.nextElement();
            // Code 1 means the minimize button was clicked and code 3 means the title was
            // double-clicked. Any other code reaches no listener method.
            switch (eventType)
            {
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
