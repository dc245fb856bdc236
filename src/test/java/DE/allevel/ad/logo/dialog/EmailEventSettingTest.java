/*
 * Builds the e-mail event settings page for a diagram on hardware 0x84, fills its table as a user
 * would, and checks what the page keeps, compiles and refuses. Every test must call openPage
 * first: it starts the program, creates the diagram view on the Swing thread, builds the dialog,
 * loads its fields and sets the dialog and table fields that the helpers use. enter writes one row
 * through the cell editors and the shared subject and content fields. refusal runs the page's own
 * check on a side thread and closes any message it raises. find searches the component tree depth
 * first.
 */
package DE.allevel.ad.logo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.comp.ByteLengthRestrictedJTextField;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.EmailEventMappingInfo.EmailEventInfo;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The e-mail event settings of a diagram: a trigger mapped to a subject, a content and receiver
 * groups is kept with the diagram and compiled into the program for a version 8.4 device.
 */
public class EmailEventSettingTest {

    /**
     * These are set only by openPage, so a test that uses them without calling it first gets null.
     */
    private LogoDrawing drawing;
    private Hardware hardware;
    private EmailEventSettingDialog dialog;
    private JTable table;

    /** The settings page of a new diagram for a version 8.4 device, as the settings dialog builds it. */
    private void openPage() throws Exception {
        RunningProgram.start("email-home");
        hardware = HardwareFactory.getInstance().getHardware(0x84);
        // The view is created and given its hardware on the event thread, and invokeAndWait blocks
        // until that is done, so the dialog below is built on a diagram that already has hardware.
        SwingUtilities.invokeAndWait(() -> {
            drawing = (LogoDrawing) Application.getInstance()
                    .createView(new FupEditorInfo().getEditorClassName(), false).getModel();
            drawing.getWiringDiagram().setHardware(hardware);
        });
        // The combo box holds only this hardware, so the dialog sees the same device the diagram
        // was given.
        dialog = new EmailEventSettingDialog(drawing, new JComboBox<>(new Hardware[] { hardware }), hardware);
        dialog.loadFieldContents();
        // The table has to be looked up after loadFieldContents, and the first JTable found depth
        // first is taken as the event table.
        table = find(dialog, JTable.class);
    }

    /** Fills a row as the user does: trigger from the cell's list, groups, then subject and content. */
    private void enter(int row, int trigger, String subject, String content, Integer... groups) {
        // Triggers are taken from the column editor's own combo box, so the index chooses a
        // trigger in the order the user sees; for example, 1 is the second entry.
        JComboBox<?> triggers = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(0)
                .getCellEditor()).getComponent();
        // The row is selected first, because the single subject field and content area written
        // below belong to whichever row is selected.
        table.setRowSelectionInterval(row, row);
        table.setValueAt(triggers.getItemAt(trigger), row, 0);
        // Receiver groups go into column 2 as a Vector of the given 0 or 1 values, eight per row
        // in these tests.
        table.setValueAt(new Vector<>(Arrays.asList(groups)), row, 2);
        find(dialog, ByteLengthRestrictedJTextField.class).setText(subject);
        find(dialog, JTextArea.class).setText(content);
    }

    /** Runs the page's check as OK does; the message it shows, closed at once, or null if it passes. */
    private String refusal() throws Exception {
        // The check runs on its own thread because a refusal opens a modal message that would
        // block this one; the loop polls every 50 ms for a showing window that holds a
        // JOptionPane.
        FutureTask<Boolean> check = new FutureTask<>(dialog::checkFieldContents);
        new Thread(check).start();
        while (!check.isDone()) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
                if (pane != null) {
                    // Disposing the window closes the message, so the check can return, and it
                    // must return false.
                    window.dispose();
                    assertFalse(check.get());
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        // The check finished with no message: null if it passed, or a fixed text if it failed
        // without showing anything.
        return check.get() ? null : "refused without a message";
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
    public void mappingIsKeptWithDiagramAndCompiledIntoProgram() throws Exception {
        openPage();
        // The second system event in the list is Run->Stop (129).
        enter(0, 1, "Pump stopped", "Check the pump", 0, 1, 0, 0, 0, 0, 0, 1);
        // The check must pass before storeFieldContents, which writes the row into the diagram's
        // e-mail event mapping.
        assertTrue(dialog.checkFieldContents());
        dialog.storeFieldContents();

        EmailEventInfo kept = drawing.getWiringDiagram().getEmailEventMapping().getMappingInfo().get(0);
        assertEquals(129, kept.triggerId);
        assertEquals("Pump stopped", kept.emailSubject);
        assertEquals("Check the pump", kept.emailContent);

        // Compiled as for the download, then read back as after an upload.
        ((Logo) hardware).getChecksum(drawing.getWiringDiagram());
        // The diagram compiled by getChecksum is turned back into a new diagram, so the mapping
        // below comes from the compiled program, not from the dialog.
        WiringDiagram uploaded = hardware.getCompilerFromHardware().compile(hardware);
        Vector<EmailEventInfo> compiled = uploaded.getEmailEventMapping().getMappingInfo();
        assertEquals(1, compiled.size());
        assertEquals(129, compiled.get(0).triggerId);
        assertEquals("Pump stopped", compiled.get(0).emailSubject);
        assertEquals("Check the pump", compiled.get(0).emailContent);
        // The eight receiver group entries must come back in the order they were entered.
        assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0, 1), compiled.get(0).getReceiverGroup());
    }

    @Test
    public void subjectIsLimitedTo127BytesAsTyped() throws Exception {
        openPage();
        table.setRowSelectionInterval(0, 0);
        ByteLengthRestrictedJTextField subject = find(dialog, ByteLengthRestrictedJTextField.class);
        // 124 one-byte characters leave room for 3 more bytes under the limit of 127.
        subject.setText("x".repeat(124));
        // With the caret at the end, the keys typed below append to the text instead of inserting
        // before it.
        subject.setCaretPosition(124);
        // Keys reach only a field on the screen.
        JFrame frame = new JFrame();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Adding the dialog to a frame and showing it happens on the event thread together
                // with the typing, so the keys reach a field that is on the screen.
                frame.add(dialog);
                frame.pack();
                frame.setVisible(true);
                type(subject, '\u20ac'); // three bytes in UTF-8: 127 in all
                type(subject, 'a');
            });
        } finally {
            frame.dispose();
        }
        // The euro sign filled the field to exactly 127 bytes, so the 'a' (byte 128) was dropped.
        assertEquals("x".repeat(124) + "\u20ac", subject.getText());
    }

    private static void type(JTextField field, char key) {
        // A KEY_TYPED event carries only the character, and its key code must be VK_UNDEFINED.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, key));
    }

    @Test
    public void checkRefusesRepeatedTriggerLoneDotLineAndLongContent() throws Exception {
        openPage();
        enter(0, 1, "Pump stopped", "Check the pump", 1, 0, 0, 0, 0, 0, 0, 0);
        // Row 2 repeats trigger 1 from row 1, and the message counts rows from 1, so it names row
        // 2.
        enter(1, 1, "Again", "Run->Stop once more", 1, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("Existing email event information, please check row 2", refusal());

        // A line that holds only a dot is refused wherever it appears in the content, here between
        // two ordinary lines.
        enter(1, 2, "Started", "Started\n.\nby hand", 1, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("There are illegal characters, please check row 2", refusal());

        // 510 bytes and a line break, which is sent as CR LF: 512 bytes.
        enter(1, 2, "Started", "x".repeat(510) + "\n", 1, 0, 0, 0, 0, 0, 0, 0);
        // The message states 511 bytes as the limit, and the 512 bytes counted after the line
        // break are over it.
        assertEquals("The email content exceeds the maximum width(511 Bytes), please check row 2", refusal());

        // 511 bytes with no line break is exactly at the limit and passes, so refusal returns
        // null.
        enter(1, 2, "Started", "x".repeat(511), 1, 0, 0, 0, 0, 0, 0, 0);
        assertNull(refusal());
    }
}
