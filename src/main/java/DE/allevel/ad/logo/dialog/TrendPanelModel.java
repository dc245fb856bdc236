/*
 * Holds the geometry and sample period that a panel's TrendModel instances are built from.
 * sampleNum, the ring buffer length each TrendModel allocates, is derived from the column count.
 * Changes of the sample period are pushed to registered listeners as property change events.
 * Listener registration is lazy and ignores duplicates.
 */
package DE.allevel.ad.logo.dialog;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrendPanelModel {
    public static final int DFT_TREND_ROW = 6;

    /**
     * 1 bigstep == COLUMN_UNIT_NUM pixels
     */
    public static final int DFT_COLUMN_UNIT = 5;

    /**
     * SAMPLE_NUM是多出一个象素用于"象素对齐"
     * 每个Pixel表示一次采样
     */
    public static final int DFT_TREND_COLUMN = 20;
    public static final double DEFAULT_RANGE_FACTOR = 0.9;

        /**
    * row definition, use two on both side of the x-column
    */

    public int getTrendRow () {
        return trendRow;
    }

    private int trendRow;

    /**
    * column definition, use two on both side of the y-row
    */
    private int trendColumn;

    /**
     * when the trend panel column increased, the sampleNum also got increased
     */
    private int sampleNum;

    /**
     * the sample period of the chart samples
     */
    private int sampleProd;

    public int getSampleNum () {
        return sampleNum;
    }

    protected double trendRangeFactor = DEFAULT_RANGE_FACTOR;

    public int getTrendColumn () {
        return trendColumn;
    }

    private List listeners = null;

    TrendPanelModel (final int columnUnit,
                     final int trendColumn,
                     final int trendRow,
                     final int sampleProd) {
        this.trendColumn = trendColumn;
        // One sample more than columnUnit * trendColumn; with the defaults this gives 5 * 20 + 1 =
        // 101 samples.
        this.sampleNum = columnUnit * trendColumn + 1;
        this.trendRow = trendRow;
        this.sampleProd = sampleProd;
    }

    TrendPanelModel (final int columnUnit, final int trendColumn, final int trendRow) {
        // Defaults the sample period to 1, keeping one unit sample per raw sample.
        this (columnUnit, trendColumn, trendRow, 1);
    }

    TrendPanelModel () {
        this (DFT_COLUMN_UNIT,DFT_TREND_COLUMN,DFT_TREND_ROW);
    }

    public int getSampleProd () {
        return sampleProd;
    }

    public void setSampleProd (int sampleFreq) {
        // Listeners are called before the field changes, so getSampleProd still returns the old
        // period during the callback; the event is sent even when the period is unchanged.
        fireTrendModelChangeEvent (new TrendModelChangEvent (
                    this, TrendModelChangEvent.PROP_SAMPLE_FREQ, new Integer (sampleProd), new Integer (sampleFreq)));
        sampleProd = sampleFreq;
    }

    public void addTrendModelChangeListener (TrendModelChangedListener listener) {
        if (listeners == null) {
           listeners = new ArrayList ();
        }
        // contains uses equals, so a listener equal to one already registered is not added twice.
        if (!listeners.contains (listener)) {
            listeners.add (listener);
        }
    }

    protected void fireTrendModelChangeEvent (TrendModelChangEvent evt) {
        // the listener list is created lazily on the first registration
        if (listeners == null) {
            return;
        }
        // Listeners run in registration order on the caller's thread, and one that throws stops
        // delivery to the rest.
        Iterator iter = listeners.iterator ();
        while (iter.hasNext ()) {
            ((TrendModelChangedListener) iter.next ()).trendModelChanged (evt);
        }
    }

    /**
     * represents the modification of trend model
     *
     */
    public static class TrendModelChangEvent extends PropertyChangeEvent {
        /**
         * Property name carried by events fired from setSampleProd, whose old and new values are
         * boxed Integers.
         */
        public static String PROP_SAMPLE_FREQ = "sample period";

        public TrendModelChangEvent (Object source, String propertyName, Object oldValue, Object newValue) {
            super (source, propertyName, oldValue, newValue);
        }
    }

    public static interface TrendModelChangedListener {
        void trendModelChanged (TrendModelChangEvent evt);
    }
}
