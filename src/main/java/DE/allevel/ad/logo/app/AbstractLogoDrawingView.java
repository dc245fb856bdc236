package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.StandardDrawingView;
import CH.ifa.draw.util.Geom;

import DE.allevel.ad.logo.model.LogoDrawingViewIdGenerator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.ZoomManager;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.util.GridInfo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

//==============================================================================
/**
 * The AbstractLogoDrawingView defines the displaying Panel. It manages the
 * drawings and defines how the user interacts with them. Main responsibilities
 * are the mapping from userinput to view representation changes and from view
 * representation to drawing changes and vice versa.
 */
public abstract class AbstractLogoDrawingView extends StandardDrawingView
        implements View {

    /**
     * Serial version UID for this class...
     */
    private static final long serialVersionUID = -6063796158378632687L;

    /**
     * The zoomManager is responsible for zooming the drawingview
     */
    protected ZoomManager zoomManager;

    /**
     * the used grid information
     */
    private GridInfo fGridInfo;

    /**
     * the component used to show the view in a JFrame
     */
    private JComponent fViewComponent;

    /**
     * Connection/Figure drawing information for the AWT(Screen) (used to handle
     * the differences SVG/AWT)
     */
    protected FupFigureDrawInfo fScreenDrawInfo;

    /**
     * The id of this view
     */
    protected transient String id;

    /**
     * Creates a AbstractLogoDrawingView for the specified editor and specified
     * windowsize.
     */
    public AbstractLogoDrawingView(DrawingEditor editor, int width, int height) {
        super(editor, width, height);

        // Every view gets its own wheel listener, so Ctrl+wheel zooms any view from the moment it
        // is built.
        addMouseWheelListener(new MouseWheelZoomer());

        // The id is drawn once per instance. The field is transient, so a deserialized view has a
        // null id.
        id = LogoDrawingViewIdGenerator.getInstance().getId();
    }

    /**
     * Zoom the drawingview with the mousewheel if ctrl is pressed during the
     * event.
     */
    protected class MouseWheelZoomer implements MouseWheelListener {

        /**
         * A drawingview can be zoomed with the scrollwheel.
         */
        public void mouseWheelMoved(MouseWheelEvent e) {

            if(e.isControlDown()){
                // The anchor is set to the pointer only for this one zoom step and reset to null
                // afterwards, so zoom calls from elsewhere do not reuse this position.
                getZoomManager().setZoomAnchor(e.getPoint());

                // Java reports positive rotation when the wheel turns toward the user, which zooms
                // out here. A rotation of 0 does not zoom.
                if (e.getWheelRotation() > 0) {
                    getZoomManager().zoomOut();
                } else if (e.getWheelRotation() < 0) {
                    getZoomManager().zoomIn();
                }

                getZoomManager().setZoomAnchor(null);
            }
            else{
                // A component with its own wheel listener keeps wheel events from reaching the
                // enclosing scroll pane, so plain wheel events are handed on to it to keep normal
                // scrolling.
                getViewComponent().dispatchEvent(e);
            }
        }
    }

    /**
     * @return the zoomManager of this drawingview.
     */
    public ZoomManager getZoomManager() {
        // Created lazily because paint and mouse handlers call this before anything else may have
        // set the manager, so it never returns null.
        if (zoomManager == null) {
            zoomManager = new ZoomManager(this);
        }
        return zoomManager;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Update the currently activ drawingview
     */
    protected void activateCurrentView(boolean bSelectCurrentTab) {
        Application.getInstance().getActiveMDIManager().activateSelectedView(
                this);
    }

    // ************************************************************************
    // View interface methods
    // ************************************************************************

    /**
     * @see DE.allevel.ad.logo.app.View#getViewComponent()
     */
    public JComponent getViewComponent() {
        // The wrapper is built once and cached. GridBagLayout keeps the view centered when it is
        // smaller than the viewport, and the darker panel background marks the area around the
        // drawing.
        if (fViewComponent == null) {
            JPanel centerPanel = new JPanel(new GridBagLayout());
            centerPanel.setBackground(centerPanel.getBackground().darker());
            centerPanel.setAutoscrolls(true);

            centerPanel.add(this);
            JScrollPane scrollPane = new JScrollPane(centerPanel);
            // Each arrow click scrolls 5 pixels.
            scrollPane.getVerticalScrollBar().setUnitIncrement(5);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(5);

            fViewComponent = scrollPane;
        }
        // The border is cleared on every call, not only when the wrapper is first created.
        fViewComponent.setBorder(null);
        return fViewComponent;
    }

    // ************************************************************************
    // Drawingview Grid methods
    // ************************************************************************

    /**
     * Defines which grid is used. If grid attraction or grid connection
     * attraction is on, a grid constrainer is installed, otherwise the
     * constrainer is removed.
     */
    public void setGridInfo(GridInfo newGridInfo) {
        fGridInfo = newGridInfo;

        // A grid constrainer is installed only if at least one attraction flag is on. Otherwise
        // points are not snapped at all. A null argument fails here.
        if (fGridInfo.gridAttractionIsOn()
                || fGridInfo.gridConnectionAttractionIsOn()) {
            setConstrainer(new LogoGridConstrainer(fGridInfo));
            repaint();
        } else
            setConstrainer(null);
    }

    /**
     * @return the grid info which is used by this view
     */
    public GridInfo getGridInfo() {
        // The default grid is routed through setGridInfo so the constrainer matches its flags.
        if (fGridInfo == null)
            setGridInfo(new GridInfo(this));

        return fGridInfo;
    }

    /**
     * Scroll to a point in the figure.
     */
    public void scrollToFigure(Figure figure) {
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(
                JViewport.class, this);

        // The view is not inside a scroll pane yet, for example before getViewComponent has run,
        // so there is nothing to scroll.
        if (viewport == null) {
            return;
        }

        Rectangle displayBox = figure.displayBox();
        // Zoom is a percentage; 150 becomes a factor of 1.5.
        double zoom = (((double) getZoomManager().getZoom()) / 100);

        // Compound assignment on int fields truncates: x=101 at 1.5 gives 151.5, stored as 151.
        displayBox.x *= zoom;
        displayBox.y *= zoom;
        displayBox.width *= zoom;
        displayBox.height *= zoom;

        Dimension viewportSize = viewport.getSize();

        // The box grows by half the viewport on every side; an 800x600 viewport adds 400 left and
        // right and 300 above and below.
        displayBox.grow((viewportSize.width / 2), (viewportSize.height / 2));

        scrollRectToVisible(displayBox);
    }

    // ************************************************************************
    // Drawingview moving init methods
    // ************************************************************************

    /**
     * @see #getSnapVector(Figure, int, int)
     */
    public Dimension getSnapVector(Figure f) {
        // Snaps with both the position and the drag count set to 0.
        return getSnapVector(f, 0, 0);
    }

    // ************************************************************************
    // Drawing methods
    // ************************************************************************

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#drawing()
     */
    public AbstractLogoDrawing drawing() {
        // Throws ClassCastException if the drawing is not an AbstractLogoDrawing.
        return (AbstractLogoDrawing) super.drawing();
    }

    // ************************************************************************
    // Mouse action methods
    // ************************************************************************

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#constrainPoint(java.awt.Point)
     */
    protected Point constrainPoint(Point p) {
        // Clamps in unzoomed drawing coordinates, between 1 and the 100% size. With width 500,
        // x=-3 becomes 1 and x=620 becomes 500. p is changed in place and returned.
        Dimension size = drawing().getViewSize100();
        p.x = Geom.range(1, size.width, p.x);
        p.y = Geom.range(1, size.height, p.y);

        return p;
    }

    /**
     * Get the minimum size of the drawing view for the current zoom
     */
    public Dimension getMinimumSize() {
        // The minimum size follows the zoom: 1000x700 at 75 gives 750x525 (fractions truncated).
        // This lets the scroll pane size the view to the zoomed drawing.
        double zoom = (((double) getZoomManager().getZoom()) / 100);

        return new Dimension(
                (int) (getViewSize100().getWidth() * zoom),
                (int) (getViewSize100().getHeight() * zoom));
    }

    /**
     * calculates the move vector for snapping. It is used to include other
     * logical constraints.
     */
    public abstract Dimension getSnapVector(Figure uncommitedFigure,
            int posInUncommitedFigureSpace, int lastDragCount);

    /**
     * @return the size of the drawing at 100% zoom.
     */
    public abstract Dimension getViewSize100();

    // ************************************************************************
    // Editor
    // ************************************************************************

    /**
     * @return the concrete drawing editor (not the interface)
     */
    public AbstractLogoDrawingEditor editor() {
        return (AbstractLogoDrawingEditor) super.editor();
    }

    // ************************************************************************
    // Drawing methods
    // ************************************************************************

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#drawBackground(Graphics)
     */
    public void drawBackground(Graphics g) {
        // Active and inactive views are told apart only by background color.
        if (isActiveStatus()) {
            g.setColor(Global.BACKGROUND_COLOR);
        } else {
            g.setColor(Global.BACKGROUND_UNACTIVE);
        }

        // Fills the whole component from its origin, independent of the zoom.
        g.fillRect(0, 0, getBounds().width, getBounds().height);
    }

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#drawDrawing(Graphics)
     */
    @Override
    public void drawDrawing(Graphics g) {
        // At exactly 100 no scaling is applied, and the antialiasing hint is left as the Graphics
        // already had it.
        if (getZoomManager().getZoom() != 100) {
            double zoom = (((double) getZoomManager().getZoom()) / 100);

            Graphics2D graphics2D = (Graphics2D) g;

            Object antiAlias = RenderingHints.VALUE_ANTIALIAS_OFF;

            // Antialiasing is off unless the property is set; the property is read on each paint.
            if (LogoProperties.instance().getBooleanProperty(
                    "drawing.antialiasing", false)) {
                antiAlias = RenderingHints.VALUE_ANTIALIAS_ON;
            }

            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    antiAlias);

            // Scale, draw, then undo the scale, so later painting on the same Graphics starts
            // unscaled again.
            graphics2D.scale(zoom, zoom);
            drawing().draw(g, this.getScreenDrawInfo());
            graphics2D.scale(1 / zoom, 1 / zoom);
        } else {
            drawing().draw(g, this.getScreenDrawInfo());
        }
    }

    /**
     * @return figure draw information for the AWT.
     */
    public FigureDrawInfo getScreenDrawInfo() {
        if (fScreenDrawInfo == null) {
            fScreenDrawInfo = new FupFigureDrawInfo();
        }

        // init runs on every call, so the cached instance is reset each time it is handed out.
        fScreenDrawInfo.init();

        return fScreenDrawInfo;
    }

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#drawSelection(Graphics)
     */
    public void drawSelection(Graphics g) {
        // Each selected figure draws itself on g as given; unlike drawDrawing and drawHandles, no
        // zoom scaling is applied here.
        Enumeration enum_ = selection().elements();

        while (enum_.hasMoreElements()) {
            Figure f = (Figure) enum_.nextElement();
            f.draw(g);
        }
    }

    /**
     * Every figure can have handles (for resizing...) show them. @see
     * #drawSelection
     */
    public void drawHandles(Graphics g) {
        // Clearing the cached handles forces the inherited code to rebuild them from the current
        // selection on every paint.
        fSelectionHandles = null;
        if (getZoomManager().getZoom() != 100) {
            double zoom = (((double) getZoomManager().getZoom()) / 100);

            ((Graphics2D) g).scale(zoom, zoom);
            super.drawHandles(g);
            ((Graphics2D) g).scale(1 / zoom, 1 / zoom);
        } else {
            super.drawHandles(g);
        }
    }

    // ************************************************************************
    // Observer interface methods
    // ************************************************************************

    /**
     * Notifies the DrawingViews to repair their damaged area. If a rectangle is
     * passed as an argument this area is repaired. if nothing is passed the
     * whole currently visible part (visible rectangle) of the view is repaired.
     * If a String is passed some control stuff is done.
     */
    @Override
    public void update(Observable source, Object r) {
        double zoom = (((double) getZoomManager().getZoom()) / 100);

        // Only null, a Rectangle or a String is acted on; any other argument is ignored.
        if ((r == null) || (r instanceof Rectangle)) {
            Rectangle r1 = (Rectangle) r;

            // Null means repaint everything visible. getVisibleRect is already in view
            // coordinates, so it is not scaled.
            if (r1 == null) {
                // try to repaint the visible rectangle
                r1 = getVisibleRect();

                repaint(r1.x, r1.y, r1.width, r1.height);

                return;
            }

            // The damage rectangle is in drawing coordinates and is scaled to view pixels:
            // (10,10,33,33) at 150% gives (15,15,49,49).
            r1 = new Rectangle((int) (r1.x * zoom), (int) (r1.y * zoom),
                    (int) (r1.width * zoom), (int) (r1.height * zoom));

            repaint(r1.x, r1.y, r1.width, r1.height);
        } else if (r instanceof String) {

            String s = (String) r;

            // Only this notification triggers a relayout; other strings are ignored.
            if (s == "drawingSizeChanged") {
                // The wrapper and this view are laid out again so the new zoomed minimum size is
                // picked up.
                getViewComponent().invalidate();
                revalidate();
                repaint();
            }
        }
    }

    // ************************************************************************
    // Listener implementation methods
    // ************************************************************************

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseClicked(MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        // Views shown inside an InternApplicationSurface are not activated by a click.
        InternApplicationSurface comparePanel = (InternApplicationSurface) SwingUtilities
                .getAncestorOfClass(InternApplicationSurface.class, this);
        boolean isInComparePanel = (comparePanel != null);

        if (isInComparePanel == true) {
            return;
        }

        activateCurrentView(true);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseDragged(MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        super.mouseDragged(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseEntered(MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        super.mouseEntered(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseExited(MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        super.mouseExited(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseMoved(MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        super.mouseMoved(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mousePressed(MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // The panel controller receives the raw, unscaled event before it is wrapped.
        Util.activePanelController(e);

        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        InternApplicationSurface comparePanel = (InternApplicationSurface) SwingUtilities
                .getAncestorOfClass(InternApplicationSurface.class, this);
        boolean isInComparePanel = (comparePanel != null);

        // Activation is skipped in project-model mode and inside an InternApplicationSurface.
        if (!Application.getInstance().isProjectModel() && !isInComparePanel) {
            Application.getInstance().getActiveMDIManager()
                    .activateSelectedView(this);
        }

        super.mousePressed(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseReleased(MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        // The scaled copy is used for hit testing. The popup position uses the raw coordinates
        // because the menu is shown on this component in screen pixels.
        MouseEvent mouseReleasedEvent = new ScalableMouseEvent(e, getZoomManager().getZoom());

        if (SwingUtilities.isRightMouseButton(e)) {
            Object view;

            // First a figure hit at the point is tried, then a figure containing it.
            view = drawing().findFigure(mouseReleasedEvent.getX(), mouseReleasedEvent.getY());

            if (view == null) {
                view = drawing().findFigureInside(mouseReleasedEvent.getX(), mouseReleasedEvent.getY());
            }

            if (view == null) {
                // A click on empty space makes the view itself the menu target.
                view = this;

                // If there is a selection we shouldn't clear it.
                if (!(e.isControlDown()) && !selection().contains(view)) {
                    clearSelection();
                    checkDamage();
                }
            } else {
                // If there is a selection we shouldn't clear it,
                // if we have pressed a control button.
                if (!(e.isControlDown()) && !selection().contains(view)) {
                    clearSelection();
                }

                // addToSelection skips figures that are not selectable, but such a figure still
                // gets its menu.
                addToSelection((Figure) view);
                checkDamage();
            }

            // With several figures selected, the whole selection becomes the menu target.
            if (selectionCount() > 1)
                view = selection();

            triggerMenu(view, e.getX(), e.getY());
        }

        // important to take the scalable mouse event
        // else the originaleventSource isn't correct
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());

        super.mouseReleased(e);
    }

    /**
     * @see CH.ifa.draw.standard.MouseReceiver#mouseReleased(MouseEvent, Object)
     */
    public void mouseReleased(MouseEvent e, Object view) {
        // This overload does no hit testing or scaling; the event goes to the inherited handler as
        // it is.
        if (view != null) {
            triggerMenu(view, e.getX(), e.getY());
        }

        super.mouseReleased(e);

        // make sure the view does not stay frozen
        unfreezeView();
    }

    /**
     * Callback method for creating and showing the popupmenu.
     */
    protected void triggerMenu(Object object, int x, int y) {
        // Nothing is shown if the menu manager has no popup for this object.
        JPopupMenu popup = editor().getMenuManager().getPopupMenu(object);
        if (popup != null) {
            popup.show(this, x, y);
        }
    }

    // ************************************************************************
    // (Multi)Selection methods
    // ************************************************************************

    /**
     * @see CH.ifa.draw.standard.StandardDrawingView#addToSelection(Figure)
     */
    public void addToSelection(Figure newItem) {
        // Figures that are not selectable are ignored without notice.
        if (newItem.isSelectable()) {
            super.addToSelection(newItem);
        }
    }

    // ************************************************************************
    // View interface methods
    // ************************************************************************

    /**
     * @return the id of this view
     * @see DE.allevel.ad.logo.app.View#getId()
     */
    public String getId() {
        return id;
    }
}
// END_OF_CLASS
//==============================================================================
