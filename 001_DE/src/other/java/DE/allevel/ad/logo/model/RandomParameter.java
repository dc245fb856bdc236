package DE.allevel.ad.logo.model;

import java.util.Random;

/**
 * extension of ImpulseInterval Parameter,
 * the configured times are the MAXIMUM of both durations.
 * In fact this class measures time with a random 
 * value that goes from 0 up to the maximum. The calculation is then:
 * duration = maximum * Math.random().
 */
public class RandomParameter extends Time2ProtectionParameter {

    static final long serialVersionUID = 0;
    
    private int serializedDataVersion = 1;
    
    private Random randomObj;

    public RandomParameter() {
    }

    public RandomParameter(Block block) {
        super(block);
        fParameter = 2;
        fData = 1;
        fAllocatedTimer = 1;
        setParameterNameKeys();
    }
    
    //these timers are Stored in "secs" and shown in "ms"
    public TimeUnit getRestTimeH() {
        // State 1 is the running tH phase. In any other state a fresh object in tH's unit is
        // returned.
        if (fState == 1) {//tH
        	TimeUnit tu = getCurrentTimer().getRemainingTimeForShowing(); 
            return tu.convertTo(TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey()));
        } 
        else {
            return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());
        }
    }
    
    
    //these timers are Stored in "secs" and shown in "ms"
    public TimeUnit getRestTimeL() {
        if (fState == 2) {//tL
        	TimeUnit tu = getCurrentTimer().getRemainingTimeForShowing();
        	return tu.convertTo(TimeUnit.getNewTimeObject(getLTimer().getParamTime().getUnitKey()));
        } 
        else {
            return TimeUnit.getNewTimeObject(getLTimer().getParamTime().getUnitKey());
        }
    }
    
    /**
     * The input enables the program to change the state at the output.
     */
    public boolean calculateValue(boolean trg) {
        boolean result = false;
        // States: 0 idle, 1 on-delay running, 3 output on while the trigger is held, 2 off-delay
        // running.
        switch (fState) {
            case 0:
                if (trg) {
                	// generate a new value for the on time of the output 
                	long time = getRandom(getHTimer().getParamTime().getMilliseconds()); // ms
                	getCurrentTimer().getParamTime().setMilliseconds(time); //reset current timer setting
                    //reset & start timer tH 
                    getCurrentTimer().start();
                    fState = 1;
                }
                break;
            case 1:
                if (trg) {
                    if (fTimer.isFinished()) {
                        fState = 3;
                        result = true;
                    }
                } else {
                    // If the trigger drops before the random on-delay ends, the output never
                    // switches on.
                    fState = 0;
                    fTimer.reset();
                }
                break;
            case 2:
                if (!trg) {
                    if (fTimer.isFinished()) {
                        fState = 0;
                        fTimer.reset();
                    } else {
                        result = true;
                    }
                } else {
                    fState = 0;
                    fTimer.reset();
                }
                break;
            case 3:
                if (!trg) {
                	// generate a new value for the off time of the output 
                	long time = getRandom(getLTimer().getParamTime().getMilliseconds()); // ms

                	getCurrentTimer().getParamTime().setMilliseconds(time); //reset current timer setting
                    //reset & start timer tL 
                	getCurrentTimer().start();
                    fState = 2;
                }
                // The output stays on in the call that starts the off-delay.
                result = true;
                break;
        }
        return result;
    }

    /**
     * Gets a new random Value
     * @return value
     */
    public long getRandom(long max) {
        double rand = Math.random();
        // Uniform from 0 to max inclusive, because rounding can reach max. Example: max 1000 with
        // random 0.9996 gives 1000. A max of 0 always gives 0.
        return Math.round(((double) max) * rand);
    }

    /**
     * The parameter has to be translated. Therefore the names of the timers are set.
     */
    protected void setParameterNameKeys() {
        getHTimer().setNameKey("dialog.parameter.random.th");
        getLTimer().setNameKey("dialog.parameter.random.tl");
    }
    /**
     * Init.<br>
     */
    public void init(Interpreter interpreter, boolean forceReset){
    	super.init(interpreter, forceReset);
    	// Each init creates a new timer, so no run carries over elapsed time.
    	fTimer = new Timer();
        fTimer.init(interpreter);
    }
    
}
