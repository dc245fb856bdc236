/*
 * Shows a warning icon beside a read-only text area. The area wraps the given message by word at
 * the given preferred size, and uses the panel's own background so the text reads as part of the
 * panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * 警告面板。
 */
public class WarningPanel extends LeftHorizontalRasterPanel {

	private static final long serialVersionUID = 1L;

	public WarningPanel(final String warningMessage, final Dimension size) {
		ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon(
				"Warn.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);

		JTextArea ta_securityWarning = new JTextArea(warningMessage);
		ta_securityWarning.setPreferredSize(size);
		ta_securityWarning.setLineWrap(true);
		ta_securityWarning.setWrapStyleWord(true);
		ta_securityWarning.setEditable(false);
		ta_securityWarning.setBackground(this.getBackground());
		ta_securityWarning.setColumns(50);

		JLabel lb_warning = new JLabel(img_warning);
		this.add(lb_warning);
		this.add(ta_securityWarning);
	}
}
