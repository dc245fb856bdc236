package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Element in EthernetDeviceGroup Tree
 */
public class EthernetDeviceGroup
{
    /** List of Ethernet device classes */
    protected List fEthernetDeviceClzList;

    /**
     * Set by addElement when this group is added to another group. It stays null for the root.
     */
    protected EthernetDeviceGroup fParentGroup;

    /** The display name of this tree element */
    protected String fName;

    /** element visible in menu if true */
    protected boolean fVisible;

    /**
     * The constructor.
     */
    public EthernetDeviceGroup(String name)
    {
        // Raw list that holds both device Class objects and nested groups.
        fEthernetDeviceClzList = new ArrayList();
        fVisible = true;
        fName = name;
    }

    /**
     * Returns the localized name of this element.
     */
    public String getLocalizedName()
    {
        // The key is the name with a prefix, e.g. "Logo" becomes "ethernetDeviceGroup.Logo". The
        // raw name is passed as the second argument.
        return Language.getString("ethernetDeviceGroup." + fName, fName);
    }

    /**
     * Returns the non localized name of this element.
     */
    public String getName()
    {
        return fName;
    }

    /**
     * Adds an element to the list of device classes or subgroups.
     */
    public void addElement(Object element)
    {
        List deviceList = getEthernetDeviceList();

        // Duplicates (by equals) are ignored, so re-adding a group leaves its parent unchanged.
        if (!deviceList.contains(element))
        {
            deviceList.add(element);
            if (element instanceof EthernetDeviceGroup)
            {
                ((EthernetDeviceGroup)element).setParentGroup(this);
            }
        }
    }

    /**
     * Returns the list of device classes or subgroups.
     */
    public List getEthernetDeviceList()
    {
        // Returns the live list. Adding to it directly skips setting the parent.
        return fEthernetDeviceClzList;
    }

    /**
     * Returns the parent
     */
    public EthernetDeviceGroup getParentGroup()
    {
        return fParentGroup;
    }

    /**
     * Sets the parent of the the group.
     */
    public void setParentGroup(EthernetDeviceGroup parentGroup)
    {
        this.fParentGroup = parentGroup;
    }

    /**
     * Indicates whether this element is visible.
     */
    public boolean isVisible()
    {
        return fVisible;
    }

    /**
     * Sets the visibility of this element.
     */
    public void setVisible(boolean visible)
    {
        fVisible = visible;
    }

    /**
     * Returns the number of elements.
     */
    public int getElementCount()
    {
        if (fEthernetDeviceClzList == null)
        {
            return 0;
        }
        return fEthernetDeviceClzList.size();
    }
}
