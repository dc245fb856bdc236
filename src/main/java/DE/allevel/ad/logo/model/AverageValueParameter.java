package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.util.Vector;

/**
 * <code>AverageValueParameter</code> calculates the average of all samples
 * values (AX) as soon as EN is enabled and while the sample number is not reached.
 * 
 */
public class AverageValueParameter extends Analog {

	private static final long serialVersionUID = -3880612212736531702L;

	/**
	 * AX uses the signed 16-bit range, -32768 to 32767. AX_MAX_VALUE also caps the sample number.
	 */
	private final static transient int AX_MIN_VALUE = Short.MIN_VALUE;

	private final static transient int AX_MAX_VALUE = Short.MAX_VALUE;
	
	// State of AverageValue parameter
	protected final static transient int READY = 0;
	
	protected final static transient int WAITING = 1;
	
	protected final static transient int RUNNING  = 2;

	// max values of all different time base
	public static transient int MAX_TIME_VALUE_DAY = 365;

	public static transient int MAX_TIME_VALUE_HOUR = 23;

	public static transient int MAX_TIME_VALUE_MINITUE = 59;

	public static transient int MAX_TIME_VALUE_SECOND = 59;

	// max sample number in one second
	public static transient int MAX_SAMPLE_NUMBER_VALUE_SECOND = 100;

	// max sample number in one minute
	public static transient int MAX_SAMPLE_NUMBER_VALUE_MINITUE = MAX_SAMPLE_NUMBER_VALUE_SECOND * 60;		

	private transient int sum;

	private transient int counter;

	// timer
	private transient Timer timer;

	private transient int state;
	
	// time
	private TimeBase samplingTime;

	// average sample time
	private transient long avgSampleTime;

	private transient long lastCountTime;

	// sample number
	private IntValueProperties sampleNumber = new IntValueProperties();

	private transient Integer averageValue = new Integer(0);
	
	private transient boolean reachSampleNumber = false;
	
	private transient long onePeriodTime;
	
	private transient long lastDisableTime;
	
	private transient int maxSampleNum;
	
    /**
     * New blocks sample once over one day. With the day base, the sample number maximum becomes
     * 32,767.
     */
    public AverageValueParameter() {
        super();
        samplingTime = new TimeBase(4, 1);
        sampleNumber.setErrorKey("error.dialog.invalidValue");
        sampleNumber.setDefaultErrorText("Invalid Value");
        sampleNumber.setCurrentValue(1);
        calculateMaxSampleNum(getTimeBase(),getSamplingTime().getTime());
    }

    public AverageValueParameter(Block block) {
        super(block);
        setRemanenceAvailable(true);
        samplingTime = new TimeBase(4, 1);
        sampleNumber.setErrorKey("error.dialog.invalidValue");
        sampleNumber.setDefaultErrorText("Invalid Value");
        sampleNumber.setCurrentValue(1);       
        calculateMaxSampleNum(getTimeBase(),getSamplingTime().getTime());
    }

    /**
     * Calculates the AverageValue parameter. The parameter calculates the
     * average of all samples (AX). As soon as EN is enabled and while the
     * sample number is not reached, the parameter sums every analog value at
     * the analog input (AX) when state is RUNNING and counts how many times
     * sampling happens as COUNTER. On the average sample time AX value will
     * be sampled. After the last sampling the parameter return the average
     * of all sampling values calculated from SUM/SAMPLENUMBER.
     * 
     * @param Ax
     *            The present current value that is calculated by the input
     *            values. 
     * @param bitEN
     *            The expression of EN
     * @param bitReset
     *            The expression of RST
     * @return The current average value.
     */
    public double calculateAnalogValue(double Ax, boolean bitEN,
            boolean bitReset) {
        // check RST
        if (bitReset) {
        	// RST has priority over EN. Everything is cleared and 0 is returned before EN is
        	// looked at.
        	resetParameter();					
            
            fCurrentParameterText = calculateCurrentParameterText();
            
            return averageValue;
        } 
        if (bitEN) {
        	
            // the parameter is at READY state and waiting for starting
            if (state == READY) {
                // the parameter state is transform to RUNNING.
                state = RUNNING;
                // launch the parameter timer
                getTimer().start();
                // calculate the average sample time
                avgSampleTime = convertTimeToMS()
                        / sampleNumber.getCurrentValue() / 10;    
            }
            
            // the parameter is at WAITING state after EN was disabled
            if(state == WAITING){
            	// the parameter state is transform to RUNNING.
                state = RUNNING;
                // launch the parameter timer
                getTimer().start();     
            }
            // Elapsed run time continues from where EN was switched off. lastDisableTime holds the
            // time reached before the pause, and the restarted timer adds to it.
            if (state == RUNNING) {
            	// record the current time
            	onePeriodTime = lastDisableTime + getTimer().getPassedTimeUnitValue();
            	
                // A sample is taken once at least one interval has passed since the last one. When
                // avgSampleTime is 0, every call takes a sample.
                if ((onePeriodTime - lastCountTime) >= avgSampleTime) {
                	lastCountTime = onePeriodTime;
                    fAmplifiedX = fMeasurement
                            .getAmplifiedValue((int) Ax);
                    counter++;
                    sum = sum + fAmplifiedX;
                    reachSampleNumber = false;
                }
                // stop the looping when the counter is equal to sampleNumber
                if (counter == sampleNumber.getCurrentValue()) {
                    // SUM/SAMPLENUMBER
                    averageValue = (int) Math.round((double) sum
                            / sampleNumber.getCurrentValue());
                    
                    // After the last sample the run is cleared and set to READY, so the next step
                    // with EN on starts a new run. averageValue keeps the result, and the display
                    // shows SN instead of the cleared counter.
                    reachSampleNumber = true;
                    sum = 0;
                    counter = 0;
                    lastCountTime = 0;
                    onePeriodTime = 0;
                    lastDisableTime = 0;                    
                    state = READY;
                    getTimer().finish();
                }
            }
        } 
        // if EN is disabled and reset the timer
        else{       	
        	if(state == RUNNING){
        		// The elapsed time is kept so that a later EN resumes the run with its sum and
        		// counter intact.
        		lastDisableTime = onePeriodTime;
        		state = WAITING;
        		getTimer().finish();  
        	}
        }        
        // calculate the current parameter text
        fCurrentParameterText = calculateCurrentParameterText();
        return averageValue;
    }

    // converts the sampling time to milliseconds
    private long convertTimeToMS() {
        // Time base keys are 1 seconds, 2 minutes, 3 hours and 4 days. Any other key yields 0 ms.
        int sampleTime = samplingTime.getTime();
        long sampleTimeInMS = 0;
        switch (samplingTime.getTimeBaseKey()) {
        case 4:
            // The long literal makes the day product long. 365 days is 31,536,000,000 ms.
            sampleTimeInMS = sampleTime * 24L * 60 * 60 * 1000;
            break;
        case 3:
            sampleTimeInMS = sampleTime * 60 * 60 * 1000;
            break;
        case 2:
            sampleTimeInMS = sampleTime * 60 * 1000;
            break;
        case 1:
            sampleTimeInMS = sampleTime * 1000;
            break;
        }
        return sampleTimeInMS;
    }
    
    /**
     * calculate the maximal possible sample number according to the sampling time
     * the sample number depands on calculating speed of logo device. this should be
     * configured according to hardware's configuraion 
     */
    public int calculateMaxSampleNum(int timebase, int timeVal){
    	// This sets the allowed range of the sample number for the given time base and value.
    	// Examples: 30 s gives 3000, 5 min gives 30,000, and 6 min gives 36,000, which is capped
    	// at 32,767. Hours and days always give 32,767. An unknown key leaves the maximum at 0.
    	maxSampleNum = 0;    	
    	switch (timebase) {      
        case 1: 
        	maxSampleNum = timeVal * MAX_SAMPLE_NUMBER_VALUE_SECOND;
            break;
        case 2:
        	if((timeVal * MAX_SAMPLE_NUMBER_VALUE_MINITUE >= AX_MAX_VALUE)){
        		maxSampleNum = AX_MAX_VALUE;
        	}
        	else{
        		maxSampleNum = timeVal * MAX_SAMPLE_NUMBER_VALUE_MINITUE;
        	}        	        	
            break;
        case 3:
        	maxSampleNum = AX_MAX_VALUE;
            break;
        case 4:
        	maxSampleNum = AX_MAX_VALUE;
            break;
        }
        sampleNumber.setInc(1);
        sampleNumber.setMin(1);
        sampleNumber.setMax(maxSampleNum);
        return maxSampleNum;
    }

    /**
     * Runs the init method of its base class <code>Analog</code> and resets
     * the average calculation if the block is not remanent or the simulation
     * is reset.
     * 
     * @param ip
     *            The interpreter which interprets the FBD diagram and makes the
     *            simulation.
     * @param isResetSimulation
     *            true - reset simulation, false - continue simulation
     */

    public void init(Interpreter ip, boolean isResetSimulation) {
        super.init(ip, isResetSimulation);
        // A remanent block with remanence on keeps its average, sum and state across a restart
        // unless the simulation is reset.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence()
                || isResetSimulation) {
        	averageValue = 0;
        	sum = 0;
        	counter = 0;
        	state = READY;
        	lastCountTime = 0;
        	// The timer is bound to the interpreter and stopped. It is started again only when EN
        	// is on.
        	getTimer().init(ip);
            getTimer().finish();
        }
    }

	public AnalogValueProperties getAmplifiedXProperties() {
		// The properties are created once. The current value and decimal place are refreshed on
		// every call because fAmplifiedX changes with each sample.
		if (fAmplifiedXProperties == null) {
			fAmplifiedXProperties = new AnalogValueProperties(AX_MIN_VALUE, AX_MAX_VALUE,
					1, fAmplifiedX, getDecimalPlace(),
					isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue",
					"Invalid Value");
		}
		fAmplifiedXProperties.setCurrentValue(fAmplifiedX);
		fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
		return fAmplifiedXProperties;
	}

    /**
     * Returns parameters and their values for CPU configuration.
     */
    public String getParameterText() {
        StringBuffer result = new StringBuffer();
        String remText = super.getParameterText();
        if (remText.length() > 0) {
            result.append(remText);
            result.append("\n");
        }
        result.append("ST = ");
        result.append(samplingTime.getTime() + samplingTime
                .getTimeBaseAbbreviation());
        result.append("\n");
        result.append("SN = ");
        result.append(sampleNumber);
        return result.toString();
    }

    /**
     * Returns the current values of this block after the last simulation step.
     */
    public String calculateCurrentParameterText() {
        StringBuffer result = new StringBuffer();
        // The text has two lines padded to five characters: the sample count (SN once reached,
        // otherwise the running counter) and the average.
        if (reachSampleNumber) {
        	result.append(Util.addTrailingSpaces(Integer.toString(sampleNumber.getCurrentValue()), 5));
        } else {
        	result.append(Util.addTrailingSpaces(Integer.toString(counter), 5));
        }
        result.append("\n");
        result.append(Util.addTrailingSpaces(Integer.toString(averageValue), 5));
        
        // This fires on every call, which is every simulation step.
        fireParameterUpdateEvent();
        return result.toString();
    }
    
    /**
     *     
     * reset input parameters which are related to current simulation.   
     */
    public void resetParameter(){
    	sum = 0;
		counter = 0;
		averageValue = 0;
		avgSampleTime  = 0;
		state = READY;
		lastCountTime = 0;
		onePeriodTime = 0;
		lastDisableTime = 0;
		reachSampleNumber = false;
		getTimer().finish();
    }

    public IntValueProperties getSampleNumber() {
        return sampleNumber;
    }

    public void setSampleNumber(IntValueProperties sampleNumber) {
        this.sampleNumber = sampleNumber;
    }

    public TimeBase getSamplingTime() {
        return samplingTime;
    }

    /**
     * Changing the time base or value also changes the allowed sample number range.
     */
    public void setSamplingTime(TimeBase selTimeBase) {
        this.samplingTime = selTimeBase;
        calculateMaxSampleNum(selTimeBase.getTimeBaseKey(),selTimeBase.getTime());
    }

    public Integer getAverageValue() {
        if (averageValue == null) {
            averageValue = new Integer(0);
        }
        return averageValue;
    }

    public void setAverageValue(Integer averageValue) {
        this.averageValue = averageValue;
    }

    public static TimeBase[] getAvailableTimeBases() {
        return new TimeBase[] {new TimeBase(4),
                new TimeBase(3), new TimeBase(2),
                new TimeBase(1)};
    }

    public void setTimer(Timer newTimer) {
        timer = newTimer;
    }

    public Timer getTimer() {
        // The timer is created lazily because the field is transient and is null after
        // deserialization. Its parameter time is set to the largest long value.
        if (timer == null) {
            setTimer(new Timer(new Seconds()));
	        timer.getParamTime().setMilliseconds(Long.MAX_VALUE);
        }
        return timer;
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The field order must match write: sampling time, then SN value, error text, error key,
        // increment, maximum, minimum.
        samplingTime.read(dr);
        // set sampleNumber
        if (sampleNumber == null) {
            sampleNumber = new IntValueProperties();
        }
        sampleNumber.setCurrentValue(dr.readInt());
        sampleNumber.setDefaultErrorText(dr.readString());
        sampleNumber.setErrorKey(dr.readString());
        sampleNumber.setInc(dr.readInt());
        sampleNumber.setMax(dr.readInt());
        sampleNumber.setMin(dr.readInt());
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        getSamplingTime().write(dw);

        // store sampleNumber
        dw.writeInt(getSampleNumber().getCurrentValue());
        dw.writeString(getSampleNumber().getDefaultErrorText());
        dw.writeString(getSampleNumber().getErrorKey());
        dw.writeInt(getSampleNumber().getInc());
        dw.writeInt(getSampleNumber().getMax());
        dw.writeInt(getSampleNumber().getMin());
    }
    
    public int getTimeBase(){
        return getSamplingTime().getTimeBaseKey();
    }

    /**
     * resets the parameter and notifies the parameter set listeners
     */
    public void fireParameterSetEvent(String parameterName){
    	// Any parameter change restarts the average, so a run never mixes samples taken under
    	// different ST or SN settings.
    	resetParameter();
    	if (!getParameterSetListeners().isEmpty()) {
    		Vector l;
    		synchronized (this) {
    			// Listeners are notified from a copy taken under the lock, so they can register or
    			// unregister during notification.
    			l = (Vector)fParameterSetListeners.clone();
    		}
    		for (int i = 0; i < l.size(); i++) {
    			ParameterSetListener pul = (ParameterSetListener) l.elementAt(i);
    			pul.parameterSet(this,parameterName);
    		}
    	}    	
    }
}
