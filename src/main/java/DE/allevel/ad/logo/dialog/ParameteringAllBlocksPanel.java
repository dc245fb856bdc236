/*
 * Lets the user edit the parameters of the blocks of a wiring diagram on one dialog page: a block
 * list on the left of a split pane and, on the right, the parameter tabs of whichever block is
 * selected in that list. The panel listens to the selection panel, builds each block's
 * ParameterTabbedPanel the first time the block is selected and caches it by block, so edits
 * survive switching between blocks. Leaving a block with pending edits highlights it in the list,
 * and checkFieldContents later validates and stores every cached panel and clears those
 * highlights. When the check box is ticked, selecting a block also selects its figure in the
 * drawing view and scrolls to it.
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

public class ParameteringAllBlocksPanel extends DataInputPanel
	implements BlockSelectionPanel.BlockSelectionListener {

	/**
	 * Blocks offered for editing, in wiring-diagram order minus the UDF mini block figures; handed
	 * to the selection panel in initComponents.
	 */
	protected Vector fBlocks;
	protected JSplitPane fSplitPane;
	protected BlockSelectionPanel fBlockSelectionPanel;
	protected JCheckBox fChbxSelectBlock;

	/**
	 * Maps each Block to its ParameterTabbedPanel and is filled lazily in selectionGained, so a
	 * block that was never selected has no entry and is neither checked nor stored.
	 */
	protected Dictionary fBlockParameterPanelDictionary;

	protected LogoDrawing fLogoDrawing;
	protected LogoDrawingView fLogoDrawingView;

	/**
	 * Right side of the split pane; selectionGained keeps it at one child, either the selected
	 * block's panel or an empty panel.
	 */
	protected JPanel fParameterPanelContainer;

	public ParameteringAllBlocksPanel(LogoDrawingView logoDrawingView) {
		fLogoDrawing = logoDrawingView.drawing();
		fLogoDrawingView = logoDrawingView;
		Vector blocks = fLogoDrawing.getWiringDiagram().getBlocks();
		Block block;

		// The list is built before initComponents because the selection panel is created from it
		// there.
		if (fBlocks == null) {
			fBlocks = new Vector();
			// skip blocks drawn as UDF mini block figures
			for (int i = 0; i < blocks.size(); i++) {
				block = (Block) blocks.get(i);
				if (!(logoDrawingView.drawing().getBlockFigure(block) instanceof EditUDFFigure.MiniBlockFigure)) {
					fBlocks.add(block);
				}
			}

		}
		initComponents();
	}

	/**
	 * Walks the cached panels in the dictionary's enumeration order. A changed panel that fails
	 * validation becomes the selected block and stops the walk with false; panels visited before
	 * it have already been stored. Every other panel, changed or not, is stored and its block's
	 * highlight removed.
	 */
	public boolean checkFieldContents() {
		ParameterTabbedPanel ptp;
		Enumeration e = fBlockParameterPanelDictionary.elements();

		while (e.hasMoreElements()) {
			ptp = (ParameterTabbedPanel) e.nextElement();
			if (ptp.checkChanged()) {
				if (!ptp.checkFieldContents()) {
					fBlockSelectionPanel.setSelectedBlock(ptp.getBlock());
					return false;
				}
			}
			ptp.storeFieldContents();
			fBlockSelectionPanel.removeHighlightedBlock(ptp.getBlock());
		}
		return true;
	}

	public BlockSelectionPanel getBlockSelectionPanel() {
		return fBlockSelectionPanel;
	}

	/**
	 * 32 raster units wide, about the 12-unit left and 19-unit right mother panels plus the
	 * divider, and 19 units high like both of them.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(RasterConstants.RASTER_SIZE * 32,
				19 * RasterConstants.RASTER_SIZE);
	}

	public String getTitle() {
		return Language.getString("dialog.parameteringAllBlocks.title",
				"Parametering all blocks");
	}

	private void initComponents() {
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
		fChbxSelectBlock.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 8,
				RasterConstants.JCHECK_BOX_HEIGHT));

		fChbxSelectBlockPanel.add(fChbxSelectBlock);

		fParameterPanelContainer = new JPanel(new BorderLayout(0, 0));
		fParameterPanelContainer
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		JPanel leftSideOfSplitPane = new JPanel(new BorderLayout(0, 0));
		leftSideOfSplitPane.add(fBlockSelectionPanel, BorderLayout.NORTH);
		leftSideOfSplitPane.add(fChbxSelectBlockPanel, BorderLayout.CENTER);

		JScrollPane leftScrollPane = new JScrollPane(leftSideOfSplitPane);
		leftScrollPane.setBorder(null);

		JPanel leftMotherPanel = new JPanel(new BorderLayout(0, 0));
		leftMotherPanel
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		leftMotherPanel.add(leftScrollPane, BorderLayout.CENTER);
		leftMotherPanel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 12,
				RasterConstants.RASTER_SIZE * 19));
		JPanel rightMotherPanel = new JPanel(new BorderLayout(0, 0));
		rightMotherPanel
				.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		rightMotherPanel.add(fParameterPanelContainer, BorderLayout.CENTER);
		rightMotherPanel.setPreferredSize(new Dimension(
				RasterConstants.RASTER_SIZE * 19,
				RasterConstants.RASTER_SIZE * 19));

		fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftMotherPanel, rightMotherPanel);

		fSplitPane.setBorder(null);
		// The divider starts at 13 raster units, one unit right of the left panel's 12-unit
		// preferred width.
		fSplitPane.setDividerLocation(RasterConstants.RASTER_SIZE * 13);

		// Recolours the divider and gives it one-pixel matte lines on its left and right edges;
		// the cast requires the split pane's UI to be a BasicSplitPaneUI.
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) fSplitPane.getUI())
				.getDivider();
		divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1,
				RasterConstants.RASTER_GROUP_BACKGROUND));

		setLayout(new BorderLayout(0, 0));
		add(fSplitPane, BorderLayout.CENTER);
	}

	/**
	 * A null block shows an empty panel. Otherwise the cached panel is reused, or a new one is
	 * built from whichever of the block, comment and simulation parameters are non-null, in that
	 * order.
	 */
	public void selectionGained(Block selectedBlock) {
		JPanel parameterTabbedPanel = null;
		if (selectedBlock == null) {
			parameterTabbedPanel = new JPanel();
		} else {
			parameterTabbedPanel = (DataInputPanel) fBlockParameterPanelDictionary
					.get(selectedBlock);

			if (parameterTabbedPanel == null) {
				// Add all parametertabs to the Vector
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

				// Labels and model values are loaded once here; later selections reuse this
				// instance together with whatever the user has typed into it.
				parameterTabbedPanel = new ParameterTabbedPanel(selectedBlock,
						v, false, fLogoDrawing);
				((ParameterTabbedPanel) parameterTabbedPanel).setLabels();
				((ParameterTabbedPanel) parameterTabbedPanel)
						.loadFieldContents();
				fBlockParameterPanelDictionary.put(selectedBlock,
						(ParameterTabbedPanel) parameterTabbedPanel);
			}
			// Selection in the drawing is attempted only for a real block, never in the null case.
			selectBlock(selectedBlock);
		}

		// removeAll before add keeps the container to one child; validate and repaint then lay out
		// and draw the swapped panel.
		fParameterPanelContainer.removeAll();

		fParameterPanelContainer.add(parameterTabbedPanel);

		validate();
		repaint();
	}

	/**
	 * Acts only when the check box is ticked, and ignores blocks without a figure. Otherwise it
	 * scrolls the view to the figure, makes it the sole selection and calls checkDamage to redraw.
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
	 * Blocks that were never opened have no panel and are skipped. A panel with pending changes
	 * marks its block as highlighted in the list until checkFieldContents stores it.
	 */
	public void selectionLost(Block selectedBlock) throws PropertyVetoException {
		ParameterTabbedPanel tabbedPanel = (ParameterTabbedPanel) fBlockParameterPanelDictionary
				.get(selectedBlock);
		if (tabbedPanel == null)
			return;
		if (tabbedPanel.checkChanged())
			fBlockSelectionPanel.addHighlightedBlock(selectedBlock);
	}
}
