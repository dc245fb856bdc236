/*
 * Splits a selected connection through a CuttedConnectionConstraint and can restore it.
 * prepareAction takes the first selected figure and refuses virtual connections and connections
 * whose output block is named "LeftPowerRail"; for an accepted connection it builds the split
 * constraint with an AdvancedConnectionSplitter. doIt and doItForShowBox delete the original
 * constraint and insert the split one, and undoIt does the reverse. In all three, when the saved
 * line end info holds a parameter item, a TenMilliSeconds time unit and an end block, that time
 * unit is set again in the ParameterBoxManager.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

/**
 * Diese Aktion schneidet (splittet) eine Verbindung. Die urspruengliche Verbindung wird geloescht und durch die
 * geschnittene Verbindung ersetzt; Undo stellt die urspruengliche Verbindung wieder her.
 */
public class CutLineAction extends UndoableAction
{
    protected int LABEL_RIGHT = 1;
    protected int LABEL_LEFT = -1;
    /**
     * The connection being split; set by prepareAction or by setOriginalConnection.
     */
    public FixedElbowConnection originalConnection;
    /**
     * The split connection built by prepareAction; doIt inserts it and undoIt deletes it.
     */
    public CuttedConnectionConstraint cuttedConnectionConstraint;
    /**
     * View taken from the owner in prepareAction.
     */
    protected DrawingView view;
    // Parameter, Zeiteinheit und Endblock der Linie
    private Object[] lineEndInfo = null;
 
    
    public CutLineAction()
    {
        super();
        putValue(NAME, "edit.cutLine");
        putValue("textKey", "edit.cutLine");
        putValue(
                SHORT_DESCRIPTION,
                Language.getStringNoTilde("edit.cutLine", "edit.cutLine"));
                
    }

    public boolean doIt() 
    {
        // save the line properties
        Object[] lineEndInfo2 = FigureTool.getLineEndInfo(this.originalConnection);
        // The fresh read replaces lineEndInfo only when it is a full triple; otherwise the value
        // read in prepareAction is kept.
        if (lineEndInfo2 != null && lineEndInfo2.length == 3 && lineEndInfo2[0] != null && lineEndInfo2[1] != null && lineEndInfo2[2] != null)
            this.lineEndInfo = lineEndInfo2;

        // The selection is cleared before the selected connection is removed.
        getDrawingView().clearSelection();
        // bereitet den neue Verbindung-ConnCon vor und setzt die
        // alte Verbindung weg.
        originalConnection.getConstraint().delete();

        cuttedConnectionConstraint.insert(getDrawingView().drawing());
        // Called after the swap, so the parameter connection is updated with the split in place.
        FigureTool.updateParameterConnection(this.originalConnection);
        // The time unit is set again only when the second element is a TenMilliSeconds; any other
        // time unit leaves the parameter box as it is.
        if ((this.lineEndInfo != null) && (lineEndInfo.length == 3) && 
             (this.lineEndInfo[0] != null) && (this.lineEndInfo[1] instanceof TenMilliSeconds) && 
             (this.lineEndInfo[2] != null))
        {
            ParameterItem paramItem = (ParameterItem) lineEndInfo[0];
            TimeUnit timeUnit = (TimeUnit) lineEndInfo[1];
            Block endBlock = (Block) lineEndInfo[2];
            //recall ParameterBoxManager
            ParameterBoxManager.getInstance().setItemTimeunit(paramItem.getInstanceForParameter(endBlock.getParameter()), timeUnit);
        }     
        super.doIt();
        return true;
    }

    /**
     * Same swap as doIt, but it always overwrites lineEndInfo with a new read and does not clear
     * the selection.
     */
    public boolean doItForShowBox()
    {
        lineEndInfo = FigureTool.getLineEndInfo(originalConnection);
        originalConnection.getConstraint().delete();
        cuttedConnectionConstraint.insert(getDrawingView().drawing());
        FigureTool.updateParameterConnection(originalConnection);
        if ((lineEndInfo != null) && (lineEndInfo.length == 3) && 
             (lineEndInfo[0] != null) && (lineEndInfo[1] instanceof TenMilliSeconds) && 
             (lineEndInfo[2] != null))
        {
            ParameterItem paramItem = (ParameterItem) lineEndInfo[0];
            TimeUnit timeUnit = (TimeUnit) lineEndInfo[1];
            Block endBlock = (Block) lineEndInfo[2];
            //recall ParameterBoxManager
            ParameterBoxManager.getInstance().setItemTimeunit(paramItem.getInstanceForParameter(endBlock.getParameter()), timeUnit);
        }
        super.doIt();
        return true;        
    }
    public CuttedConnectionConstraint getCuttedConnectionConstraint()
    {
        return this.cuttedConnectionConstraint;
    }

    public FixedElbowConnection getOriginalConnection()
    {
        return this.originalConnection;
    }


    /**
     * Implements the prepareAction for the 'Cut-Line' button. Rejects VirtualElbowConnections and connections that
     * start at the left power rail, then prepares the split of the selected FixedElbowConnection.
     */
    public boolean prepareAction()
    {
        view = ((LogoComfort) getOwner()).view();
        // The selection must not be empty; elementAt(0) throws on an empty selection.
        Figure figure = (Figure) view.selection().elementAt(0);
        ConnectionSplitter splitter = new AdvancedConnectionSplitter();
        if (figure instanceof VirtualElbowConnection)
        {
            return false;
        }
        if (figure instanceof FixedElbowConnection)
        {
            originalConnection = (FixedElbowConnection) figure;
            // A connection whose output connector's block is named "LeftPowerRail" is not split,
            // and the selection is cleared.
            if (((ConnectionConstraint) originalConnection.getConstraint()).getOutBlockConnector().getOwner().getName().equals("LeftPowerRail"))
            {
                view.clearSelection();
                return false;
            }
            lineEndInfo = FigureTool.getLineEndInfo(originalConnection);
            // The split is computed here, so doIt only has to insert it.
            cuttedConnectionConstraint = splitter.splittConnection(originalConnection, view);
            return true;
        }
        // Any other figure type is refused.
        return false;
    }

    public void setCuttedConnectionConstraint(CuttedConnectionConstraint newConnectionConstraint)
    {
        cuttedConnectionConstraint = newConnectionConstraint;
    }

    public void setOriginalConnection(FixedElbowConnection newConnection)
    {
        originalConnection = newConnection;
    }

    public void undoIt()
    {
        // The line end info is read from the original connection before it is restored.
        lineEndInfo = FigureTool.getLineEndInfo(originalConnection);
        // entfernt die neuen Verbindungen und stellt die Originalverbindung
        // wieder her.
        cuttedConnectionConstraint.delete();
        originalConnection.getConstraint().undoDelete();
        
        if ((lineEndInfo != null) && (lineEndInfo.length == 3) && 
            (lineEndInfo[0] != null) && (lineEndInfo[1] instanceof TenMilliSeconds) && 
            (lineEndInfo[2] != null))
       {
            ParameterItem paramItem = (ParameterItem) lineEndInfo[0];
            TimeUnit timeUnit = (TimeUnit) lineEndInfo[1];
            Block endBlock = (Block) lineEndInfo[2];
            //recall ParameterBoxManager
            ParameterBoxManager.getInstance().setItemTimeunit(paramItem.getInstanceForParameter(endBlock.getParameter()), timeUnit);
       }    
        // Damaged areas are repainted once the original connection is back.
        getDrawingView().checkDamage(); 
    }

}
