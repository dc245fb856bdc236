/*
 * A non-selectable image figure that loads its image through the scale utility and moves to each
 * position pushed to it as a location listener. It draws itself when asked for a monitoring value.
 * Its reference point is the attached block figure's parameter text position if one is set,
 * otherwise its own top-left corner. Its read and write methods store and restore nothing.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;

public class ButtonFigure extends ImageFigure implements LocationUpdateListener, ISimulationValueMonitor {

	private String name;

	private String toolTip;
	
	private static final long serialVersionUID = 6819338268162497370L;

	private BlockFigure blockFigure;
	
	/**
	 * Creates a button figure from the scaled image with the given file name.
	 */
	public ButtonFigure(String img, String name) {
		// The image directory plus img is used both to load the block-figure-scaled image and as
		// the stored file name. The figure starts at (0, 0) until a location arrives.
		super(ImageScaleUtil.getInstance().getScaleImage(ImageScaleUtil.getInstance().getImagePath() + img, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE) , ImageScaleUtil.getInstance().getImagePath() + img , new Point(0, 0));
		this.name = name;
	}
	
	/**
	 * @see CH.ifa.draw.figures.ImageFigure#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
	}
	
	/**
	 * @see CH.ifa.draw.figures.ImageFigure#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
	}
	
	/**
	 * setzt neue Position 
	 */
	public void setLocation(Point p){
		// Only the origin changes and the width and height stay as taken from the image. For
		// example, p=(40,15) puts the top-left corner at (40,15).
		fDisplayBox.x = p.x;
		fDisplayBox.y = p.y;
	}
	
	/* (non-Javadoc)
	 * @see CH.ifa.draw.framework.Figure#isSelectable()
	 */
	public boolean isSelectable(){
	    return false;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the toolTip
	 */
	public String getToolTip() {
		return toolTip;
	}

	/**
	 * @param toolTip the toolTip to set
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	@Override
	public void onLocationUpdated(Point p) {
		setLocation(p);
	}

	@Override
	public Point getOriginalReference() {
		if(blockFigure != null){
			return blockFigure.getCurrentParmeterTextPosition();
		}
		return new Point(fDisplayBox.x, fDisplayBox.y);
	}
	
	/**
	 * @param blockFigure the blockFigure to set
	 */
	public void setBlockFigure(BlockFigure blockFigure) {
		this.blockFigure = blockFigure;
	}

	@Override
	public void drawingMonitoringValue(Graphics g) {
		// The monitoring output is the same image, drawn at its current display box.
		draw(g);
	}
	
}
