package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Node of the block-group tree. Elements are blocks or nested groups; nested groups point back
 * through fParentGroup.
 */
public class BlockGroup
{
	protected	BlockGroup			fParentGroup;
	protected	String				fIconName;
	protected	Icon				fIcon;
	protected	Boolean				fBlockGroupVisible = Boolean.TRUE;
	protected	String				fName;
	protected	List				fBlocks = new ArrayList();
	protected	String				fBlockNamePrefix;
	protected	Boolean				fBlocksAreRightTerminals;

	/**
	 * Erzeugt eine Gruppierung von Blöcken.
	 *
	 *@param name Name der Blockgruppe
	 */
	public BlockGroup(String name)
	{
		fName = name;
		// Default icon file, e.g. name "Basic" gives "BasicIcon.gif".
		fIconName = name + "Icon" + ".gif";
	}

	/**
	 * Erzeugt eine Gruppierung von Blöcken.
	 *
	 *@param name Name der Blockgruppe
	 *@param iconName Icon-Dateien-Name für diese Blockgruppe
	 */
	public BlockGroup(String name, String iconName)
	{
		this.fName = name;
		this.fIconName = iconName;
	}

	/**
	 * Diese Methode fügt den Blockgruppen-Baum ein Element hinzu, wenn dieses noch nicht
	 * im Baum vorhanden ist.
	 *
	 *@param anObject Das Objekt, das der Liste hinzugefügt werden soll
	 *@see Block
	 Beim Hinzufügen des Objekts wird der visuelle JTree nicht benachrichtigt.
	 */
	public void addElement(Object anObject)
	{
		List list = this.getBlocks();

		// Elements already present by equals are ignored, and the parent link is set only when the
		// element is actually added.
		if (!list.contains(anObject))
		{
			list.add(anObject);
			if (anObject instanceof BlockGroup)
			{
				((BlockGroup) anObject).setParentGroup(this);
			}
		}
	}

	/**
	 * Diese Methode entfernt ein Element aus dem Baum.
	 *
	 *@param anObject Das Objekt, das von der Liste gelöscht werden soll
	 *@see Block
	 Beim Entfernen des Objekts wird der visuelle JTree nicht benachrichtigt.
	 */
	public void removeBlock(Object anObject)
	{
		// The parent link is cleared only if the element was in this group.
		if (this.getBlocks().remove(anObject))
		{
			if (anObject instanceof BlockGroup)
			{
				((BlockGroup) anObject).setParentGroup(null);
			}
		}
	}

	/**
	 *
	 *@return Ein Icon zu diesem BlockGroup-Objekt
	 */
	public Icon getIcon()
	{
		if (this.fIcon == null)
		{
			// The icon is loaded once; a null result leaves the field null, so the lookup repeats
			// on the next call.
			this.fIcon = Global.getIcon(this.fIconName);
		}

		return this.fIcon;
	}

	/**
	 *
	 *@return Der Name der BlockGruppe
	 */
	public String getName()
	{
		return this.fName;
	}

	/**
	 *
	 *@return Eine Liste mit den Subblöcke in dieser Gruppe bzw. Subgruppe.
	 */
	public List getBlocks()
	{
		if(this.fBlocks == null)
		{
			this.fBlocks = new ArrayList(7);
		}

		return this.fBlocks;
	}

	/**
	 *
	 *@return ob Subblöcke dieser Gruppe bzw. Subgruppe als rechte
	 *Terminals angezeigt werden sollen.
	 */
	public Boolean getBlocksAreRightTerminals()
	{
		// Null means inherit: the value is taken from the nearest ancestor that has one set, and a
		// root without one returns null.
		if (this.fBlocksAreRightTerminals == null
		   && this.getParentGroup() != null)
		{
			return this.getParentGroup().getBlocksAreRightTerminals();
		}

		return this.fBlocksAreRightTerminals;
	}

	public void setBlocksAreRightTerminals(Boolean blocksAreRightTerminals)
	{
		this.fBlocksAreRightTerminals = blocksAreRightTerminals;
	}

	/**
	 * Gibt den Namens-Prefix für die Bennenung nach einer Auswahl von
	 * Subblöcken zurück.
	 *
	 *@return den Namens-Prefix für die Bennenung nach einer Auswahl von
	 * Subblöcken dieser Gruppe bzw. Subgruppe.
	 */
	public String getBlockNamePrefix()
	{
		// Same inheritance as getBlocksAreRightTerminals: null defers to the parent group.
		if (this.fBlockNamePrefix == null
		   && this.getParentGroup() != null)
		{
			return this.getParentGroup().getBlockNamePrefix();
		}

		return this.fBlockNamePrefix;
	}

	/**
	 * Setzt den Namens-Prefix für die Bennenung nach einer Auswahl von
	 * Subblöcken.
	 */
	public void setBlockNamePrefix(String blockNamePrefix)
	{
		this.fBlockNamePrefix = blockNamePrefix;
	}

	/**
	 * Gibt bei Subgruppen die Parent-Gruppe zurück.
	 *
	 *@return Parent-Gruppe von dieser Gruppe bzw. Subgruppe.
	 */
	public BlockGroup getParentGroup()
	{
		return this.fParentGroup;
	}

	public void setParentGroup(BlockGroup parentGroup)
	{
		this.fParentGroup = parentGroup;
	}

	/**
	 *
	 *@return den sprachabhängigen Namen der Blockgruppe
	 */
	public String getLocalizedName()
	{
		// Looks up the key "blockGroup.<name>", passing the raw name as the second argument.
		return Language.getString("blockGroup." + fName, fName);
	}

	/**
	 *
	 *@return ob diese BlockGroup sichtbar dargestellt werden soll
	 */
	public Boolean getBlockGroupVisible()
	{
		return this.fBlockGroupVisible;
	}

	public void setBlockGroupVisible(Boolean bgVisible)
	{
		this.fBlockGroupVisible = bgVisible;
	}

	public Object getElementAt(int index)
	{
		return this.fBlocks.get(index);
	}

	/**
	 *
	 *@return Anzahl der Blockgruppenelemente
	 */
	public int getElementCount()
	{
		return this.fBlocks.size();
	}

	public String toString()
	{
		return "BlockGroup: name=" + fName + "; elements=" + fBlocks;
	}
}
