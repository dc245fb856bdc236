/*
 * Holds one row of a transfer table: a local address and length, a direction, and a remote address
 * and length. The constructor sets them once and the getters only read them.
 */
package DE.allevel.ad.logo.dialog.comp;

public class TableTransfer
{
	private String localAddress = null;
	/**
	 * The -1 lengths and null strings are always replaced by the constructor, the only place the
	 * fields are written.
	 */
	private int localLength = -1;
	private String direction = null;
	private String remoteAddress = null;
	private int remoteLength = -1;
	
	public TableTransfer(String localAddress, int localLength,
            String direction,
            String remoteAddress, int remoteLength)
	{
		this.localAddress = localAddress;
		this.localLength = localLength;
		this.direction = direction;
		this.remoteAddress = remoteAddress;
		this.remoteLength = remoteLength;
	}
	
	public String getLocalAddress()
	{
		return localAddress;
	}

	public int getLocalLength()
	{
		return localLength;
	}

	public String getDirection()
	{
		return direction;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}	

	public int getRemoteLength()
	{
		return remoteLength;
	}
}
