/*
 * Manages forcing of a binary output during simulation for the single selected output interface
 * figure. setOutput switches the output's connector to a constant value, puts a forcing decorator
 * on the figure and registers the action for simulation end. doIt undoes all three steps, and
 * simulationDeactivated clears the constant and the decorator when the simulation stops. The
 * figure and connector are looked up from the selection once and then cached in fields, so later
 * calls act on the same output even after the selection changes.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.ForcingDecorator;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationEndListener;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

public class ForceBinaryOutputDisableAction extends LogoToggleAction implements SimulationEndListener {

	private OutBlockConnector fOutConnector;
	private OutputIfcFigure fOutputIfcFigure;

	public ForceBinaryOutputDisableAction() {
		super();
		putValue(Action.NAME, "force.binaryOutputDisableAction");
		putValue("textKey", "force.binaryOutputDisableAction");
	}

	public boolean doIt() {

		// Returns the cached connector if there is one; otherwise it is derived from the current
		// selection.
		fOutConnector = getOutConnector();

		if(fOutConnector == null) {
			return false;
		}
		fOutConnector.setUseConstantValue(false);
		removeDecorator();

		removeAsSimulationEndListener();

		return true;
	}

	private OutputIfcFigure getOutputIfcFigur() {
		if(fOutputIfcFigure == null) {
			Vector selection = getDrawingView().selection();

			// Exactly one selected figure is required; a failed lookup caches nothing, so a later
			// call tries again.
			if(selection.isEmpty() || selection.size() > 1) {
				return null;
			}
			if(!(selection.elementAt(0) instanceof OutputIfcFigure)) {
				return null;
			}
			fOutputIfcFigure = (OutputIfcFigure) selection.elementAt(0);
		}
		return fOutputIfcFigure;
	}

	protected BinaryOutBlockConnector getOutConnector() {
		if(fOutConnector == null) {
			OutputIfcFigure ofig = getOutputIfcFigur();
			if(ofig == null) {
				return null;
			}

			OutBlockConnector connector = (OutBlockConnector) ofig.getBlockConnector();

			// nur binaere Ausgaenge
			if(connector.getSignalType() != 0)
				return null;
			fOutConnector = connector;
		}
		// The cast succeeds only if every connector with signal type 0 is a
		// BinaryOutBlockConnector.
		return (BinaryOutBlockConnector) fOutConnector;
	}

	protected void addDecorator() {
		OutputIfcFigure figure = getOutputIfcFigur();

		if(figure == null)
			return;

		figure.setEndDecoration(new ForcingDecorator());
	}

	protected void removeDecorator() {
		OutputIfcFigure figure = getOutputIfcFigur();

		if(figure == null)
			return;

		figure.setEndDecoration(null);
	}

	protected void addToSimulationEndListener() {
		LogoDrawingView view = (LogoDrawingView) getDrawingView();
		// The cast requires the editor's current tool to be the SimulationTool.
		SimulationTool tool = (SimulationTool) view.getEditor().tool();

		tool.addSimulationEndListener(this);
	}

	protected void removeAsSimulationEndListener() {
		LogoDrawingView view = (LogoDrawingView) getDrawingView();
		SimulationTool tool = (SimulationTool) view.getEditor().tool();

		// Removes at most one entry: the first listener of this class whose connector is the very
		// same object as this action's, which can also match a different action instance forcing
		// the same output.
		Iterator it = tool.getSimulationEndListener().iterator();

		while(it.hasNext()) {
			SimulationEndListener listener = (SimulationEndListener) it.next();
			if(listener instanceof ForceBinaryOutputDisableAction) {
				if(((ForceBinaryOutputDisableAction) listener).getOutConnector() == getOutConnector()) {
					it.remove();
					break;
				}
			}
		}
	}

	public void simulationDeactivated() {
		// If no connector was ever resolved, there is no forcing to undo.
		if(fOutConnector == null)
			return;
		fOutConnector.setUseConstantValue(false);
		removeDecorator();
	}

	protected boolean setOutput(boolean outputValue) {

		if(getOutConnector() == null) {
			return false;
		}

		// The setup runs only while the connector is not yet constant. For example, calling with
		// true and then false adds one decorator and one listener registration and leaves false as
		// the forced value.
		if(!fOutConnector.isConstantValue()) {
			fOutConnector.setUseConstantValue(true);
			addDecorator();
			addToSimulationEndListener();
		}

		((BinaryOutBlockConnector) fOutConnector).setConstantValue(outputValue);

		return true;
	}

}
