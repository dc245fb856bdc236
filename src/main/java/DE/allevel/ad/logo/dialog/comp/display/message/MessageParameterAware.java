package DE.allevel.ad.logo.dialog.comp.display.message;

import DE.allevel.ad.logo.model.MessageParameter;

/**
 * Implemented by the display models that show a message parameter (message text block).
 */
public interface MessageParameterAware {

    /**
     * @return the message parameter shown, or null if the model shows none
     */
    public MessageParameter getMessageParameter();
}
