package DE.allevel.ad.logo.model;

/**
 * Switch-on delay Parameter
         *
 */

public class OnDelayParameter
    extends TimeProtectionParameter {

    static final long serialVersionUID = 0L;

    private int onDelayParameterSerializedDataVersion = 1;
 

    public OnDelayParameter(){
    }

    public OnDelayParameter(Block parent) {
        super(parent);

        fData = 1;
        fParameter = 1;
        fAllocatedTimer = 1;
        fState = 0;
        setParameterNameKeys();
    }



    public boolean getValue(boolean trg) {
        boolean r = calculateValue(trg);

        fCurrentParameterText = calculateCurrentParameterText();

        fireParameterUpdateEvent();

        return r;
    }


    /**
     * The timer is started when the trigger goes to <i>true</i>.
     * The output goes to <i>true</i> once the timer has elapsed while
     * the trigger is still set, and stays on until the trigger goes
     * to <i>false</i>. If the trigger falls before the timer has elapsed,
     * the timer starts anew on the next rising edge.
     *
     * @param trg the trigger signal
     */

    public boolean calculateValue(boolean trg) {

    	// States: 0 is idle, 1 is timing, 2 is output on. A rising edge starts the timer and falls
    	// through to the state-1 check in the same call.
    	if (fState == 0) {
    		if (trg) {
    			getTimer().start();
    			fState = 1;
    			}
    			else
    			{
    			getTimer().reset();
    			}
    			}

   			 if (fState == 1) {
   			     if (trg) {
   				 if (getTimer().isFinished()) {
   				     fState = 2;
   				     return true;
   				 }
   			     } else {
   			     	// The trigger dropped before the timer elapsed. The next call without a
   			     	// trigger resets the timer in state 0.
   			     	fState = 0;
   			     }
   			 }

    			    if (fState == 2) {
    			    	if (trg) {
    				        return true;
              			}
   				        // With the trigger low, the output goes false in this same call.
   				        fState = 0;
  				    }

        return false;
    }


    protected void setParameterNameKeys() {

        getTimer().setNameKey("block.OnDelay");
    }
}
