/*
 * Keeps one VerticalLabelUI instance installed on the label, even after look-and-feel updates; the
 * vertical flag is only stored here and is not passed on to that UI.
 */
package DE.allevel.ad.logo.app.comp;

import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;

public class VerticalJLabel extends JLabel {

	private VerticalLabelUI fVerticalLabelUI = new VerticalLabelUI(false);
	
	private boolean fVertical = false;
	
	public VerticalJLabel() {
		super();
		setUI(fVerticalLabelUI);
	}
	
	public boolean getVertical() {
		return fVertical;
	}
	
	public void setVertical(boolean vertical) {
		fVertical = vertical;
	}
	@Override
	public LabelUI getUI() {
		return fVerticalLabelUI;
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		// Super installs the look-and-feel label UI, so the shared instance is set again
		// afterwards.
		setUI(fVerticalLabelUI);
	}
	
}
/* end of file */
