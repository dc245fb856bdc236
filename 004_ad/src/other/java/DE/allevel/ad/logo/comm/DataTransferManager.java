/*
 * Opens a DataTransfer connection to a device and checks whether a device answers at an address.
 * The public getDataTransfer methods take the target and connection type from a confirmation
 * dialog or from stored properties. They then run the connect attempt as a Callable under a modal
 * LogoProgressBar. For the "Socket" type, confirmUnknownType runs four connect threads at once and
 * polls them every 100 ms; if none connects, alterIpAddress may first add an address or a route to
 * the local network adapter. The shared BM_DATATRANSFER table is consulted so that an existing
 * HttpDataTransfer for the same address string is reused.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.comp.ConnectionTransferPanel;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.dipmgr.INetworkAdapterUtil;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterSuseUtil;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;

import com.sun.jna.Platform;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class DataTransferManager
{
    /**
     * Keyed by the full address string given to the private getDataTransfer; for "HttpType" an
     * entry that is an HttpDataTransfer is returned instead of opening a new connection.
     */
    public static Hashtable<String, DataTransfer> BM_DATATRANSFER;

    /**
     * Filled once at class load, so every caller in the program shares the same table.
     */
    static
    {
        BM_DATATRANSFER = new Hashtable<String, DataTransfer>();
    }

    /**
     * Shows the confirmation dialog when it is enabled, reports errors, offers no copy-to-SD
     * option and presets no target.
     */
    public static DataTransfer getDataTransfer() throws ExceptionAlreadyHandledException
    {
        return getDataTransfer(true, false, null, null);
    }

    /**
     * The type "Unknown" makes the worker dispose the progress bar and throw
     * ExceptionAlreadyHandledException instead of connecting.
     */
    public static DataTransfer getDataTransfer(String specifiedIp, String specifiedMsk)
        throws ExceptionAlreadyHandledException
    {
        return getDataTransfer(specifiedIp, specifiedMsk, "Unknown", true, false);
    }

    public static DataTransfer getDataTransfer(String specifiedIp, String specifiedMsk, String connectType)
        throws ExceptionAlreadyHandledException
    {
        return getDataTransfer(specifiedIp, specifiedMsk, connectType, true, false);
    }

    /**
     * Passes showError false: no "Can't access the remote device" dialog on failure, and the flag
     * reaches the serial and socket openers; a failure still ends in
     * ExceptionAlreadyHandledException.
     */
    public static DataTransfer getDataTransferWithoutError(String specifiedIp, String specifiedMsk, String connectType)
        throws ExceptionAlreadyHandledException
    {
        return getDataTransfer(specifiedIp, specifiedMsk, connectType, false, false);
    }

    /**
     * Chooses the target either from a dialog or from stored properties, then connects through the
     * private overload and applies the copy-to-SD choice to the opened connection.
     */
    public static DataTransfer getDataTransfer(boolean isNotified, boolean displayCopy2SD, String specifiedIp,
            String specifiedMsk) throws ExceptionAlreadyHandledException
    {
        String portName = specifiedIp;
        String portType;
        String portMsk = specifiedMsk;
        boolean copyToSDCard;

        // The property defaults to true, so the dialog appears unless it has been turned off.
        if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true))
        {
            ConnectionTransferPanel panel = new ConnectionTransferPanel(displayCopy2SD, false, false);

            // A preset target is handed to the panel only when both address and mask are
            // non-empty; otherwise the panel starts from its own values.
            if (portName != null && !portName.equals("") && portMsk != null && !portMsk.equals(""))
            {
                panel.setAssumeTarget(portName, portMsk);
            }

            SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
            dlg.setPreferredSize(new Dimension(672, 576));
            dlg.show();

            // Only result 1 counts as confirmation; any other result throws
            // ExceptionAlreadyHandledException, so callers stop without showing a second message.
            if (dlg.getControlPanel().getResult() == 1)
            {
                portName = panel.getConnectionAddress();
                portType = panel.getConnectionTypeString();
                portMsk = panel.getConnectionMaskAddr();
                copyToSDCard = panel.isCopyToSdCard();
            } else
            {
                throw new ExceptionAlreadyHandledException();
            }
        } else
        {
            // Without the dialog, the stored connection type decides which properties are read;
            // the mask is reset to null and only the "Socket" type sets it again.
            portType = LogoProperties.instance().getProperty("PortTypeSelection");
            portMsk = null;
            copyToSDCard = LogoProperties.instance().getBooleanProperty("CopyToSDCard", false);

            if (portType.equals("SerialPortType"))
            {
                // For a serial connection the address field carries the port name, "COM2" when
                // none is stored.
                portName = LogoProperties.instance().getProperty("port", "COM2");
            } else if (portType.equals("Socket"))
            {
                portName = LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1");
                portMsk = LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0");
            } else
            {
                // Any other type gets "host:port" built from the DNS properties; with an empty
                // DNSPort this is "host:", which the DynDNS branch splits into a single part and
                // so uses port -1.
                portName = LogoProperties.instance().getProperty("DNSAddress", "") + ":"
                        + LogoProperties.instance().getProperty("DNSPort", "");
            }
        }

        // isNotified becomes showError, and ignoreDevice is always false on this path.
        DataTransfer dt = getDataTransfer(portName, portMsk, portType, isNotified, false);

        if (dt != null)
        {
            dt.setCopyToSDCard(copyToSDCard);
        }

        return dt;
    }

    /**
     * The varargs carry showError and then ignoreDevice; the result is always non-null, because a
     * missing connection throws ExceptionAlreadyHandledException.
     */
    private static DataTransfer getDataTransfer(final String ip, final String mask, final String connectType,
            boolean... optionals) throws ExceptionAlreadyHandledException
    {
        // Modal over the active window; the worker disposes it on each of its exit paths so that
        // the wait for the result can end.
        final LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getActiveApplicationSurface()
                .getWindow(), true);
        final boolean showError;
        final boolean ignoreDevice;
        DataTransfer dataTransfer = null;

        // Both flags are read only when at least two are passed; a single flag is ignored, so
        // passing just false still gives showError true and ignoreDevice false.
        if (optionals.length > 1)
        {
            showError = optionals[0];
            ignoreDevice = optionals[1];
        } else
        {
            showError = true;
            ignoreDevice = false;
        }

        // Runs inside the progress bar and returns the opened DataTransfer, or null when the
        // connection type matches no branch or the opener gives nothing.
        Callable<Object> callable = new Callable<Object>()
        {
            public DataTransfer call() throws Exception
            {
                if (connectType.equals("Unknown"))
                {
                    progressBar.dispose();

                    throw new ExceptionAlreadyHandledException();
                }

                // Reuses a cached HTTP connection for this exact address string; a cached entry of
                // another class is not used, and a new connection is opened instead.
                if (connectType.equals("HttpType") && BM_DATATRANSFER.get(ip) != null
                        && BM_DATATRANSFER.get(ip) instanceof HttpDataTransfer)
                {
                    progressBar.dispose();

                    return (DataTransfer) BM_DATATRANSFER.get(ip);
                }

                DataTransfer dt = null;

                // The finally block disposes the progress bar even when an opener throws, so the
                // exception reaches getResult as the failure cause.
                try
                {
                    if (connectType.equals("SerialPortType"))
                    {
                        dt = SerialPortDataTransfer.openConnection(ip, showError, ignoreDevice);
                    } else
                    {
                        if (connectType.equals("DynDNSType"))
                        {
                            // -1 stands for "no port given"; it stays -1 when the text has no
                            // single ':' or the part after it is not a number, since the parse
                            // error is swallowed.
                            int portNr = -1;
                            String[] dnsAddrs = ip.split(":");

                            if (dnsAddrs.length == 2)
                            {
                                try
                                {
                                    portNr = Integer.parseInt(dnsAddrs[1].trim());
                                } catch (Exception e)
                                {
                                }
                            }

                            // Error display is always off for DNS connections, whatever the caller
                            // passed.
                            dt = HttpDataTransfer.openConnection(dnsAddrs[0].trim(), portNr, false, ignoreDevice);
                        } else
                        {
                            // Only "Socket" starts the four-way probe; "HttpType" without a cached
                            // entry leaves dt null and ends in the access error below.
                            if (connectType.equals("Socket"))
                            {
                                dt = confirmUnknownType(ip, -1, mask, showError, ignoreDevice);
                            }
                        }
                    }
                } finally
                {
                    progressBar.dispose();
                }

                return dt;
            }
        };

        // Shows the progress bar while the callable runs; getResult then gives its return value or
        // reports its failure.
        progressBar.display(callable);

        try
        {
            dataTransfer = (DataTransfer) progressBar.getResult();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        } catch (ExecutionException e)
        {
            // An ExceptionAlreadyHandledException cause is rethrown unless the message contains
            // "connect-fail-again", which falls through to the error below; cancellation is also
            // rethrown, and other causes are printed and handled as a null result.
            if ((e.getCause() instanceof ExceptionAlreadyHandledException &&
                    !e.getMessage().contains("connect-fail-again"))
                    || e.getCause() instanceof CancellationException)
            {
                throw new ExceptionAlreadyHandledException();
            } else if (!(e.getCause() instanceof ExceptionAlreadyHandledException))
            {
                e.printStackTrace();
            }
        } catch (CancellationException e)
        {
            throw new ExceptionAlreadyHandledException();
        }

        // Callers never see null: the error is shown only when showError is set, but the exception
        // is always thrown.
        if (dataTransfer == null)
        {
            if (showError)
            {
                new LogoError(null, "extra.transfer.accessRemoteDevice", "Can't access the remote device.",
                    0).display();
            }

            throw new ExceptionAlreadyHandledException();
        }

        return dataTransfer;
    }

    /**
     * Connects to the LOGO 8 device; if it is not in the subnet of the current network adapter, offers to add an
     * address of that subnet to the adapter first.
     */
    private static DataTransfer alterIpAddress(String targetIp, String targetMask) throws ExceptionAlreadyHandledException
    {
        DataTransfer dt = null;

        // Without a mask the subnet cannot be compared, so no connection is tried and the caller
        // receives null.
        if (targetMask == null)
        {
            return null;
        }

        NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();

        // If the recorded adapter is no longer available, the whole connect is aborted with an
        // error, not just this step.
        if (!NetworkAdapterUtil.getInstance().checkNIAvailable(currentUsedNai))
        {
            new LogoError(null, "native.error.envchanged", "env changes are detected.", 0).display();
            throw new ExceptionAlreadyHandledException();
        }

        if (currentUsedNai == null || targetMask == null || targetIp == null)
        {
            return null;
        }

        // If an adapter address is already in the target subnet, the device is connected directly
        // without asking the user.
        String addrInfo = checkInSameNet(currentUsedNai, targetIp, targetMask);

        if (addrInfo != null)
        {
            dt = TcpLogo8DataTransfer.openConnection(targetIp, -1, false, false, 0);
        } else
        {
            int rv = -1;
            String freeIp = null;

            rv = JOptionPane.showConfirmDialog(Application.getInstance().getActiveApplicationSurface(),
                    Language.getString("error.com.addipprompt", "Alter IP?"),
                    Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

            // OK_OPTION has the same value as YES_OPTION, so this is the Yes answer; No or closing
            // the dialog returns null.
            if (rv == JOptionPane.OK_OPTION)
            {
                // On Windows the native call picks the address itself; other platforms cast the
                // adapter info to LinuxNetworkAdapterInfo, so there it must be of that type.
                if (Platform.isWindows())
                {
                    dt = addAdapterAddressWindows(currentUsedNai, targetIp, targetMask);
                } else
                {
                    // Searches the target subnet for an unused address through the adapter; the
                    // used-address list starts empty.
                    IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance().getSubnetInfo(targetIp, targetMask);
                    List<String> list_usedIPs = new ArrayList<String>();

                    try
                    {
                        freeIp = subnetinfo.findFreeIP(
                            ((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo) currentUsedNai).getNi(), list_usedIPs);
                    } catch (ExecutionException e)
                    {
                        // A SocketException on Linux leads to an offer to add a route to the
                        // subnet; the search is then repeated once, and a second failure leaves
                        // freeIp null, so nothing is added and null is returned.
                        if (e.getCause() instanceof SocketException && Platform.isLinux())
                        {
                            rv = JOptionPane.showConfirmDialog(Application.getInstance().getActiveApplicationSurface(),
                                    Language.getString("error.com.addroutewhenconnectfail", "Alter route?"),
                                    Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

                            if (rv == JOptionPane.OK_OPTION)
                            {
                                boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);

                                if (routeRet)
                                {
                                    try
                                    {
                                        freeIp = subnetinfo.findFreeIP(
                                            ((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo) currentUsedNai).getNi(),
                                            list_usedIPs);
                                    } catch (ExecutionException e1)
                                    {
                                    }
                                }
                            }
                        }
                    }

                    if (freeIp != null)
                    {
                        // "all" is the search result that means no free address exists in the
                        // subnet; an error is shown and null is returned.
                        if (freeIp.equals("all"))
                        {
                            new LogoError(Language.getString("native.error.noavailableip", "no available ip address."))
                                .display();
                        } else
                        {
                            // The free address is added with the target mask; index 0 of the
                            // result is the status code.
                            int[] ret = NetworkAdapterUtil.getInstance().addAdapterAddress(currentUsedNai, freeIp,
                                    targetMask);

                            // Status 0 reports the added address and then connects; any other code
                            // is passed to processErrorCode and the method returns null.
                            if (ret[0] == 0)
                            {
                                new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] { freeIp },
                                    1, 0).display();
                                dt = TcpLogo8DataTransfer.openConnection(targetIp, -1, false, false, 0);
                            } else
                            {
                                NetworkAdapterUtil.getInstance().processErrorCode(ret[0]);
                            }
                        }
                    }
                }
            }
        }

        return dt;
    }

    /**
     * Adds an address in the target subnet to the adapter with the native Windows call. result[0]
     * is the status: 0 connects, -2 shows "no available ip" and throws
     * ExceptionAlreadyHandledException, and other codes go to processErrorCode and return null.
     */
    private static DataTransfer addAdapterAddressWindows(NetworkAdapterInfoBase nai, String targetIP, String targetMsk)
        throws ExceptionAlreadyHandledException
    {
        DataTransfer dt = null;

        INetworkAdapterUtil adapterUtil = NetworkAdapterUtil.getInstance();
        int[] result = ((adapterUtil.addAdapterAddress(nai, targetIP, targetMsk)));

        if (result[0] == 0)
        {
            // result[1] holds the added address as an int with its first field in the lowest byte,
            // so a value whose low byte is 10 and high byte is 1 prints starting with 10 and
            // ending with 1.
            String addedIP = String.format("%d.%d.%d.%d", result[1] & 0xFF, (result[1] >> 8) & 0xFF,
                    (result[1] >> 16) & 0xFF, (result[1] >> 24) & 0xFF);
            new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] { addedIP }, 1, 0)
                .display();
            dt = TcpLogo8DataTransfer.openConnection(targetIP, -1, false, false, 0);
        } else if (result[0] == -2)
        {
            new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
            throw new ExceptionAlreadyHandledException();
        } else
        {
            adapterUtil.processErrorCode(result[0]);
        }

        return dt;
    }

    /**
     * Adds a network route to the target subnet, with the adapter's first address as gateway and
     * its name as device, by running /sbin/route; returns true only when that command exits with
     * 0.
     */
    private static boolean alterRouteInfo(IPV4Utils.SubnetInfo subnetinfo, NetworkAdapterInfoBase nai)
    {
        boolean ret = false;
        // Formats the subnet's network address together with its mask as the -net argument for the
        // route command.
        String netAddr = IPV4Utils.getInstance().toBitNumberFormat(subnetinfo.getNetworkAddress(),
                subnetinfo.getSubnetMask());
        List<String> list_ips = null;

        try
        {
            // If the adapter's addresses cannot be read, no command is run and false is returned.
            list_ips = nai.getIpaddrs(true);
        } catch (IOException e)
        {
            if (Global.debug)
            {
                e.printStackTrace();
            }

            return ret;
        }

        // An adapter without addresses has no gateway to give, so the result stays false.
        if (list_ips != null && list_ips.size() > 0)
        {
            String[] cmds = new String[] { "/sbin/route", "add", "-net", netAddr, "gw", list_ips.get(0),
                    nai.getName() };

            try
            {
                // Waits for the command to finish; IO and interrupt failures are swallowed and
                // also give false.
                Process process = Runtime.getRuntime().exec(cmds);

                if (process.waitFor() == 0)
                {
                    ret = true;
                }
            } catch (IOException e)
            {
            } catch (InterruptedException e)
            {
            }
        }

        return ret;
    }

    /**
     * Returns the adapter address that lies in the same subnet as the target, or null if there is none.
     */
    private static String checkInSameNet(NetworkAdapterInfoBase nai, String targetIP, String targetMsk)
    {
        String result = null;
        int srcAddr;
        int srcMsk;
        int dstAddr = IPV4Utils.getInstance().formatToInt(targetIP);
        int dstMsk = IPV4Utils.getInstance().formatToInt(targetMsk);
        List<String[]> cur_ips = null;

        try
        {
            // Each entry is an {address, mask} pair; a read error leaves the list null, so the
            // result is null and the caller offers to add an address.
            cur_ips = nai.getAddrs();
        } catch (IOException e)
        {
            if (Global.debug)
            {
                e.printStackTrace();
            }
        }

        if (cur_ips != null)
        {
            for (int i = 0; i < cur_ips.size(); i++)
            {
                srcAddr = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[0]);
                srcMsk = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[1]);

                // The first matching adapter address is returned, and later entries are not
                // checked.
                if ((srcAddr & srcMsk) == (dstAddr & dstMsk))
                {
                    result = cur_ips.get(i)[0];

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Used when the connect type is Socket and it is not known whether the device is a LOGO 7 or a LOGO 8.
     * Starts four threads: a LOGO 7 socket connection, a LOGO 8 UDP probe, a LOGO 8 socket connection and an HTTP
     * connection, and returns the first suitable connection.
     */
    public static DataTransfer confirmUnknownType(String ip, int port, String mask, boolean showError,
            boolean ignoreDevice) throws ExceptionAlreadyHandledException
    {
        DataTransfer returnDt = null;
        // Port -1 goes to every thread unchanged; the type string selects what each ConnectBM
        // opens.
        ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
        ThreadTasks.UDPConnectBM8 udpLogo8Thread = new ThreadTasks.UDPConnectBM8(ip);
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice);
        ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);

        socketThread.start();
        udpLogo8Thread.start();
        socketLogo8Thread.start();
        httpThread.start();

        boolean isSocketThreadFailed = false;
        boolean isUdpTheadFailed = false;
        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;

        // Polls every 100 ms until a connection is chosen or all four threads have finished
        // without one.
        while (true)
        {
            // Later checks in the same pass can overwrite this value, so a SocketLogo7 connection
            // is returned only in a pass where neither SocketLogo8 branch applies.
            if (socketThread.isConnected())
            {
                returnDt = socketThread.getDt();
            }

            // a LOGO 8 answered: use the LOGO 8 socket connection and close the HTTP connection
            if (udpLogo8Thread.isConnected())
            {
                // The UDP probe answered but the SocketLogo8 thread finished unconnected, so the
                // device is tried through an added adapter address; that result, even null, is
                // returned after the HTTP connection is closed.
                if (socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected())
                {
                    returnDt = alterIpAddress(ip, mask);

                    if (httpThread.isConnected())
                    {
                        ((HttpDataTransfer) httpThread.getDt()).closePort();
                    }

                    return returnDt;
                }

                // While the SocketLogo8 thread is still running this can be null; the loop then
                // keeps polling, because returnDt must be non-null to return.
                returnDt = socketLogo8Thread.getDt();

                if (httpThread.isConnected())
                {
                    ((HttpDataTransfer) httpThread.getDt()).closePort();
                }
            } else if (socketLogo8Thread.isConnected())
            {
                returnDt = socketLogo8Thread.getDt();

                if (httpThread.isConnected())
                {
                    ((HttpDataTransfer) httpThread.getDt()).closePort();
                }
            }

            // use HTTP only when both LOGO 8 threads have finished without a connection
            if (httpThread.isConnected() && udpLogo8Thread.isThreadFinished() && !udpLogo8Thread.isConnected()
                    && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected())
            {
                returnDt = httpThread.getDt();
            }

            if (returnDt != null)
            {
                return returnDt;
            }

            // A thread counts as failed only once it has finished without a connection; a running
            // thread keeps the loop alive.
            isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
            isUdpTheadFailed = udpLogo8Thread.isThreadFinished() && !udpLogo8Thread.isConnected();
            isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
            isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();

            // all threads have failed
            if (isSocketThreadFailed && isUdpTheadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed)
            {
                // After all four fail, adding an adapter address is the last attempt; a null
                // result goes back to the worker, which reports the access error.
                returnDt = alterIpAddress(ip, mask);

                break;
            }

            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                // An interrupt during the wait ends the probe quietly; threads already started are
                // left running.
                throw new ExceptionAlreadyHandledException();
            }
        }

        return returnDt;
    }

    /**
     * Runs only the SocketLogo7 connect thread and polls it every 100 ms; a connection that opens
     * is closed at once, and the answer is true only if one was obtained.
     */
    public static boolean checkLogo7Reachable(String ip) throws Exception
    {
        DataTransfer returnDt = null;
        ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo7", false);

        socketThread.start();

        boolean isSocketThreadFailed = false;

        while (true)
        {
            if (socketThread.isConnected())
            {
                returnDt = socketThread.getDt();
            }

            if (returnDt != null)
            {
                break;
            }

            isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();

            if (isSocketThreadFailed)
            {
                returnDt = null;

                break;
            }

            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                throw new ExceptionAlreadyHandledException();
            }
        }

        // The probe connection is only for the check, so it is closed before true is returned.
        if (returnDt != null)
        {
            returnDt.closePort();
            returnDt = null;

            return true;
        }

        return false;
    }

    /**
     * Requests the root page of the address over HTTP and reads the logo_ms_state value from it.
     * isReachable is true only if that value matches the device class given, and it is read by
     * checkLogo8Reachable once isThreadFinished is set.
     */
    private static class HttpCheckReachableThread extends Thread
    {
        private String ip2Check;
        private boolean isReachable;
        private boolean isConnected;
        private boolean isThreadFinished;
        private Class clazz;
        private HttpURLConnection connection;

        public HttpCheckReachableThread(String ip2Check, Class clazz)
        {
            this.ip2Check = ip2Check;
            this.clazz = clazz;
        }

        public void run()
        {
            try
            {
                String urlStr = "http://".concat(ip2Check).concat("/");
                URL url = new URL(urlStr);

                connection = (HttpURLConnection) url.openConnection();
                // Five-second connect and read limits keep this thread from blocking the polling
                // caller for long.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                int resCode = connection.getResponseCode();

                // A status other than 200 is thrown as an IOException so that the catch block
                // marks the check as failed.
                if (resCode != 200)
                {
                    throw new IOException("connect exception");
                }

                // Set before the body is read; a failure while reading or parsing resets it to
                // false in the catch block.
                isConnected = true;

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer pageBuffer = new StringBuffer();
                String line;

                while ((line = br.readLine()) != null)
                {
                    // Lines are trimmed and joined with no line breaks, so the pattern's ^ and $
                    // span the whole page.
                    pageBuffer.append(line.trim());
                }

                br.close();
                br = null;

                parse(pageBuffer.toString());
            } catch (Exception e)
            {
                isConnected = false;
                isReachable = false;

                if (Global.debug)
                {
                    e.printStackTrace();
                }

                return;
            } finally
            {
                // Runs on every path, including the return in the catch block, so isThreadFinished
                // is always set and the poller can stop.
                if (connection != null)
                {
                    connection.disconnect();
                    connection = null;
                }

                isThreadFinished = true;
            }
        }

        private void parse(String html)
        {
            // Captures the digits inside logo_ms_state="…", ignoring spaces around them, so a page
            // containing logo_ms_state=" 2 " gives mode 2.
            Pattern p = Pattern.compile("^.*logo_ms_state=\"\\s*(\\d+?)\\s*\".*$");
            Matcher m = p.matcher(html);

            // If nothing matches, group(1) throws IllegalStateException; run catches it, and the
            // check counts as failed.
            m.find();

            String smode = m.group(1);
            int mode = Integer.parseInt(smode);

            // && binds tighter than ||: the page must report the slave flag for Logo8SlaveDevice
            // or the master flag for Logo8Device.
            if (mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class
                    || mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class)
            {
                isReachable = true;
            } else
            {
                isReachable = false;
            }
        }
    }

    /**
     * Runs a SocketLogo8 connect and the HTTP page check side by side and polls them every 100 ms.
     * Returns false when both fail and throws ExceptionAlreadyHandledException if the wait is
     * interrupted.
     */
    public static boolean checkLogo8Reachable(String ip, Class clazz) throws ExceptionAlreadyHandledException
    {
        DataTransfer returnDt = null;
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo8", false);
        HttpCheckReachableThread httpThread = new HttpCheckReachableThread(ip, clazz);

        socketLogo8Thread.start();
        httpThread.start();

        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;

        while (true)
        {
            if (socketLogo8Thread.isConnected())
            {
                returnDt = socketLogo8Thread.getDt();

                if (returnDt != null)
                {
                    try
                    {
                        // The socket answer decides before the HTTP verdict. The port is closed in
                        // the finally block on every outcome. A TransmissionFailedException counts
                        // as not reachable.
                        int mode = ((TcpLogo8DataTransfer) returnDt).checkMasterSlaveMode();

                        if ((mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class)
                                || (mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class))
                        {

                            return true;
                        } else
                        {
                            return false;
                        }
                    } catch (TransmissionFailedException e)
                    {
                        if (Global.debug)
                        {
                            e.printStackTrace();
                        }

                        return false;
                    } finally
                    {
                        returnDt.closePort();
                        returnDt = null;
                    }
                }
            }

            // The HTTP verdict counts only after the socket thread has finished without a
            // connection, so a late socket answer cannot be overridden.
            if (httpThread.isConnected && httpThread.isThreadFinished && socketLogo8Thread.isThreadFinished()
                    && !socketLogo8Thread.isConnected())
            {
                return httpThread.isReachable;
            }

            isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
            // The HTTP check fails when its thread has finished without a 200 response; its fields
            // are read directly, since they are members of the nested class.
            isHttpThreadFailed = httpThread.isThreadFinished && !httpThread.isConnected;

            if (isSocketLogo8ThreadFailed && isHttpThreadFailed)
            {
                // With both checks failed, the address is reported as not reachable for this
                // device class.
                return false;
            }

            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                // An interrupt during the wait ends the check with
                // ExceptionAlreadyHandledException and no result.
                throw new ExceptionAlreadyHandledException();
            }
        }
    }
}
