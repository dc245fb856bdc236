/*
 * Searches the chooser's current directory tree on a background thread and shows the matching
 * files in a list. The list model and all labels are updated only on the event thread, through
 * invokeLater. The worker and the event thread share the volatile stop flag and fSearchThread. The
 * find button and the Enter key toggle between startSearch and stopSearch, depending on whether
 * fSearchThread is set. The walk ends at the next file check once the flag is raised, whether by
 * the button or by hiding the panel.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Search panel shown beside a file chooser. It searches the chooser's current directory and its
 * subdirectories for files whose name contains the entered text; selecting a found file selects
 * it in the chooser. The search runs in its own thread and stops when the panel is hidden.
 */
public class FindAccessory extends JPanel implements FindFilterFactory, FindProgressCallback, Runnable {

    protected JFileChooser fChooser;
    protected JTextField fNameField = new JTextField(12);
    protected JButton fFindButton = new JButton();
    protected JLabel fStatusLabel = new JLabel(" ");
    /**
     * Filled only from runnables queued with invokeLater, so the search thread never touches the
     * list model directly.
     */
    protected DefaultListModel fFoundFiles = new DefaultListModel();
    protected JList fFoundList = new JList(fFoundFiles);

    /** The running search, or null. */
    protected Thread fSearchThread;
    /**
     * Raised by stopSearch and read by the search thread before each file; volatile, so the worker
     * sees the change without locking.
     */
    protected volatile boolean fStopRequested;

    public FindAccessory(JFileChooser chooser) {
        fChooser = chooser;
        setLayout(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        setPreferredSize(new Dimension(200, 250));

        JPanel top = new JPanel(new BorderLayout(4, 0));
        top.add(new JLabel(Language.getString("filechooser.find.name", "Name:")), BorderLayout.WEST);
        top.add(fNameField, BorderLayout.CENTER);
        top.add(fFindButton, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(fFoundList), BorderLayout.CENTER);
        add(fStatusLabel, BorderLayout.SOUTH);
        // Starts idle: the button reads Find and the name field is editable.
        setSearching(false);

        // Shared by the button and by Enter in the name field. While a search thread exists, this
        // requests a stop; otherwise it starts a new search.
        ActionListener findListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fSearchThread != null)
                    stopSearch();
                else
                    startSearch();
            }
        };
        fFindButton.addActionListener(findListener);
        fNameField.addActionListener(findListener);
        fFoundList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Moving to the found file's parent folder first lets the chooser show and select
                // a file that lies in a subdirectory.
                File file = (File) fFoundList.getSelectedValue();
                if (file != null) {
                    fChooser.setCurrentDirectory(file.getParentFile());
                    fChooser.setSelectedFile(file);
                }
            }
        });
        chooser.setAccessory(this);
    }

    /**
     * Hiding the panel also stops a running search.
     */
    public void setVisible(boolean visible) {
        // Stops the search before hiding, so the worker does not keep walking the disk while the
        // panel is invisible.
        if (!visible)
            stopSearch();
        super.setVisible(visible);
        // Revalidates so the chooser lays itself out again for the changed accessory.
        if (fChooser != null)
            fChooser.revalidate();
    }

    protected synchronized void startSearch() {
        // Old results are cleared and the stop flag reset before the thread starts; otherwise a
        // stop left over from the last search would end the new one at once.
        fFoundFiles.clear();
        fStopRequested = false;
        setSearching(true);
        fSearchThread = new Thread(this, "FindAccessory");
        fSearchThread.start();
    }

    protected synchronized void stopSearch() {
        // Only raises the flag. The thread ends at its next check, and fSearchThread is cleared
        // later on the event thread.
        fStopRequested = true;
    }

    public void run() {
        // The filter captures the name text as it is when the search starts.
        FindFilter filter = createFindFilter();
        File directory = fChooser.getCurrentDirectory();
        if (directory != null)
            search(directory, filter);
        // Queued after every earlier addElement runnable, so the count shown in the status label
        // includes every file found.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSearchThread = null;
                setSearching(false);
                fStatusLabel.setText(fFoundFiles.getSize() + " "
                        + Language.getString("filechooser.find.found", "found"));
            }
        });
    }

    /**
     * Walks the directory tree depth first. Returns false once the search is to stop.
     */
    protected boolean search(File directory, FindFilter filter) {
        // listFiles gives null for a folder that cannot be listed; that folder is skipped and the
        // search goes on with its siblings.
        File[] files = directory.listFiles();
        if (files == null)
            return true;
        for (int i = 0; i < files.length; i++) {
            if (fStopRequested)
                return false;
            final File file = files[i];
            // The filter also reports progress, so a requested stop makes it reject the file as
            // well.
            if (filter.accept(file, this)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fFoundFiles.addElement(file);
                    }
                });
            }
            // Directories are tested themselves and then searched. A false from the nested call is
            // passed upward, ending the whole walk.
            if (file.isDirectory() && !search(file, filter))
                return false;
        }
        return true;
    }

    /**
     * The filter accepts files whose name contains the entered text, ignoring case.
     */
    public FindFilter createFindFilter() {
        // Trimmed and lowercased once here, so matching ignores case. For example, the text "txt"
        // matches "Report.TXT".
        final String text = fNameField.getText().trim().toLowerCase();
        return new FindFilter() {
            public boolean accept(File pathname, FindProgressCallback progressCallback) {
                // Progress is reported first, with 0 and the file length as bounds; when a stop
                // has been requested, the file is rejected before its name is examined.
                if (!progressCallback.reportProgress(this, pathname, 0, pathname.length()))
                    return false;
                // Only regular files can match; directories are never listed as results, although
                // search still descends into them.
                return pathname.isFile() && pathname.getName().toLowerCase().indexOf(text) >= 0;
            }
        };
    }

    /**
     * Shows the examined file and tells the filter whether to go on.
     */
    public boolean reportProgress(FindFilter filter, final File pathname, long bytesRead, long bytesMax) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Skipped once the final runnable has cleared fSearchThread, so no file name is
                // shown in place of the result count.
                if (fSearchThread != null)
                    fStatusLabel.setText(pathname.getName());
            }
        });
        // This return value is what lets the filter stop the search.
        return !fStopRequested;
    }

    protected void setSearching(boolean searching) {
        // While searching, the button offers Stop and the name field is locked, so the text cannot
        // change under a running search.
        fFindButton.setText(searching ? Language.getString("filechooser.find.stop", "Stop")
                : Language.getString("filechooser.find.find", "Find"));
        fNameField.setEnabled(!searching);
    }
}
