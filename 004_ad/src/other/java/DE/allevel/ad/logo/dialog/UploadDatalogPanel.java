package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Panel for uploading data log
 * 
 */
public class UploadDatalogPanel extends AbstractOnlineSettingPanel {
	
	/**
	 * The writer's charset must match the byte order mark written first in saveDatalogAsCSV.
	 */
	private static final String CHARSET_CSV ="UTF-8" ;
	// UTF-8 Byte Order Mark
	private static final byte[] CHARSET_HEAD ={(byte)0xef,(byte)0xbb,(byte)0xbf};
	
	/**
	 * Set by uploadDataLogFromBM before saveDatalogAsCSV runs. The row helpers index arr with
	 * these.
	 */
	private int dataLogItemLength = 0;
	private int maxItemNumber =0;
	private String CSVSeparator = null;
	
	/**
	 * 0x1000 is 4096 bytes, used when the device reports length -1.
	 */
	protected final int ADR_DATALOG_START = 0x0208;
	protected final int DATALOG_LENGTH = 0x1000;
	
	/** panel for export settings for the target device */
	private TargetDevicePanel targetDevicePanel;
	
	/**
	 * Creates a new UploadDatalogPanel     
	 * @param cType connection type
	 * @param ip IP Address
	 * @param msk Subent mask
	 */
	public UploadDatalogPanel(String cType, String ip, String msk) {
		
		super(cType, ip, msk);
		
		initComponents();
		
	}
	
	/**
	 * Loads environment's mangaed properties for IP address and Subnet mask
	 */
	public void loadFieldContents() throws ProgramException {
		super.loadFieldContents();
		
		targetDevicePanel.setIpAddr(fSocketIpAddr);
	}
	
	/**
	 * Initiates all components of the panel and sets their layout
	 */
	private void initComponents() {
		
		
    	LogoSettingTitlePanel panel = new LogoSettingTitlePanel("dialog.logoSetting.online.uploadDataLog", 
                                                                            "Upload data log",
                                                                            true);
		
		VerticalRasterPanel content = new VerticalRasterPanel();    
		
		// label
		JLabel label = new JLabel(Language.getString("dialog.logoSetting.online.uploadDataLog.instr",
        			"Upload a data log"));
		
		LeftHorizontalRasterPanel labelContainer = new LeftHorizontalRasterPanel();
		labelContainer.add(label);
		content.add(labelContainer);
		
		// Target Device
		targetDevicePanel = new TargetDevicePanel();
		
		content.add(targetDevicePanel);
		
		// upload button
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		
		btnPanel.addHorizontalRasterGaps(10);
		
		JButton uploadBtn = new JButton(Language.getString("panel.comfirmoptions.upload", "Upload"));
		uploadBtn.setPreferredSize(new Dimension(73, 22));
		uploadBtn.addActionListener(new ActionListener(){
	    	     public void actionPerformed(ActionEvent e) {
	    	    	if(checkChanged() && checkFieldContents())
	    	    		storeFieldContents();
	     }});	
		
		btnPanel.add(uploadBtn);
		
		// add buttons to content
		content.add(btnPanel);
		
        // add content to panel
		panel.getContentPane().add(content);
		
		add(panel);		
	}
	
	
	/**
	 * Stores the information of fields at the associated object
	 */
	public void storeFieldContents() {

    	LogoProperties logoProperties = LogoProperties.instance();
    	// Read on every upload, so a changed setting applies to the next export. Comma is the
    	// default.
    	CSVSeparator = logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true)? "," : ";";
    	
		try {
			fDT = getDataTransfer();
		}
		catch (ExceptionAlreadyHandledException e) {
		}

		// getDataTransfer has already reported its own failure.
		if (null == fDT) {
			return;
		}
		
		if (!fDT.getHardware().supports("DataLog")) { // the hardware doesn't support the data log function
			fDT.closePort();
			fDT = null;
			(new LogoError(this, "extra.datalog.notAvailable","function not available", 1)).display();
			return;
		}

		if (!fDT.isTransmissionPossible(this)) { // Transmission is not possible (a warning has already been diplayed i.e user canceled)
			fDT.closePort();
			fDT = null;
			return;
		}

		File dataLogFile = this.getDataLogFile(fSocketIpAddr);
		if (dataLogFile == null) {
			try {
				checkStart(fDT);
			}
			catch (ExceptionAlreadyHandledException e1) {
				; // ignore
			}
			fDT.closePort();
			fDT = null;
			return;
		}
		
		// Every return from here on passes through the finally, so checkStart and closePort run
		// for every result code and exception.
		try {
			// Stays {-1, -1}, reported as failure, when fDT is neither transfer type.
			int[] result = { -1, -1 };
			if (fDT instanceof TcpSocketDataTransfer) {
				result = ((TcpSocketDataTransfer) fDT).uploadDataLogData(
						dataLogFile);
			} else if (fDT instanceof TcpLogo8DataTransfer) {
				result = ((TcpLogo8DataTransfer) fDT).uploadDataLogData(dataLogFile);
			}

			// result[0]: 0 none found, 2 saved from SD card by the transfer call, 1 read here from
			// the BM with result[1] as length, -1 failed.
			if (result[0] == 0) {
				(new LogoError(this, "extra.transfer.datalogNoDataLogFound",
						"No data log found", 1)).display();
				return;
			} else if (result[0] == 2) {
				(new LogoError(this,
						"extra.transfer.datalogSuccessfullyUploadedFromSDCard",
						"Data log is successfully uploaded from SD card.",
						1)).display();
				Log.println(Language.getString("extra.transfer.datalogSuccessfullyUploadedFromSDCard",
				"Data log is successfully uploaded from SD card."));
				return;
			} else if (result[0] == 1) {
				uploadDataLogFromBM(dataLogFile, result[1]);
				
				(new LogoError(this,
						"extra.transfer.datalogSuccessfullyUploadedFromBM",
						"Data log is successfully uploaded from BM.",
						1)).display();
				Log.println(Language.getString("extra.transfer.datalogSuccessfullyUploadedFromBM",
				"Data log is successfully uploaded from BM."));
				return;
			} else if (result[0] == -1) {
				(new LogoError(this, "extra.transfer.datalogUploadFailed",
						"Failed to upload data log.", 0))
						.display();
				return;
			}
		}
		catch (TransmissionFailedException e) {
	        (new LogoError(null, "extra.transfer.accessRemoteDevice",
			"Can't access the remote device.", 0)).display();
	        return;
		} 
		catch (ExceptionAlreadyHandledException e) {
			return; 
		}
		catch (ProgramException e) {
		}
		finally {

			//ensure that logo run at the end.
			try {
				checkStart(fDT);
			}
			catch (ExceptionAlreadyHandledException e1) {
				; // ignore
			}

			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
		
	}
	
	
	public String getTitle() {
    	return Language.getStringNoTilde("dialog.logoSetting.online.uploadDataLog", 
                   "Upload data log");
	}
	
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Upload the data log data from the BM to the computer.
	 * @param dataLogFile File the data log is saved to.
	 * @param datalogLen Length of the data log data, -1 for the default length.
	 * @throws ProgramException
	 * @throws ExceptionAlreadyHandledException
	 */
	private void uploadDataLogFromBM(File dataLogFile, int datalogLen) throws ProgramException,
	ExceptionAlreadyHandledException {
		// -1 selects the default of DATALOG_LENGTH (4096) bytes.
		datalogLen = datalogLen == -1 ? DATALOG_LENGTH : datalogLen;
		Hardware hw = fDT.getHardware();
		
		//get info of a datalog block from target.
		Block block = null;
		ParameterItemList datalogParameterItemList = null;
		int[] arr = null;
		
		if(hw.supports("DataLog") && hw.supports("readFunctionParameter") )
		{
			WiringDiagram wd=null;
			// The program is uploaded only to learn which parameters the data log block records.
			// That list fixes the row layout.
			wd=hw.uploadProgram(fDT);
			ArrayList blockList =new ArrayList();
			
		    block=null;
			for(Enumeration e=wd.getBlocks().elements();e.hasMoreElements();)
			{
				block=(Block)e.nextElement();
				if(block instanceof DataLogBlock )
				{
					blockList.add(block);
				}
			}
			// Only the first DataLogBlock is used.
			DataLogBlock datalogBlock=(DataLogBlock)blockList.get(0);
	        datalogParameterItemList= ((DataLogParameter)datalogBlock.getParameter()).getParameterItemList();
			
			try {
				// On failure arr stays null, and saveDatalogAsCSV then logs an error and throws
				// ProgramException.
				arr = fDT.readDataLog(datalogLen);
			} catch (TransmissionFailedException e) {
			    (new LogoError(null, "extra.transfer.accessRemoteDevice",
			                   "Can't access the remote device.", 0)).display();
			} 
			
			// Each row is an 8-byte header plus 4 bytes per parameter. With 3 parameters a row is
			// 20 bytes, and 4096 bytes give (4096 - 3) / 20 = 204 rows. The last 3 bytes are a
			// trailer.
			dataLogItemLength = (8/*Header*/ + 4/*byte*/ * datalogParameterItemList.size());
			maxItemNumber = (datalogLen - 3) / dataLogItemLength;
			
			saveDatalogAsCSV(dataLogFile, arr, datalogParameterItemList);
		}
	}
	
	/**
	 * Get the data log file.
	 * @return
	 */
	private File getDataLogFile(String ipString) {
		FileType csvFileType = FileType.getFileType("csv",
				Language.getString("dialog.fileChooser.csvFile",
						"Comma-separated value"), null);

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(csvFileType);
		fileChooser.setMultiSelectionEnabled(false);
		// The default name has no extension. The loop below appends ".csv".
		File modelFile = new File(getDataLogFileName(ipString));
		fileChooser.setSelectedFile(modelFile);

		ApplicationSurface surface = Application.getInstance()
				.getActiveApplicationSurface();
		File selectedFile = null;
		boolean fileNameCorrect;
		// Repeats until a usable file is chosen or the dialog is cancelled. Returns null on
		// cancel. The continue re-tests the loop condition, which is true.
		do {
			fileNameCorrect = true;
			int rw = fileChooser.showSaveDialog(surface);
			selectedFile = fileChooser.getSelectedFile();
			if (rw == JFileChooser.CANCEL_OPTION || selectedFile == null) {
				selectedFile = null;
				break;
			}

			String fileName = selectedFile.getName();

			// file name extension was not added
			if (fileName.indexOf(".") == -1
					|| !fileName.toLowerCase().endsWith(".csv")) {
				// Any name not ending in ".csv" (case-insensitive) gets the extension, so "a.txt"
				// becomes "a.txt.csv".
				selectedFile = new File(selectedFile.getPath() + "." + "csv");
			}

			// request overwritung if existing file is selected
			if (selectedFile.exists()) {
				int overwriteRw = JOptionPane.showConfirmDialog(surface,
						Language.getString("msg.overwriteDocument",
								"File '%' already exists. Overwrite it?",
								selectedFile.getName()), Application.getName(),
						JOptionPane.YES_NO_CANCEL_OPTION);
				// dialog cancelled
				if (overwriteRw == JOptionPane.CANCEL_OPTION || overwriteRw == JOptionPane.CLOSED_OPTION) {
					selectedFile = null;
					break;
				}
				// no overwriting, user selects the file again
				if (overwriteRw == JOptionPane.NO_OPTION) {
					fileNameCorrect = false;
					continue;
				}
			}

			// check if file can be overwritten if file already exists
			if (fileNameCorrect && !selectedFile.exists()
					|| selectedFile.canWrite()) {
				// no problem with the overwriting of an existing file
			} else {
				fileNameCorrect = false;
				// selected file can not be overwritten
				JOptionPane
						.showMessageDialog(
								surface,
								Language
										.getString(
												"msg.writeAsProtection",
												"A write protected file with the same name exists. \nPlease choose another name."),
								Language.getString("app.name.long",
										"LOGO!Soft Comfort"),
								JOptionPane.INFORMATION_MESSAGE);
			}
		} while (!fileNameCorrect);

		return selectedFile;
	}

	/**
	 * Generate and return a default name of the data log file.
	 * @return The default file name.
	 */
	private String getDataLogFileName(String ipString) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0. Fields are not zero-padded.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return ipString + "_" + year + "-"
		+ month + "-"
		+ day + " "
		+ hour + "-"
		+ minute + "-"
		+ second;
	}
	
	/*
	 * Get comma-separated string
	 * s of specified row of data log data, describing data log values,
	 * bit-array: one column per bit, lowest bit first
	 * other values: the value itself
	 */
    private String getStringForValue(int[] arr, int rowIndex, ParameterItemList datalogParameterItemList){
    	StringBuffer valueStr = new StringBuffer() ; 
    	// Values start after the 8-byte header, 4 bytes each, combined by Util.makeDoubleWord.
    	int valueindex = 8;
    	for (int i=0; i < datalogParameterItemList.size(); i++) {
        	int actualValue =Util.makeDoubleWord(arr[rowIndex*dataLogItemLength+valueindex++],
        			arr[rowIndex*dataLogItemLength+valueindex++], 
        			arr[rowIndex*dataLogItemLength+valueindex++], 
        			arr[rowIndex*dataLogItemLength+valueindex++]);
            ParameterItem parameterItem = (ParameterItem)datalogParameterItemList.get(i);
        	Block block = parameterItem.getParameter().getBlock();
           	int blockNumber = block.getNumber();
           	int blockType = block.getNumberType();
            // Block types 6, 7 and 10 produce one column per bit. The column counts must match
            // getDataLogTitle: 8 bits, or 3 for type 10 block 25.
            if (blockType==6 || blockType==7) {
            	actualValue = actualValue & 0x00FF;
                for (int j=0; j<8; j++)
                {
                    valueStr.append(CSVSeparator+String.valueOf(actualValue & 1));
                    actualValue >>= 1;
                }
            }
            else if (blockType==10) {
            	actualValue = actualValue & 0x00FF;
                int bitmaskMax = 8;
            	if(blockNumber==25){
            		bitmaskMax = 3;
                }
            	for (int j=0; j<bitmaskMax; j++){
                    valueStr.append(CSVSeparator+String.valueOf(actualValue & 1));
                    actualValue >>= 1;
                }	
            }
            else{
                valueStr.append(CSVSeparator+String.valueOf(actualValue));
            }
        }
    	return valueStr.toString();    	
    }

    /*
	 * Get time-string s of specified row of data log data.
	 */
    private String getStringForTime(int[] arr, int rowIndex){
        // The first six header bytes are printed in the order 1/0/2 5:4:3. Bytes 6 and 7 are not
        // shown.
        return String.valueOf(arr[rowIndex*dataLogItemLength+1 ]) +"/" 
        		+ String.valueOf(arr[rowIndex*dataLogItemLength]) +"/" 
                + String.valueOf(arr[rowIndex*dataLogItemLength+2])+" " 
                + String.valueOf(arr[rowIndex*dataLogItemLength+5])+":" 
                + String.valueOf(arr[rowIndex*dataLogItemLength+4])+":" 
                + String.valueOf(arr[rowIndex*dataLogItemLength+3])
                ;
    }

	/*
	 * Return an title as comma-separated string
	 * @param datalogParameterItemList : List of the selected parameters.
	 * @return : string of the selected parameters.
	 */
    private String getDataLogTitle(ParameterItemList datalogParameterItemList){
    	StringBuffer title = new StringBuffer("Time");
    	for (int i=0; i < datalogParameterItemList.size(); i++) {
            ParameterItem parameterItem = (ParameterItem)datalogParameterItemList.get(i);
        	Block block = parameterItem.getParameter().getBlock();
        	int blockType = block.getNumberType();
        	String blockNumberPrefix = block.getNumberPrefix();
        	int blockNumber = block.getNumber();
        	String parameterName = parameterItem.getIdentifier();
        	
        	if(blockType==6||blockType==7){
        		for(int j=0;j<8;j++){
        			title.append(CSVSeparator+blockNumberPrefix+blockNumber);
        			blockNumber++;
        		}
        	}
        	else if(blockType==10){
        		if (blockNumber==25) {
                    // Three columns, matching the 3 bits written by getStringForValue for this
                    // block.
                    title.append(CSVSeparator+blockNumberPrefix+25+CSVSeparator+blockNumberPrefix+26+CSVSeparator+blockNumberPrefix+27);	
        		}
        		else
        		{
        			for(int j=0;j<8;j++){
            			title.append(CSVSeparator+blockNumberPrefix+blockNumber);
            			blockNumber++;
            		}
        		}
        		
        	}
        	else if(blockType==0||blockType==25){
        		title.append(CSVSeparator+blockNumberPrefix+blockNumber+"."+parameterName);
        	}
        	else{
        		title.append(CSVSeparator+blockNumberPrefix+blockNumber);
        	}
        	
    	}
    	return title.toString();
    }	
    
    /**
	 * Save the data log data as CSV.
	 * @param selectedFile File the data log is saved to.
	 * @param arr Data log data.
	 * @param parameterItemList List of the selected Parameter.
	 * @throws ProgramException
	 */
	private void saveDatalogAsCSV(File selectedFile, int[] arr,
					ParameterItemList parameterItemList)
					throws ProgramException {
	
		if (arr == null || arr.length < 3) { // not a valid data log
			String errText = Language.getString("",
					"Error saving file: " + selectedFile, selectedFile);
			Log.println(errText);
			(new LogoError(null, errText)).display();
			throw new ProgramException();// Early exit
		}
	
	    // The trailer's first byte is the full flag. The last two bytes hold the used length in
	    // bytes, high byte last.
	    int fIsFull = arr[arr.length-3];
		int ItemCount = 0;
		if(dataLogItemLength!=0){
			int lenByte1 = arr[arr.length-1]; 
			// Bytes may arrive signed. For example, -44 becomes 212.
			lenByte1 = lenByte1 >= 0? lenByte1 : 256 + lenByte1;       
			int lenByte2 = arr[arr.length-2];
			lenByte2 = lenByte2 >= 0? lenByte2 : 256 + lenByte2;  
			// For example, high byte 0x01 and low byte 0x2C give 300 bytes, which is 15 rows of 20
			// bytes.
			ItemCount = ((lenByte1 << 8) | lenByte2) / dataLogItemLength;
		}
		//get the item number from maxItemNumber.
		if(ItemCount>maxItemNumber)
			ItemCount = maxItemNumber;	
		int datalogItemCount =  (fIsFull == 0) ? ItemCount : maxItemNumber;
		
		//save as CSV format.
		OutputStream os = null;
		OutputStreamWriter fFileWriter = null;
	
		try {
		    os = new FileOutputStream(selectedFile);
		    fFileWriter = new OutputStreamWriter(os, CHARSET_CSV);//utf-8
	
		    //write the UTF-8 Byte Order Mark (BOM).
		    os.write(CHARSET_HEAD);
		    
		    //Write CSV Title
		    String title = getDataLogTitle(parameterItemList);
		    fFileWriter.write(title);
	
		    if(fIsFull != 0)
		    {
	//	    	The data log buffer is circular.
	//	    	ItemCount is the boundary index. Starting at that position read till end.
	//	    	Read from 0 to ItemCount - 1.
				for(int i = ItemCount; i< maxItemNumber; i++){
				    // Each row starts with "\n", so the file has no trailing newline.
				    String datalogItem="\n"+getStringForTime(arr, i)+getStringForValue(arr, i,parameterItemList);
				    fFileWriter.write(datalogItem);
				    fFileWriter.flush();
				}
				for (int i = 0; i < ItemCount; i++) {
				    String datalogItem="\n"+getStringForTime(arr, i)+getStringForValue(arr, i,parameterItemList);
				    fFileWriter.write(datalogItem);
				    fFileWriter.flush();
				}
		    }
		    else
		    {
	//	    	The data log buffer is not circular.
	//	    	Read from 0 to ItemCount - 1.
		    	for(int i = 0; i< datalogItemCount; i++){
				    String datalogItem="\n"+getStringForTime(arr, i)+getStringForValue(arr, i,parameterItemList);
				    fFileWriter.write(datalogItem);
				    fFileWriter.flush();
				}
		    }
	
		}
		catch (IOException ex) {
		    String errText = Language.getString("error.saveFile",
			"Error saving file: " + selectedFile, selectedFile);
		    Log.println(errText);
		    (new LogoError(null, errText)).display();
		    throw new ProgramException();
		}
		finally {
		    try {
			// The writer is closed first, so its buffered text reaches os before os is closed.
			if (fFileWriter != null)
			    fFileWriter.close();
			if (os != null)
			    os.close();
		    }
		    catch (IOException ex) {
		    }
		}
	    }

	
	/** @see AbstractOnlineSettingPanel#functionDisable() */
	public boolean functionDisable() {
		return false;
	}
	
	/** @see AbstractOnlineSettingPanel#functionEnable() */
	public boolean functionEnable() {
		return false;
	}
}
