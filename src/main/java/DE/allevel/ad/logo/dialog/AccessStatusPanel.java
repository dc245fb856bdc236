/*
 * Draws one row for a protocol's access status: a fixed label, a status word, and a warning text
 * shown only when the status is insecure. Callers fill the row only through the setStatus
 * overloads. The shorter overloads treat any missing flag as true.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class AccessStatusPanel extends HorizontalRasterPanel{

	private JLabel jlbStatus;
	private JLabel jlbInfo;
	/**
	 * Warning text shown beside the status when it is "Insecure"; the one-argument constructor
	 * leaves it empty.
	 */
	private String warning;

	/**
	 * 
	 * @param label : Label
	 */
	public AccessStatusPanel(String label) {
		this(label, "");
	}
	
	/**
	 * 
	 * @param label : Label
	 * @param warningMessage : warning message
	 */
	public AccessStatusPanel(String label, String warningMessage) {
		warning = warningMessage;
		initComponents(label);
	}

	/**
	 * Uses fixed widths of 5, 4 and 9 rasters, so rows stacked in a vertical panel line up in
	 * columns.
	 */
	private void initComponents(String label) {
		JLabel labelComp = new JLabel(label);
		labelComp.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.LABEL_HEIGHT));
		this.add(labelComp);
		jlbStatus = new JLabel();
		jlbStatus.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));

		this.add(jlbStatus);
		jlbInfo = new JLabel(warning);
		jlbInfo.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.LABEL_HEIGHT));
		jlbInfo.setHorizontalAlignment(JLabel.LEFT);
		// Hidden until setStatus reports an insecure state.
		jlbInfo.setVisible(false);
		this.add(jlbInfo);
	}

	/**
	 * With both missing flags defaulting to true, setStatus(true) shows "Secured" and
	 * setStatus(false) shows "Disabled".
	 */
	public void setStatus(boolean isEnabled) {
		setStatus(isEnabled, true);
	}

	/**
	 * Update the status
	 * 
	 * @param isEnabled
	 *            the status is enabled?
	 * @param isSecured
	 *            the status is secured or not.
	 */
	public void setStatus(boolean isEnabled, boolean isSecured) {
		setStatus(isEnabled, isSecured, true);
	}
	
	/**
	 * Resets the colour to black first, so a green from an earlier "Secured" call does not stay on
	 * "Disabled" or "Insecure".
	 */
	public void setStatus(boolean isEnabled, boolean isSecured, boolean isPasswordPortected){
		jlbStatus.setForeground(Color.black);
		if (!isEnabled) {
			jlbStatus.setText(Language.getString("panel.accessControlSettings.status.disabled", "Disabled"));
			jlbInfo.setVisible(false);
		} else {
			if (isSecured) {
				if(isPasswordPortected){
					jlbStatus.setText(Language.getString("panel.accessControlSettings.status.secured", "Secured"));
					jlbInfo.setVisible(false);
					float[] hsbvals = new float[3];
					// Builds the "Secured" colour from RGB 34,139,34 through HSB and back, which
					// gives the same RGB colour.
					Color.RGBtoHSB(34, 139, 34, hsbvals);
					jlbStatus.setForeground(Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]));
				} else {
					jlbStatus.setText(Language.getString("panel.accessControlSettings.status.insecure", "Insecure"));
	             	jlbInfo.setVisible(true);
				}
			} else {
				// Enabled but unsecured shows "Insecure" whatever the password flag says.
				jlbStatus.setText(Language.getString("panel.accessControlSettings.status.insecure", "Insecure"));
             	jlbInfo.setVisible(true);
			}
		}
	}

}
