package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ScreenUtil;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * main frame for LogoSoft Comfort applications
 */
public class LSCMainFrame extends JFrame 
{
	/**
	 * The handler is kept in a field so close() can remove the same listener instance.
	 */
	private LSCMainWindowHandler  WindowHandler;
    /**
    * Creates a new empty main application frame with the given title.
    * @param title The title.
    */
    public LSCMainFrame(String title)
    {
		super();

		initMainFrame(title);

		initFrameHelpId();
	}


	/**
	 * Initialization of the main Frame of the Application. 
	 * Sets up  the DEFAULT_CLOSE_OPERATION, the WindowListener, the RootPane, 
	 * the FrameTitle and the Icon of the Frame. 
	 * 
	 * @param title   The title.
	 */
	private void initMainFrame(String title)
	{
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, KeyEvent.ALT_MASK, false), "repaint");
		// Swing does nothing on close; the window listener decides what happens.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		Object dynamicLayoutSupported = Toolkit.getDefaultToolkit().getDesktopProperty("awt.dynamicLayoutSupported");
		// The property may be absent, so the instanceof check also covers null. Live relayout
		// while resizing is enabled only where the toolkit reports support for it.
		if (dynamicLayoutSupported instanceof Boolean && ((Boolean) dynamicLayoutSupported).booleanValue())
			Toolkit.getDefaultToolkit().setDynamicLayout(true);


		WindowHandler = new LSCMainWindowHandler();
		addWindowListener(WindowHandler);
		setTitle(title);
		setName(title);
		setIconImage(ApplicationUtil.getIconImage());
		// initFrameSize makes the frame visible, so it runs last here. Help key setup in the
		// constructor then happens on the visible frame.
		initFrameSize();
	}

		

	/**
	 * Sets the helpId to this frame. Therefore the method "getHomeID()" is used.
	 * If there is no HelpId defined in the helpfile an Error will be shown.
	 */
	private void initFrameHelpId()
	{
		try
		{
			javax.help.Map.ID helpId = LogoHelp.getHelpSet().getHomeID();
			// Without a home ID, an error is shown and the help key stays disabled.
			if (helpId == null)
			{
				new LogoError(this, "Internal error in Helpfile. No homeID defined").display();
			}
			else
			{
				LogoHelp.getHelpBroker().enableHelpKey(getRootPane(), helpId.id, null);
			}
		}
		catch(ProgramException pe)
		{
			pe.display(null, null);
		}
	}
		


	/**
	 * Sets the initial Size of the mainFrame. The size is read from the LogoProperties.
	 * Default values are used if no properties are defined.
	 */
	private void initFrameSize()
	{
		LogoProperties props = LogoProperties.instance();
		boolean isMaxSize = props.getBooleanProperty("app.window.max", false);

		// These are read as doubles because close() stores Rectangle.getX() and getWidth() values,
		// for example "700.0". Without stored values the frame starts at 60,30 with size 700x500.
		double posX = props.getDoubleProperty("app.posX", 60);
		double posY = props.getDoubleProperty("app.posY", 30);

		double width  = props.getDoubleProperty("app.width", 700);
		double height = props.getDoubleProperty("app.height", 500);

		setBounds(ScreenUtil.getDisplayRectangle((int)posX, (int)posY, (int)width, (int)height));
		if (	isMaxSize
			&&	this instanceof Frame)
		{
			// OR keeps the other state bits while adding maximized.
			int preState = (((Frame)this).getExtendedState());
			((Frame)this).setExtendedState(preState | Frame.MAXIMIZED_BOTH );
		}
		setVisible(true);
	}


	
	public void close()
	{
		removeWindowListener(WindowHandler);
		this.dispose();
		// write mainFrame Size into properties
		LogoProperties props = LogoProperties.instance();
		if (this instanceof Frame)
		{
			int state = (((Frame)this).getExtendedState());
			// When maximized, only the flag is written. The last normal bounds stay in the
			// properties and are used again after the next start.
			if ((state & (Frame.MAXIMIZED_BOTH)) == (Frame.MAXIMIZED_BOTH))
			{
				props.setProperty("app.window.max", String.valueOf(true));
			}
			else
			{
				Rectangle r = this.getBounds();
				props.setProperty("app.width",  String.valueOf(r.getWidth()));
				props.setProperty("app.height", String.valueOf(r.getHeight()));
				props.setProperty("app.posX",   String.valueOf(r.getX()));
				props.setProperty("app.posY",   String.valueOf(r.getY()));
				props.setProperty("app.window.max", String.valueOf(false));
			}
		}
	}

}
