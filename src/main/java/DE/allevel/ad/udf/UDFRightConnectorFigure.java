/*
 * Adds only a serialization identifier, equal to UDFConnectorFigure's own value.
 */
package DE.allevel.ad.udf;

public class UDFRightConnectorFigure extends UDFConnectorFigure{
	private static final long serialVersionUID = 4294984737564177833L;
};
