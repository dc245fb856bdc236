/*
 * Toggle button that stands for one block: it shows the block's icon at default scale, with the
 * block's localized name as tooltip, and hands the block back to callers through getBlock.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Insets;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class BlockJButton extends JToggleButton {
    protected Block fBlock;

    public BlockJButton() {
        setMargin(new Insets(0,0,0,0));
        setFocusPainted(false);
    }    
    
    public BlockJButton(Block block) {
        this();
        fBlock = block;        
        setIcon(ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100));
        setToolTipText(Language.getString(block.getLanguageKey(), block.getName()));
    }
    
    public Block getBlock() {
        return fBlock;
    } //EOM
    
	/**
	 * If no disabled-selected icon is set, a gray copy of the selected ImageIcon is made and
	 * stored, so later calls reuse it; with no selected ImageIcon, the plain disabled icon is
	 * returned and nothing is stored.
	 */
	@Override
	public Icon getDisabledSelectedIcon() {
	    Icon icon = super.getDisabledSelectedIcon();
	    Icon selectedIcon = getSelectedIcon();
	    if (icon == null) {
	        if ((selectedIcon == null) || !(selectedIcon instanceof ImageIcon)) {
	            return super.getDisabledIcon();
	        }
	        icon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)selectedIcon).getImage()));
	    }	    
	    setDisabledSelectedIcon(icon);
	    return icon;
	} //EOM
}
