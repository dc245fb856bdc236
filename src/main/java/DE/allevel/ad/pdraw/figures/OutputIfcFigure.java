/*
 * Draws a block's output connector pin, which attaches links on its right side and uses an
 * output-specific constraint. Negated connectors are drawn as a filled dot, and invisible ones are
 * not drawn at all. During simulation a binary output is tinted by its current value before
 * drawing.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.NetworkBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutConnectorConstraint;
import DE.allevel.ad.pdraw.standard.RightConnector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class OutputIfcFigure extends BlockIfcFigure {
    static final long serialVersionUID = -4327062603136931464L;
    //-- 序列化数据的版本号
    private int outputIfcFigureSerializedDataVersion=1;
    
    public OutputIfcFigure() {
        super();
    }

    public OutputIfcFigure(BlockConnector bConnector) {
        super();
        fBlockConnector = bConnector;
        
        // Network connectors get a green frame; all other connectors keep the default frame
        // colour.
        if(bConnector instanceof NetworkBlockConnector){
        	this.setAttribute("FrameColor", new Color(51,153,51));
        }
    }

    @Override
    public Connector connectorAt(int x, int y){
        // The coordinates are ignored: every call returns a new RightConnector.
        return new RightConnector(this);
    }

    @Override
    public FigureConstraint createConstraint(){
        return new OutConnectorConstraint(this);
    }

    @Override
    public void draw(Graphics g){
        if( fBlockConnector.isVisible() ){
            if(fBlockConnector.isNegated()){
                Rectangle displayBox=displayBox();
                // The circle is one box width across and starts half a width above the box, so it
                // is centred on the box's top edge; a box 6 px wide gives a circle from y-3 to
                // y+3.
                int diameter=displayBox.width/2;
                g.setColor(getFrameColor());
                g.fillOval(displayBox.x, displayBox.y-diameter, displayBox.width,displayBox.width);
            }else
                super.draw(g);
        }
    }


    @Override
    public void drawSimulation1(Graphics g){
        boolean binaryConnector=true;
        boolean value=false;
        // The cast requires an OutBlockConnector; non-binary connectors are drawn in the current
        // frame colour.
        OutBlockConnector obc=(OutBlockConnector)getBlockConnector();
        if( obc instanceof BinaryOutBlockConnector ){
            value=((BinaryOutBlockConnector)obc).getBinaryValue();
        }else{
            binaryConnector=false;
        }
        // The frame colour is saved here and restored after drawing, so the simulation tint does
        // not carry into normal drawing.
        Color oldColor=getFrameColor();
        if( binaryConnector) {
            if(value){
                setColor(Global.SIMULATION_COLOR_HIGH);
            }else
                setColor(Global.SIMULATION_COLOR_LOW);
        }
        draw(g);
        setColor(oldColor);
    }
    
}
