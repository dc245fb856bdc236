/*
 * Stops forcing a binary output and provides the forcing logic that subclasses call through
 * setOutput. The target is the single selected OutputIfcFigure and its connector, both looked up
 * once and then cached. The first setOutput call switches the connector to a constant value, puts
 * a ForcingDecorator on the figure and registers this action as a SimulationEndListener of the
 * current SimulationTool. doIt undoes all three steps. simulationDeactivated turns off the
 * constant value and the decorator when the simulation ends.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.ForcingDecorator;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationEndListener;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

public class ForceBinaryOutputDisableAction extends LogoToggleAction 
	implements SimulationEndListener
{
	/**
	 * Filled on the first lookup and reused afterwards, so later selection changes do not rebind
	 * the action.
	 */
	private OutBlockConnector fOutConnector;
	private OutputIfcFigure fOutputIfcFigure;
	
	public ForceBinaryOutputDisableAction()
	{
		putValue(Action.NAME,"force.binaryOutputDisableAction");
		putValue("textKey","force.binaryOutputDisableAction");
	}
	
	public boolean doIt()
	{
		fOutConnector = getOutConnector();
		if(fOutConnector == null) return false;
		fOutConnector.setUseConstantValue(false);	
		removeDecorator();
		removeAsSimulationEndListener();
		return true;	
	}	

	private OutputIfcFigure getOutputIfcFigur()
	{
		if (fOutputIfcFigure == null)
		{
			LogoDrawing drawing = (LogoDrawing) getDrawingView().drawing();

			Vector selection = getDrawingView().selection();
			// The lookup succeeds only with exactly one selected figure that is an
			// OutputIfcFigure. With two figures selected, for example, it returns null and caches
			// nothing.
			if(selection.isEmpty() || selection.size() > 1 ||
			   (! (selection.elementAt(0) instanceof OutputIfcFigure)))
			{
				return null;
			}
			fOutputIfcFigure = (OutputIfcFigure)selection.elementAt(0);
		}
		return fOutputIfcFigure;
	}

	protected BinaryOutBlockConnector getOutConnector()
	{
		if (fOutConnector == null)
		{
			OutputIfcFigure outputFigure = getOutputIfcFigur();
			if(outputFigure == null) return null;
			fOutConnector = (OutBlockConnector)outputFigure.getBlockConnector();
			// only binary signals can be forced
			if (fOutConnector.getSignalType() != 0) return null;
		}
		return (BinaryOutBlockConnector) fOutConnector;
	}

	protected void addDecorator()
	{
		OutputIfcFigure outputFigure = getOutputIfcFigur();
		if(outputFigure == null) return;
		outputFigure.setEndDecoration(new ForcingDecorator());
	}

	protected void removeDecorator()
	{
		OutputIfcFigure outputFigure = getOutputIfcFigur();
		if(outputFigure == null) return;
		outputFigure.setEndDecoration(null);
	}

	protected void addToSimulationEndListener()
	{
		LogoDrawingView view = getDrawingView();
		// Assumes the editor's current tool is a SimulationTool; the cast needs that.
		SimulationTool tool = (SimulationTool)
			((LogoComfort) view.getEditor()).tool();
		
		tool.addSimulationEndListener(this);
	}
	
	protected void removeAsSimulationEndListener()
	{
		LogoDrawingView view = getDrawingView();
		SimulationTool tool = (SimulationTool)
			((LogoComfort) view.getEditor()).tool();
    	
		// Removes the first registered listener of this class that is bound to the same connector,
		// even if it is another instance. Only one entry is removed.
		Iterator iterator = tool.getSimulationEndListener().iterator();
		while(iterator.hasNext())
		{
			SimulationEndListener listener = (SimulationEndListener)
				iterator.next();
			if(listener instanceof ForceBinaryOutputDisableAction &&
			   ((ForceBinaryOutputDisableAction)listener).getOutConnector() ==
			   getOutConnector())

			{
				iterator.remove();
				break;
			}
		}
	}

	public void simulationDeactivated()
	{	
		// Nothing was ever forced through this instance, so there is nothing to reset.
		if(fOutConnector == null) return;
		fOutConnector.setUseConstantValue(false);
		removeDecorator();
	}

	protected boolean setOutput(boolean outputValue)
	{
		// Returns false when no single binary output is selected.
		if(getOutConnector()==null)
		{
			return false;
		}
		// Decoration and listener registration happen only while the connector is not yet using a
		// constant value. Forcing false and then true registers only once, and the second call
		// just changes the value.
		if(!fOutConnector.isConstantValue())
		{
			fOutConnector.setUseConstantValue(true);
			addDecorator();
			addToSimulationEndListener();
		}
		((BinaryOutBlockConnector)fOutConnector).setConstantValue(outputValue);
		
		return true;
	}
}
