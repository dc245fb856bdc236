/*
 * Shows when the device's trust anchor certificates expire and lets the user send newer ones to
 * it. loadFieldContents opens a data transfer and reads the device certificate for each key in the
 * trust anchor map of SecurityUpdateFileParser. It shows the earliest expiry, and it shows the
 * update panel when a local certificate for the same key expires later and its update file parses.
 * The Update button leads through actionPerformed to updateCertificates, which repeats that
 * comparison and sends the manifest and fragments for each outdated key. Both paths share the
 * inherited fDT connection and close its port when done.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.security.SecurityProxy;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SecurityUpdateFileParser;
import DE.allevel.ad.logo.util.cloud.CloudUtils;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This panel contains the certificate status and security update function.
 */
public class SecuritySettingPanel extends AbstractOnlineSettingPanel implements ActionListener
{
   private static final long serialVersionUID = 1L;

   /** The "Update" button. */
   private JButton jbtUpdate = null;

   /** The panel contains security status and update function. */
   private JPanel jplUpdateCertPanel = null;

   /** The text field contains the valid date of certificate. */
   private JReadOnlyTextField jtfValidTo = null;

   /**
    * Creates the new SecuritySettingPanel with given ip mask and the connectType.
    * 
    * @param ip
    *           The LOGO! IP address.
    * @param msk
    *           The LOGO! subnet mask.
    * @param connectType
    *           The type of connection.
    */
   public SecuritySettingPanel(String connectType, String ip, String msk)
   {
      super(connectType, ip, msk, DeviceType.BM);
      // Builds the widgets in the constructor so that jbtUpdate, jtfValidTo and jplUpdateCertPanel
      // exist before loadFieldContents, functionEnable or functionDisable use them.
      initComponents();
   }

   /**
    * Initialize the content panel and fill it with all items.
    */
   private void initComponents()
   {
      setName(Language.getString("dialog.logoSetting.online.securitySettings", "Security Settings"));
      setLayout(new BorderLayout());

      VerticalRasterPanel mainPanel = new VerticalRasterPanel();
      mainPanel.add(getCertStatusPanel());
      add(mainPanel);
   }

   /**
    * This panel is used to display the certificate update warning.
    */
   private class SecurityWarningPanel extends LeftHorizontalRasterPanel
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
         // This nested class, not the package-level SecurityWarningPanel, is what
         // getCertStatusPanel adds. It puts a warning icon beside a wrapped, read-only text area
         // that takes the panel's background, sized 10 by 3 raster units.
         ImageIcon img_warning = ImageScaleUtil.getInstance().getScaleIcon("Warn.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
         JTextArea ta_securityWarning = new JTextArea(Language.getString("dialog.logoSetting.online.securitySettings.updateCertMessage",
               "You have new version of certificates. Please update the latest certificates to BM."));
         ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 3));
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

   /**
    * Get the certificate status panel which contains the certificate status and security update function.
    * 
    * @return The certificate status panel.
    */
   private JPanel getCertStatusPanel()
   {
      LogoSettingTitlePanel logoCertStatesPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.securitySettings.certStatus",
            "LOGO! Certificate Status", true);
      VerticalRasterPanel contentPanel = new VerticalRasterPanel();

      HorizontalRasterPanel certStatusPanel = new HorizontalRasterPanel();

      certStatusPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.securitySettings.validTo", "Valid To:")));
      jtfValidTo = new JReadOnlyTextField();
      certStatusPanel.add(jtfValidTo);

      contentPanel.add(certStatusPanel);//add certificate status panel

      // The warning and the Update button share one panel, so a single setVisible call in
      // loadFieldContents or updateCertificates shows or hides both.
      jplUpdateCertPanel = new VerticalRasterPanel();
      jplUpdateCertPanel.add(new SecurityWarningPanel());//add security warning 

      jbtUpdate = new JButton(Language.getString("dialog.logoSetting.online.securitySettings.update", "Update"));
      jbtUpdate.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5 - 1, RasterConstants.BUTTON_HEIGHT));
      // actionPerformed switches on this exact string, so the two must stay equal.
      jbtUpdate.setActionCommand("update");
      jbtUpdate.addActionListener(this);

      jplUpdateCertPanel.add(jbtUpdate);//add button

      contentPanel.add(jplUpdateCertPanel);//add security warning panel
      logoCertStatesPanel.getContentPane().add(contentPanel);
      return logoCertStatesPanel;
   }

   /**
    * Function disable function, make the update button unusable.
    * 
    * @return Always return true.
    */
   @Override
   public boolean functionDisable()
   {
      // Only the Update button is toggled; the date field is read-only anyway.
      jbtUpdate.setEnabled(false);
      return true;
   }

   /**
    * Function enable function.
    * 
    * @return Always return true.
    */
   @Override
   public boolean functionEnable()
   {
      jbtUpdate.setEnabled(true);
      return true;
   }

   private class RasterJLabel extends JLabel
   {
      private static final long serialVersionUID = 1L;

      /**
       * Creates a new RasterJLabel with given text.
       * 
       * @param text
       *           The given text.
       */
      public RasterJLabel(String text)
      {
         super(text);
         setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2, RasterConstants.LABEL_HEIGHT));
      }
   }

   /**
    * Private class for a read-only text field with a fixed raster length.
    */
   private class JReadOnlyTextField extends LengthRestrictedJTextField
   {
      private static final long serialVersionUID = 1L;

      /**
       * Creates a read-only text field.
       */
      public JReadOnlyTextField()
      {
         super();
         setEditable(false);
         setRasterLength(11);
      }
   }

   /**
    * Update the trust anchor certificates of the connected LOGO! if newer ones are available.
    */
   private void updateCertificates()
   {
      try
      {
         // loadFieldContents sets fDT to null when it finishes, so a button press after loading
         // fetches a new data transfer here.
         if (fDT == null)
         {
            fDT = getDataTransfer();
         }
         // Reconnects before talking to the device, because loadFieldContents and any earlier
         // update closed the port in their finally blocks.
         fDT.rebuildConnection();
         LogoDataTransferWrapper dataTransferWrapper = new LogoDataTransferWrapper(fDT);
         CertificateFactory ivcf = CertificateFactory.getInstance("X.509");
         X509Certificate bmX509Cert;
         X509Certificate lscX509Cert;
         String fileName;
         // The starting value -1 is the same value that is treated as a failed start below.
         int requestID = -1;
         // Every key in the map is checked in this one pass, and each outdated one is updated.
         // loadFieldContents stops at the first outdated key instead.
         for (Integer key : SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().keySet())
         {
            // Reads the device's current trust anchor for this key and parses it as an X.509
            // certificate, so its expiry can be compared.
            byte[] bmTrustAnchor = dataTransferWrapper.uploadCertificate(0, 0, key);
            bmX509Cert = (X509Certificate) ivcf.generateCertificate(new ByteArrayInputStream(bmTrustAnchor));
            // The local certificate file is the map value with ".pem" appended, opened through
            // SecurityProxy.
            fileName = SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().get(key) + ".pem";
            lscX509Cert = (X509Certificate) ivcf.generateCertificate(SecurityProxy.getInstance().getInputStream(fileName));
            // Updates only when the local certificate's notAfter is strictly later. An equal or
            // earlier expiry leaves the device's anchor as it is.
            if (lscX509Cert.getNotAfter().compareTo(bmX509Cert.getNotAfter()) > 0)
            {
               SecurityUpdateFileParser sufParser = new SecurityUpdateFileParser(SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().get(key));
               // A request ID of -1 counts as a failed start. That case and any rejected fragment
               // both become IllegalArgumentException, so one handler reports them.
               requestID = dataTransferWrapper.startUpdateTrustAnchor(sufParser.getManifest(), key);

               if (requestID == -1)
               {
                  throw new IllegalArgumentException();
               }
               else if (requestID != -1)
               {
                  boolean isSucceed = false;
                  for (byte[] fragment : sufParser.getFragments())
                  {
                     // The last fragment in list order goes through finishUpdateTrustAnchor and
                     // all earlier ones through updateTrustAnchor. With three fragments that is
                     // two updates, then one finish; a single fragment is sent only as a finish.
                     if (sufParser.getFragments().indexOf(fragment) != sufParser.getFragments().size() - 1)
                     {
                        isSucceed = dataTransferWrapper.updateTrustAnchor(requestID, fragment);
                     }
                     else
                     {
                        isSucceed = dataTransferWrapper.finishUpdateTrustAnchor(requestID, fragment);
                     }
                     // The first rejected fragment ends the whole run, so later keys are not
                     // processed.
                     if (!isSucceed)
                     {
                        throw new IllegalArgumentException();
                     }
                  }
               }
            }
         }

         // Also reached when no key was outdated, since the loop then sends nothing.
         new LogoError(this, "dialog.logoSetting.online.securitySettings.succeedUpdate", "The certificates have been updated successfully.",
               JOptionPane.INFORMATION_MESSAGE).display();

         // Hides the warning and button after a run without exceptions.
         jplUpdateCertPanel.setVisible(false);
      }
      catch (ExceptionAlreadyHandledException e)
      {
         //do not process
      }
      catch (IllegalArgumentException ex)
      {
         // Reports both a -1 request ID and a rejected fragment.
         new LogoError(null, "dialog.error.operationfailed", "The operation failed!", JOptionPane.ERROR_MESSAGE).display();
      }
      catch (TransmissionFailedException e)
      {
         new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
      }
      catch (CertificateException e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (fDT != null)
         {
            // Closes the port on every path but keeps fDT, so the next press reuses it after
            // rebuildConnection.
            fDT.closePort();
         }
      }
   }

   /**
    * Get the panel title name as String.
    * 
    * @return Title as String.
    */
   @Override
   public String getTitle()
   {
      return Language.getString("dialog.logoSetting.online.securitySettings", "Security Settings");
   }

   /**
    * Get the panel title name as String.
    * 
    * @return Title as String.
    */
   @Override
   public String toString()
   {
      return getTitle();
   }

   /**
    * Action command for update button.
    * 
    * @param e
    *           Event from update button.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      switch (e.getActionCommand())
      {
      case "update":
         updateCertificates();
         break;
      default:
         break;
      }
   }

   /**
    * Load certificates status information into text fields.
    */
   @Override
   public void loadFieldContents()
   {
      try
      {
         // Hidden first so that it stays hidden if loading fails partway.
         jplUpdateCertPanel.setVisible(false);
         // refresh data transfer
         fDT = getDataTransfer();
         if (null == fDT)
         {
            functionDisable();
            // Ends the load here with the button already disabled.
            throw new ExceptionAlreadyHandledException();
         }
         // check cloud feature support
         if (CloudUtils.isCloudFunctionSupported(fDT.getFWVersion()))
         {
            functionEnable();
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
            boolean isNeedUpdated = false;
            CertificateFactory ivcf = CertificateFactory.getInstance("X.509");
            X509Certificate bmX509Cert;
            X509Certificate lscX509Cert;
            Date validDate = null;
            String fileName;
            for (Integer key : SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().keySet())
            {
               byte[] bmTrustAnchor = logoDataTransferWrapper.uploadCertificate(0, 0, key);
               bmX509Cert = (X509Certificate) ivcf.generateCertificate(new ByteArrayInputStream(bmTrustAnchor));
               // Keeps the earliest notAfter seen. For example, expiries one year and two years
               // ahead leave the one-year date in validDate.
               if (validDate == null)
               {
                  validDate = bmX509Cert.getNotAfter();
               }
               else if (validDate.compareTo(bmX509Cert.getNotAfter()) > 0)
               {
                  validDate = bmX509Cert.getNotAfter();
               }
               fileName = SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().get(key) + ".pem";
               lscX509Cert = (X509Certificate) ivcf.generateCertificate(SecurityProxy.getInstance().getInputStream(fileName));
               if (lscX509Cert.getNotAfter().compareTo(bmX509Cert.getNotAfter()) > 0)
               {
                  try
                  {
                     // Builds the parser and calls getManifest only to check that the update file
                     // can be read. An IllegalArgumentException from it means no usable update, so
                     // the panel stays hidden.
                     SecurityUpdateFileParser sufParser = new SecurityUpdateFileParser(SecurityUpdateFileParser.getTrustAnchorUpdateFileMap().get(key));
                     sufParser.getManifest();
                     isNeedUpdated = true;
                  }
                  catch (IllegalArgumentException ex)
                  {
                     isNeedUpdated = false;
                  }
                  // Stops at the first outdated key, so validDate covers only the keys read up to
                  // and including that one.
                  break;
               }
            }
            // Formats the date with the default locale's date-time style.
            jtfValidTo.setText(DateFormat.getDateTimeInstance().format(validDate));
            jplUpdateCertPanel.setVisible(isNeedUpdated);
         }
         else
         {
            functionDisable();
            new LogoError(null, "extra.cloud.doesNotSupportFunction", "The connected BM does not support this function.",
                  JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
         }
      }
      catch (Exception e)
      {
         // Any exception from the loading steps ends here, with a generic error dialog and a
         // disabled button.
         JOptionPane.showMessageDialog(this, Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n", "Error",
               JOptionPane.ERROR_MESSAGE);
         functionDisable();
      }
      finally
      {
         // close data transfer if opened.
         if (fDT != null)
         {
            fDT.closePort();
            // Cleared so that updateCertificates fetches a fresh data transfer on its next run.
            fDT = null;
         }
      }
   }
}
