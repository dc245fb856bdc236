/*
 * Wraps the Swing file chooser in a modal dialog that it builds once and reuses, and records the
 * user's choice in a field that showDialog returns once the dialog closes. showDialog finds the
 * owner Frame, picks a title, sizes the dialog from the stored dialog size, puts the chooser in
 * the content pane and blocks on show. approveSelection, cancelSelection and a window-closing
 * listener write the return value, and the first two also hide the dialog, which ends the blocking
 * call. FileType filters marked as not visible are left out, and in files-only mode traversable
 * entries are not taken as the selection. Ctrl+F in the dialog toggles a find accessory that is
 * created on first use.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.FileType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Logo extension of <code>JFileChooser</code>. Adds a customizable
 * modal dialog.
 */
public class LogoFileChooser extends JFileChooser {

    protected FindAccessory fFindAccessory;
    /**
     * Passed straight to setSize in showDialog and never given a default here, so setDialogSize
     * must be called before showDialog.
     */
    protected Dimension fDialogSize;
    /**
     * Written by approveSelection, cancelSelection, the window-closing listener and setValue, and
     * read by showDialog after the modal show returns; showDialog does not reset it before
     * showing.
     */
    int returnValue;
    /**
     * Built by createDialog on its first call and returned by every later call; setDialog can
     * replace it.
     */
    private JDialog fDialog;
    private JToolBar fCustomToolBar;


    public LogoFileChooser() {
        super();
    }

    public LogoFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public LogoFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public LogoFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public LogoFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public LogoFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public void addChoosableFileFilter(FileFilter filter)
    {
        // Only FileType filters that report themselves as not visible are dropped, silently; every
        // other filter goes to the superclass.
        if ((filter instanceof FileType) &&

                !((FileType) filter).isVisibleInFileChooser())
            return;

        super.addChoosableFileFilter(filter);
    }

    public void approveSelection() {
        // The superclass notifies the chooser's listeners first; the return value is then recorded
        // before hiding, because hiding is what lets the modal show call in showDialog return and
        // read it.
        super.approveSelection();
        returnValue = JFileChooser.APPROVE_OPTION;
        if (getDialog() != null) {
            getDialog().setVisible(false);
        }
    }

    public void cancelSelection() {
        // Mirrors approveSelection, recording CANCEL_OPTION before the dialog is hidden.
        super.cancelSelection();
        returnValue = JFileChooser.CANCEL_OPTION;
        if (getDialog() != null) {
            getDialog().setVisible(false);
        }
    }

    public JDialog getDialog() {
        return fDialog;
    }

    /**
     *  Gets the accessory lazily.
     */
    protected FindAccessory getFindAccessory() {
        // The accessory is created hidden and is given this chooser, so it appears only after the
        // first Ctrl+F.
        if (fFindAccessory == null) {
            fFindAccessory = new FindAccessory(this);
            fFindAccessory.setVisible(false);
        }
        return fFindAccessory;
    }

    public JDialog createDialog(Frame parent) {
        // Only the first call builds the dialog and binds Ctrl+F; later calls ignore the parent
        // and return the same dialog, so it keeps the owner from the first call.
        if (fDialog == null) {
            fDialog = new JDialog(parent);

            // Ctrl+F toggles the visibility of the find accessory
            ActionListener searchActionListener = new ActionListener() {
                public
                void actionPerformed(ActionEvent ae)
                {
                    // Reads the current visibility and sets the opposite, so each Ctrl+F flips the
                    // accessory between shown and hidden.
                    boolean searchVisible = getFindAccessory().isVisible();
                    getFindAccessory().setVisible(!searchVisible);
                }
            };

            ((JComponent) fDialog.getContentPane()).registerKeyboardAction(
                    searchActionListener,
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

        }
        return fDialog;
    }

    private JToolBar getCustomToolbar() {
        // Built as a vertical toolbar on the first call; later calls return the same instance.
        if (fCustomToolBar == null) {
            fCustomToolBar = new JToolBar(JToolBar.VERTICAL);

        }
        return fCustomToolBar;
    }

    public Dimension getDialogSize() {
        return fDialogSize;
    }

    public int getValue() {
        return returnValue;
    }

    public void setDialog(JDialog newDialog) {
        fDialog = newDialog;
    }

    public void setDialogSize(Dimension newDialogSize) {
        fDialogSize = newDialogSize;
    }

    public void setSelectedFile(File file) {
        // In files-only mode a traversable entry such as a directory is not stored as the
        // selection, so the previous selection stays.
        if(getFileSelectionMode() == JFileChooser.FILES_ONLY && isTraversable(file)) {
            return;
        }

        super.setSelectedFile(file);
    }

    public void setValue(int newValue) {
        returnValue = newValue;
    }

    public int showDialog(Component parent, String approveButtonText) {
        // A non-null button text also switches the chooser to the custom dialog type; null keeps
        // the current text and type.
        if (approveButtonText != null) {
            setApproveButtonText(approveButtonText);
            setDialogType(JFileChooser.CUSTOM_DIALOG);
        }
        // Uses the parent when it is itself a Frame, otherwise its nearest Frame ancestor, which
        // may be null; the Frame class object is looked up once and cached in frameClass.
        Frame window = (parent instanceof Frame) ? (Frame) parent : (Frame) SwingUtilities.getAncestorOfClass(frameClass == null ?
                (frameClass = loadClass("java.awt.Frame")) : frameClass, parent);

        String title = null;
        // An explicitly set title wins; otherwise the UI supplies its default title for the
        // current dialog type.
        if (getDialogTitle() != null) {
            title = getDialogTitle();
        } else {
            title = getUI().getDialogTitle(this);
        }

        JDialog dialog = createDialog(window);
        dialog.setTitle(title);
        dialog.setModal(true);
        dialog.setSize(getDialogSize());

        Container contentPane = dialog.getContentPane();
        // Adding the chooser to the reused dialog moves it there from any earlier container.
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        dialog.setLocationRelativeTo(parent);

        // A new listener is added on each call, so closing the window from its frame records
        // CANCEL_OPTION without going through cancelSelection.
        fDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                returnValue = CANCEL_OPTION;
            }
        });

        // The modal show blocks until the dialog is hidden; dispose then releases its native
        // resources, but fDialog keeps the dialog so the next call can show it again.
        dialog.show();
        dialog.dispose();
        return returnValue;
    }


    private static Class frameClass;

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
