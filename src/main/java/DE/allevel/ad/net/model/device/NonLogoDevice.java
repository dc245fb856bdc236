/*
 * Abstract base for Ethernet devices that adds an engineering tool link, a diagram path, a tool
 * name and a lazily created network configuration to the inherited state. initConnectors installs
 * one NoneLogoConnector, which subclasses such as ModbusDevice replace. read and write extend the
 * superclass stream format with these four values in a fixed order, and dispose unlinks the
 * configuration from this device.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NoneLogoConnector;

import java.io.IOException;

public abstract class NonLogoDevice extends EthernetDevice {

	private static final long serialVersionUID = 5072110208676549894L;

	protected NoneLogoConnector fNonLogoConnector;
	private String fEngineeringToolLink = null;
	private String fDiagramPath = null;
	private String toolName = null;
	private NetworkConfiguration fNetworkConfiguration = null;

	public void setEngineeringToolLink(String engineeringToolLink) {
		this.fEngineeringToolLink = engineeringToolLink;
	}
	
	public String getEngineeringToolLink() {
		return fEngineeringToolLink;
	}
	
	public String getDiagramPath(){
		return fDiagramPath;
	}
	
	public void setDiagramPath(String diagramPath){
		this.fDiagramPath = diagramPath;
	}

	@Override
	public void initConnectors() {
		fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new NoneLogoConnector(this);
	}
	
	public String getToolName(){
		return toolName;
	}
	
	public void setToolName(String tooName){
		this.toolName = tooName;
	}
		
	@Override
    public void read(StorableInput dr) throws IOException {
        // Superclass fields come first, then link, diagram path, tool name and configuration; this
        // order must match write exactly or every later value is misread.
        super.read(dr);
        fEngineeringToolLink = dr.readString();
        fDiagramPath = dr.readString();
        toolName = dr.readString();
        fNetworkConfiguration = (NetworkConfiguration) dr.readStorable();
    }

    @Override
    public void write(StorableOutput dw) {
        // Writes through getNetworkConfiguration, so a configuration is created if none exists and
        // a non-null storable is always written.
        super.write(dw);
        dw.writeString(getEngineeringToolLink());
        dw.writeString(getDiagramPath());
        dw.writeString(getToolName());
        dw.writeStorable(getNetworkConfiguration());
    }
    
    /**
     * The first call creates the configuration and binds it to this device; after read it returns
     * the configuration restored from the stream.
     */
    public NetworkConfiguration getNetworkConfiguration() {
		 if (fNetworkConfiguration == null) {
			 fNetworkConfiguration = new NetworkConfiguration();
			 fNetworkConfiguration.setDevice(this);
		 }
		 return fNetworkConfiguration;
    }
    
    /**
     * Clears the configuration's back-reference before dropping it; a later
     * getNetworkConfiguration call creates a new one.
     */
    public void dispose() {
		super.dispose();
		if (fNetworkConfiguration != null)
			fNetworkConfiguration.setDevice(null);
		fNetworkConfiguration = null;
	}   
    
	public boolean isS7CompatibleDeviceType() {
		return false;
	}
	
	public boolean isModbusCompatibleDeviceType() {
		return false;
	}
}
