/*
 * Builds the Swing panel for the global message-text settings and copies values between its
 * widgets and the MessageGlobalInfo of the drawing's wiring diagram. loadFieldContents fills the
 * widgets from that model. checkFieldContents validates the input and asks the user to confirm
 * before message contents are lost. checkChanged compares the widgets with the model.
 * storeFieldContents writes the values back, has the MessageManager convert existing message text
 * when the character sets or the feature mode change, marks the drawing modified and fires a
 * parameter event on every message block. The language combo models must be loaded before any
 * selection is set, so loadFieldContents fills them first.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Raw JComboBox and DefaultComboBoxModel are used throughout, hence the unchecked suppression for
 * the whole class.
 */
@SuppressWarnings("unchecked")
public class MessageGlobalSettingPanel extends DataInputPanel {
    
    private static final long serialVersionUID = 1L;

    /**
     * The live settings object of the wiring diagram, not a copy, so storeFieldContents changes
     * the diagram directly.
     */
    private MessageGlobalInfo fModel = null;
    
    private JLabel fMessageLangLabel1 = null;

    private JComboBox fMessageLang1 = null;

    private JLabel fMessageLangLabel2 = null;

    private JComboBox fMessageLang2 = null;


    private JLabel fAnalogInputFilterLabel;

    private JComboBox fAnalogInputFilter;

    private LogoDrawing fLogoDrawing = null;

    /**
     * Maps the model's analog refresh interval, as a string, to the millisecond text shown in the
     * combo; for example "4" maps to "400". Only the five intervals put in initialize have an
     * entry.
     */
    private Hashtable<String, String> filterTimer = new Hashtable<String, String>();
    /**
     * Reverse of filterTimer, from display text back to model interval. It is static, so all
     * panels share it, and getConvertFilterTimer fills it once on first use.
     */
    private static Hashtable<String, String> convertFilterTimer = new Hashtable<String, String>();

    /**
     * Character ticker spinner in milliseconds; the model keeps this value divided by 100.
     */
    private EditableNumericSpinner cTickerTimer = null;

    /**
     * Line ticker spinner. It is disabled and only mirrors the character spinner times ten.
     */
    private EditableNumericSpinner lTickerTimer = null;

    private JLabel cTickerTimerLabel = null;

    private JLabel lTickerTimerLabel = null;

    private Dimension fPageDimension = null;

    private int fCurCharSetID = 0;

    private ButtonGroup buttonGroup = null;

    private JRadioButton radioButton1 = null;

    private JRadioButton radioButton2 = null;

    private JRadioButton followM27RadioBtn = null;

    private JTextArea character1;

    private JTextArea character2;

    private JCheckBox useNewFeature = null;

    private JCheckBox useAsDefault = null;

    /**
     * The model is fetched once, here; later calls always edit this same MessageGlobalInfo
     * instance.
     */
    public MessageGlobalSettingPanel(LogoDrawing logoDrawing) {
        this.fModel = logoDrawing.getWiringDiagram().getMessageGlobalInfo();
        this.fLogoDrawing = logoDrawing;
        initialize();
    }

    /**
     * Filter timer entries are registered before the rest of the layout, because
     * getConvertFilterTimer later derives the static reverse map from them.
     */
    private void initialize() {
        filterTimer.put("1", "100");
        filterTimer.put("2", "200");
        filterTimer.put("4", "400");
        filterTimer.put("8", "800");
        filterTimer.put("10", "1000");
        setName(Language.getString("dialog.parameter.message.menu.title", "Message Text Setting"));
        setLayout(new BorderLayout());
        VerticalRasterPanel content = new VerticalRasterPanel();
        LogoSettingTitlePanel generalTitle =
                new LogoSettingTitlePanel("dialog.parameter.message.menu.setMessageGeneralTitle", "General Setting", true);
        VerticalRasterPanel generalTitleContent = new VerticalRasterPanel();
        // set new feature panel
        generalTitleContent.add(getNewFeaturePanel());
        HorizontalRasterPanel useAsDefaultContainer = new HorizontalRasterPanel();
        this.useAsDefault = new JCheckBox();
        // The width is eight raster cells, so the label fits inside the raster layout.
        this.useAsDefault.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
        this.useAsDefault.setText(Language.getString("dialog.format.default", "Use as default"));
        useAsDefaultContainer.add(this.useAsDefault);
        generalTitleContent.add(useAsDefaultContainer);
        // Analog input filter timer
        HorizontalRasterPanel analogFilterTimer = new HorizontalRasterPanel();
        this.fAnalogInputFilterLabel = new JLabel();
        this.fAnalogInputFilterLabel.setText(Language.getString("dialog.parameter.message.menu.setMessageAnalogTimer", "Analog input filter timer"));
        // These five display values must match the values in filterTimer; otherwise a loaded
        // interval finds no combo entry and a stored choice finds no reverse key.
        String[] value = { "100", "200", "400", "800", "1000" };
        this.fAnalogInputFilter = new JComboBox(value);
        this.fAnalogInputFilter.setName("AnalogInputFilter");
        this.fAnalogInputFilter.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JTEXT_COMOBOX_HEIGHT));
        JLabel timeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
        analogFilterTimer.addHorizontalRasterGap();
        analogFilterTimer.add(this.fAnalogInputFilterLabel);
        analogFilterTimer.add(this.fAnalogInputFilter);
        analogFilterTimer.add(timeUnit);
        generalTitleContent.add(analogFilterTimer);
        generalTitle.getContentPane().add(generalTitleContent);
        content.add(generalTitle);

        // Any Throwable raised while building the ticker section is only printed, so the rest of
        // the panel still gets built.
        try {
            // ticker timer
            LogoSettingTitlePanel tickerTimerTitle = new LogoSettingTitlePanel("dialog.parameter.message.menu.setMessageTickerTimer", "Ticker Timer Setting", true);
            this.cTickerTimer = new EditableNumericSpinner();
            this.cTickerTimer.setName("cTickerTimer");
            // The range 100 to 10000 in steps of 100 matches the model unit of 100 ms: stored
            // values run from 1 to 100.
            this.cTickerTimer.setMinMax(100, 10000);
            this.cTickerTimer.setIncrement(100);
            this.cTickerTimer.setSpinnerWidth(5);
            // Keeps the disabled line spinner at ten times the character spinner; for example, 300
            // ms per character shows 3000 ms per line.
            cTickerTimer.addNumericSpinnerListener(new NumericSpinnerListener() {
                public void spinnerChanged(SpinnerChangedEvent se) {
                    lTickerTimer.setValue(cTickerTimer.getValue() * 10);
                }
            });
            
            this.cTickerTimerLabel = new JLabel();
            this.cTickerTimerLabel.setText(Language.getString("dialog.parameter.message.tickerType0", "Character by character"));
            this.cTickerTimerLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.SPINNER_SIZE));
            this.lTickerTimer = new EditableNumericSpinner();
            this.lTickerTimer.setName("lTickerTimer");
            // This range is the character range times ten, so every mirrored value fits.
            this.lTickerTimer.setMinMax(1000, 100000);
            this.lTickerTimer.setIncrement(1000);
            this.lTickerTimer.setEnabled(false);
            this.lTickerTimer.setSpinnerWidth(5);
            this.lTickerTimerLabel = new JLabel();
            this.lTickerTimerLabel.setText(Language.getString("dialog.parameter.message.tickerType1", "Line by line"));
            this.lTickerTimerLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.SPINNER_SIZE));
            JLabel cTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
            JLabel lTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
            HorizontalRasterPanel cPanel = new HorizontalRasterPanel();
            cPanel.add(this.cTickerTimerLabel);
            cPanel.add(this.cTickerTimer);
            cPanel.add(cTimeUnit);
            // Invalid values typed into the character spinner are signalled on the row holding its
            // label and unit.
            cTickerTimer.addInvalideValueDisplayer(cPanel);
            HorizontalRasterPanel lPanel = new HorizontalRasterPanel();
            lPanel.add(this.lTickerTimerLabel);
            lPanel.add(this.lTickerTimer);
            lPanel.add(lTimeUnit);
            VerticalRasterPanel tickerContent = new VerticalRasterPanel();
            tickerContent.add(cPanel);
            tickerContent.add(lPanel);
            tickerTimerTitle.getContentPane().add(tickerContent);
            content.add(tickerTimerTitle);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }

        // supporting language
        LogoSettingTitlePanel slTitle = new LogoSettingTitlePanel("dialog.parameter.message.menu.supportingLanguage", "Supporting Language");
        HorizontalRasterPanel c1Container = new HorizontalRasterPanel();
        c1Container.addHorizontalRasterGaps(1);
        character1 = new JTextArea();
        character1.setLineWrap(true);
        character1.setWrapStyleWord(true);
        character1.setEditable(false);
        // The background matches the panel and editing is off, so the area reads like a wrapping
        // label.
        character1.setBackground(getBackground());
        character1.setColumns(45);
        character1.setRows(1);
        c1Container.add(character1);
        HorizontalRasterPanel c2Container = new HorizontalRasterPanel();
        c2Container.addHorizontalRasterGaps(1);
        character2 = new JTextArea();
        character2.setLineWrap(true);
        character2.setWrapStyleWord(true);
        character2.setBackground(getBackground());
        character2.setColumns(45);
        character2.setEditable(false);
        character2.setRows(1);
        c2Container.add(character2);
        VerticalRasterPanel cContent = new VerticalRasterPanel();
        cContent.add(c1Container);
        cContent.add(c2Container);
        slTitle.getContentPane().add(cContent);
        content.add(slTitle);
        add(content);
    }

    /**
     * Returns a new container each time it is called and reassigns the checkbox, radio and combo
     * fields. The three radio buttons share one ButtonGroup, so at most one of them is selected.
     * Each button sits in the radio column on the row of the combo or label it chooses.
     */
    public JPanel getNewFeaturePanel() {
        VerticalRasterPanel generalContent = new VerticalRasterPanel();
        this.useNewFeature = new JCheckBox();
        this.useNewFeature.setText(Language.getString("dialog.parameter.message.menu.setMessageFeature", "Use new feature"));
        this.useNewFeature.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JCHECK_BOX_HEIGHT));
        // Toggling the checkbox at once resets both combos and switches their enabled state. The
        // model stays unchanged until storeFieldContents runs.
        this.useNewFeature.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateComponentEnabledStatus(useNewFeature.isSelected());
            }
        });

        generalContent.add(useNewFeature);
        buttonGroup = new ButtonGroup();
        this.radioButton1 = new JRadioButton(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
        this.radioButton1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JRADIO_BUTTON_HIEGHT));
        // All three radios use the same "Default" text; their meaning comes from the row they sit
        // on.
        this.radioButton2 = new JRadioButton(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
        this.radioButton2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JRADIO_BUTTON_HIEGHT));
        this.followM27RadioBtn = new JRadioButton(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
        this.followM27RadioBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JRADIO_BUTTON_HIEGHT));
        buttonGroup.add(this.radioButton1);
        buttonGroup.add(this.radioButton2);
        // The M27 button joins the group even when the hardware does not support it and it is
        // never shown.
        buttonGroup.add(this.followM27RadioBtn);
        // On hardware with six-line messages the feature is always on, so loadFieldContents forces
        // the checkbox on and it is hidden here.
        if (fLogoDrawing.getWiringDiagram().getHardware().supports("supportSixLinesMessage")) {
            useNewFeature.setVisible(false);
        }
        // character set ID
        this.fMessageLang1 = getMessageLang1();
        this.fMessageLang2 = getMessageLang2();
        VerticalRasterPanel cs1 = new VerticalRasterPanel();
        cs1.add(getMessageLangLabel1());
        cs1.add(getMessageLangLabel2());
        VerticalRasterPanel cs2 = new VerticalRasterPanel();
        cs2.add(fMessageLang1);
        cs2.add(fMessageLang2);
        VerticalRasterPanel cs3 = new VerticalRasterPanel();
        cs3.add(radioButton1);
        cs3.add(radioButton2);
        // initialize m27 character set panel
        if(fLogoDrawing.getWiringDiagram().getHardware().supports("supportM27MessageCharacter")){
        	initM27CharacterSetPanel(cs2, cs3);
        }
        HorizontalRasterPanel characterSetPanel = new HorizontalRasterPanel();
        characterSetPanel.addHorizontalRasterGap();
        characterSetPanel.add(cs1);
        characterSetPanel.add(cs2);
        characterSetPanel.addHorizontalRasterGap();
        characterSetPanel.add(cs3);
        generalContent.add(characterSetPanel);
        return generalContent;
    }
    
    /**
     * Adds the M27 label below the combos in cs2 and its radio below the others in cs3, so the two
     * line up on a third row.
     */
    private void initM27CharacterSetPanel(VerticalRasterPanel cs2, VerticalRasterPanel cs3){
    	JLabel m27Label = new JLabel();
        m27Label.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabelm27", "Follow M27 setting"));
        cs2.add(m27Label);
        cs3.add(followM27RadioBtn);
    }

    /**
     * Like the other getters below, this creates a new component on every call and stores it in
     * its field before returning it.
     */
    private JLabel getMessageLangLabel1() {
        try {
            this.fMessageLangLabel1 = new JLabel();
            this.fMessageLangLabel1.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel1", "Character Set 1:"));
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return this.fMessageLangLabel1;
    }

    private JComboBox getMessageLang1() {
        try {
            this.fMessageLang1 = new JComboBox();
            this.fMessageLang1.setName("tLangID1");
            this.fMessageLang1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
            // Only SELECTED events update the text, because a selection change also fires a
            // DESELECTED event for the old item.
            this.fMessageLang1.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        Object item = e.getItem();
                        if (item != null) {
                            character1.setText(MessageGlobalInfo.getSupportedLanguage(item.toString()));
                        }
                    }
                }
            });
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return this.fMessageLang1;
    }

    private JLabel getMessageLangLabel2() {
        try {
            this.fMessageLangLabel2 = new JLabel();
            this.fMessageLangLabel2.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel2", "Character Set 2:"));
            
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return this.fMessageLangLabel2;
    }

    private JComboBox getMessageLang2() {
        try {
            this.fMessageLang2 = new JComboBox();
            this.fMessageLang2.setName("tLangID2");
            this.fMessageLang2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
            this.fMessageLang2.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        Object item = e.getItem();
                        if (item != null) {
                            character2.setText(MessageGlobalInfo.getSupportedLanguage(item.toString()));
                        }
                    }
                }
            });
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return this.fMessageLang2;
    }

    /**
     * Prints the stack trace and nothing more; the caller goes on, and the component it was
     * building may be left null.
     */
    private void handleException(Throwable exception) {
        exception.printStackTrace();
    }

    /**
     * Order matters here. The combo models are loaded first, because both the reset to "ISO8859_1"
     * in updateComponentEnabledStatus and the selections below need items to select.
     */
    public void loadFieldContents() throws ProgramException {
        loadLanguageComboBox();
        // set by hardware
        if (fLogoDrawing.getWiringDiagram().getHardware().supports("supportSixLinesMessage")) {
            useNewFeature.setSelected(true);
            fModel.setLineSetting(6);
        } else {
            useNewFeature.setSelected(fModel.isFUseNewFeature());
            fModel.setLineSetting(4);
        }
        updateComponentEnabledStatus(useNewFeature.isSelected());
        // When the model flag is off, the combos keep the "ISO8859_1" reset from
        // updateComponentEnabledStatus and radio 1 stays selected.
        if (fModel.isFUseNewFeature()) {
            fCurCharSetID = fModel.getCurCharSetID();
            int curCharSetIDWithM27 = fModel.getCurCharSetIDWithM27();
            // M27 is checked against the ID that includes M27; primary and secondary are checked
            // against the plain current ID. If neither ID matches a known set, no radio is
            // changed.
            if(MessageGlobalInfo.M27_CHARACTER_SET == curCharSetIDWithM27){
            	radioButton1.setSelected(false);
                radioButton2.setSelected(false);
                followM27RadioBtn.setSelected(true);
            } else if (MessageGlobalInfo.SECONDARY_CHARACTER_SET == fCurCharSetID ) {
                radioButton1.setSelected(false);
                radioButton2.setSelected(true);
                followM27RadioBtn.setSelected(false);
            } else if (MessageGlobalInfo.PRIMRARY_CHARACTER_SET == fCurCharSetID ) {
                radioButton1.setSelected(true);
                radioButton2.setSelected(false);
                followM27RadioBtn.setSelected(false);
            }
            // Selecting a combo item fires its listener and sets the text area. The next two lines
            // set the text again straight from the model.
            fMessageLang1.setSelectedItem(MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(0)));
            fMessageLang2.setSelectedItem(MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(1)));
            character1.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(0)));
            character2.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(1)));
        }
        // For example, a model interval of 8 becomes "8", then "800", which is selected. An
        // interval with no filterTimer key passes null.
        fAnalogInputFilter.setSelectedItem(filterTimer.get(new Integer(fModel.getAnalogRefreshInterval()).toString()));
        // A model ticker interval of 3 shows 300 ms per character and 3000 ms per line.
        cTickerTimer.setValue(fModel.getTickerInterval() * 100);
        lTickerTimer.setValue(fModel.getTickerInterval() * 1000);
    }

    public String getHelpIdString() {
        return "file.messagetextsettings";
    }

    /**
     * Expects both combos to have a selection, which checkFieldContents ensures;
     * getSelectedItem().toString() would fail on null.
     */
    public void storeFieldContents() {
        int lang1 = MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem().toString());
        int lang2 = MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem().toString());
        // When the feature flag flips, all message text is converted at once: to RTF in character
        // set 1 when turned on, or to plain text when turned off. The per-slot conversion is then
        // skipped.
        if (fModel.isFUseNewFeature() != useNewFeature.isSelected()) {
            fModel.setFUseNewFeature(useNewFeature.isSelected());
            if (fModel.isFUseNewFeature()) {
                getMsgManager().transferToRTF(lang1);
            } else {
                getMsgManager().transferToPlain();
            }
        } else {
            // With the feature still on, only a slot whose character set changed has its contents
            // converted, and each slot is handled on its own.
            if (fModel.isFUseNewFeature()) {
                if (fModel.getSelectedCharSet(0) != lang1) {
                    getMsgManager().transferContentsToCharset(0, MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem().toString()));
                }
                if (fModel.getSelectedCharSet(1) != lang2) {
                    getMsgManager().transferContentsToCharset(1, MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem().toString()));
                }
            }
        }
        // Both slots are stored even when the feature is off, so the reset "ISO8859_1" values are
        // saved then.
        fModel.setSelectedCharSets(lang1, 0);
        fModel.setSelectedCharSets(lang2, 1);
        // The same constant is written to both the plain and the M27-aware current ID. If no radio
        // is selected, both IDs keep their old values.
        if (radioButton1.isSelected()) {
            fModel.setCurCharSet(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
            fModel.setCurCharSetIDWithM27(MessageGlobalInfo.PRIMRARY_CHARACTER_SET);
        } else if (radioButton2.isSelected()) {
            fModel.setCurCharSet(MessageGlobalInfo.SECONDARY_CHARACTER_SET);
            fModel.setCurCharSetIDWithM27(MessageGlobalInfo.SECONDARY_CHARACTER_SET);
        } else if (followM27RadioBtn.isSelected()) {
        	fModel.setCurCharSet(MessageGlobalInfo.M27_CHARACTER_SET);
        	fModel.setCurCharSetIDWithM27(MessageGlobalInfo.M27_CHARACTER_SET);
		}
        // The reverse map turns the shown milliseconds back into the model interval; for example,
        // "200" gives "2", which gives 2.
        fModel.setAnalogRefreshInterval(new Integer(getConvertFilterTimer().get(fAnalogInputFilter.getSelectedItem())).intValue());
        // Integer division: 1500 ms is stored as 15. Spinner steps of 100 keep the value a whole
        // multiple.
        fModel.setTickerInterval(cTickerTimer.getValue() / 100);
        if(this.useAsDefault.isSelected()){
        	fModel.saveAsDefault();
        }
        // The drawing is marked modified on every store, even when nothing changed.
        this.fLogoDrawing.setModified(true);
        updateDrawing();
    }

    /**
     * Fills the shared static map only while it is empty, swapping key and value of this panel's
     * filterTimer. Every panel puts the same five pairs, so the result does not depend on which
     * panel fills it first.
     */
    private Hashtable<String, String> getConvertFilterTimer() {
        if (convertFilterTimer.isEmpty()) {
            Enumeration<String> keyOfFilterTimer = filterTimer.keys();
            while (keyOfFilterTimer.hasMoreElements()) {
                String key = keyOfFilterTimer.nextElement();
                convertFilterTimer.put(filterTimer.get(key), key);
            }
        }
        return convertFilterTimer;
    }

    /**
     * Fires a parameter-set event on each message block, so the blocks pick up the new global
     * settings.
     */
    private void updateDrawing() {
        MessageBlock blocks[] = getMsgManager().getMessageBlocks();
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].getParameter().fireParameterSetEvent();
        }
    }

    /**
     * Reports a change if a set character set differs from its slot in the model, if the analog
     * interval or the character ticker differs, or if the radio choice differs. A null combo
     * selection counts as unchanged for that field. The line ticker is not compared because it is
     * derived from the character ticker.
     */
    public boolean checkChanged() {
        return ((this.fMessageLang1.getSelectedItem()) != null && (fModel.getSelectedCharSet(0) != MessageGlobalInfo.getCharSetKey(this.fMessageLang1.getSelectedItem().toString())))
                || (this.fMessageLang2.getSelectedItem() != null && (fModel.getSelectedCharSet(1) != MessageGlobalInfo.getCharSetKey(this.fMessageLang2.getSelectedItem().toString())))
                || (this.fAnalogInputFilter.getSelectedItem() != null && (fModel.getAnalogRefreshInterval() != new Integer(getConvertFilterTimer().get(
                        fAnalogInputFilter.getSelectedItem())).intValue())) || fModel.getTickerInterval() * 100 != cTickerTimer.getValue() || isDefaultCharsetChanged();
    }

    /**
     * When the model's M27-aware ID is M27, only the M27 radio counts as unchanged. Otherwise the
     * plain ID decides between radio 1 and radio 2, and any other ID reports no change.
     */
    private boolean isDefaultCharsetChanged() {
    	boolean result = false;
    	if(MessageGlobalInfo.M27_CHARACTER_SET == fModel.getCurCharSetIDWithM27()){
    		if(!followM27RadioBtn.isSelected()){
    			result = true;
    		}
    	} else {
	        if(MessageGlobalInfo.PRIMRARY_CHARACTER_SET == fModel.getCurCharSetID()){
	            if(!radioButton1.isSelected()) {
	                result = true;
	            }
	        } else if (MessageGlobalInfo.SECONDARY_CHARACTER_SET == fModel.getCurCharSetID()){
	            if (!radioButton2.isSelected()) {
	                result = true;
	            }
	        }
    	}
    	return result;
    }

    /**
     * Returns false if the ticker value is invalid, if no analog interval is selected, or if
     * either combo has no selection. Otherwise it returns true unless the user turns down a
     * confirmation.
     */
    public boolean checkFieldContents() {
        if (!cTickerTimer.checkValue(true))
            return false;
        if (this.fAnalogInputFilter.getSelectedItem() == null) {
            return false;
        }
        if (this.fMessageLang1.getSelectedItem() != null) {
            int lang1 = MessageGlobalInfo.getCharSetKey(this.fMessageLang1.getSelectedItem().toString());
            if (this.fMessageLang2.getSelectedItem() != null) {
                int lang2 = MessageGlobalInfo.getCharSetKey(this.fMessageLang2.getSelectedItem().toString());
                // Turning the feature off needs two confirmations, one for deleting contents and
                // one for missing ticker settings; both must pass. Turning it on asks nothing.
                if (fModel.isFUseNewFeature() != useNewFeature.isSelected()) {
                    if (!useNewFeature.isSelected()) {
                        if (!MessageUtils.comfirmContentsDeletion()) {
                            return false;
                        }
                        if (!MessageUtils.confirmDestTickerSettingMissing()) {
                            return false;
                        }
                    }
                } else {
                    // With the feature still on, changing either character set needs a deletion
                    // confirmation, since storeFieldContents will convert the contents of that
                    // slot.
                    if (fModel.isFUseNewFeature() && (fModel.getSelectedCharSet(0) != lang1 || fModel.getSelectedCharSet(1) != lang2)) {
                        if (!MessageUtils.comfirmContentsDeletion()) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Created on first use and reused after that; the size is 60 by 40.
     */
    public Dimension getPageDimension() {
        if (this.fPageDimension == null) {
            this.fPageDimension = new Dimension(60, 40);
        }
        return this.fPageDimension;
    }

    public void activateParameterTab() {
    }

    private MessageManager getMsgManager() {
        return (this.fLogoDrawing.getWiringDiagram().getMessageManager());
    }

    /**
     * Each combo gets its own DefaultComboBoxModel built from the model's available list, which
     * replaces any old items and selection.
     */
    private void loadLanguageComboBox() {
        fMessageLang1.setModel(new DefaultComboBoxModel(this.fModel.getCharSetListAvailable()));
        fMessageLang2.setModel(new DefaultComboBoxModel(this.fModel.getCharSetListAvailable()));
    }

    /**
     * Resets both combos to "ISO8859_1" on every call, so turning the feature on or off drops any
     * character sets chosen before. Only the two character-set radios and the combos are enabled
     * or disabled here.
     */
    private void updateComponentEnabledStatus(boolean useNewFeature) {
        this.fMessageLang1.setSelectedItem("ISO8859_1");
        this.fMessageLang2.setSelectedItem("ISO8859_1");
        this.radioButton1.setEnabled(useNewFeature);
        this.radioButton2.setEnabled(useNewFeature);
        fMessageLang1.setEnabled(useNewFeature);
        fMessageLang2.setEnabled(useNewFeature);
        if(useNewFeature){
        	// With the feature on, the language lists are filled from the current selections. With
        	// it off, the lists are cleared and radio 1 is forced, so primary is stored.
        	character1.setText(MessageGlobalInfo.getSupportedLanguage(fMessageLang1.getSelectedItem().toString()));
            character2.setText(MessageGlobalInfo.getSupportedLanguage(fMessageLang2.getSelectedItem().toString()));
        } else {
        	character1.setText("");
            character2.setText("");
            radioButton1.setSelected(true);
        }
    }

    public String toString() {
        return Language.getStringNoTilde("dialog.logoSetting.offline.msgTxt", "Message text");
    }
    
    /**
     * In debug mode, draws a blue grid over the panel every RASTER_SIZE pixels. Because the check
     * is on (i + 1), lines fall on the last pixel of each cell: with a raster size of 10, they are
     * at 9, 19 and 29.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if(Global.debug){
            Graphics2D g2d = (Graphics2D) g;
            g2d.setStroke(new BasicStroke(1.f));
            g2d.setColor(Color.BLUE);
            for (int i = 0; i < this.getWidth(); i++) {
                if ((i + 1) % RasterConstants.RASTER_SIZE == 0) {
                    g2d.drawLine(i, 0, i, this.getHeight());
                }
            }
            for (int j = 0; j < this.getHeight(); j++) {
                if ((j + 1) % RasterConstants.RASTER_SIZE == 0) {
                    g2d.drawLine(0, j, this.getWidth(), j);
                }
            }
        }
        
    }
}
