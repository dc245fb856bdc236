package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The DefaultDisplayCellRenderer is a panel extend from JLabel, which implements the interface method
 * <code>getDisplayCellRendererComponent</code> which prepare the text contained in the DisplayElement which
 * contained in a cell for display.
 * 
 *
 */
public class DefaultDisplayCellRenderer extends JLabel implements DisplayCellRenderer {


	private static final long serialVersionUID = 1L;

	/** Default background */
	protected Color fDefaultBackground = Global.LOGO_DISPLAY_COLOR_DEFAULT_LOGO7;

	/** Default font */
	protected Font fDefaultFont;
	
	/** Border used when the cell has no focus.**/
	protected Border fNoFocusBorder = new EmptyBorder(0, 0, 0, 0);


	/**
	 * Construct a Default Display Cell Renderer.
	 */
	public DefaultDisplayCellRenderer() {
		// The base font is captured once, so fonts derived on each render do not compound.
		fDefaultFont = this.getFont();

		this.setVerticalTextPosition(SwingConstants.BOTTOM);
	}

	
    @Override
	public Component getDisplayCellRendererComponent(
			LogoDisplay display,
            Object displayElement,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int col) {
    	
    	/* Step 1: prepare text in the displayElement for display */
    	String text = null;
    	// A null element renders as empty text, and empty text keeps whatever font the previous
    	// call set.
    	if (displayElement == null) {
    		text = "";
    	} else {
    	    text = displayElement.toString();
    	}
        setText(text);

        // Elements spanning several cells widen the font size limit. For example, cell 12x16 at
        // width 1 gives min(12, 10.8) = 10.8.
        int cellWidth = 1;
		if (displayElement instanceof DisplayElement) {
	        cellWidth = ((DisplayElement) displayElement).getWidth();
		}
        
    	/* Step 2: prepare font for display */
        float fontSize = Math.min(display.getCellDimension().height * 3 / 4f,
        		cellWidth * display.getCellDimension().width * 0.9f);	
    	// Sizes below the 150% threshold fall back to the scale font size.
    	if (fontSize < FontScaleUtil.getFontSize150()) {
        	fontSize = FontScaleUtil.getScaleFontSize();
    	}
    	// The size is truncated to whole points.
    	Font font = fDefaultFont.deriveFont(Font.PLAIN, (int)fontSize);
        if (text.length() > 0) {
        	// set plain font
        	this.setFont(font);
        }

        
    	/* Step 3: prepare foreground and background */ 
        if (isSelected) {
        	// Selection colours come from the look and feel's Tree keys.
        	super.setForeground(UIManager.getColor("Tree.selectionForeground"));
            super.setBackground(UIManager.getColor("Tree.selectionBackground"));
        } else {
        	super.setForeground(UIManager.getColor("Tree.textForeground"));
        	
        	/* 2nd screen contains "2nd screen label" has to be distinguished by another background*/
        	if (display.getModel().isNextScreen(col)){
                super.setBackground(Global.LOGO_DISPLAY_COLOR_SCREEN_2);
        	} else {
                super.setBackground(fDefaultBackground);
        	}
        }

		// center horizontally
		this.setHorizontalAlignment(SwingConstants.CENTER);

		// set background "solid"(not transparent)
		this.setOpaque(true);
		
		// set Border
		if (hasFocus) {
			// The focus border is supplied by the display.
			this.setBorder(display.getFocusBorder());
		} else {
			this.setBorder(fNoFocusBorder);
		}
		
        // The same instance is returned on every call, so every property must be reset here rather
        // than carried over.
        return this;
    }

    public Color getDefaultBackground() {
		return fDefaultBackground;
	}

	public void setDefaultBackground(Color defaultBackground) {
		fDefaultBackground = defaultBackground;
	}
}
