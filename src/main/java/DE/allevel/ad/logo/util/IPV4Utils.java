package DE.allevel.ad.logo.util;

import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implements IPV4 address operation functions.
 * 
 */
public class IPV4Utils {
	
    /**
     * Four dotted groups of one to three digits, optionally followed by "/n". Group 5 is the whole
     * suffix and group 6 its digits.
     */
    private final static String IP_ADDRESS = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
    private final static String MASK = "(/(\\d{1,3})|)";
    private final static String REGEX = IP_ADDRESS + MASK;
    private final static Pattern ADDRESS_PATTERN = Pattern.compile(REGEX);
    private final static int BITS_NUMBER = 32;
    private int fSubnetMask;
    private int fIPAddress;
    private static IPV4Utils fInstance;

    private IPV4Utils() {
    }
    
    public static IPV4Utils getInstance()
    {
    	if(fInstance == null)
    		fInstance = new IPV4Utils();
    	
    	return fInstance;
    }

    /**
     * getAddress and getSubnetMask read fields of the outer singleton, not of this object. All
     * values are overwritten by the next getSubnetInfo call.
     */
    public final class SubnetInfo {
    	private int fNetworkAddress;
    	private int fBroadcastAddress;
    	
        private SubnetInfo() {}
        
        private int low() {
        	return (fNetworkAddress + 1);
        }
        
        private int high() {
        	return (fBroadcastAddress - 1);
        }
        
        /**
         * Returns true if the parameter <code>address</code> is in the range of usable endpoint addresses for
         * this subnet. This excludes the network and broadcast addresses.
         * @param address A string representing an IP address 
         * @return True if in range, false otherwise
         */                        
        public boolean isInRange(String address) {
        	return isInRange(formatToInt(address));
        }
        
        private boolean isInRange(int address) {
            return ((address - low()) & 0xFFFFFFFFL) <= ((high() - low()) & 0xFFFFFFFFL);
        }
        
        /**
         * Convenience method to return the network's broadcast address
         * @return A string representation of the network's broadcast address
         */
        public String getBroadcastAddress() {
            return formatToString(fBroadcastAddress);
        }
        
        public void setBroadcastAddress(int pBroadcastAddress)
        {
        	fBroadcastAddress = pBroadcastAddress;
        }
                
        /**
         * Convenience method to return the network's address
         * @return A string representation of the network's address
         */
        public String getNetworkAddress() {
            return formatToString(fNetworkAddress);
        }
        
        public void setNetworkAddress(int pNetworkAddress)
        {
        	fNetworkAddress = pNetworkAddress;
        }
        
        /** 
         * Convenience method to return the network's subnet mask
         * @return A string representation of the network's subnet mask
         */
        public String getSubnetMask() {
            return formatToString(fSubnetMask);
        }

        public String getAddress()
        {
        	return formatToString(fIPAddress);
        }
        
        /**
         * Convenience method to return the network's minimum address
         * @return A string representation of the network's minimum address
         */
        public String getMinAddress() {
            return formatToString(low());
        }
        
        /**
         * Convenience method to return the network's maximum address
         * @return A string representation of the network's maximum address
         */
        public String getMaxAddress() {
            return formatToString(high());
        }
        
        /**
         * Get the count of available addresses.  
         * @return an <code>int</code> representing the number of available addresses
         */ 
        public int getAddressCount() {
        	// Broadcast minus the first usable address equals the usable count. Example: for /25,
        	// 127 - 1 = 126 addresses, running from .1 to .126.
        	return fBroadcastAddress - low();
        }
        
        /**
         * Gets all available addresses in the range and returns in array.
         * 
         */
        public String[] getAllAddresses()
        {
        	// getAddressCount equals high - low + 1, so the loop fills every slot exactly once.
        	String[] addresses = new String[getAddressCount()];
        	int add = low();
        	for(int j=0 ; add <= high(); add++,j++)
        	{
        		addresses[j] = formatToString(add);
        	}
        	
        	return addresses;
        }
        
        /**
         * Searches the subnet from the top down for an address that is not in the used list
         * and does not answer: on Windows and Mac with InetAddress.isReachable,
         * on Linux with arping.
         * 
         * @param ni
         * @param used_ip
         * @return the free address, the error message of a failed check, "all" if every address is used, or null
         */
        public String findFreeIP(final NetworkInterface ni, List<String> used_ip)
        	throws ExecutionException
        {
        	ExecutionException ecx = null;
        	String result = null;
        	
        	ExecutorService service = Executors.newCachedThreadPool();
			String[] address = getAllAddresses();
			boolean allused = true;
			List<Future<String>> list_futures = new ArrayList<Future<String>>();
			
			for(int i = address.length - 1; i >= 0; i--)
			{
				if (!used_ip.contains(address[i]))
				{
					allused = false;
					Future<String> future = service.submit(new TestHostReachableTask(ni, address[i]));
					list_futures.add(future);
				}
					
					// Results are read only when i is a multiple of 50, so probes run in parallel
					// batches of up to 50. Index 0 is such a multiple, so the last batch is read too.
					if(i%50 == 0)
					{
						for (Future<String> f : list_futures)
						{
							try{
								// Futures are awaited in submission order, highest address first,
								// so the first non-null answer is the highest free address of the
								// batch. The break leaves only the inner loop.
								result = f.get();
								if(result != null)
									break;
							}
							catch(Exception e)
							{
								if(e instanceof ExecutionException)
								{
									ecx = (ExecutionException)e;
									// A failed check ends the search. Its message, which carries
									// the task's exception text such as "permission-error", is
									// returned in place of an address.
									result = ecx.getMessage();
									break;
								}
							}
						}
						
						if(result != null)
						{
							service.shutdownNow();
							break;
						}
						else{
							list_futures.clear();
						}
					}
			}
			
			if(!service.isShutdown()) {
				service.shutdownNow();
			}
			
			if (result == null && ecx != null)
				throw ecx;
			
			// Only when every address was in used_ip, in which case nothing was probed.
			if (allused)
				result = "all";
			
        	return result;
        }
    }
    
    class TestHostReachableTask implements Callable<String> {
    	private NetworkInterface ni;
    	private InetAddress address;
    	
    	public TestHostReachableTask(NetworkInterface ni, String addr) {
    		this.ni = ni;
    		try {
				// A dotted literal is parsed directly, so no name lookup happens here.
				address = InetAddress.getByName(addr);
			} catch (UnknownHostException e) {
				// ignored
			}
    	}
    	
		@Override
		public String call() throws Exception {
			String result = null;
			boolean reachable = false;
			
			if(Platform.isWindows() || Platform.isMac())
			{
				reachable = checkAddressExistInWindows();
			}
			else if(Platform.isLinux())
			{
				reachable = checkAddressExistInSuse();
			}
			else{
				throw new java.lang.UnsupportedOperationException("OS not support:" + Platform.getOSType());
			}
			
			if (!reachable)
			{
				result = address.getHostAddress();
			}
			
			return result;
		}
		
		public boolean checkAddressExistInSuse()
		throws IOException, InterruptedException, ExecutionException {
			
			boolean result = true;
			
			// Runs arping in duplicate-address-detection mode (-D) with three probes on the named
			// interface.
			String[] cmds = new String[]{"/sbin/arping", "-D", address.getHostAddress(), "-I", ni.getName(), "-c", "3"};
			Process process = Runtime.getRuntime().exec(cmds);
	        process.waitFor();
	        
	        InputStreamReader isr = null;
	        BufferedReader br = null; 
	        String line = null;
	        
	        isr = new InputStreamReader(process.getErrorStream());
	        br = new BufferedReader(isr);
	        while ((line = br.readLine()) != null) {
				// Missing privileges show on stderr and become a task failure, which findFreeIP
				// returns as a message.
				if (line.contains("Operation not permitted"))
				{
					br.close();
					isr.close();
					throw new ExecutionException(new Throwable("permission-error"));
				}
			}
	        br.close();
	        isr.close();
	        br = null;
	        isr = null;
	        line = null;
	        
	        isr = new InputStreamReader(process.getInputStream());
	        br = new BufferedReader(isr);
			// Stays true (taken) unless a line like "Received 0 response(s)" appears. Split on
			// spaces, that line has three parts and a zero in the middle.
			while ((line = br.readLine()) != null) {
				if(line.contains("Received") && line.contains("response"))
				{
					String[] splittedStrArr = line.split(" ");
					if(splittedStrArr.length == 3 && Integer.parseInt(splittedStrArr[1]) == 0)
					{
						result = false;
						break;
					}
				}
			}
			br.close();
			isr.close();
			
	        return result;
		}
		
		public boolean checkAddressExistInWindows()
		throws IOException {
			// A TTL of 0 keeps the default hop limit. The call waits up to 3000 ms on the given
			// interface.
			return address.isReachable(ni, 0, 3000);
		}
    }

    /**
     * Always returns the same SubnetInfo object, recalculated in place, so an instance obtained
     * earlier changes with every call.
     */
    public SubnetInfo getSubnetInfo(String ipaddr, String netmask)
    {
    	if(this.fSubnetInfo == null)
    		this.fSubnetInfo = new SubnetInfo();
    	calculate(toBitNumberFormat(ipaddr, netmask));
    	return this.fSubnetInfo;
    }
    
    private SubnetInfo fSubnetInfo;
    
    /* Initialize the internal fields from the supplied CIDR mask */
    private void calculate(String mask) {
        Matcher matcher = ADDRESS_PATTERN.matcher(mask);

        if (matcher.matches()) {
        	fIPAddress = formatToInt(mask);

            // Create a binary netmask from the number of bits specification /x
            int cidrPart = Integer.parseInt(matcher.group(6));

            fSubnetMask = 0;
            for (int j = 0; j < cidrPart; j++) {
            	fSubnetMask |= (1 << (31 - j));
            }

            // Calculate base network address
            fSubnetInfo.setNetworkAddress((fIPAddress & fSubnetMask));

            // Calculate broadcast address
            fSubnetInfo.setBroadcastAddress(fIPAddress & fSubnetMask | (~fSubnetMask));
        } else {
            throw new IllegalArgumentException("Could not parse ["
            		+ mask + "]");
        }
    }
    
    public String toBitNumberFormat(String addr, String mask)
    {
    	int intMask = formatToInt(mask);
    	
    	// count the 1-bits of the mask
    	intMask = intMask - ((intMask >>> 1) & 0x55555555);
    	intMask = (intMask & 0x33333333) + ((intMask >>> 2) & 0x33333333);
    	intMask = (intMask + (intMask >>> 4)) & 0x0F0F0F0F;
    	intMask += (intMask >>> 8);
    	intMask += (intMask >>> 16);
    	return addr + "/" + (intMask & 0x3F);
    }

	public String formatToString(int val) {
		if (val == 0)
			return "";
		int[] octets = new int[4];
		for (int j = 3; j >= 0; --j) {
			// Octet j comes from byte 3 - j, so octets[0] is the most significant byte.
			octets[j] |= (val >>> (8 * (3 - j))) & 0xff;
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < octets.length; ++i) {
			str.append(octets[i]);
			if (i != octets.length - 1) {
				str.append(".");
			}
		}
		return str.toString();
	}
    
    public int formatToInt(String ip)
    {
    	if(ip.equals(""))
    		return 0;
    	
    	int ret = 0;
        Matcher matcher = ADDRESS_PATTERN.matcher(ip);

        if (matcher.matches()) {
            for (int i = 1; i <= 4; i++) {
                int n = Integer.parseInt(matcher.group(i));
                ret = ret | ((n & 0xff) << 8 * (4 - i));
            }
        } else {
            throw new IllegalArgumentException("Could not parse ["
            		+  ip + "]");
	    }
        
        return ret;
    }
    
    
    public static void main(String[] args)
    {
    	IPV4Utils.SubnetInfo subnetInfo = getInstance().getSubnetInfo("140.231.196.35", "255.255.255.128");
        System.out.println("Address:" + subnetInfo.getAddress());
    	System.out.println("Netmask:" + subnetInfo.getSubnetMask());
    	System.out.println("NetworkAddress:" + subnetInfo.getNetworkAddress());
    	System.out.println("BroadcastAddress:" + subnetInfo.getBroadcastAddress());
    	System.out.println("HighAddress:" + subnetInfo.getMaxAddress());
    	System.out.println("LowAddress:" + subnetInfo.getMinAddress());
    	System.out.println("Address Count:" + subnetInfo.getAddressCount());
    	
    	String[] address = subnetInfo.getAllAddresses();
    	for(int i = 0; i < address.length; i++)
    	{
    		System.out.print(address[i] + "    ");
    		if((i+1)%5 == 0)
    			System.out.println();
    	}
    	
    	System.out.println(System.getProperty("os.name"));
    	
    	try {
			Enumeration s = getInstance().getOSIPAndBroadcastAdd().keys();
			while(s.hasMoreElements())
			{
				System.out.print(s.nextElement());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private Hashtable<String,String> getWindowIPAndBroadcastAdd() throws IOException{
    	Hashtable<String,String> ret = new Hashtable<String, String>();
    	
		Hashtable subnetInfo = new Hashtable();
		String ipaddress="";
		String mask="";
		
		Enumeration en=NetworkInterface.getNetworkInterfaces();
		while(en.hasMoreElements()){
			NetworkInterface ni=(NetworkInterface) en.nextElement();
			List<InterfaceAddress> ias=ni.getInterfaceAddresses();
			
			Iterator it=ias.iterator();
			while(it.hasNext()){
				InterfaceAddress ia=(InterfaceAddress) it.next();
				// Only IPv4 addresses are kept. An address found on several interfaces keeps the
				// last mask seen.
				if(ia.getAddress() instanceof Inet6Address)
				{
					continue;
				}
				
				ipaddress=ia.getAddress().getHostAddress();
				mask = calcMaskByPrefixLength(ia.getNetworkPrefixLength());
				subnetInfo.put(ipaddress, mask);
			}
		}
		
		Enumeration ipAddressList =  subnetInfo.keys();
		while(ipAddressList.hasMoreElements()){
			ipaddress=(String) ipAddressList.nextElement();
			mask=(String) subnetInfo.get(ipaddress);
			// Each call reuses the shared SubnetInfo, so only the broadcast string is kept.
			ret.put(ipaddress, getInstance().getSubnetInfo(ipaddress,mask).getBroadcastAddress());
		}
		
		return ret;
    }
    
    
    /**
     * Function to calculate netmask using prefix
     * 
     * @param length
     *            number of 1-bits in netmask
     * @return String representation of netmask
     */
    private String calcMaskByPrefixLength(int length) {
        int mask = 0xffffffff << (32 - length);
        int partsNum = 4;
        int bitsOfPart = 8;
        int[] maskParts = new int[partsNum];
        int selector = 0x000000ff;

        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }

        String result = "";
        result = result + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
    }
    
    private Hashtable<String,String> getMacIPAndBroadcastAdd() throws IOException{
    	Hashtable<String,String> ret = new Hashtable<String, String>();
    	
		String bcast = "broadcast";
		String line; 
		BufferedReader bufferedReader = executeCMD("ifconfig");
		while (bufferedReader != null && (line = bufferedReader.readLine()) != null) {
			if(line.indexOf(bcast)!=-1) {
				// The key is the text from index 5 up to "netmask". The value is the text after
				// "broadcast" and one separator character.
				ret.put(line.substring(5,line.indexOf("netmask")).trim(), line.substring(line.indexOf(bcast)+bcast.length()+1).trim());
			}
		}
		if(bufferedReader!=null){
			bufferedReader.close();
			bufferedReader=null;
		}
		
		return ret;
    }
    
    private Hashtable<String,String> getLinuxIPAndBroadcastAdd() throws IOException{
    	Hashtable<String,String> ret = new Hashtable<String, String>();
		String bcast = "Bcast";
		String line; 
		BufferedReader bufferedReader = executeCMD("ifconfig");
		while (bufferedReader != null && (line = bufferedReader.readLine()) != null) {
			if(line.indexOf(bcast)!=-1) {
				// The value lies between "Bcast" plus one character and "Mask". The key lies
				// between the last colon before "Bcast" and "Bcast".
				ret.put(line.substring(line.lastIndexOf(':', line.indexOf(bcast))+1,line.indexOf(bcast)).trim(), line.substring(line.indexOf(bcast)+bcast.length()+1,line.indexOf("Mask")).trim());
			}
		}
		if(bufferedReader!=null){
			bufferedReader.close();
			bufferedReader=null;
		}

		return ret;
    }
    
    /**
     * Only stdout is wrapped. Returns null if the command cannot be started.
     */
    private BufferedReader executeCMD(String cmd) {
    	Process p=null;
        InputStreamReader is = null;
        BufferedReader bufferedReader = null;
        try {
            p=Runtime.getRuntime().exec(cmd);
            is = new InputStreamReader(p.getInputStream());
            bufferedReader = new BufferedReader(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bufferedReader;
    }
    
    public Hashtable<String,String> getOSIPAndBroadcastAdd() throws IOException{
    	Hashtable<String,String> ret = new Hashtable<String, String>();
    	// Chooses by the first three letters of os.name. Any other system yields an empty table.
    	String os=System.getProperty("os.name").substring(0, 3);
    	if(os.equalsIgnoreCase("Win"))
    	{
    		ret = getWindowIPAndBroadcastAdd();
    	}
    	else if(os.equalsIgnoreCase("Mac"))
    	{
    		ret = getMacIPAndBroadcastAdd();
    	}
    	else if(os.equalsIgnoreCase("Lin"))
    	{
    		ret = getLinuxIPAndBroadcastAdd();
    	}
    	
    	return ret;
    }
}
