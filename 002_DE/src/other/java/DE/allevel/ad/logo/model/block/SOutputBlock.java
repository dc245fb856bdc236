/*
 * Models a digital network output block whose parameter is cached in fParameter. When that field
 * is empty, the parameter is taken from the first parameter input connector or network output
 * connector. The hardware type decides the connectors: Logo8 gets one input and a "Net" output,
 * while other hardware gets an input, a "Par" parameter input and a binary output. Each
 * calculation copies input 0 into the process image, syncs it to VM when the hardware supports
 * networking, and sets one bit of a VM value. The block also manages its network event listener,
 * connection cleanup on delete, persistence, and remote TSAP values on hardware switches.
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
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.IOException;

public class SOutputBlock extends OutputBlock implements INetworkBlock {
  private static final long serialVersionUID = 5699525378239862453L;
  /**
   * Not transient; read and write also store it explicitly as the last item.
   */
  private BlockParameter fParameter;

  public SOutputBlock() {
  }

  public SOutputBlock(WiringDiagram wd) {
    super(wd);
    // Resolves the parameter from any connectors that already exist. If none exist it stays null
    // and getParameter retries lazily.
    fParameter = getParameter();
    // The listener is registered only when the diagram belongs to a project.
    if( getWiringDiagram()!=null && getWiringDiagram().isInProject()) {
      NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
      res.registerNetworkEventListener();
    }
  }
  
	public void setWiringDiagram(WiringDiagram newWiringDiagram) {
		// Unregistering before the switch keeps the old resource from holding a listener.
		// Registration is repeated only if the new diagram is in a project.
		NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
		if(res != null){
		  res.unRegisterNetworkEventListener();
		}
		super.setWiringDiagram(newWiringDiagram);
		if(getWiringDiagram()!=null && getWiringDiagram().isInProject()) {
 		  NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
 		}	  
	}

  public int getNumberType() {
    return 27;
  }

  public int getResourceIndex() {
    return 27;
  }

  public void initInConnectors() {
    InBlockConnector oldInConnector = null;
    // Keeping input 0 preserves its wiring when the layout is rebuilt after a hardware change.
    if (fInConnectors != null && fInConnectors.length > 0) {
      oldInConnector = fInConnectors[0];
    }

    if (getHardware() instanceof Logo8) {
      fInConnectors = new InBlockConnector[1];
      if (oldInConnector == null) {
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
      } else {
        fInConnectors[0] = oldInConnector;
      }
    } else {
      fInConnectors = new InBlockConnector[2];
      if (oldInConnector == null) {
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
      } else {
        fInConnectors[0] = oldInConnector;
      }
      String name = "DE.allevel.ad.logo.model.SOutputParameter";
      fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
      // The parameter connector is bound to getParameter's result, so switching to non-Logo8
      // hardware keeps the same parameter object.
      fInConnectors[1].setParameter(getParameter());
    }
  }

  @Override
  public void initOutConnectors() {
    if (getHardware() instanceof Logo8) {
      fOutConnectors = new OutBlockConnector[1];
      String name = "DE.allevel.ad.logo.model.SOutputParameter";
      fOutConnectors[0] = new NetworkOutBlockConnector(this, name, "Net");
      ((NetworkOutBlockConnector) fOutConnectors[0])
          .setParameter(getParameter());
    } else {
      fOutConnectors = new OutBlockConnector[1];
      fOutConnectors[0] = new BinaryOutBlockConnector(this);
    }
  }

  public String getNumberPrefix() {
    return "NQ";
  }

  /**
   * Den Default Order 10400.
   * 
   */
  protected int getDefaultOrder() {
    return 10400;
  }

  public BlockParameter getParameter() {
    // Once non-null, the cached parameter is never re-resolved from the connectors.
    if (fParameter == null) {
      fParameter = getParameterFromConnector();
    }
    return fParameter;
  }

  /**
   * Input connectors are searched first and the first ParameterInBlockConnector wins. Then the
   * output connectors are searched for a NetworkOutBlockConnector; the result is null if neither
   * exists or both arrays are null.
   */
  private BlockParameter getParameterFromConnector() {
    if (fInConnectors != null) {
      for (InBlockConnector connector : fInConnectors) {
        if (connector instanceof ParameterInBlockConnector) {
          return ((ParameterInBlockConnector) connector).getLinkedParameter();
        }
      }
    }
    if (fOutConnectors != null) {
      for (OutBlockConnector connector : fOutConnectors) {
        if (connector instanceof NetworkOutBlockConnector) {
          return ((NetworkOutBlockConnector) connector).getLinkedParameter();
        }
      }
    }
    return null;
  }

  @Override
  public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
    // The parameter texts are compared only after the parent comparison succeeds, so at most one
    // parameter row is added per call.
    if (!super.compareTo(otherBlock, differences)) {
      return false;
    }

    SOutputParameter srcParameter = (SOutputParameter) getParameter();
    SOutputParameter tarParameter = (SOutputParameter) otherBlock
        .getParameter();

    // Blockbezeichnung bauen.
    String blockID = getNumberString() + " - ";

    String arcString = srcParameter.getParameterText();
    String tarString = tarParameter.getParameterText();

    // A mismatch adds one row with the label, the source text and the target text, together with
    // both blocks, and returns false.
    if (!arcString.equals(tarString)) {
      String[] str = {
          blockID
              + Language.getString("comp.measurement.parameterBorder",
                  "Parameter"), arcString, tarString };
      Object[] o = { this, otherBlock };
      differences.add(str, o);
      return false;
    }

    return true;
  }

  @Override
  public boolean calculateBinaryValue() {
    // Relies on input 0 being a BinaryInBlockConnector.
    fValue = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
    fProcessImageValue = fValue;

    // 当硬件支持网络功能时，需要将开关量的状态同步写到VM中
    if (getHardware().supports("supportNetwork")) {
      synDigitalValueToVM(fProcessImageValue);
    }

    // Read-modify-write of one bit in the VM value at address, so the other seven bits keep their
    // current state.
    SOutputParameter parm = (SOutputParameter) getParameter();
    if (parm.isForVM() && fInterpreter != null) {
      int address = parm.getVMAddress();
      int bitAdd = parm.getBitAddress();
      // 读取VM值
      int vmValue = fInterpreter.readVM(1, address);

      // 将VM值转换为二进制的形式
      String biString = Integer.toBinaryString(vmValue);
      // Left-pads to 8 binary digits, so vmValue 5 gives "00000101". This expects vmValue in
      // 0..255 and bitAdd in 0..7. Index 8-bitAdd-1 counts from the right, so bitAdd 1 with a true
      // value turns "00000101" into "00000111", which is written back as 7.
      StringBuffer sb = new StringBuffer("00000000".substring(0, 8
          - biString.length())
          + biString);
      // 根据bitAdd替换相应位置的值
      sb.replace(8 - bitAdd - 1, 8 - bitAdd, fProcessImageValue ? "1" : "0");
      // 再次写入
      fInterpreter.writeVM(1, address, Integer
          .parseInt(sb.toString(), 2));
    }
    return fProcessImageValue;
  }

  public void endCalculation() {
    throw new javax.help.UnsupportedOperationException();
  }

  public void transferNetworkConfig() {
    // Does nothing when no parameter can be resolved.
    if (getParameter() != null) {
      ((SOutputParameter) this.getParameter()).transferNetworkConfig();
    }
  }

  @Override
  public boolean postDelete(WiringDiagram wd) {
    // Cleanup depends on the mode. In project model, the connection manager deletes the connection
    // only when isNetworkParameterInConsistent returns true. Otherwise, on Logo8, the block's
    // transfer is removed and the whole connection is deleted once it has no transfers left.
    NetworkParameter p = (NetworkParameter) getParameter();
    NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(p);

    EthernetConnection clientConn = wrapper.getConnection();
    if (clientConn != null && Application.getInstance().isProjectModel()) {
      if (clientConn!=null && Application.getInstance().isProjectModel()&&NetworkBlockUtil.isNetworkParameterInConsistent(p)) {
        NetworkConnectionManager.getInstance()
            .deleteNetworkBlockConnection(clientConn,p);
    }
    } else {
      if (clientConn != null && fHardware instanceof Logo8) {
        clientConn.removeVMTransaction(wrapper.getTransfer());
        if (clientConn.isTransferEmpty()) {
          p.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection(
              "", clientConn.getID());
        }
      }
    }
    
    // Clearing both IDs to -1 detaches the parameter from the connection and transfer before the
    // parent's delete handling runs.
    p.setTransferID(-1);
    p.setConnectionId(-1);
    NetworkBlockResource.getBlockResource(this).unRegisterNetworkEventListener();
    return super.postDelete(wd);
  }

  public NetworkParameter getNetworkParameter() {
    return (NetworkParameter)getParameter();
  }
  
  @Override
  public void read(StorableInput dr) throws IOException {
    // Must read in exactly the order write emits: hardware name, number, prefix, outputs, inputs,
    // user name, parameter. The literal "null" stands for no hardware.
    String hwName = dr.readString();
    fHardware = (hwName.equals("null")) ? null : HardwareFactory
        .getInstance().createInstance(hwName);

    fBlockNumber = dr.readInt();
    fBlockNumberPrefix = dr.readString();
 
    int count = dr.readInt();
    // A count of 0 leaves the existing connector array untouched rather than clearing it.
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
    fParameter = (BlockParameter)dr.readStorable();
  }

  @Override
  public void write(StorableOutput dw) {
    if (fHardware != null) {
      dw.writeString(fHardware.getName());
    } else {
      dw.writeString("null");
    }

    dw.writeInt(fBlockNumber);
    // Writes the class's fixed prefix, not the stored fBlockNumberPrefix field.
    dw.writeString(getNumberPrefix());
    
    if (fOutConnectors != null) {
      dw.writeInt(fOutConnectors.length);
      for (int i = 0; i < fOutConnectors.length; i++) {
        dw.writeStorable(fOutConnectors[i]);
      }
    } else {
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
      // A null name is replaced with "" in the field itself, so the write also changes the block's
      // state.
      fUserDefinedName = "";
    }
    dw.writeString(fUserDefinedName);

    dw.writeStorable(fParameter);
  }

  public String preInsert(WiringDiagram wd) {
    // Logo8 hardware bypasses the parent's insert check and always allows insertion.
    if (getHardware() instanceof Logo8) {
      return null;
    }
    return super.preInsert(wd);
  }
  
  /**
   * 重写本方法，在LOGO7和LOGO8之间进行切换的时候，首先从别的设备上得到正确的远程TSAP。
   */
	public void setHardware(Hardware hardware) {
		// While the block is in a diagram, this finds the parameter's connection and loads the
		// remote device's diagram if it is not set yet. This happens before handleSlaveTsapNumber
		// looks up the remote connection.
		EthernetConnection conn = null;
		if(this.getWiringDiagram()!=null){
		  NetworkParameter par = (NetworkParameter)this.getParameter();
		  conn =  this.getWiringDiagram().getNetworkInfo().getConnectionById(par.getConnectionId());
		  if(conn!=null&&conn.getRemoteDevice() instanceof LogoDevice&&!((LogoDevice)conn.getRemoteDevice()).isDrawingSet()){
		    ((LogoDevice)conn.getRemoteDevice()).loadDiagram(false);
		  }	   
		}
		handleSlaveTsapNumber(hardware);
		// super.setHardware runs last, so getHardware still returns the old hardware in these
		// checks. A non-Logo8 to Logo8 switch marks the parameter as the LOGO7SLAVE_TYPE device
		// type, and also as for VM when no connection was found.
		if(!(this.getHardware() instanceof Logo8)&&(hardware instanceof Logo8)){
			((NetworkParameter)getParameter()).setDeviceType(Global.LOGO7SLAVE_TYPE);
			if(conn==null){
			  ((NetworkParameter)getParameter()).setForVM(true);
			}
		}
		super.setHardware(hardware);
	}

	/**
	 * 如果从LOGO!7和LOGO!V8间切换要同步修改Slave的远程TSAP号码。
	 * @param hardware    要修改成的硬件类型
	 */
  private void handleSlaveTsapNumber(Hardware hardware) {
    // Acts only for slave parameters that have a connection. The remote connection is looked up
    // only in project model and only when the wrapper has a remote device.
    NetworkParameter par = (NetworkParameter)this.getParameter();
    NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(par);
    EthernetConnection conn = wrapper.getConnection();
  	if(par.isForSlave()&&conn!=null){
  		EthernetConnection remoteConn = null;
  		if (Application.getInstance().isProjectModel()) {
  		  IEthernetDevice remoteDev = wrapper.getRemoteDevice();
  		  if (remoteDev!=null) {
  		    remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDev,wrapper.getLocalDevice() , conn.getRemoteConnectionID());
        }
  		}
	    Hardware oldHw = getHardware();
	  	// Logo8 to Logo7 changes the remote TSAP only for LOGO7SLAVE_TYPE parameters, while Logo7
	  	// to Logo8 always changes it. Other transitions leave it as is.
	  	if(oldHw instanceof Logo8&&!(hardware instanceof Logo8)&&(hardware instanceof Logo7)&&(par.getDeviceType()==Global.LOGO7SLAVE_TYPE)){
	  		conn.setRemoteTsap("19.FF");
	  	} else if(hardware instanceof Logo8&&!(oldHw instanceof Logo8)&&(oldHw instanceof Logo7)){
	  		conn.setRemoteTsap("03.01");
	  	}
  		// The remote side's local TSAP is set to this side's remote TSAP even when no switch
  		// happened above, keeping both ends matched.
  		if(remoteConn!=null){
  			remoteConn.setLocalTsap(conn.getRemoteTsap());
  		}
  	}
  }
  
  /**
   * 重写本方法，以提供给网络参数块说明信息。
   * 
   */
	public String getToolTipText() {
    // The inconsistency message is shown only in project model, for parameters bound to a remote
    // device, when isNetworkParameterInConsistent returns false. The English default applies when
    // no translation exists.
    if(Application.getInstance().isProjectModel()&&((NetworkParameter)this.getParameter()).isForRemoteDevice()&&!NetworkBlockUtil.isNetworkParameterInConsistent(getNetworkParameter())){
      return Language.getString("msg.network.inconsistant.toolTip","<html>The network block isn't consistant with current configuration, this may be caused by:<ul><li>The binding connection isn't no longer existing .<li>The binding data transfer isn't no longer existing.<li>The remote device isn't loaded if you're configuring to a remote LOGO! device.<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");
    }	  
		return super.getToolTipText();
	}
}
