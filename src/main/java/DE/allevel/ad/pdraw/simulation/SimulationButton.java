/*
 * A label that acts as a button for one input block during simulation. The constructor picks the
 * on and off icons, the tooltip and a mouse listener from the input parameter's switch mode, then
 * draws the parameter's current input state. Left presses and releases go to the block's
 * InputSimulationParameter. The drawn state changes only through setSelected, called at
 * construction or when parameterSet reports a new value. The popup trigger opens the editor's
 * popup menu instead of pressing the input.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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
 * Button in the simulation toolbar representing an input block of the wiring
 * diagram. Mouse presses and releases are forwarded to the block's input
 * simulation parameter; the button shows the parameter's input state.
 */
public class SimulationButton extends JLabel implements ParameterSetListener
{
	protected InputBlock fInputBlock;
	protected boolean fValue = false;
	protected boolean fPressedEvent = false;

	/**
	 * Class-level icons are shared by every button. They are loaded once at class initialisation:
	 * the field initializers below first, then the static block further down.
	 */
	protected static ImageIcon cMomentaryOpenerOpen;
	protected static ImageIcon cMomentaryOpenerClosed;

	protected static ImageIcon cSwitchOnIcon = ImageScaleUtil.getInstance().getScaleIcon("Switch Button_on.png",
			ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
	protected static ImageIcon cSwitchOffIcon = ImageScaleUtil.getInstance().getScaleIcon("Switch Button_off.png",
			ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
	protected static ImageIcon cKeyOnIcon = ImageScaleUtil.getInstance().getScaleIcon("Push Button_on.png",
			ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
	protected static ImageIcon cKeyOffIcon = ImageScaleUtil.getInstance().getScaleIcon("Push Button_off.png",
			ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);

	protected SimulationManager fSimulationManager;
	private ImageIcon fUnselectedIcon, fSelectedIcon;

	/**
	 * Used for every switch mode: left presses and releases are forwarded to the input simulation
	 * parameter.
	 */
	class NormalMouseListener implements MouseListener
	{
		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		/**
		 * A disabled button ignores presses entirely, including the popup trigger.
		 */
		public void mousePressed(MouseEvent e)
		{
			if (!SimulationButton.this.isEnabled())
				return;
			// Where the popup trigger comes with the press, the menu opens here. Right presses are
			// not forwarded, so a right click does not press the input.
			if (e.isPopupTrigger())
			{
				handlePopupTrigger(e);
				return;
			}
			if (SwingUtilities.isRightMouseButton(e))
			{
				return;
			}
			// Only a left or middle press reaches here, and it becomes a press of the simulated
			// input.
			getIputSimulationParameter().inputPressed();
		}

		public void mouseReleased(MouseEvent e)
		{
			if (!SimulationButton.this.isEnabled())
				return;
			// Where the popup opens on the release event, that release is not forwarded, nor is
			// any other right release.
			if (e.isPopupTrigger())
			{
				handlePopupTrigger(e);
				return;
			}
			if (SwingUtilities.isRightMouseButton(e))
				return;
			// The matching release reaches the parameter through this call, and so a momentary
			// input is let go again.
			getIputSimulationParameter().inputReleased();
		}
	}

	public SimulationButton(InputBlock block, SimulationManager sm)
	{
		super();
		fInputBlock = block;

		// The static initializers have already run, so each fallback loads only where getScaleIcon
		// gave null the first time. The key fallbacks use different image files from the
		// initializers.
		if (cSwitchOnIcon == null)
		{
			cSwitchOnIcon = ImageScaleUtil.getInstance().getScaleIcon("Switch Button_on.png",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
		}
		if (cSwitchOffIcon == null)
		{
			cSwitchOffIcon = ImageScaleUtil.getInstance().getScaleIcon("Switch Button_off.png",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
		}

		if (cKeyOnIcon == null)
		{
			cKeyOnIcon = ImageScaleUtil.getInstance().getScaleIcon("KeyOn.gif",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
		}
		if (cKeyOffIcon == null)
		{
			cKeyOffIcon = ImageScaleUtil.getInstance().getScaleIcon("KeyOff.gif",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
		}

		// initializeButton must run before setSelected, because setSelected draws with the icons
		// that initializeButton sets.
		initializeButton(getIputSimulationParameter().getSwitchMode());
		setSelected(getIputSimulationParameter().getInputState());

		// Assigned last, because only handlePopupTrigger needs it, and that runs from mouse events
		// after construction.
		fSimulationManager = sm;
	}

	/**
	 * Changes only the look, not the parameter: true gives a lowered bevel with the selected icon,
	 * false a raised bevel with the unselected one. For example, in switch mode 8 an input state
	 * of true shows the open-contact icon, lowered.
	 */
	public void setSelected(boolean selected)
	{
		if (selected)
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

	static
	{
		cMomentaryOpenerOpen = ImageScaleUtil.getInstance().getScaleIcon("MomentaryOpenerOpen.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
		cMomentaryOpenerClosed = ImageScaleUtil.getInstance().getScaleIcon("MomentaryOpenerClosed.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);
	}

	/**
	 * Each recognised mode sets its own icon pair, one mouse listener and a tooltip. Any other
	 * mode sets none of these, so that button gets no mouse handling. In every mode the block's
	 * number string is shown centred below the icon.
	 */
	protected void initializeButton(int switchMode)
	{
		// switch mode 0: switch, 8: momentary normally closed, 1: momentary normally opened
		if (switchMode == 0)
		{
			setUnselectedIcon(cSwitchOffIcon);
			setSelectedIcon(cSwitchOnIcon);
			addMouseListener(new NormalMouseListener());
			setToolTipText(Language.getString("dialog.switch.switch", "Switch"));
		}
		if (switchMode == 8)
		{
			setUnselectedIcon(cMomentaryOpenerClosed);
			setSelectedIcon(cMomentaryOpenerOpen);
			addMouseListener(new NormalMouseListener());
			setToolTipText(Language.getString("dialog.switch.key.closed", "Momentary (normally closed)"));
		}
		if (switchMode == 1)
		{
			setUnselectedIcon(cKeyOffIcon);
			setSelectedIcon(cKeyOnIcon);
			addMouseListener(new NormalMouseListener());
			setToolTipText(Language.getString("dialog.switch.key.opened", "Momentary (normally opened)"));
		}
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setText(fInputBlock.getNumberString());
		setIconTextGap(0);
		setAlignmentX(CENTER_ALIGNMENT);
		setAlignmentY(CENTER_ALIGNMENT);
		setVerticalAlignment(SwingConstants.CENTER);
		CSH.setHelpIDString(this, "toolbar.simulation.inputButton");
	}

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

	protected void handlePopupTrigger(MouseEvent me)
	{
		// The popup comes from the editor's menu manager for this button and opens at the mouse
		// position relative to the button.
		fSimulationManager.getEditor().getMenuManager().getPopupMenu(this).show(this, me.getX(), me.getY());
    }

    public void parameterSet(Parameter parameter, String newParameterText)
    {
        // The parameter is cast, so this listener may only be attached to an
        // InputSimulationParameter.
        InputSimulationParameter inputSimulationParameter = (InputSimulationParameter)parameter;
        setSelected(inputSimulationParameter.getInputState());
        repaint();
    }

	private InputSimulationParameter getIputSimulationParameter()
	{
		// Looked up from the block on each call, so a replaced simulation parameter is picked up.
		// The cast assumes it is an InputSimulationParameter.
		return (InputSimulationParameter) getBlock().getSimulationParameter();
	}
}
