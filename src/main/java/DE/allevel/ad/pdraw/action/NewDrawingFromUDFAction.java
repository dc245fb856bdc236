/*
 * Expands a selected UDF block into its own editable drawing. prepareAction reads the single
 * selected UDFBlockFigure and stores a block in udfBlock. It stores either a deepCopy of the
 * source or a block loaded from UDFFactory by GUID. doIt needs that field, so prepareAction must
 * run first. doIt either opens the block's UDF file or builds a new UDF editor view: it copies the
 * inner blocks, adds input and output blocks for the connectors, moves the deputies' links onto
 * them, renumbers nested UDF blocks and lays the diagram out.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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

public class NewDrawingFromUDFAction extends LogoAction {
	private static final long serialVersionUID = 7861848384971259229L;

	/**
	 * Set only by prepareAction. It stays null unless exactly one UDF figure is selected and that
	 * block's file-state checks lead to one of its two assignments.
	 */
	private UDFBlock udfBlock = null;
	
	public NewDrawingFromUDFAction() {
		putValue("Name", "create udf from udf block");
		putValue("textKey", "pdraw.standard.loadToFigure");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("CreateUDF.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
		putValue("ShortDescription", Language.getStringNoTilde("pdraw.standard.loadToFigure", "Expand UDF"));
		
		// Adds the simulation and online-test tool classes to the inherited disabledContextVector.
		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {
		
		// When UDFFactory reports state 0 for the block's GUID, the existing UDF file is opened as
		// a document and no new drawing is built.
		if (udfBlock != null
				&& UDFFactory.instance().getUDFBlockState(udfBlock.getGuid()) == 0) {
			Application.getInstance().loadDocument(
					new File(UDFFactory.instance().getUDFFilePath(udfBlock.getGuid())), false);
			
			return true;
		} 
		else {
			// The first condition already stops on null, so this check only guards the
			// construction below, which reads udfBlock throughout.
			if (udfBlock == null) {
				return false;
			}
			// Only a block with a non-empty password prompts, and a failed verification returns
			// before any view is created.
			if (!Util.isEmptyString(udfBlock.getPassword())) {
				if (!verifyPassword(udfBlock.getIdentifier(), udfBlock.getPassword())){
					return false;					
				}
			}
		}

		// The view is added before its drawing is read. The casts rely on the UDF editor class
		// producing a LogoDrawingView that holds a LogoDrawingUDF and a LogoComfortUDF editor.
		View view = Application.getInstance().createView(
				new UDFEditorInfo().getEditorClassName(), false);
		Application.getInstance().addDocument(view);
		LogoDrawingUDF macroDrawing = (LogoDrawingUDF)((LogoDrawingView) view).drawing();
		LogoComfortUDF editor = (LogoComfortUDF)view.getEditor();

		WiringDiagramUDF wd = (WiringDiagramUDF) macroDrawing.getWiringDiagram();
		for (int i = 0; i < udfBlock.getBlocks().size(); i++) {
			wd.insert(udfBlock.getBlocks().get(i));
		}

		// insert block connectors
		for (int i = 0; i < (udfBlock.getInConnectorCount() - 1); i++) {
			// Runs getInConnectorCount() - 1 times, so a count of 4 creates blocks for deputies 0
			// to 2 only. Signal type 0 gives a digital InputBlock and 1 an AnalogInputBlock.
			int signalType = udfBlock.getInputDeputy(i).getOutConnector(0).getSignalType();

			Block block = null;

			if (signalType == 0) {
				block = new InputBlock(wd);
			} else if (signalType == 1) {
				block = new AnalogInputBlock(wd);
			}

			block.setUserDefinedName(udfBlock.getInputDeputy(i)
					.getUserDefinedName());
			// Blocks are added in deputy order, so index i in getInConnectorBlocks matches input
			// deputy i in the connection loop below.
			wd.getInConnectorBlocks().add(block);
			wd.insert(block);
		}

		// Covers every output connector, with no minus one. Signal type 0 gives an OutputBlock,
		// and any other value an AnalogOutputBlock.
		for (int i = 0; i < udfBlock.getOutConnectorCount(); i++) {
			int signalType = udfBlock.getOutputDeputy(i).getInConnector(0)
					.getSignalType();

			Block block = null;

			if (signalType == 0) {
				block = new OutputBlock(wd);
			} else {
				block = new AnalogOutputBlock(wd);
			}

			block.setUserDefinedName(udfBlock.getOutputDeputy(i)
					.getUserDefinedName());
			wd.getOutConnectorBlocks().add(block);
			wd.insert(block);
		}

		// Needs the connector blocks inserted above, because the diagram's own UDF block builds
		// its edit-mode connectors from those lists and copies identifier, parameters and both
		// passwords from the source.
		UDFBlock newUdfBlock = wd.getUDFBlock();
		newUdfBlock.setIdentifier(udfBlock.getIdentifier());
		newUdfBlock.setUDFBlockParameter((UDFBlockParameter) udfBlock
				.getParameter());
		newUdfBlock.initInConnectors4EditMode(wd.getInConnectorBlocks());
		newUdfBlock.initOutConnectors4EditMode(wd.getOutConnectorBlocks());
		newUdfBlock.setPassword(udfBlock.getPassword());
		newUdfBlock.setEncryptedPassword(udfBlock.getEncryptedPassword());

		// set connections
		for (int i = 0; i < udfBlock.getInConnectorCount() - 1; i++) {
			// Each inner input linked to the deputy's first out connector is connected to the new
			// input block. The links are re-enumerated afterwards to detach them from the deputy,
			// which leaves the inner blocks wired only to the new block.
			InBlockConnectorEnumeration bclist = udfBlock.getInputDeputy(i)
					.getOutConnector(0).getLinkedConnectors();
			OutBlockConnector obc = wd.getInConnectorBlocks().get(i)
					.getOutConnector(0);
			while (bclist.hasMoreElements()) {
				InBlockConnector in = bclist.nextElement();
				obc.connect(in);
			}

			// detach the linked connectors from the input deputy
			InBlockConnectorEnumeration connectors = udfBlock.getInputDeputy(i)
					.getOutConnector(0).getLinkedConnectors();
			while (connectors.hasMoreElements()) {
				connectors.nextElement().disconnect(
						udfBlock.getInputDeputy(i).getOutConnector(0));
			}

			// remove the Connectors
			udfBlock.getInputDeputy(i).getOutConnector(0).disconnectAll();
		}

		for (int i = 0; i < udfBlock.getOutConnectorCount(); i++) {
			// Each inner output feeding the output deputy is connected to the matching new output
			// block, and then the deputy's connector is cleared.
			OutBlockConnectorEnumeration bclist = udfBlock.getOutputDeputy(i)
					.getInConnector(0).getLinkedConnectors();
			InBlockConnector obc = wd.getOutConnectorBlocks().get(i)
					.getInConnector(0);

			while (bclist.hasMoreElements()) {
				OutBlockConnector out = bclist.nextElement();
				obc.connect(out);
			}
			// remove the Connectors
			udfBlock.getOutputDeputy(i).getInConnector(0).disconnectAll();
		}

		// the block number should be adjusted
		for (int i = 0; i < wd.getBlocks().size(); i++) {
			Block blk = (Block) wd.getBlocks().get(i);
			if (blk instanceof UDFBlock) {
				// Nested UDF blocks numbered above the hardware's getMaxResource(25) are shifted
				// down by that amount. With a maximum of 64, block 70 becomes 6, while block 64
				// stays unchanged.
				if (blk.getNumber() > wd.getHardware()
						.getMaxResource(25)) {
					blk.changeNumber(blk.getNumber()
							- wd.getHardware().getMaxResource(
									25));
				}
			}
		}

		// Layout runs after all blocks and connections exist.
		LayoutProducerUDF layoutProducer = new LayoutProducerUDF(
				(DrawingView) view, wd.getBlocks());
		layoutProducer.layout();

		// clear the undo history of the new editor
		editor.getActionManager().deleteUndoBuffer();
		
		// Hardware is set only when the block names a non-empty real hardware type. Any exception
		// is printed, and the drawing is still kept and true returned.
		try {
			String hwString = udfBlock.getRealHWType();
			
			if(!Util.isEmptyString(hwString)) {
				Hardware hw = LogoHardwareFactory.getInstance().createInstance(hwString);
			
				editor.setHardware(hw);
			}
		} catch(Exception e) {
			System.out.println("Fail to retrieve hardware type...");
		}
		
		return true;
	}

	/**
	 * Returns false only on LogoPasswordException. The block identifier is passed as the path
	 * together with the dialog's title and content keys.
	 */
	private boolean verifyPassword(String path, String password) {
		String titleKey = "dialog.info.udf.password.confirm.title";
		String infoKey = "dialog.info.udf.password.confirm.content";
		try {
			SecurityUtil.verify82Password(titleKey, infoKey, path, password, false);
			
			return true;
		} catch (LogoPasswordException exp) {
			return false;
		}
	}

	/**
	 * Clears udfBlock on every call. It returns true for any single UDFBlockFigure selection, even
	 * if udfBlock stays null, and in that case doIt returns false.
	 */
	public boolean prepareAction() {
		super.prepareAction();
		udfBlock = null;
		LogoDrawingView currentView = ((LogoComfort) getOwner()).view();

		Vector vector = currentView.selection();

		if (vector.size() == 1 && vector.get(0) instanceof UDFBlockFigure) {
			UDFBlock srcUDFBlock = (UDFBlock) ((UDFBlockFigure) vector.get(0))
					.getBlock();

			// a UDF block that is not in any UDF file
			// or whose UDF file is not in sync
			if (srcUDFBlock.getSourceLocateFlag() == 0
					|| (srcUDFBlock.getSourceLocateFlag() != 0 &&
							UDFFactory.instance().getUDFBlockState(srcUDFBlock.getGuid()) != 0)) {
				// Uses the copy from deepCopy, so the rewiring in doIt does not act on srcUDFBlock
				// in the current drawing.
				udfBlock = (UDFBlock) srcUDFBlock.deepCopy();
			} 
			else {
				// The file is located and in sync here, and the block is fetched from the factory
				// only when the source block's own state is 0.
				if (srcUDFBlock.getState() == 0) {
					udfBlock = UDFFactory.instance().getUDFBlock(
							currentView.drawing().getWiringDiagram(), srcUDFBlock.getGuid());
				}
			}

			return true;
		} 
		else {
			return false;
		}
	}
}
