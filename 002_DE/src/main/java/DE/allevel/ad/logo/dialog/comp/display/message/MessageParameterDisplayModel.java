package DE.allevel.ad.logo.dialog.comp.display.message;

import DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel;
import DE.allevel.ad.logo.model.MessageParameter;

import java.awt.Dimension;

/**
 * Base of the display models that show the text of a message parameter. The subclass fills the
 * display from the parameter and keeps it in messageParameter.
 */
public abstract class MessageParameterDisplayModel extends RectangleElementsDisplayModel {

    /**
     * The message parameter shown by this model.
     */
    protected MessageParameter messageParameter;

    public MessageParameterDisplayModel(Dimension display) {
        super(display);
    }

    public MessageParameter getMessageParameter() {
        return messageParameter;
    }
}
