/*
 * Models a network output block whose pins, parameter handling and deletion depend on the
 * hardware. For Logo8 it has one binary input and a network output that carries the parameter; for
 * other hardware it has a binary input, a parameter input and a binary output. The parameter is
 * cached in fParameter and, when the cache is empty, recovered from whichever connector links it,
 * so connector setup and persistence must keep the two in step. During simulation the input value
 * is copied to the process image and can also be written into one bit of a VM byte. Network event
 * listeners are registered while the block sits in a project diagram and are dropped when the
 * diagram changes and on deletion.
 */
package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.io.IOException;

public class SOutputBlock extends OutputBlock implements INetworkBlock {
	private static final long serialVersionUID = 5699525378239862453L;

	/**
	 * Cached parameter, filled lazily by getParameter from the connectors and written and read
	 * directly by write and read.
	 */
	private BlockParameter fParameter;

	/**
	 * Creates a new SOutputBlock object.
	 */
	public SOutputBlock() {
		super();
	}

	/**
	 * Creates a new SOutputBlock object.
	 * 
	 * @param wiringDiagram
	 *            the WiringDiagram model object
	 */
	public SOutputBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);

		// Caches the parameter linked through the connectors; if none is found the field stays
		// null and getParameter searches again on the next call.
		fParameter = getParameter();

		// Listeners are registered only for a diagram that belongs to a project; a null diagram or
		// one outside a project registers nothing.
		if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
			NetworkBlockResource.getBlockResource(this)
					.registerNetworkEventListener();
		}
	}

	/**
	 * Set the wiring diagram
	 * 
	 * @param newWiringDiagram
	 *            the WiringDiagram model object
	 */
	public void setWiringDiagram(WiringDiagram newWiringDiagram) {
		// The listener is dropped before the diagram changes so the block does not stay registered
		// under the old diagram; a null resource is skipped.
		NetworkBlockResource res = NetworkBlockResource
				.getBlockResource(SOutputBlock.this);
		if (res != null) {
			res.unRegisterNetworkEventListener();
		}
		super.setWiringDiagram(newWiringDiagram);
		// Registration is repeated only when the new diagram belongs to a project, matching the
		// constructor.
		if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
			NetworkBlockResource.getBlockResource(SOutputBlock.this)
					.registerNetworkEventListener();
		}
	}

	public int getNumberType() {
		return 27;
	}

	/**
	 * Gets the resourceIndex number of this block
	 * 
	 * @return the number of this block
	 */
	public int getResourceIndex() {
		return 27;
	}

	public void initInConnectors() {
		InBlockConnector oldInConnector = null;

		// The existing first input connector is reused when connectors are built again, so links
		// already made on it survive; on first setup the array is null and a fresh connector is
		// created.
		if (fInConnectors != null && fInConnectors.length > 0) {
			oldInConnector = fInConnectors[0];
		}

		// Logo8 gets no parameter input; its parameter travels on the network output connector
		// built in initOutConnectors instead.
		if (getHardware() instanceof Logo8) {
			fInConnectors = new InBlockConnector[1];
			if (oldInConnector == null) {
				fInConnectors[0] = new BinaryInBlockConnector(SOutputBlock.this,
						false, "1");
			} else {
				fInConnectors[0] = oldInConnector;
			}

		} else {
			fInConnectors = new InBlockConnector[2];
			if (oldInConnector == null) {
				fInConnectors[0] = new BinaryInBlockConnector(SOutputBlock.this,
						false, "1");
			} else {
				fInConnectors[0] = oldInConnector;
			}
			String name = "DE.allevel.ad.logo.model.SOutputParameter";
			fInConnectors[1] = new ParameterInBlockConnector(SOutputBlock.this,
					name, "Par");
			// A new parameter connector is created on every call, so it is bound to the cached or
			// connector-found parameter to keep the block's settings.
			fInConnectors[1].setParameter(getParameter());
		}
	}

	public void initOutConnectors() {
		if (getHardware() instanceof Logo8) {
			fOutConnectors = new OutBlockConnector[1];
			String name = "DE.allevel.ad.logo.model.SOutputParameter";
			fOutConnectors[0] = new NetworkOutBlockConnector(SOutputBlock.this,
					name, "Net");
			((NetworkOutBlockConnector) fOutConnectors[0])
					.setParameter(getParameter());
		} else {
			fOutConnectors = new OutBlockConnector[1];
			fOutConnectors[0] = new BinaryOutBlockConnector(SOutputBlock.this);
		}
	}

	/**
	 * Returns the number alias of this block
	 * 
	 * @return the number alias of this block
	 */
	public String getNumberPrefix() {
		return "NQ";
	}

	protected int getDefaultOrder() {
		return 10400;
	}

	/**
	 * Returns the cached parameter or, if it is null, asks the connectors; the result can still be
	 * null when no connector links one, while compareTo, postDelete and setHardware cast and use
	 * the result directly.
	 */
	public BlockParameter getParameter() {
		if (fParameter == null) {
			fParameter = getParameterFromConnector();
		}
		return fParameter;
	}

	/**
	 * Input connectors are searched before output connectors, matching the two layouts: non-Logo8
	 * blocks hold the parameter on a ParameterInBlockConnector, Logo8 blocks on a
	 * NetworkOutBlockConnector.
	 */
	private BlockParameter getParameterFromConnector() {
		if (fInConnectors != null) {
			for (InBlockConnector connector : fInConnectors) {
				if (connector instanceof ParameterInBlockConnector) {
					return ((ParameterInBlockConnector) connector)
							.getLinkedParameter();
				}
			}
		}
		if (fOutConnectors != null) {
			for (OutBlockConnector connector : fOutConnectors) {
				if (connector instanceof NetworkOutBlockConnector) {
					return ((NetworkOutBlockConnector) connector)
							.getLinkedParameter();
				}
			}
		}
		return null;
	}

	public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
		// The superclass comparison runs first; the parameter text is compared only when that
		// comparison finds no difference.
		if (!super.compareTo(otherBlock, differences)) {
			return false;
		}

		SOutputParameter srcParameter = (SOutputParameter) getParameter();
		SOutputParameter tarParameter = (SOutputParameter) otherBlock
				.getParameter();

		String blockID = getNumberString() + " - ";

		String arcString = srcParameter.getParameterText();
		String tarString = tarParameter.getParameterText();

		// Differing texts add one row holding the block label, this block's text and the other
		// block's text, with both blocks attached, and the comparison fails.
		if (!arcString.equals(tarString)) {
			String[] row = {
					blockID
							+ Language.getString(
									"comp.measurement.parameterBorder",
									"Parameter"), arcString, tarString };
			Object[] rowObjects = { this, otherBlock };

			differences.add(row, rowObjects);

			return false;
		}

		return true;
	}

	public boolean calculateBinaryValue() {
		// The output follows input 0 unchanged and is stored both as the block value and as the
		// process image value.
		fValue = ((BinaryInBlockConnector) fInConnectors[0])
				.calculateBinaryValue();
		fProcessImageValue = fValue;
		
		// Hardware that reports the supportNetwork feature also passes the value to
		// synDigitalValueToVM.
		if (this.getHardware().supports("supportNetwork")) {
			synDigitalValueToVM(fProcessImageValue);
		}
		SOutputParameter parm = (SOutputParameter)getParameter();
		// One bit of the VM byte at the configured address is overwritten only when the parameter
		// targets the VM and an interpreter is attached.
		if (parm.isForVM() && this.fInterpreter != null) {
			// set the configured bit of the VM byte to the output value
			int address = parm.getVMAddress();
			int bitAdd = parm.getBitAddress();
			int vmValue = this.fInterpreter.readVM(1, address);
			String biString = Integer.toBinaryString(vmValue);
			// The byte is padded to an 8-character binary string in which index 0 is bit 7 and
			// index 7 is bit 0, so bit n sits at index 7 - n; for example vmValue 5 gives "101",
			// padded to "00000101".
			StringBuffer sb = new StringBuffer("00000000".substring(0, 8 - biString.length()) + biString);
			// Continuing the example with bitAdd 1 and a true output, index 6 becomes "1", giving
			// "00000111", which is parsed as 7 and written back.
			sb.replace(8 - bitAdd - 1, 8 - bitAdd, fProcessImageValue ? "1" : "0");
			this.fInterpreter.writeVM(1, address, Integer.parseInt(sb.toString(), 2));
		}
		return fProcessImageValue;
	}

	public void endCalculation() {
		throw new javax.help.UnsupportedOperationException();
	}

	public void removeNetworkConfig() {
		// Both network config methods do nothing when no parameter is found.
		if (getParameter() != null) {
			((SOutputParameter) getParameter()).removeNetworkConfig();
		}
	}

	public void transferNetworkConfig() {
		if (getParameter() != null) {
			((SOutputParameter) getParameter()).transferNetworkConfig();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.model.block.Block#postDelete(DE.allevel.ad.logo.model.WiringDiagram)
	 */
	public boolean postDelete(WiringDiagram wd) {
		NetworkParameter p = (NetworkParameter) getParameter();
		EthernetConnection clientConn = p.getConnection();

		// In the project model the connection is deleted through the connection manager, choosing
		// single or double direction from the connection, but only when
		// isNetworkParameterInConsistent returns true for this parameter.
		if (clientConn != null
				&& Application.getInstance().isProjectModel()) {
			if (clientConn != null
					&& Application.getInstance().isProjectModel()
					&& EthernetConnectionUtil
							.isNetworkParameterInConsistent(p)) {
				if (clientConn.IsSingleDirection()) {
					NetworkConnectionManager.getInstance().deleteSingleConnection(p);
				} else if (clientConn.IsDoubleDirection()) {
					NetworkConnectionManager.getInstance().deleteDoubleConnection(p);
				}
			}
		} else if (clientConn != null && this.fHardware instanceof Logo8) {
			// Outside the project model a Logo8 block removes only its own VM transfer, found by
			// the parameter's transfer ID, and removes the whole connection from the diagram's
			// network info once no transfers remain.
			clientConn.removeVMTransaction(clientConn.getTransferById(p.getTransferID()));
			if (clientConn.isTransferEmpty()) {
				p.getBlock().getWiringDiagram().getNetworkInfo().getEthernetConnections().remove(clientConn);
			}
		}
		// The IDs are reset to -1 and the listener is unregistered in every case before the
		// superclass delete runs.
		p.setTransferID(-1);
		p.setConnectionId(-1);
		NetworkBlockResource.getBlockResource(this)
				.unRegisterNetworkEventListener();
		return super.postDelete(wd);
	}

	public NetworkParameter getNetworkParameter() {
		return (NetworkParameter) getParameter();
	}

	/**
	 * read
	 * 
	 * @param dr
	 *            StorableInput
	 */
	public void read(StorableInput dr) throws IOException {
		// Read FStorable parts of the block object like hardware,blockNumber,
		// connectors and parameters
		String hwName = dr.readString();
		// The stream layout must match write exactly: hardware name (the text "null" for none),
		// block number, prefix, out connector count and items, in connector count and items, user
		// name and parameter.
		fHardware = hwName.equals("null") ? null : HardwareFactory
				.getInstance().createInstance(hwName);

		fBlockNumber = dr.readInt();
		fBlockNumberPrefix = dr.readString();

		int count = dr.readInt();
		// A count of 0 leaves the current connector array unchanged rather than creating an empty
		// one.
		if (count > 0) {
			fOutConnectors = new OutBlockConnector[count];

			for (int i = 0; i < count; i++) {
				fOutConnectors[i] = (OutBlockConnector) dr.readStorable();
			}
		}

		count = dr.readInt();
		if (count > 0) {
			fInConnectors = new InBlockConnector[count];

			for (int i = 0; i < count; i++) {
				fInConnectors[i] = (InBlockConnector) dr.readStorable();
			}
		}
		fUserDefinedName = dr.readString();
		// The parameter is read straight into the cache, so after loading getParameter does not
		// need to search the connectors.
		fParameter = (BlockParameter) dr.readStorable();
	}

	/**
	 * write
	 * 
	 * @param dw
	 *            StorableOutput
	 */
	public void write(StorableOutput dw) {
		// write FStorable parts of the block object like hardware,
		// blockNumber, connectors and parameters
		if (fHardware != null) {
			dw.writeString(fHardware.getName());
		} else {
			// The literal "null" marks missing hardware and is turned back into null by read.
			dw.writeString("null");
		}

		dw.writeInt(this.fBlockNumber);
		// The prefix written always comes from getNumberPrefix, not from the fBlockNumberPrefix
		// field that read fills.
		dw.writeString(getNumberPrefix());

		if (fOutConnectors != null) {
			dw.writeInt(fOutConnectors.length);

			for (int i = 0; i < fOutConnectors.length; i++) {
				dw.writeStorable(fOutConnectors[i]);
			}
		} else {
			// A null array is written as count 0, which read treats as nothing to load.
			dw.writeInt(0);
		}

		if (fInConnectors != null) {
			dw.writeInt(fInConnectors.length);

			for (int i = 0; i < fInConnectors.length; i++) {
				dw.writeStorable(fInConnectors[i]);
			}
		} else {
			dw.writeInt(0);
		}

		if (fUserDefinedName == null) {
			// A null user name is replaced in the field itself by an empty string before it is
			// written.
			fUserDefinedName = "";
		}

		dw.writeString(fUserDefinedName);

		dw.writeStorable(fParameter);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.model.block.InputOutputBlock#preInsert(DE.allevel.ad.logo.model.WiringDiagram)
	 */
	public String preInsert(WiringDiagram wd) {
		// Logo8 blocks skip the superclass pre-insert check and return null.
		if (getHardware() instanceof Logo8) {
			return null;
		}
		return super.preInsert(wd);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.model.block.Block#setHardware(DE.allevel.ad.logo.model.Hardware)
	 */
	public void setHardware(Hardware hardware) {
		// The TSAP update must run before super.setHardware because it compares the current
		// hardware with the new one.
		this.handleSlaveTsapNumber(hardware);
		// Moving from any non-Logo8 hardware to Logo8 marks the parameter with the LOGO7 slave
		// device type.
		if (!(this.getHardware() instanceof Logo8)
				&& hardware instanceof Logo8) {
			((NetworkParameter) this.getParameter())
					.setDeviceType(Global.LOGO7SLAVE_TYPE);
		}
		super.setHardware(hardware);
	}

	private void handleSlaveTsapNumber(Hardware hardware) {
		NetworkParameter par = (NetworkParameter) this.getParameter();
		EthernetConnection conn = par.getConnection();
		//If connection between slave device and LOGO device was established
		if (par.isForSlave() && conn != null) {
			EthernetConnection remoteConn = null;
			// In the project model the matching connection on the remote device is looked up by
			// the remote connection ID, so its local TSAP can be kept equal to this side's remote
			// TSAP.
			if (Application.getInstance().isProjectModel()) {
				IEthernetDevice remoteDev = par.getRemoteDevice();
				if (remoteDev != null) {
					remoteConn = NetworkConnectionManager
							.getInstance().getConnectionById(remoteDev,
									par.getLocalDevice(),
									conn.getRemoteConnectionID());
				}
			}
			Hardware oldHw = this.getHardware();
			// A move from Logo8 to Logo7 with the slave device type, and a move from Logo7 to
			// Logo8, each set a fixed remote TSAP; other hardware pairs leave the TSAP as it is.
			if (oldHw instanceof Logo8 && !(hardware instanceof Logo8)
					&& hardware instanceof Logo7
					&& par.getDeviceType() == Global.LOGO7SLAVE_TYPE) {
				conn.setRemoteTsap("19.FF");
			} else if (hardware instanceof Logo8 && !(oldHw instanceof Logo8)
					&& oldHw instanceof Logo7) {
				conn.setRemoteTsap("03.01");
			}
			// The remote side is synchronised even when neither branch above changed the TSAP.
			if (remoteConn != null) {
				remoteConn.setLocalTsap(conn.getRemoteTsap());
			}
		}
	}

	@Override
	public String getToolTipText() {
		if (Application.getInstance().isProjectModel()) {
			// In the project model a remote-device parameter shows the inconsistency tooltip when
			// isNetworkParameterInConsistent returns false; in every other case the superclass
			// tooltip is used.
			if (((NetworkParameter) this.getParameter())
					.isForRemoteDevice()
					&& !EthernetConnectionUtil
							.isNetworkParameterInConsistent(this
									.getNetworkParameter())) {
				return Language
						.getString(
								"msg.network.inconsistant.toolTip",
								"<html>The network block isn't consistant with current configuration, this may be caused by:"
										+ "<ul><li>The binding connection isn't no longer existing ."
										+ "<li>The binding data transfer isn't no longer existing."
										+ "<li>The remote device isn't loaded if you're configuring to a remote LOGO! device."
										+ "<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");
			}
		}
		return super.getToolTipText();
	}
}
