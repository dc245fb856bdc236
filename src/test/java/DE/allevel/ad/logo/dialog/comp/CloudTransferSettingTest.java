/*
 * Exercises the cloud data transfer pages of the 84 panel and the earlier panel without putting
 * them on screen. Rows are added through the page's own "Add" action and filled cell by cell; then
 * LogoTable2CSVUtils writes them to a temporary CSV and reads them back into the emptied table.
 * describe turns the records into one string, so a round trip is checked by comparing strings
 * before and after. importError feeds a single hand-written row, and refusal runs the page's check
 * on a side thread and collects the message it raises. The user home is prepared fresh once for
 * the class.
 */
package DE.allevel.ad.logo.dialog.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.ICloud;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord84;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cloud data transfer settings: records entered in the table are exported to a CSV file and
 * imported back as the page's Export and Import buttons do; the cloud connection page is found
 * as a service.
 */
public class CloudTransferSettingTest {

    /**
     * Nine columns, matching the nine values of a row in the 84 table, are written above every row
     * fed to importError.
     */
    private static final String HEADER_84 = "Name,Range,Type,Address,Length,At Frequency,Period(s),On Changed,Writable";

    @BeforeClass
    public static void userFolder() throws Exception {
        RunningProgram.freshUserHome("cloud-home");
    }

    /** Adds the rows with the page's "+" button and types the values into their cells. */
    private static void enter(ActionListener page, JTable table, Object[]... rows) {
        // Each pass adds one row with the page's action and then sets its cells by column, so rows
        // land at 0, 1 and so on only while the table starts empty.
        for (int row = 0; row < rows.length; row++) {
            page.actionPerformed(new ActionEvent(page, ActionEvent.ACTION_PERFORMED, "Add"));
            for (int column = 0; column < rows[row].length; column++) {
                table.setValueAt(rows[row][column], row, column);
            }
        }
    }

    /** Export, then Import into the emptied table, as the page's buttons do. */
    private static void exportAndImport(JTable table, IndexedJTablePanel records) throws Exception {
        File csv = File.createTempFile("cloud-data-transfer", ".csv");
        // Every temporary CSV is removed when the JVM exits, so repeated runs leave no files
        // behind.
        csv.deleteOnExit();
        LogoTable2CSVUtils.exportToCSVFile(table, csv);
        // The table is cleared first, so after the import it holds only what came from the file.
        records.clearData();
        LogoTable2CSVUtils.importToTable(table, csv, records);
    }

    private static String describe(List<? extends CloudConfigurationDataRecord> records) {
        // Only 84 records have a name; for the others the name part is empty, which is why the
        // expected string for earlier devices starts with a space.
        return records.stream().map(r -> (r instanceof CloudConfigurationDataRecord84 ? ((CloudConfigurationDataRecord84) r).getName() : "")
                + " " + r.getRange() + " " + r.getDataType() + " " + r.getAddress() + " " + r.getLength() + " "
                + r.getPeriod() + " " + r.getFlag()).collect(Collectors.joining("; "));
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return (T) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordsExportedAndImportedComeBackTheSame() throws Exception {
        CloudTransferSetting84Panel page = new CloudTransferSetting84Panel("Socket", "", "");
        CloudTransferSetting84Panel.CloudDataTransferJTablePanel records = find(page,
                CloudTransferSetting84Panel.CloudDataTransferJTablePanel.class);
        JTable table = records.getfTable();
        enter(page, table,
                new Object[] { "tank_level", "V", "Word", 10, 2, true, 60, false, true },
                new Object[] { "pump-on", "VX", "Bit", 5, 3, false, 5, true, false });
        String entered = describe(records.getCloudConfigurationDataRecords());

        exportAndImport(table, records);

        // Range, type and flag appear as the record's numbers rather than the table's texts: V
        // gives 6 and VX 7, Word gives 2 and Bit 0, and the three check boxes end up as one flag,
        // 11 and 6 here.
        assertEquals("tank_level 6 2 10 2 60 11; pump-on 7 0 5 3 5 6", entered);
        assertEquals(entered, describe(records.getCloudConfigurationDataRecords()));
    }

    @Test
    public void recordsOfEarlierDevicesComeBackTheSame() throws Exception {
        CloudTransferSettingPanel page = new CloudTransferSettingPanel("Socket", "", "");
        CloudTransferSettingPanel.CloudDataTransferJTablePanel records = find(page,
                CloudTransferSettingPanel.CloudDataTransferJTablePanel.class);
        JTable table = records.getfTable();
        enter(page, table, new Object[] { "VW", 10, "Word", 2, true, 60, false, true });
        String entered = describe(records.getCloudConfigurationDataRecords());

        exportAndImport(table, records);

        // The earlier table has no name column, so the row starts at the range; VW with Word gives
        // 132 and 4, while address, length, period and flag read as in the 84 case.
        assertEquals(" 132 4 10 2 60 11", entered);
        assertEquals(entered, describe(records.getCloudConfigurationDataRecords()));
    }

    @Test
    public void importRefusesRowsTheTableWouldNotTake() throws Exception {
        CloudTransferSetting84Panel page = new CloudTransferSetting84Panel("Socket", "", "");
        CloudTransferSetting84Panel.CloudDataTransferJTablePanel records = find(page,
                CloudTransferSetting84Panel.CloudDataTransferJTablePanel.class);
        JTable table = records.getfTable();
        // V holds 851 bytes; the refused value is named in the message.
        assertEquals(": 900", importError(table, records, "level,V,Byte,900,1,true,5,false,false"));
        // Address 10 plus length 850 runs past 851 bytes, while 10 plus 841 is exactly 851 and is
        // taken in the last line.
        assertEquals(": 850", importError(table, records, "level,V,Byte,10,850,true,5,false,false"));
        // A name with a space in it is refused, while names with an underscore or a hyphen pass in
        // the round-trip test.
        assertEquals(": tank level", importError(table, records, "tank level,V,Byte,10,1,true,5,false,false"));
        assertEquals(": yes", importError(table, records, "level,V,Byte,10,1,yes,5,false,false"));
        assertEquals(": 0", importError(table, records, "level,V,Byte,10,1,true,0,false,false"));
        assertEquals(": Float", importError(table, records, "level,V,Float,10,1,true,5,false,false"));
        // A row with eight fields instead of nine is refused with a message of a single space,
        // naming no value.
        assertEquals(" ", importError(table, records, "level,V,Byte,10,1,true,5,false"));
        assertNull(importError(table, records, "level,V,Byte,10,841,true,5,false,false"));
    }

    /**
     * This returns the exception's message, or null if the row was imported; every exception is
     * caught, not only the import's own.
     */
    private static String importError(JTable table, IndexedJTablePanel records, String row) throws Exception {
        File csv = File.createTempFile("cloud-data-transfer", ".csv");
        csv.deleteOnExit();
        // The header and one row are written as UTF-8, and the table is cleared before each
        // import, so calls do not affect one another.
        Files.write(csv.toPath(), (HEADER_84 + "\n" + row).getBytes(StandardCharsets.UTF_8));
        records.clearData();
        try {
            LogoTable2CSVUtils.importToTable(table, csv, records);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void cloudConnectionPageIsFoundAsService() throws Exception {
        // The first registered ICloud is taken, and get throws if none is registered, which fails
        // the test.
        ICloud cloud = ServiceLoader.load(ICloud.class).findFirst().get();
        // Three parameters are required: the page is built from them, and the two-parameter call
        // below throws with a fixed message.
        cloud.setParameter("Socket", "localhost", "255.255.255.0");
        DataInputPanel page = cloud.getCloudSettingPanel();
        assertEquals("Cloud Connection Settings", page.toString());
        try {
            cloud.setParameter("Socket", "localhost");
            fail();
        } catch (Exception e) {
            assertEquals("Incorrect number of parameters", e.getMessage());
        }
    }

    @Test
    public void writeAndExportRefuseRecordsOverTheDeviceLimit() throws Exception {
        // The program is started here, after freshUserHome, before the page is built, because this
        // test runs the page's check.
        RunningProgram.start();
        CloudTransferSetting84Panel page = new CloudTransferSetting84Panel("Socket", "", "");
        CloudTransferSetting84Panel.CloudDataTransferJTablePanel records = find(page,
                CloudTransferSetting84Panel.CloudDataTransferJTablePanel.class);
        JTable table = records.getfTable();
        // 40 double words are the 160 bytes a device sends; one more is refused.
        enter(page, table, new Object[] { "total", "V", "DWord", 0, 40, true, 5, false, false });
        assertNull(refusal(page));
        // A length of 41 makes 164 bytes, and the message reports them as 164 bytes and 0 bits.
        table.setValueAt(41, 0, 4);
        assertEquals("The length of total records must be less than 160 bytes. The current length is 164 bytes 0 bit(s).",
                refusal(page));

        // In the array format the lengths count too: 160 bits pass, 161 do not.
        Enumeration<AbstractButton> formats = ((DefaultButtonModel) find(page, JRadioButton.class).getModel())
                .getGroup().getElements();
        // The first radio button of the group is skipped and the second is selected as the array
        // format.
        formats.nextElement();
        formats.nextElement().setSelected(true);
        // With type Bit the length counts in bits: 160 passes, and 161 is refused with a different
        // message from the byte check above.
        table.setValueAt("Bit", 0, 2);
        table.setValueAt(160, 0, 4);
        assertNull(refusal(page));
        table.setValueAt(161, 0, 4);
        assertEquals("The total length of all the cloud data should not exceed 160. The current length is 161",
                refusal(page));
    }

    /** Runs the page's check as Write and Export do; the message it shows, closed at once, or null if it passes. */
    private static String refusal(CloudTransferSetting84Panel page) throws Exception {
        // This works the same way as the refusal helper of the settings dialog: the check runs on
        // a side thread, any message window found within 50 ms polls is closed, and the check must
        // then report false.
        FutureTask<Boolean> check = new FutureTask<>(page::checkFieldContents);
        new Thread(check).start();
        while (!check.isDone()) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
                if (pane != null) {
                    window.dispose();
                    assertFalse(check.get());
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        return check.get() ? null : "refused without a message";
    }
}
