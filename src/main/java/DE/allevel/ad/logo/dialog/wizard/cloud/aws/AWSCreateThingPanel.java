/*
 * Wizard page that collects the thing name and an optional billing group. Typed characters are
 * filtered as they are entered, and checkFieldContents then checks the whole trimmed name for
 * presence, uniqueness against the existing thing names, allowed characters, a length of at most
 * 128 and a reserved prefix. The billing group combo box is filled in loadFieldContents from the
 * existing billing groups stored in the shared AWS register parameters, with a blank first entry
 * meaning no group. A hidden Create button can open a dialog to create a billing group, fetch the
 * group list again and reload the combo box. storeFieldContents writes the trimmed name as both
 * the wizard's thing name and the CSR common name.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import software.amazon.awssdk.services.iot.model.ListBillingGroupsRequest;
import software.amazon.awssdk.utils.StringUtils;

public class AWSCreateThingPanel extends WizardInputPanel {

	private JTextField jtfThingName = null;
	private JComboBox<String> jcbBillingGroups = null;
	private JButton jbCreateBillingGroups = null;
	private WizardPanelModel panelModel;

	/**
	 * valid characters for thing name
	 */
	private static final String REGEX = "[a-zA-Z0-9:_-]+";
	
	private static final long serialVersionUID = 1L;

	public AWSCreateThingPanel(WizardPanelModel parentModel) {

		super(parentModel);
        // Must be set before initialize, which reads the wizard model through this field to build
        // the AWSThingRegister.
        this.panelModel = parentModel;
        initialize();
	}

	private void initialize()
	{
        setName("AWSCreateThingPanel");
        // A single register instance is created here and captured by the Create button's listener
        // for both the dialog and the later group refresh.
        AWSThingRegister awsThingRegister = new AWSThingRegister((RegisterThingModel)panelModel.getWizardModel());
		setLayout(new BorderLayout());
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		/* key's labels */
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.thingName", "Thing Name:")));
		labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.billingGroups", "Billing Groups (optional):")));
		contentPanel.add(labelsPanel);
		/* key's contents */
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();


		jtfThingName = new JTextField();
		jtfThingName.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		jtfThingName.addKeyListener(new KeyAdapter() {
			Pattern pattern = Pattern.compile(REGEX);

			// Each typed character is tested alone against REGEX and consumed if it does not
			// match, so it never reaches the field; for example "a" and ":" pass, while a space or
			// "." is dropped.
			public void keyTyped(KeyEvent e) {
				Matcher m = pattern.matcher(e.getKeyChar()+"");
				if(!m.find()) {e.consume();}
			}
		});

		inputsPanel.add(jtfThingName);


		/**
		 * comboBox for billing groups
		 */
		jcbBillingGroups = new JComboBox<>();
		jcbBillingGroups.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		inputsPanel.add(jcbBillingGroups);

		/**
		 * reminder for billing group
		 */
		HorizontalRasterPanel noticePanel = new HorizontalRasterPanel();
		ImageIcon img_notice = ImageScaleUtil.getInstance()
				.getScaleIcon("About.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
		JTextArea notice_area = new JTextArea(Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.aws.billingGroupNotice",
				"Please configure billing groups and tags on AWS website!"));
		// The notice area is 9 by 5 raster units and takes the panel background, so the read-only
		// wrapped text looks like a label.
		notice_area.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*9, RasterConstants.RASTER_SIZE*5));
		notice_area.setLineWrap(true);
		notice_area.setWrapStyleWord(true);
		notice_area.setEditable(false);
		notice_area.setBackground(getBackground());
		JLabel lb_notice = new JLabel(img_notice);
		noticePanel.add(lb_notice);
		noticePanel.add(notice_area);
		inputsPanel.add(noticePanel);

		/**
		 * button for creating billing groups
		 */
		VerticalRasterPanel buttonPanel = new VerticalRasterPanel();
		buttonPanel.addVerticalRasterGap();
		jbCreateBillingGroups = new JButton(Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.aws.createBillingGroups", "Create"));

		jbCreateBillingGroups.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*2-1, RasterConstants.BUTTON_HEIGHT));
		jbCreateBillingGroups.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AWSBillingGroupPanel panel = new AWSBillingGroupPanel(awsThingRegister);
				panel.setPanelSize(new Dimension(RasterConstants.RASTER_SIZE * 20, RasterConstants.RASTER_SIZE * 17));
				SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CLOSE);
				panel.setOkButton(dlg.getControlPanel().getControlButton(ControlPanel.OK));	
				// The OK button starts disabled; the billing group panel is handed the button so
				// that it can control whether OK is allowed.
				panel.getOkButton().setEnabled(false);
				dlg.setTitle(Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.aws.createBillingGroups.title", "Create Billing Group"));
				dlg.show();
				if (dlg.getControlPanel().getResult() == ControlPanel.OK) 
				{
					AWSRegisterParameters awsRegisterParameters = getAwsRegisterParameters();
					List<String> existingBillingGroups = awsRegisterParameters.getExistingBillingGroups();
					// The shared list is cleared and filled again from the full server listing, so
					// it also holds the group just created, and loadFieldContents then rebuilds
					// the combo box from it.
					existingBillingGroups.clear();
					awsThingRegister.getAllBillingGroups(ListBillingGroupsRequest.builder().build())
					.forEach(group -> existingBillingGroups.add(group.groupName()));
					loadFieldContents();
				}
			}
		});
		buttonPanel.add(jbCreateBillingGroups);
		// The button column is added to the layout but hidden, so the Create action cannot be
		// reached from the page as built.
		buttonPanel.setVisible(false);
		contentPanel.add(inputsPanel);
		contentPanel.add(buttonPanel);

		add(contentPanel);
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public void setLabels()
	{
		title = Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.aws.createThing",
				"Create a Thing");
	}

	@Override
	public void loadFieldContents() 
	{
		jtfThingName.requestFocus();
		// Clearing first avoids duplicate entries when the page is shown again.
		jcbBillingGroups.removeAllItems();
		// The blank first entry is selected by default and stands for "no billing group".
		jcbBillingGroups.addItem("");	
		final AWSRegisterParameters awsRegisterParameters = getAwsRegisterParameters();
		awsRegisterParameters.getExistingBillingGroups().stream()
		.forEach(group -> jcbBillingGroups.addItem(group));
		return ;
	}

	@Override
	public boolean checkFieldContents()
	{
		// The empty test uses the untrimmed text, while every later test uses the trimmed text.
		if (StringUtils.isEmpty(jtfThingName.getText()) ) {
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.aws.error.noThingName", "Thing name cannot be empty."),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			this.jtfThingName.requestFocus();
			return false;
		}

		AWSRegisterParameters awsRegisterParameters = getAwsRegisterParameters();
		// Thing names are compared exactly, with case respected, against the names already listed
		// in the register parameters.
		if (awsRegisterParameters.getExistingThingNames().contains(jtfThingName.getText().trim())) {
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.aws.error.duplicateThingName", "Duplicate thing name."),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			this.jtfThingName.requestFocus();
			return false;
		}

		// Text pasted into the field does not go through the keyTyped filter, so the full name is
		// checked again here.
		String nameRegex = "^[\\p{Alnum}-_]*$";
		if(!Pattern.matches(nameRegex, jtfThingName.getText().trim())){
			JOptionPane.showMessageDialog(this,
					Language.getString(
							"wizard.cloud.aws.error.invalidThingName",
							"Must contain only alphanumeric characters and/or the following: -_"),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			this.jtfThingName.requestFocus();
			return false;
		}

		// Names longer than 128 characters after trimming are rejected; for example 129 characters
		// fails and 128 passes.
		if(jtfThingName.getText().trim().length() > 128){
			JOptionPane.showMessageDialog(this,
					Language.getString(
							"wizard.cloud.aws.error.invalidLengthOfThingName",
							"The thing name length must be between 1 and 128."),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			this.jtfThingName.requestFocus();
			return false;
		}

		// Names starting with the "__CLOUDAPP__" prefix are rejected.
		if(jtfThingName.getText().trim().startsWith("__CLOUDAPP__")){
			JOptionPane.showMessageDialog(this,
					Language.getString(
							"wizard.cloud.aws.error.specialThingName",
							"Thing name cannot be used with special keywords."),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			this.jtfThingName.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void storeFieldContents()
	{
		RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
		AWSRegisterParameters awsRegisterParameters = getAwsRegisterParameters();
		String thingName = jtfThingName.getText().trim();
		registerThingModel.setThingName(thingName);
		// The thing name is also used as the certificate's common name, so the certificate page
		// does not ask for it.
		awsRegisterParameters.getCsrParameters().setCommonName(thingName);
		// With the blank entry selected, an empty string is stored as the billing group.
		awsRegisterParameters.setBillingGroup(jcbBillingGroups.getSelectedItem().toString());
		return ;
	}

	/**
	 * Looks up the register parameters through the wizard model on each call, so every method sees
	 * the same shared object.
	 */
	private AWSRegisterParameters getAwsRegisterParameters() {
		RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
		return (AWSRegisterParameters)registerThingModel.getRegisterParameters();
	}
}
