/*
 * Swing settings panel that reads, edits, writes and clears the power-on screen of a connected
 * device. loadFieldContents must run first: it fetches the hardware, enables or disables the
 * controls, and calls initialize, which sizes the screen and creates fMemory and the display
 * model. fMemory is shared by the Read, Write and Clear actions. Its byte 0 holds the
 * character-set key, and the screen lines follow from byte 1 onward, fScreenWidth bytes per line.
 * The combo box listener rebuilds fLines and the display model whenever the character set changes,
 * so fLines always belongs to the current model.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.dialog.comp.display.NullDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.OneCharacterCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PowerOnScreenDisplayModel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.PowerOnScreenLine;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetPowerOnScreenPanel extends AbstractOnlineSettingPanel implements ActionListener {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Six lines at width 20 are used for Logo8 hardware. Other hardware uses four lines at width
     * 12, or width 16 for bi-width character sets.
     */
    private static final int       SCREEN_LINES_FOUR  = 4;
    private static final int       SCREEN_LINES_SIX     = 6;
    private static final int  SCREEN_WIDTH_12  = 12;
    private static final int  SCREEN_WIDTH_16  = 16;
    private static final int SCREEN_WIDTH_20 = 20;
    /**
     * Copied into fHeightOffset and fWidthOffset only on the Logo8 path of initialize.
     */
    private static final int HEIGHTOFFSET_FOUR2SIX = 45;
    private static final int WIDTHOFFSET = 120;
    
    private JButton                     ivjReadBtn              = null;
    private JButton                     ivjWriteBtn             = null;
    private JButton                     ivjClearBtn             = null;
    private LogoDisplay                 fLogoDisplay            = null;
    private JComboBox                   fMessageLang1              = null;
    private HorizontalRasterPanel                    charSetPanel;

    
    protected static final String POWER_ON_SCREEN = "Power on screen";
    Memory fMemory = null;
    
    private Hardware hardware;


    private HorizontalRasterPanel                    buttonPanel;
    private MessageGlobalInfo           fMessageGlobalInfo    = null;
    
    /**
     * Character-set key currently selected; it is written into fMemory byte 0 before a write.
     */
    protected int fCharSet = 1;
    protected PowerOnScreenLine[] fLines;
    protected int fScreenLines = SCREEN_LINES_FOUR;
    protected int fScreenWidth = SCREEN_WIDTH_20;

    protected int fHeightOffset = 0;
    protected int fWidthOffset = 0;
    /**
     * Bytes in fMemory: one character-set byte plus the screen cells. 65 = 1 + 4 × 16, the widest
     * non-Logo8 layout, and 121 = 1 + 6 × 20 for Logo8.
     */
    protected int fMemorySize = 65;
    

  /**
   * constructor
   */
    public SetPowerOnScreenPanel(String cType, String ip, String msk) {
        super(cType, ip, msk);
        // Builds the widgets only; the screen size and memory are set later by initialize, once
        // the hardware is known.
        initComponent();
   }
    
    /**
     * The three checks are independent, and each event matches at most one of the buttons.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == this.getWriteBtn()) {
            actionPerformed_WriteButton();
        }
        if (e.getSource() == this.getReadBtn()) {
            actionPerformed_ReadButton();
        }
        if (e.getSource() == this.getClearBtn()) {
            actionPerformed_ClearButton();
        }
    }

    /**
     * Layout order is the title panel, then the content group (display above the character-set
     * row), then the button row.
     */
    private void initComponent() {
    	
    	LogoSettingTitlePanel panel = new LogoSettingTitlePanel("dialog.logoSetting.online.tdPowerOnScreen", "TD power-on screen",true); 
    	VerticalRasterPanel content =new VerticalRasterPanel();
    	panel.getContentPane().add(content);
    	add(panel);
        this.setName(Language.getString("dialog.powerOnScreen.title", "TD Power-on screen"));
		RasterGroupPanel tdScreenContent = new RasterGroupPanel("dialog.powerOnScreen.content", "Content");
		tdScreenContent.setPreferredSize(new Dimension(528, 276));
		
		{
			VerticalRasterPanel tdScreenContainer = new VerticalRasterPanel();
			tdScreenContainer.add(getLogoDisplay());
			tdScreenContainer.addVerticalRasterGap();
			// The charset panel is built here, while hardware is still null, so the
			// MessageGlobalInfo it creates is made from a null hardware.
			tdScreenContainer.add(getCharSetPanel());
			tdScreenContent.getContentPane().add(tdScreenContainer);
			
		}

		tdScreenContent.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		content.add(tdScreenContent);
		
		content.add(getButtonPanel());
 
        // Listeners are attached after the lazy getters have created the buttons.
        this.getWriteBtn().addActionListener(this);
        this.getReadBtn().addActionListener(this);
        this.getClearBtn().addActionListener(this);
        fLogoDisplay.setDragEnabled(true);
        fLogoDisplay.setDropEnabled(true);

    }
    
    /**
     * Selects the screen geometry from the hardware and replaces fMemory and the display model. It
     * must run after hardware is set, because fMessageLang1 and fMemory are used by every action.
     */
    private void initialize() {
        if (hardware != null && hardware instanceof Logo8)
        {
        	fHeightOffset = HEIGHTOFFSET_FOUR2SIX;
        	fWidthOffset = WIDTHOFFSET;
        	fScreenLines = SCREEN_LINES_SIX;
        	fScreenWidth = SCREEN_WIDTH_20;
        	fMemorySize = 121;
        }
        else
        {
        	fScreenLines = SCREEN_LINES_FOUR;
        	fScreenWidth = SCREEN_WIDTH_12;
        	fMemorySize = 65;
        }
        // A fresh Memory discards any screen previously read.
        fMemory = new Memory(POWER_ON_SCREEN, 0, 1, fMemorySize);
        this.getLogoDisplay().setModel(this.getNewModel());
        // Selecting the item fires the combo box's action listener, which rebuilds the model again
        // and stores fCharSet into byte 0 of the new fMemory.
        this.fMessageLang1.setSelectedItem(MessageGlobalInfo.getCharSetName(fCharSet));
        this.updateUI();
    }

    private JPanel getButtonPanel() {
    	
    	if(buttonPanel == null){
    	buttonPanel  = new HorizontalRasterPanel();
        buttonPanel.addHorizontalRasterGaps(2);
        buttonPanel.add(getReadBtn());
        buttonPanel.addHorizontalRasterGaps(1);
        buttonPanel.add(getWriteBtn());
        buttonPanel.addHorizontalRasterGaps(1);
        buttonPanel.add(getClearBtn());
    	}
        return buttonPanel;
    }
    
    /**
     * Lazily builds the label and character-set combo box. Its listener must run after fMemory
     * exists, because it writes the chosen key into fMemory byte 0.
     */
    private JPanel getCharSetPanel(){
    	if(charSetPanel == null){
    	  charSetPanel = new HorizontalRasterPanel();
    	
        JLabel label = new JLabel(Language.getString("dialog.powerOnScreen.characterSet", "Character set:"));

	    // getMessageGlobalInfo keeps the first instance it creates, so the list offered here comes
	    // from that first call.
	    fMessageLang1 = new JComboBox<>(getMessageGlobalInfo(hardware)
                .getCharSetListAvailable());
	
	    fMessageLang1.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent e) {
	            fCharSet = MessageGlobalInfo.getCharSetKey(fMessageLang1.getSelectedItem().toString());
	            SetPowerOnScreenPanel.this.getLogoDisplay().setModel(SetPowerOnScreenPanel.this.getNewModel());
	            fMemory.put(0, 0, fCharSet);
                updateUI();
	        }
	    });
	    fMessageLang1.setPreferredSize(new Dimension(168,20));
	    charSetPanel.add(label);
	    charSetPanel.add(fMessageLang1);
    	}
		return charSetPanel;
    	
    }
    
    private LogoDisplay getLogoDisplay(){
    	if (fLogoDisplay == null){
    		fLogoDisplay = new LogoDisplay();
    		fLogoDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
    	}
		return fLogoDisplay;
	}
    
    

    /**
     * Creates fScreenLines new lines of fScreenWidth cells for the current character set and wraps
     * them in a new model. Any earlier fLines array is dropped, so callers must install the
     * returned model at once to keep fLines and the display in step.
     */
    private DisplayModel getNewModel() {
        
        // With null hardware or Logo8, the width set by initialize or by the previous call is
        // kept.
        if (hardware  != null && !(hardware instanceof Logo8))
        {
        	if (MessageGlobalInfo.isBiWidthCharSet(this.fCharSet))
        	{
        		fScreenWidth = SCREEN_WIDTH_16;
        	}
        	else
        	{
        		fScreenWidth = SCREEN_WIDTH_12;
        	}
        }
        
        fLines = new PowerOnScreenLine[fScreenLines];
        
        for (int i=0; i<fLines.length; i++) {
        	fLines[i]= new PowerOnScreenLine(fCharSet,i,fScreenWidth);
       
        }
        
        DisplayModel model = new PowerOnScreenDisplayModel(fLines, this.fCharSet);         
        return model;
    }

    /**
     * Lazy getters for the three buttons. A failure during creation goes to handleException, and
     * the field may then remain null.
     */
    private JButton getReadBtn() {
        if (ivjReadBtn == null) {
            try {
                ivjReadBtn = new JButton();
                ivjReadBtn.setText(Language.getString("dialog.setPowerOnScreen.readBtn", "Read from LOGO!"));
                ivjReadBtn.setPreferredSize(new Dimension(144,22));
                ivjReadBtn.setActionCommand("Read");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjReadBtn;
    }

    private JButton getWriteBtn() {
        if (ivjWriteBtn == null) {
            try {
                ivjWriteBtn = new JButton();
                ivjWriteBtn.setText(Language.getString("dialog.setPowerOnScreen.writeBtn", "Write to LOGO!"));
                ivjWriteBtn.setPreferredSize(new Dimension(144,22));
                ivjWriteBtn.setActionCommand("Write");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjWriteBtn;
    }

    private JButton getClearBtn() {
        if (ivjClearBtn == null) {
            try {
                ivjClearBtn = new JButton();
                ivjClearBtn.setText(Language.getString("dialog.setPowerOnScreen.clearBtn", "Clear content"));
                ivjClearBtn.setPreferredSize(new Dimension(145,22));
                ivjClearBtn.setActionCommand("Clear");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjClearBtn;
    }

    /**
     * Loads the screen from the device and shows it. If the read fails or byte 0 is not a known
     * character set, the display is left unchanged.
     */
    public void actionPerformed_ReadButton() {
        
        readData();
        
        // readData can return without reading, in which case byte 0 is whatever fMemory already
        // held.
        String charSetName = MessageGlobalInfo.getCharSetName(fMemory.get(0));
        if (charSetName == null)
        {
            Log.println(Language.getString("dialog.powerOnScreen.characterError", "No screen read or wrong character set"));
            return;
        }
        // This fires the combo listener, which builds new fLines at the width for this character
        // set before the loop fills them.
        fMessageLang1.setSelectedItem(charSetName);
        
        int[] bytes = fMemory.asArray();
        
        for(int i=0;i<fLines.length;i++) {
        	fLines[i].setContentsBytes( bytes, i*fScreenWidth +1);
        }
        // The cast holds because getNewModel always returns a PowerOnScreenDisplayModel.
        PowerOnScreenDisplayModel psodm = (PowerOnScreenDisplayModel)this.fLogoDisplay.getModel();
        psodm.updateDisplayElement();
        this.fLogoDisplay.repaint();
    }


    // fills the memory with test data, for debug purposes
    public void testReadDate(){
        String testString = "hello, this is the test string.";
        this.fMemory.setPosition(0);
        this.fMemory.put(this.fCharSet);
        // Fills 64 cells after the character-set byte by cycling through testString.
        for (int i=0; i<64; i++) {
            this.fMemory.put(testString.charAt(i%testString.length()));
        }
        
    }

    /**
     * Opens the transfer and reads the screen into fMemory, retrying while
     * LogoError.checkRepeatTransmission allows it. The port is closed and fDT cleared only when
     * the loop ends.
     */
    private void readData() {
        try{
            fDT = getDataTransfer();
        }catch(ExceptionAlreadyHandledException e){
            return;
        }
        
        if (fDT == null) {
         	return;
        }
        
        if (!refreshDataTransfer(fDT)) {
            return;
        } 
        
        boolean tryAgain  = true;
        // Ensures the failure message is logged once, however many retries follow.
        boolean printLog  = true;
        while(tryAgain) {
            
            try {
                fDT.reset();
                // fMemory is replaced by the object the transfer returns.
                fMemory = fDT.readPowerOnScreen(this.fMemory);
                Log.printStartSequence("log.msg.readpowerOnScreen", "Read LOGO! TD Power-On-Screen successful");
                tryAgain  = false;
            } catch (TransmissionFailedException tfe) {  
                if(printLog) {
                    Log.printStartSequence("log.err.readpowerOnScreen", "Read LOGO! TD Power-On-Screen failed");
                    printLog = false;
                }
                tryAgain = LogoError.checkRepeatTransmission(tfe);         
            };
        }
        
        fDT.closePort();
        fDT = null;
    }

    /**
     * Packs the edited display into fMemory and sends it. The bytes are staged before the
     * connection is opened, so fMemory is updated even if the connection then fails.
     */
    public void actionPerformed_WriteButton() {
        
        writeModelToLines();
      
        fMemory.put(0,0,this.fCharSet);
        // Line bytes are appended one after another from position 1, mirroring the offsets used
        // when reading.
        fMemory.setPosition(1);
        for(int i=0; i<fLines.length; i++){
            fMemory.put(fLines[i].getContentsBytes());
        }
       
        try{
            fDT = getDataTransfer();
        }catch(ExceptionAlreadyHandledException e){
            return ;
        }
        if (!refreshDataTransfer(fDT)) {
            return;
        } 

        if(fDT != null){
            // SJIS text is refused on hardware without the Japanese-language feature, and the port
            // is not closed on this return.
            if(fMessageLang1.getSelectedItem().toString().equals("SJIS") && !fDT.getHardware().supports("SupportJapaneseLanguage")){
                new LogoError(Language.getString("dialog.powerOnScreen.donotSupportSJIS", "The connected BM don't support SJIS encoding.")).display();
                return;
            }
            writeData(fDT);
            fDT.closePort();
            fDT = null;
        }
    
    }
  
    /**
     * Sets the character-set byte to 255, blanks the display model and sends fMemory. The cell
     * bytes in fMemory are not rewritten from the cleared model.
     */
    public void actionPerformed_ClearButton() {
        
        try{
            fDT = getDataTransfer();
        }catch(ExceptionAlreadyHandledException e){
            return ;
        }
        if (!refreshDataTransfer(fDT)) {
            return;
        } 
        // Only runs once the connection has been refreshed; an early return leaves fMemory
        // untouched.
        fMemory.put(0,0,255);

        clearModel();
                
        if(fDT != null){
        writeData(fDT);
        fDT.closePort();
        fDT = null;
        }
    }
    
    /**
     * Replaces each element with a NullDisplayElement of the same width, so cells covered by a
     * wide element are not visited separately. A missing element advances one cell: an element two
     * cells wide at x=3 is replaced by a two-wide null element, and the scan resumes at x=5.
     */
    private void clearModel(){
        DisplayModel model = this.getLogoDisplay().getModel();
        
        for (int y = 0; y < model.getDisplayDimension().height; y++)
        {     
            for (int x = 0; x < model.getDisplayDimension().width;)  
            {
            	Point p = new Point(x,y);
            	DisplayElement  elem = model.getElementAt(p);
            	NullDisplayElement  nullDisplayElement = null;
            	if(elem==null){
            		nullDisplayElement = new NullDisplayElement(1, 1);
            		x++;
            	}else{
            		nullDisplayElement = new NullDisplayElement(elem.getWidth(),1);
            		x=x+elem.getWidth();
            	}
            	model.setElementAt(nullDisplayElement, p);
            
            }
            
        }
        this.getLogoDisplay().repaint();
        // repaint and updateUI refresh the component after the model was changed in place.
        this.getLogoDisplay().updateUI();

    }
       
 
    /**
     * Copies the display model into the screen lines.
     */
    private void writeModelToLines(){
        DisplayModel model = this.fLogoDisplay.getModel();
        // Every row uses the width of fLines[0], since getNewModel gives all lines the same width.
        for (int y = 0; y < fLines.length; y++)
        {
        	for (int x = 0; x < fLines[0].getLineWidth();) {
        		
        		DisplayElement displayElement = model.getElementAt(new Point(x, y));
                // A null element passes through the cast as null; other element types would fail
                // the cast.
                fLines[y].setDisplayElement((DefaultDisplayElement)displayElement, x);
                
                int step = 1;
                if(!(displayElement == null)){
                    // skip the cells covered by this element
                    step = displayElement.getWidth();
                }
                x = x+step; 
            }
        }
    }

   /**
    * Sends fMemory with the same retry rule as readData. The SJIS check is repeated here so the
    * Clear action is covered too. The caller owns the port and closes it.
    */
   private void writeData(DataTransfer dt) {
               
        if(fMessageLang1.getSelectedItem().toString().equals("SJIS") && !dt.getHardware().supports("SupportJapaneseLanguage")){
            new LogoError(Language.getString("dialog.powerOnScreen.donotSupportSJIS", "The connected BM don't support SJIS encoding.")).display();
            return;
        }
        
        boolean tryAgain = true;
        boolean printLog = true;
        while (tryAgain) {
            try {
                dt.reset();
                dt.setPowerOnScreen(fMemory);
                Log.printStartSequence("log.msg.writePowerOnScreenOK", "Write LOGO! TD Power-On-Screen sucessfull");
                tryAgain = false;
            } catch (TransmissionFailedException tfe) {
                if(printLog) {
                    Log.printStartSequence("log.err.writePowerOnScreenFailed", "Write LOGO! TD Power-On-Screen failed");
                    printLog = false;
                }
                tryAgain = LogoError.checkRepeatTransmission(tfe);         
            };
        }
    }
        

   

   /**
    * Queries the hardware over a short-lived connection, then disables the whole panel or enables
    * the buttons depending on the "Start Screen" feature. It initializes in both cases. A null
    * transfer or an already-handled failure becomes a ProgramException, and the finally block
    * closes any port still open.
    */
   @Override
public void loadFieldContents() throws ProgramException {

    try {
        fDT = getDataTransfer();

        if(fDT == null){
            throw new ExceptionAlreadyHandledException();         
        }
        hardware = fDT.getHardware();
        // The port is closed here and again in finally if fDT is still set; only the finally block
        // clears fDT.
        fDT.closePort();

        if (!hardware.supports("Start Screen")) {
            Util.setEnabledRecursive(this, false);
            new LogoError(this, "extra.supportPowerOnScr.notAvailable", "Function not available").display();
        } else
            functionEnable();
        initialize();
    } catch (ExceptionAlreadyHandledException e) {
        throw new ProgramException();
    } finally {
        if (fDT != null) {
            fDT.closePort();
            fDT = null;
        }
    }
   }

   /**
    * Any exception while querying the hardware counts as not available, as does a null transfer.
    */
   protected boolean isAvailable(DataTransfer dt){
        if (dt != null){
            try {
                return dt.getHardware().supports("Start Screen");
            } catch (Exception e) {}
        }
        return false;
    }
    

    /**
    * Method handleException.
    * 
    * @param exception
    *            Throwable
    */
    private void handleException(Throwable exception) {
    }

    
    /**
     * Creates the instance on the first call and returns that same instance afterwards, whatever
     * hardware is passed.
     */
    private MessageGlobalInfo getMessageGlobalInfo(Hardware hw){
        if(fMessageGlobalInfo == null){
            fMessageGlobalInfo  = new MessageGlobalInfo(hw);
        }
        return fMessageGlobalInfo;
    }
  
    public String toString()
    {
    	return Language.getStringNoTilde(
			"dialog.logoSetting.online.tdPowerOnScreen",
			"TD power-on screen");
    }

    /**
     * Both toggles cover the three buttons and the combo box; each requires getCharSetPanel to
     * have run, or fMessageLang1 is null.
     */
    public boolean functionDisable() {
        getClearBtn().setEnabled(false);
        getWriteBtn().setEnabled(false);
        getReadBtn().setEnabled(false);
        this.fMessageLang1.setEnabled(false);
        
        return true;
    }

    public boolean functionEnable() {
        getClearBtn().setEnabled(true);
        getWriteBtn().setEnabled(true);
        getReadBtn().setEnabled(true);
        this.fMessageLang1.setEnabled(true);
        return true;
    }
}
