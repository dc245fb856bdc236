/*
 * Lets the user pick update files, turns each one into a ModuleInfo through the panel's
 * SelectUpdateFilesModel and lists the modules whose version range covers the running version.
 * Components are built lazily by their getters, and the constructor runs initialize, then
 * initializeFieldContents, then attaches the list model, selection listener and renderer. The add
 * and remove buttons reach addButton_ActionEvents and removeButton_ActionEvents through one shared
 * event handler. The list's DefaultListModel is the state shared by those actions,
 * checkFieldContents, loadFieldContents and storeFieldContents, and lastDirectory carries the
 * chooser folder between the model and later add actions.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileFilter;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Panel to select one / more update files.
 * 
 */
public class SelectUpdateFilesPanel extends WizardInputPanel {
	/**
	 * These component fields stay null until their getter first runs, so other code reaches them
	 * through the getters rather than reading the fields directly.
	 */
	private javax.swing.JButton ivjaddButton = null;
	private javax.swing.JPanel ivjJPanel1 = null;
	private javax.swing.JPanel ivjJPanel2 = null;
	private javax.swing.JPanel ivjJPanel3 = null;
	private javax.swing.JScrollPane ivjJScrollPane1 = null;
	private javax.swing.JScrollPane ivjJScrollPane2 = null;
	private javax.swing.JList ivjlModules = null;
	private javax.swing.JButton ivjremoveButton = null;
	private javax.swing.JTextArea ivjtaDescription = null;

	/**
	 * Routes button clicks by comparing the event source with the buttons the getters return; the
	 * two checks are independent ifs, so a source matching neither button is ignored.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == SelectUpdateFilesPanel.this.getaddButton()) {
				runAddButtonAction();
			}
			if (e.getSource() == SelectUpdateFilesPanel.this.getremoveButton()) {
				runRemoveButtonAction();
			}
		}
	}

	/**
	 * One handler instance serves both buttons; initConnections registers it on each.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private javax.swing.JLabel ivjlblModules = null;
	private javax.swing.JLabel ivjlblDescription = null;

	/**
	 * Starting folder for the file chooser: empty until initializeFieldContents copies it from the
	 * model, updated after each usable selection and written back in storeFieldContents.
	 */
	protected String lastDirectory = "";

	/**
	 * default constructor.
	 *
	 * @param panelModel
	 */
	public SelectUpdateFilesPanel(final WizardPanelModel panelModel) {
		// initialize must run before the list is touched below, because it builds the component
		// tree and registers the button listeners; initializeFieldContents then reads panelModel.
		super(panelModel);
		initialize();
		// set field contents
		initializeFieldContents();

		getaddButton().setIcon(ImageScaleUtil.getInstance()
				.getScaleIcon("Open.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
		gettaDescription().setBackground(UIManager.getColor("Panel.background"));
		gettaDescription().setEditable(false);
		// The model must be a DefaultListModel, since the add, remove and load methods cast to it
		// in order to add and remove elements.
		getlModules().setModel(new DefaultListModel<ModuleInfo>());
		getlModules().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(final javax.swing.event.ListSelectionEvent lse) {
				// A description is shown only when exactly one entry is selected; zero or several
				// selected entries clear the text area.
				if (getlModules().getSelectedIndices().length != 1) {
					gettaDescription().setText("");
				} else {
					gettaDescription()
							.setText(((ModuleInfo) getlModules().getSelectedValue()).getDescription());
				}
			}
		});
		// Every list value is cast to ModuleInfo, so only ModuleInfo objects may be put in the
		// model. For a module named X with type "language", the cell shows the language icon and
		// the text "X (translation)", where the translation falls back to the raw type string when
		// the key is missing.
		getlModules().setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				final ModuleInfo moduleInfo = (ModuleInfo) value;
				// The renderer component is reused for every cell, so the icon is cleared first;
				// otherwise a non-language row could keep the icon of an earlier language row.
				setIcon(null);
				if (moduleInfo.getType().equals("language")) {
					setIcon(ImageScaleUtil.getInstance()
							.getScaleIcon("Language.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
				}
				setText(moduleInfo.getName() + " ("
						+ Language.getString("wizard.update.categories." + moduleInfo.getType(), moduleInfo.getType())
						+ ")");
				return this;
			}
		});
	}

	/**
	 * activated when "add" is pressed to add a new update file
	 */
	public void addButton_ActionEvents() {
		// Opens a multi-select chooser in lastDirectory with an update-file filter, parses each
		// chosen file, and appends the modules that pass the version check and are not already
		// listed.
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setDialogTitle(getTitle());
		fileChooser.setCurrentDirectory(new File(lastDirectory));
		LogoFileFilter updateFilter = new LogoFileFilter("luf",
				Language.getString("wizard.update.selectUpdateFilesPanel.fileChooser.logoUpdate", "LOGO!Soft Comfort updates"));
		fileChooser.addChoosableFileFilter(updateFilter);
		// Any result other than approve ends the method without changes.
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// If the multi-selection array comes back null or empty, the single selected file is used
		// instead; with neither, the method returns before lastDirectory is changed.
		File[] selected = fileChooser.getSelectedFiles();
		if (selected == null || selected.length == 0) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null) {
				return;
			}
			selected = new File[] { selectedFile };
		}
		// The folder is remembered only after a usable selection, so the next add action opens
		// where the user last browsed.
		lastDirectory = fileChooser.getCurrentDirectory().getPath();

		// add selected module(s) to lModules
		for (int i = 0; i < selected.length; i++) {
			ModuleInfo moduleInfo = null;
			try {
				// Any exception while parsing shows an error dialog and skips only that file. For
				// example, if three files are chosen and the second cannot be parsed, the first
				// and third are still processed and one dialog appears.
				moduleInfo = ((SelectUpdateFilesModel) panelModel).parseFile(selected[i]);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						Language.getString("wizard.update.selectUpdateFilesPanel.error.noModuleInfo", "The selected file contains no module info."),
						"SelectUpdate Files", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// A module outside the version range is dropped; isForCurrentVersion already shows its
			// own error dialog for it.
			if (isForCurrentVersion(moduleInfo)) {
				DefaultListModel dlm = (DefaultListModel) getlModules().getModel();
				// contains compares with ModuleInfo.equals, so a module equal to one already
				// listed is not added a second time.
				if (!dlm.contains(moduleInfo)) {
					dlm.addElement(moduleInfo);
				}
			}
		}
	}

	/**
	 * check entered fields. At least one update file must be selected.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#checkFieldContents()
	 */
	@Override
	public boolean checkFieldContents() {
		// Checks how many modules the list holds, not how many are selected. An empty list shows
		// an information dialog and returns false, so the panel is not accepted.
		if (getlModules().getModel().getSize() == 0) {
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.update.selectModulesPanel.noModulesSelected", "No update selected."),
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * runAddButtonAction: (addButton.action.actionPerformed(java.util.EventObject) -->
	 * SelectUpdateFilesPanel.addButton_ActionEvents()V)
	 */
	private void runAddButtonAction() {
		// Any Throwable from the add action is passed to handleException instead of propagating
		// into the Swing event dispatch.
		try {
			addButton_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * runRemoveButtonAction: (removeButton.action.actionPerformed(java.util.EventObject) -->
	 * SelectUpdateFilesPanel.removeButton_ActionEvents()V)
	 */
	private void runRemoveButtonAction() {
		try {
			removeButton_ActionEvents();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Return the addButton property value.
	 *
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getaddButton() {
		// Lazy getter: it creates the button once and sets its name. The placeholder text is
		// replaced when setLabels runs.
		if (ivjaddButton == null) {
			try {
				ivjaddButton = new javax.swing.JButton();
				ivjaddButton.setName("addButton");
				ivjaddButton.setText("hinzufügen");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjaddButton;
	}

	/**
	 * This panel supplies no icon of its own.
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	/**
	 * Return the JPanel1 property value.
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel1() {
		// Grid layout: row 0 holds the modules label, row 1 holds the list scroll pane (column 0,
		// grows both ways) beside the button column JPanel2 (column 1, grows only vertically), row
		// 2 holds the description label, and row 3 holds the description scroll pane spanning both
		// columns. Both scroll panes have weighty 1.0, so extra height is split between the list
		// and the description.
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new javax.swing.JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(new java.awt.GridBagLayout());

				java.awt.GridBagConstraints constraintsJScrollPane1 = new java.awt.GridBagConstraints();
				constraintsJScrollPane1.gridx = 0;
				constraintsJScrollPane1.gridy = 1;
				constraintsJScrollPane1.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane1.weightx = 1.0;
				constraintsJScrollPane1.weighty = 1.0;
				constraintsJScrollPane1.insets = new java.awt.Insets(4, 0, 4, 0);
				// getJPanel1() here returns the field assigned just above, so this call does not
				// re-enter the creation branch.
				getJPanel1().add(getJScrollPane1(), constraintsJScrollPane1);

				java.awt.GridBagConstraints constraintsJPanel2 = new java.awt.GridBagConstraints();
				constraintsJPanel2.gridx = 1;
				constraintsJPanel2.gridy = 1;
				constraintsJPanel2.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJPanel2.weighty = 1.0;
				constraintsJPanel2.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel1().add(getJPanel2(), constraintsJPanel2);

				java.awt.GridBagConstraints constraintslblModules = new java.awt.GridBagConstraints();
				constraintslblModules.gridx = 0;
				constraintslblModules.gridy = 0;
				constraintslblModules.anchor = java.awt.GridBagConstraints.WEST;
				constraintslblModules.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel1().add(getlblModules(), constraintslblModules);

				java.awt.GridBagConstraints constraintslblDescription = new java.awt.GridBagConstraints();
				constraintslblDescription.gridx = 0;
				constraintslblDescription.gridy = 2;
				constraintslblDescription.anchor = java.awt.GridBagConstraints.WEST;
				constraintslblDescription.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel1().add(getlblDescription(), constraintslblDescription);

				java.awt.GridBagConstraints constraintsJScrollPane2 = new java.awt.GridBagConstraints();
				constraintsJScrollPane2.gridx = 0;
				constraintsJScrollPane2.gridy = 3;
				constraintsJScrollPane2.gridwidth = 2;
				constraintsJScrollPane2.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane2.weightx = 1.0;
				constraintsJScrollPane2.weighty = 1.0;
				constraintsJScrollPane2.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel1().add(getJScrollPane2(), constraintsJScrollPane2);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}

	/**
	 * Return the JPanel2 property value.
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel2() {
		// Stacks the add and remove buttons at a shared width; JPanel3 below them takes all spare
		// height, which keeps the buttons at the top.
		if (ivjJPanel2 == null) {
			try {
				ivjJPanel2 = new javax.swing.JPanel();
				ivjJPanel2.setName("JPanel2");
				ivjJPanel2.setLayout(new java.awt.GridBagLayout());

				java.awt.GridBagConstraints constraintsaddButton = new java.awt.GridBagConstraints();
				constraintsaddButton.gridx = 0;
				constraintsaddButton.gridy = 0;
				constraintsaddButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsaddButton.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel2().add(getaddButton(), constraintsaddButton);

				java.awt.GridBagConstraints constraintsremoveButton = new java.awt.GridBagConstraints();
				constraintsremoveButton.gridx = 0;
				constraintsremoveButton.gridy = 1;
				constraintsremoveButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsremoveButton.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel2().add(getremoveButton(), constraintsremoveButton);

				java.awt.GridBagConstraints constraintsJPanel3 = new java.awt.GridBagConstraints();
				constraintsJPanel3.gridx = 0;
				constraintsJPanel3.gridy = 2;
				constraintsJPanel3.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJPanel3.weightx = 1.0;
				constraintsJPanel3.weighty = 1.0;
				constraintsJPanel3.insets = new java.awt.Insets(4, 0, 4, 0);
				getJPanel2().add(getJPanel3(), constraintsJPanel3);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel2;
	}

	/**
	 * Return the JPanel3 property value.
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel3() {
		if (ivjJPanel3 == null) {
			try {
				ivjJPanel3 = new javax.swing.JPanel();
				ivjJPanel3.setName("JPanel3");
				// An empty filler panel with no layout manager; it only absorbs space in JPanel2.
				ivjJPanel3.setLayout(null);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel3;
	}

	/**
	 * Return the JScrollPane1 property value.
	 *
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				// The module list is wrapped here so it scrolls inside JPanel1.
				getJScrollPane1().setViewportView(getlModules());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}

	/**
	 * Return the JScrollPane2 property value.
	 *
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane2() {
		if (ivjJScrollPane2 == null) {
			try {
				ivjJScrollPane2 = new javax.swing.JScrollPane();
				ivjJScrollPane2.setName("JScrollPane2");
				// The description text area gets its own scroll pane, placed on row 3 of JPanel1.
				getJScrollPane2().setViewportView(gettaDescription());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane2;
	}

	/**
	 * Return the lblDescription property value.
	 *
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getlblDescription() {
		if (ivjlblDescription == null) {
			try {
				ivjlblDescription = new javax.swing.JLabel();
				ivjlblDescription.setName("lblDescription");
				ivjlblDescription.setText("Beschreibung");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblDescription;
	}

	/**
	 * Return the lblModules property value.
	 *
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getlblModules() {
		if (ivjlblModules == null) {
			try {
				ivjlblModules = new javax.swing.JLabel();
				ivjlblModules.setName("lblModules");
				ivjlblModules.setText("Module");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblModules;
	}

	/**
	 * Return the lModules property value.
	 *
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getlModules() {
		if (ivjlModules == null) {
			try {
				ivjlModules = new javax.swing.JList<ModuleInfo>();
				ivjlModules.setName("lModules");
				// The initial bounds are scaled through LayoutUtils.getRasterSize; inside the
				// scroll pane, the layout decides the visible size.
				ivjlModules.setBounds(0, 0, LayoutUtils.getRasterSize(160), LayoutUtils.getRasterSize(120));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlModules;
	}

	/**
	 * Return the removeButton property value.
	 *
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getremoveButton() {
		if (ivjremoveButton == null) {
			try {
				ivjremoveButton = new javax.swing.JButton();
				ivjremoveButton.setName("removeButton");
				ivjremoveButton.setText("entfernen");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjremoveButton;
	}

	/**
	 * Return the taDescription property value.
	 *
	 * @return javax.swing.JTextArea
	 */
	private javax.swing.JTextArea gettaDescription() {
		if (ivjtaDescription == null) {
			try {
				ivjtaDescription = new javax.swing.JTextArea();
				ivjtaDescription.setName("taDescription");
				ivjtaDescription.setBounds(0, 0, LayoutUtils.getRasterSize(160), LayoutUtils.getRasterSize(120));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtaDescription;
	}

	/**
	 * Called whenever the part throws an exception.
	 *
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(final java.lang.Throwable exception) {
	}

	/**
	 * The process method has thrown an exception.
	 *
	 * @param e
	 */
	@Override
	public void handleProcessException(final Exception e) {
		// Only an IOException whose message equals "cantWrite" gets the localized dialog here.
		// Every other exception, including an IOException with a null message, is passed to the
		// superclass handler.
		String errorText = null;
		if ((e instanceof IOException) && (e.getMessage() != null) && e.getMessage().equals("cantWrite")) {
			errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "Can't write.");
		}

		if (errorText == null) {
			super.handleProcessException(e);
			return;
		}
		JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Registers the event handler with the buttons.
	 */
	private void initConnections() throws java.lang.Exception {
		// Both buttons share the one handler, which tells them apart by event source.
		getaddButton().addActionListener(ivjEventHandler);
		getremoveButton().addActionListener(ivjEventHandler);
	}

	/**
	 * Method to initialize this class.
	 */
	private void initialize() {
		// Builds the panel at 396 by 297 with JPanel1 filling its single grid cell, then wires the
		// button listeners; any failure goes to handleException.
		try {
			setName("SelectUpdateFilesPanel");
			setLayout(new java.awt.GridBagLayout());
			setSize(396, 297);

			java.awt.GridBagConstraints constraintsJPanel1 = new java.awt.GridBagConstraints();
			constraintsJPanel1.gridx = 1;
			constraintsJPanel1.gridy = 1;
			constraintsJPanel1.fill = java.awt.GridBagConstraints.BOTH;
			constraintsJPanel1.weightx = 1.0;
			constraintsJPanel1.weighty = 1.0;
			add(getJPanel1(), constraintsJPanel1);
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Revalidates after the components are added so the layout is computed at once.
		invalidate();
		validate();
	}

	/**
	 * initialize fields.
	 *
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#initializeFieldContents()
	 */
	@Override
	public void initializeFieldContents() {
		// Copies the last used folder from the model, so the first add action opens where an
		// earlier session left off.
		lastDirectory = ((SelectUpdateFilesModel) panelModel).getLastDirectory();
	}

	/**
	 * Is the found update file for this version?
	 */
	protected boolean isForCurrentVersion(final ModuleInfo moduleInfo) {
		// Accepted when comparing the current version with validFromVersion does not return -1 and
		// comparing it with validToVersion does not return 1, so both range ends are inclusive. A
		// failed check shows an error dialog and returns false.
		final Version currentVersion = Version.getCurrentVersion();
		if ((currentVersion.compareTo(moduleInfo.validFromVersion) != -1)
				&& (currentVersion.compareTo(moduleInfo.validToVersion) != 1)) {
			return true;
		}
		JOptionPane.showMessageDialog(this,
				Language.getString("wizard.update.selectUpdateFilesPanel.error.invalicVersion",
						"The selected update file isn't dedicated for your Version of LogoSoft!Comfort"),
				getTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * load fields. Selected update files.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#loadFieldContents()
	 */
	@Override
	public void loadFieldContents() {
		// Update files from the wizard model are appended in enumeration order to whatever the
		// list already holds; unlike the add action, no contains check is made.
		final Enumeration modules = ((UpdateWizardModel) panelModel.getWizardModel()).getSelectedUpdateFiles().elements();
		DefaultListModel dlm = (DefaultListModel) getlModules().getModel();
		while (modules.hasMoreElements()) {
			dlm.addElement(modules.nextElement());
		}
	}

	/**
	 * Starts the application.
	 *
	 * @param args
	 *            an array of command-line arguments
	 */
	public static void main(java.lang.String[] args) {
		// Shows the panel alone in a frame with a null panel model; closing the window exits the
		// VM, and any exception is printed.
		try {
			JFrame frame = new javax.swing.JFrame();
			SelectUpdateFilesPanel aSelectUpdateFilesPanel;
			aSelectUpdateFilesPanel = new SelectUpdateFilesPanel(null);
			frame.setContentPane(aSelectUpdateFilesPanel);
			frame.setSize(aSelectUpdateFilesPanel.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			frame.setVisible(true);
		} catch (java.lang.Throwable exception) {
			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * activated when "remove" is pressed to remove the selected update files
	 */
	public void removeButton_ActionEvents() {
		// The selection is copied before it is cleared, because clearing first would leave nothing
		// to remove. Clearing also fires the selection listener, which empties the description.
		Object[] selection = getlModules().getSelectedValues();
		getlModules().clearSelection();
		for (int i = 0; i < selection.length; i++) {
			((DefaultListModel) getlModules().getModel()).removeElement(selection[i]);
		}
	}

	/**
	 * Sets labels.
	 *
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#setLabels()
	 */
	@Override
	public void setLabels() {
		// Replaces the hard-coded initial texts of the title, label and buttons with localized
		// strings, falling back to the English defaults given here.
		setTitle(Language.getString("wizard.update.selectUpdateFilesPanel.title", "Select Update Files"));
		getlblModules().setText(Language.getString("wizard.update.selectUpdateFilesPanel.modules", "Selected Modules"));
		getaddButton().setText(Language.getString("wizard.update.selectUpdateFilesPanel.add", "Add"));
		getremoveButton().setText(Language.getString("wizard.update.selectUpdateFilesPanel.remove", "Remove"));
		getlblDescription()
				.setText(Language.getString("wizard.update.selectUpdateFilesPanel.description", "Description"));
	}

	/**
	 * store fields. Selected update files.
	 * 
	 * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#storeFieldContents()
	 */
	@Override
	public void storeFieldContents() {
		// Copies every list entry, selected or not, in display order into a new Vector, and stores
		// it in the model together with the current lastDirectory.
		final Vector v = new Vector();
		for (int i = 0; i < getlModules().getModel().getSize(); i++) {
			v.add(getlModules().getModel().getElementAt(i));
		}
		((SelectUpdateFilesModel) panelModel).setSelectedModules(v);
		((SelectUpdateFilesModel) panelModel).setLastDirectory(lastDirectory);
	}
}
