/*
 * Adds nothing to UDFConnectorFigure except its own serialization identifier.
 */
package DE.allevel.ad.udf;

public class UDFLeftConnectorFigure extends UDFConnectorFigure{
	private static final long serialVersionUID = 1714089200607937728L;
};
