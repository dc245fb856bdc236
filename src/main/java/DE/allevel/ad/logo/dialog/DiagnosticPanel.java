/*
 * Shows diagnostic information read from the connected device in a table and lets the user clear
 * it. readDiagnosticData opens a connection, sets fHardware and fills fDiagnosticData.
 * loadFieldContents calls it first, and it has to run before the table or buttons are used,
 * because almost every method branches on whether fHardware supports "supportDiagInfoV8". In the
 * older format the data is a bit mask: each set bit becomes a checkbox row that can be ticked and
 * cleared. In the newer format the data holds fixed-size records, and a status value marks the
 * error rows. The Refresh and Clear buttons reread or reset this data, and tableChanged keeps the
 * button states in step with the ticked checkboxes.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The connection comes from the inherited getDataTransfer and refreshDataTransfer helpers. The
 * panel registers itself as a listener on its own table model so it can follow checkbox changes.
 */
public class DiagnosticPanel extends AbstractOnlineSettingPanel implements TableModelListener {
  
  private static final long serialVersionUID = 81387896121334425L;

  private JButton fSelectAllButton;
  private JButton fDeselectAllButton;
  private JButton fClearButton;
  private JButton fRefreshButton;

  private RasterJTable fDiagnosticTable;
  /**
   * Raw values from the last successful upload. In the older format only indices 0..3 are read, as
   * a 32-bit error mask. In the newer format every seventh value starting at index 6 is a status.
   */
  private int[] fDiagnosticData;
  /**
   * Set by readDiagnosticData and null until the first read, so the button handlers and the table
   * model depend on loadFieldContents having run.
   */
  private Hardware fHardware;

  public final static int DIAGNOSTIC_DATA_LENGTH_V7 = 4;
  public final static int DIAGNOSTIC_DATA_LENGTH_V8 = 6;

  /**
   * Bit positions in the older mask; e.g. 12 is read from fDiagnosticData[1], bit 4 (12 / 8 = 1,
   * 12 % 8 = 4).
   */
  private static final int DIAG_NETWORK_ACCESS_ERR_V7 = 6;
  private static final int DIAG_EMBUS_V7 = 12;
  private static final int DIAG_SD_RW_V7 = 18;
  private static final int DIAG_SD_WPROT_V7 = 24;
  /**
   * Record indices 0..5 in the newer format, matching the loop counter in parseDiagData rather
   * than bit positions.
   */
  private static final int DIAG_NETWORK_ACCESS_ERR_V8 = 0;
  private static final int DIAG_EMBUS_V8 = 1;
  private static final int DIAG_SD_RW_V8 = 2;
  private static final int DIAG_SDEXIST_V8 = 3;
  private static final int DIAG_SDFULL_V8 = 4;
  private static final int DIAG_NETWORKS7_V8 = 5;

  /**
   * The Constructor.
   *  
   * @param cType the cType
   * @param ip connection is established using IP-Address
   * @param msk Subnetmask
   */
  public DiagnosticPanel(String cType, String ip, String msk) {
     super(cType, ip, msk);
     initComponents();          
  }
  
  /**
   * Init the components of this diagnostic panel
   */
  private void initComponents() {	  
    setName(Language.getString("extra.transfer.diagnostic.title", "Diagnostic"));	    
	LogoSettingTitlePanel panel = new LogoSettingTitlePanel("extra.transfer.diagnostic.title", "Diagnostic", true); 
	VerticalRasterPanel content = new VerticalRasterPanel();
	
	// The table is created here, so later code can use fDiagnosticTable directly; its model is
	// replaced in loadFieldContents.
	JScrollPane scrollPanel = new JScrollPane(getDiagnosticTable());
	scrollPanel.setPreferredSize(new Dimension(24 * RasterConstants.RASTER_SIZE, 17 * RasterConstants.RASTER_SIZE));
	content.add(scrollPanel);

	HorizontalRasterPanel btnsPanel = new HorizontalRasterPanel();
	//GUI TEILE: produziert den breiten Abstand vor den Buttons Loeschen / Aktualisieren
    btnsPanel.addHorizontalRasterGaps(17);
    btnsPanel.add(getClearButton());
    btnsPanel.addHorizontalRasterGap();
    btnsPanel.add(getRefreshButton());
    
    content.addVerticalRasterGap();
    content.add(btnsPanel);
    panel.getContentPane().add(content);
    add(panel); 
  }
  
  /**
   * Get Select all Button
   * 
   * @return select all button
   */
  private JButton getSelectAllButton() {
    // Created once. The handler ticks column 2 of every row, and each setValueAt fires a model
    // event, so tableChanged updates the button states as the rows change.
    if(fSelectAllButton == null){
      fSelectAllButton = new JButton(Language.getString("extra.transfer.diagnostic.selectAll", "Select all"));
      fSelectAllButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// select all diagnostics texts
			DiagnosticTableModel diagMode = (DiagnosticTableModel) fDiagnosticTable.getModel();
			int i = 0;
			while(i < diagMode.getRowCount()) {
				diagMode.setValueAt(new Boolean(true), i, 2);
				i++;
			}
		}
	  });
      return fSelectAllButton;
    } else {
      return fSelectAllButton;
    }
  }


  /**
   * Get Deselect all Button. Default is disabled!
   * 
   * @return deselect all button
   */
  private JButton getDeselectAllButton() {
    if(fDeselectAllButton == null){
      fDeselectAllButton = new JButton(Language.getString("extra.transfer.diagnostic.deselectAll", "Deselect all"));
      fDeselectAllButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// deselect all diagnostics texts
			DiagnosticTableModel diagMode = (DiagnosticTableModel) fDiagnosticTable.getModel();
			int i = 0;
			while(i < diagMode.getRowCount()) {
				diagMode.setValueAt(new Boolean(false), i, 2);
				i++;
			}
		}
	  });
      
      // Starts disabled because no row is ticked at first; tableChanged enables it once any
      // checkbox is set.
      fDeselectAllButton.setEnabled(false);
      return fDeselectAllButton;
    } else {
      return fDeselectAllButton;
    }
  }

  /**
   * Get Refresh Button
   * 
   * @return Refresh Button
   */
  private JButton getRefreshButton(){
    
    if(fRefreshButton == null){
      fRefreshButton = new JButton(Language.getString("extra.transfer.diagnostic.refresh", "Refresh"));
      fRefreshButton.setPreferredSize(new Dimension(
          RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));
      fRefreshButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A failed read leaves the current rows untouched.
          if(readDiagnosticData() == false){
            return;
          }
          // The old rows are removed first, so the reread data is not appended to them.
          clearTableDataRow();
          // New rows are appended straight into the model's data vector, which fires no model
          // event, so the component tree UI update afterwards is relied on to refresh the display.
          createTableData(((DiagnosticTableModel)getDiagnosticTable().getModel()).getDataVector());                             
          SwingUtilities.updateComponentTreeUI(fDiagnosticTable);         
        }
      });
      return fRefreshButton;
    } else {
      return fRefreshButton;
    }
  }
  
  /**
   * Add a listener to the diagnostics table model
   */
  protected void addTableModelListener() {
    ((DiagnosticTableModel)fDiagnosticTable.getModel()).addTableModelListener(this);    
  }

  /**
   * Get clear Button
   * 
   * @return clear Button
   */
  private JButton getClearButton() {

    if(fClearButton == null){
      fClearButton = new JButton(Language.getString("extra.transfer.diagnostic.clear", "Clear"));
      fClearButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3,RasterConstants.BUTTON_HEIGHT));
      fClearButton.addActionListener(new ActionListener() {        
        public void actionPerformed(ActionEvent e) {
          // Older format: each ticked row is removed and its bit cleared in the local mask before
          // the mask is sent; e.g. ID "12" clears bit 4 of fDiagnosticData[1].
          if(!fHardware.supports("supportDiagInfoV8")){
            // delete its marked error from the diagnostic data
            DiagnosticTableModel diagMode = (DiagnosticTableModel) fDiagnosticTable.getModel();
            int i = 0;
            while(i < diagMode.getRowCount()) {                    	                   	
              // i only advances when a row is kept, because removeRow shifts the next row into
              // position i.
              if(((Boolean)diagMode.getValueAt(i, 2)).booleanValue() == true) {
                String indexStr = (String)diagMode.getValueAt(i, 0);
                int index = Integer.valueOf(indexStr).intValue();              
                fDiagnosticData[index / 8] &= ~((1) << ((index % 8)));            
                diagMode.removeRow(i);
              } else {
                i++; 
              }
            }  
            // No ticked rows remain after the loop, so there is nothing left to clear.
            fClearButton.setEnabled(false);
          }
          
          // Both formats send fDiagnosticData; in the older format it now keeps only the bits of
          // rows that were not cleared.
          boolean result = clearDiagnosticData();          
          // Newer format: the table is emptied only if the device accepted the request, since
          // every row there is an error.
          if(result && fHardware.supports("supportDiagInfoV8")){
            clearTableDataRow();          
            fClearButton.setEnabled(false);
          }         
        }
      });
    }       
    return fClearButton;    
  }
  
  /**
   * Clear all table data
   */
  private void clearTableDataRow(){
     // The cast requires the table to hold a DefaultTableModel.
     DefaultTableModel diagMode = (DefaultTableModel)getDiagnosticTable().getModel();
     int i = 0;
     // i is never incremented: row 0 is removed until the model is empty, so e.g. 3 rows take 3
     // passes.
     while(i < diagMode.getRowCount()) {                                       
       diagMode.removeRow(i);        
     } 
  }

  public void loadFieldContents() throws ProgramException {

    // Reading first sets fHardware, which the column, data and model choices below depend on.
    if(!readDiagnosticData()){
      throw new ProgramException();
    }
    // create the table data    
    Vector columnNames = new Vector();
    Vector data = new Vector();
    createTableColumnNames(columnNames);
    createTableData(data);
    
    if (data.isEmpty()) {
      // nothing to select if there is no diagnostic data
      getSelectAllButton().setEnabled(false);
    }

    // Each load installs a new model, so the older-format branch registers the listener on it
    // afresh.
    fDiagnosticTable.setModel(new DiagnosticTableModel(data, columnNames));
    // The newer format has no checkbox column, so the select and deselect buttons are hidden and
    // no listener is needed.
    if (fHardware.supports("supportDiagInfoV8")) {
      fDiagnosticTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      fDiagnosticTable.getColumnModel().getColumn(1).setPreferredWidth(405);
      getSelectAllButton().setVisible(false);
      getDeselectAllButton().setVisible(false);
    } else {
      fDiagnosticTable.getColumnModel().getColumn(0).setPreferredWidth(50);
      fDiagnosticTable.getColumnModel().getColumn(1).setPreferredWidth(400);
      fDiagnosticTable.getColumnModel().getColumn(2).setPreferredWidth(5);
      getSelectAllButton().setVisible(true);
      getDeselectAllButton().setVisible(true);
      addTableModelListener();
    }
  }
  
  /**
   * Create the table column names
   * 
   * @param columnNames a vector with all the data column names
   */
  private void createTableColumnNames(Vector columnNames){
    columnNames.add(Language.getString("panel.diagnostic.ID", "ID"));
    columnNames.add(Language.getString("panel.diagnostic.errorDescription", "Error description"));    
    // The third, unnamed column holds the older format's checkbox; isCellEditable and tableChanged
    // address it as column 2.
    if (!fHardware.supports("supportDiagInfoV8")) {
      columnNames.add("");
    }    
  }
  
  /**
   * Create the table data structure 
   * 
   * @param data a vector where all the data is stored
   */
  private void createTableData(Vector data){

    if (fHardware.supports("supportDiagInfoV8")) {
      parseDiagData(data);
    } else {
      // parse diagnostic data for version previous to 0BA8
      int i = 0;
      // Scans bits 0..31 across fDiagnosticData[0..3]. Each set bit becomes a row holding its
      // index as text, its error text and an unticked checkbox. E.g. fDiagnosticData[0] = 64 sets
      // bit 6 and yields row "6" with the network access text. The index is stored as text because
      // Clear parses it back with Integer.valueOf.
      while(i < 32){
        if((((fDiagnosticData[i / 8]) & ((1) << ((i % 8)))) != 0)) {
          Vector rowData = new Vector();
          rowData.addElement(String.valueOf(i));
          rowData.addElement(getErrorText(i,-1));
          rowData.addElement(new Boolean(false));
          data.addElement(rowData);
        }
        i++;
      }
    }
  }

  /**
   * Parses the diagnostic data for version 0BA8 and newer
   * 
   * @param data a vector where all the data is stored
   */
  private void parseDiagData(Vector data) {

    // create the table data. Only errors have to be shown, comparison by byte
    for(int i = 0; i < 6; i++) {

      // Record i keeps its status at i*7+6, so the six records use indices 6, 13, ..., 41, and the
      // array needs at least 42 values.
      int status = fDiagnosticData[i*7+6];
      // Only status 1 makes a row, and its ID is a running number from 1, not the record index;
      // e.g. errors in records 1 and 4 get IDs 1 and 2.
      if(status == 1) {
        Vector rowData = new Vector();
        rowData.addElement(data.size() + 1);
        rowData.addElement(getErrorText(i, status));
        data.addElement(rowData);

        // Refresh and Clear are re-enabled whenever an error is found, undoing functionDisable or
        // an earlier cleared state.
        if(!getRefreshButton().isEnabled()) {
          getRefreshButton().setEnabled(true);
        }
        if(!getClearButton().isEnabled()) {
          getClearButton().setEnabled(true);
        }
      }
    }
    // Without error rows there is nothing to clear.
    if(data.size() == 0){
      getClearButton().setEnabled(false);
    }
  }

  /**
   * Internal class for the diagnostics table.
   */ 
  private class DiagnosticTableModel extends DefaultTableModel {
    private static final long serialVersionUID = -8828119503484214781L;

    public DiagnosticTableModel(Vector data, Vector columnNames) {

      super(data, columnNames);      
    }
    
    /** 
     * This method overrides TableModel.getColumnClass.
     */
    public Class getColumnClass(int c) {
      // The column class is taken from row 0, which lets JTable render the Boolean column as a
      // checkbox; the newer format's ID cells are Integers from parseDiagData.
      return getValueAt(0, c).getClass();
    }

    /**
     * Only the checkbox column should be editable
     */
    public boolean isCellEditable(int row, int col) {
      // Only the older format's checkbox column can be edited; the ID and text columns stay
      // read-only.
      if((col == 2) && (!fHardware.supports("supportDiagInfoV8"))){
        return true;
      } else {
        return false;
      }
    }
  }
  
  /**
   * Get Diagnostic table
   * 
   * @return a table of all diagnostic data
   */
  private JTable getDiagnosticTable() {
    // Created on the first call and kept afterwards; the preferred size matches the scroll pane
    // set in initComponents.
    if(fDiagnosticTable == null) {      
      fDiagnosticTable = new RasterJTable();
      fDiagnosticTable.setPreferredSize(new Dimension(24 * RasterConstants.RASTER_SIZE, 17 * RasterConstants.RASTER_SIZE));      	  
    }
    return fDiagnosticTable;	
  }
  
  /**
   * Find the diagnostic text/message of the appropriate bit in the error mask. 
   * 
   * @param i position in the error mask
   * @param status the status of the entry (0BA8 and newer)
   * @return the corresponding diagnostic message as a String
   */
  private String getErrorText(int i, int status){
    // A single space is returned for any index without a known text, e.g. an unlisted bit in the
    // older mask.
    String errText = " ";
    // In the newer format i is a record index and status picks between the OK and the error text;
    // parseDiagData only passes 1, so it gets the error texts.
    if (fHardware.supports("supportDiagInfoV8")) {
      switch(i) {
        case DIAG_NETWORK_ACCESS_ERR_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.netattach", "Net cable attached")
                                : Language.getString("panel.diagnostic.networkAccessErrV8", "Ethernet link error");
          break;
        case DIAG_EMBUS_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.emtattach", "EM attached")
                                : Language.getString("panel.diagnostic.emBusErrV8", "Expansion module changed");
          break;
        case DIAG_SD_RW_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.sdCardRW", "SD read/write correct")
                   : Language.getString("panel.diagnostic.sdCardRWErr", "SD card read/write error");
          break;
        case DIAG_SDEXIST_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.sdexist", "SD Card exists")
                                : Language.getString("panel.diagnostic.sdnotexist", "SD Card does not exist");
          break;
        case DIAG_SDFULL_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.sdnotfull", "SD Card is not full")
                                : Language.getString("panel.diagnostic.sdfull", "SD Card is full");
          break;
        case DIAG_NETWORKS7_V8:
          errText = status == 0 ? Language.getString("panel.diagnostic.networkS7Tcp", "Network S7 Tcp OK")
                                : Language.getString("panel.diagnostic.networkS7TcpErr", "Network S7 Tcp Error");
          break;
        default:
          break;
      }
    } else {
      // In the older format i is a bit position and status is ignored; createTableData passes -1.
      switch(i) {
        case DIAG_NETWORK_ACCESS_ERR_V7:
          errText = Language.getString("panel.diagnostic.networkAccessErr", "Network access err");
          break;
        case DIAG_EMBUS_V7:
          errText = Language.getString("panel.diagnostic.emBusErr", "EM bus err");
          break;
        case DIAG_SD_RW_V7:
          errText = Language.getString("panel.diagnostic.sdCardRWErr", "SD card r/w err");
          break;
        case DIAG_SD_WPROT_V7:
          errText = Language.getString("panel.diagnostic.sdCardWriteProtectionErr", "SD card write protection");
          break;
        default:
          break;
      }
    }
    return errText;
  }
  
  /**
   * The clear, selectAll and deselectAll buttons are enabled or disabled 
   * depending on which checkboxes are currently marked 
   *   
   * @param e a tableModelEvent
   */
  public void tableChanged(TableModelEvent e) {
    
    // isAllSelected starts true, so an empty table counts as fully selected and Select all is
    // disabled.
    boolean isSelected = false;
    boolean isAllSelected = true;        
    TableModel model = (TableModel)e.getSource();
    for(int i=0; i < model.getRowCount(); i++) {
      // Column 2 must hold Booleans; this listener is only registered for the older format, where
      // it does.
      Boolean data = (Boolean) model.getValueAt(i,2); 
      if(data.booleanValue() == true) {
        isSelected = true;
      } else {
        isAllSelected = false;
      }
    }
    // E.g. ticks [true, false]: Clear and Deselect all are enabled, and Select all stays enabled
    // because one row is unticked.
    if(isSelected){      
      fClearButton.setEnabled(true);
      fDeselectAllButton.setEnabled(true);
    } else {
      // no items selected: clear button disabled
      fClearButton.setEnabled(false);
      fDeselectAllButton.setEnabled(false);
    }
    if(isAllSelected){
      fSelectAllButton.setEnabled(false);
    } else {
      fSelectAllButton.setEnabled(true);
    }
  }
  
  /**
   * Read the diagnostic data from LOGO! 
   * 
   * @return true if reading was successful
   */
  private boolean readDiagnosticData(){

    try {
      // Each read opens its own transfer. The finally block closes its port and resets fDT
      // whichever way the try ends.
      fDT = getDataTransfer();
      if(null == fDT){
        // Thrown only to reach the catch and return false; no message is shown for it here.
        throw new ExceptionAlreadyHandledException();
      }
      fHardware = fDT.getHardware();


      // Without support the controls are disabled and a message is shown, yet the upload below is
      // still attempted.
      if (!fHardware.supports("supportDiagInfo")){
        functionDisable();
        JOptionPane.showMessageDialog(this, Language.getString("extra.diagnostic.notAvailable", "Function not available", fHardware.getLocalizedName(false)));
      } else {
        functionEnable();  
      }
      
      fDiagnosticData = fDT.uploadDiagnosticData();

    } catch(Exception e) {

      // Only a transmission failure gets an error dialog; any other exception just yields false.
      if (e instanceof TransmissionFailedException)
        (new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE)).display();

      return false;
    } finally {

      if (fDT != null) {
        fDT.closePort();
        fDT = null;
      }
    }
    return true;
  }
  
  /**
   * Clear the diagnostic data in LOGO!
   * 
   * @return true if deletion was successful
   */
  private boolean clearDiagnosticData(){
    try {
      fDT = getDataTransfer();
      if(null == fDT){
        throw new ExceptionAlreadyHandledException();
      }
      // The transfer must be refreshed before sending; a failed refresh returns false, and the
      // finally block still closes the port.
      if(!refreshDataTransfer(fDT)){
        return false;
      }
      // Returns the result of the clear request; any exception yields false, and the Clear handler
      // then leaves the newer-format table as it is.
      return fDT.sendDiagnosticClearRequest(fDiagnosticData);            
    } catch(Exception Ex) {
      return false;
    } finally {
      if (fDT != null) {
        fDT.closePort();
        fDT = null;
      } 
    } 
  }
     
  public String toString() {
    return Language.getStringNoTilde("dialog.logoSetting.online.diagnostics", "Diagnostics");		
  }

  /** 
   * Disable the function for uploading and deleting diag data.
   */
  public boolean functionDisable(){
    // Rows are removed first, so stale entries are not shown while the function is unavailable.
    clearTableDataRow();
    fDiagnosticTable.setEnabled(false);    	  
    getClearButton().setEnabled(false);
    getRefreshButton().setEnabled(false);
    return true;
  }
  
  /**
   * Enable the function of uploading and clearing diag data. 
   */
  public boolean functionEnable(){
    // Restores the controls that functionDisable turned off; readDiagnosticData calls it before
    // uploading whenever the hardware supports diagnostics.
    fDiagnosticTable.setEnabled(true);
    getClearButton().setEnabled(true);
    getRefreshButton().setEnabled(true);
    return true;
  }
}
