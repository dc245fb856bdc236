/*
 * Declares iteration over InBlockConnector values, with the same method names as
 * java.util.Enumeration.
 */
package DE.allevel.ad.logo.model;

public interface InBlockConnectorEnumeration {
  public boolean hasMoreElements();

  public InBlockConnector nextElement();
}
