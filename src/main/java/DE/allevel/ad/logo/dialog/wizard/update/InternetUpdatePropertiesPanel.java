/*
 * Shows one wizard step where the user enters the update server URL and, optionally, a proxy host
 * and port. Each component is built lazily by its own getter, so every later call returns the same
 * instance. initialize() places the components in rows, registers the checkbox listener and then
 * copies the values from the panel model into the fields. storeFieldContents() writes the field
 * values back to the model. When the checkbox fires, the proxy labels and fields are enabled or
 * disabled. handleProcessException() turns known network and parse failures into localized error
 * dialogs.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.dialog.wizard.AbstractWizardProgressPanel;
import DE.allevel.ad.logo.dialog.wizard.RotatingWorldProgressPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Represents a panel in the wizard dialog, which
 * allows the user to set up the properties for the
 * update download.
 * 
 * 
 */
public class InternetUpdatePropertiesPanel extends WizardInputPanel
{
	/**
	 * Filler panel with a null layout that is added as the last row below the proxy port row.
	 */
	private JPanel ivjJPanel1 = null;
	/**
	 * Created on first use by getchbxUseProxy(); every other method reaches it only through that
	 * getter.
	 */
	private JCheckBox ivjchbxUseProxy = null;

	/**
	 * Local event handler class.
	 *
	 */
	class IvjEventHandler implements ActionListener
	{

		/**
		 * Primary event-fired method.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// All four checks test the same source, so one checkbox click runs all four enable
			// methods. Each reads isSelected() itself, so their order does not matter.
			if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
			{
				InternetUpdatePropertiesPanel.this.enableProxyHostField(e);
			}

			if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
			{
				InternetUpdatePropertiesPanel.this.enableProxyHostLabel(e);
			}

			if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
			{
				InternetUpdatePropertiesPanel.this.enableProxyPortLabel(e);
			}

			if (e.getSource() == InternetUpdatePropertiesPanel.this.getchbxUseProxy())
			{
				InternetUpdatePropertiesPanel.this.enableProxyPortField(e);
			}
		}
	}

	/**
	 * The one handler instance; initConnections() registers it on the checkbox.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	private JLabel ivjlblProxyHost = null;

	private JLabel ivjlblProxyPort = null;

	private JLabel ivjlblURL = null;

	private JTextField ivjtfProxyHost = null;

	private JTextField ivjtfProxyPort = null;

	private JTextField ivjtfURL = null;

	/**
	 * InternetUpdatePropertiesPanel constructor.
	 * 
	 * @param panelModel
	 */
	public InternetUpdatePropertiesPanel(WizardPanelModel panelModel)
	{
		super(panelModel);
		// Runs after super(panelModel), so panelModel is already set when initialize() reaches
		// initializeFieldContents().
		initialize();
	}

	/**
	 * enableProxyHostField: (chbxUseProxy.action --> tfProxyHost.enabled)
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void enableProxyHostField(ActionEvent e)
	{
		try
		{
			// The enabled state follows the checkbox selection at the moment the event is handled,
			// so ticking the box enables the host field and unticking it disables it.
			this.gettfProxyHost().setEnabled(this.getchbxUseProxy().isSelected());
		}
		catch (java.lang.Throwable ivjExc)
		{
			// handleException has an empty body, so any failure here leaves the field in its
			// previous enabled state with no report.
			handleException(ivjExc);
		}
	}

	/**
	 * enableProxyHostLabel: (chbxUseProxy.action --> lblProxyHost.enabled)
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void enableProxyHostLabel(ActionEvent e)
	{
		try
		{
			this.getlblProxyHost().setEnabled(this.getchbxUseProxy().isSelected());
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/**
	 * enableProxyPortLabel: (chbxUseProxy.action --> lblProxyPort.enabled)
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void enableProxyPortLabel(ActionEvent e)
	{
		try
		{
			this.getlblProxyPort().setEnabled(this.getchbxUseProxy().isSelected());
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/**
	 * enableProxyPortField: (chbxUseProxy.action --> tfProxyPort.enabled)
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void enableProxyPortField(ActionEvent e)
	{
		try
		{
			this.gettfProxyPort().setEnabled(this.getchbxUseProxy().isSelected());
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/**
	 * Return the chbxUseProxy property value.
	 * 
	 * @return JCheckBox
	 */
	private JCheckBox getchbxUseProxy()
	{
		if (ivjchbxUseProxy == null)
		{
			try
			{
				ivjchbxUseProxy = new JCheckBox();
				ivjchbxUseProxy.setName("chbxUseProxy");
				// This German text stays only until setLabels() replaces it with the localized
				// string.
				ivjchbxUseProxy.setText("Proxyserver verwenden");
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjchbxUseProxy;
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	/**
	 * Return the JPanel1 property value.
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel1()
	{
		if (ivjJPanel1 == null)
		{
			try
			{
				ivjJPanel1 = new RasterBackgroundPanel();
				ivjJPanel1.setName("JPanel1");
				// A null layout means the panel places no children itself; it only takes up space
				// in the vertical raster.
				ivjJPanel1.setLayout(null);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJPanel1;
	}

	/**
	 * Returns the lblProxyHost property value.
	 * 
	 * @return JLabel
	 */
	private JLabel getlblProxyHost()
	{
		if (ivjlblProxyHost == null)
		{
			try
			{
				ivjlblProxyHost = new JLabel();
				ivjlblProxyHost.setName("lblProxyHost");
				ivjlblProxyHost.setText("Proxy host");
				// Starts disabled; initializeFieldContents() later sets the state from
				// model.isUseProxy().
				ivjlblProxyHost.setEnabled(false);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjlblProxyHost;
	}

	/**
	 * Returns the lblProxyPort property value.
	 * 
	 * @return JLabel
	 */
	private JLabel getlblProxyPort()
	{
		if (ivjlblProxyPort == null)
		{
			try
			{
				ivjlblProxyPort = new JLabel();
				ivjlblProxyPort.setName("lblProxyPort");
				ivjlblProxyPort.setText("Proxy port");
				ivjlblProxyPort.setEnabled(false);
				// wider label for the Japanese UI
				if ("ja_JP".equalsIgnoreCase(LogoProperties.instance().getProperty("language")))
				{
					// The width is four raster units, and the property match ignores case, so
					// "JA_JP" also triggers it. A missing property makes equalsIgnoreCase return
					// false, and the default size is kept.
					ivjlblProxyPort.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,
							RasterConstants.LABEL_HEIGHT));
				}
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjlblProxyPort;
	}

	/**
	 * Returns the lblURL property value.
	 *
	 * @return JLabel
	 */
	private JLabel getlblURL()
	{
		if (ivjlblURL == null)
		{
			try
			{
				ivjlblURL = new JLabel();
				ivjlblURL.setName("lblURL");
				ivjlblURL.setText("URL");
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjlblURL;
	}

	@Override
	public AbstractWizardProgressPanel getProgressPanel()
	{
		// A new progress panel is returned on each call, not a shared one.
		return new RotatingWorldProgressPanel();
	}

	/**
	 * Returns the tfProxyHost property value.
	 *
	 * @return JTextField
	 */
    private JTextField gettfProxyHost()
    {
        if (this.ivjtfProxyHost == null)
        {
            try
            {
            	this.ivjtfProxyHost = new JTextField();
            	// Fixed width of RASTER_12 with the standard text field height; the URL field uses
            	// the same size.
            	this.ivjtfProxyHost.setPreferredSize(
            			new Dimension(LayoutUtils.RASTER_12,
            			LayoutUtils.JTEXT_FIELD_HEIGHT));
            	this.ivjtfProxyHost.setName("tfProxyHost");
            	this.ivjtfProxyHost.setEnabled(false);
            }
            catch (java.lang.Throwable ivjExc)
            {
                this.handleException(ivjExc);
            }
        }
        return this.ivjtfProxyHost;
    }

	/**
	 * Returns the tfProxyPort property value.
	 *
	 * @return JTextField
	 */
    private JTextField gettfProxyPort()
    {
        if (this.ivjtfProxyPort == null)
        {
            try
            {
                this.ivjtfProxyPort = new JTextField();
            	this.ivjtfProxyPort.getPreferredSize().height = LayoutUtils.JTEXT_FIELD_HEIGHT;
            	this.ivjtfProxyPort.setName("tfProxyPort");
            	this.ivjtfProxyPort.setEnabled(false);
                // Ten columns set the preferred width of the port field instead of a fixed raster
                // width.
                this.ivjtfProxyPort.setColumns(10);
            }
            catch (java.lang.Throwable ivjExc)
            {
                this.handleException(ivjExc);
            }
        }
        return this.ivjtfProxyPort;
    }

	/**
	 * Returns the tfURL property value.
	 *
	 * @return JTextField
	 */
    private JTextField gettfURL()
    {
        if (this.ivjtfURL == null)
        {
            try
            {
                this.ivjtfURL = new JTextField();
            	this.ivjtfURL.setPreferredSize(
            			new Dimension(LayoutUtils.RASTER_12,
            			LayoutUtils.JTEXT_FIELD_HEIGHT));
            	this.ivjtfURL.setName("tfURL");
            }
            catch (java.lang.Throwable ivjExc)
            {
                this.handleException(ivjExc);
            }
        }
        return this.ivjtfURL;
    }

	/**
	 * Called whenever a part throws an exception; exceptions are ignored.
	 *
	 * @param exception
	 *            java.lang.Throwable
	 */
    private void handleException(java.lang.Throwable exception)
    {}

	@Override
	public void handleProcessException(Exception e)
	{
		// A value that stays null here means no known case matched, and the exception goes to the
		// superclass.
		String errorText = null;

		// The checks are separate ifs rather than else-ifs, so a later match overwrites an earlier
		// text. For an unknown host the text gets a line break and the exception message added
		// after it.
		if (e instanceof UnknownHostException)
		{
			errorText = Language.getString(
					"wizard.update.internetUpdatePropertiesPanel.error.connectException",
							"Connection to host couldn't be established.");
			errorText += "\n" + e.getMessage();
		}
		if (e instanceof ConnectException)
		{
			errorText = Language.getString(
		"wizard.update.internetUpdatePropertiesPanel.error.connectException",
								"Connection to host couldn't be established.");
		}
		if (e instanceof MalformedURLException)
		{
			errorText = Language.getString(
			"wizard.update.internetUpdatePropertiesPanel.error.malformedURL",
									"The entered URL is malformed.");
		}
		if (e instanceof FileNotFoundException)
		{
			errorText = Language.getString(
			"wizard.update.internetUpdatePropertiesPanel.error.fileNotFound",
							"The entered Site couldn't be found on the server.");
		}
		if (e instanceof ParseException)
		{
			errorText = Language.getString(
			"wizard.update.internetUpdatePropertiesPanel.error.parseCatalog",
				"Either the specified site contains no update information "
				+ "or an error occured while parsing the update information file.");
		}

		// if there are no updates available for the version of LogoSoft:Comfort,
		// the following exception is thrown

		if (e instanceof Exception && "no_updates_found".equals(e.getMessage()))
		{
			errorText = Language.getString(
			"wizard.update.internetUpdatePropertiesPanel.error.noUpdatesFound",
			"No updates found for your version of LogoSoft!Comfort.");
		}

		// For example, an IllegalStateException with any other message leaves errorText null and
		// is passed to super.handleProcessException.
		if (errorText == null)
		{
			super.handleProcessException(e);
		}
		else
		{
			// Shows the message as an error dialog centred on this panel, titled with the
			// localized update properties title.
			JOptionPane.showMessageDialog(this,
					errorText,
					Language
							.getString(
									"wizard.update.internetUpdatePropertiesPanel.title",
									"Update Properties"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * initConnections
	 */
	private void initConnections() throws java.lang.Exception
	{
		// Must run after the checkbox exists; calling the getter here creates it if initialize()
		// has not yet done so.
		getchbxUseProxy().addActionListener(ivjEventHandler);
	}

	/**
	 * initialize the class.
	 */
	private void initialize()
	{
		try
		{
			setName("InternetUpdatePropertiesPanel");
			// BorderLayout with a single add() puts the vertical raster panel in the center, so it
			// fills the whole wizard page.
			setLayout(new BorderLayout());
			// create the main component panel using the vertical raster layout
			VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
			HorizontalRasterPanel row1 = new HorizontalRasterPanel();
			// Each HorizontalRasterPanel holds one label and one field. The vertical order is URL
			// row, checkbox, host row, port row, filler panel.
			row1.add(getlblURL());

			row1.add(gettfURL());
			verticalRasterPanel.add(row1);
			verticalRasterPanel.add(getchbxUseProxy());
			HorizontalRasterPanel row3 = new HorizontalRasterPanel();
			row3.add(getlblProxyHost());
			row3.add(gettfProxyHost());
			verticalRasterPanel.add(row3);

			HorizontalRasterPanel row4 = new HorizontalRasterPanel();
			row4.add(getlblProxyPort());
			row4.add(gettfProxyPort());
			verticalRasterPanel.add(row4);
			verticalRasterPanel.add(getJPanel1());
			this.add(verticalRasterPanel);
			// If any earlier step throws, the rest of the try block is skipped, including this
			// listener registration. The error is swallowed silently.
			initConnections();
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
		// Outside the try block, so the fields are filled from the model even when the layout
		// steps failed.
		initializeFieldContents();
	}

	@Override
	public void initializeFieldContents()
	{
		// panelModel must be an InternetUpdatePropertiesModel; any other type throws
		// ClassCastException here. A null model passes the cast, but getURL() then throws
		// NullPointerException.
		InternetUpdatePropertiesModel model =
			(InternetUpdatePropertiesModel)panelModel;
		gettfURL().setText(model.getURL());
		getchbxUseProxy().setSelected(model.isUseProxy());
		gettfProxyHost().setText(model.getProxyHost());
		// getProxyPort() must not return null, because equals is called on the result.
		String proxyPort = model.getProxyPort();
		if (proxyPort.equals(""))
		{
			proxyPort = "";
		}
		gettfProxyPort().setText(proxyPort);
		// Marks the port field for a new layout after its text is replaced.
		gettfProxyPort().invalidate();

		// Enabling/disabling subcomponents of proxy settings
		getlblProxyHost().setEnabled(model.isUseProxy());
		getlblProxyPort().setEnabled(model.isUseProxy());
		gettfProxyHost().setEnabled(model.isUseProxy());
		// The enabled states match what the checkbox handler would set, so the panel opens in the
		// state the model stores.
		gettfProxyPort().setEnabled(model.isUseProxy());
	}

	public void jCheckBox1_ActionEvents()
	{}

	/**
	 * Starts the application.
	 * @param args
	 *            an array of command-line arguments
	 *
	 */
	public static void main(java.lang.String[] args)
	{
		try
		{
			JFrame frame = new JFrame();
			InternetUpdatePropertiesPanel aInternetUpdatePropertiesPanel;
			aInternetUpdatePropertiesPanel = new InternetUpdatePropertiesPanel(null);
			frame.setContentPane(aInternetUpdatePropertiesPanel);
			frame.setSize(aInternetUpdatePropertiesPanel.getSize());
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Closing the test frame ends the whole JVM.
					System.exit(0);
				}
			});
			frame.setVisible(true);
		}
		catch (Throwable exception)
		{
			System.err
					.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.wizard.WizardInputPanel");
			exception.printStackTrace(System.out);
		}
	}

	@Override
	public void setLabels()
	{
		// Replaces the hard-coded texts set in the getters with strings from Language, using keys
		// under wizard.update.internetUpdatePropertiesPanel.
		setTitle(Language.getString(
				"wizard.update.internetUpdatePropertiesPanel.title",
				"Server Properties"));
		getlblProxyHost().setText(Language.getString(
				"wizard.update.internetUpdatePropertiesPanel.proxyHost",
					"wizard.update.internetUpdatePropertiesPanel.proxyHost"));
		getlblProxyPort().setText(Language.getString(
				"wizard.update.internetUpdatePropertiesPanel.proxyPort",
					"wizard.update.internetUpdatePropertiesPanel.proxyPort"));
		getlblURL().setText(Language.getString(
				"wizard.update.internetUpdatePropertiesPanel.serverURL",
					"wizard.update.internetUpdatePropertiesPanel.serverURL"));
		getchbxUseProxy().setText(Language.getString(
				"wizard.update.internetUpdatePropertiesPanel.useProxy",
					"wizard.update.internetUpdatePropertiesPanel.useProxy"));
	}

	@Override
	public void storeFieldContents()
	{
		// Mirror of initializeFieldContents(): the same cast is required, and the same four values
		// are written back.
		InternetUpdatePropertiesModel model =
			(InternetUpdatePropertiesModel)panelModel;
		// Store field contents in the data model if necessary
		model.setURL(gettfURL().getText());
		model.setUseProxy(getchbxUseProxy().isSelected());
		model.setProxyHost(gettfProxyHost().getText());
		// The port is stored as raw text; no number check happens here, so "abc" or an empty
		// string reaches the model unchanged.
		model.setProxyPort(gettfProxyPort().getText());
	}
}
