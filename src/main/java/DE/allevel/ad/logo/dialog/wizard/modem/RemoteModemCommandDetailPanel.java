/*
 * Shows the AT command strings stored for one remote modem in a two-column form that the user
 * cannot edit. The constructor runs four steps in a fixed order. First, initialize builds the
 * layout and creates every label and text field. Next, setLabels fills in the localized label
 * texts, and the modem name is written into the name field. Last, setDefinedSetting locks all
 * fields and looks up the settings in LogoModemSetting using the text of that name field, copying
 * each stored value into its field. All label and field objects are created only inside
 * getModemCommandSettingPanel, so any method that touches them needs it to have run first.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Detail panel of remote modem command
 */

public class RemoteModemCommandDetailPanel extends DataInputPanel {

    private JPanel modemSettingPanel;

    private JLabel resetLabel;

    private JLabel disableEchoLabel;

    private JLabel dialToneLabel;

    private JLabel dataFlowLabel;

    private JLabel ignoreDTRLabel;

    private JLabel enableSYncModeLabel;

    private JLabel takeCallLabel;

    private JLabel saveConfigLabel;

    private JLabel additionalLabel;

    private JTextField resetText;

    private JTextField disableEchoText;

    private JTextField dialToneText;

    private JTextField dataFlowText;

    private JTextField ignoreDTRText;

    private JTextField enableSYncModeText;

    private JTextField takeCallText;

    private JTextField saveConfigText;

    private JTextField additionalText;

    /**
     * Map returned by LogoModemSetting for this modem; the keys read are reset, disableEcho,
     * dialTone, dataFlow, ignoreDTR, enableSYncMode, takeCall, saveConfig and additional.
     */
    private Hashtable atCommand;

    private JTextField modemNameField;

    private JLabel modemNameLabel;

    /**
     * Shows the read-only AT command settings of the given remote modem.
     * @param modemName name of the remote modem
     */
    public RemoteModemCommandDetailPanel(String modemName) {
        // initialize must come first because setLabels and setDefinedSetting dereference the
        // labels and fields that it creates; calling either one earlier would throw a
        // NullPointerException.
        initialize();
        setLabels();
        // The name has to be in the field before setDefinedSetting runs, since the lookup key is
        // read back from this field's text.
        modemNameField.setText(modemName);
        setDefinedSetting();
    }

    private void initialize() {
        this.setLayout(new BorderLayout());
        // Adding without a constraint places the panel in the BorderLayout center, so it takes all
        // the space of this panel.
        this.add(getModemCommandSettingPanel());
    }

    /**
     * Builds the panel with the command labels on the left and the values on the right.
     * @return the modem command setting panel
     */
    private JPanel getModemCommandSettingPanel() {
        // The panel and all its labels and fields are built only on the first call; later calls
        // return the same panel without recreating the components.
        if (modemSettingPanel == null) {
            modemSettingPanel = new HorizontalRasterPanel();
            // Labels are nine raster units wide and text fields eight, so both columns have a
            // uniform width.
            final Dimension labelDimension = new Dimension(RasterConstants.RASTER_SIZE * 9,
                    RasterConstants.LABEL_HEIGHT);

            final Dimension textDimension = new Dimension(RasterConstants.RASTER_SIZE * 8,
                    RasterConstants.JTEXT_FIELD_HEIGHT);
            // モデムNAME
            modemNameLabel = new JLabel();
            modemNameLabel.setPreferredSize(labelDimension);
            modemNameField = new JTextField();
            modemNameField.setPreferredSize(textDimension);
            // リセット
            resetLabel = new JLabel();
            resetLabel.setPreferredSize(labelDimension);
            resetText = new JTextField();
            resetText.setPreferredSize(textDimension);
            // エコーオフ
            disableEchoLabel = new JLabel();
            disableEchoLabel.setPreferredSize(labelDimension);
            disableEchoText = new JTextField();
            disableEchoText.setPreferredSize(textDimension);
            // ダイヤルトーン
            dialToneLabel = new JLabel();
            dialToneLabel.setPreferredSize(labelDimension);
            dialToneText = new JTextField();
            dialToneText.setPreferredSize(textDimension);
            // データフローコントロール
            dataFlowLabel = new JLabel();
            dataFlowLabel.setPreferredSize(labelDimension);
            dataFlowText = new JTextField();
            dataFlowText.setPreferredSize(textDimension);
            // 無効DTR
            ignoreDTRLabel = new JLabel();
            ignoreDTRLabel.setPreferredSize(labelDimension);
            ignoreDTRText = new JTextField();
            ignoreDTRText.setPreferredSize(textDimension);
            // シンクロナスモード
            enableSYncModeLabel = new JLabel();
            enableSYncModeLabel.setPreferredSize(labelDimension);
            enableSYncModeText = new JTextField();
            enableSYncModeText.setPreferredSize(textDimension);
            // 通話の受付
            takeCallLabel = new JLabel();
            takeCallLabel.setPreferredSize(labelDimension);
            takeCallText = new JTextField();
            takeCallText.setPreferredSize(textDimension);
            // 設定を保存
            saveConfigLabel = new JLabel();
            saveConfigLabel.setPreferredSize(labelDimension);
            saveConfigText = new JTextField();
            saveConfigText.setPreferredSize(textDimension);
            // 追加
            additionalLabel = new JLabel();
            additionalLabel.setPreferredSize(labelDimension);
            additionalText = new JTextField();
            additionalText.setPreferredSize(textDimension);
            // 左パネルを構成しています
            final VerticalRasterPanel leftPanel = new VerticalRasterPanel();
            leftPanel.addVerticalRasterGap();
            leftPanel.add(modemNameLabel);
            leftPanel.add(resetLabel);
            leftPanel.add(disableEchoLabel);
            leftPanel.add(dialToneLabel);
            leftPanel.add(dataFlowLabel);
            leftPanel.add(ignoreDTRLabel);
            leftPanel.add(enableSYncModeLabel);
            leftPanel.add(takeCallLabel);
            leftPanel.add(additionalLabel);
            leftPanel.add(saveConfigLabel);
            leftPanel.addVerticalRasterGap();
            // 右パネルを構成しています
            final VerticalRasterPanel rightPanel = new VerticalRasterPanel();
            rightPanel.addVerticalRasterGap();
            rightPanel.add(modemNameField);
            rightPanel.add(resetText);
            rightPanel.add(disableEchoText);
            rightPanel.add(dialToneText);
            rightPanel.add(dataFlowText);
            rightPanel.add(ignoreDTRText);
            rightPanel.add(enableSYncModeText);
            rightPanel.add(takeCallText);
            rightPanel.add(additionalText);
            rightPanel.add(saveConfigText);
            rightPanel.addVerticalRasterGap();
            // 左パネルと右パネルを追加する
            modemSettingPanel.add(leftPanel);
            modemSettingPanel.add(rightPanel);
            ((HorizontalRasterPanel) modemSettingPanel).addHorizontalRasterGaps(2);

        }

        return modemSettingPanel;

    }

    /**
     * Each Language.getString call passes a resource key and the English text to show when the key
     * yields no translation; the panel name is set to the remote modem text.
     */
    @Override
    public void setLabels() {
        // リモートモデム
        this.setName(Language.getString("wizard.modem.selectModemPanel.remoteModem",
                "Remote modem"));
        // モデムNAME
        modemNameLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.modemName",
                "Modem name"));
        // リセット
        resetLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.reset",
                "Reset modem factory setting"));
        // エコーオフ
        disableEchoLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.disableEcho",
                "Disable echo"));
        // ダイヤルトーン
        dialToneLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.dialTone",
                "Dial without dial tone detection"));
        // データフローコントロール
        dataFlowLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.dataFlow",
                "Disable data flow control"));
        // 無効DTR
        ignoreDTRLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.ignoreDTR",
                "Ignore DTR"));
        // シンクロナスモード
        enableSYncModeLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.enableSYncMode",
                "Enable synchronous mode"));
        // 通話の受付
        takeCallLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.takeCall",
                "Take the call after the first ring"));
        // 追加
        additionalLabel.setText(Language.getString("wizard.modem.setRemoteModemCommandPanel.additional",
                "Additional (separated by blank)"));
        // 設定を保存
        saveConfigLabel.setText(Language.getString("wizard.modem.setLocalModemCommandPanel.saveConfig",
                "Save configuration"));
    }

    /**
     * <p>
     * アプリケーションのモデムコンフィグ値を読み込む
     * </p>
     */
    private void setDefinedSetting() {
        // Fields are locked before they are filled; setText still works on fields that are not
        // editable, so the values appear but cannot be changed.
        setSettingEditable(false);
        final LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        // The map returned here must not be null, because every following get call dereferences
        // it.
        atCommand = modemSetting.getAtSetting(false, modemNameField.getText());
        // Each key is checked for null before toString, so a key that is absent leaves its field
        // empty instead of throwing. For example, a map holding only reset fills resetText and
        // leaves the other eight command fields blank.
        if (atCommand.get("reset") != null) {
            resetText.setText(atCommand.get("reset").toString());
        }
        if (atCommand.get("disableEcho") != null) {
            disableEchoText.setText(atCommand.get("disableEcho").toString());
        }
        if (atCommand.get("dialTone") != null) {
            dialToneText.setText(atCommand.get("dialTone").toString());
        }
        if (atCommand.get("dataFlow") != null) {
            dataFlowText.setText(atCommand.get("dataFlow").toString());
        }
        if (atCommand.get("ignoreDTR") != null) {
            ignoreDTRText.setText(atCommand.get("ignoreDTR").toString());
        }
        if (atCommand.get("enableSYncMode") != null) {
            enableSYncModeText.setText(atCommand.get("enableSYncMode")
                    .toString());
        }
        if (atCommand.get("takeCall") != null) {
            takeCallText.setText(atCommand.get("takeCall").toString());
        }
        if (atCommand.get("saveConfig") != null) {
            saveConfigText.setText(atCommand.get("saveConfig").toString());
        }
        if (atCommand.get("additional") != null) {
            additionalText.setText(atCommand.get("additional").toString());
        }
    }

    /**
     * Sets the editable state of all the text fields.
     *
     * @param edit
     */
    private void setSettingEditable(final boolean edit) {
        // The name field is locked as well, so all ten text fields are read-only.
        modemNameField.setEditable(edit);
        resetText.setEditable(edit);
        disableEchoText.setEditable(edit);
        dialToneText.setEditable(edit);
        dataFlowText.setEditable(edit);
        ignoreDTRText.setEditable(edit);
        enableSYncModeText.setEditable(edit);
        takeCallText.setEditable(edit);
        saveConfigText.setEditable(edit);
        additionalText.setEditable(edit);
    }
}
