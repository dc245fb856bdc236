package DE.allevel.ad.logo.installation;

/**
 * Information about a running process: caption, command line and process id.
 */
public class AppInfo
{
	
	private String caption;
	
	private String comandLine;
	
	private String processID;

	/**
	 * Windows entries carry a caption; Linux entries leave it null, so callers of getCaption must
	 * allow for null.
	 */
	public static AppInfo createWinAppInfo(String caption, String cmdLine, String pID)
	{
		return new AppInfo(caption, cmdLine, pID);
	}
	
	public static AppInfo createLinuxAppInfo(String pID, String cmdLine)
	{
		return new AppInfo(pID, cmdLine);
	}
	
	private AppInfo(String pID, String cmdLine)
	{
		super();
		this.processID = pID;
		this.comandLine = cmdLine;
	}
	/**
	 * Delegates to the two-argument constructor, whose parameter order differs: pID comes first
	 * there.
	 */
	private AppInfo(String caption, String cmdLine, String pID)
	{
		this(pID, cmdLine);
		this.caption = caption;
	}


	/**
	 * @return the caption
	 */
	public String getCaption()
	{
		return caption;
	}

	/**
	 * @param caption
	 *            the caption to set
	 */
	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	/**
	 * @return the comandLine
	 */
	public String getComandLine()
	{
		return comandLine;
	}

	/**
	 * @param comandLine
	 *            the comandLine to set
	 */
	public void setComandLine(String comandLine)
	{
		this.comandLine = comandLine;
	}

	/**
	 * @return the processID
	 */
	public String getProcessID()
	{
		return processID;
	}

	/**
	 * @param processID
	 *            the processID to set
	 */
	public void setProcessID(String processID)
	{
		this.processID = processID;
	}

}
