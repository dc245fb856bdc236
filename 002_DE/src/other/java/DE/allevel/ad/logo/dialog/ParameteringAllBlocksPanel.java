/*
 * Shows the drawing's blocks in a list on the left of a split pane and, on the right, a parameter
 * editor for whichever block is selected there. The BlockSelectionPanel reports selection changes
 * through selectionGained and selectionLost. Each block's editor is built the first time the block
 * is selected, then cached in a dictionary and reused, so unsaved edits survive switching blocks.
 * Blocks left with pending changes are highlighted until checkFieldContents validates and stores
 * every cached editor; with the checkbox ticked, selecting a block also selects its figure in the
 * drawing view.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.comp.ParameterTabbedPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ParameteringAllBlocksPanel extends DataInputPanel implements
        BlockSelectionPanel.BlockSelectionListener {

    /**
     * Blocks offered in the selection list: the wiring diagram's blocks minus those drawn as
     * EditUDFFigure.MiniBlockFigure.
     */
    protected Vector fBlocks;

    protected JSplitPane fSplitPane;

    protected BlockSelectionPanel fBlockSelectionPanel;

    protected JCheckBox fChbxSelectBlock;

    /**
     * Maps each Block to its ParameterTabbedPanel; it holds entries only for blocks that have been
     * selected at least once.
     */
    protected Dictionary fBlockParameterPanelDictionary;

    protected LogoDrawing fLogoDrawing;

    protected LogoDrawingView fLogoDrawingView;

    protected JPanel fParameterPanelContainer;

    public ParameteringAllBlocksPanel(LogoDrawingView logoDrawingView) {
        fLogoDrawing = logoDrawingView.drawing();
        fLogoDrawingView = logoDrawingView;
        // get blocks
        Vector blocks = fLogoDrawing.getWiringDiagram().getBlocks();

        if (fBlocks == null) {

            fBlocks = new Vector();
            for (int i = 0; i < blocks.size(); i++) {
                Block block = (Block) blocks.get(i);
                // A block whose figure is a MiniBlockFigure is skipped, so it never appears in the
                // list and never gets an editor.
                if (!(logoDrawingView.drawing().getBlockFigure(block) instanceof EditUDFFigure.MiniBlockFigure))
                    fBlocks.add(block);
            }

        }
        // Must run after fBlocks is filled, because initComponents hands that vector to the
        // BlockSelectionPanel.
        initComponents();
    }

    /**
     * Walks the cached editors in Hashtable order, not list order, and stops at the first changed
     * editor whose contents are invalid. That block is reselected so its editor is shown, and
     * false is returned; editors visited earlier have already been stored and unhighlighted.
     */
    public boolean checkFieldContents() {
        // iterate thru blocks and check the parameters
        ParameterTabbedPanel ptp;
        Enumeration e = fBlockParameterPanelDictionary.elements();
        while (e.hasMoreElements()) {
            ptp = (ParameterTabbedPanel) e.nextElement();
            // changed contents must be valid before they are stored back.
            if (ptp.checkChanged()) {

                if (ptp.checkFieldContents() == false) {
                    fBlockSelectionPanel.setSelectedBlock(ptp.getBlock());
                    return false;
                }

            }

            // Editors without changes are stored as well, so every cached editor is written back
            // once validation passes.
            ptp.storeFieldContents();

            fBlockSelectionPanel.removeHighlightedBlock(ptp.getBlock());

        }
        return true;
    }

    public BlockSelectionPanel getBlockSelectionPanel() {
        return this.fBlockSelectionPanel;
    }

    public Dimension getPreferredSize() {

        // The size is fixed at 600 by 456 whatever the number of blocks; the scroll pane on the
        // left absorbs a long list.
        return new Dimension(600, 456);
    }

    public String getTitle() {

        return Language.getString("dialog.parameteringAllBlocks.title",
                "Parametering all blocks");
    }

    private void initComponents() {

        // components

        fBlockParameterPanelDictionary = new Hashtable();

        fBlockSelectionPanel = new BlockSelectionPanel(fBlocks, fLogoDrawing
                .getCommentManager());
        fBlockSelectionPanel.setLabels();
        fBlockSelectionPanel.loadFieldContents();
        fBlockSelectionPanel.addBlockSelectionListener(this);

        HorizontalRasterPanel fChbxSelectBlockPanel = new HorizontalRasterPanel();
        fChbxSelectBlockPanel.addHorizontalRasterGaps(1);
        fChbxSelectBlock = new JCheckBox(Language.getString(
                "global.selectBlockInDrawing", "Select block in drawing"));
        fChbxSelectBlockPanel.add(fChbxSelectBlock);

        fParameterPanelContainer = new JPanel(new BorderLayout(0, 0));

        fParameterPanelContainer.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        
        // build left side
        JPanel leftSideOfSplitPane = new JPanel(new BorderLayout(0, 0));
        leftSideOfSplitPane.add(fBlockSelectionPanel, BorderLayout.NORTH);

        leftSideOfSplitPane.add(fChbxSelectBlockPanel, BorderLayout.CENTER);

        // put scrollable around left side
        JScrollPane leftScrollPane = new JScrollPane(leftSideOfSplitPane);
        leftScrollPane.setBorder(null);
        JPanel leftMotherPanel = new JPanel(new BorderLayout(0, 0));
        leftMotherPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        leftMotherPanel.add(leftScrollPane, BorderLayout.CENTER);

        // build right side
        JPanel rightMotherPanel = new JPanel(new BorderLayout(0, 0));
        rightMotherPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        rightMotherPanel.add(fParameterPanelContainer, BorderLayout.CENTER);

        fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                leftMotherPanel, rightMotherPanel);
        fSplitPane.setBorder(null);

        // Restyles the split pane divider to the raster background with one-pixel matte lines on
        // its left and right edges.
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) fSplitPane.getUI())
                .getDivider();
        divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1,
                RasterConstants.RASTER_GROUP_BACKGROUND));

        setLayout(new BorderLayout(0, 0));
        add(fSplitPane, BorderLayout.CENTER);
    }

    /**
     * A null selection shows an empty JPanel and leaves the drawing view alone. Otherwise the
     * cached editor is reused, or a new one is built from up to three parameters in a fixed order:
     * block, comment, simulation. Each is added only if non-null, so a block without a simulation
     * parameter gets a vector of two.
     */
    public void selectionGained(Block selectedBlock) {
        JPanel parameterTabbedPanel = null;

        if (selectedBlock == null) {
            parameterTabbedPanel = new JPanel();
        } else {
            parameterTabbedPanel = (DataInputPanel) fBlockParameterPanelDictionary
                    .get(selectedBlock);
            if (parameterTabbedPanel == null) {
                // no panel for this block yet: build one from its parameters
                Vector v = new Vector();
                BlockParameter blockParameter = selectedBlock.getParameter();
                if (blockParameter != null)
                    v.add(blockParameter);
                CommentParameter commentParameter = fLogoDrawing
                        .getCommentManager().getCommentParameter(selectedBlock);
                if (commentParameter != null)
                    v.add(commentParameter);

                SimulationParameter simulationParameter = selectedBlock
                        .getSimulationParameter();
                if (simulationParameter != null)
                    v.add(simulationParameter);

                parameterTabbedPanel = new ParameterTabbedPanel(selectedBlock,
                        v, false, fLogoDrawing);
                ((ParameterTabbedPanel) parameterTabbedPanel).setLabels();
                ((ParameterTabbedPanel) parameterTabbedPanel)
                        .loadFieldContents();
                // Caching here keeps the same editor, with its unsaved edits, for the next time
                // this block is selected.
                fBlockParameterPanelDictionary.put(selectedBlock,
                        (ParameterTabbedPanel) parameterTabbedPanel);

            }
            selectBlock(selectedBlock);
        }

        // The container always holds just the one editor for the current selection.
        fParameterPanelContainer.removeAll();
        fParameterPanelContainer.add(parameterTabbedPanel);

        // relayout after the shown panel was replaced
        validate();
        repaint();

    }

    /**
     * Does nothing unless the checkbox is ticked, and returns quietly if the block has no figure.
     * Clearing the selection first leaves this figure as the only one selected; checkDamage then
     * repaints the view.
     */
    private void selectBlock(Block block) {
        if (fChbxSelectBlock.isSelected()) {

            BlockFigure blockFigure = fLogoDrawing.getBlockFigure(block);
            if (blockFigure == null)
                return;

            fLogoDrawingView.scrollToFigure(blockFigure);
            fLogoDrawingView.clearSelection();
            fLogoDrawingView.addToSelection(blockFigure);
            fLogoDrawingView.checkDamage();

        }

    }

    /**
     * Blocks that were never shown have no editor and are ignored. A block whose editor has
     * changes is highlighted, and only checkFieldContents removes the highlight.
     */
    public void selectionLost(Block selectedBlock) throws PropertyVetoException {

        ParameterTabbedPanel tabbedPanel = (ParameterTabbedPanel) fBlockParameterPanelDictionary
                .get(selectedBlock);
        if (tabbedPanel == null)
            return;

        // highlight blocks whose contents have changed

        if (tabbedPanel.checkChanged()) {
            fBlockSelectionPanel.addHighlightedBlock(selectedBlock);
        }
    }

}
