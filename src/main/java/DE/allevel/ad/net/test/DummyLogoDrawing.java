/*
 * Concrete LogoDrawing with no added members, so tests can instantiate one directly.
 */
package DE.allevel.ad.net.test;

import DE.allevel.ad.pdraw.standard.LogoDrawing;

public class DummyLogoDrawing extends LogoDrawing {

	

}
