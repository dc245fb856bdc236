/*
 * Base for devices outside the LOGO family that keep an engineering-tool link, a diagram path, a
 * tool name and a network configuration alongside the inherited Ethernet device data. Subclasses
 * such as S7 and panel devices supply the type code and may swap the connector. read and write
 * persist these four values right after the superclass data, in the same fixed order. The network
 * configuration is created on first request and is bound back to this device.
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
	
	/**
	 * Link, diagram path and tool name start null and are written as they are, so a stored file
	 * may carry null strings.
	 */
	private String fEngineeringToolLink = null;

	private String fDiagramPath = null;
	
	private String toolName = null;
	
	/**
	 * The device network configuration, created on first access.
	 */
	private NetworkConfiguration fNetworkConfiguration = null;
	
	/**
	 * Set the editor link.
	 * @param engineeringToolLink the link to set.
	 */
	public void setEngineeringToolLink(String engineeringToolLink) {
		this.fEngineeringToolLink = engineeringToolLink;
	}

	/**
	 * Get the editor link.
	 * @return editor link.
	 */
	public String getEngineeringToolLink() {
		return fEngineeringToolLink;
	}

	/**
	 * Get the file path under which diagram file saved.
	 * @return path string.
	 */
	public String getDiagramPath() {
		return fDiagramPath;
	}

	/**
	 * Set the file path under which diagram file saved.
	 * @param diagramPath path to set.
	 */
	public void setDiagramPath(String diagramPath) {
		this.fDiagramPath = diagramPath;
	}

	/**
	 * Gives the device exactly one connector, a NoneLogoConnector owned by this device.
	 */
	public void initConnectors() {
		this.fDeviceConnectors = new DeviceConnector[1];
		fDeviceConnectors[0] = new NoneLogoConnector(this);
	}
	
	/**
	 * Get tool name
	 * @return tool name.
	 */
	public String getToolName() {
		return toolName;
	}

	/**
	 * Set tool name
	 * @param tooName tool name to set.
	 */
	public void setToolName(String tooName) {
		this.toolName = tooName;
	}
	
	/**
	 * Must read the fields in exactly the order write emits them: superclass data, link, path,
	 * tool name, then the configuration. Any change in one method must be mirrored in the other,
	 * or older files will be misread.
	 */
	public void read(StorableInput dr) throws IOException {
	   super.read(dr);
	   fEngineeringToolLink = dr.readString();
	   fDiagramPath = dr.readString();
	   toolName = dr.readString();
	   // The stored object is cast directly. Whatever storable was written in that slot replaces
	   // the lazily created configuration.
	   fNetworkConfiguration = (NetworkConfiguration)dr.readStorable();
	}
	
	/**
	 * Uses the getters rather than the fields, so a configuration is created and written even if
	 * none was ever requested.
	 */
	public void write(StorableOutput dw) {
	   super.write(dw);
	   dw.writeString(getEngineeringToolLink());
	   dw.writeString(getDiagramPath());
	   dw.writeString(getToolName());
	   dw.writeStorable(getNetworkConfiguration());
	}
	
	/**
	 * Lazy creation also calls setDevice, so the configuration always points back to the device
	 * that owns it.
	 */
	public NetworkConfiguration getNetworkConfiguration() {
		if (fNetworkConfiguration == null) {
			fNetworkConfiguration = new NetworkConfiguration();
			fNetworkConfiguration.setDevice(this);
		}
		return fNetworkConfiguration;
	}		
}
