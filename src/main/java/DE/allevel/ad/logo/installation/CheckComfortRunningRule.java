package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Map;

/**
 * Installer rule that returns true while the installed copy is running, so a message can be shown
 * instead of continuing.
 */
public class CheckComfortRunningRule extends CustomCodeRule
{
	/**
	 * Minimum header length accepted from wmic; a shorter or absent first line makes
	 * getWinComfortAppInfos return null.
	 */
	private final static int FAULTLENGTH = 10;
	
	private static final String START_EXE = "Start.exe";
	private final static String LINUX_UNINSTALL_DIR = "/UninstallerData";
	
	//define operation system type
	private enum OSType 
	{
		Win, Linux,Mac
	}

	// the rule is used to check whether comfort is running
	public boolean evaluateRule()
	{
		// the rule is used to check whether comfort is running
		if (isComfortRunning())
		{
			System.out.println("There is a comfort is running, "
					+ "show a message dialog to tell user");
			return true;
		}

		System.out.println("There is no comfort is running, continue to uninstall");
		return false;
	}

	/**
	 * identify whether the comfort is running.
	 * @return true comfort is running,
	 *         false comfort is not running
	 */
	private boolean isComfortRunning()
	{
		boolean isComfortRunning = false;
		String comfortInstalledPath = ruleProxy.substitute("$USER_INSTALL_DIR$");
		System.out.println("comfort installed path: " + comfortInstalledPath);

		// getPlatform returns null for unrecognised systems; then neither branch runs and the
		// result stays false.
		OSType osType = getPlatform();
		if (OSType.Win == osType)
		{
			isComfortRunning = isWinComfortRunning(comfortInstalledPath);
		} else if (OSType.Linux == osType || OSType.Mac == osType)
		{
			isComfortRunning = isLinuxComfortRunning(comfortInstalledPath);
		}

		return isComfortRunning;
	}

	/**
	 * Check whether the installed comfort is running on the win platform.
	 *
	 * @return true if the installed comfort is running
	 */
	private boolean isWinComfortRunning(String comfortInstalledPath)
	{
		boolean result = false;
		// wmic prints fixed-width columns; the header positions of the column names are used to
		// slice every data row.
		String processCmd = System.getenv("windir") + "//system32//wbem//wmic.exe process get Caption,CommandLine,ProcessId";

		try
		{
			Process proc = Runtime.getRuntime().exec(processCmd);

			// get all running Start.exe processes.
			Map<String, AppInfo> allComfortApps = getWinComfortAppInfos(proc);

			// A null map from a missing header throws here; the catch below turns that into false.
			String comfortPID = getWinInstalledComfortPID(allComfortApps, comfortInstalledPath);

			if (comfortPID != null)
			{
				result = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * get all the running comfort applications' info, such as PID, Caption, CommandLine  
	 *
	 * @param proc
	 *            operation command line output after executing.
	 * @return Map<processID, AppInfo> list of all the running comfort applications,
	 *         or null if the output header is missing or too short.
	 */
	private static Map<String, AppInfo> getWinComfortAppInfos(Process proc)
	{
		Map<String, AppInfo> appInfos = new Hashtable<String, AppInfo>();
		try
		{
			// The child gets no input; its stdin is closed so it does not wait for any.
			proc.getOutputStream().close();
			InputStreamReader inputStream = new InputStreamReader(proc.getInputStream());
			LineNumberReader input = new LineNumberReader(inputStream);
			String line = input.readLine();

			if (line != null && line.length() >= FAULTLENGTH)
			{
				// Each field starts at its header name and ends one character before the next
				// column starts.
				int capIndex = line.indexOf("Caption");
				int cmdIndex = line.indexOf("CommandLine");
				int processIDIndex = line.indexOf("ProcessId");
				while ((line = input.readLine()) != null)
				{
					// Rows shorter than the ProcessId column start, such as blank lines, are
					// skipped.
					if (line.length() < processIDIndex)
					{
						// "line length incorrect"
						continue;
					}
					// For example, with capIndex 0 and cmdIndex 12, characters 0 to 11 form the
					// caption before trimming.
					String caption = substring(line, capIndex, cmdIndex - 1).trim();
					if (START_EXE.equals(caption))
					{
						String cmd = substring(line, cmdIndex, processIDIndex - 1).trim();
						// The end index is inclusive, so length() - 2 leaves out the row's last
						// character.
						String processId = substring(line, processIDIndex, line.length() - 2).trim();
						AppInfo appInfo = AppInfo.createWinAppInfo(caption, cmd, processId);
						// Only Start.exe rows are kept, keyed by process id; a repeated id
						// replaces the earlier entry.
						appInfos.put(processId, appInfo);
					}
				}
			}
			else
			{
				appInfos = null;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			try
			{
				proc.getInputStream().close();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return appInfos;
	}

	/**
	 * get  a specified length sub string from source string. 
	 * 
	 * @param src
	 * @param start_idx
	 * @param end_idx
	 * @return the characters from start_idx to end_idx, both inclusive
	 */
	private static String substring(String src, int start_idx, int end_idx)
	{
		// Indexes the characters of src; both ends are inclusive, and end_idx past the last
		// character throws.
		String tgt = "";
		for (int i = start_idx; i <= end_idx; i++)
		{
			tgt += src.charAt(i);
		}

		return tgt;
	}
	
	//get installed comfort process id if the installed comfort is running.
	// installed comfort is identified by comfort path
	private static String getWinInstalledComfortPID(Map<String, AppInfo> allApps, String installComfortPath)
	{
		String processId = null;

		// Hashtable iteration order is unspecified, so the first match found is returned; null
		// when nothing matches.
		for (AppInfo appInfo : allApps.values())
		{
			if (appInfo.getComandLine().contains(installComfortPath))
			{
				processId = appInfo.getProcessID();
				System.out.println("win comfort is running");
				break;
			}
		}

		return processId;
	}

	/**
	 * check linux running process, whether current installing comfort is running.
	 * 
	 * @param comfortInstalledPath installing comfort path 
	 * @return true installing comfort is running
	 *         false installing comfort is not running
	 */
	private boolean isLinuxComfortRunning(String comfortInstalledPath)
	{
		boolean result = false;

		String[] psCmds = new String[]
		{
				"/bin/sh", "-c", "ps -A -o pid,command"
		};
		Process pro = null;
		try
		{
			pro = Runtime.getRuntime().exec(psCmds);
			InputStreamReader ir = new InputStreamReader(pro.getInputStream());
			LineNumberReader read = new LineNumberReader(ir);
			// The first line is the ps column header and is discarded.
			String line = read.readLine();
			while ((line = read.readLine()) != null)
			{	
				String tmpLine = line.trim();
				// After trimming, everything up to the first space is the pid; the rest is the
				// command.
				String cmd = tmpLine.substring(tmpLine.indexOf(" ") + 1);
				System.out.println(line);
				// Processes started from the UninstallerData folder below the install path do not
				// count as running.
				if ((cmd.contains(comfortInstalledPath)) && !cmd.contains(comfortInstalledPath +LINUX_UNINSTALL_DIR)) 
					{
						result = true;
						System.out.println("linux comfort is running");
						break;
					}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			try
			{
				pro.getOutputStream().close();
				pro.getInputStream().close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Identify current running operation system: Windows, Mac, Linux.
	 * @return platform type.
	 */
	private OSType getPlatform()
	{
		OSType osType = null;
		String os = System.getProperty("os.name").toLowerCase();

		// Any name containing "nt", "95" or "98" counts as Windows, and these are tested before
		// mac and linux.
		if (os.indexOf("win") != -1 
				|| os.indexOf("95") != -1
				|| os.indexOf("98") != -1
				|| os.indexOf("nt") != -1)
		{
			osType = OSType.Win;
		} else if (os.indexOf("mac") != -1)
		{
			osType = OSType.Mac;
		} else if (os.indexOf("linux") != -1)
		{
			osType = OSType.Linux;
		}

		return osType;
	}
}
