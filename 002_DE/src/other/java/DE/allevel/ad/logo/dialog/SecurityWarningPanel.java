/*
 * Shows a fixed security warning as a warning icon next to a read-only, word-wrapped text area.
 * The constructor builds the whole panel by calling initComponent once. The text comes from
 * Language with an English default, so a missing entry still gives a readable message.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class SecurityWarningPanel extends LeftHorizontalRasterPanel {

	private static final long serialVersionUID = 1L;

	public SecurityWarningPanel() {
		initComponent();
	}
	
    // Builds the security warning: a warning icon next to a wrapped text
	public void initComponent() {
		
		// load image
		ImageIcon img_warning = Global.getIcon( "Warn.gif" );
		
		// load security text and add to text area
		String warnText = Language.getString( "dialog.confirmIPPanel.securityWarning", "Devices connected to an enterprise network or directly to the internet must be appropriately protected against unauthorized access, e.g. by use of firewalls and network segmentation. For more information about industrial security, please visit http://www.vendor.example/industrialsecurity" );
			
		JTextArea ta_securityWarning = new JTextArea( warnText );
		ta_securityWarning.setFont( RasterConstants.LABEL_FONT );
		// An explicit preferred size takes precedence over the one derived from setColumns below,
		// so the area stays 240 by 120 pixels and wraps inside that width.
		ta_securityWarning.setPreferredSize(new Dimension(240, 120));
		ta_securityWarning.setLineWrap( true );
		ta_securityWarning.setWrapStyleWord( true );
		// Read-only, and given the panel's background next, so the text looks like a label rather
		// than an input field.
		ta_securityWarning.setEditable( false );
		ta_securityWarning.setBackground( this.getBackground() );
		ta_securityWarning.setColumns( 50 );
		
		// Added before the text area so the icon sits on its left.
		JLabel lb_warning = new JLabel( img_warning );
		
		this.add( lb_warning );
		this.add( ta_securityWarning );
		
	}
}
