/*
 * Builds an installer panel that shows a license text between a bold header and footer, with a
 * yes/no choice below, and keeps the user on this step until the yes item is selected. setupUI
 * creates and lays out the components once. The choice's item listener and panelIsDisplayed switch
 * the Next button, and okToContinue checks the choice again. All texts and both license file paths
 * come from installer variables read through the proxy.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.controls.IAChoiceGroup;
import com.zerog.ia.api.pub.controls.IALabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CustomLicenseAgreementPanel extends CustomCodePanel
{
	/**
	 * Set on the first setupUI call, so repeated calls return true without creating or adding the
	 * components a second time.
	 */
	private boolean inited = false;

	private IALabel promptInfoLbl;
	private IALabel bottomInfoLbl;
	private IAChoiceGroup acceptRadioGroup;
	
	private JPanel promptInfoPanel;
	private JPanel bottomInfoPanel;

	private JEditorPane editorPane;

	// uses the inherited customCodePanelProxy field rather than the parameter
	public boolean setupUI(CustomCodePanelProxy proxy)
	{
		if (inited) return true;
		this.inited = true;

		promptInfoLbl = new IALabel(1, customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.headInfo"));
		promptInfoLbl.setFont(new Font(promptInfoLbl.getFont().getName(), Font.BOLD, promptInfoLbl.getFont().getSize()));
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		
		try {
			// The result is parsed with Boolean, so only the text "true" in any case selects the
			// demo license; any other result, including an unresolved variable, selects the
			// regular license file.
			String isDemo = customCodePanelProxy.substitute("$TESTVERION$");
			if(new Boolean(isDemo).booleanValue()) {
				editorPane.setPage(customCodePanelProxy.getResource(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.licenseFilePath.demo")));
			} else {
				editorPane.setPage(customCodePanelProxy.getResource(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.licenseFilePath")));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		bottomInfoLbl = new IALabel(1, customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.footInfo"));
		bottomInfoLbl.setFont(new Font(bottomInfoLbl.getFont().getName(), Font.BOLD, bottomInfoLbl.getFont().getSize()));
		acceptRadioGroup  = new IAChoiceGroup(1, 0, 1);
		acceptRadioGroup.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
				// Next is enabled exactly when the yes item is selected, so every change of the
				// choice updates the button.
				gui.setNextButtonEnabled(acceptRadioGroup.isItemSelected(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.yesCb")));
			}
		});
		acceptRadioGroup.addItem(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.yesCb"), false, null);
		acceptRadioGroup.addItem(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.noCb"), true, null);
		acceptRadioGroup.setBackground(Color.WHITE);

		// The explicit indices stack the parts top to bottom: header, scrolling license, footer,
		// then the choice.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		promptInfoPanel = new JPanel();
		promptInfoPanel.setLayout(new GridLayout(1, 1));
		promptInfoPanel.add(promptInfoLbl, 0);
		add(promptInfoPanel, 0);
		promptInfoPanel.setBackground(Color.WHITE);
		
		editorPane.setBackground(Color.WHITE);
		add(new JScrollPane(editorPane), 1);
		
		bottomInfoPanel = new JPanel();
		bottomInfoPanel.setLayout(new GridLayout(1, 1));
		bottomInfoPanel.add(bottomInfoLbl, 0);
		bottomInfoPanel.setBackground(Color.WHITE);
		add(bottomInfoPanel, 2);
		
		acceptRadioGroup.prepare();
		add(acceptRadioGroup, 3);

		return true;
	}

	public void panelIsDisplayed()
	{ 
		promptInfoPanel.updateUI();
		
		// Next is only disabled here when no is selected; with yes selected, the button is left as
		// it is.
		if(acceptRadioGroup.isItemSelected(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.noCb"))) {
			GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
			gui.setNextButtonEnabled(false);
		}
	}

	public boolean okToContinue()
	{
		// A second guard beside the Next button: leaving the panel is refused unless yes is
		// selected.
		if(!acceptRadioGroup.isItemSelected(customCodePanelProxy.getValue("UserDefined.LicenseAgrUI.yesCb"))) return false;
	    return true;
	}

	public String getTitle()
	{
		return customCodePanelProxy.getValue("LicenseAgrAction.title");
	}

}
