/*
 * Draws a scrolling strip chart in a Swing panel. It shows up to two trend models, one per axis
 * side, and each model is either a single series or a group. The series are plotted over a grid,
 * with value labels on both vertical axes and rotated clock labels under the time axis. The
 * constructor derives cell sizes and fixed axis geometry from the panel model, and every paint
 * reuses that geometry. A caller (the demo uses a timer thread) calls nextCycle to shift one
 * sample into every model, and every sampleProd-th call refreshes the clock labels and requests a
 * repaint. Trend drawing, sample flushing, sampleProd changes and visibility changes all
 * synchronize on one shared lock object.
 */
package DE.allevel.ad.logo.dialog;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TrendViewPanel extends JPanel {
	
	//网格尺寸的默认值与最小值
	public static final int DFT_GRID_WIDTH=4;
	public static final int DFT_GRID_HEIGHT=20;
	/**
	 * Lower bounds used by caculateUIParams when an explicit width or height would make cells
	 * smaller; the panel size is then enlarged instead.
	 */
	public static final int MIN_GRID_WIDTH=2;
	public static final int MIN_GRID_HEIGHT=5;
	
	/**
	 * The only keys setTrendModelAt accepts.
	 */
	public static final String LEFT_SIDE="left_side";
	public static final String RIGHT_SIDE="right_side";

	private static final long serialVersionUID = 1L;
	
	//panel的width\height
	private int width=0;
	private int height=0;
	
	//trend去点的宽度 高度
	private float gridWidth;
	/**
	 * gridWidth is a float so an explicit width can be split evenly across all sample slots;
	 * gridHeight stays in whole pixels.
	 */
	private int gridHeight;
	
	/**
	 * The bottom margin leaves room for the rotated time labels, and the top one leaves room for
	 * the trend-name legend drawn 10 px above the plot.
	 */
	private int sideMargin=50;
	private int topMargin=30;
	private int bottomMargin=70;
	
	/**
	 * Corners of the plot area, set once in the constructor and never recomputed, so resizing the
	 * component does not rescale the chart.
	 */
	private Point2D leftBottom;
	private Point2D leftTop;
	private Point2D rightBottom;
	//面板指示的数值范围由模版确定
	private Line2D timeAxis;
	private Line2D leftAxis;
	private Line2D rightAxis;
	
	private String panelName;
	
	//时刻戳的秒数 分钟数、小时数
	private String[] timers=null;
	
	private TrendPanelModel panelModel;
	/**
	 * Maps LEFT_SIDE or RIGHT_SIDE to the model drawn against that axis, so it holds at most two
	 * entries.
	 */
	private HashMap allModel=new HashMap(); 

	/**
	 * Empty array used only as the monitor shared by trend painting, nextCycle, setSampleProd and
	 * setVisible.
	 */
	private short[] signal=new short[0];
	
   public TrendViewPanel(TrendPanelModel model,String title,int width,int height){
	   this.panelModel=model;
	   this.panelName=title;
	   // Must be set before caculateUIParams, which divides by it. This is integer division, so
	   // 125 samples over 12 columns gives 10 per column, and a column count of 0 throws
	   // ArithmeticException.
	   columnUnits=this.panelModel.getSampleNum()/this.panelModel.getTrendColumn(); 
	   this.width=width;
	   this.height=height;
	   // One label per column boundary. They start blank so the first paint can still measure
	   // timers[0].
	   timers=new String[this.panelModel.getTrendColumn()+1];
	   caculateUIParams();
	   for(int i=0;i<timers.length;i++){
		   timers[i]="";
	   }

	   this.setPreferredSize(new Dimension(this.width,this.height));	   
	   this.setBackground(Color.white);
	   
		// With the defaults, 8 rows, 12 columns and 10 units, the bottom-left corner is (50,
		// 30+8*20=190) and the right edge is at x=50+12*10*4=530.
		leftBottom=new Point2D.Double(sideMargin,topMargin+gridHeight*this.panelModel.getTrendRow());
		leftTop=new Point2D.Double(leftBottom.getX(),topMargin);
		rightBottom=new Point2D.Double(leftBottom.getX()+this.panelModel.getTrendColumn()*columnUnits*gridWidth,leftBottom.getY());
		timeAxis=new Line2D.Double(leftBottom,rightBottom);
		leftAxis=new Line2D.Double(leftBottom,leftTop);
		rightAxis=new Line2D.Double(rightBottom.getX(),rightBottom.getY(),rightBottom.getX(),leftTop.getY());
   }
   
   /**
    * Sizes of 0 tell caculateUIParams to derive width and height from the default cell sizes.
    */
   public TrendViewPanel(TrendPanelModel model,String title) {
	this(model,title,0,0);
	
	}

   public TrendViewPanel(TrendPanelModel p){
	   this(p,"",0,0);
   }
	
   /**
    * 为TrendViewPanel面板的左右边设置需要绘制的折线model
    * @param side  标记为左侧还是右侧的数值边
    * @param tModel 待设置的折线model
    */
	public void setTrendModelAt(String side,AbstractTrendModel tModel){
		// Other strings are silently ignored, and side must not be null. A later call for the same
		// side replaces the earlier model.
		if(side.equals(LEFT_SIDE)||side.equals(RIGHT_SIDE)){
			allModel.put(side, tModel);
		}
	}
	
	public AbstractTrendModel getTrendModelAt(String side){		
		// Returns null when nothing was set for that side.
		return (AbstractTrendModel)allModel.get(side);
	}
 
	public void paintComponent(Graphics g) {

		super.paintComponent(g);
		Graphics2D g2=(Graphics2D)g;
		
		//画坐标系的x轴 y轴
		g2.setStroke(new BasicStroke(1.2f));
		g2.setPaint(Color.BLACK);
		
		
		g2.setStroke(new BasicStroke(1.0f));
		
		//画坐标系
		g2.draw(timeAxis);
		g2.draw(leftAxis);
		g2.draw(rightAxis);
		
		//画trend区域的scale-X横坐标
		//画trend区域的scale-Y左侧的纵坐标
		//画trend区域的scale-Y右侧的纵坐标
		
		int row=panelModel.getTrendRow();
		int col=panelModel.getTrendColumn();
		
		//画左右纵轴的刻度虚线
		g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10.0f,
				new float []{12},0.0f));
		// Short dashed ticks 3 px either side of both vertical axes at every row boundary, row+1
		// per axis.
		for(int i=0;i<=row;i++){
			g2.draw(new Line2D.Double(leftBottom.getX()-3,leftBottom.getY()-i*gridHeight,
					  leftBottom.getX()+3, leftBottom.getY()-i*gridHeight));
			g2.draw(new Line2D.Double(rightBottom.getX()-3,leftBottom.getY()-i*gridHeight,
					  rightBottom.getX()+3, leftBottom.getY()-i*gridHeight));
		}
		
		g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10.0f,
				new float []{2,2,2,2},0.0f));
		Color c=g2.getColor(); 
		g2.setColor(new Color(0xcccccc));
		// Starts at 1 so no grid line overdraws the time axis. Lines stop 3 px short of each axis,
		// and the previous color is restored afterwards.
		for(int i=1;i<=row;i++){
			Line2D scaleVer=new Line2D.Double(leftBottom.getX()+3,leftBottom.getY()-i*gridHeight,
											  rightBottom.getX()-3, leftBottom.getY()-i*gridHeight);
			
			g2.draw(scaleVer);
		}
		g2.setColor(c);
		
		// One tick per sample slot plus a closing one. Ticks where i is a multiple of columnUnits
		// mark column boundaries and are 6 px long; the others are 3 px. With 10 units, i=0,10,20…
		// are long.
		for(int i=0;i<(columnUnits*col)+1;i++){
			g2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,
					i%columnUnits==0?new float [] {6}:new float []{4},0.0f));
			Line2D  cycleTicker=new Line2D.Double(leftBottom.getX()+(i)*gridWidth,leftBottom.getY(),
											leftBottom.getX()+(i)*gridWidth,leftBottom.getY()+(i%columnUnits==0?6:3));						 
			g2.draw(cycleTicker);
		}
		g2.setStroke(new BasicStroke(1.0f));
		//画时刻戳标识
		Rectangle2D bound=g2.getFont().getStringBounds(timers[0], g2.getFontRenderContext());
		// Labels are rotated 315 degrees, tilting up to the right. Shifting each anchor left by
		// half the label width times cos 315 (about 0.71) centres the text horizontally on its
		// tick. Dropping it by the full width keeps the tilted text below the axis. The width of
		// timers[0] stands for every label because all share the HH:mm:ss length.
		double xOffset=bound.getWidth()/2*Math.cos(Math.toRadians(315));

	   // i counts columns from the right, so timers is read backwards: the last entry, the newest
	   // time, sits at the right edge. The transform is restored so the rotation does not leak
	   // into later drawing.
	   for(int i=0;i<timers.length;i++){
		   //旋转
		   AffineTransform oldTransform=g2.getTransform();
		   g2.transform(AffineTransform.getRotateInstance(Math.toRadians(315),rightBottom.getX()-i*columnUnits*gridWidth-(xOffset),leftBottom.getY()+bound.getWidth()));
		   g.drawString(timers[timers.length-i-1], (int)(rightBottom.getX()-i*columnUnits*gridWidth-(xOffset)), (int)(leftBottom.getY()+bound.getWidth()));		   
		   g2.setTransform(oldTransform);
		   
	   }		
	    // Trend data is read under the same lock nextCycle holds while shifting samples.
	    synchronized(signal){
	    	paintTrend(g);
	    }
	}
	
	private void paintTrend(Graphics g) {
		
		Graphics2D g2=(Graphics2D)g;
		List visibleTrends=new ArrayList();  //在paint的时候，所有的过程否必须保持是只读的，方便多现成同时调用这个函数；
		FontRenderContext context=g2.getFontRenderContext();
		Font f=g2.getFont();
		
		for(Iterator iter0=allModel.keySet().iterator();iter0.hasNext();){
			String whichSide=(String)iter0.next();
			AbstractTrendModel model=(AbstractTrendModel)(allModel.get(whichSide));
			if(model==null||!model.isVisible())continue;
			Iterator iter;
			// A single TrendModel is wrapped in a one-element list so singles and groups share the
			// loop below. Any other model is treated as a GroupTrendModel.
			if(model instanceof TrendModel){
				List l=new ArrayList();
				l.add(model);
				iter=l.iterator();
			}else{
				iter=((GroupTrendModel)model).getTrendModelIter();
			}
			// Legend offset accumulates name widths and restarts for each side.
			int boundOffset=0;
			for(;iter.hasNext();){
				TrendModel trendModel=(TrendModel)iter.next();
				if(!trendModel.isVisible())continue;
				visibleTrends.add(trendModel);
				
				g2.setPaint(trendModel.getColor());
				// Value labels come from the side's model, not the member, so each visible member
				// redraws the same labels in its own color and the last one drawn ends on top.
				// Label i sits at row i, and the +5 lowers the baseline toward its tick.
				double[] valueTicker=model.getValueTickers();
				for(int i=0;i<valueTicker.length;i++){
					Rectangle2D bounds=f.getStringBounds((int)valueTicker[i]+"", context);
					if(whichSide.equals(LEFT_SIDE)){
						g2.drawString((int)valueTicker[i]+"",(int)(leftBottom.getX()-bounds.getWidth()-8),(int)(leftBottom.getY()-i*gridHeight+5));
					}else{
						g2.drawString((int)valueTicker[i]+"",(int)(rightBottom.getX()+8),(int)(leftBottom.getY()-i*gridHeight+5));
					}
						
				}
				int yOffset=(int)((leftTop.getY())-10);
				Rectangle2D bound=g2.getFont().getStringBounds(trendModel.getName(), g2.getFontRenderContext());
				// Left-side names run rightward from the left axis and right-side names run
				// leftward from the right edge, each advancing by its width plus 5 px.
				if(whichSide.equals(LEFT_SIDE)){
					
					g.drawString(trendModel.getName(),(int)(leftBottom.getX())+boundOffset, yOffset);
				}else{
					g.drawString(trendModel.getName(), 
							(int)(leftBottom.getX()+columnUnits*panelModel.getTrendColumn()*gridWidth-bound.getWidth()-boundOffset), 
							yOffset);
				}				
				boundOffset+=(bound.getWidth()+5);
			}
		} 
		paintTrendContent(g2,visibleTrends);
	
		
	} 
	
	private void paintTrendContent(Graphics2D g,List visibleTrendsList){
	//绘制算法：
	//1。	每cycle一个请求，按trend的x-y做纵向顺序列为元素的二维队列，按照行优先的顺序，自顶向下的掠过每一列Trend中的元素，同时绘制前列中的线段；
	//2。	将掠扫的顺序值写入一维数组
	//3。	在 将要绘制队列中，给对应的元素着色；
	//4。	  在绘制线段的过程中，如果一个元素被着色，则对线段的另一个顶点的y值做范正
	//5。   绘制
		int visibleTrendsNum=visibleTrendsList.size();
		int totalSamplesToDraw=0;
		if(visibleTrendsNum>0){
			// Each trend contributes validSampleNum-1 segments, with the count taken from the
			// first visible trend for all of them. For example, 3 trends with 121 samples give 360
			// segments. With no visible trends the count stays 0 and the loops below do nothing.
			totalSamplesToDraw =visibleTrendsNum*(((TrendModel)visibleTrendsList.get(0)).getValidSampleNum()-1);
			if(totalSamplesToDraw==0){
				return;
			}
		}

		// Builds n rows of n indices: row i starts with trend i and then lists the others,
		// reversed on odd rows. For n=3 the table is 0,1,2 / 1,2,0 / 2,0,1.
		int[] trendSelector=new int [visibleTrendsNum*visibleTrendsNum];
		int fillIdx=0;
		boolean ascend=true;
		for(int i=0;i<visibleTrendsNum;i++){
			trendSelector[fillIdx++]=i;
			for(int j=0;j<visibleTrendsNum;j++){
				if(j!=i){
					trendSelector[fillIdx++]=j;
				}
			}
			
			//反转逆序
			if(!ascend){
				// startPos skips the row's leading index, so only its n-1 followers are reversed.
				int startPos=fillIdx-visibleTrendsNum+1;
				for(int m=0;m<(visibleTrendsNum-1)/2;m++){
					int swap=trendSelector[startPos+m];
					trendSelector[startPos+m]=trendSelector[fillIdx-1-m];
					trendSelector[fillIdx-1-m]=swap;
				}				
				
			}
			//正序、逆序
			ascend=!ascend;
		}
		
		// Segment k uses row k mod n of the table, so the trend drawn last, and left on top,
		// rotates. For n=3, trend 2 tops segment 0, trend 0 tops segment 1 and trend 1 tops
		// segment 2.
		for(int drawIdx=0;drawIdx<totalSamplesToDraw;drawIdx++){
			int currSampleIdx=drawIdx/visibleTrendsNum;
			TrendModel trend=(TrendModel)visibleTrendsList.get(trendSelector[drawIdx%trendSelector.length]);	
			g.setColor(trend.getColor());
			// A relative offset of 0 maps to the time axis and 1 maps to the top of the plot.
			g.draw(new Line2D.Double(
					getActualX(currSampleIdx), leftBottom.getY()-(leftBottom.getY()-leftTop.getY())*trend.getRelYOffset(currSampleIdx),
					getActualX(currSampleIdx+1), leftBottom.getY()-(leftBottom.getY()-leftTop.getY())*trend.getRelYOffset(currSampleIdx+1)));
		}		

	}

	/**
	 * Counts nextCycle calls and is kept within 1..sampleProd so that only every sampleProd-th
	 * call repaints.
	 */
	private int cyclesToRepaint=1;
	//画布加一个时刻上采集的数据，同时更新时刻戳
	public void nextCycle(){

         synchronized (signal) {
        //trend层内分组向前滑动一个数据域：data[i++]=data[i] 
        //trend层外根据采集者(对应trend)，为分组trend提供与之相匹配的当前时刻的数据 	
				Iterator iter=allModel.values().iterator();
				for(;iter.hasNext();){
					AbstractTrendModel m=(AbstractTrendModel)(iter.next());
					// Null entries are skipped.
					if(m!=null) m.flushOneSample();
				}
		}
				
		// Uses post-increment: with sampleProd 3 the counter reads 1, 2, 3. The third call
		// repaints, and the counter, now 4, drops back to 1.
		if(cyclesToRepaint++%panelModel.getSampleProd()==0){
		    resetTimeStrings();
			repaint();
			if(cyclesToRepaint>panelModel.getSampleProd()){
				cyclesToRepaint-=panelModel.getSampleProd();
			}			
		}	

	}

	//每次页面刷新时，一次性更新全部时间戳
	private void resetTimeStrings() {
		// The rightmost label is the current time, and each step left goes back
		// columnUnits*sampleProd seconds. For example, 10 units and sampleProd 2 put labels 20 s
		// apart.
		GregorianCalendar now=new GregorianCalendar();
		for(int i=timers.length-1;i>=0;i--){ //从右向左，每次减n个单位时，数组index减1;
			timers[i]=getTimeString(now);
			now.add(Calendar.SECOND, -1*columnUnits*panelModel.getSampleProd());
		}
	}

	private String getTimeString(GregorianCalendar now) {
		int hour=now.get(Calendar.HOUR_OF_DAY);
		int minute=now.get(Calendar.MINUTE);
		int second=now.get(Calendar.SECOND);
		// Zero-pads each field of the 24-hour time.
		return   (hour>9?(hour+""):("0"+hour)) + ":" 
				+(minute>9?(minute+""):("0"+minute)) +":"
				+(second>9?(second+""):("0"+second)); 
	}

	
	/**
	 * Relabels and repaints at once instead of waiting for the next repaint in nextCycle.
	 */
	public void setSampleProd(int sampleProd){	
        synchronized (signal) {
        	panelModel.setSampleProd(sampleProd);		
		    resetTimeStrings();
			repaint();
		}
	}
			
	public int getSampleProd(){
		return panelModel.getSampleProd();
		
	}

	public void setVisible(String trendName,boolean visible){
		//暂时只考虑模型改变，从不需要改变绘制颜色的情况
        synchronized (signal) {
        	// Group models apply the name to their own members. For a single TrendModel, the first
        	// name match ends the search, so later models are not visited. The repaint is
        	// requested after the lock is released.
        	Iterator iter=allModel.values().iterator();
        	for(;iter.hasNext();){
        		AbstractTrendModel m=(AbstractTrendModel)(iter.next());
        		if(!(m instanceof TrendModel)){
        			((GroupTrendModel)m).setVisible(trendName, visible);
        		} else {
        			if(((TrendModel)m).getName().equals(trendName)){
        				((TrendModel)m).setVisible(visible);
        				break;
        			}
        		}
        	}
		}
		repaint();
	}

	
	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String title) {
		this.panelName=title;
	}
	
	//每列包含的采样点数
	private int columnUnits;
	private double getActualX(int index){
		// Sample index 0 sits on the right axis, and each higher index is one gridWidth further
		// left.
		return rightBottom.getX()-index*gridWidth;
	}
	
	//自动调整了width\height  gridWidth gridheight
	private void caculateUIParams() {
		int col=panelModel.getTrendColumn();
		int row=panelModel.getTrendRow();
		// With width 0, 10 units and 12 columns, the width becomes 100+120*4=580. A given width of
		// 300 yields 200/120≈1.67, which is raised to 2, and the width becomes 340.
		if(width==0){
			//width给0值，表示“根据网格数和间距计算该值”
			gridWidth=DFT_GRID_WIDTH;
			width=(int)(2*sideMargin+columnUnits*col*gridWidth);
		}else{
			//调整 gridWidth
			gridWidth=(width-2*sideMargin)*1.0f/(columnUnits*col);
			if(gridWidth<MIN_GRID_WIDTH){
				gridWidth =MIN_GRID_WIDTH;
				width=(int)(2*sideMargin+columnUnits*col*gridWidth);
				System.err.println("width too small, changed to "+width);
			}
		}
		if(height==0){
			gridHeight=DFT_GRID_HEIGHT;
			height =topMargin+bottomMargin+row*gridHeight;			
		}else{
			// The division is on ints before Math.round. With height 250 and 8 rows, 150/8 gives
			// 18, and row must be nonzero.
			gridHeight=Math.round((height-topMargin-bottomMargin)/row);
			if(gridHeight<MIN_GRID_HEIGHT){
				gridHeight=MIN_GRID_HEIGHT;
				height =topMargin+bottomMargin+row*gridHeight;		
			}
		}
	}

	//表示实时图，清空历史数据的数据域
	public void clearHistory(){
        // Every stored model must be non-null here.
        for(Iterator iter = allModel.values().iterator();iter.hasNext();){
        	((AbstractTrendModel)(iter.next())).clear();
        }
	}

	//========TEST========
	public static void main(String [] args){
		TrendPanelModel gmodel=new TrendPanelModel(10,12,8);
		TrendModel t1=new TrendModel(gmodel,new CosineSampler(),"T1",Color.blue);
		TrendModel t2=new TrendModel(gmodel,new SineSampler(),"T2",Color.darkGray);
		TrendModel t3=new TrendModel(gmodel,new SquareWaveSampler(),"T3",Color.magenta);
		TrendModel t4=new TrendModel(gmodel,new ConstSampler(),"T4",Color.red);
		TrendModel t5=new TrendModel(gmodel,new ConstSampler(),"T5",Color.green);
		TrendModel t6=new TrendModel(gmodel,new ConstSampler(),"T6",Color.blue);
		final TrendModel[] trends={t1,t2,t3,t4,t5,t6};
		
		GroupTrendModel trendModel1=new GroupTrendModel(gmodel);
		trendModel1.addTrendModel(t1);
		trendModel1.addTrendModel(t2);
		trendModel1.addTrendModel(t3);
		
		GroupTrendModel trendModel2=new GroupTrendModel(gmodel);
		trendModel2.addTrendModel(t4);
		trendModel2.addTrendModel(t5);
		trendModel2.addTrendModel(t6);
		
		// Size 0 means the panel derives its size from the default cell sizes.
		final TrendViewPanel panel=new TrendViewPanel(gmodel);
		panel.setTrendModelAt(LEFT_SIDE, trendModel1);
		panel.setTrendModelAt(RIGHT_SIDE, trendModel2);
		// The panel needs focus to receive the key events below.
		panel.setFocusable(true);
		panel.addKeyListener(new KeyAdapter(){
			TrendModel at=t1;
			public void keyPressed(KeyEvent e){
				char ch=Character.toLowerCase(e.getKeyChar());
				// Keys 1 to 6 select a trend, v toggles its visibility, and + or - change
				// sampleProd.
				if(ch>='1'&&ch<'1'+trends.length){
					at=trends[ch-'1'];
				}else
				if(ch =='v'){
					panel.setVisible("T"+at.getName().charAt(1), !at.visible);
				}else if(ch=='+'){
					panel.setSampleProd(gmodel.getSampleProd()+1);
				}else if(ch=='-'&&gmodel.getSampleProd()>1){
					panel.setSampleProd(gmodel.getSampleProd()-1);
				}
			}
		});

		JFrame f =new JFrame();
		Container pane=f.getContentPane();
		panel.setLayout(new BorderLayout());
		pane.add(panel,java.awt.BorderLayout.CENTER);
		f.pack();	
		f.addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent evt) {
		   System.exit(0);
		}
		});
		f.setVisible(true);
		// After 500 ms the timer thread calls nextCycle every 100 ms outside the event thread,
		// relying on the shared lock.
		new java.util.Timer().schedule(new TimerTask(){

			public void run() {
				System.out.print(".");
				panel.nextCycle();
			}
			
		},500,100);
		
	}
	
	/**
	 * Amplitude 5, repeating every 20 samples.
	 */
	private static class SineSampler implements TrendModel.SampleStrategy{
		long i=0;
		public double getOneSample() {

			return (Math.sin((i++)*Math.PI/10)*5);
			
		}
		
	}  
	
	/**
	 * Amplitude 20, repeating every 40 samples.
	 */
	private static class CosineSampler implements TrendModel.SampleStrategy{
		long i=0;
		public double getOneSample() {

			return (Math.cos((i++)*Math.PI/20)*20);
			
		}
		
	}
	
		private static class SquareWaveSampler implements TrendModel.SampleStrategy{
			int period=10;
			int topValue=25;
			int botValue=-19;
			long i=0;
			public double getOneSample() {

				// i is pre-incremented, so samples 1 to 9 give -19, samples 10 to 19 give 25, and
				// the value then alternates every 10 samples.
				if((++i/10)%2==0){
					return botValue;
				}else{
					return topValue;
				}
				
			}
			
		}
	
	/**
	 * 该类采集的sample是一个无意义的定数的，可以用于测试尺度更新和页面刷新，以及颜色锁定、shinpping的特性。
	 */
	private static class ConstSampler implements TrendModel.SampleStrategy{
	
		public double getOneSample() {
			return 7;
		}
		
	}

	
}
