/*
 * Models a two-input frequency comparator: it counts rising edges on each boolean input during a
 * timed gate interval, and when the interval ends it latches the counts and compares them. The
 * output switches on when the latched counts differ by more than the on threshold and off when
 * they differ by no more than the off threshold, and holds its state in between. Callers drive it
 * through getValue on each evaluation, which also refreshes the displayed counter text; init must
 * run first so the gate timer is started.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ComparatorParameter extends FrequencyParameter {
    
    // serial version UID
    static final long serialVersionUID = 0L;
    // serialized data version
    private int comparatorSerializedDataVersion = 1;

    protected int fCounterValue1;
    protected int fCounterValue2;
    protected int fCounterValueOld1;
    protected int fCounterValueOld2;
    protected boolean fFreOld1;
    protected boolean fFreOld2;
    
    public ComparatorParameter() {
    }
    
    public ComparatorParameter(Block parent) {
        super(parent);
        fParameter = 3;
        fData = 3;
        fAllocatedTimer = 1;
        fState = false;
        fCounterValueOld1 = 0;
        fCounterValueOld2 = 0;
        fCounterValue1 = 0;
        fCounterValue2 = 0;
    }
    
    /**
     * Only false-to-true transitions are counted, by comparing with the inputs saved at the end of
     * the previous call, and counting stops at fMax. Both threshold checks use the latched counts,
     * so the output can change only after an interval finishes; the off test runs last and wins if
     * both hold. Example with on 5 and off 2: a difference of 6 sets true, 4 keeps it, and 2
     * clears it.
     */
    protected boolean calculateValue(boolean fre1, boolean fre2) {
        if ( ( fFreOld1 == false ) && ( fre1 == true ) && ( fCounterValue1 < fMax ) )
            fCounterValue1++;
        if ( ( fFreOld2 == false ) && ( fre2 == true ) && ( fCounterValue2 < fMax ) )
            fCounterValue2++;
        if ( fTimeInterval.isFinished() ) {
           fCounterValueOld1 = fCounterValue1;
           fCounterValue1 = 0;
           fCounterValueOld2 = fCounterValue2;
           fCounterValue2 = 0;
           fTimeInterval.start();
        }
        if ( Math.abs( fCounterValueOld1 - fCounterValueOld2 ) > fOnThreshold )
              fState = true;
        if ( Math.abs( fCounterValueOld1 - fCounterValueOld2 ) <= fOffThreshold )
              fState = false;
        fFreOld1 = fre1;
        fFreOld2 = fre2;
        return fState; 
    }
    
    public String calculateCurrentParameterText() {
        String cs1 = Integer.toString( fCounterValue1 );
        String cs2 = Integer.toString( fCounterValue2 );
        final String zeros = "0000";
        // Each live count is left-padded to four digits, so 7 becomes "0007", and the elapsed gate
        // time follows.
        return zeros.substring( 1, 5 - cs1.length() ) + cs1 + "  " + zeros.substring( 1, 5 - cs2.length() ) + cs2 + "      " + fTimeInterval.getPassedTime().getTimeAsString();
    }
    
    public String getParameterText() {
        return "ON =" + getOnThreshold().getCurrentValue() + getProtectionSign() + "\n" + "OFF =" + getOffThreshold().getCurrentValue() + "\n" + "G_T=" + getTimeInterval().getParamTime().getParameterText();
    }
        
    /**
     * get state of output and update the frame
     */
    public boolean getValue(boolean fre1, boolean fre2) {
        boolean result = calculateValue(fre1, fre2);
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
        return result;
    }

    
    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        fTimeInterval.init(interpreter);
        // Counters and output are kept only when remanence is available and enabled and no reset
        // is forced; the timer restarts in every case.
        if ( !getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset ) {
            fState = false;
            fCounterValueOld1 = 0;
            fCounterValueOld2 = 0;
            fCounterValue1 = 0;
            fCounterValue2 = 0;
        }
        fTimeInterval.start();
    }
    
    /**
     * The fields must be read in the same order that write stores them.
     */
    public void read(StorableInput dr) throws IOException {
       super.read( dr );
       fCounterValue1 = dr.readInt();
        fCounterValueOld1 = dr.readInt();
        fCounterValue2 = dr.readInt();
        fCounterValueOld2 = dr.readInt();  
    }
    
    public void write(StorableOutput dw) {
       super.write( dw );
       dw.writeInt( fCounterValue1 );
        dw.writeInt( fCounterValueOld1 );
        dw.writeInt( fCounterValue2 );
        dw.writeInt( fCounterValueOld2 );
    }
    
}
