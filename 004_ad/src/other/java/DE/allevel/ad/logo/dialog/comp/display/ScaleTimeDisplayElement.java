/*
 * Holds the data for a display cell that shows one parameter item's time value in a chosen time
 * base. The cell is always 1 row high and 11 characters wide, and it cannot be edited. read and
 * write store the parameter item first and the time base second.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.ParameterItem;

import java.io.IOException;

public class ScaleTimeDisplayElement implements DisplayElement, MessageResource {
	protected ParameterItem fParameterItem;
	protected int fTimeBase;
	
	public int getTimeBase(){
		return fTimeBase;
	}
	
	/**
	 * Codes 0 to 3 map to 10ms, s, m and h; any other code gives a question mark.
	 */
	public String getTimeBaseString() {
		if (fTimeBase == 0) {
			return "10ms"; //$NON-NLS-1$
		} else if (fTimeBase == 1) {
			return "s"; //$NON-NLS-1$
		} else if (fTimeBase == 2) {
			return "m"; //$NON-NLS-1$
		} else if (fTimeBase == 3) {
			return "h"; //$NON-NLS-1$
		} else {
			return "?"; //$NON-NLS-1$
		}
	}
	
	public void setTimeBase(int timebase){
		fTimeBase = timebase;
	}
	
	public ParameterItem getParameterItem(){
		return fParameterItem;
	}
	
	public void setParameterItem(ParameterItem item){
		fParameterItem = item;
	}
	
	public String getContentsString(){
		StringBuffer ret = new StringBuffer("ScaleTime: ");
		ret.append(fParameterItem.getContentsString()).append(";").append(getTimeBaseString());
		return ret.toString();
	}
	
	public int getHeight(){
		return 1;
	}
	
	public int getWidth(){
		return 11;
	}
	
	/**
	 * Two elements count as equal only if their parameter items have the same parameter class
	 * (compared by identity), come from blocks with the same number string, share an identifier
	 * and use the same time base code.
	 */
	public boolean isContentsEquals(Object value){
		if(!(value instanceof ScaleTimeDisplayElement))
			return false;
		
		ScaleTimeDisplayElement scTime = (ScaleTimeDisplayElement)value;

		// compare parameter type, block number, identifier and time base
		return fParameterItem.getParameterClass() == scTime.getParameterItem().getParameterClass() &&
		                   fParameterItem.getParameter().getBlock().getNumberString().equals(scTime.getParameterItem().getParameter().getBlock().getNumberString()) &&
		                   fParameterItem.getIdentifier().equals(scTime.getParameterItem().getIdentifier()) &&
		                   fTimeBase == scTime.getTimeBase();
	}

	public boolean isEditable() {
		return false;
	}
	
	/**
	 * @see CH.ifa.draw.util.Storable#read(StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		// The fields must be read in the same order that write uses: the storable item first, then
		// the int.
		fParameterItem = (ParameterItem)dr.readStorable();		 
		fTimeBase = dr.readInt();
	}

	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		dw.writeStorable(fParameterItem);
		dw.writeInt(fTimeBase);
	}

	/**
	 * Get the id, this object is rather fixed
	 */
	public int getID() {
		return 0;
	}	
		
}
