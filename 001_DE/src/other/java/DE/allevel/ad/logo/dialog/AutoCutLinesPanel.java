/*
 * Settings panel for automatic line cutting: it builds three checkboxes, a numeric spinner for the
 * cut limit and a scaled preview, and moves their values to and from the LogoProperties singleton.
 * The constructors call initComponents, so every later method can rely on the fields being
 * created. setLabels replaces the built-in English texts, loadFieldContents applies the spinner
 * range, the stored values and the preview page size, and storeFieldContents writes the current
 * choices back. The preview's inner panel reads the spinner value while painting, and a spinner
 * listener repaints it, so the circle follows each change of the limit.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Panel for line cut behavior
 */
public class AutoCutLinesPanel extends DataInputPanel
{
  /**
   * Checkbox cutting
   */
  protected JCheckBox fCutLinesIntersectingBlocks;

  /**
   * Checkbox cutting
   */
  protected JCheckBox fCutLongLines;

  /**
   * Spinner for adjusting cut limit
   */
  protected EditableNumericSpinner fCutLimit;

  /**
   * Label
   */
  protected JLabel fCutLimitLabel;

  /**
   * Unit label
   */
  protected JLabel fCutLimitUnit;

  /**
   * Label
   */
  protected JLabel fCutLinesIntersectingBlocksLabel;

  /**
   * Current draw view
   */
  protected LogoDrawingView fView;

  /**
   * Panel
   */
  protected BorderJPanel fPreviewPanel;
  
  /**
   * Preview panel
   */
  protected JPanel fPagePanel;
  
  /**
   * Cut connections on upload
   */
  private JCheckBox fSplitConnectionsOnImport;

  /**
   * Preview panel
   */
  private class PagePanel extends JPanel
  {
    /**
     * zoom factor
     */
    private final static double SCALE = 0.25;

    /**
     * constructor
     */
    public PagePanel()
    {
      // No layout manager, because this panel only paints and holds no positioned children.
      setLayout(null);
    }
    
    /**
     * Constructor
     * 
     * @param layout 
     * 
     * @see javax.swing.JPanel#JPanel(java.awt.LayoutManager)
     */
    public PagePanel(LayoutManager layout)
    {
      // initComponents passes null here, which gives the same absolute layout as the no-argument
      // constructor.
      super(layout);
    }

    /**
     * paint component
     * 
     * @param g Graphics2D object
     */
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      // The centre comes from the overridden, already scaled preferred size: with the 750x500 page
      // size from loadFieldContents that is 187x125, so the centre is (93, 62).
      final int x = getPreferredSize().width / 2;
      final int y = getPreferredSize().height / 2;
      final int blockWidth = 6;
      final int blockHeight = 8;
      // The limit is drawn at quarter size as the circle's diameter, so the default 300 points
      // becomes a 75 pixel circle.
      int cutLimit = (int) ((fCutLimit.getValue() * SCALE));
      g.setColor(new Color(204, 204, 255));
      // Subtracting half the diameter from the centre keeps the circle's bounding box centred on
      // (x, y).
      g.fillOval(x - cutLimit / 2, y - cutLimit / 2, cutLimit, cutLimit);
      g.setColor(Color.darkGray);
      g.drawOval(x - cutLimit / 2, y - cutLimit / 2, cutLimit, cutLimit);

      g.setColor(new Color(255, 222, 140));
      // A fixed 6x8 block is centred on the same point, so the circle shows how far a line may
      // reach around a block.
      g.fillRect(x - blockWidth / 2, y - blockHeight / 2, blockWidth, blockHeight);
      g.setColor(Color.black);
      g.drawRect(x - blockWidth / 2, y - blockHeight / 2, blockWidth, blockHeight);
      ((Graphics2D) g).scale(SCALE, SCALE);
      // The string is drawn on a context scaled to 0.25, so the centre coordinates are divided by
      // SCALE first: 93 / 0.25 = 372 maps back to 93 on screen, and the text appears at quarter
      // size. The scale is undone right after this so later painting is not shrunk.
      g.drawString("&", (int) (x / SCALE), (int) (y / SCALE));
      ((Graphics2D) g).scale(1.0 / SCALE, 1.0 / SCALE);
    }
    
    /**
     * 
     * @return preferred size for this component
     */
    public Dimension getPreferredSize()
    {
      Dimension d = super.getPreferredSize();
      // The stored preferred size is reduced to a quarter: the initial 100x130 gives 25x32,
      // because the int casts truncate 32.5.
      Dimension ret = new Dimension((int) (d.width * SCALE), (int) (d.height * SCALE));
      return ret;
    }
  }
  
  /**
   * Constructor
   */
  public AutoCutLinesPanel()
  {
    // No view is given here, so fView stays null.
    initComponents();
  }

  /**
   * Constructor
   * 
   * @param view draw view
   */
  public AutoCutLinesPanel(LogoDrawingView view)
  {
    // The view is stored before the components are built.
    fView = view;
    initComponents();
  }

  /**
   * Enables/disables GUI components depending on check box settings
   */
  private void enableDisableComponents()
  {
    // The limit spinner is editable only while long-line cutting is checked; this runs after
    // loading and on each click of that checkbox.
    fCutLimit.setEnabled(fCutLongLines.isSelected());
  }

  /**
   * @see DataInputPanel#getTitle()
   */
  public String getTitle()
  {
    return Language.getString("dialog.autoCutLines.title", "Auto cut lines");
  }

  /**
   * Initializes all GUI components
   */
  private void initComponents()
  {
    // set layout
    setLayout(new GridBagLayout());
    // One constraints object is rebuilt for each row; every row sits in column 0, at rows 0 to 3.
    GridBagConstraints gbc = null;

    // common insets
    Insets insets = new Insets(3, 3, 3, 3);
    
    // Cut connections on upload
    fSplitConnectionsOnImport = new JCheckBox("Split on Upload/Import");
    // Weight x 1 with anchor WEST and fill NONE keeps the row at its natural width and aligned to
    // the left.
    gbc = new GridBagConstraints(0, // col
                                 0, // row
                                 1, // colSpan 
                                 1, // rowSpan
                                 1.0, // weightx
                                 0.0, // weighty
                                 GridBagConstraints.WEST, // anchor
                                 GridBagConstraints.NONE, // fill
                                 insets, // insets
                                 0, // ipadx
                                 0); // idady
    add(fSplitConnectionsOnImport, gbc);

    // CutLinesIntersectingBlocks
    JPanel cutLinesIntersectingBlocksPanel = new JPanel();
    cutLinesIntersectingBlocksPanel.setLayout(new BoxLayout(cutLinesIntersectingBlocksPanel,
        BoxLayout.X_AXIS));
    // The checkbox and its text are separate components so setLabels can replace the label text.
    fCutLinesIntersectingBlocks = new JCheckBox();
    cutLinesIntersectingBlocksPanel.add(fCutLinesIntersectingBlocks);
    fCutLinesIntersectingBlocksLabel = new JLabel("Cut lines intersecting blocks");
    cutLinesIntersectingBlocksPanel.add(fCutLinesIntersectingBlocksLabel);
    gbc = new GridBagConstraints(0, // col
                                 1, // row
                                 1, // colSpan 
                                 1, // rowSpan
                                 1.0, // weightx
                                 0.0, // weighty
                                 GridBagConstraints.WEST, // anchor
                                 GridBagConstraints.NONE, // fill
                                 insets, // insets
                                 0, // ipadx
                                 0); // idady
    add(cutLinesIntersectingBlocksPanel, gbc);

    // cut long lines
    JPanel cutLongLinesPanel = new JPanel();
    cutLongLinesPanel.setLayout(new BoxLayout(cutLongLinesPanel, BoxLayout.X_AXIS));
    fCutLongLines = new JCheckBox();
    cutLongLinesPanel.add(fCutLongLines);
    fCutLimitLabel = new JLabel("Cut lines longer than");
    cutLongLinesPanel.add(fCutLimitLabel);
    // Rigid 5 pixel areas keep the label, spinner and unit apart on the horizontal box.
    cutLongLinesPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    // The range, increment and value are not set here; loadFieldContents sets them.
    fCutLimit = new EditableNumericSpinner();
    cutLongLinesPanel.add(fCutLimit);
    cutLongLinesPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    fCutLimitUnit = new JLabel("points");
    cutLongLinesPanel.add(fCutLimitUnit);
    gbc = new GridBagConstraints(0, // col
                                 2, // row
                                 1, // colSpan 
                                 1, // rowSpan
                                 1.0, // weightx
                                 0.0, // weighty
                                 GridBagConstraints.WEST, // anchor
                                 GridBagConstraints.NONE, // fill
                                 insets, // insets
                                 0, // ipadx
                                 0); // idady
    add(cutLongLinesPanel, gbc);

    fPreviewPanel = new BorderJPanel();
    fPreviewPanel.setLayout(new BorderLayout());
    JPanel backgroundPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    backgroundPanel.setBackground(Global.BACKGROUND_COLOR_APP);
    backgroundPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    // Its size of 100x130 only holds until loadFieldContents replaces it with the page image size.
    fPagePanel = new PagePanel(null);
    fPagePanel.setBorder(new LineBorder(Color.black));
    fPagePanel.setBackground(Global.BACKGROUND_COLOR);
    fPagePanel.setSize(100, 130);
    fPagePanel.setMinimumSize(new Dimension(100, 130));
    fPagePanel.setPreferredSize(new Dimension(100, 130));
    backgroundPanel.add(fPagePanel);
    fPreviewPanel.add(backgroundPanel);
    // This is the only row with weight y 1 and fill BOTH, so the preview takes the extra space
    // when the resizable panel grows.
    gbc = new GridBagConstraints(0, // col
                                 3, // row
                                 1, // colSpan 
                                 1, // rowSpan
                                 1.0, // weightx
                                 1.0, // weighty                          
                                 GridBagConstraints.EAST, // anchor
                                 GridBagConstraints.BOTH, // fill
                                 insets, // insets
                                 0, // ipadx
                                 0); // idady
    add(fPreviewPanel, gbc);
    
    // add listeners
    fCutLongLines.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        enableDisableComponents();
      }
    });

    // Repainting on each spinner change keeps the preview circle in step with the typed or stepped
    // limit.
    fCutLimit.addNumericSpinnerListener(new NumericSpinnerListener()
    {
      /**
       * @see DE.allevel.ad.logo.app.comp.NumericSpinnerListener#spinnerChanged(SpinnerChangedEvent)
       */
      public void spinnerChanged(SpinnerChangedEvent sce)
      {
        fPagePanel.repaint();
      }
    });

  }

  /**
   * @see DataInputPanel#isResizable()
   */
  public boolean isResizable()
  {
    return true;
  }

  /**
   * is preferred size:<br>
   * width = 440<br>
   * height = 300
   * 
   * @see javax.swing.JComponent#getPreferredSize()
   */
  public Dimension getPreferredSize()
  {
    // A fixed preferred size, independent of the contents.
    return new Dimension(440, 300);
  }

  /**
   * @see DataInputPanel#loadFieldContents()
   */
  public void loadFieldContents()
  {
    LogoProperties logoProperties = LogoProperties.instance();

    // This setting has no key prefix and is read through the helper below, which defaults to true
    // when the key is missing.
    fSplitConnectionsOnImport.setSelected(getSplitConnectionsOnImport(logoProperties));
    
    fCutLinesIntersectingBlocks.setSelected(logoProperties.getBooleanProperty("autoCutLines.cutLinesIntersectingBlocks",
        true));

    fCutLongLines.setSelected(logoProperties.getBooleanProperty("autoCutLines.cutLongLines", true));
    // The range is 50 to 1000 in steps of 5 and is set before the stored value, which defaults to
    // 300.
    fCutLimit.setMin(50);
    fCutLimit.setMax(1000);
    fCutLimit.setIncrement(5);
    fCutLimit.setValue(logoProperties.getIntProperty("autoCutLines.cutLimit", 300));
    // The enabled state has to follow the checkbox state that was just loaded.
    enableDisableComponents();
    // The preview page takes the page format image size, 750x500 by default, and PagePanel scales
    // it to 187x125.
    int imagableWidth = logoProperties.getIntProperty("pageFormat.imagesize.width", 750);
    int imagableHeight = logoProperties.getIntProperty("pageFormat.imagesize.height", 500);
    fPagePanel.setPreferredSize(new Dimension(imagableWidth, imagableHeight));
    // setSize applies the scaled size at once instead of waiting for a layout pass.
    fPagePanel.setSize(fPagePanel.getPreferredSize());
  }

  /**
   * @see DataInputPanel#setLabels()
   */
  public void setLabels()
  {
    fSplitConnectionsOnImport.setText(Language.getString("dialog.options.generalTab.splitConnectionsOnImport","Split connections"));
    fCutLinesIntersectingBlocksLabel.setText(Language.getString("dialog.autoCutLines.cutLinesIntersectingBlocks",
        "Cut lines intersecting blocks"));
    fCutLimitLabel.setText(Language.getString("dialog.autoCutLines.cutLongLines",
        "Cut lines longer than"));
    fCutLimitUnit.setText(Language.getString("dialog.autoCutLines.limitUnit",
        "points"));
    fPreviewPanel.setTitle(Language.getString("global.preview", "Preview"));
    // New texts can change the component widths, so the layout is revalidated.
    revalidate();
  }

  /**
   * @see DataInputPanel#storeFieldContents()
   */
  public void storeFieldContents()
  {
    LogoProperties logoProperties = LogoProperties.instance();
    // The key matches the one that getSplitConnectionsOnImport reads.
    logoProperties.setBooleanProperty("splitConnectionsOnImport", fSplitConnectionsOnImport.isSelected());
    logoProperties.setBooleanProperty("autoCutLines.cutLinesIntersectingBlocks",
        fCutLinesIntersectingBlocks.isSelected());
    logoProperties.setBooleanProperty("autoCutLines.cutLongLines", fCutLongLines.isSelected());
    // The integer is stored as a string by concatenation, and loadFieldContents reads it back with
    // getIntProperty.
    logoProperties.setProperty("autoCutLines.cutLimit", "" + fCutLimit.getValue());
  }

  private boolean getSplitConnectionsOnImport(LogoProperties logoProperties)
  {
    // A missing key keeps true. Any other text goes through Boolean.valueOf, so only "true" in any
    // letter case gives true and everything else gives false.
    boolean splitConnectionsOnImport = true;
    
    String splitConnectinString = logoProperties.getProperty("splitConnectionsOnImport");
    if (splitConnectinString != null)
    {
      splitConnectionsOnImport = Boolean.valueOf(splitConnectinString).booleanValue();
    }
    
    return splitConnectionsOnImport;
  }
  
  /**
   * @see DataInputPanel#getIcon()
   */
  public Icon getIcon()
  {
    // The small cut-connect tool icon identifies this panel.
    return Global.getIcon("CutConnectToolSmall.gif");
  }
}
