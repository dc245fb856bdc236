/*
 * A standalone launcher that works out the host operating system from the os.name property and
 * starts the matching setup program. Only the Windows case sets a program, a relative
 * ./Windows/Setup.exe. For every other platform, it reports the OS as unknown.
 */
package DE.allevel.ad.logo.installation;

import java.io.File;

public class StartSetup
{
	
	public final static int PLAT_OTHER   = 0;
	public final static int PLAT_WINDOWS = 1;
	public final static int PLAT_MAC     = 2;
	public final static int PLAT_LINUX   = 3;

	private static int getPlatform()
	{
		int iRetVal = PLAT_OTHER;
		String szOs = System.getProperty("os.name").toLowerCase();
		
		// Each test overrides the ones before it, so the last matching substring wins. For
		// example, "Mac OS X" matches only "mac" and yields PLAT_MAC.
		if ( szOs.indexOf( "win") != -1 ) iRetVal = PLAT_WINDOWS;
		if ( szOs.indexOf( "95") != -1 )  iRetVal = PLAT_WINDOWS;
		if ( szOs.indexOf( "98") != -1 )  iRetVal = PLAT_WINDOWS;
		if ( szOs.indexOf( "nt") != -1 )  iRetVal = PLAT_WINDOWS;
		
		if ( szOs.indexOf( "mac") != -1 ) iRetVal = PLAT_MAC;
		
		if ( szOs.indexOf( "linux") != -1 ) iRetVal = PLAT_LINUX;
		
		return iRetVal;
	}

	public StartSetup()
	{
		super();
	}

		public static void main(String[] args)
	{
			File fsetup = null;
			// The Mac and Linux branches leave fsetup null, so they end up in the unknown-OS
			// message just like PLAT_OTHER.
			switch (getPlatform() ) 
			{
				case PLAT_WINDOWS:
						fsetup = new File("./Windows/Setup.exe");
					break;
				
				case PLAT_MAC:
					// Add Me
					break;
				
				case PLAT_LINUX:
					// Add Me
					break;
			}
			if ( fsetup == null)
				System.out.println("*** Unknown OS: "+System.getProperty("os.name"));
			
			if ( fsetup != null) 
			{	
				runSetup( fsetup);
			}
	}

		private static void runSetup( File fsetup)
		{
			Runtime r = Runtime.getRuntime();
			try
			{
				// The relative path resolves against the working directory. The process is started
				// without waiting for it, and any failure to start is only printed.
				r.exec(fsetup.getAbsolutePath());
			}
			catch( Exception ex)
			{
				System.out.println(ex);
			}
			
		}
}
