/*
 * Online setting panel that copies data log files from a device to a local folder over
 * HttpDataTransfer84. After the change and field checks, the Upload button fetches the list of log
 * names under a progress bar and lets the user pick names in a DataLogFileNamesPanel dialog. The
 * user then picks a target folder and is asked before continuing when a chosen name already exists
 * there; each file is then downloaded in a second progress task. The fDT given to the constructor
 * must be an HttpDataTransfer84, because both tasks cast it to that type. Failures end in a
 * message or a printed stack trace rather than propagating.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class UploadDatalog84Panel extends AbstractOnlineSettingPanel {

	private static final String CHARSET_CSV = "UTF-8";

	private static final byte[] CHARSET_HEAD = { -17, -69, // BOM
			-65 };

	private static final String ZIP_FILE_NAME = "dataLog.zip";

	private TargetDevicePanel targetDevicePanel;

	/**
	 * Keeps the given transfer, which both progress tasks reuse instead of fetching their own.
	 */
	public UploadDatalog84Panel(String cType, String ip, String msk, DataTransfer dataTransfer) {
		super(cType, ip, msk);
		this.fDT = dataTransfer;
		initComponents();
	}

	@Override
	public void loadFieldContents() throws ProgramException {

		super.loadFieldContents();
		// The target device panel shows fSocketIpAddr once the superclass load has run.
		targetDevicePanel.setIpAddr(fSocketIpAddr);

	}

	private void initComponents() {

		LogoSettingTitlePanel panel = new LogoSettingTitlePanel("dialog.logoSetting.online.uploadDataLog",
				"Upload data log", true);

		VerticalRasterPanel content = new VerticalRasterPanel();

		JLabel label = new JLabel(
				Language.getString("dialog.logoSetting.online.uploadDataLog.instr", "Upload a data log"));
		LeftHorizontalRasterPanel labelContainer = new LeftHorizontalRasterPanel();
		labelContainer.add(label);
		content.add(labelContainer);

		targetDevicePanel = new TargetDevicePanel();
		content.add(targetDevicePanel);

		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(9);
		JButton uploadBtn = new JButton(Language.getString("panel.comfirmoptions.upload", "Upload"));
		uploadBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 + 1, RasterConstants.BUTTON_HEIGHT));
		uploadBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The names are fetched only when checkChanged and then checkFieldContents both
				// return true.
				if (checkChanged()) {
					if (checkFieldContents()) {
						showDatalogNamesPanel();
					}
				}
			}
		});
		btnPanel.add(uploadBtn);
		content.add(btnPanel);

		panel.getContentPane().add(content);
		add(panel);

	}

	private void showDatalogNamesPanel() {

		LogoProgressBar progressBar = new LogoProgressBar(getParent(), true);
		try {
			// The callable disposes the progress bar in its own finally block, so the bar closes
			// whether the fetch succeeds or throws.
			Callable<Object> callable = new Callable<Object>() {
				@Override
				public byte[] call() throws Exception {
					try {
						return ((HttpDataTransfer84) fDT).uploadDataLogNames();
					} catch (Exception e) {
						throw e;
					} finally {
						progressBar.dispose();
					}
				}
			};
			progressBar.display(callable);
			byte[] fileNames = (byte[]) progressBar.getResult();

			// The response bytes are decoded with the platform default charset and read line by
			// line, one name per line.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileNames)))) {
				String line = null;
				List<String> files = new ArrayList<>();
				while ((line = br.readLine()) != null) {
					files.add(line);
				}

				// display the dialog with all file names (exception BM)
				DataLogFileNamesPanel panel = DataLogFileNamesPanel.create(DataLogFileNamesPanel::new);

				// The first line of the response is skipped, so it never appears in the selection
				// list.
				panel.setModel(files.stream().skip(1).collect(Collectors.toList()));

				// show dialog
				SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getWindow(), panel,
						ControlPanel.OK_CANCEL);
				dialog.setTitle(Language.getString("dialog.logoSetting.online.uploadDataLogSettings.dataLogFile",
						"Data log file"));
				dialog.show();

				if (dialog.getControlPanel().getResult() == ControlPanel.OK) {
					List<String> fileNameList = panel.getSelectedFileName();
					if (!fileNameList.isEmpty()) {
						Optional<Path> path = chooseFolder();
						if (path.isPresent()) {

							// Only entries directly inside the chosen folder are compared with the
							// selected names.
							boolean existFile = Files.list(path.get())
									.anyMatch(f -> fileNameList.contains(f.getFileName().toString()));
							if (existFile) {
								int confirmFlag = new LogoError(this,
										"dialog.logoSetting.online.uploadDataLogSettings.existFile",
										"<html>File with the same name exists in this directory.<br> Do you want to continue?</html>",
										JOptionPane.INFORMATION_MESSAGE, LogoError.YES_NO).display();
								// Only a display result of 2 from the YES_NO question starts the
								// download; any other answer ends here without copying.
								if (confirmFlag == 2) {
									downloadDataLog(fileNameList, path.get());
								}
							} else {
								downloadDataLog(fileNameList, path.get());
							}
						}
					}
				}

			} catch (Exception e) {
				// Any failure in this block, including a failed folder listing, becomes
				// ExceptionAlreadyHandledException and ends in the can't-access message of the
				// outer catch.
				throw new ExceptionAlreadyHandledException();
			}
		} catch (CancellationException e) {
			// Exit normally.
			e.printStackTrace();
		} catch (Exception e) {
			new LogoError(null, "extra.transfer.accessRemoteDevice", "Can't access the remote device.",
					JOptionPane.ERROR_MESSAGE).display();
			e.printStackTrace();
		}
	}

	private Optional<Path> chooseFolder() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Language.getString("dialog.fileChooser.targetFolder", "Select target folder"));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int chooserFlag = fileChooser.showSaveDialog(getParent());
		if (chooserFlag == JFileChooser.APPROVE_OPTION) {
			return Optional.of(fileChooser.getSelectedFile().toPath());
		}
		return Optional.empty();
	}

	/**
	 * The params array is shared with the callable, which rewrites params[0] before each file so
	 * the title counts progress. For example, the title shows (1/3) while the second of three
	 * files is fetched.
	 */
	private void downloadDataLog(List<String> fileNames, Path destPath) {
		String[] params = new String[1];
		params[0] = "(0/" + fileNames.size() + ")";
		LogoProgressBar progressBar = new LogoProgressBar(getParent(), false, Language
				.getString("dialog.logoSetting.online.uploadingDataLog", "uploading data log ...", params));
		progressBar.setMinimum(0);
		progressBar.setMaximum(fileNames.size());
		try {
			Callable<Object> callable = new Callable<Object>() {
				@Override
				public Integer call() throws Exception {
					try {
						int i = 0;
						progressBar.setValue(i);
						for (String fileName : fileNames) {
							params[0] = "(" + i + "/" + fileNames.size() + ")";
							progressBar.setTitle(Language.getString("dialog.logoSetting.online.uploadingDataLog",
									"Uploading data log ...", params));
							// The interrupt flag is checked before and after each transfer, so a
							// file fetched after an interruption is not written and the loop
							// stops.
							if (Thread.currentThread().isInterrupted()) {
								break;
							}

							// The target path is resolved before the transfer, so a rejected name
							// aborts the task before that file is fetched.
							Path targetPath = resolveInFolder(destPath, fileName);
							byte[] result = ((HttpDataTransfer84) fDT).uploadDataLogFile(fileName);
							if (Thread.currentThread().isInterrupted()) {
								break;
							}
							writeDataLog(result, targetPath);
							progressBar.setValue(++i);
						}
					} catch (Exception e) {
						throw e;
					} finally {
						progressBar.dispose();
					}
					return 1;
				}
			};

			progressBar.display(callable);
			progressBar.getResult();

			JOptionPane.showMessageDialog(this,
					Language.getString("extra.transfer.datalogSuccessfullyUploadedFromIp",
							"Data log is successfully uploaded from BM.", new Object[] { fSocketIpAddr }),
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			Log.println(Language.getString("extra.transfer.datalogSuccessfullyUploadedFromIp",
					"Data log is successfully uploaded from BM.", new Object[] { fSocketIpAddr }));
		} catch (CancellationException e) {
			// Exit normally.
			e.printStackTrace();
		} catch (Exception e) {
			// A file system error from writing arrives as the cause of an ExecutionException, and
			// its reason text is shown; every other failure shows the can't-access message.
			if (e instanceof ExecutionException && e.getCause() instanceof FileSystemException) {
				new LogoError(((FileSystemException) e.getCause()).getReason()).display();
			} else {
				new LogoError(null, "extra.transfer.accessRemoteDevice", "Can't access the remote device.",
						JOptionPane.ERROR_MESSAGE).display();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are made absolute and normalized before the comparison. Example: folder /data
	 * with name a.csv gives /data/a.csv, which is returned. Name ../a.csv normalizes to /a.csv,
	 * outside /data, and name . gives /data itself; both throw.
	 */
	private static Path resolveInFolder(Path folder, String fileName) throws ExceptionAlreadyHandledException {
		Path base = folder.toAbsolutePath().normalize();
		Path target = Path.of(folder.toString(), fileName).toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new ExceptionAlreadyHandledException();
		}
		return target;
	}

	/**
	 * Files.write with no options creates the file or overwrites an existing one.
	 * FileSystemException is rethrown unchanged so the caller can show its reason, and any other
	 * write error becomes ExceptionAlreadyHandledException.
	 */
	private void writeDataLog(byte[] dataLogByte, Path path) throws Exception {
		try {
			Files.write(path, dataLogByte);
		} catch (FileSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new ExceptionAlreadyHandledException();
		}
	}

	@Override
	public void storeFieldContents() {
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.online.uploadDataLog", "Upload data log");
	}

	@Override
	public String toString() {
		return getTitle();
	}

	/**
	 * Both function switches change nothing and return false.
	 */
	@Override
	public boolean functionDisable() {
		return false;
	}

	@Override
	public boolean functionEnable() {
		return false;
	}
}
