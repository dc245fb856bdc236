/*
 * Checks which devices of the network project can be reached over the LAN. prepareAction takes a
 * copy of the figures linked to the PC device (logoDevices) and lists the other non-PC device
 * figures in the drawing (deviceFigures). doIt marks the linked figures as loading, disables the
 * action, and starts a timer. On each tick the timer sends a UDP broadcast from every local
 * interface, posts a repaint to the Swing thread and refreshes both lists. A receiver thread
 * collects replies for a six-second window. It marks the linked figures that answered as normal
 * and adds unseen addresses as NonProjectDevices. It then probes each linked figure that stayed
 * silent over TCP in its own thread. The timer thread, the receiver and the probe threads all
 * share ds, logoDevices, deviceFigures and view, and they change figures only through
 * SwingUtilities.invokeLater.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class DetectLogoAction extends LogoAction {

  private static final long serialVersionUID = -6962354767517320411L;
  /**
   * Socket that each broadcast round opens. The receiver closes it and sets it to null when its
   * window ends.
   */
  private DatagramSocket ds;
  /**
   * An existing receiver that is still alive is reused instead of starting a second one.
   */
  private ReceiveTelegramThread receiverThread;
  private NetworkDrawingView view;
  /**
   * Copy of the PC device's linked figures. After its window the receiver removes the ones that
   * answered, leaving only those still to be probed.
   */
  private Vector<DeviceFigure> logoDevices;
  /**
   * Non-PC device figures that are not linked to the PC. They are used to recognise replies from
   * devices that are already drawn.
   */
  private List<DeviceFigure> deviceFigures;
  private Runnable run;

  /**
   * constructor .
   */
  public DetectLogoAction() {
    putValue(Action.NAME, "Go Online");
    putValue("textKey", "palette.project.root.detect");
    putValue(Action.SMALL_ICON, Global.getIcon("Go Online.png"));
    this.disabledContextVector = new Vector<>();
    // Repaint task that the timer posts to the Swing event thread.
    run = new Runnable() {
      public void run() {
        view.checkDamage();
      }
    };
  }

  /**
   * @return boolean
   */
  @Override
  public boolean prepareAction() {
    this.view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
    // The vector is cloned, so removing entries from logoDevices later does not change the PC
    // device's own list.
    logoDevices =
        (Vector) ((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice())
            .getLinkedDeviceFigureVector().clone();
    deviceFigures = new ArrayList<DeviceFigure>();
    FigureEnumeration fe = view.drawing().figures();
    while (fe.hasMoreElements()) {
      Figure f = fe.nextFigure();
      if (f instanceof DeviceFigure
          && (!(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice))) {
        deviceFigures.add((DeviceFigure) f);
      }
    }
    // After this, deviceFigures holds only drawn devices that are not linked to the PC.
    deviceFigures.removeAll(logoDevices);
    return super.prepareAction();
  }

  /**
   * doIt .
   * @return boolean
   */
  @Override
  public boolean doIt() {
    // set connecting status for each logo device
    for (DeviceFigure deviceFigure : logoDevices) {
      deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_LOADING_STATUS);
      deviceFigure.forceUpdate();
    }
    setEnabled(false);
    // The timer first fires at once and then every 5500 ms. Each tick broadcasts, queues a
    // repaint, and then calls prepareAction so that the next tick works on fresh snapshots.
    new Timer().schedule(new TimerTask() {
      public void run() {
        checkBroadcastAddress();
        SwingUtilities.invokeLater(run);
        prepareAction();
      }
    }, new java.util.Date(), 5500L);
    return true;
  }

  /**
   * setDisabled .
   */
  public void setDisabled() {
    setEnabled(false);
  }

  /**
   * checkBroadcastAddress .
   */
  public void checkBroadcastAddress() {
    try {
      // Binds local UDP port 10002. If the port is still bound, the constructor throws and the
      // catch below skips the whole round.
      ds = new DatagramSocket(10002);
      // With this timeout, receive() throws SocketTimeoutException instead of blocking forever.
      ds.setSoTimeout(6000);// Set timeout
      // A new receiver is started when none exists or the last one has finished. Otherwise the
      // running one has its window extended.
      if (receiverThread == null || !receiverThread.isAlive()) { // start the receiving thread
        receiverThread = new ReceiveTelegramThread();
        receiverThread.start();
      } else {
        receiverThread.refreshStartTime();
      }
      // Telegram template. Bytes 11 to 14 are overwritten for each interface below.
      byte[] buf = new byte[]{1, 0, 67, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      // Keys are the local IPv4 addresses and values are their broadcast addresses.
      Hashtable<String, String> ipAndBrd = IPV4Utils.getInstance().getOSIPAndBroadcastAdd();
      Enumeration<String> address = ipAndBrd.keys();
      while (address.hasMoreElements()) {
        String add = (String) address.nextElement();
        int value = IPV4Utils.getInstance().formatToInt(add);
        // Splits the address integer into four bytes, most significant first. For example, the
        // value 0xC0A80001 gives buf[11]=0xC0, buf[12]=0xA8, buf[13]=0x00 and buf[14]=0x01.
        buf[11] = (byte) ((value >> 24) & 0xff);
        buf[12] = (byte) ((value >> 16) & 0xff);
        buf[13] = (byte) ((value >> 8) & 0xff);
        buf[14] = (byte) ((value) & 0xff);
        // Sent to the interface's broadcast address on port 10002.
        DatagramPacket dp =
            new DatagramPacket(buf, buf.length, InetAddress.getByName(ipAndBrd.get(add)), 10002);
        ds.send(dp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Receives the replies to the broadcast telegram.
   */
  class ReceiveTelegramThread extends Thread {

    // start of the current receive window
    private long startTime;

    /**
     * Restarts the six-second receive window measured in run().
     */
    public void refreshStartTime() {
      startTime = System.currentTimeMillis();
    }

    /**
     * @param ethernetAddress
     */
    public void importNonProjectDevice(String ethernetAddress) {
      // Builds a NonProjectDevice that only carries the address. run() adds new devices to the
      // project by itself.
      NonProjectDevice nonProjectDevice = new NonProjectDevice();
      nonProjectDevice.getNetworkConfiguration().setIPAddress(ethernetAddress);

    }

    public void run() {
      // Replies longer than 1024 bytes are cut to the buffer size by DatagramPacket.
      byte[] buf = new byte[1024];
      DatagramPacket dp = new DatagramPacket(buf, buf.length);
      // receive replies for 6s
      startTime = System.currentTimeMillis();
      List<DeviceFigure> deviceList2Del = new ArrayList<DeviceFigure>();
      while (true) {
        try {
          // The window is checked before each receive. When it ends, the shared socket is closed
          // and cleared so that the next round can bind the port again.
          if (System.currentTimeMillis() >= startTime + 6000L) {
            if (ds != null) {
              ds.close();
              ds = null;
            }
            System.out.println("---------------------------------------> ds is closed!!!");
            break;
          }
          // Blocks until a reply arrives or the six-second socket timeout expires.
          ds.receive(dp);
          byte[] data = dp.getData();
          byte[] ipAddr = dp.getAddress().getAddress();
          // filter the reply messages of the device itself
          if (InetAddress.getLocalHost().getAddress() != ipAddr) {
            if (data[0] == 6) {// ReplyCommandID0x06
              boolean isExist = false;
              // Masking with 0xFF turns signed bytes into 0 to 255. For example, the byte -64
              // becomes 192.
              String ipAddress =
                  String.valueOf(ipAddr[0] & 0xFF) + "." + String.valueOf(ipAddr[1] & 0xFF) + "."
                      + String.valueOf(ipAddr[2] & 0xFF) + "." + String.valueOf(ipAddr[3] & 0xFF);
              // Matches are collected in deviceList2Del rather than removed during the loop, so
              // the loop over logoDevices is not modified while it iterates.
              for (final DeviceFigure deviceFigure : logoDevices) {
                IEthernetDevice device = deviceFigure.getEthernetDevice();
                if (ipAddress.equals(device.getNetworkConfiguration().getIPAddress())) {
                  // Finish detecting the device using LAN and remove corresponding item from the
                  // vector
                  deviceList2Del.add(deviceFigure);
                  // refresh the display of the figure
                  SwingUtilities.invokeLater(new Runnable() {
                    // Figure changes run on the Swing event thread, because this code runs on the
                    // receiver thread.
                    public void run() {
                      deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
                      deviceFigure.forceUpdate();
                      view.checkDamage();
                    }
                  });
                  isExist = true;
                  break;
                }
              }
              // A reply from an address that neither a linked figure nor another drawn figure has
              // is added to the project as a new NonProjectDevice.
              if (!isExist) {
                for (final DeviceFigure deviceFigure : deviceFigures) {
                  IEthernetDevice device = deviceFigure.getEthernetDevice();
                  if (ipAddress.equals(device.getNetworkConfiguration().getIPAddress())) {
                    isExist = true;
                    break;
                  }
                }
                if (!isExist) {
                  NonProjectDevice device = new NonProjectDevice();
                  device.getNetworkConfiguration().setIPAddress(ipAddress);
                  NetworkProject.getInstance().addNewDevice(device);
                }
              }
            }
          }
        } catch (SocketTimeoutException se) {
          System.err.println("SocketTimeoutException");
          // A timeout only loops back to the window check.
          continue;
        } catch (Exception e) {
          e.printStackTrace();
          // Any other exception ends the receive loop at once, and the remaining figures are then
          // probed.
          break;
        }
      }
      // the devices left here did not answer the broadcast
      logoDevices.removeAll(deviceList2Del);
      // try to reach each remaining device directly
      for (final DeviceFigure deviceFigure : logoDevices) {
        try {
          // One thread per silent device, so the TCP probes run in parallel and do not hold up the
          // receiver.
          new Thread() {
            public void run() {
              IEthernetDevice device = deviceFigure.getEthernetDevice();
              DataTransfer dt = null;
              try {
                // A device whose address belongs to this PC is marked unknown without any
                // connection attempt.
                if (IPV4Utils.getInstance().getOSIPAndBroadcastAdd()
                    .containsKey(device.getNetworkConfiguration().getIPAddress())) {
                  // the address belongs to this PC
                  SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
                      deviceFigure.forceUpdate();
                      view.checkDamage();
                    }
                  });
                } else {
                  // open a TCP connection to the device
                  dt =
                      TcpSocketDataTransfer.openConnection(device.getNetworkConfiguration()
                          .getIPAddress(), -1, false, false);
                  dt.closePort();
                  // refresh the display of the figure
                  SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
                      deviceFigure.forceUpdate();
                      view.checkDamage();
                    }
                  });
                }
              } catch (Exception e) {
                // Any failure while probing marks the figure unknown.
                Log.error(e, e.getMessage() + ": device can not be found...");
                // refresh the display of the figure
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
                    deviceFigure.forceUpdate();
                    view.checkDamage();
                  }
                });
              } finally {
                if (dt != null) {
                  dt.closePort();
                  dt = null;
                }
              }
            }
          }.start();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
