/*
 * Builds the Display page of the options dialog and moves eight boolean settings between its
 * controls and the LogoProperties singleton. Both constructors build the widgets through
 * initComponents, so the other methods may run only after construction. loadFieldContents copies
 * each stored value into its check box or radio pair, and setLabels puts localized texts on the
 * controls. checkChanged reports whether any control differs from what is stored, and
 * storeFieldContents writes the controls back. Keys and defaults are repeated in checkChanged and
 * loadFieldContents and must stay equal there, or an untouched page reports a change.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Display tab panel.
 */
public class DisplayOptionsPanel extends DataInputPanel {
    
    /**
     * Constructor for DisplayOptionsPanel.
     */
    public DisplayOptionsPanel() {
        // The no-argument form leaves fModel null; only the other constructor sets it.
        super();
        
        initComponents();
    }
    
    /**
     * Constructor for DisplayOptionsPanel.
     * @param optionsModel the option model
     */
    public DisplayOptionsPanel( OptionsIfc optionsModel ) {
        super();
        fModel = optionsModel;
        initComponents();
    }

    /**
     * @see DataInputPanel#checkChanged()
     */
    public boolean checkChanged() {
        // Every setting is read fresh on each call, with the same default that loadFieldContents
        // uses. A key that was never written therefore compares against its default: with
        // drawing.antialiasing absent the stored value reads false, so an unticked box counts as
        // unchanged.
        LogoProperties logoProperties = LogoProperties.instance();
        boolean displayConnectorNames = logoProperties.getBooleanProperty( "drawing.displayConnectorNames",
                true );
        boolean displayComments = logoProperties.getBooleanProperty( "drawing.displayComments",
                true );
        boolean displayParameters = logoProperties.getBooleanProperty( "drawing.displayParameters",
                true );
        boolean dialogBounds = logoProperties.getBooleanProperty( "app.rememberDialogBounds",
                true );
        boolean antialiasing = logoProperties.getBooleanProperty( "drawing.antialiasing",
                false );
        boolean markerLabels = logoProperties.getBooleanProperty( "marker.showLabel",
                true );
        boolean saveWorkspace = logoProperties.getBooleanProperty( "app.saveWorkspace",
                true );
        // Drawing is in diagram mode is true, if it is false the application
        // starts with network project mode
        boolean defaultTabDisplay = logoProperties.getBooleanProperty( "drawing.defaultTabDisplay",
                true );
        
        // If anything changes the return value is true
        if ( fComment.isSelected() != displayComments || fConnectorNames.isSelected() != displayConnectorNames
                || fParameter.isSelected() != displayParameters || fDialogBounds.isSelected() != dialogBounds
                || fAntialiasing.isSelected() != antialiasing
                || fMarkerLabels.isSelected() != markerLabels 
                || fSaveWorkspace.isSelected() != saveWorkspace
                || fDiagramMode.isSelected() != defaultTabDisplay ) {

            // The radio pair is judged by fDiagramMode alone. The two buttons share a ButtonGroup,
            // and loadFieldContents selects exactly one of them, so fProjectMode holds nothing
            // extra. The message is printed only when Global.debug is set.
            if ( Global.debug ) {
                System.out.println( "Display Options changed" );
            }
            return true;
        }
        
        // If nothing changes the return value is false
        return false;
    }

    /**
     * @see DataInputPanel#getTitle()
     */
    public String getTitle() {
        // The second argument is the default text passed along with the key.
        return Language.getString( "dialog.options.displayTab.label", "Display" );
        
    }

	    
    /**
     * Bound to drawing.antialiasing, the one setting on this page whose default is false.
     */
    private JCheckBox fAntialiasing;

    /**
     * Model with all options.
     */
    protected OptionsIfc fModel;
    private JCheckBox fComment;
    private JCheckBox fConnectorNames;
    private JCheckBox fParameter;
    private JCheckBox fDialogBounds;
    private JCheckBox fSaveWorkspace;
    private JCheckBox fMarkerLabels;
    /**
     * A selected fDiagramMode is stored as drawing.defaultTabDisplay = true. fProjectMode has no
     * key of its own and serves only as the other choice in the group.
     */
    private JRadioButton fDiagramMode;
    private JRadioButton fProjectMode;
    
    /**
     * Stacks four titled groups under a 12-pixel top strut: display content, drawing, workspace
     * and startup mode. Each group wraps a vertical column of controls in a HorizontalRasterPanel
     * that starts with one raster gap, which indents the column under its title.
     */
    private void initComponents() {
        
        this.setLayout( new BorderLayout( 0, 0 ) );
        this.setBackground( RasterConstants.RASTER_COMPONENT_BACKGROUND );
        this.add( Box.createVerticalStrut( 12 ), BorderLayout.NORTH );
        
        LogoSettingTitlePanel displayContent = new LogoSettingTitlePanel(
                "raster.titlepanel.displaycontent", "Display content" ); //$NON-NLS-1$ //$NON-NLS-2$
        VerticalRasterPanel displayPanel = new VerticalRasterPanel();
        // The texts given here are shown until setLabels replaces them with localized ones. Widths
        // are multiples of RASTER_SIZE: 6 units in this group, 12 for drawing and startup, and 20
        // for workspace.
        fComment = new JCheckBox( "Comment" );
		fComment.setPreferredSize( new Dimension(
				RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT ) );
		fConnectorNames = new JCheckBox( "ConnectorNames" );
        fConnectorNames.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT ) );
        fParameter = new JCheckBox( "Parameter" );
        fParameter.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT ) );

        displayPanel.add( fComment );
        displayPanel.add( fConnectorNames );
        displayPanel.add( fParameter );
        HorizontalRasterPanel hrp1 = new HorizontalRasterPanel();
        hrp1.addHorizontalRasterGap();
        hrp1.add( displayPanel );
        displayContent.add( hrp1 );
        
        // The drawing group holds antialiasing and marker labels, stored under
        // drawing.antialiasing and marker.showLabel.
        LogoSettingTitlePanel drawing = new LogoSettingTitlePanel( "raster.titlepanel.drawing", "Drawing" ); //$NON-NLS-1$ //$NON-NLS-2$
        VerticalRasterPanel drawingPanel = new VerticalRasterPanel();
        fAntialiasing = new JCheckBox( "Antialiasing" );
        fAntialiasing.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 12, RasterConstants.JCHECK_BOX_HEIGHT ) );
        fMarkerLabels = new JCheckBox( "MarkerLabels" );
        fMarkerLabels.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 12, RasterConstants.JCHECK_BOX_HEIGHT ) );
        drawingPanel.add( fAntialiasing );
        drawingPanel.add( fMarkerLabels );
        HorizontalRasterPanel hrp2 = new HorizontalRasterPanel();
        hrp2.addHorizontalRasterGap();
        hrp2.add( drawingPanel );
        drawing.add( hrp2 );
        
        LogoSettingTitlePanel workspace = new LogoSettingTitlePanel(
                "raster.titlepanel.workspace", "Workspace" ); //$NON-NLS-1$ //$NON-NLS-2$
        VerticalRasterPanel workspacePanel = new VerticalRasterPanel();
        // The Dialog box maps to app.rememberDialogBounds and SaveWorkspace maps to
        // app.saveWorkspace.
        fDialogBounds = new JCheckBox( "Dialog" );
        fDialogBounds.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 20, RasterConstants.JCHECK_BOX_HEIGHT ) );
        fSaveWorkspace = new JCheckBox( "SaveWorkspace" );
        fSaveWorkspace.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 20, RasterConstants.JCHECK_BOX_HEIGHT ) );
        workspacePanel.add( fDialogBounds );
        workspacePanel.add( fSaveWorkspace );
        HorizontalRasterPanel hrp3 = new HorizontalRasterPanel();
        hrp3.addHorizontalRasterGap();
        hrp3.add( workspacePanel );
        workspace.add( hrp3 );
        
        LogoSettingTitlePanel defaultStartup = new LogoSettingTitlePanel(
                "raster.titlepanel.defaultmodeforstartup", "Default mode for startup" ); //$NON-NLS-1$ //$NON-NLS-2$
        VerticalRasterPanel startupPanel = new VerticalRasterPanel();
        fDiagramMode = new JRadioButton( "Diagram mode" );
        fDiagramMode.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 12, RasterConstants.JRADIO_BUTTON_HIEGHT ) );
        fProjectMode = new JRadioButton( "Network project" );
        fProjectMode.setPreferredSize( new Dimension(
                RasterConstants.RASTER_SIZE * 12, RasterConstants.JRADIO_BUTTON_HIEGHT ) );
        startupPanel.add( fDiagramMode );
        startupPanel.add( fProjectMode );
        HorizontalRasterPanel hrp4 = new HorizontalRasterPanel();
        hrp4.addHorizontalRasterGap();
        hrp4.add( startupPanel );
        defaultStartup.add( hrp4 );
        
        // Grouping makes the two startup choices exclusive, which checkChanged and
        // storeFieldContents rely on when they read only fDiagramMode.
        ButtonGroup group = new ButtonGroup(); 
        group.add( fDiagramMode );
        group.add( fProjectMode);
        
        
        // Groups are added top to bottom in this order. The column goes in CENTER, so it takes the
        // space below the strut.
        VerticalRasterPanel contentPane = new VerticalRasterPanel();
        contentPane.add( displayContent );
        contentPane.add( drawing );
        contentPane.add( workspace );
        contentPane.add( defaultStartup );

        this.add( contentPane, BorderLayout.CENTER );
    }
    
    /**
     * @see DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() {
        // Puts each stored value, or its default when the key is absent, into its control.
        LogoProperties logoProperties = LogoProperties.instance();
        fConnectorNames.setSelected( logoProperties.getBooleanProperty(
                "drawing.displayConnectorNames", true ) );
        fComment.setSelected( logoProperties.getBooleanProperty(
                "drawing.displayComments", true ) );
        fParameter.setSelected( logoProperties.getBooleanProperty( 
        		"drawing.displayParameters", true ) );
        fDialogBounds.setSelected( logoProperties.getBooleanProperty(
                "app.rememberDialogBounds", true ) );
        fAntialiasing.setSelected( logoProperties.getBooleanProperty( 
                "drawing.antialiasing", false ) );
        fMarkerLabels.setSelected( logoProperties.getBooleanProperty( 
                "marker.showLabel", true ) );
        fSaveWorkspace.setSelected( logoProperties.getBooleanProperty( 
                "app.saveWorkspace", true) );
        // Both radio buttons are set explicitly: true selects Diagram mode and false selects
        // Network project.
        if ( logoProperties.getBooleanProperty("drawing.defaultTabDisplay", true)){
        	fDiagramMode.setSelected(true);
        	fProjectMode.setSelected(false);
        } else {
        	fDiagramMode.setSelected(false);
        	fProjectMode.setSelected(true);
        }
    }

    /**
     * @see DataInputPanel#setLabels()
     */
    public void setLabels() {
        // Not called from the constructors. Each control gets its text and tooltip from Language,
        // with the given English default.
        fComment.setText( Language.getString( "dialog.options.displayTab.displayPanel.comments", "Comments" ) );
        fConnectorNames.setText( Language.getString( "dialog.options.displayTab.displayPanel.connectornames", "Connectornames" ) );
        fParameter.setText( Language.getString( "dialog.options.displayTab.displayPanel.commentlines", "Commentlines" ) );
        fDialogBounds.setText( Language.getString( "dialog.options.displayTab.dialogBounds", "Save size and position of dialogs" ) );
        fDialogBounds.setToolTipText( Language.getString( "dialog.options.displayTab.dialogBounds.tooltip", "" ) );
        fAntialiasing.setText( Language.getString( "dialog.options.displayTab.antialiasing", "Use antialiasing" ) );
        fAntialiasing.setToolTipText( Language.getString( "dialog.options.displayTab.antialiasing.tooltip", "Antialiasing" ) );
        fMarkerLabels.setText( Language.getString( "dialog.options.displayTab.markerLabels", "Display Marker with labels" ) );
        fMarkerLabels.setToolTipText( Language.getString( "dialog.options.displayTab.markerLabels.tooltip", "Marker tool shows labels" ) );
        fSaveWorkspace.setText( Language.getString( "dialog.options.displayTab.saveWorkspace", "Save workspace" ) );
        fSaveWorkspace.setToolTipText( Language.getString( "dialog.options.displayTab.saveWorkspace.tooltip", "Open last opened files on startup" ) );
        fDiagramMode.setText(Language.getString( "dialog.options.displayTab.displayPanel.startupDiagram", "Diagram Mode" ));
        fProjectMode.setText(Language.getString( "dialog.options.displayTab.displayPanel.startupProject", "Project Mode" ));
    }

    /**
     * @see DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents() {
        // No comparison is made here, so every key is written on each call, including unchanged
        // ones.
        LogoProperties logoProperties = LogoProperties.instance();
        logoProperties.setBooleanProperty( "drawing.displayConnectorNames",
                fConnectorNames.isSelected() );
        logoProperties.setBooleanProperty( "drawing.displayComments",
                fComment.isSelected() );
        logoProperties.setBooleanProperty( "drawing.displayParameters",
                fParameter.isSelected() );
        logoProperties.setBooleanProperty( "drawing.antialiasing",
                fAntialiasing.isSelected() );
        logoProperties.setBooleanProperty( "marker.showLabel",
                fMarkerLabels.isSelected() );
        logoProperties.setBooleanProperty( "app.saveWorkspace",
        		fSaveWorkspace.isSelected() );
        logoProperties.setBooleanProperty( "drawing.defaultTabDisplay",
        		fDiagramMode.isSelected());
        
         
        // Dialog bounds are handled last. Switching the option off also calls
        // SplittedDlg.removeIniFile; leaving it on makes no such call.
        boolean value = fDialogBounds.isSelected();
        logoProperties.setBooleanProperty( "app.rememberDialogBounds", value );
        if ( !value ) {
            SplittedDlg.removeIniFile();
        }
    }


	/**
	 * Returns the page icon, scaled by ImageScaleUtil with the JTree zoom type.
	 */
	public Icon getIcon() {
		return ImageScaleUtil.getInstance().getScaleIcon( "Preference.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
	}
}
