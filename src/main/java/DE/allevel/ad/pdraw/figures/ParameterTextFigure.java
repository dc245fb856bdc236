/*
 * Shows a block's parameter text in a small green font beside or below the block and never takes
 * mouse hits. It is drawn only when the draw info asks for parameters, and it counts as visible
 * according to the drawing.displayParameters setting. updateLocation makes it follow an observed
 * figure. adjustPosition places it from the block's layout and realigns the block's input pins
 * along the way.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class ParameterTextFigure extends CommentTextFigure {

    private static final long serialVersionUID = 2425977454761021130L;

    public ParameterTextFigure() {
        super();
        this.setAttribute("TextColor", new Color(35,107,35));
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }

    @Override
    public Font createCurrentFont() {
        return new Font(FONT_NAME,FONT_STYLE,FONT_SIZE);
    }

    @Override
    public void draw(Graphics g,FigureDrawInfo fdi){
        // The draw info must be a FupFigureDrawInfo, or the cast fails.
        if(((FupFigureDrawInfo)fdi).drawParameter()){
            super.draw(g, fdi);
        }
    }

    /**
     * update the parameter location, and if the location has changed mark as changed.
     */
    @Override
    protected void updateLocation() {
        if (fLocator != null) {
            Point p = fLocator.locate(fObservedFigure);
            // The move is the located point minus half the width and the full height, minus the
            // stored origin. For example, located (200,100), size 40x10 and origin (170,80) give a
            // move of (10,10). A zero move skips the change notifications.
            p.x -=size().width/2+fOriginX;
            p.y -=size().height+fOriginY;
            if ( p.x != 0 || p.y != 0 ) {
                willChange();
                basicMoveBy(p.x, p.y);
                changed();
            }
        }
    }

    @Override
	public boolean isVisible() {
		LogoProperties logoProperties = LogoProperties.instance();
		// A missing setting counts as true, so parameters show by default.
		return logoProperties.getBooleanProperty("drawing.displayParameters", true);
	}
    
    /**
     * adjust the position of the parameter text figure
     * @param blockFigure
     */
    public void adjustPosition(BlockFigure blockFigure) {
        //-- LOGO8 且有箭头图元的图块，参数显示在最下方图元的下面，单独做特殊处理
		Hardware hw = blockFigure.getBlock().getHardware(); 
		Point parameterTextPoint=null;
		// Logo8 blocks with an arrow get the text 2 px below their lowest figure, at the image's
		// left x; the input pins are not touched in this case.
		if (hw instanceof Logo8 && blockFigure.getArrowFigure() != null) {
			Figure lowestFigure=FigureTool.getLowestFigure(blockFigure);
			//-- 参数图元的位置
	        parameterTextPoint= new Point(
                blockFigure.getImageFigure().displayBox().x,
                lowestFigure.displayBox().y+lowestFigure.displayBox().height+2);
			
			//-- 参数框定位
	        Rectangle parameterDisplayBox=displayBox();
	        parameterDisplayBox.setLocation(parameterTextPoint);
			displayBox(parameterDisplayBox);
		} else {
			//-- 根据输入图元的个数，计算图元显示的偏移
	        int inputCount=0;
	        List inConnectorGroup=(List)blockFigure.getGroupFiguresMap().get("inConnectorFigureGroup");
        	if( inConnectorGroup != null){
        		inputCount=inConnectorGroup.size();
        	}
	        
			//-- 获得图块图片的显示区域
	        Rectangle imageBox = blockFigure.getImageFigure().displayBox();

	        //-- 遍历输入图元
	        for (int i = 0; i < inputCount; i++) {
	        	//-- 获得相应的输入图元
	            InputIfcFigure inFig =(InputIfcFigure)inConnectorGroup.get(i);
	            //-- y坐标
	            int yPos = imageBox.y + blockFigure.getInputOffset(inputCount, i);
	            // Each input pin is reset to a 6 px line ending at the image's left edge; the text
	            // anchors on the left end of the last pin whose connector is a parameter input.
	            inFig.setPoints(new Point(imageBox.x - 6, yPos),
	                    new Point(imageBox.x , yPos));
	            
	            if(inFig.getBlockConnector() instanceof ParameterInBlockConnector){
	    			parameterTextPoint=new Point(imageBox.x - 6, yPos);
	            }
	        }
	        //-- 如果没有参数，用块的图片左上角定位
	        if(parameterTextPoint==null){
		        // getLocation returns a new Point, so the translations below leave the image box
		        // unchanged.
		        parameterTextPoint = imageBox.getLocation();
	        }
			//-- 参数框定位
	        Rectangle parameterTextBox = displayBox();
	        //--进行网络参数参数图元的特殊处理
	        if(blockFigure.getBlock().getParameter() instanceof NetworkParameter 
	        		&& blockFigure.getBlock().getHardware() instanceof Logo8){
	        	// On Logo8, node parameters go left of the anchor, with width capped at 100 and a
	        	// 5 px gap; S output parameters go 10 px right of the image. Both move down 5 px,
	        	// and any other network parameter keeps the box's current location.
	        	NetworkParameter networkParameter=(NetworkParameter)blockFigure.getBlock().getParameter();
	        	if(networkParameter instanceof NetworkNodeParameter){
	    			parameterTextPoint.translate(0-Math.min(parameterTextBox.width,100)-5,5);
	    			parameterTextBox.setLocation(parameterTextPoint);
	        	}else if(networkParameter instanceof SOutputParameter){
	    			parameterTextPoint.translate(imageBox.width+10,5);
	    			parameterTextBox.setLocation(parameterTextPoint);
	        	}
	        }else{
				//-- 定位于图块的x坐标的左侧，限制其宽度为100，且其右侧与图块左侧对齐
				parameterTextPoint.translate(0-Math.min(parameterTextBox.width,100), 0);
				parameterTextBox.setLocation(parameterTextPoint);
	        }

	        this.setAttribute("TextColor", new Color(35,107,35));
	        displayBox(parameterTextBox);
		} 
    }
}
