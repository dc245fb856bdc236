/*
 * Presents an update-wizard step where the user picks modules to install from the ModuleInfo
 * objects held by the UpdateWizardModel. loadFieldContents builds a category combo box from the
 * distinct module types, with "allCategories" first. loadAvailableModules then fills the list with
 * the modules of the chosen category, and it runs again whenever the combo selection changes.
 * Selecting exactly one module shows its description, and checkFieldContents requires at least one
 * selection before storeFieldContents writes the selection back into the model. Components are
 * created lazily by their getters, and initialize lays them out before the constructor attaches
 * renderers and listeners to the same instances.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectModulesPanel extends WizardInputPanel {

	/**
	 * Each ivj field holds one component, created on the first call of its getter; later calls
	 * return that same instance, so the constructor and the listeners all work on the components
	 * that initialize placed.
	 */
	private JLabel ivjlblAvailableModules = null;
	private JLabel ivjlblChooseCategory = null;
	private JScrollPane ivjspAvailable = null;
	private JTextArea ivjtaDescription = null;
	private JComboBox ivjcoxChooseCategory = null;
	private JList ivjlAvailable = null;
	private JLabel ivjlblDescription = null;
	private JPanel ivjavailablePanel = null;
	private JPanel ivjcategoryPanel = null;
	private JPanel ivjdescriptionPanel = null;
	private JScrollPane ivjspDescription = null;
	private JPanel ivjJPanel1 = null;

	public SelectModulesPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
		// The text area gets the panel background and is made read-only, so the description reads
		// like a label rather than an input field.
		gettaDescription().setBackground(UIManager.getColor("Panel.background"));
		gettaDescription().setEditable(false);

		// Combo values are the Strings put in by loadFieldContents, either "allCategories" or a
		// module type taken verbatim from getType(); matching here is case-sensitive, while the
		// list renderer below ignores case.
		getcoxChooseCategory().setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Swing reuses one renderer component for every cell, so the icon is cleared
				// first; otherwise a cell with an unknown type would keep the previous cell's
				// icon.
				setIcon(null);

				String type = (String) value;
				if (type.equals("language"))
					setIcon(Global.getIcon("Language.gif"));
				if (type.equals("addon"))
					setIcon(Global.getIcon("AddOn.gif"));
				if (type.equals("servicepack"))
					setIcon(Global.getIcon("ServicePack.gif"));
				if (type.equals("upgrade"))
					setIcon(Global.getIcon("Upgrade.gif"));
				// Only the key changes: "addon" looks up "wizard.update.categories.addOn", while
				// for example "servicepack" looks up "wizard.update.categories.servicepack", with
				// the raw type passed as the second argument.
				if (type.equals("addon"))
					type = "addOn";
				setText(Language.getString("wizard.update.categories." + type, type));

				return this;
			}
		});

		// A JComboBox delivers both the deselect and the select event of one change, so the list
		// model is rebuilt twice; the second rebuild sees the new selection, and every rebuild
		// drops the user's current list selection.
		getcoxChooseCategory().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				loadAvailableModules();
			}
		});

		getlAvailable().setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// The list holds only ModuleInfo objects, because loadAvailableModules is the only
				// code that fills its model.
				ModuleInfo moduleInfo = (ModuleInfo) value;
				setIcon(null);
				String type = moduleInfo.getType();
				if (type.equalsIgnoreCase("language"))
					setIcon(Global.getIcon("Language.gif"));
				if (type.equalsIgnoreCase("addon"))
					setIcon(Global.getIcon("AddOn.gif"));
				if (type.equalsIgnoreCase("servicepack"))
					setIcon(Global.getIcon("ServicePack.gif"));
				if (type.equalsIgnoreCase("upgrade"))
					setIcon(Global.getIcon("Upgrade.gif"));
				if (type.equalsIgnoreCase("addon"))
					type = "addOn";
				// For a module named "Base" of type "addon", the text is "Base (" plus the text
				// found under wizard.update.categories.addOn plus ")".
				setText(moduleInfo.getName() + " (" + Language.getString("wizard.update.categories." + type, type) + ")");

				return this;
			}
		});

		getlAvailable().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				// JList allows multiple selection by default, so zero or several selected modules
				// clear the text; only a single selection has one description to show.
				if (getlAvailable().getSelectedIndices().length != 1)
					gettaDescription().setText("");
				else
					gettaDescription().setText(insertCarriageReturn(((ModuleInfo) getlAvailable().getSelectedValue()).getDescription()));
			}
		});
	}

	/**
	 * Returns true if at least one module is selected, otherwise
	 * shows a message and returns false.
	 * @return True if value are valid
	 */
	public boolean checkFieldContents() {
		// An empty selection keeps the wizard on this step and shows an information dialog.
		if (getlAvailable().getSelectedIndices().length == 0) {
			JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectModulesPanel.noModulesSelected", "You must at least select one Module"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Return the availablePanel property value.
	 * @return JPanel
	 */
	private JPanel getavailablePanel() {
		// The field is assigned before the children are added, so the nested getavailablePanel()
		// calls return this new panel instead of building another one.
		if (ivjavailablePanel == null) {
			try {
				ivjavailablePanel = new JPanel();
				ivjavailablePanel.setName("availablePanel");
				ivjavailablePanel.setLayout(new BorderLayout());
				getavailablePanel().add(getlblAvailableModules(), "North");
				getavailablePanel().add(getspAvailable(), "Center");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjavailablePanel;
	}

	/**
	 * Return the categoryPanel property value.
	 * @return JPanel
	 */
	private JPanel getcategoryPanel() {
		if (ivjcategoryPanel == null) {
			try {
				ivjcategoryPanel = new JPanel();
				ivjcategoryPanel.setName("categoryPanel");
				ivjcategoryPanel.setLayout(new BorderLayout());
				getcategoryPanel().add(getlblChooseCategory(), "North");
				getcategoryPanel().add(getcoxChooseCategory(), "Center");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjcategoryPanel;
	}

	/**
	 * Return the coxChooseCategory property value.
	 * @return JComboBox
	 */
	private JComboBox getcoxChooseCategory() {
		// The combo box starts without items; loadFieldContents later gives it its model.
		if (ivjcoxChooseCategory == null) {
			try {
				ivjcoxChooseCategory = new JComboBox();
				ivjcoxChooseCategory.setName("coxChooseCategory");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjcoxChooseCategory;
	}

	/**
	 * Return the descriptionPanel property value.
	 * @return JPanel
	 */
	private JPanel getdescriptionPanel() {
		if (ivjdescriptionPanel == null) {
			try {
				ivjdescriptionPanel = new JPanel();
				ivjdescriptionPanel.setName("descriptionPanel");
				ivjdescriptionPanel.setLayout(new BorderLayout());
				getdescriptionPanel().add(getlblDescription(), "North");
				getdescriptionPanel().add(getspDescription(), "Center");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjdescriptionPanel;
	}
	/**
	 * This step supplies no icon.
	 */
	public Icon getIcon() {
		return null;
	}
	/**
	 * Return the JPanel1 property value.
	 * @return JPanel
	 */
	private JPanel getJPanel1() {
		// Holds the module list above the description: the list row has weighty 1.0 and takes all
		// spare height, while the description row has no weighty, and its ipady of 60 adds 60
		// pixels to its minimum height.
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(new GridBagLayout());

				GridBagConstraints constraintsavailablePanel = new GridBagConstraints();
				constraintsavailablePanel.gridx = 0;
				constraintsavailablePanel.gridy = 0;
				constraintsavailablePanel.fill = GridBagConstraints.BOTH;
				constraintsavailablePanel.weightx = 1.0;
				constraintsavailablePanel.weighty = 1.0;
				constraintsavailablePanel.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getavailablePanel(), constraintsavailablePanel);

				GridBagConstraints constraintsdescriptionPanel = new GridBagConstraints();
				constraintsdescriptionPanel.gridx = 0;
				constraintsdescriptionPanel.gridy = 1;
				constraintsdescriptionPanel.fill = GridBagConstraints.BOTH;
				constraintsdescriptionPanel.weightx = 1.0;
				constraintsdescriptionPanel.ipady = 60;
				constraintsdescriptionPanel.insets = new Insets(4, 4, 4, 4);
				getJPanel1().add(getdescriptionPanel(), constraintsdescriptionPanel);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}

	/**
	 * Return the lAvailable property value.
	 * @return JList
	 */
	private JList getlAvailable() {
		if (ivjlAvailable == null) {
			try {
				ivjlAvailable = new JList();
				ivjlAvailable.setName("lAvailable");
				ivjlAvailable.setBounds(0, 0, 160, 120);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlAvailable;
	}

	/**
	 * Return the lblAvailableModules property value.
	 * @return JLabel
	 */
	private JLabel getlblAvailableModules() {
		if (ivjlblAvailableModules == null) {
			try {
				ivjlblAvailableModules = new JLabel();
				ivjlblAvailableModules.setName("lblAvailableModules");
				// setLabels replaces this fixed text with the text from Language.
				ivjlblAvailableModules.setText("Verfügbare Module");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblAvailableModules;
	}

	/**
	 * Return the lblChooseCategory property value.
	 * @return JLabel
	 */
	private JLabel getlblChooseCategory() {
		if (ivjlblChooseCategory == null) {
			try {
				ivjlblChooseCategory = new JLabel();
				ivjlblChooseCategory.setName("lblChooseCategory");
				ivjlblChooseCategory.setText("Kategorie auswählen");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblChooseCategory;
	}

	/**
	 * Return the lblDescription property value.
	 * @return JLabel
	 */
	private JLabel getlblDescription() {
		if (ivjlblDescription == null) {
			try {
				ivjlblDescription = new JLabel();
				ivjlblDescription.setName("lblDescription");
				// Also a fixed text that setLabels overwrites with the description label.
				ivjlblDescription.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblDescription;
	}

	/**
	 * Return the spAvailable property value.
	 * @return JScrollPane
	 */
	private JScrollPane getspAvailable() {
		if (ivjspAvailable == null) {
			try {
				ivjspAvailable = new JScrollPane();
				ivjspAvailable.setName("spAvailable");
				getspAvailable().setViewportView(getlAvailable());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjspAvailable;
	}

	/**
	 * Return the spDescription property value.
	 * @return JScrollPane
	 */
	private JScrollPane getspDescription() {
		if (ivjspDescription == null) {
			try {
				ivjspDescription = new JScrollPane();
				ivjspDescription.setName("spDescription");
				getspDescription().setViewportView(gettaDescription());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjspDescription;
	}

	/**
	 * Return the taDescription property value.
	 * @return JTextArea
	 */
	private JTextArea gettaDescription() {
		if (ivjtaDescription == null) {
			try {
				ivjtaDescription = new JTextArea();
				ivjtaDescription.setName("taDescription");
				// Word wrapping keeps long descriptions inside the scroll pane's width, so only
				// vertical scrolling is needed.
				ivjtaDescription.setLineWrap(true);
				ivjtaDescription.setWrapStyleWord(true);
				ivjtaDescription.setBounds(0, 0, 10, 10);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtaDescription;
	}

	private void handleException(Throwable exception) {}
	
	/**
	 * Picks a message in a fixed order, and the errorText == null checks make the first match win:
	 * a LogoIOException of type CANT_WRITE, then any FileNotFoundException, then any IOException
	 * whose message equals CANT_WRITE; everything else goes to the superclass.
	 */
	public void handleProcessException(Exception e) {
		String errorText = null;

		if (e instanceof LogoIOException && ((LogoIOException) e).getType().equals(SelectModulesModel.CANT_WRITE))
			errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The file could not be written.");

		if (errorText == null && e instanceof FileNotFoundException)
			errorText = Language.getString("wizard.update.selectModulesPanel.error.fileNotFound", "The requested update file was not found.");

		if (errorText == null && e instanceof IOException && e.getMessage() != null && e.getMessage().equals(SelectModulesModel.CANT_WRITE))
			errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The requested update file was not found.");

		if (errorText == null) {
			super.handleProcessException(e);
		} else {
			// Only a LogoIOException that carries a file adds its path after a blank line, for
			// example "The file could not be written." followed by "\n\n" and the path.
			if (e instanceof LogoIOException && ((LogoIOException) e).getFile() != null)
				errorText = errorText + "\n\n" + ((LogoIOException) e).getFile().getPath();

			JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Builds the panel layout.
	 */
	private void initialize() {
		try {
			setName("SelectModulesPanel");
			setLayout(new GridBagLayout());
			// main uses this size for its frame; inside the wizard, the GridBagLayout of the
			// parent decides the real bounds.
			setSize(469, 462);

			// The category row has no weighty and keeps its preferred height; JPanel1 in row 1 has
			// weighty 1.0 and receives all remaining height.
			GridBagConstraints constraintscategoryPanel = new GridBagConstraints();
			constraintscategoryPanel.gridx = 0;
			constraintscategoryPanel.gridy = 0;
			constraintscategoryPanel.fill = GridBagConstraints.BOTH;
			constraintscategoryPanel.weightx = 1.0;
			constraintscategoryPanel.insets = new Insets(4, 4, 4, 4);
			add(getcategoryPanel(), constraintscategoryPanel);

			GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
			constraintsJPanel1.gridx = 0;
			constraintsJPanel1.gridy = 1;
			constraintsJPanel1.fill = GridBagConstraints.BOTH;
			constraintsJPanel1.weightx = 1.0;
			constraintsJPanel1.weighty = 1.0;
			constraintsJPanel1.insets = new Insets(4, 4, 4, 4);
			add(getJPanel1(), constraintsJPanel1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Replaces each literal "\n" sequence with a real line break.
	 */
	protected String insertCarriageReturn(String string) {
		// A null description throws NullPointerException from the StringBuffer constructor.
		StringBuffer buffer = new StringBuffer(string);
		int index = -1;
		// Finds the two characters backslash and 'n' and replaces them with one newline, so
		// "a\\nb" becomes "a", a line break and "b"; the search restarts from the front each time,
		// and it ends because a newline can never form a new match.
		while ((index = buffer.toString().indexOf("\\n")) != -1)
			buffer.replace(index, index + 2, "\n");
		return buffer.toString();
	}

	/**
	 * This method load the models modules in the list
	 */
	public void loadAvailableModules() {
		// Builds a new list model on every call, so the previous selection is always lost when the
		// category changes.
		UpdateWizardModel updateModel = (UpdateWizardModel) panelModel.getWizardModel();
		Vector availableModules = updateModel.getAvailableModules();
		Object choosedCategory = getcoxChooseCategory().getSelectedItem();
		DefaultListModel availableModulesListModel = new DefaultListModel();

		// select modules from vector to a listmodel 
		Enumeration e = availableModules.elements();
		while (e.hasMoreElements()) {
			ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();
			// "allCategories" matches every module; any other category matches only types equal to
			// it with the same case, which holds because the categories were copied from
			// getType().
			if (choosedCategory.equals("allCategories") || choosedCategory.equals(moduleInfo.getType()))
				availableModulesListModel.addElement(moduleInfo);
		}
		getlAvailable().setModel(availableModulesListModel);
	}

	/**
	 * Loads the categories of the available modules into the combo box
	 * and lists the modules.
	 */
	public void loadFieldContents() {
		// get available modules from models object
		UpdateWizardModel updateModel = (UpdateWizardModel) panelModel.getWizardModel();
		// The distinct types are collected in the order first seen; modules of types language,
		// addon and language give [language, addon].
		Vector availableModules = updateModel.getAvailableModules();

		Enumeration e = availableModules.elements();
		Vector categories = new Vector();

		// collect the distinct module types
		while (e.hasMoreElements()) {
			ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();
			if (!categories.contains(moduleInfo.getType()))
				categories.add(moduleInfo.getType());
		}

		// load categories
		DefaultComboBoxModel categoriesModel = new DefaultComboBoxModel();
		// The first element added to an empty DefaultComboBoxModel becomes the selected item, so
		// the list starts showing all categories, and the combo shows [allCategories, language,
		// addon] for the example above.
		categoriesModel.addElement("allCategories");
		e = categories.elements();
		while (e.hasMoreElements())
			categoriesModel.addElement(e.nextElement());

		// The explicit loadAvailableModules call that follows makes sure the list matches the new
		// model, whether or not setModel fired any item event.
		getcoxChooseCategory().setModel(categoriesModel);

		// list modules in categories
		loadAvailableModules();

	}
	public static void main(String[] args) {
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			DE.allevel.ad.logo.dialog.wizard.update.SelectModulesPanel aSelectModulesPanel;
			// Passing a null panel model shows only the layout; loadFieldContents and the other
			// methods that read panelModel must not run in this preview.
			aSelectModulesPanel = new DE.allevel.ad.logo.dialog.wizard.update.SelectModulesPanel(null);
			frame.setContentPane(aSelectModulesPanel);
			frame.setSize(aSelectModulesPanel.getSize());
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
	public void processingFinished() {
		// in update mode 0 the user is told the internet connection is no longer needed
		if (((UpdateWizardModel) panelModel.getWizardModel()).getUpdateMode() == 0)
			JOptionPane.showMessageDialog(this,
				Language.getString("wizard.update.selectModulesPanel.disconnectInternet", "File transmission successfull.\nYou can know disconnect the internet connection."),
				getTitle(),
				JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Set the labels-texts from this Object. Note: it can be overrided.
	 * It can set the labels with the current Language, when the language has changed.
	 *
	 */
	public void setLabels() {
		// Labels are set again each time this runs, so calling it after a language change relabels
		// the panel; it also replaces the fixed German texts set in the getters.
		setTitle(Language.getString("wizard.update.selectModulesPanel.title", "Module Selection"));
		getlblChooseCategory().setText(Language.getString("wizard.update.selectModulesPanel.categorie", "Categorie"));
		getlblAvailableModules().setText(Language.getString("wizard.update.selectModulesPanel.availableModules", "Available Modules"));
		getlblDescription().setText(Language.getString("wizard.update.selectModulesPanel.moduleDescription", "Description"));
	}

	/**
	 * Stores the modules selected by the user in the wizard model.
	 */
	public void storeFieldContents() {
		// store selected modules
		Vector v = new Vector();
		// getSelectedValues returns the selected modules in list order; only modules visible in
		// the current category can be selected, because switching categories clears the selection.
		Object[] selectedValues = getlAvailable().getSelectedValues();
		for (int i = 0; i < selectedValues.length; i++)
			v.add(selectedValues[i]);
		((UpdateWizardModel) panelModel.getWizardModel()).setSelectedModules(v);

	}
}
