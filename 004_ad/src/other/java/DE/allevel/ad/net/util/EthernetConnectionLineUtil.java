/*
 * Static helpers that link the Ethernet connection lines of the network drawing to the network
 * blocks of LOGO wiring diagrams. caculateTransfer turns a block's NetworkParameter into an
 * EthernetConnection.Transfer. getNetworkParameter(WiringDiagram, ...) uses it to find the
 * parameter whose computed transfer equals a stored one. setConnectionsForConnectionLine first
 * loads any LOGO diagram that is not yet linked, then asks NetworkConnectionManager for the client
 * and server connections of a line's two endpoints. getRemoteAddress renders the remote side as
 * text. No state is kept between calls.
 */
package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;

import java.util.List;
import java.util.Vector;

/**
 * Utility class for ethernet connection.
 * 
 * 
 */
public class EthernetConnectionLineUtil {
	/**
	 * optimize connection line.
	 * 
	 * @param connectionNet
	 * @param drawing
	 */
	public static void optimizeConnection(
			FixedElbowConnectionNet connectionNet, LogoDrawingNet drawing) {
		// Connections are looked up by the line's start figure; a null list means none are
		// registered for it, so the line is left untouched.
		List connectionList = (List) drawing.getNetConnectionsDict().get(
				connectionNet.startFigure());

		if (connectionList == null) {
			return;
		}

		// The line is in the drawing only while updateConnection runs and is removed right after,
		// so the drawing's figure set ends as it began.
		drawing.add(connectionNet);
		connectionNet.updateConnection();
		drawing.remove(connectionNet);
	}

	public static NetworkParameter getNetworkParameter(WiringDiagram wd,
			int connId, int tranId) {
		if (wd == null)
			return null;

		// This check guards the chained getTransferById call below; a missing transfer is caught
		// separately.
		if (wd.getNetworkInfo().getConnectionById(connId) == null)
			return null;

		EthernetConnection.Transfer transfer = wd.getNetworkInfo()
				.getConnectionById(connId).getTransferById(tranId);

		if (transfer == null)
			return null;

		List<INetworkBlock> networkBlocks = wd.getNetworkBlocks();
		// The first block that matches is returned. A block matches either by its own connection
		// and transfer ids, or, when its connection id differs, by running on Logo7 hardware and
		// being for a remote device. In both cases the transfer computed from it must also equal
		// the stored one.
		for (INetworkBlock block : networkBlocks) {
			NetworkParameter np = block.getNetworkParameter();
			if (np.getConnectionId() == connId) {
				if (np.getTransferID() == tranId) {
					if (transfer.isEqual(caculateTransfer(np)))
						return np;
				}
			} else if (np.getBlock().getHardware() instanceof Logo7) {
				if (np.isForRemoteDevice()) {
					if (transfer.isEqual(caculateTransfer(np)))
						return np;
				}
			}

		}
		return null;
	}

	/**
	 * Convert NetworkParameter to a transfer.
	 * 
	 * @param np
	 *            the network parameter to convert.
	 * @return the transfer
	 */
	public static EthernetConnection.Transfer caculateTransfer(
			NetworkParameter np) {
		// The operator is 0 for a read and 1 for anything else; transferType is always overwritten
		// by one of the branches below.
		int transferType = 0;
		int operator = 0;
		if (np.isReadOP()) {
			operator = 0;
		} else {
			operator = 1;
		}

		Block block = np.getBlock();

		boolean fIsDigital = (!(block instanceof AnalogNetworkNodeBlock))
				&& (!(block instanceof SAnalogOutputBlock));
		// Length 1 or 2 reaches only the slave transfer; the other branches always pass 1.
		int length = (fIsDigital) ? 1 : 2;

		EthernetConnection.Transfer transfer = null;
		int tempLocalBit = 0;
		int tempRemoteBit = 0;
		// Slave targets take this branch, where both addresses are block type and number packed
		// together rather than byte and bit offsets.
		if (np.isForSlave()
				|| np.getDeviceType() == Global.LOGO7SLAVE_TYPE
				|| np.getDeviceType() == Global.LOGO8SLAVE_TYPE) {
			// transfer type to connect with slave
			transferType = 2;

			// The type goes in the high byte and the number in the low byte. For example, type 3
			// and number 5 give 0x305 = 773; the OR keeps the two apart only while the number is
			// below 256.
			int localAdd = (block.getNumberType() << 8) | block.getNumber();
			int remoteAdd = (np.getConfiguredBlockType() << 8)
					| np.getConfiguredBlockNumber();
			transfer = new EthernetConnection.Transfer(operator, transferType,
					localAdd, 0, 0, "", remoteAdd, 0, 0, length);
		} else {
			int localDataRange = 0;
			int remoteDataRange = 0;
			int tempLocalAdd = 0;
			// Block numbers start at 1. For a digital block, number 10 gives byte (9/8)=1 and bit
			// 9%8=1. For an analog block, number 3 gives byte offset (3-1)*2=4, two bytes per
			// word.
			if (fIsDigital) {
				transferType = 1;
				tempLocalAdd = ((block.getNumber() - 1) / 8);
				tempLocalBit = ((block.getNumber() - 1) % 8);
			} else {
				transferType = 4;
				tempLocalAdd = (block.getNumber() - 1) * 2;
			}
			// convert the range type from network parameter to transfer.
			localDataRange = Global.getRangeByBlockType(block.getNumberType());
			remoteDataRange = Global.getRangeByBlockType(np
					.getConfiguredBlockType());
			// convert the remote block add from networkparameter to transfer

			String remoteBlockType = Global.getBlockTypeName(np
					.getConfiguredBlockType());
			String remoteDeviceType = Global.getDeviceName(np.getDeviceType());

			// For the V area the remote range is forced to 0, and the remote address comes from
			// the VM address instead of the configured block number.
			if ("V".equals(remoteBlockType)) {
				remoteDataRange = 0;
				int tempRemoteAdd = np.getVMAddress();
				if (fIsDigital) {
					tempRemoteBit = np.getBitAddress();
				}
				transfer = new EthernetConnection.Transfer(operator,
						transferType, tempLocalAdd, tempLocalBit,
						localDataRange, "", tempRemoteAdd, tempRemoteBit,
						remoteDataRange, 1);

			} else if ("DB".equals(remoteBlockType)) {
				// A DB target uses range 1 and passes the DB number as an extra argument, which
				// calls a different Transfer constructor.
				remoteDataRange = 1;
				int tempRemoteAdd = np.getVMAddress();
				if (fIsDigital) {
					tempRemoteBit = np.getBitAddress();
				}
				transfer = new EthernetConnection.Transfer(operator,
						transferType, tempLocalAdd, tempLocalBit,
						localDataRange, "", np.getDBAddress(), tempRemoteAdd,
						tempRemoteBit, remoteDataRange,
						1);
			} else {
				int tempRemoteAdd;
				if (fIsDigital) {
					// For S7 devices the stored VM and bit address is used directly; for other
					// devices the byte and bit come from the configured block number, just as on
					// the local side.
					if (Global.S7.equals(remoteDeviceType)) {
						tempRemoteAdd = np.getVMAddress();
						tempRemoteBit = np.getBitAddress();
					} else {
						tempRemoteAdd = ((np.getConfiguredBlockNumber() - 1) / 8);
						tempRemoteBit = ((np.getConfiguredBlockNumber() - 1) % 8);
					}

				} else {
					tempRemoteAdd = (np.getConfiguredBlockNumber() - 1) * 2;
					// The S7 case overrides the derived word offset with the stored VM address.
					if (Global.S7.equals(remoteDeviceType))
						tempRemoteAdd = np.getVMAddress();
				}
				transfer = new EthernetConnection.Transfer(operator,
						transferType, tempLocalAdd, tempLocalBit,
						localDataRange, "", tempRemoteAdd, tempRemoteBit,
						remoteDataRange, 1);
			}
		}

		return transfer;

	}

	/**
	 * Links the device's diagram if needed, then returns the network parameter of the first block
	 * whose number string matches. It returns null for a null device, a missing diagram or no
	 * match.
	 */
	public static NetworkParameter getNetworkParameter(LogoDevice device,
			String blockNumberString) {
		
		if(device != null && !device.isDiagramLinkInitialed()) {
			device.loadDiagram(false);
		}
		if (device == null || device.getWiringDiagram() == null) {
			return null;
		}

		Vector<Block> blockVector = device.getWiringDiagram().getBlocks();

		for (Block block : blockVector) {
			if (block.getNumberString().equals(blockNumberString)) {
				if (block instanceof INetworkBlock) {
					return ((INetworkBlock) block).getNetworkParameter();
				} else {
					// A match that is not a network block ends the search, so later blocks with
					// the same number string are never checked.
					break;
				}
			}
		}
		return null;
	}

	/**
	 * get local address string
	 */
	public static String getLocalAddress(NetworkParameter np) {
		return np.getBlock().getNumberString();
	}

	/**
	 * get remote address string.
	 * 
	 */
	public static String getRemoteAddress(NetworkParameter np) {
		String name = Global.getBlockTypeName(np.getConfiguredBlockType());

		StringBuffer buffer = new StringBuffer();
		// V area
		if ("V".equals(name)) {
			// Value type 1 is shown as a word, e.g. VW12; anything else is shown as byte.bit, e.g.
			// V12.3.
			if (np.getBlock().getOutConnectorValueType() == 1) {
				buffer.append("VW" + np.getVMAddress());
			} else {
				buffer.append("V" + np.getVMAddress() + "." + np.getBitAddress());
			}
		}
		// IQM of S7
		else if (isIQMinS7(np, name)) {
			// I, Q and M on S7 devices follow the same word or bit pattern as V, prefixed by the
			// area name.
			if (np.getBlock().getOutConnectorValueType() == 1) {
				buffer.append(name + "W" + np.getVMAddress());
			} else {
				buffer.append(name + np.getVMAddress() + "."
						+ np.getBitAddress());
			}
		}
		// DB
		else if ("DB".equals(name)) {
			if (np.getBlock().getOutConnectorValueType() == 1) {
				buffer.append("DB" + np.getDBAddress() + "." + "DBW"
						+ np.getVMAddress());
			} else {
				buffer.append("DB" + np.getDBAddress() + "." + "DBB"
						+ np.getVMAddress() + "." + np.getBitAddress());
			}
		} else {
			// Any other area is shown as the type name followed by the configured block number.
			buffer.append(Global.getBlockTypeName(np.getConfiguredBlockType())
					+ np.getConfiguredBlockNumber());
		}
		return buffer.toString();
	}

	public static boolean isIQMinS7(NetworkParameter np, String name) {
		return np.getDeviceType() == Global.S7_TYPE
				&& ("I".equals(name) | "Q".equals(name) | "M".equals(name));
	}

	/**
	 * 
	 * <p>
	 * Description: set the appropriate connection for the connection line.
	 * </p>
	 * 
	 * 
	 */
	public static void setConnectionsForConnectionLine(
			FixedElbowConnectionNet connectionLine) {
		// Both line ends must be owned by DeviceIfcFigure instances, or these casts throw
		// ClassCastException.
		DeviceConnector startConnector = ((DeviceIfcFigure) connectionLine
				.start().owner()).getDeviceConnector();
		DeviceConnector endConnector = ((DeviceIfcFigure) connectionLine.end()
				.owner()).getDeviceConnector();

		EthernetDevice startDevice = startConnector.getOwner();
		EthernetDevice endDevice = endConnector.getOwner();

		// if start device is a LOGO device, we need to load its diagram
		// first.
		if (startDevice instanceof LogoDevice) {
			if (!((LogoDevice) startDevice).isDiagramLinkInitialed()) {
				((LogoDevice) startDevice).loadDiagram(false);
			}
		}
		// if end device is a LOGO device other than a slave, we need to load
		// its diagram first.
		if (endDevice instanceof LogoDevice
				&& !(endDevice instanceof SlaveDevice)) {
			// Slave end devices are skipped, so their diagrams are never loaded here.
			if (!((LogoDevice) endDevice).isDiagramLinkInitialed()) {
				((LogoDevice) endDevice).loadDiagram(false);
			}
		}

		// get the client connection, and set it for the connection .
		EthernetConnection clientConn = getConnectionOfConnLine(startDevice,
				startConnector, endDevice, endConnector);
		// When no connection is found, the line keeps whatever client connection it already had.
		if (clientConn != null) {
			connectionLine.setClientConn(clientConn);
		}

		// get the server connection, and set it for the connection
		EthernetConnection serverConn = getConnectionOfConnLine(endDevice,
				endConnector, startDevice, startConnector);
		// The server connection is the same lookup with the start and end sides swapped.
		if (serverConn != null) {
			connectionLine.setServerConn(serverConn);
		}

	}

	/**
	 * 
	 * <p>
	 * Description: Get the connection option for connection line.
	 * </p>
	 * 
	 * @param startDevice
	 * @param startConnector
	 * @param endDevice
	 * @param endConnector
	 * @return Connection, can be used for the option of the display of
	 *         connection line.
	 */
	private static EthernetConnection getConnectionOfConnLine(
			EthernetDevice startDevice, DeviceConnector startConnector,
			EthernetDevice endDevice, DeviceConnector endConnector) {
		// get the local connection Id for the pair of connectors.
		int connId = NetworkConnectionManager.getInstance().getLocalConnId(
				startConnector, endConnector);

		// The connection is looked up by the local id assigned to this ordered pair of connectors.
		EthernetConnection conn = NetworkConnectionManager.getInstance()
				.getConnectionById(startDevice, endDevice, connId);
		return conn;
	}

}
