package DE.allevel.ad.logo.fw.mram81;

/**
 * <p><code>AccessableEntryRecord</code> keeps the information of an Entry (Id, Offset, Size, Count)</p>
 */

public class AccessableEntryRecord {                
	private String entryId;/**<TDL: entry name */
	private int offset;/**< TDL: entry address offset */
	private int size;/**< TDL: entry size in byte */
	private int count;/**< TDL: entry count */
	
	/**
	 * A plain value holder. Offset, size in bytes and count are stored as given, with no range or
	 * null checks.
	 */
	public AccessableEntryRecord(String r_entryId,int r_offset,int r_size,int r_count)
	{
		this.entryId=r_entryId;
		this.offset=r_offset;
		this.size=r_size;
		this.count=r_count;
	}
	
	/**
	 * <p> Returns the entry id.</p> 
	 * @return The entry id.
	 */
	public String GetEntryId()
	{
		return this.entryId;
	}
	
	/**
	 * <p> Returns the offset address of this entry.</p> 
	 * @return The offset address of this entry.
	 */
	public int GetOffset()
	{
		return this.offset;
	}
	
	/**
	 * <p> Returns the size in byte of this entry.</p> 
	 * @return The size in byte of this entry.
	 */
	public int GetSize()
	{
		return this.size;
	}
	
	/**
	 * <p> Returns the count of this entry.</p> 
	 * @return The count of this entry.
	 */
	public int GetCount()
	{
		return this.count;
	}
	
}
