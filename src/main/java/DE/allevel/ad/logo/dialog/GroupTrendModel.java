/*
 * Combines several named TrendModel curves that share one TrendPanelModel into a group whose
 * visibility and value range follow its members. The group observes each trend it adds. An
 * extremum notice only sets a flag, which flushOneSample checks after flushing every member. A
 * visibility notice recomputes the group's visibility and range at once. updateRangeValue takes
 * the max and min over the visible members, hands a changed range to the superclass, then copies
 * the group's tick bounds back into every member so they share one scale.
 */
package DE.allevel.ad.logo.dialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class GroupTrendModel
        extends AbstractTrendModel 
        implements Observer {
    private boolean extremumChanged = false;
    /**
     * Keyed by trend name, so a second trend with a name already present is ignored and the first
     * one stays registered and observed.
     */
    private HashMap modelMap = new HashMap();

    GroupTrendModel(TrendPanelModel panelModel) {
        super(panelModel);
    }

    public void addTrendModel(TrendModel trendModel) {
        // A mismatch only prints a message; the trend is still added.
        if (!trendModel.globalModel.equals(this.globalModel))
            System.err.println("Error!, different TrendPanelModel");
        if (!modelMap.containsKey(trendModel.getName())) {
            modelMap.put(trendModel.getName(), trendModel);
            trendModel.addObserver(this);
        }
    }

    public void flushOneSample() {
        // Reset before flushing, so the range is recomputed once, and only if some member raised
        // an extremum notice during this call, rather than once per member.
        extremumChanged = false;
        for (Iterator iter = modelMap.values().iterator(); iter.hasNext(); ) {
            TrendModel curve = (TrendModel) iter.next();
            curve.flushOneSample();
        }
        if (this.extremumChanged)
            updateRangeValue();
    }

    public void update(Observable o, Object arg) {
        // Notices with any other attribute are ignored.
        if (arg.equals(EXTREMUM_ATTR)) {
            extremumChanged = true;
            return;
        } else if (arg.equals(VISIBLITY_ATTR)) {
            // the group is visible as long as any of its trends is visible
            this.visible = false;
            for (Object obj : modelMap.values()) {
                AbstractTrendModel trend = (AbstractTrendModel) obj;
                if (trend.isVisible()) {
                    this.visible = true;
                    break;
                }
            }
            updateRangeValue();
            return;
        }
    }

    protected void updateRangeValue() {
        boolean isFirstTrend = true;
        Iterator iter = modelMap.values().iterator();
        double currMaxValue = 0.0;
        double currMinValue = 0.0;
        // A hidden group keeps its previous bounds and leaves the members' tick values untouched.
        if (!isVisible())
            return;
        for (; iter.hasNext(); ) {
            TrendModel curve = (TrendModel) iter.next();
            if (curve.isVisible()) {
                // The first visible member seeds both bounds, so the initial 0.0 is not mixed in.
                // Visible members spanning [0,5] and [-2,3] give max 5 and min -2; with no visible
                // member both stay 0.0.
                if (isFirstTrend) {
                    currMaxValue = curve.maxSampleValue;
                    currMinValue = curve.minSampleValue;
                    isFirstTrend = false;
                } else {
                    if (curve.maxSampleValue > currMaxValue)
                        currMaxValue = curve.maxSampleValue;
                    if (curve.minSampleValue < currMinValue)
                        currMinValue = curve.minSampleValue;
                }
            }
        }
        if (currMaxValue != this.maxSampleValue || 
            currMinValue != this.minSampleValue) {
            this.maxSampleValue = currMaxValue;
            this.minSampleValue = currMinValue;
            // The superclass update runs only when a bound actually moved; the tick values copied
            // next are read after it.
            super.updateRangeValue();
        }
        // Runs even when the range is unchanged, so members added since the last change still
        // receive the group's tick bounds.
        updateRangeValueToTrends();
    }

    private void updateRangeValueToTrends() {
        for (Iterator iter = modelMap.values().iterator(); iter.hasNext(); ) {
            TrendModel model = (TrendModel) iter.next();
            model.maxTickValue = this.maxTickValue;
            model.minTickValue = this.minTickValue;
        }
    }

    public void setVisible(boolean visible) {
        for (Iterator iter = modelMap.values().iterator(); iter.hasNext(); ) {
            TrendModel curve = (TrendModel) iter.next();
            curve.setVisible(visible);
        }
        // Assigned after the loop, so the group ends up with exactly the passed value even if
        // member notifications change it during the loop.
        this.visible = visible;
    }

    public void setVisible(String trendName, boolean visible) {
        Object obj = this.modelMap.get(trendName);
        if (obj != null)
            ((TrendModel) obj).setVisible(visible);
        // An unknown name still affects the group: true marks it visible, false recomputes
        // visibility from the members. Unlike update, no range recompute happens here.
        if (!visible) {
            this.visible = false;
            for (Iterator iter = modelMap.values().iterator(); iter.hasNext(); ) {
                TrendModel curve = (TrendModel) iter.next();
                if (curve.isVisible()) {
                    this.visible = true;
                    return;
                }
            }
        } else {
            this.visible = true;
        }
    }

    public boolean isVisible(String trendName) {
        Object obj = this.modelMap.get(trendName);
        if (obj != null)
            return ((TrendModel) obj).isVisible();
        else
            System.err.println("Get visibility of bad trend name.");
        return false;
    }

    public Iterator getTrendModelIter() {
        // Order follows the HashMap, not the order in which trends were added.
        return modelMap.values().iterator();
    }

    public TrendModel getTrendModel(String name) {
        return (TrendModel) this.modelMap.get(name);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator iter = modelMap.values().iterator(); iter.hasNext(); )
            sb.append(iter.next().toString()).append(',');
        // Drops the trailing comma, so two members give "[a,b]" and an empty group gives "[]".
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return "[" + sb.toString() + "]";
    }

    public void setSampleProd(int newSampleFreq) {
        // Nothing happens when the period equals the shared panel model's current one, and a
        // hidden group skips its members entirely.
        if (newSampleFreq != this.globalModel.getSampleProd()) {
            TrendModel curve;
            Iterator iter = modelMap.values().iterator();
            if (!isVisible())
                return;
            for (; iter.hasNext(); ) {
                curve = (TrendModel) iter.next();
                curve.setSampleProd(newSampleFreq);
            }
            updateRangeValue();
        }
    }

    public void clear() {
        // Only forwards to members; the group's own bounds and visibility are left as they are.
        for (Object obj : this.modelMap.values()) {
            AbstractTrendModel trend = (AbstractTrendModel) obj;
            trend.clear();
        }
    }
}
