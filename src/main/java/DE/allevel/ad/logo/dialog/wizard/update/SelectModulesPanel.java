/*
 * Lets the update wizard's user pick modules to install. A combo box of module types filters the
 * list of available modules, and selecting exactly one module shows its description below the
 * list. loadFieldContents reads the available modules from the wizard model, builds the type list
 * with an extra allCategories entry first, then calls loadAvailableModules. The combo box's item
 * listener also calls loadAvailableModules whenever the category changes. checkFieldContents
 * refuses an empty selection, and storeFieldContents hands the selected ModuleInfo objects back to
 * the model. Each Swing component is created lazily by its getter, and initialize places them in a
 * two-row grid whose lower row nests the list and the description.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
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

/**
 * Wizard panel for choosing the update modules to install.
 */
public class SelectModulesPanel extends WizardInputPanel
{
    /**
     * Each component field starts null and is created on the first call to its getter; every other
     * piece of code reaches the components only through those getters.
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

    /**
     * SelectModulesPanel constructor.
     */
    public SelectModulesPanel(WizardPanelModel panelModel)
    {
        super(panelModel);
        
        // initialize must run before the renderer and listener setup below, because it builds the
        // whole component tree through the lazy getters; the later getter calls then return those
        // same instances.
        initialize();
        
        // With the panel's background colour and no editing, the description reads as static text
        // while still wrapping and scrolling.
        gettaDescription().setBackground(UIManager.getColor("Panel.background"));
        gettaDescription().setEditable(false);
        
        // Renders each category string with an icon and a localized name; allCategories matches
        // none of the icon tests and so is shown without an icon.
        getcoxChooseCategory().setRenderer(new DefaultListCellRenderer()
        {
            /**
             * Return a component that has been configured to display the specified
             * value. That component's <code>paint</code> method is then called to
             * "render" the cell.  If it is necessary to compute the dimensions
             * of a list because the list cells do not have a fixed size, this method
             * is called to generate a component on which <code>getPreferredSize</code>
             * can be invoked.
             * 
             * @param list The JList we're painting.
             * @param value The value returned by list.getModel().getElementAt(index).
             * @param index The cells index.
             * @param isSelected True if the specified cell was selected.
             * @param cellHasFocus True if the specified cell has the focus.
             * @return A component whose paint() method will render the specified value.
             * @see ListSelectionModel
             * @see ListModel
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // The superclass call sets colours, font and a default text. The icon is then
                // cleared because the same label instance is reused for every cell and would
                // otherwise keep the previous cell's icon.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setIcon(null);
                // The cast holds because loadFieldContents fills the combo model only with the
                // string allCategories and module types. The tests below are case-sensitive,
                // unlike those in the module list renderer.
                String type = (String)value;
                if(type.equals("language"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Language.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equals("addon"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("AddOn.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equals("servicepack"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("ServicePack.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equals("upgrade"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Upgrade.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                
                // The add-on key is spelled addOn, so the type addon is rewritten before the
                // lookup. For example, addon looks up wizard.update.categories.addOn, while
                // upgrade looks up wizard.update.categories.upgrade; the type itself is passed as
                // the second argument.
                if(type.equals("addon"))
                {
                    type = "addOn";
                }
                setText(Language.getString("wizard.update.categories." + type, type));
                return this;
            }
        });
        
        // The listener reads the combo box's current selection rather than the event's item, so
        // every item event rebuilds the list for whatever category is now selected.
        getcoxChooseCategory().addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                loadAvailableModules();
            }
        });
        
        // Shows each module as its name followed by its localized type, with the type's icon.
        getlAvailable().setCellRenderer(new DefaultListCellRenderer()
        {
            /**
             * Return a component that has been configured to display the specified
             * value. That component's <code>paint</code> method is then called to
             * "render" the cell.  If it is necessary to compute the dimensions
             * of a list because the list cells do not have a fixed size, this method
             * is called to generate a component on which <code>getPreferredSize</code>
             * can be invoked.
             * 
             * @param list The JList we're painting.
             * @param value The value returned by list.getModel().getElementAt(index).
             * @param index The cells index.
             * @param isSelected True if the specified cell was selected.
             * @param cellHasFocus True if the specified cell has the focus.
             * @return A component whose paint() method will render the specified value.
             * @see ListSelectionModel
             * @see ListModel
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Elements are ModuleInfo objects, because loadAvailableModules is the only place
                // that fills this list's model and it adds only those.
                ModuleInfo moduleInfo = (ModuleInfo)value;
                setIcon(null);
                String type = moduleInfo.getType();
                // Types are matched ignoring case here, so a module of type AddOn or ADDON still
                // gets the add-on icon and, below, the addOn key.
                if(type.equalsIgnoreCase("language"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Language.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equalsIgnoreCase("addon"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("AddOn.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equalsIgnoreCase("servicepack"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("ServicePack.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                if(type.equalsIgnoreCase("upgrade"))
                {
                    this.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Upgrade.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
                }
                
                if(type.equalsIgnoreCase("addon"))
                {
                    type = "addOn";
                }

                // A module named Foo of type servicepack is shown as Foo followed by the text for
                // wizard.update.categories.servicepack in parentheses.
                setText(moduleInfo.getName() + " (" + Language.getString("wizard.update.categories." + type, type)+ ")");
                return this;
            }
        });
        
        
        getlAvailable().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent lse)
            {
                // A description is shown only for a single selection. With none or several modules
                // selected the area is cleared, as also happens when loadAvailableModules swaps
                // the list model and the previous selection is dropped.
                if(getlAvailable().getSelectedIndices().length != 1)
                {
                    gettaDescription().setText("");
                }
                else
                {
                    // Literal backslash-n pairs in the module's description are turned into real
                    // line breaks before display.
                    gettaDescription().setText(insertCarriageReturn(((ModuleInfo)getlAvailable().getSelectedValue()).getDescription()));
                }
            }
        });
    }

    /**
     * Checks that at least one module is selected.
     */
    public boolean checkFieldContents()
    {
        // An empty selection shows an information dialog and yields false; a selection of one or
        // more modules yields true.
        if(this.getlAvailable().getSelectedIndices().length == 0)
        {
            JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectModulesPanel.noModulesSelected", "You must at least select one Module"), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Return the avaliablePanel property value.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getavailablePanel()
    {
        // The field is assigned before the nested getavailablePanel calls below, so those calls
        // return the new panel instead of recursing.
        if(ivjavailablePanel == null)
        {
            try
            {
                ivjavailablePanel = new javax.swing.JPanel();
                ivjavailablePanel.setName("availablePanel");
                ivjavailablePanel.setLayout(new java.awt.BorderLayout());
                // In the BorderLayout the label sits above the scrollable module list, which takes
                // the remaining space.
                getavailablePanel().add(getlblAvailableModules(), "North");
                getavailablePanel().add(getspAvailable(), "Center");
            }
            catch(java.lang.Throwable ivjExc)
            {
                // handleException has an empty body, so after a failure construction simply
                // continues; the field then holds a partly set up panel, or stays null if creation
                // itself failed.
                handleException(ivjExc);
            }
        }
        return ivjavailablePanel;
    }

    /**
     * Return the categoryPanel property value.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getcategoryPanel()
    {
        if(ivjcategoryPanel == null)
        {
            try
            {
                ivjcategoryPanel = new javax.swing.JPanel();
                ivjcategoryPanel.setName("categoryPanel");
                ivjcategoryPanel.setLayout(new java.awt.BorderLayout());
                // Same lazy pattern as getavailablePanel: the label sits on top and the category
                // combo box fills the rest.
                getcategoryPanel().add(getlblChooseCategory(), "North");
                getcategoryPanel().add(getcoxChooseCategory(), "Center");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjcategoryPanel;
    }

    /**
     * Return the coxChooseCategory property value.
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getcoxChooseCategory()
    {
        if(ivjcoxChooseCategory == null)
        {
            try
            {
                // Created without a model or renderer; the constructor installs the renderer and
                // listener, and loadFieldContents supplies the categories.
                ivjcoxChooseCategory = new javax.swing.JComboBox();
                ivjcoxChooseCategory.setName("coxChooseCategory");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjcoxChooseCategory;
    }

    /**
     * Return the descriptionPanel property value.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getdescriptionPanel()
    {
        if(ivjdescriptionPanel == null)
        {
            try
            {
                ivjdescriptionPanel = new javax.swing.JPanel();
                ivjdescriptionPanel.setName("descriptionPanel");
                ivjdescriptionPanel.setLayout(new java.awt.BorderLayout());
                // The caption sits above the scrolling description text area.
                getdescriptionPanel().add(getlblDescription(), "North");
                getdescriptionPanel().add(getspDescription(), "Center");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjdescriptionPanel;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#getIcon()
     */
    public Icon getIcon()
    {
        // Returns null, so this panel supplies no icon of its own.
        return null;
    }

    /**
     * Return the JPanel1 property value.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1()
    {
        if(ivjJPanel1 == null)
        {
            try
            {
                ivjJPanel1 = new javax.swing.JPanel();
                ivjJPanel1.setName("JPanel1");
                ivjJPanel1.setLayout(new java.awt.GridBagLayout());
                // Row 0 holds the module list panel; with weightx and weighty both 1 it absorbs
                // all extra width and height in this grid.
                java.awt.GridBagConstraints constraintsavailablePanel = new GridBagConstraints();
                constraintsavailablePanel.gridx = 0;
                constraintsavailablePanel.gridy = 0;
                constraintsavailablePanel.fill = java.awt.GridBagConstraints.BOTH;
                constraintsavailablePanel.weightx = 1.0;
                constraintsavailablePanel.weighty = 1.0;
                constraintsavailablePanel.insets = new java.awt.Insets(4, 0, 4, 0);
                getJPanel1().add(getavailablePanel(), constraintsavailablePanel);
                java.awt.GridBagConstraints constraintsdescriptionPanel = new GridBagConstraints();
                constraintsdescriptionPanel.gridx = 0;
                constraintsdescriptionPanel.gridy = 1;
                constraintsdescriptionPanel.fill = java.awt.GridBagConstraints.BOTH;
                constraintsdescriptionPanel.weightx = 1.0;
                // ipady adds 60 pixels to the description row's minimum height. With weighty left
                // at 0, that row keeps its height while the module list above takes all extra
                // vertical space.
                constraintsdescriptionPanel.ipady = 60;
                constraintsdescriptionPanel.insets = new java.awt.Insets(4, 0, 4, 0);
                getJPanel1().add(getdescriptionPanel(), constraintsdescriptionPanel);
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjJPanel1;
    }

    /**
     * Return the lAvailable property value.
     * 
     * @return javax.swing.JList
     */
    private JList getlAvailable()
    {
        if(ivjlAvailable == null)
        {
            try
            {
                // The selection mode is left at the JList default, which allows several modules to
                // be selected at once; storeFieldContents and the description listener both handle
                // multi-selection.
                ivjlAvailable = new javax.swing.JList();
                ivjlAvailable.setName("lAvailable");
                ivjlAvailable.setBounds(0, 0, LayoutUtils.getRasterSize(160), LayoutUtils.getRasterSize(120));
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjlAvailable;
    }

    /**
     * Return the lblAvailableModules property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getlblAvailableModules()
    {
        if(ivjlblAvailableModules == null)
        {
            try
            {
                ivjlblAvailableModules = new javax.swing.JLabel();
                ivjlblAvailableModules.setName("lblAvailableModules");
                // Initial text only; setLabels replaces it with the localized caption.
                ivjlblAvailableModules.setText("Verfügbare Module");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjlblAvailableModules;
    }

    /**
     * Return the lblChooseCategory property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getlblChooseCategory()
    {
        if(ivjlblChooseCategory == null)
        {
            try
            {
                ivjlblChooseCategory = new javax.swing.JLabel();
                ivjlblChooseCategory.setName("lblChooseCategory");
                ivjlblChooseCategory.setText("Kategorie auswählen");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjlblChooseCategory;
    }

    /**
     * Return the lblDescription property value.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getlblDescription()
    {
        if(ivjlblDescription == null)
        {
            try
            {
                ivjlblDescription = new javax.swing.JLabel();
                ivjlblDescription.setName("lblDescription");
                // Initial text only; setLabels sets the localized description caption.
                ivjlblDescription.setText("JLabel1");
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjlblDescription;
    }

    /**
     * Return the spAvailable property value.
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getspAvailable()
    {
        if(ivjspAvailable == null)
        {
            try
            {
                ivjspAvailable = new javax.swing.JScrollPane();
                ivjspAvailable.setName("spAvailable");
                // The nested getter call returns the field that was just assigned, so the module
                // list is placed inside this scroll pane.
                getspAvailable().setViewportView(getlAvailable());
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjspAvailable;
    }

    /**
     * Return the spDescription property value.
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getspDescription()
    {
        if(ivjspDescription == null)
        {
            try
            {
                ivjspDescription = new javax.swing.JScrollPane();
                ivjspDescription.setName("spDescription");
                // The text area is wrapped in this scroll pane so long descriptions can scroll
                // vertically within the fixed-height description row.
                getspDescription().setViewportView(gettaDescription());
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjspDescription;
    }

    /**
     * Return the taDescription property value.
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea gettaDescription()
    {
        if(ivjtaDescription == null)
        {
            try
            {
                ivjtaDescription = new javax.swing.JTextArea();
                ivjtaDescription.setName("taDescription");
                // Word wrapping breaks long descriptions at word boundaries instead of widening
                // the text area.
                ivjtaDescription.setLineWrap(true);
                ivjtaDescription.setWrapStyleWord(true);
                ivjtaDescription.setBounds(0, 0, LayoutUtils.getRasterSize(10), LayoutUtils.getRasterSize(10));
            }
            catch(java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjtaDescription;
    }

    /**
     * Ignores exceptions thrown while building the GUI.
     * 
     * @param exception
     *            java.lang.Throwable
     */
    private void handleException(Throwable exception)
    {
    }

    

    /**
     * method to handle exceptions and show nice error messages
     */
    public void handleProcessException(Exception e)
    {
        // errorText stays null until one of the recognised cases matches. The checks run in order,
        // and each later check is skipped once a text is set.
        String errorText = null;
        
        // A LogoIOException of type cantWrite is tested first.
        if((e instanceof LogoIOException) && ((LogoIOException)e).getType().equals("cantWrite"))
        {
            errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The file could not be written.");
        }
        
        // A missing file gets its own message.
        if(errorText == null && e instanceof FileNotFoundException)
        {
            errorText = Language.getString("wizard.update.selectModulesPanel.error.fileNotFound", "The requested update file was not found.");
        }
        
        // Any other IOException whose message is exactly cantWrite gets the same text as the typed
        // case. getMessage is checked for null before equals is called.
        if(errorText == null && e instanceof IOException && e.getMessage() != null && e.getMessage().equals("cantWrite"))
        {
            errorText = Language.getString("wizard.update.selectModulesPanel.error.cantWrite", "The file could not be written.");
        }
        
        // Unrecognised exceptions go to the superclass handler, and this method shows no dialog of
        // its own.
        if(errorText == null)
        {
            super.handleProcessException(e);
            return;
        }
        
        // Only a LogoIOException gets its file path appended, after a blank line. For example, a
        // cantWrite error on a file whose getPath() returns p shows the cantWrite text, an empty
        // line, then p.
        if((e instanceof LogoIOException) && ((LogoIOException)e).getFile() != null)
        {
            errorText += "\n\n" + ((LogoIOException)e).getFile().getPath();
        }            
        
        JOptionPane.showMessageDialog(this, errorText, this.getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Initializes the panel layout.
     */
    private void initialize()
    {
        try
        {
            setName("SelectModulesPanel");
            setLayout(new java.awt.GridBagLayout());
            setSize(469, 462);
            // Row 0 holds the category chooser. Its weighty stays 0, so the row keeps its
            // preferred height even though fill is BOTH.
            java.awt.GridBagConstraints constraintscategoryPanel = new GridBagConstraints();
            constraintscategoryPanel.gridx = 0;
            constraintscategoryPanel.gridy = 0;
            constraintscategoryPanel.fill = java.awt.GridBagConstraints.BOTH;
            constraintscategoryPanel.weightx = 1.0;
            constraintscategoryPanel.insets = new java.awt.Insets(4, 0, 4, 0);
            add(getcategoryPanel(), constraintscategoryPanel);
            // Row 1 holds the list-and-description panel and, with weighty 1, takes all remaining
            // vertical space.
            java.awt.GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
            constraintsJPanel1.gridx = 0;
            constraintsJPanel1.gridy = 1;
            constraintsJPanel1.fill = java.awt.GridBagConstraints.BOTH;
            constraintsJPanel1.weightx = 1.0;
            constraintsJPanel1.weighty = 1.0;
            constraintsJPanel1.insets = new java.awt.Insets(4, 0, 4, 0);
            add(getJPanel1(), constraintsJPanel1);
        }
        catch(java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }
    }

    /**
     * Replaces every literal "\n" sequence with a real line break.
     * 
     * @param string
     *            java.lang.String
     * @return java.lang.String
     */
    protected String insertCarriageReturn(String string)
    {
        // string must not be null, since the StringBuffer constructor rejects a null argument.
        StringBuffer buffer = new StringBuffer(string);
        int index = -1;

        // The Java literal "\\n" matches a backslash followed by n. Each pass replaces the first
        // such pair with one newline character, so a, backslash, n, b becomes a, newline, b. Each
        // replacement shortens the buffer by one character and adds no backslash, so the loop
        // ends.
        while((index = buffer.toString().indexOf("\\n")) != -1)
        {
            buffer.replace(index, index + 2, "\n");
        }

        return buffer.toString();
    }

    /**
     * Fills the module list with the modules of the selected category.
     */
    public void loadAvailableModules()
    {
        // The cast requires the wizard model to be an UpdateWizardModel, which supplies the
        // modules to show.
        UpdateWizardModel updateModel = (UpdateWizardModel) panelModel.getWizardModel();
        Vector availableModules = updateModel.getAvailableModules();
        // The selected item is a category string from loadFieldContents. allCategories lets every
        // module through; any other value keeps only modules whose getType equals it exactly.
        Object choosedCategory = getcoxChooseCategory().getSelectedItem();
        // A fresh model is built on each call. Installing it replaces the list's content and
        // clears its selection, so picks made under another category are not kept.
        DefaultListModel availableModulesListModel = new DefaultListModel<>();
        Enumeration e = availableModules.elements();
        
        while(e.hasMoreElements())
        {
            ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();

            // With modules of types language, addon and language and the category language
            // selected, the first and third modules are added, in their original order.
            if(choosedCategory.equals("allCategories") || choosedCategory.equals(moduleInfo.getType()))
            {
                availableModulesListModel.addElement(moduleInfo);
            }
        }

        getlAvailable().setModel(availableModulesListModel);
    }

    /**
     * initialize fields
     */
    public void loadFieldContents()
    {
        UpdateWizardModel updateModel = (UpdateWizardModel) panelModel.getWizardModel();
        Vector availableModules = updateModel.getAvailableModules();
        Enumeration e = availableModules.elements();
        // Types are collected in order of first appearance, with duplicates skipped by the
        // contains check; types language, addon, language give the list language, addon.
        Vector categories = new Vector();

        // build categories
        while(e.hasMoreElements())
        {
            ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();

            if(!categories.contains(moduleInfo.getType()))
            {
                categories.add(moduleInfo.getType());
            }
        }

        DefaultComboBoxModel categoriesModel = new DefaultComboBoxModel();

        // A DefaultComboBoxModel selects the first element added to it, so allCategories is the
        // initial selection once the model is installed.
        categoriesModel.addElement("allCategories");
        e = categories.elements();

        while(e.hasMoreElements())
        {
            categoriesModel.addElement(e.nextElement());
        }

        getcoxChooseCategory().setModel(categoriesModel);
        // Fills the module list for the initial allCategories selection, so every available module
        // is listed at first.
        loadAvailableModules();
    }

    /**
     * Called when the main work within this panel has been finished.
     */
    public void processingFinished()
    {
        // update mode 0: show disconnect internet message
        if(((UpdateWizardModel) panelModel.getWizardModel()).getUpdateMode() == 0)
        {
            // Any other update mode finishes without a dialog.
            JOptionPane.showMessageDialog(this, Language.getString("wizard.update.selectModulesPanel.disconnectInternet",
                    "File transmission successfull.\nYou can know disconnect the internet connection."), this.getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Sets GUI-texts
     */
    public void setLabels()
    {
        // set text of frame
        setTitle(Language.getString("wizard.update.selectModulesPanel.title", "Module Selection"));

        // lables
        getlblChooseCategory().setText(Language.getString("wizard.update.selectModulesPanel.categorie", "Categorie"));
        // These calls overwrite the initial texts set in getlblAvailableModules and
        // getlblDescription.
        getlblAvailableModules().setText(Language.getString("wizard.update.selectModulesPanel.availableModules", "Available Modules"));
        getlblDescription().setText(Language.getString("wizard.update.selectModulesPanel.moduleDescription", "Description"));
    }

    /**
     * Stores the selected modules in the wizard model.
     */
    public void storeFieldContents()
    {
        // getSelectedValues returns the selected modules in ascending row order, so selecting rows
        // 2 and 0 stores the row-0 module first. Only modules listed under the current category
        // can be selected, because each reload in loadAvailableModules clears the selection.
        Vector v = new Vector();
        Object[] selected = this.getlAvailable().getSelectedValues();
        
        for(int i = 0; i < selected.length; i++)
        {
            v.add(selected[i]);
        }
        
        ((UpdateWizardModel)this.panelModel.getWizardModel()).setSelectedModules(v);
    }
}
