/*
 * Shows one wizard step for the Alibaba cloud register flow, where the user picks between a shadow
 * topic and a customized logo topic, with an HTML note below that explains both. The two radio
 * buttons share a button group. A change listener on the logo button keeps the int topicType in
 * step with the selection: 1 for the customized topic and 0 for the shadow topic. When the wizard
 * stores this step, storeFieldContents copies topicType into the Ali register parameters held by
 * the wizard's RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AliTopicSelectPanel extends WizardInputPanel
        implements ChangeListener {

    private static final long serialVersionUID = -4024650958939084975L;
    private JRadioButton jrbLogoTopicType;
    private JRadioButton jrbShadowTopicType;
    /**
     * Starts at the int default 0, which agrees with the shadow button being selected by default;
     * only stateChanged changes it.
     */
    private int topicType;
    
    private static final String TOPIC_PREFIX = "Alibaba";
    /**
     * The placeholders in these two paths reach the user as literal text in the note; nothing in
     * this panel substitutes them.
     */
    private static final String PUBLISH_TOPIC = "/${productkey}/${devicename}/user/logo/update";
    private static final String SUBSCRIBED_TOPIC = "/${productkey}/${devicename}/user/logo/modify";
    

    public AliTopicSelectPanel(WizardPanelModel panelModel) {
        super(panelModel);
        initialize();
    }

    private void initialize() {
        setName("AWSTopicSelectPanel");
        setLayout(new BorderLayout());
        
        VerticalRasterPanel contentPanel = new VerticalRasterPanel();

        LeftHorizontalRasterPanel topicPanel = new LeftHorizontalRasterPanel();
        topicPanel.addHorizontalRasterGaps(3);
        
        RasterJLabel label = new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicType",
                "Topic Type") + ":");
        
        label.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 3 - 2, RasterConstants.LABEL_HEIGHT));
        topicPanel.add(label);
        
        jrbShadowTopicType = new JRadioButton(TOPIC_PREFIX + " "
                + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowTopicType",
                        "Shadow Topic"));
        
        jrbLogoTopicType = new JRadioButton(TOPIC_PREFIX + " "
                + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.logoTopicType",
                        "Customize Topic"));
        
        // select the shadow topic as default value
        jrbShadowTopicType.setSelected(true);
        
        ButtonGroup group = new ButtonGroup();
        // Only the logo button needs the listener: both buttons share the group, so selecting the
        // shadow button deselects the logo button, and that change also fires this listener.
        jrbLogoTopicType.addChangeListener(this);
        group.add(jrbShadowTopicType);
        group.add(jrbLogoTopicType);
        
        topicPanel.add(jrbShadowTopicType);        
        topicPanel.add(jrbLogoTopicType);
        
        contentPanel.add(topicPanel);
        
        contentPanel.add(initNotePanel());
        
        add(contentPanel);
    }
    
    public Icon getIcon() {
        return null;
    }

    public void setLabels() {
        title = Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.ali.selectTopicType",
                "Select Topic Type");
    }

    /**
     * Change events also fire on rollover, press and arm, so the handler re-reads isSelected each
     * time instead of toggling; repeated calls just write the same value again.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // 1 = customized logo topic, 0 = shadow topic
        if (jrbLogoTopicType.isSelected()) {
            topicType = 1;
        }
        else {
            topicType = 0;
        }
        
    }

    public void storeFieldContents() {
        // Both casts assume a RegisterThingModel wizard that holds AliRegisterParameters; any
        // other model or parameter type fails with ClassCastException.
        RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
        AliRegisterParameters aliRegisterParameters = (AliRegisterParameters)
                registerThingModel.getRegisterParameters();
        aliRegisterParameters.setTopicType(topicType);
    }

    /**
     * Enables or disables both radio buttons together; topicType keeps its last value either way.
     */
    public void setFunctionEnabled(boolean b) {
        jrbLogoTopicType.setEnabled(b);
        jrbShadowTopicType.setEnabled(b);
    }
    
    private JPanel initNotePanel() {
        LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();

        StringBuffer sb = new StringBuffer();

        // The html wrapper makes the JLabel render the line breaks and the bold and italic markup
        // as formatted text.
        sb.append("<html>");
        sb.append(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.note",
                "Note"));
        sb.append(":").append("<br>");
        
        // shadow topic
        sb.append("[").append(TOPIC_PREFIX + " "
                + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowTopicType",
                "Shadow Topic")).append("]: ");
        sb.append("<br>");
        sb.append(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.shadowTopicDesc",
                "The data will be published to the device shadow. "));
        sb.append("<br><br>");
        
        // logo topic
        sb.append("[").append(TOPIC_PREFIX + " "
                + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.logoTopicType",
                "Customize Topic")).append("]: <br>");
        // The bold italic topic path appears in the fallback text and is also passed in the
        // argument array of the localized lookup; the subscribe line below does the same.
        sb.append(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.topicPublishDesc",
                "The data will be published to <i><b>" + PUBLISH_TOPIC + "</b></i>",
                new Object[] {"<i><b>" + PUBLISH_TOPIC + "</b></i>"})).append(";");
        sb.append("<br>");
        
        sb.append(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.topicSubscribeDesc",
                "The data will be subscribed to <i><b>" + SUBSCRIBED_TOPIC + "</b></i>",
                new Object[] {"<i><b>" + SUBSCRIBED_TOPIC + "</b></i>"})).append(".");
        
        sb.append("</html>");
        
        JLabel ta_securityWarning = new JLabel(sb.toString());
        // A fixed size of 16 by 8 raster units gives the multi-line note its space in the layout.
        ta_securityWarning.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 8));

        notePanel.addHorizontalRasterGaps(3);
        notePanel.add(ta_securityWarning);

        return notePanel;
    }
}
