/*
 * Builds a read-only Swing table of the operating hours counter blocks found in the program of a
 * connected controller, with their configured and current values. The constructor runs initialize,
 * which lays out the panel and calls createTable once. createTable opens one connection and checks
 * that the hardware can read function parameters. It then uploads the wiring diagram with the
 * device password temporarily cleared, collects the counter blocks and queries each block's live
 * values before closing the port. Errors already shown to the user surface as
 * ExceptionAlreadyHandledException, and transmission failures become a ProgramException with a
 * localized message.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.ExtendedDefaultTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The table is built during construction, so creating this panel needs a reachable device, and any
 * failure from createTable propagates out of the constructor.
 */
public class HardwareHoursCounterPanel extends DataInputPanel {

    public HardwareHoursCounterPanel() throws ExceptionAlreadyHandledException, ProgramException {
        initialize();
    }

    /**
     * Returns a table with one row per hours counter block in diagram enumeration order; column 0
     * holds the block number string and columns 1 to 3 are headed by the first three parameter
     * items of the first block found.
     */
    private JTable createTable() throws ExceptionAlreadyHandledException, ProgramException {
        JTable result = null;

        DataTransfer dt = null;
        // Byte i read below is written to STARTADRESS + i, so the 31 copied bytes occupy addresses
        // 62464 through 62494.
        final int STARTADRESS = 62464;
        Log.printStartSequence("log.msg.readHardwareHoursCounter", "Reading Operating Hours Counter");

        try {
            // dt is assigned before any check that can throw, so the outer finally closes the port
            // on every later exit path.
            dt = DataTransfer.openConnection(true);
            if (!dt.isTransmissionPossible((JComponent) getParent())) {
                throw new ExceptionAlreadyHandledException();
            }

            Hardware hw = dt.getHardware();
            if (!hw.supports("readFunctionParameter")) {
                String s1 = Language.getString("error.hardware.functionNotSupported", "Operation not supported from %", hw.getLocalizedPath() + hw.getLocalizedName());
                Log.println(s1);
                new LogoError(this, s1, s1).display();
                throw new ExceptionAlreadyHandledException();
            }

            // Copy the 31 counter bytes at 0x03E0 to STARTADRESS
            if (!hw.supports("readHourCounterWithoutCopy")) {
                int[] data = dt.readByteArray(0x03E0, 31);
                for (int i = 0; i < data.length; i++) {
                    dt.writeByte(STARTADRESS + i, data[i]);
                }
            }

            WiringDiagram wd = null;
            // The password is cleared before the upload and set again after it, also when the
            // upload throws.
            try {
                ((Logo) hw).clearPasswordOnLogo(dt);

                if (hw instanceof Logo6)
                    ((Logo6) hw).setNeedmessageInfo(false);
                wd = hw.uploadProgram(dt);

            } catch (ExceptionAlreadyHandledException e) {
                throw e;
            } finally {
                ((Logo) hw).setPasswordOnLogo(dt);
            }

            // Only HoursCounterBlock instances are kept; their list order decides the row order of
            // the table.
            ArrayList blockList = new ArrayList();
            Enumeration allBlocks = wd.getBlocks().elements();
            while (allBlocks.hasMoreElements()) {
                Block b = (Block) allBlocks.nextElement();
                if (b instanceof HoursCounterBlock) {
                    blockList.add(b);
                }
            }

            int nrOfBlocks = blockList.size();
            // With no counter block there is nothing to build headers from, so the user is told
            // and the method exits before index 0 is read below.
            if (nrOfBlocks == 0) {
                String s1 = Language.getString("error.hardware.noHoursCounter", "No Operating Hours Counter found");
                Log.println(s1);
                new LogoError(this, s1).display();
                throw new ExceptionAlreadyHandledException();
            }

            // Only the first three parameter items are kept, matching the three value columns
            // filled for every row.
            ParameterItemList parameterItemsOrg = ((Block) blockList.get(0)).getParameter().getParameterItems();
            ParameterItemList parameterItems = new ParameterItemList(parameterItemsOrg.getParameterClass(), 3);
            for (int i = 0; i < 3; i++) {
                parameterItems.add(parameterItemsOrg.get(i));
            }

            String[] paramNames = new String[parameterItems.size()];
            Iterator parameterItemIterator = parameterItems.iterator();
            int index = 0;
            while (parameterItemIterator.hasNext()) {
                ParameterItem parameterItem = (ParameterItem) parameterItemIterator.next();
                paramNames[index++] = parameterItem.getLocalisedName();
            }

            // One extra leading column for the block number: three parameter names give four
            // columns, with names at indices 1 to 3.
            String[] columnNames = new String[paramNames.length + 1];
            columnNames[0] = Language.getString("error.util.blockNumber", "BlockNumber");
            System.arraycopy(paramNames, 0, columnNames, 1, paramNames.length);

            Object data[][] = new Object[nrOfBlocks][columnNames.length];
            for (int i = 0; i < nrOfBlocks; i++) {
                Block block = (Block) blockList.get(i);
                HoursCounterParameter param = (HoursCounterParameter) block.getParameter();
                int prgLine = ((Logo) hw).getLinkerToHardware().convertToPrgLine(block.getNumber());
                int opcode = block.getOpcode(hw, 0);

                data[i][0] = block.getNumberString();
                // On Logo6, all three values are minute counts formatted by minToHour, and the
                // live ones come from parameter indices 4 and 5. Other hardware shows whole
                // configured hours, for example 150 minutes as "2", and raw strings from indices 1
                // and 2.
                if (hw instanceof Logo6) {
                    data[i][1] = minToHour(param.getMI_Minute());
                    // Integer.valueOf throws NumberFormatException for a non-numeric reply, and
                    // this method does not catch it.
                    int mn = Integer.valueOf(((Logo) hw).uploadFunctionParameter(dt, prgLine, opcode, 4));
                    data[i][2] = minToHour(mn);
                    int ot = Integer.valueOf(((Logo) hw).uploadFunctionParameter(dt, prgLine, opcode, 5));
                    data[i][3] = minToHour(ot);
                } else {
                    data[i][1] = String.valueOf(param.getMI_Minute() / 60);
                    data[i][2] = ((Logo) hw).uploadFunctionParameter(dt, prgLine, opcode, 1);
                    data[i][3] = ((Logo) hw).uploadFunctionParameter(dt, prgLine, opcode, 2);
                }

                StringBuffer temp = new StringBuffer();
                // Each row is also logged as four tab-separated fields in column order.
                temp.append(data[i][0]).append("\t").append(data[i][1]).append("\t").append(data[i][2]).append("\t").append(data[i][3]);
                Log.println(temp.toString());
            }

            ExtendedDefaultTableModel tableModel = new ExtendedDefaultTableModel(data, columnNames);
            tableModel.setProtected(true);
            result = new JTable(tableModel);
            // Column layout is fixed once built, and individual rows cannot be selected.
            result.setRowSelectionAllowed(false);
            result.setAutoCreateColumnsFromModel(false);
        } catch (TransmissionFailedException e) {
            String s1 = Language.getString("error.com.transmissionError", "Transmission failed: %", e.getMessage());
            throw new ProgramException(s1);
        } finally {
            // dt stays null only when openConnection itself threw, leaving no port to close.
            if (dt != null) {
                dt.closePort();
            }
        }
        return result;
    }

    /**
     * Splits minutes into hours and remainder without zero padding: 125 gives "2h5m" and 60 gives
     * "1h0m"; negative input truncates toward zero, so -65 gives "-1h-5m".
     */
    private String minToHour(int min) {
        return new StringBuffer().append(min / 60).append('h').append(min % 60).append('m').toString();
    }

    /**
     * Fixed preferred size for the hosting dialog, independent of the 257 by 186 size set in
     * initialize.
     */
    public Dimension getPreferredSize() {
        return new Dimension(430, 360);
    }

    public String getTitle() {
        return Language.getString("dialog.hardwareHoursCounter.title", "Operating Hours Counter");
    }

    private void handleException(java.lang.Throwable exception) {
    }

    /**
     * Layout errors go to handleException, but exceptions from createTable are declared and reach
     * the constructor's caller. The title doubles as the component name.
     */
    private void initialize() throws ExceptionAlreadyHandledException, ProgramException {
        try {
            setLayout(new java.awt.BorderLayout());
            setSize(257, 186);
        } catch (Throwable exception) {
            handleException(exception);
        }
        setName(getTitle());

        add(new JScrollPane(createTable()), BorderLayout.CENTER);
    }

    /**
     * Standalone launch that opens a real device connection through the constructor, and closing
     * the window ends the JVM.
     */
    public static void main(java.lang.String[] args) {
        try {
            JFrame frame = new JFrame();
            HardwareHoursCounterPanel aHardwareHoursCounterPanel = new HardwareHoursCounterPanel();
            frame.setContentPane(aHardwareHoursCounterPanel);
            frame.setSize(aHardwareHoursCounterPanel.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
            });
            frame.show();
            java.awt.Insets insets = frame.getInsets();
            // After show the insets are known, so the frame grows by them and the content area
            // keeps the panel's own size.
            frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
            exception.printStackTrace(System.out);
        }
    }
}
