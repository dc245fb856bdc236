/*
 * Reads a data log over a TCP connection and writes it to a CSV file the user picks. doIt opens
 * the connection, asks for the target file with getDataLogFile, then lets the connection try a
 * direct upload. When the reply code is 1, it falls back to uploadDataLogFromBM. That method
 * uploads the program to find the data-log block's parameter list, reads a fixed byte window and
 * hands it to saveDatalogAsCSV. uploadDataLogFromBM sets dataLogItemLength and maxItemNumber, and
 * it must do so before the CSV helpers run, because every record offset and the record capacity
 * come from these two fields.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class UploadDatalogAction extends LogoAction
{
	private static final long serialVersionUID = -5620919125365140369L;

	// coding scheme used by csv file
	private static final String CHARSET_CSV = "UTF-8"; // standard on all platforms
	/**
	 * These bytes are written straight to the raw stream before any text passes through the
	 * writer, so they are the first bytes of the file.
	 */
	private static final byte[] CHARSET_HEAD = new byte[] { (byte)0xef, (byte)0xbb, (byte)0xbf };

	/**
	 * The length in byte of each item in the dataLog.
	 */
	private int dataLogItemLength = 0;

	/**
	 * The maximum number of the items in the dataLog.
	 */
	private int maxItemNumber = 0;

	/**
	 * Start address and byte count of the window read by readByteArray. The last three bytes of
	 * this window hold the full flag and the two-byte fill length that saveDatalogAsCSV reads.
	 */
	protected final int ADR_DATALOG_START = 0x208;
	protected final int DATALOG_LENGTH = 0x1000;

	/**
	 * Sets the display name, the text key and a placeholder icon, and lists OnlineTestTool as the
	 * only disabling context.
	 */
	public UploadDatalogAction()
	{
		putValue(Action.NAME, "UploadDatalog...");
		putValue("textKey", "extra.transfer.uploadDatalog");
		putValue(Action.SMALL_ICON, getPlaceholder());
		disabledContextVector = Collections.singletonList((Class) OnlineTestTool.class);
	}

	/*
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt()
	{
		// The owner is cast to LogoComfort to reach the window that serves as the parent of every
		// error dialog shown here.
		Window window = ((LogoComfort) getOwner()).getApplicationSurface().getWindow();
		DataTransfer dt = null;
		try
		{
			dt = DataTransfer.openConnection(true);

			// This exception type goes to the silent catch below, so the generic failure dialog is
			// not shown a second time.
			if (!dt.isTransmissionPossible(window))
			{
				throw new ExceptionAlreadyHandledException();
			}

			// The connection is cast to TcpSocketDataTransfer, and its remote address becomes the
			// prefix of the suggested file name.
			String ipStr = ((TcpSocketDataTransfer) dt).getRemoteAddress();

			File dataLogFile = getDataLogFile(ipStr);

			// Cancelling the file dialog ends the action quietly, before any data is transferred.
			if (dataLogFile == null) // if the file name equals null, return true.
			{
				return true;
			}

			// try to upload the datalog from the SD card first
			int result = ((TcpSocketDataTransfer) dt).uploadDataLogData(dataLogFile)[0];
			if (result == 0) // 0: no datalog found
			{
				new LogoError(window, "extra.transfer.datalogNoDataLogFound", "No data log found", JOptionPane.INFORMATION_MESSAGE).display();
			}
			else if (result == 2) // 2: datalog uploaded from the SD card
			{
				Log.println(Language.getString("extra.transfer.datalogSuccessfullyUploadedFromSDCard", "Data log is successfully uploaded from SD card."));
			}
			else if (result == 1) // 1: datalog has to be collected from BM
			{
				// Only reply code 1 needs the parameter list from the program, so the program
				// upload happens only in this branch.
				uploadDataLogFromBM(dt, dataLogFile);
				Log.println(Language.getString("extra.transfer.datalogSuccessfullyUploadedFromBM", "Data log is successfully uploaded from BM."));
			}
			else if (result == -1) // -1: upload failed
			{
				new LogoError(window, "extra.transfer.datalogUploadFailed", "Failed to upload data log.", JOptionPane.ERROR_MESSAGE).display();
			}
		}
		catch (ExceptionAlreadyHandledException e)
		{
			// already reported to the user
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			new LogoError(window, "extra.transfer.datalogUploadFailed", "Failed to upload data log.", JOptionPane.ERROR_MESSAGE).display();
		}
		finally
		{
			// Closing in finally releases the port on every path, including the early return after
			// a cancelled dialog.
			if (dt != null)
			{
				dt.closePort();
				dt = null;
			}
		}

		return true;
	}

	/**
	 * Collect the dataLog from BM, and save the dataLog as the file specified.
	 * 
	 * @param dt the data transfer.
	 * @param dataLogFile the file where datalog is saved.
	 * @throws ProgramException
	 */
	private void uploadDataLogFromBM(DataTransfer dt, File dataLogFile) throws ProgramException, ExceptionAlreadyHandledException
	{
		Hardware hw = dt.getHardware();
		ParameterItemList datalogParameterItemList = null;
		int[] arr = null;

		// Unless the hardware supports both features, nothing is read and no file is written.
		if (hw.supports("DataLog") && hw.supports("readFunctionParameter"))
		{
			WiringDiagram wd = null;

			// The program is uploaded only to learn which values the data-log block records; the
			// order of its parameter items fixes the CSV column order.
			wd = hw.uploadProgram(dt);

			ArrayList blockList = new ArrayList();
			Enumeration allBlocks = wd.getBlocks().elements();
			while (allBlocks.hasMoreElements())
			{
				Block block = (Block) allBlocks.nextElement();
				if (block instanceof DataLogBlock)
				{
					blockList.add(block);
				}
			}
			// only the first datalog block is used.
			DataLogBlock datalogBlock = (DataLogBlock) blockList.get(0);
			// read the parameterItem from the datalogParameter of the datalogBlock.
			datalogParameterItemList = ((DataLogParameter) datalogBlock.getParameter()).getParameterItemList();

			// A transmission failure is rethrown unchecked, so it reaches doIt's generic catch and
			// shows the upload-failed dialog.
			try
			{
				// collect the datalog from the Logo! BM and convert it as a int array.
				arr = dt.readByteArray(ADR_DATALOG_START, DATALOG_LENGTH);
			}
			catch (TransmissionFailedException e)
			{
				e.printStackTrace(System.out);
				throw new RuntimeException(e);
			}
			// the length (in bytes) of each item
			dataLogItemLength = 8 + 4 * datalogParameterItemList.size();
			// max itemCount of the datalog
			maxItemNumber = (DATALOG_LENGTH - 3) / dataLogItemLength;

			// Example: with 3 parameter items, each record is 8 + 4 * 3 = 20 bytes, so capacity is
			// (4096 - 3) / 20 = 204 records; the three trailing bytes are not counted as record
			// space.
			saveDatalogAsCSV(dataLogFile, arr, datalogParameterItemList);
		}
	}

	/**
	 * Get the path of the saved dataLog file.
	 * 
	 * @return the path of the dataLog file.
	 */
	private File getDataLogFile(String ipString)
	{
		FileType csvFileType = FileType.getFileType("csv", Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);

		// The chooser is preset with a name built from the remote address and the current local
		// time. The csv extension is appended later if it is missing.
		JFileChooser dlg = new JFileChooser();
		dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dlg.setFileFilter(csvFileType);
		dlg.setMultiSelectionEnabled(false);
		File modelFile = new File(getDataLogFileName(ipString));
		dlg.setSelectedFile(modelFile);
		ApplicationSurface surface = Application.getInstance().getApplicationSurface();

		boolean ok;
		File selectedFile = null;
		// The loop repeats only when the user declines to overwrite or picks a write-protected
		// file. Cancelling either dialog returns null.
		do
		{
			ok = true;
			int result = dlg.showSaveDialog(surface);

			selectedFile = dlg.getSelectedFile();
			if (result == JFileChooser.CANCEL_OPTION || selectedFile == null)
			{
				selectedFile = null;
				break;
			}

			String fileName = selectedFile.getName();
			// Any name without a case-insensitive .csv ending gets .csv appended, so log.txt
			// becomes log.txt.csv and the existence check below tests the name that will actually
			// be written.
			if (fileName.indexOf(".") == -1 
					|| !fileName.toLowerCase().endsWith(
							(".") + "csv"))
			{
				selectedFile = new File(selectedFile.getPath() + (".") + "csv");
			}

			if (selectedFile.exists())
			{
				result = JOptionPane.showConfirmDialog(surface,
						Language.getString("msg.overwriteDocument", "File '%' already exists. Overwrite it?", selectedFile.getName()),
						ApplicationUtil.getName(), JOptionPane.YES_NO_CANCEL_OPTION);

				if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
				{
					selectedFile = null;
					break;
				}

				// No reopens the chooser, while Yes falls through to the write-protection check.
				if (result == JOptionPane.NO_OPTION)
				{
					ok = false;
					continue;
				}

			}

			if (ok && selectedFile.exists() && !selectedFile.canWrite())
			{
				ok = false;
				JOptionPane.showMessageDialog(surface,
						Language.getString("msg.writeAsProtection", "A write protected file with the same name exists. \nPlease choose another name."),
						Language.getString("app.name.long", "LOGO!Soft Comfort"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		while (!ok);

		return selectedFile;
	}

	private String getDataLogFileName(String ipString)
	{
		// Fields are not zero-padded, and the month is shifted from Calendar's zero-based value
		// into 1 to 12.
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		/*
		 * 12-hour clock, no AM/PM marker
		 */
		String dataLogFileName = ipString + "_" + year + "-" + month + "-" + day + " " + hour + "-" + minute + "-" + second;

		return dataLogFileName;
	}

	/**
	 * Builds the value columns of record i. Each parameter item takes four consecutive bytes after
	 * the 8-byte header, combined by Util.makeDoubleWord in array order. For block types 6, 7 and
	 * 10, only the low byte is kept and split into bits, least significant first, one column per
	 * bit; type 10 with number 25 emits only three bits. For example, a low byte of 0x05 gives
	 * ,1,0,1,0,0,0,0,0. The column counts must stay in step with getDataLogTitle.
	 */
	private String getStringForValue(int[] arr, int i, ParameterItemList parameterItemList)
	{
		StringBuffer valueStr = new StringBuffer();

		// Offset within the record. Java evaluates the four arguments left to right, so the
		// post-increments read bytes 8 + 4*j through 11 + 4*j for item j.
		int valueIndex = 8;

		for (int j = 0; j < parameterItemList.size(); j++)
		{
			int actualValue = Util.makeDoubleWord(arr[i * dataLogItemLength + valueIndex++], arr[i * dataLogItemLength + valueIndex++],
					arr[i * dataLogItemLength + valueIndex++], arr[i * dataLogItemLength + valueIndex++]);

			ParameterItem parameterItem = (ParameterItem) parameterItemList.get(j);
			Block block = parameterItem.getParameter().getBlock();
			int blockNumber = block.getNumber();
			int blockType = block.getNumberType();

			if (blockType != 6 && blockType != 7)
			{
				if (blockType == 10)
				{
					actualValue = actualValue & 0xFF;

					int bitNumber = 8;
					if (blockNumber == 25)
					{
						bitNumber = 3;
					}
					for (int k = 0; k < bitNumber; k++)
					{
						valueStr.append("," + String.valueOf(actualValue & 0x01));
						actualValue = actualValue >> 1;
					}
				}
				else
				{
					valueStr.append("," + String.valueOf(actualValue));
				}
			}
			else
			{
				actualValue = actualValue & 0xFF;

				for (int k = 0; k < 8; k++)
				{
					valueStr.append("," + String.valueOf(actualValue & 0x01));
					actualValue = actualValue >> 1;
				}

			}
		}
		return valueStr.toString();
	}

	/**
	 * Formats bytes 0 to 5 of record i in the order b1/b0/b2 b5:b4:b3, as raw decimal values with
	 * no padding.
	 */
	private String getStringForTime(int[] arr, int i)
	{
		return String.valueOf(arr[i * dataLogItemLength + 1]) + "/" + String.valueOf(arr[i * dataLogItemLength + 0]) + "/"
				+ String.valueOf(arr[i * dataLogItemLength + 2]) + " " + String.valueOf(arr[i * dataLogItemLength + 5]) + ":"
				+ String.valueOf(arr[i * dataLogItemLength + 4]) + ":" + String.valueOf(arr[i * dataLogItemLength + 3]);
	}

	/**
	 * Builds the header row: a Time column, then one name for each column getStringForValue
	 * produces, in the same item order. Bit-split items get eight consecutive names counting up
	 * from the block number, or the three fixed numbers 25 to 27 for type 10 number 25. Types 0
	 * and 25 add the parameter identifier after a dot.
	 */
	private String getDataLogTitle(ParameterItemList parameterItemList)
	{
		StringBuffer title = new StringBuffer("Time");
		for (int i = 0; i < parameterItemList.size(); i++)
		{
			ParameterItem parameterItem = (ParameterItem) parameterItemList.get(i);
			Block block = parameterItem.getParameter().getBlock();
			int blockType = block.getNumberType();
			String blockNumberPrefix = block.getNumberPrefix();
			int blockNumber = block.getNumber();
			String parameterName = parameterItem.getIdentifier();

			if (blockType != 6 && blockType != 7)
			{
				if (blockType == 10)
				{
					if (blockNumber == 25)
					{
						title.append("," + blockNumberPrefix + 25 + "," + blockNumberPrefix + 26 + "," + blockNumberPrefix + 27);
					}
					else
					{
						for (int j = 0; j < 8; j++)
						{
							title.append("," + blockNumberPrefix + blockNumber);
							blockNumber++;
						}
					}
				}
				else if (blockType == 0 || blockType == 25)
				{
					title.append("," + blockNumberPrefix + blockNumber + "." + parameterName);
				}
				else
				{
					title.append("," + blockNumberPrefix + blockNumber);

				}
			}
			else
			{
				for (int j = 0; j < 8; j++)
				{
					title.append("," + blockNumberPrefix + blockNumber);
					blockNumber++;
				}
			}
		}
		return title.toString();
	}

	private void saveDatalogAsCSV(File selectedFile, int[] arr, ParameterItemList parameterItemList)
	{
		// The third-to-last byte is the full flag. The last two bytes form a byte count, high byte
		// last, which is divided into whole records and capped at capacity. Example: a last byte
		// of 0x01 and a byte before it of 0x2C give 300 bytes, which is 15 records of 20 bytes.
		int fIsFull = arr[DATALOG_LENGTH - 3];
		int ItemCount = 0;
		if (dataLogItemLength != 0)
		{
			ItemCount = ((arr[DATALOG_LENGTH - 1] << 8) | arr[DATALOG_LENGTH - 2]) / dataLogItemLength;
		}
		if (ItemCount > maxItemNumber)
		{
			ItemCount = maxItemNumber;
		}
		int datalogItemCount = (fIsFull == 0) ? ItemCount : maxItemNumber;

		OutputStream os = null;
		OutputStreamWriter fFileWriter = null;
		try
		{
			os = new FileOutputStream(selectedFile);
			fFileWriter = new OutputStreamWriter(os, CHARSET_CSV);

			os.write(CHARSET_HEAD); // must directly write 0xef 0xbb 0xbf, or its a BOM character at the beginning

			String title = getDataLogTitle(parameterItemList);
			fFileWriter.write(title);

			// With the flag set, output starts at record ItemCount, runs to the last slot, then
			// wraps to record 0 and stops just before ItemCount.
			if (fIsFull != 0)
			{
				for (int i = ItemCount; i < maxItemNumber; i++)
				{
					String datalogItem = "\n" + getStringForTime(arr, i) + getStringForValue(arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}
				for (int i = 0; i < ItemCount; i++)
				{
					String datalogItem = "\n" + getStringForTime(arr, i) + getStringForValue(arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}
			}
			else
			{
				for (int i = 0; i < datalogItemCount; i++)
				{
					String datalogItem = "\n" + getStringForTime(arr, i) + getStringForValue(arr, i, parameterItemList);
					fFileWriter.write(datalogItem);
					fFileWriter.flush();
				}
			}
		}
		catch (IOException ex)
		{
			// A write error is only logged, not rethrown, so doIt does not show its failure dialog
			// for it.
			Log.println(Language.getString("error.saveFile", "Error saving file: " + selectedFile, selectedFile));
		}
		finally
		{

			try
			{
				if (fFileWriter != null)
				{
					// The writer is closed first so that its buffered text is flushed into os
					// before os itself is closed.
					fFileWriter.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException ex)
			{
				// do nothing
			}

		}

	}

	public boolean needsWaitCursor()
	{
		return true;
	}

}
