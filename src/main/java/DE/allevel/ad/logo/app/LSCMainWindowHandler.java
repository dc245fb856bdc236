/*
 * Routes the main frame's window-closing event to the application's exit routine rather than
 * closing the window directly.
 */
package DE.allevel.ad.logo.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener of the main frame. The frame does nothing on close by itself, so closing it asks
 * the application to exit, which lets the user save or cancel first.
 */
public class LSCMainWindowHandler extends WindowAdapter
{
    public void windowClosing(WindowEvent e)
    {
        Application.getInstance().exit();
    }
}
