/*
 * Draws a bar graph element as an image scaled to the parameter's current value inside a frame the
 * size of the full bar. getDisplayCellRendererComponent stores the element and display in fields,
 * and paintComponent then reads them back to compute geometry from the display's cell size. The
 * filled length is the value's share of the min to max range times the bar's length in cells
 * converted to pixels. Vertical bars fill upward from the bottom and are centered across two
 * cells; horizontal bars fill left to right and span one cell in height.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The cell renderer for <code>BarDisplayElement</code>.
 */
public class BarDisplayCellRenderer extends JPanel implements DisplayCellRenderer {

    private static final long serialVersionUID = 1L;

    protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Set by getDisplayCellRendererComponent and read while painting, so one renderer instance
     * serves whichever bar it was configured with last.
     */
    protected BarDisplayElement fBarDispElement;

    protected LogoDisplay fLogoDisplay;

    /**
     * Bar images of the two directions, each loaded on first use and then reused.
     */
    private transient Image fBarImg = null;
    private transient Image fBarImgVer = null;

    public BarDisplayCellRenderer() {
        setLayout(new BorderLayout());
    }

    /*
     * @see JComponent#paintComponent(Graphics)
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Until a bar element has been passed in, only the background is painted.
        if (fBarDispElement == null) {
            return;
        }

        if (fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
            // The image starts at fullLength minus currentLength so the bar grows up from the
            // bottom, e.g. full 40 and current 20 draws from y=20 to y=40.
            g.drawImage(getImage(), calculateXOffsetVerBar(), getFullLength() - calculateCurrentLength(), getWidthVerBar(), calculateCurrentLength(), this);
            g.drawRect(calculateXOffsetVerBar(), 0, getWidthVerBar(), getSize().height - 1);
        } else {
            g.drawImage(getImage(), 0, calculateYOffsetHorBar(), calculateCurrentLength(), getWidthHorBar(), this);
            g.drawRect(0, calculateYOffsetHorBar(), getSize().width - 1, getWidthHorBar() - 1);
        }
    }

    /*
     * The bar image
     */
    private Image getImage() {
        if (fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
            if (fBarImgVer == null) {
                fBarImgVer = Global.getIcon("bar_v.gif").getImage();
            }
            return fBarImgVer;
        }
        if (fBarImg == null) {
            fBarImg = Global.getIcon("bar_h.gif").getImage();
        }
        return fBarImg;
    }

    /*
     * @see DisplayCellRenderer#getDisplayCellRendererComponent(LogoDisplay, Object, boolean, boolean, int, int)
     */
    public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected, boolean hasFocus, int row, int column) {
        if (element instanceof BarDisplayElement) {
            fBarDispElement = (BarDisplayElement) element;
            fLogoDisplay = display;
            // Non-bar elements leave the stored element, display and background unchanged.
            setBackground(fLogoDisplay.getSimulationColor());
        }
        return this;
    }

    /*
     * Get the current value of the bar
     */
    protected int getCurrentValue() {
        // TimeUnit values use their referenced value; any other value is parsed from its text, and
        // a non-numeric text throws NumberFormatException instead of falling back to 0.
        if (fBarDispElement.getParameterItem().getValue() instanceof TimeUnit) {
            return ((TimeUnit) fBarDispElement.getParameterItem().getValue()).getReferencedValue();
        } else {
            return Integer.parseInt(fBarDispElement.getParameterItem().getValue().toString());
        }
    }

    /*
     * Calculate the current length according to the value
     */
    private int calculateCurrentLength() {
        // Equal limits would make the divisor zero, so the bar is drawn empty.
        if (fBarDispElement.getMaxValue() == fBarDispElement.getMinValue()) {
            return 0;
        } else {
            // Multiplying before dividing keeps integer precision; e.g. min 0, max 100, value 50,
            // full 40 gives 50*40/100 = 20 pixels, with any remainder truncated.
            return (getCurrentValue() - fBarDispElement.getMinValue()) * getFullLength() / (fBarDispElement.getMaxValue() - fBarDispElement.getMinValue());
        }
    }

    /*
     * The full displayed length of the bar
     */
    private int getFullLength() {
        if (fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
            // A vertical bar spans its length in cell heights, a horizontal one in cell widths.
            return fBarDispElement.getLength() * getCellHeightInPixel();

        } else {
            return fBarDispElement.getLength() * getCellWidthInPixel();
        }
    }

    /*
     * The displayed width for the horizontal bar
     */
    private int getWidthHorBar() {
        return getCellHeightInPixel() - 2;
    }

    /*
     * The y offset for the horizontal bar
     */
    private int calculateYOffsetHorBar() {
        // Centers the bar within the cell height; with thickness cellHeight - 2 this is always 1.
        return (getCellHeightInPixel() - getWidthHorBar()) / 2;
    }

    /*
     * The width for the vertical bar
     */
    private int getWidthVerBar() {
        return 27;
    }

    /*
     * The X offset for the vertical bar
     */
    private int calculateXOffsetVerBar() {
        // Centers the fixed 27 pixel bar across two cells, e.g. cell width 19 gives (2*20 - 27)/2
        // = 6.
        return (2 * getCellWidthInPixel() - getWidthVerBar()) / 2;
    }

    private int getCellWidthInPixel() {
        // Cell size in pixels is the display's cell dimension plus one.
        return fLogoDisplay.getCellDimension().width + 1;
    }

    private int getCellHeightInPixel() {
        return fLogoDisplay.getCellDimension().height + 1;
    }
}
