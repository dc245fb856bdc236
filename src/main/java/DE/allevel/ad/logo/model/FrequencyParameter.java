/*
 * Models a frequency relay parameter with on and off thresholds bounded by fMin..fMax, an interval
 * timer and a state flag. Getters wrap values in fresh property objects for dialog editing, and
 * setters copy back only the current value. read and write persist the fields in one fixed order,
 * and a hardware change converts the timer to the new hardware's time units.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;

public class FrequencyParameter extends ProtectionParameter
{
	static final long serialVersionUID = 0;
	private int frequencyParameterSerializedDataVersion = 1;

	protected Timer fTimeInterval = new Timer();

	/** The process values of the frequency relay */
	protected int fOnThreshold;
	protected int fOffThreshold;
	protected boolean fState;
	
	protected int fMin = 0;
	protected int fMax = 9999;

	/**
	 * Constructor for serialization only.
	 */
	public FrequencyParameter()
	{
		super();
	}

	/**
	 * Constructs a figure with the given block as prototype.
	 */
	public FrequencyParameter(Block block)
	{
		super(block);
	}
	
	public IntValueProperties getOffThreshold()
	{
		// A new object is built per call with range fMin..fMax and step 1, for example 0..9999;
		// editing it changes nothing until it is passed back to a setter.
		return new IntValueProperties(fMin, fMax, 1, fOffThreshold, "error.dialog.invalidValue", "Invalid Value");
	}

	public IntValueProperties getOnThreshold()
	{
		return new IntValueProperties(fMin, fMax, 1, fOnThreshold, "error.dialog.invalidValue", "Invalid Value");
	}

	public void setOnThreshold(IntValueProperties onTreshold)
	{
		// Only the current value is copied; the range carried by the properties object is not
		// stored.
		setOnThreshold(onTreshold.getCurrentValue());
	}

	public Timer getTimeInterval()
	{
		return fTimeInterval;
	}

	public TimeValueProperties getIntervalTimerParamTime()
	{
		TimeValueProperties props = getTimeInterval().getParamTimeProperties();
		// The properties are linked to this parameter before being handed out.
		props.setParameter(this);
		return props;
	}

	public void setIntervalTimerParamTime(TimeValueProperties newTime)
	{
		newTime.setParameter(this);
		getTimeInterval().setParamTimeProperties(newTime);
	}

	public TimeUnit  getParamInterval(){
		return getTimeInterval().getParamTime();
	}
	
	public void setParamInterval(TimeUnit intervall){
		getTimeInterval().setParamTime(intervall);
	}
	
	public TimeUnit  getPassedInterval(){
		return getTimeInterval().getPassedTime();
	}
	
	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		// Fields must be read in exactly the order write emits them: timer, on, off, min, max,
		// state; any reordering misassigns values.
		fTimeInterval = (Timer) dr.readStorable();
		
		fOnThreshold = dr.readInt();
		fOffThreshold = dr.readInt();
		fMin = dr.readInt();
		fMax = dr.readInt();
		fState = dr.readBoolean();
	}

	public void setOffThreshold(int offThreshold)
	{
		this.fOffThreshold = offThreshold;
	}
	
	public void setOffThreshold(IntValueProperties offThreshold)
	{
		setOffThreshold(offThreshold.getCurrentValue());
	}
	
	public void setOnThreshold(int onThreshold)
	{
		this.fOnThreshold = onThreshold;
	}

	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(fTimeInterval);
		dw.writeInt(fOnThreshold);
		dw.writeInt(fOffThreshold);
		dw.writeInt(fMin);
		dw.writeInt(fMax);
		dw.writeBoolean(fState);
	}
	
	
	public void setTimeInterval(Timer newTimeInterval)
	{
		fTimeInterval = newTimeInterval;
	}
		
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
    {
    	// The base class handles the change first, then this class adapts its timer.
    	super.hardwareChanged(hardwareChangedEvent);
    	Hardware hardware = (Hardware)hardwareChangedEvent.getNewValue();
    	
    	// The new hardware's supported time units drive the timer conversion below.
    	TimeUnit[] availableTimeUnits = (TimeUnit[])hardware.getProperty("availableTimeUnits");
    	
    	
    	// Convert the interval timer to the time units the new hardware supports.
    	this.getTimeInterval().convertTimerTo(availableTimeUnits);
    	
    }
}
