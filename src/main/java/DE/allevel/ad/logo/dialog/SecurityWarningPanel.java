/*
 * Shows a warning icon beside a wrapped, read-only text area that holds a localized industrial
 * security notice. The constructor calls initComponent, which builds the icon and text area and
 * adds them side by side.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * This panel is used to display the industrial security warning.
 */
public class SecurityWarningPanel extends LeftHorizontalRasterPanel
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the new SecurityWarningPanel.
    */
   public SecurityWarningPanel()
   {
      initComponent();
   }

   /**
    * Initialize the content panel and fill it with all components.
    */
   public void initComponent()
   {
      ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon("Warn.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
      String warnText = Language.getString("dialog.confirmIPPanel.securityWarning", "Devices connected to an enterprise network "
            + "or directly to the internet must be appropriately protected "
            + "against unauthorized access, e.g. by use of firewalls "
            + "and network segmentation. For more information about "
            + "industrial security, please visit " + "http://www.vendor.example/industrialsecurity");
      JTextArea ta_securityWarning = new JTextArea(warnText);
      // The area is 5 raster units high, against 3 in the nested warning of SecuritySettingPanel,
      // because this notice text is longer.
      ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 5));
      ta_securityWarning.setLineWrap(true);
      ta_securityWarning.setWrapStyleWord(true);
      ta_securityWarning.setEditable(false);
      // Copying the panel background makes the text area look like a plain label.
      ta_securityWarning.setBackground(this.getBackground());
      ta_securityWarning.setColumns(50);

      JLabel lb_warning = new JLabel(img_warning);

      this.add(lb_warning);
      this.add(ta_securityWarning);

   }
}
