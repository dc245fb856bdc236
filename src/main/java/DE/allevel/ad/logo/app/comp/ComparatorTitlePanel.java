/*
 * Title panel with only the title and toolbar: every hook is empty, so the minimize, maximize and
 * close buttons stay null and the button panel has no children.
 */
package DE.allevel.ad.logo.app.comp;

public class ComparatorTitlePanel extends AbstractTitlePanel {

	public ComparatorTitlePanel(Object titlePosition, String windowId, String title) {
		super(titlePosition, windowId, title);
	}
	
	@Override
	protected void initMinButton() {
		
	}
	@Override
	protected void initMaxButton() {
		
	}
	@Override
	protected void initCloseButton() {
	
	}
	@Override
	protected void addButtons4ButtonPanel() {
		
	}
	@Override
	protected void relayoutChildComponents(Object titlePanelPosition) {
		
	}
}
