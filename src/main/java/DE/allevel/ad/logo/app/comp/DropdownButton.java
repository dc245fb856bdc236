package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button made of an action button and a drop down button that shows
 * a contained <code>LogoJPopupMenu</code>.
 */
public class DropdownButton extends RolloverButton implements PopupMenuListener, ActionGroupListener
{
    protected ActionGroup    fActionGroup;
    protected JButton       fActionButton;
    protected JButton        fMenuButton;
    protected LogoJPopupMenu fPopupMenu;
    protected boolean        fBorderFrozen;
    protected boolean        fBorderPainted;


    /**
     * Keeps the arrow button enabled only while the group holds at least one action. The event
     * source is cast to ActionGroup, so this listener must only be registered on an ActionGroup.
     */
    public void actionAdded(ActionGroupEvent age)
    {
      getMenuButton().setEnabled(((ActionGroup)age.getSource()).getActionCount() > 0);
      
    }

    /**
     * Mirrors actionAdded. Removing the last action disables the arrow button.
     */
    public void actionRemoved(ActionGroupEvent age)
    {
      getMenuButton().setEnabled(((ActionGroup)age.getSource()).getActionCount() > 0);
    }


    /**
     * Creates the button with the given toolbar background color. One
     * needs to call <code>setPopupMenu()</code> in order for this button
     * to behave as desired.
     */
    public DropdownButton(Color buttonColor)
    {
        // Set up the main button's properties.
        super.setBorderPainted( false );    // The super's doesn't set the inner buttons
        // The borders of the inner buttons are switched off by the super.setBorderPainted call
        // above, not by this class's setBorderPainted.
        setFocusPainted( false );

        // Set up the this button.
        setLayout(new BorderLayout());
        setBorder( null );
        // A non-floatable toolbar with BorderLayout lets the action button fill the centre while
        // the arrow button keeps its own width at the east edge.
        JToolBar toolBar = new HideableToolBar();
        toolBar.setFloatable(false);
        toolBar.setLayout(new BorderLayout());
        toolBar.setBackground(buttonColor);
        add(toolBar);
        toolBar.add(getActionButton(), BorderLayout.CENTER);
        // This is the first call that creates fMenuButton, so the arrow gets the toolbar icon
        // scale. getMenuButton later returns this same instance.
        toolBar.add(getActionGroupButton(), BorderLayout.EAST);
        setMargin( new Insets( 0, 0, 0, 0 ) );

        // Make this button make its popup menu visible when clicked.
        getActionGroupButton().addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ae )
            {
            	// menuButtonPressed opens the popup only while the arrow button is selected.
            	// Marking it selected here makes every click open the menu.
            	getActionGroupButton().getModel().setSelected(true);
                menuButtonPressed();
            }
        } );

        // Inside the adapter below, "this" would mean the adapter, so the outer button is captured
        // here.
        final JButton button = this;
        // addMouseListener is overridden, so this adapter is attached to both inner buttons, not
        // to this component. Rollover is driven by entering either half.
        addMouseListener(new MouseAdapter()
        {
           public void mouseEntered(MouseEvent me)
           {
               button.getModel().setRollover(true);
               // Needs fPopupMenu, so setPopupMenu must have run before the mouse first enters
               // either inner button.
               if (!fPopupMenu.isVisible())
               {
                  // Clears the arrow's selection once the menu is closed, so the next click
                  // reopens it instead of being treated as a close.
                  getActionGroupButton().setSelected(false);
               }
           }
           public void mouseExited(MouseEvent me)
           {
                 button.getModel().setRollover(false);
           }        	
        }
        );
        
    }

    /**
     * Besides the colour, wires a popup built from the group and tracks the group's action count.
     */
    public DropdownButton(ActionGroup actionGroup, Color buttonColor)
    {
    	this(buttonColor);
    	fActionGroup = actionGroup;
        setPopupMenu(new LogoJPopupMenu(actionGroup));
        // Sets the initial enabled state. The listener registered next keeps it in step with later
        // additions and removals.
        getMenuButton().setEnabled(fActionGroup.getActionCount() > 0);
        fActionGroup.addActionGroupListener(this);
    }

    /**
     * Add the specified listener to <b>both</b> buttons that comprise
     * this button.
     *
     * @param ml The listener to add.
     */
    public void addMouseListener( MouseListener ml )
    {
        // The outer component itself never receives the listener. Only the two inner buttons do.
        getActionButton().addMouseListener( ml );
        getActionGroupButton().addMouseListener( ml );
    }

    /**
    * Returns the Button which fires the action event.
    *
    * @return Button
    */
    public JButton getActionButton()
    {
        if( fActionButton == null )
        {
            // Created lazily, so the constructor and any other caller always get the same single
            // instance.
            fActionButton = new RolloverButton();
            fActionButton.setUI(new RolloverButtonUI());
            fActionButton.setContentAreaFilled(false);
            fActionButton.setFocusPainted( false );
            fActionButton.setMargin( new Insets( 0, 0, 0, 0 ));
        }

        return fActionButton;
    }

    /**
    * Returns the arrow button that opens the popup menu, creating it
    * with the toolbar icon scale if needed.
    *
    * @return JButton
    */
    public JButton getActionGroupButton()
    {
        // getMenuButton shares fMenuButton with this method. Whichever runs first fixes the icon
        // scale and whether the content area is filled.
        if( fMenuButton == null )
        {
            fMenuButton = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("DownArrowSmall.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
            fMenuButton.setUI(new RolloverButtonUI());
            fMenuButton.setContentAreaFilled(false);
            fMenuButton.setFocusPainted(false);
            fMenuButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        }

        return fMenuButton;
    }

    /**
     * The maximum size of this button is its minimum size.
     *
     * @return Dimension The maximum size of this button.
     */
    public Dimension getMaximumSize()
    {
        // Maximum and preferred size both equal the minimum, so layouts never stretch this button.
        return getMinimumSize();
    }


    /**
    * Returns the JButton which invokes the popup menu, creating it
    * with the menu icon scale if needed.
    *
    * @return JButton
    */
    public JButton getMenuButton()
    {
        if( fMenuButton == null )
        {
            fMenuButton = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("DownArrowSmall.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
            fMenuButton.setUI(new RolloverButtonUI());
            fMenuButton.setFocusPainted(false);
            fMenuButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        }

        return fMenuButton;
    }

    /**
     * The preferred size of this button is its minimum size.
     *
     * @return Dimension The preferred size of this button.
     */
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    /**
     * When true the border paint for the inner buttons is locked to its
     * current state and <code>setBorderPainted</code> only remembers the
     * requested state. The border is frozen while the popup menu is shown.
     *
     * @return boolean
     */
    public boolean isBorderFrozen()
    {
        return fBorderFrozen;
    }

    /**
     * Returns the enabled status of the action button. This is used
     * to tell if the popup menu should be shown every time the menu
     * button is clicked.
     *
     * @return true if the action is enabled.
     */
    public boolean isEnabled()
    {
        // Reports the action button's state, not this component's own flag, which setEnabled never
        // changes.
        return getActionButton().isEnabled();
    }

    /**
     * Make the popup menu appear when the menu button is clicked.
     * Only make the popup appear when the main button is enabled.
     */
    protected void menuButtonPressed()
    {
        // A disabled action button blocks the menu even when the arrow button is still enabled.
        if( !isEnabled() )
        {
            return;
        }
        if(getActionGroupButton().isSelected())
        {
          Rectangle bounds = getBounds();

          // Opens the menu directly below the button. With a height of 22, its top edge sits 22
          // pixels below the button's top.
          fPopupMenu.show( this, 0, bounds.height );

          // Freezing after show means rollover border changes while the menu is open are only
          // recorded, not painted.
          setBorderFrozen(true);
        }
        else
        	fPopupMenu.setVisible(false);

    }

    /**
     * Unfreeze the button borders when the popup menu disappears.
     *
     * @param e The event for the popup menu.
     */
    public void popupMenuCanceled( PopupMenuEvent e )
    {
        // Unfreeze first. setBorderPainted returns early while frozen, so reversing these two
        // lines would leave the border stuck.
        setBorderFrozen( false );

        setBorderPainted( fBorderPainted );
    }

    /**
     * Unfreeze the button borders when the popup menu disappears.
     *
     * @param e The event for the popup menu.
     */
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
    {
        // Same order as in popupMenuCanceled: unfreeze, then apply the last requested border
        // state.
        setBorderFrozen( false );

        setBorderPainted( fBorderPainted );
    }

    /**
     * This will do nothing, but it needs to exist as the
     * implementation of the <code>PopupMenuListener</code>
     * interface.
     *
     * @param e
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        ;
    }

    /**
     * Remove the specified listener to <b>both</b> buttons that comprise
     * this button.
     *
     * @param ml The listener to remove.
     */
    public void removeMouseListener( MouseListener ml )
    {
        getActionButton().removeMouseListener( ml );
        // getMenuButton returns the same fMenuButton instance that addMouseListener used, so the
        // listener is removed from both halves.
        getMenuButton().removeMouseListener( ml );
    }

    /**
     * Freeze the border to a certain state.
     *
     * @param newBorderFrozen When <code>true</code> the border
     *                        is frozen and ignores all border paint
     *                        change requests. Otherwise the border will
     *                        respond to them.
     */
    public void setBorderFrozen( boolean newBorderFrozen )
    {
        fBorderFrozen = newBorderFrozen;
    }

    /**
     * Set whether the border is painted or not. If the border is frozen
     * the state is only remembered.
     *
     * @param borderPainted When <code>true</code> the border will be painted.
     */
    public void setBorderPainted( boolean borderPainted )
    {
        // The request is stored even while frozen, so the popup listeners can reapply it when the
        // menu closes.
        fBorderPainted = borderPainted;

        if( isBorderFrozen() )
        {
            return;
        }

        getActionButton().setBorderPainted( borderPainted );
        getActionGroupButton().setBorderPainted( borderPainted );
    }

    /**
     * Set the enabled status of internal buttons. The menu button will
     * be enabled if the <code>b</code> is <code>true</code> and if the
     * <code>JPopupMenu</code> contains at least one component.
     */
    public void setEnabled( boolean b )
    {
        fActionButton.setEnabled( b );
        // The arrow button needs both the enabled flag and at least one component in the popup.
        // This relies on both buttons and the popup already being set.
        fMenuButton.setEnabled( b && fPopupMenu.getComponentCount() > 0 );
    }

    /**
     * Set the popup menu shown by this button and listen to it.
     *
     * @param popupMenu The new <code>LogoJPopupMenu</code> to be used by
     *                  this button.
     */
    public void setPopupMenu( LogoJPopupMenu popupMenu )
    {
        fPopupMenu = popupMenu;

        // Registering here is what unfreezes the borders when this menu closes.
        popupMenu.addPopupMenuListener( this );
    }
    
    public LogoJPopupMenu getPopupMenu()
    {
    	return fPopupMenu;
    }
}
