/*
 * Hardware types that compile a wiring diagram or UDF block from XML, failing with
 * UDFSecurityException.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.WiringDiagram;

import org.dom4j.Document;

public interface UDFSecurityDecrpty {

  public WiringDiagram compileWDFromXmlInSecurity(Document document) throws UDFSecurityException;

  public UDFBlock compileUDFBlockFromXmlInSecurity(Document document) throws UDFSecurityException;

}
