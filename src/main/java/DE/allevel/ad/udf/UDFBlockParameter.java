/*
 * Keeps the list of parameter items that a UDF block exports, where each item wraps a parameter
 * item of some block, and turns that list into text. addItem appends items, and the text methods
 * walk the same list but take disjoint sets of items: getParameterText takes every value type
 * except 1, and calculateCurrentParameterText takes only type 1. A value that references a block
 * inside the UDF is printed as the UDF's number prefix plus "*" in the parameter text, and it is
 * left out of the exposed list. write stores the superclass state and then the items, and read
 * loads them back in that same order.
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
 * UDFBlockParameter stores one UDF parameter's properties
 */
public class UDFBlockParameter extends BlockParameter {
    private static final long serialVersionUID = -114900134707695707L;
    /**
     * Holds UDFParameterItem objects, which the methods below cast to. read appends whatever
     * readStorable returns.
     */
    private ParameterItemList itemList = new ParameterItemList(UDFBlock.class, 2);
    
    public UDFBlockParameter() {
        super();
    }

    public UDFBlockParameter(Block block) {
        super(block);
    }

    /**
     * Removes only the first item whose identifier equals name. If nothing matches, the list is
     * left unchanged.
     */
    public void removeItem(String name) {
        Iterator iter = itemList.iterator();
        while(iter.hasNext()) {
            if(((ParameterItem)iter.next()).getIdentifier().equals(name)) {
                iter.remove();
                break;
            }
        }
    }
    
    public void removeAllItems() {
        itemList.clear();
    }
    
    /**
     * Adds a UDF parameter item that exports the given parameter item of the
     * referred block
     * 
     * @param udfParameterIdenfier identifier of the new UDF parameter item
     * @param referedBlock block that owns the exported parameter item
     * @param blockParamterIdentifier identifier of the exported parameter item
     */
    public void addItem(String udfParameterIdenfier, Block referedBlock,
            String blockParamterIdentifier) {
        // The new item's index is the current list size, so the first item added gets 0 and the
        // next gets 1. The source item is looked up by identifier on the referred block's
        // parameter, so a null block throws.
        UDFParameterItem macroItem = new UDFParameterItem(this, udfParameterIdenfier,
                referedBlock.getParameter().getParameterItem(blockParamterIdentifier),
                itemList.size());
        itemList.add(macroItem);    
    }
    
    public ParameterItem getParameterItem(String parameterItemIdentifier) {
        return itemList.getParameterItem(parameterItemIdentifier);
    }

    public ParameterItemList getParameterItems() {
        return itemList;
    }

    
    
    /**
     * Calculates the entire parameter text of all parameter items of this
     * parameter instance
     * 
     * @return the calculated parameter text
     */
    public String getParameterText() {
        StringBuffer result = new StringBuffer(46);
        StringBuffer enter = new StringBuffer("\n"); //$NON-NLS-1$
        StringBuffer equal = new StringBuffer(" = ");  //$NON-NLS-1$
        ParameterItemValueFormatter formatter = 
            ParameterItemValueFormatter.getInstance();
        for(int i = 0; i < getParameterItems().size(); i++) {
            UDFParameterItem item = (UDFParameterItem) getParameterItems().get(i);
            // Type 1 items are left to calculateCurrentParameterText, so they never appear here.
            if(item.getParameterValueType()==1){
                continue;
            }
            
            if(item.getSourceParameterItem().getValue() instanceof ValueOrItemReference && 
                     ((ValueOrItemReference)item.getSourceParameterItem().getValue()).isReference()){
                UDFBlock udf = (UDFBlock)getBlock();
                Block referBlk = ((ValueOrItemReference)item.getSourceParameterItem().getValue()).getReference().getParameter().getBlock();
                if(udf.getBlocks().contains(referBlk) ){// the referenced block lies inside the UDF
                    result.append(item.getIdentifier());
                    result.append(equal);
                    // The real value is replaced by a marker. For example, identifier "P1" with
                    // number prefix "B3" gives the line "P1 = B3*".
                    result.append(((UDFBlock)this.getBlock()).getNumberPrefix()+"*");
                    result.append(enter);
                    continue;
                }
            }
            
            result.append(item.getIdentifier());
            result.append(equal);
            String value = formatter.formatUDF(
                    item.getSourceParameterItem(), item.getSourceParameterItem().getValue());
            // A null or empty formatted value still leaves "P1 = " and a newline, so every item
            // that is not skipped produces a line.
            if(value != null && !value.equals("")) { //$NON-NLS-1$
                result.append(value);
            }
            result.append(enter);
        }
        // Removes the final separator, so the text does not end with a newline.
        deleteLastEnter(result);
        return result.toString();
    }

    /**
     * Returns the current parameter text for simulation/diagnosis.
     */
    public String calculateCurrentParameterText() {
        StringBuffer text = new StringBuffer();

        ParameterItemValueFormatter formatter = 
            ParameterItemValueFormatter.getInstance();
            
        for(int i = 0; i < itemList.size(); i++) {
            UDFParameterItem item = (UDFParameterItem)itemList.get(i);
            // This is the mirror of getParameterText and takes only type 1 items.
            if (item.getParameterValueType() == 1){
                String value = formatter.formatUDF(
                        item.getSourceParameterItem(), item.getSourceParameterItem().getValue());
                // A value that is blank after trimming drops the whole line. Unlike
                // getParameterText, this uses "=" with no spaces around it.
                if (value == null || value.trim().equals("")) { //$NON-NLS-1$
                    continue;
                }
                text.append(item.getIdentifier());
                text.append("="); //$NON-NLS-1$
                text.append(value);                
                text.append("\n"); //$NON-NLS-1$
            }
        }

        deleteLastEnter(text);

        return text.toString();
    }

    /*
     * delete enter character for the end of the parameter text
     */
    private void deleteLastEnter(StringBuffer str) {
        // Deletes at most one trailing newline, and only when it is the last character. An empty
        // buffer is left as it is.
        if (str.length() > 0
                && str.lastIndexOf("\n") == str.length() - 1) //$NON-NLS-1$
            str.deleteCharAt(str.lastIndexOf("\n")); //$NON-NLS-1$
    }
    
    public List<ParameterItem> getSourceParamItems() {
        List<ParameterItem> sourceItems = new ArrayList<ParameterItem>();
        for (int i = 0; i < itemList.size(); i++) {
            UDFParameterItem udfItem = (UDFParameterItem) itemList.get(i);
            // Adds one entry per UDF item in list order, using the root source item rather than
            // the direct source.
            sourceItems.add(udfItem.getRootSourceParameterItem());
        }
        return sourceItems;

    }

    public BlockParameter getSourceParam(String identifier) {
        for(int i=0;i<this.itemList.size();i++){
            UDFParameterItem item = (UDFParameterItem)itemList.get(i);
            
            // The loop returns on the first item with a matching identifier. A source owned by a
            // plain block parameter is returned directly, while a source owned by a nested UDF
            // parameter is resolved by recursing with the same identifier. The method returns null
            // when no item matches.
            if(item.getIdentifier().equals(identifier) && item.getSourceParameterItem().getParameter() instanceof BlockParameter && !(item.getSourceParameterItem().getParameter() instanceof UDFBlockParameter)){
                return item.getSourceParameterItem().getParameter();
            }else{
                if(item.getIdentifier().equals(identifier) && item.getSourceParameterItem().getParameter() instanceof UDFBlockParameter){
                    return ((UDFBlockParameter)item.getSourceParameterItem().getParameter()).getSourceParam(identifier);
                }
            }
        }
        
        return null;
    }
    
    public void write(StorableOutput dw) {
        // DO NOT change order of code!!!
        super.write(dw);
        // The count must come before the items, because read uses it to know how many storables
        // follow.
        dw.writeInt(itemList.size());
        
        Iterator iter = itemList.iterator();
        while( iter.hasNext()) {
            dw.writeStorable((Storable)iter.next());
        }
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The items read are appended to whatever the list already holds, so calling this on a
        // populated instance keeps the old items as well.
        int itemCount = dr.readInt();
        for(int i=0; i<itemCount; i++) {
            Object macroPItem = dr.readStorable();
            itemList.add(macroPItem);
        }        
    }
    
    public ParameterItemList getExposedParameterItems() {        
        ParameterItemList ExposedItemList = new ParameterItemList(UDFBlock.class, 2);
        
        ParameterItemList itemList = getParameterItems();

        // Works on the root source item of each UDF item, whereas getParameterText formats the
        // direct source item.
        for (Object udfParamItem: itemList) {
            
            ParameterItem srcParamItem = ((UDFParameterItem)udfParamItem).getRootSourceParameterItem();
            // keep only static items
            if (srcParamItem.getParameterValueType() != 0) {
                continue;
            }
            Object paramValue = srcParamItem.getValue();

            if (paramValue instanceof ValueOrItemReference 
                    && ((ValueOrItemReference)paramValue).isReference()){
                UDFBlock udf = (UDFBlock)getBlock();
                // Takes the block that owns the referenced parameter, so it can be compared with
                // the UDF's inner blocks.
                Block referBlk = ((ValueOrItemReference)paramValue).getReference().
                        getParameter().getBlock();
                // filter internal references
                if (udf.getBlocks().contains(referBlk)) {
                    continue;
                }
            }
            
            // add to Item List
            ExposedItemList.add(srcParamItem);
        }
        
        // The result holds the source parameter items themselves, not the UDF wrappers, and it is
        // a new list each call.
        return ExposedItemList;
    }

}
