/*
 * Collects and updates Windows network adapter details by running the bin/readip.vbs script
 * through cscript and parsing its line-based output. It also adds IP addresses to an adapter
 * through ConnectionManager. The full listing groups the lines between beginrow and endrow markers
 * into one WindowsNetworkAdapterInfo each. The per-adapter calls pass the adapter name to the
 * script and either parse its output or scan it for a no record line. parseIPString and
 * splitIPAddresses write the parsed fields straight into the adapter object, and processErrorCode
 * shows an error code as a localized LogoError dialog.
 */
package DE.allevel.ad.logo.util.dipmgr;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import sun.net.util.IPAddressUtil;

public class NetworkAdapterWindowsUtil implements INetworkAdapterUtil
{
    /*
     * Get all adapters information in the local computer
     */
    public List<NetworkAdapterInfoBase> getAllAdaptersInfo()
    {
        // The list is returned even on failure, so a missing script or a listing that breaks off
        // yields an empty or partial list rather than null.
        List<NetworkAdapterInfoBase> listAdapters = new ArrayList<NetworkAdapterInfoBase>();
        
        try
        {
            getAllAdaptersInfo(listAdapters);
        }
        catch ( IOException ioe )
        {
            // Only an IOException from starting the script or closing its reader reaches here;
            // parsing errors are printed and swallowed inside the private overload.
            new LogoError("Retrieve network interface card (NIC) information error detected.").display();
        }
        
        return listAdapters;
    }
    
    /*
     * Add an IP address with netmask to the specified adapter
     */
    public int[] addAdapterAddress(NetworkAdapterInfoBase nai, String ipaddr, String netmask)
    {
        // The service is started before the index lookup, and endRequest follows the add, so one
        // ConnectionManager request brackets both calls.
        ConnectionManager.getInstance().startService();
        int ifIndex = ConnectionManager.getInstance().queryIfIndex(nai.getName());
        System.out.println("ifIndex:" + ifIndex);
        
        // The adapter is addressed by the interface index resolved from its name, not by the name
        // itself.
        String[] addipRetStrs = ConnectionManager.getInstance().addIPAddress(ifIndex,
                                                                             ipaddr,
                                                                             netmask);
        System.out.println("addipRet:" + addipRetStrs[0] + "---" + addipRetStrs[1]);
        
        ConnectionManager.getInstance().endRequest();
        
        int[] addipRet = new int[2];
        // Both returned strings are trimmed and parsed after the request has ended; a non-numeric
        // value throws NumberFormatException to the caller.
        addipRet[0] = Integer.parseInt(addipRetStrs[0].trim());
        addipRet[1] = Integer.parseInt(addipRetStrs[1].trim());
        return addipRet;
    }
    
    public void processErrorCode(int errorCode)
    {
        // The fallback text carries the raw code, so any code not listed in the switch still shows
        // as an internal error with its number.
        String errText = Language.getString("error.internalError",
                                            "Internal error %",
                                            errorCode);
        
        switch ( errorCode )
        {
            // Codes 5 and 6 share the no-admin-rights message.
            case 5:
            case 6:
                errText = Language.getString("native.error.notadmin",
                                             "No admin right to add ip.");
                break;
            case 2:
                errText = Language.getString("native.error.envchanged",
                                             "env changes are detected.");
                break;
            case 8:
                errText = Language.getString("native.error.nomem",
                                             "Not enough memory in native C code.");
                break;
            case 67:
                errText = Language.getString("native.error.dupipadd",
                                             "duplicate IP");
                break;
            case 57:
                errText = Language.getString("native.error.notconnect",
                                             "Cable not pluged or networkcard error.");
                break;
            case 55:
                errText = Language.getString("native.error.invalidadapter",
                                             "network adapter is invalid");
                break;
            default:
                break;
        }
        
        // The dialog is shown for every code, including those that keep the default text.
        new LogoError(null,errText).display();
    }
    
    /*
     * Check the adapter availability
     */
    public boolean checkNIAvailable(NetworkAdapterInfoBase nai)
    {
        // Starts as available, so a non-zero script exit or an interrupted wait still reports the
        // adapter as available. Only a missing script, an IOException or a no record line makes
        // the result false.
        boolean available = true;
        File script = new File(System.getProperty("usr.dir"), "bin/readip.vbs");
        if ( script.exists() )
        {
            String path = script.getAbsolutePath();
            String[] cmds = { "cscript", path, nai.getName() };
            
            Process process;
            BufferedReader br = null;
            try
            {
                process = Runtime.getRuntime().exec(cmds);
                // Output is read only after the script has exited with status 0.
                if ( process.waitFor() == 0 )
                {
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    
                    String tmp = null;
                    while ( (tmp = br.readLine()) != null )
                    {
                        // A single no record line is enough, and the loop stops at the first one.
                        if ( tmp.startsWith("no record") )
                        {
                            available = false;
                            break;
                        }
                    }
                }
                
            }
            catch ( InterruptedException e )
            {
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                available = false;
            }
            finally
            {
                if ( br != null )
                {
                    try
                    {
                        br.close();
                    }
                    catch ( IOException e )
                    {
                        //nothing
                    }
                }
            }
            
        }
        else
        {
            available = false;
        }
        return available;
        
    }
    
    /*
     * Get all adapters information in the local computer
     */
    private void getAllAdaptersInfo(List<NetworkAdapterInfoBase> listAdapters)
        throws IOException
    {
        File script = new File(System.getProperty("user.dir"), "bin/readip.vbs");
        // Without the script, nothing is added and no error is raised.
        if ( script.exists() )
        {
            String path = script.getAbsolutePath();
            String[] cmds = { "cscript", path };
            
            Process process = Runtime.getRuntime().exec(cmds);
            
            BufferedReader br = null;
            try
            {
                // All output is read into memory before waitFor, so the child process can't stall
                // on a full output pipe while this thread waits for it to exit.
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                List<String> lines = new ArrayList<String>();
                String tmp = null;
                while ( (tmp = br.readLine()) != null )
                {
                    lines.add(tmp);
                }
                // Lines are parsed only when the script exits with status 0; otherwise the
                // collected output is discarded.
                if ( process.waitFor() == 0 )
                {
                    NetworkAdapterInfoBase nai = null;
                    for ( String row : lines )
                    {
                        tmp = row;
                        // Each beginrow starts a fresh adapter object and each endrow appends the
                        // current one. The script output must therefore open every record with
                        // beginrow before that record's field lines.
                        if ( tmp.startsWith("beginrow") )
                        {
                            nai = new WindowsNetworkAdapterInfo(this);
                        }
                        else if ( tmp.startsWith("endrow") )
                        {
                            listAdapters.add(nai);
                        }
                        else
                        {
                            parseIPString(nai, tmp);
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // Any failure while reading or parsing is printed and swallowed, and adapters
                // already appended stay in the list.
                e.printStackTrace();
            }
            finally
            {
                if ( br != null )
                {
                    // A failure while closing the reader propagates as an IOException to the
                    // public getAllAdaptersInfo.
                    br.close();
                }
            }
        }
    }
    
    /*
     * Update the specified adapters information in the local computer
     */
    public void updateAdaptersInfo(NetworkAdapterInfoBase nai)
        throws IOException
    {
        File script = new File(System.getProperty("usr.dir"), "bin/readip.vbs");
        if ( script.exists() )
        {
            String path = script.getAbsolutePath();
            String[] cmds = { "cscript", path, nai.getName() };
            
            Process process = Runtime.getRuntime().exec(cmds);
            
            BufferedReader br = null;
            try
            {
                // A non-zero exit leaves the adapter object untouched.
                if ( process.waitFor() == 0 )
                {
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    
                    String tmp = null;
                    while ( (tmp = br.readLine()) != null )
                    {
                        if ( tmp.startsWith("no record") )
                        {
                            // The reader is closed before throwing. The finally block closes it
                            // again, and closing an already closed BufferedReader has no effect.
                            br.close();
                            // The exception has no message; it tells the caller that the script
                            // reported no record for this adapter name.
                            throw new IOException();
                        }
                        
                        // Fields are overwritten in place, so any field whose line is absent from
                        // the output keeps its previous value.
                        parseIPString(nai, tmp);
                    }
                }
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
            finally
            {
                if ( br != null )
                {
                    br.close();
                }
            }
        }
        
    }
    
    private void parseIPString(NetworkAdapterInfoBase nai, String str)
    {
        // Each line is matched by its key prefix. For Index, Description and DHCPEnabled, only the
        // text between the first and second colon is kept, trimmed; for example, Index: 12 gives
        // 12.
        if ( str.startsWith("Index") )
        {
            nai.index = Integer.parseInt(str.split(":")[1].trim());
        }
        else if ( str.startsWith("Description") )
        {
            nai.name = str.split(":")[1].trim();
        }
        else if ( str.startsWith("DHCPEnabled") )
        {
            nai.dhcpEnabled = Boolean.parseBoolean(str.split(":")[1].trim());
        }
        else if ( str.startsWith("IPAddress") )
        {
            splitIPAddresses(nai.ipaddrs,
                             str.substring("IPAddress:".length()));
        }
        else if ( str.startsWith("IPSubnet") )
        {
            splitIPAddresses(nai.netmasks,
                             str.substring("IPSubnet:".length()));
        }
        else if ( str.startsWith("DefaultIPGateway") )
        {
            String[] ipstrs = str.split(":");
            if ( ipstrs.length == 1 )
            {
                nai.gateway = "";
            }
            else
            {
                nai.gateway = ipstrs[1].trim().split(",")[0];
            }
        }
    }
    
    private void splitIPAddresses(List<String> container, String ipStr)
    {
        // The container is cleared first, so a null or blank value leaves the adapter with no
        // entries.
        container.clear();
        if ( (ipStr != null) && !ipStr.trim().equals("") )
        {
            String[] ips = ipStr.trim().split(",");
            for ( int i = 0; i < ips.length; i++ )
            {
                if ( IPAddressUtil.isIPv4LiteralAddress(ips[i]) )
                {
                    container.add(ips[i]);
                }
            }
        }
    }
    
    /**
     * Adapter record created for each beginrow during the full listing; it hands this utility to
     * the base class.
     */
    public static class WindowsNetworkAdapterInfo extends NetworkAdapterInfoBase
    {
        
        public WindowsNetworkAdapterInfo(INetworkAdapterUtil util)
        {
            super(util);
        }
    }
    
}
