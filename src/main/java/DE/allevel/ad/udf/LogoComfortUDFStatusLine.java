/*
 * Status line for the UDF editor that hides the inherited modem connection status.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

public class LogoComfortUDFStatusLine extends LogoComfortStatusLine {

	public LogoComfortUDFStatusLine() {
		super();
		fModemConnectStatus.setVisible(false);
	}

}
