/*
 * Maps one configured UI zoom setting to fixed integer sizes, positions and other metrics for
 * screen elements. The setting is read once from LogoProperties under the key "zoomScale" and kept
 * in a static field. getScaleIntValue uses the ZoomScaleValueType to pick one private lookup
 * method and passes it that string. Each lookup recognises only the exact strings "100%", "125%"
 * and "150%" and returns a hand-set constant for that level. Nothing is computed from the
 * percentage, so adding a zoom level means editing every lookup method.
 */
package DE.allevel.ad.logo.util;

public class ZoomScaleUtil {
	/**
	 * Cached zoom string shared by every call; null means it has not been loaded yet. Once it
	 * holds a non-null value it is never read again, so a later change to the property is not seen
	 * by this class.
	 */
	private static String zoomScale = null;
	
	private static String getZoomScale() {
		// Loads lazily on first use and passes "100%" to getProperty as the fallback for a missing
		// key. If the lookup itself returns null, the field stays null and the read repeats on the
		// next call, while each helper treats null as 100%.
		if(zoomScale == null) {
			zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
		}
		
		return zoomScale;
	}
	
	
	/*
	 * return the scale int value or -1 if not the proper value for type
	 */
	public static int getScaleIntValue(ZoomScaleValueType valueType) {
		// Stays -1 for any type the switch does not list. Of the enum's constants, only
		// JRADIO_BUTTON_SIZE has no case, so requesting it returns -1.
		int value = -1;
		String curZoomScale = getZoomScale();
		
		// A switch on an enum throws NullPointerException when valueType is null, so callers must
		// pass a constant.
		switch (valueType) {
		case RASTER_SIZE:
			value = gerScaleRasterSize(curZoomScale);
			break;
		case LABEL_HEIGHT:
			value = getScaleLabelHeight(curZoomScale);
			break;
		case JTEXT_FIELD_HEIGHT:
		// Text fields and combo boxes share one height table, giving 21, 26 or 29.
		case JTEXT_COMOBOX_HEIGHT:
			value = getScaleTextFieldHeight(curZoomScale);
			break;
		case ENUM_BUTTON_HEIGHT:
			value = getScaleButtonHeight(curZoomScale);
			break;
		case SPINNER_SIZE:
			value = getScaleSpinnerHeight(curZoomScale);
			break;
		case RASTER_TITLE_LINE_Y_POSITION:
			value = getScaleTitleLineYPosition(curZoomScale);
			break;
		case TREE_ROW_HEIGHT:
			value = getScaleTreeRowHeight(curZoomScale);
			break;
		case TABLE_HEIGHT:
			value = getScaleTableCellHeight(curZoomScale);
			break;
		case PALETTE_TREE_TITLE_HEIGHT:
			value = getScalePaletteTreeTitleHeight(curZoomScale);
			break;
		case PALETTE_TREE_TITLE_SEP_HEIGHT:
			value = getScalePaletteTreeTitleSeparatorHeight(curZoomScale);
			break;
		case ENUM_MODE_TAB_HEIGHT:
			value= getScaleModeTableHeight(curZoomScale);
			break;
		case ENUM_MODE_TAB_LINE_Y2_POSITION:
			value= getScaleModeTabLineY2Position(curZoomScale);
			break;
		case ENUM_BOTTOM_STATUS_LINE_HEIGHT:
			value= getScaleBottomStatusLineHeight(curZoomScale);
			break;
		case JCHECK_BOX_HEIGHT:
			value= getScaleCheckBoxHeight(curZoomScale);
			break;
		case JCHECKBXO_BOX_SIZE:
			value= getScaleCheckBoxBoxSize(curZoomScale);
			break;
		case JRADIO_BUTTON_HIEGHT:
			value= getScaleRadioButtonHeight(curZoomScale);
			break;
		case SPINNER_TABLE_ROW_HEIGHT:
			value= getSpinnerTableRowHeight(curZoomScale);
			break;
		case JTOGGLE_BUTTON_HIEGHT:
			value= getJToggleButtonHeight(curZoomScale);
			break;
		case VIEW_SPLITE_PANE_UI_HEIGHT:
			value = getViewSplitPaneUIHeight(curZoomScale);
			break;
		case LOGODISPLAY_CELL_HEIGHT:
			value = getLogoDisplayCellHeight(curZoomScale);
			break;
		case LOGODISPLAY_WIDTH:
			value = getLogoDisplayWidth(curZoomScale);
			break;
		case LOGODISPLAY_CELL_WIDTH_ADD:
			value = getLogoDisplayCellADDWidth(curZoomScale);
			break;
		case LOGO_SCROLLBAR_WIDTH:
			value = getLogoScrollBarWidth(curZoomScale);
			break;
		case TOOLBAR_SEPARATOR_HEIGHT:
			value = getToolbarSeparatorHeight(curZoomScale);
			break;
		case TOOLBAR_SEPARATOR_WIDTH:
			value = getToolbarSeparatorWidth(curZoomScale);
			break;
		case EDITOR_TOOLBAR_SEPARATOR_HEIGHT:
			value = getEditorToolbarSeparatorHeight(curZoomScale);
			break;
		case EDITOR_TOOLBAR_SEPARATOR_WIDTH:
			value = getEditorToolbarSeparatorWidth(curZoomScale);
			break;
		case EDITOR_VIEW_DEFAULT_ZOOM:
			value = getEditorViewDefaultZoom(curZoomScale);
			break;
		case NETWORK_EDITOR_TOOLBAR_FONTSIZE:
			value = getNetworkEditorToolbarFontSize(curZoomScale);
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Every lookup below follows this pattern. The initial value is the 100% size, so null, "100%"
	 * and any other string, such as "175%" or "125 %", all give 24. Only exact, case-sensitive
	 * matches change it: "125%" gives 28 and "150%" gives 32.
	 */
	private static int gerScaleRasterSize(String curZoomScale) {
		int rasterSize = 24;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			rasterSize = 24;
		}
		else if("125%".equals(curZoomScale)) {
			rasterSize = 28;
		}
		else if("150%".equals(curZoomScale)) {
			rasterSize = 32;
		}
		
		return rasterSize;
	}
	
	private static int getScaleLabelHeight(String curZoomScale) {
		int labelHeight = 16;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			labelHeight = 16;
		}
		else if("125%".equals(curZoomScale)) {
			labelHeight = 20;
		}
		else if("150%".equals(curZoomScale)) {
			labelHeight = 24;
		}
		
		return labelHeight;
	}
	
	private static int getScaleTextFieldHeight(String curZoomScale) {
		int textFieldHeight = 21;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			textFieldHeight = 21;
		}
		else if("125%".equals(curZoomScale)) {
			textFieldHeight = 26;
		}
		else if("150%".equals(curZoomScale)) {
			textFieldHeight = 29;
		}
		
		return textFieldHeight;
	}
	
	/**
	 * Buttons, radio buttons and toggle buttons all use 22, 26 and 30, but in three separate
	 * methods, so changing one of them leaves the other two as they are.
	 */
	private static int getScaleButtonHeight(String curZoomScale) {
		int buttonHeight = 22;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			buttonHeight = 22;
		}
		else if("125%".equals(curZoomScale)) {
			buttonHeight = 26;
		}
		else if("150%".equals(curZoomScale)) {
			buttonHeight = 30;
		}
		
		return buttonHeight;
	}
	
	/**
	 * The steps are uneven: 19, then 25 (+6), then 27 (+2).
	 */
	private static int getScaleSpinnerHeight(String curZoomScale) {
		int spinnerHeight = 19;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			spinnerHeight = 19;
		}
		else if("125%".equals(curZoomScale)) {
			spinnerHeight = 25;
		}
		else if("150%".equals(curZoomScale)) {
			spinnerHeight = 27;
		}
		
		return spinnerHeight;
	}
	
	private static int getScaleTitleLineYPosition(String curZoomScale) {
		int lineYPosition = 13;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			lineYPosition = 13;
		}
		else if("125%".equals(curZoomScale)) {
			lineYPosition = 15;
		}
		else if("150%".equals(curZoomScale)) {
			lineYPosition = 19;
		}
		
		return lineYPosition;
	}
	
	
	/**
	 * Tree rows and table cells, in the next method, use the same values: 19, 27 and 34. At 150% a
	 * row is therefore about 1.8 times its 100% height, more than the 1.5 zoom factor.
	 */
	private static int getScaleTreeRowHeight(String curZoomScale) {
		int treeRowHeight = 19;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			treeRowHeight = 19;
		}
		else if("125%".equals(curZoomScale)) {
			treeRowHeight = 27;
		}
		else if("150%".equals(curZoomScale)) {
			treeRowHeight = 34;
		}
		
		return treeRowHeight;
	}
	
	private static int getScaleTableCellHeight(String curZoomScale) {
		int tableCellHeight = 19;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			tableCellHeight = 19;
		}
		else if("125%".equals(curZoomScale)) {
			tableCellHeight = 27;
		}
		else if("150%".equals(curZoomScale)) {
			tableCellHeight = 34;
		}
		
		return tableCellHeight;
	}
	
	
	private static int getScalePaletteTreeTitleHeight(String curZoomScale) {
		int paletteTreeTitleHeight = 22;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			paletteTreeTitleHeight = 22;
		}
		else if("125%".equals(curZoomScale)) {
			paletteTreeTitleHeight = 25;
		}
		else if("150%".equals(curZoomScale)) {
			paletteTreeTitleHeight = 28;
		}
		
		return paletteTreeTitleHeight;
	}
	
	/**
	 * At each zoom level this is 2 pixels less than the palette tree title height: 20 against 22,
	 * 23 against 25, and 26 against 28.
	 */
	private static int getScalePaletteTreeTitleSeparatorHeight(String curZoomScale) {
		int paletteTreeTitleSeparatorHeight = 20;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			paletteTreeTitleSeparatorHeight = 20;
		}
		else if("125%".equals(curZoomScale)) {
			paletteTreeTitleSeparatorHeight = 23;
		}
		else if("150%".equals(curZoomScale)) {
			paletteTreeTitleSeparatorHeight = 26;
		}
		
		return paletteTreeTitleSeparatorHeight;
	}

	
	
	/**
	 * Unlike most lookups, 125% keeps the 100% height of 20; only 150% raises it, to 24.
	 */
	private static int getScaleModeTableHeight(String curZoomScale) {
		int modeTabHeight = 20;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			modeTabHeight = 20;
		}
		else if("125%".equals(curZoomScale)) {
			modeTabHeight = 20;
		}
		else if("150%".equals(curZoomScale)) {
			modeTabHeight = 24;
		}
		
		return modeTabHeight;
	}
	
	/**
	 * At each level this sits one pixel below the mode tab height, 19 for 20 and 23 for 24.
	 * Editing only one of the two methods changes that one-pixel gap.
	 */
	private static int getScaleModeTabLineY2Position(String curZoomScale) {
		int tabLineY2Position = 19;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			tabLineY2Position = 19;
		}
		else if("125%".equals(curZoomScale)) {
			tabLineY2Position = 19;
		}
		else if("150%".equals(curZoomScale)) {
			tabLineY2Position = 23;
		}
		
		return tabLineY2Position;
	}
	
	
	/**
	 * Rises 21, 26, 30, the same 100% and 150% figures as the text field table but one more at
	 * 125%.
	 */
	private static int getScaleBottomStatusLineHeight(String curZoomScale) {
		int statusLineHeight = 21;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			statusLineHeight = 21;
		}
		else if("125%".equals(curZoomScale)) {
			statusLineHeight = 26;
		}
		else if("150%".equals(curZoomScale)) {
			statusLineHeight = 30;
		}
		
		return statusLineHeight;
	}
	
	private static int getScaleCheckBoxHeight(String curZoomScale) {
		int checkBoxHeight = 16;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			checkBoxHeight = 16;
		}
		else if("125%".equals(curZoomScale)) {
			checkBoxHeight = 21;
		}
		else if("150%".equals(curZoomScale)) {
			checkBoxHeight = 27;
		}
		
		return checkBoxHeight;
	}
	/**
	 * The box grows by only one pixel per level (13, 14, 15), while the check box height from
	 * getScaleCheckBoxHeight goes 16, 21, 27.
	 */
	private static int getScaleCheckBoxBoxSize(String curZoomScale) {
		int boxSize = 13;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			boxSize = 13;
		}
		else if("125%".equals(curZoomScale)) {
			boxSize = 14;
		}
		else if("150%".equals(curZoomScale)) {
			boxSize = 15;
		}
		
		return boxSize;
	}
	
	private static int getScaleRadioButtonHeight(String curZoomScale) {
		int buttonHeight = 22;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			buttonHeight = 22;
		}
		else if("125%".equals(curZoomScale)) {
			buttonHeight = 26;
		}
		else if("150%".equals(curZoomScale)) {
			buttonHeight = 30;
		}
		
		return buttonHeight;
	}
	
	/**
	 * Starts at the button height of 22 but reaches 28 at 125%, not 26, and then only 30 at 150%.
	 */
	private static int getSpinnerTableRowHeight(String curZoomScale) {
		int rowHeight = 22;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			rowHeight = 22;
		}
		else if("125%".equals(curZoomScale)) {
			rowHeight = 28;
		}
		else if("150%".equals(curZoomScale)) {
			rowHeight = 30;
		}
		
		return rowHeight;
	}
	
	private static int getJToggleButtonHeight(String curZoomScale) {
		int buttonHeight = 22;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			buttonHeight = 22;
		}
		else if("125%".equals(curZoomScale)) {
			buttonHeight = 26;
		}
		else if("150%".equals(curZoomScale)) {
			buttonHeight = 30;
		}
		
		return buttonHeight;
	}
	
	
	/**
	 * The width is 480 at 100%. The values 624 and 768 are 1.3 and 1.6 times that, not 1.25 and
	 * 1.5.
	 */
	private static int getLogoDisplayWidth(String curZoomScale) {
		int width = 480;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			width = 480;
		}
		else if("125%".equals(curZoomScale)) {
			width = 624;
		}
		else if("150%".equals(curZoomScale)) {
			width = 768;
		}
		
		return width;
	}
	
	/**
	 * Scales exactly by the zoom factor: 32 × 1.25 = 40 and 32 × 1.5 = 48.
	 */
	private static int getLogoDisplayCellHeight(String curZoomScale) {
		int height = 32;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			height = 32;
		}
		else if("125%".equals(curZoomScale)) {
			height = 40;
		}
		else if("150%".equals(curZoomScale)) {
			height = 48;
		}
		
		return height;
	}
	
	/**
	 * Returns 0 at 100% and 2 or 4 otherwise, so adding the result to a width leaves the 100%
	 * layout unchanged.
	 */
	private static int getLogoDisplayCellADDWidth(String curZoomScale) {
		int addWidth = 0;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			addWidth = 0;
		}
		else if("125%".equals(curZoomScale)) {
			addWidth = 2;
		}
		else if("150%".equals(curZoomScale)) {
			addWidth = 4;
		}
		
		return addWidth;
	}
	
	/**
	 * Exactly proportional: 16, 20 (16 × 1.25) and 24 (16 × 1.5).
	 */
	private static int getLogoScrollBarWidth(String curZoomScale) {
		int width = 16;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			width = 16;
		}
		else if("125%".equals(curZoomScale)) {
			width = 20;
		}
		else if("150%".equals(curZoomScale)) {
			width = 24;
		}
		
		return width;
	}
	
	
	/**
	 * Grows by 4 per level: 4, 8, 12. The matching height below grows by 18 per level: 20, 38, 56.
	 */
	private static int getToolbarSeparatorWidth(String curZoomScale) {
		int width = 4;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			width = 4;
		}
		else if("125%".equals(curZoomScale)) {
			width = 8;
		}
		else if("150%".equals(curZoomScale)) {
			width = 12;
		}
		
		return width;
	}
	
	private static int getToolbarSeparatorHeight(String curZoomScale) {
		int height = 20;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			height = 20;
		}
		else if("125%".equals(curZoomScale)) {
			height = 38;
		}
		else if("150%".equals(curZoomScale)) {
			height = 56;
		}
		
		return height;
	}
	
	
	/**
	 * The editor separators use their own figures, widths 6, 8, 10 and heights 18, 32, 48, which
	 * are separate from the general toolbar separator values above.
	 */
	private static int getEditorToolbarSeparatorWidth(String curZoomScale) {
		int width = 6;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			width = 6;
		}
		else if("125%".equals(curZoomScale)) {
			width = 8;
		}
		else if("150%".equals(curZoomScale)) {
			width = 10;
		}
		
		return width;
	}
	
	private static int getEditorToolbarSeparatorHeight(String curZoomScale) {
		int height = 18;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			height = 18;
		}
		else if("125%".equals(curZoomScale)) {
			height = 32;
		}
		else if("150%".equals(curZoomScale)) {
			height = 48;
		}
		
		return height;
	}
	
	/**
	 * Returns a zoom amount rather than a pixel size. The 125% setting maps to 150 and the 150%
	 * setting maps to 200, double the 100% value.
	 */
	private static int getEditorViewDefaultZoom(String curZoomScale) {
		int zoom = 100;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			zoom = 100;
		}
		else if("125%".equals(curZoomScale)) {
			zoom = 150;
		}
		else if("150%".equals(curZoomScale)) {
			zoom = 200;
		}
		
		return zoom;
	}
	
	
	/**
	 * Grows by 5 per level: 7, 12, 17.
	 */
	private static int getViewSplitPaneUIHeight(String curZoomScale) {
		int height = 7;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			height = 7;
		}
		else if("125%".equals(curZoomScale)) {
			height = 12;
		}
		else if("150%".equals(curZoomScale)) {
			height = 17;
		}
		
		return height;
	}
	
	
	/**
	 * Returns a font size: 12, 18 or 23. That is 1.5 times and about 1.9 times the 100% size.
	 */
	private static int getNetworkEditorToolbarFontSize(String curZoomScale) {
		int size = 12;
		if(curZoomScale == null || "100%".equals(curZoomScale)) {
			size = 12;
		}
		else if("125%".equals(curZoomScale)) {
			size = 18;
		}
		else if("150%".equals(curZoomScale)) {
			size = 23;
		}
		
		return size;
	}
	
	
	/**
	 * Selects which metric getScaleIntValue returns. The switch matches by constant and does not
	 * use their order, but each new constant needs its own case there or it returns -1.
	 */
	public enum ZoomScaleValueType {
		 RASTER_SIZE,
		 TABLE_HEIGHT,
		 TREE_ROW_HEIGHT,
		 SPINNER_SIZE,
		 JTEXT_FIELD_HEIGHT,
		 JTEXT_COMOBOX_HEIGHT,
		 ENUM_BUTTON_HEIGHT,
		 LABEL_HEIGHT,
		 RASTER_TITLE_LINE_Y_POSITION,
		 PALETTE_TREE_TITLE_HEIGHT,
		 PALETTE_TREE_TITLE_SEP_HEIGHT, 
		 ENUM_MODE_TAB_HEIGHT, 
		 ENUM_MODE_TAB_LINE_Y2_POSITION,
		 ENUM_BOTTOM_STATUS_LINE_HEIGHT,
		 JCHECK_BOX_HEIGHT,
		 JCHECKBXO_BOX_SIZE,
		 JRADIO_BUTTON_HIEGHT,
		 /**
		  * No case in getScaleIntValue handles this constant, so it falls to the default branch
		  * and gets -1.
		  */
		 JRADIO_BUTTON_SIZE,
		 SPINNER_TABLE_ROW_HEIGHT, 
		 JTOGGLE_BUTTON_HIEGHT,
		 LOGODISPLAY_CELL_HEIGHT,
		 LOGODISPLAY_CELL_WIDTH_ADD,
		 LOGODISPLAY_WIDTH,
		 LOGO_SCROLLBAR_WIDTH,
		 TOOLBAR_SEPARATOR_HEIGHT , 
		 TOOLBAR_SEPARATOR_WIDTH,
		 EDITOR_TOOLBAR_SEPARATOR_HEIGHT , 
		 EDITOR_TOOLBAR_SEPARATOR_WIDTH,
		 EDITOR_VIEW_DEFAULT_ZOOM,
		 VIEW_SPLITE_PANE_UI_HEIGHT,
		 NETWORK_EDITOR_TOOLBAR_FONTSIZE
	}
}
