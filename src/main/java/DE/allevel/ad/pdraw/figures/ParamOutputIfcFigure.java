/*
 * Adds nothing to OutputIfcFigure; both constructors pass straight to it, so only the type differs
 * from its parent.
 */
package DE.allevel.ad.pdraw.figures;

import DE.allevel.ad.logo.model.BlockConnector;

//--标识图元引脚类OutputIfcFigure，功能和OutputIfcFigure一样

public class ParamOutputIfcFigure extends OutputIfcFigure {

	private static final long serialVersionUID = -4388504582876542658L;

	public ParamOutputIfcFigure() {
        super();
    }

    public ParamOutputIfcFigure(BlockConnector bConnector) {
        super(bConnector);
    }

}
