/*
 * View for tests that has no editor, model or component: the getters return null and setModel
 * keeps nothing.
 */
package DE.allevel.ad.net.test;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.View;

import javax.swing.JComponent;

public class DummyView implements View {


	@Override
	public Object clone() {
		// clone returns a plain Object, not a DummyView, so the result cannot be cast back to
		// View.
		return new Object();
	}

	@Override
	public Editor getEditor() {
		return null;
	}

	@Override
	public Model getModel() {
		return null;
	}

	@Override
	public void setModel(Model model) {	
	}

	@Override
	public JComponent getViewComponent() {
		return null;
	}

}
