/*
 * Deletes the figures selected in the network drawing as one composite undoable action.
 * prepareAction filters the view's selection through prepareSelection and stores the result in
 * selectedFigures. It then collects the distinct top-level constraints of those figures and adds
 * one DeleteFigureNetAction child per constraint. doIt reads selectedFigures through
 * needShowConfirmDialog to decide whether to ask the user first, then clears the view selection
 * and runs the children through super.doIt. prepareAction must therefore run before doIt on the
 * same instance.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DeleteFiguresNetAction extends CompositeUndoableAction
{
	private static final long serialVersionUID = -7246562965298386738L;

	/**
	 * Filtered selection built by prepareAction and read by needShowConfirmDialog; clone gives
	 * each copy an empty vector so copies never share it.
	 */
	protected Vector selectedFigures;

	/**
	 * Constructs a delete figures command.
	 */
	public DeleteFiguresNetAction()
	{
		putValue(NAME, "DeleteDevice");
		putValue("textKey", "palette.project.device.delete");
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Delete.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue(SHORT_DESCRIPTION, Language.getString("netView.action.delete", "Delete"));
	}

	public boolean prepareAction()
	{
		// Drops children from an earlier preparation, so preparing again does not queue duplicate
		// delete actions.
		children.removeAllElements();
		final DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
		final NetworkDrawing drawing = (NetworkDrawing) view.drawing();

		// The view's selection vector itself is not altered; prepareSelection works on a copy.
		selectedFigures = prepareSelection(view.selection());

		final List constraintsToDelete = getConstraintsToDelete(selectedFigures, drawing);

		final Iterator i = constraintsToDelete.iterator();
		while (i.hasNext())
		{
			// Each child gets this action's owner, so it deletes from the same editor's drawing.
			final DeleteFigureNetAction deleteFigureNetAction = new DeleteFigureNetAction();
			deleteFigureNetAction.setOwner(getOwner());
			deleteFigureNetAction.setConstraint((FigureConstraint) i.next());
			children.add(deleteFigureNetAction);
		}

		// Returns true even when no child was added, for example when every selected figure was
		// filtered out.
		return true;
	}

	public Vector prepareSelection(Vector originalSelection)
	{
		// Entries are removed from the clone while the loop enumerates the original, so removal
		// never disturbs the enumeration. One figure can match several instanceof checks below;
		// removing it a second time is harmless because Vector.remove just returns false.
		final Vector modifiedSelection = (Vector) originalSelection.clone();
		final Enumeration e = originalSelection.elements();
		Figure figure = null;

		while (e.hasMoreElements())
		{
			figure = (Figure) e.nextElement();
			if (figure instanceof FixedElbowConnectionNet)
			{
				// firstly check the connection line relationship...
				EthernetConnectionLineUtil
						.setConnectionsForConnectionLine((FixedElbowConnectionNet) figure);
				// product device(not only the device but also following expected lan net),
				// can't be removed
				if (!((FixedElbowConnectionNet) figure).isEditable())
				{
					modifiedSelection.remove(figure);
				}
			}
			if (figure instanceof FixedElbowConnectionBus)
			{
				// product device(not only the device but also following expected lan net),
				// can't be removed
				final IEthernetDevice device = ((FixedElbowConnectionBus) figure)
						.getEthernetPortFigure().getDevice();
				// A bus line whose port belongs to an IUnknownDevice stays in the drawing.
				if (device instanceof IUnknownDevice)
				{
					modifiedSelection.remove(figure);
				}
			}

			// One connection not created by the user is enough to keep the device figure, which is
			// why the loop breaks at the first match.
			if (figure instanceof NonProjectDeviceFigure)
			{
				final NonProjectDevice device = ((NonProjectDeviceFigure) figure).getEthernetDevice();
				final Iterator iterator = device.getNetworkConfiguration().getEthernetConnections()
						.iterator();
				while (iterator.hasNext())
				{
					final Object conn = iterator.next();
					if (((EthernetConnection) conn).isNotCreateByUser())
					{
						modifiedSelection.remove(figure);
						break;
					}
				}
			}
			// For a LogoDevice with no drawing set, loadDiagram(false) runs here during
			// preparation, so it can run even if the user later declines the dialog; the figure is
			// kept only when loading fails.
			if (figure instanceof DeviceFigure)
			{
				IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
				if (device instanceof LogoDevice)
				{
					// product device, need load diagram, if not, don't delete it
					if (!((LogoDevice) device).isDrawingSet())
					{
						if (!((LogoDevice) device).loadDiagram(false))
						{
							modifiedSelection.remove(figure);
						}
					}
				}
			}
		}
		return modifiedSelection;
	}

	private boolean needShowConfirmDialog()
	{
		// Returns true at the first figure that is an editable net line, a DeviceFigure whose
		// device is neither NonProjectDevice nor IUnknownDevice, or any other figure type. An
		// empty selection, or one of DeviceFigures whose devices are all NonProjectDevice, gives
		// false and deletion runs without a prompt.
		boolean bReturn = false;
		// not all of the selection is the connection line (connection line isn't to remove...)
		for (Object obj : selectedFigures)
		{
			if (obj instanceof FixedElbowConnectionNet)
			{
				final FixedElbowConnectionNet conn = (FixedElbowConnectionNet) obj;
				if (conn.isEditable())
				{
					bReturn = true;
					break;
				}
			}
			else if (obj instanceof DeviceFigure)
			{
				final DeviceFigure deviceFigure = (DeviceFigure) obj;

				// Network or connectionline element can't be delete
				if ((!(deviceFigure.getEthernetDevice() instanceof NonProjectDevice))
						&& !(deviceFigure.getEthernetDevice() instanceof IUnknownDevice))
				{
					bReturn = true;
					break;
				}
			}
			else
			{
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}

	/**
	 * Deletes the current figure selection.
	 */
	public boolean doIt()
	{

		if (needShowConfirmDialog())
		{
			// delete the whole selection here...
			final String confirmMessage = Language.getString("msg.deleteSelection",
					"Do you really want to delete your selection?");
			// Any answer other than Yes, including closing the dialog, returns false before the
			// selection or drawing is touched.
			final int answer = JOptionPane.showConfirmDialog(null, confirmMessage,
					ApplicationUtil.getName(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer != JOptionPane.YES_OPTION)
			{
				return false;
			}
		}
		final NetworkDrawingEditor networkDrawingEditor = (NetworkDrawingEditor) getOwner();
		// The selection is cleared only after confirmation, so a declined dialog leaves it intact.
		networkDrawingEditor.view().clearSelection();

		// super.doIt runs the DeleteFigureNetAction children built in prepareAction; its failure
		// is passed on as false.
		if (!super.doIt())
		{
			return false;
		}
		return true;
	}

	/**
	 * Collects the distinct top level constraints of the selected figures.
	 */
	public List getConstraintsToDelete(Vector selectedFigures, Drawing drawing)
	{
		// contains compares with equals in a linear scan; 30 is only the initial capacity, not a
		// limit.
		final List constraints = new ArrayList(30);

		final Iterator i = selectedFigures.iterator();
		FigureConstraint fc = null;
		while (i.hasNext())
		{
			// Figures that share a top-level constraint give one entry in first-seen order. For
			// example, three figures under constraints A, A and B yield [A, B].
			fc = ((Figure) i.next()).getConstraint().getTopLevelConstraint();
			if (!constraints.contains(fc))
			{
				constraints.add(fc);
			}
		}
		return constraints;
	}

	/**
	 * Clones a delete command.
	 */
	public DeleteFiguresNetAction clone()
	{
		final DeleteFiguresNetAction action = (DeleteFiguresNetAction) super.clone();
		// The copy starts with an empty selection and needs its own prepareAction before doIt.
		action.selectedFigures = new Vector();
		return action;
	}
}
