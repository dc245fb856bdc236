/*
 * Inserts a block figure into the drawing as an undoable step. setBlockFigure must supply the
 * figure first. prepareAction snaps the figure into position and, for UDF blocks, checks the type
 * limit, resources and self-inclusion. If a check fails, it shows an error and returns false to
 * cancel. doIt passes the figure to the VM mapping info and inserts it through its constraint, and
 * undoIt deletes it through the same constraint.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.WiringDiagramUDF;

public class InsertBlockAction extends UndoableAction {
    /**
     * Public, and also set by setBlockFigure. Each method dereferences it, so it must be set
     * before the action runs.
     */
    public Figure insertedFigure;

    public InsertBlockAction() {
        super();
        putValue(
            "ShortDescription",
            Language.getStringNoTilde("pdraw.standard.creation", "Creation"));
    }

    public boolean doIt() {
        // The figure is inserted into the owner's view drawing; the mapping info comes from the
        // wiring diagram of the owner's drawing.
        Drawing drawing = ((LogoComfort) getOwner()).view().drawing();
        BlockVMMappingInfo blockVMMappingInfo =
            ((LogoDrawing) ((LogoComfort) getOwner()).drawing())
                .getWiringDiagram()
                .getBlockVMMappingInfo();

        // The mapping info receives the figure through redoInsertVmInfos before the constraint
        // puts the figure into the drawing.
        blockVMMappingInfo.redoInsertVmInfos(insertedFigure);

        insertedFigure.getConstraint().insert(drawing);
        super.doIt();

        // The sound clip plays only when Global.fun is set.
        if (Global.fun) {
            SoundProxy.getInstance().getClip("TransferOk.au").play();
        }
        return true;
    }

    public boolean prepareAction() {
        LogoDrawingView view = ((LogoComfort) getOwner()).view();
        // Moves the figure by the snap vector the view computes for it, before any UDF check runs.
        insertedFigure.getConstraint().doMove(
            view.getSnapVector(insertedFigure));

        if (insertedFigure instanceof UDFBlockFigure) {
            UDFBlock block =
                (UDFBlock) ((UDFBlockFigure) insertedFigure).getBlock();
            int compareFlag;
            boolean existFlag = false;
            // The UDF type counts as already used when any used GUID compares against this block's
            // GUID manager with a result other than 2. Only a type not yet used needs a free type
            // slot.
            for (GuidVersionMgr usedGuid : view
                .drawing()
                .getWiringDiagram()
                .getUsedUDFGuids()) {
                compareFlag = usedGuid.compareTo(block.getGuidManager());
                if (compareFlag != 2) {
                    existFlag = true;
                    break;
                }
            }

            // A new type needs at least one free slot at the index noted below. With none left,
            // the block is deleted from the wiring diagram and its number slot is reset through
            // hanleUDFBlockNumberDelete. The error then names the hardware maximum and the block
            // identifier.
            if (!existFlag) {
                int[] freeResources =
                    view.drawing().getWiringDiagram().getFreeResources();
                // index 24: UDF types
                if (freeResources[24] < 1) {
                    UDFBlock udfBlock =
                        (UDFBlock) ((UDFBlockFigure) insertedFigure).getBlock();
                    String identifier = udfBlock.getIdentifier();
                    int maxTypeNum = view.drawing().getWiringDiagram()
                            .getHardware().getMaxResources()[24];

                    view.drawing().getWiringDiagram().deleteBlock(udfBlock);
                    hanleUDFBlockNumberDelete(udfBlock, 0);

                    String[] params = new String[] {
                            String.valueOf(maxTypeNum), identifier };
                    LogoError error = new LogoError(
                            getOwner().getWindow(),
                            "msg.insertUDFTypeOver",
                            "Failed to insert: the number of UDF types would "
                                    + "exceed "
                                    + maxTypeNum
                                    + " in the current program after insertion [" //$NON-NLS-1$
                                    + identifier + "].", //$NON-NLS-1$
                            params, 0, 0);
                    error.display();
                    return false;
                }
            }

            // Both the block's own resources and those of its children must be available;
            // otherwise an error naming the identifier is shown and false is returned.
            if (block.isResourceAvailable(view.drawing().getWiringDiagram())
                    && block.isResourceAvailable4Children(view.drawing()
                            .getWiringDiagram())) {

                // The self check applies only when the view is a UDF editing view. A block for
                // which isUDFSelf holds against the UDF being edited is refused.
                if (view instanceof LogoDrawingViewUDF) { // show warning if
					// self conduction
                    UDFBlock editUDF =
                        ((WiringDiagramUDF) view
                            .drawing()
                            .getWiringDiagram()).getUDFBlock();
                    if (editUDF.isUDFSelf(((UDFBlockFigure) insertedFigure).getBlock())) {
                        String identifier =
                            ((UDFBlock) ((UDFBlockFigure) insertedFigure)
                                .getBlock()).getIdentifier();

                        String[] params = new String[] { identifier };
                        LogoError error =
                            new LogoError(
                                getOwner().getWindow(),
                                "msg.insertUDFSelf", //$NON-NLS-1$
                                "Failed to insert: "
                                    + identifier
                                    + "or its child is already in the current program.", //$NON-NLS-1$
                                params,
                                0, 0);
                        error.display();
                        return false;
                    }
                }

                // Child block numbers are handled only on this success path; every path returning
                // false skips it.
                block.handleChildBlockNumbers(
                    view.drawing().getWiringDiagram(),
                    true);
                return true;
            } else {
                String identifier =
                    ((UDFBlock) ((UDFBlockFigure) insertedFigure).getBlock())
                        .getIdentifier();
                String[] params = new String[] { identifier };
                LogoError error =
                    new LogoError(
                        getOwner().getWindow(),
                        "msg.noresourcesudf",
                        "Insufficient resources for UDFBlock: " + identifier,
                        params,
                        0,
                        0);
                error.display();

                return false;
            }
        }
        return true;
    }

    /**
     * Writes newStatus into the number resource array of the block's number type at index
     * blockNumber - 1. A negative number type does nothing, and a block number of zero or less, or
     * beyond the array length, is ignored. For example, number 3 in an array of length 10 sets
     * index 2.
     */
    private void hanleUDFBlockNumberDelete(UDFBlock block, int newStatus) {
        int numberType = block.getNumberType();
        int blockNumber = block.getNumber();

        if (numberType > -1) {
            int[] resourceArr = null;
            LogoDrawingView view = ((LogoComfort) getOwner()).view();
            resourceArr =
                view.drawing().getWiringDiagram().getNumberResource(
                    numberType);

            if ((blockNumber > resourceArr.length) || (blockNumber <= 0)) {
                return;
            }
            resourceArr[blockNumber - 1] = newStatus;
        }
    }

    public void setBlockFigure(Figure blockFigure) {
        insertedFigure = blockFigure;
    }

    public String toString() {
        return super.toString() + ": " + insertedFigure;
    }

    /**
     * The selection is cleared first; then the constraint deletes the figure and the view repaints
     * damaged areas.
     */
    public void undoIt() {
        DrawingView view = ((LogoComfort) getOwner()).view();

        view.clearSelection();
        insertedFigure.getConstraint().delete();

        view.checkDamage();
    }

}
