/*
 * Holds an integer parameter value that is either entered directly or taken from a parameter item
 * of another block. A set reference item takes precedence: getValue converts the referenced item's
 * value to int, and otherwise returns the current value of the IntValueProperties. Every reference
 * lookup goes through getRefItem, which finds the referenced block again by number type and number
 * in the owning parameter's wiring diagram and uses that block's item. Setting a direct value
 * clears the reference; Storable writes and reads the properties, the resolved reference item and
 * the owning parameter in that order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.io.IOException;
import java.io.Serializable;

public class IntegerOrBlockReference implements ValueOrItemReference, Serializable, Storable
{
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	/**
	 * Holds the direct value and its range; getIntValueProperties creates one with range 0 to
	 * 999999 if none was set.
	 */
	protected IntValueProperties fIntValueProperties;

	/**
	 * Null means the direct value is used; getRefItem may return a different item for the same
	 * block than the one stored here.
	 */
	private ParameterItem fReferenceItem;
	
	/**
	 * Owning parameter; getRefItem needs it to reach the wiring diagram.
	 */
	private BlockParameter fParameter;

	public IntegerOrBlockReference()
	{
		super();
	}
	
	/**
	 * Constructor to generate a non direct analog value.
	 * @param  parameter The parameter this value belongs to.
	 */
	public IntegerOrBlockReference( BlockParameter parameter )
	{
		fParameter = parameter;
	}

	/**
	 * @returns int the value.
	 */
	private int getIntValue()
	{
		return fIntValueProperties.getCurrentValue();
	}

	/**
	 * @returns IntValueProperties the properties of the value.
	 */
	public IntValueProperties getIntValueProperties()
	{
		if ( fIntValueProperties == null )
		{
			fIntValueProperties = new IntValueProperties( 0, 999999, 1, 0,
				"error.general",
				"Error in Input" );
		}

		return fIntValueProperties;
	}

	public void setIntValueProperties( IntValueProperties intValueProperties )
	{
		fIntValueProperties = intValueProperties;
	}

	public IntegerOrBlockReference setIntValue( int intValue )
	{
		// The value is stored first and the reference then removed, so getValue afterwards returns
		// this direct value.
		getIntValueProperties().setCurrentValue( intValue );
		setReference(null);
		
		return this;
	}
	
	
	
	public int getValue() {
		int result = 0;
		if( isReference() ) {
			Object ref =  getReference().getValue();
			// Referenced values of any other type give 0; Double and Long are narrowed by
			// intValue, so 3.9 becomes 3.
			if( ref instanceof IntValueProperties )
				result = ((IntValueProperties)ref).getCurrentValue();
			else if( ref instanceof Integer)
				result = ((Integer)ref).intValue();
			else if( ref instanceof TimeUnit)
				result = ((TimeUnit)ref).getReferencedValue();
			else if( ref instanceof Double)
				result = ((Double)ref).intValue();
			else if( ref instanceof Long)
				result = ((Long)ref).intValue();
				
		} else 
			result = fIntValueProperties.getCurrentValue();
		
		return  result;
	}

	public int getValue(int minmum, int maximum)
	{
		// Clamps to the bounds, e.g. with 0 and 100 a value of 150 gives 100 and -5 gives 0.
		int result = getValue();
		if( result < minmum )
			return minmum;
		else if( result > maximum )
			return maximum;
		else
			return result;
	}
	
	// implementation of Storable
	@Override
	public void read(StorableInput dr) throws IOException
	{
		fIntValueProperties = (IntValueProperties)dr.readStorable();
		fReferenceItem = (ParameterItem)dr.readStorable();
		fParameter = (BlockParameter)dr.readStorable();
		
	}

	@Override
	public void write(StorableOutput dw)
	{
		dw.writeStorable(fIntValueProperties);
		
		// The resolved item, not the stored field, is written, so the saved reference is the
		// current block's item.
		dw.writeStorable(getRefItem());
		dw.writeStorable(fParameter);
	}
	
	
	@Override
	public boolean isReference() {
		return getRefItem() != null;
	}
	
	public Block getReferenceToBlock()
	{
		return getRefItem().getParameter().getBlock();
	}
	
	@Override
	public void setParameter(BlockParameter param) {
		fParameter = param;
	}
	
	@Override
	public void setReference(ParameterItem reference) {
		fReferenceItem = reference;
	}
	
	private ParameterItem getRefItem()
	{
		ParameterItem item = fReferenceItem;
		
		// Any exception while resolving is reported on standard error and the stored item is
		// returned unchanged.
		try {
			if(item != null) {
				Block block = item.getParameter().getBlock();
				
				// update reference
				Block currBlock = fParameter.getBlock().getWiringDiagram().getBlockByNumber(block.getNumberType(), block.getNumber());

				ParameterItem curItem = currBlock.getParameter().getParameterItem(item.getIdentifier());
						
				// Only a different, non-null item replaces the stored one, and only in the
				// returned value; fReferenceItem is not changed here.
				if(curItem != null && curItem != item)
					item = curItem;
			}
		}
		catch(Exception e) {
			System.err.println("IntegerOrBlockReference: Fail to update reference item.");
		}
		
		return item;
	}
	
	
	@Override
	public ParameterItem getReference()
	{
		return getRefItem();
	}
	
	public String getParameterText()
	{
		if(isReference()) {
			Block block = getReferenceToBlock();
		
			// A reference shows as prefix and number, e.g. prefix B and number 3 give B3; a direct
			// value shows as its number.
			return block.getNumberPrefix() + Integer.toString(block.getNumber());
		}
		else
			return String.valueOf(getIntValue());
		
	}
	
	
	// implementation of HardwareChangedListener
	@Override
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		Hardware oldHw = ((Hardware)hardwareChangedEvent.getOldValue());
		Hardware newHw = ((Hardware)hardwareChangedEvent.getNewValue());
		
		if(oldHw != newHw && isReference())
		{
			// On a hardware change the field is replaced by the item with the same identifier from
			// the resolved item's parameter.
			fReferenceItem = 
			    getReference().getParameter().getParameterItem(getRefItem().getIdentifier());
		}
	}

	public BlockParameter getParameter() {
		return fParameter;
	}
	
	@Override
	public Object getDefaultDirectValue() {
		return new Integer( 0 );
	}
	
	@Override
	public Object setDefaultDirectValue() {
		return setIntValue( 0 ); 
	}
	
	
		
	public void setValue(IntegerOrBlockReference newValue)
	{
		// A reference is copied as its resolved item; a direct value goes through setIntValue,
		// which also clears any reference held here.
		if( newValue.isReference())
			setReference( newValue.getReference() );
		else
			setIntValue( newValue.getValue() );
	}
}
