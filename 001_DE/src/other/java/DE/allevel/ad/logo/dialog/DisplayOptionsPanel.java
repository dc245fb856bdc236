/*
 * Edits seven display and workspace options, each tied to a boolean key in the shared
 * LogoProperties singleton. Both constructors build the checkboxes first, so the other methods can
 * use them. loadFieldContents copies the stored values into the boxes, checkChanged compares the
 * boxes with the stored values, and storeFieldContents writes them back. setLabels swaps the
 * placeholder texts for localized ones. Load and check pass the same default for each key, so a
 * key that is absent reads the same in both.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Options panel for display settings.
 *
 * It contains a checkbox for selecting the comment option for the application. If this
 * value is true the graphical representation of an FbdRoot should contain comments.
 */
public class DisplayOptionsPanel extends DataInputPanel
{

  protected OptionsIfc fModel;

  /**
   * Checkbox to control the display of comments
   */
  private JCheckBox fComment;

  /**
   * Checkbox to control the display of connector names
   */
  private JCheckBox fConnectorNames;

  /**
   * Checkbox to control the display of parameter
   */
  private JCheckBox fParameter;

  /**
   * Checkbox for enabling to save size and position of dialogs
   */
  private JCheckBox fDialogBounds;

    /**
     * Checkbox for enabling to open last opened files on startup
     */
    private JCheckBox fSaveWorkspace;

  /**
   * Checkbox to control the antialising option
   */
  private JCheckBox fAntialiasing;
  
  /**
   * Checkbox to control the display of marker labels
   */
  private JCheckBox fMarkerLabels;
  
  /**
   * Constructor
   */
  public DisplayOptionsPanel()
  {
    // Leaves fModel null; no method in this class reads it, so the panel works the same either
    // way.
    initComponents();
  }

  /**
   * Constructor
   */
  public DisplayOptionsPanel(OptionsIfc options)
  {
    fModel = options;
    initComponents();
  }

  /**
   * Reports a change as soon as any one box differs from its stored value. Right after
   * loadFieldContents it returns false, because both read each key with the same default.
   */
  public boolean checkChanged()
  {
	LogoProperties logoProperties = LogoProperties.instance();
    boolean displayConnectorNames = logoProperties.getBooleanProperty( "drawing.displayConnectorNames", true );
    boolean displayComments = logoProperties.getBooleanProperty( "drawing.displayComments", true );
    boolean displayParameters = logoProperties.getBooleanProperty( "drawing.displayParameters", true );
    boolean dialogBounds = logoProperties.getBooleanProperty("app.rememberDialogBounds", true );
    // Antialiasing is the only option that defaults to false. With the key unset and the box
    // unchecked, this pair counts as unchanged.
    boolean antialiasing = logoProperties.getBooleanProperty("drawing.antialiasing", false );
    boolean markerLabels = logoProperties.getBooleanProperty("marker.showLabel", true );
      boolean saveWorkspace = logoProperties.getBooleanProperty("app.saveWorkspace", true );
    
    if ( fComment.isSelected() == displayComments &&
         fConnectorNames.isSelected() == displayConnectorNames &&
         fParameter.isSelected() ==  displayParameters &&
         fDialogBounds.isSelected() == dialogBounds &&
         fAntialiasing.isSelected() == antialiasing &&
         fMarkerLabels.isSelected() == markerLabels &&
          fSaveWorkspace.isSelected() == saveWorkspace
          )
      return false;
    else
      return true;

  }

  /**
   * Gives the tab title from the language file, falling back to "Display".
   */
  public String getTitle()
  {
    return  Language.getString("dialog.options.displayTab.label", "Display");
  }

  private void initComponents()
  {
    // initialize the ui components
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // These texts are placeholders until setLabels replaces them with localized strings.
    fComment = new JCheckBox("Comment");
    fConnectorNames = new JCheckBox("ConnectorNames");
    fParameter = new JCheckBox("Parameter");
    fDialogBounds = new JCheckBox("Dialog");
    fAntialiasing = new JCheckBox("Antialiasing");
    fMarkerLabels = new JCheckBox("MarkerLabels");
      fSaveWorkspace = new JCheckBox("SaveWorkspace");

      // The order of the add calls sets the top-to-bottom order. The 10-pixel struts split the
      // boxes into drawing content, rendering, and dialog/workspace groups.
      add( fComment );
      add( fConnectorNames );
      add( fParameter);
      add(Box.createVerticalStrut(10));
      add( fAntialiasing );
      add( fMarkerLabels );
      add(Box.createVerticalStrut(10));
      add( fDialogBounds );
      add( fSaveWorkspace );
        
      
  }

  /**
   * Reads each key with the same default that checkChanged uses, so a missing key shows its
   * default state.
   */
  public void loadFieldContents()
  {
	LogoProperties logoProperties = LogoProperties.instance();
    fConnectorNames.setSelected(logoProperties.getBooleanProperty( "drawing.displayConnectorNames", true ));
    fComment.setSelected(logoProperties.getBooleanProperty( "drawing.displayComments", true ));
    fParameter.setSelected(logoProperties.getBooleanProperty( "drawing.displayParameters", true ));
    fDialogBounds.setSelected(logoProperties.getBooleanProperty("app.rememberDialogBounds", true ));
    fAntialiasing.setSelected(logoProperties.getBooleanProperty("drawing.antialiasing", false ));
    fMarkerLabels.setSelected(logoProperties.getBooleanProperty("marker.showLabel", true ));
      fSaveWorkspace.setSelected(logoProperties.getBooleanProperty("app.saveWorkspace", true ));
  }

  /**
   * The parameter box takes its text from the "commentlines" language key. Several boxes also get
   * tooltips from keys ending in ".tooltip".
   */
  public void setLabels()
  {
    fComment.setText(Language.getString("dialog.options.displayTab.displayPanel.comments", "Comments" ));
    fConnectorNames.setText(Language.getString("dialog.options.displayTab.displayPanel.connectornames", "Connectornames" ));
    fParameter.setText(Language.getString("dialog.options.displayTab.displayPanel.commentlines", "Commentlines" ));
    fDialogBounds.setText(Language.getString("dialog.options.displayTab.dialogBounds", "Save size and position of dialogs"));
    fDialogBounds.setToolTipText(Language.getString("dialog.options.displayTab.dialogBounds.tooltip", ""));
    fAntialiasing.setText(Language.getString("dialog.options.displayTab.antialiasing", "Use antialiasing"));
    fAntialiasing.setToolTipText(Language.getString("dialog.options.displayTab.antialiasing.tooltip", "Antialiasing"));
    fMarkerLabels.setText(Language.getString("dialog.options.displayTab.markerLabels", "Display Marker with labels"));
    fMarkerLabels.setToolTipText(Language.getString("dialog.options.displayTab.markerLabels.tooltip", "Marker tool shows labels"));
      fSaveWorkspace.setText(Language.getString("dialog.options.displayTab.saveWorkspace", "Save workspace"));
      fSaveWorkspace.setToolTipText(Language.getString("dialog.options.displayTab.saveWorkspace.tooltip", "Open last opened files on startup"));
  }

  /**
   * Writes all seven keys from the current box states, whether or not checkChanged reported a
   * change.
   */
  public void storeFieldContents()
  {
	LogoProperties logoProperties = LogoProperties.instance();

    logoProperties.setBooleanProperty( "drawing.displayConnectorNames", fConnectorNames.isSelected() );
    logoProperties.setBooleanProperty( "drawing.displayComments", fComment.isSelected() );
    logoProperties.setBooleanProperty( "drawing.displayParameters", fParameter.isSelected() );
    logoProperties.setBooleanProperty( "drawing.antialiasing", fAntialiasing.isSelected() );
    logoProperties.setBooleanProperty( "marker.showLabel", fMarkerLabels.isSelected() );
      logoProperties.setBooleanProperty( "app.saveWorkspace", fSaveWorkspace.isSelected() );
    
    // dialog size and position
    boolean value = fDialogBounds.isSelected();
    // Stores the dialog-bounds flag before the file removal below. That way, when the box is
    // cleared, the stored flag and the removed file agree.
    logoProperties.setBooleanProperty( "app.rememberDialogBounds", value );
    
    // if dialog values should not be saved, remove the dialog ini file 
    if (!value)
      SplittedDlg.removeIniFile();
  }

  public Icon getIcon()
    {
        // Supplies the tab icon, which Global loads by file name.
        return Global.getIcon("Display.gif");
    }


}
