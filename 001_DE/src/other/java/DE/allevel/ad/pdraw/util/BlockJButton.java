package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.Insets;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * JButton mit angebotenen Block
 */
public class BlockJButton extends JToggleButton {

	protected Block fBlock;

	public BlockJButton() {
		// Zero margin lets the icon fill the button. block must not be null.
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);
	}

	/**
	 * Konstruktor
	 * @param block Block der in diesem Button angeboten wird
	 */
	public BlockJButton(Block block) {
		this();
		fBlock = block;
		setIcon(Global.getIcon(block.getIconName()));
		setToolTipText(
			Language.getString(block.getLanguageKey(), block.getName()));
	}

	/**
	 * Liefert den in diesem Button angebotenen Block
	 * @return der angebotene Block
	 */
	public Block getBlock() {
		return fBlock;
	}

	/**
	 * Liefert das Icon mit dem dieser Button bei 'nicht verfügbar', 
	 * weil beispielsweise nicht genug Blöcke von diesem Typ zur Verfügung
	 * stehen gezeichnet wird.
	 */
	public Icon getDisabledSelectedIcon() {
		// The grey icon is built lazily from the selected icon and stored, so later calls return
		// the stored icon. Without an ImageIcon as the selected icon, the plain disabled icon is
		// returned and nothing is stored.
		Icon disabledSelectedIcon = super.getDisabledSelectedIcon();
		Icon selectedIcon = getSelectedIcon();
		if (disabledSelectedIcon == null) {
			if (selectedIcon != null && selectedIcon instanceof ImageIcon) {
				disabledSelectedIcon =
					new ImageIcon(
						GrayFilter.createDisabledImage(
							((ImageIcon) selectedIcon).getImage()));
			} else {
				return super.getDisabledIcon();
			}

		}
		setDisabledSelectedIcon(disabledSelectedIcon);
		return disabledSelectedIcon;
	}

}
