/*
 * Shows the root and product certificates held by a connected TDE device and lets the user load a
 * certificate file onto it. loadFieldContents opens a data transfer and checks that the hardware
 * supports "supportCAUpdate". It then reads two certificates, parses them as X.509 and fills the
 * root and product fields. It enables the update action only when the earlier of the two expiry
 * dates has passed or falls within 60 days. updateCertificates obtains a file through
 * uploadUserCaToLSC, parses it, and sends each certificate type in it through a start, continue
 * and finish sequence. It then reloads the fields, so the warning reflects the new certificates.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.CertificateFileParser;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;

public class TDECertificateSettingDialog extends CertificateSettingDialog implements ActionListener {	
	private static final long serialVersionUID = 407983567234248319L;


	/**
	 * Sets deviceType to TDE after the super call and before initComponents, so component setup
	 * sees the TDE type; the second constructor passes its type to super instead.
	 */
	public TDECertificateSettingDialog(String cType, String ip, String msk) {
		super(cType, ip, msk);
		this.deviceType = DeviceType.TDE; 
		initComponents();
	}
	
	public TDECertificateSettingDialog(String cType, String ip, String msk, DeviceType deviceType) {
		super(cType, ip, msk, deviceType);
		initComponents();
	}
	
	@Override
	protected void updateCertificates() {
		CertificateFileParser certificateFileParser = new CertificateFileParser();
		
		try {
			// The bytes returned here are the whole file; an IOException from this step is
			// reported as a failed upload.
			byte[] buffer = uploadUserCaToLSC(jbtUpdate);
			
			// A malformed file surfaces as a CertificateException or an
			// ArrayIndexOutOfBoundsException, and both catches below report it as an incorrect
			// certificate file.
			certificateFileParser.parseCertificateFile(buffer);
			
			if (fDT == null) {
				this.fDT = this.getDataTransfer();
			}
			
			fDT.rebuildConnection();
			
			TDEDataTransferWrapper dataTransferWrapper = new TDEDataTransferWrapper(fDT);
			// The certificate types to send are taken from the parser's static map rather than
			// from the instance created above.
			Set<Integer> keys = CertificateFileParser.getTrustAnchorUpdateFileMap().keySet();
			for (Integer key : keys) {
				System.out.println("certType: " + key);
				// A type whose start call returns false is skipped without any message, and the
				// loop moves on to the next type.
				if(dataTransferWrapper.startUpdateCertificateToBM(key)) {
					byte[] subCertData = certificateFileParser.getSubCertDataByKey(key);
					dataTransferWrapper.continueUpdateCertificateToBM(subCertData, key, 0);
					
					byte[] subSigData = certificateFileParser.getSubSigDataByKey(key);
					// A false finish is turned into an IllegalArgumentException, which shows
					// "operation failed"; types already finished earlier in the loop stay written.
					if (!dataTransferWrapper.finishUpdateCertificateToBM(subSigData, key)) {
						throw new IllegalArgumentException();
					}
				}
			}
			
			// loadFieldContents closes the port and sets fDT to null when it returns, so the
			// finally below only closes a port when an earlier step threw.
			loadFieldContents();
			new LogoError(this, "dialog.logoSetting.online.securitySettings.succeedUpdate", "The certificates have been updated successfully.", 
					JOptionPane.INFORMATION_MESSAGE).display();
		} catch (ExceptionAlreadyHandledException e) {
			// already reported
		} catch (IllegalArgumentException ex) {
			new LogoError(null, "dialog.error.operationfailed", "The operation failed!", JOptionPane.ERROR_MESSAGE).display();
		} catch (TransmissionFailedException e) {
			new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
		} catch (CertificateException e) {
			System.out.println("cert parse fail");
			new LogoError(null, "error.com.uploadFile.certificateError", "Incorrect certificate file.", JOptionPane.ERROR_MESSAGE).display();
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("cert parse fail");
			new LogoError(null, "error.com.uploadFile.certificateError", "Incorrect certificate file.", JOptionPane.ERROR_MESSAGE).display();
		} catch (IOException e) {
			new LogoError(null, "error.com.uploadFileFailed", "Failed to upload file.", JOptionPane.ERROR_MESSAGE).display();
		} finally {
			if (fDT != null) {
				fDT.closePort();
			}
			// Runs on success and on every failure, after the port is closed.
			certificateFileParser.destroy();
		}
	}	
	
	@Override
	public void loadFieldContents() {
		setEnableUpdateCertificate(false);		
		rootValidTo.setText("");
		productValidTo.setText("");
				
		// Shows the local clock at load time, formatted with the default date-time format.
		systemTime.setText(DateFormat.getDateTimeInstance().format(System.currentTimeMillis()));
		
		try {
			this.fDT = this.getDataTransfer();
			if (null == this.fDT) {
				functionDisable();
				// This throw is caught by the general catch below, which shows the panel-loading
				// error and calls functionDisable again.
				throw new ExceptionAlreadyHandledException();
			}
			
			if (!fDT.getHardware().supports("supportCAUpdate")) {
				functionDisable();
				new LogoError(null, "extra.cloud.doesNotSupportFunction", "The connected BM does not support this function.", 
						JOptionPane.WARNING_MESSAGE, 0).display();
				// The finally block still closes the port on this early return.
				return;
			}

			
			functionEnable();
			
			TDEDataTransferWrapper logoDataTransferWrapper = new TDEDataTransferWrapper(fDT);
			CertificateFactory ivcf = CertificateFactory.getInstance("X.509");
			
			byte[] rootCRArr  = logoDataTransferWrapper.uploadCertificate(0, 0, 6);			
	        X509Certificate rootX509Cert = (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(rootCRArr));			
			// Each updateContentText call fills the four fields of one certificate and returns its
			// expiry date, which feeds the comparison below.
			Date rootValidToDate = updateContentText(rootX509Cert, rootValidFrom, rootValidTo, rootIssueBy, rootIssueTo);
			
			
			byte[] proCrArr  = logoDataTransferWrapper.uploadCertificate(0, 0, 4);			
			X509Certificate productX509Cert = (X509Certificate)ivcf.generateCertificate(new ByteArrayInputStream(proCrArr));		
			Date productValidToDate = updateContentText(productX509Cert, productValidFrom, productValidTo, productIssueBy, productIssueTo);
			
			//get less valid date
			Date minValidDate = (productValidToDate.compareTo(rootValidToDate) < 0)? productValidToDate : rootValidToDate;
			
			Calendar ca = Calendar.getInstance();  
		    Date systemDate =ca.getTime();  
		    // Example: root expires in 90 days, product in 30. The minimum is the product date,
		    // which is after today but before today plus 60 days, so the about-to-expire branch
		    // runs.
		    ca.add(Calendar.DATE, 60);			// warn 60 days before expiry
		    Date SystemDateAnd60days = ca.getTime();
		    
		    setEnableUpdateCertificate(false);
		    // A certificate that has already expired takes this branch first, so only one of the
		    // two messages is set.
		    if( systemDate.compareTo(minValidDate) > 0 ){
		    	ta_securityWarning.setText(Language.getString("dialog.logoSetting.online.securitySettings.certState.updateCert.expired", "Certificates on LOGO! BM has expired.\nPlease update the latest certificates to BM."));		   
		    	setEnableUpdateCertificate(true);
		    }
		    else if(SystemDateAnd60days.compareTo(minValidDate) > 0){
		    	ta_securityWarning.setText(Language.getString("dialog.logoSetting.online.securitySettings.certState.updateCert.about2Expire", "Certificates on LOGO! BM is about to expire.\nPlease update the latest certificates to BM."));		    	
		    	setEnableUpdateCertificate(true);
		    }
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n",
					"Error", JOptionPane.ERROR_MESSAGE);
			functionDisable();
		} finally {
			if (this.fDT != null) {
				this.fDT.closePort();
				this.fDT = null;
			}
		}
	}
}
