/*
 * LogoDrawingView for tests whose drawing accessor ignores any stored drawing.
 */
package DE.allevel.ad.net.test;

import CH.ifa.draw.framework.DrawingEditor;

import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

public class DummyLogoDrawingView extends LogoDrawingView {

	public DummyLogoDrawingView(DrawingEditor editor, int width, int height) {
		super(editor, width, height);
	}
	
	@Override
	public LogoDrawing drawing(){
		// Each call builds a new DummyLogoDrawing with modified false, so state set on an earlier
		// result is not seen.
		return DummyObjectFactory.createLogoDrawing(false);
	}

}
