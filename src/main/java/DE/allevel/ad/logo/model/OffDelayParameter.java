package DE.allevel.ad.logo.model;

/**
 * Switch-off delay parameter
 */

public class OffDelayParameter
extends TimeProtectionParameter {

	static final long serialVersionUID = 0L;

	private int offDelayParameterSerializedDataVersion = 1;

	protected static final int READY = 0;
	protected static final int WAITING = 1;
	protected static final int RUNNING = 2;

	public OffDelayParameter() {
	}

	public OffDelayParameter(Block parent) {
		super(parent);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
		fState = READY;
		setParameterNameKeys();
	}

	public boolean getValue(boolean trg, boolean reset) {
		// The output is computed first, then the text, so the listeners notified below see the new
		// text.
		boolean r = calculateValue(trg, reset);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return r;
	}

    /**
     * This method is called from getValue(boolean trg, boolean reset)
     *
     * The output goes to <i>true</i> as soon as the trigger goes to <i>true</i>.
     * When the trigger goes to <i>false</i>, the timer is started; the output
     * stays <i>true</i> until the timer has elapsed. A new trigger while the
     * timer runs keeps the output on.
     *
     * The reset signal sets the output to <i>false</i> immediately,
     * independent of the state.
     */


    protected boolean calculateValue(boolean trg, boolean reset) {

	// Reset overrides the trigger and every state, and also resets the timer.
	if (reset) {
	    fState = READY;
	    getTimer().reset();
	    return false;
	}
	if (fState == READY) {
	    if (trg) {
		fState = WAITING;
		return true;
	    } else {
		getTimer().reset();
	    }
	}

	// While the trigger stays high the timer is held reset, so the delay counts from the falling
	// edge.
	if (fState == WAITING) {
	    if (!trg) {
		getTimer().start();
		fState = RUNNING;
	    } else {
		getTimer().reset();
	    }
	    return true;
	}

	// A new trigger returns to WAITING, where the next call resets the timer.
	if (fState == RUNNING) {
	    if (trg) {
		fState = WAITING;
		return true;
	    }

	    if ( ! getTimer().isFinished()) {
		return true;
	    } else {
		// Once elapsed, the output goes false in this same call.
		fState  = READY;
	    }
	}
	return false;
    }


    protected void setParameterNameKeys() {

	getTimer().setNameKey("block.OffDelay");
    }
}
