/*
 * Models the parameter of a stairway light switch: a trigger starts an off-delay timer and, on
 * hardware with the warning feature, a warning phase turns the output off briefly before the delay
 * ends. getValue is called once per evaluation step and drives a state machine held in fState. It
 * uses the main timer for the off delay, a help timer for the time until the warning and for the
 * warning's length, and two stored timers for the warning settings. Those warning settings default
 * to values derived from the off-delay unit, and the timers are created lazily from the block's
 * hardware. write and read handle both warning timers after the superclass data, in the same
 * order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/*******************************************************************************
 * <p/>
 * Description :
 * This class manages the timer and the warning for the stair switch and
 * controls the button HMI.
 *
 ******************************************************************************/
public class StairsSwitchParameter extends TimeProtectionParameter {

    static final long serialVersionUID = 6541934361505654473L;

    private int serializedDataVersion = 1;

    /**
     * Stand for the timer for the warning so that the button is in the same mode.
     * The input time is between the first timer and 0 (area for button in same mode).
     */
    private transient Timer fHelpTimer;

    /**
     * The timer for the timeout warning.
     * The input time is like the first timeParameter.
     */
    private Timer fWarningTimer;

    /**
     * The timer for the switch.
     * Wait until the "true" for button off.
     */
    private Timer fTimerToWarning;

    /**
     * Caches which extension applies; it is transient, so getExtension recomputes it after loading
     * and hardwareChanged refreshes it.
     */
    private transient String fExtension;
    private static final String EXTENSION_DEFAULT = "default";
    private static final String EXTENSION_UDF_WARNING = "0BA4";

    /**
     * State closed and the warning is shown.
     */
    private static final int RUNNING_WARNING = 100;
    /**
     * State after warning (waiting for off).
     */
    private static final int RUNNING_END = 200;

    /**
     * Null means no explicit choice, in which case getUserDefaultState compares the current
     * warning settings with their defaults.
     */
    private Boolean userDefaultState = null;

    /**
     * public standard constructor.
     */
    public StairsSwitchParameter() {
        // empty constructor, since no parameters are given to the block
    }

    /**
     * @param block          parent block to which this parameter belongs
     */
    public StairsSwitchParameter( Block block ) {
        super(block);
        fParameter = 1;
        fData = 1;
        fAllocatedTimer = 1;
        // The off delay starts as 0 and 15 in the minutes unit; the warning defaults are later
        // derived from this unit.
        getTimer().setParamTime(0, 15, "dialog.timeParameter.minutes");
        setParameterNameKeys();
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#getParameterText()
     */
    public String getParameterText() {
        StringBuffer buffer = new StringBuffer(super.getParameterText());
        // Identity comparison matches here because fExtension is only ever assigned one of the two
        // constants.
        if (getExtension() == EXTENSION_UDF_WARNING) {
            buffer.append("\n").append(getTimeToWarning().getParameterText())
                    .append("\n").append(getWarningTime().getParameterText());
        }
        return buffer.toString();
    }

    private String getExtension() {
        if (fExtension == null) {
            try {
                // A missing block, diagram or hardware shows up as a NullPointerException, which
                // is caught below and treated as the default extension.
                if (getBlock().getWiringDiagram().getHardware().supports("stairsSwitchWarning")) {
                    fExtension = EXTENSION_UDF_WARNING;
                }
                else {
                    fExtension = EXTENSION_DEFAULT;
                }
            }
            catch (NullPointerException e) {
                // unknown hardware type
                fExtension = EXTENSION_DEFAULT;
            }
        }
        return fExtension;
    }

    public boolean isAvailable( Hardware hw, List errorList ) {
        boolean result = super.isAvailable(hw, errorList);

        // references supported?
        if ((getParamTime().isReference() || (fWarningTimer != null && getWarningTimeParam().isReference()) || (fTimerToWarning != null && getTimeParamToWarning().isReference()))
                && !hw.supports("StairsSwitch_ref")) {
            // A reference in the off delay, or in either warning timer that already exists, needs
            // hardware support for references.
            errorList.add(new ErrorInfo(this, Language.getString("error.hardware.referenceNotSupported",
                    "The reference is not supported by the device %.", hw.getLocalizedPath() + hw.getLocalizedName()), hw));
            // Clears the result but keeps checking, so every problem found is added to errorList.
            result &= false;
        }

        // warning only supported by the UDF
        if (fTimerToWarning != null && !isDefaultWarningUsed() && !hw.supports("stairsSwitchWarning")) {
            // Custom warning settings are rejected on hardware without the warning feature, while
            // unchanged defaults pass.
            errorList.add(new ErrorInfo(this, "error.convert.stairsSwitch.warning", hw));
            result &= false;
        }

        return result;
    }

    public void hardwareChanged( HardwareChangedEvent hardwareChangedEvent ) {
        super.hardwareChanged(hardwareChangedEvent);
        // The cached extension follows the new hardware at once instead of waiting for
        // getExtension.
        Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
        if (newHardware.supports("stairsSwitchWarning")) {
            fExtension = EXTENSION_UDF_WARNING;
        }
        else {
            fExtension = EXTENSION_DEFAULT;
        }
    }

    /**
     * Returns true if the default warning time settings are used otherwise false
     *
     */
    public boolean isDefaultWarningUsed() {
        TimeUnit paramTime = getTimer().getParamTime();
        // Both defaults are derived from the off delay's unit, so changing that unit can change
        // this result even when the warning timers are unchanged.
        boolean warningTimeIsDefault = (getWarningTime().getMilliseconds() == ((TimeUnit) getDefaultWarningTime(paramTime)).getMilliseconds());
        boolean timeToWarningIsDefault = (getTimeToWarning().getMilliseconds() == ((TimeUnit) getDefaultTimeToWarning(paramTime)).getMilliseconds());
        return (warningTimeIsDefault && timeToWarningIsDefault);
    }

    /**
     * Returns the remaining time of warning.
     * If the timer does not run,
     * then return zero.
     *
     * @return remaining time of warning
     */
    public TimeUnit getWarningTimeRest() {
        // The help timer measures the warning only during the warning phase; otherwise a zero
        // value in the warning timer's unit is returned.
        if (fState == RUNNING_WARNING) {
            return getHelpTimer().getRemainingTimeForShowing();
        }
        else {
            TimeUnit ret = getWarningTimer().getRemainingTime();
            ret.setMilliseconds(0);
            return ret;
        }
    }

    /**
     * Return the remaining time for the timer.
     * If not the right state then return zero.
     *
     * @return remaining time for the timer
     */
    public TimeUnit getTimeParamToWarningRest() {
        // The main timer's remaining time is shown only once the warning has started or passed;
        // before that the result is zero.
        if (fState == RUNNING_END || fState == RUNNING_WARNING)
            return getTimer().getRemainingTimeForShowing();
        else {
            TimeUnit ret = getTimerToWarning().getRemainingTime();
            ret.setMilliseconds(0);
            return ret;
        }
    }

    public TimeUnit getRestTime() {
        // States 1, 2 and both warning states count as active; idle gives a fresh time object of
        // the off-delay unit.
        if (fState == 1 || fState == 2 || fState == RUNNING_WARNING || fState == RUNNING_END)
            return getTimer().getRemainingTimeForShowing();
        else
            return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
    }

    private Timer getHelpTimer() {
        if (fHelpTimer == null) {
            // Created on demand because the field is transient and write does not store it.
            fHelpTimer = new Timer();
        }
        return fHelpTimer;
    }

    public TimeUnit getTimeToWarning() {
        return getTimerToWarning().getParamTime();
    }

    public TimeValueProperties getTimeParamToWarning() {
        return getTimerToWarning().getParamTimeProperties();
    }

    public void setTimeParamToWarning( TimeValueProperties newTimer ) {
        getTimerToWarning().setParamTimeProperties(newTimer);
    }

    public Timer getTimerToWarning() {
        if (fTimerToWarning == null) {
            // Needs the block's diagram and hardware; the timer uses the last entry of the
            // hardware's available time units.
            TimeUnit[] timeUnits = (TimeUnit[]) (TimeUnit[]) getBlock().getWiringDiagram().getHardware().getProperty(
                    "availableTimeUnits");
            fTimerToWarning = new Timer(timeUnits[timeUnits.length - 1]);
            // The initial time to warning is fifteen times the default warning time for the
            // off-delay unit.
            fTimerToWarning.setParamTime(getDefaultTimeToWarning(getTimer().getParamTime()));
        }
        // Re-linked on every access, which also covers a timer that read has set.
        fTimerToWarning.setBlockParameter(this);
        return fTimerToWarning;
    }

    public TimeUnit getDefaultTimeToWarning( TimeUnit basis ) {
        TimeUnit result = getDefaultWarningTime(basis);
        // Multiplies the default warning by fifteen in milliseconds and keeps the basis unit; a
        // default warning of 5000 ms gives 75000 ms.
        result.setMilliseconds(result.getMilliseconds() * 15);
        return result;
    }

    private TimeUnit getTimeToWarningFromStart() {
        TimeUnit result = TimeUnit.getNewTimeObject(getTimeToWarning().getUnitKey());
        long offTime = getTimer().getParamTime().getMilliseconds();
        long time = offTime - getTimeToWarning().getMilliseconds();
        // Clamped at zero, so a time to warning longer than the off delay starts the warning at
        // once: an off delay of 60000 ms with a time to warning of 90000 ms gives 0.
        if (time < 0)
            result.setMilliseconds(0);
        else
            result.setMilliseconds(time);
        return result;
    }

    public void setTimeToWarning( TimeUnit timeToWarning ) {
        getTimerToWarning().setParamTime(timeToWarning);
    }

    public boolean getValue( boolean trg ) {
        boolean result = false;
        // States: 0 idle, 1 trigger held, 2 off delay running before the warning, RUNNING_WARNING
        // output dropped, RUNNING_END output back on until the delay ends.
        switch (fState) {
            case 0:
                if (trg == true) {
                    // Loads the help timer with the time from release until the warning; an off
                    // delay of 600000 ms with a time to warning of 60000 ms gives 540000 ms.
                    getHelpTimer().setParamTime(getTimeToWarningFromStart());
                    fState = 1;
                    result = true;
                }
                break;
            case 1:
                if (trg == false) {
                    // start the timer or finish if the timer is zero
                    if (getTimer().getParamTime().getMilliseconds() != 0
                        && getTimer().getParamTime().getMilliseconds() - getTimerToWarning().getParamTime().getMilliseconds() >= 0) {
                        // The main and help timers start together on the falling edge, so the
                        // warning begins when the time to warning is left on the main timer.
                        getTimer().start();
                        getHelpTimer().start();
                        fState = 2;
                    }
                    else {
                        result = false;
                        // An off delay of zero, or one shorter than the time to warning, returns
                        // to idle instead of running.
                        fState = 0;
                    }
                }
                else {
                    // reset all timer
                    getTimer().reset();
                }
                result = true;
                break;
            case 2:
                // running
                if (trg == false) {
                    // reduced help timer finish
                    if (getHelpTimer().isFinished() && !getTimer().isFinished()) {
                        // Warning for the next times
                        long reducedWT = getTimer().getParamTime().getMilliseconds() - getTimerToWarning().getParamTime().getMilliseconds();

                        // State 2 is only entered with an off delay no shorter than the time to
                        // warning, so a negative value means the settings changed meanwhile; the
                        // warning is then shortened to what fits, or skipped.
                        if (reducedWT < 0) {
                            // current warning time
                            long curWarning = reducedWT + getWarningTime().getMilliseconds();
                            if (curWarning > 0) {
                                // With a warning of 5000 ms and reducedWT of -2000 ms, the warning
                                // lasts 3000 ms.
                                getHelpTimer().getParamTime().setMilliseconds(Math.min(curWarning, getWarningTime().getMilliseconds()));
                                getHelpTimer().start();
                                fState = RUNNING_WARNING;
                            }
                            else {
                                result = true;
                                fState = RUNNING_END;
                            }
                        }
                        else {
                            // The help timer is reused for the warning length; result stays false,
                            // so the output is off while it runs.
                            getHelpTimer().setParamTime(getWarningTime());
                            getHelpTimer().start();
                            fState = RUNNING_WARNING;
                        }
                    }
                    else {
                        if (getTimer().isFinished()) {
                            // The delay ended without a warning phase, so the machine goes back to
                            // idle while this step still reports true.
                            fState = 0;
                        }
                        result = true;
                    }
                }
                else {
                    // Retriggering during the delay returns to state 1, where the main timer is
                    // reset for as long as the trigger stays high.
                    fState = 1;
                    result = true;
                }

                break;
            case RUNNING_WARNING:
                if (trg == false) {
                    // The output stays false until the warning length has passed.
                    if (getHelpTimer().isFinished()) {
                        result = true;
                        fState = RUNNING_END;
                    }
                }

                else {
                    // A trigger during the warning cancels it; the next high step moves from idle
                    // into state 1.
                    fState = 0;
                    result = true;
                }
                break;
            case RUNNING_END:
                if (trg == false) {
                    if (getTimer().isFinished()) {
                        fState = 0;
                        getTimer().reset();
                    }
                    else {
                        result = true;
                    }
                }
                else {
                    fState = 0;
                    result = true;
                }
                break;
        }
        // Runs after every step, so the displayed text and the listeners see the new state.
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
        return result;
    }

    public TimeUnit getWarningTime() {
        return getWarningTimer().getParamTime();
    }

    public TimeValueProperties getWarningTimeParam() {
        return getWarningTimer().getParamTimeProperties();
    }

    public void setWarningTimeParam( TimeValueProperties newTimer ) {
        getWarningTimer().setParamTimeProperties(newTimer);
    }

    public Timer getWarningTimer() {
        if (fWarningTimer == null) {
            fWarningTimer = new Timer();
            fWarningTimer.setParamTime(getDefaultWarningTime(getTimer().getParamTime()));
        }
        fWarningTimer.setBlockParameter(this);
        return fWarningTimer;
    }

    public TimeUnit getDefaultWarningTime( TimeUnit basis ) {
        int lowValue = 1;
        // This is an exact class match, so subclasses such as TenMilliSeconds get the low value 1,
        // not 5.
        if (basis.getClass() == Seconds.class || basis.getClass() == HighResolutionSeconds.class)
            lowValue = 5;
        TimeUnit result = TimeUnit.getNewTimeObject(basis.getUnitKey());
        // Sets the high part to 0 and the low part in the basis unit's own low scale.
        result.setTime(0, lowValue);
        return result;
    }

    public void setWarningTime( TimeUnit warningTime ) {
        getWarningTimer().setParamTime(warningTime);
    }

    protected void setParameterNameKeys() {
        getTimer().setNameKey("block.OffDelay");
    }

    public void init( Interpreter interpreter, boolean forceReset ) {
        super.init(interpreter, forceReset);
        getTimerToWarning().init(interpreter);
        getWarningTimer().init(interpreter);
        // The help timer keeps its progress when remanence is on and no reset is forced, while
        // both warning setting timers are initialised on every call.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
            getHelpTimer().init(interpreter);
        }
    }

    public void write( StorableOutput dw ) {
        super.write(dw);
        // The order must match read: superclass data, then the time-to-warning timer, then the
        // warning timer; the help timer and the extension are not stored.
        dw.writeStorable(fTimerToWarning);
        dw.writeStorable(fWarningTimer);
    }

    public void read( StorableInput dr ) throws IOException {
        super.read(dr);
        fTimerToWarning = (Timer) dr.readStorable();
        fWarningTimer = (Timer) dr.readStorable();
    }

    public Boolean getUserDefaultState() {
        // Without an explicit choice, the state shows whether both warning settings equal their
        // defaults.
        boolean retValue = (userDefaultState == null) ? isDefaultWarningUsed() : userDefaultState.booleanValue();
        return retValue;
    }

    public void setUserDefaultState( Boolean userDefaultState ) {
        this.userDefaultState = userDefaultState;
    }
}
