package CH.ifa.draw.standard;

public class FigureDrawInfo {
    
    /**
     * Identifier to draw on the screen.
     */
    public static final int SCREEN   = 0;

    /**
     * Identifier to draw on a printer.
     */
    public static final int PRINTER  = 1;
    
    /**
     * Defaults to SCREEN. setDestinationDevice accepts any int, so callers are expected to pass
     * SCREEN or PRINTER.
     */
    private int fDestinationDevice = SCREEN;
    
    /**
     * Transient, so Java serialization leaves it out and it reads back as false.
     */
    private transient boolean fGhostPrintingEnabled;
    
	public FigureDrawInfo() {
		super();
	}

    /**
     * @return Returns the fDestinationDevice.
     */
    public int getDestinationDevice() {
        return fDestinationDevice;
    }

	public void init(){
	}
	
    /**
     * @return Returns the fGhostPrintingEnabled.
     */
    public boolean isGhostPrintingEnabled() {
        return fGhostPrintingEnabled;
    }
    
    /**
     * @param newDestinationDevice The fDestinationDevice to set.
     */
    public void setDestinationDevice(int newDestinationDevice) {
        fDestinationDevice = newDestinationDevice;
    }

    /**
     * @param newGhostPrintingEnabled The fGhostPrintingEnabled to set.
     */
    protected void setGhostPrintingEnabled(boolean newGhostPrintingEnabled) {
        fGhostPrintingEnabled = newGhostPrintingEnabled;
    }
}
