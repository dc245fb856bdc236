/*
 * Draws a coloured copy of a connection line over the line, with a label at each end that names
 * the output and input it joins. The figure observes the line, so each change to the line
 * recomputes its display box through update. Labels live in a static table shared by all
 * instances: output connectors map to label buffers, and input connectors map to the output whose
 * label they extend. The order in which these figures are built therefore decides which lines
 * share a combined label, and release removes the observer and this figure's table entries.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * 画线匹配时，标示被选择的线和block块编号
 */
public class SelectionFigure extends AbstractFigure implements Observer {
	/**
	 * 颜色索引
	 */
	int fColorIndex = 0;

	/**
	 * 
	 * 当前标记的线
	 */
	private PolyLineFigure fLine;

	/**
	 * 
	 * 线标记需要的描述信息
	 */
	private BlockConnector fDescriptionKey;

	/**
	 * 标记线颜色表
	 */
	private static Color[] cColors;

	/**
	 * The display box.
	 */
	private Rectangle fDisplayBox;

	/**
	 * 文字宽度
	 */
	private int fTextWidth;

	/**
	 * 描述
	 */
	private static HashMap cDescriptionTable = new HashMap();

	/**
	 * 线终点连接的输入端
	 */
	private InBlockConnector fInBlockConnector;

	static {
		// Runs once when the class loads, so the colour table is filled before any constructor or
		// draw indexes it.
		initColors();
	}

	/**
	 * colorIndex must lie in 0 to 11, the slots initColors fills; other values throw on drawing.
	 * The label key is resolved once, here, against the shared table as it stands at this moment.
	 * With marker.showLabel false the key stays null and no label is ever drawn.
	 */
	public SelectionFigure(PolyLineFigure line, int colorIndex) {
		fLine = line;
		fColorIndex = colorIndex;
		line.addObserver(this);
		boolean isShowLabel = LogoProperties.instance().getBooleanProperty(
				"marker.showLabel", true);
		if (isShowLabel) {
			fDescriptionKey = getDescriptionKey();
		}
	}

	public void draw(Graphics g) {
		Color originColor = g.getColor();
		g.setColor(getColor(fColorIndex));
		Enumeration k = fLine.points();
		Stroke previousStroke = null;
		Stroke pen = fLine.getStroke();
		// The line's own stroke (dashed for a VirtualElbowConnection) is applied only when
		// present, and the earlier stroke is restored afterwards; without a stroke the Graphics is
		// never cast to Graphics2D.
		if (pen != null) {
			previousStroke = ((Graphics2D) g).getStroke();
			((Graphics2D) g).setStroke(pen);
		}
		// Segments join consecutive points, so a line with fewer than two points draws no segment.
		if (k.hasMoreElements()) {
			Point p1 = (Point) k.nextElement();
			while (k.hasMoreElements()) {
				Point p2 = (Point) k.nextElement();
				g.drawLine(p1.x, p1.y, p2.x, p2.y);
				p1 = p2;
			}
		}
		if (pen != null) {
			((Graphics2D) g).setStroke(previousStroke);
		}
		drawDescription(fLine, g);
		// Restoring the caller's colour keeps this overlay's colour from leaking into later
		// drawing.
		g.setColor(originColor);
	}

	private void drawDescription(PolyLineFigure l, Graphics g) {
		if (fDescriptionKey != null) {
			g.setColor(getColor(fColorIndex));
			Point start = l.pointAt(0);
			Point end = l.pointAt(l.pointCount() - 1);
			char[] s = getDescriptionText();
			// The measured width is kept for calculateDisplayBox, so the box only widens for text
			// after a label has been measured here.
			fTextWidth = g.getFontMetrics().charsWidth(s, 0, s.length);
			// Labels appear only on lines long enough to hold them: with text 40 wide and ends 90
			// apart horizontally and 50 vertically, 90 < 120 and 50 < 100, so nothing is drawn.
			// The start label has its baseline at the start point, and the end label is shifted
			// left by its width so it ends at the end point.
			if (Math.abs(start.x - end.x) > 3 * fTextWidth
					|| Math.abs(start.y - end.y) > 100) {
				g.drawChars(s, 0, s.length, start.x, start.y);
				g.drawChars(s, 0, s.length, end.x - fTextWidth, end.y);
			}
		}
	}

	/**
	 * 确定描述信息
	 */
	private BlockConnector getDescriptionKey() {
		// 没有在线上设置标识，而是寻找与线连接的block块的信息进行拼接
		// 如果线是虚拟线则需要处理
		if (getSourceFigure() instanceof FixedElbowConnection
				&& !(getSourceFigure() instanceof VirtualElbowConnection)) {
			// Virtual lines get no key and so no label. The label starts from the output's name,
			// or from that output's existing label. Example: a line from Q1 to I1 stores I1→Q1 and
			// Q1→"Q1>I1". A later line from Q2 to I1 finds Q1 already labelled, so its key becomes
			// Q1 and the shared label becomes "Q2,Q1>I1", drawn on both lines.
			StringBuffer sb = new StringBuffer();
			OutBlockConnector outBlockConnector = null;
			BlockConnector key = null;
			Figure startOwner = ((FixedElbowConnection) fLine).start().owner();
			// 直接连接，在线输出端block连接点上加对象
			if (startOwner instanceof BlockIfcFigure) {
				outBlockConnector = (OutBlockConnector) ((BlockIfcFigure) startOwner).fBlockConnector;
				// 非直接连接,数字引脚信号接入并对接，如果一个C的i引脚跨页连接了另一个块的f引脚，那么从i出发C线和另一页的线都只应该有一个标记，并且在f引脚附近标注
			} else {
				// A start that is not a block interface is taken as a cut-connection end, and the
				// label follows the partner's line back to its starting block; any failure on this
				// path leaves outBlockConnector null and the label text empty.
				try {
					OutputCutConnectFigure oneSide = (OutputCutConnectFigure) startOwner;
					CutConnectFigure otherSide = oneSide.getPartner();
					startOwner = otherSide.getConnectionFigure().start()
							.owner();

					outBlockConnector = (OutBlockConnector) ((BlockIfcFigure) startOwner).fBlockConnector;
				} catch (Exception e) {

				}
			}

			if (outBlockConnector != null) {
				key = outBlockConnector;
				// 获取输出端的描述
				sb = (StringBuffer) cDescriptionTable.get(outBlockConnector);

				// sb为空，则直接添加输出端标识信息
				if (sb == null) {
					sb = new StringBuffer(outBlockConnector
							.getLocalizedNameOptimized());
				}
			}

			Figure endOwner = ((FixedElbowConnection) fLine).end().owner();

			if (endOwner instanceof BlockIfcFigure) {
				fInBlockConnector = (InBlockConnector) ((BlockIfcFigure) endOwner).fBlockConnector;

				// Parameter inputs neither extend the label nor enter the table.
				if (fInBlockConnector != null
						&& !(fInBlockConnector instanceof ParameterConnector)) {
					// 输入端是否已被占用
					outBlockConnector = (OutBlockConnector) cDescriptionTable
							.get(fInBlockConnector);
					if (outBlockConnector == null
							|| cDescriptionTable.get(outBlockConnector) == null) {
						sb.append(">").append(
								fInBlockConnector.getLocalizedNameOptimized());
					} else {
						key = outBlockConnector;
						StringBuffer temp = (StringBuffer) cDescriptionTable
								.get(outBlockConnector);
						// 防止输出在显示信息中形成重复
						if(!sb.toString().contains(temp)){
							sb.append(",").append(temp);
						}
					}
					cDescriptionTable.put(fInBlockConnector, key);
				}
			}

			// The buffer is stored under the key, which may be an earlier output rather than this
			// line's own, so every figure holding that key reads the same text.
			if (!(key instanceof ParameterConnector)) {
				cDescriptionTable.put(key, sb);
			}
			return key;
		}
		return null;
	}

	/**
	 * An absent entry, such as one removed by another figure's release, yields an empty array, so
	 * the label draws as nothing.
	 */
	private char[] getDescriptionText() {
		StringBuffer sb = (StringBuffer) cDescriptionTable
				.get(fDescriptionKey);
		if (sb != null) {
			char[] s = new char[sb.length()];
			sb.getChars(0, sb.length(), s, 0);
			return s;
		} else {
			return "".toCharArray();
		}
	}

	private Color getColor(int i) {
		return cColors[i];
	}

	/**
	 * Draws this figure.
	 */
	public void draw(Graphics g, FigureDrawInfo gdi) {
		draw(g);
	}

	/**
	 * Sets the display box.
	 */
	public void basicDisplayBox(Point origin, Point corner) {
		// Width and height are corner minus origin, so a corner above or left of the origin gives
		// a negative size.
		fDisplayBox = new Rectangle(origin, new Dimension(corner.x - origin.x,
				corner.y - origin.y));
	}

	/**
	 * Does nothing; the position follows the marked line.
	 * 
	 * @param dx
	 *            the x distance to move
	 * @param dy
	 *            the y distance to move
	 */
	protected void basicMoveBy(int dx, int dy) {
	}

	/**
	 * This figure has no handles.
	 */
	@Override
	public Vector handles() {
		return null;
	}

	public Figure getSourceFigure() {
		return fLine;
	}

	/**
	 * Each of the twelve slots reads its marker.line.color.N property with the matching default;
	 * the table is static, so calling this again changes the colours of all instances.
	 */
	public static void initColors() {
		Color[] colors = {
				Util.getColor(
						"marker.line.color.0",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[0]),
				Util.getColor(
						"marker.line.color.1",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[1]),
				Util.getColor(
						"marker.line.color.2",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[2]),
				Util.getColor(
						"marker.line.color.3",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[3]),
				Util.getColor(
						"marker.line.color.4",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[4]),
				Util.getColor(
						"marker.line.color.5",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[5]),
				Util.getColor(
						"marker.line.color.6",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[6]),
				Util.getColor(
						"marker.line.color.7",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[7]),
				Util.getColor(
						"marker.line.color.8",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[8]),
				Util.getColor(
						"marker.line.color.9",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[9]),
				Util.getColor("marker.line.color.10",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[10]),
				Util.getColor("marker.line.color.11",
						LogoConstants.DEFAULT_MARK_LINE_COLORS[11]) };
		cColors = colors;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Runs on each notification from the observed line, replacing the box between willChange
		// and changed.
		willChange();
		basicDisplayBox(calculateDisplayBox());
		changed();
	}

	private Rectangle calculateDisplayBox() {
		Rectangle r = fLine.displayBox();
		if (fTextWidth != 0) {
			if (r.width < fTextWidth) {
				r.width = fTextWidth;
			} else {
				r.width += fTextWidth;
			}
		}
		return r;
	}

	/**
	 * Gets the display box of this Figure.
	 */
	public Rectangle displayBox() {
		// Until the first update the box is the line's box grown by 100 on every side, e.g.
		// (10,10,50,20) becomes (-90,-90,250,220), which leaves room for the labels.
		if (fDisplayBox == null) {
			Rectangle r = fLine.displayBox();
			r.grow(100, 100);

			basicDisplayBox(r);
		}
		return fDisplayBox;
	}

	/**
	 * The entries removed here are shared, so any other figure holding the same key then gets
	 * empty text from getDescriptionText.
	 */
	public void release() {
		getSourceFigure().deleteObserver(this);
		if (fDescriptionKey != null) {
			cDescriptionTable.remove(fDescriptionKey);
		}
		if (fInBlockConnector != null) {
			cDescriptionTable.remove(fInBlockConnector);
		}
	}
}
