/*
 * JUnit 3 tests for LogoDrawingNet that subclass it anonymously per test, replacing the methods
 * that would reach into a real project or views. testAdd checks the event type seen by
 * notifyObservers during add. testSetModified injects three dummy views and reads the modified
 * flags of their drawings.
 */
package DE.allevel.ad.net.test;

import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.net.EthernetBusLineFigure;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.event.FigureEvent;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class LogoDrawingNetTest extends TestCase {

	/**
	 * Assigned afresh inside each test; setUp leaves it alone, so a test must create it before
	 * use.
	 */
	LogoDrawingNet logoDrawingNet;

	protected void setUp() throws Exception {
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testAdd() {

		this.logoDrawingNet = new LogoDrawingNet() {

			/**
			 * überschrieben, so das nicht geändert werden kann
			 */
			public void setModified(boolean flag) {
			};

			/**
			 * Wenn netz redet ==> EventTyp muss stimmen ==> drawingview redet
			 * (dann muss changeViewSize überschrieben werden)
			 */
			public void notifyObservers(Object arg) {
				// The cast throws ClassCastException if add notifies with anything other than a
				// FigureEvent, which fails the test.
				FigureEvent e = (FigureEvent) arg;
				Assert.assertEquals(e.getEventType(), FigureEvent.FigureEventType.ADD);
			}

			/**
			 * damit test nicht ins project rein schaut muss die methode
			 * überschrieben sein!
			 */
			@Override
			public void changeViewSize() {
			}
		};

		EthernetBusLineFigure f1 = DummyObjectFactory.createEthernetBusLineFigure();

		this.logoDrawingNet.add(f1);

	}

	public void testSetModified() {

		 List<View> viewlist = DummyObjectFactory.createLogoDrawingViews();
		

		this.logoDrawingNet = new LogoDrawingNet() {

			// Any lookup of project views made by LogoDrawingNet gets the three dummy views built
			// above instead.
			@Override
			protected List getAllViewsInProject() {
				return viewlist;
			}
		};
		
		//Test logonet.setModified
		this.logoDrawingNet.setModified(true);
		View view0 = viewlist.get(0);
		LogoDrawingView v0 = (LogoDrawingView) view0;
		// drawing() here is the override in DummyLogoDrawingView, which builds a new drawing on
		// each call.
		boolean modified0 = v0.drawing().isModified();
		assertTrue(modified0);
		
		View view1 = viewlist.get(1);
		LogoDrawingView v1 = (LogoDrawingView) view1;
		boolean modified1 = v1.drawing().isModified();
		assertTrue(modified1);
		
		View view2 = viewlist.get(2);
		LogoDrawingView v2 = (LogoDrawingView) view2;
		boolean modified2 = v2.drawing().isModified();
		assertTrue(modified2);
		
	}

}
