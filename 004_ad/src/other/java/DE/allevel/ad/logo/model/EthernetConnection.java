/*
 * Models one Ethernet connection: its client or server role, local and remote TSAPs, keep-alive
 * interval, remote and accepted IP addresses, and a set of data transfers held in separate read
 * and write lists. Transfers enter through addVMTransaction, which gives unassigned ones a free id
 * counting down from 31, and are read back as one combined list with reads before writes. Remote
 * addresses are taken from the referenced project device when one is found, otherwise from the
 * stored strings chosen by role. compareTo writes differences into a DifferenceTableModel, and
 * read and write persist every field in one fixed order that both must keep in step.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

/**
 * Of all the methods here, only setSingleDirection and setDoubleDirection mark the object changed
 * and notify observers; other setters change state silently.
 */
public class EthernetConnection extends Observable implements Serializable, Storable {

  private static final long serialVersionUID = 3273146517173250146L;

  /**
   * Capacity that isTransferFull compares against, upper bound for ids from getFreeTransferId (31
   * down to 1), and the start value for the renumbering in compareTransfer.
   */
  public static final int MAX_TRANSFER_NUM = 32;

  /**
   * Holds transfers whose operate code is READ_OPERATION; read() replaces this list only when the
   * stored count is above zero.
   */
  private Vector<Transfer> fVMReadTransactions;

  /**
   * Holds every transfer whose operate code is not READ_OPERATION.
   */
  private Vector<Transfer> fVMWriteTransactions;

  /**
   * Role flag that decides whether getRemoteIP falls back to fRemoteIP or fAcceptedIP, and whether
   * compareConnectionSettings compares client or server settings.
   */
  private boolean fClient;

  private String fRemoteIP;

  private int fStationID;

  /**
   * Address a server connection accepts; compareAcceptIP shows an empty value as accepting all
   * requests.
   */
  private String fAcceptedIP;

  private String fLocalTsap;

  private String fRemoteTsap;

  private int fAliveInterval;

  /**
   * Connection number shown in toString and compareTo labels; a value of 100 or more makes
   * isForDynamic true.
   */
  private int fID;

  /**
   * A value of 100 or more also makes isForDynamic true.
   */
  private int fRemoteConnectionID;

  /**
   * Only the device id is kept; getRemoteDevice resolves it against the current project on every
   * call.
   */
  private String fRemoteDeviceId;

  private boolean fIsSingleDirection;

  private boolean fIsDoubleDirection;

  /**
   * fID stays 0 until setID or read assigns it.
   */
  public EthernetConnection() {
    fVMWriteTransactions = new Vector<Transfer>();
    fVMReadTransactions = new Vector<Transfer>();
    fIsSingleDirection = false;
    fIsDoubleDirection = false;
  }

  public EthernetConnection(int id) {
    fID = id;
    fVMWriteTransactions = new Vector<Transfer>();
    fVMReadTransactions = new Vector<Transfer>();
    fIsSingleDirection = false;
    fIsDoubleDirection = false;
  }

  public int getID() {
    return fID;
  }

  public void setID(int fid) {
    fID = fid;
  }

  public void addVMTransaction(Transfer transfer) {
    // contains relies on equals, which Transfer does not override, so only the same instance is
    // treated as a duplicate; a different transfer with identical fields is still added.
    if (transfer == null || getVMTransactions().contains(transfer)) {
      return;
    }

    // A negative id marks a transfer as unassigned (the default is -1); any other id is kept as
    // given, even if another transfer already uses it.
    if (transfer.id < 0) {
      transfer.id = getFreeTransferId();
    }

    // The list is chosen by operate code, and removeVMTransaction must later find it in the same
    // list.
    if (transfer.fOperateCode == Transfer.READ_OPERATION) {
      fVMReadTransactions.add(transfer);
    } else {
      fVMWriteTransactions.add(transfer);
    }
  }

  /**
   * Scans candidate ids from 31 down to 1 and returns the highest one no transfer uses; for
   * example with 31 and 30 taken it returns 29. When 1 through 31 are all taken the loop ends with
   * id 0, which is returned without checking it against existing transfers.
   */
  public int getFreeTransferId() {
    List<Transfer> transfers = getVMTransactions();
    int id = MAX_TRANSFER_NUM - 1;
    for (; id > 0; id--) {
      boolean isUsed = false;
      for (Transfer tran : transfers) {
        if (tran.id == id) {
          isUsed = true;
          break;
        }
      }
      if (!isUsed) {
        return id;
      }
    }
    return id;
  }

  public boolean removeVMTransaction(Transfer transfer) {
    if (transfer == null) {
      return false;
    }

    // The list is picked from the current operate code, so if fOperateCode was changed after
    // adding, the transfer is searched in the other list and false is returned.
    if (transfer.fOperateCode == Transfer.READ_OPERATION) {
      return fVMReadTransactions.remove(transfer);
    } else {
      return fVMWriteTransactions.remove(transfer);
    }
  }

  public boolean isTransferFull() {
    // Uses >= so a combined count above 32 also reports full.
    if (fVMReadTransactions.size() + fVMWriteTransactions.size() >= MAX_TRANSFER_NUM) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isTransferEmpty() {
    if (fVMReadTransactions.size() + fVMWriteTransactions.size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isTransferOnlyOne() {
    if (fVMReadTransactions.size() + fVMWriteTransactions.size() == 1) {
      return true;
    } else {
      return false;
    }
  }

  public void clearVMTransaction() {
    fVMWriteTransactions.clear();
    fVMReadTransactions.clear();
  }

  /**
   * Builds a new list each call, reads first then writes; adding or removing on it does not affect
   * this connection, but the Transfer objects in it are the same instances.
   */
  public List<Transfer> getVMTransactions() {
    ArrayList<Transfer> transfers = new ArrayList<Transfer>(fVMReadTransactions);
    transfers.addAll(fVMWriteTransactions);
    return transfers;
  }

  /**
   * Linear search returning the first transfer with the id, or null when none matches; relies on
   * ids being unique to be meaningful.
   */
  public Transfer getTransferById(int id) {
    List<Transfer> transfers = getVMTransactions();
    for (Transfer tran : transfers) {
      if (tran.id == id) {
        return tran;
      }
    }
    return null;
  }

  /**
   * Returns null when no device id is set or the project has no device with it; otherwise returns
   * the device's configured address.
   */
  private String getRemoteDeviceIP() {
    String ip = null;
    if (fRemoteDeviceId != null) {
      IEthernetDevice device = getRemoteDevice();
      if (device != null) {
        ip = device.getNetworkConfiguration().getIPAddress();
        if (IPAddressJTextField.isIPAddressLegal(ip)) {
          return ip;
        }
      }
    }
    return ip;
  }

  /**
   * The device address wins when present; otherwise a server returns its accepted address and a
   * client its stored remote address, so for a server without a device this is the accepted IP.
   */
  public String getRemoteIP() {
    String ip = getRemoteDeviceIP();
    if (ip != null) {
      return ip;
    }

    if (!isClient()) {
      return fAcceptedIP;
    }
    return fRemoteIP;
  }

  public String getRemoteDeviceId() {
    return fRemoteDeviceId;
  }

  public void setRemoteIP(String remoteIP) {
    fRemoteIP = remoteIP;
  }

  public boolean isClient() {
    return fClient;
  }

  public void setClient(boolean client) {
    fClient = client;
  }

  public String getLocalTsap() {
    return fLocalTsap;
  }

  public void setLocalTsap(String localTsap) {
    fLocalTsap = localTsap;
  }

  public String getRemoteTsap() {
    return fRemoteTsap;
  }

  public void setRemoteTsap(String remoteTsap) {
    fRemoteTsap = remoteTsap;
  }

  public int getAliveInterval() {
    return fAliveInterval;
  }

  public void setAliveInterval(int aliveInterval) {
    fAliveInterval = aliveInterval;
  }

  /**
   * For a server the device address is preferred unless empty; a client always gets the stored
   * field.
   */
  public String getAcceptedIP() {
    if (!isClient()) {
      String ip = getRemoteDeviceIP();
      if (!Util.isEmptyString(ip)) {
        return ip;
      }
    }
    return fAcceptedIP;
  }

  public void setAcceptedIP(String acceptedIP) {
    fAcceptedIP = acceptedIP;
  }

  public void setSingleDirection(boolean isSingleDirection) {
    fIsSingleDirection = isSingleDirection;
    setChanged();
    notifyObservers();
  }

  public boolean IsSingleDirection() {
    return fIsSingleDirection;
  }

  public boolean isForDynamic() {
    // True if either connection id reaches 100 or either TSAP equals the manager's dynamic TSAP;
    // for example fID 100 is dynamic whatever the TSAPs are.
    return fID >= 100
        || fRemoteConnectionID >= 100
        || NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP.equals(getLocalTsap())
        || NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP.equals(getRemoteTsap());
  }

  public void setDoubleDirection(boolean isDoubleDirection) {
    fIsDoubleDirection = isDoubleDirection;
    setChanged();
    notifyObservers();
  }

  public boolean IsDoubleDirection() {
    return fIsDoubleDirection;
  }

  public boolean isNotCreateByUser() {
    // True for slave TSAPs or when either direction flag is set; such connections are labelled
    // differently by toString.
    if (isForSlave() || fIsSingleDirection || fIsDoubleDirection) {
      return true;
    }
    return false;
  }

  public boolean isForSlave() {
    // The literal is the receiver of equals, so a null local TSAP simply yields false.
    return "19.FF".equals(getLocalTsap()) || "03.01".equals(getLocalTsap());
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    String ret;
    // The device name is shown only when the remote device exists, is not a NonProjectDevice, and
    // the application is in project model; otherwise the remote IP is shown.
    boolean isInProject = Application.getInstance().isProjectModel();
    IEthernetDevice device = getRemoteDevice();
    boolean isProjectDevice = (device != null && !(device instanceof NonProjectDevice));
    boolean showDeviceName = isProjectDevice && isInProject;
    // Because isForSlave already makes isNotCreateByUser true, this branch is taken exactly when
    // isForSlave is true.
    if (isNotCreateByUser() && isForSlave()) {
      String slave =
          Language.getString("dialog.options.color.connection")
              + fID
              + "( "
              + Language.getString("panel.networkNodePanel.slaveSelection")
              + (showDeviceName ? device.getName() : getRemoteIP()) + ")";
      return slave;
    }
    // Without a remote TSAP the label is just the connection text and id, with no role part.
    if (getRemoteTsap() != null) {
      if (isClient()) {
        ret =
            String.valueOf(Language.getString("dialog.options.color.connection")
                + fID
                + "("
                + Language.getString("ethernet.connectionConfigurePanel.clientOf", "Client: To")
                + (showDeviceName ? device.getName() : getRemoteIP()) + ")");
      } else {
        ret =
            String.valueOf(Language.getString("dialog.options.color.connection")
                + fID
                + "("
                + Language.getString("ethernet.connectionConfigurePanel.server", "Server") + ")");
      }
    } else {
      ret = String.valueOf(Language.getString("dialog.options.color.connection") + fID);
    }
    return ret;
  }

  public int getStationID() {
    return fStationID;
  }

  public void setStationID(int fStationID) {
    this.fStationID = fStationID;
  }

  /**
   * Returns true when no difference was found and false otherwise, adding rows to differences as
   * it goes. A role mismatch or a slave mismatch each adds a single row and returns at once, so
   * detailed settings are compared only between connections of the same kind; for example a client
   * compared with a server yields one row showing the two role labels.
   */
  public boolean compareTo(EthernetConnection other, DifferenceTableModel differences) {
    boolean diff = true;
    String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
    String connStr = Language.getString("dialog.options.color.connection", "Connection");
    String clientStr = Language.getString("ethernet.connectionConfigurePanel.client", "Client");
    String severStr = Language.getString("ethernet.connectionConfigurePanel.server", "Sever");
    String slaveStr = Language.getString("panel.networkNodePanel.slaveSelection", "Slave");
    if (isClient() != other.isClient()) {
      diff = false;
      differences.add(ethernetStr + " - " + connStr + getID(), isClient() ? clientStr
          : severStr, other.isClient() ? clientStr : severStr);
      return diff;
    }
    if (isForSlave() != other.isForSlave()) {
      diff = false;
      // A slave connection is labelled slave before its client or server role is considered.
      String localStr = isForSlave() ? slaveStr : (isClient() ? clientStr : severStr);
      String otherStr =
          other.isForSlave() ? slaveStr : (other.isClient() ? clientStr : severStr);
      differences.add(ethernetStr + " - " + connStr + getID(), localStr, otherStr);
      return diff;
    }
    if (!compareConnectionSettings(other, differences)) {
      diff = false;
    }
    return diff;
  }

  /**
   * Collects rows in a temporary model with the same columns, then folds them into one row: the
   * first column gets the connection heading followed by each property name indented four spaces
   * on its own line, and the other columns get the matching values each after a newline. The
   * values therefore start on the second line and stay aligned with their property names below the
   * heading.
   */
  private boolean compareConnectionSettings(EthernetConnection other,
      DifferenceTableModel differences) {
    DifferenceTableModel temp = new DifferenceTableModel(differences.getColumnNames());
    if (isClient()) {
      compareClientSettings(other, temp);
    } else {
      compareServerSettings(other, temp);
    }
    if (temp.getRowCount() > 0) {
      String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
      String connStr = Language.getString("dialog.options.color.connection", "Connection");
      String tabStr = "    ";
      StringBuffer diffStr1 = new StringBuffer("");
      StringBuffer diffStr2 = new StringBuffer("");
      StringBuffer diffStr3 = new StringBuffer("");
      diffStr1.append(ethernetStr + " - " + connStr + getID());
      for (Object row : temp.getRows()) {
        // Each row from the temporary model is cast to a String array and its first three entries
        // are read.
        String[] rowData = (String[]) row;
        diffStr1.append("\n" + tabStr + rowData[0]);
        diffStr2.append("\n" + rowData[1]);
        diffStr3.append("\n" + rowData[2]);
      }
      differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3.toString());
      return false;
    }
    return true;
  }

  private boolean compareClientSettings(EthernetConnection other,
      DifferenceTableModel differences) {
    // The non-short-circuit | makes every comparison run and add its rows even after one finds a
    // difference; the combined boolean is not used by compareConnectionSettings, which decides by
    // row count.
    return (compareCommonSettings(other, differences) | compareRemoteIP(other, differences) | compareTransfer(other,
        differences));
  }

  private boolean compareServerSettings(EthernetConnection other,
      DifferenceTableModel differences) {
    // Server connections compare no transfers and no remote IP, only common settings and the
    // accepted address.
    return (compareCommonSettings(other, differences) | compareAcceptIP(other, differences));
  }

  private boolean compareCommonSettings(EthernetConnection other,
      DifferenceTableModel differences) {
    boolean propdiff = true;
    // TSAP differences are recorded separately for the local and remote side, each as its own row.
    if (!Util.isObjectEqual(getLocalTsap(), other.getLocalTsap())) {
      String localPropertiesStr =
          Language.getString("ethernet.connectionConfigurePanel.localProperties",
              "Local Properties");
      propdiff = false;
      differences.add(localPropertiesStr + " - " + "TSAP", getLocalTsap(), other
          .getLocalTsap());
    }
    if (!Util.isObjectEqual(getRemoteTsap(), other.getRemoteTsap())) {
      String remotePropertiesStr =
          Language.getString("ethernet.connectionConfigurePanel.remoteProperties",
              "Remote Properties");
      differences.add(remotePropertiesStr + " - " + "TSAP", getRemoteTsap(), other
          .getRemoteTsap());
      propdiff = false;
    }
    // The alive interval is compared as a number and written into the row as text.
    if (getAliveInterval() != other.getAliveInterval()) {
      String aliveStr =
          Language.getString("ethernet.connectionConfigurePanel.aliveInterval");
      differences.add(aliveStr, String.valueOf(getAliveInterval()), String
          .valueOf(other.getAliveInterval()));
      propdiff = false;
    }
    return propdiff;
  }

  private boolean compareRemoteIP(EthernetConnection other, DifferenceTableModel differences) {
    boolean propdiff = true;
    // getRemoteIP is compared, so the device-resolved address counts rather than only the stored
    // field.
    if (!Util.isObjectEqual(getRemoteIP(), other.getRemoteIP())) {
      String remotePropertiesStr =
          Language.getString("ethernet.connectionConfigurePanel.remoteProperties",
              "Remote Properties");
      String ipaddressStr =
          Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address");
      propdiff = false;
      differences.add(remotePropertiesStr + " - " + ipaddressStr, getRemoteIP(), other
          .getRemoteIP());
    }
    return propdiff;
  }

  private boolean compareAcceptIP(EthernetConnection other, DifferenceTableModel differences) {
    boolean propdiff = true;
    // The role check repeats the caller's choice, since only compareServerSettings calls this.
    if (!isClient()
        && !Util.isObjectEqual(getAcceptedIP(), other.getAcceptedIP())) {
      propdiff = false;
      String accpStr = Language.getString("compare.acceptconncetion");
      String allStr = Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests");
      // An empty accepted address is displayed as the accept-all label on either side.
      differences.add(accpStr, Util.isEmptyString(getAcceptedIP()) ? allStr : getAcceptedIP(),
          Util.isEmptyString(other.getAcceptedIP()) ? allStr : other.getAcceptedIP());
    }
    return propdiff;
  }

  private boolean compareTransfer(EthernetConnection other, DifferenceTableModel differences) {
    // Works on deep copies so the renumbering below does not touch the ids of the real transfers.
    EthernetConnection copyOfOther = (EthernetConnection) Util.deepCopy((Storable) other);
    EthernetConnection copyOfThis = (EthernetConnection) Util.deepCopy((Storable) this);
    List<Transfer> localTransfers = copyOfThis.getVMTransactions();
    List<Transfer> otherTransfers = copyOfOther.getVMTransactions();
    // renumber the copies so transfers are matched by position
    int fakeId = MAX_TRANSFER_NUM;
    // Ids 31, 30, 29 and so on follow combined list order, reads then writes, so the nth transfer
    // of each side gets the same id and transfers are matched by position. For example with three
    // local and two other transfers, local id 29 has no partner and a not-found row is added.
    for (Transfer tran : localTransfers) {
      fakeId--;
      tran.id = fakeId;
    }
    fakeId = MAX_TRANSFER_NUM;
    for (Transfer tran : otherTransfers) {
      fakeId--;
      tran.id = fakeId;
    }
    final String transferStr =
        Language.getString("ethernet.connection.datatransfer", "Data Transfer") + " ";
    final String lineStr =
        Language.getString("dialog.parameter.message.tickerLine", "Line") + " ";
    // Stops at the first missing or unequal transfer, so at most one transfer row is added per
    // call; isEqual ignores ids, so only content is compared.
    for (Transfer localTransfer : localTransfers) {
      if (copyOfOther.getTransferById(localTransfer.id) == null) {
        String notFoundStr = Language.getString("compare.notFound", "Not found");
        differences.add(transferStr + lineStr + localTransfer.id, "", notFoundStr);
        return false;
      }
      Transfer otherTransfer = copyOfOther.getTransferById(localTransfer.id);
      if (!localTransfer.isEqual(otherTransfer)) {
        String diffStr = Language.getString("ethernet.connection.datatransfer.different", "different");
        differences.add(transferStr + lineStr + localTransfer.id, diffStr, diffStr);
        return false;
      }
    }
    int j = 0;
    // Reached only when every local transfer matched, so a miss here means the other connection
    // holds more transfers than this one.
    for (Transfer otherTransfer : otherTransfers) {
      if (copyOfThis.getTransferById(otherTransfer.id) == null) {
        String notFoundStr = Language.getString("compare.notFound", "Not found");
        differences.add(transferStr + lineStr + (j + 1), notFoundStr, "");
        return false;
      }
    }
    return true;
  }

  /**
   * One data transfer entry with public mutable fields; its operate code decides which list of the
   * connection holds it.
   */
  public static class Transfer implements Serializable, EqualsCheck, Storable {

    private static final long serialVersionUID = -1654322700136387136L;

    /**
     * operate code : read or write
     */
    public int fOperateCode;

    public int fDataUnit;

    public int fLocalAddress;

    public int fRemoteAddress;

    public int fBlockAddress;

    public int fBlockByteAddress;

    public int fLocalBitAddress;

    public int fRemoteBitAddress;

    /**
     * -1 means unassigned; addVMTransaction replaces any negative id with a free one.
     */
    public int id = -1;

    public int fLength;

    public int fLocalDataBlockType;

    public int fRemoteDataBlockType;

    public static final int READ_OPERATION = 0;

    public static final int WRITE_OPERATION = 1;

    public Transfer() {}

    /**
     * Delegates with block address 0 and passes remoteAddress in the block byte position, so for
     * remote type 1 it ends up in fBlockByteAddress, otherwise in fRemoteAddress. The separate
     * argument is not used.
     */
    public Transfer(int operateCode, int dataUnit, int localAddress, int localBitAddress,
        int localDataType, String separate, int remoteAddress, int remoteBitAddress,
        int remoteDataType, int length) {
      this(operateCode, dataUnit, localAddress, localBitAddress, localDataType, "", 0,
          remoteAddress, remoteBitAddress, remoteDataType, length);
    }

    /**
     * For remote type 1 the block and byte addresses are stored and fRemoteAddress stays 0; for
     * any other type blockByteAddress becomes fRemoteAddress and remoteBlockAddress is dropped.
     * The id stays -1 and separate is not used.
     */
    public Transfer(int operateCode, int dataUnit, int localAddress, int localBitAddress,
        int localDataType, String separate, int remoteBlockAddress, int blockByteAddress,
        int remoteBitAddress, int remoteDataType, int length) {
      fLocalDataBlockType = localDataType;
      fRemoteDataBlockType = remoteDataType;
      fOperateCode = operateCode;
      fDataUnit = dataUnit;
      fLocalAddress = localAddress;
      if (fRemoteDataBlockType == 1) {
        fBlockAddress = remoteBlockAddress;
        fBlockByteAddress = blockByteAddress;
      } else {
        fRemoteAddress = blockByteAddress;
      }
      fLength = length;
      fLocalBitAddress = localBitAddress;
      fRemoteBitAddress = remoteBitAddress;

    }

    /**
     * Copies every field as given, including the id, without the remote type branching of the
     * other constructor; separate is not used.
     */
    public Transfer(int id, int operateCode, int dataUnit, int localAddress, int localBitAddress,
        int localDataBlockType, String separate, int remoteAddress, int blockAddress,
        int blockByteAddress, int remoteBitAddress, int remoteDataBlockType, int length) {
      this.id = id;
      fOperateCode = operateCode;
      fDataUnit = dataUnit;
      fLocalAddress = localAddress;
      fRemoteAddress = remoteAddress;
      fBlockAddress = blockAddress;
      fBlockByteAddress = blockByteAddress;
      fLocalDataBlockType = localDataBlockType;
      fRemoteDataBlockType = remoteDataBlockType;
      fLength = length;
      fLocalBitAddress = localBitAddress;
      fRemoteBitAddress = remoteBitAddress;
    }

    /**
     * Compares every field except id, and returns false for null or a non-Transfer argument.
     */
    public boolean isEqual(Object other) {
      if (!(other instanceof Transfer)) {
        return false;
      }
      Transfer transfer = (Transfer) other;
      if (fOperateCode == transfer.fOperateCode && fDataUnit == transfer.fDataUnit
          && fLength == transfer.fLength && fLocalAddress == transfer.fLocalAddress
          && fRemoteAddress == transfer.fRemoteAddress
          && fBlockAddress == transfer.fBlockAddress
          && fBlockByteAddress == transfer.fBlockByteAddress
          && fLocalDataBlockType == transfer.fLocalDataBlockType
          && fRemoteDataBlockType == transfer.fRemoteDataBlockType
          && fLocalBitAddress == transfer.fLocalBitAddress
          && fRemoteBitAddress == transfer.fRemoteBitAddress) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * True when either side's data block type is one of four fixed codes.
     */
    public boolean isForNetworkBlock() {
      return isLocalNetworkBlock() || isRemoteNetworkBlock();
    }

    private boolean isLocalNetworkBlock() {
      return fLocalDataBlockType == 16 || fLocalDataBlockType == 21
          || fLocalDataBlockType == 17 || fLocalDataBlockType == 22;
    }

    private boolean isRemoteNetworkBlock() {
      return fRemoteDataBlockType == 16 || fRemoteDataBlockType == 21
          || fRemoteDataBlockType == 17 || fRemoteDataBlockType == 22;
    }

    /**
     * Reads fields in exactly the order write emits them, with the id last; changing one side
     * without the other misreads every following value.
     */
    public void read(StorableInput dr) throws IOException {
      fOperateCode = dr.readInt();
      fDataUnit = dr.readInt();
      fLocalAddress = dr.readInt();
      fRemoteAddress = dr.readInt();
      fBlockAddress = dr.readInt();
      fBlockByteAddress = dr.readInt();
      fLength = dr.readInt();
      fLocalDataBlockType = dr.readInt();
      fRemoteDataBlockType = dr.readInt();
      fLocalBitAddress = dr.readInt();
      fRemoteBitAddress = dr.readInt();
      id = dr.readInt();
    }

    public void write(StorableOutput dw) {
      dw.writeInt(fOperateCode);
      dw.writeInt(fDataUnit);
      dw.writeInt(fLocalAddress);
      dw.writeInt(fRemoteAddress);
      dw.writeInt(fBlockAddress);
      dw.writeInt(fBlockByteAddress);
      dw.writeInt(fLength);
      dw.writeInt(fLocalDataBlockType);
      dw.writeInt(fRemoteDataBlockType);
      dw.writeInt(fLocalBitAddress);
      dw.writeInt(fRemoteBitAddress);
      dw.writeInt(id);
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      // The destination part prints the remote block type, remote address and remote bit; the
      // block address fields are left out.
      sb.append("ID: ").append(id).append(" From: ").append(fLocalAddress).append(".")
          .append(fLocalBitAddress).append(" To: ").append(fRemoteDataBlockType).append(".")
          .append(fRemoteAddress).append(".").append(fRemoteBitAddress).append(" Length: ")
          .append(fLength).append(" Operate: ").append(fOperateCode);
      return sb.toString();
    }

  }

  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
   */
  public void read(StorableInput dr) throws IOException {
    // A zero count leaves the existing list in place rather than clearing it, so transfers already
    // on this instance survive; each element must deserialize as a Transfer.
    int readCnt = dr.readInt();
    if (readCnt > 0) {
      fVMReadTransactions = new Vector<Transfer>(readCnt);
      for (int i = 0; i < readCnt; i++) {
        fVMReadTransactions.add((Transfer) dr.readStorable());
      }
    }
    int writeCnt = dr.readInt();
    if (writeCnt > 0) {
      fVMWriteTransactions = new Vector<Transfer>(writeCnt);
      for (int i = 0; i < writeCnt; i++) {
        fVMWriteTransactions.add((Transfer) dr.readStorable());
      }
    }
    // Scalar fields follow in the same order write uses, ending with the remote connection id and
    // the two direction flags.
    fClient = dr.readBoolean();
    fRemoteIP = dr.readString();
    fStationID = dr.readInt();
    fAcceptedIP = dr.readString();
    fLocalTsap = dr.readString();
    fRemoteTsap = dr.readString();
    fAliveInterval = dr.readInt();
    fID = dr.readInt();
    fRemoteDeviceId = dr.readString();
    fRemoteConnectionID = dr.readInt();
    fIsSingleDirection = dr.readBoolean();
    fIsDoubleDirection = dr.readBoolean();
  }

  /*
   * (non-Javadoc)
   * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
   */
  public void write(StorableOutput dw) {
    // A null list is written as count 0, which read treats as no transfers.
    if (fVMReadTransactions != null) {
      dw.writeInt(fVMReadTransactions.size());
      for (Transfer each : fVMReadTransactions) {
        dw.writeStorable(each);
      }
    } else {
      dw.writeInt(0);
    }
    if (fVMWriteTransactions != null) {
      dw.writeInt(fVMWriteTransactions.size());
      for (Transfer each : fVMWriteTransactions) {
        dw.writeStorable(each);
      }
    } else {
      dw.writeInt(0);
    }
    dw.writeBoolean(fClient);
    dw.writeString(fRemoteIP);
    dw.writeInt(fStationID);
    dw.writeString(fAcceptedIP);
    // The getters return the fields unchanged, so this matches the field order read restores.
    dw.writeString(getLocalTsap());
    dw.writeString(getRemoteTsap());
    dw.writeInt(fAliveInterval);
    dw.writeInt(fID);
    dw.writeString(fRemoteDeviceId);
    dw.writeInt(fRemoteConnectionID);
    dw.writeBoolean(fIsSingleDirection);
    dw.writeBoolean(fIsDoubleDirection);
  }

  public IEthernetDevice getRemoteDevice() {
    // Looked up in the project singleton on each call, so the result follows the current project's
    // contents and is null when the id is not found.
    return NetworkProject.getInstance().findDeviceByID(fRemoteDeviceId);
  }

  public void setRemoteDevice(IEthernetDevice fRemoteDevice) {
    // Passing null clears the reference, after which the remote and accepted addresses fall back
    // to the stored strings.
    if (fRemoteDevice != null) {
      this.fRemoteDeviceId = fRemoteDevice.getID();
    } else {
      this.fRemoteDeviceId = null;
    }
  }

  public int getRemoteConnectionID() {
    return fRemoteConnectionID;
  }

  public void setRemoteConnectionID(int fRemoteConnectionID) {
    this.fRemoteConnectionID = fRemoteConnectionID;
  }

}
