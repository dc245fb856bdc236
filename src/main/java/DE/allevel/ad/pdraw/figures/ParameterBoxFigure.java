/*
 * Draws a block's parameter box as a two-column table of parameter names and values, and builds
 * the connector stubs that let parameters be wired to other blocks. initializeParameter measures
 * the rows with setMetricsValues, which fixes column widths and row height. It then finds the time
 * rows whose unit can be chosen and places a unit-selector icon on each of those rows. The create
 * methods add one input stub per referable parameter and one output stub per usable parameter
 * source, keyed by row index, and register the connectors on the block. draw, displayBox, moveBy
 * and write/read then treat the box, icons and stubs as one unit, and hiding the box suppresses
 * drawing and hit testing.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.ColorMap;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.AbstractTimer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogInBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogOutBlockConnector;
import DE.allevel.ad.logo.model.ParameterBinaryInBlockConnector;
import DE.allevel.ad.logo.model.ParameterBinaryOutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemValueFormatter;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.Remanence;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import sun.font.FontDesignMetrics;

public class ParameterBoxFigure
    extends CommentTextFigure
{
    private static final long serialVersionUID = 1L;

    private static final int PARAMETER_ITEM_VALUE_MARGIN_LEFT = 5;

    public static String UNIT_SEL_FIG__UNACTIVE_PATH = "SelectTimeUnita.gif";

    public static String UNIT_SEL_FIG__ACTIVE_PATH = "SelectTimeUnitb.gif";

    /**
     * 该字段用于管理参数箱的显示，初始默认参数箱显示
     */
    private boolean isShow = true;

    /**
     * Measured label and value widths for each row, stored as {first, second} in paramList order;
     * drawFrame reads the first entry to right-align labels.
     */
    private List<int[]> rowLengthOfTwoColumns;

    private int maxFirstColWidth; // length of the first column

    private int maxSecondColWidth; // length of the second column

    /**
     * Pixel height of one table row, taken from the font metrics; every row offset and stub
     * position is a multiple of it.
     */
    private int rowHeight;

    private BlockFigure fBlockFigure;

    private Block fBlock;

    /**
     * The block's parameter object; item values are read through getInstanceForParameter(bp), so
     * the same items show this block's values.
     */
    private BlockParameter bp;

    /**
     * Rows shown in the box; its size fixes the box height, and its indexes are the keys of the
     * icon and stub maps.
     */
    private ParameterItemList paramList;

    /**
     * Time rows that get a unit selector, each holding its row index and a row rectangle relative
     * to the box origin.
     */
    private List<ReferTimeItem> referTimeItemList = new ArrayList<ReferTimeItem>();

    /**
     * Unit-selector icons keyed by row index; only rows present in referTimeItemList get an entry.
     */
    private Map<Integer, ImageFigure> selectUnitFigureMap = new Hashtable<Integer, ImageFigure>(); // add a select
                                                                                                  // time unit figure

    private int widthOfSelectFigure;

    /**
     * Size of the unit-selector image; it stays zero when no time row was found while measuring,
     * and then it adds no width.
     */
    private int heightOfSelectFigure;

    /**
     * Input stubs keyed by the row index of the parameter they feed; the key sets the stub's
     * vertical position.
     */
    private Map<Integer, InputIfcFigure> inputFiguresMap = new Hashtable<Integer, InputIfcFigure>(4);

    /**
     * Output stubs keyed by row index, placed just past the box's right edge.
     */
    private Map<Integer, OutputIfcFigure> outputFiguresMap = new Hashtable<Integer, OutputIfcFigure>(4);

    /**
     * Links one time-valued row to its timer and parameter item; its area spans the whole row, and
     * findTimeUnitSelectFigure uses it for hit testing.
     */
    public static class ReferTimeItem
        implements Serializable, Storable
    {
        private static final long serialVersionUID = 2285972883253318812L;

        private Rectangle area;

        private AbstractTimer timer;

        private int positionIndex;

        private ParameterItem pi;

        public Rectangle getArea()
        {
            return area;
        }

        public void setArea(Rectangle area)
        {
            this.area = area;
        }

        public AbstractTimer getTimer()
        {
            return timer;
        }

        public void setTimer(AbstractTimer timer)
        {
            this.timer = timer;
        }

        public int getPositionIndex()
        {
            return positionIndex;
        }

        public void setPositionIndex(int positionIndex)
        {
            this.positionIndex = positionIndex;
        }

        public ParameterItem getPi()
        {
            return pi;
        }

        public void setPi(ParameterItem pi)
        {
            this.pi = pi;
        }

        @Override
        public void read(StorableInput dr)
            throws IOException
        {

        }

        @Override
        public void write(StorableOutput dw)
        {

        }
    }

    /**
     * No-argument constructor; fields stay unset until read and initializeParameter fill them.
     */
    public ParameterBoxFigure()
    {
        // DO NOTHING
    }

    /**
     * Order matters: initializeParameter sets rowHeight and the column widths, and both create
     * methods use them to place stubs through mainDisplayBox.
     */
    public ParameterBoxFigure(BlockFigure blockFigure)
    {
        initializeParameter(blockFigure);
        createInputIfcFigures();
        createOutputIfcFigures();
    }

    /**
     * Binds the figure to a block figure and computes its layout; setMetricsValues must run before
     * setReferTimeItemList and creatSelectUnitFigures because both use rowHeight, the column
     * widths and the icon size.
     */
    public void initializeParameter(BlockFigure blockFigure)
    {
        this.fBlockFigure = blockFigure;
        this.fBlock = blockFigure.getBlock();
        this.bp = fBlock.getParameter();

        // ParameterItemList
        paramList = bp.getParameterItems().getParameterBoxItems();

        // Non-UDF blocks work on an instance of the parameter list
        if (!(bp instanceof UDFBlockParameter)) {
            // Non-UDF parameters get their own instance of the item list, so each block's rows are
            // separate from the shared definition.
            paramList = paramList.instance(bp);
        }

        setAttribute("TextColor", new Color(35, 65, 185));

        // get the default metrics and set the size values
        FontMetrics metrics = FontDesignMetrics.getMetrics(fFont);
        setMetricsValues(metrics);

        setReferTimeItemList();
        creatSelectUnitFigures();

        // initial input interface Figures
        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            ParamInputIfcFigure inputFigure = (ParamInputIfcFigure) entry.getValue();
            inputFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
            inputFigure.setContainer(fBlockFigure);
            inputFigure.addObserver(fBlockFigure);
        }
        // initial output interface Figures
        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            ParamOutputIfcFigure outputFigure = (ParamOutputIfcFigure) entry.getValue();
            outputFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());
            outputFigure.setContainer(fBlockFigure);
            outputFigure.addObserver(fBlockFigure);

            // Restored output stubs are moved to the right edge again, because the column widths
            // were just recomputed.
            adjustOutputFigurePosition(outputFigure);
        }

    }

    /**
     * Moves the first two points of the stub so that it starts one pixel right of the main box and
     * ends five pixels later; it only changes them when the start is not already there.
     */
    private void adjustOutputFigurePosition(ParamOutputIfcFigure outputFigure)
    {
        // 使输出图符的起点与参数箱右边缘对齐
        Vector vector = outputFigure.getPoints();
        Point start = (Point) vector.get(0);
        Point end = (Point) vector.get(1);

        Point boxPoint = mainDisplayBox().getLocation();
        if (boxPoint.x + mainDisplayBox().width + 1 != start.x) {
            start.x = boxPoint.x + mainDisplayBox().width + 1;
            end.x = start.x + 5;
        }
    }

    @Override
    public Font createCurrentFont()
    {
        return new Font(FONT_NAME, FONT_STYLE, FONT_SIZE);
    }

    /**
     * 重写该函数代表无效
     */
    @Override
    public boolean containsPoint(int x, int y)
    {
        return false;
    }

    /**
     * 绘制参数箱、时间单位选择图标、分隔线以及参数输入输出图符
     */
    @Override
    public void draw(Graphics g, FigureDrawInfo fdi)
    {
        // When hidden, nothing is drawn, including the unit icons and the stubs.
        if (isShow()) {
            super.draw(g, fdi);
            drawSelectUnitFigure(g, fdi);
            drawSeparateLines(g);
            drawParameterInputFigures(g, fdi);
            drawParameterOutputFigures(g, fdi);
        }
    }

    /*
     * 设置长度 宽度以及 选择时间单位标志的长度和宽度
     */
    private void setMetricsValues(FontMetrics metrics)
    {
        boolean isContainTimeTypeItem = false;
        rowLengthOfTwoColumns = new ArrayList<int[]>(5);
        rowHeight = metrics.getHeight();

        Iterator<ParameterItem> it = paramList.iterator();
        while (it.hasNext()) {
            ParameterItem pi = it.next();
            Object value = pi.getInstanceForParameter(bp).getValue();

            String valueString = "";
            for (int index = 0; index < pi.getWidth(); index++) {
                valueString += "0";
            }

            if ((value instanceof TimeValueProperties) || (value instanceof TimeUnit)) {
                if ((valueString.endsWith("h")) || (valueString.endsWith("m"))) {
                    valueString = valueString.substring(0, valueString.length() - 1) + "s";
                }
            }
            // Label column: identifier plus ": ". Value column: the zero string padded by a space
            // on each side, plus one pixel.
            int firstColumnWidth = metrics.stringWidth(pi.getIdentifier() + ": ");
            int secondColumnWidth = metrics.stringWidth(" " + valueString + " ") + 1;

            // set the max values
            if (firstColumnWidth > maxFirstColWidth) {
                maxFirstColWidth = firstColumnWidth;
            }

            if (secondColumnWidth > maxSecondColWidth) {
                maxSecondColWidth = secondColumnWidth;
            }

            // One non-zero time row is enough to reserve room for the unit-selector icon in the
            // value column.
            if ((isContainTimeTypeItem == false) && (value instanceof TimeValueProperties)) {
                if (pi.getValueOrReferenceID() != 0) {
                    isContainTimeTypeItem = true;
                }
            }

            rowLengthOfTwoColumns.add(new int[]{ firstColumnWidth, secondColumnWidth });
        }

        // The icon image is loaded only to measure it; its width plus one pixel is added to the
        // value column.
        if (isContainTimeTypeItem) {
            String imageName = ImageScaleUtil.getInstance().getImagePath() + UNIT_SEL_FIG__UNACTIVE_PATH;
            Image selctUnitImage =
                ImageScaleUtil.getInstance().getScaleImage(imageName,
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
            ImageFigure selectUnitFigure = new ImageFigure(selctUnitImage, imageName, new Point(0, 0));
            widthOfSelectFigure = selctUnitImage.getWidth(selectUnitFigure);
            heightOfSelectFigure = selctUnitImage.getHeight(selectUnitFigure);
            maxSecondColWidth = maxSecondColWidth + widthOfSelectFigure + 1;
        }

        // The margin is added first, and then the label column is raised to at least 42 px.
        // Example: label 30 → 35 → 42.
        maxFirstColWidth = maxFirstColWidth + PARAMETER_ITEM_VALUE_MARGIN_LEFT;
        maxFirstColWidth = (maxFirstColWidth < 42) ? 42
            : maxFirstColWidth;

        // Both columns end up equal to the larger one. Example: label 42 and value 50 give 50 and
        // 50, so the box is 100 px wide.
        maxFirstColWidth = Math.max(maxFirstColWidth, maxSecondColWidth);
        maxSecondColWidth = Math.max(maxFirstColWidth, maxSecondColWidth);
    }

    /**
     * Returns the text shown in a row's value cell. A referenced value is fetched through the
     * formatter and clamped to the item's min/max; with max 100, a fetched 150 shows as "100".
     */
    private String getParameterItemValue(ParameterItem pi)
    {
        Object obj = pi.getInstanceForParameter(bp).getValue();

        String displayText;
        int value;
        if (obj == null) {
            displayText = "";
        }
        else if (obj instanceof IntegerOrBlockReference) {
            if (((IntegerOrBlockReference) obj).isReference()) {
                value =
                    ParameterItemValueFormatter.getInstance()
                        .getVMValue(((IntegerOrBlockReference) obj).getReference()).intValue();

                if (value > ((IntegerOrBlockReference) obj).getIntValueProperties().getMax()) {
                    value = ((IntegerOrBlockReference) obj).getIntValueProperties().getMax();
                }
                else if (value < ((IntegerOrBlockReference) obj).getIntValueProperties().getMin()) {
                    value = ((IntegerOrBlockReference) obj).getIntValueProperties().getMin();
                }
                displayText = value + "";
            }
            else {
                displayText = ((IntegerOrBlockReference) obj).getParameterText();
            }
        }
        else {
            displayText = obj.toString();
        }
        // Keeps only the text after the first "/"; when there is no "/", indexOf returns -1 and
        // the whole text is kept. Example: "10/20" becomes "20".
        return displayText.substring(displayText.indexOf("/") + 1);
    }

    /**
     * The table rectangle alone, without icons or stubs. Example: columns 50+50, rowHeight 15 and
     * 3 items give 100×45 at the origin.
     */
    public Rectangle mainDisplayBox()
    {
        // include the parameter item value box
        return new Rectangle(fOriginX, // p.x
            fOriginY, // p.y
            maxFirstColWidth + maxSecondColWidth, // rect.width
            rowHeight * paramList.size()); // rect.height
    }

    @Override
    public Rectangle displayBox()
    {
        Rectangle r = mainDisplayBox();

        for (Map.Entry<Integer, ImageFigure> entry : selectUnitFigureMap.entrySet()) {
            ImageFigure timeUnitSelectFigure = entry.getValue();
            r.add(timeUnitSelectFigure.displayBox());
        }

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            InputIfcFigure inputFigure = entry.getValue();
            r.add(inputFigure.displayBox());
        }

        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            OutputIfcFigure outputFigure = entry.getValue();
            r.add(outputFigure.displayBox());
        }

        return r;
    }

    /**
     * Picks rows whose raw value is a time value, whose value-or-reference ID is non-zero and
     * whose unit canSelectTimeUnit allows; the row area starts at x 0 and y rowHeight*i, relative
     * to the origin.
     */
    private void setReferTimeItemList()
    {
        for (int i = 0; i < paramList.size(); i++) {
            ParameterItem pi = (ParameterItem) paramList.get(i);
            Object o = pi.getValue();

            if (o instanceof TimeValueProperties) {
                if ((pi.getValueOrReferenceID() != 0)
                    && canSelectTimeUnit((TimeValueProperties) o, pi)) {

                    ReferTimeItem referTimeItem = new ReferTimeItem();
                    referTimeItem.setArea(new Rectangle(0, rowHeight * i, maxFirstColWidth + maxSecondColWidth,
                        rowHeight));
                    referTimeItem.setTimer(((TimeValueProperties) o).getTimer());
                    referTimeItem.setPositionIndex(i);
                    referTimeItem.setPi(pi);

                    referTimeItemList.add(referTimeItem);
                }
            }
        }
    }

    /**
     * 判断特定的时间参数框item是否可以对时间单位进行选择
     * 
     * @param timeValue TimeValueProperties参数
     * @param pi ParameterItem
     * @return true表示 能选择时间单位，false不能够选择时间单位
     */
    private boolean canSelectTimeUnit(TimeValueProperties timeValue, ParameterItem pi)
    {
        // For UDF blocks the check uses the parameter that the UDF item was taken from, so the
        // warning timers of wrapped stairs or comfort switches are also excluded.
        if (fBlock.getParameter() instanceof UDFBlockParameter) {
            BlockParameter blockParameter = ((UDFParameterItem) pi).getSourceParameterItem().getParameter();

            if ((blockParameter instanceof StairsSwitchParameter)
                && ((timeValue.getTimer() == ((StairsSwitchParameter) blockParameter).getTimerToWarning()) || (timeValue
                    .getTimer() == ((StairsSwitchParameter) blockParameter).getWarningTimer()))) {
                return false;
            }

            if ((blockParameter instanceof ComfortSwitchParameter)
                && ((timeValue.getTimer() == ((ComfortSwitchParameter) blockParameter).getTimerToWarning()) || (timeValue
                    .getTimer() == ((ComfortSwitchParameter) blockParameter).getWarningTimer()))) {
                return false;
            }
        }

        // 如果是楼道灯
        if (fBlock.getParameter() instanceof StairsSwitchParameter) {
            StairsSwitchParameter stairsBlockParameter = (StairsSwitchParameter) fBlock.getParameter();
            // 提前预警和预警时间这两个参数不能够选择时间单位
            if ((timeValue.getTimer() == stairsBlockParameter.getTimerToWarning())
                || (timeValue.getTimer() == stairsBlockParameter.getWarningTimer())) {
                return false;
            }
        }

        // 如果是舒适开关方块的话
        if (fBlock.getParameter() instanceof ComfortSwitchParameter) {
            ComfortSwitchParameter comfortSwitchParameter = (ComfortSwitchParameter) fBlock.getParameter();
            if ((timeValue.getTimer() == comfortSwitchParameter.getTimerToWarning())
                || (timeValue.getTimer() == comfortSwitchParameter.getWarningTimer())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断是否需要进行效验
     * 
     * @return true 需要特殊的效验
     */
    public boolean needSpecailHandle()
    {
        BlockParameter blockParameter = fBlock.getParameter();
        if ((blockParameter instanceof StairsSwitchParameter) || (blockParameter instanceof ComfortSwitchParameter)
            || (blockParameter instanceof UDFBlockParameter)) {
            return true;
        }
        return false;
    }

    /**
     * 判断特定的时间参数框item是否可以引用其他的块的输出
     * 
     * @param parameterItem ParameterItem参数
     * @return true 表示可以，false表示不能够引用其他的块的输出
     */
    private boolean canReferOther(ParameterItem parameterItem)
    {
        Object o = parameterItem.getValue();

        if (!(o instanceof TimeValueProperties)) {
            return true;
        }

        // 楼道灯的
        if (fBlock.getParameter() instanceof StairsSwitchParameter) {
            StairsSwitchParameter stairsBlockParameter = (StairsSwitchParameter) fBlock.getParameter();
            boolean userDefaultState = stairsBlockParameter.getUserDefaultState();
            // 在有使用预警的情况下，提前预警和预警时间这两个参数不能够引用其他块的输出
            if ((userDefaultState)
                && ((((TimeValueProperties) o).getTimer() == stairsBlockParameter.getTimerToWarning()) || (((TimeValueProperties) o)
                    .getTimer() == stairsBlockParameter.getWarningTimer()))) {
                return false;
            }
        }

        // 舒适开关块的
        if (fBlock.getParameter() instanceof ComfortSwitchParameter) {
            ComfortSwitchParameter comfortBlockParameter = (ComfortSwitchParameter) fBlock.getParameter();
            boolean userDefaultState = comfortBlockParameter.getUserDefaultState();
            // 在有使用预警的情况下，提前预警和预警时间这两个参数不能够引用其他块的输出
            if ((userDefaultState)
                && ((((TimeValueProperties) o).getTimer() == comfortBlockParameter.getTimerToWarning()) || (((TimeValueProperties) o)
                    .getTimer() == comfortBlockParameter.getWarningTimer()))) {
                return false;
            }
        }

        if (fBlock.getParameter() instanceof UDFBlockParameter) {
            BlockParameter sourceParameter = ((UDFParameterItem) parameterItem).getSourceParameterItem().getParameter();
            if (sourceParameter instanceof StairsSwitchParameter) {
                boolean userDefaultState = ((StairsSwitchParameter) sourceParameter).getUserDefaultState();
                if ((userDefaultState)
                    && ((((TimeValueProperties) o).getTimer() == ((StairsSwitchParameter) sourceParameter)
                        .getTimerToWarning()) || (((TimeValueProperties) o).getTimer() == ((StairsSwitchParameter) sourceParameter)
                        .getWarningTimer()))) {
                    return false;
                }
            }

            if (sourceParameter instanceof ComfortSwitchParameter) {
                boolean userDefaultState = ((ComfortSwitchParameter) sourceParameter).getUserDefaultState();
                if ((userDefaultState)
                    && ((((TimeValueProperties) o).getTimer() == ((ComfortSwitchParameter) sourceParameter)
                        .getTimerToWarning()) || (((TimeValueProperties) o).getTimer() == ((ComfortSwitchParameter) sourceParameter)
                        .getWarningTimer()))) {
                    return false;
                }
            }
        }

        return true;
    }

    // the main drawing method
    @Override
    public void drawFrame(Graphics g)
    {
        g.setColor((Color) getAttribute("TextColor"));

        // get the default metrics
        FontMetrics metrics = FontDesignMetrics.getMetrics(fFont);

        String lineText; // a line to be drawn

        for (int i = 0; i < paramList.size(); i++) {
            // draw the identifier: e.g. "Num: "
            ParameterItem pi = (ParameterItem) paramList.get(i);
            lineText = pi.getIdentifyText() + ":" + "  ";
            drawTextLines(g, metrics, maxFirstColWidth - rowLengthOfTwoColumns.get(i)[0], i, lineText);

            // display parameter item value
            lineText = getParameterItemValue(pi) + " ";
            // Values start at the label column width plus the same 5 px margin that was reserved
            // while measuring.
            drawTextLines(g, metrics, maxFirstColWidth + PARAMETER_ITEM_VALUE_MARGIN_LEFT, i, lineText);
        }
    }

    /**
     * 绘制具体的参数信息文字
     */
    public void drawFrame2(Graphics g)
    {
        // get the default metrics
        FontMetrics metrics = FontDesignMetrics.getMetrics(fFont);
        g.setFont(fFont);

        for (int i = 0; i < paramList.size(); i++) {
            ParameterItem pi = (ParameterItem) paramList.get(i);
            double retValue =
                ParameterItemValueFormatter.getInstance().getVMValue(pi.getInstanceForParameter(bp)).doubleValue();
            if (retValue == 0) {
                // 1、首先填充背景颜色
                g.setColor(ColorMap.color("color.white"));
                // The white fill starts one pixel below the row top and is one pixel shorter, so
                // the separator lines stay visible; it stops short of the icon width, so the unit
                // icon is not painted over.
                g.fillRect(fOriginX + maxFirstColWidth, fOriginY + i * metrics.getHeight() + 1, maxSecondColWidth
                    - widthOfSelectFigure, metrics.getHeight() - 1);
                String lineText = " " + getParameterItemValue(pi) + " ";
                g.setColor((Color) getAttribute("TextColor"));
                drawTextLines(g, metrics, maxFirstColWidth, i, lineText);
            }
            else {
                // 1、首先填充背景颜色
                g.setColor(ColorMap.color("color.white"));
                g.fillRect(fOriginX + maxFirstColWidth, fOriginY + i * metrics.getHeight() + 1, maxSecondColWidth
                    - widthOfSelectFigure, metrics.getHeight() - 1);
                // and in this case it has color red
                String lineText = " " + getParameterItemValue(pi) + " ";
                g.setColor(new Color(220, 30, 60));
                drawTextLines(g, metrics, maxFirstColWidth, i, lineText);
            }
        }
    }

    /**
     * Draws text on the baseline of row vOffset: origin y + ascent + height×vOffset. Example:
     * ascent 12, height 15, row 2 gives origin y + 42. The Graphics must be a Graphics2D.
     */
    private void drawTextLines(Graphics g, FontMetrics metrics, int hOffset, int vOffset, String text)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.drawString(text, fOriginX + hOffset,
            fOriginY + metrics.getAscent() + metrics.getHeight() * vOffset);
    }

    private void drawSelectUnitFigure(Graphics g, FigureDrawInfo fdi)
    {
        if ((selectUnitFigureMap == null) || selectUnitFigureMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, ImageFigure> entry : selectUnitFigureMap.entrySet()) {
            SelectTimeUnitFigure selectUnitFigure = (SelectTimeUnitFigure) entry.getValue();
            // Icons exist for every selectable time row, but each is drawn only while its timer's
            // time comes from a Reference.
            if (selectUnitFigure.getItem().getTimer().getParamTime() instanceof Reference) {
                // 只有引用其他块时才显示时间单位选择图标
                selectUnitFigure.draw(g, fdi);
            }
        }
    }

    // draw the outmost border and the separating lines
    protected void drawSeparateLines(Graphics g)
    {
        Rectangle r = mainDisplayBox();

        // outmost border
        Color borderColor = new Color(150, 150, 150);
        g.setColor(borderColor);

        g.drawRect(r.x, r.y, r.width, r.height);

        // draw the horizontal lines
        for (int i = 1; i < paramList.size(); i++) {
            g.drawLine(r.x,
                r.y + i * rowHeight,
                r.x + r.width, 
                r.y + i * rowHeight);
        }

        // draw the vertical line
        g.drawLine(r.x + maxFirstColWidth - 1, r.y,
            r.x + maxFirstColWidth - 1, r.y + paramList.size() * rowHeight);
    }

    private void drawParameterInputFigures(Graphics g, FigureDrawInfo fdi)
    {
        if ((inputFiguresMap == null) || inputFiguresMap.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            InputIfcFigure inputFigure = entry.getValue();
            inputFigure.draw(g, fdi);
        }
    }

    private void drawParameterOutputFigures(Graphics g, FigureDrawInfo fdi)
    {
        if ((outputFiguresMap == null) || outputFiguresMap.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            OutputIfcFigure outputFigure = entry.getValue();
            outputFigure.draw(g, fdi);
        }
    }

    /**
     * Places one icon at the right end of each selectable row, vertically centred. Example:
     * rowHeight 15 and icon height 11 give a 2 px offset from the row top.
     */
    private void creatSelectUnitFigures()
    {
        String imageName = ImageScaleUtil.getInstance().getImagePath() + UNIT_SEL_FIG__UNACTIVE_PATH;
        for (int i = 0; i < referTimeItemList.size(); i++) {
            Image selctUnitImage =
                ImageScaleUtil.getInstance().getScaleImage(imageName,
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
            ImageFigure selectUnitFigure =
                new SelectTimeUnitFigure(selctUnitImage, imageName, new Point(0, 0), referTimeItemList.get(i), this);
            selectUnitFigure
                .moveAlignmentAnchorTo(new Point(fOriginX + mainDisplayBox().width - widthOfSelectFigure - 1, fOriginY
                    + referTimeItemList.get(i).getPositionIndex() * rowHeight + (rowHeight - heightOfSelectFigure) / 2));

            // Initialize "SelectTimeUnitFigure"
            selectUnitFigureMap.put(referTimeItemList.get(i).getPositionIndex(), selectUnitFigure);
        }
    }

    /**
     * Two passes: first, a connector is created for each referable row and registered on the
     * block, which must be a SpecialBlock; then a stub figure is built for each connector, keyed
     * by the same row index.
     */
    public void createInputIfcFigures()
    {
        Map<Integer, InBlockConnector> inConnectorsMap = new Hashtable<Integer, InBlockConnector>();
        boolean needSpecialHandle = needSpecailHandle();

        for (int i = 0; i < paramList.size(); i++) {
            ParameterItem pi = (ParameterItem) paramList.get(i);
            if (pi.canReferOther()) {
                if (needSpecialHandle) {
                    if (!canReferOther(pi)) {
                        continue;
                    }
                }
                // Binary connectors start at false and analog connectors at 0.0, with an empty
                // name; isBinary decides by the item's value type.
                if (isBinary(pi)) {
                    InBlockConnector inConnector = new ParameterBinaryInBlockConnector(fBlock, false, "", pi);
                    inConnectorsMap.put(i, inConnector);
                    ((SpecialBlock) fBlockFigure.getBlock()).addParamInConnector(inConnector);
                }
                else {
                    InBlockConnector inConnector = new ParameterAnalogInBlockConnector(fBlock, 0d, "", pi);
                    inConnectorsMap.put(i, inConnector);
                    ((SpecialBlock) fBlockFigure.getBlock()).addParamInConnector(inConnector);
                }
            }
        }
        for (Map.Entry<Integer, InBlockConnector> entry : inConnectorsMap.entrySet()) {
            ParamInputIfcFigure inputFigure = new ParamInputIfcFigure(entry.getValue());
            inputFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());

            int i = entry.getKey();
            // Input stubs run from 6 px left of the box to its left edge at the row's vertical
            // centre. Example: rowHeight 15, row 2 gives y = box y + 7 + 30.
            int x = mainDisplayBox().x - 6;
            int y = mainDisplayBox().y + rowHeight / 2 + i * rowHeight;
            inputFigure.setPoints(new Point(x, y), new Point(x + 6, y));
            inputFiguresMap.put(entry.getKey(), inputFigure);
            inputFigure.setContainer(fBlockFigure);
            inputFigure.addObserver(fBlockFigure);
        }
    }

    /**
     * Same two-pass scheme as the inputs, for rows where isParameterSourceUsable is true; no
     * special-handling filter is applied here.
     */
    public void createOutputIfcFigures()
    {
        Map<Integer, OutBlockConnector> outConnectorsMap = new Hashtable<Integer, OutBlockConnector>();

        for (int i = 0; i < paramList.size(); i++) {
            ParameterItem pi = (ParameterItem) paramList.get(i);
            if (pi.isParameterSourceUsable()) {
                if (isBinary(pi)) {
                    OutBlockConnector outConnector = new ParameterBinaryOutBlockConnector(fBlock, pi);
                    outConnectorsMap.put(i, outConnector);
                    ((SpecialBlock) fBlockFigure.getBlock()).addParamOutConnector(outConnector);
                }
                else {
                    OutBlockConnector outConnector = new ParameterAnalogOutBlockConnector(fBlock, pi);
                    outConnectorsMap.put(i, outConnector);
                    ((SpecialBlock) fBlockFigure.getBlock()).addParamOutConnector(outConnector);
                }
            }
        }
        for (Map.Entry<Integer, OutBlockConnector> entry : outConnectorsMap.entrySet()) {
            ParamOutputIfcFigure outputFigure = new ParamOutputIfcFigure(entry.getValue());
            outputFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());

            int i = entry.getKey();
            // 其X的坐标代表着该线段的开始点，位于参数箱右边缘之外
            int x = mainDisplayBox().x + maxFirstColWidth + maxSecondColWidth + 1;
            int y = mainDisplayBox().y + rowHeight / 2 + i * rowHeight;
            outputFigure.setPoints(new Point(x, y), new Point(x + 6, y));
            // 将该输出放入参数输出图符集合
            outputFiguresMap.put(entry.getKey(), outputFigure);
            outputFigure.setContainer(fBlockFigure);
            // 建立连接
            outputFigure.addObserver(fBlockFigure);

        }
    }

    /**
     * Boolean, Remanence and soft-key switch-state values count as binary; any other value,
     * including null, gets an analog connector.
     */
    private boolean isBinary(ParameterItem pi)
    {
        Object value = pi.getInstanceForParameter(bp).getValue();

        if ((value instanceof Boolean) || (value instanceof Remanence)
            || (value instanceof SoftkeyParameter.SwitchState)) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any input stub's connector reports itself connected; with no input stubs the
     * result is false.
     */
    public boolean isParameterBoxLeftConnected()
    {
        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            InBlockConnector inConnector = (InBlockConnector) entry.getValue().fBlockConnector;
            if (inConnector.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any output stub's connector has at least one next connector.
     */
    public boolean isParameterBoxRightConnected()
    {
        if ((outputFiguresMap == null) || outputFiguresMap.isEmpty()) {
            return false;
        }

        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            OutBlockConnector outConnector = (OutBlockConnector) entry.getValue().fBlockConnector;
            if (!outConnector.getNextConnectorsVar().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShow()
    {
        return isShow;
    }

    public void setShow(boolean isShow)
    {
        this.isShow = isShow;
    }

    /**
     * Equal to the main box width, used to centre the box under the block's arrow.
     */
    public int getBoxLength()
    {
        return maxFirstColWidth + maxSecondColWidth;
    }

    /**
     * Hit-tests only the rightmost widthOfSelectFigure+1 pixels of each selectable row. Example:
     * origin (200,300), width 100, icon 10, row 1 at rowHeight 15 give the rectangle
     * (289,315,11,15). Returns null when no row matches.
     */
    public SelectTimeUnitFigure findTimeUnitSelectFigure(Point point)
    {
        for (int i = 0; i < referTimeItemList.size(); i++) {
            ReferTimeItem item = referTimeItemList.get(i);
            Rectangle rectangle = item.getArea();
            if (new Rectangle(rectangle.x + fOriginX + rectangle.width - widthOfSelectFigure - 1, rectangle.y
                + fOriginY, widthOfSelectFigure + 1, rectangle.height).contains(point)) {
                return (SelectTimeUnitFigure) selectUnitFigureMap.get(item.getPositionIndex());
            }
        }
        return null;
    }

    /**
     * The new icon is stored under its own position index and replaces whatever icon was stored
     * for that row.
     */
    public void replaceSelectFigure(SelectTimeUnitFigure oldSelectFigure, SelectTimeUnitFigure newSelectFigure)
    {
        selectUnitFigureMap.put(newSelectFigure.getPositionIndex(), newSelectFigure);
    }

    public BlockParameter getBp()
    {
        return bp;
    }

    /**
     * Centres the box horizontally under the arrow image and puts it 4 px below it. Example: arrow
     * x 100, width 20, box 100 wide gives x 60.
     */
    public void adjustBoxPosition()
    {
        Rectangle arrowImageBox = fBlockFigure.getArrowFigure().displayBox();
        // Used to set the position of the parameter box
        int boxLength = getBoxLength();
        int newXPosition = (((arrowImageBox.x * 2) + arrowImageBox.width)) / 2 - boxLength / 2;

        int newYPosition = arrowImageBox.y + arrowImageBox.height + 4;
        moveTo(new Point(newXPosition, newYPosition));
    }

    @Override
    public void moveTo(Point destinationPoint)
    {
        Point location = mainDisplayBox().getLocation();
        moveBy(destinationPoint.x - location.x, destinationPoint.y - location.y);
    }

    @Override
    public void moveBy(int x, int y)
    {
        // The superclass moves the text origin; every icon and stub is then moved by the same
        // delta to keep its place relative to the rows.
        super.moveBy(x, y);

        for (Map.Entry<Integer, ImageFigure> entry : selectUnitFigureMap.entrySet()) {
            ImageFigure timeUnitSelectFigure = entry.getValue();
            timeUnitSelectFigure.moveBy(x, y);
        }

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            InputIfcFigure inputFigure = entry.getValue();
            inputFigure.moveBy(x, y);
        }

        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            OutputIfcFigure outputFigure = entry.getValue();
            outputFigure.moveBy(x, y);
        }
    }

    public Map<Integer, InputIfcFigure> getInputFiguresMap()
    {
        return inputFiguresMap;
    }

    public Map<Integer, OutputIfcFigure> getOutputFiguresMap()
    {
        return outputFiguresMap;
    }

    /**
     * 如果图符不可见，则返回一个虚拟的输入图符（为了在进行方块可见性检查的时候输入图符对方块位置的影响）
     * 
     * @return 返回InputIfcFigure的集合
     */
    public ArrayList<BlockIfcFigure> getInputFigureList()
    {
        ArrayList<BlockIfcFigure> inputIfcFigureList = new ArrayList<BlockIfcFigure>();

        if (!isShow()) {
            if ((fBlockFigure.getParamHiddenFigure() != null)
                && (fBlockFigure.getParamHiddenFigure().getInputVirtualIfcFigure() != null)) {
                inputIfcFigureList.add(fBlockFigure.getParamHiddenFigure().getInputVirtualIfcFigure());
            }
            return inputIfcFigureList;
        }

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            inputIfcFigureList.add(entry.getValue());
        }

        return inputIfcFigureList;
    }

    /**
     * 获得输出接口（如果不可见，那么就返回一个虚拟的输出接口）
     * 
     * @return 形成的输出结果接口
     */
    public ArrayList<BlockIfcFigure> getOutputFigureList()
    {
        // Mirrors getInputFigureList for output stubs and the virtual output figure.
        ArrayList<BlockIfcFigure> outputIfcFigureList = new ArrayList<BlockIfcFigure>();

        if (!isShow()) {
            if ((fBlockFigure.getParamHiddenFigure() != null)
                && (fBlockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure() != null)) {
                outputIfcFigureList.add(fBlockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure());
            }
            return outputIfcFigureList;
        }

        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            outputIfcFigureList.add(entry.getValue());
        }

        return outputIfcFigureList;
    }

    /**
     * Writes the superclass data, isShow, and then each map as a count followed by (row index,
     * stub) pairs, inputs before outputs; read must consume them in the same order.
     */
    @Override
    public void write(StorableOutput dw)
    {
        super.write(dw);
        dw.writeBoolean(isShow);

        dw.writeInt(inputFiguresMap.size());
        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            dw.writeInt(entry.getKey());
            dw.writeStorable(entry.getValue());
        }

        dw.writeInt(outputFiguresMap.size());
        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            dw.writeInt(entry.getKey());
            dw.writeStorable(entry.getValue());
        }
    }

    @Override
    public void read(StorableInput dr)
        throws IOException
    {
        super.read(dr);

        int inCount;
        int outCount;

        isShow = dr.readBoolean();

        // Fresh maps replace the old ones, so stubs built earlier are dropped; container and
        // observer links are not restored here, only by initializeParameter or setContainer.
        inputFiguresMap = new Hashtable<Integer, InputIfcFigure>(2);
        outputFiguresMap = new Hashtable<Integer, OutputIfcFigure>(2);
        inCount = dr.readInt();
        for (int i = 0; i < inCount; ++i) {
            inputFiguresMap.put(dr.readInt(), (InputIfcFigure) dr.readStorable());
        }
        outCount = dr.readInt();
        for (int i = 0; i < outCount; ++i) {
            outputFiguresMap.put(dr.readInt(), (OutputIfcFigure) dr.readStorable());
        }
    }

    @Override
    public Figure findFigureInside(int x, int y)
    {
        // A hidden box is never hit. Otherwise the table takes precedence, then input stubs, then
        // output stubs.
        if (!isShow()) {
            return null;
        }

        if (mainDisplayBox().contains(x, y)) {
            return ParameterBoxFigure.this;
        }

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            InputIfcFigure inputFigure = entry.getValue();
            if (inputFigure.containsPoint(x, y)) {
                return inputFigure;
            }
        }
        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            OutputIfcFigure outputFigure = entry.getValue();
            if (outputFigure.containsPoint(x, y)) {
                return outputFigure;
            }
        }

        return null;
    }

    /**
     * Detaches each stub's constraint from the block's constraint, inputs and outputs alike.
     */
    public void removeConstraintsFromBlock()
    {
        BlockConstraint blockConstraint = (BlockConstraint) fBlockFigure.getConstraint();

        for (Map.Entry<Integer, InputIfcFigure> entry : inputFiguresMap.entrySet()) {
            blockConstraint.removeSpecialConstraint(entry.getValue().getConstraint());
        }
        for (Map.Entry<Integer, OutputIfcFigure> entry : outputFiguresMap.entrySet()) {
            blockConstraint.removeSpecialConstraint(entry.getValue().getConstraint());
        }
    }

    @Override
    public void setContainer(FigureContainer c)
    {
        super.setContainer(c);

        // Other containers or null only update the superclass; stubs are re-linked only to a
        // BlockFigure, which gets their observer and bidirectional constraint links.
        if ((c == null) || !(c instanceof BlockFigure)) {
            return;
        }

        for (InputIfcFigure inputIfcFigure : inputFiguresMap.values()) {
            inputIfcFigure.setContainer(c);
            inputIfcFigure.addObserver((BlockFigure) c);
            inputIfcFigure.getConstraint().addBidirectionalLink(
                ((BlockFigure) c).getConstraint());
        }

        for (OutputIfcFigure outputIfcFigure : outputFiguresMap.values()) {
            outputIfcFigure.setContainer(c);
            outputIfcFigure.addObserver((BlockFigure) c);
            outputIfcFigure.getConstraint().addBidirectionalLink(
                ((BlockFigure) c).getConstraint());
        }
    }

    /**
     * Builds input stubs for connectors supplied by the caller, positioned like
     * createInputIfcFigures; the keys must be row indexes. Unlike createInputIfcFigures, it does
     * not register the connectors on the block.
     */
    public void addParamInputIfc(Map<Integer, InBlockConnector> inConnectorsMap)
    {
        // 为给定的输入连接器创建参数输入图符
        for (Map.Entry<Integer, InBlockConnector> entry : inConnectorsMap.entrySet()) {
            ParamInputIfcFigure inputFigure = new ParamInputIfcFigure(entry.getValue());
            inputFigure.getConstraint().setContainer((BlockConstraint) fBlockFigure.getConstraint());

            int i = entry.getKey();
            int x = mainDisplayBox().x - 6;
            int y = mainDisplayBox().y + rowHeight / 2 + i * rowHeight;
            inputFigure.setPoints(new Point(x, y), new Point(x + 6, y));
            inputFiguresMap.put(entry.getKey(), inputFigure);
            inputFigure.setContainer(fBlockFigure);
            inputFigure.addObserver(fBlockFigure);
        }
    }
}
