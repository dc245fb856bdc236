/*
 * Wizard step that lets the user choose update modules from the list held by the update wizard
 * model. loadFieldContents collects the distinct module types into the category combo box, with
 * "allCategories" first, and then loadAvailableModules fills the module list with the modules of
 * the chosen category. Each later category change refills the list through the item listener.
 * Selecting exactly one module shows its description in the read-only text area.
 * checkFieldContents requires at least one selection, and storeFieldContents passes that selection
 * back to the wizard model. Components are built lazily by getters that silently drop any
 * construction error.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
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
	 * Each component field stays null until its getter first builds it; outside the getters, code
	 * reaches the components only through those getters.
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
		// The panel background and the read-only setting make the description area look like
		// static text rather than an input field.
		gettaDescription().setBackground(UIManager.getColor("Panel.background"));
		gettaDescription().setEditable(false);

		// Category renderer: maps each category string to an icon and a localized caption,
		// comparing case-sensitively, unlike the module renderer below. For "allCategories" no
		// icon matches, so only its localized text is shown.
		getcoxChooseCategory().setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The renderer component is reused for every cell, so the icon from the previous
				// cell is cleared first.
				setIcon(null);
				String type =(String)value;
				if (type.equals("language"))
					setIcon(Global.getIcon("Language.gif"));
				if (type.equals("addon"))
					setIcon(Global.getIcon("AddOn.gif"));
				if (type.equals("servicepack"))
					setIcon(Global.getIcon("ServicePack.gif"));
				if (type.equals("upgrade"))
					setIcon(Global.getIcon("Upgrade.gif"));
					
				// The caption key uses "addOn", so type "addon" is looked up as
				// wizard.update.categories.addOn; the raw type is the fallback text when no
				// translation exists.
				if (type.equals("addon"))
					type = "addOn"; 
					
				setText(Language.getString("wizard.update.categories."+type,type));
				return this;
			}
		});
		// itemStateChanged fires for both the deselected and the newly selected item, so one
		// category change can rebuild the list twice, each time with the same result.
		getcoxChooseCategory().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				loadAvailableModules();
			}
		});
		// Module renderer: shows the module name followed by its localized category in
		// parentheses, and matches the type while ignoring case.
		getlAvailable().setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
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
	
				setText(moduleInfo.getName() + " (" + Language.getString("wizard.update.categories."+type,type) + ")");
				return this;
			}
		});
		getlAvailable().addListSelectionListener(new ListSelectionListener() {
			/**
			 * gets called if the selection of the list changes
			 */
			public void valueChanged(ListSelectionEvent lse) {
				// With zero modules or several modules selected, no single description applies, so
				// the area is cleared.
				if (getlAvailable().getSelectedIndices().length != 1) {
					gettaDescription().setText("");
				} else {
					// insertCarriageReturn turns escaped backslash-n pairs in the description into
					// real line breaks before display.
					gettaDescription().setText(insertCarriageReturn(((ModuleInfo)getlAvailable().getSelectedValue()).getDescription()));
				}
			}
		});
	}

	/**
	 * Shows an information dialog and returns false when nothing is selected in the module list;
	 * otherwise returns true.
	 */
	public boolean checkFieldContents() {
		if (getlAvailable().getSelectedIndices().length == 0) {
			JOptionPane.showMessageDialog(
				this,
				Language.getString(
					"wizard.update.selectModulesPanel.noModulesSelected",
					"You must at least select one Module"),
				getTitle(),
				JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Gets the availablePanel property (javax.swing.JPanel) value.
	 * @return The availablePanel property value.
	 */
	private JPanel getavailablePanel() {
		// Built on the first call only. The nested getavailablePanel() calls return the field that
		// was just assigned. If construction throws, handleException discards the error and the
		// partly built panel is returned.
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
	 * Gets the categoryPanel property (javax.swing.JPanel) value.
	 * @return The categoryPanel property value.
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
	 * Gets the coxChooseCategory property (javax.swing.JComboBox) value.
	 * @return The coxChooseCategory property value.
	 */
	private JComboBox getcoxChooseCategory() {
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
	 * Gets the descriptionPanel property (javax.swing.JPanel) value.
	 * @return The descriptionPanel property value.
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
	* Return the Icon property value.
	* @return Icon
	*/
	public Icon getIcon() {
		return null;
	}
	/**
	 * Gets the JPanel1 property (javax.swing.JPanel) value.
	 * @return The JPanel1 property value.
	 */
	private JPanel getJPanel1() {
		if (ivjJPanel1 == null) {
			try {
				ivjJPanel1 = new JPanel();
				ivjJPanel1.setName("JPanel1");
				ivjJPanel1.setLayout(new GridBagLayout());

				// The module list row takes all extra vertical space (weighty 1.0). The
				// description row below gets none, and its minimum height is raised by 60 pixels
				// through ipady.
				GridBagConstraints constraintsavailablePanel = new GridBagConstraints();
				constraintsavailablePanel.gridx = 0; constraintsavailablePanel.gridy = 0;
				constraintsavailablePanel.fill = GridBagConstraints.BOTH;
				constraintsavailablePanel.weightx = 1.0;
				constraintsavailablePanel.weighty = 1.0;
				constraintsavailablePanel.insets = new Insets(4, 0, 4, 0);
				getJPanel1().add(getavailablePanel(), constraintsavailablePanel);

				GridBagConstraints constraintsdescriptionPanel = new GridBagConstraints();
				constraintsdescriptionPanel.gridx = 0; constraintsdescriptionPanel.gridy = 1;
				constraintsdescriptionPanel.fill = GridBagConstraints.BOTH;
				constraintsdescriptionPanel.weightx = 1.0;
				constraintsdescriptionPanel.ipady = 60;
				constraintsdescriptionPanel.insets = new Insets(4, 0, 4, 0);
				getJPanel1().add(getdescriptionPanel(), constraintsdescriptionPanel);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}
	/**
	* Gets the lAvailable property (javax.swing.JList) value.
	* @return The lAvailable property value.
	*/
	private JList getlAvailable() {
		if (ivjlAvailable == null) {
			try {
				ivjlAvailable = new JList();
				ivjlAvailable.setName("lAvailable");
				ivjlAvailable.setBounds(0, 0, LayoutUtils.getRasterSize(160), LayoutUtils.getRasterSize(120));
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlAvailable;
	}
	private JLabel getlblAvailableModules() {
		if (ivjlblAvailableModules == null) {
			try {
				ivjlblAvailableModules = new JLabel();
				ivjlblAvailableModules.setName("lblAvailableModules");
				// Placeholder caption; setLabels overwrites it with the localized text.
				ivjlblAvailableModules.setText("Verfügbare Module");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblAvailableModules;
	}
	private JLabel getlblChooseCategory() {
		if (ivjlblChooseCategory == null) {
			try {
				ivjlblChooseCategory = new JLabel();
				ivjlblChooseCategory.setName("lblChooseCategory");
				// Placeholder caption; setLabels overwrites it with the localized text.
				ivjlblChooseCategory.setText("Kategorie auswählen");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblChooseCategory;
	}
	/**
	 * Gets the lblDescription property (javax.swing.JLabel) value.
	 * @return The lblDescription property value.
	 */
	private JLabel getlblDescription() {
		if (ivjlblDescription == null) {
			try {
				ivjlblDescription = new JLabel();
				ivjlblDescription.setName("lblDescription");
				// Placeholder caption; setLabels overwrites it with the localized text.
				ivjlblDescription.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlblDescription;
	}
	/**
	* Gets the spAvailable property (javax.swing.JScrollPane) value.
	* @return The spAvailable property value.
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
	 * Gets the spDescription property (javax.swing.JScrollPane) value.
	 * @return The spDescription property value.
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
	* Gets the taDescription property (javax.swing.JTextArea) value.
	* @return The taDescription property value.
	*/
	private JTextArea gettaDescription() {
		if (ivjtaDescription == null) {
			try {
				ivjtaDescription = new JTextArea();
				ivjtaDescription.setName("taDescription");
				ivjtaDescription.setLineWrap(true);
				ivjtaDescription.setWrapStyleWord(true);
				ivjtaDescription.setBounds(0, 0, LayoutUtils.getRasterSize(10), LayoutUtils.getRasterSize(10));
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtaDescription;
	}

	/**
	* handles an exception thrown while building the components (ignored)
	* @param exception
	*/
	private void handleException(Throwable exception) {
	}

	/**
	 * Turns known write failures and file-not-found failures into a localized error dialog, and
	 * passes every other exception to the superclass handler. The checks run in order and the
	 * first match wins: a LogoIOException of type "cantWrite", then FileNotFoundException, then
	 * any IOException whose message is exactly "cantWrite". A FileNotFoundException whose message
	 * is "cantWrite" therefore still gets the not-found text.
	 */
	public void handleProcessException(Exception e) {
		String errorText = null;

		if ((e instanceof LogoIOException) && (((LogoIOException) e).getType().equals("cantWrite"))) {
			errorText =
				Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The file could not be written.");
		}

		if ((errorText == null) && (e instanceof FileNotFoundException)) {
			errorText =
				Language.getString(
					"wizard.update.selectModulesPanel.error.fileNotFound",
					"The requested update file was not found.");
		}

		if ((errorText == null) && (e instanceof IOException) && (e.getMessage() != null)
				&& e.getMessage().equals("cantWrite")) {
			errorText =
				Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The requested update file was not found.");
		}

		// No known case matched, so the exception is delegated and the method returns without
		// showing a dialog of its own.
		if (errorText == null) {
			super.handleProcessException(e);

			return;
		}

		// For a LogoIOException that carries a file, the file's path is appended after a blank
		// line, for example "The file could not be written." followed by two newlines and the
		// path.
		if ((e instanceof LogoIOException) && (((LogoIOException) e).getFile() != null)) {
			errorText += ("\n\n" + ((LogoIOException) e).getFile().getPath());
		}

		JOptionPane.showMessageDialog(this, errorText, getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	* initialize the class
	*/
	private void initialize() {
		try {
			setName("SelectModulesPanel");
			// The category row (row 0) has no vertical weight, so when the panel is resized all
			// extra height goes to JPanel1 in row 1.
			setLayout(new GridBagLayout());
			setSize(469, 462);

			GridBagConstraints constraintscategoryPanel = new GridBagConstraints();
			constraintscategoryPanel.gridx = 0; constraintscategoryPanel.gridy = 0;
			constraintscategoryPanel.fill = GridBagConstraints.BOTH;
			constraintscategoryPanel.weightx = 1.0;
			constraintscategoryPanel.insets = new Insets(4, 0, 4, 0);
			add(getcategoryPanel(), constraintscategoryPanel);

			GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
			constraintsJPanel1.gridx = 0; constraintsJPanel1.gridy = 1;
			constraintsJPanel1.fill = GridBagConstraints.BOTH;
			constraintsJPanel1.weightx = 1.0;
			constraintsJPanel1.weighty = 1.0;
			constraintsJPanel1.insets = new Insets(4, 0, 4, 0);
			add(getJPanel1(), constraintsJPanel1);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Replaces every escaped line break, the two characters backslash and n, with a real newline;
	 * for example, the four characters a, backslash, n, b become the three characters a, newline,
	 * b. Each pass searches again from the start and stops once no such pair remains. A null
	 * argument makes the StringBuffer constructor throw a NullPointerException.
	 */
	protected String insertCarriageReturn(String string) {
		StringBuffer buffer = new StringBuffer(string);
		int index = -1;
		while ((index = buffer.toString().indexOf("\\n")) != -1) {
			buffer.replace(index, index + 2, "\n");
		}
		return buffer.toString();
	}

	/**
	 * Rebuilds the list from scratch on every call: the new model holds, in wizard-model order,
	 * each module whose type equals the selected category exactly, or every module when
	 * "allCategories" is selected. Setting a new list model clears the list selection, so the
	 * description area is emptied too.
	 */
	public void loadAvailableModules() {
		UpdateWizardModel updateModel = (UpdateWizardModel)panelModel.getWizardModel();
		Vector availableModules = updateModel.getAvailableModules();

		Object choosedCategory = getcoxChooseCategory().getSelectedItem();
		DefaultListModel availableModulesListModel = new DefaultListModel();
		Enumeration e = availableModules.elements();
		while (e.hasMoreElements()) {
			ModuleInfo moduleInfo = (ModuleInfo)e.nextElement();

			if (choosedCategory.equals("allCategories") || choosedCategory.equals(moduleInfo.getType())) {
				availableModulesListModel.addElement(moduleInfo);
			}
		}
		getlAvailable().setModel(availableModulesListModel);
	}

	/**
	 * Categories appear in the order in which each type first occurs among the available modules.
	 * Duplicates are skipped through Vector.contains, which uses equals, so "addon" and "AddOn"
	 * would become two separate entries. For example, the types addon, language, addon give the
	 * combo items allCategories, addon, language.
	 */
	public void loadFieldContents() {
		// Lade die verschiedenen Kategorien und ignoriere doppelte:
		UpdateWizardModel updateModel = (UpdateWizardModel)panelModel.getWizardModel();
		Vector availableModules = updateModel.getAvailableModules();

		Enumeration e = availableModules.elements();
		Vector categories = new Vector();
		while (e.hasMoreElements()) {
			ModuleInfo moduleInfo = (ModuleInfo)e.nextElement();
			if (!categories.contains(moduleInfo.getType())) {
				categories.add(moduleInfo.getType());
			}
		}

		DefaultComboBoxModel categoriesModel = new DefaultComboBoxModel();
		categoriesModel.addElement("allCategories");
		e = categories.elements();
		while (e.hasMoreElements()) {
			categoriesModel.addElement(e.nextElement());
		}

		// When its first element was added, the new combo model selected it, so "allCategories" is
		// selected and the explicit load below lists every module.
		getcoxChooseCategory().setModel(categoriesModel);

		loadAvailableModules();
	}

	public void processingFinished() {
		// The information dialog appears only when the wizard model's update mode is 0; in any
		// other mode nothing happens.
		if (((UpdateWizardModel)panelModel.getWizardModel()).getUpdateMode() == 0) {
			JOptionPane.showMessageDialog(
				this,
				Language.getString(
					"wizard.update.selectModulesPanel.disconnectInternet",
					"File transmission successfull.\nYou can know disconnect the internet connection."),
				getTitle(),
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Sets the step title and overwrites the placeholder captions from the getters with localized
	 * texts, falling back to the English defaults given here.
	 */
	public void setLabels() {
		setTitle(Language.getString("wizard.update.selectModulesPanel.title", "Module Selection"));

		getlblChooseCategory().setText(Language.getString("wizard.update.selectModulesPanel.categorie", "Categorie"));
		getlblAvailableModules().setText(Language.getString("wizard.update.selectModulesPanel.availableModules", "Available Modules"));
		getlblDescription().setText(Language.getString("wizard.update.selectModulesPanel.moduleDescription", "Description"));
	}

	/**
	 * Copies the selected modules, in ascending list order, into a new Vector and hands it to the
	 * wizard model; an empty selection stores an empty Vector.
	 */
	public void storeFieldContents() {
		Vector v = new Vector();
		Object [] selectedValues = getlAvailable().getSelectedValues();
		for (int i = 0; i < selectedValues.length; i++) {
			v.add(selectedValues[i]);
		}
		((UpdateWizardModel)panelModel.getWizardModel()).setSelectedModules(v);
	}
}
