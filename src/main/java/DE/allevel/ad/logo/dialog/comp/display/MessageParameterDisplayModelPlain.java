/*
 * Lays out a MessageParameter's message as a grid of display cells, as wide as the hardware's
 * displayWidth property and four lines high. Each cell holds a single text character, a
 * special-character element or a parameter item's display element. The inner handle fills the grid
 * when the model is built, and each placement goes through setElementAt and canPut. Those methods
 * enforce the layout rules. If the hardware does not support mixing text and parameters, a line
 * that holds a parameter item accepts nothing more, and placing a parameter item clears its line
 * and moves it to column 0. Even with mixing allowed, a line accepts at most one parameter item.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemTableLogo3;
import DE.allevel.ad.logo.util.MessageLine;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

/**
 * Display model for the message lines of a MessageParameter.
 * The MessageParameter is kept in the model's handle.
 */

public class MessageParameterDisplayModelPlain 
    extends RectangleElementsDisplayModel 
    implements MessageDisplayModel
{
    /**
     * Read from the hardware feature "mixedMessageTextAndParameter"; it decides whether text and a
     * parameter item may share a line.
     */
    protected boolean fTextParameterMixAllowed;

    protected MessageDisplayModelHandlePlain fMessageHandle;

    /**
     * Constructor
     */
    public MessageParameterDisplayModelPlain(MessageParameter aMessageParameter)
    {
        // The zero size is temporary; the handle sets the real dimension in setMessageParameter.
        super(new Dimension(0, 0));
        
        Hardware hardware = aMessageParameter.getBlock().getWiringDiagram().getHardware();
        // This flag has to be set before the handle is created, because loading the message places
        // elements through setElementAt, which reads it.
        fTextParameterMixAllowed = hardware.supports("mixedMessageTextAndParameter");
        
        fMessageHandle = new MessageDisplayModelHandlePlain(this);
        fMessageHandle.setMessageParameter(aMessageParameter);
    }
    
    public boolean setElementAt(DisplayElement aElement, Point aPoint)
    {
        if (canPut(aElement, aPoint))
        {
            if (aElement instanceof ParameterItem)
            {
                if (fTextParameterMixAllowed == false)
                {
                    // clear the whole line
                    aPoint.x = 0;
        
                    // The loop starts at column 1 because column 0 is where the element itself is
                    // placed.
                    for (int i = 1; i < fDisplayDimension.width; i++)
                        fDisplayElements[i][aPoint.y] = null;
                }
            }
            
            return super.setElementAt(aElement, aPoint);
        }
        
        return false;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MessageDisplayModel#getMessageParameter()
     */
    public MessageParameter getMessageParameter()
    {
        return fMessageHandle.getMessageParameter();
    }

    /**
     * @see AbstractDisplayModel#canPut(DisplayElement, Point)
     */
    protected boolean canPut(DisplayElement aElement, Point aPoint)
    {
        if (super.canPut(aElement, aPoint) == false)
            return false;

        boolean lineContainsParameterItem;

        // The line's current contents are checked before the new element is placed.
        lineContainsParameterItem = isLineContainsParameterItem(aPoint.y);

        // Without mixing, a line that already holds a parameter item accepts nothing else, text
        // included.
        if (fTextParameterMixAllowed == false)
        {
            if (lineContainsParameterItem == true)
                return false;
        }

        // Even with mixing allowed, a second parameter item is refused on the same line.
        if (lineContainsParameterItem == true)
        {
            if (aElement instanceof ParameterItem)
                return false;
        }

        return true;
    }

    /**
     * Tells whether the specified line contains a parameter item.
     *  
     */
    private boolean isLineContainsParameterItem(int aLineNr)
    {
        boolean parameterItemContained = false;

        // The scan stops at the first parameter item found in the line.
        for (int spalte = 0;
            (spalte < fDisplayDimension.width) && (parameterItemContained == false);
            spalte++)
        {
            if (fDisplayElements[spalte][aLineNr] instanceof ParameterItem)
                parameterItemContained = true;
        }

        return parameterItemContained;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MessageDisplayModel#addAsParameterSetListener(MessageParameter)
     */
    public void addAsParameterSetListener(MessageParameter aMessageParameter)
    {
        fMessageHandle.addAsParameterSetListener(aMessageParameter);
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MessageDisplayModel#removeAsParameterSetListener(MessageParameter)
     */
    public void removeAsParameterSetListener(MessageParameter aMessageParameter)
    {
        fMessageHandle.removeAsParameterSetListener(aMessageParameter);
    }

    /**
     * Returns the special characters table of the message handle.
     */
    public java.util.Hashtable getSpecialCharactersTable()
    {
        return MessageUtils.getSpecialCharactersTable();
    }

    /**
     * InnerClass of MessageParameterDisplayModelPlain
     * 
     * Handles the interface to the MessageParameter object.
     * It reads the MessageParameter object into the model.
     */
    private static class MessageDisplayModelHandlePlain extends MessageDisplayModelHandle
    {
        /**
         * The parameter whose lines were read into the grid; getMessageParameter returns it.
         */
        private MessageParameter messageParameter;

        /**
         * Constructor
         *  
         */
        public MessageDisplayModelHandlePlain(AbstractDisplayModel aDisplayModel)
        {
            super(aDisplayModel);
        }

        /**
         * Returns the MessageParameter object of this model.
         *  
         */
        public MessageParameter getMessageParameter()
        {
            return messageParameter;
        }

        /**
         * Sets the MessageParameter object and fills the display model
         * with its message lines.
         *  
         */
        public void setMessageParameter(MessageParameter aMessageParameter)
        {
            messageParameter = aMessageParameter;

            // The grid width comes from the hardware's displayWidth property, and the height is
            // fixed at four lines.
            int displayWidth =
                aMessageParameter
                    .getBlock()
                    .getWiringDiagram()
                    .getHardware()
                    .getIntProperty("displayWidth");

            fDisplayModel.setDisplayDimension(new Dimension(displayWidth, 4));

            try
            {
                // The table object is built and thrown away; if building it throws, the exception
                // is printed and the grid stays sized but unfilled.
                new ParameterItemTableLogo3();                
            }
            catch (Exception e)
            {
                System.out.println(e);
                return;
            }

            MessageLine[] text;
            int y, x;

            String textString;
            char currentCharacter;
            int currentTextCharacterIndex;
            DisplayElement currentDisplayElement = null;
            int currentParameterPosition;
            ParameterItem currentParameterItem;
            BlockParameter currentBlockParameter;
            String currentParameterIdentifier;

            // Each message line fills the grid row with the same index.
            text = aMessageParameter.getMessage();

            for (y = 0; y < text.length; y++)
            {
                // point to first character of message line
                textString = text[y].getText();
                currentBlockParameter = text[y].getBlockParameter();

                // A line without a block parameter gets position -1, which x never reaches, so the
                // whole line is treated as text.
                currentParameterIdentifier = (currentBlockParameter != null)
                    ? text[y].getParameterItemIdentifier()
                    : null;
                currentParameterPosition = (currentBlockParameter != null)
                    ? text[y].getParameterPosition()
                    : -1;

                currentTextCharacterIndex = 0;

                // store all characters to the messagedisplaymodel
                for (x = 0; 
                    x < getDisplayDimension().width; 
                    x = x + currentDisplayElement.getWidth())
                {
                    if (x == currentParameterPosition)
                    {
                        // paste DisplayElement of parameterItem
                        currentParameterItem =
                            currentBlockParameter.getParameterItem(currentParameterIdentifier);
                        currentDisplayElement = 
                            currentParameterItem.getInstanceForParameter(currentBlockParameter);
                    }
                    else if (
                        (x != currentParameterPosition)
                            && (currentTextCharacterIndex < textString.length()))
                    {
                        // paste text DisplayElement
                        currentCharacter = textString.charAt(currentTextCharacterIndex);

                        // Characters 32 to 127 become plain one-cell elements; every other
                        // character is looked up as a special-character element.
                        if ((currentCharacter >= 32) && (currentCharacter <= 127))
                            // plain ASCII character
                            currentDisplayElement = new DefaultDisplayElement(
                                Character.toString(currentCharacter), 1, 1);
                        else
                            currentDisplayElement =
                                MessageUtils.getSpecialCharacterDisplayElement(currentCharacter);

                        currentTextCharacterIndex++;
                    }
                    else
                        currentDisplayElement = new DefaultDisplayElement(" ", 1, 1);

                    // Placement goes through the model's setElementAt, so the mixing rules can
                    // reject an element or move it to column 0.
                    fDisplayModel.setElementAt(currentDisplayElement, new Point(x, y));
                }
            }
        }
    }

    /**
     * @see MessageDisplayModel#getErrorInsertString()
     * In this displaymodel there is no error string insertion
     */
    public String getErrorInsertString()
    {
        return null;
    }

    public boolean isCharacterSupported(char aCharacter)
    {
        // Only characters 32 to 127 are accepted here, the same range that is shown as plain text
        // when message lines are read.
        if ((aCharacter < 32) || (aCharacter > 127))
            return false;
        else
            return true;
    }

    public int getCharSet()
    {
        return 0;
    }
}
