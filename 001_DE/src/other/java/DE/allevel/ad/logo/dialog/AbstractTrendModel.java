package DE.allevel.ad.logo.dialog;

import java.util.Observable;

/**
 * Per-curve trend state: sample extremes, the tick range of the value axis and a sample frequency
 * that can differ from the panel model's.
 */
public abstract class AbstractTrendModel extends Observable implements TrendPanelModel.TrendModelChangedListener {

    // attribute names for visibility and extremum
    public static String VISIBLITY_ATTR = "visibility";
    public static String EXTREMUM_ATTR = "extremum";

    /** maximum and minimum value of all signal samples */
    protected double maxSampleValue = 0.0;
    protected double minSampleValue = 0.0;
    /** maximum and minimum delimiter of the tick range */
    protected double maxTickValue;
    protected double minTickValue;

    // tick values on the value axis, calculated in calcValueTickers()
    protected double[] valueRangeTicks = null;

    protected TrendPanelModel globalModel;

    // the sampling frequency may be overwritten. So the local sample product scaling must be
    // observed
    protected int localSampleFreq;

    protected boolean visible = true;

    AbstractTrendModel(TrendPanelModel panelModel) {
        panelModel.addTrendModelChangeListener(this);
        globalModel = panelModel;
        localSampleFreq = globalModel.getSampleProd();
        // Sized once for trendRow+1 ticks; calcValueTickers fills that many, so it relies on
        // getTrendRow() keeping this count.
        valueRangeTicks = new double[panelModel.getTrendRow() + 1];
        // Starts with a tick range around 0 until samples arrive.
        updateRangeValueOf(0d);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public abstract void flushOneSample();

    public double[] getValueTickers() {
        return valueRangeTicks;
    }

    /**
     * A new max, min tick range is calculated when the samples leave the current
     * tick range or no longer reach beyond the band given by the trend range
     * factor (hysteresis).
     */
    protected void updateRangeValue() {
        // Hysteresis: with ticks 0..100 and a range factor of 0.8, a new range is taken only if
        // the samples leave 0..100, the max is at or below 80, or the min is at or above 20.
        if (maxSampleValue == minSampleValue || // constant signal
                maxSampleValue >= maxTickValue || // max range overflow
                minSampleValue <= minTickValue ||    // min range overflow
                (maxSampleValue <= minTickValue + (maxTickValue - minTickValue) * globalModel.trendRangeFactor) || // max below
                // the range factor band
                (minSampleValue >= minTickValue + (maxTickValue - minTickValue) *
                        (1 - globalModel.trendRangeFactor))) { // min above the range factor band
            if (maxSampleValue == minSampleValue) { // visible curve of constant value -> take the signal value as
                // reference for ticker calculation
                updateRangeValueOf(maxSampleValue);
            } else {
                // Per-row step rounded up to an integer of at least 1: max 37, min 5, factor 0.8,
                // 4 rows give 32/0.8/4 = 10, so ticks 1..41 centred on 21.
                double fRange = (maxSampleValue - minSampleValue) /
                        globalModel.trendRangeFactor / globalModel.getTrendRow() ;
                int range = (int)Math.round(fRange);
                // Math.round may round down, e.g. 2.3 to 2; this makes it a ceiling, giving 3.
                if (range < fRange) range++;
                if (range < 1) range = 1;
                minTickValue = Math.floor((maxSampleValue + minSampleValue) / 2 -
                        range * globalModel.getTrendRow() / 2);
                maxTickValue = minTickValue + globalModel.getTrendRow() * range;
                calcValueTickers();
            }
        }
    }

    /**
     * Calculates the new range values (max/min ) and the range ticker
     * increment difference
     *
     * @param value
     *            the value to scale
     */
    protected void updateRangeValueOf(double value) {
        int iValue = (int)Math.floor(value);
        int row = globalModel.getTrendRow();
        // Odd row count and integer value: the span is 2*row so ticks stay integers, e.g. row 5,
        // value 7 gives 2..12 in steps of 2; otherwise row 4, value 7.3 gives 5..9.
        if ( row%2!=0 && Math.floor(value)==value) { //exact integer -> shift ticks
            maxTickValue = iValue + row; // add 'row' of signal value
            minTickValue = iValue - row;
        } else {
            maxTickValue = iValue + row/2; // add half 'row' of signal value
            minTickValue = iValue - row/2;
        }

        calcValueTickers();
    }

    /**
     * calculates the tickers on the y axis with respect to the real min, max
     * signal values.
     */
    protected void calcValueTickers() {
        // Evenly spaced ticks from minTickValue up to and including maxTickValue.
        double stepValue = (maxTickValue - minTickValue) / globalModel.getTrendRow() ;
        for (int loop = 0; loop <= globalModel.getTrendRow() ; loop++) {
            valueRangeTicks[loop] = minTickValue + loop * stepValue;
        }
    }

    /**
     * Only sample-frequency events are handled; their new value must be an Integer.
     */
    public void trendModelChanged(TrendPanelModel.TrendModelChangEvent evt) {
        // update only the own sample frequency (when run time simulation)
        if (evt.getPropertyName().equals(TrendPanelModel.TrendModelChangEvent.PROP_SAMPLE_FREQ)) setSampleProd(((Integer)evt.getNewValue()).intValue());
    }

    // Empty the signal sample history buffers and other data attributes.
    public abstract void clear();

    public abstract void setSampleProd(int sampleProgFreq);
}
