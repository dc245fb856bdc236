/*
 * Lets the user choose update files for a wizard step: the add button opens a file chooser, the
 * panel's SelectUpdateFilesModel parses each chosen file into a ModuleInfo, and entries whose
 * version range covers the running version are added to a list. Selecting exactly one entry shows
 * its description below, and remove deletes the selected entries. The list and the last chooser
 * directory are the shared state: initializeFieldContents and loadFieldContents fill them from the
 * models, storeFieldContents writes them back, and checkFieldContents blocks the wizard while the
 * list is empty. Swing components are built lazily by getters that initialize assembles into
 * nested grid-bag panels, and the constructor then installs the list model, selection listener and
 * renderer that the other methods depend on.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileFilter;
import DE.allevel.ad.logo.util.Version;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SelectUpdateFilesPanel extends WizardInputPanel
{
	private javax.swing.JButton addButton = null;
	private javax.swing.JPanel panel1 = null;
	private javax.swing.JPanel panel2 = null;
	private javax.swing.JPanel panel3 = null;
	private javax.swing.JScrollPane scrollPane1 = null;
	private javax.swing.JScrollPane scrollPane2 = null;
	private javax.swing.JList modulesList = null;
	private javax.swing.JButton removeButton = null;
	private javax.swing.JTextArea descriptionArea = null;
 
	/**
	 * Sends add and remove clicks through the runAddButtonAction and runRemoveButtonAction wrappers, so any Throwable from the
	 * handlers goes to handleException and does not propagate.
	 */
	class EventHandler implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			if (e.getSource() == SelectUpdateFilesPanel.this.getaddButton()) 
				runAddButtonAction();
			if (e.getSource() == SelectUpdateFilesPanel.this.getremoveButton())
				runRemoveButtonAction();
		};
	};
	/**
	 * One listener instance is shared by both buttons and is attached in initConnections; it tells
	 * them apart by event source.
	 */
	EventHandler eventHandler = new EventHandler();
	private javax.swing.JLabel modulesLabel = null;
	private javax.swing.JLabel descriptionLabel = null;

	/**
	 * Directory the file chooser opens in. The model's value replaces it during construction, each
	 * approved chooser dialog updates it, and storeFieldContents hands it back to the model.
	 */
	protected String lastDirectory = "";

 	public SelectUpdateFilesPanel(WizardPanelModel panelModel)
 	{
		// The order matters: initialize creates and wires the components, and only then does
		// initializeFieldContents read lastDirectory from the model.
		super(panelModel);
		initialize();
		initializeFieldContents();
		getaddButton().setIcon(Global.getIcon("Open.gif"));
		gettaDescription().setBackground(UIManager.getColor("Panel.background"));
		gettaDescription().setEditable(false);
		// Add, remove, load and store all cast the list model to DefaultListModel, so replacing
		// the default model here is required; without it those casts would fail.
		getlModules().setModel(new DefaultListModel());
		getlModules().addListSelectionListener(new javax.swing.event.ListSelectionListener() { 
			public void valueChanged(javax.swing.event.ListSelectionEvent lse)
			{  
				// With zero or several entries selected the description is cleared, so it only
				// ever shows the text of a single selected module.
				if (getlModules().getSelectedIndices().length != 1)
					gettaDescription().setText("");
				else
					gettaDescription().setText(((ModuleInfo)getlModules().getSelectedValue()).getDescription());
			}
		});
		getlModules().setCellRenderer(new DefaultListCellRenderer() { 
			public	Component	getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The super call applies the list's selection colours and font; the label text and
				// icon are then overwritten below.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ModuleInfo moduleInfo = (ModuleInfo)value;
				// The renderer component is reused for every cell, so the icon is reset first;
				// otherwise a language icon from an earlier cell would remain on the following
				// cells.
				setIcon(null);
				if (moduleInfo.getType().equals("language"))
					    setIcon(Global.getIcon("Language.gif"));
				// Shows the name plus a localized category, for example a module named X of type
				// "language" is shown as "X (" followed by the text for key
				// wizard.update.categories.language and ")", with the type string passed as the
				// second argument.
				setText(moduleInfo.getName() + " (" + Language.getString("wizard.update.categories." + moduleInfo.getType(), moduleInfo.getType()) + ")");
				return this;
			}
		});
	}

 	public void addButton_ActionEvents()
 	{
		// A new chooser is built on each click, so it keeps no state between clicks apart from the
		// start directory taken from lastDirectory.
		JFileChooser fileChooser = new JFileChooser();
  		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setDialogTitle(getTitle());
		fileChooser.setCurrentDirectory(new File(lastDirectory));
 		// The filter offers only files with the "luf" extension in the chooser's filter list.
 		LogoFileFilter updateFilter = new LogoFileFilter("luf", Language.getString("wizard.update.selectUpdateFilesPanel.fileChooser.logoUpdate", "LOGO!Soft Comfort updates"));
 		fileChooser.addChoosableFileFilter(updateFilter);
		// Any result other than approve ends the method without changes.
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] selected = fileChooser.getSelectedFiles();
   		// If the multi-selection array comes back empty, the single selected file is used instead;
   		// with neither, the method returns without changing lastDirectory.
   		if (selected == null || selected.length == 0)
			{	
				File selectedFile = fileChooser.getSelectedFile();
				if (selectedFile == null)
					return;
				selected = new File[]{ selectedFile };
			}
		// The directory is remembered only after at least one file was chosen, and it is kept even
		// if every file later fails to parse.
		lastDirectory = fileChooser.getCurrentDirectory().getPath();
		
		for (int i = 0; i < selected.length; i++)
		{
			ModuleInfo moduleInfo = null;
			try
			{
				// The panel model must be a SelectUpdateFilesModel; a parse failure for one file
				// shows an error and moves on to the next, so the other selected files are still
				// handled.
				moduleInfo = ((SelectUpdateFilesModel)panelModel).parseFile(selected[i]);
			}
			catch (Exception e)
			{
				   JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectUpdateFilesPanel.error.noModuleInfo", "The selected file contains no module info."), "SelectUpdate Files",  JOptionPane.ERROR_MESSAGE);
				   continue;
			}
			// isForCurrentVersion shows its own error dialog for a file outside the version range,
			// so no message is needed here.
			if (isForCurrentVersion(moduleInfo))
			{	
				DefaultListModel dlm = (DefaultListModel)getlModules().getModel();
				// The contains check uses equals, so an entry equal to one already listed is not
				// added a second time when the same file is chosen again.
				if (!dlm.contains(moduleInfo))
					dlm.addElement(moduleInfo);
			}
		}
	}

	/**
	 * This method checks the given field contents. 
	 *
	 * @param		none
	 * @return	boolean, true if the wizard is allowed to proceed, else it must stay on this panel
	 * @throws     none
	 */
	public boolean checkFieldContents()
	{
		// The check is on the list's size, not on its selection; every listed entry counts as
		// chosen.
		if (getlModules().getModel().getSize() == 0)
		{
			JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectModulesPanel.noModulesSelected", "No update selected."), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	private void runAddButtonAction() {
		try {
				addButton_ActionEvents();
			} catch (Throwable exc) {
				handleException(exc);
				}
	}

	private void runRemoveButtonAction() {
		try {
				removeButton_ActionEvents();
			} catch (Throwable exc) {
				handleException(exc);
				}
	}

	private JButton getaddButton()
 	{
		// Created once on first call; the German text is only an initial value that setLabels
		// replaces with the localized one.
		if (addButton == null)
 		{
 			try {
 				addButton = new javax.swing.JButton();
 				addButton.setName("addButton");
 				addButton.setText("hinzufügen");
 				} catch (Throwable exc)	{
 					handleException(exc);
 				}
 		}
 		return addButton;
 	}

	/**
	 * This method returns the equivalent icon.
	 * 
	 * @param		none
	 * @return	Icon
	 * @throws	none
	 * */
	public javax.swing.Icon getIcon()
 	{
 		return null;
 	}


	/**
	 * Return the JPanel1 property value.
	 * @return JPanel
	 */
	private JPanel getJPanel1() {
		// Grid layout: row 0 holds the modules label, row 1 the list scroll pane and the button
		// column, row 2 the description label, and row 3 the description area spanning both
		// columns.
		if (panel1 == null) {
			try {
				// panel1 must be assigned before the nested getJPanel1() calls below; those calls
				// then return this instance instead of building a new one.
				panel1 = new javax.swing.JPanel();
				panel1.setName("JPanel1");
				panel1.setLayout(new GridBagLayout());
				GridBagConstraints constraintsJScrollPane1 = new java.awt.GridBagConstraints();
				constraintsJScrollPane1.gridx = 0; constraintsJScrollPane1.gridy = 1;
				constraintsJScrollPane1.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPane1.weightx = 1.0;
				constraintsJScrollPane1.weighty = 1.0;
				constraintsJScrollPane1.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getJScrollPane1(), constraintsJScrollPane1);
				GridBagConstraints constraintsJPanel2 = new java.awt.GridBagConstraints();
				constraintsJPanel2.gridx = 1; constraintsJPanel2.gridy = 1;
				constraintsJPanel2.fill = java.awt.GridBagConstraints.BOTH;
				// The button column gets vertical weight only, so extra width goes to the list in
				// column 0.
				constraintsJPanel2.weighty = 1.0;
				constraintsJPanel2.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getJPanel2(), constraintsJPanel2);
				GridBagConstraints constraintslblModules = new GridBagConstraints();
				constraintslblModules.gridx = 0; constraintslblModules.gridy = 0;
				constraintslblModules.anchor = GridBagConstraints.WEST;
				constraintslblModules.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getlblModules(), constraintslblModules);
				GridBagConstraints constraintslblDescription = new GridBagConstraints();
				constraintslblDescription.gridx = 0; constraintslblDescription.gridy = 2;
				constraintslblDescription.anchor = GridBagConstraints.WEST;
				constraintslblDescription.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getlblDescription(), constraintslblDescription);
				GridBagConstraints constraintsJScrollPane2 = new GridBagConstraints();
				constraintsJScrollPane2.gridx = 0; constraintsJScrollPane2.gridy = 3;
				// The description spans both columns, so it sits below both the list and the
				// buttons.
				constraintsJScrollPane2.gridwidth = 2;
				constraintsJScrollPane2.fill = GridBagConstraints.BOTH;
				constraintsJScrollPane2.weightx = 1.0;
				// Both scroll panes have weighty 1.0, so extra height is split between the list
				// and the description.
				constraintsJScrollPane2.weighty = 1.0;
				constraintsJScrollPane2.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getJScrollPane2(), constraintsJScrollPane2);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return panel1;
	}

	/**
	 * Return the JPanel2 property value.
	 * @return JPanel
	 */
	private JPanel getJPanel2() {
		if (panel2 == null) {
			try {
				panel2 = new javax.swing.JPanel();
				panel2.setName("JPanel2");
				panel2.setLayout(new GridBagLayout());
				// Row 0 holds add, row 1 holds remove, and row 2 holds an empty filler panel.
				GridBagConstraints constraintsaddButton = new java.awt.GridBagConstraints();
				constraintsaddButton.gridx = 0; constraintsaddButton.gridy = 0;
				constraintsaddButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsaddButton.insets = new Insets(4, 4, 4, 4);
				getJPanel2().add(getaddButton(), constraintsaddButton);
				GridBagConstraints constraintsremoveButton = new java.awt.GridBagConstraints();
				constraintsremoveButton.gridx = 0; constraintsremoveButton.gridy = 1;
				constraintsremoveButton.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsremoveButton.insets = new Insets(4, 4, 4, 4);
				getJPanel2().add(getremoveButton(), constraintsremoveButton);
				GridBagConstraints constraintsJPanel3 = new GridBagConstraints();
				constraintsJPanel3.gridx = 0; constraintsJPanel3.gridy = 2;
				constraintsJPanel3.fill = GridBagConstraints.BOTH;
				// The filler panel takes all spare space, which keeps the two buttons at the top
				// of the column.
				constraintsJPanel3.weightx = 1.0;
				constraintsJPanel3.weighty = 1.0;
				constraintsJPanel3.insets = new Insets(4, 4, 4, 4);
				getJPanel2().add(getJPanel3(), constraintsJPanel3);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return panel2;
	}

	/**
	 * Return the JPanel3 property value.
	 * @return JPanel
	 */
	private JPanel getJPanel3() {
		if (panel3 == null) {
			try {
				panel3 = new javax.swing.JPanel();
				panel3.setName("JPanel3");
				// This panel has no children and no layout manager; it serves only as the filler
				// inside panel2.
				panel3.setLayout(null);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return panel3;
	}

	/**
	 * Return the JScrollPane1 property value.
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (scrollPane1 == null) {
			try {
				scrollPane1 = new javax.swing.JScrollPane();
				scrollPane1.setName("JScrollPane1");
				// The list is placed in the scroll pane's viewport, so many modules can be
				// scrolled instead of growing the panel.
				getJScrollPane1().setViewportView(getlModules());
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return scrollPane1;
	}

	/**
	 * Return the JScrollPane2 property value.
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (scrollPane2 == null) {
			try {
				scrollPane2 = new javax.swing.JScrollPane();
				scrollPane2.setName("JScrollPane2");
				// The description area is wrapped in its own scroll pane for long texts; the
				// constructor makes it read-only and gives it the panel background.
				getJScrollPane2().setViewportView(gettaDescription());
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return scrollPane2;
	}

	/**
	 * Return the lblDescription property value.
	 * @return JLabel
	 */
	private JLabel getlblDescription() {
		if (descriptionLabel == null) {
			try {
				descriptionLabel = new javax.swing.JLabel();
				descriptionLabel.setName("lblDescription");
				descriptionLabel.setText("Beschreibung");
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return descriptionLabel;
	}

	/**
	 * Return the lblModules property value.
	 * @return JLabel
	 */
	private JLabel getlblModules() {
		if (modulesLabel == null) {
			try {
				modulesLabel = new javax.swing.JLabel();
				modulesLabel.setName("lblModules");
				modulesLabel.setText("Module");
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return modulesLabel;
	}

	/**
	 * Return the lModules property value.
	 * @return JList
	 */
	private JList getlModules() {
		if (modulesList == null) {
			try {
				modulesList = new javax.swing.JList();
				modulesList.setName("lModules");
				modulesList.setBounds(0, 0, 160, 120);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return modulesList;
	}

	private JButton getremoveButton()
 	{
		if (removeButton == null)
 		{
 			try {
 				removeButton = new javax.swing.JButton();
				removeButton.setName("removeButton");
				removeButton.setText("entfernen");
				} catch (Throwable exc)
  				{
 					handleException(exc);
 				}
 		}
 		return removeButton;
 	}


	private JTextArea gettaDescription() {
		if (descriptionArea == null) {
			try {
				descriptionArea = new javax.swing.JTextArea();
				descriptionArea.setName("taDescription");
				descriptionArea.setBounds(0, 0, 160, 120);
			} catch (Throwable exc) {
				handleException(exc);
			}
		}
		return descriptionArea;
	}

	/**
	 * The exception handler
     *
	 * @param		exception	the exception
	 * @return	none
	 * @throws	none
	 * */
	private void handleException(Throwable exception)
 	{
 	}

	/**
	 * This method is called when a process() throws an exception.
	 * 
	 * @param		e	the exception
	 * @return	none
	 * @throws	none
	 * */
	public void handleProcessException(Exception e)
 	{
		// Only an IOException whose message is exactly "cantWrite" gets its own localized text;
		// any other exception, or a null message, goes to the superclass handler.
		String errorText = null;
		// The inner if has no braces and is the whole body of this outer if, so errorText stays
		// null for every non-IO exception.
		if (e instanceof java.io.IOException)
 			if (e.getMessage() != null && e.getMessage().equals("cantWrite"))
        	errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "Can't write.");

		if (errorText == null)
        {
			super.handleProcessException(e);
        }
        else
 			JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
 	}

	/**
	 * Initialize the connections
	 * 
	 * @param		none
	 * @return	none
	 * @throws	Exception
	 * */
	private void initConnections() throws Exception
 	{
 		// Both buttons go through the shared eventHandler, which calls the run wrappers rather
 		// than the public action methods directly.
 		getaddButton().addActionListener(eventHandler);
		getremoveButton().addActionListener(eventHandler);
 	}
 
	/**
	 * Initialization
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	private void initialize()
 	{
 		try {
 			setName("SelectUpdateFilesPanel");
 			setLayout(new GridBagLayout());
			// This preferred size is also what main uses to size its test frame.
			setSize(396, 297);
			GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
			constraintsJPanel1.gridx = 1; constraintsJPanel1.gridy = 1;
			constraintsJPanel1.fill = GridBagConstraints.BOTH;
			constraintsJPanel1.weightx = 1.0;
			constraintsJPanel1.weighty = 1.0;
			// The panel has a single child, so its grid position does not matter; the weights let
			// panel1 fill all available space.
			add(getJPanel1(), constraintsJPanel1);
			initConnections();
 		} catch (Throwable exc) {
 			handleException(exc);
 		}
		// The relayout runs after the try block, so it still happens when building a component
		// threw.
		invalidate();
		validateTree();
 	}
 
	/**
	 * This method initializes the input panel dialog fields.
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void initializeFieldContents()
 	{
		// Replaces the empty initial lastDirectory with the value held by the panel model, which
		// must be a SelectUpdateFilesModel.
		lastDirectory = ((SelectUpdateFilesModel)panelModel).getLastDirectory();
 	}

	protected boolean isForCurrentVersion(ModuleInfo moduleInfo)
	{
		Version currentVersion = Version.getCurrentVersion();
		// The range is inclusive at both ends: the current version may not compare as lower than
		// validFromVersion or as higher than validToVersion. With current 5 and range 4 to 5,
		// compareTo(4) gives 1 and compareTo(5) gives 0, so the file is accepted.
		if (	(currentVersion.compareTo(moduleInfo.validFromVersion) != -1) &&
		  	(currentVersion.compareTo(moduleInfo.validToVersion) != 1) )
			return true;
		// A rejection is reported to the user here, once for each file outside the range.
		JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectUpdateFilesPanel.error.invalicVersion", "The selected update file isn't dedicated for your Version of LogoSoft!Comfort"), getTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * This method loads the field contents stored within the panel model into the 
	 * visible dialog fields. 
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void loadFieldContents()
 	{
 		// Appends the wizard model's selected update files to the current list entries; nothing is
 		// cleared first and, unlike the add action, there is no duplicate check.
 		Enumeration modules = ((UpdateWizardModel)panelModel.getWizardModel()).getSelectedUpdateFiles().elements();
		DefaultListModel dlm = (DefaultListModel)getlModules().getModel();
 		while (modules.hasMoreElements())
			dlm.addElement(modules.nextElement());
	}

	/**
	 * This main() method is just used for test purposes only.
	 * 
	 * @param		args	programm arguments
	 * @return	none
	 * @throws	none
	 * */
	public static void main(String[] args)
 	{
 		try {
 			javax.swing.JFrame frame = new javax.swing.JFrame();
 			SelectUpdateFilesPanel aSelectUpdateFilesPanel;
 			// The panel model is null here, while the constructor casts it and reads from it
 			// through initializeFieldContents.
 			aSelectUpdateFilesPanel = new SelectUpdateFilesPanel(null);
 			frame.setContentPane(aSelectUpdateFilesPanel);
 			frame.setSize(aSelectUpdateFilesPanel.getSize());
 			frame.addWindowListener(new java.awt.event.WindowAdapter()
 			{
 				public void windowClosing(java.awt.event.WindowEvent e)
 				{
 					// Closing the test frame ends the whole JVM.
 					System.exit(0);
 				};
 			});
 			frame.setVisible(true);
 		} catch (Throwable exception) {
 			System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
 			exception.printStackTrace(System.out);
 		}
 	}

	/**
	 * This method executes after clicking the removeButton.
	 *
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void removeButton_ActionEvents() 
 	{
		// The selected values are copied before the selection is cleared, because the removals
		// shift the list's indices.
		Object[] selection = getlModules().getSelectedValues();
		// Clearing the selection fires the selection listener, which empties the description
		// before the entries are removed.
		getlModules().clearSelection();
		for (int i = 0; i < selection.length; i++)
			((DefaultListModel)getlModules().getModel()).removeElement(selection[i]);
	}

	/**
	 * This method sets the dialog titles and labels.
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void setLabels()
 	{
		// The title is also used for the file chooser dialog and the message boxes, so it should
		// be set before those appear.
		setTitle(Language.getString("wizard.update.selectUpdateFilesPanel.title", "Select Update Files"));
	
		getlblModules().setText(Language.getString("wizard.update.selectUpdateFilesPanel.modules", "Selected Modules"));
		getaddButton().setText(Language.getString("wizard.update.selectUpdateFilesPanel.add", "Add"));
		getremoveButton().setText(Language.getString("wizard.update.selectUpdateFilesPanel.remove", "Remove"));
		getlblDescription().setText(Language.getString("wizard.update.selectUpdateFilesPanel.description", "Description"));
 	}

	/**
	 * This method stores the current dialog field contents within the 
	 * used panel model.
	 * 
	 * @param		none
	 * @return	none
	 * @throws	none
	 * */
	public void storeFieldContents()
 	{
		Vector v = new Vector();
		// Copies the entries in their displayed order into a new Vector, so later changes to the
		// list model do not change what the panel model received.
		for (int i = 0; i < getlModules().getModel().getSize(); i++)
			v.add(getlModules().getModel().getElementAt(i));
		((SelectUpdateFilesModel)panelModel).setSelectedModules(v);
		((SelectUpdateFilesModel)panelModel).setLastDirectory(lastDirectory);
 	}
}
