/*
 * Base model for one trend curve. It registers with a shared TrendPanelModel, tracks minimum and
 * maximum sample values, and derives a tick range split into getTrendRow() rows, exposing
 * trendRow+1 tick values. Sample-frequency change events from the panel model are passed on to
 * setSampleProd.
 */
package DE.allevel.ad.logo.dialog;

import java.util.Observable;

public abstract class AbstractTrendModel extends Observable implements TrendPanelModel.TrendModelChangedListener{
	public static String VISIBLITY_ATTR = "visibility";
	public static String EXTREMUM_ATTR = "extremum";
		
	protected double maxSampleValue = 0.0;
	protected double minSampleValue = 0.0;
	protected double maxTickValue, minTickValue;
	protected double[] valueRangeTicks = null;
	protected TrendPanelModel globalModel;
	protected int localSampleFreq;
	
	protected boolean visible = true;
	
	AbstractTrendModel(TrendPanelModel panelModel){
		panelModel.addTrendModelChangeListener(this);

		globalModel = panelModel;
		localSampleFreq = globalModel.getSampleProd();
		
		// One entry per row boundary; the range then starts around 0.
		valueRangeTicks = new double[panelModel.getTrendRow()+1];
		
		updateRangeValueOf(0d);
	}

	public boolean isVisible() {
		return visible;
	}

	
	public void setVisible(boolean visible ) {
		this.visible = visible;
	}

	
	public abstract void flushOneSample();
	
	public double[] getValueTickers(){
		return valueRangeTicks;
	}

	protected void updateRangeValue(){
		// Keeps the current ticks when the samples lie strictly inside them and still reach past
		// both trendRangeFactor bands.
		if(maxSampleValue != minSampleValue){
			if(maxSampleValue < maxTickValue && minSampleValue > minTickValue){
				if(maxSampleValue > minTickValue + (maxTickValue - minTickValue)*globalModel.trendRangeFactor && minSampleValue < minTickValue + (maxTickValue - minTickValue)*(1-globalModel.trendRangeFactor)){
					return;
				}
			}
		}	
		
		if(maxSampleValue == minSampleValue){
			updateRangeValueOf(maxSampleValue);
			
			return;
		}
		
		// With max 10, min 0, factor 0.8 and 5 rows, fRange is 2.5 and range is 3. The integer
		// division range*row/2 gives 7, so the ticks run from -2 to 13.
		double fRange = (maxSampleValue - minSampleValue)/globalModel.trendRangeFactor/globalModel.getTrendRow();
		int range = (int) Math.round(fRange);
		if(range < fRange){
			range++;
		}
		if(range < 1){
			range = 1;
		}
		minTickValue = Math.floor((maxSampleValue + minSampleValue)/2.0 - range*globalModel.getTrendRow()/2);
		maxTickValue = minTickValue + globalModel.getTrendRow()*range;	
		calcValueTickers();
	}
	
	protected void updateRangeValueOf(double value){
		int iValue = (int) Math.floor(value);
		int row = globalModel.getTrendRow();		
		// With 5 rows and value 4, the ticks run from -1 to 9 in steps of 2.
		if(row % 2 == 0 || Math.floor(value) != value){
			maxTickValue = iValue + row/2;
			minTickValue = iValue - row/2;
		}
		else{
			maxTickValue = iValue + row;
			minTickValue = iValue - row;			
		}
		calcValueTickers();
	}
	
	protected void calcValueTickers(){
		double stepValue = (maxTickValue - minTickValue)/globalModel.getTrendRow();
		
		for(int loop=0; loop<= globalModel.getTrendRow(); loop++){
			valueRangeTicks[loop] = minTickValue + loop*stepValue;
		}
	}

	@Override
	public void trendModelChanged(TrendPanelModel.TrendModelChangEvent evt) {
		if(evt.getPropertyName().equals(TrendPanelModel.TrendModelChangEvent.PROP_SAMPLE_FREQ)){
			setSampleProd((Integer) evt.getNewValue());
		}		
	}
	public abstract void setSampleProd(int sampleProd);
	
	public  abstract void clear();
}
