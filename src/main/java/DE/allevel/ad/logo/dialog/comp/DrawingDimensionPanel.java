package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Panel for entering drawing dimension.
 */
public class DrawingDimensionPanel extends DataInputPanel implements NumericSpinnerListener
{
  /**
   * The Serial Version UID.
   */
  private static final long serialVersionUID = -3253472081686842115L;

  // REFERENCES -------------------------------------------------------------

  /** The reference to a wiring diagram (LOGO! properties) */
  private PropertiesIfc fModel;

  // CONTROLS ---------------------------------------------------------------
  private JLabel ivjLabelHorizontal = null;
  private JLabel ivjLabelVertical = null;
  private EditableNumericSpinner ivjPagesHorizontal = null;
  private EditableNumericSpinner ivjPagesVertical = null;
  private JPanel ivjPreviewPanel = null;
  private BorderJPanel ivjPagesPanel = null;

  // OTHERS -----------------------------------------------------------------
  private int            fOldNrOfPages  = 0;       // Buffer for showing pages only if nr. of pages changed
  private Dimension      fPageDimension = null;    // The page dimension
  private BorderJPanel   ivjPreviewBackgroundPanel = null;
  private LogoDrawing    fDrawing       = null;    // The reference to the LogoDrawing
  private JCheckBox      ivjDefault     = null;
  
  /**
   * Constructor.
   */
  public DrawingDimensionPanel() 
  {
    super();
    initialize();
  }

  /**
   * Constructor.
   * 
   * @param drawing a reference to the drawing  
   */
  public DrawingDimensionPanel(LogoDrawing drawing) 
  {
    super();
    fDrawing = drawing;    
    // The drawing must not be null; the check, load and store methods depend on fModel and
    // fDrawing set here.
    fModel   = drawing.getWiringDiagram().getDrawingProperties();    
    // The preview page size is taken from the drawing before the components are built.
    setPageDimension(fDrawing.getPageDimension());
    initialize();
  }

  // CHECKING METHODS OF THIS PANEL ---------------------------------------------------------

  /**
   * Check: Did the user change any data in this panel?
   * 
   * @return true if data has changed else false
   */
  public boolean checkChanged()
  { 
    // Ticking Default alone counts as a change, so storeFieldContents runs and saves the pages as
    // default.
    if (   fModel.getPagesHorizontal() == getPagesHorizontal().getValue()
        && fModel.getPagesVertical() == getPagesVertical().getValue() 
        && !getDefault().isSelected())
      return false;
    else
      return true;    
  }
  
  /**
   * Check the field contents of this panel that all fields have valid values in it.
   * 
   * @return true if filled correctly else false
   */
  public boolean checkFieldContents() 
  {
    boolean result = checkFieldContents(true);
    // The size check runs only after the range check passed, so at most one error dialog is shown.
    if (result) {      
      // ...the pages together must not be smaller than the whole drawing
      Dimension page       = fDrawing.getPageDimension();
      // Each page counts at its full drawing size here, e.g. 60x40 pages with 3 horizontal and 2
      // vertical give 180x80, compared against the drawing's minimum size.
      Dimension pagesTotal = new Dimension(page.width * getPagesHorizontal().getValue(), page.height * getPagesVertical().getValue());
      Dimension drawing    = fDrawing.getMinimumSize();
      if (pagesTotal.width < drawing.width || pagesTotal.height < drawing.height)
      {
        // Suggested counts are integer quotient plus one, e.g. drawing width 130 with page width
        // 60 gives 130/60+1 = 3 horizontal pages.
        Object[] args = new Object[]{new Integer(drawing.width / page.width + 1), new Integer(drawing.height / page.height + 1)};
          
        new LogoError(
          null, 
          Language.getString("error.dialog.tooLessPages", "Too less pages to see whole drawing. You need at least % horizontal and % vertical.", args)).display();                
        result = false;  
      }
    }      
    return result;
  }  

  /**
   * Check the field contents of this panel that all fields have valid values in it.
   * 
   * @param userInfo display a error message if false?
   * @return true if filled correctly else false
   */
  private boolean checkFieldContents(boolean userInfo) 
  {
    int hor = getPagesHorizontal().getValue();
    int ver = getPagesVertical().getValue();
    
    // ...if total number of pages > 100 it has too much for drawing a page preview
    if (hor * ver > 100 || hor * ver <= 0)
    {
      if (userInfo)
      {
        LogoError dlg = new LogoError(
          getParent(), 
          "error.dialog.tooMuchPages", 
          "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid.", 
          JOptionPane.WARNING_MESSAGE);          
        dlg.display();
      }
      return false;
    }
    return true;
  }
  
  // GUI LAYOUT -----------------------------------------------------------------------------
  
  /**
   * Return the Default property of this dialog.
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getDefault() 
  {
    if (ivjDefault == null) {
      try {
        ivjDefault = new JCheckBox();
        ivjDefault.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));
        ivjDefault.setName("Default");
        ivjDefault.setText("Default");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjDefault;
  }
  
  /**
   * Return the LabelHorizontal property value.
   * @return javax.swing.JLabel
   */
  private JLabel getLabelHorizontal() 
  {
    if (ivjLabelHorizontal == null) {
      try {
        ivjLabelHorizontal = new javax.swing.JLabel();
        ivjLabelHorizontal.setPreferredSize(
          new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.LABEL_HEIGHT));
        ivjLabelHorizontal.setHorizontalAlignment( SwingConstants.RIGHT);
        ivjLabelHorizontal.setName("LabelHorizontal");
        ivjLabelHorizontal.setText("Hor");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjLabelHorizontal;
  }
  
  /**
   * Return the LabelVertical property value.
   * @return javax.swing.JLabel
   */
  private JLabel getLabelVertical() 
  {
    if (ivjLabelVertical == null) {
      try {
        ivjLabelVertical = new javax.swing.JLabel();
        ivjLabelVertical.setPreferredSize(
          new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.LABEL_HEIGHT));        
        ivjLabelVertical.setHorizontalAlignment( SwingConstants.RIGHT);
        ivjLabelVertical.setName("LabelVertical");
        ivjLabelVertical.setText("Ver");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjLabelVertical;
  }
  
  /**
   * The page dimension
   * 
   * @return the page dimension
   */
  public Dimension getPageDimension() 
  {
    if (fPageDimension == null)
      fPageDimension = new Dimension(60,40); 
    return fPageDimension;
  }

  /**
   * Return the PagesHorizontal property value.
   * @return the horizontal pages spinner
   */
  private EditableNumericSpinner getPagesHorizontal() 
  {
    if (ivjPagesHorizontal == null) {
      try {
        ivjPagesHorizontal = new EditableNumericSpinner();
        ivjPagesHorizontal.setName("PagesHorizontal");
        ivjPagesHorizontal.addNumericSpinnerListener(this);
        ivjPagesHorizontal.setSpinnerWidth(3);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjPagesHorizontal;
  }

  /**
   * Return the PagesPanel property value.
   * @return javax.swing.JPanel
   */
  private JPanel getPagesPanel() 
  {
    if (ivjPagesPanel == null) {
      try {
        ivjPagesPanel = new BorderJPanel();
        ivjPagesPanel.setName("PagesPanel");
        ivjPagesPanel.setLayout(null);
        ivjPagesPanel.setBackground(Global.BACKGROUND_COLOR_APP);
        ivjPagesPanel.setBorder(null);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjPagesPanel;
  }

  /**
   * Return the PagesVertical property value.
   * @return the vertical pages spinner
   */
  private EditableNumericSpinner getPagesVertical() 
  {
    if (ivjPagesVertical == null) {
      try {
        ivjPagesVertical = new EditableNumericSpinner();
        ivjPagesVertical.setName("PagesVertical");
        ivjPagesVertical.addNumericSpinnerListener(this);
        ivjPagesVertical.setSpinnerWidth(3);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjPagesVertical;
  }
  
  /**
   * Return the preferred size.
   * 
   * @return the preferred size
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(340, 340);
  }
  
  /**
   * Return the PreviewBackgroundPanel property value.
   * @return javax.swing.JPanel
   */
  private JPanel getPreviewBackgroundPanel()
  {
    if (ivjPreviewBackgroundPanel == null) {
      try {
        ivjPreviewBackgroundPanel = new BorderJPanel();
        ivjPreviewBackgroundPanel.setName("PreviewBackgroundPanel");
        ivjPreviewBackgroundPanel.setBorder(new LineBorder(Color.black));
        ivjPreviewBackgroundPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraintsPagesPanel = new GridBagConstraints();
        constraintsPagesPanel.gridx       = 0; 
        constraintsPagesPanel.gridy       = 0;
        constraintsPagesPanel.weightx     = 1.0;
        constraintsPagesPanel.weighty     = 1.0;
        constraintsPagesPanel.fill        = GridBagConstraints.HORIZONTAL;
        constraintsPagesPanel.anchor      = GridBagConstraints.CENTER;
        constraintsPagesPanel.insets      = new Insets(5,5,5,5);
        // The field is already assigned, so this call returns it instead of recursing.
        getPreviewBackgroundPanel().add(getPagesPanel(), constraintsPagesPanel);
        ivjPreviewBackgroundPanel.setBackground(Global.BACKGROUND_COLOR_APP);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjPreviewBackgroundPanel;
  }

  /**
   * Return the PreviewPanel property value.
   * @return javax.swing.JPanel
   */
  private JPanel getPreviewPanel() 
  {
    if (ivjPreviewPanel == null) {
      try {
        ivjPreviewPanel = new JPanel();
        ivjPreviewPanel.setName("PreviewPanel");
        ivjPreviewPanel.setLayout(new BorderLayout());
        // The width is read when the panel is built; only the height of 100 is fixed.
        ivjPreviewPanel.setPreferredSize(new Dimension(getSize().width, 100));
        
        LogoSettingTitlePanel title = new LogoSettingTitlePanel("global.preview", "Preview", true);
        title.getContentPane().add(getPreviewBackgroundPanel());
        // The field is already assigned, so this call returns it instead of recursing.
        getPreviewPanel().add(title, "Center");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjPreviewPanel;
  }  
  
  /**
   * Return the title of this panel
   * 
   * @return the title of this panel
   */ 
  public String getTitle()
  {
    return Language.getString("action.drawingDimension", "Pages");
  }   

  /**
   * Called whenever the part throws an exception.
   * @param exception java.lang.Throwable
   */
  private void handleException(java.lang.Throwable exception)
  {
  }
  
  /**
   * Initializes the components of this panel.
   */
  private void initialize()
  { 
    try {
      setName("DrawingDimensionPanel");
      setLayout(new BorderLayout());
      
      TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.general", "General", true);
      
      VerticalRasterPanel content = new VerticalRasterPanel(); 
      HorizontalRasterPanel group = new HorizontalRasterPanel();
      group.add(getLabelHorizontal());
      group.add(getPagesHorizontal());
      content.add(group);
      
      group = new HorizontalRasterPanel();
      group.add(getLabelVertical());
      group.add(getPagesVertical());
      content.add(group);
      
      group = new HorizontalRasterPanel();
      group.add(getDefault());
      content.add(group);
      
      title.getContentPane().add(content);
      add(title, "North");
      add(getPreviewPanel(),    "Center");
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }

  /**
   * Load the content of the model into the components of this panel.
   */
  public void loadFieldContents() 
  {
    EditableNumericSpinner field = getPagesHorizontal();
    field.setValue(fModel.getPagesHorizontal());
    // Limits are set after the value; checkFieldContents still enforces the 1..100 bound on the
    // product.
    field.setMin(1);
    field.setMax(100);
    
    field = getPagesVertical();
    field.setValue(fModel.getPagesVertical());
    field.setMin(1);
    field.setMax(100);
    
    // The event is not read, so null is passed to draw the preview for the loaded values.
    spinnerChanged(null);
  }
  /**
   * Starts the application.
   * @param args an array of command-line arguments
   */
  public static void main(String[] args)  
  {
    try {
      javax.swing.JFrame frame = new javax.swing.JFrame();
      DrawingDimensionPanel aDrawingDimensionPanel;
      aDrawingDimensionPanel = new DrawingDimensionPanel();
      frame.setContentPane(aDrawingDimensionPanel);
      frame.setSize(aDrawingDimensionPanel.getSize());
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent e) {
          System.exit(0);
        };
      });
      frame.show();
      // Insets are read after show, then added so the content area keeps the panel's size.
      java.awt.Insets insets = frame.getInsets();
      frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
      frame.setVisible(true);
    } catch (Throwable exception) {
      System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.comp.DataInputPanel");
      exception.printStackTrace(System.out);
    }
  }
  /**
   * Set the labels of the components of this panel.
   */
  public void setLabels() 
  {
    getLabelHorizontal().setText(Language.getString("dialog.drawingDimension.horizontal", "Horizontal:"));
    getLabelVertical().setText(Language.getString("dialog.drawingDimension.vertical", "Vertical:"));
    getDefault().setText(Language.getString("dialog.useAsDefault", "Use as default"));
  }
  
  /**
   * Set the page dimension
   * 
   * @param newPageDimension the new page dimension
   */
  public void setPageDimension(Dimension newPageDimension)
  {
    // Scales the real page size to 5% for the preview, e.g. 1200x800 gives 60x40; the int cast
    // truncates fractions.
    fPageDimension = new Dimension(
        (int) (newPageDimension.getWidth()  * 0.05), 
        (int) (newPageDimension.getHeight() * 0.05));
  }
    
  /**
   * @see NumericSpinnerListener#spinnerChanged(SpinnerChangedEvent)
   */
  public void spinnerChanged(SpinnerChangedEvent se) 
  {        
    int hor         = getPagesHorizontal().getValue();
    int ver         = getPagesVertical().getValue();
    int nrOfPages   = hor * ver;
    JPanel pagesPanel = getPagesPanel(); 
    
    // The preview is rebuilt only when the total page count changes; since the buffer starts at 0,
    // the first call with a valid count always builds it.
    if (fOldNrOfPages != nrOfPages)
    {
      // Calculate the new preview area
      pagesPanel.removeAll();
             
      // ...if total number of pages > 100 it has too much for drawing a page preview
      if (checkFieldContents(false))   
      {  
        Dimension pageDimension    = getPageDimension();
        // Pages may shrink to 80% of the preview page size, e.g. 60x40 gives 48x32.
        Dimension minPageDimension = new Dimension((int) (pageDimension.getWidth() * 0.8), (int) (pageDimension.getHeight() * 0.8));
  
        // GridLayout takes rows first, so there are ver rows of hor pages, numbered from 1 row by
        // row.
        pagesPanel.setLayout(new GridLayout(ver, hor));
        
        // Reset the layout of the preview background panel
        getPreviewBackgroundPanel().setLayout(new GridBagLayout());
        
        // Add the pages 
        JPanel page;
        for (int i = 0; i < nrOfPages; i++)
        {
          page = new JPanel();
          page.setBorder(new LineBorder(Global.MARGIN_COLOR));
          page.setBackground(Global.BACKGROUND_COLOR);
          page.setPreferredSize(pageDimension);
          page.setMinimumSize(minPageDimension);
          page.setLayout(new BorderLayout());
          page.add(new JLabel(Integer.toString(i + 1), JLabel.CENTER), "Center");
          pagesPanel.add(page); 
        }    
      }
      else  // Show only an information panel ...
      {
        pagesPanel.setLayout(new BorderLayout());
        
        // Reset GridBagConstraints ...
        GridBagConstraints gbc = new GridBagConstraints(); 
        gbc.fill              = GridBagConstraints.HORIZONTAL;        
        // Adding the panel again removes it from the container first, so it is re-added with
        // horizontal fill only.
        getPreviewBackgroundPanel().add(pagesPanel, gbc);
                
        // Shows information text
        JTextArea label = new JTextArea(
          Language.getString("error.dialog.tooMuchPages", "For the total number of pages (horizontal x vertical)\nonly values from 1 to 100 are valid."));
        label.setEditable(false);
        label.setForeground(Color.red);
        label.setLineWrap(true);
        label.setWrapStyleWord(true); 
        pagesPanel.add(label, BorderLayout.CENTER );
      }

      // ...repaint the panel
      pagesPanel.revalidate();
      pagesPanel.repaint();
            
      // ...store old nr. of pages
      fOldNrOfPages = nrOfPages;
    }    
  }
    
  /**
   * Store the content of each component of this panel into the model.
   */
  public void storeFieldContents() 
  {
    fModel.setPagesHorizontal(getPagesHorizontal().getValue());
    fModel.setPagesVertical(getPagesVertical().getValue());
    
    if (getDefault().isSelected())
    {
      try
      {
        // Runs only with Default ticked; on failure the model already holds the new counts and the
        // drawing is still marked modified.
        fModel.savePages();
      }
      catch (ProgramException e)
      {
        // The enclosing window is used as the owner of the error dialog.
        e.display(javax.swing.SwingUtilities.getWindowAncestor(this), null);
      }
    }
 
    fDrawing.setModified(true);   
  }
}
