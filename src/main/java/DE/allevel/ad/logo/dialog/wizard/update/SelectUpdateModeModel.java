package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

/**
 * Panel model for choosing between internet and file update. It creates and reuses the follow-up
 * panel model for the chosen mode.
 */
public class SelectUpdateModeModel extends WizardPanelModel
{
	protected ProgressInfo progressInfo;
	/**
	 * The panel is created during field initialization and keeps this model as its panel model.
	 */
	protected SelectUpdateModePanel selectUpdateModePanel = new SelectUpdateModePanel(this);
	/**
	 * The default 0 equals INTERNET_UPDATE until setUpdateMode is called.
	 */
	protected int updateMode;
	public static final int INTERNET_UPDATE = 0;
	public static final int FILE_UPDATE = 1;
	
	protected SelectUpdateFilesModel selectUpdateFileModel;
	protected InternetUpdatePropertiesModel internetUpdatePropertiesModel;
	protected SelectUpdateDirectoryModel selectUpdateDirectoryModel;


public SelectUpdateModeModel(WizardModel wizardModel)
{
	super(wizardModel);
	}

    /**
	 * This method determines which is the next PanelModel for the Wizard.
	 *
	 * @param		none
	 * @return	WizardPanelModel	the next PanelModel
	 * @throws	none
	 * */
    public WizardPanelModel getNextPanelModel() 
    {
    	// Each follow-up model is created once and then reused, so its state survives going back
    	// and forward. Any mode other than the two constants yields null.
    	if (getUpdateMode() == FILE_UPDATE)
    	{
    		if (selectUpdateDirectoryModel == null)
    			selectUpdateDirectoryModel = new SelectUpdateDirectoryModel(wizardModel);
    		return selectUpdateDirectoryModel;
    	}
    	if (getUpdateMode() == INTERNET_UPDATE)
    	{
			if (internetUpdatePropertiesModel == null)
    			internetUpdatePropertiesModel = new InternetUpdatePropertiesModel(wizardModel);
	       		return internetUpdatePropertiesModel;
    	}
    	return null;
    }

	public int getUpdateMode()
	{
		return updateMode;
	}

	/**
	 * This method returns the related WizardInputPanel.
	 * 
	 * @param		none
	 * @return	WizardInputPanel	the related panel
	 * @throws	none
	 * */
	public WizardInputPanel getWizardInputPanel()
 	{
		return selectUpdateModePanel;
	}

	/**
	 * This method has nothing to process and always succeeds.
	 * 
	 * @param		none
	 * @return	Boolean.TRUE
	 * @throws	none
	 * */
	public Object process() throws Exception
 	{
		return Boolean.TRUE;
	}

	/**
	 * Mirrors the mode into the UpdateWizardModel so that the rest of the wizard sees the same
	 * choice.
	 */
	public void setUpdateMode(int updateMode)
	{
		this.updateMode = updateMode;
		((UpdateWizardModel)getWizardModel()).setUpdateMode(updateMode);
	}
}
