/*
 * Shows a live, scrolling table of a connected device's I/O states and can also append each sample
 * to a CSV log file. loadFieldContents opens the data transfer, builds one column per element from
 * the hardware's resource counts, opens the log and starts a Timer. On each tick that falls due,
 * IOStatusTimerTask reads the remote process image and IOStatusProcessImageParser turns it into
 * one row; the row is added to IODataModel and written to the log on the Swing event thread. Check
 * boxes hide a column group by setting its width to zero, using the same group IDs that
 * storeFieldContents saves and loadShowHideProperty restores. closeEvent stops the timer, then
 * closes the port and the log file.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.ProcessImageParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * I/O Status Dialog<br>
 * Show all IO elements status<br>
 */
public class IOStatusPanel  extends AbstractOnlineSettingPanel {
	
	/**
	 * The three titled panels are built lazily by their getters. The check boxes, spinners and
	 * buttons below are created inside those getters, so they stay null until initialize has
	 * called them.
	 */
	private LogoSettingTitlePanel fExportPanel;
	private LogoSettingTitlePanel fPropertiesPanel;
	private LogoSettingTitlePanel fShowFunctionPanel;
	private JCheckBox fShowTimeLine;
	private JCheckBox fShowI;
	private JCheckBox fShowQ;
	private JCheckBox fShowM;
	private JCheckBox fShowAI;
	private JCheckBox fShowAQ;
	private JCheckBox fShowAM;
	private JCheckBox fShowCC;
	private JCheckBox fShowFC;
	private JCheckBox fShowSR;
	private EditableNumericSpinner fMaxCount;
	private EditableNumericSpinner fCycleTime;
	private JButton fExportButton;
	private JButton fRemoveButton;
	
	/**
	 * Runtime state set up by loadFieldContents: the polling timer, the table model and parser
	 * built for the connected hardware, and the open log stream with its UTF-8 writer. closeFile
	 * and closeEvent set these back to null.
	 */
	private Timer fTickerTimer;
	private IODataModel fModel;
	private TextArea fFileName;
	private JTable fTable;
	private JScrollPane fTablePanel;
	private IOStatusProcessImageParser fValueParser;
	private FileOutputStream fFileStream;
	private OutputStreamWriter fFileWriter;
	/**
	 * Group ID for the time column. It is used alongside the resource-array indices (6, 7, 10,
	 * ...) that identify the other column groups in showHideProperty, the check boxes and the
	 * stored show property.
	 */
	private static final int TL = -1;			//timeLine
	/**
	 * Preferred pixel width of the time column, used when the table is built and again when the
	 * column is shown after being hidden.
	 */
	private static final int TIME_LINE_LENGTH = 80;
	
	/**
	 * Separator used both between log file fields and between IDs in the stored hidden-group list.
	 * It is chosen once in initialize.
	 */
	private String fCSVSeparator;
	
	public IOStatusPanel() {
		super(null, null, null);
		initialize();
	}
	
	/**
	 * @param cType
	 * @param ip
	 * @param msk
	 */
	public IOStatusPanel(final String cType, final String ip, final String msk) {
		super(cType, ip, msk);
		initialize();			
	}

	private void initialize() {
		setName(Language.getString("extra.transfer.IOStatus.overview", "I/O Status Overview"));
		
		fTablePanel = new JScrollPane(getRecordsTable());
		fTablePanel.setPreferredSize(new Dimension(747, 360));

		VerticalRasterPanel optionsRightPanel = new VerticalRasterPanel();
		optionsRightPanel.add(getPropertiesPanel());
		optionsRightPanel.add(getExportPanel());
		
		HorizontalRasterPanel optionsPanel = new HorizontalRasterPanel();
		optionsPanel.add(getShowFunctionPanel());
		optionsPanel.add(optionsRightPanel);
		
		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(fTablePanel);
		content.add(optionsPanel);

		add(content);
		// A comma is used when CSVSeparator.commaSeparator is true or unset; otherwise a semicolon
		// is used.
		fCSVSeparator = LogoProperties.instance().getBooleanProperty("CSVSeparator.commaSeparator", true)?",":";"; 
	}
	
	/**
	 * @return log file panel
	 */
	private JPanel getExportPanel() {
		if (fExportPanel == null) {
			fExportPanel = new LogoSettingTitlePanel("extra.transfer.IOStatus.logFile", "Log File", true);

			fExportButton = new JButton();
			fExportButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// A null file means the dialog was cancelled, and the current log stays as it
					// is.
					File file = Application.getInstance().chooseCSVFile(IOStatusPanel.this, "LogFile", JFileChooser.SAVE_DIALOG);
					if (file != null) {
						// Choosing the path already shown, compared ignoring case, returns early.
						// Reopening that file would truncate it and write the header again.
						if(fFileName.getText().equalsIgnoreCase(file.getAbsolutePath()))
							return;						
						
						// The old log is closed before the new one is opened, so only one writer
						// is live at a time.
						closeFile();
						fFileName.setText(file.getAbsolutePath());
						prepareLogFile(file.getAbsolutePath());
					}
				}
			});
			fExportButton.setText(Language.getString("dialog.IOStatus.ChangeLogFile", "Change Log File"));

			// The placeholder text also serves as the "no file" marker: storeFieldContents
			// compares against it and stores an empty path.
			fFileName = new TextArea(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file."), 2, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
			fFileName.setEditable(false);

			fRemoveButton = new JButton();
			fRemoveButton.setText(Language.getString("dialog.options.connectionTab.removeButtonText", "Remove"));
			fRemoveButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Setting the placeholder text here makes storeFieldContents save an empty
					// LogFile, so logging stays off the next time the panel is loaded.
					fFileName.setText(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file."));
					closeFile();
				}
			}
			);
			
			VerticalRasterPanel content = new VerticalRasterPanel();
			HorizontalRasterPanel btnsPanel = new HorizontalRasterPanel();
			btnsPanel.add(fExportButton);
			btnsPanel.addHorizontalRasterGaps(3);
			btnsPanel.add(fRemoveButton);
			
			content.add(btnsPanel);
			content.add(fFileName);
			
			fExportPanel.getContentPane().add(content);
		}
		return fExportPanel;
	}
	
	/**
	 * 
	 * @return visual properties
	 */
	private JPanel getPropertiesPanel() {
		if (fPropertiesPanel == null) {
			fPropertiesPanel = new LogoSettingTitlePanel("dialog.options.printingTab.borderPanel.properties", "Properties", true);
			
			fMaxCount = new EditableNumericSpinner();
			fMaxCount.setName("fMaxCount");
			// The record count is limited to 20 through 100, in steps of 5.
			fMaxCount.setMinMax(20, 100);
			fMaxCount.setIncrement(5);
			fMaxCount.setEnableInput(false);
			JLabel fMaxCountLabel = new JLabel(Language.getString("dialog.IOStatus.MaxCount", "Set max count:"));
			
			fCycleTime = new EditableNumericSpinner();
			fCycleTime.setName("fCycleTime");
			// The cycle time is limited to 500 through 30000 ms. The 500 ms minimum equals the
			// timer's tick period, so at most one poll happens per tick.
			fCycleTime.setMinMax(500, 30000);
			fCycleTime.setIncrement(500);
			fCycleTime.setEnableInput(false);
			JLabel fCycleTimeLabel = new JLabel(Language.getString("dialog.IOStatus.CycleTime", "Set cycle time:"));
			JLabel lTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
			
			final HorizontalRasterPanel content = new HorizontalRasterPanel();
			final VerticalRasterPanel labels = new VerticalRasterPanel();
			labels.add(fMaxCountLabel);
			labels.add(fCycleTimeLabel);
			
			final VerticalRasterPanel controls = new VerticalRasterPanel();
			controls.add(fMaxCount);
			controls.add(fCycleTime);

			final VerticalRasterPanel units = new VerticalRasterPanel();
			units.addVerticalRasterGaps(1);
			units.add(lTimeUnit);

			content.add(labels);
			content.add(controls);
			content.add(units);
			fPropertiesPanel.getContentPane().add(content);
		}
		return fPropertiesPanel;
	}

	/**
	 * @return panel with the column group check boxes
	 */
	private JPanel getShowFunctionPanel(){
		if (fShowFunctionPanel == null){
			fShowFunctionPanel = new LogoSettingTitlePanel("dialog.IOStatus.ShowProperties", "Show", true);

			Dimension d = fShowFunctionPanel.getPreferredSize();
			d = LayoutUtils.getRasterSize(d);
			fShowFunctionPanel.setPreferredSize(new  Dimension(312,192));
			fShowFunctionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));

			fShowTimeLine = new JCheckBox(Language.getString("dialog.IOStatus.ShowTimeLine", "Time"));
			fShowTimeLine.setSelected(true);
			// Each box passes its group ID to showHideProperty. The ID is TL for the time column;
			// otherwise it is the resource index whose count sets how many columns the group has
			// (6 for I, 7 for Q, 21 for F, and so on).
			fShowTimeLine.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowTimeLine.isSelected()){
						showHideProperty(TL, true);
					} else {
						showHideProperty(TL, false);
					}
				}
			});

			fShowI = new JCheckBox(Language.getString("dialog.IOStatus.Show.Inputs", "Inputs"));
			fShowI.setSelected(true);
			fShowI.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowI.isSelected()){
						showHideProperty(6, true);
					} else {
						showHideProperty(6, false);
					}
				}
			});

			fShowQ = new JCheckBox(Language.getString("dialog.IOStatus.Show.Outputs", "Outputs"));
			fShowQ.setSelected(true);
			fShowQ.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowQ.isSelected()){
						showHideProperty(7, true);
					} else {
						showHideProperty(7, false);
					}
				}
			});

			fShowAI = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogInputs", "Analog inputs"));
			fShowAI.setSelected(true);
			fShowAI.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowAI.isSelected()){
						showHideProperty(11, true);
					} else {
						showHideProperty(11, false);
					}
				}
			});

			fShowAQ = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogOutputs", "Analog outputs"));
			fShowAQ.setSelected(true);
			fShowAQ.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowAQ.isSelected()){
						showHideProperty(13, true);
					} else {
						showHideProperty(13, false);
					}
				}
			});
			
			fShowM = new JCheckBox(Language.getString("dialog.IOStatus.Show.Flags", "Flags"));
			fShowM.setSelected(true);
			fShowM.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowM.isSelected()){
						showHideProperty(10, true);
					} else {
						showHideProperty(10, false);
					}
				}
			});

			fShowAM = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogFlags", "Analog flags"));
			fShowAM.setSelected(true);
			fShowAM.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowAM.isSelected()){
						showHideProperty(16, true);
					} else {
						showHideProperty(16, false);
					}
				}
			});
			
			fShowSR = new JCheckBox(Language.getString("dialog.IOStatus.Show.ShiftRegisterBits", "Shift register bits"));
			fShowSR.setSelected(true);
			fShowSR.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowSR.isSelected()){
						showHideProperty(19, true);
					} else {
						showHideProperty(19, false);
					}
				}
			});
			
			fShowCC = new JCheckBox(Language.getString("dialog.IOStatus.Show.CursorKeys", "Cursor keys"));
			fShowCC.setSelected(true);
			fShowCC.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowCC.isSelected()){
						showHideProperty(17, true);
					} else {
						showHideProperty(17, false);
					}
				}
			});
			
			fShowFC = new JCheckBox(Language.getString("dialog.IOStatus.Show.LOGOTDFunctionKeys", "LOGO! TD Function keys"));
			fShowFC.setSelected(true);
			fShowFC.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if(fShowFC.isSelected()){
						showHideProperty(21, true);
					} else {
						showHideProperty(21, false);
					}
				}
			});
			
			// The on-screen order of the boxes here is independent of the table's column order.
			// That column order is fixed by getObservedElementNames.
			final VerticalRasterPanel left = new VerticalRasterPanel();
			left.add(fShowI);
			left.add(fShowQ);
			left.add(fShowM);
			left.add(fShowSR);
			left.add(fShowCC);

			final VerticalRasterPanel right = new VerticalRasterPanel();
			right.add(fShowAI);
			right.add(fShowAQ);
			right.add(fShowAM);
			right.add(fShowTimeLine);
			right.add(fShowFC);

			final HorizontalRasterPanel content = new HorizontalRasterPanel();
			content.add(left);
			content.add(right);

			fShowFunctionPanel.getContentPane().add(content);
		}
		return fShowFunctionPanel;
	}

	private JTable getRecordsTable() {
		fTable = new JTable();
		// Auto-resize is off so the widths set by loadFieldContents and showHideProperty are kept
		// as set. The scroll pane then scrolls sideways when the columns are wider than the view.
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fTable.setColumnSelectionAllowed(true);
		
		return fTable;
	}

	public boolean checkChanged() {
		return true;
	}

	public boolean checkFieldContents() {
		// Both spinners must hold valid values for the panel's fields to pass.
		return (fCycleTime.checkValue(true) && fMaxCount.checkValue(true));
	}
	
	/**
	 * @param hw
	 * @return column names of all observed elements
	 */
	private Vector getObservedElementNames(final Hardware hw) {
		// The column order built here is what showHideProperty's fall-through and the parser's
		// name parsing rely on: No., Time, then I, F, Q, M, S, C, AI, AQ, AM. Each group's size is
		// the hardware's max-resources entry at the index used in its loop.
		final Vector<String> ret = new Vector<String>();
		final int[] res = hw.getMaxResources(); 
		
		// counter
		ret.add(Language.getString("dialog.IOStatus.ColumnName.Number", "No."));
		// timestamp
		ret.add(Language.getString("dialog.IOStatus.ColumnName.Time", "Time"));

		// digital names
		for (int i = 0; i < res[6]; i++) {
			ret.add("I" + (i + 1));
		}

		for (int i = 0; i < res[21]; i++) {
			ret.add("F" + (i + 1));
		}

		for (int i = 0; i < res[7]; i++) {
			ret.add("Q" + (i + 1));
		}

		for (int i = 0; i < res[10]; i++) {
			ret.add("M" + (i + 1));
		}

		for (int i = 0; i < res[19]; i++) {
			// Shift register bits are named in groups of eight. For example, i = 9 gives "S2.2".
			// The parser reads the block digit and the bit digit back from these fixed positions.
			ret.add("S" + (i / 8 + 1) + "." + (i % 8 + 1));
		}

		for (int i = 0; i < res[17]; i++) {
			ret.add("C" + (i + 1));
		}

		// analog inputs
		for (int i = 0; i < res[11]; i++) {
			ret.add("AI" + (i + 1));
		}

		// analog outputs
		for (int i = 0; i < res[13]; i++) {
			ret.add("AQ" + (i + 1));
		}

		// analog markers
		for (int i = 0; i < res[16]; i++) {
			ret.add("AM" + (i + 1));
		}

		return ret;
	}

	/**
	 * Load field contents.
	 * 
	 * @throws ProgramException
	 */
	public void loadFieldContents() throws ProgramException {
		
		try {
			// Without a data transfer, or when refreshing it fails, the method returns before
			// anything is built: no table, log or timer.
			fDT = getDataTransfer();
			if(fDT == null) return;			
			if(!refreshDataTransfer(fDT))
				return;
			
			// Any device state other than 1 brings up the RUN question. Answering No still goes on
			// to build the table.
			if (fDT.getDeviceState() != 1) {
				int answer = JOptionPane.showConfirmDialog(
						null,
						Language.getString("onlineTestControl.changeToRunQuestion",
                                    "The device is currently in STOP mode.\nWould you like to change to mode to RUN?"),
	                    Language.getString("IOStatus.changeToRun", "Change device to RUN mode"), 
	                    JOptionPane.YES_NO_OPTION);
	            if (answer == JOptionPane.YES_OPTION) 
	            	fDT.startLogo();								
			}				
		}
		catch (TransmissionFailedException e) {
			// Error code 246 gets its own message. For every transmission failure the port is
			// closed and a ProgramException is thrown, so the panel is not set up.
			if(e.getError() == 246)
				new LogoError(null, "changeDeviceState.ineditingstate",
                        "Can't switch to run mode.").display();						
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException();
		}
		catch (Exception e) {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException(e);
		}
		
		Hardware hardware = fDT.getHardware();

		Vector names = getObservedElementNames(hardware);
		
		fModel = new IODataModel(names);
		
		fTable.setModel(fModel);

		// Column 1 (time) gets 80 pixels, columns whose names start with A or S get 55, and all
		// others, including No., get 35. These are the same widths showHideProperty restores.
		for (int i = 0; i < fTable.getColumnCount(); i++) {
			if (i == 1) {
				fTable.getColumnModel().getColumn(i).setPreferredWidth(TIME_LINE_LENGTH);	
			} else {
				if (fModel.getColumnName(i).startsWith("A") || fModel.getColumnName(i).startsWith("S")){
					fTable.getColumnModel().getColumn(i).setPreferredWidth(55);
				} else {
					fTable.getColumnModel().getColumn(i).setPreferredWidth(35);					
				}
			}
			fTable.getColumnModel().getColumn(i).setResizable(true);
		}
		
		// Reopens the saved log path, which truncates that file and writes a fresh header. An
		// empty saved path leaves logging off.
		String fileName = LogoProperties.instance().getProperty("LogFile", "");
		fFileName.setText(fileName);
		prepareLogFile(fileName);
		
		
		fCycleTime.setValue(LogoProperties.instance().getIntProperty("IOStatus.cycleTime", 1000));
		fMaxCount.setValue(LogoProperties.instance().getIntProperty("IOStatus.recordCount", 40));
		
		// The model's row cap must be set before the first row arrives; until then
		// maximumRecordCount is 0.
		fModel.setRecordCount(fMaxCount.getValue());
		// This must run after the model is attached to the table, because hiding addresses columns
		// by index.
		loadShowHideProperty();
		fValueParser = new IOStatusProcessImageParser(hardware, names);
		fTickerTimer = new Timer();
		// The timer is created last because the task's initializer reads fMaxCount and its run
		// uses fModel, fValueParser and fDT. The first tick runs at once and then every 500 ms;
		// the task itself decides whether a cycle has elapsed.
		fTickerTimer.schedule(new IOStatusTimerTask(), 0, 500);
	}
	
	private void prepareLogFile(final String fileName){
		// An empty name means no logging: fFileWriter stays null, so writeToLogFile writes
		// nothing.
		if (fileName.length() > 0) {			
			try {
				File logFile = new File(fileName);
				if(!logFile.exists())
					logFile.createNewFile();
				// FileOutputStream without append truncates an existing file, so each open starts
				// a new log.
				fFileStream = new FileOutputStream(logFile);
				fFileWriter = new OutputStreamWriter(fFileStream, "UTF-8");
				// The header starts at column 1, skipping No., to match writeToLogFile. No newline
				// follows the header because each row begins with one.
				StringBuffer strBuffer = new StringBuffer(fModel.getColumnName(1));
				for (int i = 2; i< fModel.getColumnCount(); i++) {
					strBuffer.append(fCSVSeparator).append(fModel.getColumnName(i));
				}
				fFileWriter.write(strBuffer.toString());
				fFileWriter.flush();				
			}
			catch (final IOException ex) {
				System.err.println(ex);
			}
		}
	}

	private void loadShowHideProperty(){
		String showproperty = LogoProperties.instance().getProperty("IOStatus.showProperties");
		String configure[] = null;
		// A null or empty property leaves every group visible.
		if (!(showproperty == null || showproperty.equals(""))) {
			// The stored IDs are split on both separators, so a list such as "-1,6" still reads
			// after the comma setting changes.
			configure = showproperty.split("[,;]");
			for (int i = 0; i < configure.length; i++) {
				// Each stored ID unchecks its box and hides its columns. An ID that matches no
				// case leaves the boxes alone, and showHideProperty ignores it as well.
				switch(Integer.valueOf(configure[i])){
				case TL:
					fShowTimeLine.setSelected(false);
					break;
				case 6:
					fShowI.setSelected(false);
					break;
				case 21:
					fShowFC.setSelected(false);
					break;
				case 7:
					fShowQ.setSelected(false);
					break;
				case 10:
					fShowM.setSelected(false);
					break;
				case 19:
					fShowSR.setSelected(false);
					break;
				case 11:
					fShowAI.setSelected(false);
					break;
				case 17:
					fShowCC.setSelected(false);
					break;
				case 13:
					fShowAQ.setSelected(false);
					break;
				case 16:
					fShowAM.setSelected(false);
					break;
				}
				showHideProperty(Integer.valueOf(configure[i]), false);
			}
		}
	}

	private void showHideProperty(final int nameID, final boolean show){
		int[] res = fDT.getHardware().getMaxResources();
		// startLine becomes the table index of the group's first column. For Q (ID 7) with res[6]
		// = 8 and res[21] = 4: case 7 adds 4, case 21 adds 8, and case 6 and case TL add 1 each
		// for No. and Time. That gives 14, the index of column Q1.
		int startLine = 0;
		int width = 35;
		// fall-through: add the column counts of all groups in front of the requested one
		switch(nameID){
		case 16:
			startLine += res[13];
		case 13:
			startLine += res[11];
		case 11:
			startLine += res[17];
		case 17:
			startLine += res[19];
		case 19:
			startLine += res[10];
			// Because of fall-through, this width of 55 reaches groups 16, 13, 11, 17 and 19.
			// Groups below keep 35, and group 17 is reset to 35 further down.
			width = 55;
		case 10:
			startLine += res[7];
		case 7:
			startLine += res[21];
		case 21:
			startLine += res[6];
		case 6:
			startLine++;
		case TL:
			startLine++;
			break;
		default:
			break;
		}
		// startLine stays 0 only for IDs that match no case, so those change nothing.
		if(startLine != 0){
			int columnCounter = 1;
			if(nameID != TL){
				// The group's column count comes from the same resource index as its ID; the time
				// column is a single column.
				columnCounter = res[nameID];
				if(nameID == 17){
					width = 35;
				}
			} else {
				width = TIME_LINE_LENGTH;
			}
			TableColumn column = null;
			for(int i = 0; i < columnCounter; i++){
				column = fTable.getColumnModel().getColumn(i + startLine);
				// Hiding sets both the minimum and preferred widths to 0, and showing restores
				// both to the group width.
				column.setMinWidth(show?width:0);
				column.setPreferredWidth(show?width:0);
			}
			fTable.repaint();
		}
		
	}
	
	/**
	 * Store field contents.
	 * 
	 */
	public void storeFieldContents() {
		LogoProperties.instance().setIntProperty("IOStatus.cycleTime", fCycleTime.getValue());
		LogoProperties.instance().setIntProperty("IOStatus.recordCount", fMaxCount.getValue());
		String fileName = fFileName.getText();
		// The placeholder text is stored as an empty path so that no file is reopened on the next
		// load.
		LogoProperties.instance().setProperty("LogFile", fileName.equals(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file.")) ? "" : fileName);
		
		// Hidden groups are saved as IDs joined by the separator. For example, hiding time and
		// inputs with the comma setting gives "-1,6"; with every group shown the result is "".
		StringBuffer sb = new StringBuffer();
		if (!fShowTimeLine.isSelected()) {
			sb.append(TL).append(fCSVSeparator);
		}
		if (!fShowI.isSelected()) {
			sb.append(6).append(fCSVSeparator);
		}
		if (!fShowFC.isSelected()) {
			sb.append(21).append(fCSVSeparator);
		}
		if (!fShowQ.isSelected()) {
			sb.append(7).append(fCSVSeparator);
		}
		if (!fShowM.isSelected()) {
			sb.append(10).append(fCSVSeparator);
		}
		if (!fShowCC.isSelected()) {
			sb.append(17).append(fCSVSeparator);
		}
		if (!fShowAI.isSelected()) {
			sb.append(11).append(fCSVSeparator);
		}
		if (!fShowAQ.isSelected()) {
			sb.append(13).append(fCSVSeparator);
		}
		if (!fShowAM.isSelected()) {
			sb.append(16).append(fCSVSeparator);
		}
		if (!fShowSR.isSelected()) {
			sb.append(19).append(fCSVSeparator);
		}
		// Drops the final separator, which is one character long.
		if(sb.toString().endsWith(fCSVSeparator)){
			LogoProperties.instance().setProperty("IOStatus.showProperties", sb.substring(0, sb.length()-1));
		} else {
			LogoProperties.instance().setProperty("IOStatus.showProperties", sb.toString());
		}
	}

	public void closeEvent() {
		// The timer is cancelled first so no further ticks are scheduled; then the port and the
		// log file are closed.
		if (fTickerTimer != null) {
			fTickerTimer.cancel();
			fTickerTimer.purge();
			fTickerTimer = null;
		}
		if (fDT != null) {
			fDT.closePort();
			fDT = null;
		}
		
		closeFile();
	}
	
	private void closeFile(){
		// The stream and the writer are each closed and nulled separately. Close errors are
		// ignored so that both references are still cleared.
		if (fFileStream != null) {
			try {
				fFileStream.close();
			} catch (IOException e) {
				//quiet
			}
			fFileStream = null;
		}
		
		if (fFileWriter != null) {
			try {
				fFileWriter.close();
			} catch (IOException e) {
				//quiet
			}
			fFileWriter = null;
		}
	}
		
	private void writeToLogFile(final Object[] values) {
		if (fFileWriter != null) {
			try {
				StringBuffer strBuffer = new StringBuffer();
				// Writes columns 1 onwards (time plus element values), each followed by the
				// separator, so every row ends with a separator.
				for (int i = 1; i < fModel.getColumnCount(); i++) {
					strBuffer.append(values[i]).append(fCSVSeparator);
				}
				// Character 10 is a newline. It is written before each row, which separates the
				// header from the first row and each row from the next.
				fFileWriter.write(10);
				fFileWriter.write(strBuffer.toString());
				fFileWriter.flush();				
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}
	
	/**
	 * Get timeString.
	 * @param time
	 * @return formatted time of day
	 */
	private String getTimeString(final long time) {
		final Date newDate = new Date(time);
		// Uses the MEDIUM time-only format in the application's locale, so the column holds the
		// time of day without a date.
		final DateFormat dataFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Language.getLocale());
		return dataFormat.format(newDate);
	}

	public boolean functionDisable() {
		
		return false;
	}

	public boolean functionEnable() {
		
		return false;
	}

	/**
	 * Runs on the Timer's own thread every 500 ms. It polls the device only when a cycle has
	 * elapsed and hands all table and log work to the event thread.
	 */
	private class IOStatusTimerTask extends TimerTask {
		/**
		 * preRecordCount is the last row cap applied to the model. preActionTime is the time of
		 * the last poll; it starts at 0 so the first tick polls. timeTorrent is a slack in
		 * milliseconds.
		 */
		int preRecordCount;
		long preActionTime = 0;
		final int timeTorrent = 10;

		{
			preRecordCount = fMaxCount.getValue();
		}

		public void run() {
			// A spinner change is picked up on a tick and applied on the event thread. The value
			// is copied into a final local so the Runnable uses the value seen here.
			if (preRecordCount != fMaxCount.getValue()) {
				final int recordCount = fMaxCount.getValue();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fModel.setRecordCount(recordCount);
					}
				});
				preRecordCount = recordCount;
			}

			final long now = System.currentTimeMillis(); 
			// make sure the cycle time in milisecond is enough for sending messages for LOGO
			if ((now - preActionTime + timeTorrent) >= fCycleTime.getValue()) {
				try {
					//get remote io status
					int[] ioImage = fDT.getRemoteIOStatus();
					// A null image adds no row for this cycle.
					if(ioImage != null) {
						fValueParser.setProcessImage(ioImage);
						final Object[] values = fValueParser.getElementValues();
						// The table, its scroll bar and the log file belong to the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								fModel.addRow(values);
								fTable.repaint();
								fTablePanel.getVerticalScrollBar().setValue(fTablePanel.getVerticalScrollBar().getMaximum());
								writeToLogFile(values);
							}
						});
					}
				} catch (Exception e) {
					// Exceptions are printed and the timer keeps running. Because preActionTime is
					// updated in finally, a failed poll still waits a full cycle before the next
					// try.
					e.printStackTrace();
				} finally {
					preActionTime = now;
				}
			}
		}
	}

	/**
	 * Turns the raw process image into one row of values by reading each column name back as a
	 * block class, element number and bit, then reading the matching place in the image.
	 */
	private class IOStatusProcessImageParser extends ProcessImageParser {
		Vector columnNames; 
		public IOStatusProcessImageParser(final Hardware hardware, final Vector names) {
			super(hardware);
			columnNames = names;
		}

		public Object[] getElementValues() {
			Object[] values = new Object[columnNames.size()];
			// Placeholder for column 0; IODataModel.getValueAt shows the row number there instead.
			values[0] = 0;
			values[1] = getTimeString(System.currentTimeMillis());
			for (int i = 2; i < values.length; i++) {
				String columnName = columnNames.get(i).toString();
				if (columnName.startsWith("A")) {
					int offsetInImage = getOffsetInProcessImage(getClassType(columnName));
					// For "AI3", substring(2) is "3", so byteNr is (3 - 1) * 2 + offset, that is
					// offset + 4. The bytes at byteNr + 1 and byteNr are passed in that order to
					// Util.makeSignedWord.
					int byteNr = (Integer.parseInt(columnName.substring(2))-1) * 2 + offsetInImage;
					values[i] = Util.makeSignedWord(fProcessImage[byteNr + 1], fProcessImage[byteNr]);
				} else {
					int offsetInImage = getOffsetInProcessImage(getClassType(columnName));
					if (columnName.startsWith("S")) {
						// For "S2.5", the single digit at position 1 gives block index 1, so the
						// byte is offset + 1; the single digit at position 3 gives bit 4.
						int blockIndex = Integer.parseInt(columnName.substring(1, 2)) - 1;
						int byteNr = blockIndex + offsetInImage;
						int bitNr = Integer.parseInt(columnName.substring(3, 4)) - 1;
						
						values[i] = ((fProcessImage[byteNr] & (1 << bitNr)) > 0) ? 1 : 0;
					} else {
						int blockIndex = Integer.parseInt(columnName.substring(1)) - 1;
						// For "I10", the block index is 9, so the byte is offset + 1 and the bit
						// is 1; each byte holds eight elements.
						int byteNr = (int)(blockIndex / 8) + offsetInImage;
						int bitNr = blockIndex % 8;
						values[i] = ((fProcessImage[byteNr] & (1 << bitNr)) != 0) ? 1 : 0;
					}
				}
			}
			return values;
		}

		/**
		 * Names starting with A never start with I, F, Q, M, S or C, so analog names fall through
		 * to the AI, AQ and AM checks. Any other name maps to Object.class.
		 */
		private Class getClassType(final String name) {
			if (name.startsWith("I")) {
				return InputBlock.class;
			} else if (name.startsWith("F")) {
				return TDFunctionKeyInputBlock.class;
			} else if (name.startsWith("Q")) {
				return OutputBlock.class;
			} else if (name.startsWith("M")) {
				return MarkerBlock.class;
			} else if (name.startsWith("S")) {
				return ShiftRegisterInputBlock.class;
			} else if (name.startsWith("C")) {
				return KeyInputBlock.class;
			} else if (name.startsWith("AI")) {
				return AnalogInputBlock.class;
			} else if (name.startsWith("AQ")) {
				return AnalogOutputBlock.class;
			} else if (name.startsWith("AM")) {
				return AnalogMarkerBlock.class;
			}
			return Object.class;
		}
		
		public void setProcessImage(int[] processImage) {
			super.setProcessImage(processImage);
		}
		
		/**
		 * This parser is used only for raw element values; analog block values and block result
		 * images are refused.
		 */
		public double getAnalogValue(final Block block) {
			throw new UnsupportedOperationException();
		}

		public void setBlockResultImage(int[] blockResultImage) {			
			throw new UnsupportedOperationException();		
		}
	}
	
	/**
	 * Holds at most maximumRecordCount rows and drops the oldest first. Rows are the arrays
	 * produced by getElementValues.
	 */
	private class IODataModel extends DefaultTableModel {
		int maximumRecordCount;
		public IODataModel(final Vector rowName) {
			// The names vector built by getObservedElementNames becomes the column identifiers
			// directly.
			columnIdentifiers = rowName;
		}
		
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Shrinking removes the oldest rows from the top: going from 40 rows to a cap of 20
		 * removes 20. Growing only raises the cap.
		 */
		public synchronized void setRecordCount(int recordCount) {
			maximumRecordCount = recordCount;
			int preSize = dataVector.size();
			if (maximumRecordCount == preSize) return;
			if (maximumRecordCount < preSize) {
				for (int i = 0; i < preSize - maximumRecordCount; i++) {
					removeRow(0);
				}
			}
		}
		
		/**
		 * When the model is at the cap, the oldest row is removed before the new one is appended,
		 * so the row count stays at the cap.
		 */
		public void addRow(Object[] rowData) {
			if (dataVector.size() == maximumRecordCount) 
					removeRow(0);
			super.addRow(rowData);
		}
		
		/**
		 * The first two headers come from Language each time they are asked for; the rest come
		 * from the identifiers.
		 */
		public String getColumnName(final int columnIndex) {
			if (columnIndex == 0) { 
				return Language.getString("dialog.IOStatus.ColumnName.Number", "No.");
			}
			if (columnIndex == 1) { 
				return Language.getString("dialog.IOStatus.ColumnName.Time", "Time");
			} else {
				return super.getColumnName(columnIndex);	
			}
		}
		
		/**
		 * The row number is computed, not stored, so numbering runs 1 to n and shifts down when
		 * the oldest row is dropped.
		 */
		public Object getValueAt(int row, int column) {
			if (column == 0) 
				return row + 1;
			return super.getValueAt(row, column);
		}
	}

	/**
	 * Opens the panel in a plain frame using the no-argument constructor. loadFieldContents is not
	 * called, so the table has no columns. Closing the window exits the JVM.
	 */
	public static void main(String[] args){
		IOStatusPanel ioStatusPanel = new IOStatusPanel();
		JFrame frame = new JFrame();
		frame.setContentPane(ioStatusPanel);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				System.exit(0);
			}
		});

		frame.setSize(new Dimension(800, 600));
		frame.setVisible(true);
	}
}
