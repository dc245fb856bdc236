/*
 * Links network blocks in a wiring diagram to the Ethernet connections and transfers that serve
 * them. caculateTransfer encodes a block's NetworkParameter as a Transfer, and
 * getLocalNetworkBlock decodes a Transfer back to a block; connections and transfers are matched
 * by comparing against that encoding. doRemediateNetworkBlock copies connection and transfer data
 * back into a parameter, and each NetworkParameterWrapper runs it when it is built. Remote
 * addresses are compared as strings built by getRemoteAddress against block number strings.
 */
package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnection.Transfer;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.util.List;
import java.util.Vector;

public class NetworkBlockUtil {
	public static NetworkParameterWrapper getWrapper(NetworkParameter parameter) {
		return new NetworkParameterWrapper(parameter);
	}

	/**
	 * Two parameters match only when both resolve to double-direction connections and their TSAPs
	 * cross, local-remote to remote-local each way. Only one address is compared: local's remote
	 * address against remote's block number string.
	 */
	public static boolean isMatchingNetworkParameter(NetworkParameter local, NetworkParameter remote) {
		EthernetConnection localConn = getConnection(local);
		EthernetConnection remoteConn = getConnection(remote);
		if(localConn == null || remoteConn == null)
			return false;
		if(!localConn.IsDoubleDirection() || !remoteConn.IsDoubleDirection())
			return false;
		if(!localConn.getRemoteTsap().equals(remoteConn.getLocalTsap()))
			return false;
		if(!remoteConn.getRemoteTsap().equals(localConn.getLocalTsap()))
			return false;
		if(!getRemoteAddress(local).equals(getLocalAddress(remote)))
			return false;
		return true;
	}

	/**
	 * Returns true when getConnection resolves a connection for the parameter.
	 */
	public static boolean isNetworkParameterInConsistent(NetworkParameter np) {
		EthernetConnection localConn = getConnection(np);
		return localConn != null;
	}

	private static IEthernetDevice getRemoteDevice(NetworkParameter parameter) {
		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
		if(wd == null)
			return null;
		EthernetConnection conn = wd.getNetworkInfo().getConnectionById(parameter.getConnectionId());
		if(conn != null)
			return conn.getRemoteDevice();
		return null;
	}

	private static NetworkParameter getRemoteNetworkParamter(NetworkParameter parameter) {
		IEthernetDevice remoteDevice = getRemoteDevice(parameter);
		return getRemoteNetworkParamterByDevice(parameter, remoteDevice);
	}
	/**
	 * Looks up, on a remote LOGO device, the block whose number string equals this parameter's
	 * remote address; other device kinds yield null.
	 */
	private static NetworkParameter getRemoteNetworkParamterByDevice(NetworkParameter parameter, IEthernetDevice remoteDevice) {
		if(remoteDevice instanceof LogoDevice)
			return getNetworkParameter((LogoDevice)remoteDevice, getRemoteAddress(parameter));
		return null;
	}
	/**
	 * A transfer matches when it equals the one recomputed from the parameter's current settings,
	 * so a change to the parameter can unmatch it.
	 */
	private static boolean checkTransfer(NetworkParameter parameter, Transfer tran) {
		Transfer calTrans =  caculateTransfer(parameter);
		if (calTrans.isEqual(tran))
			return true;
		return false;
	}
	private static Transfer getTransfer(NetworkParameter parameter) {
		EthernetConnection conn = getConnection(parameter);
		if(conn != null) {
			for (EthernetConnection.Transfer tran : conn.getVMTransactions()) {
				if (checkTransfer(parameter, tran)) {
					return tran;
				}
			}
		}
		return null;
	}

	/**
	 * For a client connection, it is accepted only if one of its transfers equals the computed
	 * transfer. Otherwise it needs double direction plus matching remote IP and both TSAPs. In
	 * project model, the remote side must also refer back to this block.
	 */
	private static EthernetConnection getConnection(NetworkParameter parameter) {
		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
		if(wd != null) {
			EthernetConnection conn = wd.getNetworkInfo().getConnectionById(parameter.getConnectionId());
			if(conn != null) {
				if (conn.isClient()) {
					for (EthernetConnection.Transfer tran : conn.getVMTransactions()) {
						if (checkTransfer(parameter, tran)) {
							return conn;
						}
					}
				} else {
					boolean isRemoteIPMatched = conn.getRemoteIP().equals(parameter.getIPAddress());
					boolean isLocalTsapMatched = conn.getLocalTsap().equals(parameter.getLocalTsapNumber());
					boolean isRemoteTsapMatched = conn.getRemoteTsap().equals(parameter.getRemoteTsapNumber());
					if (conn.IsDoubleDirection()
							&& isRemoteIPMatched
							&& isLocalTsapMatched
							&& isRemoteTsapMatched) {
						if(!Application.getInstance().isProjectModel())
							return conn;
						if(checkRemoteParameter(parameter, conn.getRemoteDevice()))
							return conn;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A device outside the project is accepted as is. For a LOGO device the check is mutual: the
	 * remote block named by this parameter must have a remote address equal to this block's number
	 * string.
	 */
	private static boolean checkRemoteParameter(NetworkParameter parameter,IEthernetDevice remoteDevice) {
		if(remoteDevice instanceof NonProjectDevice)
			return true;
		if(remoteDevice instanceof LogoDevice) {
			NetworkParameter remoteParameter =getNetworkParameter((LogoDevice)remoteDevice, getRemoteAddress(parameter));
			if(remoteParameter != null
					&& getRemoteAddress(remoteParameter).equals(parameter.getBlock().getNumberString()))
				return true;
		}
		return false;
	}

	/**
	 * Inverts the local-address encoding of caculateTransfer. Slave: 773 (0x305) gives number 773
	 * & 0xFF = 5 and type 773 >> 8 = 3. Bit data: address 1, bit 1 gives 1*8+1+1 = 10. Word data:
	 * address 4 gives 4/2+1 = 3.
	 */
	private static Block getLocalNetworkBlock(WiringDiagram wd,
			EthernetConnection conn, Transfer transfer) {
		int blockNumber;
		int blockType;
		if(conn.isForSlave()){
			blockNumber = transfer.fLocalAddress & 0xFF;
			blockType = transfer.fLocalAddress >> 8;
		}else{
			blockType = Global.getBlockTypeByRange(transfer.fLocalDataBlockType);
			if (transfer.fDataUnit == 1)
				blockNumber = transfer.fLocalAddress * 8 + transfer.fLocalBitAddress + 1;
			else {
				blockNumber = transfer.fLocalAddress / 2 + 1;
			}
		}
		return wd.getBlockByNumber(blockType, blockNumber);
	}

	private static boolean isNetworkBlock(int blockType) {
		return blockType == 27
				|| blockType == 28
				|| blockType == 22
				|| blockType == 23;
	}

	/**
	 * Refreshes a remote-device parameter from connections where isNotCreateByUser is true. The
	 * match is by decoded local block identity for client connections, and by ID and IP for the
	 * rest.
	 */
	private static void doRemediateNetworkBlock(INetworkBlock block) {
		WiringDiagram wd = block.getWiringDiagram();
		if(wd == null)
			return;
		NetworkConfiguration networkConfiguration = wd.getNetworkInfo();
		NetworkParameter np = block.getNetworkParameter();
		if(!np.isForRemoteDevice())
			return;
		for (EthernetConnection conn : networkConfiguration
				.getEthernetConnections()) {
			IEthernetDevice remoteDevice = conn.getRemoteDevice();
			if(!conn.isNotCreateByUser())
				continue;
			if (conn.isClient()) {

				for (Transfer transfer : conn.getVMTransactions()) {
					if(getLocalNetworkBlock(wd, conn, transfer) == block) {
						// An unset device type (zero or less) is taken as a LOGO7 slave and gets a
						// fresh transfer id. The type is overwritten below when the remote device
						// is a LOGO device.
						if(np.getDeviceType() <= 0) {
							np.setDeviceType(IEthernetDevice.TYPE_CODE_LOGO7_SLAVE);
							transfer.id = conn.getFreeTransferId();
						}
						// If several transfers decode to this block, each one overwrites these
						// fields, so the last one wins.
						np.setConnectionId(conn.getID());
						np.setTransferID(transfer.id);
						np.setLocalTsapNumber(conn.getLocalTsap());
						np.setRemoteTsapNumber(conn.getRemoteTsap());
						np.setIPAddress(conn.getRemoteIP());
						np.setRemoteModbusPort(conn.getRemotePortNr());
						np.setRemoteUnitID(transfer.remoteUnitId);
						if (remoteDevice instanceof LogoDevice)
							np.setDeviceType(conn.getRemoteDevice()
									.getTypeCode());
						// Also marks the connection's direction, based on the parameter's block
						// type.
						if (isNetworkBlock(np.getBlockType()))
							conn.setDoubleDirection(true);
						else
							conn.setSingleDirection(true);
					}
				}
			} else {
				if (conn.IsDoubleDirection()
						&& conn.getID() == np.getConnectionId()
						&& conn.getRemoteIP().equals(np.getIPAddress())) {
					np.setLocalTsapNumber(conn.getLocalTsap());
					np.setRemoteTsapNumber(conn.getRemoteTsap());
					if(remoteDevice instanceof LogoDevice) {
						np.setDeviceType(conn.getRemoteDevice().getTypeCode());
					}
				}
			}
		}
	}

	/**
	 * Only blocks implementing INetworkBlock are touched; the configuration argument is not read
	 * here.
	 */
	public static void doRemediateTransfer(NetworkConfiguration networkConfiguration,
			Vector<Block> blockList) {
		for(Block block : blockList)
			if(block instanceof INetworkBlock)
				doRemediateNetworkBlock((INetworkBlock)block);
	}

	public static String getLocalAddress(NetworkParameter np) {
		return np.getBlock().getNumberString();
	}

	/**
	 * Modbus parameters give type plus address; all others give an S7-style address string.
	 */
	public static String getRemoteAddress(NetworkParameter np) {
		String remoteAddress = "";
		if (np.isForModbus())
			remoteAddress = getModbusRemoteAddress(np);
		else
			remoteAddress = getS7RemoteAddress(np);
		return remoteAddress;
	}

	/**
	 * For word output, VM address 10 gives "VW10" or "DB1.DBW10". For bit output with bit 3 it
	 * gives "V10.3" or "DB1.DBB10.3". Other types become type name plus block number.
	 */
	private static String getS7RemoteAddress(NetworkParameter np) {
		String name = Global.getBlockTypeName(np.getBlockType());
		StringBuffer buffer = new StringBuffer();
		if ("V".equals(name)) {
			if(np.getBlock().getOutConnectorValueType() == 1)
				buffer.append("VW" + np.getVMAddress());
			else
				buffer.append("V" + np.getVMAddress() + "." + np.getBitAddress());
		} else if(isIQMinS7(np, name)) {
			if(np.getBlock().getOutConnectorValueType() == 1)
				buffer.append(name + "W" + np.getVMAddress());
			else
				buffer.append(name + np.getVMAddress() + "." + np.getBitAddress());

		}
		else if ("DB".equals(name)) {
			if(np.getBlock().getOutConnectorValueType() == 1)
				buffer.append("DB" + np.getDBAddress() + ".DBW" + np.getVMAddress());
			else
				buffer.append("DB" + np.getDBAddress() + ".DBB" + np.getVMAddress() + "." + np.getBitAddress());
		}
		else{
			buffer.append(Global.getBlockTypeName(np.getBlockType()) + np.getBlockNumber());
		}
		return buffer.toString();
	}
	/**
	 * Concatenates the Modbus address type and the numeric address with no separator.
	 */
	private static String getModbusRemoteAddress(NetworkParameter np) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(np.getModbusAddressType());
		buffer.append(np.getModbusAddress());
		return buffer.toString();
	}
	public static boolean isIQMinS7(NetworkParameter np,String name) {
		return isS7ConnectionModel(np.getDeviceType()) && "I".equals(name) | "Q".equals(name) | "M".equals(name);
	}
	/**
	 * Operator 0 means read and 1 means write. Analog blocks use length 2, all others 1.
	 */
	public static Transfer caculateTransfer(NetworkParameter fParameter) {
		int operator;
		if (fParameter.isReadOP()) {
			operator = 0;
		} else {
			operator = 1;
		}
		Block block = fParameter.getBlock();
		boolean fIsDigital = !(block instanceof AnalogNetworkNodeBlock || block instanceof SAnalogOutputBlock);
		int length = 1;
		if (!fIsDigital)
			length = 2;
		Transfer transfer = null;
		int localBit = 0;

		// Slave form packs type and number into one int, type in the high bits. Type 3 with number
		// 5 gives (3<<8)|5 = 773, which getLocalNetworkBlock decodes.
		if (fParameter.isForSlave () || fParameter.getDeviceType() == Global.LOGO7SLAVE_TYPE || fParameter.getDeviceType() == Global.LOGO8SLAVE_TYPE
				|| fParameter.getDeviceType() == Global.LOGO8UPDATE1SLAVE_TYPE){// case for slave

			int localAdd 			= (   block.getNumberType()<<8 ) | block.getNumber();
			int remoteAdd 			= ( fParameter.getBlockType()<<8 )| fParameter.getBlockNumber();
			transfer = new Transfer(operator, 2, localAdd, 0, 0, "", remoteAdd, 0, 0, length);
		}else{
			int dataUnit;
			int localAdd;
			// Digital block 10 gives address 9/8 = 1 and bit 9%8 = 1. Analog block 3 gives address
			// (3-1)*2 = 4, with data unit 4.
			if (fIsDigital) {
				dataUnit = 1;
				// if local business data is bit, so local Add=(Block
				// Number-1)/8,local Bit=(Block Number-1)%8
				localAdd = (block.getNumber()-1) / 8;
				localBit = (block.getNumber()-1) % 8;
			} else {
				dataUnit = 4;
				localAdd = (block.getNumber()-1) * 2;
			}
			int localDataRange = Global.getRangeByBlockType(block.getNumberType());

			if(fParameter.isForModbus())			  {
				transfer = getModbusTransfer(fParameter, operator, dataUnit, localAdd, localBit, localDataRange);
			}
			else {
				transfer = getS7Transfer(fParameter, fIsDigital, operator, dataUnit, localAdd, localBit, localDataRange);
			}
		}


		return transfer;
	}
	/**
	 * V addresses use remote range 0, DB addresses use range 1 and pass the DB number too. For
	 * other block types, S7-model devices take the VM address and bit as given. The rest derive
	 * them from the block number the same way as the local side.
	 */
	private static Transfer getS7Transfer(NetworkParameter fParameter, boolean fIsDigital, int operator, int dataUnit, int localAdd, int localBit, int localDataRange) {
		Transfer transfer = null;
		int remoteBit = 0;
		int remoteAdd;
		int remoteDataRange = Global.getRangeByBlockType(fParameter.getBlockType());

		String remoteBlockType = Global.getBlockTypeName(fParameter.getBlockType());
		String remoteDeviceType = Global.getDeviceName(fParameter.getDeviceType());
		if("V".equals(remoteBlockType)){
			remoteDataRange = 0;
			remoteAdd = fParameter.getVMAddress();
			if (fIsDigital) {
				remoteBit = fParameter.getBitAddress();
			}
			transfer = new Transfer(operator, dataUnit, localAdd, localBit, localDataRange, "", remoteAdd, remoteBit, remoteDataRange, 1);
		}else if("DB".equals(remoteBlockType)){
			remoteDataRange = 1;
			remoteAdd = fParameter.getVMAddress();
			if (fIsDigital) {
				remoteBit = fParameter.getBitAddress();
			}
			transfer = new Transfer(operator, dataUnit, localAdd, localBit, localDataRange, "", fParameter.getDBAddress(), remoteAdd, remoteBit, remoteDataRange, 1);
		}else {
			if (fIsDigital) {
				if(isS7ConnectionModel(remoteDeviceType)){
					remoteAdd = fParameter.getVMAddress();
					remoteBit = fParameter.getBitAddress();
				}
				else{
					remoteAdd = (fParameter.getBlockNumber()-1)/8;
					remoteBit = (fParameter.getBlockNumber()-1)%8;
				}
			} else {
				remoteAdd = (fParameter.getBlockNumber()-1) * 2;
				if(isS7ConnectionModel(remoteDeviceType))
					remoteAdd = fParameter.getVMAddress();
			}
			transfer = new Transfer(operator, dataUnit, localAdd, localBit, localDataRange, "", remoteAdd, remoteBit, remoteDataRange, 1);
		}
		return transfer;
	}
	/**
	 * The remote range comes from the Modbus address type, the remote bit is always 0, and the
	 * unit id is carried on the transfer.
	 */
	private static Transfer getModbusTransfer(NetworkParameter fParameter, int operator, int dataUnit, int localAdd, int localBit, int localDataRange) {
		Transfer transfer;
		int remoteBit = 0;
		int	remoteAdd = fParameter.getModbusAddress();
		int remoteDataRange = Global.getModbusSWSubRange(fParameter.getModbusAddressType());


		transfer = new Transfer(operator, dataUnit, localAdd, localBit, localDataRange, "", remoteAdd, remoteBit, remoteDataRange, 1);
		transfer.remoteUnitId = fParameter.getRemoteUnitID();
		return transfer;
	}
	/**
	 * For blocks on this connection, the transfer is compared through a wrapper, so building it
	 * remediates that block first. Outside project model, LOGO7 blocks on other connections also
	 * match by recomputed transfer.
	 */
	public static NetworkParameter getNetworkParameter(WiringDiagram wd, EthernetConnection conn, Transfer transfer) {
		if(wd == null || conn == null || transfer == null)
			return null;
		List<INetworkBlock> networkBlocks = wd.getNetworkBlocks();
		for (INetworkBlock block : networkBlocks) {
			NetworkParameter np = block.getNetworkParameter();
			if(np.getConnectionId() == conn.getID()){
				NetworkParameterWrapper npw = getWrapper(np);
				if (npw.getTransfer() != null && npw.getTransfer().equals(transfer))
					return np;
			}else if(np.getBlock().getHardware() instanceof Logo7 && !Application.getInstance().isProjectModel()){
				if(np.isForRemoteDevice() && transfer.isEqual(caculateTransfer(np)))
						return np;
			}
		}
		return null;
	}
	/**
	 * Stops at the first block whose number string matches. If that block is not a network block,
	 * null is returned even if a later block also matches.
	 */
	public static NetworkParameter getNetworkParameter(LogoDevice device, String blockNumberString) {
		if(device == null || device.getWiringDiagram() == null)
			return null;
		Vector<Block> blockVector = device.getWiringDiagram().getBlocks();
		for(Block block : blockVector) {
			if(!block.getNumberString().equals(blockNumberString))
				continue;
			if(block instanceof INetworkBlock)
				return ((INetworkBlock)block).getNetworkParameter();
			break;
		}
		return null;
	}

	private static IEthernetDevice getLocalDevice(NetworkParameter parameter) {
		if(parameter.getBlock().getWiringDiagram() != null)
			return (LogoDevice)parameter.getBlock().getWiringDiagram().getNetworkInfo().getDevice();
		return null;
	}

	/**
	 * Binds one parameter to the static helpers. Building it mutates the parameter through
	 * doRemediateNetworkBlock, and it requires the parameter's block to implement INetworkBlock.
	 */
	public static class NetworkParameterWrapper {
		private NetworkParameter parameter;
		private NetworkParameterWrapper(NetworkParameter para) {
			parameter = para;
			doRemediateNetworkBlock((INetworkBlock)para.getBlock());
		}
		public IEthernetDevice getLocalDevice(){
			return NetworkBlockUtil.getLocalDevice(parameter);
		}
		public IEthernetDevice getRemoteDevice(){
			return NetworkBlockUtil.getRemoteDevice(parameter);
		}
		public Transfer getTransfer(){
			return NetworkBlockUtil.getTransfer(parameter);
		}
		public EthernetConnection getConnection() {
			return NetworkBlockUtil.getConnection(parameter);
		}
		public NetworkParameter getRemoteNetworkParamter() {
			return NetworkBlockUtil.getRemoteNetworkParamter(parameter);
		}
		/**
		 * Stores the remote block's type and number. Null stores -1 for both.
		 */
		public void setRemoteNetworkParameter(NetworkParameter networkParameter) {
			if (networkParameter != null) {
				parameter.setBlockType(networkParameter.getBlock().getNumberType());
				parameter.setBlockNumber(networkParameter.getBlock().getNumber());
			} else {
				parameter.setBlockType(-1);
				parameter.setBlockNumber(-1);
			}
		}
		/**
		 * A null connection leaves the parameter unchanged.
		 */
		public void setConnection(EthernetConnection connection) {
			if (connection != null) {
				parameter.setConnectionId(connection.getID());
				parameter.setIPAddress(connection.getRemoteIP());
				parameter.setLocalTsapNumber(connection.getLocalTsap());
				parameter.setRemoteTsapNumber(connection.getRemoteTsap());
				parameter.setRemoteModbusPort(connection.getRemotePortNr());
			}
		}
		public void setTransfer(Transfer transfer) {
			if (transfer != null){
				parameter.setTransferID(transfer.id);
				parameter.setRemoteUnitID(transfer.remoteUnitId);
			}
		}
		/**
		 * getConnection returns null without a wiring diagram, so the diagram is known to be
		 * present here. The result is false only for a project diagram whose connection has a
		 * remote device inside the project.
		 */
		public boolean isIPSelected(){
			EthernetConnection conn = getConnection();
			if(conn != null && parameter.getBlock().getWiringDiagram().isInProject() && conn.getRemoteDevice() != null && !(conn.getRemoteDevice() instanceof NonProjectDevice))
				return false;
			return true;
		}
		/**
		 * Leaves the parameter local and VM-based, with block type and number ending at 0 and
		 * device type at -1.
		 */
		public void removeNetworkConfig() {

			parameter.setForRemoteDevice(false);
			setConnection(null);
			setRemoteNetworkParameter(null);
			parameter.setIPAddress(null);
			parameter.setForSlave(false);

			parameter.setBlockType(0);
			parameter.setBlockNumber(0);
			parameter.setDeviceType(-1);
			parameter.setForVM(true);
			parameter.setVMAddress(0);
			parameter.setBitAddress(0);
		}
		public NetworkParameter getNetworkParameter() {
			return this.parameter;
		}
	}

	/**
	 * Compares device names, while the overload below compares numeric type codes.
	 */
	public static boolean isS7ConnectionModel(String deviceName){
		return (Global.S7.equals(deviceName) || Global.CIMDEVICE.equals(deviceName));
	}

	public static boolean isS7ConnectionModel(int deviceType){
		return (Global.S7_TYPE== deviceType || Global.CIM_TYPE==deviceType);
	}
}
