/*
 * Edits a parameter holding two timers, H and L, each shown in its own time-or-reference input
 * stacked in one vertical panel. The constructor gives both timers the hardware's available time
 * units and builds both inputs with one shared list of referenceable blocks. Only then does it
 * build the stacking panel, whose getters return the inputs already made. Checks and storing go H,
 * L, then the superclass, while loading and labelling start with the superclass. A no-argument
 * constructor and main show an empty panel in a frame.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Panel for two Times
 */
public class Time2ProtectionPanel
    extends AbstractProtectionPanel
{
    private VerticalRasterPanel ivjParameterPanel = null;
		
    TimeValueOrReferencePanel ivjHTime = null;
    TimeValueOrReferencePanel ivjLTime = null;
		
    /**
     * Computed once in the constructor and shared by both inputs; protected so subclasses can read
     * it.
     */
    protected ArrayList blocksForReference = null;
	/**
	 * Builds only a named, fixed-size panel with no parameter, as used by main; no timer inputs
	 * are created.
	 */
	public Time2ProtectionPanel()
	{
		super();
		initialize();
	}
	public Time2ProtectionPanel(
    java.util.Vector panels, 
	Parameter parameterReference,
    boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);
		
		VerticalRasterPanel panel = new VerticalRasterPanel();
		addParameterPane(panel);
		
		// Both timers get the same unit list from the block's hardware before their inputs are
		// built.
		Hardware hw = ((BlockParameter)fParameterReference).getBlock().getHardware();
		TimeUnit avilableTimeUnits[] = (TimeUnit[]) hw.getProperty("availableTimeUnits"); 

		Timer hTimer = ((Time2ProtectionParameter)fParameterReference).getHTimer();
		hTimer.convertTimerTo(avilableTimeUnits);
		
		ivjHTime = new TimeValueOrReferencePanel(hTimer);
		// 15 + 4 = 19 raster cells wide, two cells plus 12 pixels high; the L input uses the same
		// size.
		ivjHTime.setPreferredSize(new java.awt.Dimension(RasterConstants.RASTER_SIZE * 15 + RasterConstants.RASTER_SIZE * 4, 
		                                                     RasterConstants.RASTER_SIZE * 2 + 12));
		ivjHTime.setName("HTime");
		Block hBlock = ((BlockParameter)fParameterReference).getBlock();
		blocksForReference = hBlock.getWiringDiagram().getBlocksForReference(hBlock, true);   
		ivjHTime.setReferenceList(blocksForReference);
		ivjHTime.setReferenceVisability(parameterReference.isValueOrReference());
		

		Timer lTimer = ((Time2ProtectionParameter)fParameterReference).getLTimer();
		lTimer.convertTimerTo(avilableTimeUnits);
		
		ivjLTime = new TimeValueOrReferencePanel(lTimer);
		ivjLTime.setPreferredSize(new java.awt.Dimension(RasterConstants.RASTER_SIZE * 15 + RasterConstants.RASTER_SIZE * 4, 
		                                                     RasterConstants.RASTER_SIZE * 2 + 12));
		ivjLTime.setName("LTime");
		ivjLTime.setReferenceList(blocksForReference);
		ivjLTime.setReferenceVisability(parameterReference.isValueOrReference());
		
		// Panel fügen
		panel.add(getParameterPanel()); 
		
		// Alternative Hintergungfarbe
		ivjHTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		ivjLTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
	}
	
	/**
	 * Check if a change has been done.
	 * @return true if something has been changed
	 */
	public boolean checkChanged()
	{
		// A change in either timer input is reported before the superclass is asked.
		if (getHTime().checkChanged())
			return true;

		if (getLTime().checkChanged())
			return true;
		
		return super.checkChanged();
	}
	
	/**
	 * Check the contents of both time fields, if they are ok
	 * @return true if contents of fields ok. false if error
	 */
	public boolean checkFieldContents()
	{
		if (! (getHTime().checkFieldContents()))
			return false;
		
		if (! (getLTime().checkFieldContents()))
			return false;

		return super.checkFieldContents();
	}
    /**
     * Protected accessors let subclasses reach the two inputs through the private getters.
     */
    protected TimeValueOrReferencePanel getHighTime()
	{
		return getHTime();
	}
	private TimeValueOrReferencePanel getHTime()
	{
		// Creates an input only if none exists yet; such an input gets no name, size or reference
		// list, unlike the one made by the constructor.
		if (ivjHTime == null)
		{
			try
			{			
				Timer timer = ((Time2ProtectionParameter)fParameterReference).getHTimer();
				Hardware hw = ((BlockParameter)fParameterReference).getBlock().getHardware();
				TimeUnit avilableTimeUnits[] = (TimeUnit[]) hw.getProperty("availableTimeUnits"); 

				timer.convertTimerTo(avilableTimeUnits);
				
				ivjHTime = new TimeValueOrReferencePanel(timer);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjHTime;
	}
	protected TimeValueOrReferencePanel getLowTime()
	{
		return getLTime();
	}
	private TimeValueOrReferencePanel getLTime()
	{
		// Unlike getHTime this never creates an input, so it returns whatever the constructor
		// stored, null before that.
		return ivjLTime;
	}
	private JPanel getParameterPanel()
	{
		// Built once from both inputs via the getters, so it must run after the constructor has
		// set them, or the L slot gets null.
		if (ivjParameterPanel == null)
		{
			try
			{
				ivjParameterPanel = new VerticalRasterPanel();
				ivjParameterPanel.setName("Time2ProtectionPanel");				
				
				// Component hinzu
				ivjParameterPanel.add(getHTime().getSecondLevelRasterGroupPanel()); 
				ivjParameterPanel.add(getLTime().getSecondLevelRasterGroupPanel()); 
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjParameterPanel;
	}
	/**
	 * Has no body, so a Throwable caught in the getters or initialize ends here and the getter
	 * returns its field as it stands.
	 */
	private void handleException(java.lang.Throwable exception)
	{
	}
	private void initialize()
	{
		try
		{
			setName("Time2ProtectionPanel");
			// Null layout with a fixed 140 by 76 size, which main uses to size its frame.
			setLayout(null);
			setSize(140, 76);
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	/**
	 * Fill the panel with the values of the parameter
	 */
	public void loadFieldContents()
	{
		super.loadFieldContents();
		getHTime().loadFieldContents();
		getLTime().loadFieldContents();
	}
	/**
	 * Shows the parameterless panel in a frame sized to it and exits the JVM when the window
	 * closes.
	 */
	public static void main(String args[])
	{
		try
		{			
			javax.swing.JFrame frame = new javax.swing.JFrame();
			Time2ProtectionPanel aTime2ProtectionPanel;
			aTime2ProtectionPanel = new Time2ProtectionPanel();
			frame.setContentPane(aTime2ProtectionPanel);
			frame.setSize(aTime2ProtectionPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter()
			{
				public void windowClosing(java.awt.event.WindowEvent e)
				{
					System.exit(0);
				}
			});
			frame.setVisible(true);
		}
		catch (Throwable exception)
		{
			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.AbstractProtectionPanel");
			exception.printStackTrace(System.out);
		}
	}
	
	/**
	 *	Associate the text from the resource file to the labels
	 */
	public void setLabels()
	{
		super.setLabels();
		getHTime().setLabels();
		getLTime().setLabels();
	}
	/**
	 * Transfers the inputs into the respective attributes of the parameter.
	 */
	public void storeFieldContents()
	{             
		// Both timer inputs write into their timers before the inherited store runs.
		getHTime().storeFieldContents();
		getLTime().storeFieldContents();
		super.storeFieldContents();
	}
	
}
