/*
 * Tests printing a new two-block diagram. The first test points printing at a fresh temp folder
 * and drives the Page setup and Print dialogs with clicks queued through answer. A cancelled print
 * must leave the folder empty, and a confirmed print must write a file with one page marker per
 * page of the book. The second test checks that a zoom box entry that is not a number leaves the
 * drawing's print zoom unchanged. All GUI work runs inside onEdt.
 */
package DE.allevel.ad.pdraw.app.print;

import static DE.allevel.ad.logo.app.RunningProgram.click;
import static DE.allevel.ad.logo.app.RunningProgram.dialog;
import static DE.allevel.ad.logo.app.RunningProgram.find;
import static DE.allevel.ad.logo.app.RunningProgram.meanwhile;
import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.dialog.PrintOptionsPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Page setup (portrait, where a new diagram is landscape) and printing through the JDK's dialogs,
 * as File > Page setup and File > Print run them, onto the printer stand-in. Needs a display.
 */
public class LogoPrinterTest {

    @Test(timeout = 30000)
    public void pageSetupIsPrintedAndCancelPrintsNothing() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        // The assertions below read printed output from this fresh folder, so its listing stays
        // empty until a print is confirmed.
        System.setProperty("printer.dir", folder.getPath());
        RunningProgram.start("print-home");
        Application app = Application.getInstance();
        onEdt(() -> {
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            app.addDocument(view);
            LogoComfort editor = (LogoComfort) view.getEditor();
            insert(editor, "InputBlock", 100, 100);
            insert(editor, "OutputBlock", 300, 100);

            // The clicks are queued first because meanwhile has to run them while the next call is
            // still inside the dialog.
            answer("Page Setup", "Portrait", "OK");
            editor.getActionManager().invokeAction(
                    editor.getActionManager().getActionFactory().getAction("SetupPageAction"));
            assertEquals(PageFormat.PORTRAIT, ((LogoDrawing) editor.drawing()).getPageFormat().getOrientation());

            LogoPrinter printer = new LogoPrinter(editor);
            answer("Print", "Cancel");
            printer.print();
            // An empty array means the cancelled job created no file at all.
            assertArrayEquals(new String[0], folder.list());

            answer("Print", "Print");
            printer.print();
            LogoPrintBook book = printer.getBook();
            assertEquals(PageFormat.PORTRAIT, book.getPageFormat(0).getOrientation());
            // ISO-8859-1 maps each byte to one char, so any PostScript byte decodes without loss.
            String printed = new String(Files.readAllBytes(new File(folder, "print-001.ps").toPath()), StandardCharsets.ISO_8859_1);
            // split drops only trailing empty strings, so n markers followed by page text give n +
            // 1 pieces; for example, two pages give three pieces, minus one is 2.
            assertEquals(book.getNumberOfPages(), printed.split("%%Page: ").length - 1);
        });
    }

    /** Text that is not a number in the print scope dialog's zoom box keeps the diagram's print zoom. */
    @Test(timeout = 30000)
    public void zoomTextThatIsNotANumberKeepsThePrintZoom() throws Exception {
        RunningProgram.start("print-home");
        onEdt(() -> {
            View view = Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
            LogoDrawing drawing = (LogoDrawing) ((LogoComfort) view.getEditor()).drawing();
            double zoom = drawing.getPrintZoom();
            PrintOptionsPanel panel = new PrintOptionsPanel(drawing, false);
            panel.loadFieldContents();
            // The panel's first combo box is the zoom box.
            find(panel, JComboBox.class, null).setSelectedItem("abc");
            panel.storeFieldContents();
            // A delta of 0 demands the exact old zoom, not just a close one.
            assertEquals(zoom, drawing.getPrintZoom(), 0);
        });
    }

    /** What the block palette tool does on a click into free space. */
    private static void insert(LogoComfort editor, String blockClass, int x, int y) throws Exception {
        // The block is created against the drawing's wiring diagram but not inserted; the action
        // inserts it.
        Block block = Block.createInstanceForName(blockClass, ((LogoDrawing) editor.drawing()).getWiringDiagram());
        InsertBlockAction action = (InsertBlockAction) editor.getActionManager().getActionFactory()
                .getAction("InsertBlockAction");
        // The figure carries the click point that the action places the block at.
        action.setBlockFigure(new BlockFigure(block, new Point(x, y)));
        editor.getActionManager().invokeAction(action);
    }

    /** Clicks the buttons, in turn, of the dialog with the title once it shows. */
    private static void answer(String title, String... buttons) {
        // The loop runs through meanwhile and not inline, so the caller can go on to open the
        // dialog that these clicks answer.
        meanwhile(() -> {
            Window window = dialog(title);
            for (String text : buttons) {
                click(window, text);
            }
        });
    }
}
