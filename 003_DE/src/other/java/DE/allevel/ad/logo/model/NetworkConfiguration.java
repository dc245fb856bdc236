/*
 * Holds the module's IP address, subnet mask, gateway and list of Ethernet connections, and uses
 * them to move simulated data between interpreters. During simulation executeTransfer walks the
 * client connections and looks up each peer's simulation manager by IP.
 * isCommunicateChannelAvailable checks that the peer has a matching server connection, and
 * executeDataTransfer then maps block addresses through getVMAddress and copies bytes. compareTo
 * reports field and connection differences into a table model. read and write persist the state in
 * a fixed order, and deepCopy relies on them; the hardware reference is not written and must be
 * supplied separately.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.EthernetConfigurePanel;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.SimulationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
  * This object is to group the parameters for the configuration of
  * the network on the LOGO.
  */
public class NetworkConfiguration
    implements Serializable, Storable{

	private static final long serialVersionUID = 1L;
    
    /**
     * Live list of connections; getEthernetConnections returns this vector itself, so callers that
     * change it change this configuration.
     */
    private Vector<EthernetConnection> fEthernetConnections;
    private String fIPAddress;
    private String fSubnetMask;
    private String fGateWay;	
    /**
     * Supplies start addresses and the connection limit; the no-argument constructor leaves it
     * null and write does not store it.
     */
    private Hardware fHardware;
    
    /**
     * Each flag is set once its message has been logged, so each warning appears only once per
     * instance; as transient fields they are not serialized.
     */
    private transient boolean fDBErrorDisplayed;
    private transient boolean fIOBlockErrorDisplayed;
    
	public NetworkConfiguration(){
        fEthernetConnections = new Vector<EthernetConnection>();
        fIPAddress = "";
        fSubnetMask = "";
        fGateWay = "";
	}

    public NetworkConfiguration(Hardware hw) {  
        fHardware = hw;
        fEthernetConnections = new Vector<EthernetConnection>();
        fIPAddress = "";
        fSubnetMask = "";
        fGateWay = "";
    }

    public Hardware getHardware() {
        return fHardware;
    }
    
    public void setHardware(Hardware hardware) {
        fHardware = hardware;
    }
    
	  public Vector<EthernetConnection> getEthernetConnections() {
	  	return fEthernetConnections;
	  }
	  
	  public void setEthernetConnections(Vector newVector) {
	  	fEthernetConnections = newVector;
	  }	  
	  
	  /**
	   * A null address, possible through setIPAddress, is replaced by an empty string and stays
	   * so; getGateWay and getSubnetMask do the same.
	   */
	  public String getIPAddress() {
      if (fIPAddress == null) {
          fIPAddress = "";
      }
	  	return fIPAddress;
	  }
	  
	  public void setIPAddress(String ethernetAddress) {
	  	fIPAddress = ethernetAddress;
	  }
	  
	  public String getGateWay() {
	  	if (fGateWay == null) {
        fGateWay = "";
      }
	  	return fGateWay;
	  }
	  
	  public void setGateWay(String gateWay) {
	  	fGateWay = gateWay;
	  }
	  
	  public String getSubnetMask() {
	  	if (fSubnetMask == null) {
        fSubnetMask = "";
      }
	  	return fSubnetMask;
	  }
	  
	  public void setSubnetMask(String subnetMask) {
	  	fSubnetMask = subnetMask;
	  }
	  
	  public void executeTransfer(Interpreter interpreter) {
	  	 /*
       * The given interpreter executes the simulation. Each of its client connections
       * exchanges data with the matching server connection of the remote interpreter.
       * 
       * Each transfer has a local and a remote data block type: 0 means VM,
       * 2, 3 and 4 mean the I/Q/M blocks. 
       * 
       * The block start addresses are taken from the hardware. 
       */     
      SimulationManager remote = NetworkSimulationManager.getInstance().getSimulationManager(getIPAddress());
      // Stops when this module has no IP, when no simulation manager is registered for that IP, or
      // when that manager runs a different wiring diagram than the given interpreter, so only the
      // instance belonging to this drawing drives transfers.
      if (getIPAddress().equals("") || remote == null ||
    		remote.getWiringDiagram() != interpreter.getLogoDrawing().getWiringDiagram()) return;

      EthernetConnection localCon;
      Enumeration<EthernetConnection.Transfer> transfers;
    
    	// Server connections and connections with local TSAP "19.FF" are skipped below; each
    	// remaining client connection looks up its peer by its own remote IP.
    	for (Iterator<EthernetConnection> connectionIT = getEthernetConnections().iterator(); connectionIT.hasNext() ; ) {
      	localCon = connectionIT.next();
      	// only the client connection should do the following
      	if (!localCon.isClient() || localCon.getLocalTsap().equals("19.FF")) continue;
      	
      	// The variable is reused for the peer found through this connection's remote IP;
      	// connections without a running peer or without a matching server entry are skipped.
      	remote = NetworkSimulationManager.getInstance().getSimulationManager(localCon.getRemoteIP());
      	if (remote == null || !isCommunicateChannelAvailable(localCon, remote)) continue;
      	
      	Interpreter targetInterpreter = remote.getInterpreter();
      	boolean isNToConstant = localCon.getLocalTsap().equals("19.00");
      	
      	//upload
      	transfers = localCon.getVMWriteTransactions().elements();
      	// Operation 1 pushes local data into the remote interpreter for the write transactions;
      	// operation 0 below pulls remote data into the local one for the read transactions.
      	executeDataTransfer(1, transfers, interpreter, targetInterpreter, isNToConstant);
      	
        //download
        transfers = localCon.getVMReadTransactions().elements();
        executeDataTransfer(0, transfers, interpreter, targetInterpreter, isNToConstant);
      }
	}
	
	/**
	 * Scans the peer's server connections for one whose accepted IP is empty (any IP) or equals
	 * this module's IP, and whose TSAPs mirror the client's: its local TSAP equals the client's
	 * remote TSAP and its remote TSAP equals the client's local TSAP. The first match returns
	 * true.
	 */
	private boolean isCommunicateChannelAvailable(EthernetConnection localCon, SimulationManager remote) {
		EthernetConnection remoteCon;
		String acceptedIP;
		Iterator<EthernetConnection> remoteConnections;
		remoteConnections = remote.getWiringDiagram().getNetworkInfo().getEthernetConnections().iterator();
		while (remoteConnections.hasNext()) {
			remoteCon = remoteConnections.next();
			if (remoteCon.isClient()) continue;
			acceptedIP = remoteCon.getAcceptedIP();
      if ((acceptedIP.equals("") || acceptedIP.equals(getIPAddress())) &&
      		localCon.getRemoteTsap().equals(remoteCon.getLocalTsap()) &&
      		localCon.getLocalTsap().equals(remoteCon.getRemoteTsap())) {
      	return true;
      }
		}
		return false;
  }

  /**
   * True only when all three address strings are empty and there are no connections; the fields
   * are read directly, not through the null-replacing getters.
   */
  public boolean isEmpty() {
		if (fGateWay.equals("") &&
			fIPAddress.equals("") &&
			fSubnetMask.equals("") &&
			fEthernetConnections.size() == 0) {
			return true; 
		}
		return false; 
	}
		  
	/**
	 * Returns a connection ID that is not used yet.
	 */
	public int getFreeConnectionID() {
		// Needs fHardware to be set, since the limit comes from its "maximumConnections" property.
		return EthernetConfigurePanel.getFreeConnectionID(fEthernetConnections, fHardware.getIntProperty("maximumConnections"));
	}
	
	/**
	 * Returns a local TSAP that is not used yet.
	 */
	public String getFreeLocalTsap() {
		return EthernetConfigurePanel.getFreeLocalTsap(fEthernetConnections);
	}
	
	/**
	 * Turns a block-relative address into a VM address: types 2, 3 and 4 add the hardware's I, Q
	 * or M start address, and any other type keeps the address unchanged. For example, type 3 with
	 * address 5 gives qStartAddress + 5.
	 */
	private int getVMAddress(int dataType, int address, Hardware hw) {
		int startAddress;
		if (dataType == 2) {
            startAddress = hw.getIntProperty("iStartAddress") + address;
        }
		else if (dataType == 3) {
            startAddress = hw.getIntProperty("qStartAddress") + address;
        }
		else if (dataType == 4) {
            startAddress = hw.getIntProperty("mStartAddress") + address;
        }
		else {
            startAddress = address;
        }
        
		return startAddress;
	}
	
	private void executeDataTransfer(int op, Enumeration<EthernetConnection.Transfer> transfers, 
			Interpreter interpreter, Interpreter targetInterpreter, boolean isNToConstrant) {
			EthernetConnection.Transfer transfer;
      while (transfers.hasMoreElements()) {
      	transfer = transfers.nextElement();
      	// Remote DB blocks (type 1) are not simulated; the message is logged once and the transfer
      	// is skipped.
      	if (transfer.fRemoteDataBlockType == 1) {
          if (!fDBErrorDisplayed) {
            Log.print(Language.getString("ethernet.dbNotSupported",
                "The simulation for the datatransfer with data type DBx.DBBx is not supported."));
              fDBErrorDisplayed = true;
          }
      		continue;
        }
        
        // The destination of the copy must be a VM block: on download (op 0) the local type must
        // be 0, and on upload (op 1) the remote type must be 0. Otherwise the transfer is skipped
        // with a one-time message.
        if (op == 0 && transfer.fLocalDataBlockType != 0 ||
        		op == 1 && transfer.fRemoteDataBlockType != 0) {
            if (!fIOBlockErrorDisplayed) {
                Log.print(Language.getString("ethernet.iqmCannotBeWritten", "IB, QB, MB can't be written."));
                fIOBlockErrorDisplayed = true;
            }
      		continue;
        }
        
        // Each side is mapped through its own interpreter's hardware, because the two modules can
        // have different start addresses.
        int localAddress = getVMAddress(transfer.fLocalDataBlockType, 
        		transfer.fLocalAddress, interpreter.fWiringDiagram.getHardware());
      	int remoteAddress = getVMAddress(transfer.fRemoteDataBlockType, 
      			transfer.fRemoteAddress, targetInterpreter.fWiringDiagram.getHardware());
    	
      	// Copies fLength single bytes. For instance, length 4 with local VM 10 and remote VM 20
      	// moves bytes 20..23 into 10..13 on download, or bytes 10..13 into 20..23 on upload.
      	for (int i = 0; i < transfer.fLength; i++) {
      		if (op == 0) {
      			interpreter.writeVM(1, localAddress + i, targetInterpreter.readVM(1, remoteAddress + i));
            }
          else {
        	  targetInterpreter.writeVM(1, remoteAddress + i, interpreter.readVM(1, localAddress + i));
          }
      	 }
       }
	}
	
  /**
   * compare this NetworkConfiguration with another
   */
  public boolean compareTo(NetworkConfiguration other, DifferenceTableModel differences) {
    // True means no difference was found; each detected difference sets it false, and the final
    // value is returned.
    boolean diff = true;
    // Three parallel columns for one table row: labels, this configuration's values and the other
    // configuration's values.
    StringBuffer diffStr1 = new StringBuffer("");
    StringBuffer diffStr2 = new StringBuffer("");
    StringBuffer diffStr3 = new StringBuffer("");
    
    if (!Util.isObjectEqual(fIPAddress, other.getIPAddress())) {
      diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
      diffStr1.append(":\n");
      diffStr1.append("    ");
      diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address"));
      diffStr2.append("\n");
      diffStr2.append(fIPAddress);
      diffStr3.append("\n");
      diffStr3.append(other.getIPAddress());
      diff = false;
    }
    
    // Only the first differing field writes the "Module Address:" heading; later fields start with
    // a newline in all three columns to keep the rows aligned. For example, differing IP and
    // gateway give the labels "Module Address:\n    IP Address\n    Gateway" and the values
    // "\n<ip>\n<gateway>".
    if (!Util.isObjectEqual(fSubnetMask, other.getSubnetMask())) {
      if (diff) {
        diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
        diffStr1.append(":\n");        
      }
      else {
        diffStr1.append("\n");
        diffStr2.append("\n");
        diffStr3.append("\n");
      }
      diffStr1.append("    ");
      diffStr1.append(Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"));
      diffStr2.append(fSubnetMask);
      diffStr3.append(other.getSubnetMask());
      diff = false;
    }
    
    if (!Util.isObjectEqual(fGateWay, other.getGateWay())) {
      if (diff) {
        diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
        diffStr1.append(":\n");
      }
      else {
        diffStr1.append("\n");
        diffStr2.append("\n");
        diffStr3.append("\n");
      }
      diffStr1.append("    ");
      diffStr1.append(Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"));
      diffStr2.append(fGateWay);
      diffStr3.append(other.getGateWay());
      diff = false;
    }
    
    // All address differences share one table row, which is added only if at least one field
    // differed.
    if (!diff) {
      differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3.toString());
    }
    
    String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
    String notFoundStr = Language.getString("compare.notFound", "Not found");
    // Connections are matched by ID, not by position. Those missing from the other configuration
    // get a "Not found" row, and matched pairs add their own rows through
    // EthernetConnection.compareTo.
    for (int i = 0; i < getEthernetConnections().size(); i++) {
      EthernetConnection conn = getEthernetConnections().get(i);
      EthernetConnection otherConn = indexOf(other.getEthernetConnections(), conn.getID());
      if (otherConn == null) {
        differences.add(ethernetStr + " - " + Language.getString("dialog.options.color.connection", "Connection") +
        		conn.getID(), "", notFoundStr);
        diff = false;
      }
      else if (!conn.compareTo(otherConn, differences)){
        diff = false;
      }
    }
    
    // This second pass only finds connections present in the other configuration alone; pairs
    // already matched above are not compared again.
    for (int j = 0; j < other.getEthernetConnections().size(); j++) {
      EthernetConnection otherConn = other.getEthernetConnections().get(j);
      EthernetConnection conn = indexOf(getEthernetConnections(), otherConn.getID());
      if (conn == null) { 
        differences.add(ethernetStr + " - " + Language.getString("dialog.options.color.connection", "Connection") + 
        		otherConn.getID(), notFoundStr, "");
        diff = false;
      }
    }

    return diff;  
  }
  
  /**
   * Linear search that returns the first connection with the given ID, or null when none matches.
   */
  private EthernetConnection indexOf(Vector<EthernetConnection> conns, int id) {
    EthernetConnection conn = null;
    for (EthernetConnection each : conns) {
      if (id == each.getID()) return each;
    }
    return conn;        
  }

	/**
	 * make a deep copy of this network configuration.
	 *
	 * @return a copy of this networkConfiguration
	 */
	public NetworkConfiguration deepCopy(Hardware hw) {
		// Copies by writing this object to an in-memory Storable stream and reading it back, so
		// only what write stores is carried over. The hardware is then set to the given hw. On any
		// exception the stack trace is printed and null is returned.
		NetworkConfiguration config = null;

		try	{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(this);
			so.close();

			byte[] clipboard = outputStream.toByteArray();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
			StorableInput si = new StorableInput(inputStream);
			config = (NetworkConfiguration)si.readStorable();
			config.setHardware(hw);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return config;
	}
	
	/**
	 * Reads the object from a StorableInput.
	 */
	public void read(StorableInput dr) throws IOException {
	  // The field order must mirror write: connection count, each connection, IP, mask, gateway. A
	  // count of zero or less keeps the current connection vector.
	  int connCnt = dr.readInt();
	  if (connCnt > 0) {
		    fEthernetConnections = new Vector<EthernetConnection>(connCnt);
		    for (int i = 0; i < connCnt; i++) {
		    	fEthernetConnections.add((EthernetConnection) dr.readStorable());
		    }
	  }
	  fIPAddress = dr.readString();
	  fSubnetMask = dr.readString();
	  fGateWay = dr.readString();
	}

    /**
     * Stores the object to a StorableOutput.
     */
    public void write(StorableOutput dw) {
    	// A null connection list is written as a count of 0, which read accepts as no connections.
    	if (fEthernetConnections != null) {
	    	dw.writeInt(fEthernetConnections.size());
	    	for (EthernetConnection each : fEthernetConnections) {
	    		dw.writeStorable(each);
	    	}
		} else {
			dw.writeInt(0);
		}
    	dw.writeString(fIPAddress);
    	dw.writeString(fSubnetMask);
    	dw.writeString(fGateWay);
    }
}
