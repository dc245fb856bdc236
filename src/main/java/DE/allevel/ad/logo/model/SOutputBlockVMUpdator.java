package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.SimulationManager;

/**
 * Updates the parameters of a SOutputBlock.
 * This happens either in the virtual memory of the backgroundInterpreter or on the foregroundInterpreter
 * of the targetDevice connected to this block.
 */
public class SOutputBlockVMUpdator implements VMUpdator {

	private SOutputBlock block;
	private Interpreter interpreter;
	
	/**
	 * Kind of a copy constructor
	 * @param block who's parameters will be responsible for the update
	 * @param interpreter the interpreter who's memory shall be updated
	 */
	public SOutputBlockVMUpdator(SOutputBlock block, Interpreter interpreter) {
		// The deep copy keeps the old settings fixed while the live block is edited, so
		// parameterSet can clear the previous target.
		this.block = (SOutputBlock)Util.deepCopy((Storable) block);
		this.interpreter = interpreter;
	}
	
	/**
	 * Updates the parameters.
	 * The parameter is needed only to identify the BlockProperty to be set.
	 * @param parameter parameter which has been set
	 * @param newParameterText the current representation of the parameter
	 */
	public void parameterSet(Parameter parameter, String newParameterText) {
		
		// Writes 0 to the previous target: a bit when the value type is 0, otherwise a word at the
		// VM address.
		if(((SOutputParameter)block.getParameter()).isForVM()){
			if(block.getOutConnectorValueType() == 0){
				
				int address = ((SOutputParameter)block.getParameter()).getVMAddress();
				int bitAdd = ((SOutputParameter)block.getParameter()).getBitAddress();
				interpreter.writeVMBit(address, bitAdd, 0);
				
			} else {
			
				int address = ((SOutputParameter)block.getParameter()).getVMAddress();
				interpreter.writeVM(2, address, 0);
			
			}
		}else{
			
			// A network target is cleared only if the IP address is unchanged and a simulation
			// manager exists for it.
			if( ((SOutputParameter)block.getParameter()).getIPAddress().equals(((SOutputParameter)parameter).getIPAddress()) ){
				SimulationManager targetSimulationManager =
					NetworkSimulationManager.getInstance().getSimulationManager(((SOutputParameter)block.getParameter()).getIPAddress());
				if( targetSimulationManager != null ){
					EthernetConnection.Transfer transfer = NetworkBlockUtil.caculateTransfer(block.getNetworkParameter());
					NetworkConfiguration.writeValue(0.0, transfer.fLocalDataBlockType, transfer.fRemoteDataBlockType, transfer.fRemoteAddress, transfer.fRemoteBitAddress, targetSimulationManager.getInterpreter());
				}
			}
		}
		// The copy now follows the new settings. parameter must be a BlockParameter as well as an
		// SOutputParameter.
		this.block = (SOutputBlock)Util.deepCopy((Storable) ((BlockParameter)parameter).getBlock());
	}
}
