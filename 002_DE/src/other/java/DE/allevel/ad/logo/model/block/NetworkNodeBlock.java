/*
 * A constant-style block with one parameter input and one binary output. Its binary value is read
 * straight from the NetworkNodeParameter linked to that input. The parameter is not held in a
 * field: getParameter fetches it through input connector 0, so most methods need initInConnectors
 * to have run first. While the block sits in a diagram that is part of a project, its
 * NetworkBlockResource listener is registered; setWiringDiagram and postDelete unregister it.
 * Hardware changes and deletion reach into the Ethernet connection bound to the parameter,
 * adjusting TSAP values, the device type, data transfers and connections in the diagram's network
 * info.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.List;

public class NetworkNodeBlock extends ConstantBlock implements INetworkBlock {

	private static final long serialVersionUID = -1000372279559524047L;

	/**
	 * Delegates with a null diagram, so no network listener is registered by this constructor.
	 */
	public NetworkNodeBlock() {
		this(null);
	}

	public NetworkNodeBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
		// The listener is registered only when the block belongs to a diagram that is part of a
		// project; blocks outside a project get no network events.
		if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
			NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
		}
	}

	@Override
	public void setWiringDiagram(WiringDiagram newWiringDiagram) {
		// The resource may be null, so it is checked before unregistering. The old listener is
		// dropped before the diagram changes, and a new one is registered afterwards only if the
		// new diagram is in a project. A move to a diagram outside a project therefore leaves the
		// block without a listener.
		NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
		if (res != null) {
			res.unRegisterNetworkEventListener();
		}

		super.setWiringDiagram(newWiringDiagram);

		if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
			NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getNumberPrefix() {
		return "NI";
	}

	public int getNumberType() {
		return 22;
	}

	public int getResourceIndex() {
		return 22;
	}

	/**
	 * Requires a linked NetworkNodeParameter; the output is whatever that parameter reports.
	 */
	protected boolean calculateBinaryValue() {
		return ((NetworkNodeParameter) getParameter()).getValue();
	}

	public void initInConnectors() {
		BlockParameter blockParam = getParameter();

		// Builds exactly one input. Under Logo8 hardware it is a network connector labelled Net,
		// otherwise a plain parameter connector labelled Par; both are given the
		// NetworkNodeParameter class name. The parameter is read before the array is replaced, so
		// re-running this carries an existing parameter over to the new connector.
		fInConnectors = new InBlockConnector[1];
		String name = "DE.allevel.ad.logo.model.NetworkNodeParameter";
		if (getHardware() instanceof Logo8) {
			fInConnectors[0] = new NetworkInBlockConnector(this, name, "Net");
		}
		else {
			fInConnectors[0] = new ParameterInBlockConnector(this, name, "Par");
		}
		if (blockParam != null) {
			fInConnectors[0].setParameter(blockParam);
		}
	}

	public void initOutConnectors() {
		OutBlockConnector oldOutConnector = null;
		// An existing output connector instance is reused, so anything referring to it stays
		// attached. A new BinaryOutBlockConnector is created only when there is none yet.
		if (fOutConnectors != null && fOutConnectors.length > 0) {
			oldOutConnector = fOutConnectors[0];
		}

		fOutConnectors = new OutBlockConnector[1];

		if (oldOutConnector != null) {
			fOutConnectors[0] = oldOutConnector;
		}
		else {
			fOutConnectors[0] = new BinaryOutBlockConnector(this);
		}
	}

	protected int getDefaultOrder() {
		return 10100;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * DE.allevel.ad.logo.model.Block#getMemoryResources(DE.allevel.ad.logo
	 * .model.Hardware)
	 */
	@Override
	public int[] getMemoryResources(Hardware hardware) {
		// One slot per resource name known to HardwareFactory, all zero except the slot at
		// getNumberType, which counts this block once. For example, with 30 resource names the
		// array has 30 entries and index 22 holds 1; the index must stay below the array length.
		int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];

		result[getNumberType()] = 1;

		return result;
	}

	public String getType() {
		return "Network";
	}

	public boolean isLeftTerminal() {
		return true;
	}

	public String getNumberString(int blockNumber) {
		String string;
		// A positive number is appended to the prefix, so 3 gives NI3; zero or a negative number
		// yields just NI.
		if (blockNumber > 0) {
			string = getNumberPrefix() + Integer.toString(blockNumber);
		}
		else {
			string = getNumberPrefix();
		}

		return string;
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		BlockParameter param = getParameter();
		// Initialisation is forwarded to the linked parameter; with no parameter nothing happens.
		if (param != null) {
			param.init(interpreter, forceReset);
		}
	}

	public BlockParameter getParameter() {
		// Returns null until initInConnectors has built the connectors.
		if (fInConnectors != null && fInConnectors.length > 0) {
			return fInConnectors[0].getLinkedParameter();
		}

		return null;
	}

	@Override
	public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
		if (!super.compareTo(otherBlock, differences)) {
			return false;
		}

		// Both blocks are expected to carry NetworkNodeParameters once the inherited comparison
		// has passed.
		NetworkNodeParameter srcParameter = (NetworkNodeParameter) this
		        .getParameter();

		NetworkNodeParameter tarParameter = (NetworkNodeParameter) otherBlock
		        .getParameter();

		String blockID = this.getNumberString() + " - ";
		String arcString = srcParameter.getParameterText();
		String tarString = tarParameter.getParameterText();

		// On a mismatch, one row is added to the difference table together with both blocks, and
		// the method reports false. The row holds the block id plus the localized Parameter label,
		// this block's text and the other block's text.
		if (!arcString.equals(tarString)) {
			String[] row = { blockID
			        + Language.getString("comp.measurement.parameterBorder", "Parameter"),
			        arcString, tarString };
			Object[] objects = new Object[] { this, otherBlock };

			differences.add(row, objects);

			return false;
		}

		return true;
	}

	public void transferNetworkConfig() {
		// Skipped when no parameter is linked.
		if (getParameter() != null) {
			((NetworkNodeParameter) getParameter()).transferNetworkConfig();
		}
	}

	@Override
	public boolean postDelete(WiringDiagram wd) {

		NetworkParameter netParam = (NetworkParameter) getParameter();
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil
		        .getWrapper(netParam);
		EthernetConnection clientConn = wrapper.getConnection();

		// The cleanup is done locally when there is no bound connection, when the project model is
		// not active, or when isNetworkParameterInConsistent reports false. On Logo8 hardware the
		// block's data transfer is removed from the connection, and once the connection holds no
		// transfers it is deleted from the diagram's network info. Otherwise the deletion is
		// handed to NetworkConnectionManager, but only if the remote device is still found in the
		// network project.
		if (clientConn == null || !Application.getInstance().isProjectModel()
		        || !NetworkBlockUtil.isNetworkParameterInConsistent(netParam)) {
			if (clientConn != null && fHardware instanceof Logo8) {
				clientConn.removeVMTransaction(wrapper.getTransfer());

				if (clientConn.isTransferEmpty()) {
					netParam.getBlock().getWiringDiagram().getNetworkInfo()
					        .deleteConnection("", clientConn.getID());
				}
			}
		}

		else if (NetworkProject.getInstance().findDeviceByID(
		        clientConn.getRemoteDeviceId()) != null) {
			NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(
			        clientConn, netParam);
		}

		// Runs after either branch: the transfer and connection ids are reset to -1 so the
		// parameter no longer refers to them. The listener is then dropped before the inherited
		// delete runs.
		netParam.setTransferID(-1);
		netParam.setConnectionId(-1);
		NetworkBlockResource.getBlockResource(this).unRegisterNetworkEventListener();

		return super.postDelete(wd);
	}

	public NetworkNodeParameter getNetworkParameter() {
		return (NetworkNodeParameter) getParameter();
	}

	public void setHardware(Hardware hardware) {
		if (getWiringDiagram() != null) {
			// Assumes a linked NetworkParameter. If the bound connection's remote device is a
			// LogoDevice whose drawing is not set yet, its diagram is loaded before the TSAP
			// handling runs.
			NetworkParameter par = (NetworkParameter) getParameter();
			EthernetConnection conn = getWiringDiagram().getNetworkInfo()
			        .getConnectionById(par.getConnectionId());
			if (conn != null && conn.getRemoteDevice() instanceof LogoDevice
			        && !((LogoDevice) conn.getRemoteDevice()).isDrawingSet()) {
				((LogoDevice) conn.getRemoteDevice()).loadDiagram(false);
			}
		}

		// Must run before super.setHardware, because handleSlaveTsapNumber compares the
		// still-current hardware with the new one.
		handleSlaveTsapNumber(hardware);

		// getHardware still returns the old hardware here. This sets the device type to
		// LOGO7SLAVE_TYPE only on a switch from non-Logo8 to Logo8 hardware.
		if (!(getHardware() instanceof Logo8) && hardware instanceof Logo8) {
			((NetworkParameter) getParameter())
			        .setDeviceType(Global.LOGO7SLAVE_TYPE);
		}

		super.setHardware(hardware);
	}

	/**
	 * Acts only for slave parameters with a bound connection. A switch from Logo8 to Logo7 with
	 * device type LOGO7SLAVE_TYPE sets the connection's remote TSAP to one fixed value. A switch
	 * from Logo7 to Logo8 sets another; any other change leaves it unchanged.
	 */
	private void handleSlaveTsapNumber(Hardware hardware) {
		NetworkParameter par = (NetworkParameter) getParameter();
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil
		        .getWrapper(par);
		EthernetConnection conn = wrapper.getConnection();

		if (par.isForSlave() && conn != null) {
			EthernetConnection remoteConn = null;

			// The matching connection on the remote device is looked up only in the project model,
			// using this connection's remote connection id.
			if (Application.getInstance().isProjectModel()) {
				IEthernetDevice remoteDev = wrapper.getRemoteDevice();
				if (remoteDev != null) {
					remoteConn = NetworkConnectionManager.getInstance()
					        .getConnectionById(remoteDev, wrapper.getLocalDevice(),
					                conn.getRemoteConnectionID());
				}
			}

			Hardware oldHw = getHardware();

			if (oldHw instanceof Logo8 && !(hardware instanceof Logo8)
			        && hardware instanceof Logo7
			        && par.getDeviceType() == Global.LOGO7SLAVE_TYPE) {
				conn.setRemoteTsap("19.FF");
			}
			else if (hardware instanceof Logo8 && !(oldHw instanceof Logo8)
			        && oldHw instanceof Logo7) {
				conn.setRemoteTsap("03.01");
			}

			// The remote side's local TSAP is mirrored from this connection's remote TSAP, even
			// when neither switch above changed it.
			if (remoteConn != null) {
				remoteConn.setLocalTsap(conn.getRemoteTsap());
			}
		}
	}

	@Override
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean available = super.isAvailable(hw, errorList);

		NetworkNodeParameter nnParam = (NetworkNodeParameter) getParameter();
		// Diagnostic parameters with diagnostic type 3 or higher make the block unavailable when
		// conversion crosses between Logo8 and non-Logo8 hardware in either direction, and an
		// error info is added to errorList. AnalogNetworkNodeBlock instances are exempt, and a
		// false result from the superclass is kept without further checks.
		if (available && !(this instanceof AnalogNetworkNodeBlock)
		        && nnParam.isForDiagnostic()) {
			if (nnParam.getDiagnosticType() >= 3) {
				if ((!(hw instanceof Logo8) && this.getHardware() instanceof Logo8)
				        || (hw instanceof Logo8 && !(this.getHardware() instanceof Logo8))) {
					errorList.add(new ErrorInfo(this,
					        "error.convert.diagnosticNotSupport", hw));
					available = false;
				}
			}
		}

		return available;
	}

	public String getToolTipText() {
		// The inconsistency tooltip appears only in the project model, for parameters aimed at a
		// remote device, when isNetworkParameterInConsistent returns false; otherwise the
		// inherited tooltip is used.
		if (Application.getInstance().isProjectModel()
		        && ((NetworkParameter) getParameter()).isForRemoteDevice()
		        && !NetworkBlockUtil
		                .isNetworkParameterInConsistent(this.getNetworkParameter())) {
			return Language
			        .getString(
			                "msg.network.inconsistant.toolTip",
			                "<html>The network block isn't consistant with current configuration, "
			                        + "this may be caused by:"
			                        + "<ul><li>The binding connection isn't no longer existing ."
			                        + "<li>The binding data transfer isn't no longer existing."
			                        + "<li>The remote device isn't loaded if you're configuring to a remote LOGO! device."
			                        + "<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");
		}
		else {
			return super.getToolTipText();
		}
	}
}
