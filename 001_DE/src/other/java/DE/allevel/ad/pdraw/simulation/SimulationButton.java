/*
 * Shows one input block of a simulation as a clickable label whose icon and bevel border show the
 * block's input state, with the block's number as text below. The constructor reads the block's
 * switch mode once to pick the icon pair and a mouse listener. Left presses and releases go to the
 * block's InputSimulationParameter as inputPressed and inputReleased. The label changes only when
 * parameterSet is called back, which re-reads getInputState. Popup triggers open the editor's
 * popup menu for this label through the SimulationManager.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Every field and helper here works on the single InputBlock passed to the constructor; the label
 * never changes which block it shows.
 */
public class SimulationButton extends JLabel implements ParameterSetListener
{
    protected InputBlock fInputBlock;
    protected boolean fValue = false;
    protected boolean fPressedEvent = false;

    /**
     * Static icons are shared by all buttons, so each image is loaded once per class.
     */
    protected static ImageIcon cMomentaryOpenerOpen = Global.getIcon(
            "MomentaryOpenerOpen.gif");
    protected static ImageIcon cMomentaryOpenerClosed = Global.getIcon(
            "MomentaryOpenerClosed.gif");
    protected static ImageIcon cSwitchOnIcon = Global.getIcon("SwitchOn.gif");
    protected static ImageIcon cSwitchOffIcon = Global.getIcon("SwitchOff.gif");
    protected static ImageIcon cKeyOnIcon = Global.getIcon("KeyOn.gif");
    protected static ImageIcon cKeyOffIcon = Global.getIcon("KeyOff.gif");

    class ToggleMouseListener implements MouseListener
    {
        public void mouseClicked(MouseEvent e)  {}
        public void mouseEntered(MouseEvent e)  {}
        public void mouseExited(MouseEvent e)   {}
        public void mousePressed(MouseEvent e)
            {   if (!isEnabled()) return;
                // The popup trigger is checked on both press and release because AWT platforms
                // differ in which of the two events reports it.
                if (e.isPopupTrigger()) { handlePopupTrigger(e); return; }
                // A right press that is not a popup trigger is dropped here, so the simulation
                // never sees right-button input.
                if (SwingUtilities.isRightMouseButton(e)) return;
                getIputSimulationParameter().inputPressed();
            }
        public void mouseReleased(MouseEvent e)
            {   if (!isEnabled()) return;
                // The popup check happens on press and on release, and any other non-right release
                // is forwarded as inputReleased.
                if (e.isPopupTrigger()) handlePopupTrigger(e);
                else if (!SwingUtilities.isRightMouseButton(e))
                {
                    getIputSimulationParameter().inputReleased();
                }
            }
    }

    class NormalMouseListener implements MouseListener
    {
        public void mouseClicked(MouseEvent e)  {}
        public void mouseEntered(MouseEvent e)  {}
        public void mouseExited(MouseEvent e)   {}
        public void mousePressed(MouseEvent e)
            {   if (!isEnabled()) return;
                if (e.isPopupTrigger()) { handlePopupTrigger(e); return; }
                if (SwingUtilities.isRightMouseButton(e)) return;
                getIputSimulationParameter().inputPressed();
            }
        public void mouseReleased(MouseEvent e)
            {   if (!isEnabled()) return;
                if (e.isPopupTrigger()) handlePopupTrigger(e);
                else if (!SwingUtilities.isRightMouseButton(e))
                {
                    getIputSimulationParameter().inputReleased();
                }
            }
    }

    private ImageIcon fUnselectedIcon;
    private ImageIcon fSelectedIcon;

    public SimulationButton(InputBlock block, SimulationManager sm)
    {
        // The block must be set before initializeButton, which reads its number string and
        // simulation parameter.
        fInputBlock = block;
        // first initialize icon if not done before
        if (cSwitchOnIcon == null)
        {
            cSwitchOnIcon = Global.getIcon("SwitchOn.gif");
        }
        if (cSwitchOffIcon == null)
        {
            cSwitchOffIcon = Global.getIcon("SwitchOff.gif");
        }
        if (cKeyOnIcon == null)
        {
            cKeyOnIcon = Global.getIcon("KeyOn.gif");
        }
        if (cKeyOffIcon == null)
        {
            cKeyOffIcon = Global.getIcon("KeyOff.gif");
        }

        initializeButton(getIputSimulationParameter().getSwitchMode());
        // Syncs the initial look with the parameter's current state; later changes come only
        // through parameterSet.
        setSelected(getIputSimulationParameter().getInputState());
        // Set after the listeners are added; handlePopupTrigger reads it when a popup trigger
        // arrives.
        fSimulationManager = sm;
    }

    /**
     * Selected gives a lowered bevel with the selected icon, otherwise a raised bevel with the
     * unselected icon.
     */
    public void setSelected(boolean selected)
    {
        if(selected)
        {
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            setIcon(fSelectedIcon);
        }
        else
        {
            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            setIcon(fUnselectedIcon);
        }
    }

    protected void initializeButton(int switchMode)
    {

        // switch
        if(switchMode == 0)
        {
            setUnselectedIcon(cSwitchOffIcon);
            setSelectedIcon(cSwitchOnIcon);
            addMouseListener(new ToggleMouseListener());
            setToolTipText(Language.getString( "dialog.switch.switch", "Switch"));
        }

        // momentary, normally closed
        if(switchMode == 8)
        {
            // In mode 8 the unselected state shows the closed contact and the selected state the
            // open one.
            setUnselectedIcon(cMomentaryOpenerClosed);
            setSelectedIcon(cMomentaryOpenerOpen);
            addMouseListener(new NormalMouseListener());
            setToolTipText(Language.getString( "dialog.switch.key.closed", "Momentary (normally closed)"));
        }
        // momentary, normally opened
        if(switchMode == 1)
        {
            setUnselectedIcon(cKeyOffIcon);
            setSelectedIcon(cKeyOnIcon);
            addMouseListener(new NormalMouseListener());
            setToolTipText(Language.getString( "dialog.switch.key.opened", "Momentary (normally opened)"));
        }


        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        // The number is centred under the icon, with no gap between icon and text.
        setText(fInputBlock.getNumberString());
        setIconTextGap(0);
        setAlignmentX(0.5F);
        setAlignmentY(0.5F);
        setVerticalAlignment(SwingConstants.CENTER);

        // Registers a JavaHelp context-sensitive help ID for this component.
        CSH.setHelpIDString(this, "toolbar.simulation.inputButton");


    }

    /**
     * Only stores the icon; the shown image changes on the next setSelected call.
     */
    public void setSelectedIcon(ImageIcon selectedIcon)
    {
        fSelectedIcon = selectedIcon;
    }

    public void setUnselectedIcon(ImageIcon unselectedIcon)
    {
        fUnselectedIcon = unselectedIcon;
    }

    public InputBlock getBlock()
    {
        return fInputBlock;
    }

    protected SimulationManager fSimulationManager;

    protected void handlePopupTrigger(MouseEvent me)
    {
        // Asks the menu manager for a popup menu for this label and shows it at the click point.
        fSimulationManager.getEditor().getMenuManager().getPopupMenu(this).show(this, me.getX(), me.getY());
    }

    public void parameterSet(Parameter parameter, String newParameterText)
    {
        // The cast throws ClassCastException if the parameter is not an InputSimulationParameter.
        InputSimulationParameter inputSimulationParameter = (InputSimulationParameter)parameter;
        setSelected(inputSimulationParameter.getInputState());
        repaint();
    }
    private InputSimulationParameter getIputSimulationParameter()
    {
        // Casts the block's simulation parameter on every call, so it always uses whatever
        // parameter the block holds now.
        return (InputSimulationParameter)getBlock().getSimulationParameter();
    }

}
