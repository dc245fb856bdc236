/*
 * Parameter item shown on a UDF block that stands for an item inside it: value, editability and
 * UDF visibility are delegated to the source item, which may itself be a UDFParameterItem, so
 * chains resolve through getRootSourceParameterItem. The other attributes are copied from the
 * source at construction.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.io.IOException;

public class UDFParameterItem extends ParameterItem {
    private static final long serialVersionUID = -7858029994585217512L;

    ParameterItem srcParameterItem = null;
	
    public UDFParameterItem() {}

    public UDFParameterItem(UDFBlockParameter udfBlockParameter, String identifier, ParameterItem src, int number) {
        super(UDFBlockParameter.class, identifier, number, identifier, "ItemValue",
              src.getWidth(), src.isPublicAccessible(), src.isEditable(), src.getParameterValueType(),
              src.isParameterSourceUsable(), src.getValueOrReferenceID(), src.isLeadingZeros());
        srcParameterItem = src;
        fParameter = udfBlockParameter;
    }

    public Object getValue() {
        return srcParameterItem.getValue(); 
    }

    public void setValue(Object value) {
        srcParameterItem.setValue(value); 
    }

    public String toString(){
    	return getIdentifier(); 
    }	

	public ParameterItem getSourceParameterItem(){
		return srcParameterItem;
	}
	
	/**
	 * Follows nested UDF items down to the first source that is not one.
	 */
	public ParameterItem getRootSourceParameterItem(){
		if(srcParameterItem instanceof UDFParameterItem){
			return ((UDFParameterItem)srcParameterItem).getRootSourceParameterItem();
		}
		return srcParameterItem;
	}
	
	/* STORABLE STUFF */

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeString(getIdentifier());
		dw.writeStorable(getSourceParameterItem());
	}
	 
	/**
	 * Reads in the order write emits: superclass state, identifier, then the source item.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fIdentifier = dr.readString();
		srcParameterItem = (ParameterItem)dr.readStorable();
	}

	/**
	 * Requires the exact class, the same source and parameter objects by identity, and an equal
	 * identifier; an argument of a subclass never compares equal.
	 */
	public boolean equals(Object value){
		if(value == null){
			return false;
		}
		if(value.getClass() != UDFParameterItem.class){
			return false;
		}else{
			ParameterItem item = (UDFParameterItem)value;
			if(((UDFParameterItem) item).getSourceParameterItem() == this.getSourceParameterItem() && item.getParameter() == this.getParameter() && item.getIdentifier().equals(this.getIdentifier())){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public boolean isEditable(){
		return getSourceParameterItem().isEditable();
	}
	
	public boolean isPublicToUDF(){
		return srcParameterItem.isPublicToUDF();
	}
	
	/**
	 * False when the root source cannot refer, or when its value references a parameter of a block
	 * contained in this UDF; otherwise true. The casts require the parameter to be a
	 * UDFBlockParameter whose block is a UDFBlock.
	 */
	public boolean canReferOther(){
		ParameterItem sourceItem = getRootSourceParameterItem();
		Object paramValue = sourceItem.getValue();
		if(!sourceItem.canReferOther()){
			return false;
		}
		if(paramValue instanceof ValueOrItemReference && ((ValueOrItemReference)paramValue).isReference()){
			UDFBlock udf = (UDFBlock)((UDFBlockParameter)getParameter()).getBlock();
			Block referBlk = ((ValueOrItemReference)paramValue).getReference().getParameter().getBlock();
			if(udf.getBlocks().contains(referBlk)){
				return false;
			}
		}
		return true;
	}
}
