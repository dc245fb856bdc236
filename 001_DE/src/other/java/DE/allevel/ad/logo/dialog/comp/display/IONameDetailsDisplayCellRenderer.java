/*
 * Renders an I/O name cell as one reused panel. A bold number such as "I3" sits in the centre, and
 * the two status names are stacked on the right in a small font. Icons are looked up once per
 * element and cached. The background and border reflect the selection and focus state.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class IONameDetailsDisplayCellRenderer extends JPanel implements DisplayCellRenderer {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Caches icons per display element so Global.getIcon runs once for each element.
	 */
	protected Map fIcons;
	
	protected JLabel fIconLabel;
	protected JLabel fBlockNumber;
	protected JLabel fStatusName0;
	protected JLabel fStatusName1;
	protected Font fDefaultFont;

	protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);
	
	public IONameDetailsDisplayCellRenderer() {
		setLayout(new BorderLayout());
		fIconLabel = new JLabel();
		fBlockNumber = new JLabel();
		add(fBlockNumber, BorderLayout.CENTER);
		Box centerPanel = new Box(BoxLayout.Y_AXIS);
		add(centerPanel, BorderLayout.EAST);
		fStatusName0 = new JLabel();
		centerPanel.add(fStatusName0);
		fStatusName1 = new JLabel();
		centerPanel.add(fStatusName1);

		// Captures a fresh label's font before any resizing. It serves as the fallback when a
		// sized font cannot show a name.
		fDefaultFont = fStatusName1.getFont();
		
		fIcons = new Hashtable(10);
	}
	
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected, boolean hasFocus, int row, int column) {
		if(element instanceof IONameDisplayElement) {
			IONameDisplayElement nameDisp = (IONameDisplayElement)element;
			Block block = nameDisp.getBlock();
			Icon icon = (Icon)fIcons.get(nameDisp);
			// Elements without a block get no icon and nothing is cached for them.
			if(icon == null && block != null) {
				icon = Global.getIcon(block.getIconName());
				fIcons.put(nameDisp, icon);
			}
			fIconLabel.setIcon(icon);
			// For type 6 and number 3 the label reads "I3"; an unknown type gives "?3".
			setNumberLableText(fBlockNumber, getTypeString(nameDisp.getType()) + nameDisp.getNumber());
			setNameLableText(fStatusName0, "0:"+nameDisp.getName(0));
			setNameLableText(fStatusName1, "1:"+nameDisp.getName(1));
			
			// The grey background is set on every call, so a cell that was selected before drops
			// the selection colour.
			setBackground(new Color(192, 192, 192));
			if(isSelected)
				setBackground(UIManager.getColor("Tree.selectionBackground"));
			
			if (hasFocus)
				setBorder(display.getFocusBorder());
			else
				setBorder(fNoFocusBorder);
			
			// Elements of other types return the panel unchanged from its last use.
			setOpaque(true);
			this.invalidate();
		}
		return this;
	}
	
	// 6 = input name, 7 = output name
	private String getTypeString(int type) {
		// Any type other than the two listed yields "?".
		if(type == 6) return "I";
		if(type == 7) return "Q";
		return "?";
	}
	
	private void setNameLableText(JLabel lable, String text) {
		Font font = lable.getFont();
		// The text is shown in 9-point type in the label's current face. If canDisplayUpTo finds a
		// character the font cannot draw, the label switches to the default font instead.
		lable.setFont(new Font(font.getName(), font.getStyle(), 9));
		if(lable.getFont().canDisplayUpTo(text) != -1)
			lable.setFont(fDefaultFont);
		lable.setText(text);
	}
	
	private void setNumberLableText(JLabel lable, String text) {
		Font font = lable.getFont();
		// Same fallback as the name labels, but in bold 12-point type.
		lable.setFont(new Font(font.getName(), Font.BOLD, 12));
		if(lable.getFont().canDisplayUpTo(text) != -1)
			lable.setFont(fDefaultFont);
		lable.setText(text);
	}
}
