package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.framework.FigureSelection;

import java.util.Vector;

/**
 *  Needed to hold additional information in transfered figures selection.
 */
public class LogoFigureSelection extends FigureSelection {

    /**
     * name of type returned by edited figure
     */
    private String fType;

    /**
     *  Initialize figure selection
     *  @param figures figures to to tranfer.
     */
    public LogoFigureSelection(Vector figures) {
        super(figures);
    }

    /**
     *  returns type of tranfered figures.
     */
    public String getType() {
        // Null until setType has been called.
        return (fType);
    }

    /**
     *  set type of tranfered figures.
     *  @param type name of the type
     */
    public void setType(String type) {
        fType = type;
    }

}
