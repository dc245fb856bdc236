/*
 * Embeds a JavaFX WebView in a Swing panel through a JFXPanel, loads one URL, and swaps in an
 * error panel with a reload button when the load fails. Every WebView call is queued on the JavaFX
 * thread with Platform.runLater, and every Swing change is queued on the event dispatch thread
 * with SwingUtilities.invokeLater. The load worker's state drives a wait cursor on the active
 * window's glass pane. That cursor is tracked by URL in a static map shared by all instances.
 * Scene creation is queued before the first load on the same JavaFX queue, so webView exists when
 * the load runs.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * This panel contains a JavaFX WebView control.<br>
 * The control is inserted into a Swing component by means of a JFXPanel.
 */
public class LogoWebBrowserPanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;
	private String           url;
	private int              viewWidth;
	private int              viewheight;
	private JFXPanel         jfxPanel;
	private WebView          webView;
	private LogoWebErrorPanel errorPanel;
	/**
	 * Maps a caller key to the glass pane it switched on. A pane stays visible while any key still
	 * maps to it, so two panels in one window do not hide each other's cursor.
	 */
	private static final Map<Object, Component> glassPaneUses =                new HashMap<Object, Component>();
	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) "+
			"AppleWebKit/537.44 (KHTML, like Gecko) JavaFX/8.0 Safari/537.44";

	public LogoWebBrowserPanel(String url, int width, int height) {
		// Keeps the JavaFX runtime running after its last JavaFX window closes, so later panels
		// can still queue work with Platform.runLater.
		Platform.setImplicitExit(false);
		this.viewWidth = width;
		this.viewheight = height;
		this.url = url;
		// Only queues scene creation and the load, so webView may still be null when the
		// constructor returns.
		initComponents();
		this.setPreferredSize(new Dimension(viewWidth, viewheight));
	}

	protected void initComponents() {
		setLayout(new BorderLayout(0, 0));
		// Constructing a JFXPanel starts the JavaFX runtime, which must happen before the
		// Platform.runLater calls that follow.
		jfxPanel= new JFXPanel();
		createSceneView();
		// Built now but added to the layout only when a load fails.
		errorPanel = new LogoWebErrorPanel();
		errorPanel.setVisible(false);
		add(jfxPanel, BorderLayout.CENTER);
		// Runs after createSceneView's runnable because both share the JavaFX queue in order.
		loadURL(url);
	}

	/**
	 * create JavaFX Scene view
	 */
	protected void createSceneView() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				webView = new WebView();
				webView.setPrefSize(viewWidth, viewheight);
				webView.getEngine().setUserAgent(USER_AGENT);
				jfxPanel.setScene(new Scene(webView));
				// RUNNING shows the wait cursor and SUCCEEDED hides it. FAILED cancels the worker,
				// passes the exception message to the error panel and hides the cursor. Any other
				// state is ignored.
				webView.getEngine().getLoadWorker().stateProperty().
				addListener(new ChangeListener<Worker.State>() {
					@Override
					public void changed(ObservableValue observable, 
							Worker.State oldState, Worker.State newState) {
						if (newState == Worker.State.SUCCEEDED) {
							hideWaitCursor(url);
						} else if (Worker.State.FAILED == newState) {
							webView.getEngine().getLoadWorker().cancel();
							String errorInfo =webView.getEngine().getLoadWorker().getException().getMessage();
							// Hands the message over to the Swing thread, because this listener
							// runs on the JavaFX thread.
							updateErrorContentPanel(errorInfo);
							hideWaitCursor(url);
						} else if (Worker.State.RUNNING == newState) {
							showWaitCursor(url);
						}
					}
				});
			}
		});
	}

	/**
	 * call this function to load the given url into the webview
	 * @param url the url message
	 */
	void loadURL(final String url) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				webView.getEngine().load(url);
			}
		});
	}
	/**
	 * call this function to reload the given url
	 * @param url address
	 */
	void reloadURL(final String url) {
		// Called from the reload button on the Swing thread. BorderLayout keeps one component per
		// region, so adding jfxPanel at CENTER makes it the laid-out centre component again in
		// place of the error panel.
		errorPanel.setVisible(false);
		jfxPanel.setVisible(true);
		add(jfxPanel, BorderLayout.CENTER);
		loadURL(url);
	}
	/**
 	 * update the labels in the error panel with the given error message
	 * @param errorInfo error message
	 */
	private void updateErrorContentPanel(final String errorInfo) {
		// Called on the JavaFX thread; the Swing components change on the Swing thread.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				jfxPanel.setVisible(false);
				errorPanel.updateIpErrorLabelInfo(errorInfo);
				errorPanel.setVisible(true);
				// Takes the CENTER slot from jfxPanel. revalidate then redoes the layout so the
				// swap appears.
				add(errorPanel, BorderLayout.CENTER);
				revalidate();
			}
		});
	}
	/**
	 * Returns the glass pane of the active window, or null when no window is active or that window
	 * has no root pane.
	 */
	private Component activeGlassPane() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w instanceof RootPaneContainer) {
            return ((RootPaneContainer)w).getGlassPane();
        } else {
            return null;
        }
    }

	/**
	 * 
	 * Shows the glass pane display e wait cursor, usually the hourglass or
	 * spinning beach ball.
	 * 
	 * @param key
	 */
	public void showWaitCursor(final Object key) {
		// The assert requires that the key is not already registered, and it is checked only when
		// assertions are enabled. If the pane is already held by another key, this key is not
		// recorded and its later hide does nothing. Example: url1 registers pane P; url2 in the
		// same window finds P in use and is skipped; hiding url2 returns early; hiding url1
		// removes P's entry and hides P.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				assert !glassPaneUses.containsKey(key);
				Component c = activeGlassPane();
				if (c == null) {
					System.err.println("showWaitCursor could not find a suitable glass pane; key=" + key);
					return;
				}

				if (!glassPaneUses.values().contains(c)) {
					c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					c.setVisible(true);
					glassPaneUses.put(key, c);
				}
			}
		});
	}

	/**
	 * 
	 * Insures that the wait cursor is hidden.
	 * 
	 * @param key
	 */
	private void hideWaitCursor(final Object key) {
		// An unknown key returns without change. After the key is removed, the pane is hidden and
		// its cursor reset only when no other key still holds it.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				Component c = glassPaneUses.get(key);
				if (c == null) {
					return;
				}

				glassPaneUses.remove(key);
				if (!glassPaneUses.values().contains(c)) {
					c.setVisible(false);
					c.setCursor(null);
				}
			}
		});
	}
	/**
	 * Stacks four rows, each indented by leftGap raster units, in a VerticalRasterPanel: a heading
	 * naming the outer url, the error reason, a network hint and a reload button.
	 */
	private class LogoWebErrorPanel extends JPanel {
		private JLabel               ipErrorlabel  = null;
		private Font                 errorInfoFont = FontScaleUtil.getScaleFont(Font.BOLD, 20);
		LogoWebErrorPanel(){
			initComponents();
		}
		private void initComponents(){
			this.setLayout(new BorderLayout(0, 0));
			int leftGap = 8;
			VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
			verticalPanel.addVerticalRasterGaps(10);
			JPanel errorlabelPanel= new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			errorlabelPanel.add(Box.createHorizontalStrut(leftGap*RasterConstants.RASTER_SIZE));
			// Passes the outer url as the message argument, so the heading names the address that
			// failed.
			JLabel errorlabel = new JLabel(Language.getString("panel.web.error.label","% can not be reached!", new Object[]{url}));
			errorlabel.setFont(errorInfoFont);
			errorlabelPanel.add(errorlabel);
			verticalPanel.add(errorlabelPanel);
			
			JPanel ipErrorlabelPanel= new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			ipErrorlabelPanel.add(Box.createHorizontalStrut(leftGap*RasterConstants.RASTER_SIZE));
			// Kept as a field so that updateIpErrorLabelInfo can replace its text after a failure.
			ipErrorlabel = new JLabel(Language.getString("panel.web.error.reason","Error: "));
			ipErrorlabel.setFont(errorInfoFont);
			ipErrorlabelPanel.add(ipErrorlabel);
			verticalPanel.add(ipErrorlabelPanel);

			JPanel networkInfoPanel= new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			networkInfoPanel.add(Box.createHorizontalStrut(leftGap*RasterConstants.RASTER_SIZE));
			JLabel networkInfoLabel = new JLabel(Language.getString("panel.web.error.networkinfo","Please check network configuration!"));
			networkInfoLabel.setFont(errorInfoFont);
			networkInfoPanel.add(networkInfoLabel);
			verticalPanel.add(networkInfoPanel);

			JPanel reloadButtonPanel= new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			reloadButtonPanel.add(Box.createHorizontalStrut(leftGap*RasterConstants.RASTER_SIZE));
			JButton reloadButton = new JButton(Language.getString("panel.web.error.reloadbutton","Reload"));
			reloadButton.setFont(errorInfoFont);
			reloadButton.addActionListener(new ActionListener() {
			
				@Override
				public void actionPerformed(ActionEvent event) {
					// Reloads the URL the panel was built with.
					reloadURL(url);
				}
			});
			reloadButtonPanel.add(reloadButton);
			verticalPanel.add(reloadButtonPanel);
			this.add(verticalPanel,BorderLayout.CENTER);
		}
		void updateIpErrorLabelInfo(String errorInfo){
			// Sets the whole text on each call, so repeated failures replace the reason rather
			// than append to it.
			String text = Language.getString("panel.web.error.label2","Error: ");
			String newText = text + errorInfo;
			ipErrorlabel.setText(newText);
		}
	}
	@Override
	public void closeEvent() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
			webView.getEngine().getLoadWorker().cancel();
			hideWaitCursor(url);
			}
		});
	}
    /**
     * Shows the panel on its own in a frame. The frame is centred by halving the space left around
     * 800x600; on a 1920x1080 screen, x = (1920-800)/2 = 560 and y = (1080-600)/2 = 240.
     */
    public static void main(String[] args) {
        LogoWebBrowserPanel example= new LogoWebBrowserPanel("http://192.168.0.14", 800,600);
        JFrame frame = new JFrame("Embeded Web Browser");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(example);
		frame.pack();
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		int x = (screenSize.width - 800) / 2;
		int y = (screenSize.height - 600) / 2;
		frame.setLocation(x, y);
		frame.setSize(800, 600);//Dimension(width,height)
		frame.setVisible(true);
    }    
}
