package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Point;
import java.io.IOException;

/**
 * The representation of a bar graph on a <code>LogoDisplay</code>.
 * 
 */
public class BarDisplayElement extends AbstractDisplayElement implements MessageResource {

    protected ParameterItem fParameterItem;

    protected boolean fEditable;

    /**
     * Stays -1 until an ID is supplied.
     */
    protected int fBarID = -1;

    protected int fDirection;

    protected int fLength;

    /**
     * The MIN_VALUE..MAX_VALUE range is not enforced by the setters, the constructors or read.
     */
    protected int fMax;

    protected int fMin;

    /** The vertical direction */
    public static final int DIRECTION_VER = 1;

    /** The horizontal direction */
    public static final int DIRECTION_HOR = 0;

    /** The minimum value */
    public final static int MIN_VALUE = -32768;

    /** The maximum value */
    public final static int MAX_VALUE = 32767;

    /**
	 * Get the direction for the bar graph.
	 * 
	 * @return the direction of the bar graph, which value is <code>DIRECTION_HOR</code> 
	 * or <code>DIRECTION_VER</code>.
	 */
    public int getDirection() {
        return fDirection;
    }

    /**
	 * Set the direction for the bar graph.
	 * 
	 * @param direction the direction of the bar graph, which can be <code>DIRECTION_HOR</code>
	 * or <code>DIRECTION_VER</code>.
	 */
    public void setDirection(int direction) {
        fDirection = direction;
    }

    /**
	 * Constructor for BarDisplayElement.
	 * 
	 * @param barID the id of the bar graph
	 * @param paramItem the <code>ParameterItem</code> that is displayed by the bar graph
	 */
    public BarDisplayElement(int barID, ParameterItem paramItem) {
        // Direction, length, max and min stay 0 here. A bar built this way is horizontal with zero
        // length.
        fParameterItem = paramItem;
        fBarID = barID;
        fEditable = true;
    }

    /**
	 * Constructor for BarDisplayElement.
	 * 
	 * @param barID the id of the bar graph
	 * @param paramItem the <code>ParameterItem</code> that is displayed by the bar graph
	 * @param direction the direction of the bar graph, which can be <code>DIRECTION_HOR</code>
	 * or <code>DIRECTION_VER</code>
	 * @param length the length of the bar (number of cells)
	 * @param max the max value of the bar.
	 * @param min the min value of the bar.
	 */
    public BarDisplayElement(int barID, ParameterItem paramItem, int direction, int length, int max, int min) {
        // Note the argument order: max comes before min.
        this(barID, paramItem);
        fDirection = direction;
        fLength = length;
        fMax = max;
        fMin = min;
    }

    /**
	 * Value of the bar graph 
	 * 
	 * @return the value of the bar graph
	 */
    public int getValue() {
        // Returns 0 for anything whose string form is not an integer, and also when the parameter
        // item or its value is null. TimeUnit values are not unwrapped here, unlike in the cell
        // renderer.
        try {
            return Integer.parseInt(fParameterItem.getValue().toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
	 * @return the height of the bar graph (cell number)
	 */
    public int getHeight() {
        // Footprint in cells: a horizontal bar is 1 row by length columns. A vertical bar is
        // length rows by 2 columns.
        if (fDirection == DIRECTION_HOR) {
            return 1;
        } else {
            return fLength;
        }
    }

    /*
	 * @see DisplayElement#getWidth()
	 */
    public int getWidth() {
        if (fDirection == DIRECTION_VER) {
            return 2;
        } else {
            return fLength;
        }
    }

    /*
	 * @see Object#toString()
	 */
    public String toString() {
        // For example "bar3". The ID is -1 before one is assigned.
        return "bar" + fBarID;
    }

    /*
	 * @see DisplayElement#getParameterItem()
	 */
    public ParameterItem getParameterItem() {
        return fParameterItem;
    }

    /*
	 * @see DisplayElement#setParameterItem(ParameterItem)
	 */
    public void setParameterItem(ParameterItem parameterItem) {
        fParameterItem = parameterItem;
    }

    /*
	 * @see DisplayElement#isEditable()
	 */
    public boolean isEditable() {
        return fEditable;
    }

    /*
	 * @see DisplayElement#setEditable(boolean)
	 */
    public void setEditable(boolean editable) {
        fEditable = editable;
    }

    /*
	 * @see DisplayElement#getID()
	 */
    public int getID() {
        return fBarID;
    }

    /**
	 * Set the length (cell number) for the bar graph.
	 * 
	 * @param length the length for the bar (cell number).
	 */
    public void setLength(int length) {
        fLength = length;
    }

    /**
	 * Get the length for the bar (cell number).
	 * 
	 * @return the length for the bar (cell number).
	 */
    public int getLength() {
        return fLength;
    }

    /**
	 * Set the maximum value of the bar.
	 * 
	 * @param max the maximum value of the bar.
	 */
    public void setMaxValue(int max) {
        fMax = max;
    }

    /**
	 * Get the maximum value of the bar.
	 * 
	 * @return the maximum value of the bar.
	 */
    public int getMaxValue() {
        return fMax;
    }

    /**
	 * Set the minimum value of the bar.
	 * 
	 * @param min the minimum value of the bar.
	 */
    public void setMinValue(int min) {
        fMin = min;
    }

    /**
	 * Get the minimum value of the bar.
	 * 
	 * @return the minimum value of the bar.
	 */
    public int getMinValue() {
        return fMin;
    }

    /*
	 * @see DisplayElement#read(StorableInput)
	 */
    public void read(StorableInput dr) throws IOException {
        // Fields must be read in exactly the order write emits them. Changing either method alone
        // breaks stored data.
        fParameterItem = (ParameterItem) dr.readStorable();
        fBarID = dr.readInt();
        fEditable = dr.readBoolean();
        fDirection = dr.readInt();
        fLength = dr.readInt();
        fMax = dr.readInt();
        fMin = dr.readInt();
    }

    /*
	 * @see DisplayElement#write(StorableOutput)
	 */
    public void write(StorableOutput dw) {
        dw.writeStorable(fParameterItem);
        dw.writeInt(fBarID);
        dw.writeBoolean(fEditable);
        dw.writeInt(fDirection);
        dw.writeInt(fLength);
        dw.writeInt(fMax);
        dw.writeInt(fMin);
    }

    /*
	 *@see DisplayElement#setID(int)
	 */
    public void setID(int barID) {
        fBarID = barID;
    }

    /*
	 * @see DisplayElement#isContentsEquals(Object)
	 */
    public boolean isContentsEquals(Object value) {
        // Compares content only. The ID and the editable flag are ignored.
        if (value == null) {
            return false;

        }
        // An exact class match is required, so instances of subclasses never count as equal.
        if (value.getClass() != BarDisplayElement.class) {
            return false;
        }
        // Without a parameter item the element is never equal to anything, not even an identical
        // element.
        if (this.fParameterItem == null) {
            return false;
        }
        BarDisplayElement item = (BarDisplayElement) value;
        if (fParameterItem.isContentsEquals(item.getParameterItem()) && item.getDirection() == getDirection() && item.getLength() == getLength()
                && item.getMaxValue() == getMaxValue() && item.getMinValue() == getMinValue()) {
            return true;
        }
        return false;
    }

    /*
	 * @see DisplayElement#getContentsString()
	 */
    public String getContentsString() {
        StringBuffer ret = new StringBuffer();
        // Bar: 1-AQ 2;Max=10000;Min=1000;Dir=Hor;Len=4
        ret.append("Bar: ");
        // Requires a parameter item, since getParameterItem returns the field as is.
        ret.append(getParameterItem().getParameter().getBlock().getNumberString());
        ret.append("-");
        ret.append(getParameterItem().getIdentifier());
        ret.append(";Max=").append(getMaxValue());
        ret.append(";Min=").append(getMinValue());
        // Any direction other than DIRECTION_HOR is written as "Ver".
        ret.append(";Dir=").append((getDirection() == BarDisplayElement.DIRECTION_HOR ? "Hor" : "Ver"));
        ret.append(";Len=").append(getLength());

        return ret.toString();
    }

    /*
	 * @see DisplayElement#accept(DisplayElementVisitor, Point)
	 */
    public void accept(DisplayElementVisitor visitor, Point origin) {
        // Double dispatch: the visitor receives this element together with its position on the
        // display.
        visitor.visitBarDisplayElement(this, origin);
    }

    /*
	 * @see DisplayElement#isShownOnTop()
	 */
    public boolean isShownOnTop() {
        // Bars are always drawn over the other display elements.
        return true;
    }

    /*
	 * @see DisplayElement#acceptEditor(EditorVisitor)
	 */
    public void acceptEditor(EditorVisitor visitor) {
        visitor.visitBarDisplayElement(this);
    }
}
