/*
 * Ties a drawn connection line to the logic model. As the line's end constraints are linked,
 * addLink records the InBlockConnector at the input end and the OutBlockConnector at an output or
 * left power rail end. doInsert links both ends, connects the two connectors in the model, adds
 * the figure and updates its routing. doDelete reverses this: it removes the figure, disconnects
 * the model and clears references the line had put into the parameter items of the end block. It
 * then fires a parameter event so views see the change. Deleting either linked neighbour deletes
 * the line as well.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.standard.FigureTool;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 连接线的约束，负责模型中两端连接点的连接与断开。
 * 
 * for line
 *
 */
public class ConnectionLineConstraint
	extends FigureConstraint
	implements ConnectionConstraint {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	/**
	 * Set only when an InConnectorConstraint is linked; while it is null, connectInModel does
	 * nothing.
	 */
	protected InBlockConnector inBlockConnector;
	/**
	 * Set from an output connector or a left power rail; if both are linked, the one linked last
	 * wins.
	 */
	public OutBlockConnector outBlockConnector;
	/**
	 * 构造函数。
	 */
	public ConnectionLineConstraint() {
		super();
	}

	/**
	 * 构造函数。
	 * 
	 * @param newFigure
	 */
	public ConnectionLineConstraint(Figure newFigure) {
		super(newFigure);
	}

	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#addLink(DE.allevel.ad.pdraw.figures.constraints.FigureConstraint)
	 */
	protected void addLink(FigureConstraint linkedObject) {
		super.addLink(linkedObject);
		// this code allows to save links between input connector and others:
		if (linkedObject instanceof InConnectorConstraint)
		   inBlockConnector =
			 (InBlockConnector)(
			    (InputIfcFigure) linkedObject.getFigure())
				.getBlockConnector();
		// this code allows to save links between output connector and others:
		if (linkedObject instanceof OutConnectorConstraint) {
			outBlockConnector =
				(OutBlockConnector)(
				   (OutputIfcFigure) linkedObject.getFigure())
					.getBlockConnector();
		}
		// 左侧电源轨作为输出端
		if (linkedObject instanceof LeftPowerRailConstraint) {
			// A left power rail feeds the line like an output, so its connector fills the output
			// slot.
			Figure figure = linkedObject.getFigure();
			if (figure != null) {
				outBlockConnector = (OutBlockConnector) ((BlockConnectorOwner) figure)
						.getBlockConnector();
			}
		}
	}

	/**
	 * 这里关键连接对象偶尔会为空。  
	 * 
	 * 一旦连接线成功的连接了，我就把它们连接起来。
	 * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint#connectInModel()
	 */
	public void connectInModel() {
		// Either end may still be unrecorded, for example before both end constraints are linked,
		// so the model is left unchanged.
		if (inBlockConnector == null || outBlockConnector == null)
		   return ;
		inBlockConnector.connect(outBlockConnector);
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint#disconnectInModel()
	 */
	public void disconnectInModel() {
		// Only the input side is needed; the recorded output, possibly null, is passed on to
		// disconnect as it is.
		if (inBlockConnector  == null)
		   return ;
		inBlockConnector.disconnect(outBlockConnector);
	}
	/**
	 * 连接线被删除的时候，模型数据需要从关联的连接点中消除。
	 */
	public void doDelete() {
		super.doDelete();
		if (getDrawing() != null)
		   getDrawing().remove(figure);
		// Order matters: the model link is removed first, then parameter references are cleared,
		// and only then is the end block's parameter event fired, so listeners see the cleared
		// values.
		disconnectInModel();
		removeReference();
		if (getFigure() instanceof FixedElbowConnection) {
			FixedElbowConnection connection = (FixedElbowConnection)getFigure();
			// A parameter end is either a ParamInputIfcFigure, whose connector leads to the owning
			// block, or a ParamVirtualIfcFigure, whose container is the block figure.
			if (connection.end().owner() instanceof ParamInputIfcFigure ) {
				ParamInputIfcFigure paramIfcFigure = 
					(ParamInputIfcFigure)connection.end().owner();
				( (InputIfcFigure)paramIfcFigure)
				  .getBlockConnector().getOwner().getParameter().fireParameterSetEvent();
			}else if (connection.end().owner() instanceof ParamVirtualIfcFigure) {
				ParamVirtualIfcFigure pvFigure =
					(ParamVirtualIfcFigure)connection.end().owner() ;
				BlockFigure endBlockFigure = (BlockFigure)pvFigure.container() ;
				endBlockFigure.getBlock().getParameter().fireParameterSetEvent();
			}
		}
	}
	/**
	 * 当连接线真正被安放到画板上的时候，这里就需要被处理。 
	 * 
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
	 */

	public void doInsert(Drawing newDrawing) {
		super.doInsert(newDrawing);
		// This must run before connectInModel, since the connectors are recorded in addLink while
		// the ends are being linked.
		linkConstraints();
		/*
		 * 已经保存了两端的连接点，就用一次性的方式将他们耦合起来。
		 */
		connectInModel();
		newDrawing.add(figure);
		((ConnectionFigure)figure).updateConnection();
		if (figure instanceof FixedElbowConnection) {
			// For elbow lines, FigureTool also brings the parameter connection in line with the
			// new line.
			FigureTool.updateParameterConnection(
			  (FixedElbowConnection)figure);
		}
	}
	/**
	 * @param moveVector
	 */
	public void doMove(Dimension moveVector) {
		figure.moveBy(moveVector.width, moveVector.height);
	}

	public InBlockConnector getInBlockConnector() {
		return inBlockConnector;
	}

	public OutBlockConnector getOutBlockConnector() {
		return outBlockConnector;
	}
	/**
	 * 构造两端的连接关系。
	 */
	public void linkConstraints() {
		// Links the end figure's constraint first and then the start's, so each side can react to
		// the other being moved or deleted.
		addBidirectionalLink(
			((FixedElbowConnection) figure).endFigure().getConstraint());
		addBidirectionalLink(
			((FixedElbowConnection) figure).startFigure().getConstraint());
	}
	/**
	 * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#linkedObjectDeleted(DE.allevel.ad.pdraw.figures.constraints.FigureConstraint)
	 */
	public void linkedObjectDeleted(FigureConstraint neighbour) {
		super.linkedObjectDeleted(neighbour);
		// A line cannot stand without its ends, so losing a neighbour deletes the line too.
		delete();
	}
	/**
	 * 两端的模型如果被移动，这里需要更新连接信息。
	 */
	public void linkedObjectMoved(FigureConstraint figureConstraint, Dimension moveVector) {
		((FixedElbowConnection)figure).setNeedsUpdate(true);
	}
	/**
	 * undo操作的时候，整体恢复。
	 */
	public void undoDelete() {
		if (! deleted)
		   return;
	    Drawing drawing = getDrawing();
	    // With no drawing to insert into, the undo does nothing and the line stays deleted.
	    if (drawing == null)
	       return;
	    insert(drawing);
	    super.undoDelete();
	    informNeighboursFromRestore();
	}
	
	/**
	 * 连接线的终点是参数连接点时，删除连接线后清除终端参数中的引用：
	 * 时间引用复位为0，块引用置空。
	 */
	public void removeReference() {
		// Collects the end parameter items whose reference must be cleared; blockFigure is the
		// block whose parameter box gets repainted.
		List<ParameterItem> endItems = new ArrayList<>();
		BlockFigure blockFigure = null;
		if (this.getFigure() instanceof FixedElbowConnection) {
			FixedElbowConnection line = (FixedElbowConnection) this.getFigure();
			if (line.start() != null && line.end() != null) {
				// A virtual line stands for a set of real lines; each one adds the item of its own
				// end block, but blockFigure keeps only the first block, so only that block's
				// parameter box is invalidated.
				if (line instanceof VirtualElbowConnection) {
					HashSet<VirtualElbowConnection.DecoratedConnectLine> actualLines = ((VirtualElbowConnection) line)
							.getFixedLineSet();
					Iterator<VirtualElbowConnection.DecoratedConnectLine> it = actualLines.iterator();
					while (it.hasNext()) {
						VirtualElbowConnection.DecoratedConnectLine dLine = it.next();

						ParameterConnector pConnector = (ParameterConnector) ((InputIfcFigure) dLine
								. getEndConnector().owner())
								.getBlockConnector();
						BlockParameter bp = dLine.getEndBlockFigure().getBlock()
								.getParameter();
						// getInstanceForParameter picks the item instance that belongs to that
						// block's parameter.
						endItems.add(pConnector.getParameterItem()
								.getInstanceForParameter(bp));
						if (blockFigure == null) {
							blockFigure = dLine.getEndBlockFigure();
						}
					}
				} else {
					// A plain line is handled only when it ends on an input interface whose
					// connector is a ParameterConnector; otherwise nothing is cleared.
					if (!(line.end().owner() instanceof InputIfcFigure))
						return;
					if (!(((InputIfcFigure) line.end().owner())
							.getBlockConnector() instanceof ParameterConnector))
						return;
					ParameterConnector pConnector = (ParameterConnector) ((InputIfcFigure) line
							. end().owner()).getBlockConnector();
					BlockParameter bp = ((InputIfcFigure) line.end().owner())
							.getBlockConnector().getOwner().getParameter();
					endItems.add(pConnector.getParameterItem()
							.getInstanceForParameter(bp));
					blockFigure = ((BlockFigure) ((InputIfcFigure) line
							.end().owner()). container());
				}
				Iterator<ParameterItem> it = endItems.iterator();
				while (it.hasNext()) {
					ParameterItem item = it.next();
					Object obj = item.getValue();
					if (obj instanceof TimeValueProperties
							&& ((TimeValueProperties) obj).getCurrentValue() instanceof Reference) {
						Reference referenceValue = ((Reference) ((TimeValueProperties) obj)
								.getCurrentValue());
						TimeUnit timeUnit = referenceValue.getTimeUnit();
						// A TenMilliSeconds unit is swapped for a new HighResolutionSeconds before
						// zeroing; any other unit is reused and set to 0. For example, a reference
						// in TenMilliSeconds becomes 0 HighResolutionSeconds.
						if (timeUnit instanceof TenMilliSeconds) {
							timeUnit = new HighResolutionSeconds();
						}
						// The reference is replaced by a plain time of zero in the timer.
						timeUnit.setTime(0);
						((TimeValueProperties) obj).getTimer().setParamTime(
								timeUnit);
					} else if (obj instanceof IntegerOrBlockReference) {
						((IntegerOrBlockReference) obj).setReference(null);
					}
				}
				// Invalidated so the parameter box is redrawn without the removed reference.
				if (blockFigure != null
						&& blockFigure.getParameterBoxFigure() != null) {
					blockFigure.getParameterBoxFigure().invalidate();
				}
			}
		}

	}
}
