/*
 * Connector pin used by the hidden parameter box. It has a general ConnectorConstraint instead of
 * an input or output one, plus its own show flag. The flag is written after the superclass data
 * and read back in the same order, so read and write must change together.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.io.IOException;

//--隐藏参数框虚拟引脚类
public class ParamVirtualIfcFigure extends BlockIfcFigure{
    private static final long serialVersionUID = 1L;

    //-- 是否显示
    private boolean isShow = true;
    public ParamVirtualIfcFigure() {
        super();
    }

    public ParamVirtualIfcFigure(BlockConnector bConnector) {
        super();
        fBlockConnector = bConnector;
    }

    @Override
    public FigureConstraint createConstraint() {
        return new ConnectorConstraint(this);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * In the hidden parameter box this flag gates drawing only; hit testing there does not check
     * it.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        
        isShow =dr.readBoolean();
    }
    
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);
        
        dw.writeBoolean(isShow);
    }

    
}
