package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Component;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * List cell renderer showing blocks with their icon, name, input name and comment.
 */
public class BlockListCellRenderer extends DefaultListCellRenderer
{
    /**
     * Whether or not the block number must be added to the
     * block names in the list box.
     */
    private boolean fBlockNumberVisible = false;

    /**
     * Scale of the icons.
     */
    protected float fScale = 1.0f;

    /**
     * Reference to the InputNamesManager if the Input Manes should also be
     * displayed in the list box.
     */
    private InputNamesManager fInputNamesManager;

    private CommentManager fCommentManager;

    public BlockListCellRenderer()
    {
        super();
    }

    public BlockListCellRenderer(boolean blockNumberVisible)
    {
        super();
        this.fBlockNumberVisible = blockNumberVisible;
    }

    /**
     * drawing must not be null. Only this constructor sets the input name and comment managers;
     * without them no input names or tooltips are added.
     */
    public BlockListCellRenderer(boolean blockNumbersVisible, LogoDrawing drawing)
    {
        this(blockNumbersVisible);
        this.fInputNamesManager = drawing.getInputNamesManager();
        this.fCommentManager = drawing.getCommentManager();
    }

    /**
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        Block block = null;
        
        // The super call sets the selection colors and focus border first. It also sets text from
        // value.toString(), or "" for null, and clears the icon unless the value is an Icon. The
        // code below overrides text and icon only for blocks.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Determine the block
        if (value instanceof Block)
        	block = (Block)value;
        else if (value instanceof ParameterItem)
   	   		block = ((ParameterItem)value).getParameter().getBlock();
        else if(value != null)
        {
	 		// User String
			setText(value.toString());
			return this;
	 	}
		else
			return this;

		// Scaling the image
        setIcon(this.scaleIcon(Global.getIcon(block.getIconName())));

        // Setting the text
        String text = block.getLocalizedName(this.fBlockNumberVisible);
         
        // If necessary e.g. in InputManager Dialog (with Input Numbers)
        if (fInputNamesManager != null) {
            // getInputName must not return null. The name is appended only when it is non-empty,
            // so "X" with input name "Y" becomes "X - Y".
            String inputName = this.fInputNamesManager.getInputName(block.getNumberString());
            
            if (inputName.length() > 0) {
                StringBuffer buffer = new StringBuffer(text);
                
                buffer.append(" - ").append(inputName);  //$NON-NLS-1$
                text = buffer.toString();
            }
        }
        
        this.setText(text);

        // Set tool tip text according to comment
        if (fCommentManager != null) {
            CommentParameter comment = fCommentManager.getCommentParameter(block);

            if (comment != null) {
                String tmpTxt = comment.getText();

                // An empty tooltip is set instead of leaving it unchanged, because one renderer
                // instance paints every cell.
                if (tmpTxt != null) {
                    setToolTipText(tmpTxt);
                } else
                    setToolTipText(""); //$NON-NLS-1$

            } else
                setToolTipText(""); //$NON-NLS-1$
        }
        return this;
    }

    /**
     * A scale of exactly 1 returns the original icon. Otherwise each size is multiplied and
     * truncated, so a 32-pixel icon becomes 24 at 0.75 and 48 at 1.5. SCALE_FAST is used when
     * enlarging and SCALE_SMOOTH when shrinking. A scale that truncates a size to 0 makes
     * getScaledInstance throw.
     */
    protected Icon scaleIcon(ImageIcon  orgIcon)
    {
        float   scale = this.getScale();
        
        if(scale == 1.0f)
            return orgIcon;
            
        return new ImageIcon(orgIcon.getImage().getScaledInstance((int)(orgIcon.getIconWidth() * scale),
                                                                  (int)(orgIcon.getIconHeight() * scale), 
                                                                  scale > 1.0f? Image.SCALE_FAST : Image.SCALE_SMOOTH));
    }

    /**
     * Returns true if the block numbers should be displayed in the listbox
     * @return true if the block numbers are visible
     */
    public boolean isBlockNumbersVisible()
    {
        return this.fBlockNumberVisible;
    }

    /**
     * Sets the boolean if the block numbers should be displayed.
     * @param fBlockNumbersVisible True if the block numbers should be displayed
     */
    public void setBlockNumbersVisible(boolean fBlockNumbersVisible)
    {
        this.fBlockNumberVisible = fBlockNumbersVisible;
    }

    /**
     * Returns the scale of the icons in this panel.
     * @return Returns the scale of the icons.
     */
    public float getScale()
    {
        return this.fScale;
    }

    /**
     * Sets the scale of the Icons in the panel.
     * @param scale The scale to set.
     */
    public void setScale(float scale)
    {
        // The scale is not range-checked here. It takes effect for cells painted after the change.
        this.fScale = scale;
    }
}
