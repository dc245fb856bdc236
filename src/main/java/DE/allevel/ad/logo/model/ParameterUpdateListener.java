package DE.allevel.ad.logo.model;

import java.util.EventListener;

/**
 * Provides notification of parameter updates (changes that affect the display of a parameter).
 */
public interface ParameterUpdateListener extends EventListener {

    /**
     * Notifies the implementor that a parameter has been updated.
     *
     * @param event information about the update, its source is the parameter
     */
    void parameterUpdated(ParameterUpdateEvent event);
}
