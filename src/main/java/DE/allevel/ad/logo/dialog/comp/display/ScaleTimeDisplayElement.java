package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Point;
import java.io.IOException;

/**
 * Shows a parameter item with its time base. It is always 11 columns by 1 row and never editable.
 */
public class ScaleTimeDisplayElement extends AbstractDisplayElement implements
        MessageResource {
    /**
     * ParameterItem.
     */
    protected ParameterItem fParameterItem;

    /**
     * Time Base.
     */
    protected int fTimeBase;

    /**
     * Gets the time base.
     * 
     * @return timebase
     */
    public int getTimeBase() {
        return fTimeBase;
    }

    /**
     * Gets String for Timebase.
     * 
     * @return timeString
     */
    public String getTimeBaseString() {
        // Time base codes 0 to 3 map to unit labels, and any other value gives "?". For example, 2
        // gives "m" and 7 gives "?".
        if (fTimeBase == 0) {
            return "10ms"; //$NON-NLS-1$
        } else if (fTimeBase == 1) {
            return "s"; //$NON-NLS-1$
        } else if (fTimeBase == 2) {
            return "m"; //$NON-NLS-1$
        } else if (fTimeBase == 3) {
            return "h"; //$NON-NLS-1$
        } else
            return "?"; //$NON-NLS-1$
    }

    /**
     * Sets the timebase.
     * 
     * @param timebase
     */
    public void setTimeBase(int timebase) {
        fTimeBase = timebase;
    }

    /**
     * Gets ParamerItem.
     * 
     * @return fParameterItem
     */
    public ParameterItem getParameterItem() {
        return fParameterItem;
    }

    /**
     * Sets ParameterItem.
     * 
     * @param item
     *            The fParameterItem to set.
     */
    public void setParameterItem(ParameterItem item) {
        fParameterItem = item;
    }

    /**
     * Gets the contents String for ScaleTimeDisplayElement.
     * 
     * @return ret The contentsString for ScaleTimeDisplayElement.
     */
    public String getContentsString() {
        // Result is "ScaleTime: " plus the item's contents, ";" and the unit label, e.g. "...;s"
        // for time base 1. Needs a non-null parameter item.
        StringBuffer ret = new StringBuffer("ScaleTime: ");//$NON-NLS-1$
        ret.append(this.fParameterItem.getContentsString()).append(";")
                .append(getTimeBaseString()); //$NON-NLS-1$
        return ret.toString();
    }

    /**
     * Gets the height of ScaleTimeDisplayElement.
     * 
     * @return 1
     */
    public int getHeight() {
        return 1;
    }

    /**
     * Gets the width of ScaleTimeDisplayElement.
     * 
     * @return 11
     */
    public int getWidth() {
        return 11;
    }

    /**
     * Check whether the ScaleTimeDisplayElement is equals with another
     * ScaleTimeDisplayElement.
     * 
     * @param value
     *            The Object to be compared.
     * @return true : if the ScaleTimeDisplayElement is equals. false : if not.
     */
    public boolean isContentsEquals(Object value) {
        if (!(value instanceof ScaleTimeDisplayElement))
            return false;

        ScaleTimeDisplayElement scTime = (ScaleTimeDisplayElement) value;
        // Parameter classes are compared by reference. The block number string, identifier and
        // time base must also match. Both items, their parameters and blocks must be non-null.
        return fParameterItem.getParameterClass() == scTime.getParameterItem()
                .getParameterClass()
                && fParameterItem.getParameter().getBlock()
                        .getNumberString().equals(
                                scTime.getParameterItem().getParameter()
                                        .getBlock().getNumberString())
                && fParameterItem.getIdentifier().equals(
                        scTime.getParameterItem().getIdentifier())
                && fTimeBase == scTime.getTimeBase();
    }

    /**
     * ScaleTimeDisplayElement is not editable.
     * 
     * @return false.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * Read the ScaleTimeDisplayElement from StorableInput.
     * 
     * @param dr
     *            The StorableInput for reading.
     */
    public void read(StorableInput dr) throws IOException {
        // Read order must mirror write(): the parameter item first, then the time base int.
        fParameterItem = (ParameterItem) dr.readStorable();
        fTimeBase = dr.readInt();
    }

    /**
     * Write the ScaleTimeDisplayElement into StorableOutput.
     * 
     * @param dw
     *            The StorableOutput for writing.
     */
    public void write(StorableOutput dw) {
        dw.writeStorable(fParameterItem);
        dw.writeInt(fTimeBase);
    }

    /**
     * Always 0 for this element type.
     */
    public int getID() {
        return 0;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MessageResource#accept(DE.allevel.ad.logo.dialog.comp.display.DisplayElementVisitor,
     *      java.awt.Point)
     */
    public void accept(DisplayElementVisitor visitor, Point point) {
        visitor.visitScaleTimeDisplayElement(this, point);
    }
    
    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MessageResource#acceptEditor(DE.allevel.ad.logo.dialog.comp.display.EditorVisitor)
     */
    public void acceptEditor(EditorVisitor visitor) {
        visitor.visitScaleTimeDisplayElement(this);
    }
}
