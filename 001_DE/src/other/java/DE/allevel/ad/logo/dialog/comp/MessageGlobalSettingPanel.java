/*
 * Swing settings page that edits the global message-text parameters held in the drawing's wiring
 * diagram: the two character sets and which one is current, the switch between the old and new
 * text feature, the analog input filter interval and the ticker interval. The constructor builds
 * every control through lazy builders, loadFieldContents copies model values into them,
 * checkFieldContents and checkChanged test them, and storeFieldContents writes them back and makes
 * every message block refresh. Stored values and displayed milliseconds are converted both ways:
 * the ticker uses steps of 100 ms, and a lookup table maps filter keys 1, 2, 4, 8 and 10 to 100
 * through 1000 ms. Toggling the new-feature box, or picking a character set whose slot already
 * holds text, asks for confirmation and calls the message manager at once, before any store
 * happens.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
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
 * Input panel for message text global parameters
 */

public class MessageGlobalSettingPanel extends DataInputPanel
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Global message settings taken from the drawing's wiring diagram in the constructor; every
     * load, store and change check reads or writes this object.
     */
    private MessageGlobalInfo fModel = null;

    private JPanel fMessageGeneral = null;
    private JLabel fMessageLangLabel1 = null;
    private JComboBox fMessageLang1 = null;
    private JLabel fMessageLangLabel2 = null;
    private JComboBox fMessageLang2 = null;
    private JLabel fAnalogInputFilterLabel;
    private JPanel fAnalogInputFilterPanel;
    private JComboBox fAnalogInputFilter;
    private BorderJPanel fTickerTimer = null;
    
    private LogoDrawing fLogoDrawing = null;
    
    /**
     * Maps the filter interval kept in the model, as a decimal string, to the millisecond string
     * shown in the analog filter combo box, e.g. "4" to "400". It is filled in initialize and
     * holds exactly the five combo items as values.
     */
    private Hashtable<String, String> filterTimer = new Hashtable<String, String>();
    /**
     * Reverse of filterTimer, e.g. "800" to "8", used when storing. It is static, so it is built
     * once on the first store by any instance and then shared by all instances.
     */
    private static Hashtable<String, String> convertFilterTimer = new Hashtable<String, String>();
    
    /**
     * Ticker spinners: the character spinner holds the editable value, and the line spinner is
     * disabled and only shows ten times that value.
     */
    private EditableNumericSpinner cTickerTimer = null;
    private EditableNumericSpinner lTickerTimer = null;
    private JLabel cTickerTimerLabel = null;
    private JLabel lTickerTimerLabel = null; 
    
    private Dimension fPageDimension = null;
    /**
     * Current character set index read from the model during load; index 1 selects the second
     * radio button and any other value selects the first.
     */
    private int fCurCharSetID = 0;
    private ButtonGroup buttonGroup = null;
    /**
     * The radio buttons mark which character set is current; they share one ButtonGroup, so
     * exactly one can be selected at a time.
     */
    private JRadioButton radioButton1 = null;
    private JRadioButton radioButton2 = null;
    
    /**
     * Read-only text areas that list the languages supported by character set 1 and character set
     * 2. They are refreshed whenever a selection changes.
     */
    private JTextArea character1;
    private JTextArea character2;
    private BorderJPanel infoPanel;
    
    private BorderJPanel defaultSettingPanel = null;    
    private BorderJPanel langBorderPanel = null;
    /**
     * Turns the new text feature on or off. Its action listener converts existing texts right
     * away, while load and store only copy its state to and from the model.
     */
    private JCheckBox useNewFeature = null;
    /**
     * When checked at store time, the settings are also saved as defaults through the model.
     */
    private JCheckBox useAsDefault = null;
    
    /**
     * Reads the settings model first, because initialize builds the controls that later load and
     * store calls depend on.
     */
    public MessageGlobalSettingPanel(LogoDrawing logoDrawing)
    {
        fModel = logoDrawing.getWiringDiagram().getMessageGlobalInfo();
        fLogoDrawing = logoDrawing;
        initialize();
    }

    private void initialize()
    {
        // Keys are the model's interval units and values are the combo items in milliseconds; a
        // model value of 10 is shown as "1000".
        filterTimer.put("1", "100");
        filterTimer.put("2", "200");
        filterTimer.put("4", "400");
        filterTimer.put("8", "800");
        filterTimer.put("10", "1000");
       
        this.setName(Language.getString("dialog.parameter.message.menu.title", "Message Text Setting"));
        this.setBounds(0,0,600,400);
        this.setLayout(getPropertyPanelBorderLayout());
        this.setSize(562, 400);
        // The whole page lives in one GridBag panel in the center, so every control exists once
        // the constructor returns.
        this.add(getGeneral(), BorderLayout.CENTER);
    }

    /**
     * Builds the page lazily in a single column of grid rows. Rows 0–3 hold the feature and
     * language block, rows 4–5 the ticker timers, row 6 the analog filter and rows 7–12 the
     * language info. Any exception is only printed, so the returned panel can be partly filled.
     */
    private JPanel getGeneral()
    {
        if (fMessageGeneral == null)
        {
            try
            {
                fMessageGeneral = new JPanel();
                fMessageGeneral.setLayout(new GridBagLayout());               
                fMessageGeneral.setVisible(true);
                fMessageGeneral.setMinimumSize(new Dimension(0, 0));                
                
                GridBagConstraints constraintstDefaultPanel = new GridBagConstraints();
                constraintstDefaultPanel.gridx = 0;
                constraintstDefaultPanel.gridy = 0;
                constraintstDefaultPanel.gridheight = 4;
                constraintstDefaultPanel.gridwidth  = 3;
                constraintstDefaultPanel.fill = GridBagConstraints.HORIZONTAL;
                constraintstDefaultPanel.anchor = GridBagConstraints.WEST;
                constraintstDefaultPanel.insets = new Insets(4,4,4,4);              
                fMessageGeneral.add(getDefaultSettingPanel(), constraintstDefaultPanel);
                

                GridBagConstraints constraintstTickerTimer = new GridBagConstraints();
                constraintstTickerTimer.gridx = 0;
                constraintstTickerTimer.gridy = 4;
                constraintstTickerTimer.gridheight = 2;
                constraintstTickerTimer.gridwidth  = 3;
                constraintstTickerTimer.fill = GridBagConstraints.HORIZONTAL;
                constraintstTickerTimer.anchor = GridBagConstraints.WEST;
                constraintstTickerTimer.insets = new Insets(4,4,4,4);              
                fMessageGeneral.add(getTickerTimer(), constraintstTickerTimer);
                
                GridBagConstraints constraintstAnalogLabel = new GridBagConstraints();
                constraintstAnalogLabel.gridx = 0;
                constraintstAnalogLabel.gridy = 6;
                constraintstAnalogLabel.anchor = GridBagConstraints.WEST;
                constraintstAnalogLabel.insets = new Insets(4,4,4,2);
                
                fMessageGeneral.add(getAnalogInputFilterPanel(), constraintstAnalogLabel);
                
                
                GridBagConstraints constraintstInfo = new GridBagConstraints();
                constraintstInfo.gridx = 0;
                constraintstInfo.gridy = 7;
                constraintstInfo.gridwidth = 3;
                constraintstInfo.gridheight = 6;      
                // Only the info panel fills both directions, so it takes any spare height; the
                // blocks above it stretch horizontally only.
                constraintstInfo.fill = GridBagConstraints.BOTH;
                constraintstInfo.anchor = GridBagConstraints.WEST;
                constraintstInfo.insets = new Insets(4,4,4,4); 
                fMessageGeneral.add(getInfoPanel(), constraintstInfo);
                
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fMessageGeneral;
    }
    
    /**
     * Lazily builds the two-line language info area: character set 1 goes at the top, character
     * set 2 in the center.
     */
    private JPanel getInfoPanel()
    {
        if(null == infoPanel){
            infoPanel = new BorderJPanel(new BorderLayout());
            infoPanel.setTitle(Language.getString("dialog.parameter.message.menu.supportingLanguage", 
                    "Supporting Language"));
            
            character1 = new JTextArea();
            character1.setLineWrap(true);
            character1.setWrapStyleWord(true);
            character1.setEditable(false);
            // The panel's background color makes the non-editable text areas read as labels
            // instead of input fields.
            character1.setBackground(infoPanel.getBackground());
            character1.setColumns(38);
            character1.setRows(2);
            character2 = new JTextArea();
            character2.setLineWrap(true);
            character2.setWrapStyleWord(true);
            character2.setBackground(infoPanel.getBackground());
            character2.setColumns(38);
            character2.setEditable(false);
            character2.setRows(2);
            infoPanel.add(character1, BorderLayout.NORTH);
            infoPanel.add(character2, BorderLayout.CENTER);
        }
        return infoPanel;
    }

    /**
     * Builds two rows of ticker settings. The character row has a range of 100 to 10000 ms in
     * steps of 100. The line row has a range of 1000 to 100000 ms in steps of 1000 and is
     * disabled, so only the first value can be edited.
     */
    private BorderJPanel getTickerTimer()
    {
        if (fTickerTimer == null)
        {
            try
            {                
                fTickerTimer = new BorderJPanel(new GridLayout(2, 1));
                fTickerTimer.setTitle(Language.getString("dialog.parameter.message.menu.setMessageTickerTimer", 
                "Ticker Timer Setting"));
                
                cTickerTimer = new EditableNumericSpinner();
                cTickerTimer.setName("cTickerTimer");
                cTickerTimer.setMinMax(100, 10000);
                cTickerTimer.setIncrement(100);
                
                cTickerTimerLabel = new JLabel();
                cTickerTimerLabel.setText(Language.getString("dialog.parameter.message.tickerType0", 
                        "Character by character"));
                
                lTickerTimer = new EditableNumericSpinner();
                lTickerTimer.setName("lTickerTimer");
                lTickerTimer.setMinMax(1000, 100000);
                lTickerTimer.setIncrement(1000);
                lTickerTimer.setEnabled(false);
                
                lTickerTimerLabel = new JLabel();
                lTickerTimerLabel.setText(Language.getString("dialog.parameter.message.tickerType1", 
                        "Line by line"));
                
                JLabel cTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", 
                        "ms"));
                JLabel lTimeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", 
                        "ms"));
                
                JPanel cPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                cPanel.add(cTickerTimerLabel);
                cPanel.add(cTickerTimer);
                cPanel.add(cTimeUnit);
                
                JPanel lPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                lPanel.add(lTickerTimerLabel);
                lPanel.add(lTickerTimer);
                lPanel.add(lTimeUnit);
                
                fTickerTimer.add(cPanel);
                fTickerTimer.add(lPanel);
                // Each change to the character interval updates the line interval to ten times it,
                // e.g. 300 ms becomes 3000 ms. The line value is shown only; store never reads it.
                cTickerTimer.addNumericSpinnerListener(new NumericSpinnerListener()
                {
                    public void spinnerChanged(SpinnerChangedEvent se)
                    {
                        lTickerTimer.setValue(cTickerTimer.getValue() * 10);
                    }
                });
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fTickerTimer;
    }       

    /**
     * Builds the analog filter row. Its combo items must match the values in filterTimer exactly,
     * because load selects an item by the looked-up string and store converts the chosen item back
     * through convertFilterTimer.
     */
    private JPanel getAnalogInputFilterPanel()
    {
        if(fAnalogInputFilterPanel == null)
        {
            fAnalogInputFilterPanel = new JPanel();
            
            fAnalogInputFilterLabel = new JLabel();
            fAnalogInputFilterLabel.setText(Language.getString("dialog.parameter.message.menu.setMessageAnalogTimer", 
                    "Analog input filter timer"));
            
            String[] value = {"100", "200", "400", "800", "1000"};
            fAnalogInputFilter = new JComboBox(value);
            fAnalogInputFilter.setName("AnalogInputFilter");
            JLabel timeUnit = new JLabel(Language.getString("dialog.parameter.message.menu.tickerTimeUnit", 
                    "ms"));
            fAnalogInputFilterPanel.add(fAnalogInputFilterLabel);
            fAnalogInputFilterPanel.add(fAnalogInputFilter);
            fAnalogInputFilterPanel.add(timeUnit);
        }
        return fAnalogInputFilterPanel;
    }
    
    
    /**
     * Label for the first character set combo; it is placed as the first cell of the language
     * grid.
     */
    private JLabel getMessageLangLabel1()
    {
        if (fMessageLangLabel1 == null)
        {
            try
            {
                fMessageLangLabel1 = new JLabel();
                fMessageLangLabel1.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel1", 
                        "Character Set 1:"));
                fMessageLangLabel1.setLocation(new Point(8, 27));
                fMessageLangLabel1.setMaximumSize(new Dimension(45, 17));
                fMessageLangLabel1.setBounds(new Rectangle(8, 27, 120, 15));
                fMessageLangLabel1.setMinimumSize(new Dimension(45, 17));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fMessageLangLabel1;
    }

    /**
     * Lazily creates the combo for character set slot 0. It starts empty; loadLanguageComboBox
     * gives it its model. The shared listener tells the slots apart by comparing the event source
     * with this field.
     */
    private JComboBox getMessageLang1()
    {
        if (fMessageLang1 == null)
        {
            try
            {                
                fMessageLang1 = new JComboBox();
                fMessageLang1.setName("tLangID1");
                fMessageLang1.setLocation(new Point(140, 23));
                fMessageLang1.setBounds(new Rectangle(140, 23, 247, 19));
                fMessageLang1.addItemListener(new CharsetDisselectedListener());
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fMessageLang1;
    }

    private JLabel getMessageLangLabel2()
    {
        if (fMessageLangLabel2 == null)
        {
            try
            {
                fMessageLangLabel2 = new JLabel();
                fMessageLangLabel2.setLocation(new Point(8, 27));
                fMessageLangLabel2.setText(Language.getString("dialog.parameter.message.menu.setMessageLanguageLabel2", 
                        "Character Set 2:"));
                fMessageLangLabel2.setMaximumSize(new Dimension(45, 17));
                fMessageLangLabel2.setBounds(new Rectangle(8, 27, 120, 15));
                fMessageLangLabel2.setMinimumSize(new Dimension(45, 17));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fMessageLangLabel2;
    }

    /**
     * Combo for character set slot 1; the listener maps any source other than fMessageLang1 to
     * this slot.
     */
    private JComboBox getMessageLang2()
    {
        if (fMessageLang2 == null)
        {
            try
            {                
                fMessageLang2 = new JComboBox();
                fMessageLang2.setName("tLangID2");
                fMessageLang2.setLocation(new Point(140, 23));
                fMessageLang2.setBounds(new Rectangle(140, 23, 247, 19));
                fMessageLang2.addItemListener(new CharsetDisselectedListener());              
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return fMessageLang2;
    }

    /**
     * Creates the page's border layout with no gaps. If creation throws, the exception is printed
     * and null is returned.
     */
    private BorderLayout getPropertyPanelBorderLayout()
    {
        java.awt.BorderLayout ivjPropertyPanelBorderLayout = null;
        try
        {
            ivjPropertyPanelBorderLayout = new java.awt.BorderLayout();
            ivjPropertyPanelBorderLayout.setVgap(0);
            ivjPropertyPanelBorderLayout.setHgap(0);
        }
        catch (java.lang.Throwable ivjExc)
        {
            handleException(ivjExc);
        }

        return ivjPropertyPanelBorderLayout;
    }
 
    /**
     * Shared error handler for the lazy builders: it only prints the stack trace and does not
     * rethrow.
     */
    private void handleException(java.lang.Throwable exception)
    {
        exception.printStackTrace();
    }

    /**
     * Load the field contents
     */
    public void loadFieldContents() throws ProgramException
    {   
        // The combo models must be filled before any item is selected below, because
        // setSelectedItem only picks entries that are already in the model.
        loadLanguageComboBox();
        // The checkbox is set before the combos are selected. Selecting a combo item fires the
        // charset listener, which returns early in legacy mode; in new mode it finds the selection
        // equal to the model's value and only refreshes the info text, so no confirmation dialog
        // appears while loading.
        useNewFeature.setSelected(fModel.isFUseNewFeature());

        //not new model power up direct
        if(!fModel.isFUseNewFeature()){
            // Legacy mode always shows character set 1 as "ISO8859_1" with the first radio button
            // chosen, and locks the language controls. Set 2 shows no language text.
            fMessageLang1.setSelectedItem("ISO8859_1");
            fMessageLang1.setEnabled(false);
            fMessageLang2.setEnabled(false);
            
            radioButton1.setSelected(true); 
            radioButton1.setEnabled(false);
            radioButton2.setEnabled(false);
            
            character1.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(0)));
            character2.setText("");
        }else{                
            fCurCharSetID = fModel.getCurCharSetID();
            if (1 == fCurCharSetID) 
            {
                radioButton2.setSelected(true);
            }
            else
            {
                radioButton1.setSelected(true);
            }            
            fMessageLang1.setSelectedItem(MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(0)));
            fMessageLang2.setSelectedItem(MessageGlobalInfo.getCharSetName(fModel.getSelectedCharSet(1)));
            
            character1.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(0)));
            character2.setText(MessageGlobalInfo.getSupportedLanguage(fModel.getSelectedCharSet(1)));
        }
        
        // Converts the stored interval to its display string, e.g. 8 becomes the key "8", which
        // maps to "800". A value outside the table makes Hashtable.get return null.
        fAnalogInputFilter.setSelectedItem(filterTimer.get(
                new Integer(fModel.getAnalogRefreshInterval()).toString()));
        
        // The stored ticker unit is 100 ms for the character display and 1000 ms for the line
        // display, e.g. 5 shows as 500 and 5000.
        cTickerTimer.setValue(fModel.getTickerInterval() * 100);
        lTickerTimer.setValue(fModel.getTickerInterval() * 1000);
    }

    public String getHelpIdString()
    {

        // Help topic key for this settings page.
        return "file.messagetextsettings";
    }
    
    /**
     * Store the input information into the model.
     * Then update the drawing.
     */
    public void storeFieldContents()
    {        
        // A slot whose combo has nothing selected keeps key 0 for the comparisons and for the
        // model write below.
        int lang1 = 0;
        int lang2 = 0;
        
        if(fMessageLang1.getSelectedItem() != null){
            Object temp1 = fMessageLang1.getSelectedItem();
            lang1 = MessageGlobalInfo.getCharSetKey(temp1.toString());
        }
        
        if(fMessageLang2.getSelectedItem() != null){
            Object temp2 = fMessageLang2.getSelectedItem();
            lang2 = MessageGlobalInfo.getCharSetKey(temp2.toString());
        }               
        
        // The charset transfers run while the model still holds the old keys, because the
        // comparison must see the previous selection. The model keys are overwritten only further
        // down.
        if(fModel.getSelectedCharSet(0) != lang1){
            getMsgManager().transferToNewCharset(0, 
                    MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem().toString()));
        }
        
        if(fModel.getSelectedCharSet(1) != lang2){
            getMsgManager().transferToNewCharset(1, 
                    MessageGlobalInfo.getCharSetKey(fMessageLang2.getSelectedItem().toString()));
        }
        
        // The reverse map is built only if it is still empty, by swapping each key and value of
        // filterTimer, e.g. "1000" to "10".
        if(convertFilterTimer.isEmpty()){
            Enumeration<String> keyOfFilterTimer = filterTimer.keys();               
            while(keyOfFilterTimer.hasMoreElements()){
                String key = keyOfFilterTimer.nextElement();
                convertFilterTimer.put(filterTimer.get(key), key);
            }
        }
        
        int fAnalogRefreshInterval = 0;
        if(fAnalogInputFilter.getSelectedItem() != null){
            // Turns the chosen item back into model units, e.g. "200" goes through "2" to 2. The
            // value stays 0 if nothing is selected.
            fAnalogRefreshInterval = new Integer(convertFilterTimer.get(fAnalogInputFilter.getSelectedItem()));
        }        
        
        // The first radio button stores current set 0 and the second stores 1, matching how load
        // chooses the button from getCurCharSetID.
        if(radioButton1.isSelected())
        {
            fModel.setCurCharSet(0);
        }
        else
        {
            fModel.setCurCharSet(1);
        }
        
        fModel.setFUseNewFeature(useNewFeature.isSelected());
        fModel.setSelectedCharSets(lang1, 0);
        fModel.setSelectedCharSets(lang2, 1);
        fModel.setAnalogRefreshInterval(fAnalogRefreshInterval);
                
        // Integer division turns milliseconds back into stored units, e.g. 700 becomes 7; any
        // remainder below 100 is dropped.
        fModel.setTickerInterval(cTickerTimer.getValue() / 100);
        
        if(useAsDefault.isSelected()){
            fModel.saveAsDefault();
        }
        
        // Marks the drawing as modified and then makes every message block refresh, so blocks that
        // show text pick up the new settings.
        fLogoDrawing.setModified(true);
        updateDrawing();       
    }       

    /**
     * Update the drawing 
     */
    private void updateDrawing(){         
                
        // Takes the block list from the manager at call time, so blocks added since the page was
        // built are included.
        MessageBlock[] blocks = fLogoDrawing.getWiringDiagram()
                                            .getMessageManager()
                                            .getMessageBlocks();
        for(int i = 0; i < blocks.length; i ++){           
            // Firing the parameter-set event on each block makes its listeners react to the
            // changed global settings.
            blocks[i].getParameter().fireParameterSetEvent(); 
        }        
    }
    
    /**
     * Reports a change if either combo's charset key differs from the model, if the analog filter
     * item differs from the model's mapped string, or if the character ticker differs from the
     * stored interval times 100. The feature checkbox and the radio buttons are not compared here.
     * Since && binds tighter than ||, the ticker test stands on its own even though it sits inside
     * the filter's parentheses.
     */
    public boolean checkChanged()
    {
        return  ((getMessageLang1().getSelectedItem() != null &&
                fModel.getSelectedCharSet(0) != MessageGlobalInfo.getCharSetKey(getMessageLang1().getSelectedItem().toString()))
                ||
                (getMessageLang2().getSelectedItem() != null &&
                fModel.getSelectedCharSet(1) != MessageGlobalInfo.getCharSetKey(getMessageLang2().getSelectedItem().toString()))
                ||
                (fAnalogInputFilter.getSelectedItem() != null &&
                !(fAnalogInputFilter.getSelectedItem().equals(filterTimer.get(new Integer(fModel.getAnalogRefreshInterval()).toString())))
                || fModel.getTickerInterval() * 100 != cTickerTimer.getValue()));
    }

    /**
     * Only the editable character ticker is validated; the other fields are picked from fixed
     * lists.
     */
    public boolean checkFieldContents()
    {
       if(!cTickerTimer.checkValue(true))
       {
           return false;
       }
       
       return true;
    }

    /**
     * Fixed preferred page size, created on first request and reused.
     */
    public Dimension getPageDimension()
    {
        if (fPageDimension == null)
        {
            fPageDimension = new Dimension(60, 40);
        }
        return fPageDimension;
    }
    
    /**
     * Nothing needs to happen when the tab is activated.
     */
    public void activateParameterTab()
    {
    }
    
    /**
     * Reacts when a character set combo selects a new item. If the set being replaced still holds
     * message text, it asks before allowing the switch; otherwise it only refreshes the matching
     * language info text.
     */
    private class CharsetDisselectedListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            //not new model no need to check the charset.
            if(!useNewFeature.isSelected()){
                return;
            }
            // Only SELECTED events are handled, so the DESELECTED event fired by the same change
            // does not trigger a second check.
            if(e.getSource() instanceof JComboBox && e.getStateChange() == ItemEvent.SELECTED)
            {                
                int charSetID = (e.getSource() == fMessageLang1) ? 0 : 1;
                // The comparison is made against the value stored in the model, not the previous
                // combo item, so a second change before storing is still checked against the saved
                // charset.
                int curCharSet = getMsgInfo().getSelectedCharSet(charSetID);
                                               
                int newCharSet = MessageGlobalInfo.getCharSetKey(((JComboBox)e.getSource()).getSelectedItem().toString());
                if(newCharSet != curCharSet && getMsgManager().isTextExisted(charSetID))
                {
                    LogoError dlg = new LogoError(fMessageGeneral,
                                                  "dialog.parameter.message.menu.changeCharSetNotify",
                                                  "Message text content exists in the deselected character set.\n" +
                                                  "This text will be deleted when you deselect this character set.\n" +
                                                  "Do you want to continue?",
                                                  2,
                                                  2);
                    // A return value of 2 means the switch is accepted, with the same button set
                    // passed to the dialog as used elsewhere on this page.
                    int ret = dlg.display();
                    
                    if(ret == 2){ //yes                        
                        if(charSetID == 0){
                            character1.setText(MessageGlobalInfo.getSupportedLanguage(newCharSet));
                        }else{
                            character2.setText(MessageGlobalInfo.getSupportedLanguage(newCharSet));
                        }
                    }else{
                        ((JComboBox) e.getSource()).setSelectedItem(MessageGlobalInfo.getCharSetName(curCharSet));
                    }                                     
                }else{
                    if(charSetID == 0){
                        character1.setText(MessageGlobalInfo.getSupportedLanguage(newCharSet));
                    }else{
                        character2.setText(MessageGlobalInfo.getSupportedLanguage(newCharSet));
                    }
                }                
            }            
        }
        
        /**
         * Reads the settings fresh from the drawing on each event instead of using the cached
         * fModel.
         */
        private MessageGlobalInfo getMsgInfo(){
            return fLogoDrawing.getWiringDiagram().getMessageGlobalInfo();
        }
    }
      
    /**
     * Lazily builds the top block: the feature checkbox above, a 2×3 language grid in the middle
     * with a label, combo and radio button for each character set, and the use-as-default checkbox
     * below.
     */
    private BorderJPanel getDefaultSettingPanel(){
        if(defaultSettingPanel == null){
            defaultSettingPanel = new BorderJPanel(new BorderLayout());
            // The shared group makes the two radio buttons exclusive, so exactly one character set
            // is marked current.
            buttonGroup = new ButtonGroup();
            radioButton1 = new JRadioButton(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", 
                    "Default"));
            radioButton2 = new JRadioButton(Language.getString("dialog.parameter.message.menu.setMessageDefaultLabel", 
                    "Default"));
            buttonGroup.add(radioButton1);
            buttonGroup.add(radioButton2);
            
            useNewFeature = new JCheckBox();
            useNewFeature.setText(Language.getString("dialog.parameter.message.menu.setMessageFeature", 
                    "Use new feature"));
            // Converting texts happens here, right away, not in storeFieldContents. Declining, or
            // a failed conversion, puts the checkbox back to its previous state, so the checkbox
            // only changes state when the manager reports success.
            useNewFeature.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {                    
                    if(useNewFeature.isSelected())
                    {
                        LogoError dlg = new LogoError(fMessageGeneral,
                                "dialog.parameter.message.menu.setToRTFNotification",
                                "New Feature selected. All information in texts will be transferred to new style.\n" +
                                "But when you want to set back, all information will missing!\n" +
                                "Are you sure to do that?",
                                2,
                                2);
                        dlg.setHelpKey("block.Message");
                        int ret = dlg.display();
                        if(ret == 2){
                            // A successful conversion to the new style unlocks the language
                            // controls and shows set 2's languages. This uses the overload of
                            // getSupportedLanguage that takes the charset name string.
                            if(fLogoDrawing.getWiringDiagram().getMessageManager().transferToRTF()){
                                radioButton1.setEnabled(true);
                                radioButton2.setEnabled(true);
                                fMessageLang1.setEnabled(true);
                                fMessageLang2.setEnabled(true);
                                character2.setText(MessageGlobalInfo.getSupportedLanguage(
                                        fMessageLang2.getSelectedItem().toString()));
                                character2.setVisible(true);
                            }
                            else
                            {
                                Log.println(Language.getString("dialog.parameter.message.menu.transferFailed", 
                                        "transfer failed."));
                                useNewFeature.setSelected(false);
                            }
                        }else{
                            useNewFeature.setSelected(false);
                        }
                    }else{
                        LogoError dlg = new LogoError(fMessageGeneral,
                                "dialog.parameter.message.menu.setToNonRTFNotification",
                                "New Feature disselected. All text information will missing!\n" +
                                "Are you sure to do that?",
                                2,
                                2);
                        dlg.setHelpKey("block.Message");
                        int ret = dlg.display();
                        if(ret == 2){
                            // A successful conversion back to plain text brings back the legacy
                            // layout that load uses: set 1 is forced to "ISO8859_1" on the first
                            // radio button, the controls are locked, and set 2's info is hidden.
                            if(fLogoDrawing.getWiringDiagram().getMessageManager().transferToPlain()){
                                radioButton1.setSelected(true);
                                radioButton1.setEnabled(false);
                                radioButton2.setEnabled(false);
                                fMessageLang1.setSelectedItem("ISO8859_1");
                                fMessageLang1.setEnabled(false);
                                fMessageLang2.setEnabled(false);
                                character1.setText(MessageGlobalInfo.getSupportedLanguage(
                                        fMessageLang1.getSelectedItem().toString()));
                                character2.setVisible(false);
                            }
                            else
                            {
                                Log.println(Language.getString("dialog.parameter.message.menu.transferFailed", 
                                        "transfer failed."));
                                useNewFeature.setSelected(true);
                            }
                        }else{
                            useNewFeature.setSelected(true);
                        }                
                    }
                }
            });
            useAsDefault = new JCheckBox();
            useAsDefault.setText(Language.getString("dialog.format.default", "Use as default"));
            
            // The six cells are added row by row, so set 1's label, combo and radio button form
            // the first row and set 2's form the second.
            langBorderPanel = new BorderJPanel(new GridLayout(2,3));
            langBorderPanel.setTitle(Language.getString("dialog.parameter.message.menu.setMessageLanguageString", 
                    "Language setting"));
            langBorderPanel.add(getMessageLangLabel1());
            langBorderPanel.add(getMessageLang1());
            langBorderPanel.add(radioButton1);
            langBorderPanel.add(getMessageLangLabel2());
            langBorderPanel.add(getMessageLang2());
            langBorderPanel.add(radioButton2);
            
            defaultSettingPanel.add(useNewFeature, BorderLayout.NORTH);
            defaultSettingPanel.add(langBorderPanel, BorderLayout.CENTER);
            defaultSettingPanel.add(useAsDefault, BorderLayout.SOUTH);
        }
        return defaultSettingPanel;
    }
    
    /**
     * Fetches the message manager from the drawing on every call instead of caching it.
     */
    private MessageManager getMsgManager(){       
        return fLogoDrawing.getWiringDiagram().getMessageManager();
    }
    
    /**
     * Each combo gets its own DefaultComboBoxModel built from the same available list, so the two
     * selections stay independent of each other.
     */
    private void loadLanguageComboBox(){
        fMessageLang1.setModel(new DefaultComboBoxModel(fModel.getCharSetListAvailable()));
        fMessageLang2.setModel(new DefaultComboBoxModel(fModel.getCharSetListAvailable()));
    }
    
}
