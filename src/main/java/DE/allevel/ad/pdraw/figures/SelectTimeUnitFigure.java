/*
 * Image figure for one time-unit choice inside a parameter box. It keeps the box, the time item it
 * belongs to and that item's position index, and it stores all three with its image data.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

//-- 选择时间单位图元
public class SelectTimeUnitFigure extends ImageFigure {


    private static final long serialVersionUID = 9050790498704483254L;
    //-- 描述图元在容器的那个位置
    private int positionIndex;
    //-- 图元容器 参数框
    private ParameterBoxFigure container;
    private ParameterBoxFigure.ReferTimeItem  item;

    public SelectTimeUnitFigure() {
        super();
    }

    public SelectTimeUnitFigure(Image img,String imgName,Point p,ParameterBoxFigure.ReferTimeItem item,ParameterBoxFigure container) {
        super(img,imgName,p);
        this.item=item;
        // The index is copied from the item once, at construction.
        positionIndex=item.getPositionIndex();
        this.container=container;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public ParameterBoxFigure getContainer() {
        return container;
    }

    public ParameterBoxFigure.ReferTimeItem getItem() {
        return item;
    }

    /**
     * Two figures match when they sit in the same box instance, compared with ==, at the same
     * position index; the item is not compared. This overloads equals(Object) rather than
     * overriding it.
     */
    public boolean equals(SelectTimeUnitFigure anotherFigure){
        return anotherFigure!=null && this.getContainer()==anotherFigure.getContainer()
                && this.getPositionIndex()==anotherFigure.getPositionIndex();
    }
    
    @Override
    public void write(StorableOutput dw){
        super.write(dw);
        // Written after the image data in the order index, box, item; read must use the same
        // order.
        dw.writeInt(positionIndex);
        dw.writeStorable(container);
        dw.writeStorable(item);
    }

    @Override
    public void read(StorableInput dr) throws IOException{
        super.read(dr);
        positionIndex=dr.readInt();
        container=(ParameterBoxFigure)dr.readStorable();
        item=(ParameterBoxFigure.ReferTimeItem)dr.readStorable();
    }
}
