/*
 * Builds a font-colour preview for an options dialog: getPreview puts a bold 24-point SansSerif
 * "LOGO!" label, coloured with the stored colour, into a new panel, and stateChanged recolours
 * that label on colour-chooser events. Black is the default colour and FONT is the key.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

public class FontsPanel extends LogoPreviewPanel {
  
	/**
	 * Stays null until getPreview runs, so events arriving earlier change no label.
	 */
	private JLabel fBanner = null;
	private  BorderJPanel fBorderPanel = null;
  public static final String FONT = "Font";

	public Color getDefaultColor() {
	  return java.awt.Color.black;
	}

	public String getKey() {
	  String key = FONT;
	  return key; 
	}

	public javax.swing.JPanel getPreview() {
    BorderJPanel returnPanel = getBorderJPanel2();
    returnPanel.setTitle(Language.getString("dialog.options.color.preview", "Preview"));
    returnPanel.setLayout(new FlowLayout());
    returnPanel.setLayout(new BorderLayout());
		fBanner = new JLabel("LOGO!", JLabel.CENTER);
		fBanner.setForeground(getColor());
		fBanner.setOpaque(true);
		fBanner.setFont(new Font("SansSerif", Font.BOLD, 24));
		fPanel = new JPanel();
		fPanel.add(fBanner);
		fPanel.repaint();
		return fPanel;
	}


	public java.lang.String getPreviewName() {
		return Language.getString("dialog.options.color.fonts", "Fonts");
	}


	
	/** Handles state Change
	 */
	public void stateChanged (ChangeEvent e) {
	  Color color = null;

    if (e.getSource() instanceof LogoColorChooser) {
      LogoColorChooser chooser = (LogoColorChooser) e.getSource();
      color = chooser.getColor();
    }

		// Only this source is stored through setColor; a LogoColorChooser colour only recolours
		// the label, and any other source leaves color null for it.
		if (e.getSource() instanceof DefaultColorSelectionModel) {
		  color = ((DefaultColorSelectionModel) e.getSource()).getSelectedColor();
		  setColor(color);
		}
		
		if (fBanner != null) {
			fBanner.setForeground(color);
			fBanner.repaint();
		}
	
	}

}
