/*
 * Keeps one trend's recent values in two fixed-size ring buffers. Every call to flushOneSample
 * pulls a raw value from the SampleStrategy into secSamples. Starting with the first call, every
 * localSampleFreq-th call also copies that value into unitSamples, which getUnitValueAt and
 * getRelYOffset read for drawing. While storing unit values it keeps minSampleValue and
 * maxSampleValue current, rescanning only when the overwritten oldest value held an extreme, and
 * reports changes through extremumChanged. setSampleProd rebuilds the unit buffer from the raw
 * buffer when the period changes, so the view does not restart empty.
 */
package DE.allevel.ad.logo.dialog;

import java.awt.Color;

/**
 * define the model of the trend, which characterize the basic property
 * of the trend.
 * Use the circle buffer to hold the samples
 */
public class TrendModel extends AbstractTrendModel {

    /**
     * Both buffers hold getSampleNum() entries; secSamples gets every raw sample, unitSamples only
     * the ones kept at the current sample period.
     */
    private double [] secSamples = null;
    private double [] unitSamples = null;

    //circle index
    private int secSampleIndex = 0;
    /**
     * Both indices point at the next slot to write and may equal the buffer length after a write;
     * they are wrapped to 0 only at the start of the next flushOneSample.
     */
    private int unitSampleIndex = 0;

    /**
     * Counts raw samples since the last unit sample; it is pulled back by localSampleFreq at each
     * store so the modulo test keeps working on a small number.
     */
    private int idxFromLastRepaint = 0;
    private String name;
    private SampleStrategy sampleStrategy;
    private Color color = Color.black;


    /**
     * Number of filled slots in each buffer, capped at the buffer length; setSampleProd derives
     * the unit count from the raw count.
     */
    protected int validSecSampleNum = 0;
    protected int validUnitSampleNum = 0;

    public Color getColor () {
        return color;
    }


    public void setColor (Color color) {
        this.color = color;
    }

    public TrendModel (
            TrendPanelModel panelModel,
            SampleStrategy sampleStrategy,
            String name) {
        super (panelModel);
        this.sampleStrategy = sampleStrategy;
        this.name = name;
        // The buffers are sized once here; the ring index arithmetic assumes getSampleNum() keeps
        // returning this length.
        secSamples = new double [panelModel.getSampleNum ()];
        unitSamples = new double [panelModel.getSampleNum ()];
    }

    public TrendModel (
            TrendPanelModel panelModel,
            SampleStrategy sampleStrategy,
            String name,
            Color color) {
        this (panelModel,sampleStrategy,name);
        this.color = color;
    }

    /**
     * occupy one pixel, if the trend len is more than trend, then one snapshot happens
     */
    public void flushOneSample () {
            // Indices are wrapped here, before writing, not right after the increments below.
            int sampleNum = globalModel.getSampleNum ();
            if (secSampleIndex == sampleNum) {
                secSampleIndex = 0;
            }

            if (unitSampleIndex == sampleNum) {
                unitSampleIndex = 0;
            }

            double currSampleValue = sampleStrategy.getOneSample ();

            secSamples [secSampleIndex ++] = currSampleValue;
            if (validSecSampleNum < sampleNum) {
                validSecSampleNum ++;
            }

            boolean isViewRepaint = false;
            // With localSampleFreq 3 the counter goes 0 (store, becomes 1), 1, 2, 3 (store,
            // becomes 4 then 1), so one unit sample is kept per three raw samples.
            if ((idxFromLastRepaint++ % localSampleFreq) == 0) {   //the view repaint
                isViewRepaint = true;
                if (idxFromLastRepaint > localSampleFreq) {
                    idxFromLastRepaint -= localSampleFreq;
                }
            }
            if (isViewRepaint) {
                if (validUnitSampleNum > 0) {
                   double oldMax = maxSampleValue;
                   double oldMin = minSampleValue;
                   // When the unit buffer is full, unitSamples[unitSampleIndex] is the oldest
                   // value and is about to be overwritten; if it held the current min or max and
                   // the two differ, the extremes are rescanned without it.
                   if (validUnitSampleNum == sampleNum) {
                       if ((unitSamples[unitSampleIndex]  == minSampleValue ||
                           unitSamples[unitSampleIndex]  == maxSampleValue) && minSampleValue != maxSampleValue) {
                           scanPoleValues (true);
                       }
                    }
                   else {
                       validUnitSampleNum ++;
                   }

                   // After any rescan only the new value can widen the range, so one comparison
                   // suffices; else-if is enough because, with min <= max, a value above the max
                   // cannot also be below the min.
                   if (currSampleValue > maxSampleValue) {
                      maxSampleValue = currSampleValue;
                   } else if (currSampleValue < minSampleValue) {
                      minSampleValue = currSampleValue;
                   }

                   if (maxSampleValue != oldMax || minSampleValue != oldMin) {
                      extremumChanged ();
                   }
                }
                else {
                    // First unit value after construction or clear: it alone defines both
                    // extremes, replacing any stale ones.
                    validUnitSampleNum ++;
                    minSampleValue = currSampleValue;
                    maxSampleValue = currSampleValue;
                    extremumChanged ();
                }

                unitSamples [unitSampleIndex ++] = currSampleValue;
            }
    }

    public String getName () {
        return name;
    }

    /**
     * Recomputes min and max from the valid unit values; with isValueCasted the oldest slot
     * (position getSampleNum()-1) is left out because flushOneSample is about to overwrite it.
     */
    private void scanPoleValues (boolean isValueCasted) {
        //unitSamples [unitSampleIndex - 1] is casted
        int endIdx = validUnitSampleNum;
        double oldMinValue, oldMaxValue;
        if (isValueCasted) {
            oldMinValue = minSampleValue;
            oldMaxValue = maxSampleValue;

            // Position getSampleNum()-1 maps to unitSamples[unitSampleIndex], the oldest value,
            // and position getSampleNum()-2 to the next oldest; if both equal the same extreme,
            // that extreme survives the overwrite and no scan is needed.
            double castedValue = getUnitValueAt (globalModel.getSampleNum () - 1);
            double nearValue = getUnitValueAt (globalModel.getSampleNum () - 2);
            // not bothering when castedValue == unitSamples [unitSampleIndex - 2]
            if (castedValue == oldMinValue && oldMinValue == nearValue
               || castedValue == oldMaxValue && oldMaxValue == nearValue) {
               return;
            }
            // Drops the oldest position from the scan range.
            endIdx --;
        }

        maxSampleValue = minSampleValue = getUnitValueAt (0);
        for (int i = 1; i < endIdx; i ++) {
            double currValue = getUnitValueAt (i);
            if (currValue > maxSampleValue) {
                maxSampleValue = currValue;
            }
            if (currValue < minSampleValue) {
                minSampleValue= currValue;
            }
        }
    }

    /**
     * The range is recomputed first so observers see the new range; hidden trends still update
     * their range but send no notification.
     */
    public void extremumChanged () {
        updateRangeValue ();
        if (isVisible ()) {    //if not set visible, don't notify!!
            setChanged ();  //may be more than one changes per sample flush
            notifyObservers (EXTREMUM_ATTR);
        }
    }

    /**
     * Position 0 is the newest unit value and larger positions go back in time; adding
     * getSampleNum() keeps the index non-negative. Example: with 101 slots and unitSampleIndex 3,
     * position 0 reads slot 2 and position 5 reads slot 98.
     */
    public double getUnitValueAt (final int pos) {
        return unitSamples [(unitSampleIndex - 1 - pos + globalModel.getSampleNum ()) % globalModel.getSampleNum ()];
    }

    //for no flickering of the switch of the unit sampleFrequency
    protected double getSampleValueAt (final int pos) {
        return secSamples[(secSampleIndex - 1 - pos + globalModel.getSampleNum ()) % globalModel.getSampleNum ()];
    }

    /**
     * return the relYOffset of the point which the passed in paramater
     * reference to. rangeSize / rangeLen
     */
    public double getRelYOffset (int pos) {
        // Maps the value linearly onto the tick range, so minTickValue gives 0 and maxTickValue
        // gives 1; values outside the range are logged but still returned, giving results outside
        // 0..1.
        double v = getUnitValueAt (pos);
        if (v > maxTickValue || v < minTickValue) {
            System.err.println ("Max: " + maxTickValue+ ", Min: " + minTickValue + ". Value: " + v);
        }
        return (v - minTickValue) / (maxTickValue - minTickValue);
    }

    public int getValidSampleNum () {
        return validUnitSampleNum;
    }

    /**
     * On becoming visible, the extremes and range are recomputed before the flag flips and
     * observers are told; hiding only notifies.
     */
    public void setVisible (boolean visible) {
        if (this.visible != visible) {
            if (visible) {
                //important: set correct min and max values before broadcast (no flicking)
                scanPoleValues (false);
                updateRangeValue ();
            }
            this.visible = visible;
            setChanged ();
            notifyObservers (VISIBLITY_ATTR);  //but should notify!!
        }
    }

    public String toString () {
        return name;
    }

    /**
     * redo the sample
     * @param newSampleFreq
     */
    public void setSampleProd (int newSampleFreq) {
        if (newSampleFreq != localSampleFreq) {
            // Rounded up: 10 raw samples at period 3 give 4 unit samples, taken from raw positions
            // 0, 3, 6 and 9.
            validUnitSampleNum = validSecSampleNum / newSampleFreq;
            if (validSecSampleNum % newSampleFreq != 0) {   //if there a the unit, then push it in
                validUnitSampleNum ++;
            }
            for (int startPos = 0; startPos < validUnitSampleNum; startPos ++) {
                // Values are placed from the last slot downward and unitSampleIndex is then set to
                // 0, so getUnitValueAt(pos) reads slot getSampleNum()-1-pos, exactly the value
                // written here.
                unitSamples [globalModel.getSampleNum () - 1 - startPos] = getSampleValueAt (startPos * newSampleFreq);
            }

            unitSampleIndex = 0;
            if (validUnitSampleNum > 0) {
                //important: set correct min and max values before broadcast (no flicking)
                scanPoleValues (false);
                updateRangeValue ();
            }
            localSampleFreq = newSampleFreq;
        }
    }

    /**
     * Only the counters are reset; old buffer contents and extremes stay but are ignored, since
     * the next unit sample sees validUnitSampleNum 0 and redefines both extremes.
     */
    public void clear () {
        secSampleIndex = 0;
        unitSampleIndex = 0;
        idxFromLastRepaint = 0;

        validSecSampleNum = 0;
        validUnitSampleNum = 0;
    }

    /**
     * Supplies the raw value read by each flushOneSample call.
     */
    public static interface SampleStrategy {
        double getOneSample ();
    }


}
