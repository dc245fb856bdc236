package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Component;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Implements ListCellRenderer JList provides a customised edit control It
 * implements getListCellRendererComponent, what is required by JList. This
 * control provides two informations about a block. An icon of the block shall
 * be shown. The block number of the block shall be shown. Optionally blocks
 * with their block name can be identified by block numbers or with labels. See
 * blockNumbersVisible
 */
public class BlockListCellRenderer extends DefaultListCellRenderer {

	/**
	 * Tells, if the block numbers shall be shown
	 */
	private boolean fBlockNumberVisible = false;

	/**
	 * The icon scale factor
	 */
	protected float fScale = 1.0f;

	/**
	 * Provides Access to Input names
	 */
	private InputNamesManager fInputNamesManager;

	/**
	 * Provides Access to comment parameters
	 */
	private CommentManager fCommentManager;

	/**
	 * Constructor.
	 */
	public BlockListCellRenderer() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param blockNumbersVisible
	 *            tell, if the block numbers shall be displayed
	 */
	public BlockListCellRenderer(boolean blockNumbersVisible) {
		super();
		this.fBlockNumberVisible = blockNumbersVisible;
	}

	/**
	 * Constructor.
	 * 
	 * @param blockNumbersVisible
	 *            Whether or not the block numbers shall be displayed in front
	 *            the block name
	 * @param drawing
	 *            the current drawing to provide access to input names
	 */
	public BlockListCellRenderer(boolean blockNumbersVisible, LogoDrawing drawing) {
		this(blockNumbersVisible);
		// drawing must not be null. Both managers are read once, here.
		this.fInputNamesManager = drawing.getInputNamesManager();
		this.fCommentManager = drawing.getCommentManager();
	}

	/*
	 * @see
	 * javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing
	 * .JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
		// This one component is reused for every cell. Each branch of handleLableByValue must
		// therefore set both icon and text, or the previous cell's values stay visible.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		handleLableByValue(value, list);
		return this;
	}

	/**
	 * Unlike the overload without a list, this also sets the tooltip of the whole list.
	 */
	protected void handleLableByValue(Object value, JList list) {
		Block block = null;

		if (value instanceof Block)
			block = (Block) value;
		else if (value instanceof ParameterItem)
			block = ((ParameterItem) value).getParameter().getBlock();
		else if (value != null) {
			setIcon(null);
			setText(value.toString());
			return;
		} else {
			setIcon(null);
			setText(null);
			return;
		}

		setIcon(scaleIcon(Global.getIcon(block.getIconName())));
		// getValueText also sets the label text and tooltip. The label text is then replaced by
		// the returned value.
		setText(getValueText(block, value));
		list.setToolTipText(getValueText(block, value));
	}

	protected void handleLableByValue(Object value) {
		Block block = null;

		if (value instanceof Block)
			block = (Block) value;
		else if (value instanceof ParameterItem)
			block = ((ParameterItem) value).getParameter().getBlock();
		else if (value != null) {
			setIcon(null);
			setText(value.toString());
			return;
		} else {
			setIcon(null);
			setText(null);
			return;
		}

		setIcon(scaleIcon(Global.getIcon(block.getIconName())));
		setText(getValueText(block, value));
	}

	/**
	 * Gets the value text. Also sets the label text and the comment of the
	 * block as tooltip.
	 * 
	 * @param block
	 *            the block to describe
	 * @param value
	 *            the list value
	 * @return the block name, extended by identifier and input name if present
	 */
	protected String getValueText(Block block, Object value) {
		String text = block.getLocalizedName(this.fBlockNumberVisible);

		// Only UDF parameter items get their identifier appended.
		if (value instanceof UDFParameterItem) {
			text += " - " + ((ParameterItem) value).getIdentifier();
		}

		if (null != this.fInputNamesManager) {
			String inputName = fInputNamesManager.getInputName(block.getNumberString());
			// An empty input name means there is none to append; the manager's result is used
			// without a null check.
			if (inputName.length() > 0) {
				StringBuffer buffer = new StringBuffer(text);
				buffer.append(" - ");
				buffer.append(inputName);
				text = buffer.toString();
			}
		}

		/*
		 * For parameter items, append the parameter name.
		 */
		if (value instanceof ParameterItem) {
			text += " - " + ((ParameterItem) value).getLocalisedName();
			setText(text);
		} else {
			setText(text);
		}

		// A block without a comment parameter gets an empty tooltip, because one renderer instance
		// paints every cell.
		if (null != this.fCommentManager) {
			CommentParameter comment = fCommentManager.getCommentParameter(block);
			if (null != comment) {
				String commentText = comment.getText();
				if (null != commentText) {
					setToolTipText(commentText);
				}
				else {
					// A comment whose text is null clears the tooltip.
					setToolTipText("");
				}
			}
			else {
				setToolTipText("");
			}
		}
		// The returned text matches the label text set above, including any parameter name suffix.
		return text;
	}

	/**
	 * Scales an existing icon for tree renderer.
	 * 
	 * @param orgIcon
	 *            the original icon
	 * @return If the scale factor = 1 then the original icon object is
	 *         returned. Otherwise a new created and scaled icon object is
	 *         returned.
	 */
	protected Icon scaleIcon(ImageIcon orgIcon) {
		float scale = getScale();
		// A scale of exactly 1 returns the same icon instance. Enlarging uses SCALE_FAST and
		// shrinking uses SCALE_SMOOTH. Sizes are truncated, so a 16x16 icon becomes 24x24 at 1.5
		// and 11x11 at 0.7.
		if (scale == 1)
			return orgIcon;

		// else scale image:
		return new ImageIcon(orgIcon.getImage().getScaledInstance((int) (orgIcon.getIconWidth() * scale),
						(int) (orgIcon.getIconHeight() * scale), (scale > 1) ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
	}

	public boolean isBlockNumbersVisible() {
		return this.fBlockNumberVisible;
	}

	public void setBlockNumbersVisible(boolean fBlockNumbersVisible) {
		this.fBlockNumberVisible = fBlockNumbersVisible;
	}

	public float getScale() {
		return fScale;
	}

	public void setScale(float scale) {
		fScale = scale;
	}
}
