/*
 * Edits, validates and transfers a table of cloud data-transfer records. Each record has a name,
 * range, type, address, length, periodic flag, period in seconds, on-change flag and writable
 * flag. Read asks for confirmation, opens a device transfer, uploads the record model into the
 * table and closes the port. Write and Export first pass checkFieldContents; Write then downloads
 * the rows with the chosen formatStyle, and Export saves the table to CSV. The inner table panel
 * shares two pieces of state, maxResourceCount and allTypes, which refreshFieldConstraints
 * recomputes from a row's range and type when editing starts or ends. For non-V ranges that
 * refresh needs fHardware, which only a successful Read sets.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.IncrementableIntegerJTextField;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterComboBoxUI;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord84;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecordModel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoFileChooserUtil;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * this class is made for settings of cloud data transfer
 * 
 *
 */
public class CloudTransferSetting84Panel extends AbstractOnlineSettingPanel implements ActionListener, ItemListener{

    private static final long serialVersionUID = 1L;
    
    /**
     * Passed to the table panel as its maximum line count.
     */
    private static final int MAX_RECORD_COUNT = 64;
    /**
     * These are model column positions. They must match the header order in
     * getTransferTableColumns and the value order in defaultDataArray, loadFieldContents and
     * getCloudConfigurationDataRecords. Type sits at 2 and Address at 3, although they are
     * declared in the other order.
     */
    protected static final int NAME_COLUMN_INDEX = 0;
    protected static final int RANGE_COLUMN_INDEX = 1;
    protected static final int ADDRESS_COLUMN_INDEX = 3;
    protected static final int TYPE_COLUMN_INDEX = 2;
    protected static final int LEGNTH_COLUMN_INDEX = 4;
    protected static final int SEND_WITH_PERIOD_COLUMN_INDEX = 5;
    protected static final int PERIOD_COLUMN_INDEX = 6;
    protected static final int SEND_ON_CHANGED_COLUMN_INDEX = 7;
    protected static final int WRITABLE_COLUMN_INDEX = 8;
    /**
     * Each command string is set on its button and matched in the actionPerformed switch, so the
     * two places must agree.
     */
    private static final String IMPORT_ACTION_COMMAND = "Import";
    private static final String EXPORT_ACTION_COMMAND = "Export";
    /**
     * Offered as the proposed file name by the chooser for both import and export.
     */
    private static final String DEFAULT_EXPORT_FILE_NAME = "cloud-data-transfer.csv";
    
    /**
     * Byte size behind the plain V range limits. getMaxResCountAndDataType derives 851*8 = 6808
     * bit addresses, 851 bytes, 850 words and 848 double words from it.
     */
    private static final int VM_MAX_BYTE = 851;
    /**
     * Byte size for the VX range: 2048 bytes, which gives 16384 bit addresses, 2047 words and 2045
     * double words in getMaxResCountAndDataType.
     */
    private static final int VX_MAX_BYTE = 1024*2;
    /**
     * Byte size for the VR range: 512 bytes, which gives 4096 bit addresses, 511 words and 509
     * double words.
     */
    private static final int VR_MAX_BYTE = 512;
    
    /**
     * button1 maps to formatStyle 0 and button2 to formatStyle 1 through itemStateChanged and
     * changeFormatStyle.
     */
    private JRadioButton button1;
    private JRadioButton button2;
    /**
     * Holds 0 or 1. It starts at 0, which agrees with button1 being created selected.
     * checkFieldContents, getMaxLength and the download in storeFieldContents all read it.
     */
    private int formatStyle;
    
    private CloudDataTransferJTablePanel dataTransferTablePanel = null;
    private JButton btnRead = null;
    private JButton btnWrite = null;
    /**
     * Stays null until loadFieldContents finds a device that supports the function. Until then,
     * the range and type handlers return early and no hardware-based limits exist.
     */
    private Hardware fHardware = null;
    private JButton btnAdd = null;
    private JButton btnDel = null;
    private JButton importButton = null;
    private JButton exportButton = null;
    
    /**
     * Read by the table panel's getPopupMenu; functionEnable and functionDisable switch it
     * together with the buttons.
     */
    private boolean isTablePopupMenuEnable = true;
    /**
     * Supplies the Range combo entries and the allowed values checked in validateRowData. Its
     * order is the same order DataRecordConverter uses for codes 0 to 11.
     */
    private String[] allRanges = null;
    /**
     * Starts empty, so the Type combo offers nothing until refreshFieldConstraints replaces it
     * with the types of the row being refreshed.
     */
    private String[] allTypes = new String[]{  };
    
    /**
     * Matches any single character other than an ASCII letter, digit, underscore or hyphen. A
     * successful find() therefore marks a name as invalid.
     */
    private static final String REG_EXP = "[^a-zA-Z0-9_-]";
    private static Pattern pattern = Pattern.compile( REG_EXP );
    /**
     * Read once when the class loads. The property defaults to true, which gives a comma; false
     * gives a semicolon. Splitting and joining in the old-format conversion use this same
     * separator.
     */
    private static final String CSV_SEPARATOR = LogoProperties.instance().getBooleanProperty( "CSVSeparator.commaSeparator", true ) ? ",":";";
    
    /**
     * fDT is left as the superclass sets it; loadFieldContents obtains a transfer through
     * getDataTransfer when fDT is null.
     */
    public CloudTransferSetting84Panel( String cType, String ip, String msk ){
        super( cType, ip, msk, DeviceType.BM);            
        // initAllRanges must run before initComponents, because building the cell editors reads
        // allRanges for the Range combo.
        initAllRanges();
        initComponents();
    }
    
    /**
     * The supplied transfer serves only the first Read: loadFieldContents closes its port and
     * clears fDT in its finally block, so later reads fetch a new transfer.
     */
    public CloudTransferSetting84Panel( String cType, String ip, String msk, DataTransfer dataTransfer ){
        super( cType, ip, msk, DeviceType.BM);
        fDT = dataTransfer;
        initAllRanges();
        initComponents(  );
    }
    
    
    /**
     * Fills the range list only when it is still null, so repeated calls keep the first array. The
     * first entry, I, is also the range of a freshly added row.
     */
    private void initAllRanges() {
        if(allRanges == null){
            allRanges = new String[]{
                    "I","Q","M",
                    "AI","AQ","AM",
                    "V","VX","VR",
                    "Cursor Key","Function Key","Shift Register"};
        }
    }

    /**
     * init all components and add some listeners
     *
     */
    private void initComponents(){
        setName (Language.getString("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings"));
        setLayout( new BorderLayout());
        LogoSettingTitlePanel mainPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings", true );
        
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout( new BoxLayout( contentPanel, BoxLayout.Y_AXIS) );
        

        // The model gets the nine localized headers and no rows. It must exist before the panel is
        // built, because the panel constructor installs editors and renderers on these columns.
        CloudDataTransferJTable dataTransferTable = new CloudDataTransferJTable();
        dataTransferTable.setModel(new DefaultTableModel(getTransferTableColumns(), 0));
        dataTransferTablePanel = new CloudDataTransferJTablePanel(dataTransferTable, MAX_RECORD_COUNT);
        
        // Only the height is meant to count here: fifteen raster units. The width is whatever the
        // panel reports before it has been laid out.
        dataTransferTablePanel.setPreferredSize( new Dimension(dataTransferTablePanel.getWidth(), RasterConstants.RASTER_SIZE * 15) );
        contentPanel.add(dataTransferTablePanel);
        contentPanel.add( this.getDataFormatStylePanel() );        
        contentPanel.add( getAddDelButtonsPanel() );
        contentPanel.add(getButtonsPanel());
        mainPanel.getContentPane().add(contentPanel);
        add(mainPanel);
        
        // Widths are set after the panel has installed its editors, on the same column model.
        initFTableColumnWidth(dataTransferTable);
    }
    
    /**
     * Builds the two exclusive format choices and their note. Selecting a button sets formatStyle,
     * which changes the length limits used when checking and editing.
     */
    private JPanel getDataFormatStylePanel(){
        VerticalRasterPanel vPanel = new VerticalRasterPanel();
        
        vPanel.addVerticalRasterGap();
        ButtonGroup bg = new ButtonGroup();
        // Created already selected, before any listener exists, so no item event fires for this
        // initial state and formatStyle keeps its default of 0.
        button1 = new JRadioButton(
                Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.compatibleFormat", "LOGO! Web Server Data Format"),
                Boolean.TRUE);
        button2 = new JRadioButton(
                Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.new84Format", "Array Data Format"));
        
        JLabel label = new JLabel();
        label.setText(Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.noteforDataFormat","<html>Note:&nbsp;If you want to use these data"
                + " in LWE web application or compatible with your cloud service which used <br/>"
                + "data format before (LOGO!8.3),please select \"LOGO! Web Server Data Format\" mode</html>"));
        
        button1.addItemListener(this);
        button2.addItemListener(this);
        
        vPanel.add(button1);
        vPanel.add(button2);
        vPanel.add(label);
        
        // The group makes the two buttons exclusive, so a user switch deselects one button and
        // selects the other.
        bg.add(button1);
        bg.add(button2);
        return vPanel;
    }
    
    /**
     * Preferred widths are in raster units. Length is widest at five units and Period at four, so
     * the spinner and the four time fields fit.
     */
    private void initFTableColumnWidth(CloudDataTransferJTable dataTransferTable) {
        dataTransferTable.getColumnModel().getColumn(NAME_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        dataTransferTable.getColumnModel().getColumn(RANGE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        dataTransferTable.getColumnModel().getColumn(TYPE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        dataTransferTable.getColumnModel().getColumn(ADDRESS_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        dataTransferTable.getColumnModel().getColumn(LEGNTH_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
        dataTransferTable.getColumnModel().getColumn(SEND_WITH_PERIOD_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        dataTransferTable.getColumnModel().getColumn(PERIOD_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 4);
        dataTransferTable.getColumnModel().getColumn(SEND_ON_CHANGED_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        dataTransferTable.getColumnModel().getColumn(WRITABLE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
    }
    
    /**
     * 
     * @return all the columns of data transfer table
     */
    private String[] getTransferTableColumns(){
        // The check-box renderer compares column names against these same localized strings to
        // find the Writable and On Changed columns, so keys and defaults here must stay in step
        // with it.
        return new String[]{
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.name",
                     "Name"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.range",
                     "Range"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.dataType",
                        "Type"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.address",
                     "Address"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.length",
                     "Length"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendWithPeriod",
                     "At Frequency"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.period",
                     "Period(s)"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendOnChanged",
                        "On Changed"),
             Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable",
                        "Writable")
         };
    }
    
    /**
     *  get add button and delete button
     *  
     * @return vPanel: Vertical JPanel
     */
    private JPanel getAddDelButtonsPanel(){
        // Lays out the Add, Delete, Import and Export buttons in one row; all four report to this
        // panel's actionPerformed.
        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        
        btnAdd = new JButton();
        btnAdd.setText( "+" );
        btnAdd.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT) );
        // "Add" and "Del" are literal commands that the switch in actionPerformed matches exactly.
        btnAdd.setActionCommand( "Add" );
        btnAdd.addActionListener( this );
        panel.add(btnAdd);
        panel.addHorizontalRasterGap();
        
        btnDel = new JButton();
        btnDel.setText( "-" );
        btnDel.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT) );
        btnDel.setActionCommand( "Del" );
        btnDel.addActionListener( this );
        panel.add(btnDel);
        panel.addHorizontalRasterGap();
        
        importButton = new JButton( Language.getString( "dialog.comments.importButton", "Import" ));
        importButton.setPreferredSize( new Dimension( LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT ) );
        importButton.setActionCommand( IMPORT_ACTION_COMMAND );
        importButton.addActionListener( this );
        panel.add( importButton );
        panel.addHorizontalRasterGap();
        
        exportButton = new JButton( Language.getString( "dialog.comments.exportButton", "Export" ));
        exportButton.setPreferredSize( new Dimension( LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT ) );
        exportButton.setActionCommand( EXPORT_ACTION_COMMAND );
        exportButton.addActionListener( this );
        panel.add( exportButton );
        
        VerticalRasterPanel vPanel = new VerticalRasterPanel( );
        vPanel.add( panel );
        
        return vPanel;
    }
    
    /**
     *  get add read button and write button
     *  
     * @return vPanel: Vertical JPanel
     */
    private JPanel getButtonsPanel(){
        // Lays out the Read and Write buttons; their commands "Read" and "Write" are matched in
        // actionPerformed.
        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        
        btnRead = new JButton();
        btnRead.setText( Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.readButton", 
                "Read") );
        btnRead.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.BUTTON_HEIGHT) );
        btnRead.setActionCommand( "Read" );
        btnRead.addActionListener( this );
        panel.add(btnRead);
        panel.addHorizontalRasterGap();
        
        btnWrite = new JButton();
        btnWrite.setText( Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.writeButton", 
                "Write") );
        btnWrite.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.BUTTON_HEIGHT) );
        btnWrite.setActionCommand( "Write" );
        btnWrite.addActionListener( this );
        panel.add(btnWrite);
        
        VerticalRasterPanel vPanel = new VerticalRasterPanel( );
        vPanel.add( panel );
        
        return vPanel;
    }

    @Override
    public void actionPerformed( ActionEvent e ){
        // Dispatches on the command string. Write and Export both run checkFieldContents first, so
        // an invalid table is neither sent to the device nor written to a file.
        switch(e.getActionCommand()){
            case "Read":        
                try{
                    // The panel has to be inside a JDialog at this point, because the confirmation
                    // uses the dialog both as owner and as the source of its title.
                    JDialog parentDialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
                    int rv = JOptionPane.showConfirmDialog( parentDialog,
                            Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.readWarning",
                                    "Reading will overwrite the existing settings on PC, Do you want to continue?"),
                                    parentDialog.getTitle(),
                                    JOptionPane.YES_NO_OPTION);
                    // Only an explicit Yes loads, because loading clears and replaces every row in
                    // the table.
                    if( rv == JOptionPane.YES_OPTION ){
                        loadFieldContents();
                    }
                }catch (ProgramException e1){
                    e1.printStackTrace();
                }
                break;
            case "Write":
                // On failure, checkFieldContents has already shown its error message, so nothing
                // more happens here.
                if( checkFieldContents() ){                
                   storeFieldContents();
                }
                break;
            case "Add":
                // Appends a default row; see addRow.
                addRow();
                break;
            case "Del":
                delRow();
                break;
            case IMPORT_ACTION_COMMAND:
                importFromCSVFile();
                break;
            case EXPORT_ACTION_COMMAND:
                // Validation runs before the chooser opens, so an invalid table never reaches the
                // file dialog.
                if( checkFieldContents() ){                
                    exportToCSVFile() ;
                }
                break;    
        }
         
    }
    
    @Override
    public void loadFieldContents() throws ProgramException{
      try{
            
            // The table is cleared before any device access, so it is also left empty when the
            // load fails.
            dataTransferTablePanel.clearupFieldContents();
            // Only falls back to getDataTransfer when the constructor did not supply a transfer or
            // an earlier call already cleared fDT.
            if (fDT == null) {
                fDT = getDataTransfer();
            }            
            // An unsupported device disables every control and shows a warning. fHardware stays
            // unchanged, so the rows stay empty and unconstrained.
            if(!fDT.getHardware().supports( "supportCoudTransfer" )){
                functionDisable();
                
                new LogoError( null, "extra.cloud.doesNotSupportFunction", "The connected BM does not support this function.", JOptionPane.WARNING_MESSAGE, LogoError.OK ).display();
            }else{
                functionEnable();
                
                // fHardware is set before rows are added. Each insert fires tableChanged, which
                // reaches handleRangeChanged, and that method returns early while fHardware is
                // null.
                fHardware = fDT.getHardware();
                
                LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper( fDT );
                CloudConfigurationDataRecordModel recordModel = logoDataTransferWrapper.uploadCloudConfigurationDataRecords84();
                dataTransferTablePanel.loadFieldContents( recordModel );
            }
        } catch (Exception e){
            JOptionPane.showMessageDialog( this, 
                    Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ")+".\n",
                    "Error",
                    JOptionPane.ERROR_MESSAGE );
            btnRead.requestFocus();
            functionDisable();
            return;
        }
        finally{
            // The port is closed and fDT cleared on every path, so each Read works with a fresh
            // transfer and no connection stays open.
            if( null != fDT )
            {
                fDT.closePort();
                fDT = null;
            }
        }   
        
    }

    @Override
    public boolean checkFieldContents(){
        RasterJTable fTable = dataTransferTablePanel.fTable;
        // Commits any cell still being edited, so the checks see the value the user typed rather
        // than the stale model value.
        if( fTable.isEditing() ) fTable.getCellEditor().stopCellEditing();
        
        List<CloudConfigurationDataRecord84> dataRecords = dataTransferTablePanel.getCloudConfigurationDataRecords();
        
        //check name is not empty
        boolean existEmptyName = dataRecords.parallelStream().map(CloudConfigurationDataRecord84::getName).anyMatch(String::isEmpty );
        if(existEmptyName){
            new LogoError(this,
                    Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.emptyName", "Name cannot be empty")).display();
            return false;
        }
        //check duplicate name
        long distinctNameCount = dataRecords.parallelStream().map(CloudConfigurationDataRecord84::getName).distinct().count();
        if(distinctNameCount < dataRecords.size()){
            new LogoError(this,
                    Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.duplicateName", "Duplicate name exists")).display();
            return false;
        }
        //calculate bit length
        int sumBits = 0;
        // getBitLength comes from the record model and is summed across all rows.
        for(CloudConfigurationDataRecord84 dataRecord : dataRecords){
            sumBits += dataRecord.getBitLength();
        }
        if(formatStyle==0){
            // The limit is 160*8 = 1280 bits. A total of 1283 bits is reported as 1283/8 = 160
            // bytes and 1283%8 = 3 bit(s).
            if(sumBits > 160*8){
                String totalLength = sumBits/8
                        +" bytes "
                        +sumBits%8+" bit(s).";
                new LogoError(this,
                        Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.maxLength", "The length of total records must be less than 160 bytes. The current length is %",
                        totalLength)).display();
                return false;
            }
        }else{
            // The array format adds a second limit on the sum of all Length values. For example,
            // lengths 64, 64 and 40 sum to 168, which is over 160 and rejected even if the bit
            // total fits.
            int arrayCount = 0;
            for(CloudConfigurationDataRecord84 dataRecord : dataRecords){
                arrayCount += dataRecord.getLength();
            }
            if(arrayCount >160){
                new LogoError(this,
                        Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.maxLengthCount", "The total length of all the cloud data should not exceed 160. The current length is %",
                        arrayCount)).display();
                return false;
            }
            
            if(sumBits > 160*8){
                String totalLength = sumBits/8
                        +" bytes "
                        +sumBits%8+" bit(s).";
                new LogoError(this,
                        Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.maxLength", "The length of total records must be less than 160 bytes. The current length is %",
                        totalLength)).display();
                return false;
            }
        }        
        return true;
    }

    @Override
    public void storeFieldContents(){
        try{
            fDT = getDataTransfer();
            if (   null == fDT
                || !fDT.isTransmissionPossible(this))
            {
                throw new ExceptionAlreadyHandledException();
            }
            List<CloudConfigurationDataRecord84> dataRecords = dataTransferTablePanel.getCloudConfigurationDataRecords();
            LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper( fDT );
            logoDataTransferWrapper.downloadCloudConfigurationDataRecords84( dataRecords, formatStyle );
            checkStart(fDT);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }finally{
            if( null != fDT ){ 
                fDT.closePort();
                fDT = null;
            }
        }
        
    }
    
    /**
     * handle for add button
     * 
     */
    private void addRow() {
        // Passes the index of the last row, so the new default row is placed at the end. With an
        // empty table the index passed is -1.
        dataTransferTablePanel.insertAfterCurrentRow( dataTransferTablePanel.getRowCount() - 1 );
    }
    
    /**
     * handle for delete button
     * 
     */
    private void delRow() {
        // Deletion acts on whatever rows are selected in the table.
        dataTransferTablePanel.deleteSelectedRowsFromJTable();
    }
    
    /**
     * import csv file to the table, and handle exceptions if error occurs
     * 
     */
    private void importFromCSVFile() {
        // Opens the chooser in mode 0, where Export uses 1, and starts in the directory last
        // stored by an export. An old-format file also switches the format buttons to the first
        // style.
        RasterJTable transferTable = dataTransferTablePanel.getfTable( );
        File lastDir = getLastDir();
        File file = LogoFileChooserUtil.chooseCSVFile( this, 
                                    DEFAULT_EXPORT_FILE_NAME==null?"":DEFAULT_EXPORT_FILE_NAME, 
                                    0,
                                    lastDir );
        
        if( null != file ){
            try{
                // Existing rows are removed before parsing, so a failed import leaves the table
                // empty or holding only the rows read before the error.
                dataTransferTablePanel.clearupFieldContents( );
                // isOldVersion opens the file once more just to read the header, before the real
                // import reads it again.
                if(isOldVersion(file)){
                    // Selecting button1 fires itemStateChanged, which sets formatStyle to 0 for
                    // the converted rows.
                    button1.setSelected(true);
                    List<String> convertedData = convertOldVersionTo84(file);
                    LogoTable2CSVUtils.importToTable(transferTable, convertedData, dataTransferTablePanel );
                }else{
                    LogoTable2CSVUtils.importToTable(transferTable, file, dataTransferTablePanel );
                }
                
            }catch( Exception  exp){
                // The exception text becomes the detail of the warning, so a malformed line shows
                // the message of whatever parse or index error it caused.
                String[] expMsg = new String[]{
                        exp.getMessage()
                            };
                new LogoError( null, 
                               "error.import.failed", 
                               "Import failed. Error value", 
                                expMsg,
                               JOptionPane.WARNING_MESSAGE, 
                               LogoError.OK ).display();
            }
        }
    }
    
    /**
     * Turns each data row of an eight-column file into a nine-column row in the current column
     * order. The first line, the header, is skipped. Names are generated as var0, var1 and so on
     * by data-row position. For example, a comma-separated VW,10,x,2,true,5,false,false becomes
     * var0,V,Word,10,2,true,5,false,false. A line with fewer than eight fields throws, and the
     * import catch reports that error.
     */
    private List<String> convertOldVersionTo84(File file) throws IOException{
        List<String> originalCollection = Files.lines( file.toPath() ).skip( 1 ).collect( Collectors.toList() );
        List<String> result = new ArrayList<>();
        // Only the header is skipped, so index i counts data rows from 0 and the generated names
        // start at var0.
        for(int i=0;i<originalCollection.size();i++){
            List<String> targetStrCollection = new ArrayList<>();
            //name col
            targetStrCollection.add("var"+i);
            String originalStr = originalCollection.get(i);
            // The old column order is range, address, type, length, period flag, period, on-change
            // and writable, which differs from the new order where type comes before address.
            String[] originalStrArr = originalStr.split( CSV_SEPARATOR );
            String range = originalStrArr[0];
            String address = originalStrArr[1];
            String type = originalStrArr[2];
            String length = originalStrArr[3];
            String atFrequency = originalStrArr[4];
            String period = originalStrArr[5];
            String onChange = originalStrArr[6];
            String writable = originalStrArr[7];
            //range col
            if(range.startsWith( "V" )){
                targetStrCollection.add("V");
                //type col
                switch(range){
                    case "V":
                        targetStrCollection.add("Bit");
                        break;
                    case "VB":
                        targetStrCollection.add("Byte");
                        break;
                    case "VW":
                        targetStrCollection.add("Word");
                        break;
                    case "VD":
                        targetStrCollection.add("DWord");
                        break;
                    // Other V-prefixed labels, such as VX or VR, are written as range V with the
                    // old type field unchanged.
                    default:
                        //other V ranges keep their type
                        targetStrCollection.add( type );
                        break;
                }
                
            }else{
                //range col
                targetStrCollection.add( range );
                //type col
                targetStrCollection.add( type );
            }
            //address col
            targetStrCollection.add(address);
            //length col
            targetStrCollection.add( length );
            //atFrequency col
            targetStrCollection.add(atFrequency);
            //period col
            targetStrCollection.add(period);
            //onChange col
            targetStrCollection.add(onChange);
            //writable col
            targetStrCollection.add(writable);
            
            // Rows are joined with the same separator they were split with, so LogoTable2CSVUtils
            // can read them as lines of the new layout.
            result.add( String.join( CSV_SEPARATOR, targetStrCollection ) );
        }  
        
        return result; 
    }
    
    /**
     * Treats a file as old format when its first line splits into exactly eight fields, one fewer
     * than the current nine columns. An empty file has no header and counts as new format.
     */
    private boolean isOldVersion(File file) throws IOException{
        Optional<String> headerOp = Files.lines( file.toPath() ).findFirst();
        if(headerOp.isPresent()){
            String header = headerOp.get();
            int columnCount = header.split( CSV_SEPARATOR ).length;
            if(columnCount == 8){
                return true;
            }        
        }
        return false;
        
    }

    /**
     * handle file dir. to show import dialog at last directory
     * 
     * @return lastDir: last file directory
     */
    private File getLastDir() {
        // Returns null when the cloudCSVDir property has never been stored, which leaves the
        // chooser at its default directory.
        File lastDir = null;
        String strLastDir = LogoProperties.instance( ).getProperty( "cloudCSVDir" );
        if(strLastDir != null ){
            lastDir = new File(strLastDir);
        }
        return lastDir;
    }

    /**
     * export data from table into the csv file
     * 
     */
    private void exportToCSVFile() {
        // The chooser opens in mode 1, and export works from the model as it stands, since
        // actionPerformed has already validated it.
        RasterJTable transferTable = dataTransferTablePanel.getfTable();
        File lastDir = getLastDir();
        File file = LogoFileChooserUtil.chooseCSVFile( this, 
                                                       DEFAULT_EXPORT_FILE_NAME==null?"":DEFAULT_EXPORT_FILE_NAME, 
                                                       1,
                                                       lastDir);
        if( null != file ){
            // The directory is remembered before writing, so it is kept even when the export
            // itself fails.
            saveCloudCSVDir( file );
            try{
                LogoTable2CSVUtils.exportToCSVFile( transferTable, file );
                new LogoError( null, 
                               "error.export.succesful", 
                               "Export succesful", 
                               JOptionPane.INFORMATION_MESSAGE, 
                               LogoError.OK ).display();
            }catch( Exception exp ){
                new LogoError( null, 
                               "error.export.failed", 
                               "Export failed", 
                               JOptionPane.WARNING_MESSAGE, 
                               LogoError.OK ).display();
            }
        } 
    }
    
    
    /**
     * save the last directory, to make export file dialog pop up in the last directory
     * 
     * @param file
     */
    private void saveCloudCSVDir( File file ) {
        LogoProperties props = LogoProperties.instance();
        
        // Stores the parent directory of the chosen file, which getLastDir reads for both import
        // and export.
        props.setProperty( "cloudCSVDir", file.getParent( ) );
    }

    @Override
    public boolean functionDisable()
    {
        // Turns off all six buttons, the table and its popup menu, so nothing can be edited until
        // functionEnable runs after a successful Read.
        btnAdd.setEnabled(false);
        btnDel.setEnabled(false);
        importButton.setEnabled(false);
        exportButton.setEnabled(false);
        
        btnRead.setEnabled(false);
        btnWrite.setEnabled(false);
        isTablePopupMenuEnable = false;
        dataTransferTablePanel.getfTable().setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable()
    {
        // Reverses functionDisable for the same six buttons, the popup flag and the table.
        btnAdd.setEnabled(true);
        btnDel.setEnabled(true);
        importButton.setEnabled(true);
        exportButton.setEnabled(true);
        
        btnRead.setEnabled(true);
        btnWrite.setEnabled(true);
        isTablePopupMenuEnable = true;
        dataTransferTablePanel.getfTable().setEnabled(true);
        return true;
    }

    @Override
    public String getTitle()
    {
        // Uses the variant of the localized title without the tilde marker, which toString also
        // returns for this panel.
        return Language.getStringNoTilde( "dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings" );
    }

    @Override
    public String toString()
    {
        return getTitle();
    }
    

/**
 * Table subclass that decides cell by cell whether editing is allowed and reacts to an address
 * chosen from the address window. Its rules must agree with the enabled state drawn by
 * CheckBoxCellRenderer, so a disabled check box cannot be toggled.
 */
protected class CloudDataTransferJTable extends AbstractDataTransferTable
{    
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isCellEditable( int row, int col )
    {
        switch(col){
            // Type is always editable; opening its editor triggers editingCellStarted, which
            // reloads the type list for this row's range.
            case TYPE_COLUMN_INDEX:
                return true;
            case SEND_ON_CHANGED_COLUMN_INDEX:
                // On Changed is locked only for the analog ranges AI, AQ and AM. A row without a
                // range stays editable.
                Object range = getValueAt(row, RANGE_COLUMN_INDEX);
                if( null == range)
                    return true;
                switch( range.toString() ){
                    case "AI": case "AQ": case "AM":
                        return false;
                    default:
                        return true;
                }
            // Writable is locked for input-only ranges. For the other ranges, the V family is
            // judged by address and length, while Q, M, AQ and AM fall through to
            // isWriteableWhenSelectAddress, which returns true for them.
            case WRITABLE_COLUMN_INDEX:
                Object range2 = getValueAt(row, RANGE_COLUMN_INDEX);
                Object address = getValueAt(row, ADDRESS_COLUMN_INDEX);
                Object type = getValueAt(row, TYPE_COLUMN_INDEX);
                if( null == range2)
                    return true;
                String sRange = range2.toString();
                String sAddress = new AddressConverter().convertValueToDisplayText( sRange, (int)address );
                if(   "I".equals( sRange )
                        ||"AI".equals( sRange )
                        || "Function Key".equals( sRange )
                        || "Cursor Key".equals( sRange )
                        || "Shift Register".equals( sRange )){
                    return false;
                }else{
                    String typeString = type.toString();
                    int length = (int)getValueAt(row, LEGNTH_COLUMN_INDEX);
                    // The range is turned into its type-specific code before the limit check, for
                    // example V with Word becomes VW.
                    sRange = getRealRange(sRange, typeString);
                    return isWriteableWhenSelectAddress( sRange, (int)address, length);
                }
                                
            default:
                return true;
        }
    }
    
    
    @Override
    public void updateAddressAndLengthValue( int[] selectedIndexs, int addressRowIndex, int addressColIndex ){
        setValueAt( selectedIndexs[0], addressRowIndex, ADDRESS_COLUMN_INDEX );
        CloudDataTransferJTablePanel.CloudAddressTextField addressTextField = (CloudDataTransferJTablePanel.CloudAddressTextField) getEditorComponent();
        String range = getValueAt( addressRowIndex, RANGE_COLUMN_INDEX ).toString();
        String type = getValueAt(addressRowIndex, TYPE_COLUMN_INDEX).toString();
        range = getRealRange(range, type);
        addressTextField.setRange( range );
        AddressConverter converter = new AddressConverter();
        addressTextField.setValue( selectedIndexs[0] );
        addressTextField.setText( converter.convertValueToDisplayText( range, selectedIndexs[0] ) );
        updateVWritable(this, addressRowIndex);
    }
}
        
/**
 * Wraps the table and keeps each row inside the limits of its range and type. It listens for
 * editing to start in the combo and length editors, and for rows being inserted. maxResourceCount
 * and allTypes describe the row last passed to refreshFieldConstraints, so each handler refreshes
 * before it clamps or offers choices.
 */
public class CloudDataTransferJTablePanel extends IndexedJTablePanel implements TableCellStartEditingListener,TableModelListener{    
    private static final long serialVersionUID = 1L;
    /**
     * Number of addressable units for the row last refreshed, in units of its type. It is reset to
     * 0 at the start of each refresh, and stopCellEditing, checkFieldsValids and getMaxLength read
     * it.
     */
    private int maxResourceCount = 0;
    
    public CloudDataTransferJTablePanel( RasterJTable jTable, int maxTableLine ){
        super( jTable, maxTableLine );
        initCellEditors();
        // The model listener is registered after the editors, so every later row insert runs the
        // range handling in tableChanged.
        fTable.getModel().addTableModelListener( this );
        setRowHeight(RasterConstants.TABLE_HEIGHT_CONTABLE);
    }
    
    @Override
    protected Object[] defaultDataArray(){
        // A new row has an empty name, range I, type Bit, address 0, length 1, no periodic send, a
        // period of 5 seconds, and both On Changed and Writable off. Values follow the column
        // index order.
        Object[] objs = new Object[]{ "","I","Bit",0,1,false,5,false,false };
        return objs;
    }
    
    @Override
    protected boolean emptyable(){
        return true;
    }
    
    /**
     * Range choices come from allRanges. The Type combo is built from allTypes, which is still
     * empty here, so its entries appear only after a refresh. The length bounds set here are
     * replaced each time an edit starts.
     */
    private void initCellEditors(){
        String[] ranges = allRanges;
         //each cell editor here
        //1.name
        setNameColumn(NAME_COLUMN_INDEX);
        setComboBoxColumn(RANGE_COLUMN_INDEX, ranges);
        setAddressColumn(ADDRESS_COLUMN_INDEX);
        setLengthColumn(LEGNTH_COLUMN_INDEX, 1,Integer.MAX_VALUE,1);
        setCheckBoxColumn(SEND_WITH_PERIOD_COLUMN_INDEX);
        setPeriodColumn(PERIOD_COLUMN_INDEX);
        setCheckBoxColumn(SEND_ON_CHANGED_COLUMN_INDEX);
        setCheckBoxColumn(WRITABLE_COLUMN_INDEX);
        setComboBoxColumn(TYPE_COLUMN_INDEX, allTypes);
    }
    
    private void setNameColumn(int columnIndex) {
        JTextField jtfName = new JTextField( );
        // The RegExp document filters every keystroke, so invalid characters and over-long names
        // never enter the editor.
        jtfName.setDocument( new RegExp() );
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellEditor( new DefaultCellEditor(jtfName) );
    }

    /**
     * Always deletes row 0, because each deletion shifts the remaining rows up, until the table is
     * empty.
     */
    public void clearupFieldContents(){
        while( fTable.getRowCount( ) > 0 ){
            deleteRow( 0 );
        }
    }
    
    /**
     * refreshFieldConstraints calls this method repeatedly. When the column already has a
     * ComboCellEditor, only its model is swapped, which avoids registering this panel as a
     * start-editing listener again. Otherwise a combo editor is created that starts on a double
     * click and notifies editingCellStarted.
     */
    private void setComboBoxColumn(int columnIndex, String[] values) {
        CellEditor cellEditor = fTable.getColumnModel().getColumn(columnIndex).getCellEditor();
        if(cellEditor instanceof ComboCellEditor){
            ComboCellEditor comboCellEditor = (ComboCellEditor) cellEditor;
            JComboBox<String> jCombobox = (JComboBox<String>) comboCellEditor.getComponent();
            // A fresh model selects its first entry, so the displayed choice resets to the first
            // type until the cell value is applied.
            DefaultComboBoxModel<String> defaultComboBoxModel = new DefaultComboBoxModel<>( values );
            jCombobox.setModel( defaultComboBoxModel );
        }else{
            JComboBox<String> jCombobox = new JComboBox<>( values );
            jCombobox.setUI( new RasterComboBoxUI() );
            jCombobox.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
            ComboCellEditor comboCellEditor = new ComboCellEditor( jCombobox );
            comboCellEditor.setClickCountToStart(2);
            comboCellEditor.addCellStartEditingListener( this );
            setCellEditor(columnIndex,comboCellEditor);
        }
    }
    
    /**
     * The spinner's max is overwritten each time editing starts: first to Integer.MAX_VALUE, then
     * to the row's real limit in editingCellStarted.
     */
    private void setLengthColumn(int columnIndex, int min, int max, int increment) {
        EditableNumericCellSpinner spinner = new EditableNumericCellSpinner( );
        spinner.setSpinnerWidth( 4 );
        spinner.setMax( max );
        spinner.setMin( min );
        spinner.setIncrement( increment );
        LengthCellEditor cellEditor = new LengthCellEditor( spinner );
        cellEditor.setClickCountToStart(2);
        cellEditor.addCellStartEditingListener( this );
        setCellEditor(columnIndex, cellEditor);
    }
    
    /**
     * One click starts editing a check box. The custom renderer shows locked boxes as disabled,
     * matching isCellEditable.
     */
    private void setCheckBoxColumn(int columnIndex) {
        JCheckBox checkBox = new JCheckBox( );
        DefaultCellEditor cellEditor = new DefaultCellEditor( checkBox );
        cellEditor.setClickCountToStart( 1 );
        setCellEditor( columnIndex, cellEditor );
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellRenderer( new CheckBoxCellRenderer( ) );
    }
    
    /**
     * Both the editor and the renderer show the stored integer address in the text form of the
     * row's type-specific range.
     */
    private void setAddressColumn(int columnIndex) {
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellEditor( new AddressCellEditor( ));
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellRenderer( new AddressCellRenderer( ));
    }
    
    /**
     * The column stores a count of seconds; the editor splits it into four fields and the renderer
     * shows a short d/h/m/s text.
     */
    private void setPeriodColumn(int columnIndex) {
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellEditor( new PeriodCellEditor( ));
        fTable.getColumnModel( ).getColumn( columnIndex ).setCellRenderer( new PeriodCellRenderer( ));
    }    
    
    /**
     * Keeps the range code and the numeric address next to the displayed text. The address starts
     * at -1 until setValue is called, and getValue returns this stored number, not a parse of the
     * text.
     */
    protected class CloudAddressTextField extends AddressTextField{
        private static final long serialVersionUID = 1L;
        private String range = null;
        private int address = -1;
        public void setRange( String range ){
            this.range = range;
        }
        public String getRange(){
            return range;
        }
        public void setValue( int address ){
            this.address = address;
        }
        public int getValue(){
            return address;
        }
    }
    
    /**
     * Edits an address as text but commits an integer, and only when it lies inside the row's
     * current limit.
     */
    private class AddressCellEditor extends AbstractCellEditor implements TableCellEditor{
        private static final long serialVersionUID = 1L;
        private CloudAddressTextField addressTextField = null;
        AddressCellEditor( ){
            addressTextField = new CloudAddressTextField( );
            // AbstractCellEditor has no addMouseListener, so this call registers on the enclosing
            // table panel; a mouse press there ends the address edit.
            addMouseListener( new MouseAdapter() {
                @Override
                public void mousePressed( MouseEvent e ){
                    fireEditingStopped();
                }
            } );
        }
        
        /**
         * Prepares the field for the row being edited: it takes the type-specific range, attaches
         * a fresh address-window action, and shows the stored integer as text. The cell value must
         * be an Integer.
         */
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ){
            String range = table.getValueAt( row, RANGE_COLUMN_INDEX ).toString();
            String type = table.getValueAt(row, TYPE_COLUMN_INDEX).toString();
            range = getRealRange(range, type);
            addressTextField.setRange( range );
            addressTextField.setButtonAction( new SelectAddressAction( ) );
            AddressConverter converter = new AddressConverter( );
            addressTextField.setValue( (int) value );
            addressTextField.setText( converter.convertValueToDisplayText( range, (int) value ) );
            return addressTextField;
        }
        
        /**
         * Returns the stored number, so text the user typed counts only after stopCellEditing has
         * accepted it.
         */
        public Object getCellEditorValue() {
            return addressTextField.getValue();
        }
        
        /**
         * Editing continues, and false is returned, when the editing row index exceeds the row
         * count. Otherwise the constraints for the row are refreshed so maxResourceCount fits the
         * row before the typed text is converted.
         */
        public boolean stopCellEditing() {
            if( fTable.getRowCount() < fTable.getEditingRow() ){
                return false;
            }
            refreshFieldConstraints(fTable.getEditingRow(), fTable.getEditingColumn());
            AddressConverter converter = new AddressConverter( );
            int address = converter.convertDisplayTextToValue( addressTextField.getRange( ), addressTextField.getText( ) );
            String range = fTable.getValueAt( fTable.getEditingRow( ), RANGE_COLUMN_INDEX ).toString();
            String type = fTable.getValueAt( fTable.getEditingRow( ), TYPE_COLUMN_INDEX ).toString();
            range = getRealRange(range, type);
            // Only addresses from 0 to maxResourceCount-1 are written. For a V Word row the limit
            // is 850, so 849 is stored and 850 is not. On rejection, fireEditingStopped makes the
            // table read getCellEditorValue, which writes back the field's earlier stored address.
            if( address >= 0 && address < maxResourceCount){
                fTable.setValueAt( address, fTable.getEditingRow( ), fTable.getEditingColumn( ) );
                addressTextField.setRange( range );
                addressTextField.setValue( address );
                addressTextField.setText( converter.convertValueToDisplayText( range, address ) );
            }
            fireEditingStopped();
            
            return true;
        }
    }
    
    /**
     * Spinner editor for Length whose upper bound is set per row when editing starts.
     */
    private class LengthCellEditor extends AbstractTableSpinnerCellEditor{

        private static final long serialVersionUID = 1L;

        public LengthCellEditor( EditableNumericSpinner spinner )
        {
            super( spinner );
        }

        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
            fTable = table;
            fColumn = column;
            fRow = row;
            int currentValue;
            // A missing value edits as 0, but the spinner's own minimum set in setLengthColumn is
            // 1.
            if( value == null )
            {
                currentValue = 0;
            }
            else
            {            
                currentValue = Integer.parseInt( value.toString() );
            }
            // The max is raised before the value is set, so a limit left over from a previous row
            // cannot clamp this row's value. Afterwards the start-editing listeners set the real
            // maximum.
            fEditableNumericSpinner.setMax( Integer.MAX_VALUE );
            fEditableNumericSpinner.setValue( currentValue );
            for( TableCellStartEditingListener listener :
                listenerList.getListeners(TableCellStartEditingListener.class) ){
                listener.editingCellStarted( row, column );
            }
            return fEditableNumericSpinner;
        }
        
        
        
        @Override
        public boolean stopCellEditing()
        {
            // After the value is committed, Writable is rechecked for the selected row, because a
            // longer length can run past the writable area of a V range.
            super.stopCellEditing();
            updateVWritable(fTable, fTable.getSelectedRow());
            return true;
        }

    }
    
    
    /**
     * Draws the stored integer address as text for the row's type-specific range. The label is
     * opaque only when selected, so unselected cells show the table background.
     */
    private class AddressCellRenderer implements TableCellRenderer{
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ){
            String range = table.getValueAt( row, RANGE_COLUMN_INDEX ).toString();
            String type = table.getValueAt(row, TYPE_COLUMN_INDEX).toString();
            range = getRealRange(range, type);
            AddressConverter converter = new AddressConverter( );
            JLabel label = new JLabel( converter.convertValueToDisplayText( range, (int)value ) );
            if(isSelected){
                label.setOpaque( true );
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
            }else{
                label.setOpaque( false );
                label.setForeground(table.getForeground());
                label.setBackground(table.getBackground());
            }
            return label;
        }
        
    }
    
    
    /**
     * Builds a new check box for each cell. A null or non-Boolean value is shown unchecked, and
     * the enabled state mirrors the table's editing rules for that column and row.
     */
    private class CheckBoxCellRenderer implements TableCellRenderer{
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ){
            JCheckBox checkBox = new JCheckBox( );
            if(value == null){
                checkBox.setSelected( false );
            }else if(value instanceof Boolean){
                checkBox.setSelected((boolean) value);
            }
            if(isSelected){
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            }else{
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }
            boolean isEnable = isCheckBoxEnabled(table, row, column);
            checkBox.setEnabled(isEnable);
            return checkBox;
        }
        
        /**
         * A box is disabled when the row's range is input-only in the Writable column, analog in
         * the On Changed column, or not writable at its address and length. The column is
         * identified by its localized header text.
         */
        private boolean isCheckBoxEnabled(JTable table, int row, int column){
            boolean result = true;
            String rangeName = (String) table.getValueAt(row, RANGE_COLUMN_INDEX);
            String columnName = table.getColumnName(column);
            if( isInputAndUnwritable(rangeName, columnName) 
                    || isAnalogAndOnChange(rangeName, columnName) 
                    || !isVWritable(row, columnName)){
                result = false;
            }
            return result;
        }
        
        /**
         * 
         * @param rangeName
         * @param columnName
         * @return true if is input cell and disable editable of Writable column
         */
        private boolean isInputAndUnwritable(String rangeName, String columnName) {
            boolean result = false;
            String writableColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable",
                    "Writable");
            if(columnName.equals(writableColName) && ("I".equals(rangeName)
                    ||"AI".equals(rangeName)
                    || "Function Key".equals(rangeName)
                    || "Cursor Key".equals(rangeName)
                    || "Shift Register".equals(rangeName))){
                result = true;
            }
            return result;
        }
        
        /**
         * 
         * @param rangeName
         * @param columnName
         * @return true if is analog cell and disable editable of On Change column
         */
        private boolean isAnalogAndOnChange(String rangeName, String columnName) {
            boolean result = false;
            String onChangeColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendOnChanged",
                    "On Changed");
            if(columnName.equals(onChangeColName) && ("AI".equals(rangeName) || "AQ".equals(rangeName)
                    || "AM".equals(rangeName))){
                result = true;
            }
            return result;
        }
        
        /**
         * 
         * @param row
         * @param columnName
         * @return false if this is the Writable column and address and length exceed the writable limit of the range
         */
        private boolean isVWritable(int row, String columnName) {
            boolean result = true;
            int currentAddress = (int) fTable.getValueAt(row,ADDRESS_COLUMN_INDEX);
            String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();
            String currentType = fTable.getValueAt(row,TYPE_COLUMN_INDEX).toString();
            currentRange = getRealRange(currentRange, currentType);
            String writableColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable",
                    "Writable");
            if(columnName.equals(writableColName)){
                int length = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
                result = isWriteableWhenSelectAddress(currentRange, currentAddress, length);
            }
            return result;
        }
    }
    
    /**
     * Opens the address selection window below the row being edited and left-aligned at the Range
     * column's width. For example, with a row height of 20 and editing row 2, it opens at y = 60.
     * The address shown comes from the committed cell value, not from text typed but not yet
     * stopped.
     */
    private class SelectAddressAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed( ActionEvent e )
        {
            int pointX = fTable.getColumnModel( ).getColumn( RANGE_COLUMN_INDEX ).getWidth( );
            int editingRow = fTable.getEditingRow( );
            int editingColumn = fTable.getEditingColumn( );
            int addressValue = Integer.parseInt( fTable.getValueAt( editingRow, editingColumn ).toString( ) );
            int initX = pointX;
            int initY = fTable.getRowHeight( ) * ( editingRow + 1 );
            String range = fTable.getValueAt( editingRow, RANGE_COLUMN_INDEX ).toString( );
            String type = fTable.getValueAt( editingRow, TYPE_COLUMN_INDEX ).toString( );
            // Refreshing first makes maxResourceCount match this row, so the window offers only
            // valid addresses.
            refreshFieldConstraints(editingRow, editingColumn);
            range = getRealRange(range, type);
            AddressVauleTableWindow addressValutTableWindow = new AddressVauleTableWindow( (AbstractDataTransferTable) fTable, range, addressValue, maxResourceCount , editingRow, editingColumn);
            addressValutTableWindow.show( fTable, new Rectangle(new Point(initX, initY),new Dimension( 185, 225 ) ) );
        }
    }
    
    /**
     * Splits a period in seconds into four fields and joins them back. The day and hour fields are
     * bounded 0 to 23, and the minute and second fields 0 to 59.
     */
    private class PeriodCellEditor extends AbstractCellEditor implements TableCellEditor{
        private static final long serialVersionUID = 1L;
        private IncrementableTimeIntegerJTextField jtfDay = null;
        private IncrementableTimeIntegerJTextField jtfHour = null;
        private IncrementableTimeIntegerJTextField jtfMinute = null;
        private IncrementableTimeIntegerJTextField jtfSecond = null;
        private JPanel contentPanel = null;
        
        public PeriodCellEditor(){
            jtfDay = new IncrementableTimeIntegerJTextField();
            jtfDay.setMax( 23 );
            jtfDay.setMin( 0 );
            
            jtfHour = new IncrementableTimeIntegerJTextField();
            jtfHour.setMax( 23 );
            jtfHour.setMin( 0 );
            
            jtfMinute = new IncrementableTimeIntegerJTextField();
            jtfMinute.setMax( 59 );
            jtfMinute.setMin( 0 );
            
            jtfSecond = new IncrementableTimeIntegerJTextField();
            jtfSecond.setMax( 59 );
            jtfSecond.setMin( 0 );
            
            contentPanel = new JPanel();
            contentPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
            contentPanel.add( jtfDay );
            contentPanel.add( new JLabel(":") );
            contentPanel.add( jtfHour );
            contentPanel.add( new JLabel(":") );
            contentPanel.add( jtfMinute);
            contentPanel.add( new JLabel(":") );
            contentPanel.add( jtfSecond);
        }    
        
        @Override
        public Object getCellEditorValue() {
            // Converts back to seconds. For example, 1 day, 2 h, 3 m and 4 s gives 86400 + 7200 +
            // 180 + 4 = 93784.
            return jtfDay.getValue() *24*60*60 + jtfHour.getValue()*60*60+jtfMinute.getValue()*60+jtfSecond.getValue();
        }
        
        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
            // The cell value must be an Integer. For example, 93784 gives day 1 with 7384 left,
            // hour 2 with 184 left, minute 3 and second 4.
            int date = (int)value;
            int day = date /(24*60*60);
            date = date -day*24*60*60;
            int hour = date /(60*60);
            date = date -hour*60*60;
            int minute = date /60;
            int second = date -minute*60;
            jtfDay.setValue( day );
            jtfHour.setValue( hour );
            jtfMinute.setValue( minute);
            jtfSecond.setValue(second );
            return contentPanel;
        }  
    }
    
    /**
     * The fixed width of 20 lets all four fields and three colons fit inside one Period cell.
     */
    private class IncrementableTimeIntegerJTextField extends IncrementableIntegerJTextField{
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            return new Dimension( 20, RasterConstants.SPINNER_SIZE );
        }
    }    
    
    /**
     * Shows only the non-zero parts, each followed by a space. Seconds appear when they are
     * non-zero or when nothing else was written. For example, 93784 becomes "1d 2h 3m 4s", 3600
     * becomes "1h " and 0 becomes "0s".
     */
    private class PeriodCellRenderer implements TableCellRenderer{
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ){
            int date = (int)value;
            int day = date /(24*60*60);
            date = date -day*24*60*60;
            int hour = date /(60*60);
            date = date -hour*60*60;
            int minute = date /60;
            int second = date -minute*60;
            StringBuilder sbPeriod = new StringBuilder();
            if(day > 0){
                sbPeriod.append( day );
                sbPeriod.append( "d" );
                sbPeriod.append( " " );
            }
            if(hour > 0){
                sbPeriod.append( hour );
                sbPeriod.append( "h" );
                sbPeriod.append( " " );
            }
            if(minute > 0){
                sbPeriod.append( minute );
                sbPeriod.append( "m" );
                sbPeriod.append( " " );
            }
            if(second > 0 || sbPeriod.length() == 0){
                sbPeriod.append( second );
                sbPeriod.append( "s" );
            }
            JLabel label = new JLabel( sbPeriod.toString() );
            if(isSelected){
                label.setOpaque( true );
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
            }else{
                label.setOpaque( false );
                label.setForeground(table.getForeground());
                label.setBackground(table.getBackground());
            }
            return label;
        }
        
    }
    
    /**
     * Returning false means the panel is not asked to add a row after the last one on its own.
     */
    @Override
    protected boolean lastRowNeedInsert(){
        return false;
    }
    
    @Override
    protected void onCellEndEditing( int row, int col, Object oldValue, Object newValue ){
        switch(col){
            case RANGE_COLUMN_INDEX:                
                handleRangeChanged( row, newValue, null);
                break;
            case TYPE_COLUMN_INDEX:
                handleTypeChanged( row, newValue );
                break;
            case ADDRESS_COLUMN_INDEX:
                handleAddressChanged( row, newValue);
                break;
            case PERIOD_COLUMN_INDEX:
                handleOnPeriodChanged(row, newValue);
                break;
        }
    }
    
    /**
     * refresh the constraints of the row when the data type changes
     * 
     * @param row
     * @param newValue 
     */
    private void handleTypeChanged(int row, Object newValue) {
        // Needs fHardware; without it, a type change is kept but the address and length are not
        // clamped.
        if(newValue == null) return;
        if(fHardware == null) return;
        refreshFieldConstraints(row, TYPE_COLUMN_INDEX);
        checkFieldsValids(row);
    }

    /**
     * change the period to at least 1 after it has been edited
     * 
     * @param row
     * @param newValue 
     */
    private void handleOnPeriodChanged(int row, Object newValue) {
        // A period edited to 0, for example with all four fields left at zero, is raised to 1.
        // That matches the lower bound of 1 in validateRowData.
        if(newValue == null) return;
        int period = (int) fTable.getValueAt(row, PERIOD_COLUMN_INDEX);
        if(period == 0){
            fTable.setValueAt(1, row, PERIOD_COLUMN_INDEX);
        }
        
    }

    /**
     *  refresh the constraints of the row when the range changes
     * @param row
     * @param range
     * @param type
     */
    private void handleRangeChanged( int row, Object range, Object type){
        // Passing a null type makes the refresh select the first type of the new range.
        // tableChanged passes the row's existing type instead.
        if( range == null ) return;
        if(fHardware == null) return;
        refreshFieldConstraints( row, range, type);
        checkFieldsValids(row);
    }

    /**
     * refresh field constraints when operation is happening
     * 
     * @param row
     */
    private void refreshFieldConstraints( int row, int column) {
        // Only a Range edit resets the type. Any other column keeps the type already in the row.
        // Ranges outside the V family need hardware data, which exists only after a successful Read.
        if(fHardware == null && !fTable.getValueAt( row, RANGE_COLUMN_INDEX ).toString().startsWith( "V" )) return;
        if(column == RANGE_COLUMN_INDEX){
            refreshFieldConstraints( row, fTable.getValueAt( row, RANGE_COLUMN_INDEX ), null );
        }else{
            refreshFieldConstraints( row, fTable.getValueAt( row, RANGE_COLUMN_INDEX ), fTable.getValueAt( row, TYPE_COLUMN_INDEX ) );
        }
        
    }
    
    /**
     * get maximum count of resources for each range
     * 
     * @param row
     * @param range
     */
    private void refreshFieldConstraints( int row, Object range, Object type ) {
        maxResourceCount = 0;
        String dataType = null;
        String rangeValue = range.toString();
        Object[] maxCountAndDataType = getMaxResCountAndDataType(rangeValue);
        Object[] types = (Object[]) maxCountAndDataType[1];
        // This field is shared, so the Type combo always offers the types of the row refreshed
        // most recently.
        allTypes = Stream
                .of(types)
                .map(String::valueOf)
                .toArray(String[]::new);
        if(type == null){
            dataType = allTypes[0];
        }else{
            dataType = String.valueOf(type);
        }        
        // Writing the type fires a model UPDATE event, which tableChanged ignores because it
        // reacts to INSERT only.
        fTable.setValueAt( dataType, row, TYPE_COLUMN_INDEX );
        maxResourceCount = getMaxCountAndDataType(rangeValue, dataType);
        setComboBoxColumn(TYPE_COLUMN_INDEX, allTypes);
        updateWritableAndOnchangeValue(fTable, row, rangeValue);
    }
    
    /**
     * Returns a pair: index 0 holds the counts and index 1 the type names. For V, VX and VR the
     * counts line up with Bit, Byte, Word and DWord; every other range has one count from the
     * hardware and one type. An unknown range gives count 0 and type Bit.
     */
    private Object[] getMaxResCountAndDataType(String range){
        Object[] result = new Object[2];
        switch(range){
            case "I":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_DIGITAL_INP)};
                result[1] = new Object[]{"Bit"};
                break;
            case "Q":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_DIGITAL_OUT)};
                result[1] = new Object[]{"Bit"};
                break;
            case "M":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER)};
                result[1] = new Object[]{"Bit"};
                break;
            case "AI":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_ANALOG_INP)};
                result[1] = new Object[]{"Word"};
                break;
            case "AQ":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_ANALOG_OUT)};
                result[1] = new Object[]{"Word"};
                break;
            case "AM":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_ANALOG_MARKER)};
                result[1] = new Object[]{"Word"};
                break;
            case "Cursor Key":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_KEY_INP)};
                result[1] = new Object[]{"Bit"};
                break;
            case "Function Key":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_TD_FUNCTION_KEY)};
                result[1] = new Object[]{"Bit"};
                break;
            case "Shift Register":
                result[0] = new Object[]{fHardware.getMaxResource(LogoConstants.RES_SHIFT_REGISTER_INP)};
                result[1] = new Object[]{"Bit"};
                break;
            case "V":
                result[0] = new Object[]{VM_MAX_BYTE*8, VM_MAX_BYTE, VM_MAX_BYTE-1, VM_MAX_BYTE-3};
                result[1] = new Object[]{"Bit","Byte","Word","DWord"};
                break;
            case "VX":
                result[0] = new Object[]{VX_MAX_BYTE*8, VX_MAX_BYTE, VX_MAX_BYTE-1, VX_MAX_BYTE-3};
                result[1] = new Object[]{"Bit","Byte","Word","DWord"};
                break;
            case "VR":
                result[0] = new Object[]{VR_MAX_BYTE*8, VR_MAX_BYTE, VR_MAX_BYTE-1, VR_MAX_BYTE-3};
                result[1] = new Object[]{"Bit","Byte","Word","DWord"};
                break;
            default:
                result[0] = new Object[]{0};
                result[1] = new Object[]{"Bit"};
                break;
        }
        return result;
    }
    
    /**
     * Gives the unit count for a range and type. The V family is computed from the byte size, for
     * example VR Word 512 - 1 = 511 and VX DWord 2048 - 3 = 2045, and an unknown type counts bits.
     * Other ranges take the single hardware count.
     */
    private int getMaxCountAndDataType( String range, String dataType  ){
        Object[] result = new Object[2];
        int maxResCountAndDataType = 0;
        int maxByte = getMaxByte( range );
        switch(range){
            case "V":
            case "VX":
            case "VR":
                switch(dataType){
                    case "Bit":
                        maxResCountAndDataType = maxByte*8;                    
                        break;
                    case "Byte":
                        maxResCountAndDataType = maxByte;                    
                        break;
                    case "Word":
                        maxResCountAndDataType = maxByte-1;                       
                        break;
                    case "DWord":
                        maxResCountAndDataType = maxByte-3;                        
                        break;
                    default:
                        maxResCountAndDataType = maxByte*8;                        
                        break;                     
                }
                break;
            default:
                maxResCountAndDataType = (int)((Object[])getMaxResCountAndDataType(range)[0])[0];
                break;
        }
        return maxResCountAndDataType;
    }
    
    /**
     * update the checkboxs of writable and onchanged which can't be modified when range changes.
     * @param table
     * @param row
     * @param rangeName
     */
    private void updateWritableAndOnchangeValue(JTable table, int row, String rangeName) {
        boolean isWritable = (boolean) table.getValueAt(row, WRITABLE_COLUMN_INDEX);
        boolean isOnchange = (boolean) table.getValueAt(row, SEND_ON_CHANGED_COLUMN_INDEX);
        
        //update isWritable
        if(   "I".equals(rangeName)
                ||"AI".equals(rangeName)
                || "Cursor Key".equals(rangeName)
                || "Function Key".equals(rangeName)
                || "Shift Register".equals(rangeName)){
            isWritable = false;
        }
        
        if("AI".equals(rangeName) || "AQ".equals(rangeName)
                || "AM".equals(rangeName)){
            isOnchange = false;
        }
        
        fTable.setValueAt( isWritable, row, WRITABLE_COLUMN_INDEX );
        fTable.setValueAt( isOnchange, row, SEND_ON_CHANGED_COLUMN_INDEX );        
    }

    /**
     *  1. address and length are limited to the resources of the range
     *  2. writable is cleared if the address is not writable
     *  
     * @param row
     * @param newValue
     */
    private void handleAddressChanged( int row, Object newValue){
        // Clamping runs first, so the address and length read below may already have been
        // corrected.
        checkFieldsValids(row);
        
        int currentAddress = (int) fTable.getValueAt(row,ADDRESS_COLUMN_INDEX);
        String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();
        String currentType = fTable.getValueAt(row,TYPE_COLUMN_INDEX).toString();     
        boolean oldV = (boolean) fTable.getValueAt(row, WRITABLE_COLUMN_INDEX);
        int length = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
        currentRange = getRealRange(currentRange, currentType);
        // Writable is cleared when the new address and length leave the writable area; otherwise
        // the previous flag is kept.
        boolean isWriteable = isWriteableWhenSelectAddress( currentRange, currentAddress, length );
        if(!isWriteable){
            fTable.setValueAt( false, row, WRITABLE_COLUMN_INDEX );
        }else{
            fTable.setValueAt( oldV, row, WRITABLE_COLUMN_INDEX );
        }
        
    }

    /**
     * check if address and lengths of current row exceed limit, it will reset address and length
     * 
     * @param row
     */
    private void checkFieldsValids(int row) {
        int currentAddress = (int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX);
        int currentLength = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
        String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();
        String currentType = fTable.getValueAt(row, TYPE_COLUMN_INDEX).toString();
        currentRange = getRealRange(currentRange, currentType);
        if(currentAddress >= maxResourceCount){
            fTable.setValueAt( maxResourceCount-1, row, ADDRESS_COLUMN_INDEX );
            fTable.setValueAt(1, row, LEGNTH_COLUMN_INDEX);
        }else if(currentLength > getMaxLength(currentRange, maxResourceCount, currentAddress)){
            fTable.setValueAt( getMaxLength(currentRange, maxResourceCount, currentAddress), row, LEGNTH_COLUMN_INDEX );
        }
    }
    
    /**
     * Word and double-word V ranges count from the byte size with integer division. For example,
     * VW at 840 gives (851 - 840)/2 = 5, and VD at 840 gives 11/4 = 2. Other ranges allow
     * maxResourceCount minus the address. The array format (style 1) also caps the result at 160.
     * The parameter shadows the field of the same name.
     */
    private int getMaxLength(String range, int maxResourceCount, int currentAddress){
        int maxByte = VM_MAX_BYTE;
        if(range.startsWith( "VX" )){
            maxByte = getMaxByte( "VX" );
        }else if(range.startsWith( "VR" )){
            maxByte = getMaxByte( "VR" );
        }
        int maxLength;
        switch(range){
            case "VW": case "VXW": case "VRW":
                maxLength = (maxByte-currentAddress)/2;
                break;
            case "VD": case "VXD": case "VRD":
                maxLength = (maxByte-currentAddress)/4;
                break;
            default:
                maxLength = maxResourceCount-currentAddress;
        }
        if(formatStyle==1 && maxLength > 160){
            maxLength = 160;
        }
        return maxLength;
    }
    
    @Override
    public void editingCellStarted( int row, int col ){
        switch(col){
            case TYPE_COLUMN_INDEX:
                refreshFieldConstraints( row, col );
                break;
            case LEGNTH_COLUMN_INDEX:
                refreshFieldConstraints( row, col );
                int currentAddress = (int) fTable.getValueAt(row,ADDRESS_COLUMN_INDEX);
                String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();
                String currentType = fTable.getValueAt(row, TYPE_COLUMN_INDEX).toString();
                currentRange = getRealRange(currentRange, currentType);
                AbstractTableSpinnerCellEditor cellEditor = (AbstractTableSpinnerCellEditor) fTable.getColumnModel().getColumn(LEGNTH_COLUMN_INDEX).getCellEditor();
                cellEditor.getComponent().setMax( getMaxLength(currentRange, maxResourceCount, currentAddress) );
                
                break;
        }
    }
    
    @Override
    public void tableChanged( TableModelEvent e ){
        if( TableModelEvent.INSERT == e.getType() ){
            Object range = fTable.getValueAt( e.getFirstRow(), RANGE_COLUMN_INDEX );
            Object type = fTable.getValueAt( e.getFirstRow(), TYPE_COLUMN_INDEX );
            handleRangeChanged( e.getFirstRow(), range, type);
        }
    }
    
    /**
     * A null or empty model leaves both the table and the format buttons untouched. Otherwise the
     * format style is applied first, and each record is appended at the end with its codes turned
     * back into the range and type labels.
     */
    public void loadFieldContents( CloudConfigurationDataRecordModel recordModel ) {
        if(recordModel== null){
            return;
        }
        if(recordModel.getRecord().size() == 0){
            return ;
        }
        changeFormatStyle( recordModel.getFormatStyle());
        List<CloudConfigurationDataRecord84> dataRecords = recordModel.getRecord();
        for(CloudConfigurationDataRecord84 dataRecord : dataRecords){
            Object[] dataRecordRowData = new Object[]{
                    dataRecord.getName(),
                    DataRecordConverter.convertInteger2Range( dataRecord.getRange( ), dataRecord.getDataType() ),
                    DataRecordConverter.convertInteger2DataType( dataRecord.getDataType( ) ),
                    dataRecord.getAddress( ),
                    dataRecord.getLength(),
                    dataRecord.isSendWithPeriod(),
                    dataRecord.getPeriod(),
                    dataRecord.isSendOnChanged(),
                    dataRecord.isWriteable()
            };
            addRowIntoJTable( -1, dataRecordRowData );
        }
    }

    /**
     * Builds one record per row in table order, turning labels into codes. The casts require
     * Integer and Boolean cell values, as defaultDataArray and the editors provide.
     */
    public List<CloudConfigurationDataRecord84> getCloudConfigurationDataRecords(){
        List<CloudConfigurationDataRecord84> dataRecords = new ArrayList<>( );
        for( int row = 0; row < fTable.getRowCount( ); row++ ){
            CloudConfigurationDataRecord84 dataRecord = new CloudConfigurationDataRecord84( );
            dataRecord.setName( fTable.getValueAt( row, NAME_COLUMN_INDEX ).toString() );
            dataRecord.setRange( DataRecordConverter.convertRange2Integer( fTable.getValueAt( row, RANGE_COLUMN_INDEX ).toString() ) );
            dataRecord.setAddress( (int)fTable.getValueAt(row, ADDRESS_COLUMN_INDEX) );
            dataRecord.setDataType( DataRecordConverter.convertDataType2Integer(fTable.getValueAt(row, TYPE_COLUMN_INDEX).toString()));
            dataRecord.setLength( (int)fTable.getValueAt(row, LEGNTH_COLUMN_INDEX) );
            dataRecord.setSendWithPeriod( (boolean)fTable.getValueAt(row, SEND_WITH_PERIOD_COLUMN_INDEX) );
            dataRecord.setPeriod( (int)fTable.getValueAt(row, PERIOD_COLUMN_INDEX) );
            dataRecord.setSendOnChanged( (boolean)fTable.getValueAt(row, SEND_ON_CHANGED_COLUMN_INDEX) );
            dataRecord.setWriteable( (boolean)fTable.getValueAt(row, WRITABLE_COLUMN_INDEX) );
            dataRecords.add( dataRecord );
        }
        return dataRecords;
    }
    
    @Override
    protected LogoJPopupMenu getPopupMenu(){
        LogoJPopupMenu result = null;
        if( isTablePopupMenuEnable )
            result = super.getPopupMenu();
        return result;
    }
    
    /**
     *  validate data. Each column has a responding data. Check if Name, Range, Type, Address, Length and Period are correct.
     * @return String errorInfo, in which store the error message, and it will return null if all are corrected.
     * @param rowData
    */
    public String validateRowData( Object[] rowData ){
        String errorInfo = null;
       
        try{        
            //"Name"            
            String name = (String) rowData[NAME_COLUMN_INDEX];           
            Matcher matcher = pattern.matcher( name );
            // Names may be up to 15 UTF-8 bytes. The length check runs before the character check,
            // so an over-long name is reported first.
            if( name.getBytes("UTF-8").length > 15 ){
                errorInfo = ": "+name;
                return errorInfo;
            }
            if(matcher.find()){
                errorInfo = ": "+name;
                return errorInfo;
            }
            
            //"Range"
            boolean isRangeCorrect = false;
            String range = (String) rowData[RANGE_COLUMN_INDEX];
            // Range labels must match allRanges exactly, including case and spaces.
            for(int i=0; i<allRanges.length; i++){
                if(range.equals(allRanges[i])){
                    isRangeCorrect = true;
                break;
                }
            }
            if(false == isRangeCorrect){
                errorInfo = ": "+range;
                return errorInfo;
            }
            Object[] maxCountAndDataType = getMaxResCountAndDataType(range);
            
            String type = (String) rowData[TYPE_COLUMN_INDEX];
            // The type must be one of the types this range allows; for example, AI accepts only
            // Word.
            boolean typeInvalid = Stream
            .of((Object[]) maxCountAndDataType[1])
            .map(String::valueOf)
            .noneMatch(t -> t.equals(type));
            if(typeInvalid){
                errorInfo = ": "+type;
                return errorInfo;
            }
            int maxResourceCount = getMaxCountAndDataType(range, type);            
            //"Address"
                
            int start = (int) rowData[ADDRESS_COLUMN_INDEX];
            // Unlike the address editor, this accepts start equal to the limit. The length check
            // that follows then forces a length of 0 at that point.
            if(start < 0 || start > maxResourceCount){
                errorInfo = ": "+start;
                return errorInfo;
            }
                
            //"Length"
            int length = (int) rowData[LEGNTH_COLUMN_INDEX];
            if(length < 0 || length > maxResourceCount || start + length > maxResourceCount){
                errorInfo = ": "+length;
                return errorInfo;
            }              
                
            //"Period"
            int period = (int) rowData[PERIOD_COLUMN_INDEX];
            // The period must lie between 1 and 24*60*60*24-1 = 2073599 seconds.
            if(period < 1 || period > 24*60*60*24-1){
                errorInfo = ": "+period;
                return errorInfo;
            }
        }catch( Exception exp ){
            exp.printStackTrace();
            errorInfo = " ";
            return errorInfo;
        }
                 
        return errorInfo;
    }    
    
}

/**
 * Maps range and type labels to the integer codes in the record model and back. Range codes 0 to
 * 11 follow the order of allRanges, and type codes 0 to 3 are Bit, Byte, Word and DWord.
 */
protected static class DataRecordConverter{

    /**
     * An unknown label maps to 0, the same code as I.
     */
    protected static int convertRange2Integer( String range){
        switch(range){
            case "I":
                return 0;
            case "Q":
                return 1;
            case "M":
                return 2;
            case "AI":
                return 3;
            case "AQ":
                return 4;
            case "AM":
                return 5;
            case "V":
                return 6;
            case "VX":
                return 7;
            case "VR":
                return 8;
            case "Cursor Key":
                return 9;
            case "Function Key":
                return 10;
            case "Shift Register":
                return 11;
            default: 
                return 0;
        }
    }
    
    /**
     * An unknown code becomes "I", so a load never produces a range missing from the combo.
     */
    protected static String convertInteger2Range( int range, int type){
        switch(range){
            case 0:
                return "I";
            case 1:
                return "Q";
            case 2:
                return "M";
            case 3:
                return "AI";
            case 4:
                return "AQ";
            case 5:
                return "AM";
            case 6:
                return "V";
            case 7:
                return "VX";
            case 8:
                return "VR";
            case 9:
                return "Cursor Key";
            case 10:
                return "Function Key";
            case 11:
                return "Shift Register";
            default: 
                return "I";
        }
    }
    
    /**
     * An unknown type label maps to 0, the same code as Bit.
     */
    protected static int convertDataType2Integer( String dataType ){
        switch(dataType){
            case "Bit":
                return 0;
            case "Byte":
                return 1;
            case "Word":
                return 2;
            case "DWord":
                return 3;
            default: 
                return 0;
        }
    }
    
    /**
     * An unknown code becomes "Bit".
     */
    protected static String convertInteger2DataType( int dataType ){
        switch(dataType){
            case 0:
                return "Bit";
            case 1:
                return "Byte";
            case 2:
                return "Word";
            case 3:
                return "DWord";
            default: 
                return "Bit";
        }
    }
}

/**
 * Only type-specific V-family codes are checked; every other range returns true. The range code is
 * removed from the display text, and what is left must parse as a float. A start at or past the
 * upper limit, or a run whose last byte reaches the byte size, is not writable. For example, VB at
 * 845 with length 10 ends at 854, which is not below 851. VD at 840 with length 3 ends at 840 + 12
 * - 1 = 851 and is also rejected.
 */
private static boolean isWriteableWhenSelectAddress( String sRange, int currentAddress, int length ){
    String addressText = new AddressConverter().convertValueToDisplayText( sRange, currentAddress );
    float addressNum;
    // Bit addresses carry a byte and a bit part, so they go to isVbitWritable instead of a plain
    // byte count.
    if(    "V".equals( sRange ) || "VX".equals( sRange ) || "VR".equals( sRange )){
        addressText = addressText.replace(sRange, "");
        addressNum = Float.parseFloat( addressText );
        if(addressNum >= getUpperLimit(sRange) || !isVbitWritable(addressNum, length, sRange)){
            return false;
        }  
    }else if ("VB".equals( sRange) || "VXB".equals( sRange) || "VRB".equals( sRange) ){
        addressText = addressText.replace(sRange, "");
        addressNum = Float.parseFloat( addressText );
        if(addressNum >= getUpperLimit(sRange) || (addressNum+length-1) >= getMaxByte(sRange)){
            return false;
        }
    }else if ("VW".equals( sRange) || "VXW".equals( sRange) || "VRW".equals( sRange) ){
        addressText = addressText.replace(sRange, "");
        addressNum = Float.parseFloat( addressText );
        if(addressNum >= getUpperLimit(sRange) || (addressNum+length*2-1) >= getMaxByte(sRange)){
            return false;
        }
    }else if ("VD".equals( sRange) || "VXD".equals( sRange) || "VRD".equals( sRange) ){
        addressText = addressText.replace(sRange, "");
        addressNum = Float.parseFloat( addressText );
        if(addressNum >= getUpperLimit(sRange)  || (addressNum+length*4-1) >= getMaxByte(sRange)){
            return false;
        }
    }
    return true;
}

/**
 * Gives the exclusive start limit for each V-family code, with one unit fewer for words and three
 * fewer for double words. Any other code falls back to VM_MAX_BYTE.
 */
private static float getUpperLimit( String sRange ){
    float upper = VM_MAX_BYTE;
    if("V".equals( sRange )){
        upper = VM_MAX_BYTE;
    }else if("VB".equals( sRange )){
        upper = VM_MAX_BYTE;
    }else if("VW".equals( sRange )){
        upper = VM_MAX_BYTE-1;
    }else if("VD".equals( sRange )){
        upper = VM_MAX_BYTE-3;
    }else if("VX".equals( sRange )){
        upper = 4096;
    }else if("VXB".equals( sRange )){
        upper = 4096;
    }else if("VXW".equals( sRange )){
        upper = 4095;
    }else if("VXD".equals( sRange )){
        upper = 4093;
    }else if("VR".equals( sRange )){
        upper = 4608;
    }else if("VRB".equals( sRange )){
        upper = 4608;
    }else if("VRW".equals( sRange )){
        upper = 4607;
    }else if("VRD".equals( sRange )){
        upper = 4604;
    }
    return upper;
} 

/**
 * Splits the length into whole bytes and leftover bits, and the start into a byte part and a bit
 * part around the decimal point. One byte is carried when the start bit plus the leftover bits
 * passes bit 7. For example, start 10.5 with length 12 gives 1 byte and 4 bits; 5 + 4 - 1 = 8
 * carries one, so the check is 10 + 1 + 1 = 12 against the limit.
 */
private static boolean isVbitWritable(float startAddress, int length, String sRange){
    boolean result = true;
    int byteLength = length/8;
    int bitLength = length%8;
    float upper = getUpperLimit(sRange);
    String strStartAddress = String.valueOf(startAddress);
    int dotIndex = strStartAddress.indexOf( "." );
    if(dotIndex == -1){
        if(startAddress + byteLength >= upper){
            result = false;
        }        
    }else{
        String strStartByte = strStartAddress.substring( 0, dotIndex );
        String strStartBit = strStartAddress.substring( dotIndex+1 );
        int startByte = Integer.parseInt( strStartByte );
        int startBit = Integer.parseInt( strStartBit );
        int byteIncrease = 0;
        if(startBit + bitLength - 1 > 7){
            byteIncrease = 1;
        }
        if(startByte+byteLength+byteIncrease > (int)upper){
            result = false;
        }    
        
    }
    return result;
}

/**
 * 
 * @param table
 * @param row 
 * update isWritable after address-changing of V
 */
private void updateVWritable(JTable table, int row) {
    boolean isWritable = (boolean) table.getValueAt(row, WRITABLE_COLUMN_INDEX);
    String rangeName = (String) table.getValueAt(row, RANGE_COLUMN_INDEX);
    String type = (String) table.getValueAt(row, TYPE_COLUMN_INDEX);
    rangeName = getRealRange(rangeName, type);
    if(rangeName.startsWith( "V" )){
        int currentAddress = (int) table.getValueAt(row,ADDRESS_COLUMN_INDEX);
        int length = (int) table.getValueAt(row, LEGNTH_COLUMN_INDEX);
        boolean isVWritable = isWriteableWhenSelectAddress( rangeName, currentAddress, length );
        if(!isVWritable){
            isWritable = false;
        }
    } 
    
    table.setValueAt( isWritable, row, WRITABLE_COLUMN_INDEX );
}

/**
 * Combines a V-family range with its type into a type-specific code, for example VX with DWord
 * becomes VXD. Bit or any other type keeps the plain code, and non-V ranges are returned
 * unchanged.
 */
private String getRealRange( String range, String type){
    String result = range;
    switch(range){
        case "V":
            switch(type){
                case "Byte":
                    result = "VB";
                    break;
                case "Word":
                    result = "VW";
                    break;
                case "DWord":
                    result = "VD";
                    break;
                default:
                    result = "V";
                    break;
            }
            break;
        case "VX":
            switch(type){
                case "Byte": 
                    result = "VXB";
                    break;
                case "Word": 
                    result = "VXW";
                    break;
                case "DWord": 
                    result = "VXD";
                    break;
                default:
                    result = "VX";
                    break;
            }
            break;
        case "VR":
            switch(type){
                case "Byte":
                    result = "VRB";
                    break;
                case "Word":
                    result = "VRW";
                    break;
                case "DWord":
                    result = "VRD";
                    break;
                default:
                    result = "VR";
                    break;
            }
            break;

        default:
            break;
    }
    return result;
}

/**
 * Document for the name editor that refuses a whole insertion when it would bring in a character
 * outside the allowed set. The check covers only the text before the insertion point plus the
 * inserted string, which must stay under 15 bytes in the platform's default charset.
 */
private static class RegExp extends PlainDocument{
    
    private static final long serialVersionUID = 6256894169355750038L;

    private Matcher matcher;
    
    public RegExp(){    
    }   
    
    @Override
    public void insertString( int offset, String str, AttributeSet attr) throws BadLocationException{
        // A null insertion is ignored rather than passed to the superclass.
        if( str == null ) return;
        String tmp = this.getText( 0, offset ).concat( str );               
        
        matcher = pattern.matcher( tmp );
        
        if( !matcher.find()&& tmp.getBytes().length<15){
            
            super.insertString( offset, str, attr );
        }
    }
}

/**
 * Combo editor that tells its listeners editing is starting before the combo is returned, so
 * editingCellStarted can swap the combo's model for the row first.
 */
private static class ComboCellEditor extends DefaultCellEditor{

    private static final long serialVersionUID = -1785634204654796578L;

    public ComboCellEditor( JComboBox<?> comboBox )
    {
        super( comboBox );
    }
    
    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ){
        for( TableCellStartEditingListener listener :
            listenerList.getListeners(TableCellStartEditingListener.class) ){
            listener.editingCellStarted( row, column );
        }
        return super.getTableCellEditorComponent( table, value, isSelected, row, column );
    }
    
    /**
     * Listeners share the editor's own listener list inherited from AbstractCellEditor.
     */
    public void addCellStartEditingListener( TableCellStartEditingListener l ){
        listenerList.add( TableCellStartEditingListener.class, l );
    }
}

@Override
public void itemStateChanged( ItemEvent e ) {
    RasterJTable fTable = dataTransferTablePanel.getTable();
    if( fTable.isEditing() ) fTable.getCellEditor().stopCellEditing();
    if(e.getSource() == button1){        
        formatStyle = 0;
    }else if (e.getSource() == button2){
        formatStyle = 1;
    }    
}

/**
 * Chosen by prefix: codes starting with VX give 2048, codes starting with VR give 512, and every
 * other code, including non-V ranges, gives 851.
 */
private static int getMaxByte(String range){
    int maxByte = VM_MAX_BYTE;
    if(range.startsWith( "VX" )){
        maxByte = VX_MAX_BYTE;
    }else if (range.startsWith( "VR" )){
        maxByte = VR_MAX_BYTE;                            
    }
    return maxByte;
}

/**
 * Any non-zero flag is treated as style 1. Selecting the button also fires itemStateChanged, which
 * writes the same style again.
 */
private void changeFormatStyle( int flag){
    if(flag == 0){
        formatStyle = 0;
        button1.setSelected( true );
    }else{
        formatStyle = 1;
        button2.setSelected( true );
    }
}

}
