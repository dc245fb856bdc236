package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.ProgressListener;

import java.io.File;

/**
 * XML handler interface Handling the project - network information
 */

public interface INetworkProjectXMLHandler {

	/**
	 * Deposit the LOGOComfort's network information into the DOM-XML
	 * 
	 * @param logo
	 * @param file
	 * @throws Exception
	 */
	public void storeNetworkProject(LogoComfortNet logo, String file) throws Exception;

	/**
	 * Loads the network project information from the given file.
	 * 
	 * @param aRootFile
	 *            File object for the root file the network information shall be
	 *            loaded from.
	 * @param aResult
	 *            Resulting <code>Logo</code> instance of the loaded project
	 *            instance.
	 * @param aProgressMonitor
	 *            Progress listener which receives indications of current
	 *            progress.
	 * @throws Exception
	 */
	public WiringDiagramNet loadNetworkProject(File aRootFile, LogoComfortNet aResult,
			ProgressListener aProgressMonitor) throws Exception;
}
