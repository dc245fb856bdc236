package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options tab for the program language. The combo box shows translated display names, but the
 * model stores language keys; item i of the box always belongs to key i of
 * fOptions.getLanguages().
 */
public class GeneralOptionsPanel extends DataInputPanel
{
	public OptionsIfc fOptions;

    protected JLabel fLanguageLabel;
    protected JComboBox fLanguagesCbx;
	
    /**
     * Constructor of the Panel
     * @param options the OptionModel
     */
	public GeneralOptionsPanel(OptionsIfc options)
	{
		super();
		fOptions= options;
		initComponents();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
	 */
	public boolean checkChanged()
	{
		// null while the box is still empty, so an unloaded panel reports no change.
		Object selectedItem= fLanguagesCbx.getSelectedItem();
		if (selectedItem == null)
			return false;
		// the underlying model stores the language by constants - here compare the constant-value
		// to the stored value -> need to get translated value by Language.getString
		return (!Language.getString(fOptions.getLanguage(), "")
			.equals(selectedItem));
	}
	
    /**
     * The language of the translated properties are not loaded in 
     * in the ListBox.
     * this function get the language in the user-defined language
     * @param old the original language
     * @return the user-defined language
     */
    protected String getForeignLanguage(String old)
    {   String newLanguage = old;
        
        //search in the language_XX.properties
        Properties prop = LogoProperties.getProperties("Language_" + old.substring("language.".length()) + ".properties");
        Properties language_properties = null;
        if(prop != null) 
        {
            // A name that is found is also written into Language.properties. If saving fails, only
            // a console message appears, and the name is still returned.
            newLanguage = prop.getProperty(old);
            if(newLanguage != null)
            {   //Add the new languge to the Language.properties
                String inputFile = "Language.properties";
                language_properties = (Properties)(LogoProperties.getProperties(inputFile));
                language_properties.setProperty(old,newLanguage);
                try{
                    LogoProperties.saveProperties(language_properties,inputFile);
                }catch(IOException e)
                {
                    System.out.println("To store language-translation in your settings the file 'Language.properties' must be writetable");
                }
            }  
            else 
            {
                // Key missing from the language file: fall back to showing the raw key.
                newLanguage = old;
            }
        }
        return newLanguage;
    }
    
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle()
	{
        String title= 
        	Language.getString("dialog.options.generalTab.pagePanel.language", "Language");

        return title;
	}
	
	private void initComponents()
	{
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc= null;
		fLanguageLabel= new JLabel("Language");
		fLanguagesCbx= new JComboBox();

		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 0;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.weightx= 1.0;
		gbc.weighty= 0.0;
		add(fLanguageLabel, gbc);

		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 1;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.weightx= 1.0;
		gbc.weighty= 0.0;
		add(fLanguagesCbx, gbc);
		
		gbc= new GridBagConstraints();
		gbc.gridx= 0;
		gbc.gridy= 2;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.weightx= 1.0;
		gbc.weighty= 1.0;
		// The empty filler takes all spare height, keeping the label and box at the top.
		add(new JPanel(), gbc);
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
	 */
	public void loadFieldContents()
	{
		// add languages to combo box
		String[] languages= fOptions.getLanguages();
		for (int i=0; i<languages.length; i++) {
			String item = Language.getString(languages[i], languages[i]);
			// Language.getString returns the fallback, here the key itself, when it has no
			// translation. Equality therefore means "untranslated", and the name is looked up in
			// that language's own file.
			if (item.equals(languages[i]))
			{
			    //getForeignLanguage shears the string "language." from string
			    item = getForeignLanguage(languages[i]);
			}      
			fLanguagesCbx.addItem(item);
		}
		
		// select active language
		fLanguagesCbx.setSelectedItem(Language.getString(fOptions.getLanguage(), ""));
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
	 */
	public void setLabels()
	{
		fLanguageLabel.setText(Language.getString("dialog.options.generalTab.pagePanel.language", "Language"));
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	public void storeFieldContents() {
	    storeFieldContents(true);
	}
	
	public void storeFieldContents(boolean showMessage)
	{
		// Passing false stores the choice without the restart notice. The notice is shown even if
		// the language did not change.
		if (showMessage) {
			JOptionPane.showMessageDialog(
					this, 
					Language.getString("msg.restartProgram", "In order to change the language, you have to restart the program"), 
					getTitle(), 
					JOptionPane.INFORMATION_MESSAGE);
		}
		// The selected index maps back to a key only because loadFieldContents added the items in
		// this same order. Index -1 (nothing selected) leaves the stored language unchanged.
		String[] languages= fOptions.getLanguages();
		if (fLanguagesCbx.getSelectedIndex() != -1)
			fOptions.setLanguage(languages[fLanguagesCbx.getSelectedIndex()]);
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getHelpIdString()
	 */
	public String getHelpIdString()
	{
		return "extras.options.language";
	}
}
