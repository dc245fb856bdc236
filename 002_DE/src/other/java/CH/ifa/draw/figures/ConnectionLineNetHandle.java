/*
 * Provides a drag handle for one segment of a fixed-elbow net connection. The handle is drawn at
 * the segment midpoint as two arrow images, and dragging moves the segment at right angles to
 * itself, snapped to positions derived from the 8-pixel grid. During a drag, invokeStep reads the
 * segment's two end points, gives them a shared constrained x (vertical segment) or y (horizontal
 * segment), and marks the drawing modified. invokeEnd then lets the connection restrict its
 * vertical segment and lay itself out again.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractHandle;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A handle for modifying line connections so that they are Manhattan.
 * The handle appears in the middle of its segment of the connection.
 *
 */
public class ConnectionLineNetHandle extends AbstractHandle {

    // Index of the selected segment that should be adjusted.
    private int fSegment = 0;
    /**
     * Selects only which arrow pair is drawn: false gives up/down arrows and true gives
     * left/right. invokeStep decides the drag direction from the segment's current geometry
     * instead.
     */
    private boolean isVertical=false;
    
    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean v) {
        this.isVertical = v;
    }
    
    public ConnectionLineNetHandle(LineConnection owner, int segment) {
        super(owner);
        // The segment runs from point fSegment to point fSegment+1; locate clamps the index if the
        // connection has fewer points.
        fSegment = segment;
    }
    
    // 删除栅格线除8的余数,即向最近的栅格线对齐，坐标从1开始
    private int constrainX(int x){
    	int n = 0;
    	// Below x=44 column 1 is used; after that every 230 pixels starts a new column, so x=300
    	// gives n=(300-44)/230+2=3.
    	if(x<44){
    		n = 1;
    	}else{
    		n = ( x-44 )/230+2;
    	}
    	
    	if(n==0){
    		x=x/8*8;
    	}else{
    		// Rounds down to a multiple of 8, then adds the column's remainder plus 3. For x=300,
    		// getXn(3)=666 and 666%8=2, giving 296+2+3=301. For x=10, getXn(1)=206 gives 8+6+3=17.
    		x=x/8*8+getXn(n)%8+3;
    	}
    	
    	return x;
    }
    
    //得到峰的个数，删除栅格线除8的余数,即向最近的栅格线对齐，坐标从1开始
    private int constrainY(int y){
    	FixedElbowConnectionNet line = ownerConnection();
    	int n=1;
    	//根据峰的个数修改y值
    	if( fSegment==1 ){
			Figure f = line.start().owner().getConstraint().getContainer().getFigure();
			// Each 175 pixels of device top beyond 154 adds one row, so a top of 329 gives n=2.
			// Division truncates toward zero, so a top less than 175 pixels below 154 stays on row
			// 1.
			n += (((DeviceFigure)f).getDisplayBox().y-154)/175;
    	}else if( fSegment==3 ){
    		Figure f = line.end().owner().getConstraint().getContainer().getFigure();
    		n += (((DeviceFigure)f).getDisplayBox().y-154)/175;
    	}
    	// For y=500 and n=2, getYn(2)=406 leaves remainder 6, giving 496+6-1=501.
    	y=y/8*8+calculateLineOffset(n);
    	y = y-1;
    	return y;
    }
    
    //返回给定x的余向点距栅格线的偏距
    private int calculateLineOffset(int x){
    	return getYn(x)%8;
    }

    public Rectangle displayBox() {
    	Point p = locate();
        // The hit area is a 16x16 box centred on the segment midpoint.
        return new Rectangle(p.x-8, p.y-8, 16, 16);
    }

    public void draw(Graphics g){
    	FixedElbowConnectionNet line = (FixedElbowConnectionNet)owner();
    	if(!isVertical){
    		int upLocationX=locate().x-2;
        	int upLocationY=locate().y-6;
        	String fileName = null;
        	Image upImage = null;
        	
        	// When the line has focus the active images are used; otherwise the inactive variants
        	// are drawn.
        	if(line.isOnFocus()){
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowUp.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowUp.png");
    		}else{
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowUp_Inactive.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowUp_Inactive.png");
    		}
        	ImageFigure figure = new ImageFigure(upImage,fileName, new Point(upLocationX,upLocationY));
        	figure.draw(g);

        	int downLocationX=locate().x-2;
        	int downLocationY=locate().y+3;
        	
            if(line.isOnFocus()){
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowDown.png";
        		upImage = Global.getImage("ConnectionRepositioner_ArrowDown.png");
    		}else{
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowDown_Inactive.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowDown_Inactive.png");
    		}
        	figure = new ImageFigure(upImage,fileName, new Point(downLocationX,downLocationY));
        	figure.draw(g);
    	}else{
    		int rightLocationX=locate().x+3;
        	int rightLocationY=locate().y-2;
        	String fileName = null;
        	Image upImage = null;
        	
        	if(line.isOnFocus()){
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowRight.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowRight.png");
    		}else{
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowRight_Inactive.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowRight_Inactive.png");
    		}

        	ImageFigure figure = new ImageFigure(upImage,fileName, new Point(rightLocationX,rightLocationY));
        	figure.draw(g);

        	int leftLocationX=locate().x-6;
        	int leftLocationY=locate().y-2;
        	
        	if(line.isOnFocus()){
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowLeft.png";
        		upImage = Global.getImage("ConnectionRepositioner_ArrowLeft.png");
    		}else{
    			fileName="/DE/allevel/ad/logo/images/ConnectionRepositioner_ArrowLeft_Inactive.png";
    			upImage = Global.getImage("ConnectionRepositioner_ArrowLeft_Inactive.png");
    		}

        	figure = new ImageFigure(upImage,fileName, new Point(leftLocationX,leftLocationY));
        	figure.draw(g);
    	}
    }

    public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
        LineConnection line = ownerConnection();
        Point p1 = line.pointAt(fSegment);
        Point p2 = line.pointAt(fSegment + 1);
        Point np1 = null;
        Point np2 = null;
        
        //功能：与栅格线对齐并相隔一个像素
        if(isVertical(p1, p2)) { // move in x direction
        	// Both end points get the same x, so the segment stays vertical while its neighbouring
        	// segments stretch.
        	int cx = constrainX(x);        	
        	np1= new Point(cx, p1.y);
        	np2 = new Point(cx, p2.y);
        } else {                 // move in y direction
        	int cy = constrainY(y);        	
        	np1 = new Point(p1.x, cy);
            np2 = new Point(p2.x, cy);
        }

        // Points are replaced by index, so point fSegment+1 must exist.
        line.setPointAt(np1, fSegment);
        line.setPointAt(np2, fSegment + 1);
        ((AbstractLogoDrawing)view.drawing()).setModified(true);
    }
    
    public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view) {
    	FixedElbowConnectionNet line = ownerConnection();
 
//    	 捕捉栅格线，限制垂直线到跳纵队的栅格线，计算垂中点、峰点的栅格线，调用layoutConnection()
    	line.restrictVerticalSegment();
        line.layoutConnection();
    }

    private boolean isVertical(Point p1, Point p2) {
        return p1.x == p2.x;
    }

    public Point locate() {
        FixedElbowConnectionNet line = ownerConnection();
        // pointCount()-2 is the last valid segment index. With 4 points the handle sits at most on
        // segment 2, even if fSegment is larger.
        int segment = Math.min(fSegment, line.pointCount()-2);
        Point p1 = line.pointAt(segment);
        Point p2 = line.pointAt(segment+1);
        
        return new Point((p1.x+p2.x)/2, (p1.y + p2.y)/2);
    }
    
    // Cast the owner to the fixed elbow connection
    private FixedElbowConnectionNet ownerConnection() {
        return (FixedElbowConnectionNet)owner();
    }
    
    //根据峰的个数得到峰的纵坐标，坐标从1开始   
    public static int getYn(int n){
    	int deviationFromTopRule = 247;//设备1的一峰与顶格线的偏距
    	int adjoiningGroupGirdLineGap = 159;//设备的两峰间距
    	// Row 1 sits at 247 and each later row is 159 pixels lower, so n=2 gives 406.
    	return deviationFromTopRule+(n-1)*adjoiningGroupGirdLineGap;
    }
    
    //根据序号得到横坐标，坐标从1开始   
    public static int getXn(int n){
    	// Column 1 is at 206 and each later column adds 230 pixels, so n=3 gives 666.
    	int ret = 43+160*(n)+70*(n-1)+3;        //3是图标居中向右偏移了3位
    	return ret;
    }
}
