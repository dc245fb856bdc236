/*
 * Groups several TrendModel curves under one shared value range and one visibility flag. Curves
 * are registered by name, and the group observes each one. When curves report an extremum change
 * during flushOneSample, the group recomputes its max and min over the visible curves once, after
 * all curves are flushed. It then pushes the tick bounds back to every curve so they draw on one
 * scale. A visibility change reported by a curve makes the group recount its own flag and update
 * the range.
 */
package DE.allevel.ad.logo.dialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**<code>{@link GroupTrendModel}</code>  is an aggregation about the set of <code>{@link TrendModel}</code>
 * it implement the general function about trend data-model
 */
public class GroupTrendModel extends AbstractTrendModel implements Observer{
    
	/**
	 * Set by update while the child curves flush, and reset at the start of each flushOneSample,
	 * so only changes from the current round count.
	 */
	private boolean extremumChanged = false;
	
	// trend name -> TrendModel
	private HashMap modelMap = new HashMap();
	
	GroupTrendModel(TrendPanelModel panelModel){
		super(panelModel);
	}

    public void addTrendModel(TrendModel trendModel){
        if(!trendModel.globalModel.equals(this.globalModel)){
            System.err.println("Error!, different TrendPanelModel");
        }
        // A name that is already present is ignored, so the first model keeps the slot and the
        // group observes it only once.
        if(!modelMap.containsKey(trendModel.getName())){
        	modelMap.put(trendModel.getName(), trendModel);
            trendModel.addObserver(this);
        }
    }

    public void flushOneSample(){
    	extremumChanged = false;
		Iterator iter = modelMap.values().iterator();
		while(iter.hasNext()){
			TrendModel model = (TrendModel)iter.next();
			model.flushOneSample();
		}
		// This gives one range update per flush, however many curves reported a new extremum.
		if(extremumChanged) this.updateRangeValue();
    }
	/**
	 * 
	 * @see #visible
	 * @see <code>{@link AbstractTrendModel#updateRangeValue()}</code>
	 * 
	 */
	public void update(Observable o, Object arg){
		if(arg.equals(EXTREMUM_ATTR)){
			extremumChanged = true;
		}
		else if(arg.equals(VISIBLITY_ATTR)){
			// firstly, compute the visibility value
			visible = false;
			Iterator iter = modelMap.values().iterator();
			O:
			{
				while(iter.hasNext()){
					AbstractTrendModel abstractModel = (AbstractTrendModel)iter.next();
					if(abstractModel.isVisible()) {visible = true;break;}
				}
			}
			// secondly, update the range values
			updateRangeValue();
		}
	}

	protected void updateRangeValue() {
		// compute the max and min value of all the visible model
		boolean isFirstTrend = true;
		Iterator iter = modelMap.values().iterator();
		double currMaxValue = 0;
		double currMinValue = 0;
		// A hidden group skips the whole update, so its children keep their previous tick values.
		if(!isVisible()) return;
		while(iter.hasNext()){
			TrendModel curve = (TrendModel)iter.next();
			if(!curve.isVisible()) continue;
			// The first visible curve seeds the bounds. Example: visible curves with max/min 10/-2
			// and 7/-5 give the group 10/-5, and hidden curves are left out.
			if(isFirstTrend){
				currMaxValue = curve.maxSampleValue;
				currMinValue = curve.minSampleValue;
				isFirstTrend = false;
			}
			else{
				if(curve.maxSampleValue > currMaxValue) currMaxValue = curve.maxSampleValue;
				if(curve.minSampleValue < currMinValue) currMinValue = curve.minSampleValue;
			}
		}
		// The superclass update runs only when the bounds actually changed, but the tick values
		// are still copied to the children every time.
		if(currMaxValue != maxSampleValue || currMinValue != minSampleValue){
			maxSampleValue = currMaxValue;minSampleValue = currMinValue;
			super.updateRangeValue();
		}
		updateRangeValueToTrends();
	}

	private void updateRangeValueToTrends(){
		Iterator iter = modelMap.values().iterator();
		while(iter.hasNext()){
			TrendModel model = (TrendModel)iter.next();
			// Every child, visible or hidden, gets the group's tick bounds.
			model.maxTickValue = maxTickValue;
			model.minTickValue = minTickValue;
		}
	}

	public void setVisible(boolean visible) {
		// every trend of the group is made visible, only the group takes the given value
		Iterator iter = modelMap.values().iterator();
		while(iter.hasNext()){
			TrendModel model = (TrendModel)iter.next();
			model.setVisible(true);
		}
		this.visible = visible;
	}
	
	public void setVisible(String trendName,boolean visible){
		Object obj = modelMap.get(trendName);
    	if(obj != null){
    		TrendModel model = (TrendModel)obj;
    		model.setVisible(visible);
    	}
    	// Hiding one curve leaves the group visible while any other curve is still visible.
    	// Showing one always makes the group visible.
    	if(!visible) {
    		this.visible = false;
    		Iterator iter = modelMap.values().iterator();
        	O:
        	{
        		while(iter.hasNext()){
        			TrendModel abstractModel = (TrendModel)iter.next();
        			if(abstractModel.isVisible()) {this.visible = true;break;}
        		}
        	}
    	}
    	else this.visible = true;
	}
	
	public boolean isVisible(String trendName){
		Object obj = modelMap.get(trendName);
    	if(obj!= null){
    		TrendModel model = (TrendModel)obj;
    		return model.isVisible();
    	}
    	else System.err.println("Get visibility of bad trend name.");
    	return false;
	}
	
	public Iterator getTrendModelIter(){
		return modelMap.values().iterator();
	}
	
	public TrendModel getTrendModel(String name){
		return (TrendModel)modelMap.get(name);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator iter = modelMap.values().iterator();
		while(iter.hasNext()){
			TrendModel curve = (TrendModel)iter.next();
			sb.append(curve.toString()).append(',');
		}
		// Drops the trailing comma to give "[a,b]"; an empty group gives "[]".
		if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
		return "["+sb.toString()+"]";
	}
	
	public void setSampleProd(int newSampleFreq){
		// Nothing happens when the new period equals the global model's current one, or when the
		// group is hidden.
		if(newSampleFreq != globalModel.getSampleProd()){
			Iterator iter = modelMap.values().iterator();
			if(!isVisible()) return;
			while(iter.hasNext()){
				TrendModel curve = (TrendModel)iter.next();
				curve.setSampleProd(newSampleFreq);
			}
			updateRangeValue();
		}
	}
	
	public void clear(){
		for(Object obj : modelMap.values())
			((AbstractTrendModel)obj).clear();
	}
}
