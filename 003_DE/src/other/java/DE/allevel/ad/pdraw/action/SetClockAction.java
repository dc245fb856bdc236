/*
 * Opens a clock-setting dialog around a UDP socket bound to local port 10002, which is handed to
 * the dialog panel. The socket is held in a field and is closed and cleared when the dialog window
 * is closed. Only the online test tool is listed as a disabled context.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SetClockPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Collections;

import javax.swing.Action;

public class SetClockAction extends LogoAction
{
    private static final long serialVersionUID = 2787689556891265580L;

    private DatagramSocket ds;

    public SetClockAction()
    {
        super();
        putValue(Action.NAME, "setClock");
        putValue("textKey", "extra.setClock");
        putValue(Action.SMALL_ICON, getPlaceholder());
        // A fixed single-element list, so it cannot be added to later.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    public boolean doIt()
    {
        try
        {
            // Binding throws SocketException if another socket already holds port 10002. The catch
            // below then prints the trace, and doIt returns false with no dialog shown.
            ds = new DatagramSocket(10002);
            // Any receive on this socket waits at most 5000 ms before it fails with
            // SocketTimeoutException.
            ds.setSoTimeout(5000);
            SetClockPanel panel = new SetClockPanel(ds);
            SplittedDlg dialog = SplittedDlg.create(
                ((LogoComfort) getOwner()).getApplicationSurface().getWindow(),
                panel, // content
                11); // button config
            dialog.setPreferredSize(new Dimension(390, 390));
            // release the socket when the dialog is closed
            dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    // windowClosed fires only once the dialog is disposed. Merely hiding the
                    // dialog does not release the socket.
                    ds.close();
                    ds = null;
                }
            });
            // doIt reports success once setVisible returns, whatever the user does in the dialog.
            dialog.setVisible(true);
            return true;
        }
        catch (SocketException e1)
        {
            e1.printStackTrace();
        }
        return false;
    }
}
