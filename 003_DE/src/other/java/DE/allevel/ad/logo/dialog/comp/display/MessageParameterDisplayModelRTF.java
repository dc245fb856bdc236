/*
 * Models an RTF message text as a grid of display elements, 24 or 32 columns by 4 rows, and limits
 * how many elements of each kind it may hold. The constructor builds an inner handle that sizes
 * the grid and fills it from the message lines of the selected char set, then clears the cells
 * covered by vertical bars. Before each put, canPut compares the count of same-kind elements with
 * an integer hardware property named after that kind. On failure it records an error key in
 * errExceedMaxCountString, which getErrorInsertString later maps to a dialog text key.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

public class MessageParameterDisplayModelRTF extends RectangleElementsDisplayModel implements MessageDisplayModel {
    /**
     * Index into the parameter's RTF message array; it selects both the message lines to load and
     * the char set reported by getCharSet.
     */
    protected int fCharSetID;

    protected MessageDisplayModelHandleRTF fMessageHandle;

    protected MessageParameter fMessageParameter;

    private static final String UNKNOWN_ELEMENT = "UnknownDisplayElementType";

    // if !=null store value of key of maximal COUNT error
    // format :
    // errExceedMaxCountString=ExccedMaxCountError.<element type>
    //
    private transient String errExceedMaxCountString;

    public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID) {
        super(new Dimension(0, 0));
        fMessageParameter = messageParameter;
        fCharSetID = charSetID;
        // The handle must be built after fCharSetID is assigned, because its setMessageParameter
        // reads fCharSetID back through the model; the grid given to super is 0x0 until the handle
        // sets the real dimension.
        fMessageHandle = new MessageDisplayModelHandleRTF(this);
        fMessageHandle.setMessageParameter(messageParameter);
    }

    /**
     * The third argument is ignored; this behaves exactly like the two-argument constructor.
     */
    public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, int nullObject) {
        this(messageParameter, charSetID);
    }

    /**
     * Copies only the array; the element objects are shared with this model, so changing an
     * element changes it in both.
     */
    public DisplayElement[][] getDisplayElementsClone() {
        DisplayElement[][] ret = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
        for (int i = 0; i < fDisplayDimension.width; i++) {
            for (int j = 0; j < fDisplayDimension.height; j++)
                ret[i][j] = fDisplayElements[i][j];
        }
        return ret;
    }

    @Override
    protected boolean canPut(DisplayElement displayElement, Point destination) {
        // The count check runs before the base placement check; when it fails, the error key it
        // set stays readable through getErrorInsertString.
        if (!checkElementRestriction(displayElement))
            return false; // check count item restriction
        return super.canPut(displayElement, destination);
    }

    /** Check if model with the new element could not exceed the parameter COUNT
     * */
    public boolean checkElementRestriction(DisplayElement displayElement) {
        // Cleared first so a key from an earlier failed check never outlives a later passing one.
        this.errExceedMaxCountString = null;
        // only check for real DisplayElement insert
        if (fMessageParameter != null && displayElement != null && !(displayElement instanceof DefaultDisplayElement)
                && getParameterItemCount(displayElement) >= getMaxItemCount(displayElement)) {
            // Example key: "ExccedMaxCountError.RTFMaxBarGraphItem".
            errExceedMaxCountString = "ExccedMaxCountError." + getDisplayElementTypeString(displayElement);
            return false;
        }
        return true;
    }

    /** Returns the Count of same <code>BlockParameter</code> which in Display
     * are nearby or equal to <code>newDisplayElemtn</code>
     * 
     * @param newDisplayElement */
    private int getParameterItemCount(DisplayElement newDisplayElement) {
        // Scans every cell of the whole grid, not only neighbours. An empty cell maps to the
        // unknown type, so empty cells count only toward unknown-type elements, which are refused
        // anyway.
        int ret = 0;
        DisplayElement disp = null;
        for (int y = 0; y < fDisplayDimension.height; y++)
            for (int x = 0; x < fDisplayDimension.width; x++) {
                disp = fDisplayElements[x][y];
                if (getDisplayElementTypeString(disp).equals(getDisplayElementTypeString(newDisplayElement)))
                    ret++;
            }
        return ret;
    }

    /** Returns the Maxcount of type <code>displayElement</code> allowed for the
     * Hardware of <code>fMessageParameter</code>
     * 
     * @param displayElement <code>DisplayElemet</code> which
     *            maxcount will be a mesure.
     * @return int Maximal allowed count <code>displayElement</code> */
    public int getMaxItemCount(DisplayElement displayElement) {
        int ret = 0;
        // Requires the parameter to have a block; checkElementRestriction only calls this after
        // checking that fMessageParameter is not null.
        Hardware hardware = fMessageParameter.getBlock().getHardware();
        if (hardware != null) {
            String elementType = getDisplayElementTypeString(displayElement);
            if (elementType.equals(UNKNOWN_ELEMENT))
                ret = 0;
            else
                ret = hardware.getIntProperty(elementType);
        }
        return ret;
    }

    /**
     * ParameterItem is tested first and split in two: an item whose parameter is not a
     * MessageParameter counts as a message parameter item, any other counts as a date-time item.
     */
    private String getDisplayElementTypeString(DisplayElement displayElement) {
        String ret = null;
        if (displayElement instanceof ParameterItem) {
            if (isBlockParameter(displayElement))
                ret = "RTFMaxMessageParameterItem";
            else
                ret = "RTFMaxDataTimeItem";
        }
        else if (displayElement instanceof BarDisplayElement)
            ret = "RTFMaxBarGraphItem";
        else if (displayElement instanceof AIDisplayElement)
            ret = "RTFMaxAIFilterItem";
        else if (displayElement instanceof IONameDisplayElement)
            ret = "RTFMaxIOStatusItem";
        else if (displayElement instanceof ScaleTimeDisplayElement)
            ret = "RTFMaxTimeScale";
        else
            ret = UNKNOWN_ELEMENT;
        return ret;
    }

    private boolean isBlockParameter(DisplayElement element) {
        return (element instanceof ParameterItem && !(((ParameterItem)element).getParameter() instanceof MessageParameter));
    }

    public String getErrorInsertString() {
        if (errExceedMaxCountString != null) {
            // Keeps the text from the dot onward, for example ".RTFMaxAIFilterItem", which the
            // endsWith tests below match. "RTFMaxTimeScale" matches none of them and gets the
            // fallback text.
            String elementType = errExceedMaxCountString.substring(errExceedMaxCountString.indexOf('.'));
            if (elementType.endsWith("RTFMaxMessageParameterItem"))
                return "dialog.parameter.message.countInTextErrParam";
            else if (elementType.endsWith("RTFMaxDataTimeItem"))
                return "dialog.parameter.message.countInTextErrDateTime";
            else if (elementType.endsWith("RTFMaxBarGraphItem"))
                return "dialog.parameter.message.countInTextErrBar";
            else if (elementType.endsWith("RTFMaxAIFilterItem"))
                return "dialog.parameter.message.countInTextErrAI";
            else if (elementType.endsWith("RTFMaxIOStatusItem"))
                return "dialog.parameter.message.countInTextErrIO";
            else
                return "Unkown reason";
        }
        // Null means the most recent restriction check passed.
        return null;
    }

    public MessageParameter getMessageParameter() {
        return fMessageParameter;
    }

    /**
     * Visits every cell and hands each bar whose direction is 1 to verifyVerticalBar with its
     * position.
     */
    private void verifyVerticalBars() {
        DisplayElement displayElement = null;
        for (int y = 0; y < fDisplayDimension.height; y++)
            for (int x = 0; x < fDisplayDimension.width; x++) {
                displayElement = fDisplayElements[x][y];
                if (displayElement instanceof BarDisplayElement) {
                    // direction 1: vertical bar
                    if (((BarDisplayElement)displayElement).getDirection() == 1)
                        verifyVerticalBar(x, y, (BarDisplayElement)displayElement);
                }
            }
    }

    /**
     * Clears two columns, xPos and xPos+1, in rows yPos+1 to yPos+length-1, keeping the bar's own
     * cell. A bar of length 3 at (5,0) clears (5,1), (5,2), (6,1) and (6,2).
     */
    private void verifyVerticalBar(int xPos, int yPos, BarDisplayElement bar) {
        for (int x = 0; x < 2; x++)
            for (int y = 1; y < bar.getLength(); y++) {
                if (this.fDisplayElements[xPos + x][yPos + y] != null)
                    fDisplayElements[xPos + x][yPos + y] = null;
            }
    }

    /** Returns the fCharSetID */
    public int getCharSetID() {
        return fCharSetID;
    }

    /** Returns the char set code of the message line */
    @Override
    public int getCharSet() {
        // When an RTF message exists for this char set, the char set of its first line wins;
        // otherwise the wiring diagram's global selection for this ID is used.
        if (fMessageParameter.getMessageRTFs()[fCharSetID] != null)
            return fMessageParameter.getMessageRTFs()[fCharSetID].getMessageLineRTF()[0].getCharacterSet();
        return fMessageParameter.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(fCharSetID);
    }

    /** Copies all the elements in <code>displayElements</code> into
     * <code>fDisplayElements</code>.
     * 
     * @param displayElements <code>DisplayElement[][] </code> which must
     *            match the dimension of fDisplayElements! */
    public void setDisplayElemets(DisplayElement[][] displayElements) {
        // Copies references cell by cell; the source must be at least as wide and tall as the
        // current grid.
        for (int i = 0; i < fDisplayDimension.width; i++)
            for (int j = 0; j < fDisplayDimension.height; j++)
                fDisplayElements[i][j] = displayElements[i][j];
    }

    public void addAsParameterSetListener(MessageParameter msgParam) {
        fMessageHandle.addAsParameterSetListener(msgParam);
    }

    public void removeAsParameterSetListener(MessageParameter msgParam) {
        fMessageHandle.removeAsParameterSetListener(msgParam);
    }
    
    public Hashtable getSpecialCharactersTable() {
        return fMessageHandle.getSpecialCharactersTable();
    }

    /** Construct text from parts (string parts, parameter items, datatime
     * items) by placing the display elements of the message lines at their
     * positions in the model. */
    public static class MessageDisplayModelHandleRTF extends MessageDisplayModelHandle {

        public MessageDisplayModelHandleRTF(AbstractDisplayModel model) {
            super(model);
        }

        /**
         * Returns null when the wrapped model is of another type.
         */
        private MessageParameterDisplayModelRTF getDisplayModelRTF() {
            if (fDisplayModel instanceof MessageParameterDisplayModelRTF)
                return ((MessageParameterDisplayModelRTF)fDisplayModel);
            return null;
        }

        @Override
        public void setMessageParameter(MessageParameter messageParameter) {
            // The dimension is set before filling, so the width read in the loop below is already
            // the new one.
            setDisplayDimension(messageParameter);
            if (messageParameter.getMessageRTF(getDisplayModelRTF().fCharSetID) != null) {
                MessageLineRTF[] messageLines = messageParameter.getMessageRTF(getDisplayModelRTF().fCharSetID)
                        .getMessageLineRTF();
                DisplayElement displayElement = null;
                for (int y = 0; y < messageLines.length; y++) {
                    int x = 0;
                    // After placing an element, x jumps by its width so the cells it spans are not
                    // read again. An element of width 3 at x=2 makes the next read at x=5; an
                    // empty cell advances by one.
                    while (x < getDisplayModelRTF().fDisplayDimension.width) {
                        displayElement = messageLines[y].getDisplayElement(x);
                        getDisplayModelRTF().setElementAt(displayElement, new Point(x, y));
                        if (displayElement != null) {
                            x += displayElement.getWidth();
                        }
                        else
                            x++;
                    }
                }
                // Runs only after every line is placed, so the cells below vertical bars are
                // cleared last.
                getDisplayModelRTF().verifyVerticalBars();
            }
        }

        private void setDisplayDimension(MessageParameter messageParameter) {
            int columns=0;
            // Bi-width char sets get 32 columns, others 24; the height is always 4 rows.
            if (((MessageParameterDisplayModelRTF)fDisplayModel).isBiWidthCharacterset())
                columns = 32;
            else
                columns = 24;
            fDisplayModel.setDisplayDimension(new Dimension(columns,4));
        }
    }

}
