/*
 * Draws a UDF block in a diagram. A blank 36 by 42 image becomes an image figure that paints the
 * identifier, cut to five characters, plus a mark for the block state reported by UDFFactory for
 * the block's GUID. The image height grows with the number of connectors. In simulation, the outer
 * binary outputs copy the values of the inner outputs, and the border colour shows whether they
 * are all high, mixed or all low.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

public class UDFBlockFigure extends BlockFigure {

	private static final long serialVersionUID = -3977601048836142646L;

	/**
	 * for serialization
	 */
	public UDFBlockFigure() {

	}

	/**
	 * Create a new BlockFigure for the given block at the given origin.
	 * 
	 */
	public UDFBlockFigure(UDFBlock block, Point origin, boolean... verticalCanvas) {
		super(block, origin, verticalCanvas);
	}
	
	@Override
	protected void addImageFigure() {
		// The image height of 42 matches the base height used in layoutImageFigure.
		Image image = new BufferedImage(36, 42, BufferedImage.TYPE_3BYTE_BGR );
		ImageFigure imageFigure = new UDFBlockImageFigure(image, null, new Point(fDisplayBox.x, fDisplayBox.y));
		add(imageFigure, "imageFigureGroup");
	}

	public static class UDFBlockImageFigure extends PrintImageFigure {
		
		private static final long serialVersionUID = 1L;

		public UDFBlockImageFigure() {
			super();
		}

		public UDFBlockImageFigure(Image image, String fileName, Point origin) {
			super(image, fileName, origin);
		}

		@Override
		protected void drawGhost(Graphics g, BlockFigure blockFigure) {

			super.drawGhost(g, blockFigure);
			
			Rectangle rect = this.displayBox();
			
			String identifier = ((UDFBlock) blockFigure.getBlock()).getIdentifier();
			if(identifier.length() > 5) identifier = identifier.substring(0, 5);
			
			Font originalFont = g.getFont();
			g.setFont(FontScaleUtil.getScaleFont(12));
			
			Rectangle identifierRect = g.getFontMetrics().getStringBounds(identifier, g).getBounds();
			// The identifier is centred horizontally and placed in the bottom third of the box.
			// Example: a box 36 wide and text 20 wide give xOff 8.
			int xOff = (rect.width - identifierRect.width) / 2;
			int yOff = (rect.height / 3 - identifierRect.height) / 2;
			
			g.drawString(identifier, rect.x + xOff, rect.y + rect.height - yOff - identifierRect.height + 8);	
			
			g.setFont(originalFont);
			
			int state = UDFFactory.instance().getUDFBlockState(((UDFBlock)blockFigure.getBlock()).getGuid());
			
	        // State 0 draws a green dot, 2 a red question mark, and 1 a red bar with a short mark
	        // below it. Any other value draws no mark.
	        if(state == 0)
	        {
	            g.setColor(Color.green);
	            int radias = 6;
	            // The dot has radius 6 and sits 2 pixels in from the right edge and 4 down from
	            // the top.
	            int x = rect.x + rect.width - radias * 2 - 2;
	            int y = rect.y + 4;
	            g.fillOval(x, y, radias * 2, radias * 2);
	        }
	        else if(state == 2)
	        {
	            g.setColor(Color.red);
	            int x = rect.x + rect.width -12;
	            int y = rect.y + 16;
	            Font oldFont = g.getFont();
	            g.setFont(FontScaleUtil.getScaleFont(1, 16));
	            g.drawString("?", x, y);
	            g.setFont(oldFont);
	        }
	        else if(state == 1)
	        {
	            g.setColor(Color.red);
	            int radias = 5;
	            int width = 2;
	            int x = rect.x + rect.width - radias - width - 2;
	            int y = rect.y + 4;
	            g.fillRect(x, y, width, 9);
	            g.fillRect(x, y + 11, width, 2);
	        }
		}
		
	}
	
	@Override
	protected void layoutImageFigure() {
		ImageFigure imageFigure = getImageFigure();
		Rectangle imageBox = imageFigure.displayBox();

		int inputCount = 0;
		int outputCount = 0;

		List inConnectorGroup = (List) getGroupFiguresMap().get("inConnectorFigureGroup");

		if (inConnectorGroup != null)
			inputCount = inConnectorGroup.size();

		List outConnectorGroup = (List) getGroupFiguresMap().get("outConnectorFigureGroup");

		if (outConnectorGroup != null)
			outputCount = outConnectorGroup.size();

		int maxConnector = inputCount > outputCount ? inputCount : outputCount;

		// Up to 3 connectors per side keep the height at 42. Each extra connector adds 10, so 5
		// connectors give 62.
		if (maxConnector < 4)
			imageBox.height = 42;
		else
			imageBox.height = 42 + (maxConnector - 3) * 10;

		imageFigure.basicDisplayBox(imageBox);
	}
	
	/**
	 * draw simulation for UDF:
	 * if all binary outputs are true, the border uses the high color
	 * if some binary outputs are true and some are false, the border uses the UDF color
	 * if all binary outputs are false, the border uses the low color
	 */
	@Override
	public void drawSimulation1(Graphics g) {
		
		// The child figures are drawn first, so the border is painted over them.
		FigureEnumeration figureEnumeration = figures();
		while (figureEnumeration.hasMoreElements()){
			Figure figure = figureEnumeration.nextFigure();
			figure.drawSimulation1(g);
		}
		
		boolean binaryConnector = false;
		boolean hasFalseValue = false;
		boolean hasTrueValue = false;
		
		Block block = getBlock();
		OutBlockConnector [] conArr = block.getOutConnectors();
		
        for(int j = 0; j < conArr.length; j++)
        {
        	if(conArr[j] instanceof BinaryOutBlockConnector){
        		binaryConnector = true;
        		// Each outer binary output takes the value of the block that owns the first inner
        		// output connector mapped to it.
        		BlockConnector innerOutConnctor = ((UDFBlock)block).getFirstBlockOutputConnector(conArr[j]);
        		if(((BinaryOutBlockConnector)innerOutConnctor).getOwner().getBinaryValue()){
        			hasTrueValue = true;
        			((BinaryOutBlockConnector)conArr[j]).setBinaryValue(true);
        			
        		} else {
        			hasFalseValue = true;
        			((BinaryOutBlockConnector)conArr[j]).setBinaryValue(false);
        		}
        	}
        }
        
        // The simulation colour is used only for this rectangle and then restored, so it does not
        // stay in normal drawing.
        Color oldColor = fBorderColor;
        if(binaryConnector){
        	if(hasTrueValue && !hasFalseValue){
        		fBorderColor = Global.SIMULATION_COLOR_HIGH;
        	} else if (hasTrueValue && hasFalseValue){
        		fBorderColor = Global.SIMULATION_COLOR_UDF;
        	} else {
        		fBorderColor = Global.SIMULATION_COLOR_LOW;
        	}
        }
        
        ImageFigure imageFigure = getImageFigure();
        Rectangle r = null;
		if (imageFigure != null) {
			r = imageFigure.displayBox();
			g.setColor(fBorderColor);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
        fBorderColor = oldColor;
        
        
	}
	
	/**
	 * draw the current parameter text of the UDF in simulation
	 */
	@Override
	public void drawSimulation2(Graphics g) {

		UDFBlock block = (UDFBlock) getBlock();

		if (getParameterBoxFigure() != null) {
			if (getParameterBoxFigure().isShow()) {
				getParameterBoxFigure().drawFrame2(g);
			}
		}

		// This is called before fTmpParameterTextFigure is used below. Its return value is
		// ignored.
		getCurrentParameterTextFigure();

		Point currentValuePosition = getCurrentParmeterTextPosition();

		fTmpParameterTextFigure.basicDisplayBox(currentValuePosition, currentValuePosition);

		UDFBlockParameter blockParameter = (UDFBlockParameter)block.getParameter();
		String parameterText = new String("");

		if (blockParameter != null) {
			parameterText = blockParameter.calculateCurrentParameterText();
		}

		// On Logo8 hardware with a visible parameter box, the text is left out.
		boolean isPbExpand = (getBlock().getHardware() instanceof Logo8) && getParameterBoxFigure() != null && getParameterBoxFigure().isShow();
		if (!isPbExpand) {
			fTmpParameterTextFigure.setText(parameterText);
			fTmpParameterTextFigure.draw(g);
		}

	}
	
	@Override
	protected void addOutputFigure(OutBlockConnector outBlockConnector) {

		UDFOutputIfcFigure outputFigure = new UDFOutputIfcFigure(outBlockConnector);
		// Each output figure is constrained inside this block's constraint.
		outputFigure.getConstraint().setContainer((BlockConstraint) getConstraint());
		add(outputFigure, "outConnectorFigureGroup");
		
	}
	

}
