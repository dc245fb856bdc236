package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.ColorMap;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * This class offers a ListCellRenderer for color keys. Each entry shows a
 * preview of the color and its name. In addition a pseudo color entry for
 * additional colors is displayed without a color preview.
 */
public class ColorRenderer extends JPanel implements ListCellRenderer {
	
	/** Value of pseudo color - ADDITIONAL_COLORS, used to replace usual names */
	public static final String ADDITIONAL_COLORS = "additionalColors";
	
	/** Panel field to display the selected color */
	protected JPanel fColorPreviewPanel;
	/** Label field to display the name of the displayed color */
	public JLabel fColorNameLabel;
	
	/**
	 * Constructor for ColorRenderer
	 */
	public ColorRenderer() {
		// One panel is reused for every cell, so each call has to set every property it touches.
		this.setLayout(new BorderLayout());
		
		fColorPreviewPanel = new JPanel(null);
		fColorPreviewPanel.setPreferredSize(new Dimension(
			RasterConstants.RASTER_SIZE,
			RasterConstants.JTEXT_COMOBOX_HEIGHT));
			
		fColorNameLabel = new JLabel();
		
		LeftHorizontalRasterPanel hp = new LeftHorizontalRasterPanel();
		hp.setOpaque(false); 		
		hp.add(fColorPreviewPanel);
		hp.addHorizontalRasterGap();
		hp.add(fColorNameLabel);
		
		this.add(hp, BorderLayout.CENTER);
	}
	
	/**
	 * This method returns the correct name for a special color.
	 */
	public String getColorName(String aColorkey) {
		// The pseudo entry is checked first, and user-defined keys share one label. Any other key
		// is its own lookup default, so an untranslated key shows as itself.
		if (aColorkey.equals(ADDITIONAL_COLORS))
			return Language.getString("color.additionalColors", "Additional colors...");
		if (ColorMap.isUserdefinedColor(aColorkey))
			return Language.getString("color.userDefined", "Userdefined color");
		// if in language file, use translation
		return Language.getString(aColorkey,aColorkey);
	}		
	
	/**
	 * This method does the layout for the renderer.
	 */
	public Component getListCellRendererComponent(
		JList list,
		Object aColor,
		int index,
		boolean isSelected,
		boolean hasFocus)
	{		
	// we get the colorKey and transform it to an color
		String colorKey = (String) aColor;
		// List values have to be String colour keys. Any other type throws ClassCastException at
		// the cast above.
		Color selectedColor = ColorMap.color(colorKey);
		fColorPreviewPanel.setForeground(selectedColor);
		// The swatch keeps its own colour whether or not the row is selected. Only the pseudo
		// entry hides it.
		fColorPreviewPanel.setBackground(selectedColor);
		fColorPreviewPanel.setVisible(!(colorKey.equals(ADDITIONAL_COLORS)));
		
		// now we look for the correct name.
		String farbName = getColorName(colorKey);
		fColorNameLabel.setText(farbName);
		
		//return a component with correct colors
		Color colorSelectionBackground =
			(Color)UIManager.get("List.selectionBackground");
		Color colorSelectionForeground =
			(Color)UIManager.get("List.selectionForeground");
		
		if (isSelected) {
			setBackground(colorSelectionBackground);
			setForeground(list.getSelectionForeground());
			fColorNameLabel.setBackground(colorSelectionBackground);
			fColorNameLabel.setForeground(colorSelectionForeground);
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			fColorNameLabel.setBackground(list.getBackground());
			fColorNameLabel.setForeground(list.getForeground());
		}

		return this;
	}

	public void paintComponent(Graphics g){
		// The renderer is reconfigured for each cell without a layout pass, so validate lays it
		// out with the new text and visibility before painting.
		validate();
		super.paintComponent(g);
	}


}
