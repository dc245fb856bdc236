package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;

import java.awt.Point;
import java.io.IOException;

/**
 * Declares its own size and editable fields. These are what its getters, setters and read/write
 * use.
 */
public class SpecialDrawableDisplayElement extends TextDisplayElement {
    /**
     * special display charaters code.
     */
    private int fCharCode;
    
    protected int fWidth;

    protected int fHeight;

    /**
     * flag for editable
     */
    protected boolean fEditable;

    /**
     * Constructor
     *
     */
    public SpecialDrawableDisplayElement(){
        
    }

    /**
     * Constructor
     *
     * @param displayedText the text.
     * @param charCode the char code
     * @param width the width.
     * @param height the height.
     */
    public SpecialDrawableDisplayElement(String displayedText,int charCode,int width,int height){
        fUserObject = displayedText;
        fWidth = width;
        fHeight = height;
        // New elements are always editable.
        fEditable =true;
        fCharCode = charCode;
        fUserObject = MessageUtils.getSpecialCharactersTable().get(fCharCode);
    }

    /**
     * Get the code.
     *
     * @return the char code
     */
    public int getCharCode(){
        return fCharCode;
    }

    /**
     * Reader.
     *
     * @param dr
     */
    public void read(StorableInput dr) throws IOException{
        // Same field order as write(): width, height, editable, code.
        fWidth       = dr.readInt();
        fHeight = dr.readInt();
        fEditable    = dr.readBoolean();
        fCharCode = dr.readInt();
        // The displayed object is re-resolved from the table by code instead of being stored.
        fUserObject = MessageUtils.getSpecialCharactersTable().get(fCharCode);
    }
    
    /**
     * Writer.
     *
     * @param dw
     */
    public void write(StorableOutput dw) {
        dw.writeInt(this.fWidth);
        dw.writeInt(this.fHeight);
        dw.writeBoolean(this.fEditable);
        dw.writeInt(this.fCharCode);
    }
    
    public int getHeight() {
        return fHeight;
    }

    public int getWidth() {
        return fWidth;
    }
    
    /**
     * @param height The height to set.
     */
    public void setHeight(int height) {
        this.fHeight = height;
    }

    /**
     * @param userObject The object to set.
     */
    public void setUserObject(Object userObject) {
        fUserObject = userObject;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        this.fWidth = width;
    }
    
    public String toString(){
        // A missing object is shown as "-".
        if(fUserObject != null) {
            return fUserObject.toString();
        } else {
            return "-";//$NON-NLS-1$
        }
    }
    
    public boolean isEditable() {
        return fEditable;
    }

    /**
     * @param editable The editable to set.
     */
    public void setEditable(boolean editable) {
        fEditable = editable;
    }


    public boolean isContentsEquals(Object value) {
        if (value == null) {
            return false;
        }
        if (!(value instanceof SpecialDrawableDisplayElement)) {
            return false;
        }
        // Elements count as equal when their displayed strings match. Size, editable flag and code
        // are not compared.
        return this.toString().equals(value.toString());
    }


    public String getContentsString() {
        return toString();
    }

    /**
     * Accept method. For Visitor Pattern.
     *
     * @param visitor
     * @param point
     */
    public void accept(DisplayElementVisitor visitor, Point point) {
        visitor.visitSpecialDrawableDisplayElement(this, point);
    }
}
