/*
 * Connects a network block to a BlockParameter rather than to a signal. It cannot be negated and
 * reports no binary or analog value: those calls throw. The parameter comes from the owning block,
 * from a parameter class created by name, or from setParameter. It is persisted after the base
 * connector data, so read and write must keep the same order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Log;

import java.io.IOException;

/**
 * BlockConnector for Input of a Parameter into a Network
 *
 */
public class NetworkInBlockConnector extends InBlockConnector implements NetworkBlockConnector
{
	static final long serialVersionUID = 288419638431223961L;
	public BlockParameter fParameter;

	public NetworkInBlockConnector()
	{
		super();
	}

	/**
	 * Shares the owning block's parameter object instead of making its own.
	 */
	public NetworkInBlockConnector(Block aggregat, String connectorName)
	{
		super(aggregat, connectorName);
		fParameter = aggregat.getParameter();
	}

	/**
	 * C-tor
	 * 
	 * @param aggregat
	 * @param paramClassName parametername
	 */
	public NetworkInBlockConnector(Block aggregat, String paramClassName, String connectorName)
	{
		super(aggregat, connectorName);
		try
		{
			CodeBlock cb = new CodeBlock(paramClassName);
			cb.addParameter("DE.allevel.ad.logo.model.Block", fOwner);
			fParameter = (BlockParameter) cb.execConstructor();
		} catch (NoSuchMethodException e)
		{
			Log.error(e, e.getMessage());
		}
	}

	public boolean getBinaryValue()
	{
		throw new RuntimeException(
			"ParameterInBlockConnector: Kein binärer Wert zu ermitteln");
	}
	/**
	 * Not supported: a parameter connector has no analog value.
	 * 
	 * @return double
	 */
	@Override
	public double calculateAnalogValue()
	{
		throw new RuntimeException(
			"ParameterInBlockConnector: Kein analoger Wert zu ermitteln");
	}

	@Override
	public boolean isConnectable()
	{
		return true;
	}

	@Override
	public Block getLinkedBlock()
	{
		return null;
	}

	@Override
	public int getSignalType()
	{
		// Unlike the other overrides, this returns a fixed code instead of looking up a linked
		// block, which is always null here.
		return 3;
	}

	@Override
	public void setNegated(boolean negate)
	{
		throw new UnsupportedOperationException(getClass().getName()+" supports no negativing");
	}

	@Override
	public BlockParameter getLinkedParameter()
	{
		return fParameter;
	}

    @Override
    public void setParameter(BlockParameter param)
    {
        fParameter = param;
    }

    /**
	 * Methode read.
	 * 
	 * @param dr
	 * @throws IOException
	 */
	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		// The parameter must be read right after the base data, matching the order in write.
		fParameter = (BlockParameter) dr.readStorable();
	}

	/**
	 * Methode write
	 * 
	 * @param dw
	 */
	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(fParameter);
	}

}
