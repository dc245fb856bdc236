/*
 * A locator-placed handle that adds no drawing of its own and passes draw straight to
 * LocatorHandle.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;

import java.awt.Graphics;

public class NullHandle extends LocatorHandle {

	protected Locator fLocator;

	public NullHandle(Figure owner, Locator locator) {

		super(owner, locator);

	}

	@Override
	public void draw(Graphics g) {

		super.draw(g);
	}

}
