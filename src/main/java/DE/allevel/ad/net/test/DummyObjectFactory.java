/*
 * Builds the dummy collaborators used by these tests, and each method returns a new instance per
 * call. The class is abstract with only static methods, so it is used without instances.
 */
package DE.allevel.ad.net.test;

import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.net.EthernetBusLineFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.ArrayList;
import java.util.List;

public abstract class DummyObjectFactory {

	public static EthernetBusLineFigure createEthernetBusLineFigure() {
		return new EthernetBusLineFigure();
	}

	public static View createView() {
		return new DummyView();
	}
	
	public static DrawingView createDrawingView(){
		return new DummyDrawingView();
	}
	
	public static LogoDrawingView createLogoDrawingView(){
		DrawingEditor editor = DummyObjectFactory.createDummyDrawingEditor();
		// Every LogoDrawingView gets its own editor from createDummyDrawingEditor and a fixed 100
		// by 100 size.
		return new DummyLogoDrawingView(editor,100,100);
	}


	public static Editor createDummyEditor() {
		return new DummyEditor();
	}
	
	public static DrawingEditor createDummyDrawingEditor(){
		return new DummyDrawingEditor();
	}
	
	public static LogoDrawing createLogoDrawing(boolean modified){
		DummyLogoDrawing d = new DummyLogoDrawing();
		// The flag is applied before returning, so callers get a drawing already marked modified
		// or not.
		d.setModified(modified);
		return d;
	}

	/**
	 * Returns three separate views, each with its own editor, in creation order; indexes 0 to 2
	 * are what the tests read back.
	 */
	public static List<View> createLogoDrawingViews() {
		List<View> viewList = new ArrayList<View>();
		LogoDrawingView view0 = createLogoDrawingView();
		LogoDrawingView view1 = createLogoDrawingView();
		LogoDrawingView view2 = createLogoDrawingView();
		viewList.add(view0);
		viewList.add(view1);
		viewList.add(view2);
		return viewList;
	}

	
	
}
