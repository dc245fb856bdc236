/*
 * Holds the parameters of a UDF block. Each one is a UDFParameterItem that points to a parameter
 * item of a block in the sub-drawing, possibly through nested UDFs. Items are added and removed by
 * identifier, and they are saved as a count followed by the items. getParameterText renders items
 * whose value type is not 1, and calculateCurrentParameterText renders those of type 1.
 * getSourceParam, getSourceParamItems and getExposedParameterItems follow the chain of source
 * items down to the parameters that hold the values.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemValueFormatter;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parameters of BlockType UDF. Each parameter refers to a parameter item of a block in the sub drawing.
 */
public class UDFBlockParameter extends BlockParameter {
    private static final long serialVersionUID = -114900134707695707L;
    /**
     * The items in order of addition or reading. This order fixes the order of every generated
     * text.
     */
    private ParameterItemList itemList = new ParameterItemList(UDFBlock.class, 2);

    public UDFBlockParameter() {
        super();
    }

    public UDFBlockParameter(Block block) {
        super(block);
    }

    /**
     * Removes only the first item with the given identifier, and an unknown name changes nothing.
     * The positions that addItem gave to the other items are not renumbered.
     */
    public void removeItem(String name) {
        for (Iterator iter = itemList.iterator(); iter.hasNext();) {
            ParameterItem item = (ParameterItem) iter.next();
            if (item.getIdentifier().equals(name)) {
                iter.remove();
                break;
            }

        }
    }

    public void removeAllItems() {
        itemList.clear();
    }

    public void addItem(String udfParameterIdenfier, Block referedBlock, String blockParamterIdentifier) {
        // The new item's position is the current list size, so the first item added is 0 and the
        // second is 1.
        UDFParameterItem macroItem = new UDFParameterItem(this, udfParameterIdenfier, referedBlock.getParameter().getParameterItem(blockParamterIdentifier), itemList.size());
        itemList.add(macroItem);
    }

    public ParameterItem getParameterItem(String parameterItemIdentifier) {
        return itemList.getParameterItem(parameterItemIdentifier);
    }

    public ParameterItemList getParameterItems() {
        return itemList;
    }

    /**
     * Lists the parameters that are not current values as "identifier = value" lines.
     */
    public String getParameterText() {
        StringBuffer result = new StringBuffer(46);
        StringBuffer enter = new StringBuffer("\n");
        StringBuffer equal = new StringBuffer(" = ");
        ParameterItemValueFormatter formatter = ParameterItemValueFormatter.getInstance();
        for (int i = 0; i < getParameterItems().size(); i++) {
            UDFParameterItem item = (UDFParameterItem) getParameterItems().get(i);
            if (item.getParameterValueType() != 1) {

                // A source value that references a block inside this UDF is not formatted. Instead
                // the line becomes the identifier, the UDF's number prefix and "*", for example "A
                // = P*" for the prefix "P".
                if (item.getSourceParameterItem().getValue() instanceof ValueOrItemReference
                        && ((ValueOrItemReference) item.getSourceParameterItem().getValue()).isReference()) {
                    UDFBlock udf = (UDFBlock) getBlock();
                    Block referBlk = ((ValueOrItemReference) item.getSourceParameterItem().getValue()).getReference().getParameter().getBlock();
                    if (udf.getBlocks().contains(referBlk)) {
                        result.append(item.getIdentifier());
                        result.append(equal);
                        result.append(udf.getNumberPrefix() + "*");
                        result.append(enter);
                        continue;
                    }
                }
                result.append(item.getIdentifier());
                result.append(equal);
                String value = formatter.formatUDF(item.getSourceParameterItem(), item.getSourceParameterItem().getValue());
                if (value == null || value.equals("")) {
                    // Items whose formatted value is null or empty get no value, only a line break.
                    result.append(enter);
                    continue;
                }
                result.append(value);
                result.append(enter);
            }
        }
        // Strips the trailing break, so two items give "A = 5\nB = 7".
        deleteLastEnter(result);
        return result.toString();
    }

    /**
     * Builds "identifier=value" lines, without spaces, for items of value type 1, for example
     * "T=3s" and then "C=10". Values that are null or only whitespace are skipped, and no trailing
     * break remains.
     */
    public String calculateCurrentParameterText() {
        StringBuffer text = new StringBuffer();
        ParameterItemValueFormatter formatter = ParameterItemValueFormatter.getInstance();
        for (int i = 0; i < itemList.size(); i++) {
            UDFParameterItem item = (UDFParameterItem) itemList.get(i);
            if (item.getParameterValueType() == 1) {
                String value = formatter.formatUDF(item.getSourceParameterItem(), item.getSourceParameterItem().getValue());
                if (value == null || value.trim().equals("")) {
                    continue;
                }
                text.append(item.getIdentifier());
                text.append("=");
                text.append(value);
                text.append("\n");
            }
        }

        deleteLastEnter(text);

        return text.toString();
    }

    /**
     * Removes one "\n" only when it is the last character, and leaves an empty buffer as it is.
     */
    private void deleteLastEnter(StringBuffer buffer) {
        if (buffer.length() > 0 && buffer.lastIndexOf("\n") == buffer.length() - 1) {
            buffer.deleteCharAt(buffer.lastIndexOf("\n"));
        }
    }

    /**
     * Returns a non-UDF block parameter directly. A nested UDF parameter is searched again with
     * the same identifier, so the nested UDF must use that name too. The first match in list order
     * wins, and null means no match.
     */
    public BlockParameter getSourceParam(String identifier) {
        for (int i = 0; i < itemList.size(); i++) {
            UDFParameterItem item = (UDFParameterItem) itemList.get(i);
            if (item.getIdentifier().equals(identifier) && item.getSourceParameterItem().getParameter() instanceof BlockParameter && !(item.getSourceParameterItem().getParameter() instanceof UDFBlockParameter)) {
                return item.getSourceParameterItem().getParameter();
            }
            if (item.getIdentifier().equals(identifier) && item.getSourceParameterItem().getParameter() instanceof UDFBlockParameter) {
                return ((UDFBlockParameter) item.getSourceParameterItem().getParameter()).getSourceParam(identifier);
            }
        }
        return null;

    }

    public List<ParameterItem> getSourceParamItems() {
        List<ParameterItem> sourceItems = new ArrayList<ParameterItem>();
        for (int i = 0; i < itemList.size(); i++) {
            UDFParameterItem udfItem = (UDFParameterItem) itemList.get(i);
            // One root source item per UDF item, in the same order.
            sourceItems.add(udfItem.getRootSourceParameterItem());
        }
        return sourceItems;

    }

    public void write(StorableOutput writer) {
        // The layout is the inherited data, the item count, then each item; read expects exactly
        // this order.
        super.write(writer);
        writer.writeInt(itemList.size());
        Iterator e = itemList.iterator();
        while (e.hasNext()) {
            writer.writeStorable((Storable) e.next());
        }

    }

    public void read(StorableInput reader) throws IOException {
        super.read(reader);
        int itemCount = reader.readInt();
        for (int i = 0; i < itemCount; i++) {
            Object macroPItem = (Object) reader.readStorable();
            // Read items are appended, so items already in the list are kept.
            itemList.add(macroPItem);
        }
    }

    /**
     * Collects the root source items of value type 0, leaving out those whose value references a
     * block inside this UDF. The local itemList hides the field but is the same list, taken
     * through getParameterItems.
     */
    public ParameterItemList getExposedParameterItems() {
        ParameterItemList ExposedItemList = new ParameterItemList(UDFBlock.class, 2);
        ParameterItemList itemList = getParameterItems();
        for (Object udfParamItem : itemList) {
            ParameterItem srcParamItem = ((UDFParameterItem) udfParamItem).getRootSourceParameterItem();
            if (srcParamItem.getParameterValueType() != 0) {
                continue;
            }
            Object paramValue = srcParamItem.getValue();
            if (paramValue instanceof ValueOrItemReference && ((ValueOrItemReference) paramValue).isReference()) {
                UDFBlock udf = (UDFBlock) getBlock();
                Block referBlk = ((ValueOrItemReference) paramValue).getReference().getParameter().getBlock();
                if (udf.getBlocks().contains(referBlk)) {
                    continue;
                }
            }
            ExposedItemList.add(srcParamItem);
        }
        return ExposedItemList;
    }

}
