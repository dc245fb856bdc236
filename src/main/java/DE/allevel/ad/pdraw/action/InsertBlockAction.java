/*
 * Inserts a block figure into the drawing as an undoable step, after a validation pass in
 * prepareAction. prepareAction snaps the figure to the grid. For UDF blocks it then checks the
 * limit on UDF types, the block's own resources and those of its children, and, in the UDF editor,
 * that the block does not contain itself. If any check fails, an error dialog is shown and false
 * is returned. If all pass, the UDF child block numbers are updated. doIt then adds the figure to
 * the drawing, and undoIt removes it again.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.util.Collection;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Insert a block into the drawing.
 */
public class InsertBlockAction extends UndoableAction {

	/**
	 * Set through setBlockFigure; prepareAction, doIt and undoIt all work on it.
	 */
	public Figure insertedFigure;
	
	public InsertBlockAction() {
		super();
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.creation", "Creation"));		
	}
	

	public boolean doIt() {
		Drawing drw = ((LogoComfort) getOwner()).view().drawing();
		insertedFigure.getConstraint().insert(drw);
		super.doIt();
		
        // The clip plays only while Global.fun is set and does not change the result.
        if (Global.fun) {
            // easter egg: sound when a block is inserted
            SoundProxy.getInstance().getClip("TransferOk.au").play();
        }
        
		return true;
	}
	
	/**
	 * The snap happens before any check, so the figure is moved even when validation later returns
	 * false.
	 */
	public boolean prepareAction() {
		LogoDrawingView view = ((LogoComfort) getOwner()).view();
		// snap the new figure to the grid
		insertedFigure.getConstraint().doMove(view.getSnapVector(insertedFigure));		

		//check UDFBlock's resources type firstly
		if(insertedFigure instanceof UDFBlockFigure)
		{
			final UDFBlock udfBlock = (UDFBlock)((UDFBlockFigure)insertedFigure).getBlock();
			
			// The loop below sets the flag as soon as any used GUID manager compares with the new
			// block's manager to a result other than 2. In that case the type-limit check is
			// skipped. An empty collection leaves the flag false, so the check runs.
			final Collection<GuidVersionMgr> usedUDFGuids = view.drawing().getWiringDiagram().getUsedUDFGuids();
			boolean bEffectUDFSameKind = false;
			for (GuidVersionMgr udfGuidVersionMgr: usedUDFGuids)
			{
				if(udfGuidVersionMgr.compareTo(udfBlock.getGuidManager())!= 2)
				{
					bEffectUDFSameKind = true;
					break;
				}
			}
						
			if(!bEffectUDFSameKind)
			{
				int[] resources = view.drawing().getWiringDiagram().getFreeResources();
				// Slot 24 of the free resources must be at least 1. The error text shows the
				// hardware maximum from the same slot of getMaxResources.
				if(resources[24] <1)
				{
					
					String udfBlockName = ((UDFBlock)((UDFBlockFigure)insertedFigure).getBlock()).getIdentifier();
					int udfBlockMaxNum = view.drawing().getWiringDiagram().getHardware().getMaxResources()[24];
					String[] errParamter = {String.valueOf(udfBlockMaxNum),udfBlockName};
					LogoError lerr = new LogoError(getOwner().getWindow(),
							"msg.insertUDFTypeOver", "Failed to insert: the number of UDF types would exceed " + udfBlockMaxNum + " in the current program after insertion " + "[" + udfBlockName + "].",
							errParamter, JOptionPane.ERROR_MESSAGE, LogoError.OK);
					lerr.display();
					return false;
				}
			}
						
			// Both the block's own resources and its children's resources must be available.
			// Otherwise the else branch reports insufficient resources.
			if(udfBlock.isResourceAvailable(view.drawing().getWiringDiagram())
				&& udfBlock.isResourceAvailable4Children(view.drawing().getWiringDiagram()))
			{
				//UDF编辑时，原地自调用禁止
				if(view instanceof LogoDrawingViewUDF)
				{
					// In the UDF editing view the diagram is cast to WiringDiagramUDF to get the
					// UDF being edited, and inserting that UDF into itself is refused.
					UDFBlock editUDF = ((WiringDiagramUDF)view.drawing().getWiringDiagram()).getUDFBlock();
					if(editUDF.isUDFSelf(((UDFBlockFigure)insertedFigure).getBlock()))
					{
						String udfBlockName = ((UDFBlock)((UDFBlockFigure)insertedFigure).getBlock()).getIdentifier();
						String[] errParamter = {udfBlockName};
						LogoError lerr = new LogoError(getOwner().getWindow(),
								"msg.insertUDFSelf", "Failed to insert: " + udfBlockName + " or its child is already in the current program.",
								errParamter, JOptionPane.ERROR_MESSAGE, LogoError.OK);
						lerr.display();
						return false;
					}
					
				}
				// 更新其相关的UDF块实例个数和次序号
				udfBlock.handleChildBlockNumbers(view.drawing().getWiringDiagram(), true);
			}
			else
			{
				
				String udfBlockName = ((UDFBlock)((UDFBlockFigure)insertedFigure).getBlock()).getIdentifier();
				String[] errParamter = {udfBlockName};
				LogoError lerr = new LogoError(getOwner().getWindow(),
						"msg.noresourcesudf", "Insufficient resources for UDFBlock: " + udfBlockName,
						errParamter, JOptionPane.ERROR_MESSAGE, LogoError.OK);
				lerr.display();
				return false;
			}
		}
		
		return true;		
	}

	public void setBlockFigure(Figure figure) {
		insertedFigure = figure;
	}

	public String toString()
	{
		return super.toString() + ": " + insertedFigure;
	}

	
	/**
	 * Only deletes the figure. The child block numbers updated in prepareAction are not changed
	 * here.
	 */
	public void undoIt() {
		DrawingView view = ((LogoComfort) getOwner()).view();
		view.clearSelection();
		insertedFigure.getConstraint().delete();
		view.checkDamage();
	}

}
