package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A <code>DisplayCellRenderer</code> for the Bar Display Element.
 * @see BarDisplayElement
 *
 */
public class BarDisplayCellRenderer extends JPanel implements DisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	/** Border used when the cell has no focus.*/
	protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);
	
	/** Bar Display Element*/
	protected BarDisplayElement fBarDispElement;

    /** LogoDisplay info*/
	protected LogoDisplay fLogoDisplay;

	/** bar images of the two directions, loaded lazily.*/
	private transient Image fBarImg = null;
	private transient Image fBarImgVer = null;

	/**
	 * Children are laid out with BorderLayout, but the bar itself is drawn directly in
	 * paintComponent.
	 */
	public BarDisplayCellRenderer() {
		super();
		setLayout(new BorderLayout());
	}

    @Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (fBarDispElement == null) {
			return;
		}
		
		// Direction 1 is a vertical bar and any other value is horizontal. A vertical bar grows
		// upward from the bottom: it starts at y = full length minus current length.
		if (fBarDispElement.getDirection() == 1) {
			// for vertical Bar
			g.drawImage(getImage(),
						calculateXOffsetVerBar(),
						getFullLength() - calculateCurrentLength(),
						getWidthVerBar(),
						calculateCurrentLength(),
						this);
			
			// The vertical outline spans the whole component height, whatever the current value.
			g.drawRect(calculateXOffsetVerBar(),
					   0,
					   getWidthVerBar(),
					   this.getSize().height - 1);
			
		} else {
			// for horizontal Bar
			g.drawImage(getImage(), 
					    0,
					    calculateYOffsetHorBar(),
					    calculateCurrentLength(),
					    getWidthHorBar(),
					    this);
			
			g.drawRect(0,
					   calculateYOffsetHorBar(),
					   this.getSize().width - 1,
					   getWidthHorBar() - 1);
		}
	}

	/**
	 * Get the bar image. have to called after check whether bar display element is null.
	 * 
	 * @return bar image
	 */
	private Image getImage() {

		// One image per direction is loaded on first use and reused after that, since this
		// renderer paints the bars of both directions.
		if (fBarDispElement.getDirection() == 1) {
			if (fBarImgVer == null) {
				fBarImgVer = ImageScaleUtil.getInstance().getScaleImage("bar_v.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
			}
			return fBarImgVer;
		}
		if (fBarImg == null) {
			fBarImg = ImageScaleUtil.getInstance().getScaleImage("bar_h.gif",
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
		}
		
		return fBarImg;
	}
	

    @Override
	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object element,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// Other element types leave the previous element and display in place, and the same panel
		// is still returned.
		if (element instanceof BarDisplayElement) {
			fBarDispElement = (BarDisplayElement) element;
			fLogoDisplay = display;
            setBackground(fLogoDisplay.getSimulationColor());
		}
		return this;
	}
	
	/**
	 * Get current values of bar display element.
	 * 
	 * @return current values
	 */
	protected int getCurrentValue() {
		// TimeUnit values use their referenced value. Any other value is parsed from its text, so
		// non-integer text throws NumberFormatException.
		if (fBarDispElement.getParameterItem().getValue() instanceof TimeUnit) {
			return ((TimeUnit)fBarDispElement.getParameterItem().getValue()).getReferencedValue();
		} else {
			return Integer.parseInt(fBarDispElement.getParameterItem().getValue().toString());
		}	
	}
	
	/**
	 * Calculate the current length for bar symbol to be drawn.
	 * 
	 * @return current length
	 */
	private int calculateCurrentLength() {
		// Equal bounds give an empty bar instead of a division by zero.
		if (fBarDispElement.getMaxValue() == fBarDispElement.getMinValue()) {
			return 0;
		}
		
		// Multiplying before dividing keeps integer precision. For example, min 0, max 100, value
		// 50 and full length 80 give 40. Values outside min..max give a length below 0 or past the
		// full length.
		return ((getCurrentValue() - fBarDispElement.getMinValue()) * getFullLength()) /
			(fBarDispElement.getMaxValue() - fBarDispElement.getMinValue());
	}
	
	/**
	 * Get the full length in Pixel for bar symbol.
	 *  
	 * @return the full length
	 */
	private int getFullLength() {
		if (fBarDispElement.getDirection() == 1) {
			// Length is counted in cells: vertical bars use the cell height, horizontal bars the
			// cell width.
			return fBarDispElement.getLength() * getCellHeightInPixel();
		} else {
			return fBarDispElement.getLength() * getCellWidthInPixel();
		}
	}

	/**
	 * Get the width of horizontal bar symbol.
	 * 
	 * @return width of horizontal bar 
	 */
	private int getWidthHorBar() {
		// This leaves a one-pixel margin on each side. For example, cell height 16 gives a bar
		// width of 14 and an offset of 1.
		return (getCellHeightInPixel() - 2);
	}
	
	/**
	 * Calculate the y out set of horizontal bar symbol to be drawn.
	 * 
	 * @return the y out set 
	 */
	private int calculateYOffsetHorBar() {
		return (getCellHeightInPixel() - getWidthHorBar()) / 2;
	}

	/**
	 * Get the width of vertical bar symbol.
	 * 
	 * @return width of vertical bar symbol
	 */
	private int getWidthVerBar() {
		// The width is fixed in pixels and does not follow the cell size.
		return 27;
	}
	
	/**
	 * Calculate the x out set of vertical bar symbol to be drawn.
	 * 
	 * @return X out set
	 */
	private int calculateXOffsetVerBar() {
		// The bar is centred over two cells, matching the fixed width 2 the settings panel uses
		// for vertical bars. For example, cell width 20 gives (40 - 27) / 2 = 6.
		return (getCellWidthInPixel() * 2 - getWidthVerBar()) / 2;
	}

	/**
	 * Get the cell width in pixel.
	 * 
	 * @return cell width in pixel
	 */
	private int getCellWidthInPixel() {
		// Adds one pixel to the reported cell size; all bar geometry uses this pitch.
		return fLogoDisplay.getCellDimension().width + 1;
	}
	
	/**
	 * Get the cell height in pixel.
	 * 
	 * @return cell height in pixel
	 */
	private int getCellHeightInPixel() {
		return fLogoDisplay.getCellDimension().height + 1;
	}
	
}
