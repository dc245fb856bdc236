/*
 * Provides an options panel for cutting diagram connections automatically. It has checkboxes for
 * splitting connections on upload or import, for cutting lines that cross blocks and for cutting
 * lines longer than a limit, plus a spinner for that limit and a scaled preview of it.
 * loadFieldContents copies values from the shared LogoProperties instance into the widgets and
 * sets the spinner range. storeFieldContents writes them back under the same keys, and setLabels
 * swaps the built-in English texts for localized ones. The preview redraws on every spinner
 * change, and the long-line checkbox turns the spinner on or off.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * UI for autocutting connections of the circuit diagram.
 */
public class AutoCutLinesPanel
    extends DataInputPanel {

    /**
     * Checkbox user can activate to cut connections when they intersect Function blocks etc...
     */
    protected JCheckBox fCutLinesIntersectingBlocks;
    /** Checkbox user can activate to cut connections longer than some value */
    protected JCheckBox fCutLongLines;
    /** the value used to determine that the connection is longer than fCutLimit need to be cut */
    protected EditableNumericSpinner fCutLimit;
    /** The unit used for fCutLimit which is points currently */
    protected JLabel fCutLimitUnit;

    /**
     * The drawing view.
     */
    protected LogoDrawingView fView;

    /**
     * The Label of radius.
     */
    protected JLabel fRadius;

    /** The Panel used as page representation */
    protected JPanel fPagePanel;

    /**
     * CheckBox to control the split of connections on import.
     */
    private JCheckBox fSplitConnectionsOnImport;

    /**
     * Internal class for painting the page representation.
     */
    private class PagePanel
        extends JPanel {

        /** This is the scale performed to show the page we go with withing the dialog */
        private static final double SCALE = 0.25;

        /**
         * Constructor 
         */
        public PagePanel() {
            // The default flow layout is replaced by no layout manager, which matches what the
            // other constructor gets when it is passed null.
            super();
            setLayout(null);
        }

        /**
         * Constructor 
         */
        public PagePanel(LayoutManager lm) {
            // initComponents uses this constructor with a null layout manager.
            super(lm);
        }

        /**
         * method to override to add the paiting stuff.
         */
        @Override
        public void paintComponent(Graphics g) {
            // The centre is half the scaled preferred size. With a 750x500 page the preferred size
            // is 187x125, so the centre is (93,62), and a limit of 300 gives a 75-pixel circle
            // whose box starts at (56,25).
            super.paintComponent(g);
            // The block marker has a fixed size of 6x8 pixels and does not follow the page scale.
            int width = 6;
            int height = 8;
            int x = getPreferredSize().width / 2;
            int y = getPreferredSize().height / 2;
            int cutLimit = (int) (fCutLimit.getValue() * SCALE);
            // The fill and the outline use the same bounds, so the darker ring sits exactly on the
            // edge of the filled circle.
            g.setColor(new Color(0xCC, 0xCC, 0xFF));
            g.fillOval(x - cutLimit / 2, y - cutLimit / 2, cutLimit, cutLimit);
            g.setColor(Color.darkGray);
            g.drawOval(x - cutLimit / 2, y - cutLimit / 2, cutLimit, cutLimit);
            g.setColor(new Color(0xFF, 0xDE, 0x8C));
            g.fillRect(x - width / 2, y - height / 2, width, height);
            g.setColor(Color.black);
            g.drawRect(x - width / 2, y - height / 2, width, height);
            ((Graphics2D) g).scale(SCALE, SCALE);
            // Dividing by SCALE offsets the scaled transform, so the glyph lands at screen point
            // (x, y) in a font a quarter of normal size. The scale that follows restores the
            // transform for the rest of the painting.
            g.drawString("&", (int) (x / SCALE), (int) (y / SCALE));
            ((Graphics2D) g).scale(1 / SCALE, 1 / SCALE);
        }

        /**
         * Method to override to compyte the preferred Size.
         */
        @Override
        public Dimension getPreferredSize() {
            // The panel always reports a quarter of the stored size. Because loadFieldContents
            // stores the page image size, the preview shows the page at 25 percent, so 750x500
            // becomes 187x125.
            Dimension d = super.getPreferredSize();
            return new Dimension((int) (d.width * SCALE), (int) (d.height * SCALE));
        }
    }

    /**
     * Constructor to crate a AutoCutLinesPanel.
     */
    public AutoCutLinesPanel() {
        // All widgets are built here, so they exist before loadFieldContents or setLabels touches
        // them.
        super();
        initComponents();
    }

    /**
     * Constructor to initialize the AutoCutLinesPanel.
     */
    public AutoCutLinesPanel(final LogoDrawingView view) {
        super();
        fView = view;
        initComponents();
    }

    private void enableDisableComponents() {
        // The limit can be edited only while the long-line option is ticked. Both the checkbox
        // listener and loadFieldContents rely on this method.
        fCutLimit.setEnabled(fCutLongLines.isSelected());
    }

    /**
     * @see DataInputPanel#getTitle()
     */
    @Override
    public String getTitle() {
        // A localized title is returned, with the English text as the fallback when no translation
        // is found.
        return Language.getString("dialog.autoCutLines.title", "Auto cut lines");
    }

    /**
     * Method to init the components.
     */
    private void initComponents() {

        // Widgets start with English texts that setLabels later replaces.
        setLayout(new BorderLayout(0, 0));

        DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.options.generalTab.condition", "Condition");
        JPanel contentPane = titlePanel.getContentPane();

        // This panel stacks its rows in the order of the add calls further down, not in the order
        // the rows are created.
        VerticalRasterPanel verticalCheckboxPanel = new VerticalRasterPanel();
        JLabel noteLabel =  new JLabel(Language.getString("raster.titlepanel.cutconnections",
                "The setting is not valid for uploading from Logo8 device a diagram which has layout info"));
        fSplitConnectionsOnImport = new JCheckBox("Split on Upload/Import");
        fSplitConnectionsOnImport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15,
                RasterConstants.JCHECK_BOX_HEIGHT));

        HorizontalRasterPanel cutLinesIntersectingBlocksPanel = new HorizontalRasterPanel();
        fCutLinesIntersectingBlocks = new JCheckBox("Cut lines intersecting blocks");
        fCutLinesIntersectingBlocks.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15,
                RasterConstants.JCHECK_BOX_HEIGHT));
        cutLinesIntersectingBlocksPanel.add(fCutLinesIntersectingBlocks);

        HorizontalRasterPanel cutLongLinesPanel = new HorizontalRasterPanel();
        fCutLongLines = new JCheckBox("Cut lines longer than");
        fCutLongLines.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15,
                RasterConstants.JCHECK_BOX_HEIGHT));
        cutLongLinesPanel.add(fCutLongLines);

        HorizontalRasterPanel radiusPanel = new HorizontalRasterPanel();
        // IMPORTANT: please also check method 'setLabels' ...
        fRadius =  new JLabel("Radius");
        radiusPanel.add(fRadius);
        fCutLimit = new EditableNumericSpinner();
        fCutLimit.setSpinnerWidth(2);
        radiusPanel.add(fCutLimit);

        LeftHorizontalRasterPanel unitPanel = new LeftHorizontalRasterPanel();
        fCutLimitUnit =  new JLabel("points");
        fCutLimitUnit.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5,
                RasterConstants.LABEL_HEIGHT + 2));
        unitPanel.add(fCutLimitUnit);
        // The unit label is nested in the radius row so it sits directly after the spinner.
        radiusPanel.add(unitPanel);
        
        // The stacking panel is attached while still empty, and the rows are added to the same
        // object afterwards.
        contentPane.add(verticalCheckboxPanel);
        
        HorizontalRasterPanel hp = new HorizontalRasterPanel();
        LeftHorizontalRasterPanel infoHp = new LeftHorizontalRasterPanel();

        // A centring flow panel of fixed size holds the preview, so the preview sits in the middle
        // whatever its scaled size.
        JPanel backgroundPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        backgroundPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        backgroundPanel.setPreferredSize(new Dimension(LayoutUtils.RASTER_7, LayoutUtils.RASTER_5));

        // The preview uses no layout manager, because it only paints and has no children.
        fPagePanel = new PagePanel(null);
        fPagePanel.setBorder(new LineBorder(Color.white));
        fPagePanel.setBackground(Global.BACKGROUND_COLOR);

        backgroundPanel.add(fPagePanel);

        hp.addHorizontalRasterGap();
        hp.add(backgroundPanel);

        verticalCheckboxPanel.add(fSplitConnectionsOnImport);
        verticalCheckboxPanel.add(cutLinesIntersectingBlocksPanel);
        verticalCheckboxPanel.add(cutLongLinesPanel);
        verticalCheckboxPanel.add(radiusPanel);
        verticalCheckboxPanel.add(hp);
        // use img icon ...
        infoHp.add(new JLabel(ImageScaleUtil.getInstance().getScaleIcon("Info.png",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL)));
        infoHp.add(noteLabel);
        verticalCheckboxPanel.add(infoHp);

        // The listener reacts only to action events. Setting the checkbox from code does not
        // trigger it.
        fCutLongLines.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                enableDisableComponents();
            }
        });
        // A repaint lets the preview circle follow each new limit value.
        fCutLimit.addNumericSpinnerListener(new NumericSpinnerListener() {
            @Override
            public void spinnerChanged(SpinnerChangedEvent sce) {
                fPagePanel.repaint();
            }
        });

        // A 12-pixel strut keeps the titled panel away from the top edge.
        JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
        motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
    
        motherContentPane.add(titlePanel, BorderLayout.CENTER);
        add(motherContentPane);
    }

    /**
     * @see DataInputPanel#isResizable()
     */
    @Override
    public boolean isResizable() {
        // The dialog is allowed to resize this panel.
        return true;
    }

    /**
     * Method to load the fields content.
     */
    @Override
    public void loadFieldContents() {
        
        // Missing keys fall back to defaults: both cut options on, a limit of 300 and splitting
        // on.
        LogoProperties logoProperties = LogoProperties.instance();
        fSplitConnectionsOnImport.setSelected(getSplitConnectionsOnImport(logoProperties));
        fCutLinesIntersectingBlocks.setSelected(logoProperties.getBooleanProperty(
                "autoCutLines.cutLinesIntersectingBlocks", true));
        fCutLongLines.setSelected(logoProperties.getBooleanProperty("autoCutLines.cutLongLines", true));
        // The range of 50 to 1000 in steps of 5 is set before the stored value is applied.
        fCutLimit.setMin(50); 
        fCutLimit.setMax(1000);
        fCutLimit.setIncrement(5);
        fCutLimit.setValue(logoProperties.getIntProperty("autoCutLines.cutLimit", 300));
        // Calling setSelected fires no action event, so the spinner state has to be synced here by
        // hand.
        enableDisableComponents();

        // The printable page size, defaulting to 750x500, becomes the unscaled preview size.
        int imagableWidth = logoProperties.getIntProperty("pageFormat.imagesize.width", 750);
        int imagableHeight = logoProperties.getIntProperty("pageFormat.imagesize.height", 500);
        fPagePanel.setPreferredSize(new Dimension(imagableWidth, imagableHeight));
        // The actual size is set to the scaled preferred size, for example 187x125, so the
        // null-layout panel has bounds without waiting for a layout pass.
        fPagePanel.setSize(fPagePanel.getPreferredSize());

    }

    /**
     * @see DataInputPanel#setLabels()
     */
    @Override
    public void setLabels() {
        
        // The text keys match the English defaults set in initComponents. A radius label change
        // also needs the comment near its creation.
        fSplitConnectionsOnImport.setText(Language.getString("dialog.options.generalTab.splitConnectionsOnImport", "Split connections"));
        fCutLinesIntersectingBlocks.setText(Language.getString("dialog.autoCutLines.cutLinesIntersectingBlocks",
                "Cut lines intersecting blocks"));
        fCutLongLines.setText(Language.getString("dialog.autoCutLines.cutLongLines", "Cut lines longer than"));
        fCutLimitUnit.setText(Language.getString("dialog.autoCutLines.limitUnit", "points"));
        fRadius.setText(Language.getString("dialog.autoCutLines.radius", "Radius:"));
        // The layout is revalidated because translated texts can change the widths of the widgets.
        revalidate();
    }

    /**
     * Method to store the fields content.
     */
    @Override
    public void storeFieldContents() {
        // The keys mirror those read in loadFieldContents. Only the split flag is stored without
        // the autoCutLines prefix.
        LogoProperties logoProperties = LogoProperties.instance();

        // set splitConnectionsOnImport
        logoProperties.setBooleanProperty("splitConnectionsOnImport", fSplitConnectionsOnImport.isSelected());
        
        logoProperties.setBooleanProperty("autoCutLines.cutLinesIntersectingBlocks",
                fCutLinesIntersectingBlocks.isSelected());
        logoProperties.setBooleanProperty("autoCutLines.cutLongLines", fCutLongLines.isSelected());
        // The limit is stored as a decimal string, which getIntProperty reads back on the next
        // load.
        logoProperties.setProperty("autoCutLines.cutLimit", ""+fCutLimit.getValue());
    }

    /**
     * Reads the property 'splitConnectionsOnImport' or returns the default value true if it is not set.
     * @param logoProperties containing the property
     * @return the value of the property
     */
    private boolean getSplitConnectionsOnImport(LogoProperties logoProperties) {
        // An absent key keeps the default of true. Boolean.valueOf gives true only for "true" in
        // any letter case, so any other stored text gives false.
        boolean splitConnectionsOnImport = true;
        String splitConnectinString =  logoProperties.getProperty("splitConnectionsOnImport");
        
        // use the stored value if present
        if (splitConnectinString != null) {
            splitConnectionsOnImport = Boolean.valueOf(splitConnectinString);
        }
        return splitConnectionsOnImport;
    }
    
    /**
     * @see DataInputPanel#getIcon()
     */
    @Override
    public Icon getIcon() {
        // The scaled small icon is the one meant for tree entries.
        return ImageScaleUtil.getInstance().getScaleIcon("CutConnectToolSmall.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }
}
