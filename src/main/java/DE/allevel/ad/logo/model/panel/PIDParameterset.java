package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemValueComparator;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;

/**
 * Fixed table of PID presets shown in the parameter set combo box. Instances are only created by
 * initialize, and callers identify them by position in the list.
 */
public class PIDParameterset {
    /**
     * Field INDEX_USER_DEFINED_SET.
     *
     * Index des nutzerdefinierten Eintrags in der Liste cParamsets. Keinen Eintrag mit fName =
     * USER_DEFINED_NAME hinzufügen.
     */
    public static final int INDEX_USER_DEFINED_SET = getList().length - 1;

    public static final String USER_DEFINED_NAME = "pid.paramset.udf"; //$NON-NLS-1$

    /**
     * Field cParamsets.
     */
    private static PIDParameterset[] cParamsets;

    /**
     * Field fLoopGain.
     */
    private double fLoopGain;

    /**
     * Field fIntegralTime.
     */
    private TimeUnit fIntegralTime;

    /**
     * Field fDerivativeTime.
     */
    private TimeUnit fDerivativeTime;

    /**
     * Field fSampleTime.
     */
    private TimeUnit fSampleTime;

    /**
     * Field fName.
     */
    private String fName;

    /**
     * Field fPFunctionUsed.
     */
    private boolean fPFunctionUsed;

    /**
     * Field fIFunctionUsed.
     */
    private boolean fIFunctionUsed;

    /**
     * Field fDFunctionUsed.
     */
    private boolean fDFunctionUsed;

    /**
     * Field fDirection.
     */
    private char fDirection;

    /**
     * Constructor for PIDParameterset.
     */
    private PIDParameterset(String name,double loopGain,TimeUnit integralTime,boolean IFunctionUsed,char direction) {
        fName=name;
        addGain(loopGain);
        addIntegralTime(integralTime);
        fIFunctionUsed=IFunctionUsed;
        fDirection=direction;
    }

    /**
     * Lazily builds the shared array without synchronisation and returns that same array, not a
     * copy.
     */
    public static PIDParameterset[] getList() {
        if (cParamsets == null) {
            initialize();
        }

        return cParamsets;
    }

    /**
     * Method initialize.
     */
    private static void initialize() {
        // Array order defines the combo box indexes that are stored in PIDParameter, and the
        // user-defined entry must stay last.
        cParamsets = new PIDParameterset[7];
        cParamsets[0] = new PIDParameterset("pid.paramset.tempFast", 0.5, new Minutes().setTime(30), true, '+'); //$NON-NLS-1$
        cParamsets[1] = new PIDParameterset("pid.paramset.tempSlow", 1, new Minutes().setTime(120), true, '+'); //$NON-NLS-1$
        cParamsets[2] = new PIDParameterset("pid.paramset.pressure1", 3, new Minutes().setTime(5), true, '+'); //$NON-NLS-1$
        cParamsets[3] = new PIDParameterset("pid.paramset.pressure2", 1.2, new Minutes().setTime(12), true, '+'); //$NON-NLS-1$
        cParamsets[4] = new PIDParameterset("pid.paramset.level1", 1, new Minutes().setTime(5999), true, '+'); //$NON-NLS-1$
        cParamsets[5] = new PIDParameterset("pid.paramset.level2", 0.7, new Minutes().setTime(20), true, '+'); //$NON-NLS-1$
        cParamsets[6] = new PIDParameterset(USER_DEFINED_NAME, 1, new Minutes().setTime(5999), false, '+');
    }



    /**
     * Method addSampleTime.
     * @param sampleTime TimeUnit
     */
    private void addSampleTime(TimeUnit sampleTime) {
        fSampleTime = sampleTime;
    }

    /**
     * Method addDerivativeTime.
     * @param derivativeTime TimeUnit
     */
    private void addDerivativeTime(TimeUnit derivativeTime) {
        fDerivativeTime = derivativeTime;

    }

    /**
     * Method addIntegralTime.
     * @param integralTime TimeUnit
     */
    private void addIntegralTime(TimeUnit integralTime) {
        fIntegralTime = integralTime;
    }

    /**
     * Method addGain.
     * @param gain double
     */
    private void addGain(double gain) {
        fLoopGain = gain;
    }

    /**
     * Method toString.
     * @return String
     */
    @Override
    public String toString() {
        // The name is a language key that is also used as the fallback text.
        String nameKey = getName();
        return Language.getString(nameKey, nameKey);
    }

    /**
     * Returns the name.
     * @return String
     */
    public String getName() {
        return fName;
    }

    /**
     * Returns whether the D function is used.
     * @return boolean
     */
    public boolean isDFunctionUsed() {
        return fDFunctionUsed;
    }

    /**
     * Returns whether the I function is used.
     * @return boolean
     */
    public boolean isIFunctionUsed() {
        return fIFunctionUsed;
    }

    /**
     * Returns whether the P function is used.
     * @return boolean
     */
    public boolean isPFunctionUsed() {
        return fPFunctionUsed;
    }

    /**
     * Returns the loop gain.
     * @return double
     */
    public double getLoopGain() {
        return fLoopGain;
    }

    /**
     * Returns the integral time.
     * @return TimeUnit
     */
    public TimeUnit getIntegralTime() {
        return fIntegralTime;
    }

    public char getDirection() {
        return fDirection;
    }

    /**
     * Method getSet.
     * @param loopGain double
     * @param integralTime TimeUnit
     * @param direction char
     * @return PIDParameterset
     */

    public static PIDParameterset getSet(
        double loopGain,
        TimeUnit integralTime,
        char direction) {

        // Returns the first set whose gain, integral time and direction all match, or null if none
        // do. Gain uses exact double equality. For example, gain 1 with time 5999 and '+' matches
        // level1 (index 4) before the user-defined entry.
        PIDParameterset result = null;
        PIDParameterset[] list = getList();
        for (int i=0;i<list.length;i++) {
            PIDParameterset parameterset = list[i];
            if((parameterset.getLoopGain() == loopGain)
                    && compareTimeUnit(parameterset.getIntegralTime(), integralTime)
                    && (parameterset.getDirection() == direction)) {
                result = parameterset;
                break;

            }
        }
        return result;
    }



    /**
     * Method compareTimeUnit.
     * @param timeUnit1 TimeUnit
     * @param timeUnit2 TimeUnit
     * @return boolean
     */
    private static boolean compareTimeUnit(TimeUnit timeUnit1, TimeUnit timeUnit2) {
        // Any exception from the comparator counts as "not equal".
        try{
            return ParameterItemValueComparator.getInstance().compareTimeUnit(timeUnit1,timeUnit2);
        } catch(Exception e) {
            return false;
        }
    }

    public int getIndex() {
        // Matches by identity against the cached array and returns -1 if this object is not in it.
        // It reads cParamsets directly, which is non-null once any instance exists.
        for(int i=0;i<cParamsets.length;i++) {
            if (cParamsets[i]==this){
                return i;
            }
        }
        return -1;
    }
    }
