package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The wizard panel for the datalog upload.
 * The proposed file name contains the IP address of the device.
 */
public class UploadDatalogPanel extends AbstractOnlineSettingPanel {
	/**
	 * The encoding charset of the CSV file.
	 */
	private static final String CHARSET_CSV = "UTF-8";

	/**
	 * The head bytes of the CSV file.
	 */
	private static final byte[] CHARSET_HEAD = { (byte) 0xEF, (byte) 0xBB,
			(byte) 0xBF };

	/** how many bytes a single log item occupies */
	private int dataLogItemLength = 0;

	/** how many log item is stored in the datalog memory */
	private int maxItemNumber = 0;

	/** The datalog separator. a comma or a semicolon */
	private String CSVSeparator = null;

	// Start address of datalog
	protected final int ADR_DATALOG_START = 520;

	// default length of the complete datalog
	protected final int DATALOG_LENGTH = 4096;

	// the target device panel
	private TargetDevicePanel targetDevicePanel;

	/**
	 * Constructs an upload datalog panel.
	 * 
	 * @param cType The comm. protocol.
	 */
	public UploadDatalogPanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		initComponents();
	}

	/**
	 * Load the field contents.
	 * 
	 * @throws ProgramException If loading the field contents fails.
	 */
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();
		// fSocketIpAddr is filled by the superclass load, so this must come after it.
		targetDevicePanel.setIpAddr(fSocketIpAddr);
	}

	/** Initialize components */
	private void initComponents() {
		LogoSettingTitlePanel logoSettingTitlePanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.online.uploadDataLog", "Upload data log",
				true);
		
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();		

		JLabel instrJLabel = new JLabel(Language.getString(
				"dialog.logoSetting.online.uploadDataLog.instr",
				"Upload a data log"));
		LeftHorizontalRasterPanel labelLRasterPanel = new LeftHorizontalRasterPanel();
		labelLRasterPanel.add(instrJLabel);
		verticalRasterPanel.add(labelLRasterPanel);

		targetDevicePanel = new TargetDevicePanel();
		verticalRasterPanel.add(targetDevicePanel);

		HorizontalRasterPanel uploadButtonHRasterPanel = new HorizontalRasterPanel();
		uploadButtonHRasterPanel.addHorizontalRasterGaps(9);
		JButton uploadButton = new JButton(Language.getString(
				"panel.comfirmoptions.upload", "Upload"));
		uploadButton.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 4 + 1,
				RasterConstants.BUTTON_HEIGHT));
		uploadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Uploads only when both checks pass. checkFieldContents is skipped if
				// checkChanged returns false.
				if (checkChanged() && checkFieldContents())
					storeFieldContents();
			}
		});
		uploadButtonHRasterPanel.add(uploadButton);
		verticalRasterPanel.add(uploadButtonHRasterPanel);
		logoSettingTitlePanel.getContentPane().add(verticalRasterPanel);
		add(logoSettingTitlePanel);
	}

	/** Upload the data log and store it to a file */
	public void storeFieldContents() {
		// Load the separator of CSV file.
		LogoProperties logoProperties = LogoProperties.instance();
		// Read on every upload so a changed property takes effect. It must be set before the title
		// and value strings are built, because both use it.
		CSVSeparator = logoProperties.getBooleanProperty(
				"CSVSeparator.commaSeparator", true) ? "," : ";";

		try {
			fDT = getDataTransfer();
		} catch (ExceptionAlreadyHandledException e) {
			// the exception is already handled.
		}
		if (null == fDT)
			return;

		// The port is closed and fDT cleared on every early exit after the transfer has been
		// obtained.
		if (!fDT.getHardware().supports("DataLog")) {
			// end transmission
			fDT.closePort();
			fDT = null;
			new LogoError(this, "extra.datalog.notAvailable",
					"function not available", JOptionPane.INFORMATION_MESSAGE)
					.display();
			return;
		}

		if (!fDT.isTransmissionPossible(this)) {
			// end transmission
			fDT.closePort();
			fDT = null;
			return;
		}

		File dataLogFile = getDataLogFile(fSocketIpAddr);
		try {
			// The finally ends the transmission; a device that isTransmissionPossible stopped is
			// offered RUN again.
			if (dataLogFile == null) {
				return; // user has cancelled or no file selected -> don't write
			}

			// get data log from the device
			int[] result = { -1, -1 };
			if (fDT instanceof TcpSocketDataTransfer) {
				result = ((TcpSocketDataTransfer) fDT)
						.uploadDataLogData(dataLogFile);
			} else if (fDT instanceof TcpLogo8DataTransfer) {
				result = ((TcpLogo8DataTransfer) fDT)
						.uploadDataLogData(dataLogFile);
			}

			// no data log found
			if (result[0] == 0) {

				// show error message
				new LogoError(this, "extra.transfer.datalogNoDataLogFound",
						"No data log found", JOptionPane.INFORMATION_MESSAGE)
						.display();

				// log read from SD Card successfully
			} else if (result[0] == 2) {
				new LogoError(this,
						"extra.transfer.datalogSuccessfullyUploadedFromSDCard",
						"Data log is successfully uploaded from SD card.",
						JOptionPane.INFORMATION_MESSAGE).display();
				Log.println(Language
						.getString(
								"extra.transfer.datalogSuccessfullyUploadedFromSDCard",
								"Data log is successfully uploaded from SD card."));

				// log can't be read from SD Card, need some data from BM
				// to calculate the values from memory byte array
			} else if (result[0] == 1) {
				uploadDataLogFromBM(dataLogFile, result[1]);
				new LogoError(this,
						"extra.transfer.datalogSuccessfullyUploadedFromBM",
						"Data log is successfully uploaded from BM.",
						JOptionPane.INFORMATION_MESSAGE).display();
				Log.println(Language
						.getString(
								"extra.transfer.datalogSuccessfullyUploadedFromBM",
								"Data log is successfully uploaded from BM."));

				// upload failed
			} else if (result[0] == -1) {
				new LogoError(this, "extra.transfer.datalogUploadFailed",
						"Failed to upload data log.", JOptionPane.ERROR_MESSAGE)
						.display();
			}

		} catch (TransmissionFailedException ex) {
			new LogoError(null, "extra.transfer.accessRemoteDevice",
					"Can't access the remote device.", JOptionPane.ERROR_MESSAGE)
					.display();
		} catch (ExceptionAlreadyHandledException ex) {
			// the exception is already handled.
			// there is nothing to do more.
		} catch (ProgramException ex) {
		} finally {
			// checkStart runs before closePort, while the transfer is still open. fDT is then
			// nulled so a later upload never reuses a closed transfer.
			try {
				checkStart(fDT);
			} catch (ExceptionAlreadyHandledException ex) {
				// the exception is already handled.
				// there is nothing to do more.
			}
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	public String getTitle() {
		return Language.getStringNoTilde(
				"dialog.logoSetting.online.uploadDataLog", "Upload data log");
	}

	public String toString() {
		return getTitle();
	}

	private void uploadDataLogFromBM(File dataLogFile, int datalogLen)
			throws ProgramException, ExceptionAlreadyHandledException {

		// -1 means the device gave no length, so the default size of the whole datalog is used.
		datalogLen = (datalogLen == -1) ? DATALOG_LENGTH : datalogLen;

		// get the hardware
		Hardware hw = fDT.getHardware();
		// initialize sub-object "datalogParameterItemList"
		ParameterItemList datalogParameterItemList = null;
		// initialize sub-object "arr"
		int[] arr = null;
		// read datalog via binary module
		if (hw.supports("DataLog")
				&& hw.supports("readFunctionParameter")) {
			WiringDiagram wd = null;
			wd = hw.uploadProgram(fDT);
			// go through the WiringDiagram to find the DataLogBlock
			ArrayList blockList = new ArrayList();
			// get all blocks among the program
			Enumeration el = wd.getBlocks().elements();
			while (el.hasMoreElements()) {
				// get each block
				Block block = (Block) el.nextElement();
				if (block instanceof DataLogBlock) {
					// collect the DataLogBlocks
					blockList.add(block);
				}
			}

			// take the first DataLogBlock
			DataLogBlock datalogBlock = (DataLogBlock) blockList.get(0);
			// get parameterItemList from datalogBlock
			datalogParameterItemList = ((DataLogParameter) datalogBlock
					.getParameter()).getParameterItemList();
			// read the data of datalog in BM
			try {
				// If reading fails, arr stays null, and saveDatalogAsCSV then reports the error
				// and throws ProgramException.
				arr = (fDT).readDataLog(datalogLen);
			} catch (TransmissionFailedException ex) {
				new LogoError(null, "extra.transfer.accessRemoteDevice",
						"Can't access the remote device.",
						JOptionPane.ERROR_MESSAGE).display();
			}
			// how many byte an item occupies
			dataLogItemLength = 8 + 4 * datalogParameterItemList.size();
			// the maximum number of items
			maxItemNumber = (datalogLen - 3) / dataLogItemLength;

			saveDatalogAsCSV(hw, dataLogFile, arr, datalogParameterItemList);
		}
	}

	/** Get the data log file */
	private File getDataLogFile(String ipString) {
		// fileType
		FileType csvFileType = FileType.getFileType("csv", Language.getString(
				"dialog.fileChooser.csvFile", "Comma-separated value"), null);
		// Compose dialog
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(csvFileType);
		fileChooser.setMultiSelectionEnabled(false);

		File modelFile = new File(getDataLogFileName(ipString));
		fileChooser.setSelectedFile(modelFile);
		Application application = Application.getInstance();
		ApplicationSurface applicationSurface = application
				.getApplicationSurface();
		File selectedFile = null;

		boolean fileNameCorrect;
		do {
			fileNameCorrect = true;

			int rw = fileChooser.showSaveDialog(applicationSurface);

			selectedFile = fileChooser.getSelectedFile();

			// canceld
			if (rw == JFileChooser.CANCEL_OPTION || selectedFile == null) {
				return selectedFile = null;
			}

			// add extension if necessary
			String fileName = selectedFile.getName();
			// Any name not ending in ".csv" gets the extension appended, so "log.txt" becomes
			// "log.txt.csv".
			if (fileName.indexOf(".") == -1
					|| !fileName.toLowerCase().endsWith(".csv")) {
				selectedFile = new File(selectedFile.getPath() + "."
						+ "csv");
			}

			// If the file name already exists, a dialog with 3 options
			// (cancel, replace the existing file, create another file) appears.
			if (selectedFile.exists()) {
				int overwriteRw = JOptionPane.showConfirmDialog(
						applicationSurface, Language.getString(
								"msg.overwriteDocument",
								"File '%' already exists. Overwrite it?",
								selectedFile.getName()), ApplicationUtil
								.getName(), JOptionPane.YES_NO_CANCEL_OPTION);
				if (overwriteRw == JOptionPane.CANCEL_OPTION || overwriteRw == JOptionPane.CLOSED_OPTION) {
					return selectedFile = null;
				} else if (overwriteRw == JOptionPane.NO_OPTION) {
					// Answering No shows the save dialog again so another name can be chosen.
					fileNameCorrect = false;
					continue;
				}
			}

			// If there's already a read only file with the same name the user is
			// notified that he selected an inapropriate name.
			if (fileNameCorrect && selectedFile.exists()
					&& !selectedFile.canWrite()) {
				fileNameCorrect = false;
				JOptionPane.showMessageDialog(applicationSurface,
						Language.getString("msg.writeAsProtection",
						"A write protected file with the same name exists. \nPlease choose another name."),
						Language.getString("app.name.long",
						"LOGO!Soft Comfort"), JOptionPane.INFORMATION_MESSAGE);
			}

		} while (!fileNameCorrect);

		return selectedFile;
	}

	private String getDataLogFileName(String ipString) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0. Fields are not zero-padded, so a single-digit minute stays
		// one digit.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// Colons are replaced so the proposed file name contains no ':'.
		if (ipString.contains(":"))
			ipString = ipString.replaceAll(":", "_");
		return ipString + "_" + year + "-" + month + "-" + day + " " + hour
				+ "-" + minute + "-" + second;
	}

	/** Get the value string for the data log item. */
	private String getStringForValue(Hardware hardware, int[] arr,
			int itemIndex, ParameterItemList parameterItemList) {
		StringBuffer valueStr = new StringBuffer();

		// datalog byte array index
		int valueIndex = 8;

		// convert datalogItem to string
		for (int i = 0; i < parameterItemList.size(); i++) {
			// get a new doubleword from the record of each parameter
			int actualValue = Util.makeDoubleWord(
					arr[itemIndex * dataLogItemLength + valueIndex++],
					arr[itemIndex * dataLogItemLength + valueIndex++],
					arr[itemIndex * dataLogItemLength + valueIndex++],
					arr[itemIndex * dataLogItemLength + valueIndex++]);
			// from the record of parameter selection
			ParameterItem parameterItem = (ParameterItem) parameterItemList
					.get(i);
			Block block = parameterItem.getParameter().getBlock();
			int blockNumber = block.getNumber();
			int blockType = block.getNumberType();
			// for I and Q blocks each bit of the low byte is a single value
			if (blockType == 6
					|| blockType == 7) {
				actualValue &= 0xff;
				// Uses the same length as getDataLogTitle so that value columns and title columns
				// stay aligned. Bits are emitted lowest first.
				int iqLength = getIQLength(hardware, blockType, blockNumber);

				for (int j = 0; j < iqLength; j++) {
					valueStr.append(CSVSeparator
							+ String.valueOf(actualValue & 0x01));
					actualValue >>= 1;
				}
			} else if (blockType == 10) {
				// bits of a byte
				actualValue &= 0xff;
				int bitNumber = 8;
				Hardware hw = fDT.getHardware();
				// Must match getDataLogTitle, which writes exactly three columns (25, 26, 27) in
				// this case.
				if (!(hw instanceof Logo8) && blockNumber == 25)
					bitNumber = 3; // block 25 only has 3 bits before LOGO! 8.
				for (int j = 0; j < bitNumber; j++) {
					valueStr.append(CSVSeparator
							+ String.valueOf(actualValue & 0x01));
					actualValue >>= 1;
				}
			} else {
				valueStr.append(CSVSeparator + String.valueOf(actualValue));
			}
		}
		return valueStr.toString();
	}

	private SimpleDateFormat dateFormate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Get the time string.
	 * 
	 * @param arr The datalog byte array.
	 * @param itemIndex The index of the log item.
	 * @return The time string.
	 */
	private String getStringForTime(int[] arr, int itemIndex) {

		// Header layout: byte 0 day, 1 month, 2 year offset from 2000, 3 second, 4 minute, 5 hour.
		// The month is lowered by 1 because GregorianCalendar months start at 0.
		int year = arr[itemIndex * dataLogItemLength + 2] + 2000;
		int month = arr[itemIndex * dataLogItemLength + 1] - 1;
		int date = arr[itemIndex * dataLogItemLength];
		int hrs = arr[itemIndex * dataLogItemLength + 5];
		int min = arr[itemIndex * dataLogItemLength + 4];
		int sec = arr[itemIndex * dataLogItemLength + 3];

		GregorianCalendar time = new GregorianCalendar(year, month, date, hrs,
				min, sec);
		return dateFormate.format(time.getTime());
	}

	/** Get the data log title. */
	private String getDataLogTitle(Hardware hardware,
			ParameterItemList parameterItemList) {
		StringBuffer title = new StringBuffer();

		// the first column is always a time col.
		title.append("Time");
		// get the title from the parameter item of each parameter
		for (int i = 0; i < parameterItemList.size(); i++) {
			ParameterItem parameterItem = (ParameterItem) parameterItemList
					.get(i);
			Block block = parameterItem.getParameter().getBlock();
			int numberType = block.getNumberType();
			int blockNumber = block.getNumber();
			String parameterName = parameterItem.getIdentifier();

			// for I and Q blocks each bit gets its own column
			if (numberType == 6
					|| numberType == 7) {
				int titleLength = getIQLength(hardware, numberType, blockNumber);
				// Each bit column is named after the next block number, starting at the block's
				// own number.
				for (int j = 0; j < titleLength; j++) {
					title.append(CSVSeparator + block.getNumberString(blockNumber));
					blockNumber += 1;
				}
			} else if (numberType == 10) {
				Hardware hw = fDT.getHardware();
				if (!(hw instanceof Logo8) && blockNumber == 25) {
					// block 25 before LOGO! 8
					title.append(CSVSeparator
							+ block.getNumberString(25) + CSVSeparator
							+ block.getNumberString(26) + CSVSeparator
							+ block.getNumberString(27));
				} else {
					for (int i1 = 0; i1 < 8; i1++) {
						title.append(CSVSeparator
								+ block.getNumberString(blockNumber));
						blockNumber += 1;
					}
				}
			} else if (numberType == 0
					|| numberType == 25) {
				title.append(CSVSeparator
						+ block.getNumberString(blockNumber) + "."
						+ parameterName);
			} else {
				title.append(CSVSeparator + block.getNumberString(blockNumber));
			}
		}
		return title.toString();
	}

	/** get length of I or Q block length */
	private int getIQLength(Hardware hardware, int blockType, int blockNumber) {

		int maxIQNumber; // the max number of a Q.

		int titleLength = 8;
		// Only Q block 17 gets a shorter length, taken from the hardware's maxValues[7]. If that
		// value were 20, the length would be 20 - 17 + 1 = 4. Everything else has 8.
		if (blockType == 7 && blockNumber == 17) {
			int[] maxValues = (int[]) hardware.getProperty("maxValues");
			maxIQNumber = maxValues[7];
			titleLength = maxIQNumber - blockNumber + 1;
		}

		return titleLength;
	}

	/** Save the datalog as CSV file. */
	private void saveDatalogAsCSV(Hardware hardware, File selectedFile,
			int[] arr, ParameterItemList parameterItemList)
			throws ProgramException {
		// the last three bytes of the data log indicate: full? datalog_length_byte0,
		// datalog_length_byte1
		if (arr == null || arr.length < 3) {
			String errText = Language.getString("",
					"Error saving file: " + selectedFile, selectedFile);
			Log.println(errText);
			new LogoError(null, errText).display();
			throw new ProgramException();
		}

		// Whether the data log length is full and the length of data log
		int fIsFull = arr[arr.length - 3];
		int ItemCount = 0;
		if (dataLogItemLength != 0) {
			int lenByte1 = arr[arr.length - 1];
			lenByte1 = (lenByte1 >= 0) ? lenByte1 : 256 + lenByte1;

			int lenByte2 = arr[arr.length - 2];
			lenByte2 = (lenByte2 >= 0) ? lenByte2 : 256 + lenByte2;
			// the last two bytes indicate the actually length.
			ItemCount = ((lenByte1) << 8 | lenByte2) / dataLogItemLength;
		}
		// The count is clamped so the item loops never read past the records that fit in the
		// buffer.
		if (ItemCount > maxItemNumber) {
			ItemCount = maxItemNumber;
		}

		int datalogItemCount = (fIsFull == 0) ? ItemCount : maxItemNumber;

		OutputStream os = null;
		OutputStreamWriter fFileWriter = null;

		try {
			os = new FileOutputStream(selectedFile);
			fFileWriter = new OutputStreamWriter(os, CHARSET_CSV);
			// write the encoding head of the file. 3 bytes.
			os.write(CHARSET_HEAD);

			// Write the title of the datalog
			String title = getDataLogTitle(hardware, parameterItemList);
			fFileWriter.write(title);

			// Whether full
			if (fIsFull != 0) {
				// The log has wrapped around, so the items behind the
				// current item count are the older ones.

				// the first, import the old log
				for (int i = ItemCount; i < maxItemNumber; i++) {
					String datalogItem = "\r\n" + getStringForTime(arr, i)
							+ getStringForValue(hardware, arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}

				// The second, the new log.
				for (int i = 0; i < ItemCount; i++) {
					String datalogItem = "\r\n" + getStringForTime(arr, i)
							+ getStringForValue(hardware, arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}
			} else {
				// This is the condition that the log doesn't overflow. There
				// is no old log, so take all the items as new log.
				for (int i = 0; i < datalogItemCount; i++) {
					String datalogItem = "\r\n" + getStringForTime(arr, i)
							+ getStringForValue(hardware, arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}
			}
		} catch (IOException ex) {
			String errText = Language.getString("error.saveFile",
					"Error saving file: " + selectedFile, selectedFile);
			Log.println(errText);
			new LogoError(null, errText).display();
			throw new ProgramException();
		} finally {
			try {
				// The writer is closed first so that its buffered text is flushed into os before
				// os itself is closed.
				if (fFileWriter != null)
					fFileWriter.close();
				if (os != null)
					os.close();
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Can not move from this panel.
	 * 
	 * @return Can't move from this panel.
	 */
	public boolean functionDisable() {
		return false;
	}

	/**
	 * Can not back to this panel from next.
	 * 
	 * @return Can't back to this panel from next.
	 */
	public boolean functionEnable() {
		return false;
	}
}
