/*
 * Draws an elbow-shaped network connection between two device interface figures on a zoomable
 * drawing, and takes its colour and stroke from its Ethernet connection models. A redraw flagged
 * by setNeedsUpdate, or a layout call, goes through updateConnection into updatePoints. That step
 * either builds a fresh route with initConnectionPoints or clamps the existing middle points to
 * bands set by connector indices and a device grid of 230-pixel columns. getLineColor and
 * getStroke load the client connection through EthernetConnectionLineUtil when it is absent, then
 * check SecurityConnectionUtil.isEnabelConnector and connectionType. Selection and focus changes
 * are passed on to the DeviceIfcFigure at each end unless its connector is a DynamicConnector.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ConnectionLineNetHandle;
import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraintNet;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.AbsoluteConnector;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

/**
 * The route lives in the inherited fPoints. Index 0 and the last index are the connector points,
 * and the points between them are the elbows that this class creates, clamps and scales.
 */
public class FixedElbowConnectionNet extends LineConnection implements
        ZoomableFigure {

    // 避免对模型进行不必要的更新操作    
    private boolean fUpdatePoints = true;

    // 记录当前的缩放级别
    protected int fCurrentZoom = 100;

    private static final long serialVersionUID = 3583813491801145680L;

    public static final int SECOND_SECTION = 1;
    public static final int THIRD_SECTION = 2;
    public static final int FORTH_SECTION = 3;

    /**
     * Non-Modbus lines use DEFAULT_COLOR and ACTIVE_COLOR, Modbus lines use the MODBUS_ pair.
     * READ_ONLY_COLOR is for lines that are not editable, and DISABLE_COLOR is for lines whose
     * connectors are not enabled or whose connectionType is 2 or 3.
     */
    public static final Color DEFAULT_COLOR = new Color(0x00BFFF);
    public static final Color READ_ONLY_COLOR = new Color(94, 105, 126);
    public static final Color ACTIVE_COLOR = Color.blue;
    /**
     * Used only when focus is lost in changeSelectedConnectionLineOnFocus.
     */
    public static final Color INACTIVE_COLOR = Color.gray;
    public static final Color DISABLE_COLOR = new Color(0xC0C0C0);

    public static final Color MODBUS_DEFAULT_COLOR = new Color(0xFFD700);
    public static final Color MODBUS_ACTIVE_COLOR = new Color(0xB8860B);

    //水平线 
    protected static final boolean HORIZONTAL = true;
    //垂直线
    protected static final boolean VERTICAL = false;

    /**
     * Flags this instance as needing to be updated.
     */
    protected boolean needsUpdate = false;

    /**
     * Starts true and is only stored and returned here; the focus colouring is applied in
     * changeSelectedConnectionLineOnFocus.
     */
    private boolean isOnFocus = true;
    /**
     * Decides what getFrameColor returns: the stored fFrameColor while selected, and the computed
     * line colour otherwise.
     */
    private boolean isSelected = false;
    /**
     * Replaced by a new Vector on every handles() call.
     */
    private Vector handles;

    //以太网络连接模型
    private EthernetConnection clientConn;

    /**
     * Only stored and observed; colour, stroke and type codes are all taken from clientConn.
     */
    private EthernetConnection serverConn;

    /**
     * 连接当前颜色
     */
    private Color defaultColor;

    /**
     * 连接激活颜色
     */
    private Color activeColor;

    /**
     * Value 0 selects the plain colours and 1 the Modbus colours, while 2 and 3 mark the line as
     * disabled. Java serialization does not run initializers for transient fields, so a
     * deserialized instance holds 0 rather than -1.
     */
    private transient int connectionType = -1;

    /**
     * Consulted only when no client connection exists or can be loaded; otherwise the model's own
     * flag decides.
     */
    private boolean isEditable = false;

    /**
     * @return the isEditable
     */
    public boolean isEditable() {
        // getUnLoadClientConn may load the client connection as a side effect. Only when nothing
        // is loaded does the stored flag answer.
        if (null == getUnLoadClientConn()) {
            return isEditable;
        }
        // Reading the field directly is valid here because getUnLoadClientConn has just returned
        // it non-null.
        return !clientConn.isNotCreateByUser();
    }

    /**
     * @return the isOnFocus
     */
    public boolean isOnFocus() {
        return isOnFocus;
    }

    /**
     * @param isOnFocus
     *            是否得到焦点
     */
    public void setOnFocus(boolean isOnFocus) {
        this.isOnFocus = isOnFocus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The flag must be stored before the colour is set, because setSelectedColor and getFrameColor
     * read it. Deselecting writes the computed line colour back into fFrameColor so the stored
     * value matches what getFrameColor reports.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected()) {
            // 设置为激活颜色
            setSelectedColor();
            //设置激活连接新焦点
            changeLinkedConnectorStatus(true, true);
        } else {
            // 恢复连接当前颜色
            setFrameColor(getLineColor());
            //取消激活连接连接器焦点
            changeLinkedConnectorStatus(false, false);
        }
    }

    /**
     * Type 0 gives blue and type 1 the Modbus active colour. Any other type, including the initial
     * -1, uses the activeColor chosen in setClientConn from the model's Modbus flag.
     */
    private void setSelectedColor() {
        if (0 == connectionType) {
            setFrameColor(ACTIVE_COLOR);
        } else if (1 == connectionType) {
            setFrameColor(MODBUS_ACTIVE_COLOR);
        } else {
            setFrameColor(activeColor);
        }
    }

    public FixedElbowConnectionNet() {
        // Turns arrow heads off; clone sets the same attribute again on the copy.
        setAttribute("ArrowMode", new Integer(0)); //$NON-NLS-1$
    }

    /**
     * 获取连接线当前的所有点
     * 
     * @return 连接线的点
     */
    public Point[] initialPoints() {
        // Snapshot of the current points. Later setElementAt calls replace list elements, so an
        // array taken earlier still holds the points from before the replacement.
        int pointCount = pointCount();
        Point[] points = new Point[pointCount];
        for (int loop = 0; loop < pointCount; loop++) {
            points[loop] = pointAt(loop);
        }
        return points;
    }

    /**
     * 获取连接器的索引值
     * 
     * @param connector
     * @return 索引值
     */
    public int getDeviceConnectorIndex(Connector connector) {
        // The connector's owner must be a DeviceIfcFigure, or the cast throws. The index comes
        // from the device that owns the connector, and updatePoints turns it into the length of
        // the first drop.
        DeviceIfcFigure connectorFigure = (DeviceIfcFigure) connector.owner();
        DeviceConnector deviceConnector = connectorFigure.getDeviceConnector();
        EthernetDevice device = deviceConnector.getOwner();
        return device.getDeviceConnectorIndex(deviceConnector);
    }

    /**
     * 初始化连接线的点
     * 
     * @param start
     *            起始点
     * @param end
     *            终点
     * @param startLength
     *            起始点连接器第一条连接线的长度
     * @param endLength
     *            结束点连接器第一条连接线的长度
     */
    public void initConnectionPoints(Point start, Point end, int startLength,
            int endLength) {

        // Both device figures are reached through the connector owner's constraint container. The
        // method discards the current route and builds a new one, with 4 points when the devices
        // share a row and 6 points otherwise.
        DeviceFigure startDeviceFigure = (DeviceFigure) start()
                .owner().getConstraint().getContainer().getFigure();
        DeviceFigure endDeviceFigure = (DeviceFigure) end()
                .owner().getConstraint().getContainer().getFigure();

        // 更新连接线
        fPoints.removeAllElements();

        //起点
        fPoints.addElement(start);

        // Same row: drop startLength below the start, run across to end.x, then finish at the end
        // point. For example, start (100,200), end (400,200) and startLength 12 give (100,200),
        // (100,212), (400,212), (400,200). endLength is not used in this case.
        if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {

            //点 2
            fPoints.addElement(new Point(start.x, start.y + startLength));

            //点 3
            fPoints.addElement(new Point(end.x, start.y + startLength));

        } else if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
            //当是垂直 的时候
            //判断可以在哪一边 连接  选择所连接的 起始点和结束点的位置
            boolean isAlignLeft = (start.x + end.x) / 2 < startDeviceFigure
                    .displayBox().x + 80;
            // Same column: the detour runs 35 px outside the start device box, on the left when
            // the midpoint of the two x values is left of box.x + 80. With box x 50 and width 160,
            // a midpoint of 100 is below 130, so centralX is 15; otherwise centralX is 245.
            if (isAlignLeft) {
                // 看是否横坐标小于起始点横坐标

                int centralX = startDeviceFigure.displayBox().x - 35; // 过度点
                //点 2
                fPoints.addElement(new Point(start.x, start.y + startLength));

                //点 3
                fPoints.addElement(new Point(centralX, start.y + startLength));

                // 点 4
                fPoints.addElement(new Point(centralX, end.y + endLength));

                //点 5
                fPoints.addElement(new Point(end.x, end.y + endLength));
            } else {
                int centralX = startDeviceFigure.displayBox().x
                        + startDeviceFigure.displayBox().width + 35; // 过度点

                //点 2
                fPoints.addElement(new Point(start.x, start.y + startLength));

                //点 3
                fPoints.addElement(new Point(centralX, start.y + startLength));

                // 点 4
                fPoints.addElement(new Point(centralX, end.y + endLength));

                //点 5
                fPoints.addElement(new Point(end.x, end.y + endLength));
            }
        } else {

            // Different row and column: the grid helper picks the x of the vertical middle
            // segment, and points 2 to 5 form a drop, across, down or up, across, then drop into
            // the end connector.
            int centralX = getCentralXByDeviceFigurePairs(startDeviceFigure,
                    endDeviceFigure); // 过度点

            //点 2
            fPoints.addElement(new Point(start.x, start.y + startLength));

            //点 3
            fPoints.addElement(new Point(centralX, start.y + startLength));

            // 点 4
            fPoints.addElement(new Point(centralX, end.y + endLength));

            //点 5
            fPoints.addElement(new Point(end.x, end.y + endLength));

        }

        //结束点
        fPoints.addElement(end);

    }

    // 当画板 缩放 会调用 

    /* 
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.pdraw.util.ZoomableFigure#zoomChanged(int)
     */
    public void zoomChanged(int newZoom) {

        // Only the interior points are scaled, because the endpoints follow their connectors. The
        // factor is the ratio of new to current zoom; 100 to 150 gives 1.5, so (100,40) becomes
        // (150,60). The int casts truncate, so repeated zooming can drift by a pixel.
        int pointCount = pointCount();
        double zoomFactor = ((double) newZoom / (double) fCurrentZoom);
        Point p = null;
        // 遍历更新所有中间的顶点
        for (int i = 1; i < pointCount - 1; i++) {

            p = pointAt(i);
            p.x = (int) (p.x * zoomFactor);
            p.y = (int) (p.y * zoomFactor);
        }

        // The stored zoom becomes the base for the next ratio, so zoom steps compose: 100 to 150
        // and then 150 to 100 gives factors 1.5 and about 0.667.
        fCurrentZoom = newZoom;
        setNeedsUpdate(true);
    }

    /**
     * Sets the needsUpdate status and invalidates the connection, if necessary.
     */
    public void setNeedsUpdate(boolean newValue) {
        // Invalidation and setChanged happen only on a false to true transition, so repeated
        // requests before the next draw cost nothing more. draw reads the flag and performs the
        // deferred update.
        if (newValue && !needsUpdate) {
            invalidate();
            setChanged();
        }
        needsUpdate = newValue;
    }

    /**
     * Updates all display-related attributes and points attached to this
     * figure.
     */
    public void updateConnection() {
        if (fUpdatePoints) {
            // A line that has lost either connector removes itself from its container instead of
            // being routed.
            if (start() == null || end() == null) {
                container().removeFromDrawing(this);
                return;
            }
            // The superclass update runs first so the endpoints are current before updatePoints
            // reads startPoint and endPoint. Clearing needsUpdate stops draw from updating again.
            super.updateConnection();
            updatePoints();
            needsUpdate = false;
        }
    }

    /**
     * 判断结束点是否是 起始点的垂直
     * 
     * @return 结束点在起始点的上方或者下方 true 否则 false
     */
    private boolean endDeviceFigureIsVerticalOfStartDeviceFigure() {
        // Same column means the two device display boxes have equal x; both figures must be
        // DeviceFigure instances, otherwise the answer is false. The constraint containers are
        // cast to DeviceConstraint.
        boolean retValue = false;

        Figure startDeviceFigure = ((DeviceConstraint) start().owner()
                .getConstraint().getContainer()).getFigure();
        Figure endDeviceFigure = ((DeviceConstraint) end().owner()
                .getConstraint().getContainer()).getFigure();

        if (startDeviceFigure instanceof DeviceFigure
                && endDeviceFigure instanceof DeviceFigure) {
            if (startDeviceFigure.displayBox().x == endDeviceFigure
                    .displayBox().x) {
                retValue = true;
            }

        }

        return retValue;
    }

    /**
     * 判断结束点是否是 起始点的水平
     * 
     * @return 结束点与起始点在同一行 true 否则 false
     */
    private boolean endDeviceFigureIsHorizonOfStartDeviceFigure() {
        // Same row means the two device display boxes have equal y, under the same DeviceFigure
        // requirement as the column check.
        boolean retValue = false;

        Figure startDeviceFigure = ((DeviceConstraint) start().owner()
                .getConstraint().getContainer()).getFigure();
        Figure endDeviceFigure = ((DeviceConstraint) end().owner()
                .getConstraint().getContainer()).getFigure();

        if (startDeviceFigure instanceof DeviceFigure
                && endDeviceFigure instanceof DeviceFigure) {
            if (startDeviceFigure.displayBox().y == endDeviceFigure
                    .displayBox().y) {
                retValue = true;
            }

        }
        return retValue;
    }

    /**
     * 通过 水平坐标 计算 列的索引值
     * 
     * @param x
     * @return 列号
     */
    private int calculateDeviceFigureColumnIndex(int x) {
        // Columns are 230 px wide and numbered from 1. An x of initial + 460 gives (460 / 230) + 1
        // = 3. Integer division truncates toward zero, so an x less than 230 px left of the
        // initial x still gives column 1.
        return (x - NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE) / 230 + 1;
    }

    /**
     * 通过列坐标 获得 起终位置
     * 
     * @param n
     * @return
     */
    private int getXByColumnIndex(int n) {
        // Inverse of the column index, giving the column's left x; column 3 gives initial + 460.
        return NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE + 230 * (n - 1);
    }

    /**
     * 
     * 获得 中间连线的 横坐标
     * 
     * @param startDeviceFigure
     * @param endDeviceFigure
     * @return
     */
    private int getCentralXByDeviceFigurePairs(
            DeviceFigure startDeviceFigure, DeviceFigure endDeviceFigure) {
        // Compares the midpoint between the start box's right edge and the end box's x with the
        // midpoint of the two owners' snatch points. The comparison picks which side of the middle
        // column the vertical segment takes.
        int centralXOfStartAndEndDevice = (startDeviceFigure.displayBox().x
                + startDeviceFigure.displayBox().width + endDeviceFigure
                .displayBox().x) / 2;
        int centralXOfStartAndEndPoint = (start().owner().getSnatchPoint(null).x + end()
                .owner().getSnatchPoint(null).x) / 2;

        int i_m = calculateDeviceFigureColumnIndex(startDeviceFigure.displayBox().x);
        int i_n = calculateDeviceFigureColumnIndex(endDeviceFigure.displayBox().x);
        // Integer mean of the two column numbers; columns 1 and 4 give 2.
        int i_central_culumn = (i_m + i_n) / 2;

        int centralX = 0;

        // When more than one column separates the devices, the segment goes 35 px right of the
        // middle column's device or 35 px left of it. When they are adjacent or in the same
        // column, it goes 35 px left of the next column. For columns 2 and 3, in either order,
        // that is column 3's x minus 35, the gap between them.
        if (Math.abs(i_m - i_n) > 1) {
            //如果起始点和终点不相邻
            if (centralXOfStartAndEndPoint >= centralXOfStartAndEndDevice) {
                centralX = getXByColumnIndex(i_central_culumn) + NetworkViewConstants.DEVICE_FIGURE_WIDTH + 35; // 过度点
            } else {
                centralX = getXByColumnIndex(i_central_culumn) - 35; // 过度点
            }
        } else {
            // 起始点和终点相邻
            centralX = getXByColumnIndex(i_central_culumn + 1) - 35; // 过度点

        }

        return centralX;
    }

    /**
     * 移动从属于Point ond of Seg 的Point
     * 
     * @param pointNumber
     */
    private void moveDependentPoints(int pointNumber) {

        // Restores vertical first and last segments after clamping. Point 1 takes point 0's x, and
        // when the walk reaches index pointNumber - 1 the point before it takes that point's x.
        // With 6 points this sets point1.x = point0.x and point4.x = point5.x. The Point objects
        // are changed in place.
        Point p = null;
        Point helpPoint = null;

        Enumeration enumeration = fPoints.elements();
        int counter = 0;
        while (enumeration.hasMoreElements()) {
            p = (Point) enumeration.nextElement();

            if (counter == 1) {
                p.x = helpPoint.x;
            } else if (counter == pointNumber - 1) {
                helpPoint.x = p.x;
            }

            helpPoint = p;
            ++counter;
        }

    }

    /**
     * Layout uses the same path as a normal update, so the route is recomputed with the same
     * rules.
     */
    public void layoutConnection() {
        updateConnection();
    }
    
    /**
     * Updates all of the points in this polyline to match up with the shift of
     * its start connector or end connector.
     */
    protected void updatePoints() {

        // 当手动增加步长 时  或者线未绘制时 不要更新 points
        if (fUpdatePoints) {

            if (start() == null || end() == null) {
                container().removeFromDrawing(this);
                return;
            }
            
            // willChange comes before any point changes so the old area is invalidated; the
            // matching changed() runs after the clamping branches.
            willChange();

            Point start = startPoint();
            Point end = endPoint();
            int pointCount = pointCount();

            // Largest drop allowed for the first segment below a connector before it is pulled
            // back.
            int CONNECTION_LINE_HEIGHT = 81;
            
            //81-1 是 初始的第二段连接线的 固定的高度
            //拥有一个固定的连接线长度 目前 是 2 行 字符 的 连接线
            //起始点连接线的长度和 结束点连接线长度
            int startLength = 0;
            int endLength = 0;

            //分别 得到 起点 和 终点 的连接器 索引
            int startIndex = getDeviceConnectorIndex(fStart);
            int endIndex = getDeviceConnectorIndex(fEnd);

            // 根据连接器的 索引 设置 第一段连接长度
            if (startIndex != NetworkViewConstants.DYNAMIC_CONNECTOR_INDEX) {
                // Each fixed connector index gets its own drop, 8 px apart: (k + 1) * 8 + 4, so
                // index 0 gives 12 and index 2 gives 28. Dynamic connectors use index * 8 + 5
                // instead.
                startLength = (startIndex + 1) * 8 + 3 + 1;
            } else {
                startLength = startIndex * 8 + 3 + 2;
            }

            if (endIndex != NetworkViewConstants.DYNAMIC_CONNECTOR_INDEX) {
                endLength = (endIndex + 1) * 8 + 3 + 1;
            } else {
                endLength = endIndex * 8 + 3 + 2;
            }

            // 第二段连接线的 最小长度和 和最大长度
            int minStartLength = startLength % 8;
            int maxStartLength = startLength % 8 + CONNECTION_LINE_HEIGHT - 1;
            int minEndLength = endLength % 8;
            int maxEndLength =endLength % 8 + CONNECTION_LINE_HEIGHT - 1;

            //两点连接的连接线
            if (pointCount == 2) {
                initConnectionPoints(start, end, startLength, endLength);
            } else {
                // 终点与起点在同一行
                if (endDeviceFigureIsHorizonOfStartDeviceFigure()) {
                    // Six points on devices now in the same row means the old column route no
                    // longer fits, so it collapses to the 4-point row route.
                    if (pointCount == 6) {

                        //起点
                        fPoints.removeAllElements();
                        fPoints.addElement(start);

                        //点 2
                        fPoints.addElement(new Point(start.x, start.y
                                + startLength));
                        //点 3
                        fPoints.addElement(new Point(end.x, start.y
                                + startLength));

                        //结束点
                        fPoints.addElement(end);

                    } else {
                        // 调整中间的点

                        Point[] points = initialPoints();
                        // A point above the start is moved to start.y + min, and one more than 81
                        // px below is moved to start.y + max. Point 2 is treated the same way, but
                        // its lower check measures from points[3].
                        if (points[1].y < points[0].y) {
                            fPoints.setElementAt(new Point(points[1].x,
                                    start.y + minStartLength), 1);
                        } else if (points[1].y - points[0].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[1].x,
                                    start.y + maxStartLength), 1);
                        }

                        if (points[2].y < points[0].y) {
                            fPoints.setElementAt(new Point(points[2].x,
                                    start.y + minStartLength), 2);
                        } else if (points[2].y - points[3].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[2].x,
                                    start.y + maxStartLength), 2);
                        }

                        // Clamping replaces points 1 and 2 with new x values taken from the stale
                        // snapshot, so this call realigns the first and last segments vertically.
                        moveDependentPoints(pointCount);
                    }
                } else {
                    // 终点在起点的 上侧或下侧

                    if (pointCount == 4) {
                        initConnectionPoints(start, end, startLength, endLength);
                    } else {

                        // 重新绘制连接线 6 个点
                        Point[] points = initialPoints();

                        // 调整起始点的第一和第二段连接线
                        if (points[1].y < points[0].y) {
                            fPoints.setElementAt(new Point(points[1].x,
                                    start.y + minStartLength), 1);
                        } else if (points[1].y - points[0].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[1].x,
                                    start.y + maxStartLength), 1);
                        }

                        if (points[2].y < points[0].y) {
                            fPoints.setElementAt(new Point(points[2].x,
                                    start.y + minStartLength), 2);
                        } else if (points[2].y - points[0].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[2].x,
                                    start.y + maxStartLength), 2);
                        }

                        // 终点Segment的第一段连接线的上下位置
                        if (points[3].y < points[5].y) {
                            fPoints.setElementAt(new Point(points[3].x,
                                    end.y + minEndLength), 3);
                        } else if (points[3].y - points[5].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[3].x,
                                    end.y + maxEndLength), 3);
                        }
                        if (points[4].y < points[5].y) {
                            fPoints.setElementAt(new Point(points[4].x,
                                    end.y + minEndLength), 4);
                        } else if (points[4].y - points[5].y > CONNECTION_LINE_HEIGHT) {
                            fPoints.setElementAt(new Point(points[4].x,
                                    end.y + maxEndLength), 4);
                        }

                        // Taken again because the clamps above replaced elements, and the old
                        // array would still show the values from before clamping.
                        points = initialPoints();

                        // 起始点和终点是否是同一垂直位置
                        if (endDeviceFigureIsVerticalOfStartDeviceFigure()) {
                            // The column comes from the start connector's x. In column 1 the
                            // vertical segment may range from x - 40 to x + 230 and is pulled to x
                            // - 43 or x + 227. In other columns the range is x - 70 to x + 230,
                            // pulled to x - 67 or x + 227.
                            int columnNum = calculateDeviceFigureColumnIndex(points[0].x);
                            if (columnNum == 1) {
                                
                                // 第一列时把中间的垂直线段限制在有效范围内
                                if (points[2].x < getXByColumnIndex(columnNum) - 40) { // Invalid positions

                                    fPoints
                                            .setElementAt(
                                                    new Point(
                                                            getXByColumnIndex(columnNum) - 40 - 3,
                                                            points[2].y), 2);
                                } else if (points[2].x > getXByColumnIndex(columnNum)
                                        + 160 + 70) {

                                    fPoints
                                            .setElementAt(
                                                    new Point(
                                                            getXByColumnIndex(columnNum)
                                                                    + 160 + 70 - 3,
                                                            points[2].y), 2);
                                }

                                // pointAt(2) is read rather than points[2] because point 2 may
                                // have just been replaced; point 3 then takes its x so the middle
                                // segment stays vertical.
                                if (points[3].x != pointAt(2).x) {
                                    fPoints.setElementAt(new Point(pointAt(2).x,
                                            points[3].y), 3);
                                }
                            } else {
                                if (points[2].x < getXByColumnIndex(columnNum)
                                        - 70) {

                                    fPoints
                                            .setElementAt(
                                                    new Point(
                                                            getXByColumnIndex(columnNum)
                                                                    - 70 + 3,
                                                            points[2].y), 2);
                                } else if (points[2].x > getXByColumnIndex(columnNum)
                                        + 160 + 70) {

                                    fPoints
                                            .setElementAt(
                                                    new Point(
                                                            getXByColumnIndex(columnNum)
                                                                    + 160 + 70 - 3,
                                                            points[2].y), 2);
                                }

                                if (points[3].x != pointAt(2).x) {
                                    fPoints.setElementAt(new Point(pointAt(2).x,
                                            points[3].y), 3);
                                }

                            }
                        } else {
                            //起始点和终点在不同的位置
                            int minX = Math.min(points[0].x, points[5].x);
                            int maxX = Math.max(points[0].x, points[5].x);

                            int minCellNum = calculateDeviceFigureColumnIndex(minX);
                            int maxCellNum = calculateDeviceFigureColumnIndex(maxX);

                            // 不能设置在 在两个 连接器中间的位置
                            // 最小位置在当前列的图标的右侧 ，横坐标在最大位置的列的图标的左侧
                            if (points[2].x < getXByColumnIndex(minCellNum) + 160) {
                                fPoints
                                        .setElementAt(
                                                new Point(
                                                        getXByColumnIndex(minCellNum)
                                                                + 160 + 3,
                                                        points[2].y), 2);
                            } else if (points[2].x > getXByColumnIndex(maxCellNum)) {
                                fPoints
                                        .setElementAt(
                                                new Point(
                                                        getXByColumnIndex(maxCellNum)
                                                                - 3,
                                                        points[2].y), 2);
                            }
                            
                            //必须保证垂直对齐
                            if (points[3].x != pointAt(2).x) {
                                fPoints.setElementAt(new Point(pointAt(2).x,
                                        points[3].y), 3);
                            }
                        }

                        moveDependentPoints(pointCount);
                    }
                }

                // Only this branch reports the change; the two-point route built at the start does
                // not reach this call.
                changed();
            }

        }

    }

    /**
     * 限制 垂直方向移动
     */
    public void restrictVerticalSegment() {

        // Requires at least 4 points, because points 2 and 3 are read. If point 2 falls within
        // [x_d, x_d + 160] of its column, it snaps 3 px outside the nearer side. For x_d = 300, x
        // = 350 moves to 297 and x = 400 moves to 463. No willChange or changed call is made here.
        Point[] points = initialPoints();
        int verticalX = points[2].x;
        int columnIndex = calculateDeviceFigureColumnIndex(verticalX);
        int x_d = getXByColumnIndex(columnIndex);

        //不能设置在 在两个 连接器中间的位置 设置成在图标的左端或者右端
        // 在图标的左侧 ，横坐标在当前列左侧
        //在图标的左端
        if (verticalX >= x_d && verticalX <= x_d + 160) {

            if (verticalX < x_d + 80) {
                fPoints.setElementAt(new Point(x_d - 3, points[2].y), 2);
            } else {
                //在图标的有端
                fPoints.setElementAt(new Point(x_d + 160 + 3, points[2].y), 2);
            }

        }

        if (points[3].x != pointAt(2).x) {
            fPoints.setElementAt(new Point(pointAt(2).x, points[3].y), 3);
        }
    }

    /**
     * Lets other lines attach to this one through the connector from connectorAt.
     */
    public boolean canConnect() {
        return true;
    }

    /**
     * The copy's points come from super.clone; the arrow mode is reset on the copy as well.
     */
    public Object clone() {
        FixedElbowConnectionNet figure = (FixedElbowConnectionNet) super.clone();
        figure.setAttribute("ArrowMode", new Integer(0));

        // The clone keeps the zoom of this connection, matching its copied points.
        figure.fCurrentZoom = fCurrentZoom;

        return figure;
    }

    /**
     * Updates the connection if an update is needed.
     */
    public void draw(Graphics g) {
        //做缓冲 
        if (needsUpdate) {
            // The deferred update runs just before painting, so a run of setNeedsUpdate calls
            // leads to one reroute.
            updateConnection();
        }
        super.draw(g);
        // fConnectorVisibility is inherited. The absolute connector is painted only once
        // connectorAt has created it.
        if (fConnectorVisibility && fAbsoluteConnector != null) {
            fAbsoluteConnector.draw(g);
        }
    }

    public FigureConstraint createConstraint() {
        return new ConnectionLineConstraintNet(this);
    }

    /**
     * The link between the start owner's constraint and this line's constraint is skipped when
     * this line's constraint is marked deleted.
     */
    public void connectStart(Connector start) {

        super.connectStart(start);
        if (!getConstraint().isDeleted()) {
            //添加 两个连接器 和 固定连线的 约束
            start.owner().getConstraint().addBidirectionalLink(getConstraint());
        }
    }

    /**
     * Sets fEnd directly rather than calling the superclass connectEnd, then links the end owner's
     * constraint under the same deleted check as connectStart.
     */
    public void connectEnd(Connector end) {
        fEnd = end;
        if (!getConstraint().isDeleted()) {
            //拖拽连接器时目前是不激活终点的连接器的 
            end.owner().getConstraint().addBidirectionalLink(getConstraint());
        }
    }

    /**
     * Returns the cursor position unchanged, so a null argument returns null.
     */
    public Point getSnatchPoint(Point cursorPosition) {
        return cursorPosition;
    }

    /**
     * Transient, so it is not serialized and is created again by the next connectorAt call.
     */
    protected transient AbsoluteConnector fAbsoluteConnector;

    /**
     * Only one connector exists per line. Each call moves it to the latest (x, y), so every caller
     * holding it sees the newest location.
     */
    public Connector connectorAt(int x, int y) {
        if (fAbsoluteConnector == null) {
            fAbsoluteConnector = new AbsoluteConnector(this, new Point(x, y));
        }
        fAbsoluteConnector.setLocation(new Point(x, y));
        return fAbsoluteConnector;
    }

    /**
     * Without a client connection, load types 0, 1 and 2 return a dashed stroke when the
     * connectors are not enabled; type 0 first tries to load the connection. A dashed stroke also
     * follows when connectionType is 2 or 3. With a client connection, only the enabled check
     * applies. Otherwise the start interface figure's stroke is used, then the end's, then a solid
     * 1 px stroke.
     */
    public Stroke getStroke() {
        if (null == clientConn) {
            int loadConnectionType = EthernetConnectionLineUtil
                    .getConnectionLoadType(this);
            if (0 == loadConnectionType) {

                //防止联机状态下图形没有添加监听问题
                EthernetConnectionLineUtil.setConnectionsForConnectionLine(this);

                // 如果没有相同的网卡则是虚线,如果有相同的网卡则根据上一步中的关系判断连接的可用性
                if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                    // Width 2 with dashes of 5 px on and 5 px off. The same stroke is built in
                    // every branch that returns a dashed line.
                    return new BasicStroke(2.0f, // width
                            BasicStroke.CAP_BUTT, // cap
                            BasicStroke.JOIN_ROUND, // join
                            2.0f, // miter limit
                            new float[] { 5.0f, 5.0f }, // dash
                            0.0f // dash phase
                    );
                }
            } else if (1 == loadConnectionType) {
                //判断连接通信口之间是否有单向或者双向通信(to S7/TeleService/HMI有单向，other有双向)，双向时为实线，单向为虚线。                    
                if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                    return new BasicStroke(2.0f, // width
                            BasicStroke.CAP_BUTT, // cap
                            BasicStroke.JOIN_ROUND, // join
                            2.0f, // miter limit
                            new float[] { 5.0f, 5.0f }, // dash
                            0.0f // dash phase
                    );
                }
            } else if (2 == loadConnectionType) {
                //TODO 判断管理的连线状态
                if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                    return new BasicStroke(2.0f, // width
                            BasicStroke.CAP_BUTT, // cap
                            BasicStroke.JOIN_ROUND, // join
                            2.0f, // miter limit
                            new float[] { 5.0f, 5.0f }, // dash
                            0.0f // dash phase
                    );
                }
            }

            if (isDisableConnection()) {
                return new BasicStroke(2.0f, // width
                        BasicStroke.CAP_BUTT, // cap
                        BasicStroke.JOIN_ROUND, // join
                        2.0f, // miter limit
                        new float[] { 5.0f, 5.0f }, // dash
                        0.0f // dash phase
                );
            }

        } else {
            if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                return new BasicStroke(2.0f, // width
                        BasicStroke.CAP_BUTT, // cap
                        BasicStroke.JOIN_ROUND, // join
                        2.0f, // miter limit
                        new float[] { 5.0f, 5.0f }, // dash
                        0.0f // dash phase
                );
            }
        }

        if (fStart != null && fStart.owner() instanceof DeviceIfcFigure) {
            return ((DeviceIfcFigure) fStart.owner()).getStroke();
        }

        if (fEnd != null && fEnd.owner() instanceof DeviceIfcFigure) {
            return ((DeviceIfcFigure) fEnd.owner()).getStroke();
        }

        return new BasicStroke(1.0f);

    }

    public Rectangle displayBox() {
        // Grows the box by 2 px above and 2 px below, so the height increases by 4.
        Rectangle r = super.displayBox();
        r.grow(0, 2);
        return r;
    }

    /**
     * ConnectionlineHandle修改，只显示中间点的handle
     * 
     * @see CH.ifa.draw.framework.Figure#handles()
     */
    public Vector handles() {
        // Handles cover indices 1 to size - 3, and even indices are flagged vertical. With 6
        // points that gives handles at 1, 2 and 3, with only 2 vertical; with 4 points only index
        // 1 gets a handle. The capacity of size * 2 is not the handle count.
        handles = new Vector(fPoints.size() * 2);
        for (int i = 1; i < fPoints.size() - 2; ++i) {
            ConnectionLineNetHandle handle = new ConnectionLineNetHandle(this, i);
            if (i % 2 == 0) {
                handle.setVertical(true);
            } else
                handle.setVertical(false);
            handles.addElement(handle);
        }
        return handles;
    }

    /**
     * 当连接器线得 焦点变化 联动 连接通信器
     * 
     * @param isOnFocus
     */
    public void changeSelectedConnectionLineOnFocus(boolean isOnFocus) {
        // Focus gives the activeColor set by setClientConn, and loss of focus gives gray. The
        // linked connectors always receive true for selected, with the focus flag as given.
        Color lineColor = null;
        setOnFocus(isOnFocus);

        //判断是否得到焦点
        if (isOnFocus) {
            //设置为激活颜色
            lineColor = activeColor;
        } else {
            //设置颜色为灰色
            lineColor = INACTIVE_COLOR;
        }
        setFrameColor(lineColor);

        // 改变 当前 拖动线 的 终点的
        changeLinkedConnectorStatus(true, isOnFocus);
    }

    /**
     * Both end figures must be DeviceIfcFigure, or the casts throw. Connectors that are
     * DynamicConnector instances are left unchanged.
     */
    private void changeLinkedConnectorStatus(boolean isSelected,
            boolean isOnFocus) {

        // 改变起始点
        DeviceIfcFigure startFigure = (DeviceIfcFigure) startFigure();

        DeviceConnector startConnector = startFigure.getDeviceConnector();

        DeviceIfcFigure endFigure = (DeviceIfcFigure) endFigure();

        DeviceConnector endConnector = endFigure.getDeviceConnector();

        //起点不为动态连接器的时候 改变激活状态
        if (!(startConnector instanceof DynamicConnector)) {
            startFigure.changeSelectedIfcFigure(isSelected, isOnFocus);
        }

        //结束点不为动态连接器的时候 改变激活状态
        if (!(endConnector instanceof DynamicConnector)) {
            endFigure.changeSelectedIfcFigure(isSelected, isOnFocus);
        }

    }

    /**
     * Called by the connection models registered in setClientConn and setServerConn. The frame
     * colour is reset only when it is one of the base colours, compared by identity, so a
     * selection or focus colour survives model notifications.
     */
    public void update(Observable o, Object arg) {

        Color c = getFrameColor();
        if ((c == defaultColor || c == READ_ONLY_COLOR || c == DISABLE_COLOR)) {
            setFrameColor(getLineColor());
        }
        changed();
        super.update(o, arg);
    }

    /**
     * @return the clientConn
     */
    public EthernetConnection getClientConn() {
        // Loads the connections on first access; null means the utility reported that none could
        // be set.
        if (null == clientConn) {
            if (!EthernetConnectionLineUtil.setConnectionsForConnectionLine(this)) {
                return null;
            }
        }
        return clientConn;
    }

    /**
     * @param clientConn
     *            the clientConn to set
     */
    public void setClientConn(EthernetConnection clientConn) {
        // The argument must not be null, because it is used at once. Registering as observer makes
        // model changes call update, and the active and default colours follow the model's Modbus
        // flag.
        this.clientConn = clientConn;
        clientConn.addObserver(this);

        this.activeColor = clientConn.isModBusConnection()
                ? MODBUS_ACTIVE_COLOR
                : ACTIVE_COLOR;
        this.defaultColor = clientConn.isModBusConnection()
                ? MODBUS_DEFAULT_COLOR
                : DEFAULT_COLOR;
    }

    /**
     * @return the serverConn
     */
    public EthernetConnection getServerConn() {
        return serverConn;
    }

    /**
     * @param serverConn
     *            the serverConn to set
     */
    public void setServerConn(EthernetConnection serverConn) {
        // A null argument leaves any earlier server connection and its observer registration in
        // place.
        if (null != serverConn) {
            this.serverConn = serverConn;
            serverConn.addObserver(this);
        }
    }

    /**
     * @return the connectionType
     */
    public int getConnectionType() {
        return connectionType;
    }

    //TODO 移除这个功能  根据连接线的起点和 终点来动态获取 连接类型
    /**
     * @param type
     *            the connectionType to set
     */
    public void setConnectionType(int type) {
        // Type 1 gives the Modbus default colour and every other type gives the plain one;
        // activeColor is left unchanged.
        this.connectionType = type;
        defaultColor = (getConnectionType() == 1)
                ? MODBUS_DEFAULT_COLOR
                : DEFAULT_COLOR;
    }

    /**
     * @param isEditable
     *            the isEditable to set
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /*
     * TODO 该方法存在的问题 在以后的协议添加过程中存在缺陷
     */
    private EthernetConnection getUnLoadClientConn() {
        // Loading is attempted only for load type 0. For other types this returns the field as it
        // is, which may be null.
        if (null == clientConn
                && EthernetConnectionLineUtil.getConnectionLoadType(this) == 0) {
            EthernetConnectionLineUtil.setConnectionsForConnectionLine(this);
        }
        return clientConn;
    }

    /**
     * @return 连接线类型
     */
    public String getStrConnectionType() {
        String connectionType = "51";
        // Without a model, type 0 gives "51", 1 gives "53", 2 gives "54", 3 gives "55", and other
        // values, including -1, keep "51". With a model, S7 lines give "51" or "54" and Modbus
        // lines give "53" or "55", depending on whether the connectors are enabled. The
        // not-enabled codes match the ones for types 2 and 3, which isDisableConnection counts as
        // disabled.
        if (getUnLoadClientConn() == null) {
            switch (getConnectionType()) {
                case 0 :
                    connectionType = "51";
                    break;
                case 1 :
                    connectionType = "53";
                    break;
                case 2 :
                    connectionType = "54";
                    break;
                case 3 :
                    connectionType = "55";
                    break;
                default :
                    break;
            }
        } else {
            boolean enabel = SecurityConnectionUtil.isEnabelConnector(fStart,
                    fEnd);
            if (clientConn.isS7Connection()) {
                if (enabel) {
                    connectionType = "51";
                } else {
                    connectionType = "54";
                }
            } else if (clientConn.isModBusConnection()) {
                if (enabel) {
                    connectionType = "53";
                } else {
                    connectionType = "55";
                }
            }
        }
        return connectionType;
    }

    private boolean isDisableConnection() {
        int connenctionType = getConnectionType();
        if (connenctionType == 2
                || connenctionType == 3) {
            return true;
        }
        return false;
    }
    
    public Color getFrameColor() {
        // Callers see fFrameColor only while the line is selected; otherwise the colour is
        // computed afresh from the model state.
        if (isSelected()) {
            return fFrameColor;
        } else {
            return getLineColor();
        }
    }

    /**
     * 获取当前 默认线条 颜色
     * @return
     */
    private Color  getLineColor() {
        // Read-only is checked first, so a line that cannot be edited is never drawn disabled or
        // Modbus-coloured. For load type 0 the method may load the model and then colour by its
        // Modbus flag, falling back to getDefaultColor when no model could be loaded.
        if (!isEditable()) {
            return READ_ONLY_COLOR;
        } else {
            if (null == clientConn) {
                int loadConnectionType = EthernetConnectionLineUtil
                        .getConnectionLoadType(this);
                if (0 == loadConnectionType) {

                    //防止联机状态下图形没有添加监听问题
                    EthernetConnectionLineUtil
                            .setConnectionsForConnectionLine(this);

                    // 如果没有相同的网卡则是虚线,如果有相同的网卡则根据上一步中的关系判断连接的可用性
                    if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                        return DISABLE_COLOR;
                    }
                    // When the client connection is loaded here, its Modbus flag picks the colour
                    // rather than the stored default; without one the default applies.
                    if (null != clientConn) {
                        return clientConn.isModBusConnection()
                                ? MODBUS_DEFAULT_COLOR
                                : DEFAULT_COLOR;
                    }
                } else if (1 == loadConnectionType) {
                    //判断连接通信口之间是否有单向或者双向通信(to S7/TeleService/HMI有单向，other有双向)，双向时为实线，单向为虚线。                    
                    if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                        return DISABLE_COLOR;
                    }
                } else if (2 == loadConnectionType) {
                    //判断管理的连线状态
                    if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                        return DISABLE_COLOR;
                    }
                }
                return getDefaultColor();
            } else {
                if (!SecurityConnectionUtil.isEnabelConnector(fStart, fEnd)) {
                    return DISABLE_COLOR;
                }
                return clientConn.isModBusConnection()
                        ? MODBUS_DEFAULT_COLOR
                        : DEFAULT_COLOR;
            }
        }
    }

    private Color getDefaultColor() {
        // connectionType 2 or 3 overrides the stored defaultColor, which is set by setClientConn
        // or setConnectionType.
        if(isDisableConnection() ) {
            return DISABLE_COLOR;
        }
        return defaultColor;
    }
    
    
}
