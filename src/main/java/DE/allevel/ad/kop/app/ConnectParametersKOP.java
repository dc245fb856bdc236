/*
 * Recreates parameter wiring in a ladder drawing from the links in a function block diagram.
 * connectParameters gathers the parameter input connectors of every SpecialBlock and keeps only
 * the linked ones. It collects the parameter input and output figures of the ladder drawing's
 * block figures. For each link it finds the ladder figures with the same owning block, mapped
 * through the block table, and the same parameter item identifier. It then draws a
 * FixedElbowConnection between them. The vectors are filled during connectParameters and never
 * cleared, so a second call on one instance starts with the first call's entries still present.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ConnectParametersKOP 
{
    private WiringDiagram wiringDiagramFup;
    private LogoDrawingKOP logoDrawingKop;
    /**
     * Keyed by function block diagram blocks; each value is compared by identity with the owning
     * block of the ladder figures' connectors.
     */
    private Hashtable fupKopBlockDict;
    
    /**
     * Parameter input connectors of the function block diagram, pruned to those that have a linked
     * connector.
     */
    private Vector<InBlockConnector> inConnectorsFup = new Vector<InBlockConnector>();
    
    /**
     * Parameter interface figures found in the ladder drawing's parameter boxes; they are the
     * candidates for both lookups.
     */
    private Vector<InputIfcFigure> paramInputIfcFiguresInKop = new Vector<InputIfcFigure>();
    private Vector<OutputIfcFigure> paramOutputIfcFiguresInKop = new Vector<OutputIfcFigure>();
    
    public ConnectParametersKOP(WiringDiagram wiringDiagramFup, LogoDrawingView kopView, Hashtable fupKopBlockDict)
    {
        this.wiringDiagramFup = wiringDiagramFup;
        // The view's drawing must be a LogoDrawingKOP; with any other drawing this cast throws a
        // ClassCastException.
        this.logoDrawingKop = (LogoDrawingKOP)kopView.drawing();
        this.fupKopBlockDict = fupKopBlockDict;
    }
    
    public void connectParameters()
    {
        Vector blocks = wiringDiagramFup.getBlocks();
        if(blocks==null || blocks.isEmpty())
        {
            return;
        }
        Iterator it = blocks.iterator();
        while(it.hasNext())
        {
            Block block = (Block)it.next();
            // Only SpecialBlocks whose parameter input connector list is not null contribute
            // connectors.
            if(block instanceof SpecialBlock && ((SpecialBlock)block).getParameterInConnectors()!=null)
            {
                inConnectorsFup.addAll(((SpecialBlock)block).getParameterInConnectors());
            }
        }
        // Removing through the iterator drops unlinked connectors without a
        // ConcurrentModificationException.
        it = inConnectorsFup.iterator();
        while(it.hasNext())
        {
            InBlockConnector inConnectorFup = (InBlockConnector)it.next();
            if(inConnectorFup.getLinkedConnector()==null)
            {
                it.remove();
            }
        }
        // With no linked connector left, the ladder figures are not even collected.
        if(inConnectorsFup.isEmpty())
        {
            return;
        }
        this.collectInOutIfcFiguresInKop();
        it = inConnectorsFup.iterator();
        while(it.hasNext())
        {
            InBlockConnector inConnectorFup = (InBlockConnector) it.next();            
            // The linked connector must also be a ParameterConnector, since getKopOutIfcFigure
            // casts it to read its parameter item.
            OutBlockConnector outConnectorFup = inConnectorFup.getLinkedConnector();
            
            InputIfcFigure inputIfcFigureKop = this.getKopInIfcFigure(inConnectorFup);
            OutputIfcFigure outputIfcFigureKop = this.getKopOutIfcFigure(outConnectorFup);
            // Both lookups must find a figure, because connectInOutIfcFigure calls connectorAt on
            // each of them.
            this.connectInOutIfcFigure(outputIfcFigureKop, inputIfcFigureKop);
        }
    }
    
    /**
     * First picks block figures that have a parameter box. Then it adds all values of each box's
     * input and output figure maps, skipping any map that is null.
     */
    private void collectInOutIfcFiguresInKop()
    {
        Vector<BlockFigure> specialBlockFigures = new Vector<BlockFigure>();
        FigureEnumeration figures = logoDrawingKop.figures();
        while(figures.hasMoreElements())
        {
            Figure figure = figures.nextFigure();
            if(figure instanceof BlockFigure && ((BlockFigure)figure).getParameterBoxFigure()!=null)
            {
                specialBlockFigures.add((BlockFigure)figure);
            }
        }
        Iterator<BlockFigure> it = specialBlockFigures.iterator();
        while(it.hasNext())
        {
            BlockFigure blockFigure = it.next();
            if(blockFigure.getParameterBoxFigure().getInputFiguresMap()!=null)
            {
                paramInputIfcFiguresInKop.addAll(blockFigure.getParameterBoxFigure().getInputFiguresMap().values());
            }
            if(blockFigure.getParameterBoxFigure().getOutputFiguresMap()!=null)
            {
                paramOutputIfcFiguresInKop.addAll(blockFigure.getParameterBoxFigure().getOutputFiguresMap().values());
            }
        }
    }
    
    /**
     * The owner of the function block connector is mapped to its ladder block, and a figure
     * matches when its connector's owner is that same object and the identifiers are equal. For
     * example, an owner mapped to ladder block K with identifier "T" matches the first input
     * figure on K with identifier "T". Null is returned when none matches.
     */
    private InputIfcFigure getKopInIfcFigure(BlockConnector paramConnectorFup)
    {
        Block blockKopByFup = (Block) fupKopBlockDict.get(paramConnectorFup.getOwner());
        String itemIdentifierByFup = ((ParameterConnector)paramConnectorFup).getParameterItem().getIdentifier(); 
        Iterator<InputIfcFigure> it = paramInputIfcFiguresInKop.iterator();
        while(it.hasNext())
        {
            InputIfcFigure inputIfcKop = it.next();
            Block blockKop = inputIfcKop.getBlockConnector().getOwner();
            String itemIdentifier = ((ParameterConnector)inputIfcKop.getBlockConnector()).getParameterItem().getIdentifier();
            if(blockKopByFup==blockKop && itemIdentifierByFup.equals(itemIdentifier))
            {
                return inputIfcKop;
            }
        }
        return null;
    }
    
    /**
     * Uses the same matching rule as the input lookup, applied to the output figures.
     */
    private OutputIfcFigure getKopOutIfcFigure(BlockConnector paramConnectorFup)
    {
        Block blockKopByFup = (Block) fupKopBlockDict.get(paramConnectorFup.getOwner());
        String itemIdentifierByFup = ((ParameterConnector)paramConnectorFup).getParameterItem().getIdentifier(); 
        Iterator<OutputIfcFigure> it = paramOutputIfcFiguresInKop.iterator();
        while(it.hasNext())
        {
            OutputIfcFigure outputIfcKop = it.next();
            Block blockKop = outputIfcKop.getBlockConnector().getOwner();
            String itemIdentifier = ((ParameterConnector)outputIfcKop.getBlockConnector()).getParameterItem().getIdentifier();
            if(blockKopByFup==blockKop && itemIdentifierByFup.equals(itemIdentifier))
            {
                return outputIfcKop;
            }
        }
        return null;
    }
    
    private void connectInOutIfcFigure(OutputIfcFigure outIfcFigureKop, InputIfcFigure inIfcFigureKop)
    {
        // The connection runs from the output figure to the input figure, attaching to the
        // connector each returns for point (0, 0). It is linked in the model and laid out before
        // it is added to the drawing.
        FixedElbowConnection fec = new FixedElbowConnection();
        fec.connectStart(outIfcFigureKop.connectorAt(0, 0));
        fec.connectEnd(inIfcFigureKop.connectorAt(0, 0));
        ((ConnectionLineConstraint)fec.getConstraint()).connectInModel();
        fec.layoutConnection();
        logoDrawingKop.add(fec);
    }
}
