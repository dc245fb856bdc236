/*
 * Wizard step in which the user types or browses for a directory holding updates, and which writes
 * that path back to the panel model. The constructor builds the layout through lazily created
 * component getters, then fills the text field from the model's last directory. The "..." button
 * opens a directory chooser dialog, and a confirmed selection overwrites the field.
 * checkFieldContents rejects an empty or nonexistent path before storeFieldContents copies the
 * text into the model, and handleProcessException gives one kind of IO error its own message.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.dialog.DirectoryChooserPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dialog;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SelectUpdateDirectoryPanel extends WizardInputPanel {
	private JButton ivjbChooseDirecory = null;
	private JLabel ivjlblDirectory = null;
	private JTextField ivjtfDirectoryName = null;
	
	/**
	 * Only events from the choose button trigger the chooser; any other source is ignored.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == SelectUpdateDirectoryPanel.this.getbChooseDirecory()) runChooseDirectoryAction();
		};
	};
	
	IvjEventHandler	ivjEventHandler = new IvjEventHandler();
	protected String lastDirectory;
	
	/**
	 * The layout is built first, then the field is filled, which requires the model to be a
	 * SelectUpdateDirectoryModel.
	 */
	public SelectUpdateDirectoryPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
		initializeFieldContents();
	}
	
	public void bChooseDirecory_ActionEvents() {
		Dialog wizardDlg;
		DirectoryChooserPanel directoryChooserPanel;
		SplittedDlg dialog;
		File selection;
		
		
		// The nearest enclosing JDialog, normally the wizard window, becomes the owner of the
		// chooser dialog.
		wizardDlg = (Dialog) SwingUtilities.getAncestorOfClass(JDialog.class,
			this);
			
		directoryChooserPanel = new DirectoryChooserPanel();
		// The chooser starts at whatever path is currently typed in the field.
		directoryChooserPanel.setSelectedFile(
			new File(gettfDirectoryName().getText()));
		
		dialog = SplittedDlg.create(wizardDlg, directoryChooserPanel,
			ControlPanel.OK_CANCEL);
		dialog.show();
		
		// result 2: the dialog was cancelled
		if (dialog.getControlPanel().getResult()
			== ControlPanel.CANCEL)
			return;
			
		// Only a non-null selection replaces the text, so confirming without a selection keeps the
		// previous path.
		selection = directoryChooserPanel.getSelectedFile();
		if (selection != null) {
			gettfDirectoryName().setText(selection.getPath());
		}
		
		return;
	}
	
	/**
	 * OVERRIDDEN
	 */
	public boolean checkFieldContents() {
		// An empty field is reported and rejected before the existence check runs.
		if ( gettfDirectoryName().getText().equals("")) {
			JOptionPane.showMessageDialog(this,
				Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
					"No update directory selected."),
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// exists() also accepts a plain file, so only a path that does not exist at all is
		// rejected here.
		if ( !new File(gettfDirectoryName().getText()).exists()) {
			JOptionPane.showMessageDialog(this,
				Language.getString("wizard.update.selectUpdateDirectory.error.noUpdates",
					"No valid update directory selected."),
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Any Throwable from the chooser is passed to handleException, whose body is empty, so nothing
	 * reaches the event dispatch thread.
	 */
	private void runChooseDirectoryAction() {
		try {
			bChooseDirecory_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	
	/**
	 * The button is created once, sized RASTER_2 by BUTTON_HEIGHT; setLabels later replaces the
	 * "..." text with an icon.
	 */
	private JButton getbChooseDirecory() {
		if (ivjbChooseDirecory == null) {
			try {
				ivjbChooseDirecory = new javax.swing.JButton();
				ivjbChooseDirecory.setPreferredSize(new java.awt.Dimension(
					LayoutUtils.RASTER_2, LayoutUtils.BUTTON_HEIGHT));
				ivjbChooseDirecory.setName("bChooseDirecory");
				ivjbChooseDirecory.setText("...");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjbChooseDirecory;
	}
	
	public Icon getIcon() {
		return null;
	}
	
	private JLabel getlblDirectory() {
		if (ivjlblDirectory == null) {
			try {
				ivjlblDirectory = new javax.swing.JLabel();
				ivjlblDirectory.setName("lblDirectory");
				// This fixed text is a placeholder that setLabels overwrites with the localized
				// string.
				ivjlblDirectory.setText(
					"Verzeichnis das die Updates enthält");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblDirectory;
	}
	
	private JTextField gettfDirectoryName() {
		if (ivjtfDirectoryName == null) {
			try {
				ivjtfDirectoryName = new javax.swing.JTextField();
				ivjtfDirectoryName.setPreferredSize(new java.awt.Dimension(
					LayoutUtils.RASTER_12, LayoutUtils.JTEXT_FIELD_HEIGHT));
				ivjtfDirectoryName.setName("tfDirectoryName");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtfDirectoryName;
	}
	
	private void handleException(java.lang.Throwable exception) {
	}
	
	/**
	 * OVERRIDDEN
	 */
	public void handleProcessException(Exception ex) {
		// An empty errorText means no special case matched, which sends the exception to the
		// superclass.
		String errorText = "";
		
		// Only a LogoIOException whose type string is exactly "not catalog file found" gets the
		// dedicated message.
		if ( (ex instanceof LogoIOException) &&
			( ( (LogoIOException) ex).getType().equals(
			"not catalog file found"))) {
			errorText =
				Language.getString(
					"wizard.update.selectUpdateDirectory.error.noUpdates",
					"No updates found in the specified directory.");
		}
		
		if ( !errorText.equals("")) {
			JOptionPane.showMessageDialog(this, errorText, getTitle(),
				JOptionPane.ERROR_MESSAGE);
		}
		else {
			super.handleProcessException(ex);
		}
	}
	
	private void initConnections() throws java.lang.Exception {
		getbChooseDirecory().addActionListener(ivjEventHandler);
	}
	
	/**
	 * The label forms the first row and the text field with its button forms the second, inside a
	 * vertical raster added to the centre of the BorderLayout.
	 */
	private void initialize() {
		try {
			setName("SelectUpdateDirectoryPanel");
			setLayout(new java.awt.BorderLayout());
			
			VerticalRasterPanel verticalRasterPanel = 
				new VerticalRasterPanel();
			verticalRasterPanel.add( getlblDirectory());
	
			HorizontalRasterPanel row2 = new HorizontalRasterPanel();
			row2.add(gettfDirectoryName());	
			row2.add( getbChooseDirecory());
			
			verticalRasterPanel.add(row2);
			
			add(verticalRasterPanel);
			
			// The listener is attached after the components exist; the getter returns the same
			// button instance that was placed in the layout.
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	
	/**
	 * OVERRIDDEN
	 */
	public void initializeFieldContents() {
		// The field starts with the model's last directory, so reopening the step shows the
		// previous choice.
		gettfDirectoryName().setText(
			( (SelectUpdateDirectoryModel) panelModel).getLastDirectory());
	}
	
	/**
	 * Shows the panel alone in a frame with a null model, sized to the panel's current size;
	 * closing the window exits the JVM.
	 */
	public static void main(java.lang.String[] args) {
		try {
			JFrame frame = new javax.swing.JFrame();
			SelectUpdateDirectoryPanel aSelectUpdateDirectoryPanel;
			aSelectUpdateDirectoryPanel = new SelectUpdateDirectoryPanel(
				null);
			frame.setContentPane(aSelectUpdateDirectoryPanel);
			frame.setSize(aSelectUpdateDirectoryPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			frame.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
			exception.printStackTrace(System.out);
		}
	}
	
	public void setLabels() {
		setTitle(Language.getString("wizard.update.selectUpdateDirectoryPanel.title",
			"Select update directory"));
		getlblDirectory().setText(
			Language.getString("wizard.update.selectUpdateDirectoryPanel.selectDirectory",
				"Select update directory"));
		getbChooseDirecory().setIcon(ImageScaleUtil.getInstance().getScaleIcon("Open.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON ));
		// Clearing the text leaves only the scaled icon visible on the button.
		getbChooseDirecory().setText("");	
	}
	
	/**
	 * OVERRIDDEN
	 */
	public void storeFieldContents() {
		((SelectUpdateDirectoryModel) panelModel).setUpdateDirectory(
			gettfDirectoryName().getText());
	}
}
