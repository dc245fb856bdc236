package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;

import java.awt.Point;
import java.io.IOException;

/**
 * A special character as a display element.
 */
public class SpecialCharacterDisplayElement extends AbstractDefaultDisplayElement {
    /**
     * special display charaters code.
     */
    private int fCharCode;

    /**
     * Constructor
     *
     */
    public SpecialCharacterDisplayElement(){
    }

    /**
     * Constructor
     *
     * @param displayedText the text.
     * @param charCode the char code
     * @param width the width.
     * @param height the height.
     */
    public SpecialCharacterDisplayElement(String displayedText,int charCode,int width,int height){
        super(displayedText,width,height);
        fCharCode = charCode;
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
     * Set the code.
     *
     * @param i the char code
     */
    public void setCharCode(int i){
        fCharCode = i;
    }

    /**
     * Writer.
     *
     * @param dw
     */
    public void write(StorableOutput dw) {
        // Stored fields are width, height, editable flag and char code, in that order. The
        // displayed text is not written.
        dw.writeInt(this.fWidth);
        dw.writeInt(this.fHeight);
        dw.writeBoolean(this.fEditable);
        dw.writeInt(this.fCharCode);
    }

    /**
     * Reader.
     *
     * @param dr
     */
    public void read(StorableInput dr) throws IOException{
        // Must read in the same order as write().
        fWidth       = dr.readInt();
        fHeight = dr.readInt();
        fEditable    = dr.readBoolean();
        fCharCode = dr.readInt();
        // The displayed object is rebuilt from the special-character table using the stored code.
        fUserObject = MessageUtils.getSpecialCharactersTable().get(fCharCode);
    }

    /**
     * Accept method. For Visitor Pattern.
     *
     * @param visitor
     * @param point
     */
    public void accept(DisplayElementVisitor visitor, Point point) {
        visitor.visitSpecialCharacterDisplayElement(this, point);
    }
}
