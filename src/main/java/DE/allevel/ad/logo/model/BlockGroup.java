package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/*
 * Describes and holds the properties and content of a group that contains Blocks and/or other BlockGroups
 */
public class BlockGroup
{
	/**
	 * Set by addElement and cleared by removeBlock; the getters for block name prefix and
	 * right-terminal flag fall back to this parent when their own value is null.
	 */
	protected BlockGroup fParentGroup;
	// The icon name for the group
	protected String fIconName;
	// The icon for the group
	protected Icon fIcon;
	// The group's name
	protected String fName;
	// Is this BlockGroup visible ?
	protected Boolean fBlockGroupVisible = Boolean.TRUE;

	// contains other BlockGroup objects or/and Block objects contained in this block
	protected List fBlocks = new ArrayList(); 
	// The prefix that will be used for the names of the blocks of this group
	protected String fBlockNamePrefix;
	// Indicates if all the blocks of the group are right terminals of their parents
	protected Boolean fBlocksAreRightTerminals;
	
	/**
	 * Constructs a Group of Object (Block or BlockGroup) objects that has the
	 * given name. by default the name of the icon will be the name of the group + "Icon.gif"
	 * if you want to have another icon name for the BlockGroup, use the constructor that takes 2 parameters
	 * @param
	 *     name the groups's name
	 * @see #BlockGroup(String, String)
	 */
	public BlockGroup(String name) {
		super();
		fName = name;
		// The default icon name is derived from the group name, e.g. "Inputs" gives
		// "InputsIcon.gif".
		fIconName = fName + "Icon.gif";
	}
	public BlockGroup(String name, String iconName) {
		super();
		fName = name;
		fIconName = iconName;
	}
	
	/**
	 * Adds an element (Block or BlockGroup) to this group.
	 * Warning - no counter to keep the number of block is implemented. 
	 *
	 * @param
	 *      element the element (Block or BlockGroup) to add to the group
	 */
	public void addElement(Object element) {
		List blocksList = getBlocks();
		// Duplicates, as judged by equals, are silently ignored. Only BlockGroup children get a
		// back-link, and a group added to a second group has its parent overwritten by the later
		// one.
		if (!blocksList.contains(element)) {
			blocksList.add(element);
			if (element instanceof BlockGroup) {
				((BlockGroup)element).setParentGroup(this);
			}
		}
	}
	/**
	 * Removes an element from this group.
	 *
	 * @param
	 *      element the element to remove from the group
	 */
	public void removeBlock(Object element) {
		// The parent link is cleared only if the element was actually in this group.
		if (getBlocks().remove(element)) {
			// finally do update the parent of removed elements
			if (element instanceof BlockGroup) {
				((BlockGroup)element).setParentGroup(null);
			}
		}
	}
	/**
	 * Returns the icon reflecting this group.
	 *
	 * @return Icon
	 *      the icon for this group
	 */
	public Icon getIcon() {
		if (fIcon == null) {
			// Loaded once and cached. There is no setter for fIconName, so the cached icon stays
			// matched to its name.
			fIcon = ImageScaleUtil.getInstance().getScaleIcon(fIconName, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
		}
		return fIcon;
	}
	/**
	 * Returns the name of this group.
	 *
	 * @return String
	 *      the group's name
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * The name of the icon that will be linked to the BlockGroup
	 * @return the icon file name for this BlockGroup
	 */
	public String getIconName() {
		return fIconName;
	}
	
	/**
	 * Returns the blocks contained in this group.
	 *
	 * @return the blocks which are member of this group
	 */
	public List getBlocks() {
		// fBlocks is initialised at declaration, so this only recreates the list if it was set to
		// null. getElementAt and getElementCount read fBlocks without this guard.
		if (fBlocks == null) {
			fBlocks = new ArrayList(7);
		}
		return fBlocks;
	}
	/**
	 * Returns if all the blocks of the group are right terminals or not
	 *
	 * @return Boolean true if all the blocks are right terminals
	 *      or null if neither this group nor its parent groups specify it (default)
	 */
	public Boolean getBlocksAreRightTerminals() {
		// Walks up the parent chain until some group has a non-null value. It returns null if no
		// ancestor sets one, and setting null here restores the inherited value.
		if ((fBlocksAreRightTerminals == null) && (getParentGroup() != null)) {
			// Use the value of the parent group
			return getParentGroup().getBlocksAreRightTerminals();		
		}
		return fBlocksAreRightTerminals;
	}
	/**
	 * Specifies if all the blocks of the group are right terminals or not
	 *
	 * @param aBlocksAreRightTerminals null by default
	 */
	public void setBlocksAreRightTerminals(Boolean aBlocksAreRightTerminals) {
		fBlocksAreRightTerminals = aBlocksAreRightTerminals;
	}
	
	/**
	 * Return the prefix that will be used for the names of the blocks
	 *
	 * @return the prefix of this group or of its parent groups, null by default
	 */
	public String getBlockNamePrefix() {
		// Same lookup as the right-terminal flag: the nearest non-null prefix up the parent chain,
		// otherwise null.
		if ((fBlockNamePrefix == null) && (getParentGroup() != null)) {
			// Use the value of the parent group
			return getParentGroup().getBlockNamePrefix();		
		}
		return fBlockNamePrefix;
	}
	/**
	 * Specifies the prefix that will be used for the names of the blocks
	 *
	 * @param aBlockNamePrefix
	 */	
	public void setBlockNamePrefix(String aBlockNamePrefix) {
		fBlockNamePrefix = aBlockNamePrefix;
	}
	
	/**
	 * Return the parent group
	 *
	 */
	public BlockGroup getParentGroup() {
		return fParentGroup;
	}
	/**
	 * Specify the parent group
	 *
	 * @param aGroup The parent BlockGroup
	 */	
	public void setParentGroup(BlockGroup aGroup) {
		fParentGroup = aGroup;
	}
	/**
	 * Returns the localized name of this blockGroup.
	 *
	 * @return String
	 *      the group's localized (i18n) name
	 */
	public String getLocalizedName() {
		// The lookup key is "blockGroup." plus the raw name, e.g. "blockGroup.Inputs". fName is
		// passed as the second argument.
		return Language.getString("blockGroup." + fName, fName);
	}
	
	/**
	 * Return the visibility of this BlockGroup
	 * @return the visibility
	 */
	public Boolean getBlockGroupVisible() {
		return fBlockGroupVisible;
	}
	
	/**
	 * Set the visibility state of the BlockGroup.
	 * @param aVisible - true by default
	 */
	public void setBlockGroupVisible(Boolean aVisible) {
		fBlockGroupVisible = aVisible;
	}
	
	
	/**
	 * Return the element at position index.
	 */
	public Object getElementAt(int index) {
		// Index must be within 0 to getElementCount() - 1, or List.get throws.
		return fBlocks.get(index);
	}
	
	public int getElementCount() {
		return fBlocks.size();
	}
	
	public String toString() {
		return "BlockGroup: "+"name="+fName+"; elements="+fBlocks;
	}
}
