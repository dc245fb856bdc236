/*
 * Polls the local network for devices and shows their link status in the network drawing. doIt
 * marks each linked device as loading, disables the action and starts a Timer that runs at once
 * and then every 5500 ms. Each run broadcasts a UDP telegram from every local address, asks the
 * view to repaint and rebuilds the device lists with prepareAction. ReceiveTelegramThread reads
 * replies on the shared socket ds until 6000 ms pass without a refresh. It marks linked devices
 * that answer as normal and adds unknown responders as NonProjectDevice; it then probes each
 * silent linked device over TCP in its own thread. Figure updates are posted to the Swing event
 * thread with invokeLater.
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
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class DetectLogoAction extends LogoAction
{
	private static final long serialVersionUID = -6962354767517320411L;

	/**
	 * A new socket is opened in each broadcast; the receiver thread closes it and sets it to null
	 * when its window ends.
	 */
	private DatagramSocket ds;

	/**
	 * While alive it is reused, and a new broadcast only extends its listening window.
	 */
	private ReceiveTelegramThread receiverThread;
	private NetworkDrawingView view;
	/**
	 * Copy of the PC device's linked figures; the receiver removes those that answered before the
	 * TCP re-check.
	 */
	private Vector<DeviceFigure> logoDevices;
	/**
	 * Non-PC device figures of the drawing that are not linked; replies from these are ignored
	 * instead of added as new devices.
	 */
	private List<DeviceFigure> deviceFigures;

	/**
	 * Repaint task posted to the event thread after every broadcast.
	 */
	private Runnable run;

	public DetectLogoAction()
	{
		putValue(NAME, "Go Online");
		putValue("textKey", "palette.project.root.detect");
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Go Online.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		disabledContextVector = new Vector<>();

		run = new Runnable()
		{
			public void run()
			{
				view.checkDamage();
			}
		};
	}

	public boolean prepareAction()
	{
		view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		// Cloned so that removals by the receiver thread never change the PC device's own vector.
		logoDevices = (Vector) ((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice())
				.getLinkedDeviceFigureVector().clone();

		deviceFigures = new ArrayList<>();
		final FigureEnumeration fe = view.drawing().figures();
		while (fe.hasMoreElements())
		{
			final Figure f = fe.nextFigure();
			if (f instanceof DeviceFigure)
			{
				if (!(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice))
				{
					deviceFigures.add((DeviceFigure) f);
				}
			}
		}

		// A figure in both lists stays only in logoDevices, so a reply is matched against linked
		// devices first.
		deviceFigures.removeAll(logoDevices);
		return super.prepareAction();
	}

	@Override
	public boolean doIt()
	{
		for (DeviceFigure deviceFigure : logoDevices)
		{
			deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_LOADING_STATUS);
			deviceFigure.forceUpdate();
		}
		setEnabled(false);

		// schedule(task, firstTime, period) fires now and then every 5500 ms. These calls run on
		// the Timer thread, so prepareAction rebuilds the lists off the Swing event thread.
		new Timer().schedule(new TimerTask()
		{
			public void run()
			{
				checkBroadcastAddress();
				SwingUtilities.invokeLater(run);
				// Replaces logoDevices and deviceFigures, which the receiver thread reads.
				prepareAction();
			}
		}, new Date(), 5500);
		return true;
	}

	public void setDisabled()
	{
		setEnabled(false);
	}

	public void checkBroadcastAddress()
	{
		try
		{
			// step 1, send the broadcast
			ds = new DatagramSocket(Global.UDP_PORT);
			// The timeout makes receive return regularly, so the receiver can check its deadline.
			ds.setSoTimeout(Global.SOCKET_TIMEOUT);

			if ((receiverThread != null) && (receiverThread.isAlive()))
			{
				// restart the receive thread period
				receiverThread.refreshStartTime();
			}
			else
			{
				// create a new receive thread (timebase)
				receiverThread = new ReceiveTelegramThread();
				receiverThread.start();
			}

			// Telegram template; bytes 11 to 14 are overwritten for each local address below.
			final byte[] buf =
			{ (byte) 0x01, (byte) 0x00, (byte) 0x43, (byte) 0xFF, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00 };

			// Keys are local IP addresses and values the matching broadcast addresses, as the send
			// below uses them.
			final Hashtable<String, String> ipAndBrd = IPV4Utils.getInstance()
					.getOSIPAndBroadcastAdd();

			for (final Enumeration<String> address = ipAndBrd.keys(); address.hasMoreElements();)
			{
				String add = address.nextElement();
				int value = IPV4Utils.getInstance().formatToInt(add);
				// The address goes in big-endian order: an int of 0xC0A80001 gives bytes C0, A8,
				// 00, 01 in positions 11 to 14.
				buf[11] = (byte) ((value >> 24) & 0xff);
				buf[12] = (byte) ((value >> 16) & 0xff);
				buf[13] = (byte) ((value >> 8) & 0xff);
				buf[14] = (byte) (value & 0xff);

				final DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress
						.getByName(ipAndBrd.get(add)), Global.UDP_PORT);
				ds.send(dp);
			}
		}
		catch (Exception e)
		{
			// Any failure, including one send, skips the addresses not yet sent.
			e.printStackTrace();
		}
	}

	class ReceiveTelegramThread extends Thread
	{
		private long startTime;

		public void refreshStartTime()
		{
			startTime = System.currentTimeMillis();
		}

		public void importNonProjectDevice(String ethernetAddress)
		{
			final NonProjectDevice nonProjectDevice = new NonProjectDevice();
			nonProjectDevice.getNetworkConfiguration().setIPAddress(ethernetAddress);
		}

		public void run()
		{
			final byte[] buf = new byte[1024];
			final DatagramPacket dp = new DatagramPacket(buf, 1024);

			startTime = System.currentTimeMillis();

			final List<DeviceFigure> deviceList2Del = new ArrayList<>();
			while (true)
			{
				try
				{
					// Once 6000 ms have passed since the start or the last refresh, the socket is
					// closed and listening ends.
					if (System.currentTimeMillis() >= startTime + 6000)
					{
						if (ds != null)
						{
							ds.close();
							ds = null;
						}
						System.out.println("---------------------------------------> ds is closed!!!");
						break;
					}

					// Blocks for at most SOCKET_TIMEOUT; a timeout is caught below and the loop
					// checks the deadline again.
					ds.receive(dp);
					final byte[] data = dp.getData();
					final byte[] ipAddr = dp.getAddress().getAddress();

					// check if it is from myself
					if (Arrays.equals(InetAddress.getLocalHost().getAddress(), ipAddr)
							|| (data[0] != (byte) 0x06))
					{
						// Packets from this host, or whose first byte is not 0x06, are skipped.
						continue;
					}

					// check if this device is in the logoDevices vector.
					boolean isExist = false;
					// Masking with 0xff turns signed bytes into 0 to 255, so the byte -64 becomes
					// 192.
					final String ipAddress = String.valueOf(((int) ipAddr[0] & 0xff)) + '.'
							+ String.valueOf(((int) ipAddr[1] & 0xff)) + '.'
							+ String.valueOf(((int) ipAddr[2] & 0xff)) + '.'
							+ String.valueOf(((int) ipAddr[3] & 0xff));
					for (DeviceFigure deviceFigure : logoDevices)
					{
						final IEthernetDevice device = deviceFigure.getEthernetDevice();

						if (ipAddress.equals(device.getNetworkConfiguration().getIPAddress()) == true)
						{
							// The device was found, remove it from the List
							deviceList2Del.add(deviceFigure);

							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									deviceFigure
											.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
									deviceFigure.forceUpdate();
									view.checkDamage();
								}
							});
							isExist = true;
							break;
						}
					}

					if (!isExist)
					{
						for (DeviceFigure deviceFigure : deviceFigures)
						{
							final IEthernetDevice device = deviceFigure.getEthernetDevice();

							if (ipAddress.equals(device.getNetworkConfiguration().getIPAddress()) == true)
							{
								isExist = true;
								break;
							}
						}

						// A sender matching no figure in either list is added to the project as a
						// NonProjectDevice holding only its IP address.
						if (!isExist)
						{
							final NonProjectDevice device = new NonProjectDevice();
							device.getNetworkConfiguration().setIPAddress(ipAddress);
							NetworkProject.getInstance().addNewDevice(device);
						}
					}
				}
				catch (SocketTimeoutException s)
				{
					System.err.println("SocketTimeoutException");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any error other than a timeout stops listening and goes straight to the
					// re-check.
					break;
				}
			}

			// What remains are linked devices that sent no reply during the window.
			logoDevices.removeAll(deviceList2Del);
			// look for non-found devices, and re-check again
			for (DeviceFigure deviceFigure : logoDevices)
			{
				try
				{
					// One thread per device, so the TCP attempts run at the same time.
					new Thread()
					{
						public void run()
						{
							final IEthernetDevice device = deviceFigure.getEthernetDevice();
							DataTransfer dt = null;
							try
							{
								// A device whose IP is one of this machine's own addresses is
								// marked unknown without a connection attempt; for any other
								// device, opening a TCP connection counts as reachable.
								if (!IPV4Utils.getInstance().getOSIPAndBroadcastAdd().containsKey(
										device.getNetworkConfiguration().getIPAddress()))
								{
									dt = TcpSocketDataTransfer
											.openConnection(
													device.getNetworkConfiguration().getIPAddress(),
													-1, false, false);
									dt.closePort();
									SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											deviceFigure
													.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
											deviceFigure.forceUpdate();
											view.checkDamage();
										}
									});
								}
								else
								{
									SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											deviceFigure
													.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
											deviceFigure.forceUpdate();
											view.checkDamage();
										}
									});
								}
							}
							catch (Exception e)
							{
								// A failed connection marks the device as unknown.
								Log.error(e, e.getMessage() + ": device can not be found...");
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										deviceFigure
												.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
										deviceFigure.forceUpdate();
										view.checkDamage();
									}
								});
							}
							finally
							{
								if (dt != null)
								{
									dt.closePort();
									dt = null;
								}
							}
						}
					}.start();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
