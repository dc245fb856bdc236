package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * This class is an extension of the JFileChooser, which adds some
 * additional behaviour, to this class.
 */
public class LogoFileChooser extends JFileChooser {
	
	/**
	 * The find accessory, that can be toggled by the user with Ctrl+F.
	 */
	protected FindAccessory fFindAccessory;
	
	protected Dimension 		fDialogSize;
	
	private int returnValue;
	
	private JDialog fDialog;

	/**
	 * Construct a LogoFileChooser object.
	 */
	public LogoFileChooser() {

		super();
	}

	/**
	 * Construct a LogoFileChooser object.
	 * @param currentDirectory The directory where the JFileChooser will start
	 */
	public LogoFileChooser(File currentDirectory) {

		super(currentDirectory);
	}
	
	/**
	 * Construct a LogoFileChooser object.
	 * @param currentDirectory The directory where the JFileChooser will start
	 * @param fsv
	 */
	public LogoFileChooser(File currentDirectory, FileSystemView fsv) {

		super(currentDirectory, fsv);
	}
	
	/**
	 * Construct a LogoFileChooser object.
	 * @param currentDirectoryPath The directory where the JFileChooser will start
	 */
	public LogoFileChooser(String currentDirectoryPath) {

		super(currentDirectoryPath);
	}

	/**
	 * Construct a LogoFileChooser object.
	 * @param currentDirectoryPath The directory where the JFileChooser will start
	 * @param fsv
	 */
	public LogoFileChooser(String currentDirectoryPath, FileSystemView fsv) {

		super(currentDirectoryPath, fsv);
	}
	/**
	 * @param fsv
	 */
	public LogoFileChooser(FileSystemView fsv) {

		super(fsv);
	}

	
	/*(non-Javadoc)
	 * Only show those Filters that are setted to be selectable in the
	 * FileChooser
	 * @see javax.swing.JFileChooser#addChoosableFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public void addChoosableFileFilter(FileFilter filter) {
		// Only FileType filters can be hidden. Any other filter is always added.
		if (filter instanceof FileType && !((FileType)filter).isVisibleInFileChooser())
			return; // Do not add file filters, which should not be shown to the user.
		super.addChoosableFileFilter(filter);
	}
	
	/*
	 * hide the Dialog on button press
	 * (non-Javadoc)
	 * @see javax.swing.JFileChooser#approveSelection()
	 */
	public void approveSelection() {
		// The superclass fires its approve action first. Hiding the modal dialog then lets show()
		// in showDialog return with APPROVE_OPTION.
		super.approveSelection();
		this.returnValue = JFileChooser.APPROVE_OPTION;
		if (getDialog() != null)
			getDialog().setVisible(false);		
	}
	
	/*
	 * hide the dialog on button press
	 * (non-Javadoc)
	 * @see javax.swing.JFileChooser#cancelSelection()
	 */
	public void cancelSelection() {
		super.cancelSelection();
		this.returnValue = JFileChooser.CANCEL_OPTION;
		if (getDialog() != null)
			getDialog().setVisible(false);
	}
	
	/**
	 * @return the dialog of this LogoFileChooser, or null if none has
	 * been created or set yet.
	 */
	public JDialog getDialog() {
		return fDialog;
	}

	/**
	 * @return the find accessory of this file chooser, created hidden
	 * on first use
	 */
	protected FindAccessory getFindAccessory() {

		if (fFindAccessory == null) {
			fFindAccessory		= new FindAccessory(this);
			fFindAccessory.setVisible(false);
		}
		return fFindAccessory;	
	}

    /* (non-Javadoc)
     * 
     * Create the FileChoosers dialog. The dialog is created only once,
     * so that the keyboard action is registered only once.
     * @see javax.swing.JFileChooser#createDialog(java.awt.Frame)
     */
	public JDialog createDialog(Frame parent) {

		// The dialog and its Ctrl+F binding are created only on the first call. Later calls ignore
		// parent and return the same dialog.
		if (fDialog == null) {
			fDialog				= new JDialog(parent);

			// Ctrl+F toggles the visibility of the find accessory
			ActionListener searchActionListener		= new ActionListener() {
						
				
				public void actionPerformed(ActionEvent ae) {
			
					boolean searchVisible	= getFindAccessory().isVisible();
					getFindAccessory().setVisible(!searchVisible);
				}
			};
			
			((JComponent)fDialog.getContentPane()).registerKeyboardAction(searchActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		
		return fDialog;		
	}

	/**
	 * @return the return value of the LogoFileChooser, as set by the last
	 * approve, cancel or close of the dialog, or by setValue.
	 */
	public int getValue() {
	    return returnValue;
	}
	
	/**
	 * Sets the dialog of the LogoFileChooser to a new value.
	 * @param dialog the new LogoFileChooser dialog
	 */
	public void setDialog(JDialog dialog) {
	 	fDialog = dialog;	
	}

	/* (non-Javadoc)
	 * Directories are not selected while only files may be chosen.
	 * @see javax.swing.JFileChooser#setSelectedFile(java.io.File)
	 */
	public void setSelectedFile(File file) {
		// In FILES_ONLY mode a traversable entry, such as a directory, is ignored, so the current
		// file name is kept.
		if ((getFileSelectionMode() == FILES_ONLY) && isTraversable(file)) {
			return;
		}
		super.setSelectedFile(file);
	}
	
	/**
	 * Sets the return value of the LogoFileChooser, overwriting the value
	 * set by the dialog.
	 */
	public void setValue(int value) {
		returnValue = value;
	}


	/* (non-Javadoc)
	 * @see javax.swing.JFileChooser#showDialog(java.awt.Component, java.lang.String)
	 */
	public int showDialog(Component parent, String approveButtonText) {

		if (approveButtonText != null) {
			setApproveButtonText(approveButtonText);
			setDialogType(JFileChooser.CUSTOM_DIALOG);
		}
		
		Frame frame = parent instanceof Frame ? (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
		String title = null;
		if (getDialogTitle() != null) {
			title = getDialogTitle();
		} else {
			title = getUI().getDialogTitle(this);
			// The "Save As" flag is consumed here, so only the next untitled Save dialog gets that
			// title.
			if (title.equals("Save") && Application.getInstance().isSaveAs()) {
				title = "Save As";
				Application.getInstance().setSaveAs(false);	
			}
		}
		// createDialog returns fDialog, so dialog and fDialog are the same object below.
		JDialog dialog = createDialog(frame);
		dialog.setTitle(title);
		dialog.setModal(true);

		// Size the dialog slightly larger than the file chooser
	    Dimension size = getPreferredSize();
	    // The dialog is 20 pixels wider and higher than the chooser, for example 500x326 becomes
	    // 520x346.
	    size.width = size.width + 20;
		size.height = size.height + 20;
	    dialog.setSize(size);
	    
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);

		dialog.setLocationRelativeTo(parent);
		fDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Closing the window counts as cancel.
				returnValue = JFileChooser.CANCEL_OPTION;
			}	
		});
		
		// Makes Enter activate the approve button, if one is found.
		JButton approvalButton = getApprovalButton(this);
		if (approvalButton != null)
			fDialog.getRootPane().setDefaultButton(approvalButton);
		
		// show() blocks because the dialog is modal. returnValue has been set by approve, cancel
		// or close by the time it returns.
		dialog.show();
		dialog.dispose();

		return returnValue;
	}
	
	/**
	 * Search the button, that is responsible to get a filename out
	 * of one of the user inputs.
	 * @param parent The container which is searched recursively for the
	 * button showing the approve button text
	 * @return a reference to the approvalButton, that is responsible
	 * to deliver a filename, or null if none was found
	 */
	private JButton getApprovalButton(Container parent) {

		// Depth-first search. The first JButton whose text equals the UI's approve text wins.
		Component[] comps = parent.getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JButton) {
				String text		= ((JButton) comps[i]).getText();

				if (text != null && text.equals(getUI().getApproveButtonText(this))) {
					return (JButton) comps[i];					
				}
			}

			if (comps[i] instanceof Container) {
				JButton button	= getApprovalButton((Container) comps[i]);
				if (button != null) {
					return button;
				}
			}
		}

		return null;
	}

	public void addFileFilterChangeListener(final View view) {
		this.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) {
				if (pe.getPropertyName().equals("fileFilterChanged")) {
					// Choosing the "bin" filter preselects a fixed, localised file name.
					if (pe.getNewValue() instanceof FileType && ((FileType) pe.getNewValue()).getExtension().toLowerCase().equals("bin")) {
						File file = new File(Language.getString("bin.fileName", "LOGO_UP"));
						((LogoFileChooser)pe.getSource()).setSelectedFile(file);
					} else {
						File file = view.getModel().getFile();
						// Strips the extension from the model's file, for example /proj/plan.lsc
						// becomes /proj/plan. The last dot in the whole path lies in the name,
						// because the name contains a dot.
						if (file.getName().indexOf(".") != -1)
							file = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")));
						((LogoFileChooser)pe.getSource()).setSelectedFile(file);
					}
				}
			}
		});
	}

}
