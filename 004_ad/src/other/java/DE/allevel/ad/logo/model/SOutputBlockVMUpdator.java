/*
 * Zeroes the output an output block last wrote whenever a parameter is set, then stores a fresh
 * Util.deepCopy snapshot of the block, so each reset uses the settings from before the change. VM
 * targets use the given interpreter; network targets use the interpreter registered under the
 * output's IP address.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.SimulationManager;

public class SOutputBlockVMUpdator implements VMUpdator{

	private SOutputBlock block;
	private Interpreter interpreter;

	public SOutputBlockVMUpdator(SOutputBlock block, Interpreter interpreter) {
		this.block = (SOutputBlock) Util.deepCopy((Storable) block);
		this.interpreter = interpreter;
	}
	
	public void parameterSet(Parameter parameter, String newParameterText) {
		if (((SOutputParameter)block.getParameter()).isForVM()) {
			// value type 0: bit output
			if (block.getOutConnectorValueType() == 0) {
				int address = ((SOutputParameter)block.getParameter()).getVMAddress();
				int bitAdd = ((SOutputParameter)block.getParameter()).getBitAddress();
				interpreter.writeVMBit(address, bitAdd,  0);
			} else {
				int address = ((SOutputParameter)block.getParameter()).getVMAddress();
				interpreter.writeVM(2, address,  0);
			}
		} else {
			// The network reset runs only if the snapshot's IP address equals the new parameter's
			// and a simulation manager is registered for it.
			if (((SOutputParameter)block.getParameter()).getIPAddress().equals(
					((SOutputParameter)parameter).getIPAddress())) {
				SimulationManager targetSimulationManager =
					NetworkSimulationManager.getInstance().
						getSimulationManager(((SOutputParameter)block.getParameter()).
						getIPAddress());
				if (targetSimulationManager != null) {
					EthernetConnection.Transfer transfer = EthernetConnectionLineUtil.caculateTransfer(block.getNetworkParameter());
					NetworkConfiguration.writeValue(0.0, transfer.fLocalDataBlockType, transfer.fRemoteDataBlockType,
						transfer.fRemoteAddress, transfer.fRemoteBitAddress, targetSimulationManager.getInterpreter());	// set all values to 0
				}
			}
		}
		// Replacing the snapshot last makes the next call reset these new settings.
		block = (SOutputBlock) Util.deepCopy((Storable) ((BlockParameter)parameter).getBlock());
	}
}
