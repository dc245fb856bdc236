/*
 * Runs an on/off delay as a four-state machine: 0 idle, 1 on-delay timing, 3 output on, 2
 * off-delay timing. fTimer points to the on-delay timer or the off-delay timer depending on the
 * phase. getRestTimeH reports the on-delay timer's remaining time only in states 1 and 3.
 */
package DE.allevel.ad.logo.model;

/**
 * On/ Off delay parameter
	 *
 */

public class OnOffDelayParameter
    extends Time2ProtectionParameter {

    static final long serialVersionUID = 0L;

    private int serializedDataVersion = 1;


    public OnOffDelayParameter() {
    }

    public OnOffDelayParameter(Block parent) {
	    super(parent);
	    fParameter = 2;
	    fData = 1;
	    fAllocatedTimer = 1;


	    setParameterNameKeys();
    }

    public boolean calculateValue(boolean trg) {
    	boolean r = false;

    	switch (fState) {
    	case 0:
    	    if (trg) {
    		fTimer = getHTimer();
    		fTimer.start();
    		fState = 1;
    	    }
    	    break;
    	case 1:
    	    if (trg) {
    		if (fTimer.isFinished()) {
    		    fState = 3;
    		    r = true;
    		}
    	    } else {
    		// If the trigger drops before the on-delay has elapsed, the state returns to idle with
    		// the timer reset, and the output never turned on.
    		fState = 0;
    		fTimer.reset();
    	    }
    	    break;
    	case 2:
    	    // A new trigger during the off-delay ends it and returns false for this call; the next
    	    // call, in state 0, starts the on-delay again.
    	    if (trg) {
    		fState = 0;
    	    } else {
    		if (fTimer.isFinished()) {
    		    fState = 0;
    		} else {
    		    r = true;
    		}
    	    }
    	    break;
    	case 3:
    	    if (trg) {
    		r = true;
    	    } else {
    		// On the falling edge the off-delay timer takes over, and the output stays on until
    		// that timer elapses.
    		fTimer = getLTimer();
    		fTimer.start();
    		fState = 2;
    		r = true;
    	    }
    	    break;

    	}
    	return r;
    }

    /**
     * Returns the remaining on-delay time while the on-delay runs or
     * the output is on, otherwise a new time object of the on-delay
     * timer's unit.
     */

    public TimeUnit getRestTimeH() {
    	if((fState == 1) || (fState == 3)) {
    	    return getHTimer().getRemainingTimeForShowing();
    	}


    	return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());
    }

    protected void setParameterNameKeys() {

    	getHTimer().setNameKey("dialog.parameter.onTime");
    	getLTimer().setNameKey("dialog.parameter.offTime");
    }
}
