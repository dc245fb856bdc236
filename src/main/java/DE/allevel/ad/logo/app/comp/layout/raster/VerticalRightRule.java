package DE.allevel.ad.logo.app.comp.layout.raster;

/**
 * Layout rule to align the elements of the VerticalRightRasterPanel
 * 
 */
public class VerticalRightRule extends DefaultVerticalRule {

	/**
	 * @return the alignment value 11
	 */
	@Override
	public int getAlignment() {

		// Only the alignment differs from DefaultVerticalRule; everything else is inherited.
		return 11;
	}
}
