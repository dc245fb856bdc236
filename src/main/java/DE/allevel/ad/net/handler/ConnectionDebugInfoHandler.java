/*
 * Writes a readable text report to the log whenever a client/server connection pair is added or
 * removed. Both event handlers clear one shared StringBuilder and append a timestamp banner. For
 * each side they then append the affected connection as a table, followed by a table of all
 * connections on that device, and pass the whole text to Log.print. Tables are built by
 * DebugInfoPrinter, which sizes every column to its widest cell and centres the text. Client
 * connections that carry transfers also get a transfer table.
 */
package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ConnectionDebugInfoHandler
  implements IEthernetConnectionPairListener
{
  public static String TIME_FORMAT = "EEE, d MMM yyyy HH:mm:ss";
  
  /**
   * Column titles for connection tables; prepareConnectionInfoData must fill its rows in exactly
   * this order and count, or DebugInfoPrinter rejects them.
   */
  private String[] connectionInfoHeader = new String[] {
    Language.getString("ethernet.device.connection.id", "Connection ID"), 
    Language.getString("ethernet.device.connection.client", "Client"), 
    Language.getString("ethernet.device.connection.localTsap", "Local TSAP"), 
    Language.getString("ethernet.device.connection.remoteDevice", "Remote Device"), 
    Language.getString("ethernet.device.connection.remoteIP", "Remote IP"), 
    Language.getString("ethernet.device.connection.remoteConnectionID", "Remote Connection ID"), 
    Language.getString("ethernet.device.connection.remoteTsap", "Remote TSAP") };
  
  /**
   * Column titles for transfer tables, filled in the same order by printConnectionTransferInfo.
   */
  private String[] tranferInfoHeader = { 
    Language.getString("ethernet.device.connection.transfer.op", "Operation"), 
    Language.getString("ethernet.device.connection.transfer.from", "From"), 
    Language.getString("ethernet.device.connection.transfer.to", "To"), 
    Language.getString("ethernet.device.connection.transfer.length", "Length") };
  
  private SimpleDateFormat dateFormatter = new SimpleDateFormat(TIME_FORMAT);
  /**
   * Shared by every append helper in this class and by each DebugInfoPrinter created here; each
   * event handler empties it before writing.
   */
  private StringBuilder buffer = new StringBuilder();
  private String defaultSeparator = "****************";
  
  @Override
  public void connectionPairAdded(EthernetConnectionPairEvent ce)
  {
    // Clearing first keeps the previous event's report out of this one.
    this.buffer.delete(0, this.buffer.length());
    EthernetConnection localConn = ce.getClientConnection();
    EthernetConnection remoteConn = ce.getServerConnection();
    IEthernetDevice localDevice = ce.getClientDevice();
    IEthernetDevice remoteDevice = ce.getServerDevice();
    printDateInfo();
    
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.localConnectionAdded", "Local connection added:"));
    this.buffer.append("\n");
    showConnectionInfo(localConn);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.localConnections", "Local Connections:"));
    this.buffer.append("\n");
    showDeviceInfo(localDevice);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.remoteConnectionAdded", "Remote connection added:"));
    this.buffer.append("\n");
    showConnectionInfo(remoteConn);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.remoteConnections", "Remote connections:"));
    this.buffer.append("\n");
    showDeviceInfo(remoteDevice);
    this.buffer.append("\n");
    
    Log.print(this.buffer.toString());
  }
  
  private void printDateInfo()
  {
    // Banner line made of the separator, the current time formatted with TIME_FORMAT, and the
    // separator again.
    this.buffer.append(Language.getString("ethernet.device.connection.debug.separator", this.defaultSeparator) + " " + this.dateFormatter.format(new Date()) + " " + Language.getString("ethernet.device.connection.debug.separator", this.defaultSeparator));
    this.buffer.append("\n");
  }
  
  @Override
  public void connectionPairRemoved(EthernetConnectionPairEvent ce)
  {
    this.buffer.delete(0, this.buffer.length());
    EthernetConnection localConn = ce.getClientConnection();
    EthernetConnection remoteConn = ce.getServerConnection();
    IEthernetDevice localDevice = ce.getClientDevice();
    IEthernetDevice remoteDevice = ce.getServerDevice();
    printDateInfo();
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.localConnectionRemoved", "Local connection removed:"));
    this.buffer.append("\n");
    showConnectionInfo(localConn);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.localConnectionLeft", "Local connections left:"));
    showDeviceInfo(localDevice);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.remoteConnectionRemoved", "Remote connections removed:"));
    this.buffer.append("\n");
    showConnectionInfo(remoteConn);
    this.buffer.append("\n");
    this.buffer.append(Language.getString("ethernet.device.connection.debug.msg.remoteConnectionLeft", "Remote connections left:"));
    showDeviceInfo(remoteDevice);
    this.buffer.append("\n");
    Log.print(this.buffer.toString());
  }
  
  public void showDeviceInfo(IEthernetDevice device)
  {
    // Falls back to the configuration's IP address when the device name is empty, and lists every
    // non-null connection of the device in one table; the header and dash lines are printed even
    // when there are no connections.
    NetworkConfiguration networkInfo = device.getNetworkConfiguration();
    Vector<EthernetConnection> connections = networkInfo.getEthernetConnections();
    EthernetConnection connection = null;
    this.buffer.append(Language.getString("ethernet.device.connection.devcieName", "Device:") + (
      device.getName().equals("") ? device
      .getNetworkConfiguration().getIPAddress() : device.getName()));
    this.buffer.append("\n");
    DebugInfoPrinter printer = new DebugInfoPrinter(this.connectionInfoHeader, this.buffer);
    Enumeration<EthernetConnection> elements = connections.elements();
    while (elements.hasMoreElements())
    {
      connection = elements.nextElement();
      if (connection != null) {
        printer.addConnectionData(prepareConnectionInfoData(connection));
      }
    }
    printer.print();
  }
  
  private String[] prepareConnectionInfoData(EthernetConnection conn)
  {
    // Seven cells matching connectionInfoHeader; String.valueOf renders missing object values as
    // the text null instead of failing. The remote device column shows the remote IP when no
    // remote device is set.
    String[] data = new String[this.connectionInfoHeader.length];
    int i = 0;
    data[(i++)] = String.valueOf(conn.getID());
    data[(i++)] = String.valueOf(conn.isClient());
    data[(i++)] = String.valueOf(conn.getLocalTsap());
    data[(i++)] = String.valueOf(conn.getRemoteDevice() != null ? conn.getRemoteDevice().getName() : conn.getRemoteIP());
    
    data[(i++)] = String.valueOf(conn.getRemoteIP());
    data[(i++)] = String.valueOf(conn.getRemoteConnectionID());
    data[(i++)] = String.valueOf(conn.getRemoteTsap());
    return data;
  }
  
  public void showConnectionInfo(EthernetConnection connection)
  {
    printConnectionInfo(connection);
    // Transfers are listed only for client connections that have at least one.
    if ((connection.isClient()) && (!connection.isTransferEmpty())) {
      printConnectionTransferInfo(connection);
    }
  }
  
  private void printConnectionInfo(EthernetConnection connection)
  {
    DebugInfoPrinter printer = new DebugInfoPrinter(this.connectionInfoHeader, this.buffer);
    printer.addConnectionData(prepareConnectionInfoData(connection));
    printer.print();
  }
  
  /**
   * One row per transfer: operation code 0 is shown as Read and any other code as Write, followed
   * by the remote block, the local block and the length.
   */
  private String[] printConnectionTransferInfo(EthernetConnection conn)
  {
    this.buffer.append(Language.getString("ethernet.device.connection.tranfer.info", "Data Transfer Info:"));
    this.buffer.append("\n");
    DebugInfoPrinter printer = new DebugInfoPrinter(this.tranferInfoHeader, this.buffer);
    String[] data = new String[this.tranferInfoHeader.length];
    List<EthernetConnection.Transfer> tranfers = conn.getVMTransactions();
    for (EthernetConnection.Transfer transfer : tranfers)
    {
      data = new String[this.tranferInfoHeader.length];
      int i = 0;
      if (transfer.fOperateCode == 0) {
        data[(i++)] = Language.getString("ethernet.device.connection.tranfer.op.read", "Read");
      } else {
        data[(i++)] = Language.getString("ethernet.device.connection.tranfer.op.write", "Write");
      }
      data[(i++)] = getRemoteDataBlock(transfer);
      data[(i++)] = getLocalDataBlock(transfer);
      data[(i++)] = String.valueOf(transfer.fLength);
      printer.addConnectionData(data);
    }
    printer.print();
    
    return data;
  }
  
  private String getLocalDataBlock(EthernetConnection.Transfer transfer)
  {
    return getDataBlock(transfer.fLocalAddress, transfer.fLocalDataBlockType, 0, 0);
  }
  
  /**
   * If address >> 8 has a non-empty name prefix, the address is a block, shown as that prefix plus
   * the low byte; for example, 0x0305 gives the prefix for 3 followed by 5. Otherwise type 1 is
   * shown as type name, block address, .DBB and byte address, and any other type as type name plus
   * address.
   */
  private String getDataBlock(int address, int addressType, int blockAddrss, int blockByteAddress)
  {
    if (isBlockDataBlock(address)) {
      return Global.getNamePrefix(address >> 8) + (address & 0xFF);
    }
    if (addressType == 1) {
      return Global.getDataTypeName(addressType) + blockAddrss + ".DBB" + blockByteAddress;
    }
    return Global.getDataTypeName(addressType) + address;
  }
  
  private boolean isBlockDataBlock(int blockAddrr)
  {
    return !Global.getNamePrefix(blockAddrr >> 8).equals("");
  }
  
  private String getRemoteDataBlock(EthernetConnection.Transfer transfer)
  {
    // Appends a dot and the bit address only when the data unit is 1; for example, remote bit
    // address 4 adds .4.
    return getDataBlock(transfer.fRemoteAddress, transfer.fRemoteDataBlockType, transfer.fBlockAddress, transfer.fBlockByteAddress) + (transfer.fDataUnit == 1 ? "." + transfer.fRemoteBitAddress : "");
  }
  
  /**
   * Collects rows and renders them as a table into the shared buffer. Column widths start at the
   * header lengths and only grow as rows are added, so print must come after every
   * addConnectionData call.
   */
  private static class DebugInfoPrinter
  {
    private String[] colHeader;
    private int[] colWidth;
    private List<String[]> colData;
    private StringBuilder buffer;
    
    public DebugInfoPrinter(String[] header, StringBuilder builder)
    {
      this.buffer = builder;
      this.colHeader = header;
      this.colWidth = new int[this.colHeader.length];
      this.colData = new ArrayList<>();
      updateColWith(this.colHeader);
    }
    
    public void addConnectionData(String[] data)
    {
      // Rows whose length differs from the header's are dropped, with a message on stderr, rather
      // than stored.
      if (data.length == this.colHeader.length)
      {
        this.colData.add(data);
        updateColWith(data);
      }
      else
      {
        System.err.println("DebugInfoPrinter-> invalid data...");
      }
    }
    
    public void print()
    {
      // Output order is a dash line, the header row, then each stored row, with a dash line after
      // every row.
      printSlashLine();
      printRowData(this.colHeader);
      for (String[] data : this.colData) {
        printRowData(data);
      }
    }
    
    private void printRowData(String[] dataRow)
    {
      this.buffer.append("|");
      for (int i = 0; i < dataRow.length; i++)
      {
        int with = this.colWidth[i];
        String data = dataRow[i];
        // Centres the cell: with width 10, Read (4 chars) gets 3 spaces on each side, and Write (5
        // chars) gets 2 before and 3 after, so any odd space goes to the right.
        int pre = (with - data.length()) / 2;
        int sur = with - data.length() - pre;
        for (int preIndex = 0; preIndex < pre; preIndex++) {
          this.buffer.append(" ");
        }
        this.buffer.append(data);
        for (int surIndex = 0; surIndex < sur; surIndex++) {
          this.buffer.append(" ");
        }
        this.buffer.append("|");
      }
      this.buffer.append("\n");
      printSlashLine();
    }
    
    private void printSlashLine()
    {
      // The dash count is one per column plus the sum of the column widths; for example, widths 5
      // and 8 give 15 dashes.
      for (int i = 0; i < this.colWidth.length; i++) {
        this.buffer.append("-");
      }
      for (int width : this.colWidth) {
        for (int i = 0; i < width; i++) {
          this.buffer.append("-");
        }
      }
      this.buffer.append("\n");
    }
    
    /**
     * Keeps each width at the longest cell seen in that column; it indexes data by the header
     * length, so rows must already match it.
     */
    private void updateColWith(String[] data)
    {
      for (int i = 0; i < this.colHeader.length; i++) {
        if (this.colWidth[i] < data[i].length()) {
          this.colWidth[i] = data[i].length();
        }
      }
    }
  }
}
