/*
 * Creates the application's main window. Position, size and maximized state are restored from
 * stored properties, and the window is made visible inside the constructor. It also attaches a
 * window listener and the help key. close() detaches the listener, disposes the window and writes
 * the current geometry back to the properties.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.help.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class LSCMainFrame extends JFrame{
    /**
     * Kept so that close() can remove the same listener instance it added.
     */
    private LSCMainWindowHandler WindowHandler;
    
    public LSCMainFrame(String title){
        super();
        initMainFrame(title);
        initFrameHelpId();
    }

    private void initMainFrame(String title){
        // Maps pressing Alt, while the window has focus, to the action key "repaint".
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK, false), "repaint");
        // The close button does nothing by itself; the window listener added below decides what
        // happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Dynamic layout is enabled only when the toolkit reports support as Boolean true.
        Object data = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("awt.dynamicLayoutSupported");
        if(data instanceof Boolean && ((Boolean)data).booleanValue())
            java.awt.Toolkit.getDefaultToolkit().setDynamicLayout(true);
        WindowHandler = new LSCMainWindowHandler();
        addWindowListener(WindowHandler);

        setTitle(title);
        setName(title);
        setIconImage(ApplicationUtil.getIconImage());

        initFrameSize();
    }

    /**
     * A help set without a home ID shows an error dialog. Otherwise the help key opens the help
     * home page. A ProgramException is displayed instead of being thrown.
     */
    private void initFrameHelpId() {
        try {
            Map.ID frameHomeID = LogoHelp.getHelpSet().getHomeID();
            if(frameHomeID == null) {
                LogoError error = new LogoError(this, "Internal error in Helpfile. No homeID defined");
                error.display();
            }else {
                LogoHelp.getHelpBroker().enableHelpKey(getRootPane(), frameHomeID.id, null);
            }
        }catch (ProgramException e) {
            e.display(null, null);
        }
    }
    
    /**
     * The defaults are 60,30 for position and 700x500 for size.
     */
    private void initFrameSize(){
        LogoProperties props=LogoProperties.instance();
        boolean isMaxSize = props.getBooleanProperty("app.window.max", false);

        double posX=props.getDoubleProperty("app.posX",60.0);  //top x position
        double posY=props.getDoubleProperty("app.posY",30.0);  //top y position
        double width=props.getDoubleProperty("app.width",700.0);    //width
        double height=props.getDoubleProperty("app.height",500.0);   //height

        // If the right edge ends at or left of x=10, x is reset to 0 and the width to 720; the
        // same rule applies vertically with a height of 540. Example: posX -800 with width 700
        // gives an edge at -100, so the window is reset to x 0, width 720.
        if (posX+width<=10) {posX=0;width=720;}
        if (posY+height<=10) {posY=0;height=540;}
        setBounds(new java.awt.Rectangle((int)posX,(int)posY,(int)width,(int)height));
        // Maximizing is applied after setBounds, so the stored bounds remain the size the window
        // restores to.
        if (isMaxSize && this instanceof Frame) {
            int preState = getExtendedState();
            setExtendedState(preState | JFrame.MAXIMIZED_BOTH);
        }
        setVisible(true);
    }
    
    /**
     * When the window is maximized, only the flag is saved, and the previously stored bounds stay
     * in place.
     */
    public void close()
    {
        removeWindowListener(WindowHandler);
        
        dispose();
        LogoProperties props=LogoProperties.instance();
        if (this instanceof Frame) {
            if ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
                props.setProperty("app.window.max", String.valueOf(true)); // If Frame is maximized, don't save the maximized size
            }else {
                Rectangle r=getBounds();
                props.setProperty("app.width",String.valueOf(r.getWidth()));
                props.setProperty("app.height",String.valueOf(r.getHeight()));
                props.setProperty("app.posX",String.valueOf(r.getX()));
                props.setProperty("app.posY",String.valueOf(r.getY()));
                props.setProperty("app.window.max", String.valueOf(false));
            }
        }
    }
}
