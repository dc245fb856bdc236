/*
 * Shows and renews the certificates held on a TDE device. loadFieldContents opens a data transfer
 * and checks that the hardware reports supportCAUpdate. It then reads two certificates from the
 * device, fills the date and issuer fields, and warns when the earlier expiry is past or less than
 * 60 days away. updateCertificates takes a certificate file chosen through uploadUserCaToLSC and
 * parses it. It sends each trust anchor to the device in a start, continue, finish sequence, then
 * calls loadFieldContents again to show the new state. Both methods share the fDT field and close
 * its port when they end.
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

import javax.swing.JOptionPane;

public class TDECertificateSettingDialog extends CertificateSettingDialog implements ActionListener {

	private static final long serialVersionUID = 407983567234248319L;

	/**
	 * Sets deviceType to TDE after the superclass constructor, before initComponents runs; the
	 * update button is hidden as soon as the components exist.
	 */
	public TDECertificateSettingDialog(String cType, String ip, String msk) {

		
		super(cType, ip, msk);
		
		deviceType = DeviceType.TDE;
		
		initComponents();
		
		
		jbtUpdate.setVisible(false);
		

	}

	/**
	 * Same setup, but the device type comes from the caller and is handed to the superclass
	 * instead of being fixed to TDE.
	 */
	public TDECertificateSettingDialog(String cType, String ip, String msk, DeviceType deviceType) {
		super(cType, ip, msk, deviceType);

		initComponents();
		jbtUpdate.setVisible(false);
	}

	
	/**
	 * Stops at the first failure and shows a message chosen by the exception type. A null buffer
	 * from uploadUserCaToLSC returns without any message. The finally block closes the port and
	 * destroys the parser on every path, including that early return.
	 */
	protected void updateCertificates(){
		  CertificateFileParser certificateFileParser = new CertificateFileParser();
			// read data from file
			try {
				byte[] buffer = uploadUserCaToLSC(jbtUpdate);
				if (buffer == null)
					return;
				certificateFileParser.parseCertificateFile(buffer);

				// An existing transfer is reused and only created when absent; the connection is
				// rebuilt in both cases before anything is sent.
				if (fDT == null)
					fDT = getDataTransfer();
				
				fDT.rebuildConnection();
				
				TDEDataTransferWrapper dataTransferWrapper = new TDEDataTransferWrapper(
						fDT);
				
				// Keys come from the parser's static map. A key whose start call returns false is
				// skipped without error. A false finish aborts the whole update through
				// IllegalArgumentException, which ends in the operation-failed message.
				for (Integer key : CertificateFileParser.getTrustAnchorUpdateFileMap().keySet()) {
					System.out.println( "certType: " +key  );
					if (dataTransferWrapper.startUpdateCertificateToBM(key)) {
						
						byte[] subCertData = certificateFileParser.getSubCertDataByKey(key);
						// The certificate data for a key goes out in a single continue call, with
						// 0 as the last argument, before the signature data is sent with finish.
						dataTransferWrapper.continueUpdateCertificateToBM(
								subCertData, key, 0);
						byte[] subSigData = certificateFileParser.getSubSigDataByKey(key);
						if (!dataTransferWrapper.finishUpdateCertificateToBM(
								subSigData, key))
								throw new IllegalArgumentException();
					}
				}
				
				// loadFieldContents closes and clears fDT in its own finally block, so the finally
				// block below then finds fDT null and does not close the port a second time.
				loadFieldContents();
				new LogoError(
						this,
						"dialog.logoSetting.online.securitySettings.succeedUpdate",
						"The certificates have been updated successfully.",
						JOptionPane.INFORMATION_MESSAGE).display();
				return;
			} catch (ExceptionAlreadyHandledException e) {
			} catch (IllegalArgumentException ex) {
				new LogoError(null, "dialog.error.operationfailed",
						"The operation failed!", JOptionPane.ERROR_MESSAGE)
						.display();
				return;
			} catch (TransmissionFailedException e) {
				new LogoError(null, "error.com.transmissionFailed",
						"Transmission failed.", JOptionPane.ERROR_MESSAGE)
						.display();
				return;
			} catch (CertificateException e) {
				System.out.println( "cert parse fail" );
				new LogoError(null, "error.com.uploadFile.certificateError",
						"Incorrect certificate file.", JOptionPane.ERROR_MESSAGE)
						.display();
				return;

			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println( "cert parse fail" );
				new LogoError(null, "error.com.uploadFile.certificateError",
						"Incorrect certificate file.", JOptionPane.ERROR_MESSAGE)
						.display();
				return;
			} catch (IOException e) {
				new LogoError(null, "error.com.uploadFileFailed",
						"Failed to upload file.", JOptionPane.ERROR_MESSAGE).display();
				return;
			}finally{
				if (fDT !=null)
					fDT.closePort();
				certificateFileParser.destroy();
			}
	}
	
	
	/**
	 * Any exception lands in the catch below, which shows the generic loading error and disables
	 * the functions. That includes the ExceptionAlreadyHandledException raised when no data
	 * transfer is available. The port is closed and fDT cleared on every path, so the next call
	 * opens a fresh transfer.
	 */
	public void loadFieldContents() {
		setEnableUpdateCertificate(false);
		rootValidTo.setText("");
		productValidTo.setText("");
		systemTime.setText(DateFormat.getDateTimeInstance().format(
				System.currentTimeMillis()));

		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				functionDisable();
				throw new ExceptionAlreadyHandledException();
			}
			// Hardware without supportCAUpdate only gets a warning, and the certificate fields
			// stay cleared.
			if (!fDT.getHardware().supports("supportCAUpdate")) {
				functionDisable();
				new LogoError(
						null,
						"extra.cloud.doesNotSupportFunction",
						"The connected BM does not support this function.",
						JOptionPane.WARNING_MESSAGE, LogoError.OK)
						.display();
			} else {
				functionEnable();
				TDEDataTransferWrapper logoDataTransferWrapper = new TDEDataTransferWrapper(
						fDT);
				CertificateFactory ivcf = CertificateFactory
						.getInstance("X.509");

				// get certificate1
				byte[] rootCRArr = logoDataTransferWrapper.uploadCertificate(0,
						0, 6);
				// The two certificates are requested with the arguments 0, 0, 6 and 0, 0, 4 and
				// decoded as X.509; bytes that do not decode throw and reach the generic catch.
				X509Certificate rootX509Cert = (X509Certificate) ivcf
						.generateCertificate(new ByteArrayInputStream(
								rootCRArr));
				// read date information
				Date rootValidToDate = updateContentText(rootX509Cert, rootValidFrom,
						rootValidTo, rootIssueBy, rootIssueTo);

				// get certificate2
				byte[] proCrArr = logoDataTransferWrapper.uploadCertificate(0, 0,
						4);

				X509Certificate productX509Cert = (X509Certificate) ivcf
						.generateCertificate(new ByteArrayInputStream(proCrArr));
				Date productValidToDate = updateContentText(productX509Cert,
						productValidFrom, productValidTo, productIssueBy,
						productIssueTo);

				// read expire date

				Date minValidDate = (productValidToDate.compareTo(rootValidToDate) < 0) ? productValidToDate
						: rootValidToDate;
				// The earlier of the two dates returned by updateContentText decides the warning.
				// Example: with the root date 200 days ahead and the product date 30 days ahead,
				// the earlier is 30 days, which is before now plus 60 days, so the about-to-expire
				// text is shown. If the earlier date is already past, the expired text is shown
				// instead. Beyond 60 days no warning text is set.
				Calendar ca = Calendar.getInstance();
				// get current date
				Date systemDate = ca.getTime();
				// get date after 60 days
				ca.add(Calendar.DAY_OF_MONTH, 60);
				Date SystemDateAnd60days = ca.getTime();

				setEnableUpdateCertificate(false);

				if (systemDate.compareTo(minValidDate) > 0) {
					// date is expired
					ta_securityWarning
							.setText(Language
									.getString(
											"dialog.logoSetting.online.securitySettings.certState.updateCert.expired",
											"Certificates on LOGO! BM has expired.\nPlease update the latest certificates to BM."));
					setEnableUpdateCertificate(false);
				} else if (SystemDateAnd60days.compareTo(minValidDate) > 0) {
					// expire with 60 days
					ta_securityWarning
							.setText(Language
									.getString(
											"dialog.logoSetting.online.securitySettings.certState.updateCert.about2Expire",
											"Certificates on LOGO! BM is about to expire.\nPlease update the latest certificates to BM."));
					setEnableUpdateCertificate(false);
				}
			}

		} catch (Exception e) {

			JOptionPane.showMessageDialog(this, Language.getString(
					"raster.titlepanel.errorLoading", "Error while loading "
							+ "the panel ")
					+ ".\n", "Error", JOptionPane.ERROR_MESSAGE);
			functionDisable();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}


}
