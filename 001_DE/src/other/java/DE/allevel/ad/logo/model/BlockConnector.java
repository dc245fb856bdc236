/*
 * Abstract base for a connector that belongs to a Block. It keeps the connector's name, its owner
 * and its visible, connectable and negated flags. It is saved in two ways: read and write handle
 * the Storable format in a fixed field order, while Java serialization uses readObject.
 * Value-change listeners are kept in a transient list that is created lazily; fireValueChanged
 * notifies them from a copy of that list. isEqual compares connectors by the owner's class and
 * number and by the connector's position on the owner, not by identity, and subclasses supply
 * direction and signal type.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.LocalizedInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public abstract class BlockConnector implements Serializable, Storable, EqualsCheck, LocalizedInfo
{
	static final long		serialVersionUID	= 2673797346620109943L;
	private int				onDelayBlockSerializedDataVersion	= 1;

	/**
	 * The two code sets share the values 0 and 1, so INPUT equals BINARY and OUTPUT equals ANALOG;
	 * a bare int does not say which set it came from.
	 */
	public static final int	INPUT				= 0;
	public static final int	OUTPUT				= 1;
	public static final int	BINARY				= 0;
	public static final int	ANALOG				= 1;
	public static final int	PARAMETER			= 2;

	protected Block			fOwner				= null;
	protected String		fConnectorName		= "";
	/**
	 * This list is transient, so it is null after deserialization until getValueChangedListener
	 * recreates it; fireValueChanged checks for null for that reason.
	 */
	private transient Vector fValueChangedListener;
	protected boolean		fVisible			= true;
	protected boolean		fConnectable		= true;
	protected boolean		fNegated			= false;

	public void addValueChangedListener(BlockConnectorListener listener)
	{
		getValueChangedListener().add(listener);
	}

	public boolean isEqual(Object anObject)
	{
		if(this == anObject)  //Gleiches Objekt??
			return true;

		if(anObject == null)  // Nullpointer??
			return false;

		// An exact class match is required, so a connector never equals an instance of a subclass
		// or superclass.
		if(getClass() != anObject.getClass())  // Sind die Klassen gleich??
			return false;

		BlockConnector newBlockConnector = (BlockConnector) anObject;

		Block blocka = getOwner();		// Besitzer dieses Connectors
		Block blockb = newBlockConnector.getOwner();	// Besitzer des anderen Connectors

		// Gibt es die Owner überhaupt?
		if (blocka != null && blockb != null)
		{
			// Beides Referenzen auf die selben Objekte ???
			if (blocka != blockb)
			{
				// Class-Objekte gleich?
				if (blocka.getClass() != blockb.getClass())
				{
					return false;
				}
				// Besitzer-Nummern  gleich?
				else if (blocka.getNumber() != blockb.getNumber())
				{
					return false;
				}
			}

			// The direction decides whether positions are looked up among the owner's input or
			// output connectors, for example input 2 on one block against input 2 on another.
			if( this instanceof InBlockConnector )
			{
				// Sind die beiden Blöcke gleich an der selben InBlockConnector-Position ?

				if ( blocka.getInConnectorPosition( (InBlockConnector)this ) != blockb.getInConnectorPosition( (InBlockConnector)newBlockConnector ))
				{
					return false;
				}
			}
			else
			{
				// Sind die beiden Blöcke gleich an der selben OutBlockConnector-Position ?

				if ( blocka.getOutConnectorPosition( (OutBlockConnector)this ) != blockb.getOutConnectorPosition( (OutBlockConnector)newBlockConnector ))
				{
					return false;
				}
			}
		}
		// Wenn ein Block null ist, ist auf jeden Fall nicht equal, außer
		// beide sind null
		else if ((blocka != null) || (blockb != null))
		{
			return false;
		}

		return true;
	}

	protected void fireValueChanged()
	{
		Vector	copy = null;

		if ( fValueChangedListener != null )
		{
			// The list is cloned under a lock on this, and the loop runs over that snapshot, so a
			// listener that adds or removes listeners during the callback does not disturb the
			// iteration.
			synchronized (this)
			{
				copy = (Vector) fValueChangedListener.clone();
			}

			for ( int i = 0; i < copy.size(); i++ )
			{
				((BlockConnectorListener) copy.elementAt(i)).connectorValueChanged(this);
			}
		}
	}

	public Block getOwner()
	{
		return fOwner;
	}

	public String getName()
	{
		// A null or empty name falls back to the owner's number string; with no owner the raw name
		// is returned, which can be "" or null.
		if (   (this.fConnectorName == null || this.fConnectorName.equals(""))
			&& this.fOwner != null)
		{
			return this.fOwner.getNumberString();
		}

		return this.fConnectorName;
	}

	private Vector getValueChangedListener()
	{
		if(fValueChangedListener == null)
		{
			fValueChangedListener = new Vector();
		}

		return fValueChangedListener;
	}

	public boolean isConnectable()
	{
		return fConnectable;
	}

	/**
	 * The flag is stored whatever isNegatable returns; the base class never throws here.
	 */
	public void setNegated(boolean negated) throws UnsupportedOperationException
	{
		fNegated = negated;
	}

	public boolean isNegatable()
	{
		return false;
	}

	public boolean isNegated() throws UnsupportedOperationException
	{
		return fNegated;
	}

	public boolean isVisible()
	{
		return fVisible;
	}

	/**
	 * Fields must be read in the same order write stores them: name, owner, connectable, visible,
	 * negated.
	 */
	public void read(StorableInput input) throws IOException
	{
		fConnectorName		= input.readString();
		fOwner				= (Block) input.readStorable();
		fConnectable		= input.readBoolean();
		fVisible			= input.readBoolean();
		fNegated			= input.readBoolean();
	}

	public void setConnectable(boolean connectable)
	{
		fConnectable = connectable;
	}

	public void setName(String name)
	{
		fConnectorName = name;
	}

	public void setVisible(boolean visible)
	{
		fVisible = visible;
	}

	protected void setWiringDiagramModified()
	{
		// Nothing happens without an owner or without a wiring diagram on that owner.
		if ((this.getOwner() != null) && (this.getOwner().getWiringDiagram() != null))
		{
			this.getOwner().getWiringDiagram().setModified(true);
		}
	}

	public String toString()
	{
		String 			name = getName();
		String 			className = getClass().getName();
		Block			block = null;

		// The index of the last dot is kept in the result, so "a.b.InX" becomes ".InX".
		className = className.substring(className.lastIndexOf('.'));
		block = getOwner();

		return ((StringBuffer) new StringBuffer().append(className).append(" ").append(name).append(" an ").append(block).append(" - ").append(block == null ? null : block.getNumberString())).toString();
	}

	public void write(StorableOutput output)
	{
		output.writeString(fConnectorName);
		output.writeStorable(fOwner);
		output.writeBoolean(fConnectable);
		output.writeBoolean(fVisible);
		output.writeBoolean(fNegated);
	}

	public abstract int getSignalType();

	public abstract int getInputOutputType();

	private void readObject(ObjectInputStream ois)
					throws IOException, ClassNotFoundException
	{
		// After default deserialization a null name is replaced by "", so getName and toString see
		// a string.
		ois.defaultReadObject();

		if (fConnectorName == null)
		{
			fConnectorName = "";
		}
	}

	public boolean isAvailable(Hardware hardware, List errMessages)
	{
		// The base connector is always available and adds nothing to errMessages.
		return true;
	}

	public String getLocalizedName(boolean longDescription)
	{
		if (longDescription) {
			// With an owner numbered "B3" and the name "I1" this gives "B3 I1"; getOwner must not
			// be null here.
			return ((StringBuffer) new StringBuffer()
					   .append(this.getOwner().getNumberString()).append(" ")
					   .append(this.getName()))
						.toString();
		}
		else {
			return this.getName();
		}
	}

}
