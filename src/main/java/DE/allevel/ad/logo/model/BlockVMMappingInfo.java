/*
 * Records which block parameter values go to which offsets of the VM memory and writes them there
 * for the simulation. Each Param2VMInfo holds an address offset, the parameter item, the byte
 * length in VM and a range ID; executeSynchronizer walks them in order and passes each item's
 * clamped value to the interpreter. When blocks are deleted, their entries can be parked in a
 * small undo buffer keyed by block, then moved back into the mapping by undo or redo. The class
 * also compares two mappings row by row, persists itself through the Storable stream, and
 * deep-copies itself by a round trip through that stream.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.DeleteFigureAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.UDFParameterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BlockVMMappingInfo implements Serializable, Storable {

    private static final long serialVersionUID = -268560706259095250L;
    /**
     * Order matters: compareTo matches entries by index, and executeSynchronizer writes them in
     * this order.
     */
    private Vector<Param2VMInfo> fMappingVector;
    private static final int UNDO_BUFFER_SIZE = 3;
    /**
     * The LinkedHashMap keeps insertion order, so the first key returned by its iterator is the
     * oldest parked block.
     */
    private Map<Block, List<Param2VMInfo>> deletedVMInfosMap = new LinkedHashMap<Block, List<Param2VMInfo>>(1);

    public void addDeletedVmInfos(Block block, List<Param2VMInfo> param2VMInfoList) {

        if (deletedVMInfosMap == null || param2VMInfoList == null || param2VMInfoList.isEmpty()) {
            return;
        }
        // Putting a block that is already present replaces its list but keeps that block's
        // original position in the iteration order.
        deletedVMInfosMap.put(block, param2VMInfoList);

        // With UNDO_BUFFER_SIZE 3, adding a fourth distinct block leaves four entries, so the
        // first-inserted block is removed and only the three newest stay.
        if (deletedVMInfosMap.size() > UNDO_BUFFER_SIZE) {

            // drop the oldest entry
            Block firstBlock = null;
            Iterator iterator = deletedVMInfosMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<Block, List<Param2VMInfo>> entry = (java.util.Map.Entry<Block, List<Param2VMInfo>>) iterator.next();
                firstBlock = entry.getKey();
            }
            deletedVMInfosMap.remove(firstBlock);
        }
    }

    /**
     * Collects the blocks behind the given DeleteFigureAction objects and appends their parked
     * entries to the end of the mapping vector. Each block's buffer entry is then dropped. Returns
     * early when the buffer or the action list is empty.
     */
    @SuppressWarnings("unchecked")
    public void undoDeleteVmInfos(Vector deleteFigureActionList) {

        if (deletedVMInfosMap == null || deletedVMInfosMap.isEmpty()) {
            return;
        }
        if (deleteFigureActionList == null || deleteFigureActionList.isEmpty()) {
            return;
        }
        List<Block> blockList = new ArrayList<Block>(UNDO_BUFFER_SIZE);

        // Vector.clone gives a shallow copy, and the loop walks that copy rather than the caller's
        // vector.
        Vector deleteFigureActionListCopy = (Vector) deleteFigureActionList.clone();
        Iterator<DeleteFigureAction> dfaIt = deleteFigureActionListCopy.iterator();

        while (dfaIt.hasNext()) {
            DeleteFigureAction dfa = dfaIt.next();
            Figure tempFigure = dfa.getConstraint().getFigure();
            // Only block figures carry VM mappings. A constraint figure of any other kind is
            // skipped.
            if (tempFigure instanceof BlockFigure) {
                blockList.add(((BlockFigure) tempFigure).getBlock());
            }
        }
        if (blockList.isEmpty()) {
            return;
        }
        for (Block block : blockList) {

            List<Param2VMInfo> param2VMInfos = deletedVMInfosMap.get(block);
            if (param2VMInfos != null && !param2VMInfos.isEmpty()) {
                for (Iterator<Param2VMInfo> it = param2VMInfos.iterator(); it.hasNext();) {
                    fMappingVector.add(it.next());
                }
                // Removing the entry means a later undo or redo for the same block finds nothing
                // and adds no duplicates.
                deletedVMInfosMap.remove(block);
            }
        }
    }

    /**
     * Same restore as undoDeleteVmInfos, but for one re-inserted figure. A null or non-block
     * figure changes nothing.
     */
    public void redoInsertVmInfos(Figure figure) {
        if (deletedVMInfosMap == null || deletedVMInfosMap.isEmpty()) {
            return;
        }
        if (figure == null) {
            return;
        }
        if (figure != null && figure instanceof BlockFigure) {
            Block block = ((BlockFigure) figure).getBlock();
            List<Param2VMInfo> param2VMInfos = deletedVMInfosMap.get(block);
            if (param2VMInfos != null && !param2VMInfos.isEmpty()) {
                for (Iterator<Param2VMInfo> it = param2VMInfos.iterator(); it.hasNext();) {
                    fMappingVector.add(it.next());
                }
                deletedVMInfosMap.remove(block);
            }
        }
    }

    public BlockVMMappingInfo() {
        super();
        fMappingVector = new Vector<Param2VMInfo>();
    }

    public void addBlockVMMapping(ParameterItem parameter, int offset) {
        Param2VMInfo info = new Param2VMInfo();
        info.paramItem = parameter;
        // A UDF parameter takes its VM length from its root source parameter item rather than from
        // itself.
        if (parameter instanceof UDFParameterItem) {
            info.length = ((UDFParameterItem) parameter).getRootSourceParameterItem().getLengthInVM();
        } else {
            info.length = parameter.getLengthInVM();
        }
        info.address = offset;
        fMappingVector.add(info);
    }

    /**
     * As above, for an offset in the V memory range rangeID (0 V, 1 VX, 2 VR).
     */
    public void addBlockVMMapping(ParameterItem parameter, int offset, int rangeID) {
        addBlockVMMapping(parameter, offset);
        // lastElement is the entry just appended by the two-argument overload, so only that entry
        // gets the range.
        fMappingVector.lastElement().rangeID = rangeID;
    }

    public Vector<Param2VMInfo> getMappingInfo() {
        return fMappingVector;
    }

    public void clear() {
        fMappingVector.removeAllElements();
    }

    /**
     * Writes every mapped item's current value into the interpreter's VM at the stored offset and
     * length, in vector order.
     */
    public void executeSynchronizer(Interpreter interpreter) {
        Iterator<Param2VMInfo> vmMapping = fMappingVector.iterator();

        while (vmMapping.hasNext()) {
            Param2VMInfo info = vmMapping.next();
            ParameterItem parameterItem = info.paramItem;
            int length = info.length;
            int address = info.address;
            interpreter.writeVM(length, address, getItemValue(parameterItem));

        }
    }

    public boolean compareTo(BlockVMMappingInfo otherMappingInfo, DifferenceTableModel differences) {
        if (otherMappingInfo == null) {
            return false;
        }

        boolean retVal = true;
        int i = 0;
        String vmStr = Language.getString("tool.vmConfigure.mapping", "VM Mapping") + " ";
        String lineStr = Language.getString("dialog.parameter.message.tickerLine", "Line") + " ";
        for (; i < getMappingInfo().size(); i++) {

            Param2VMInfo thisInfo = getMappingInfo().get(i);
            // True when the other mapping has no entry at index i, so its list is shorter than
            // this one.
            if (i > otherMappingInfo.getMappingInfo().size() - 1) {
                String lineID = vmStr + lineStr + String.valueOf(i + 1);

                String blockID = thisInfo.paramItem.getParameter().getBlock().getNumberString();
                String notFoundStr = Language.getString("compare.notFound", "Not found");
                differences.add(lineID, blockID + " - " + thisInfo.paramItem.getLocalisedName(), notFoundStr);

                retVal = false;
                break;
            } else if (!thisInfo.isEqual(otherMappingInfo.getMappingInfo().get(i))) {

                String lineID = vmStr + lineStr + String.valueOf(i + 1);

                String blockID = thisInfo.paramItem.getParameter().getBlock().getNumberString();
                ParameterItem otherItem = otherMappingInfo.getMappingInfo().get(i).paramItem;
                String otherBlockID = otherItem.getParameter().getBlock().getNumberString();

                differences.add(lineID, blockID + " - " + thisInfo.paramItem.getLocalisedName(), otherBlockID + " - "
                        + otherItem.getLocalisedName());

                retVal = false;
                break;
            }

            // Reached only when the entries are equal by isEqual, which ignores addresses, so a
            // moved offset is reported as its own "Address" row.
            if (thisInfo.address != otherMappingInfo.getMappingInfo().get(i).address) {
                String lineID = vmStr + lineStr + String.valueOf(i + 1) + " - "
                        + Language.getString("tool.vmConfigure.address", "Address");

                differences.add(lineID, String.valueOf(thisInfo.address),
                        String.valueOf(otherMappingInfo.getMappingInfo().get(i).address));

                retVal = false;

                break;
            }
        }

        // retVal is still true only if the loop ran to the end, so i equals this mapping's size
        // and indexes the other's first extra entry.
        if (retVal == true && getMappingInfo().size() < otherMappingInfo.getMappingInfo().size()) {
            String lineID = vmStr + lineStr + String.valueOf(i + 1);
            String notFoundStr = Language.getString("compare.notFound", "Not found");

            ParameterItem otherItem = otherMappingInfo.getMappingInfo().get(i).paramItem;
            String blockID = otherItem.getParameter().getBlock().getNumberString();
            differences.add(lineID, notFoundStr, blockID + " - " + otherItem.getLocalisedName());

            retVal = false;
        }

        return retVal;
    }

    public static class Param2VMInfo implements Serializable, EqualsCheck, Storable {
        private static final long serialVersionUID = 1660822713544470485L;
        public int address;
        public ParameterItem paramItem;
        public int length;
        /** V memory range of address: 0 V, 1 VX, 2 VR. */
        public int rangeID;

        /**
         * Equality covers the parameter item and its block only. Address, length and rangeID are
         * not compared here.
         */
        @Override
        public boolean isEqual(Object element) {
            if (!(element instanceof Param2VMInfo)) {
                return false;
            }
            if (!paramItem.isEqual(((Param2VMInfo) element).paramItem)) {
                return false;
            }
            if (!(paramItem.getParameter().getBlock()
                    .isEqual(((Param2VMInfo) element).paramItem.getParameter().getBlock()))) {
                return false;
            }
            return true;
        }

        /**
         * Field order must match write(): address, item, length, range.
         */
        @Override
        public void read(StorableInput dr) throws IOException {
            address = dr.readInt();
            paramItem = (ParameterItem) dr.readStorable();
            length = dr.readInt();
            rangeID = dr.readInt();
        }

        @Override
        public void write(StorableOutput dw) {
            dw.writeInt(address);
            dw.writeStorable(paramItem);
            dw.writeInt(length);
            dw.writeInt(rangeID);
        }

    }

    /**
     * Singular data item and iMethod dependent deserialization. Restore the information and extract the enumeration.
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        // A count of zero leaves the current vector in place instead of replacing it.
        int cnt = dr.readInt();
        if (cnt > 0) {
            fMappingVector = new Vector<Param2VMInfo>(cnt);
            for (int i = 0; i < cnt; i++) {
                fMappingVector.add((Param2VMInfo) dr.readStorable());
            }
        }
    }

    /**
     * Singular data item and iMethod dependent serialization.
     */
    @Override
    public void write(StorableOutput dw) {
        // A null vector is written as count 0, which read turns back into a mapping with no
        // entries read.
        if (fMappingVector != null) {
            dw.writeInt(fMappingVector.size());
            for (Param2VMInfo info : fMappingVector) {
                dw.writeStorable(info);
            }
        } else {
            dw.writeInt(0);
        }
    }

    /**
     * Writes this object to an in-memory StorableOutput and reads it back, giving a copy with new
     * Param2VMInfo objects. Returns null if any exception is thrown along the way. The stack trace
     * is printed.
     */
    public BlockVMMappingInfo deepCopy() {
        BlockVMMappingInfo clonedInfo = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
            StorableOutput so = new StorableOutput(outputStream);
            so.writeStorable(this);
            so.close();
            byte[] clipboard = outputStream.toByteArray();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
            StorableInput si = new StorableInput(inputStream);
            clonedInfo = (BlockVMMappingInfo) si.readStorable();
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return clonedInfo;

    }

    /**
     * Returns the value of the item to write into the VM, clamped to its limits.
     */
    private int getItemValue(ParameterItem item) {

        int value;
        // For a ramp control parameter's "Aq" item, the value is the ramp's current level value
        // and is not clamped.
        if ((item.getParameter() instanceof RampControlParameter) && (item.getIdentifier().equals("Aq"))) {
            RampControlParameter parameter = (RampControlParameter) item.getParameter();

            value = parameter.getCurrentLevel().getCurrentValue();

        } else {
            value = ParameterItemValueFormatter.getInstance().getVMValue(item).intValue();
            Object parameterValue = item.getValue();
            // Only IntegerOrBlockReference values are clamped. Example: a VM value of 1200 with
            // limits 0 to 1000 is written as 1000, and -5 becomes 0.
            if (parameterValue instanceof IntegerOrBlockReference) {

                if (value > ((IntegerOrBlockReference) (parameterValue)).getIntValueProperties().getMax()) {
                    value = ((IntegerOrBlockReference) (parameterValue)).getIntValueProperties().getMax();
                } else if (value < ((IntegerOrBlockReference) (parameterValue)).getIntValueProperties().getMin()) {
                    value = ((IntegerOrBlockReference) (parameterValue)).getIntValueProperties().getMin();
                }
            }
        }
        return value;
    }
}
