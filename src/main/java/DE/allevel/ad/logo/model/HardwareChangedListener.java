package DE.allevel.ad.logo.model;

/**
 * Must be implemented by all objects which want to be informed
 * about a hardware change.
 */
public interface HardwareChangedListener {
    /**
     * This method will be invoked if a hardware
     * was changed.
     */
    void hardwareChanged(HardwareChangedEvent hardwareChangedEvent);
}
