/*
 * Draws a user-defined-function block both on the canvas and during simulation. The block image is
 * a blank 36 by 42 image; its ghost drawing shows the UDF identifier and a corner state marker.
 * layoutImageFigure sets that image's height from the connector groups, which include the outputs
 * added by addOutputFigure. drawSimulation1 copies the inner binary outputs onto the outer
 * connectors and colors the frame from them. drawSimulation2 draws the parameter box and the
 * current-value text.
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

    public UDFBlockFigure() {
        super();
    }

    public UDFBlockFigure(UDFBlock block, Point origin, boolean... isUDF) {
        super(block, origin, isUDF);
    }

    @Override
    protected void addImageFigure() {
        // A blank image serves as the canvas. Its content comes from drawGhost, and
        // layoutImageFigure later changes its height.
        Image image = new BufferedImage(36, 42, BufferedImage.TYPE_3BYTE_BGR);
        ImageFigure imageFigure = new UDFBlockImageFigure(image, null, new Point(fDisplayBox.x, fDisplayBox.y));
        add(imageFigure, "imageFigureGroup");
    }

    /**
     * Paints the UDF identifier and a state marker over the inherited ghost drawing. The owning
     * block figure must hold a UDFBlock, because the block is cast to one.
     */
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

            // The inherited ghost is drawn first, so the text and the marker appear on top of it.
            super.drawGhost(g, blockFigure);

            Rectangle rect = displayBox();

            String identifier = ((UDFBlock) blockFigure.getBlock()).getIdentifier();
            // Only the first five characters are shown, so "ABCDEFG" becomes "ABCDE".
            if (identifier.length() > 5) {
                identifier = identifier.substring(0, 5);
            }
            Font font = g.getFont();
            g.setFont(new Font("Arial unicode", Font.PLAIN, 12));

            Rectangle r = g.getFontMetrics().getStringBounds(identifier, g).getBounds();
            // The text is centered horizontally: in a box 36 wide, text 20 wide gives xOff 8. yOff
            // centers the text height within a third of the box height, and the baseline is then
            // moved down 8 pixels.
            int xOff = (rect.width - r.width) / 2;
            int yOff = (rect.height / 3 - r.height) / 2;
            g.drawString(identifier, rect.x + xOff, rect.y + rect.height - yOff - r.height + 8);
            g.setFont(font);

            // state marker in the upper right corner
            int state = UDFFactory.instance().getUDFBlockState(((UDFBlock) blockFigure.getBlock()).getGuid());
            if (state == 0) {
                g.setColor(Color.green);
                int radias = 6;
                int x = rect.x + rect.width - radias * 2 - 2;
                int y = rect.y + 4;
                g.fillOval(x, y, radias * 2, radias * 2);
            } else if (state == 2) {
                g.setColor(Color.red);
                int x = rect.x + rect.width - 12;
                int y = rect.y + 16;
                Font oldFont = g.getFont();
                g.setFont(new Font("Arial unicode", Font.BOLD, 16));
                g.drawString("?", x, y);
                g.setFont(oldFont);
            } else if (state == 1) {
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

        int iCount = 0;
        int oCount = 0;
        List inConnectorGroup = (List) getGroupFiguresMap().get("inConnectorFigureGroup");
        if (inConnectorGroup != null)
            iCount = inConnectorGroup.size();
        List outConnectorGroup = (List) getGroupFiguresMap().get("outConnectorFigureGroup");
        if (outConnectorGroup != null)
            oCount = outConnectorGroup.size();

        int maxConnector = iCount > oCount ? iCount : oCount;
        if (maxConnector < 4)
            imageBox.height = 42;
        else
            imageBox.height = 42 + (maxConnector - 3) * 10;

        imageFigure.basicDisplayBox(imageBox);

    }

    /**
     * Children are drawn first. Then each binary outer output takes the value of its matching
     * inner output. The frame uses the high color when all binary outputs are true, the low color
     * when all are false, and the UDF color when they are mixed. Without binary outputs the
     * current border color is used.
     */
    public void drawSimulation1(Graphics g) {
        FigureEnumeration figures = figures();
        while (figures.hasMoreElements()) {
            Figure figure = figures.nextFigure();
            figure.drawSimulation1(g);
        }

        boolean binaryConnector = false;
        boolean hasFalseValue = false;
        boolean hasTrueValue = false;
        Block block = getBlock();
        OutBlockConnector[] conArr = block.getOutConnectors();
        for (int i = 0; i < conArr.length; i++) {
            if (conArr[i] instanceof BinaryOutBlockConnector) {
                binaryConnector = true;
                // The inner output matched to a binary outer output must itself be a
                // BinaryOutBlockConnector, because it is cast to one.
                BlockConnector innerOutConnctor = ((UDFBlock) block).getFirstBlockOutputConnector(conArr[i]);
                if (((BinaryOutBlockConnector) innerOutConnctor).getOwner().getBinaryValue()) {
                    hasTrueValue = true;
                    ((BinaryOutBlockConnector) conArr[i]).setBinaryValue(true);

                } else {
                    hasFalseValue = true;
                    ((BinaryOutBlockConnector) conArr[i]).setBinaryValue(false);

                }
            }
        }

        // The simulation color is used for this frame only and is restored at the end, so normal
        // drawing keeps its own border color.
        Color oldColor = fBorderColor;

        if (binaryConnector) {
            if (hasTrueValue && !hasFalseValue) {
                fBorderColor = Global.SIMULATION_COLOR_HIGH;
            } else if (hasTrueValue && hasFalseValue) {
                fBorderColor = Global.SIMULATION_COLOR_UDF;
            } else {
                fBorderColor = Global.SIMULATION_COLOR_LOW;
            }

        }

        ImageFigure imageFigure = getImageFigure();
        Rectangle imageBox = null;
        if (imageFigure != null) {
            imageBox = imageFigure.displayBox();
            g.setColor(fBorderColor);
            g.drawRect(imageBox.x, imageBox.y, imageBox.width, imageBox.height);
        }

        fBorderColor = oldColor;

    }

    public void drawSimulation2(Graphics g) {
        UDFBlock block = (UDFBlock) getBlock();
        if (UDFBlockFigure.this.getParameterBoxFigure() != null && UDFBlockFigure.this.getParameterBoxFigure().isShow())
            UDFBlockFigure.this.getParameterBoxFigure().drawFrame2(g);

        UDFBlockFigure.this.getCurrentParameterTextFigure();
        Point currentValuePosition = getCurrentParmeterTextPosition();

        fTmpParameterTextFigure.basicDisplayBox(currentValuePosition, currentValuePosition);

        UDFBlockParameter blockParameter = (UDFBlockParameter) block.getParameter();
        // Stays empty when the block has no parameter object.
        String parameterText = "";
        if (blockParameter != null) {
            parameterText = blockParameter.calculateCurrentParameterText();
        }

        boolean isPbExpand = false;
        // On Logo8 hardware with the parameter box shown, the separate current-value text is not
        // drawn.
        if (getBlock().getHardware() instanceof Logo8 && UDFBlockFigure.this.getParameterBoxFigure() != null && UDFBlockFigure.this.getParameterBoxFigure().isShow()) {

            isPbExpand = true;
        }

        if (!isPbExpand) {
            fTmpParameterTextFigure.setText(parameterText);
            fTmpParameterTextFigure.draw(g);
        }

    }

    @Override
    protected void addOutputFigure(OutBlockConnector outBlockConnector) {
        UDFOutputIfcFigure outputFigure = new UDFOutputIfcFigure(outBlockConnector);
        outputFigure.getConstraint().setContainer((BlockConstraint) getConstraint());
        add(outputFigure, "outConnectorFigureGroup");
    }
}
