/*
 * Swing settings page that edits the global message-text options of a LogoDrawing's wiring
 * diagram. It covers the new-feature switch with two selectable character sets, the analog input
 * filter interval and the ticker interval. The constructor builds every widget once.
 * loadFieldContents copies model values into the widgets, checkFieldContents validates them and
 * asks for confirmation, and storeFieldContents writes them back, converting existing message
 * contents through the MessageManager when the feature or a character set changes. Model intervals
 * are kept in coarse units and shown in milliseconds, and after a store every message block fires
 * a parameter event so the drawing repaints.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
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
 * This class represents the panel for the global message text settings.
 */
public class MessageGlobalSettingPanel extends DataInputPanel
{

  private static final long           serialVersionUID        = 1L;

  /**
   * Global message settings taken from the drawing's wiring diagram at construction; every load
   * reads from this object and every store writes to it.
   */
  private MessageGlobalInfo           fModel                  = null;

  private JLabel                      fMessageLangLabel1      = null;

  private JComboBox                   fMessageLang1           = null;

  private JLabel                      fMessageLangLabel2      = null;

  private JComboBox                   fMessageLang2           = null;

  private JLabel          			  fAnalogInputFilterLabel;
  
  private JComboBox                   fAnalogInputFilter;

  private LogoDrawing                 fLogoDrawing            = null;

  /**
   * Maps the model's analog refresh interval, as a decimal string, to the millisecond entry shown
   * in the combo box, for example "4" to "400"; filled at the start of initialize.
   */
  private Hashtable<String, String>           filterTimer             = new Hashtable<String, String>();

  /**
   * Reverse of filterTimer, for example "400" to "4", built lazily by getConvertFilterTimer; being
   * static, it is shared by every instance and filled only once.
   */
  private static Hashtable<String, String>    convertFilterTimer      = new Hashtable<String, String>();

  /**
   * Editable ticker interval in milliseconds for character-by-character mode; the model stores
   * this value divided by 100.
   */
  private EditableNumericSpinner      cTickerTimer            = null;

  /**
   * Read-only mirror of the ticker for line-by-line mode, kept at ten times cTickerTimer by the
   * listener set in initialize.
   */
  private EditableNumericSpinner      lTickerTimer            = null;

  private JLabel                      cTickerTimerLabel       = null;

  private JLabel                      lTickerTimerLabel       = null;

  private Dimension                   fPageDimension          = null;

  /**
   * Current character set index read from the model during load; 1 selects the second slot and any
   * other value selects the first.
   */
  private int                         fCurCharSetID           = 0;

  private ButtonGroup                 buttonGroup             = null;

  /**
   * The two radio buttons mark which character set slot is current; the button group keeps at most
   * one of them selected.
   */
  private JRadioButton                radioButton1            = null;
  private JRadioButton                radioButton2            = null;

  /**
   * Read-only areas listing the languages covered by the character set chosen in the combo box on
   * the same row.
   */
  private JTextArea					  character1;
  private JTextArea					  character2;
  
  /**
   * Switches between the plain message format and the one with two character sets; hidden on
   * hardware that supports six-line messages.
   */
  private JCheckBox                   useNewFeature           = null;
  
  private JCheckBox                   useAsDefault            = null;
  
  /**
   * MessageGlobalSettingPanel constructor.
   */
  public MessageGlobalSettingPanel(LogoDrawing logoDrawing)
  {
    super();
    // fLogoDrawing must be assigned before initialize runs, because getNewFeaturePanel queries its
    // hardware.
    fModel = logoDrawing.getWiringDiagram().getMessageGlobalInfo();
    fLogoDrawing = logoDrawing;
    initialize();
  }

  /**
   * Initialize the class
   */
  private void initialize()
  {
    // Keys are the model's filter interval values and values are the same intervals in
    // milliseconds; the values must match the combo box entries built below.
    filterTimer.put("1", "100");
    filterTimer.put("2", "200");
    filterTimer.put("4", "400");
    filterTimer.put("8", "800");
    filterTimer.put("10", "1000");
    setName(Language.getString("dialog.parameter.message.menu.title", "Message Text Setting"));
    setLayout(new BorderLayout());
   
    VerticalRasterPanel content = new VerticalRasterPanel();
    
    LogoSettingTitlePanel generalTitle = new LogoSettingTitlePanel("dialog.parameter.message.menu.setMessageGeneralTitle",
    		"General Setting",
    		true);
    VerticalRasterPanel generalTitleContent = new VerticalRasterPanel();
    generalTitleContent.add(getNewFeaturePanel());

    // Use as default
    HorizontalRasterPanel useAsDefaultContainer = new HorizontalRasterPanel();
    useAsDefault = new JCheckBox();
    useAsDefault.setText(Language.getString("dialog.format.default", "Use as default"));
    useAsDefaultContainer.add(useAsDefault);
    generalTitleContent.add(useAsDefaultContainer);
    
    HorizontalRasterPanel analogFilterTimer = new HorizontalRasterPanel();
    fAnalogInputFilterLabel = new JLabel();
    fAnalogInputFilterLabel.setText(Language.getString("dialog.parameter.message.menu.setMessageAnalogTimer",
        "Analog input filter timer"));

    String value[] =
    { "100", "200", "400", "800", "1000" };
    // These entries must equal the values of filterTimer, because load and store translate through
    // that map by string equality.
    fAnalogInputFilter = new JComboBox<String>(value);
    fAnalogInputFilter.setName("AnalogInputFilter");
    fAnalogInputFilter.setPreferredSize(new Dimension(72, 20));
    JLabel timeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
    analogFilterTimer.add(fAnalogInputFilterLabel);
    analogFilterTimer.add(fAnalogInputFilter);
    analogFilterTimer.add(timeUnit);
    generalTitleContent.add(analogFilterTimer);
    
    generalTitle.getContentPane().add(generalTitleContent);
    content.add(generalTitle);
    
    try
    {
    	LogoSettingTitlePanel tickerTimerTitle 
    		= new LogoSettingTitlePanel(
    				"dialog.parameter.message.menu.setMessageTickerTimer",
    				"Ticker Timer Setting", 
    				true);
    	
        cTickerTimer = new EditableNumericSpinner();
        cTickerTimer.setName("cTickerTimer");
        // A range of 100 to 10000 ms in steps of 100 keeps the value a whole multiple of the 100
        // ms model unit used by storeFieldContents.
        cTickerTimer.setMinMax(100, 10000);
        cTickerTimer.setIncrement(100);
        cTickerTimer.setSpinnerWidth(5);
        cTickerTimer.addNumericSpinnerListener(new NumericSpinnerListener()
        {

          @Override
          public void spinnerChanged(SpinnerChangedEvent se)
          {
            // Keeps the line-by-line ticker at ten times the character ticker, so for example 300
            // ms becomes 3000 ms.
            lTickerTimer.setValue(cTickerTimer.getValue() * 10);
          }

        });
        cTickerTimerLabel = new JLabel();
        cTickerTimerLabel.setText(
        		Language.getString("dialog.parameter.message.tickerType0", "Character by character"));
        cTickerTimerLabel.setPreferredSize(new Dimension(144, 16));

        lTickerTimer = new EditableNumericSpinner();
        lTickerTimer.setName("lTickerTimer");
        lTickerTimer.setMinMax(1000, 100000);
        lTickerTimer.setIncrement(1000);
        // Disabled so the line ticker changes only through the listener on cTickerTimer and the
        // load step.
        lTickerTimer.setEnabled(false);
        lTickerTimer.setSpinnerWidth(5);
        lTickerTimerLabel = new JLabel();
        lTickerTimerLabel.setText(
        		Language.getString("dialog.parameter.message.tickerType1", "Line by line"));
        lTickerTimerLabel.setPreferredSize(new Dimension(144, 16));

        JLabel cTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));
        JLabel lTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms"));

        HorizontalRasterPanel cPanel = new HorizontalRasterPanel();
        cPanel.add(cTickerTimerLabel);
        cPanel.add(cTickerTimer);
        cPanel.add(cTimeUnit);
        cTickerTimer.addInvalideValueDisplayer(cPanel);

        HorizontalRasterPanel lPanel = new HorizontalRasterPanel();
        lPanel.add(lTickerTimerLabel);
        lPanel.add(lTickerTimer);
        lPanel.add(lTimeUnit);
        
        VerticalRasterPanel tickerContent = new VerticalRasterPanel();
        tickerContent.add(cPanel);
        tickerContent.add(lPanel);
        
        tickerTimerTitle.getContentPane().add(tickerContent);
        content.add(tickerTimerTitle);
    }
    catch (Throwable ivjExc)
    {
      // A failure while building the ticker section is only printed, so the supporting-language
      // section is still built and added.
      handleException(ivjExc);
    }
    
    LogoSettingTitlePanel slTitle = new LogoSettingTitlePanel("dialog.parameter.message.menu.supportingLanguage",
    		"Supporting Language");

    HorizontalRasterPanel c1Container = new HorizontalRasterPanel();
    c1Container.addHorizontalRasterGaps(1);
    character1 = new JTextArea();
    character1.setLineWrap(true);
    character1.setWrapStyleWord(true);
    character1.setEditable(false);
    // Matching the panel background makes the read-only area look like a label while it still
    // wraps long language lists over its 45 columns.
    character1.setBackground(this.getBackground());
    character1.setColumns(45);
    character1.setRows(1);
    c1Container.add(character1);
    
    HorizontalRasterPanel c2Container = new HorizontalRasterPanel();
    c2Container.addHorizontalRasterGaps(1);
    
    character2 = new JTextArea();
    character2.setLineWrap(true);
    character2.setWrapStyleWord(true);
    character2.setBackground(this.getBackground());
    character2.setColumns(45);
    character2.setEditable(false);
    character2.setRows(1);
    c2Container.add(character2);
    
    VerticalRasterPanel cContent = new VerticalRasterPanel();
    cContent.add(c1Container);
    cContent.add(c2Container);
    
    slTitle.getContentPane().add(cContent);
    
    content.add(slTitle);
    
    this.add(content);

  }

  /**
   * Builds the new-feature checkbox and the two character set rows, assigning useNewFeature, both
   * radio buttons and both combo boxes. Each call replaces these fields; initialize calls it once,
   * and the load, store and check methods rely on these fields being set.
   */
  public JPanel getNewFeaturePanel()
  {
    VerticalRasterPanel generalContent = new VerticalRasterPanel();

    useNewFeature = new JCheckBox();
    useNewFeature.setText(Language.getString("dialog.parameter.message.menu.setMessageFeature",
        "Use new feature"));
    useNewFeature.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Re-applies the enabled state as soon as the user toggles the box, which also resets both
        // combos to ISO_8859_1.
        updateComponentEnabledStatus(useNewFeature.isSelected());
      }

    });
    generalContent.add(useNewFeature);

    buttonGroup = new ButtonGroup();
    radioButton1 = new JRadioButton(Language.getString(
        "dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
    radioButton2 = new JRadioButton(Language.getString(
        "dialog.parameter.message.menu.setMessageDefaultLabel", "Default"));
    buttonGroup.add(radioButton1);
    buttonGroup.add(radioButton2);

    // Hardware with six-line messages always uses the new feature, so the switch is hidden here
    // and loadFieldContents forces it on.
    if (fLogoDrawing.getWiringDiagram().getHardware().supports("supportSixLinesMessage"))
    {
      useNewFeature.setVisible(false);
    }

    // Both combos start empty; loadLanguageComboBox fills them when the page is loaded.
    fMessageLang1 = getMessageLang1();
    fMessageLang2 = getMessageLang2();

    HorizontalRasterPanel cs1 = new HorizontalRasterPanel();
    cs1.add(getMessageLangLabel1());
    cs1.add(fMessageLang1);
    cs1.addHorizontalRasterGap();
    cs1.add(radioButton1);
    generalContent.add(cs1);

    HorizontalRasterPanel cs2 = new HorizontalRasterPanel();
    cs2.add(getMessageLangLabel2());
    cs2.add(fMessageLang2);
    cs2.addHorizontalRasterGap();
    cs2.add(radioButton2);
    generalContent.add(cs2);

    return generalContent;
  }

  /**
   * Return the MessageLangLabel1 property value.
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getMessageLangLabel1()
  {
    try
    {
      fMessageLangLabel1 = new JLabel();
      fMessageLangLabel1.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel1",
          "Character Set 1:"));
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }

    return fMessageLangLabel1;
  }

  /**
   * Return the fMessageLang property value.
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getMessageLang1()
  {
    try
    {
      fMessageLang1 = new JComboBox();
      fMessageLang1.setName("tLangID1");
      fMessageLang1.setPreferredSize(new Dimension(96, 20));
      fMessageLang1.addItemListener(new ItemListener(){

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only the SELECTED half of the event pair is handled; a DESELECTED event carries the
			// previous item and would show the wrong language list.
			if (e.getStateChange() == ItemEvent.SELECTED){
				Object item = e.getItem();
				if (item != null){
					character1.setText(MessageGlobalInfo.getSupportedLanguage(item.toString()));
				}
			}	
		}});
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }
    return fMessageLang1;
  }

  /**
   * Return the MessageLangLabel2 property value.
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getMessageLangLabel2()
  {
    try
    {
      fMessageLangLabel2 = new JLabel();
      fMessageLangLabel2.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel2",
          "Character Set 2:"));
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }
    return fMessageLangLabel2;
  }

  /**
   * Return the fMessageLang property value.
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getMessageLang2()
  {
    try
    {
      fMessageLang2 = new JComboBox();
      fMessageLang2.setName("tLangID2");
      fMessageLang2.setPreferredSize(new Dimension(96, 20));
      fMessageLang2.addItemListener(new ItemListener(){

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED){
				Object item = e.getItem();
				if (item != null){
					character2.setText(MessageGlobalInfo.getSupportedLanguage(item.toString()));
				}
			}	
		}});
    }
    catch (Throwable ivjExc)
    {
      handleException(ivjExc);
    }

    return fMessageLang2;
  }

  /**
   * Handle the exceptions of the class
   * 
   * @param exception java.lang.Throwable
   */
  private void handleException(Throwable exception)
  {
    // Prints the stack trace only; the caller carries on with whatever was built before the
    // failure.
    exception.printStackTrace();
  }

  @Override
  public void loadFieldContents() throws ProgramException
  {
    // The combos must be filled first, otherwise the setSelectedItem calls below find no matching
    // entry.
    loadLanguageComboBox();
    if (fLogoDrawing.getWiringDiagram().getHardware()
        .supports("supportSixLinesMessage"))
    {
      useNewFeature.setSelected(true);
      // The line setting follows the hardware: 6 where six-line messages are supported, 4
      // otherwise.
      fModel.setLineSetting(6);
    }
    else
    {
      useNewFeature.setSelected(fModel.isFUseNewFeature());
      fModel.setLineSetting(4);
    }
    // Runs before the model's character sets are applied, because it resets both combos to
    // ISO_8859_1; the block below then overrides those defaults when the model has the feature on.
    updateComponentEnabledStatus(useNewFeature.isSelected());

    if (fModel.isFUseNewFeature())
    {
      fCurCharSetID = fModel.getCurCharSetID();
      if (1 == fCurCharSetID)
      {
        radioButton2.setSelected(true);
      }
      else
      {
        radioButton1.setSelected(true);
      }
      fMessageLang1.setSelectedItem(
          MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(0)));
      fMessageLang2.setSelectedItem(
          MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(1)));

      character1.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(0)));
      character2.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(1)));
      
    }
    
    // Converts the model interval to its millisecond entry: 8 becomes "8" and then "800". A value
    // that is not a key of filterTimer gives null, which checkFieldContents later rejects if
    // nothing is selected.
    fAnalogInputFilter.setSelectedItem(filterTimer.get(new Integer(fModel.getAnalogRefreshInterval())
        .toString()));
    // The model ticker unit is 100 ms, so an interval of 3 shows 300 in the character spinner and
    // 3000 in the line spinner.
    cTickerTimer.setValue(fModel.getTickerInterval() * 100);
    lTickerTimer.setValue(fModel.getTickerInterval() * 1000);
  }

  @Override
  public String getHelpIdString()
  {
    // Identifier passed to the help system for this page.
    return "file.messagetextsettings";
  }

  @Override
  public void storeFieldContents()
  {
    // Both selections are dereferenced here; checkFieldContents returns false when either one is
    // null.
    int lang1 = MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem()
        .toString());
    int lang2 = MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem()
        .toString());
    // Content conversion must happen before setSelectedCharSets below, because the comparisons in
    // this block read the old character sets from the model.
    if (fModel.isFUseNewFeature() != useNewFeature.isSelected())
    {
      fModel.setFUseNewFeature(useNewFeature.isSelected());
      if (fModel.isFUseNewFeature())
      {

        // Turning the feature on converts the existing messages to the rich format using the first
        // chosen character set.
        getMsgManager().transferToRTF(lang1);
      }
      else
      {
        // Turning the feature off converts the existing messages back to the plain format.
        getMsgManager().transferToPlain();
      }
    }
    else if (fModel.isFUseNewFeature())
    {
      // With the feature on and unchanged, each slot whose character set changed has its contents
      // converted separately, so an unchanged slot is left as it is.
      if (fModel.getSelectedCharSet(0) != lang1)
      {
        getMsgManager().transferContentsToCharset(
            0,
            MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem()
            .toString()));
      }
      if (fModel.getSelectedCharSet(1) != lang2)
      {
        getMsgManager().transferContentsToCharset(
            1,
            MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem()
            .toString()));
      }
    }
    fModel.setSelectedCharSets(lang1, 0);
    fModel.setSelectedCharSets(lang2, 1);
    // The selected radio button becomes the current slot: the first button stores 0 and otherwise
    // 1 is stored.
    if (radioButton1.isSelected())
    {
      fModel.setCurCharSet(0);
    }
    else
    {
      fModel.setCurCharSet(1);
    }

    // Translates the displayed milliseconds back through the reverse map: "800" becomes "8" and
    // then the integer 8.
    fModel.setAnalogRefreshInterval(new Integer((String) getConvertFilterTimer().get(fAnalogInputFilter.getSelectedItem())));

    // Integer division by 100 stores 300 ms as 3; any remainder below 100 is dropped.
    fModel.setTickerInterval(cTickerTimer.getValue() / 100);
    
    if (useAsDefault.isSelected()){
    	fModel.saveAsDefault();
    }
    
    fLogoDrawing.setModified(true);
    updateDrawing();
  }

  /**
   * Builds the reverse map on first use by swapping the key and value of each filterTimer entry.
   * Later calls find the static table filled and return it unchanged.
   */
  private Hashtable<String, String> getConvertFilterTimer()
  {
    if (convertFilterTimer.isEmpty())
    {
      Enumeration<String> keyOfFilterTimer = filterTimer.keys();
      while (keyOfFilterTimer.hasMoreElements())
      {
        String key = (String) keyOfFilterTimer.nextElement();
        convertFilterTimer.put(filterTimer.get(key), key);
      }
    }
    return convertFilterTimer;
  }

  private void updateDrawing()
  {
    // Fires a parameter-set event on every message block so that each block redraws with the new
    // global settings.
    MessageBlock[] blocks = getMsgManager().getMessageBlocks();
    for (int i = 0; i < blocks.length; i++)
    {
      // this is for to redraw the block
      // if model data is change, need to fire this event
      blocks[i].getParameter().fireParameterSetEvent();
    }
  }

  @Override
  public boolean checkChanged()
  {
    // Reports a change if either character set, the filter interval or the ticker differs from the
    // model. Because && binds tighter than ||, each null check guards only its own comparison. The
    // checkbox, the radio buttons and the default box are not compared. For example, a model
    // ticker of 3 against a spinner value of 400 gives 300 != 400, so the result is true.
    return ((fMessageLang1.getSelectedItem() != null) && (fModel.getSelectedCharSet(0) != MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem()
          .toString()))
        || (fMessageLang2.getSelectedItem() != null) && (fModel.getSelectedCharSet(1) != MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem()
            .toString()))
        || (fAnalogInputFilter.getSelectedItem() != null) && !(new Integer(fModel.getAnalogRefreshInterval()).toString().equals(getConvertFilterTimer().get(fAnalogInputFilter.getSelectedItem())))
        || fModel.getTickerInterval() * 100 != cTickerTimer.getValue());
  }

  @Override
  public boolean checkFieldContents()
  {
    // checkValue(true) validates the spinner entry; a false result makes the whole check fail.
    if (!cTickerTimer.checkValue(true))
    {
      return false;
    }
    if (fAnalogInputFilter.getSelectedItem() == null)
    {
      return false;
    }
    if (fMessageLang1.getSelectedItem() == null)
    {
      return false;
    }
    
    int lang1 = MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem().toString());

    
    if (fMessageLang2.getSelectedItem() == null)
    {
      return false;
    }

    int lang2 = MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem().toString());

    // Confirmation is asked only when contents would be lost: when the feature is being turned
    // off, or when a character set changes while the feature stays on.
    if (fModel.isFUseNewFeature() != useNewFeature.isSelected())
    {
      if (!useNewFeature.isSelected())
      {
        // Switching back to the old feature: confirm loss of contents and ticker setting
        if (!MessageUtils.comfirmContentsDeletion())
        {
          return false;
        }
        // Switching back also needs the user to accept that the ticker setting is dropped;
        // declining either question keeps the page from being accepted.
        if (!MessageUtils.confirmDestTickerSettingMissing())
        {
          return false;
        }

      }
    }
    else if (fModel.isFUseNewFeature())
    {
      // Either slot differing from the model is enough to ask once for confirmation.
      if ((fModel.getSelectedCharSet(0) != lang1) || (fModel.getSelectedCharSet(1) != lang2))
      {
        // Character set changed: confirm loss of contents
        if (!MessageUtils.comfirmContentsDeletion())
        {
          return false;
        }
      }
    }

    return true;
  }

  public Dimension getPageDimension()
  {
    // Created on first request as 60 by 40 and reused after that.
    if (fPageDimension == null)
    {
      fPageDimension = new Dimension(60, 40);
    }
    return fPageDimension;
  }

  public void activateParameterTab()
  {
  }

  private MessageManager getMsgManager()
  {
    return fLogoDrawing.getWiringDiagram().getMessageManager();
  }

  private void loadLanguageComboBox()
  {
    // Each combo gets its own model over the available character set list, so the two selections
    // stay independent.
    fMessageLang1.setModel(new DefaultComboBoxModel<>(fModel.getCharSetListAvailable()));
    fMessageLang2.setModel(new DefaultComboBoxModel<>(fModel.getCharSetListAvailable()));
  }

  /**
   * Resets both combos to ISO_8859_1 on every call, then enables or disables the character set
   * controls. When the feature is off, it clears the language texts and selects the first radio
   * button, so a later store records slot 0 as current.
   */
  private void updateComponentEnabledStatus(boolean useNewFeature)
  {
   
    fMessageLang1.setSelectedItem("ISO_8859_1");
    fMessageLang2.setSelectedItem("ISO_8859_1");
    
    radioButton1.setEnabled(useNewFeature);
    radioButton2.setEnabled(useNewFeature);
    fMessageLang1.setEnabled(useNewFeature);
    fMessageLang2.setEnabled(useNewFeature);
    
    if(useNewFeature) {
    	// The texts are set directly because setSelectedItem fires an item event only when the
    	// selection actually changes.
    	character1.setText(MessageGlobalInfo.getSupportedLanguage(fMessageLang1.getSelectedItem().toString()));
        character2.setText(MessageGlobalInfo.getSupportedLanguage(fMessageLang2.getSelectedItem().toString()));
    }
    else{
    	character1.setText("");
    	character2.setText("");
    	radioButton1.setSelected(true);
    }
  }

  @Override
  public String toString()
  {
    // Localized page title, without the tilde marker, used where this panel is listed as text.
    return Language.getStringNoTilde("dialog.logoSetting.offline.msgTxt", "Message text");
  }

  @Override
  public void paint(Graphics g)
  {
     super.paint(g);
     // In debug mode only, draws a blue one-pixel grid every 24 pixels, at x and y of 23, 47, 71
     // and so on, over the painted panel.
     if (Global.debug)
     {
    	 Graphics2D g2d = (Graphics2D)g;
         BasicStroke stroke = new BasicStroke(1);
         g2d.setStroke(stroke);
         g2d.setColor(Color.BLUE);
         for (int i = 0; i < getWidth(); i++)
         {
            if ((i + 1) % 24 == 0)
            {
               g2d.drawLine(i, 0, i, getHeight());
            }
         }
         for (int j = 0; j < getHeight(); j++)
         {
            if ((j + 1) % 24 == 0)
            {
               g2d.drawLine(0, j, getWidth(), j);
            }
         }
      }
  }
  
  }
