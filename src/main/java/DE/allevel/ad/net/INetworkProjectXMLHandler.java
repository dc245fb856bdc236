/*
 * Saves an editor's network project to a directory and loads one from a parsed dom4j document,
 * reporting progress.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.ProgressListener;

import org.dom4j.Document;

public interface INetworkProjectXMLHandler {
	public void storeNetworkProject(NetworkDrawingEditor comfortNet,
			String projectDir) throws Exception;
	
	public NetworkModel loadNetworkProject(Document doc, 
			NetworkDrawingEditor comfortNet, ProgressListener l) throws Exception;
}
