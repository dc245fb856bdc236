/*
 * Shows a live table of a connected device's digital and analog I/O states and can append each
 * sampled row to a CSV log file. loadFieldContents opens the connection through the inherited fDT
 * and derives the column list from the hardware's maximum resource counts. It then builds the
 * IODataModel and starts a java.util.Timer whose IOStatusTimerTask polls the device, decodes the
 * raw image with IOStatusProcessImageParser and hands the row to the event thread for the table
 * and the log. The column order from getObservedElementNames is shared by the parser,
 * showHideProperty and the log header, so all three must change together. Cycle time, record
 * count, log path and hidden columns round-trip through LogoProperties, and closeEvent stops the
 * timer before releasing the port and the file.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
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
 * This class represents I/O Status panel.
 */
public class IOStatusPanel extends AbstractOnlineSettingPanel
{

	/**
	 * Panel containing export {@link JComponent}s.
	 */
	private LogoSettingTitlePanel fExportPanel;

	/**
	 * Panel containing properties {@link JComponent}s.
	 */
	private LogoSettingTitlePanel fPropertiesPanel;

	/**
	 * Titled box holding the check boxes that show or hide whole column groups.
	 */
	private LogoSettingTitlePanel fShowFunctionPanel;

	/**
	 * Flags for deciding which columns be showed or hided.
	 */
	private JCheckBox fShowTimeLine;
	/**
	 * Each box below is tied to the resource index its listener passes to showHideProperty, e.g.
	 * inputs use 6 and outputs 7; storeFieldContents writes those same indices for unchecked
	 * boxes.
	 */
	private JCheckBox fShowI;
	private JCheckBox fShowQ;
	private JCheckBox fShowM;
	private JCheckBox fShowAI;
	private JCheckBox fShowAQ;
	private JCheckBox fShowAM;
	private JCheckBox fShowCC;
	private JCheckBox fShowFC;// LOGO! TD Function keys
	private JCheckBox fShowSR;

	/**
	 * {@link EditableNumericSpinner} for setting maximal record count.
	 */
	private EditableNumericSpinner fMaxCount;

	/**
	 * {@link EditableNumericSpinner} for setting cycle time.
	 */
	private EditableNumericSpinner fCycleTime;

	private JButton fExportButton;

	private JButton fRemoveButton;

	/**
	 * Timer which calls method for refreshing I/O status table at defined time.
	 */
	private Timer fTickerTimer;

	/**
	 * Table model holding the sampled rows; created in loadFieldContents, so it is null until a
	 * connection succeeds.
	 */
	private IODataModel fModel;

	/**
	 * Shows the current log path, or the localized placeholder text when none is set;
	 * storeFieldContents maps the placeholder back to an empty LogFile property.
	 */
	private TextArea fFileName;

	private JTable fTable;

	/**
	 * Scroll pane around fTable; the timer task scrolls it to the bottom after every added row.
	 */
	private JScrollPane fTablePanel;

	/**
	 * Decodes each polled process image into one row; built in loadFieldContents from the same
	 * name vector as the model.
	 */
	private IOStatusProcessImageParser fValueParser;

	/**
	 * Open log file; this and fFileWriter stay null while no log file is assigned, which makes
	 * writeToLogFile do nothing.
	 */
	private FileOutputStream fFileStream;

	private OutputStreamWriter fFileWriter;

	/**
	 * Pseudo resource index for the time column; negative, so it never equals a real index into
	 * getMaxResources.
	 */
	private final static int TL = -1;

	private final static int TIME_LINE_LENGTH = RasterConstants.RASTER_SIZE * 4;

	/**
	 * Separator for log file columns and for the stored list of hidden columns; comma when
	 * CSVSeparator.commaSeparator is true or unset, otherwise semicolon.
	 */
	private String fCSVSeparator;

	/**
	 * Builds the panel without connection data; main uses it to show the layout alone.
	 */
	public IOStatusPanel()
	{
		super(null, null, null);
		initialize();
	}

	/**
	 * Creates <CODE>IOStatusPanel</CODE>
	 * 
	 * @param cType
	 *            Connection type
	 * @param ip
	 *            IP address
	 * @param msk
	 *            Subnet mask
	 */
	public IOStatusPanel(String cType, String ip, String msk)
	{
		super(cType, ip, msk);
		initialize();
	}

	/**
	 * Initialize components
	 */
	private void initialize()
	{
		setName(Language.getString("extra.transfer.IOStatus.overview", "I/O Status Overview"));

		// getRecordsTable creates fTable without a model; loadFieldContents sets the model once
		// the hardware is known.
		fTablePanel = new JScrollPane(getRecordsTable());
		fTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 36, RasterConstants.RASTER_SIZE * 12));

		HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
		horizontalRasterPanel.addHorizontalRasterGap();
		horizontalRasterPanel.add(fTablePanel);

		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.addVerticalRasterGap();
		verticalRasterPanel.add(horizontalRasterPanel);

		VerticalRasterPanel optionsRightPanel = new VerticalRasterPanel();
		optionsRightPanel.add(getPropertiesPanel());
		optionsRightPanel.addVerticalRasterGap();
		// getExportPanel creates fFileName, which the export listeners, loadFieldContents and
		// storeFieldContents read, so it has to run during construction.
		optionsRightPanel.add(getExportPanel());

		HorizontalRasterPanel optionsPanel = new HorizontalRasterPanel();
		optionsPanel.addHorizontalRasterGap();
		optionsPanel.add(getShowFunctionPanel());
		optionsPanel.addHorizontalRasterGap();
		optionsPanel.add(optionsRightPanel);

		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(verticalRasterPanel);
		content.addVerticalRasterGap();
		content.add(optionsPanel);

		add(content);

		setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 38, RasterConstants.RASTER_SIZE * 25));

		// init CSVSeparator
		fCSVSeparator = LogoProperties.instance().getBooleanProperty("CSVSeparator.commaSeparator", true) ? ","
				: ";";
	}

	/**
	 * Creates a {@link JPanel} which contains the log file components
	 * 
	 * @return A {@link JPanel} which contains the log file components
	 */
	private JPanel getExportPanel()
	{
		// The components are built once, on the first call.
		if (fExportPanel == null)
		{
			fExportPanel = new LogoSettingTitlePanel("extra.transfer.IOStatus.logFile", "Log File", true);
			fExportPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20,
					RasterConstants.RASTER_SIZE * 5));
			fExportPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

			fExportButton = new JButton();
			fExportButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
					RasterConstants.BUTTON_HEIGHT));
			fExportButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					File file = Application.getInstance().chooseCSVFile(IOStatusPanel.this, "LogFile", JFileChooser.SAVE_DIALOG);
					if (file != null)
					{
						// Picking the path already shown, compared ignoring case, keeps the
						// current stream; otherwise the old file is closed first and the new one
						// is opened, which truncates it and writes a fresh header.
						if (!fFileName.getText().equalsIgnoreCase(file.getAbsolutePath()))
						{
							closeFile();
							fFileName.setText(file.getAbsolutePath());
							prepareLogFile(file.getAbsolutePath());
						}
					}
				}
			});
			fExportButton.setText(Language.getString("dialog.IOStatus.ChangeLogFile", "Change Log File"));

			fFileName = new TextArea(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file."), 2,
					50, TextArea.SCROLLBARS_VERTICAL_ONLY);
			fFileName.setEditable(false);

			fRemoveButton = new JButton();
			fRemoveButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
					RasterConstants.BUTTON_HEIGHT));
			fRemoveButton.setText(Language.getString("dialog.options.connectionTab.removeButtonText", "Remove"));
			fRemoveButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// Resetting the text to the placeholder is what makes storeFieldContents save
					// an empty LogFile.
					fFileName.setText(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file."));
					closeFile();
				}

			});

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
	 * Creates a {@link JPanel} which contains properties {@link JComponent}s.
	 * 
	 * @return A {@link JPanel} which contains properties components
	 */
	private JPanel getPropertiesPanel()
	{
		if (fPropertiesPanel == null)
		{
			fPropertiesPanel = new LogoSettingTitlePanel("dialog.options.printingTab.borderPanel.properties",
					"Properties", true);
			fPropertiesPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20,
					RasterConstants.RASTER_SIZE * 4));
			fPropertiesPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

			fMaxCount = new EditableNumericSpinner();
			fMaxCount.setName("fMaxCount");
			// Record count runs from 20 to 100 rows in steps of 5; the timer task hands a changed
			// value to the model.
			fMaxCount.setMinMax(20, 100);
			fMaxCount.setIncrement(5);
			fMaxCount.setEnableInput(false);

			JLabel fMaxCountLabel = new JLabel(Language.getString("dialog.IOStatus.MaxCount", "Set max count:"));

			fCycleTime = new EditableNumericSpinner();
			fCycleTime.setName("fCycleTime");
			// Cycle time runs from 500 ms to 30000 ms in steps of 500, matching the 500 ms timer
			// period, so each cycle is a whole number of ticks.
			fCycleTime.setMinMax(500, 30000);
			fCycleTime.setIncrement(500);
			fCycleTime.setEnableInput(false);

			JLabel fCycleTimeLabel = new JLabel(Language.getString("dialog.IOStatus.CycleTime", "Set cycle time:"));

			JLabel lTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));

			HorizontalRasterPanel content = new HorizontalRasterPanel();
			VerticalRasterPanel labels = new VerticalRasterPanel();
			labels.add(fMaxCountLabel);
			labels.add(fCycleTimeLabel);

			VerticalRasterPanel controls = new VerticalRasterPanel();
			controls.add(fMaxCount);
			controls.add(fCycleTime);

			VerticalRasterPanel units = new VerticalRasterPanel();
			units.addVerticalRasterGaps(1);
			units.add(lTimeUnit);

			content.add(labels);
			content.add(controls);
			content.add(units);

			fPropertiesPanel.getContentPane().add(content);
		}

		return fPropertiesPanel;
	}

	private JPanel getShowFunctionPanel()
	{
		if (fShowFunctionPanel == null)
		{
			fShowFunctionPanel = new LogoSettingTitlePanel("dialog.IOStatus.ShowProperties", "Show", true);

			Dimension d = fShowFunctionPanel.getPreferredSize();
			d = LayoutUtils.getRasterSize(d);
			fShowFunctionPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.RASTER_SIZE * 10));
			fShowFunctionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

			fShowTimeLine = new JCheckBox(Language.getString("dialog.IOStatus.ShowTimeLine", "Time"));
			fShowTimeLine.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
			// All boxes start checked; loadShowHideProperty later unchecks those listed in
			// IOStatus.showProperties.
			fShowTimeLine.setSelected(true);
			fShowTimeLine.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// TL selects the single time column rather than a resource group.
					showHideProperty(TL, fShowTimeLine.isSelected());
				}
			});

			fShowI = new JCheckBox(Language.getString("dialog.IOStatus.Show.Inputs", "Inputs"));
			fShowI.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowI.setSelected(true);
			fShowI.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(6, fShowI.isSelected());
				}
			});

			fShowQ = new JCheckBox(Language.getString("dialog.IOStatus.Show.Outputs", "Outputs"));
			fShowQ.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowQ.setSelected(true);
			fShowQ.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(7, fShowQ.isSelected());
				}
			});

			fShowAI = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogInputs", "Analog inputs"));
			fShowAI.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowAI.setSelected(true);
			fShowAI.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(11, fShowAI.isSelected());
				}
			});

			fShowAQ = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogOutputs", "Analog outputs"));
			fShowAQ.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowAQ.setSelected(true);
			fShowAQ.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(13, fShowAQ.isSelected());
				}
			});

			fShowM = new JCheckBox(Language.getString("dialog.IOStatus.Show.Flags", "Flags"));
			fShowM.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowM.setSelected(true);
			fShowM.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(10, fShowM.isSelected());
				}
			});

			fShowAM = new JCheckBox(Language.getString("dialog.IOStatus.Show.AnalogFlags", "Analog flags"));
			fShowAM.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowAM.setSelected(true);
			fShowAM.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(16, fShowAM.isSelected());
				}
			});
			
			fShowSR = new JCheckBox(Language.getString("dialog.IOStatus.Show.ShiftRegisterBits", "Shift register bits"));
			fShowSR.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowSR.setSelected(true);
			fShowSR.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(19, fShowSR.isSelected());
				}
			});
			
			fShowCC = new JCheckBox(Language.getString("dialog.IOStatus.Show.CursorKeys", "Cursor keys"));
			fShowCC.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowCC.setSelected(true);
			fShowCC.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{					
					showHideProperty(17, fShowCC.isSelected());
				}
			});
			
			fShowFC = new JCheckBox(Language.getString("dialog.IOStatus.Show.LOGOTDFunctionKeys", "LOGO! TD Function keys"));
			fShowFC.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
			fShowFC.setSelected(true);
			fShowFC.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showHideProperty(21, fShowFC.isSelected());
				}
			});

			VerticalRasterPanel left = new VerticalRasterPanel();
			left.add(fShowI);
			left.add(fShowQ);
			left.add(fShowM);
			left.add(fShowSR);
			left.add(fShowCC);
			
			VerticalRasterPanel right = new VerticalRasterPanel();
			right.add(fShowAI);
			right.add(fShowAQ);
			right.add(fShowAM);
			right.add(fShowTimeLine);
			right.add(fShowFC);
						
			HorizontalRasterPanel content = new HorizontalRasterPanel();
			content.add(left);
			content.add(right);

			fShowFunctionPanel.getContentPane().add(content);
		}

		return fShowFunctionPanel;
	}
	
	/**
	 * create records table
	 * 
	 * @return table with all elements
	 */
	private JTable getRecordsTable()
	{
		fTable = new JTable();
		// With auto resize off, the widths set by showHideProperty are kept, hidden columns can
		// shrink to zero and the scroll pane scrolls sideways.
		fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fTable.setColumnSelectionAllowed(true);
		return fTable;
	}

	/*
	 * Returns always <CODE>true</CODE>.
	 * 
	 * @see AbstractOptionsPanel#checkChanged()
	 */
	public boolean checkChanged()
	{
		return true;
	}

	/*
	 * Returns <CODE>true<CODE> if cycle time spinner and max count spinner value is ok.
	 * 
	 * @see AbstractOptionsPanel#checkFieldContents()
	 */
	public boolean checkFieldContents()
	{
		// && stops at the first failure, so the record count is not checked when the cycle time
		// fails.
		return fCycleTime.checkValue(true) && fMaxCount.checkValue(true);
	}

	/*
	 * Resource indices: 6 inputs, 21 TD function keys, 7 outputs, 10 flags,
	 * 19 shift register bits, 17 cursor keys, 11 analog inputs, 13 analog
	 * outputs, 16 analog flags.
	 */
	private Vector getObservedElementNames(Hardware hw)
	{
		// The order built here is fixed: No., Time, then the I, F, Q, M, S, C, AI, AQ and AM
		// groups, each as long as its resource count; showHideProperty, the parser and the log
		// header rely on it.
		Vector ret = new Vector();
		int[] res = hw.getMaxResources();
		ret.add(Language.getString("dialog.IOStatus.ColumnName.Number", "No."));
		ret.add(Language.getString("dialog.IOStatus.ColumnName.Time", "Time"));
		for (int i = 0; i < res[6]; i++)
		{
			ret.add("I" + (i + 1));
		}
		for (int i = 0; i < res[21]; i++)
		{
			ret.add("F" + (i + 1));
		}
		for (int i = 0; i < res[7]; i++)
		{
			ret.add("Q" + (i + 1));
		}
		for (int i = 0; i < res[10]; i++)
		{
			ret.add("M" + (i + 1));
		}
		for (int i = 0; i < res[19]; i++)
		{
			// Shift register bits are named in groups of eight: i = 10 gives S2.3, which the
			// parser reads as byte 1, bit 2.
			ret.add("S" + (i/8 + 1) + "." + (i%8 + 1));
		}
		for (int i = 0; i < res[17]; i++)
		{
			ret.add("C" + (i + 1));
		}
		for (int i = 0; i < res[11]; i++)
		{
			ret.add("AI" + (i + 1));
		}
		for (int i = 0; i < res[13]; i++)
		{
			ret.add("AQ" + (i + 1));
		}
		for (int i = 0; i < res[16]; i++)
		{
			ret.add("AM" + (i + 1));
		}
		return ret;
	}

	/*
	 * Connects to the device, offers to switch it to RUN mode, builds the
	 * table and starts the refresh timer.
	 * 
	 * @see AbstractOptionsPanel#loadFieldContents()
	 */
	public void loadFieldContents() throws ProgramException
	{
		try
		{

			// fDT is inherited; a null result or a failed refresh returns without model or timer.
			fDT = getDataTransfer();
			if (fDT == null)
			{
				return;
			}

			if (!refreshDataTransfer(fDT))
			{
				return;
			}

			// Only a device not in RUN triggers the question; declining leaves it as it is and
			// polling still starts.
			if (fDT.getDeviceState() != DataTransfer.TS_RUN)
			{
				int answer = JOptionPane.showConfirmDialog(
						null,
						Language
								.getString("onlineTestControl.changeToRunQuestion",
										("The device is currently in STOP mode.\nWould you like to change to mode to RUN?")),
						Language.getString("IOStatus.changeToRun", "Change device to RUN mode"),
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION)
				{
					fDT.startLogo();
				}
			}
		}
		catch (TransmissionFailedException e)
		{
			// Error 246 gets its own message; every failure closes an open port, clears fDT and
			// rethrows as ProgramException, so no later step runs on a half-open connection.
			if (e.getError() == 246)
			{
				new LogoError(null, "changeDeviceState.ineditingstate", "Can't switch to run mode.").display();
			}
			if (fDT != null)
			{
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException();
		}
		catch (Exception e)
		{
			if (fDT != null)
			{
				fDT.closePort();
				fDT = null;
			}
			throw new ProgramException(e);
		}

		// From here on the model must exist before prepareLogFile and showHideProperty run, as
		// both read columns from fModel or fTable.
		Hardware hardware = fDT.getHardware();
		Vector names = getObservedElementNames(hardware);

		fModel = new IODataModel(names);
		fTable.setModel(fModel);
		
		// The time column gets TIME_LINE_LENGTH; names starting with A or S get three raster
		// units, all others two.
		for (int i = 0; i < fTable.getColumnCount(); i++)
		{
			if ( i == 1 )
			{
				fTable.getColumnModel().getColumn(i).setPreferredWidth(TIME_LINE_LENGTH);
			}
			else if ( fModel.getColumnName(i).startsWith("A") || fModel.getColumnName(i).startsWith("S") ) 
			{
				fTable.getColumnModel().getColumn(i).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
			}
			else
			{
				fTable.getColumnModel().getColumn(i).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);

			}
			
			fTable.getColumnModel().getColumn(i).setResizable(true);
		}

		/* load config parameters */
		String fileName = LogoProperties.instance().getProperty("LogFile", "");
		fFileName.setText(fileName);
		// Opening the stored log file truncates it and writes a new header; an empty property
		// opens nothing.
		prepareLogFile(fileName);

		fCycleTime.setValue(LogoProperties.instance().getIntProperty("IOStatus.cycleTime", 1000));

		fMaxCount.setValue(LogoProperties.instance().getIntProperty("IOStatus.recordCount", 40));
		// Set now so addRow has its limit before the first row arrives.
		fModel.setRecordCount(fMaxCount.getValue());

		loadShowHideProperty();

		fValueParser = new IOStatusProcessImageParser(hardware, names);

		fTickerTimer = new Timer();
		// Ticks every 500 ms starting at once; the task itself compares against fCycleTime to
		// decide which ticks poll the device.
		fTickerTimer.schedule(new IOStatusTimerTask(), 0, 500);

	}

	private void prepareLogFile(String fileName)
	{
		// An empty name means no log; fFileStream and fFileWriter stay null.
		if (fileName.length() > 0)
		{
			try
			{
				File logFile = new File(fileName);
				if (!logFile.exists())
				{
					logFile.createNewFile();
				}
				// FileOutputStream without append replaces any earlier content of the file.
				fFileStream = new FileOutputStream(logFile);
				fFileWriter = new OutputStreamWriter(fFileStream, "UTF-8");
				// The header covers columns 1 onward, skipping No., and ends without a line break
				// because each row written later starts with one.
				StringBuffer strBuffer = new StringBuffer(fModel.getColumnName(1));
				for (int i = 2; i < fModel.getColumnCount(); i++)
				{
					strBuffer.append(fCSVSeparator);
					strBuffer.append(fModel.getColumnName(i));
				}
				fFileWriter.write(strBuffer.toString());
				fFileWriter.flush();

			}
			catch (IOException ex)
			{
				// The error is only printed to standard error; the panel keeps running.
				System.err.println(ex);
			}
		}
	}
	
	private void loadShowHideProperty()
	{
		String showproperty = LogoProperties.instance().getProperty("IOStatus.showProperties");
		String[] configure = null;
		if (showproperty != null && !showproperty.equals(""))
		{
			// Each listed index unchecks its box and hides its columns. The list is split on both
			// separators, so it still reads after the comma setting changes. An entry that is not a
			// number makes Integer.valueOf throw NumberFormatException. An unknown number leaves
			// the boxes alone and showHideProperty does nothing.
			configure = showproperty.split("[,;]");
			for (int i = 0; i < configure.length; i++)
			{
				switch(Integer.valueOf(configure[i]))
				{
				case TL:
					fShowTimeLine.setSelected(false);
					break;
				case 6:
					fShowI.setSelected(false);
					break;
				case 7:
					fShowQ.setSelected(false);
					break;
				case 10:
					fShowM.setSelected(false);
					break;
				case 11:
					fShowAI.setSelected(false);
					break;
				case 13:
					fShowAQ.setSelected(false);
					break;
				case 16:
					fShowAM.setSelected(false);
					break;
				case 17:
					fShowCC.setSelected(false);
					break;
				case 19:
					fShowSR.setSelected(false);
					break;
				case 21:
					fShowFC.setSelected(false);
					break;
				}	
				// Runs for every listed entry, a repeated one included, and needs fDT and the
				// table model already set.
				showHideProperty(Integer.valueOf(configure[i]), false);
			}
		}
		else
		{
			/* default show all */
		}
	}

	private void showHideProperty(int nameID, boolean show)
	{
		// Finds the group's first table column by summing, through the fallthrough below, the
		// counts of every group placed before it, plus the No. and Time columns.
		int[] res = fDT.getHardware().getMaxResources();
		int startLine = 0;
		int width = 35;
		// Example for nameID 7 with 8 inputs and 4 function keys: 4 + 8 + 1 + 1 = 14, so Q1 is
		// column 14 after No., Time, I1-I8 and F1-F4; TL yields 1, the time column.
		switch(nameID)
		{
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
			// Width 55 applies to shift register bits and every analog group that falls through
			// here; cursor keys are set back to 35 below.
			width = 55;
		case 10:		
			startLine += res[7];
		case 7:
			startLine += res[21];
		case 21:
			startLine += res[6];
		case 6:
			++startLine; //offset from number column
		case TL:
			++startLine; //offset from time column
			break;
		}
		/*
		 * startLine stays 0 for an unknown nameID; then the table is left
		 * unchanged.
		 */
		if (!(startLine == 0))
		{
			TableColumn column = null;
			int columnCounter = 1;
			if (nameID != TL)
			{
				// The group's column count is its resource count, so nameID must be a resource
				// index; TL covers exactly one column.
				columnCounter = res[nameID];
				if (nameID == 17)
				{
					width = 35;
				}
			}
			else
			{
				width = TIME_LINE_LENGTH;
			}
			
			for (int i = 0; i < columnCounter; i++)
			{
				column = fTable.getColumnModel().getColumn(i + startLine);
				// Hiding sets both minimum and preferred width to zero; the column stays in the
				// model, so its values are still written to the log.
				column.setMinWidth(show ? width : 0);
				column.setPreferredWidth(show ? width : 0);
			}
			fTable.repaint();
		}	
	}

	/*
	 * Stores cycle time, record count, log file name and the hidden columns in
	 * the properties.
	 * 
	 * @see AbstractOptionsPanel#storeFieldContents()
	 */
	public void storeFieldContents()
	{
		LogoProperties.instance().setIntProperty("IOStatus.cycleTime", fCycleTime.getValue());
		LogoProperties.instance().setIntProperty("IOStatus.recordCount", fMaxCount.getValue());
		String fileName = fFileName.getText();
		LogoProperties.instance().setProperty("LogFile", fileName.equals(Language.getString("dialog.IOStatus.EmptyLogFile", "No assigned log file.")) ? "" : fileName);
		
		StringBuffer sb = new StringBuffer();
		// Unchecked boxes are listed by resource index with fCSVSeparator after each, and the last
		// one-character separator is cut off below; with all boxes checked the stored value is
		// empty and every column shows.
		if (!fShowTimeLine.isSelected()){			sb.append(TL).append(fCSVSeparator);		}
		if (!fShowI.isSelected()) {			sb.append(6).append(fCSVSeparator);		}
		if (!fShowFC.isSelected()) {		sb.append(21).append(fCSVSeparator);		}
		if (!fShowQ.isSelected()) {			sb.append(7).append(fCSVSeparator);		}
		if (!fShowM.isSelected()) {			sb.append(10).append(fCSVSeparator);		}
		if (!fShowCC.isSelected()) {		sb.append(17).append(fCSVSeparator);		}
		if (!fShowAI.isSelected()) {		sb.append(11).append(fCSVSeparator);		}
		if (!fShowAQ.isSelected()) {		sb.append(13).append(fCSVSeparator);		}
		if (!fShowAM.isSelected()) {		sb.append(16).append(fCSVSeparator);	}
		if (!fShowSR.isSelected()) {		sb.append(19).append(fCSVSeparator);	}
		
		if (sb.toString().endsWith(fCSVSeparator))
		{
			LogoProperties.instance().setProperty("IOStatus.showProperties", sb.substring(0, sb.length() - 1));
		}
		else
		{
			LogoProperties.instance().setProperty("IOStatus.showProperties", sb.toString());
		}
	}

	/*
	 * Stops the timer, closes the connection and the log file.
	 * 
	 * @see AbstractOptionsPanel#closeEvent()
	 */
	public void closeEvent()
	{
		// cancel stops further ticks but does not interrupt a tick already running.
		if (fTickerTimer != null)
		{
			fTickerTimer.cancel();
			fTickerTimer.purge();
			fTickerTimer = null;
		}
		
		if (fDT != null)
		{
			fDT.closePort();
			fDT = null;
		}
		closeFile();
	}

	

	private void closeFile()
	{
		// Each close is skipped when its field is null and close errors are ignored, so calling
		// closeFile twice or with no file assigned does nothing.
		if (fFileStream != null)
		{
			try
			{
				fFileStream.close();
			}
			catch (IOException e)
			{
				// ignore
			}
			fFileStream = null;
		}

		if (fFileWriter != null)
		{
			try
			{
				fFileWriter.close();
			}
			catch (IOException e)
			{
				// ignore
			}
			fFileWriter = null;
		}
	}

	private void writeToLogFile(Object[] values)
	{
		if (fFileWriter != null)
		{

			try
			{
				StringBuffer strBuffer = new StringBuffer();
				// Writes columns 1 onward to match the header, each followed by the separator;
				// values[0] is skipped, as the table shows computed row numbers instead.
				for (int i = 1; i < fModel.getColumnCount(); i++)
				{
					strBuffer.append(values[i]);
					strBuffer.append(fCSVSeparator);
				}
				// The line break comes first, so the header and each row sit on their own lines
				// and the file has no trailing newline.
				fFileWriter.write('\n');
				fFileWriter.write(strBuffer.toString());
				fFileWriter.flush();
				
			}
			catch (IOException e)
			{
				System.err.println(e);
			}
		}
	}
	
	private String getTimeString(long time)
	{
		Date newDate = new Date(time);
		// Medium time style in the application locale gives the time of day only, no date.
		DateFormat dataFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Language.getLocale());
		return dataFormat.format(newDate);
	}

	private class IODataModel extends DefaultTableModel
	{
		/**
		 * Row limit; addRow drops the oldest row when it is reached and setRecordCount trims down
		 * to it.
		 */
		int maximumRecordCount;

		public IODataModel(Vector rowName)
		{
			// The names become the column identifiers, so the column count equals names.size().
			this.columnIdentifiers = rowName;
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		public synchronized void setRecordCount(int recordCount)
		{
			maximumRecordCount = recordCount;
			// Shrinking removes the oldest rows, index 0 first: going from 40 rows to a limit of
			// 20 removes 20 rows; growing keeps all rows and only raises the limit.
			int preSize = dataVector.size();

			if (maximumRecordCount == preSize)
				return;
			if (maximumRecordCount < preSize)
			{			
				for (int i = 0; i < (preSize - maximumRecordCount); i++)
				{
					removeRow(0);
				}
			}
		}

		public void addRow(Object[] rowData)
		{
			// At the limit the oldest row goes first, so with a limit of 40 the table keeps the
			// latest 40 samples.
			if (dataVector.size() == maximumRecordCount)
			{
				removeRow(0);
			}
			super.addRow(rowData);

		}

		public String getColumnName(int columnIndex)
		{
			if (columnIndex == 0)
			{
				return Language.getString("dialog.IOStatus.ColumnName.Number", "No.");
			}
			if (columnIndex == 1)
			{
				return Language.getString("dialog.IOStatus.ColumnName.Time", "Time");
			}
			return super.getColumnName(columnIndex);
		}
		
		public Object getValueAt(int row, int column)
		{
			// Column 0 is computed from the row position, so numbers always run 1 to n and shift
			// down as old rows drop; the stored value is ignored.
			if (column == 0)
			{
				return row + 1;
			}
			return super.getValueAt(row, column);
		}
	}

	private class IOStatusProcessImageParser extends ProcessImageParser
	{
		Vector columnNames;

		public IOStatusProcessImageParser(Hardware hardware, Vector names)
		{
			super(hardware);
			columnNames = names;
		}

		/**
		 * Builds one row in table column order: values[0] is a placeholder, values[1] the current
		 * local time, and each further column is decoded from fProcessImage by its name prefix.
		 */
		public Object[] getElementValues()
		{
			Object[] values = new Object[columnNames.size()];
			values[0] = 0;
			values[1] = getTimeString(System.currentTimeMillis());
			for (int i = 2; i < values.length; i++)
			{
				String columnName = columnNames.get(i).toString();
				int blockIndex = 0;
				if (columnName.startsWith("A"))
				{
					// Analog names use the number after the two-letter prefix to pick a two-byte
					// word: AI3 reads bytes 4 and 5 past the AnalogInputBlock offset and combines
					// them into a signed word.
					int offsetInImage = getOffsetInProcessImage(getClassType(columnName));
					int byteNr = (Integer.parseInt(columnName.substring(2)) - 1) * 2 + offsetInImage;
					values[i] = Util.makeSignedWord(fProcessImage[byteNr + 1], fProcessImage[byteNr]);
				}
				else
				{
					int offsetInImage = getOffsetInProcessImage(getClassType(columnName));
					if (columnName.startsWith("S"))
					{
						// S names carry a one-digit byte and bit: S2.3 reads bit 2 of byte 1 past
						// the shift register offset.
						blockIndex = Integer.parseInt(columnName.substring(1, 2)) - 1;
						int byteNr = blockIndex + offsetInImage;
						int bitNr = Integer.parseInt(columnName.substring(3, 4)) - 1;
						values[i] = (fProcessImage[byteNr] & (1<<bitNr)) > 0 ? 1 : 0;
					}
					else
					{
						// Digital names pack eight per byte: Q10 is block 9, so bit 1 of byte 1
						// past the OutputBlock offset.
						blockIndex = Integer.parseInt(columnName.substring(1)) - 1;
						int byteNr = blockIndex / 8 + offsetInImage;
						int bitNr = blockIndex % 8;
						values[i] = (fProcessImage[byteNr] & (1 << bitNr)) != 0 ? 1 : 0;
					}				
				}
			}
			
			return values;
		}

		private Class getClassType(String name)
		{
			// Prefixes are checked in this order; AI, AQ and AM start with A, so none of the
			// single-letter checks catches them, and unknown names map to Object.class.
			if (name.startsWith("I"))
			{
				return InputBlock.class;
			}
			else if (name.startsWith("F"))
			{
				return TDFunctionKeyInputBlock.class;
			}
			else if (name.startsWith("Q"))
			{
				return OutputBlock.class;
			}
			else if (name.startsWith("M"))
			{
				return MarkerBlock.class;
			}
			else if (name.startsWith("S"))
			{
				return ShiftRegisterInputBlock.class;
			}
			else if (name.startsWith("C"))
			{
				return KeyInputBlock.class;
			}
			else if (name.startsWith("AI"))
			{
				return AnalogInputBlock.class;
			}
			else if (name.startsWith("AQ"))
			{
				return AnalogOutputBlock.class;
			}
			else if (name.startsWith("AM"))
			{
				return AnalogMarkerBlock.class;
			}
			return Object.class;
		}

		public void setProcessImage(int[] processImage)
		{
			super.setProcessImage(processImage);
		}

		/**
		 * The panel reads values only through setProcessImage and getElementValues, so these two
		 * calls throw.
		 */
		public double getAnalogValue(Block block)
		{
			throw new UnsupportedOperationException();
		}

		public void setBlockResultImage(int[] blockResultImage)
		{
			throw new UnsupportedOperationException();
		}

	}

	private class IOStatusTimerTask extends TimerTask
	{
		/**
		 * Read when the task is created in loadFieldContents, after fMaxCount received its stored
		 * value.
		 */
		int preRecordCount = fMaxCount.getValue();
		long preActionTime = 0;
		/**
		 * Tolerance in ms for timer jitter: with a 1000 ms cycle, a tick 995 ms after the last
		 * poll gives 995 + 10 = 1005, not below 1000, so it polls instead of waiting another 500
		 * ms.
		 */
		final int timeTorrent = 10;

		public void run()
		{
			// Runs on the timer thread; a changed record count is passed to the model on the event
			// thread.
			if (preRecordCount != fMaxCount.getValue())
			{
				final int recordCount = fMaxCount.getValue();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						fModel.setRecordCount(recordCount);
					}
				});
				preRecordCount = recordCount;
			}
			long now = System.currentTimeMillis();
			// The first tick always polls because preActionTime starts at 0.
			if ((now - preActionTime + timeTorrent) < fCycleTime.getValue())
				return;
			try
			{
				// A null image skips this cycle without adding a row.
				int[] ioImage = fDT.getRemoteIOStatus();
				if (ioImage != null)
				{
					fValueParser.setProcessImage(ioImage);
					final Object[] values = fValueParser.getElementValues();
					// The table, its scroll bar and the log file belong to the event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							fModel.addRow(values);
							fTable.repaint();
							fTablePanel.getVerticalScrollBar().setValue(fTablePanel.getVerticalScrollBar().getMaximum());
							writeToLogFile(values);
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Set in finally, so after a failed read the next attempt also waits a full cycle.
				preActionTime = now;
			}
		}
	}

	public static void main(String[] args)
	{
		// Shows the layout alone; no connection is made, so the table stays empty.
		IOStatusPanel ioStatusPanel = new IOStatusPanel();
		JFrame frame = new JFrame();
		frame.setContentPane(ioStatusPanel);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		frame.setSize(new Dimension(800, 600));
		frame.setVisible(true);
	}

	public boolean functionDisable()
	{
		return false;
	}

	public boolean functionEnable()
	{
		return false;
	}

}
