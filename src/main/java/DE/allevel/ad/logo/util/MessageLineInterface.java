package DE.allevel.ad.logo.util;

/**
 * this interface provides all methods to work on a MessageLine
 */
public interface MessageLineInterface {

	/**
     * @return The line number
     */
    int getLineNumber();

    /**
     * sets the line number to the chosen value
     *
     * @param newLineNumber line number to be set
     */
    void setLineNumber(int newLineNumber);

    /**
     * method is used to ensure the integrity of the message block
     *
     * for example: MessageLine loses reference to a parameter block if this
     *              block is deleted
     *
     * @return {@code true} if the reference to the parameter was removed <br>{@code false} otherwise
     */
    boolean messageLineCleared();

    /**
     * copies the settings of the parameter messageLine to this line.
     *
     * @param registerListeners set to TRUE; also handles listener settings
     */
    void copyFrom(MessageLineInterface messageLine, boolean registerListeners);
}
