/*
 * Shared measures and colors for the raster layout components, which either implement this
 * interface or refer to it by name. Interface fields are implicitly public, static and final. The
 * zoom-dependent sizes are computed once from ZoomScaleUtil when the interface is first
 * initialized, so they do not change afterwards. Fixed pixel values and colors sit beside the
 * scaled ones.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.ZoomScaleUtil.ZoomScaleValueType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

public interface RasterConstants {

	/**
	 * Values for orientation (0, 1) and alignment (10, 11).
	 */
	final int VERTICAL = 0;
	final int HORIZONTAL = 1;
	final int ALIGNMENT_LEFT = 10;
	final int ALIGNMENT_RIGHT = 11;
	final int OFFSET_LABEL_RIGHT = 2;
	final int GROUP_GAP = 12;
	final int TITLE_LINE_GAP = 4;

	/**
	 * Both gaps are subtracted from RASTER_SIZE to size the title line panel: 1 + 5 = 6 pixels go
	 * to gaps.
	 */
	final int TITLE_TOP_GAP = 1;
	final int TITLE_BOTTOM_GAP = 5;
	final int TITLE_LINE_THICKNESS = 1;
	final Color TITLE_COLOR = Color.black;
	/**
	 * Default rule color for the heading panel.
	 */
	final Color TITLE_LINE_COLOR = Color.gray;

	// Base Measure Vertical
	final int RASTER_SIZE = ZoomScaleUtil
			.getScaleIntValue(ZoomScaleValueType.RASTER_SIZE);

	// Base Measure Horizontal
	final int RASTER_INDENT = 12;

	/**
	 * Also returned as the fixed row height of RasterJTable and used for its header height.
	 */
	final int TABLE_HEIGHT = ZoomScaleUtil
			.getScaleIntValue(ZoomScaleValueType.TABLE_HEIGHT);
	/**
	 * Two pixels taller than TABLE_HEIGHT.
	 */
	final int TABLE_HEIGHT_CONTABLE = TABLE_HEIGHT + 2;

	final int TREE_ROW_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.TREE_ROW_HEIGHT);
	final int RASTER_GAP = 4;
	final int JTEXT_FIELD_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JTEXT_FIELD_HEIGHT);
	final int JTEXT_COMOBOX_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JTEXT_COMOBOX_HEIGHT);
	final int JCHECK_BOX_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JCHECK_BOX_HEIGHT);
	final int JCHECKBOX_BOX_SIZE = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JCHECKBXO_BOX_SIZE);
	final int SPINNER_SIZE = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.SPINNER_SIZE);
	/**
	 * Width is fixed at 120 and only the height scales; the numeric variant below is 48 wide.
	 */
	final Dimension JSPINNER_SIZE = new Dimension(120, SPINNER_SIZE);
	final Dimension JSPINNER_NUMERIC_SIZE = new Dimension(48, SPINNER_SIZE);
	/**
	 * Reads the same scale value as TABLE_HEIGHT, so the two are always equal.
	 */
	final int RASTER_TABLE_CELL_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.TABLE_HEIGHT);

	// Button

	final int BUTTON_LEFT_MARGIN = -2;

	final int BUTTON_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.ENUM_BUTTON_HEIGHT);
	final int BUTTON_WIDHT_OFFSET = 1;

	// Colors

	final Color RASTER_GROUP_BACKGROUND = new Color(204, 204, 204);
	/**
	 * A fixed 12-point font, not scaled by zoom.
	 */
	final Font LABEL_FONT = new Font("Arial unicode", Font.PLAIN, 12);
	final int LABEL_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.LABEL_HEIGHT);
	/**
	 * The fallback background: the panels' setBackground overrides turn any color other than
	 * RASTER_GROUP_BACKGROUND into this one.
	 */
	final Color RASTER_COMPONENT_BACKGROUND = new Color(226, 226, 226); //TitlePanle background,host panle background ,compenent dont have a color background
	final Color RASTER_CONTROL_BACKGROUND = new Color(175, 175, 175);
	final Color RASTER_TABLE_BACKGROUND = new Color(240, 240, 240);


	/**
	 * Vertical offset at which the heading rule is painted inside its border panel.
	 */
	final int TITLE_LINE_Y_POSITION = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.RASTER_TITLE_LINE_Y_POSITION);

	final int JRADIO_BUTTON_HIEGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JRADIO_BUTTON_HIEGHT);

	final int SPINNER_TABLE_ROW_HEIGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.SPINNER_TABLE_ROW_HEIGHT);
	final int JTOGGLE_BUTTON_HIEGHT = ZoomScaleUtil.getScaleIntValue(ZoomScaleValueType.JTOGGLE_BUTTON_HIEGHT);
}
