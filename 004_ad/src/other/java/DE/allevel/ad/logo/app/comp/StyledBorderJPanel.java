package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.border.TitledBorder;

import sun.swing.SwingUtilities2;

/**
 * JPanel that has TitledBorder with a line drawn beside the title.
 */
public class StyledBorderJPanel extends BorderJPanel {
	private StyledBorder fNetStyleBorder;

	private boolean isPaintBorder = true;
	
	/**
	 * Shared by all instances; also readable from outside the class.
	 */
	public final static Font TITLE_FONT = new Font("Arial unicode", Font.BOLD, 12);
	
	private static final int DEF_NETSTYLE_BORDER_THICKNESS = 1;
	
	private static final Color DEF_NETSTYLE_COLOR = Color.GRAY;
	
	private static final Color DEF_TITLE_COLOR = Color.BLACK;

	/**
	 * Gap in px between the end of the title and the start of the line.
	 */
	private static final int DEF_DISTANCE_BETWEEN_TITLE_AND_BORDER = 6;

	/**
	 * The constructor.
	 *
	 * @param isPaintBorder True if Border is to be painted.
	 */
	public StyledBorderJPanel(boolean isPaintBorder) {
		super();
		setLayout(new FlowLayout());
		this.isPaintBorder = isPaintBorder;
		init();
	}

	/**
	 * The constructor with the layout management.
	 *
	 * @param layout - specified the LayoutManager
	 */
	public StyledBorderJPanel(LayoutManager layout) {
		// Delegates first, so the FlowLayout set there is replaced by the given layout.
		this(true);		
		setLayout(layout);
	}

	/**
	 * The constructor with the layout management.
	 *
	 * @param layout - specified the LayoutManager
	 * @param isPaintBorder - specifies if Border is to be painted
	 */
	public StyledBorderJPanel(LayoutManager layout, boolean isPaintBorder) {
		this(isPaintBorder);		
		setLayout(layout);
	}

	/**
	 * The constructor without layout manager.
	 * When a JPanel without titled border is considered,
	 * it doesn't paint the border anyway. 
	 */
	public StyledBorderJPanel() {
		// Without a titled border in use, no line is painted.
		this(false);
	}
	
	/** A help function to init the specific border.*/
	private void init() {
		// Thickness 0 makes the top inset 0 and the painted bar 0px high, so nothing shows.
		int borderThickness = (isPaintBorder) ? 1 : 0;
		// titledBorder is inherited from BorderJPanel; this border draws the line beside its
		// title.
		fNetStyleBorder = new StyledBorder(borderThickness, DEF_NETSTYLE_COLOR, titledBorder);
		titledBorder.setBorder(fNetStyleBorder);
		// ABOVE_TOP puts the title above the border, on the same row as the line.
		titledBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
		titledBorder.setTitleColor(DEF_TITLE_COLOR);
		titledBorder.setTitleFont(TITLE_FONT);
	}
	
	/**
	 * Sets the color of the specific border.
	 * @param color - the border color.
	 */
	public void setBorderColor(Color color) {
		fNetStyleBorder.setColor(color);
	}
	
	/**
	 * Sets the thickness of the specific border.
	 * @param thickness - the border thickness in px
	 */
	public void setBorderThickness(int thickness) {
		fNetStyleBorder.setThickness(thickness);
	}

	/**
	 * Border that draws a line beside the title of the assigned TitledBorder.
	 */
	public static class StyledBorder extends AbstractBorder {
		// Border thickness in px
		private int fThickness;
		
		// Border color
		private Color fColor;
		
		// TitledBorder to which this border is assigned
		private TitledBorder fTitledBorder;
		
		private static final int OFFSET_SIZE = 5;
		
		public StyledBorder(int thickness, Color color, TitledBorder titledBorder) {
			fThickness = thickness;
			fColor = color;
			fTitledBorder = titledBorder;
		}

		/**
		 * Sets the color of the border.
		 * @param color - the border color.
		 */
		public void setColor(Color color) {
			fColor = color;
		}
		
		/**
		 * Sets the thickness of the border.
		 * @param thickness - the border thickness in px
		 */
		public void setThickness(int thickness) {
			fThickness = thickness;
		}
		
		/**
		 * Returns the insets of this border.
		 * The top inset is set to the border's thickness.
		 * @param c - the component for which this border insets value applies
		 * @return the border insets
		 */
		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}
		
		/**
		 * Reinitializes the insets parameter with this border's current insets. 
		 * The top inset is set to the border's thickness.
		 * @param c - the component for which this border insets value applies
		 * @param insets - the Insets object to be reinitialized
		 * @return the reinitialized insets parameter
		 */
		public Insets getBorderInsets(Component c, Insets insets) {
			// Only the top inset is used; left, bottom and right stay 0.
			insets.top = fThickness;
			return insets;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			String title = fTitledBorder.getTitle();
			// With no title there is nothing to align the line to, so nothing is drawn.
			if (title == null || title.equals("")) {
				return;
			}
			
			Color oldColor = g.getColor();
			g.setColor(fColor);	
			
			JComponent jc = (c instanceof JComponent) ? (JComponent)c : null;
			FontMetrics fontMetrics = SwingUtilities2.getFontMetrics(jc, g);
			int stringWidth = SwingUtilities2.stringWidth(jc, fontMetrics, title);

			Insets insets = getBorderInsets(c);
			// The bar starts after the title plus both gaps. A title 40px wide at x=0 gives a
			// start at 40+5+6 = 51. Its width is the full component width, so it runs past the
			// right edge.
			x += stringWidth + OFFSET_SIZE;			
			
			// y - 5 lifts the bar into the title row; its height is the thickness.
			g.fillRect(x + DEF_DISTANCE_BETWEEN_TITLE_AND_BORDER, y - OFFSET_SIZE, width, insets.top);			
			
			g.setColor(oldColor);
		}
	}
}
