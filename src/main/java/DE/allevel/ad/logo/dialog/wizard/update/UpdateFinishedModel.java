/*
 * Handles the update wizard's finished panel: on processing it records every selected module in
 * the update.log property and saves the properties.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.LogoProperties;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

public class UpdateFinishedModel extends WizardPanelModel {
	protected UpdateFinishedPanel	updateFinishedPanel;
public UpdateFinishedModel(WizardModel model) {
	super(model);
	updateFinishedPanel = new UpdateFinishedPanel(this);
}
public WizardInputPanel getWizardInputPanel() {
	return updateFinishedPanel;
}
/**
 * Each module is put in front of the existing log as name(date:type,filename); so modules A then B
 * give B(...); A(...); followed by the older log. The date uses the default locale's short format.
 */
public Object process() throws Exception {

	LogoProperties props=LogoProperties.instance();
	String updatelog=props.getProperty("update.log","");

	Enumeration installedModules=((UpdateWizardModel)wizardModel).getSelectedModules().elements();
	ModuleInfo module=null;
	DateFormat df=DateFormat.getDateInstance(DateFormat.SHORT);
	String date=df.format(new Date());
	while(installedModules.hasMoreElements()) {
		module=(ModuleInfo)(installedModules.nextElement());
		updatelog=module.getName()+"("+date+":"
				+module.getType()+","+module.getFilename()+"); "+updatelog;
	}
	props.setProperty("update.log",updatelog);
	props.saveProperties();

	return Boolean.TRUE;
}
}
