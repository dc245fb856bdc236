/*
 * Presents the "Message text" page of the offline TDE dialog, where one of three character-set
 * options is chosen by radio button. The three buttons share one ButtonGroup, so at most one can
 * be selected. The device's charset is an index from 0 to 2. loadFieldContents selects the button
 * at that index, and storeFieldContents writes the index of the selected button back and marks the
 * network drawing modified.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OfflineTDEMessageTextSettingPanel extends DataInputPanel 
{

    private static final long serialVersionUID = 1L;

	/**
	 * Buttons 1 to 3 stand for charset values 0, 1 and 2 in that order; both load and store rely
	 * on this order.
	 */
	private JRadioButton radioButton1 = null;
	private JRadioButton radioButton2 = null;
	private JRadioButton radioButton3 = null;
	
	/**
	 * Each label getter creates a new label and overwrites its field.
	 */
	private JLabel fMessageLangLabel1 = null;
	private JLabel fMessageLangLabel2 = null;
	private JLabel fMessageLangLabel3 = null;

	/**
	 * Groups the three buttons so that selecting one deselects the others.
	 */
	private ButtonGroup buttonGroup = null;
	private LogoTDEDevice tdeDevice = null;
	
	public OfflineTDEMessageTextSettingPanel(LogoTDEDevice device)
	{
		tdeDevice = device;
		setName(Language.getString("dialog.parameter.message.menu.title", "Message Text Setting"));
        setLayout(new BorderLayout());

        VerticalRasterPanel content = new VerticalRasterPanel(); 
	    LogoSettingTitlePanel generalTitle = new LogoSettingTitlePanel("dialog.parameter.message.menu.setMessageGeneralTitle", "General Setting", true);
	    VerticalRasterPanel generalTitleContent = new VerticalRasterPanel();	
	    // The buttons are built here in the constructor, so they exist before loadFieldContents
	    // runs.
	    generalTitleContent.add(getNewFeaturePanel());
	    generalTitle.getContentPane().add(generalTitleContent);
	    content.add(generalTitle);
	    this.add(content);
	}
	
    /**
     * Each call creates new buttons and a new group and replaces the fields, so load and store act
     * on the buttons from the most recent call.
     */
    public JPanel getNewFeaturePanel()
    {
        VerticalRasterPanel generalContent = new VerticalRasterPanel();
        
    	buttonGroup = new ButtonGroup();

    	radioButton1 = new JRadioButton();
    	// Each button is one raster cell wide so the three rows line up beside their labels.
    	radioButton1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
    	radioButton2 = new JRadioButton();
    	radioButton2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));
    	radioButton3 = new JRadioButton();
    	radioButton3.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JRADIO_BUTTON_HIEGHT));

    	buttonGroup.add(radioButton1);
    	buttonGroup.add(radioButton2);
    	buttonGroup.add(radioButton3);
    	
    	// Each row is laid out as label, then a raster gap, then its button.
    	HorizontalRasterPanel cs1 = new HorizontalRasterPanel();
        cs1.add(getMessageLangLabel1());
        cs1.addHorizontalRasterGap();
        cs1.add(radioButton1);
        generalContent.add(cs1);
        
        HorizontalRasterPanel cs2 = new HorizontalRasterPanel();
        cs2.add(getMessageLangLabel2());
        cs2.addHorizontalRasterGap();
        cs2.add(radioButton2);
        generalContent.add(cs2);
        
        HorizontalRasterPanel cs3 = new HorizontalRasterPanel();
        cs3.add(getMessageLangLabel3());
        cs3.addHorizontalRasterGap();
        cs3.add(radioButton3);
        generalContent.add(cs3);
        
        return generalContent;
    }
	
    private JLabel getMessageLangLabel1() 
    {
		// Any failure while building the label is printed, and the field is still returned.
		try {
			fMessageLangLabel1 = new JLabel();
			fMessageLangLabel1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.LABEL_HEIGHT));
			fMessageLangLabel1.setText(Language.getString("dialog.parameter.message.menu.charset1", "Character Set 1"));
		}
		catch (Throwable exception) 
		{
			exception.printStackTrace();
		}
		return fMessageLangLabel1;
	}
    
    private JLabel getMessageLangLabel2() 
    {
		try {
			fMessageLangLabel2 = new JLabel();
			fMessageLangLabel2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.LABEL_HEIGHT));
			fMessageLangLabel2.setText(Language.getString("dialog.parameter.message.menu.charset2", "Character Set 2"));
		}
		catch (Throwable exception) 
		{
			exception.printStackTrace();
		}
		return fMessageLangLabel2;
	}
    
    private JLabel getMessageLangLabel3() 
    {
		try {
			fMessageLangLabel3 = new JLabel();
			fMessageLangLabel3.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.LABEL_HEIGHT));
			fMessageLangLabel3.setText(Language.getString("dialog.parameter.message.menu.charsetfollowbm", "Follow BM"));
		}
		catch (Throwable exception) 
		{
			exception.printStackTrace();
		}
		return fMessageLangLabel3;
	}
 
	public void loadFieldContents()
	{
	    JRadioButton[] buttons = {radioButton1, radioButton2, radioButton3};
	    // getCharset must return 0, 1 or 2. For example, charset 1 selects radioButton2, while a
	    // value outside that range throws ArrayIndexOutOfBoundsException.
	    buttons[tdeDevice.getCharset()].setSelected(true);
	}

	public void storeFieldContents()
	{
		// Maps the selected button back to its index. If no button is selected, the charset is
		// left unchanged, but the drawing is still marked modified.
		if(radioButton1.isSelected()){
			tdeDevice.setCharset(0);
		}
		else if(radioButton2.isSelected()){
			tdeDevice.setCharset(1);
		}
		else if(radioButton3.isSelected()){
		  tdeDevice.setCharset(2);
		}
		
		// Flags the network drawing as changed so the new charset counts as an unsaved edit.
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
	}

	public String getTitle()
	{
        return Language.getStringNoTilde("dialog.logoSetting.offline.msgTxt", "Message text");
	}

    @Override
    public String toString() 
    {
       return getTitle();
    }
    
    @Override
    public String getHelpIdString() 
    {
        // Shares the same help id as the other offline TDE setting pages.
        return "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    }
}
