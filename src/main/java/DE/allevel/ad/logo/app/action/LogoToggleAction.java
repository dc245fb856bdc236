package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Diese Klasse stellt die Klasse dar, die sich um die Behandlung der 
 * beiden verschiedenen Schalterzustaende(gedrueckt, nicht gedrueckt) bei den 
 * betroffenen ToggleAction-Buttons kuemmert.
 */
public abstract class LogoToggleAction extends LogoAction {
	public static final String TEXT_KEY = "textKey";
	public static final String SELECTED_PROPERTY = "selected";
	
	private ImageIcon selectedIcon = ImageScaleUtil.getInstance().getScaleIcon("selectMenuItem.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR);
	private ImageIcon unSelectedIcon = ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR);
			
	protected boolean selected;
	public LogoToggleAction() {
		// Cleared so that the first updateSelectedIcon sees null and installs one of the two state
		// icons. An icon a subclass sets later is never replaced.
		putValue(Action.SMALL_ICON, null);
	}
	
	/**
	 * The state is flipped before invoking, so doIt sees the new value. If invokeAction returns
	 * false, it is flipped back, which fires a second change event.
	 */
	public void actionPerformed(ActionEvent event) {
		//immer den gegenteilig Zustand zu setzen.
		setSelected(!isSelected());
		//Wenn die Aktion an dieser Stelle nicht ausgefuehrt werden kann,
		//muss der Zustand rückgesetzt werden.
		if( !getOwner().getActionManager().invokeAction(this) ) {
			//den zustand auf den letzte Zustand rückzusetzen.
			setSelected(!isSelected());
		}
	}
	
	/**
	 * @return false
	 */
	public boolean destroysUndo() {
		return false;
	}
	
	/**
	 * Liefert, ob diese Aktion im selektierten Zustand ist.
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}
	
	public boolean prepareAction() {
		return true;
	}
	
	/**
	 * Diese Methode setzt den Zustand des Schalters anhand die geändert wurde.
	 * @param newValue
	 */
	public synchronized void setSelected(boolean newValue) {
		boolean oldValue = selected;
		selected = newValue;
		updateSelectedIcon();
		// Fired directly rather than through PropertyChangeSupport, so listeners are notified even
		// when the value did not change.
		firePropertyChange(SELECTED_PROPERTY, new Boolean(oldValue), new Boolean(newValue));
	}
	
	/**
	 * 根据是否选中更新Icon
	 */
	private void updateSelectedIcon(){
		ImageIcon icon = (ImageIcon)getValue(Action.SMALL_ICON);
		if(icon == null || icon.equals(selectedIcon) || icon.equals(unSelectedIcon)){
			if(selected){
				putValue(Action.SMALL_ICON, selectedIcon);
			}else{
				putValue(Action.SMALL_ICON, unSelectedIcon);
			}
		}
	}
}
