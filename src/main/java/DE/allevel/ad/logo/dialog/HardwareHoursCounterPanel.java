/*
 * Reads the operating hours counters from a connected device and shows them in a read-only table,
 * one row per counter block with its block name and three time values. loadFieldContents calls
 * readTableData, which gets a data transfer object into the inherited fDT field, checks that
 * transmission is possible and that the hardware supports reading function parameters, and then
 * picks one of two readers. For Logo8 hardware, readHCInNewWay requests paged binary replies and
 * decodes fixed-size counter records. For other hardware, readHCInOldWay uploads the whole
 * program, collects its HoursCounterBlock instances and reads their values parameter by parameter.
 * Both readers build the table the same way, and readTableData closes the port and clears fDT in a
 * finally block.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.ExtendedDefaultTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class HardwareHoursCounterPanel extends AbstractOnlineSettingPanel
{

    /**
     * The old-way reader copies counter data to this device address and the ones after it, byte i
     * going to STARTADRESS + i.
     */
    public static final int STARTADRESS = 0xF400;

    /**
     * Created lazily by getHoursCounterTable; each successful read replaces its model.
     */
    private RasterJTable hoursCounterTable;


    public HardwareHoursCounterPanel( String cType, String ip, String msk )
    {
        super( cType, ip, msk );

        initComponents();
    }


    /**
     * The error paths differ. ExceptionAlreadyHandledException means the user has already seen a
     * message, so it is only logged, while ProgramException and TransmissionFailedException are
     * shown here. If getDataTransfer returns null, nothing is read and the table keeps its
     * previous model.
     */
    private void readTableData()
    {
        Hardware hw;

        Log.printStartSequence( "log.msg.readHardwareHoursCounter", "Reading Operating Hours Counter" );

        try
        {
            fDT = getDataTransfer();

            if ( fDT != null )
            {
                if ( !fDT.isTransmissionPossible( this ) )
                {
                    // A refusal is treated as already reported, so no second message is shown
                    // here.
                    throw new ExceptionAlreadyHandledException();
                }

                hw = fDT.getHardware();

                if ( hw.supports( "readFunctionParameter" ) )
                {
                    // Logo8 is read with the paged binary request; all other hardware that
                    // supports the feature goes through the program upload.
                    if (hw instanceof Logo8) {
                        readHCInNewWay(hw);
                    } else {
                        readHCInOldWay(hw);
                    }
                }
                else
                {
                    // The message names the hardware by its localized path followed by its
                    // localized name.
                    String s1 = Language.getString( "error.hardware.functionNotSupported",
                            "Operation not supported from %", hw.getLocalizedPath() + hw.getLocalizedName() );
                    Log.println( s1 );
                    new LogoError( this, s1, s1 ).display();
                }
            }
        }
        catch ( ExceptionAlreadyHandledException e )
        {
            Log.println( "ExceptionAlreadyHandledException:" + e.getMessage() );
            return;
        }
        catch ( ProgramException e )
        {
            new LogoError( this, e.getMessage() ).display();
            return;
        }
        catch ( TransmissionFailedException e )
        {
            new LogoError( this, Language.getString( "error.com.transmissionError",
                    "Transmission failed: %", e.getMessage() ) ).display();
            return;
        }
        finally
        {
            // Runs on success and on every error, so the port is closed and the next read fetches
            // a new transfer object.
            if ( fDT != null )
            {
                fDT.closePort();
                fDT = null;
            }
        }
    }


    /**
     * Formats minutes as hours and minutes without padding. For example, 125 gives 125/60 = 2 and
     * 125%60 = 5, so "2h5m"; 60 gives "1h0m".
     */
    private String minToHour( int min )
    {
        return new StringBuffer().append( min / 60 ).append( 'h' ).append( min % 60 ).append( 'm' ).toString();
    }


    /**
     * The three checked failures are reported inside readTableData rather than thrown, so this
     * method returns normally when they occur.
     */
    public void loadFieldContents() throws ProgramException
    {
        Log.printStartSequence( "log.msg.readHardwareHoursCounter", "Reading Operating Hours Counter" );

        readTableData();
    }


    public String getTitle()
    {
        return Language.getString( "dialog.hardwareHoursCounter.title", "Operating Hours Counter" );
    }


    public String toString()
    {
        return Language.getStringNoTilde( "dialog.logoSetting.online.hoursCnt", "Hours counter" );
    }


    private void handleException( Throwable exception )
    {}


    private void initComponents()
    {
        LogoSettingTitlePanel panel;

        VerticalRasterPanel content;


        setName( getTitle() );

        // main panel
        panel = new LogoSettingTitlePanel( "dialog.logoSetting.online.hoursCnt", "Hours counter", true );
        content = new VerticalRasterPanel();
        JScrollPane scrollPanel = new JScrollPane( getHoursCounterTable() );
        // The scroll pane is one raster unit taller than the table's preferred size (18 units
        // against 17), and both are 20 units wide.
        scrollPanel.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 20,
                RasterConstants.RASTER_SIZE * 18 ) );
        content.add( scrollPanel );

        panel.getContentPane().add( content );
        add( panel );

    }


    /**
     * A lazy getter, so the table exists when initComponents adds it and is the same instance the
     * readers later fill.
     */
    private JTable getHoursCounterTable()
    {
        if ( hoursCounterTable == null )
        {
            hoursCounterTable = new RasterJTable();
            hoursCounterTable.setRowSelectionAllowed( false );
            hoursCounterTable.setPreferredSize( new Dimension( RasterConstants.RASTER_SIZE * 20,
                    RasterConstants.RASTER_SIZE * 17 ) );
        }

        return hoursCounterTable;
    }


    /**
     * Shows the panel in a frame without connection data; closing the window ends the JVM.
     */
    public static void main( String args[] )
    {
        HardwareHoursCounterPanel aHardwareHoursCounterPanel;
        JFrame frame;
        Insets insets;

        try
        {
            frame = new JFrame();
            aHardwareHoursCounterPanel = new HardwareHoursCounterPanel( null, null, null );
            frame.setContentPane( aHardwareHoursCounterPanel );
            frame.setSize( aHardwareHoursCounterPanel.getSize() );
            frame.addWindowListener( new WindowAdapter()
            {

                public void windowClosing( WindowEvent e )
                {
                    System.exit( 0 );
                }
            } );

            // The frame is shown first so its insets are known, then enlarged by them so the
            // content area keeps the panel's size.
            frame.setVisible( true );
            insets = frame.getInsets();
            frame.setSize(
                    frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom );
            frame.setVisible( true );

        }
        catch ( Throwable exception )
        {
            System.err.println( "Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel" );
            exception.printStackTrace( System.out );
        }
    }

    /**
     * Builds rows from the uploaded program: each HoursCounterBlock in the expanded block list
     * becomes a row, with three values read back from the device per block. The device password is
     * cleared for the upload and restored afterwards.
     */
    private void readHCInOldWay(Hardware hw) throws TransmissionFailedException, ExceptionAlreadyHandledException, ProgramException {
        String columnNames[];
        WiringDiagram wd = null;

        // copy required data to physical buffer
        if ( !hw.supports( "readHourCounterWithoutCopy" ) )
        {
            // copy data to buffer of logo virtual word area
            int HR_COUNT_ADDRESS = 992;

            // Unless the hardware can read the counters directly, 31 bytes starting at address 992
            // are read and then written one byte at a time from STARTADRESS upward.
            int datas[] = fDT.readByteArray( HR_COUNT_ADDRESS, 31 );
            for ( int i = 0; i < datas.length; i++ )
            {
                fDT.writeByte( STARTADRESS + i, datas[i] );
            }
        }

        // upload program
        ((Logo) hw).clearPasswordOnLogo( fDT );
        if ( hw instanceof Logo6 )
        {
            ((Logo6) hw).setNeedmessageInfo( false );
        }
        try
        {
            wd = hw.uploadProgram( fDT );
        }
        finally
        {
            // set again also when the upload fails
            ((Logo) hw).setPasswordOnLogo( fDT );
        }

        // collect the hours counter blocks
        ArrayList blockList = new ArrayList();
        // The list keeps the enumeration order, which becomes the row order.
        Enumeration allBlocks = wd.getBlocksExpansion().elements();
        while ( allBlocks.hasMoreElements() )
        {
            Block block = (Block) allBlocks.nextElement();
            if ( block instanceof HoursCounterBlock )
            {
                blockList.add( block );
            }
        }

        // if there are no hours counter blocks
        int nrOfBlocks = blockList.size();
        // When there are no counters, the user is told once; the thrown
        // ExceptionAlreadyHandledException makes readTableData only log it.
        if ( nrOfBlocks == 0 )
        {
            String s = Language.getString( "error.hardware.noHoursCounter", "No Operating Hours Counter found" );
            Log.println( s );
            new LogoError( this, s ).display();
            throw new ExceptionAlreadyHandledException();
        }

        // set up of columm name's
        {
            // only the 3 first parameters of hours counter should be shown
            ParameterItemList parameterItemsOrg = ((Block) blockList.get( 0 )).getParameter().getParameterItems();
            // The headers come from the first block only, and the loop requires its item list to
            // hold at least three items.
            ParameterItemList parameterItems = new ParameterItemList( parameterItemsOrg.getParameterClass(), 3 );
            for ( int i = 0; i < 3; i++ )
            {
                parameterItems.add( parameterItemsOrg.get( i ) );
            }
            String[] paramNames = new String[parameterItems.size()];
            int index = 0;
            for ( Iterator parameterItemIterator = parameterItems.iterator(); parameterItemIterator.hasNext(); )
            {
                ParameterItem parameterItem = (ParameterItem) parameterItemIterator.next();
                paramNames[index++] = parameterItem.getLocalisedName();
            }

            // Column 0 holds the block number, so the parameter headers are shifted by one: three
            // names give a four-column table.
            columnNames = new String[paramNames.length + 1];
            columnNames[0] = Language.getString( "error.util.blockNumber", "BlockNumber" );
            System.arraycopy( paramNames, 0, columnNames, 1, paramNames.length );
        }

        Object datas[][] = new Object[nrOfBlocks][columnNames.length];

        for ( int i = 0; i < nrOfBlocks; i++ )
        {
            Block block = (Block) blockList.get( i );
            HoursCounterParameter param = (HoursCounterParameter) block.getParameter();
            // prgLine and opcode locate the block in the device program for
            // uploadFunctionParameter.
            int prgLine = ((Logo) hw).getLinkerToHardware().convertToPrgLine( block.getNumber() );
            int opcode = block.getOpcode( hw, 0 );

            // Shows the number string of the block returned by getOutestBlock, not of the counter
            // block itself.
            datas[i][0] = wd.getOutestBlock( block ).getNumberString();
            if ( hw instanceof Logo6 )
            {
                // On Logo6 all three values are shown as hours and minutes. Column 1 comes from
                // the program's MI minutes, and columns 2 and 3 come from parameters 4 and 5 read
                // from the device. Those replies are parsed with Integer.valueOf, which throws
                // NumberFormatException on non-numeric text.
                datas[i][1] = minToHour( param.getMI_Minute() );
                // read the parameter values back from the device
                int mn = Integer.valueOf( ((Logo) hw).uploadFunctionParameter( fDT, prgLine, opcode, 4 ) )
                        .intValue();
                datas[i][2] = minToHour( mn );
                int ot = Integer.valueOf( ((Logo) hw).uploadFunctionParameter( fDT, prgLine, opcode, 5 ) )
                        .intValue();
                datas[i][3] = minToHour( ot );
            }
            else
            {
                // Other hardware shows column 1 as whole hours only, so 150 minutes gives "2".
                // Columns 2 and 3 hold the raw strings of parameters 1 and 2.
                datas[i][1] = String.valueOf( param.getMI_Minute() / 60 );
                datas[i][2] = ((Logo) hw).uploadFunctionParameter( fDT, prgLine, opcode, 1 );
                datas[i][3] = ((Logo) hw).uploadFunctionParameter( fDT, prgLine, opcode, 2 );
            }
            // Each row is also logged with tab-separated values.
            StringBuffer temp = new StringBuffer();
            temp.append( datas[i][0] )
                    .append( "\t" )
                    .append( datas[i][1] )
                    .append( "\t" )
                    .append( datas[i][2] )
                    .append( "\t" )
                    .append( datas[i][3] );
            Log.println( temp.toString() );
        }

        // setModel builds the columns from this model; turning auto-creation off afterwards keeps
        // those columns if the model later reports a structure change.
        ExtendedDefaultTableModel tableModel = new ExtendedDefaultTableModel( datas, columnNames );
        tableModel.setProtected( true );

        JTable dataTable = getHoursCounterTable();
        dataTable.setModel( tableModel );
        dataTable.setAutoCreateColumnsFromModel( false );
    }

    /**
     * Requests pages starting at index 0. Each reply holds a count byte, that many 31-byte
     * records, and a two-byte little-endian index of the next page; 0xffff ends the loop.
     */
    private void readHCInNewWay(Hardware hw) throws TransmissionFailedException, ExceptionAlreadyHandledException {
        int SIZE_EACH_BLOCK = 31;
        List<HCInstance> list_hcs = new ArrayList<>();
        byte[] hcBytesBuff = null;
        int nextRequestIndex = 0; // default the start index is 0
        // Remembers every requested index, so a reply that points back to an earlier page fails
        // instead of looping forever.
        Set<Integer> requestedIndexes = new HashSet<>();
        do {
            if (!requestedIndexes.add(Integer.valueOf(nextRequestIndex))) {
                throw invalidHoursCounterReply();
            }
            hcBytesBuff = ((TcpLogo8DataTransfer) fDT).readHoursCounterBlocks(nextRequestIndex);
            // A reply needs at least the two trailing index bytes.
            if (hcBytesBuff == null || hcBytesBuff.length < 2) {
                throw invalidHoursCounterReply();
            }
            // The count is a signed byte, so counts of 128 or more come out negative and are
            // rejected. The bound check ensures that the last record byte, at index blockNum*31,
            // lies inside the reply; for example, 2 records need a length above 62.
            int blockNum = hcBytesBuff[0];
            if (blockNum < 0 || blockNum * SIZE_EACH_BLOCK >= hcBytesBuff.length) {
                throw invalidHoursCounterReply();
            }
            for (int j = 0; j < blockNum; j++) {
                // Record j starts at j*31+1 because byte 0 is the count. The type byte is at +1,
                // the little-endian block number at +2..+3 and the 16-byte name at +4..+19.
                byte blockTypeByte = hcBytesBuff[j * SIZE_EACH_BLOCK + 1];
                int blockNo = (hcBytesBuff[j * SIZE_EACH_BLOCK + 2] & 0xff )
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 3] << 8) & 0xff00);
                // Decoded with the platform default charset, then trim removes leading and
                // trailing characters up to U+0020, including spaces and zero bytes.
                String blockName = new String(hcBytesBuff, j * SIZE_EACH_BLOCK + 4, 16).trim();

                String blockFullName = getBlockFullName(blockTypeByte, blockNo, blockName);
                // Three 32-bit little-endian counters follow at +20, +24 and +28. Each byte is
                // masked so that sign extension cannot spill into the higher bytes; for example,
                // bytes 0x2C, 0x01, 0, 0 give 300.
                int mn = (hcBytesBuff[j * SIZE_EACH_BLOCK + 20] & 0xff )
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 21] << 8) & 0xff00)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 22] << 16) & 0xff0000)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 23] << 24) & 0xff000000);
                int ot = ((hcBytesBuff[j * SIZE_EACH_BLOCK + 24] & 0xff ))
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 25] << 8) & 0xff00)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 26] << 16) & 0xff0000)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 27] << 24) & 0xff000000);
                int mi = (hcBytesBuff[j * SIZE_EACH_BLOCK + 28]  & 0xff )
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 29] << 8) & 0xff00)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 30] << 16) & 0xff0000)
                        + ((hcBytesBuff[j * SIZE_EACH_BLOCK + 31] << 24) & 0xff000000);

                HCInstance instance = new HCInstance();
                instance.setName(blockFullName);
                instance.setMi(mi);
                instance.setMn(mn);
                instance.setOt(ot);
                list_hcs.add(instance);
            }
            // The next index is read from the last two bytes, low byte first: 0x03 then 0x00 gives
            // 3, and 0xFF 0xFF gives 0xffff, which stops the loop.
            nextRequestIndex = ((hcBytesBuff[hcBytesBuff.length - 1] << 8) & 0xff00) + (hcBytesBuff[hcBytesBuff.length - 2] & 0xff);
        } while (nextRequestIndex != 0xffff);

        if (list_hcs.size() == 0)
        {
            String s = Language.getString( "error.hardware.noHoursCounter", "No Operating Hours Counter found" );
            Log.println( s );
            new LogoError( this, s ).display();
            throw new ExceptionAlreadyHandledException();
        }

        // The headers come from the hardware's parameter item table for a new
        // HoursCounterParameter, because no program block is read here; again, at least three
        // items are required.
        ParameterItemList parameterItemsOrg = ((ParameterItemTable)hw.getProperty("parameterItemTable")).getParameterItems(new HoursCounterParameter());
        // only the 3 first parameters of hours counter should be shown
        ParameterItemList parameterItems = new ParameterItemList( parameterItemsOrg.getParameterClass(), 3 );
        for ( int i = 0; i < 3; i++ )
        {
            parameterItems.add( parameterItemsOrg.get( i ) );
        }
        String[] paramNames = new String[parameterItems.size()];
        int index = 0;
        for ( Iterator parameterItemIterator = parameterItems.iterator(); parameterItemIterator.hasNext(); )
        {
            ParameterItem parameterItem = (ParameterItem) parameterItemIterator.next();
            paramNames[index++] = parameterItem.getLocalisedName();
        }

        String columnNames[] = new String[paramNames.length + 1];
        columnNames[0] = Language.getString( "error.util.blockNumber", "BlockNumber" );
        System.arraycopy( paramNames, 0, columnNames, 1, paramNames.length );
        Object datas[][] = new Object[list_hcs.size()][columnNames.length];

        for ( int i = 0; i < list_hcs.size(); i++ )
        {
            HCInstance instance = list_hcs.get(i);

            // The table shows mi, mn, ot in that order, while the record stores them as mn, ot,
            // mi.
            datas[i][0] = instance.getName();

            datas[i][1] = minToHour( instance.getMi() );
            datas[i][2] =  minToHour(instance.getMn());
            datas[i][3] = minToHour( instance.getOt() );
            StringBuffer temp = new StringBuffer();
            temp.append( datas[i][0] )
                    .append( "\t" )
                    .append( datas[i][1] )
                    .append( "\t" )
                    .append( datas[i][2] )
                    .append( "\t" )
                    .append( datas[i][3] );
            Log.println( temp.toString() );
        }

        ExtendedDefaultTableModel tableModel = new ExtendedDefaultTableModel( datas, columnNames );
        tableModel.setProtected( true );

        JTable dataTable = getHoursCounterTable();
        dataTable.setModel( tableModel );
        dataTable.setAutoCreateColumnsFromModel( false );
    }

    /**
     * Shows the transmission error to the user and returns the exception rather than throwing it,
     * so callers write "throw invalidHoursCounterReply()" and the compiler sees that path end.
     */
    private ExceptionAlreadyHandledException invalidHoursCounterReply() {
        String s = Language.getString( "error.com.transmissionError",
                "Transmission failed: %", "invalid response" );
        Log.println( s );
        new LogoError( this, s ).display();
        return new ExceptionAlreadyHandledException();
    }

    /**
     * Uses 'B' for type byte 0 and 'U' for any other, pads the number to three digits, then
     * appends a space and the name. Block 7 named X gives "B007 X", 42 gives "B042", and numbers
     * from 100 up are not padded.
     */
    private String getBlockFullName(byte blockType, int blockNo, String blockName) {
        StringBuilder sb = new StringBuilder();
        sb.append((blockType == 0) ? 'B' : 'U');
        if (blockNo < 10) {
            sb.append("00" + blockNo);
        } else if(blockNo < 100) {
            sb.append("0" + blockNo);
        } else {
            sb.append(blockNo);
        }
        sb.append(" " + blockName);
        return sb.toString();
    }

    /**
     * Holds one decoded counter record: its display name and its three minute counts.
     */
    public class HCInstance {
        private String name;
        private int mi;
        private int mn;
        private int ot;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMi() {
            return mi;
        }

        public void setMi(int mi) {
            this.mi = mi;
        }

        public int getMn() {
            return mn;
        }

        public void setMn(int mn) {
            this.mn = mn;
        }

        public int getOt() {
            return ot;
        }

        public void setOt(int ot) {
            this.ot = ot;
        }
    }


    public boolean functionDisable() {
        return false;
    }

    public boolean functionEnable() {
        return false;
    }
}
