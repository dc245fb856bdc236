package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A {@link DataInputPanel} for managing the data of an engineering tool.
 * 
 */
public class EngineerToolPanel extends DataInputPanel {

	/**
	 * UID.
	 */
	private static final long	serialVersionUID	= 6499098754469348064L;

	/**
	 * A text field for entering/view the project file.
	 */
	private JTextField			jtf_filePath		= new JTextField();

	/**
	 * A {@link EngineerToolInfo} that stores the properties for the engineering tool. May be <code>null</code> but has to be set before
	 * checking/loading/saving data.
	 */
	private EngineerToolInfo	toolInfo;

	/**
	 * Construct a new {@link EngineerToolPanel}.
	 */
	public EngineerToolPanel() {
		super();

		initComponents();
	}

	/**
	 * Initialize all components.
	 */
	private void initComponents() {
		// set a box layout
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// create a content and add all rows of the panel
		VerticalRasterPanel content = new VerticalRasterPanel();

		// file chooser for project file
		JFileChooser jfc = new JFileChooser();
		// set a label for the project file
		String fileNamePath = Language.getString(
			"engineerToolPanel.project",
			"Project file:");

		// adding a description for the file extension to the file chooser
		jfc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Every file is accepted, so this filter only supplies the description shown in
				// the chooser.
				return true;
			}

			@Override
			public String getDescription() {
				return Language.getString(
					"engineerToolPanel.projectFileExtension",
					"Project files");
			}
		});

		// file input for project file
		jtf_filePath.setPreferredSize(new Dimension(144, 20));
		addRowComponents(content, jtf_filePath, fileNamePath, jfc);

		// add content into this component
		add(content);
	}

	/**
	 * Add a row containing a given input {@link JComponent} with a defining label before for view.
	 * 
	 * @param content
	 *            the {@link JPanel} to set all rows into
	 * @param comp
	 *            the {@link JComponent} to set the value
	 * @param prefixText
	 *            the prefix text for the value
	 * @param jfc
	 *            the {@link JFileChooser} to open by pressing the file button
	 */
	private void addRowComponents(JPanel content, JComponent comp, String prefixText, final JFileChooser jfc) {
		// create a horizontal raster panel and add to content
		HorizontalRasterPanel row = new HorizontalRasterPanel();
		row.addHorizontalRasterGap();

		// label and component
		JLabel label = new JLabel(prefixText);
		row.add(label);
		row.add(comp);

		// if a file chooser is given
		if (jfc != null) {
			// add a button for opening the file chooser
			// set all properties
			JButton jb = new JButton("...");
			jb.setHorizontalTextPosition(JButton.CENTER);
			jb.setPreferredSize(new Dimension(24, 20));
			// and action listener
			jb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// These settings are applied on every click, just before the dialog opens.
					// With the accept-all filter off, only the filter above remains, and it also
					// accepts every file.
					jfc.setMultiSelectionEnabled(false);
					jfc.setAcceptAllFileFilterUsed(false);
					jfc.setFileHidingEnabled(false);
					int result = jfc.showOpenDialog(comp);
					File selectedFile = jfc.getSelectedFile();
					// With no selection the field keeps its current text.
					if (result == JFileChooser.APPROVE_OPTION && selectedFile != null) {
						((JTextField) comp).setText(selectedFile.getAbsolutePath());
					}
				}
			});
			// add a raster gap before the button
			// add the button to the corresponding row
			row.addHorizontalRasterGap();
			row.add(jb);
		}

		// add row to content
		content.add(row);
	}

	/**
	 * Getter for the tool information.
	 * 
	 * @return the {@link EngineerToolInfo}; may be <code>null</code>
	 */
	public EngineerToolInfo getToolInfo() {
		return toolInfo;
	}

	/**
	 * Sets a {@link EngineerToolInfo} whose data should be stored. MUST set before loading/storing/checking proceeding (not checked, yet!).
	 * 
	 * @param toolInfo
	 *            the {@link EngineerToolInfo} whose data should be stored; may be <code>null</code>
	 */
	public void setToolInfo(EngineerToolInfo toolInfo) {
		this.toolInfo = toolInfo;
		// Setting an info at once copies its path into the field. With null, the field keeps
		// whatever it holds.
		loadFieldContents();
	}

	@Override
	public boolean checkChanged() {
		if (toolInfo != null) {
			// The raw field text is compared with the stored path. The setters store null as "",
			// so an empty field matches an info whose path was never set.
			if (jtf_filePath.getText().equals(toolInfo.getProjectFilePath()) == false) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkFieldContents() {
		// check the file field, if it is set
		if (isBlankField(jtf_filePath) == false) {
			// define a message for the case that the project file is not existing and check it
			String message = Language.getString(
				"engineerToolPanel.noExistingProject",
				"The project file is not existing...");
			if (checkField(jtf_filePath, message) == false) {
				// if checking is unsuccessful, stop checking
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if a given {@link JTextField} is blank and returns <code>true</code> in this case..
	 * 
	 * @param field
	 *            the {@link JTextField} to check; MUST not be <code>null</code>
	 * @return <code>true</code> if the {@link JTextField} is blank
	 */
	private boolean isBlankField(JTextField field) {
		String text = field.getText();
		if (text == null || text.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks a given {@link JTextField} for the corresponding field and its file.
	 * 
	 * @param field
	 *            the {@link JTextField} to check; MUST not be <code>null</code>
	 * @param failedMsg
	 *            the message to display in case that the file is not existing
	 * @return <code>true</code> if the check proceeds successfully, else <code>false</code>
	 */
	private boolean checkField(JTextField field, String failedMsg) {
		// get the value and check if file exists
		File toolFile = new File(field.getText());
		// Any existing path passes, including a directory. Relative text is resolved against the
		// working directory.
		if (toolFile.exists() == false) {
			// if the file is not existing, notify user
			JOptionPane.showConfirmDialog(
				this.getParent(),
				failedMsg,
				Language.getStringNoTilde("engineerToolPanel.tool", "Engineering tool"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
			// focus the text field and return false
			field.requestFocus();
			// Focus goes back to the field so the entry can be corrected right away.
			return false;
		}
		return true;
	}

	@Override
	public void loadFieldContents() {
		// if the tool data is specified
		if (toolInfo != null) {
			// load the data (set into the corresponding text fields)
			jtf_filePath.setText(toolInfo.getProjectFilePath());
		}
	}

	@Override
	public void storeFieldContents() {
		// if the tool data is specified
		if (toolInfo != null) {
			// store the data
			toolInfo.setProjectFilePath(jtf_filePath.getText());
		}
	}

	/**
	 * A simple data class representing an engineering tool's data.
	 * 
	 */
	public static class EngineerToolInfo {

		/**
		 * The executable path.
		 */
		private String	toolPath		= "";

		/**
		 * The project path.
		 */
		private String	projectFilePath	= "";

		/**
		 * The tool's name.
		 */
		private String	toolName		= "";

		/**
		 * Getter for {@link #toolPath}.
		 * 
		 * @return the path of the executable file
		 */
		public String getToolPath() {
			return toolPath;
		}

		/**
		 * Setter for {@link #toolPath}.
		 * 
		 * @param toolPath
		 *            the path of the executable file to set
		 */
		public void setToolPath(String toolPath) {
			// All three setters store null as "", so the getters never return null.
			if (toolPath == null) {
				this.toolPath = "";
			} else {
				this.toolPath = toolPath;
			}
		}

		/**
		 * Getter for {@link #projectFilePath}.
		 * 
		 * @return the project file's path
		 */
		public String getProjectFilePath() {
			return projectFilePath;
		}

		/**
		 * Setter for {@link #projectFilePath}.
		 * 
		 * @param projectFilePath
		 *            the project file's path to set
		 */
		public void setProjectFilePath(String projectFilePath) {
			if (null == projectFilePath) {
				this.projectFilePath = "";
			} else {
				this.projectFilePath = projectFilePath;
			}
		}

		/**
		 * Getter for {@link #toolName}.
		 * 
		 * @return the tool's name
		 */
		public String getToolName() {
			return toolName;
		}

		/**
		 * Setter for {@link #toolName}.
		 * 
		 * @param toolName
		 *            the tool's name to set
		 */
		public void setToolName(String toolName) {
			if (toolName == null) {
				this.toolName = "";
			} else {
				this.toolName = toolName;
			}
		}
	}
}
