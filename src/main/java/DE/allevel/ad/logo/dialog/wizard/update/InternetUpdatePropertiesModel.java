/*
 * Holds the update server URL and proxy settings for the internet update step, loading them from
 * LogoProperties and saving them back. process sets the JVM-wide HTTP proxy properties, downloads
 * catalog.dat from the server and passes its text to the shared UpdateWizardModel for parsing. It
 * also copies the connection settings into that model. process throws NO_UPDATES_FOUND when
 * parsing yields no available modules; otherwise the wizard continues with the SelectModulesModel
 * step created in the constructor. getProgressInfo creates the ProgressInfo that process writes
 * its notes to, so it must be called before process.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * WizardPanel component.
 * The model contains all application logic and behaves as an MVC model.
 */

public class InternetUpdatePropertiesModel extends WizardPanelModel
{
	protected InternetUpdatePropertiesPanel internetUpdatePropertiesPanel;
	public ProgressInfo progressInfo;
	
	protected String URL;
	protected String proxyHost;
	protected String proxyPort;
	
	protected boolean useProxy;

	public static final String NO_UPDATES_FOUND = "no_updates_found";

	/**
	 * The fields get empty defaults before loadData runs, and the panel is created only after
	 * loadData, so the model already holds the stored values when the panel receives it.
	 */
	public InternetUpdatePropertiesModel(WizardModel wizardModel)
	{
		super(wizardModel);

		URL = "";
		proxyHost = "";
		proxyPort = "";
		useProxy = false;

		loadData();
		internetUpdatePropertiesPanel = new InternetUpdatePropertiesPanel(this);
		nextPanelModel = new SelectModulesModel(wizardModel);
	}
	/**
	 * Each call replaces any earlier ProgressInfo with a fresh one whose range is 0 to 1; process
	 * only sets its notes.
	 */
	public ProgressInfo getProgressInfo()
	{
		progressInfo = new ProgressInfo();
		progressInfo.setMin(0);
		progressInfo.setMax(1);
		progressInfo.setTitle("Fortschritt");
		return progressInfo;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}
	public String getProxyPort()
	{
		return proxyPort;
	}
	public String getURL()
	{
		return URL;
	}
	public WizardInputPanel getWizardInputPanel()
	{
		return internetUpdatePropertiesPanel;
	}
	public boolean isUseProxy()
	{
		return useProxy;
	}
	public void loadData()
	{
		LogoProperties props = LogoProperties.instance();
		proxyHost = props.getProperty("update.internet.proxyHost","");
		proxyPort = props.getProperty("update.internet.proxyPort","");
		URL = props.getProperty("update.internet.server.url","");

		// load the current state of the use_proxy property
		String useProxyString = props.getProperty("update.internet.useProxy","false");
		if (useProxyString != null)
			useProxy = Boolean.valueOf(useProxyString).booleanValue();
	}

	public Object process()
		throws Exception
	{
		// System properties are process-wide, so the proxy chosen here affects every later HTTP
		// connection opened in this JVM, not just the catalog download.
		Properties props = System.getProperties();
		if(isUseProxy())
		{
			props.setProperty("http.proxyHost", getProxyHost());
			props.setProperty("http.proxyPort", getProxyPort());
		}
		else
		{
			props.setProperty("http.proxyHost", "");
			props.setProperty("http.proxyPort", "");
		}

		BufferedReader br = null;
		URL url = new URL(getURL()+"/catalog.dat");
		
		progressInfo.setNote(Language.getString("wizard.update.internetUpdatePropertiesPanel.connecting", "Connecting..."));
		URLConnection conn = url.openConnection();

		br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
		progressInfo.setNote(Language.getString("wizard.update.internetUpdatePropertiesPanel.retrieving", "Retrieving information..."));

		String s = null;
		StringBuffer catalogFile = new StringBuffer();
		while( (s=br.readLine()) != null )
		{
			catalogFile.append(s);
			catalogFile.append("\n");
		}
		
		// The URL is read from the connection after its stream was opened, so it reflects any
		// redirect the connection followed rather than the configured address.
		String catalogURL = conn.getURL().toString();

		br.close();

		((UpdateWizardModel)wizardModel).setCatalogFile(catalogFile.toString());
		((UpdateWizardModel)wizardModel).parseCatalogFile();
		UpdateWizardModel uwm = ((UpdateWizardModel)wizardModel);
		// Cutting off the 12 characters of "/catalog.dat" gives the base URL: for a final URL of
		// base/upd/catalog.dat, the wizard receives base/upd.
		uwm.setURL(catalogURL.substring(0, catalogURL.length()-"/catalog.dat".length()));
		uwm.setUseProxy(useProxy);
		uwm.setProxyHost(proxyHost);
		uwm.setProxyPort(proxyPort);

		// modules are available, but the wizard cannot be finished yet;
		// without any modules the update is aborted.
		if( ((UpdateWizardModel)wizardModel).getAvailableModules() != null &&
		    !((UpdateWizardModel)wizardModel).getAvailableModules().isEmpty())
			((UpdateWizardModel)wizardModel).setFinishable(false);
		else
		    throw new Exception(NO_UPDATES_FOUND);


		return Boolean.TRUE;
	}
	public void setProxyHost(String newProxyHost)
	{
		proxyHost = newProxyHost;
	}
	public void setProxyPort(String newProxyPort)
	{
		proxyPort = newProxyPort;
	}
	public void setURL(String newURL)
	{
		URL = newURL;
	}
	public void setUseProxy(boolean newUseProxy)
	{
		useProxy = newUseProxy;
	}
	public void storeData()
	{
		LogoProperties props = LogoProperties.instance();
		props.setProperty("update.internet.proxyHost", getProxyHost());
		props.setProperty("update.internet.proxyPort", getProxyPort());
		props.setProperty("update.internet.server.url", getURL());
		props.setProperty("update.internet.useProxy", isUseProxy() + "");

		props.saveProperties();
	}
}
