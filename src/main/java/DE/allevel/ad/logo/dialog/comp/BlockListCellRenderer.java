/*
 * Renders list entries that stand for logic blocks. A Block or a ParameterItem gets its block's
 * scaled icon and a composed text, while any other value shows its toString and no icon. The text
 * combines the block's localised name, an identifier for UDF parameter items, the input name from
 * the drawing's InputNamesManager and the parameter's localised name. When the renderer is built
 * with a drawing, the block's comment becomes the tooltip. Block-number visibility and a zoom
 * factor are settable properties.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Component;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * BlockListCellRenderer: used to put blockname and icon into a list
 */

public class BlockListCellRenderer extends DefaultListCellRenderer{

	/**
	 * Passed to Block.getLocalizedName; it stays false unless set through a constructor or the
	 * setter.
	 */
	private boolean       fBlockNumberVisible;
	
	// Zoom Factor
	protected float       fScale = 1;
	
	// InputNames
	private InputNamesManager fInputNamesManager;

    /**
     * Both managers stay null unless the drawing constructor is used, which turns off input names
     * and comment tooltips.
     */
    private CommentManager    fCommentManager;
	
	public BlockListCellRenderer(){
		
	}
	
	public BlockListCellRenderer(boolean blockNumberVisible){
		this.fBlockNumberVisible = blockNumberVisible;
	}
	
	/**
	 * The drawing must not be null; both managers are read from it once, here.
	 */
	public BlockListCellRenderer(boolean blockNumbersVisible, LogoDrawing drawing){
		this(blockNumbersVisible);
		this.fInputNamesManager = drawing.getInputNamesManager();
		this.fCommentManager = drawing.getCommentManager();
	}
	
	


	@Override
	public Component getListCellRendererComponent(JList list, Object value,int index, 
			                                      boolean isSelected, boolean cellHasFocus) {
		
		
		// The super call sets selection colours and the border; the text and icon it sets are then
		// replaced, and the same component is returned for every cell.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		this.handleLableByValue(value,list);		
		return this;
	}
	
	/**
	 * This variant also copies the cell text into the list's own tooltip.
	 */
	protected void handleLableByValue(Object value, JList list)
	{
		Block block = null;
		if (value instanceof Block){
			block = (Block)value;
		}else if (value instanceof ParameterItem){
			block = ((ParameterItem)value).getParameter().getBlock();;
		}else {
			if (value != null){
				// The icon is cleared because this one component is reused for every row, and an
				// earlier block's icon would otherwise remain.
				this.setIcon(null);
				this.setText(value.toString());
			}else{
				this.setIcon(null);
				this.setText(null);
			}
			return;
		}
		
		this.setIcon(ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
		this.setText(getValueText(block,value));
		list.setToolTipText(getValueText(block,value));
	}

	/**
	 * Works like the variant above but leaves the list's tooltip unchanged.
	 */
	protected void handleLableByValue(Object value)
	{
		Block block = null;
		if (value instanceof Block)
		{
			block = (Block)value;
		}
		else if (value instanceof ParameterItem)
		{
			block = ((ParameterItem)value).getParameter().getBlock();;
		}
		else 
		{
			if (value != null)
			{
				this.setIcon(null);
				this.setText(value.toString());
			}
			else
			{
				this.setIcon(null);
				this.setText(null);			
			}
			return;
		}
		
		this.setIcon(ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST));
		this.setText(getValueText(block,value));
	}	
	
	/**
	 * Besides returning the text, this sets the label text and, with a comment manager, the
	 * tooltip to the block's comment, empty when it has none. The returned text includes the
	 * parameter's localised name.
	 */
	protected String getValueText(Block block , Object value)
	{
		// The parts are joined with " - " in a fixed order: name, UDF identifier, input name,
		// parameter name. For example, a ParameterItem whose block is named "A", with input name
		// "Lamp" and parameter name "T", gives "A - Lamp - T".
		String text = block.getLocalizedName(this.fBlockNumberVisible);
		if(value instanceof UDFParameterItem)
		{
			text += " - " + ((ParameterItem)value).getIdentifier(); 
		}
		
		if(this.fInputNamesManager != null)
		{
			String inputName = this.fInputNamesManager.getInputName(block.getNumberString());
			// getInputName must not return null; an empty input name is skipped, so no stray " - "
			// appears.
			if(inputName.length() > 0 )
			{
				StringBuffer buffer = new StringBuffer(text);
				buffer.append(" - ").append(inputName);
				text = buffer.toString();
			}
		}
		
		if (value instanceof ParameterItem){
			text += " - " + ((ParameterItem)value).getLocalisedName();
		}
		this.setText(text);
		
		//add comment function for blocks in list
		if (fCommentManager != null){
		  CommentParameter comment  = fCommentManager.getCommentParameter(block);
		  if(comment != null){
			String commentText = comment.getText();
			if (commentText != null){
			  this.setToolTipText(commentText);
			}else{
			  this.setToolTipText("");
			}
		  }else{
			this.setToolTipText("");
		  }
		}	
		
		return text;
	}
	
	
	protected Icon scaleIcon(ImageIcon orgIcon) {
		
		// Returns the original icon when the scale is exactly 1; otherwise width and height are
		// multiplied and truncated, e.g. a 16x16 icon becomes 11x11 at 0.7 and 24x24 at 1.5.
		final float scale = this.getScale();
		
		if(scale == 1f) {
			return orgIcon;
		}
		
		// Enlarging uses SCALE_FAST and shrinking uses SCALE_SMOOTH.
		return new ImageIcon(
				orgIcon.getImage()
					.getScaledInstance(
							(int)(orgIcon.getIconWidth() * scale),
							(int)(orgIcon.getIconHeight() * scale),
							scale > 1F ? Image.SCALE_FAST : Image.SCALE_SMOOTH)
				);
	}


	public boolean isBlockNumbersVisible() {
		return fBlockNumberVisible;
	}


	public void setBlockNumbersVisible(boolean fBlockNumbersVisible) {
		this.fBlockNumberVisible = fBlockNumbersVisible;
	}


	public float getScale() {
		return fScale;
	}


	/**
	 * Only scaleIcon reads this value; the label icons in handleLableByValue come from
	 * ImageScaleUtil instead.
	 */
	public void setScale(float scale) {
		this.fScale = scale;
	}
	
	
	
}
