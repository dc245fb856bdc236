/*
 * Defines a connection line drawn dashed that carries a set of DecoratedConnectLine records, each
 * holding one real line's connectors, block figures and points. The line cannot be dragged, and
 * every draw sets its frame colour to the parameter box line colour. It is hidden when both ends
 * attach to virtual block connectors unless the drawing shows virtual lines. Storage writes the
 * base line, then the record count, then each record, and read consumes them in that same order.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.VirtualBlockConnector;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.VirtualConnectionLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Stroke;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A dashed connection line that stands for a set of real connection lines.
 * It is not dragged and is hidden between two virtual block connectors unless
 * the drawing shows virtual lines.
 */
public class VirtualElbowConnection extends FixedElbowConnection {

	/**
	 * Automatically generated generic serial version uid.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only through its setter; this class's read and write do not store it.
	 */
	private BlockFigure startBlockFigure;

	private BlockFigure endBlockFigure;

	/**
	 * 描述该虚拟连接的一条完整连接关系（包括传输过程连线）
	 * 
	 */
	public static class DecoratedConnectLine implements Serializable, Storable {
		private static final long serialVersionUID = 1L;

		/**
		 * 缓存该连接的真实关系线
		 */
		private transient FixedElbowConnection orginalLine;

		/**
		 * 连线所属的截断连接约束
		 */
		private transient CuttedConnectionConstraint cutConstraint;

		/**
		 * 该连线中截断线起点连接点
		 */
		private Connector startConnector;

		/**
		 * 该连线中截断线终点连接点
		 */
		private Connector endConnector;

		/**
		 * 该连线起点连接的block模块
		 */
		private BlockFigure startBlockFigure;

		/**
		 * 该连线终点连接的block模块
		 */
		private BlockFigure endBlockFigure;

		/**
		 * 真实连线的的线条
		 */
		private List<Point> points = new ArrayList<Point>();

		/**
		 * 是否被截断
		 */
		private boolean isCutted = false;

		/**
		 * Used when reading from storage. read fills only the connectors and block figures,
		 * leaving points empty, isCutted false and the original line and cut constraint null.
		 */
		public DecoratedConnectLine() {
		}

		public DecoratedConnectLine(FixedElbowConnection fixedConnectLine) {
			/*
			 * 关系线连接信息
			 */
			this.orginalLine = fixedConnectLine;
			this.startConnector = fixedConnectLine.start();
			this.endConnector = fixedConnectLine.end();

			// A block figure is recorded only when the connector owner's container is a
			// BlockFigure; otherwise it stays null.
			if (this.startConnector.owner().container() instanceof BlockFigure) {
				this.startBlockFigure = (BlockFigure) this.startConnector
						.owner().container();
			}
			if (this.endConnector.owner().container() instanceof BlockFigure) {
				this.endBlockFigure = (BlockFigure) this.endConnector.owner()
						.container();
			}

			/*
			 * 关系线轨迹
			 */
			for (int i = 0; i < fixedConnectLine.pointCount(); i++) {
				// Points are collected from first to last, as the line returns them at
				// construction time.
				this.points.add(fixedConnectLine.pointAt(i));
			}
		}

		public FixedElbowConnection getOrginalLine() {
			return orginalLine;
		}

		public CuttedConnectionConstraint getCutConstraint() {
			return cutConstraint;
		}

		public void setCutConstraint(CuttedConnectionConstraint cutConstraint) {
			this.cutConstraint = cutConstraint;
		}

		public Connector getStartConnector() {
			return startConnector;
		}

		public Connector getEndConnector() {
			return endConnector;
		}

		public BlockFigure getStartBlockFigure() {
			return startBlockFigure;
		}

		public BlockFigure getEndBlockFigure() {
			return endBlockFigure;
		}

		public List<Point> getPoints() {
			return points;
		}

		public boolean isCutted() {
			return isCutted;
		}

		public void setCutted(boolean isCutted) {
			this.isCutted = isCutted;
		}

		/**
		 * Fields are read in exactly the order write emits them: start connector, end connector,
		 * start block, end block.
		 */
		@Override
		public void read(StorableInput dr) throws IOException {
			this.startConnector = (Connector) dr.readStorable();
			this.endConnector = (Connector) dr.readStorable();
			this.startBlockFigure = (BlockFigure) dr.readStorable();
			this.endBlockFigure = (BlockFigure) dr.readStorable();
		}

		/**
		 * Points, the cut flag and the transient fields are not written, so they do not survive a
		 * save and reload.
		 */
		@Override
		public void write(StorableOutput dw) {
			dw.writeStorable(this.startConnector);
			dw.writeStorable(this.endConnector);
			dw.writeStorable(this.startBlockFigure);
			dw.writeStorable(this.endBlockFigure);
		}

	}

	/**
	 * 分解线数据信息
	 */
	private HashSet<DecoratedConnectLine> fixedLineSet = new HashSet<DecoratedConnectLine>();

	@Override
	public Stroke getStroke() {
		// Each call builds a new stroke of width 1 with a one-value dash array, so dashes and gaps
		// are both 1 unit long. SelectionFigure draws with this stroke as well, so a marker over
		// this line is also dashed.
		float[] dash1 = { 1.0f };
		return new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
	}

	/**
	 * 约束受新的图形接口定义创建
	 */
	public FigureConstraint createConstraint() {
		return new VirtualConnectionLineConstraint(this);
	}

	public BlockFigure getStartBlockFigure() {
		return startBlockFigure;
	}

	public void setStartBlockFigure(BlockFigure startBlockFigure) {
		this.startBlockFigure = startBlockFigure;
	}

	public BlockFigure getEndBlockFigure() {
		return endBlockFigure;
	}

	public void setEndBlockFigure(BlockFigure endBlockFigure) {
		this.endBlockFigure = endBlockFigure;
	}

	public HashSet<DecoratedConnectLine> getFixedLineSet() {
		return fixedLineSet;
	}

	public void setFixedLineSet(HashSet<DecoratedConnectLine> fixedLineSet) {
		this.fixedLineSet = fixedLineSet;
	}

	public void drawSimulation1(Graphics g) {
		return;
	}

	/**
	 * 虚拟线的IO比一般线多了一个属性
	 */

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// A fresh set replaces the current records, so reading never merges with earlier content.
		this.fixedLineSet = new HashSet<DecoratedConnectLine>();

		// The count written by write comes before the records; if it did not match, every later
		// read would be misaligned.
		int num = dr.readInt();
		for (int i = 0; i < num; i++) {
			DecoratedConnectLine dLine = (DecoratedConnectLine) dr
					.readStorable();
			fixedLineSet.add(dLine);
		}
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);

		// The set's iteration order is unspecified, but read rebuilds an unordered set, so order
		// does not matter. DecoratedConnectLine does not override equals or hashCode, so each
		// record object is a separate member.
		dw.writeInt(this.fixedLineSet.size());
		for (DecoratedConnectLine dLine : this.fixedLineSet) {
			dw.writeStorable(dLine);
		}
	}

	/**
	 * Draws this line.
	 */
	public void draw(Graphics g) {
		boolean display = true;
		// Both end owners must be BlockIfcFigure instances, and container() must be a LogoDrawing,
		// or these casts throw.
		BlockConnector startBlock = ((BlockIfcFigure) start().owner())
				.getBlockConnector();
		BlockConnector endBlock = ((BlockIfcFigure) end().owner())
				.getBlockConnector();

		if (startBlock instanceof VirtualBlockConnector
				&& endBlock instanceof VirtualBlockConnector) {
			display = false;
		}

		// The frame colour is reset on every draw, replacing any colour set elsewhere.
		fFrameColor = Global.PARAMTERBOX_LINE_COLOR;
		boolean isShowVirtualLine = ((LogoDrawing) container()).isShowVirtualLine();
		if (isShowVirtualLine||display) {
			super.draw(g);
		}
	}

	public boolean supportDrag() {
		return false;
	}
}
