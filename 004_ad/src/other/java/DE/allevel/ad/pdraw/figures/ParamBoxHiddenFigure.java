/*
 * Draws a small image below a block's arrow figure, with two short virtual connector pins on its
 * left and right sides, and hides the image and pins together through its show flag. The static
 * factory works out the position, builds the figure and adds it to the block's
 * "paramBoxHiddenFigureGroup". The private constructor then creates the pins and ties each one to
 * the block's constraint, its container and its observer list. Moving, hit testing, container
 * changes and persistence are passed on to both pins so they stay with the image. The block
 * reference must be set before the pins are created, because each creation step reads it.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.VirtualBlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

public class ParamBoxHiddenFigure extends ImageFigure{

    private static final long serialVersionUID = 726653615358149691L;
    /**
     * Owning block, set only by initializeParameter; pin creation and removeConstraintsFromBlock
     * dereference it, so they fail while it is null, as it is after the no-argument constructor.
     */
    private BlockFigure fBlockFigure;
    //-- 隐藏参数框的虚拟输入引脚
    private ParamVirtualIfcFigure inputVirtualIfcFigure;
    //-- 隐藏参数框的虚拟输出引脚
    private ParamVirtualIfcFigure outputVirtualIfcFigure;
    
    //-- 是否显示的标识属性
    private boolean isShow = true;

    public ParamBoxHiddenFigure() {
        super();
    }

    private ParamBoxHiddenFigure(Image image, String fileName, Point point,
    		BlockFigure blockFigure) {
        super(image, fileName, point);
        // This must run before the pin creation below, which reads fBlockFigure; both pins are
        // still null here, so this call only stores the block.
        initializeParameter(blockFigure);
        createInputIfcFigure();
        createOutputIfcFigure();
    }
    
    /**
     * Stores the block and, for each pin that already exists, points the pin's constraint and
     * container at the block and adds the block as an observer, so pins set by read can be
     * attached again.
     */
    public void initializeParameter(BlockFigure blockFigure){
    	fBlockFigure = blockFigure;
        if(inputVirtualIfcFigure!=null){
            //-- 设置虚拟输入引脚的Constraint关联的图块
            inputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint)fBlockFigure.getConstraint());
            
            inputVirtualIfcFigure.setContainer(fBlockFigure);
            //-- 为虚拟输入引脚增加图块为观察者
            inputVirtualIfcFigure.addObserver(fBlockFigure);
        }
        if(outputVirtualIfcFigure!=null){
            //-- 设置虚拟输出引脚的Constraint关联的图块
            outputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint)fBlockFigure.getConstraint());
            
            outputVirtualIfcFigure.setContainer(fBlockFigure);
            //-- 为虚拟输出引脚增加图块为观察者
            outputVirtualIfcFigure.addObserver(fBlockFigure);
        }
    }

    /**
     * Requires a block whose arrow figure is non-null. It first places the top-left corner 3 px
     * left of the arrow box, on its bottom edge. It then moves the alignment anchor to x = arrow
     * centre minus half this figure's width and leaves y as it is. Example: an arrow box at x=100,
     * y=50, size 20x10, and an image 10 px wide give a start of (97,60) and an anchor x of 105.
     */
    public static ParamBoxHiddenFigure createHideParameterFigure(BlockFigure blockFigure){
        //-- 图片文件路径
        String imageName = "/DE/allevel/ad/logo/images/HideParameter.gif";
        //-- 读取图片
        Image image = Global.getImage(imageName);
        //-- 隐藏参数框的定位
        Rectangle previousFigureRect = blockFigure.getArrowFigure().displayBox();
        ParamBoxHiddenFigure paramBoxHiddenFigure = new ParamBoxHiddenFigure(image,imageName,
        		new Point(previousFigureRect.x -3, previousFigureRect.y+previousFigureRect.height),blockFigure);
        paramBoxHiddenFigure.moveAlignmentAnchorTo(new Point(previousFigureRect.x+previousFigureRect.width/2
        		-paramBoxHiddenFigure.displayBox().width/2, paramBoxHiddenFigure.displayBox().y));
        //-- 将隐藏参数框图元添加到图块中
        blockFigure.add(paramBoxHiddenFigure,"paramBoxHiddenFigureGroup");
        return paramBoxHiddenFigure;
    }

    //-- 绘制图元
    @Override
    public void draw(Graphics g,FigureDrawInfo fdi){
    	// When hidden, neither the image nor the pins are painted, whatever the pins' own flags
    	// say.
    	if(isShow()){
	    	//-- 绘制图片
	        super.draw(g,fdi);
	        
	        //-- 绘制虚拟的输入引脚
	        drawVirtualInputFigures(g,fdi);
	        
	        //-- 绘制虚拟的输出引脚
	        drawVirtualOutputFigures(g,fdi);
    	}
    }
    
    private void drawVirtualInputFigures(Graphics g,FigureDrawInfo fdi){
    	// A pin is skipped when it is missing or its own show flag is false, so a pin can be
    	// hidden while the image still shows.
    	if(inputVirtualIfcFigure==null || inputVirtualIfcFigure.isShow()==false){
    		return;
    	}
    	inputVirtualIfcFigure.draw(g,fdi);
    }
    
    private void drawVirtualOutputFigures(Graphics g,FigureDrawInfo fdi){
    	if(outputVirtualIfcFigure==null || outputVirtualIfcFigure.isShow()==false){
    		return;
    	}
    	outputVirtualIfcFigure.draw(g,fdi);
    }
    
    
    /**
     * 创建虚拟的输入引脚
     */
    private void createInputIfcFigure(){
        inputVirtualIfcFigure =new ParamVirtualIfcFigure(new VirtualBlockConnector());
        inputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint)fBlockFigure.getConstraint());
        // The pin is 6 px long, ends 1 px inside the image's left edge and sits at half the image
        // height; a box at x=97, y=60 with height 10 gives a pin from (92,65) to (98,65).
        int x = displayBox().x-6 +1;
        int y = displayBox().y+displayBox().height/2;
        inputVirtualIfcFigure.setPoints(new Point(x,y), new Point(x+6,y));
        inputVirtualIfcFigure.setContainer(fBlockFigure);
        //-- 为虚拟输入引脚增加图块为观察者
        inputVirtualIfcFigure.addObserver(fBlockFigure);
    }
    /**
     * 创建虚拟的输出引脚
     */
    private void createOutputIfcFigure(){
        outputVirtualIfcFigure =new ParamVirtualIfcFigure(new VirtualBlockConnector());
        outputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint)fBlockFigure.getConstraint());
        // Mirror of the input pin: it starts 1 px inside the right edge and reaches 5 px beyond
        // it; x=97 and width 10 give a pin from (106,65) to (112,65).
        int x = displayBox().x+displayBox().width -1;
        int y = displayBox().y+displayBox().height/2;
        outputVirtualIfcFigure.setPoints(new Point(x,y), new Point(x+6,y));
        outputVirtualIfcFigure.setContainer(fBlockFigure);
        //-- 为虚拟输出引脚增加图块为观察者
        outputVirtualIfcFigure.addObserver(fBlockFigure);
    }
    
    public ParamVirtualIfcFigure getInputVirtualIfcFigure() {
        return inputVirtualIfcFigure;
    }

    public ParamVirtualIfcFigure getOutputVirtualIfcFigure() {
        return outputVirtualIfcFigure;
    }
    
    public boolean isShow() {
		return isShow;
	}

    //-- 设置是否显示
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		
		// Read order must match write: superclass data, show flag, input pin, output pin. The
		// block reference and observer links are not restored here.
		super.read(dr);
		
		isShow = dr.readBoolean();
		
        inputVirtualIfcFigure = (ParamVirtualIfcFigure)dr.readStorable();
        
        outputVirtualIfcFigure = (ParamVirtualIfcFigure)dr.readStorable();
	}
        
    @Override
    public void write(StorableOutput dw){
    	super.write(dw);

    	//-- 是否显示的标识属性
    	dw.writeBoolean(isShow);
    	
        dw.writeStorable(inputVirtualIfcFigure);
        dw.writeStorable(outputVirtualIfcFigure);
    }        
    
    @Override
    public void moveBy(int x,int y) {
        // Moves both pins by the same amount so their end points stay on the image's sides.
        super.moveBy(x, y);
        
        if(inputVirtualIfcFigure!=null){
            inputVirtualIfcFigure.moveBy(x, y);
        }
        if(outputVirtualIfcFigure!=null){
            outputVirtualIfcFigure.moveBy(x, y);
        }
    }

    @Override
    public Figure findFigureInside(int x, int y){
    	//-- 隐藏框不显示时不返回任何图元
    	if(isShow()==false){
    		return null;
    	}
    	
    	// The image box is checked first, so it wins in the 1 px each pin reaches inside it; the
    	// input pin is checked before the output pin.
    	if (displayBox().contains(x, y))
    		return this;
        else if (inputVirtualIfcFigure != null && inputVirtualIfcFigure.containsPoint(x, y))
            return inputVirtualIfcFigure;
        else if (outputVirtualIfcFigure != null && outputVirtualIfcFigure.containsPoint(x, y))
            return outputVirtualIfcFigure;
        else
            return null;
    }

    
    public void removeConstraintsFromBlock(){
        // The block is dereferenced before the pin null checks, so fBlockFigure must be set even
        // when no pins exist.
        BlockConstraint blockConstraint=(BlockConstraint)fBlockFigure.getConstraint();
        if(inputVirtualIfcFigure!=null){
            blockConstraint.removeSpecialConstraint(inputVirtualIfcFigure.getConstraint());
        }
        if(outputVirtualIfcFigure!=null){
            blockConstraint.removeSpecialConstraint(outputVirtualIfcFigure.getConstraint());
        }
    }
    
    /**
     * Set the container of this figure and of its virtual connectors
     */
    @Override 
    public void setContainer(FigureContainer c) {
        // The superclass always gets the container, even null; a non-null container is also passed
        // to the pins and must then be a BlockFigure because of the casts below.
        super.setContainer(c);
        if( c == null )
            return;
        if(inputVirtualIfcFigure!=null){
            inputVirtualIfcFigure.setContainer(c);
            inputVirtualIfcFigure.addObserver((BlockFigure)c);
            // Unlike initializeParameter, this links the pin constraint and the block constraint
            // in both directions instead of setting the container on the pin's constraint.
            inputVirtualIfcFigure.getConstraint().addBidirectionalLink(((BlockFigure)c).getConstraint());
        }
        if(outputVirtualIfcFigure!=null){
            outputVirtualIfcFigure.setContainer(c);
            outputVirtualIfcFigure.addObserver((BlockFigure)c);
            outputVirtualIfcFigure.getConstraint().addBidirectionalLink(((BlockFigure)c).getConstraint());
        }
    }
}
