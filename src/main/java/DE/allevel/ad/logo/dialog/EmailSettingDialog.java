/*
 * Hosts the SMTP panel and the receiver-group panel for a connected device and moves their data to
 * and from it. loadFieldContents opens the data transfer into the inherited fDT and checks that
 * the device supports email configuration. It then loads the SMTP settings and the eight groups
 * and enables or disables both panels together. The same transfer object is cast to
 * TcpLogo8DataTransfer for SMTP and test-mail calls and to HttpDataTransfer84 for certificates and
 * groups, so it must be both. After a test mail is sent, its result is polled on a one-thread
 * scheduler until the device reports a nonzero result or the poll limit is reached.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.email.EmailSMTPSettings;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

public class EmailSettingDialog extends AbstractOnlineSettingPanel implements ActionListener {

	private static final long serialVersionUID = -3519785196265469001L;

	private EmailSMTPSettingPanel smtpSettingsPanel;
	private EmailReceiverGroupSettingPanel receiverGroupSettingPanel;

	/**
	 * Pattern a single receiver email address has to match.
	 */
	public static final String regex = "^[\\wp\\{\\-\"\\+\\.\\}]+@([\\w\\-]+\\.)+[\\w]+[\\w]$";
	
	/**
	 * The connection values go to the superclass with DeviceType.BM; both panels are then built
	 * and given this dialog for their callbacks.
	 */
	public EmailSettingDialog(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.BM);
		initComponents();
	}

	/**
	 * Each panel receives this dialog before being stacked, with SMTP above the groups.
	 */
	private void initComponents() {
		this.setName(Language.getString("dialog.logoSetting.email.emailSettings", "Email Settings"));
		this.setLayout(new BorderLayout());

		smtpSettingsPanel = new EmailSMTPSettingPanel(this);
		receiverGroupSettingPanel = new EmailReceiverGroupSettingPanel(this);
		
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		mainPanel.add(smtpSettingsPanel);
		mainPanel.add(receiverGroupSettingPanel);
		
		this.add(mainPanel);
	}
	
	private void cleanInputValues() {
		smtpSettingsPanel.cleanInputValues();
		receiverGroupSettingPanel.cleanInputValues();
	}

	/**
	 * Clearing first means values from an earlier load never remain when this load fails. A
	 * missing or unusable connection throws ExceptionAlreadyHandledException, which the catch
	 * below handles by disabling both panels and showing the loading error. A failed cast in the
	 * loaders lands in the same catch. SMTP loads before the groups, and the panels are enabled
	 * only after both loads succeed.
	 */
	public void loadFieldContents() {
		try {
			cleanInputValues();
			fDT = getDataTransfer();
			if (null == fDT || !fDT.isTransmissionPossible(Application.getInstance().getApplicationSurface())) {
				throw new ExceptionAlreadyHandledException();
			}
			if (fDT.getHardware().supports("supportEmailConfig")) {
				loadSMTP(fDT);
				loadReceiverGroups(fDT);
				this.functionEnable();
			} else {
				this.functionDisable();
				LogoError error = new LogoError(Application.getInstance().getApplicationSurface(), "extra.cloud.doesNotSupportFunction",
						"The connected BM does not support this function.", JOptionPane.WARNING_MESSAGE, LogoError.OK);
				error.display();
			}
		} catch (Exception e) {
			this.functionDisable();
			e.printStackTrace();
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(),
					Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	private void loadSMTP(DataTransfer fDT) throws ExceptionAlreadyHandledException, TransmissionFailedException, IOException {
		EmailSMTPSettings emailSMTPSettings = ((TcpLogo8DataTransfer) fDT).loadEmailSMTPSettings();
		smtpSettingsPanel.loadData(emailSMTPSettings);
	}

	/**
	 * Device group numbers run 1 to 8, so list index 0 holds group 1, the order loadData expects.
	 */
	private void loadReceiverGroups(DataTransfer fDT) throws IOException, TransmissionFailedException {
		List<String> groupContent = new ArrayList<String>();
		String content;
		HttpDataTransfer84 httpDt = (HttpDataTransfer84) fDT;
		for (int i = 1; i <= 8; i++) {
			content = httpDt.getEmailReceiverGroup(i);
			groupContent.add(content);
		}
		receiverGroupSettingPanel.loadData(groupContent);
	}
	
	/**
	 * Does nothing until loadFieldContents has opened a transfer. A pending certificate is sent
	 * before the settings. On success the settings are read back from the device and the SMTP
	 * button is disabled; checkStart runs after either outcome. Any exception, including a null
	 * result unboxed in the if, shows a generic failure with no parent window.
	 */
	public void submitSMTPContents(EmailSMTPSettingPanel smtpPanel) {
		try {
			if (fDT != null) {
				if (smtpSettingsPanel.isNeedPutCert()) {
					byte[] cert = smtpSettingsPanel.getCert();
					((HttpDataTransfer84) fDT).downloadSMTPCertFile(cert);
				}
				EmailSMTPSettings smtp = smtpSettingsPanel.getSMTPStroeData();
				Boolean result = ((TcpLogo8DataTransfer) fDT).setEmailSMTPSettings(smtp.getBytes());
				if (result) {
					loadSMTP(fDT);
					smtpPanel.enableSMTPBtn(false);
				} else {
					LogoError messageDlg = new LogoError(Application.getInstance().getApplicationSurface(), "error.com.transmissionFailed",
							"Transmission failed.", JOptionPane.ERROR_MESSAGE);
					messageDlg.display();
				}
				checkStart(fDT);
			}
		} catch (Exception e) {
			LogoError messageDlg = new LogoError(null, "error.com.transmissionFailed", "Transmission failed.",
					JOptionPane.ERROR_MESSAGE);
			messageDlg.display();
		}
	}
	
	/**
	 * Opens a transfer through getDataTransfer on every call instead of using fDT; groupIndex is
	 * 1-based, matching loadReceiverGroups.
	 */
	public void submitReceiverGroup(int groupIndex, String content) {
		try {
			HttpDataTransfer84 httpDt = (HttpDataTransfer84) getDataTransfer();
			httpDt.updateEmailReceiverGroup(groupIndex, content);
		} catch (ExceptionAlreadyHandledException | IOException | TransmissionFailedException e) {
			LogoError messageDlg = new LogoError(Application.getInstance().getApplicationSurface(), "error.com.transmissionFailed",
					"Update ReceiverGroup failed.", JOptionPane.ERROR_MESSAGE);
			messageDlg.display();
		}
	}
	
	public void sendTestEmail(String receivers) {
		try {
			if (fDT != null) {
				// The device takes a fixed 512-byte field: the receivers string, encoded in the
				// platform default charset, is copied in and the rest stays zero. A longer string
				// makes arraycopy throw, and the catch reports it as a transmission failure.
				byte[] bytes = new byte[512];
				byte[] contentByte = receivers.getBytes();
				System.arraycopy(contentByte, 0, bytes, 0, contentByte.length);
				int result = ((TcpLogo8DataTransfer) fDT).sendTestEmail(bytes);
				// Result 0 means accepted, 1 means the device is busy and anything else is a
				// failure; checkStart runs after all three.
				if (result == 0) {
					LogoError messageDlg = new LogoError(null, "dialog.logoSetting.email.testemailSentOk", "Action Executed.\nPlease check receiver's mailbox to verify your SMTP sttings.", 
							JOptionPane.INFORMATION_MESSAGE, LogoError.OK);
					messageDlg.setTitle(Language.getString("dialog.logoSetting.email.emailSettings.testEmail"));
					messageDlg.display();
				} else if (result == 1){
					//Transmission busy.
					LogoError messageDlg = new LogoError(Application.getInstance().getApplicationSurface(), "dialog.logoSetting.email.testBusy", "Transmission failed.", 
							JOptionPane.ERROR_MESSAGE);
					messageDlg.display();
				} else {
					LogoError messageDlg = new LogoError(Application.getInstance().getApplicationSurface(), "error.com.transmissionFailed", "Transmission failed.", 
							JOptionPane.ERROR_MESSAGE);
					messageDlg.display();
				}
				checkStart(fDT);
			}
		} catch (Exception e) {
			LogoError messageDlg = new LogoError(Application.getInstance().getApplicationSurface(), "error.com.transmissionFailed", "Transmission failed.", 
					JOptionPane.ERROR_MESSAGE);
			messageDlg.display();
		}
	}

	/**
	 * Poll state shared by queryTestResult, the polling action and cancelQueryTestResult.
	 */
	private ScheduledExecutorService scheduledExecutorService = null;
	private AtomicInteger queryTimes;
	private ScheduledFuture<?> scheduledFuture;
	/**
	 * Each run reads the test result and passes it to the SMTP panel. InterruptedException is
	 * thrown only to reach the cancel branch, either on a nonzero result or when the counter
	 * reaches 17. The counter starts at 1 and rises by 1 per zero result, so polling stops after
	 * the 16th zero result. At 1500 ms spacing the last poll starts about 22.5 s after the first.
	 * A TransmissionFailedException is only printed, and polling continues.
	 */
	private Runnable queryTestResultAction = () -> {
		try {
			if (null != fDT) {
				int result = ((TcpLogo8DataTransfer) fDT).loadTestEmailResult();
				smtpSettingsPanel.updateTestEmailResult(result);
				if (result != 0) {
					throw new InterruptedException();
				}
				if (queryTimes.addAndGet(1) >= 17) {
					throw new InterruptedException();
				}
			}
		} catch (TransmissionFailedException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			if (null != scheduledFuture) {
				scheduledFuture.cancel(true);
			}
		}
	};

	/**
	 * Query the test result every 1500 ms until a result arrives or the
	 * query limit is reached.
	 */
	public void queryTestResult() {
		// Reset on every call, so each new test gets the full 16 polls.
		queryTimes = new AtomicInteger(1);
		// A new single-thread scheduler is made when none exists or when cancelQueryTestResult has
		// shut the last one down, since a shut-down executor rejects new tasks.
		if (this.scheduledExecutorService == null || (this.scheduledExecutorService != null && scheduledExecutorService.isShutdown())) {
			this.scheduledExecutorService = Executors.newScheduledThreadPool(1);
		}
		// With zero initial delay the first poll runs at once; the 1500 ms delay counts from the
		// end of one run to the start of the next.
		scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(queryTestResultAction, 0, 1500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Cancel the loop timer task.
	 */
	public void cancelQueryTestResult() {
		// shutdownNow interrupts a running poll and drops pending ones; the next queryTestResult
		// then builds a new scheduler.
		if (null != this.scheduledExecutorService) {
			this.scheduledExecutorService.shutdownNow();
		}
	}
	
	/**
	 * Both return true; they only forward to setFunctionEnable.
	 */
	public boolean functionDisable() {
		setFunctionEnable(false);
		return true;
	}

	public boolean functionEnable() {
		setFunctionEnable(true);
		return true;
	}

	/**
	 * Passes the same flag to the SMTP panel and the group panel.
	 */
	protected void setFunctionEnable(boolean enable) {
		smtpSettingsPanel.setFunctionEnable(enable);
		receiverGroupSettingPanel.setFunctionEnable(enable);
	}
	
	public String getTitle() {
		return Language.getString("dialog.logoSetting.email.emailSettings", "Email Settings");
	}

	public String toString() {
		return getTitle();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
