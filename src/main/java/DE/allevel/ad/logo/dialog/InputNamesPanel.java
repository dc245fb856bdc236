/*
 * Lets the user view, edit, import and export the name attached to each input and output
 * connector, in two tables side by side. Each table model wraps the same String[][] array the
 * panel keeps, so cell edits, CSV import, loadFieldContents and storeFieldContents all read and
 * write one shared copy of the names in column 1. The expected order is: construction, which reads
 * the connector lists; then loadFieldContents, which loads the names and builds the C-key map;
 * then edits or import/export; and finally storeFieldContents, which writes the names back and
 * refreshes the drawing. checkChanged reports whether either model has fired a change.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.InputNamesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class InputNamesPanel extends DataInputPanel
{
	protected InputNamesIfc inputNamesIfc;

	/**
	 * Raw connector names from inputNamesIfc, in table row order. These serve as lookup keys,
	 * while the table shows them with PREFIX in front.
	 */
	protected String[] fInputNames;
	protected String[] fOutputNames;

	private JButton importButton = null;
	private JButton exportButton = null;

	private String fFileName;
	private static final String CHARSET_CSV = "UTF-8";
	private static final byte[] CHARSET_HEAD = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	/**
	 * Row i holds the displayed connector label in column 0 and its name in column 1. The same
	 * array object is the data of the matching table model, so writes here appear in the table
	 * once an event is fired.
	 */
	private String[][] fInputNamesData;
	private String[][] fOutputNamesData;

	private IONamesTable fInputNamesTable;
	private IONamesTable fOutputNamesTable;
	/**
	 * Maps the first two characters of each input connector starting with C to its full name, so
	 * that a short key read from CSV can be matched to a table row. It is empty until
	 * loadFieldContents runs, so an import before then skips every C line.
	 */
	private Map<String,String> map_ckeyDict;
	
	private final static String PREFIX = "  ";

	public InputNamesPanel(InputNamesIfc inputNamesIfc)
	{
		this.inputNamesIfc = inputNamesIfc;

		setLayout(new java.awt.BorderLayout(0, 0));
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("dialog.logoSetting.offline.ioNames", "I/O names", true);

		// Temp Panel for layout
		HorizontalRasterPanel tablePanel = new HorizontalRasterPanel();

		// each table needs 11*17 raster
		Dimension dimension = new Dimension(11 * RasterConstants.RASTER_SIZE, 17 * RasterConstants.RASTER_SIZE + 12);

		// first: input table
		Component inputNamesPane = getInputNamesPane();
		inputNamesPane.setPreferredSize(LayoutUtils.getRasterSize(dimension));
		tablePanel.add(inputNamesPane);

		tablePanel.addHorizontalRasterGap();

		// second: output table
		Component outputNamesPane = getOutputNamesPane();
		outputNamesPane.setPreferredSize(LayoutUtils.getRasterSize(dimension));
		tablePanel.add(outputNamesPane);

		// used for group title
		RasterGroupPanel tableGroupPanel = new RasterGroupPanel("dialog.logoSetting.offline.ioNames", "I/O names");
		// group panel needs 24*19 raster
		tableGroupPanel.setPreferredSize(new Dimension(24 * RasterConstants.RASTER_SIZE + 12, 19 * RasterConstants.RASTER_SIZE + 12));

		tableGroupPanel.getContentPane().add(tablePanel);
		tableGroupPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		
		// add Vertical Raster Panel with the tables and the Import/Export buttons
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.add(tableGroupPanel);
		verticalRasterPanel.add(getButtonPanel());
		
		titlePanel.getContentPane().add(verticalRasterPanel);
		
		add(titlePanel);

		map_ckeyDict = new HashMap<>();
	}

	private java.awt.Component getInputNamesPane()
	{
		fInputNames = inputNamesIfc.getInputNames();
		// fill with names
		fInputNamesData = new String[fInputNames.length][2];
		for (int i = 0; i < fInputNames.length; i++)
		{
			fInputNamesData[i][0] = PREFIX + fInputNames[i];
			// Names start blank here; the stored names are filled in later by loadFieldContents.
			fInputNamesData[i][1] = "";
		}

		String[] inputColumnNames = { Language.getString("dialog.comments.inputCommentsPanel.label", "Inputs"), Language.getString("dialog.comments.ioCommentsPanelName.label", "Name") };

		fInputNamesTable = new IONamesTable(new IONamesTableModel(inputColumnNames, fInputNamesData));

		return new javax.swing.JScrollPane(fInputNamesTable);
	}

	private java.awt.Component getOutputNamesPane()
	{
		fOutputNames = inputNamesIfc.getOutputNames();
		// fill with names
		fOutputNamesData = new String[fOutputNames.length][2];
		for (int i = 0; i < fOutputNames.length; i++)
		{
			fOutputNamesData[i][0] = PREFIX + fOutputNames[i];
			fOutputNamesData[i][1] = "";
		}

		String[] outputColNames = { Language.getString("dialog.comments.outputCommentsPanel.label", "Outputs"), Language.getString("dialog.comments.ioCommentsPanelName.label", "Name") };

		fOutputNamesTable = new IONamesTable(new IONamesTableModel(outputColNames, fOutputNamesData));

		return new javax.swing.JScrollPane(fOutputNamesTable);
	}

	private JPanel getButtonPanel()
	{
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();

		importButton = new JButton(Language.getString("dialog.comments.importButton", "Import"));
		importButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The chooser starts from the remembered name file, or from "" if none is known;
				// if it yields null, nothing is imported.
				File file = Application.getInstance().chooseCSVFile(InputNamesPanel.this, fFileName == null ? "" : fFileName, JFileChooser.OPEN_DIALOG);
				if (file != null)
				{
					importFromCSV(file);
				}
			}
		});

		exportButton = new JButton(Language.getString("dialog.comments.exportButton", "Export"));
		exportButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				File file = Application.getInstance().chooseCSVFile(InputNamesPanel.this, fFileName == null ? "" : fFileName, JFileChooser.SAVE_DIALOG);
				if (file != null)
				{
					exportToCSV(file);
				}
			}
		});

		importButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_4, LayoutUtils.BUTTON_HEIGHT));
		exportButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_4, LayoutUtils.BUTTON_HEIGHT));
		buttonPanel.add(importButton);
		buttonPanel.addHorizontalRasterGap();
		buttonPanel.add(exportButton);

		return buttonPanel;
	}

	private void importFromCSV(File file)
	{
		InputStream is;
		try
		{
			is = new FileInputStream(file);

			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			Hashtable<String, String> names = new Hashtable<>();
			String CSVSeperator;

			// the header line decides the separator
			line = br.readLine();
			// A comma anywhere in the header selects comma, otherwise semicolon; for example
			// "Connector;name" gives ";". If the file is empty, readLine returns null and the
			// resulting exception is caught below as a read failure.
			if (line.indexOf(",") != -1)
			{
				CSVSeperator = ",";
			}
			else
			{
				CSVSeperator = ";";
			}
			
			while ((line = br.readLine()) != null)
			{
				// Only lines that split into exactly two fields are used. For example "I1,Motor"
				// gives two items, but "I1," gives one because String.split drops trailing empty
				// fields, so that line is ignored.
				String[] items = line.split(CSVSeperator);
				if (items != null && items.length == 2)
				{
					// A C key, which exportToCSV writes as the first two characters of the
					// connector, is replaced by the full connector name from map_ckeyDict. A C key
					// with no mapping is dropped.
					if(items[0].startsWith("C"))
					{
						if(!map_ckeyDict.containsKey(items[0]))
						{
							// the Ckey semantic is different -> just skip
							continue;
						}
						items[0] = map_ckeyDict.get(items[0]);
					}
					// If the same key appears on several lines, the last one wins.
					names.put(items[0], items[1]);
				}
			}

			// Every connector is assigned, not just those found in the file, so a connector
			// missing from the file has its name cleared.
			for (int i = 0; i < fInputNames.length; i++)
			{
				if (names.containsKey(fInputNames[i]))
				{
					fInputNamesData[i][1] = names.get(fInputNames[i]);
				}
				else
				{
					// name not contained, need to delete name
					fInputNamesData[i][1] = "";
				}
			}

			for (int i = 0; i < fOutputNames.length; i++)
			{
				if (names.containsKey(fOutputNames[i]))
				{
					fOutputNamesData[i][1] = names.get(fOutputNames[i]);
				}
				else
				{
					// name not contained, need to delete name
					fOutputNamesData[i][1] = "";
				}
			}

			// Both models hold the arrays just changed, so this repaints them. Through the
			// fireTableChanged override, it also marks both models as changed.
			fInputNamesTable.getModel().fireTableDataChanged();
			fOutputNamesTable.getModel().fireTableDataChanged();

			is.close();
			br.close();
			Log.println(Language.getString("msg.readSuccessful", "Read successful"));
		}
		catch (Exception e1)
		{
			// The arrays are only updated after the whole file has been read, so a failure while
			// reading leaves the tables as they were, with only a log line.
			Log.println(Language.getString("error.openFile", "Reading % failed", file));
		}
	}

	private void exportToCSV(File file)
	{
		OutputStream os;
		try
		{
			os = new FileOutputStream(file);
			OutputStreamWriter fFileWriter = new OutputStreamWriter(os, CHARSET_CSV);
			// These bytes are written straight to the stream before any text. The order holds
			// because the writer has not yet passed anything to the stream.
			os.write(CHARSET_HEAD);
			LogoProperties logoProperties = LogoProperties.instance();
			// The separator comes from the CSVSeparator.commaSeparator property and is a comma
			// when it is unset.
			String CSVSeparator = logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true) ? "," : ";";
			StringBuffer strBuffer = new StringBuffer("Connector" + CSVSeparator + "name");

			for (int i = 0; i < fInputNames.length; i++)
			{
				strBuffer.append("\n");
				String connector = fInputNames[i];
				// Input connectors starting with C or c are cut to their first two characters.
				// This is the same key loadFieldContents puts in map_ckeyDict, so a later import
				// can map it back to the full name.
				if(connector.toUpperCase().startsWith("C"))
				{
					connector = connector.substring(0, 2);
				}
				strBuffer.append(connector);
				strBuffer.append(CSVSeparator);
				strBuffer.append(fInputNamesData[i][1]);

			}

			// Output connectors are written with their full names.
			for (int i = 0; i < fOutputNames.length; i++)
			{
				strBuffer.append("\n");
				strBuffer.append(fOutputNames[i]);
				strBuffer.append(CSVSeparator);
				strBuffer.append(fOutputNamesData[i][1]);
			}
			// Lines are joined with "\n" and the last line has no line break. Names are written as
			// they are, so a name containing the separator produces a line that import later
			// skips.
			fFileWriter.write(strBuffer.toString());
			fFileWriter.flush();
			fFileWriter.close();
			os.close();
			Log.println(Language.getString("msg.writeSuccessful", "Writing successful"));
		}
		catch (IOException ex)
		{
			// Only IOException is caught here, and the failure is just logged.
			Log.println(Language.getString("error.saveFile", "Error saving file: " + file, file));
		}
	}

	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}

	public String getTitle()
	{
		return Language.getString("dialog.comments.title", "Comments");
	}

	public String toString()
	{
		return Language.getStringNoTilde("dialog.logoSetting.offline.ioNames", "I/O names");
	}

	public void loadFieldContents()
	{
		// The map is rebuilt on every load, so keys from an earlier load do not linger.
		map_ckeyDict.clear();
		for (int i = 0; i < fInputNames.length; i++)
		{
			fInputNamesData[i][1] = inputNamesIfc.getInputName(fInputNames[i]);
			if(fInputNames[i].toUpperCase().startsWith("C"))
			{
				// A connector whose name begins with, say, "C1" is stored under the key "C1". If
				// two connectors share their first two characters, the later one overwrites the
				// earlier entry.
				map_ckeyDict.put(fInputNames[i].substring(0, 2), fInputNames[i]);
			}
		}

		for (int i = 0; i < fOutputNames.length; i++)
		{
			// Output names are read here, and written in storeFieldContents, through the same
			// getInputName/setInputName calls as inputs, keyed by connector name.
			fOutputNamesData[i][1] = inputNamesIfc.getInputName(fOutputNames[i]);
		}

		// The remembered file name only seeds the file chooser in the import and export handlers.
		fFileName = LogoProperties.instance().getProperty("IONameFile");
	}

	public void storeFieldContents()
	{
		for (int i = 0; i < fInputNames.length; i++)
		{
			// Edited names are read from the shared arrays that the tables write into.
			inputNamesIfc.setInputName(fInputNames[i], fInputNamesData[i][1]);
		}
		for (int i = 0; i < fOutputNames.length; i++)
		{
			inputNamesIfc.setInputName(fOutputNames[i], fOutputNamesData[i][1]);
		}

		// The drawing is told to pick up the new names, redrawn and marked as modified.
		LogoDrawing drawing = inputNamesIfc.getDrawing();
		drawing.updateInputNames();
		drawing.forceUpdate();
		drawing.setModified(true);

		// The property is only written when a file name is known, so a null or empty value never
		// overwrites the saved one.
		if (fFileName != null && fFileName.length() > 0)
		{
			LogoProperties.instance().setProperty("IONameFile", fFileName);
			LogoProperties.instance().saveProperties();
		}
	}

	public boolean checkChanged()
	{
		// Returns true once either model has fired any change event; the flag is never cleared in
		// this class.
		return fInputNamesTable.getModel().isChanged() || fOutputNamesTable.getModel().isChanged();
	}

	/**
	 * A two-column model over the caller's array, which it writes into directly rather than
	 * copying. fChanged records whether any change event has been fired.
	 */
	private static class IONamesTableModel extends AbstractTableModel
	{
		private String[] fColumnNames;
		private String[][] fData;
		private boolean fChanged;

		public IONamesTableModel(String[] columnNames, String[][] data)
		{
			fColumnNames = columnNames;
			fData = data;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int columnIndex)
		{
			return fColumnNames[columnIndex];
		}

		/**
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// only names are editable by the user
			return columnIndex != 0;
		}

		/**
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object val, int rowIndex, int columnIndex)
		{
			String newVal = (String) val;

			// The cell is written and an event fired only when the value differs, so entering the
			// same name again leaves the model unchanged.
			if (!val.equals(getValueAt(rowIndex, columnIndex)))
			{
				fData[rowIndex][columnIndex] = (String) val;
				fChanged = true;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return fData[rowIndex][columnIndex];
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return fData.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return fColumnNames.length;
		}

		public boolean isChanged()
		{
			return fChanged;
		}

		/**
		 * @see javax.swing.table.AbstractTableModel#fireTableChanged(javax.swing.event.TableModelEvent)
		 */
		public void fireTableChanged(TableModelEvent e)
		{
			// Every event passes through here, including those from import and cell updates, so
			// any fired change sets fChanged.
			super.fireTableChanged(e);
			fChanged = true;
		}
	}

	private static class IONamesTable extends RasterJTable
	{
		public IONamesTable(IONamesTableModel model)
		{
			super(model);
			setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// This Swing client property ends an open cell edit when the table loses focus, so a
			// typed name reaches the model without pressing Enter.
			putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		}

		public IONamesTableModel getModel()
		{
			// The cast holds as long as the model is the IONamesTableModel given to the
			// constructor. It lets callers reach isChanged and fire events without casting.
			return (IONamesTableModel) super.getModel();
		}
	}
}
