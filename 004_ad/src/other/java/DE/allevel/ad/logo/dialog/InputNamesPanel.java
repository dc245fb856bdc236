/*
 * Builds a settings page with two tables side by side, one for inputs and one for outputs. In each
 * table the first column shows a connector key, indented by two spaces and read-only, and the
 * second column holds an editable name. The tables are backed directly by fInputNamesData and
 * fOutputNamesData, so cell edits land in those arrays. storeFieldContents writes the arrays back
 * to the InputNamesIfc model and refreshes the drawing. loadFieldContents has to run before an
 * import, because it fills the names and also the short-key dictionary that importFromCSV uses to
 * resolve "C" connectors. Import and export move the same arrays to and from a CSV file that
 * starts with a header line.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * represent the i/o names for both inputs and outputs
 * 
 */
public class InputNamesPanel extends DataInputPanel {
	
    /**
     * Model that supplies the connector keys, and from which names are read and to which they are
     * written back, for both inputs and outputs.
     */
    protected InputNamesIfc inputNamesIfc;
    
    /**
     * Raw keys from getInputNames. Index i matches row i of fInputNamesData, and lookups always
     * use these keys without the display prefix.
     */
    protected String fInputNames[];

    protected String fOutputNames[];
    
    private JButton importButton = null;

    private JButton exportButton = null;

    private String fFileName; // full path of the CSV file

    private static final String CHARSET_CSV = "UTF-8";

    /**
     * Rows of [prefixed key, name]. The table model holds this same array, so edits write here,
     * and changes made here after an import appear once fireTableDataChanged is called.
     */
    private String fInputNamesData[][];

    private String fOutputNamesData[][];
    
    private IONamesTable fInputNamesTable;

    private IONamesTable fOutputNamesTable;
    
    /**
     * Maps the first two characters of each input key starting with "C" or "c" to the full key.
     * loadFieldContents fills it, and importFromCSV uses it to turn those short keys back into
     * full keys. A later key with the same two characters replaces an earlier one.
     */
    private Map<String, String> map_ckeyDict;
    
    
    /**
     * Added only for display in column 0; it never reaches the model or the CSV file.
     */
    private static final String PREFIX = "  ";

    public InputNamesPanel(InputNamesIfc inputNamesIfc) {
        super();

        this.inputNamesIfc = inputNamesIfc;

        setLayout(new BorderLayout(0, 0));	
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.offline.ioNames", "I/O names", true);

		// the table panel for the inputs and outputs
		HorizontalRasterPanel tablePanel = new HorizontalRasterPanel();
		// Both tables get this same size, converted to raster units by LayoutUtils.
		Dimension dimension = new Dimension(264, 420);
		// add the input table to the panel
		Component inputNamesPane = getInputNamesPane();
		inputNamesPane.setPreferredSize(LayoutUtils.getRasterSize(dimension));
		tablePanel.add(inputNamesPane);
		tablePanel.addHorizontalRasterGap();
		// add the output table to the panel
		Component outputNamesPane = getOutputNamesPane();
		outputNamesPane.setPreferredSize(LayoutUtils.getRasterSize(dimension));
		tablePanel.add(outputNamesPane);
		// create the group panel
		RasterGroupPanel tableGroupPanel = new RasterGroupPanel(
				"dialog.logoSetting.offline.ioNames", "I/O names");
		tableGroupPanel.setPreferredSize(new Dimension(588, 468));
		tableGroupPanel.getContentPane().add(tablePanel);
		tableGroupPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.add(tableGroupPanel);
		verticalRasterPanel.add(getButtonPanel());
		
		titlePanel.getContentPane().add(verticalRasterPanel);
		add(titlePanel);
		
		// Starts empty; loadFieldContents fills it from the current input keys.
		map_ckeyDict = new HashMap<String, String>();
    }
    
    private Component getInputNamesPane() {
        // Column 1 starts as "" here; the real names arrive later through loadFieldContents.
        fInputNames = inputNamesIfc.getInputNames();

        fInputNamesData = new String[fInputNames.length][2];

        for (int i = 0; i < fInputNames.length; i++) {
            fInputNamesData[i][0] = PREFIX + fInputNames[i]; // preceded by some spaces
            fInputNamesData[i][1] = "";
        }
		//key, name
        String[] inputColumnNames = new String[2];
        inputColumnNames[0] = Language.getString(
        		"dialog.comments.inputCommentsPanel.label", "Inputs");
        inputColumnNames[1] = Language.getString(
        		"dialog.comments.ioCommentsPanelName.label", "Name");

        fInputNamesTable = new IONamesTable(new IONamesTableModel(inputColumnNames,
                fInputNamesData));

        return new JScrollPane(fInputNamesTable);
    }
    
    private Component getOutputNamesPane() {
        fOutputNames = inputNamesIfc.getOutputNames();

        fOutputNamesData = new String[fOutputNames.length][2];

        for (int i = 0; i < fOutputNames.length; i++) {
            fOutputNamesData[i][0] = PREFIX + fOutputNames[i]; // preceded by some spaces
            fOutputNamesData[i][1] = "";
        }
        String[] outputColNames = new String[2];
        outputColNames[0] = Language.getString(
        		"dialog.comments.outputCommentsPanel.label", "Outputs");
        outputColNames[1] = Language.getString(
        		"dialog.comments.ioCommentsPanelName.label", "Name");

        fOutputNamesTable = new IONamesTable(new IONamesTableModel(outputColNames,
                fOutputNamesData));

        return new JScrollPane(fOutputNamesTable);
    }

    private JPanel getButtonPanel() {
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		// the import button
		importButton = new JButton(Language.getString(
				"dialog.comments.importButton", "Import"));
		// Import opens the chooser in mode 0, starting from the last remembered file name or "". A
		// null result, such as a cancelled chooser, skips the import.
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// mode 0: open the file for import
				File file = Application.getInstance().chooseCSVFile(
						InputNamesPanel.this,
						fFileName == null ? "" : fFileName,
                                                0);

				if (file != null) {
					importFromCSV(file);
				}
			}
		});
		// the export button
		exportButton = new JButton(Language.getString(
				"dialog.comments.exportButton", "Export"));
		// Export uses chooser mode 1 with the same starting name, and likewise does nothing on a
		// null file.
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                            // mode 1: choose the file for export
                            File file = Application.getInstance().chooseCSVFile(
                                            InputNamesPanel.this,
                                            fFileName == null ? "" : fFileName,
                                            1);
                            if (file != null) {
                                exportToCSV(file);
                            }
			}
		});

		importButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, 22));
		exportButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, 22));

		buttonPanel.add(importButton);
		buttonPanel.addHorizontalRasterGap();
		buttonPanel.add(exportButton);

		return buttonPanel;
	}
    
    /**
     * The header line sets the separator, and each later line with exactly two fields becomes a
     * key/name pair. Then every input and output row is set either to the name found for its key
     * or to "", so names missing from the file are cleared. For example, header "Connector;name"
     * plus line "I1;Pump" sets row I1 to "Pump" and blanks all other rows. An empty file makes the
     * header read return null, and the resulting exception ends in the error message.
     */
    private void importFromCSV (File file) {
    	// read from the file
        try {
        	InputStream is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET_CSV));
            
        	Hashtable<String,String> names = new Hashtable<String,String>();

    		String line = br.readLine(); //skip header line
    		// If the header contains a comma, the separator is ","; otherwise it is ";". All data
    		// lines are then split by that one separator.
    		String CSVSeperator = line.indexOf(",") != -1 ? "," : ";";
    		
    		while ((line = br.readLine()) != null) {
				String[] items = line.split(CSVSeperator);
				// String.split drops trailing empty fields, so "I1;" yields one item and is
				// skipped. A name that contains the separator yields three items and is also
				// skipped.
				if (items != null && items.length == 2) {
					// This check is case-sensitive. Short keys with no entry in map_ckeyDict are
					// dropped.
					if (items[0].startsWith("C")) {
						if (!map_ckeyDict.containsKey(items[0])) {
							continue;
						}
						items[0] = map_ckeyDict.get(items[0]);
					}
					
					// If the same key appears twice, the later line wins.
					names.put(items[0], items[1]);
				}
    		}
            
            //get the names
    		for (int i = 0; i < fInputNames.length; i++) {
    		    if(names.containsKey(fInputNames[i])) {
                                fInputNamesData[i][1] = names.get(fInputNames[i]);
                        }
                        else {
    		            fInputNamesData[i][1] = "";
                        }
                }

    		for (int i = 0; i < fOutputNames.length; i++) {
                    if(names.containsKey(fOutputNames[i])) {
                                fOutputNamesData[i][1] = names.get(fOutputNames[i]);
                        }
                        else {
                            fOutputNamesData[i][1] = "";
                        }
                }
            
            // These calls pass through the model's fireTableChanged override, so after an import
            // checkChanged reports a change.
            fInputNamesTable.getModel().fireTableDataChanged();
            fOutputNamesTable.getModel().fireTableDataChanged();		
            is.close();
            br.close();

            Log.println(Language.getString("msg.readSuccessful", "Read successful"));
        }
        catch (Exception e1)
        {
            Log.println(Language.getString("error.openFile",
                "Reading % failed", file));               
        }    	
    }
    
    /**
     * Writes the header "Connector" plus the separator plus "name", then one line per input and
     * per output, joined with "\n" and with no trailing newline. Names are written as they are,
     * without quoting. The separator comes from the property "CSVSeparator.commaSeparator", where
     * true (also the default) means a comma.
     */
    private void exportToCSV (File file) {
    	try {
    		OutputStream os = new FileOutputStream(file);
    		OutputStreamWriter fFileWriter = new OutputStreamWriter(os, CHARSET_CSV);

			LogoProperties logoProperties = LogoProperties.instance();
			String CSVSeparator = logoProperties.getBooleanProperty("CSVSeparator.commaSeparator", true) ? "," : ";";
				
    		StringBuffer strBuffer = new StringBuffer("Connector" + CSVSeparator + "name");

    		for (int i = 0; i < fInputNames.length; i++) {
        		strBuffer.append("\n");
        		
        		// "C" connectors are written with their short key only
        		String connector = fInputNames[i];
        		// The upper-casing means keys starting with "c" are shortened to two characters as
        		// well, which matches the short keys map_ckeyDict expects on import. Output keys
        		// are always written in full.
        		if (connector.toUpperCase().startsWith("C")) {
        			connector = connector.substring(0, 2);
        		}
        		strBuffer.append(connector); 
    			strBuffer.append(CSVSeparator);
    			strBuffer.append(fInputNamesData[i][1]);
    		}
    		
    		for (int i = 0; i < fOutputNames.length; i++) {
        		strBuffer.append("\n");
        		strBuffer.append(fOutputNames[i]); 
    			strBuffer.append(CSVSeparator);
    			strBuffer.append(fOutputNamesData[i][1]);
    		}
    		
    		fFileWriter.write(strBuffer.toString());
    		fFileWriter.flush();
    		fFileWriter.close();
    		os.close();
    		Log.println(Language.getString("msg.writeSuccessful", "Writing successful"));
    	} catch (IOException ex) {
    		Log.println(Language.getString("error.saveFile", "Error saving file: "
    				+ file, file));
    	}

    }


    @Override
    public Dimension getPreferredSize() {
    	
        // Returns the superclass size unchanged.
        Dimension preferredSize = super.getPreferredSize();

        return preferredSize;
    }

    @Override
    public String getTitle() {
        return Language.getString("dialog.comments.title", "Comments");
    }

    @Override
    public String toString() {
        return Language.getStringNoTilde("dialog.logoSetting.offline.ioNames", "I/O names");
    }

    /**
     * Reloads both name columns from the model and rebuilds the short-key dictionary from the
     * current input keys. It then reads the last CSV path from the "IONameFile" property.
     */
    @Override
    public void loadFieldContents() {
    	
    	// Cleared first so short keys from an earlier load do not survive.
    	map_ckeyDict.clear();
    	
    	for (int i = 0; i < fInputNames.length; i++) {
            fInputNamesData[i][1] = inputNamesIfc.getInputName(fInputNames[i]);
            if (fInputNames[i].toUpperCase().startsWith("C")) {
            	map_ckeyDict.put(fInputNames[i].substring(0, 2), fInputNames[i]);
            }
        }

        for (int i = 0; i < fOutputNames.length; i++) {
            // Output names are read through the same getInputName lookup as inputs.
            fOutputNamesData[i][1] = inputNamesIfc.getInputName(fOutputNames[i]);
        }

        fFileName = LogoProperties.instance().getProperty("IONameFile");
    }

    /**
     * Writes every row's name back through setInputName, whether or not it changed. It then has
     * the drawing rebuild its input names, redraw, and mark itself modified.
     */
    @Override
    public void storeFieldContents() {
    	
    	for (int i = 0; i < fInputNames.length; i++)
            inputNamesIfc.setInputName(fInputNames[i], fInputNamesData[i][1]);

        for (int i = 0; i < fOutputNames.length; i++)
            inputNamesIfc.setInputName(fOutputNames[i], fOutputNamesData[i][1]);

        // update the drawing
        LogoDrawing drawing = inputNamesIfc.getDrawing();
        drawing.updateInputNames();
        drawing.forceUpdate();
        drawing.setModified(true);

        // update the recent file path
        if (fFileName != null && fFileName.length() > 0) {
            LogoProperties.instance().setProperty("IONameFile", fFileName);
            LogoProperties.instance().saveProperties();
        }
    }

    /**
     * Nothing in this class resets the flag, so once a table reports a change it stays changed.
     */
    @Override
    public boolean checkChanged() {
        return fInputNamesTable.getModel().isChanged()
                || fOutputNamesTable.getModel().isChanged();
    }

    /**
     * Keeps a reference to the caller's arrays rather than a copy, so it and the panel share the
     * same cells.
     */
    private static class IONamesTableModel extends AbstractTableModel {

        private String[] fColumnNames;

        private String[][] fData;

        private boolean fChanged;

        public IONamesTableModel(String[] columnNames, String[][] data) {
            fColumnNames = columnNames;
            fData = data;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return fColumnNames[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the name column can be edited; the key column is fixed.
            return columnIndex != 0;
        }

        @Override
        public void setValueAt(Object val, int rowIndex, int columnIndex) {
        	String newVal = (String) val;
        	
            // An equal value is ignored, so it neither sets the flag nor fires an event.
            if (!val.equals(getValueAt(rowIndex, columnIndex))) {
                fData[rowIndex][columnIndex] = (String) val;
                fChanged = true;
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return fData[rowIndex][columnIndex];
        }

        public int getRowCount() {
            return fData.length;
        }

        public int getColumnCount() {
            return fColumnNames.length;
        }

        public boolean isChanged() {
            return fChanged;
        }

        /**
         * AbstractTableModel routes every fire call through this method, so both cell updates and
         * full data-changed events set the flag.
         */
        @Override
        public void fireTableChanged(TableModelEvent e) {
            super.fireTableChanged(e);
            fChanged = true;
        }
    }

    private static class IONamesTable extends RasterJTable {

        public IONamesTable(IONamesTableModel model) {
            super(model);
            setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            // Commits an open cell edit when the table loses focus, so a half-typed name reaches
            // the array before it is stored.
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); // autocommit
            
        }

        /**
         * Narrows the return type so callers can use isChanged and the fire methods without a
         * cast.
         */
        @Override
        public IONamesTableModel getModel() {
            return (IONamesTableModel) super.getModel();
        }
    }
}
