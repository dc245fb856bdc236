/*
 * Shows print settings as checkboxes, radio buttons and an editable zoom combo box, and moves
 * values between them and a PrintOption. initComponents builds the widgets once in the
 * constructor, setLabels replaces their texts with localized ones, loadFieldContents copies the
 * PrintOption into the widgets and storeFieldContents copies the widgets back. The zoom alone
 * takes a different path: with isSetDefault it is read from and written to the PrintOption as a
 * whole percent, otherwise from and to the drawing as a factor. enableDisableComponents keeps the
 * nested options in step with their parent checkbox, both after loading and on every click.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.print.PrintOption;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel for changing the print options
 *
 */
public class PrintOptionsPanel extends DataInputPanel
                                      implements ActionListener {

  /**
   * Created fresh in the constructor, so load shows that new object's values and store writes only
   * into it, never into the drawing except for the zoom.
   */
  protected PrintOption fPrintOption;

  protected JCheckBox fPrintConnectorNames;
  protected JCheckBox fPrintParameter;
  protected JCheckBox fPrintParameterList;
  protected JRadioButton fPrintAllParameters;
  protected JRadioButton fPrintSelectedParameters;
  protected JRadioButton fPrintClockParameters;
  protected JCheckBox fPrintConnectorNamesList;
  protected JCheckBox fSuppressEmptyPages;
  protected JCheckBox fPrintDrawing;
  protected JCheckBox fPrintCommentPage;
  protected JCheckBox fPrintEthernetPages;
  protected JCheckBox fPrintVMMappingPages;
  protected JComboBox fPrintZoom;

  private JLabel fPrintZoomLabel;
  /**
   * Read and written only for the zoom, and only when isSetDefault is false.
   */
  private AbstractLogoDrawing drawing;
  /**
   * Picks the zoom source and target in loadFieldContents and storeFieldContents; fixed for the
   * life of the panel.
   */
  private boolean isSetDefault = false;

  /** constructor
   * @param drawing the current drawing
   * @param isSetDefault
   *        if {@code isSetDefault == false}, the zoomstep changed on this panel only modifies the zoom level of the current drawing  
   *        if {@code isSetDefault == true}, the zoomstep changed on this panel is stored in the default print options
   */
  public PrintOptionsPanel(AbstractLogoDrawing drawing, boolean isSetDefault) {
    super();
    fPrintOption = new PrintOption();
    this.drawing = drawing;
    this.isSetDefault = isSetDefault;
    // Must come after drawing and isSetDefault are set, since the widgets it builds are later
    // filled by code that reads both.
    initComponents();
  }

  /**
   * @see ActionListener#actionPerformed
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Only fPrintDrawing and fPrintParameterList register this listener, so a click on either one
    // re-evaluates both groups.
    enableDisableComponents();
  }

  /**
   * Connector names and parameter checkboxes are usable only while Drawing is ticked, and the
   * three radio buttons only while Parameter list is ticked. Their selected state is kept when
   * disabled, so storeFieldContents still writes it.
   */
  private void enableDisableComponents() {
    boolean printDrawing = fPrintDrawing.isSelected();
    fPrintConnectorNames.setEnabled(printDrawing);
    fPrintParameter.setEnabled(printDrawing);
    boolean printParameterList = fPrintParameterList.isSelected();
    fPrintAllParameters.setEnabled(printParameterList);
    fPrintSelectedParameters.setEnabled(printParameterList);
    fPrintClockParameters.setEnabled(printParameterList);
  }

  @Override
  public String getTitle() {
    // The second argument is the text used when the key has no entry.
    return Language.getString("dialog.options.printingTab.label", "Printing");
  }

  private void initComponents() {
    setLayout(new BorderLayout(0,0));
    this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    // Leaves a 12 pixel gap above the contents.
    this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);


    //////////////////// Contents /////////////////
    VerticalRasterPanel upperPanel = new VerticalRasterPanel();
    //Print comment page
    fPrintCommentPage = new JCheckBox("Comment page");
    upperPanel.add(fPrintCommentPage);

    // Print ethernet page
    fPrintEthernetPages = new JCheckBox("Ethernet page");
    upperPanel.add(fPrintEthernetPages);

    // Print VM mapping page
    fPrintVMMappingPages = new JCheckBox("VM Mapping page");
    upperPanel.add(fPrintVMMappingPages);
    
    //Print drawing
    fPrintDrawing = new JCheckBox("Drawing");
    // Aligns the Drawing checkbox to the top edge of its slot.
    fPrintDrawing.setAlignmentY(0.0F);
    upperPanel.add(fPrintDrawing);
    {
      // Holds the two drawing sub-options as their own column, added right after the Drawing box
      // so they appear beneath it.
      VerticalRasterPanel printDrawingOptionsPanel = new VerticalRasterPanel();
      //print connector names
      fPrintConnectorNames = new JCheckBox("Connector names");
      HorizontalRasterPanel rr1 = new HorizontalRasterPanel();
      rr1.addHorizontalRasterGaps(1);
      rr1.add(fPrintConnectorNames);
      printDrawingOptionsPanel.add(rr1);
      //print parameter
      fPrintParameter = new JCheckBox("Parameter");
      HorizontalRasterPanel rr2 = new HorizontalRasterPanel();
      rr2.addHorizontalRasterGaps(1);
      rr2.add(fPrintParameter);
      printDrawingOptionsPanel.add(rr2);
      upperPanel.add(printDrawingOptionsPanel);
    }

    fPrintParameterList = new JCheckBox("Parameter list");
    upperPanel.add(fPrintParameterList);

    {
      // Same pattern as the drawing sub-options: one row per radio button under the Parameter list
      // box.
      VerticalRasterPanel printParameterOptionsPanel = new VerticalRasterPanel();
      //print all parameters
      fPrintAllParameters = new JRadioButton("All Parameters");
      HorizontalRasterPanel r1 = new HorizontalRasterPanel();
      r1.addHorizontalRasterGaps(1);
      r1.add(fPrintAllParameters);
      printParameterOptionsPanel.add(r1);
      //print parameter of selected blocks
      fPrintSelectedParameters = new JRadioButton("Parameter of selected Blocks");
      HorizontalRasterPanel r2 = new HorizontalRasterPanel();
      r2.addHorizontalRasterGaps(1);
      r2.add(fPrintSelectedParameters);
      printParameterOptionsPanel.add(r2);
      //print clock parameter
      fPrintClockParameters = new JRadioButton("Clock parameters");
      HorizontalRasterPanel r3 = new HorizontalRasterPanel();
      r3.addHorizontalRasterGaps(1);
      r3.add(fPrintClockParameters);
      printParameterOptionsPanel.add(r3);
      upperPanel.add(printParameterOptionsPanel);
    }

    // Makes the three radio buttons exclusive, so at most one of them is ever selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(fPrintAllParameters);
    bg.add(fPrintSelectedParameters);
    bg.add(fPrintClockParameters);

    //print connector names list
    fPrintConnectorNamesList = new JCheckBox("Connector Names list");
    upperPanel.add(fPrintConnectorNamesList);

    HorizontalRasterPanel hrp = new HorizontalRasterPanel();
    hrp.addHorizontalRasterGap();
    hrp.add(upperPanel);

    // Groups the contents column under one titled frame; the zoom and empty-page options go into a
    // second frame below.
    LogoSettingTitlePanel print = new LogoSettingTitlePanel("raster.titlepanel.printcontents", "Print contents");
    print.add(hrp);

    //suppress empty pages
    fSuppressEmptyPages = new JCheckBox("Suppress empty pages");
    HorizontalRasterPanel suppresshrp = new HorizontalRasterPanel();
    suppresshrp.addHorizontalRasterGaps(2);
    suppresshrp.add(fSuppressEmptyPages);


    //print zoom option box
    HorizontalRasterPanel printZoomPanel = new HorizontalRasterPanel();
    printZoomPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    fPrintZoomLabel = new JLabel();
    printZoomPanel.add(fPrintZoomLabel);

    // add zoom values to Combo Box
    Vector values = new Vector();
    values.addElement(new String("25%"));
    values.addElement(new String("50%"));
    values.addElement(new String("75%"));
    values.addElement(new String("100%"));
    values.addElement(new String("125%"));
    values.addElement(new String("150%"));
    fPrintZoom = new JComboBox(values);
    fPrintZoom.setEditable(true);
    // Fixed width keeps the combo box narrow beside its label.
    fPrintZoom.setPreferredSize(new Dimension(72,20));
    printZoomPanel.add(fPrintZoom);

    LogoSettingTitlePanel printopt = new LogoSettingTitlePanel("raster.titlepanel.printoptions", "Print options");
    JPanel printoptPanel = new JPanel(new RasterFlowLayout(new DefaultVerticalRule()));
    printoptPanel.add(suppresshrp);
    printoptPanel.add(printZoomPanel);

    HorizontalRasterPanel hrp2 = new HorizontalRasterPanel();
    hrp2.add(printoptPanel);
    printopt.add(hrp2);

    VerticalRasterPanel contentPane = new VerticalRasterPanel();
    contentPane.add(print);
    contentPane.add(printopt);
    add(contentPane, BorderLayout.CENTER);



    //////////////////// listeners /////////////////
    fPrintDrawing.addActionListener(this);
    // Registered last, after every widget exists, since enableDisableComponents touches all five
    // dependent controls.
    fPrintParameterList.addActionListener(this);

  }

  @Override
  public void loadFieldContents() {
    fPrintCommentPage.setSelected(fPrintOption.isPrintCommentPage());
    fPrintEthernetPages.setSelected(fPrintOption.isPrintEthernetPage());
    fPrintVMMappingPages.setSelected(fPrintOption.isPrintVMMappingPage());
    fPrintDrawing.setSelected(fPrintOption.isPrintDrawing());
    fPrintConnectorNames.setSelected(fPrintOption.isPrintConnectorNamesInDrawing());
    fPrintParameter.setSelected(fPrintOption.isPrintParametersInDrawing());
    fPrintParameterList.setSelected(fPrintOption.isPrintParameterList());
    // Within the button group a later setSelected(true) clears an earlier one, so if the
    // PrintOption flags more than one the last of these three wins.
    fPrintAllParameters.setSelected(fPrintOption.isPrintAllParameters());
    fPrintSelectedParameters.setSelected(fPrintOption.isPrintSelectedParameters());
    fPrintClockParameters.setSelected(fPrintOption.isPrintClockParameters());
    fPrintConnectorNamesList.setSelected(fPrintOption.isPrintConnectornameList());
    fSuppressEmptyPages.setSelected(fPrintOption.isSuppressEmptyPages());
    // The default PrintOption keeps the zoom as a percent (75 shows "75%"). The drawing keeps it
    // as a factor (0.75 * 100 shows "75%"), rounded to a whole percent, so 0.333 shows "33%".
    if (isSetDefault){
        fPrintZoom.setSelectedItem(String.valueOf( (new Double(fPrintOption.getPrintZoom())).intValue() ) + "%");
    }else{
        fPrintZoom.setSelectedItem( String.valueOf(Math.round(drawing.getPrintZoom() * 100.0)) + "%" );
    }
    // setSelected does not fire ActionEvents, so the enabled states would stay stale without this
    // explicit call.
    enableDisableComponents();
  }

  @Override
  public void setLabels() {
    // Overwrites the fixed texts given in initComponents; some defaults differ, e.g. the Ethernet
    // box reads "Ethernet Connections" when no entry exists.
    fPrintCommentPage.setText(Language.getString("dialog.printOptions.commentPage", "Comment page"));
    fPrintEthernetPages.setText(Language.getString("extra.ethernet.connections", "Ethernet Connections"));
    fPrintVMMappingPages.setText(Language.getString("tool.vmConfigure.mapping", "Parameter VM Mapping"));
    fPrintDrawing.setText(Language.getString("dialog.printOptions.drawing", "Drawing"));
    fPrintConnectorNames.setText(Language.getString("dialog.printOptions.drawing.connectorNames", "Connector names"));
    fPrintParameter.setText(Language.getString("dialog.printOptions.drawing.parameter","Parameter"));
    fPrintParameterList.setText(Language.getString("dialog.printOptions.parameterList", "Parameter list"));
    fPrintAllParameters.setText(Language.getString("dialog.printOptions.parameterList.allParameters", "All parameters"));
    fPrintSelectedParameters.setText(Language.getString("dialog.printOptions.parameterList.selectedParameters", "Parameters of selected Blocks"));
    fPrintClockParameters.setText(Language.getString("dialog.printOptions.parameterList.clockParameters", "Clock parameters"));
    fPrintConnectorNamesList.setText(Language.getString("dialog.printOptions.connectorNamesList", "Connector names list"));
    fSuppressEmptyPages.setText(Language.getString("dialog.printOptions.suppressEmptyPages", "Suppress empty pages"));
    fPrintZoomLabel.setText(Language.getString("dialog.printOptions.printZoom", "Zoom"));
  }

  @Override
  public void storeFieldContents() {
    fPrintOption.setPrintCommentPage(fPrintCommentPage.isSelected());
    fPrintOption.setPrintEthernetPage(fPrintEthernetPages.isSelected());
    fPrintOption.setPrintVMMappingPage(fPrintVMMappingPages.isSelected());
    fPrintOption.setPrintDrawing(fPrintDrawing.isSelected());
    fPrintOption.setPrintConnectorNamesInDrawing(fPrintConnectorNames.isSelected());
    fPrintOption.setPrintParametersInDrawing(fPrintParameter.isSelected());
    fPrintOption.setPrintParameterList(fPrintParameterList.isSelected());
    fPrintOption.setPrintAllParameters(fPrintAllParameters.isSelected());
    fPrintOption.setPrintSelectedParameters(fPrintSelectedParameters.isSelected());
    fPrintOption.setPrintClockParameters(fPrintClockParameters.isSelected());
    fPrintOption.setPrintConnectornameList(fPrintConnectorNamesList.isSelected());
    fPrintOption.setSuppressEmptyPages(fSuppressEmptyPages.isSelected());
    // Editable box, so the item may be typed text rather than one of the presets.
    String zoomValue = (String)fPrintZoom.getSelectedItem();
    // Strips a trailing '%' if present and truncates: "125%" gives 125, "12.5%" gives 12. A value that does
    // not parse as a number keeps the old zoom.
    int newPrintZoom;
    try {
      newPrintZoom = ( new Double( zoomValue.endsWith("%") ? zoomValue.substring( 0, zoomValue.length()-1 ) : zoomValue ) ).intValue();
    } catch (NumberFormatException e) {
      // The checkbox and radio values above are already stored, so an unreadable zoom only skips
      // the zoom update.
      return;
    }
    if (isSetDefault){
      if( fPrintOption.getPrintZoom() != newPrintZoom){
        fPrintOption.setPrintZoom( newPrintZoom );
      }
    }else{
      if( drawing.getPrintZoom() != newPrintZoom ){
        // Converts percent back to a factor, e.g. 125 becomes 1.25.
        drawing.setPrintZoom( newPrintZoom / 100.0 );
      }
    }
  }

  @Override
  public Icon getIcon() {
    // Shown with the title when this panel is used as a tab.
    return Global.getIcon("Print.png");
  }

}
