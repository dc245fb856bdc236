/*
 * Adds nothing to InputIfcFigure; both constructors pass straight to it, so only the type differs
 * from its parent.
 */
package DE.allevel.ad.pdraw.figures;

import DE.allevel.ad.logo.model.BlockConnector;

//--标识图元引脚类InputIfcFigure，功能和InputIfcFigure一样

public class ParamInputIfcFigure extends InputIfcFigure{

	private static final long serialVersionUID = -959073827769217765L;

	public ParamInputIfcFigure() {
        super();
    }

    public ParamInputIfcFigure(BlockConnector bConnector) {
        super(bConnector);
    }
}
