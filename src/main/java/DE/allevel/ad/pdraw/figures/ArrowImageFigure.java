/*
 * An image figure that also keeps the parameter-box state its arrow stands for. It stores that
 * flag after the image data, so a drawing that is read back gets the same state.
 * getIconPathByValue gives the image name for a state, which lets the code that builds the figure
 * choose the image and the flag together.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

/**
 * The arrow below a block figure that shows or hides its parameter box. Its image follows the
 * state: an up arrow while the box is shown, a down arrow while it is hidden. A click replaces the
 * figure by one of the other state (HideShowAction).
 */
public class ArrowImageFigure extends ImageFigure {

    private static final long serialVersionUID = 4107760343154716702L;

    /** true while the parameter box of the block is shown */
    private boolean fShow;

    /**
     * public Constructor for initializing the object after reading persistent data
     */
    public ArrowImageFigure() {
    }

    /**
     * @param image     The image to be drawn
     * @param imageName The image name to be used for persistent data
     * @param origin    Top left edge location of the image
     * @param show      true if the parameter box is shown
     */
    public ArrowImageFigure(Image image, String imageName, Point origin, boolean show) {
        super(image, imageName, origin);
        fShow = show;
    }

    public boolean isShow() {
        return fShow;
    }

    /**
     * @param show true for the state in which the parameter box is shown
     * @return the file name of the arrow image for that state, relative to the image path
     */
    public static String getIconPathByValue(boolean show) {
        return show ? "UpArrow.gif" : "DownArrow.gif";
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // Must match the order of write, image data first and then the flag, or stored drawings
        // would be misread.
        fShow = dr.readBoolean();
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        // The flag goes last, after everything the superclass writes.
        dw.writeBoolean(fShow);
    }
}
