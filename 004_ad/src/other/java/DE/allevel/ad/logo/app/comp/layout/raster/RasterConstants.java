/*
 * Collects shared pixel sizes, colors, fonts and layout codes for the raster layout. Classes read
 * them by implementing the interface, as RasterFlowLayout does, or by naming it.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public interface RasterConstants
{
	/**
	 * Direction codes compared with a layout rule's getDirection; the alignment codes below use
	 * separate values (10, 11).
	 */
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	public static final int ALIGNMENT_LEFT = 10;
	public static final int ALIGNMENT_RIGHT = 11;

	/**
	 * Pixels a JLabel gets beyond its preferred width for its border; right-aligned labels in a
	 * column are also shifted left by this amount.
	 */
	public static final int OFFSET_LABEL_RIGHT = 2;

	public static final int GROUP_GAP = 12;		//px
	
	public static final int TITLE_LINE_GAP = 4;
	public static final int TITLE_TOP_GAP = 1;
	public static final int TITLE_BOTTOM_GAP = 5;
	public static final int TITLE_LINE_THICKNESS = 1;
	public static final Color TITLE_COLOR = Color.black;
	public static final Color TITLE_LINE_COLOR = Color.gray;
	public static final Font TITLE_FONT = new Font("Arial unicode", Font.BOLD, 12);
	
	public static final int RASTER_SIZE = 24;		//px
	public static final int RASTER_INDENT = 12;		//px
	public static final int TABLE_HEIGHT = 19;		//px
	/**
	 * Two pixels taller than TABLE_HEIGHT, so 21.
	 */
	public static final int TABLE_HEIGHT_CONTABLE = TABLE_HEIGHT + 2;		//px
	public static final int TREE_ROW_HEIGHT = TABLE_HEIGHT;		//px
	public static final int RASTER_GAP = 4; 			//px
	public static final int JTEXT_FIELD_HEIGHT = 20; //px
	public static final int JTEXT_COMOBOX_HEIGHT = JTEXT_FIELD_HEIGHT; //px
	/**
	 * Width 120, with the height tied to JTEXT_FIELD_HEIGHT (20).
	 */
	public static final Dimension JCHECK_BOX_SIZE = new Dimension(120, JTEXT_FIELD_HEIGHT);
	
	public static final Dimension JSPINNER_SIZE = new Dimension(120, 19); //px
	public static final Dimension JSPINNER_NUMERIC_SIZE = new Dimension(48, 19); //px
	
	
	public static final int RASTER_TABLE_CELL_HEIGHT = TABLE_HEIGHT;		//px
	/**
	 * Negative left inset that the flow layout sets on every AbstractButton.
	 */
	public static final int BUTTON_LEFT_MARGIN = -2;
	public static final int BUTTON_HEIGHT = 22;
	public static final int BUTTON_WIDHT_OFFSET = 1;
	/**
	 * The only color the title panels' setBackground keeps; any other request becomes
	 * RASTER_COMPONENT_BACKGROUND.
	 */
	public static final Color RASTER_GROUP_BACKGROUND = new Color(204, 204, 204);
	public static final Font LABEL_FONT = new Font("Arial unicode", Font.PLAIN, 12);
	public static final int LABEL_HEIGHT = 16;
	public static final Color RASTER_COMPONENT_BACKGROUND = new Color(226, 226, 226);
	public static final Color RASTER_CONTROL_BACKGROUND = new Color(175, 175, 175); 
	public static final Color RASTER_TABLE_BACKGROUND = new Color(240, 240, 240); 
	
}
