/*
 * Lets the user pick a block from a dialog and then scrolls to and selects its figure.
 * prepareAction builds the BlockSelectionPanel and SplittedDlg once, keeps them in fields, and
 * refreshes the block list on each call. While the dialog is shown, this action listens to the
 * panel, so each selectionGained moves the view right away. The block chosen when show returns is
 * stored in fBlock, which doIt then uses.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * GOTO blocks
 */
public class GotoBlockAction extends LogoAction implements
		BlockSelectionPanel.BlockSelectionListener {
	protected BlockSelectionPanel blockSelectionPanel;
	protected SplittedDlg gotoBlockDialog;
	protected Block fBlock;

	public GotoBlockAction() {
		putValue(Action.NAME, "edit.gotoBlock");
		putValue("textKey", "edit.gotoBlock");

		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon(
				"Goto.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));

disabledContextVector = new Vector<Object>();
disabledContextVector.add("active_panel_controller_id_net_view");
disabledContextVector.add("active_panel_controller_id_info_window");
disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	public boolean prepareAction() {
		LogoDrawing d = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
		Vector blockVector = d.getWiringDiagram().getBlocks();

		// Created only on the first call. Later calls pass new blocks through setBlocks only, so
		// the panel keeps the drawing it was built with.
		if (gotoBlockDialog == null) {
			blockSelectionPanel = new BlockSelectionPanel(blockVector, d);
			gotoBlockDialog = SplittedDlg.create(
					(JFrame) ((LogoComfort) getOwner()).getWindow(),
					blockSelectionPanel, ControlPanel.OK_CANCEL_HELP);
		}

		// Refilled on every call with the current diagram's blocks, and the sort order and sort
		// button text are reset.
		blockSelectionPanel.setBlocks(blockVector);
		blockSelectionPanel.setDefaultSortOrder();
		blockSelectionPanel.setDefaultSortBtnText();
		gotoBlockDialog.requestFocus();
		blockSelectionPanel.requestFocus();
		blockSelectionPanel.setFocus();

		// The listener is attached only around show, so panel selections move the view only while
		// the dialog is open.
		blockSelectionPanel.addBlockSelectionListener(this);

		gotoBlockDialog.show();

		blockSelectionPanel.removeBlockSelectionListener(this);

		// prepareAction returns true whatever was chosen; doIt then works with whatever
		// getSelectedBlock returned.
		fBlock = blockSelectionPanel.getSelectedBlock();

		return true;
	}

	/**
	 * scrolls to the chosen block and selects it
	 */
	public boolean doIt() {
		LogoDrawingView view = getDrawingView();
		LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner())
				.drawing();
		BlockFigure blockFigure = ((LogoDrawing) ((LogoComfort) getOwner())
				.drawing()).getBlockFigure(fBlock);

		// When the block has no figure, doIt returns false and leaves the view and its selection
		// untouched.
		if (blockFigure == null)
			return false;

		// The view scrolls first, and the selection is then cleared so the block's figure ends up
		// as the only selected figure.
		view.scrollToFigure(blockFigure);
		view.clearSelection();
		view.addToSelection(blockFigure);
		view.checkDamage();

		return true;
	}

	/**
	 * Implementing BlockSelectionListener interface
	 */
	public void selectionGained(Block block) {
		LogoDrawingView view = getDrawingView();
		// The figure comes from the panel's current selection, not from the block argument.
		BlockFigure blockFigure = view.drawing()
				.getBlockFigure(blockSelectionPanel.getSelectedBlock());

		if (blockFigure == null)
			return;

		view.scrollToFigure(blockFigure);
		view.clearSelection();
		view.addToSelection(blockFigure);
		view.checkDamage();
	}

	/**
	 * Implementing BlockSelectionListener interface
	 */
	public void selectionLost(Block block) {

	}

	/**
	 * Overridden to return the view as LogoDrawingView
	 */
	public LogoDrawingView getDrawingView() {
		// Throws ClassCastException if the inherited view is not a LogoDrawingView.
		return (LogoDrawingView) super.getDrawingView();
	}

}
