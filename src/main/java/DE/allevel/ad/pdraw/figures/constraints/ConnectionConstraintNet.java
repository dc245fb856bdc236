package DE.allevel.ad.pdraw.figures.constraints;

import DE.allevel.ad.net.DeviceConnector;

/**
 * Interface for the predictor of a connection.
 */
public interface ConnectionConstraintNet
{
  /**
   * connects between a startobject and endobject. Both should be
   * model representative. This means that a link between two model
   * objects, the start and end model of the decoration fork is
   * made.
   * On Calling it registers the two endpoints, the DeviceConnectors.
  */
  public void connectInModel();

  /**
   * disconnects the two objects which were formerly been connected.
   * After this function has been called, both endpoints are available separately.
  */
  public void disconnectInModel();


  /**
   * returnes one of the connector implementation model wrapper objects.
   * Both connectors have equal rights however there is an naming convention
   * that tells that they are of important impact in sequences.
   * So explizitely we distinct one not the start or end connector.
   *
   *  return DeviceConnector
   */
  public DeviceConnector getStartConnector();

  /**
   * returnes one of the connector implementation model wrapper objects.
   * Both connectors have equal rights however there is an naming convention
   * that tells that they are of important impact in sequences.
   * So explizitely we distinct one not the start or end connector.
   *
   *  return DeviceConnector
   */
  public DeviceConnector getEndConnector();
}
