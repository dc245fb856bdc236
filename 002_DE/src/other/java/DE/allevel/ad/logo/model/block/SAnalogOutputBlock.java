/*
 * Models an analog network output block. It uses the same hardware-dependent connector layout as
 * SOutputBlock, but with analog connectors. On Logo8 hardware it has one analog input and a "Net"
 * output that carries the parameter. On other hardware it has an analog input, a "Par" parameter
 * input and an analog output. Each calculation reads input 0, stores the result as both the
 * current value and the process-image value, and writes the rounded value through the interpreter
 * when the parameter is marked for VM.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SAnalogOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;

import java.util.List;

public class SAnalogOutputBlock extends SOutputBlock implements AnalogBlock {
  private static final long serialVersionUID = -1173623332128695338L;
  /**
   * Transient, so after Java deserialization this holds 0.0 until the next calculation.
   */
  private transient double fProcessImageAnalogValue;
  private transient double fAnalogValue;
  
  public SAnalogOutputBlock() {
  }
  
  public SAnalogOutputBlock(WiringDiagram wd) {
    super(wd);
  }

  public int getNumberType() {
    return 28;
  }
  
  public String getNumberPrefix() {
    return "NAQ";
  }
  
  public int getResourceIndex() {
    return 28;
  }
  
  /**
   * Only input 0 survives a rebuild, so its wiring is kept across hardware changes. For example,
   * switching to Logo8 keeps that input and drops the parameter connector.
   */
  public void initInConnectors() {
    InBlockConnector oldInConnector = null;
    if(fInConnectors != null && fInConnectors.length > 0) {
      oldInConnector = fInConnectors[0];
    }
    
    if(getHardware() instanceof Logo8) {
      fInConnectors = new InBlockConnector[1];
      if(oldInConnector == null) {
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
      } else {
        fInConnectors[0] = oldInConnector;
      }
    } else {
      fInConnectors = new InBlockConnector[2];
      if(oldInConnector == null) {
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
      } else {
        fInConnectors[0] = oldInConnector;
      }
      // The parameter connector gets its parameter from getParameter, so the parameter must
      // already be resolvable here.
      String name = "DE.allevel.ad.logo.model.SAnalogOutputParameter";
      fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
      ((ParameterInBlockConnector)fInConnectors[1]).setParameter(getParameter());
    }
  }
  
  public void initOutConnectors() {
    // Logo8 replaces the analog value output with a network connector bound to the same parameter.
    if(getHardware() instanceof Logo8) {
      fOutConnectors = new OutBlockConnector[1];
      String name = "DE.allevel.ad.logo.model.SAnalogOutputParameter";
      fOutConnectors[0] = new NetworkOutBlockConnector(this, name, "Net");
      ((NetworkOutBlockConnector)fOutConnectors[0]).setParameter(getParameter());
    } else {
      fOutConnectors = new OutBlockConnector[1];
      fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }
  }
  
  public double getAnalogValue() {
    return fAnalogValue;
  }
  
  public double calculateAnalogValue() {
    // Relies on input 0 being an AnalogInBlockConnector.
    fAnalogValue = ((AnalogInBlockConnector)fInConnectors[0]).calculateAnalogValue();
    fProcessImageAnalogValue = fAnalogValue;
    SAnalogOutputParameter parm = (SAnalogOutputParameter)getParameter();
    if (parm.isForVM() && fInterpreter != null) {
      int address = parm.getVMAddress();
      // Math.round rounds half up before the int cast, so 12.5 is written as 13 and -2.5 as -2.
      fInterpreter.writeVM(2, address, (int)Math.round(fProcessImageAnalogValue));
    }
    return fProcessImageAnalogValue;
  }

  public void reset() {
    fAnalogValue = 0;
    fProcessImageAnalogValue = 0;
  }

  public void setBinaryValue(boolean binaryValue) {
    throw new IllegalArgumentException("setBinaryValue darf bei Analogausgängen nicht gerufen werden!");
  }

  /**
   * Only the current value changes here; the process-image value keeps its last calculated value
   * until calculateAnalogValue overwrites both.
   */
  public void setAnalogValue(double analogValue) {
    fAnalogValue = analogValue;
  }

  public void endCalculation() {
    throw new javax.help.UnsupportedOperationException();
  }


  /**
   * Methode, um sich Sensoren, die für die Berechnung benötigt werden, beim Simulator anzumelden.
   * 
   * @param sensorContainer Container, an den die Sensoren kommuniziert werden.
   */
  public void collectSensors(List sensorContainer) {
  }

  public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }
  
  public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }

  public int getOutConnectorValueType() {
  	return 1;
  }

}
