package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.VirtualBlockConnector;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * An image figure placed below the block's arrow figure. It has a virtual input connector on its
 * left and a virtual output connector on its right. While isShow is false, neither the figure nor
 * its connectors are drawn or hit.
 */
public class ParamBoxHiddenFigure extends ImageFigure {

    private static final long serialVersionUID = 726653615358149691L;

    private BlockFigure fBlockFigure; //Parent Figure
    private ParamVirtualIfcFigure inputVirtualIfcFigure;  //displays virtual Input Connector
    private ParamVirtualIfcFigure outputVirtualIfcFigure;  //displays virtual output Connector
    private boolean isShow = true; //check whether input and output  figure will be show or not

    /**
     * public Constructor for initializing the object after reading persistent data
     */
    public ParamBoxHiddenFigure() {
    }

    /**
     * @param image    The image to be drawn
     * @param fileName The image name to be used for persistent data
     * @param point    Top left edge location of the image
     * @param blocFigure the parent block figure
     */
    private ParamBoxHiddenFigure(Image image, String fileName, Point point, BlockFigure blocFigure) {
        // The block must be stored first, because both create methods use fBlockFigure. At this
        // point both connectors are still null, so initializeParameter only stores the block.
        super(image, fileName, point);
        initializeParameter(blocFigure);
        createInputIfcFigure();
        createOutputIfcFigure();
    }

    /**
     * This reattaches connectors restored by read() to the block. blocFigure must not be null
     * while either connector exists.
     */
    public void initializeParameter(BlockFigure blocFigure) {
        this.fBlockFigure = blocFigure;
        // Make parent figure to virtual figure(inputs/outputs) to enable
        // mouse tracking 
        if (inputVirtualIfcFigure != null) {
            inputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
            inputVirtualIfcFigure.setContainer(fBlockFigure);
            inputVirtualIfcFigure.addObserver(fBlockFigure);
        }
        if (outputVirtualIfcFigure != null) {
            outputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
            outputVirtualIfcFigure.setContainer(fBlockFigure);
            outputVirtualIfcFigure.addObserver(fBlockFigure);
        }
    }

    /**
     * Creates the figure below the arrow figure of the block and adds it to the block.
     *
     * @param blocFigure the parent block figure
     * @return new Figure
     */
    public static ParamBoxHiddenFigure createHideParameterFigure(BlockFigure blocFigure) {
        String imageName = ImageScaleUtil.getInstance().getImagePath() + "HideParameter.gif";
        Image image = ImageScaleUtil.getInstance().getScaleImage(imageName, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
        // The figure starts under the arrow, 3 px to its left, and is then centred on it. For
        // example, an arrow at x=100 with width 20 and a figure width of 10 give x=105.
        Rectangle previousFigureRect = blocFigure.getArrowFigure().displayBox();
        ParamBoxHiddenFigure paramBoxHiddenFigure = new ParamBoxHiddenFigure(image, imageName, new Point(previousFigureRect.x - 3, previousFigureRect.y + previousFigureRect.height), blocFigure);
        paramBoxHiddenFigure.moveAlignmentAnchorTo(new Point(previousFigureRect.x + (previousFigureRect.width / 2) - (paramBoxHiddenFigure.displayBox().width / 2), paramBoxHiddenFigure.displayBox().y));
        // The figure is added to the block under the group name "paramBoxHiddenFigureGroup".
        blocFigure.add(paramBoxHiddenFigure, "paramBoxHiddenFigureGroup");
        return paramBoxHiddenFigure;
    }

    /**
     * @param g   an instance of graphic for drawing itself
     * @param fdi drawing information
     */
    public void draw(Graphics g, FigureDrawInfo fdi) {
        // When hidden, the connectors are not drawn either, whatever their own flags say.
        if (isShow()) { // only if it is show paramBoxHiddeFigure, we draw its child figures  
            super.draw(g, fdi);
            drawVirtualInputFigures(g, fdi);
            drawVirtualOutputFigures(g, fdi);
        }
    }

    /**
     * draw all input  virtual connector of Figure
     *
     * @param g   an instance of graphic for drawing itself
     * @param fdi drawing information
     */
    private void drawVirtualInputFigures(Graphics g, FigureDrawInfo fdi) {
        if (inputVirtualIfcFigure != null && inputVirtualIfcFigure.isShow()) {
            inputVirtualIfcFigure.draw(g, fdi);
        }
    }

    /**
     * draw all output  virtual connector of Figure
     *
     * @param g   an instance of graphic for drawing itself
     * @param fdi drawing information
     */
    private void drawVirtualOutputFigures(Graphics g, FigureDrawInfo fdi) {

        if (outputVirtualIfcFigure != null && outputVirtualIfcFigure.isShow()) {
            outputVirtualIfcFigure.draw(g, fdi);
        }
    }


    private void createInputIfcFigure() {
        inputVirtualIfcFigure = new ParamVirtualIfcFigure(new VirtualBlockConnector());
        inputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
        // The connector is 6 px long and ends 1 px inside the left edge, at half height. For
        // example, a box at x=50, y=20 with height 10 gives (45,25) to (51,25).
        int x = this.displayBox().x - 6 + 1;
        int y = this.displayBox().y + (this.displayBox().height / 2);
        inputVirtualIfcFigure.setPoints(new Point(x, y), new Point(x + 6, y));
        // Make parent figure to virtual figure(inputs/outputs) to enable
        // mouse tracking 
        inputVirtualIfcFigure.setContainer(fBlockFigure);
        inputVirtualIfcFigure.addObserver(fBlockFigure);
    }

    private void createOutputIfcFigure() {
        outputVirtualIfcFigure = new ParamVirtualIfcFigure(new VirtualBlockConnector());
        //create new constraint for outputVirtualIfcFigure
        //--this new constraint works essentially as constraint of new output connector of block
        //--because container of this constraint is the container constraint of block of figure
        outputVirtualIfcFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
        // The connector starts 1 px inside the right edge and runs 6 px outward. For example, x=50
        // and width 30 give (79,25) to (85,25).
        int x = this.displayBox().x + this.displayBox().width - 1;
        int y = this.displayBox().y + (this.displayBox().height / 2);
        outputVirtualIfcFigure.setPoints(new Point(x, y), new Point(x + 6, y));
        // Make parent figure to virtual figure(inputs/outputs) to enable
        // mouse tracking
        outputVirtualIfcFigure.setContainer(fBlockFigure);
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

    public void setShow(boolean show) {
        isShow = show;
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The order must match write(): the flag, then input, then output. The block is not
        // restored here, so initializeParameter has to follow.
        isShow = dr.readBoolean();
        inputVirtualIfcFigure = (ParamVirtualIfcFigure) dr.readStorable();
        outputVirtualIfcFigure = (ParamVirtualIfcFigure)  dr.readStorable();
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(isShow);
        dw.writeStorable(inputVirtualIfcFigure);
        dw.writeStorable(outputVirtualIfcFigure);
    }


    public void moveBy(int x, int y) {
        // The connectors move by the same amount so that they stay on the edges of the figure.
        super.moveBy(x, y);
        if (inputVirtualIfcFigure != null) {
            inputVirtualIfcFigure.moveBy(x, y);
        }
        if (outputVirtualIfcFigure != null) {
            outputVirtualIfcFigure.moveBy(x, y);
        }
    }


    public Figure findFigureInside(int x, int y) {
         // A hidden figure hits nothing. The figure's own box is tested before the connectors, so
         // it wins where they overlap.
         if(!isShow()){return  null;}
        if (this.displayBox().contains(x, y)) {
            return this;
        }
        else if (inputVirtualIfcFigure != null && inputVirtualIfcFigure.containsPoint(x, y)) {
            return inputVirtualIfcFigure;
        } else if (outputVirtualIfcFigure != null && outputVirtualIfcFigure.containsPoint(x, y)) {
            return outputVirtualIfcFigure;
        } else {
            return null;
        }        
    }



    /**
     * all constraint that are related to Figure and are in the connector constraints Table of
     * the Block Figure constraint will be deleted
     */
    public void removeConstraintsFromBlock() {
        // fBlockFigure must be set here.
        BlockConstraint blockConstraint = (BlockConstraint) fBlockFigure.getConstraint();
        if (inputVirtualIfcFigure != null) {
            blockConstraint.removeSpecialConstraint(inputVirtualIfcFigure.getConstraint());
        }
        if (outputVirtualIfcFigure != null) {
            blockConstraint.removeSpecialConstraint(outputVirtualIfcFigure.getConstraint());
        }
    }

    /**
     * This method links the input/outpu child Figure to their Parent Figure and
     *their Constraint with Container Constraint
     *
     * @param c the Related container Figure(Block Figure)which will replace the old container Figure
     */
    public void setContainer(FigureContainer c) {
        // With a null container, the connectors keep their previous container.
        super.setContainer(c);

        //Prevent setting of parent to null pointer, because 
        //parent of parent(child) figure should be different from null 
        // if one of it child should be moved in container figure
        if (c == null) {
            return;
        }
        
        //Make the new Parent Figure to Observer of Child Figure
        //This is necessary to track changes of position of the child Figure
        if (inputVirtualIfcFigure != null) {
            inputVirtualIfcFigure.setContainer(c);
            // c must be a BlockFigure or the cast fails.
            inputVirtualIfcFigure.addObserver((BlockFigure) c);
            inputVirtualIfcFigure.getConstraint().addBidirectionalLink(((BlockFigure) c).getConstraint());
        }

        if (outputVirtualIfcFigure != null) {
            outputVirtualIfcFigure.setContainer(c);
            outputVirtualIfcFigure.addObserver((BlockFigure) c);
            outputVirtualIfcFigure.getConstraint().addBidirectionalLink(((BlockFigure) c).getConstraint());
        }
    }
}
