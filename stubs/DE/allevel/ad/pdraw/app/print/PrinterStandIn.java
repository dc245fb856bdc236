package DE.allevel.ad.pdraw.app.print;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * Stands in for a printer, which these machines lack: a print service lookup, registered under
 * META-INF/services, that the JDK's printer job finds as the default printer. It hands on to the
 * JDK's PostScript stream print service, which writes each print job to a new file
 * print-NNN.ps in the folder that the system property printer.dir names (default: the working
 * directory). A file is made only when a job writes to it, so a cancelled job leaves none.
 */
public class PrinterStandIn extends PrintServiceLookup {

    private static final DocFlavor FLAVOR = DocFlavor.SERVICE_FORMATTED.PAGEABLE;

    private PrintService service;

    private synchronized PrintService service() {
        if (service == null) {
            StreamPrintServiceFactory[] factories = StreamPrintServiceFactory
                .lookupStreamPrintServiceFactories(FLAVOR, "application/postscript");
            service = factories.length == 0 ? null : factories[0].getPrintService(new JobFiles());
        }
        return service;
    }

    public PrintService getDefaultPrintService() {
        return service();
    }

    public PrintService[] getPrintServices() {
        PrintService printService = service();
        return printService == null ? new PrintService[0] : new PrintService[] {printService};
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        PrintService printService = service();
        if (printService == null || (flavor != null && !printService.isDocFlavorSupported(flavor))
            || (attributes != null && printService.getUnsupportedAttributes(flavor, attributes) != null)) {
            return new PrintService[0];
        }
        return new PrintService[] {printService};
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    /**
     * The stream the print service writes to: a job's first byte opens a new file, and the flush
     * that ends the job closes it.
     */
    private static class JobFiles extends OutputStream {

        private OutputStream file;

        private OutputStream file() throws IOException {
            if (file == null) {
                File folder = new File(System.getProperty("printer.dir", "."));
                int number = 1;
                File next;
                while ((next = new File(folder, String.format("print-%03d.ps", number))).exists()) {
                    number++;
                }
                file = new FileOutputStream(next);
            }
            return file;
        }

        public synchronized void write(int b) throws IOException {
            file().write(b);
        }

        public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
            file().write(bytes, offset, length);
        }

        /**
         * Unlike the flush contract of OutputStream, which only pushes out buffered bytes and
         * leaves the stream open, this flush closes the current file and clears it, so the next
         * write starts a new print-NNN.ps with the next free number; a flush before any write does
         * nothing.
         */
        public synchronized void flush() throws IOException {
            if (file != null) {
                file.close();
                file = null;
            }
        }
    }
}
