/*
 * Chooses single or double deletion in deleteNetworkBlockConnection.
 */
package DE.allevel.ad.net.handler;

public enum NetworkBlockConnectionType {
	Single,
	Double
}
