package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Selects the tool of a specific block.
 */
public class BlockToolAction
    extends ToolSelectionAction {

    /**
     * Tool that is wrapped in this action. Used for tool selection.
     */
    public Tool tool;

    /**
     * The text key of the block's text.
     */
    protected String textKey;

    /**
     * Default value of the block's text.
     */
    protected String defaultText;

    /**
     * Icon of this action.
     */
    protected Icon icon;

    /**
     * sets the wrapped tool if the action is selected, otherwise delegates to the superclass,
     * then refreshes the application surface
     */
    @Override
    public boolean doIt() {
        // When selected, install the wrapped tool. Its label is resolved from textKey, with
        // defaultText as fallback, so both should be set first.
        if (isSelected()) {

            ((LogoComfort) getOwner()).setTool(tool, Language.getString(textKey, defaultText), this);
        }
        else {

            // When not selected, the superclass handles the tool change.
            super.doIt();

        }
        
        ((LogoComfort) getOwner()).getApplicationSurface().updateUI();
        // This always reports success. The surface is refreshed on both branches.
        return true;
    }

    /**
     * Set the default text.
     */
    public void setDefaultText(String newDefaultText) {
        this.defaultText = newDefaultText;
        putValue(DEFAULT_TEXT, newDefaultText);
    }
    
    public void setIcon(String iconPath)
    {
    	// The icon is kept in the field and also published as the action's small icon.
    	icon = ImageScaleUtil.getInstance().getScaleIcon(iconPath, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR);
    	putValue(Action.SMALL_ICON, icon);
    }

    /**
     * Set the text key.
     */
    public void setTextKey(String newTextKey) {
        this.textKey = newTextKey;
        // The key is kept in the field for the label lookup in doIt and is also stored as an
        // action value.
        putValue("textKey", newTextKey);
    }

    /**
     * Set the tool that is managed by this action.
     */
    public void setTool(Tool newTool) {
        this.tool = newTool;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + tool;
    }
}
