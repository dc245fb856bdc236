/*
 * A retentive on-delay. fState holds the phase: 0 is idle, 1 is timing and 2 is on. In state 0 the
 * timer is reset on each call, and a trigger starts it. The trigger is not read again after that.
 * When the timer finishes, state 2 keeps the output true until reset.
 */
package DE.allevel.ad.logo.model;

public class RetentiveOnDelayParameter extends TimeProtectionParameter {
	static final long serialVersionUID = 8829394912021557880L;
	private int retentiveOnDelayParameterSerializedDataVersion=1;
	
	public RetentiveOnDelayParameter() {
		super();
	}

	public RetentiveOnDelayParameter(Block block) {
		super(block);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
		fState = 0;
		setParameterNameKeys();
	}

	protected boolean calculateValue(boolean trigger, boolean reset) {
		if (reset) {
			getTimer().reset();
			fState = 0;
			return false;
		}
		else {
			// A single call with the trigger high is enough, because state 1 no longer looks at
			// the trigger.
			if (fState == 0) {
				getTimer().reset();
				if (trigger) {
					getTimer().start();
					fState = 1;
				}
			}
			// This is checked in the same call, so a timer that is already finished switches the
			// output on at once.
			if ((fState == 1) && (getTimer().isFinished())) {
				fState = 2;
			}
			if (fState == 2) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	public boolean getValue(boolean trigger, boolean reset) {
		boolean rw = calculateValue(trigger, reset);
		fCurrentParameterText=calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return rw;
	}

	protected void setParameterNameKeys() {
		getTimer().setNameKey("block.OnDelay");
	}
}
