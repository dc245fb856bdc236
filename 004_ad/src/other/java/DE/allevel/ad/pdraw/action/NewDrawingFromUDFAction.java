/*
 * Expands a selected UDF block for editing. prepareAction picks the block from a single selected
 * UDFBlockFigure, taking either the block registered in UDFFactory or a deep copy of the selected
 * one. When the factory reports state 0 for the block's guid, doIt opens the stored UDF file.
 * Otherwise it asks for the password if one is set, opens a new UDF editor and rebuilds the block
 * there with inner blocks, new input and output blocks, rewired links, renumbered nested UDF
 * blocks and a fresh layout. The new editor's undo buffer is cleared last.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LayoutProducerUDF;
import DE.allevel.ad.udf.LogoComfortUDF;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFEditorInfo;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NewDrawingFromUDFAction extends LogoAction {

	private static final long serialVersionUID = 7861848384971259229L;
	/**
	 * Set by prepareAction and read by doIt; null means the selection did not yield a block, and
	 * doIt then returns false.
	 */
	private UDFBlock udfBlock = null;

	public NewDrawingFromUDFAction() {
		putValue(Action.NAME, "create udf from udf block");
		putValue("textKey", "pdraw.standard.loadToFigure");
		putValue(AbstractAction.SMALL_ICON, Global.getIcon("CreateUDF.gif"));
		putValue("ShortDescription", Language.getStringNoTilde("pdraw.standard.loadToFigure", "Expand UDF"));
		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);

	}

	@Override
	public boolean doIt() {

		// This test comes before the null check, but the udfBlock != null guard keeps it from
		// failing on a null block.
		if (udfBlock != null && UDFFactory.instance().getUDFBlockState(udfBlock.getGuid()) == 0) {
			Application.getInstance().loadDocument(new File(UDFFactory.instance().getUDFFilePath(udfBlock.getGuid())), false);
			return true;
		}

		if (udfBlock == null) {
			return false;
		}

		// An empty password skips the prompt; a refused password ends the action with false before
		// any editor is created.
		if (!Util.isEmptyString(udfBlock.getPassword()) && !verifyPassword(udfBlock.getIdentifier(), udfBlock.getPassword())) {
			return false;
		}
		/* Open a new UDF editor, copy the UDF's inner blocks into it, create an
		 * input/output block for each deputy, move the deputies' connections
		 * onto these blocks and lay out the result.
		 */
		View view = Application.getInstance().createView(new UDFEditorInfo().getEditorClassName(), false);
		Application.getInstance().addDocument(view);

		LogoDrawingUDF macroDrawing = (LogoDrawingUDF) ((LogoDrawingView) view).drawing();
		LogoComfortUDF editor = (LogoComfortUDF) view.getEditor();

		WiringDiagramUDF wd = (WiringDiagramUDF) macroDrawing.getWiringDiagram();
		//add inner block too.
		for (int i = 0; i < udfBlock.getBlocks().size(); i++) {
			wd.insert((Block) udfBlock.getBlocks().get(i));
		}

		// The loop stops at getInConnectorCount() - 1, so 4 in-connectors give input blocks for
		// deputies 0 to 2 only. Signal type 0 gives a digital InputBlock and type 1 an
		// AnalogInputBlock; only these two types are handled.
		for (int i = 0; i < udfBlock.getInConnectorCount() - 1; i++) {
			int signalType = udfBlock.getInputDeputy(i).getOutConnector(0).getSignalType();
			Block block = null;
			if (signalType == 0) {
				block = new InputBlock(wd);
			} else if (signalType == 1) {
				block = new AnalogInputBlock(wd);
			}
			block.setUserDefinedName(udfBlock.getInputDeputy(i).getUserDefinedName());
			// The block goes into the in-connector list at index i, matching the deputy index that
			// the rewiring loop below relies on.
			wd.getInConnectorBlocks().add(block);
			wd.insert(block);
		}
		// Unlike the inputs, every out-connector gets a block; type 0 gives an OutputBlock and any
		// other type an AnalogOutputBlock.
		for (int i = 0; i < udfBlock.getOutConnectorCount(); i++) {
			int signalType = udfBlock.getOutputDeputy(i).getInConnector(0).getSignalType();
			Block block = null;
			if (signalType == 0) {
				block = new OutputBlock(wd);
			} else
			{
				block = new AnalogOutputBlock(wd);
			}
			block.setUserDefinedName(udfBlock.getOutputDeputy(i).getUserDefinedName());
			wd.getOutConnectorBlocks().add(block);
			wd.insert(block);
		}

		UDFBlock newUdfBlock = wd.getUDFBlock();
		newUdfBlock.setIdentifier(udfBlock.getIdentifier());
		newUdfBlock.setUDFBlockParameter((UDFBlockParameter) udfBlock.getParameter());
		
		// The new UDFBlock's connectors are built from the block lists filled above, so this call
		// must follow both loops.
		newUdfBlock.initInConnectors4EditMode(wd.getInConnectorBlocks());
		newUdfBlock.initOutConnectors4EditMode(wd.getOutConnectorBlocks());
		
		newUdfBlock.setPassword(udfBlock.getPassword());
		newUdfBlock.setEncryptedPassword(udfBlock.getEncryptedPassword());

		for (int i = 0; i < udfBlock.getInConnectorCount() - 1; i++) {
			// Each inner block linked from deputy i's output is connected to the new input block's
			// output connector. The links are then removed from both sides, so no inner block
			// still points to the deputy.
			InBlockConnectorEnumeration bclist = udfBlock.getInputDeputy(i).getOutConnector(0).getLinkedConnectors();
			OutBlockConnector obc = ((Block) wd.getInConnectorBlocks().get(i)).getOutConnector(0);
			while (bclist.hasMoreElements()) {
				InBlockConnector in = (InBlockConnector) bclist.nextElement();
				obc.connect(in);
			}
			InBlockConnectorEnumeration connectors = udfBlock.getInputDeputy(i).getOutConnector(0).getLinkedConnectors();
			while (connectors.hasMoreElements()) {
				InBlockConnector c = connectors.nextElement();
				c.disconnect(udfBlock.getInputDeputy(i).getOutConnector(0));
			}
			// Clears whatever the deputy's own connector still holds after the per-link
			// disconnects.
			udfBlock.getInputDeputy(i).getOutConnector(0).disconnectAll();
		}
		for (int i = 0; i < udfBlock.getOutConnectorCount(); i++) {
			// Mirror of the input loop: every source that fed output deputy i now feeds the new
			// output block's in-connector.
			OutBlockConnectorEnumeration bclist = udfBlock.getOutputDeputy(i).getInConnector(0).getLinkedConnectors();
			InBlockConnector obc = ((Block) wd.getOutConnectorBlocks().get(i)).getInConnector(0);
			while (bclist.hasMoreElements()) {
				OutBlockConnector out = (OutBlockConnector) bclist.nextElement();
				obc.connect(out);
			}
			//disconnect the in connector from out deputy
			udfBlock.getOutputDeputy(i).getInConnector(0).disconnectAll();
		}

		for (int i = 0; i < wd.getBlocks().size(); i++) {
			Block blk = (Block) wd.getBlocks().get(i);
			// Nested UDF blocks numbered above the hardware limit are shifted down by that limit;
			// with a limit of 64, number 70 becomes 6, while number 64 is left unchanged.
			if (blk instanceof UDFBlock && blk.getNumber() > wd.getHardware().getMaxResource(25))
				blk.changeNumber(blk.getNumber() - wd.getHardware().getMaxResource(25));
		}

		LayoutProducerUDF layoutProducer = new LayoutProducerUDF((DrawingView) view, wd.getBlocks());
		layoutProducer.layout();

		// Cleared last, after the layout, so the new editor starts with an empty undo history.
		editor.getActionManager().deleteUndoBuffer();
		return true;
	}

	/**
	 * Returns true only when the dialog's control panel reports result 1; the path argument is the
	 * block identifier passed from doIt.
	 */
	private boolean verifyPassword(String path, String password) {
		LogoComfortUDF.UDFPasswordPanel panel = new LogoComfortUDF.UDFPasswordPanel(path, password);
		SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
		dlg.setTitle(Language.getString("dialog.info.udf.password.confirm.title", "UDF password"));
		dlg.show();
		if (dlg.getControlPanel().getResult() == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean prepareAction() {

		super.prepareAction();
		// Reset on each preparation so that a block from an earlier selection is never reused.
		udfBlock = null;
		LogoDrawingView currentView = (LogoDrawingView) ((LogoComfort) getOwner()).view();
		Vector vector = currentView.selection();

		// Only a single selected UDF block figure qualifies; the method still returns true when
		// the branches below leave udfBlock null, and doIt then returns false.
		if (vector.size() == 1 && vector.get(0) instanceof UDFBlockFigure) {
			UDFBlock srcUDFBlock = (UDFBlock) ((UDFBlockFigure) vector.get(0)).getBlock();
			//3 cases.
			if (srcUDFBlock.getSourceLocateFlag() != 0
					&& (srcUDFBlock.getSourceLocateFlag() == 0 || UDFFactory.instance().getUDFBlockState(srcUDFBlock.getGuid()) == 0)) {
				if (srcUDFBlock.getState() == 0) {
					udfBlock = UDFFactory.instance().getUDFBlock(currentView.drawing().getWiringDiagram(), srcUDFBlock.getGuid());
				}
			} else {
				udfBlock = (UDFBlock) srcUDFBlock.deepCopy();
			}
			return true;
		}
		return false;
	}
}
