/*
 * When selected, installs its Tool in the owning LogoComfort with a translated label and itself as
 * the source; otherwise it defers to ToolSelectionAction. Either way the application surface is
 * refreshed and true is returned.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;
import javax.swing.Icon;

public class BlockToolAction extends ToolSelectionAction
{

	public Tool tool;
	protected String textKey;
	protected String defaultText;
	protected Icon icon;
  
 
	public boolean doIt() {
		if (this.isSelected()) {
			((LogoComfort) getOwner()).setTool(tool,Language.getString(textKey,defaultText),this);	   
		} else{
			super.doIt();
		}
			
		
		((LogoComfort)getOwner()).getApplicationSurface().updateUI();
		return true;
	}
	
	public void setDefaultText(String newDefaultText) {
		defaultText = newDefaultText;
	}
	
	/**
	 * Stores the icon and also publishes it as SMALL_ICON for buttons.
	 */
	public void setIcon(String iconPath){
	  icon = Global.getIcon(iconPath);
	  putValue(Action.SMALL_ICON, icon);
	}
	
	public void setTextKey(String newTextKey) {
		textKey = newTextKey;
		putValue("textKey", newTextKey);
	}
	
	public void setTool(Tool newTool) {
		tool = newTool;
	}
	
	public String toString() {
		return super.toString()+": "+tool;
	}
}
