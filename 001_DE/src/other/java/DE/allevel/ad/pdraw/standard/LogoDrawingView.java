package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.pdraw.action.DeleteFiguresAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;
import DE.allevel.ad.pdraw.app.ZoomManager;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.SelectionPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class LogoDrawingView extends StandardDrawingView implements View {
    protected ZoomManager zoomManager;
    protected JScrollPane fScrollPane;
    private DropTarget fDropTarget;
    protected boolean fSimulationUpdate;
    protected JComponent fViewComponent;
    protected FupFigureDrawInfo fScreenDrawInfo;

    /**
     * Forwards drag and drop events to the current tool if it accepts them,
     * otherwise to the drop target of the nearest parent component.
     */
    private class DrawingDropTargetHandler implements DropTargetListener {
        /**
         * Non-null only between a dragEnter the current tool accepted and the matching dragExit or
         * drop. While set, the whole gesture goes to this tool even if the current tool changes.
         */
        private LogoAbstractTool fReceivingTool;

        public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
            Tool currentTool = ((LogoComfort) getEditor()).tool();
            if (currentTool instanceof LogoAbstractTool &&
                    ((LogoAbstractTool) currentTool).acceptDragAndDrop(dropTargetDragEvent)) {
                fReceivingTool = (LogoAbstractTool) currentTool;
                fReceivingTool.dragEnter(dropTargetDragEvent, LogoDrawingView.this);
            } else {
                // A tool that declines the drag lets the enclosing component's drop target handle
                // it; without one the event is ignored.
                DropTarget parentDropTarget = getParentDropTarget();
                if (parentDropTarget != null)
                    parentDropTarget.dragEnter(dropTargetDragEvent);
            }
        }

        public void dragExit(DropTargetEvent dropTargetEvent) {
            if (fReceivingTool != null) {
                fReceivingTool.dragExit(dropTargetEvent, LogoDrawingView.this);
                fReceivingTool = null;
            } else {
                DropTarget parentDropTarget = getParentDropTarget();
                if (parentDropTarget != null)
                    parentDropTarget.dragExit(dropTargetEvent);
            }
        }

        public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
            if (fReceivingTool != null)
                fReceivingTool.dragOver(dropTargetDragEvent, LogoDrawingView.this);
            else {
                DropTarget parentDropTarget = getParentDropTarget();
                if (parentDropTarget != null)
                    parentDropTarget.dragOver(dropTargetDragEvent);
            }
        }

        public void drop(DropTargetDropEvent dropTargetDropEvent) {
            if (fReceivingTool != null) {
                fReceivingTool.drop(dropTargetDropEvent, LogoDrawingView.this);
                fReceivingTool = null;
            } else {
                DropTarget parentDropTarget = getParentDropTarget();
                if (parentDropTarget != null)
                    parentDropTarget.drop(dropTargetDropEvent);
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
            System.out.println("Drop Action changed!!!");
        }

        private DropTarget getParentDropTarget() {
            Component currentComponent = LogoDrawingView.this;
            // Walks up the parents until one has a DropTarget. Returns null when no ancestor has
            // one.
            for (currentComponent = currentComponent.getParent(); currentComponent != null &&
                    currentComponent.getDropTarget() == null; currentComponent = currentComponent.getParent())
                ;
            if (currentComponent != null)
                return currentComponent.getDropTarget();
            return null;
        }
    }

    /**
     * wheel listener for mouse wheel zooming
     */
    protected class MouseWheelZoomer implements MouseWheelListener {

        public void mouseWheelMoved(MouseWheelEvent e) {
            //if ctrl key is pushed then zoom else scroll
            if (e.isControlDown()) {
                // The anchor is set only for this zoom step and cleared afterwards, so later zoom
                // calls do not reuse the wheel position.
                getZoomManager().setZoomAnchor(e.getPoint());
                // Rotation towards the user (positive) zooms out. Zero and negative rotation zoom
                // in.
                if (e.getWheelRotation() > 0)
                    getZoomManager().zoomOut();
                else
                    getZoomManager().zoomIn();
                getZoomManager().setZoomAnchor(null);
            } else //dispatch everithing else to viewport for scrolling
                getViewComponent().dispatchEvent(e);
        }

    }

    private void readObject(ObjectInputStream s) {
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        System.out.println("LogoDrawingView.writeObject()");
    }

    /**
     * Wenn True ,dann werden alle "markierten" Figuren mit Hilfe von Lines umrahmt
     *
     * @serial
     */
    protected boolean fSelectionMarking = false;

    /**
     * Das GridInfo Objekt liefert alle informationen über das verwendete gitter und wird
     * auch für das hochziehen von Leitungen benutzt
     */
    protected GridInfo fGridInfo;

    /**
     * Transienter SelectionPainter, der alle verbindungen eines markierten
     * Logikfunktionsbausteins durch Linien verdeutlicht
     *
     * @serial
     */
    private transient SelectionPainter fSelectionPainter;

    public LogoDrawingView(DrawingEditor editor, int width, int height) {
        super(editor, width, height);
        setLayout(null);
        ((Editor) editor).addView(this);
        // Any non-null text registers the view with the Swing tooltip manager; the text shown
        // comes from getToolTipText(MouseEvent).
        setToolTipText("tooltip");
        setBorder(BorderFactory.createLineBorder(Color.black, 1));

        //disable cursor keys
        Action dummyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Arrow keys are bound to a do-nothing action, so pressing them while the view has focus
        // does nothing. The action object is used both as input-map value and action-map key, so
        // one action map entry serves all four keys.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), dummyAction);
        getActionMap().put(dummyAction, dummyAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), dummyAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), dummyAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), dummyAction);
        addMouseWheelListener(new MouseWheelZoomer());
        // The DropTarget registers itself on this component in its constructor.
        new DropTarget(
                this,
                new DrawingDropTargetHandler()
        );
        setAutoscrolls(true);
    }

    public void finalize() {
    }

    /**
     * searchs a handle with for the given
     *
     * @param x coordinate
     * @param y coordinate
     * @return Handle for the given coordinates, NULL if no Handle was found
     */
    public Handle findHandle(int x, int y) {
        Handle currentHandle;
        for (Enumeration k = selectionHandles(); k.hasMoreElements(); ) {
            currentHandle = (Handle) k.nextElement();
            // NullHandle instances are skipped, so they never catch the mouse. The first matching
            // handle in selectionHandles() order wins.
            if (currentHandle.containsPoint(x, y) && !(currentHandle instanceof NullHandle)) {
                return currentHandle;
            }
        }
        return null;
    }


    /**
     * Kopiert die Sicht inclusive aller Figuren und aller Hintergründe
     *
     * @return eine Neue View die ein Duplikat darstellt
     */
    public Object clone() {
        LogoDrawingView newView = new LogoDrawingView((LogoComfort) getEditor(),
                getWidth(),
                getHeight());
        // The clone shares this view's drawing and background painters; they are not copied. Only
        // the grid constrainer is new, built from a default GridInfo.
        newView.setDrawing(this.drawing());
        newView.setConstrainer(new LogoGridConstrainer(new GridInfo(newView)));
        Painter tempPainter;
        for (Enumeration k = getBackgrounds().elements(); k.hasMoreElements(); ) {
            tempPainter = (Painter) k.nextElement();
            newView.addBackground(tempPainter);
        }
        return newView;
    }

    public synchronized void checkDamage() {
        super.checkDamage();
        // The selection painter has its own drawing, and its damage must be flushed too or the
        // marks would lag behind the figures.
        getSelectionPainter().getDrawing().checkDamage();
    }


    /**
     * zeichnet das composite und alle Figuren , aber KEINE anfasser zur selektion !
     * Wird evt. durch NULL Anfasser erreicht
     *
     * @param gr
     */
    public void drawDrawing(Graphics gr) {
        // At 100 % the drawing is painted without any transform; other zoom levels scale the
        // Graphics around the draw call.
        if (getZoomManager().getZoom() != 100) {
            double zoomFactor = getZoomManager().getZoom() / 100.0;
            Graphics2D gr2 = (Graphics2D) gr;
            Object antiAliasing = LogoProperties.instance().getBooleanProperty("drawing.antialiasing", false) ?
                    RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
            gr2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing);
            // The drawing is painted in its own 100 % coordinates, and the scale maps them to the
            // zoomed screen. At zoom 150 the factor is 1.5, so a figure at (40,20) lands at
            // (60,30).
            gr2.scale(zoomFactor, zoomFactor);
            ((LogoDrawing) drawing()).draw(gr, getScreenDrawInfo());
            // Scaling by the inverse undoes the zoom on the shared Graphics, so whatever is
            // painted after the drawing is not zoomed a second time.
            gr2.scale(1 / zoomFactor, 1 / zoomFactor);
        } else
            ((LogoDrawing) drawing()).draw(gr, getScreenDrawInfo());
    }

    /**
     * zeichnet die Handles, bei Zoom !=100 % skaliert
     *
     * @param gr
     */
    public void drawHandles(Graphics gr) {
        if (getZoomManager().getZoom() != 100) {
            double zoomFactor = getZoomManager().getZoom() / 100.0;
            ((Graphics2D) gr).scale(zoomFactor, zoomFactor);
            super.drawHandles(gr);
            ((Graphics2D) gr).scale(1 / zoomFactor, 1 / zoomFactor);
        } else
            super.drawHandles(gr);
    }

    public void drawSelection(Graphics gr) {
        for (Enumeration k = selection().elements(); k.hasMoreElements(); ) {
            ((Figure) k.nextElement()).draw(gr);
        }
    }

    public void drawSimulation(Graphics g, boolean showSignalStates, boolean showParameterValues) {
        // Works on a copy of the Graphics, so the scale needs no undoing; dispose releases the
        // copy and the caller's transform stays as it was.
        Graphics2D g2 = (Graphics2D) g.create();
        if (getZoomManager().getZoom() != 100) {
            double zoomFactor = getZoomManager().getZoom() / 100.0;
            Rectangle booo = g2.getClipBounds();
            g2.scale(zoomFactor, zoomFactor);
            ((LogoDrawing) drawing()).drawSimulation(g2, showSignalStates, showParameterValues);
        } else
            ((LogoDrawing) drawing()).drawSimulation(g2, showSignalStates, showParameterValues);
        g2.dispose();
    }

    // returns the instance of the editor we passed when we created this
    public Editor getEditor() {
        return (Editor) editor();
    }


    /**
     * Returns the GridInfo object.
     * If none is not instantiated a new one is created with
     * all values seted to defaults.
     *
     * @return GridInfo
     */
    public GridInfo getGridInfo() {
        if (fGridInfo == null) {
            setGridInfo(new GridInfo(this));
        }

        return fGridInfo;
    }

    public java.awt.Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void addToSelection(Figure figure) {
        if (figure.isSelectable()) {
            super.addToSelection(figure);
        }
    }


    /**
     * Fügt abhängig vom Constraint einzelne oder mehrere Figures zur Selektion
     * Hinzu.
     */
    public void addToSelection(FigureConstraint constraint) {
        if (constraint.getFigure() != null) {
            // A single-figure constraint goes straight to the superclass, without the isSelectable
            // check. Figures of a MultiHeadConstraint pass through addToSelection(Figure) and are
            // filtered.
            super.addToSelection(constraint.getFigure());
        } else if (constraint instanceof MultiHeadConstraint) {
            Vector figuresVector = new Vector();
            ((MultiHeadConstraint) constraint).getFigures(figuresVector);
            for (Iterator figuresIterator = figuresVector.iterator(); figuresIterator.hasNext(); ) {
                addToSelection((Figure) figuresIterator.next());
            }
        }
    }

    public java.awt.Dimension getMinimumSize() {
        // The 100 % size scaled by the zoom: 800x600 at zoom 150 gives 1200x900.
        double zoomFactor = getZoomManager().getZoom() / 100.0;
        return new Dimension((int) (getViewSize100().getWidth() * zoomFactor), (int) (getViewSize100().getHeight() * zoomFactor));
    }

    public Model getModel() {
        return (Model) drawing();
    }

    /**
     * with minimum size of 50 x 50 pixel to guarantee min scroll panel diemnsions
     */
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // At least 50 x 50 pixels, even for an empty drawing.
        preferredSize.width = Math.max(50, preferredSize.width);
        preferredSize.height = Math.max(50, preferredSize.height);
        return preferredSize;
    }

    /**
     * Liefert das FigureDrawInfo für die Bildschirmausgabe und initialisiert es bei jedem Aufruf.
     *
     * @return FigureDrawInfo
     */
    public FigureDrawInfo getScreenDrawInfo() {
        if (fScreenDrawInfo == null) {
            fScreenDrawInfo = new FupFigureDrawInfo();
        }
        // One instance is reused and reset on every call, so the caller always gets a freshly
        // initialised object.
        fScreenDrawInfo.init();
        return fScreenDrawInfo;
    }

    /**
     * Liefert den Vektor zur notwendigen Verschiebung eines Blocks auf den durch das Gitter vorgeschriebenen Ort.
     * Dabei wird das Grid-Attraction-On/Off status des fGridInfos berücksichtigt.
     *
     * @return Snap Vector
     */
    public Dimension getSnapVector(Figure f) {
        return getSnapVector(f, 0, 0);
    } // END getSnapVector

    public Dimension getSnapVector(Figure f, int dx, int dy) {
        // Reads the field directly rather than calling getGridInfo(), so no default GridInfo is
        // created here; without one nothing snaps.
        if (null == fGridInfo) {
            return new Dimension(0, 0);
        }
        Point p1 = new Point();
        // Only BlockFigure and FixedElbowConnection have anchors. For any other figure p1 stays at
        // (0,0) and is snapped as is.
        if (f instanceof BlockFigure) {
            if (!fGridInfo.gridAttractionIsOn()) {
                return new Dimension(0, 0);
            }
            p1 = ((BlockFigure) f).getAlignmentAnchorGrid();
        } else if (f instanceof FixedElbowConnection) {
            if (!fGridInfo.gridConnectionAttractionIsOn()) {
                return new Dimension(0, 0);
            }
            int limitX = Math.min(((FixedElbowConnection) f).startPoint().x,
                    ((FixedElbowConnection) f).endPoint().x);
            int limitY = Math.min(((FixedElbowConnection) f).startPoint().y,
                    ((FixedElbowConnection) f).endPoint().y);
            // A connection's anchor is kept when it lies left of both end points. Otherwise it is
            // moved to the leftmost end plus dx, less the anchor's offset within one grid step.
            // With limitX 100, dx 0, anchor x 123 and step 10, p1x is 100 + 0 - 3 = 97.
            int p1x = ((FixedElbowConnection) f).getAlignmentAnchor().x < limitX ? ((FixedElbowConnection) f).getAlignmentAnchor().x :
                    limitX + dx - ((FixedElbowConnection) f).getAlignmentAnchor().x % getConstrainer().getStepX();
            // Same rule on y, with a 2 pixel offset added to a kept anchor and taken off a moved
            // one.
            int p1y = ((FixedElbowConnection) f).getAlignmentAnchor().y + 2 < limitY ? ((FixedElbowConnection) f).getAlignmentAnchor().y + 2 :
                    limitY + dy - ((FixedElbowConnection) f).getAlignmentAnchor().y % getConstrainer().getStepY() - 2;
            p1.setLocation(p1x, p1y);
        }
        // The snap vector is the distance from the anchor to where the constrainer puts it.
        // Without a constrainer p2 equals p1 and the vector is (0,0).
        Point p2 = (null != getConstrainer() ? getConstrainer().constrainPoint(p1) : p1);

        Dimension moveVector = new Dimension(p2.x - p1.x, p2.y - p1.y);

        return moveVector;
    } // END getSnapVector


    /**
     * liefert ToolTip für das Figure unter dem Mauszeiger. Ist dort kein Figure,
     * dann wird <code>null</code> zurückgegeben, und somit auch kein Tooltip erseugt
     *
     * @param event
     */
    public String getToolTipText(MouseEvent event) {
        // Converted with the current zoom so the hit test runs in drawing coordinates.
        ScalableMouseEvent sme = new ScalableMouseEvent(event, getZoomManager().getZoom());
        Figure figure = drawing().findFigure(sme.getX(), sme.getY());
        if (figure instanceof CutConnectFigure)
            return
                    ((CutConnectFigure) figure).getTooltip(
                            (LogoDrawing) drawing()
                    );
        if (figure instanceof BlockFigure) {
            return ((BlockFigure) figure).getBlock().getToolTipText();
        }
        // Interface figures are found only with findFigureInside, after the checks on the outer
        // figure.
        figure = drawing().findFigureInside(sme.getX(), sme.getY());
        if (figure instanceof InputIfcFigure)
            return ((InBlockConnector) ((InputIfcFigure) figure).getBlockConnector()).getName();
        return null;
    }

    /**
     * @return the top level component for the view, that's a scrollable pane
     */
    public JComponent getViewComponent() {
        if (fViewComponent == null) {
            // A GridBagLayout panel centres the view when the viewport is larger than the drawing.
            // The darker background marks the area outside it.
            JPanel centerPanel = new JPanel(new GridBagLayout());
            centerPanel.setBackground(centerPanel.getBackground().darker());
            centerPanel.setAutoscrolls(true);
            centerPanel.add(this);
            JScrollPane scrollPane = new JScrollPane(centerPanel);
            // Each scroll step by arrow or wheel moves 5 pixels.
            scrollPane.getVerticalScrollBar().setUnitIncrement(5);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(5);
            fViewComponent = scrollPane;
        }
        return fViewComponent;
    }

    /**
     * Liefert die Größe der Darstellung bei (100%).
     * Dies muss mit der Größe des Drawings übereinstimmen.
     *
     * @return Dimension
     */
    public Dimension getViewSize100() {
        return ((LogoDrawing) drawing()).getViewSize100();
    }

    /**
     * getter for zoom
     */
    public ZoomManager getZoomManager() {
        if (zoomManager == null)
            zoomManager = new ZoomManager(this);
        return zoomManager;
    }

    public boolean isSimulationUpdate() {
        return this.fSimulationUpdate;
    }

    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE) {
            //delete the selected figures
            Vector selectedFigures = selection();
            // With nothing selected the key is dropped and not passed to the superclass.
            if (selectedFigures == null || selectedFigures.isEmpty())
                return;
            ActionManager actionManager = ((Editor) editor()).getActionManager();
            DeleteFiguresAction deleteAction =
                    (DeleteFiguresAction) (actionManager.getActionFactory().getAction("DeleteFiguresAction"));
            // Deletion runs through the action manager, not by removing figures here.
            actionManager.invokeAction(deleteAction);
            return;
        }
        super.keyPressed(e);
    }

    public void mouseClicked(MouseEvent e) {
        // Every mouse event is wrapped with the current zoom before the superclass and tools see
        // it, the same conversion the hit tests here use.
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseClicked(e);
    }

    public void mouseDragged(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseDragged(e);
    }

    public void mouseEntered(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseExited(e);
    }

    public void mouseMoved(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseMoved(e);
    }

    public void mousePressed(MouseEvent e) {
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        ((LogoComfort) editor()).setActiveView(this);
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        MouseEvent scaledEvent = new ScalableMouseEvent(e, getZoomManager().getZoom());
        // The popup is decided on the raw event. The hit test uses the scaled coordinates, while
        // the menu is placed with the unscaled ones, which is what JPopupMenu.show expects.
        if (SwingUtilities.isRightMouseButton(e)) {
            //locate figure under mouse
            Object clickedObject = drawing().findFigure(scaledEvent.getX(), scaledEvent.getY());
            //if no figure is under mouse test for figureInside
            if (clickedObject == null)
                clickedObject = drawing().findFigureInside(scaledEvent.getX(), scaledEvent.getY());
            //if a figure can't be located then also try to select or deselect this view
            if (clickedObject == null) {
                // Clicking empty space opens the view's own menu.
                clickedObject = this;
                //if ctrl isn't down, then remove all other selections
                if (!e.isControlDown() && !selection().contains(clickedObject)) {
                    clearSelection();
                    checkDamage();
                }
            } else {
                //if ctrl isn't down, then remove all other selections
                if (!e.isControlDown() && !selection().contains(clickedObject))
                    clearSelection();
                addToSelection((Figure) clickedObject);
                checkDamage();
            }
            //more than one object selected ? -> set selection as clickedObject to show multi type menu
            if (selectionCount() > 1)
                clickedObject = selection();
            //pop up menu from ui manager
            JPopupMenu popupMenu = ((LogoComfort) editor()).getMenuManager().getPopupMenu(clickedObject);
            popupMenu.show(this, e.getX(), e.getY());
        }
        // The release still reaches the superclass after a popup, for every button.
        e = new ScalableMouseEvent(e, getZoomManager().getZoom());
        super.mouseReleased(e);
    }

    public void repaint() {
        // Repaint requests cover only the visible part of the view.
        Rectangle r = getVisibleRect();
        repaint(r);
    }

    /**
     * scrolls to the specified figure, the portion of view containing the
     * figure is put in the center, that makes a search for the figure easier
     */
    public void scrollToFigure(Figure figure) {
        //check if this view is in a scroll pane, that's the case if there is
        // a JViewport as ancestor
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
        if (viewport == null)
            return;
        Rectangle displayBox = figure.displayBox();
        double zoomFaktor = getZoomManager().getZoom() / 100.0;
        // The display box is in 100 % coordinates and is scaled to the view. At zoom 200 a box
        // (100,50,20,10) becomes (200,100,40,20).
        displayBox.x *= zoomFaktor;
        displayBox.y *= zoomFaktor;
        displayBox.width *= zoomFaktor;
        displayBox.height *= zoomFaktor;
        Dimension viewportSize = viewport.getSize();
        //grow extends every side, so half the viewport size centers the figure
        displayBox.grow(viewportSize.width / 2, viewportSize.height / 2);
        this.scrollRectToVisible(displayBox);
    }

    /**
     * Setzt die Gittereinstellungen.
     * Diese werden einmal im GridInfo zur Berechnung der Figurendarstellung, sowie
     * für die Selektion/snap der Figuren gebraucht.
     */
    public void setGridInfo(GridInfo newGridInfo) {
        fGridInfo = newGridInfo;
        // A constrainer exists only while at least one grid attraction is on. With both off,
        // getSnapVector gives (0,0).
        if (fGridInfo.gridAttractionIsOn() || fGridInfo.gridConnectionAttractionIsOn()) {
            setConstrainer(new LogoGridConstrainer(fGridInfo));
            repaint();
        } else {
            setConstrainer(null);
        }
    }

    public void setSimulationUpdate(boolean newSimulationUpdate) {
        this.fSimulationUpdate = newSimulationUpdate;
    }

    /**
     * Empfängt drawing changes updates der Figuren des diagramms,
     * so dass die veränderten Rechtecke neu gezeichnet werden können
     *
     * @param sender das Drawing der View oder das Drawing des SelectionPainters.
     * @param arg    das veränderte Rechteck, <code>null</code> für den ganzen sichtbaren
     *               Bereich, oder "drawingSizeChanged".
     */
    public void update(Observable sender, Object arg) {
        // A null arg marks a simulation update and repaints the whole visible area. Any other
        // change is a repaint of one region only.
        double zoomFactor = getZoomManager().getZoom() / 100.0;
        if (sender == drawing() || sender == getSelectionPainter().getDrawing()) {
            if (arg == null || (arg instanceof Rectangle)) {
                if (arg == null)
                    setSimulationUpdate(true);
                else
                    setSimulationUpdate(false);

                Rectangle r = (Rectangle) arg;
                if (r == null) {
                    r = getVisibleRect();
                    repaint(r.x, r.y, r.width, r.height);
                    return;
                } else {
                    // Damage arrives in drawing coordinates and is scaled to the view. At zoom
                    // 150, (10,20,40,8) becomes (15,30,60,12).
                    r = new Rectangle(
                            (int) (r.x * zoomFactor),
                            (int) (r.y * zoomFactor),
                            (int) (r.width * zoomFactor),
                            (int) (r.height * zoomFactor));
                }
                repaint(r.x, r.y, r.width, r.height);
            } else if (arg instanceof String) {
                String argString = (String) arg;
                if (argString == "drawingSizeChanged") {
                    // The size changed, so the scroll pane and the view are laid out again so the
                    // scrollbars follow the new size.
                    getViewComponent().invalidate();
                    this.revalidate();
                    this.repaint();
                }
            }
        }
    }

    /**
     * Returns the current FigureSelection.
     *
     * @return the current FigureSelection
     */
    public FigureSelection getFigureSelection() {
        LogoFigureSelection selection = new LogoFigureSelection(selectionZOrdered());
        // The selection carries the wiring diagram's programming language name as its type.
        selection.setType(((LogoDrawing) drawing()).getWiringDiagram().getProgrammingLanguage().getName());
        return selection;
    }

    public Point getToolTipLocation(MouseEvent event) {
        String toolTipText = getToolTipText(event);
        //no tooltip at all -> no location
        if (toolTipText == null || toolTipText.equals(""))
            return null;
        Point result = null;
        //with a custom cursor the tooltip is placed below the pointer
        if (event.getComponent().getCursor().getType() == Cursor.CUSTOM_CURSOR)
            result = new Point(event.getX(), event.getY() + 40);
        else
            result = super.getToolTipLocation(event);
        return result;
    }

    /**
     * setter for model of the view. Can only be set with a LogoDrawing (model is used as a drawing uf this view)
     */
    public void setModel(Model model) {
        // Any model that is not a LogoDrawing is rejected before the drawing is replaced.
        if (!(model instanceof LogoDrawing))
            throw new IllegalArgumentException("Only a LogoDrawing can be used as a model for a LogodrawingView.");
        setDrawing((LogoDrawing) model);
    }

    /**
     * An dieser Stelle wird, wenn gewünscht, die Verbindungslinien
     * des selektierten Logobausteins durch Linien verdeutlicht.
     * <p>
     * Ist <code>figure </code> weder BlockFigure noch PolyLineFigure,
     * -wird nichts gemacht.
     */
    protected void figureSelected(Figure figure) {
        // Marking is done only while fSelectionMarking is set; otherwise selection leaves the
        // SelectionPainter untouched.
        if (fSelectionMarking) {
            SelectionPainter selectionPainter = getSelectionPainter();
            LogoDrawing logoDrawing = (LogoDrawing) drawing();
            if (figure instanceof BlockFigure) {
                // Marking of input connections
                ArrayList ifcFigures = ((BlockFigure) figure).getInputIfcFigures();
                Iterator iterator = ifcFigures.iterator();
                BlockIfcFigure element;
                int i = 0;
                // Each input's connection lines get its input index as painter level: 0 for the
                // first input, 1 for the second, and so on.
                while (iterator.hasNext()) {
                    element = (BlockIfcFigure) iterator.next();
                    Iterator connections =
                            ((ConnectorConstraint) element.getConstraint()).getConnectionLineConstraints().iterator();
                    while (connections.hasNext()) {
                        ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint) connections.next();
                        PolyLineFigure polyLineFigure = (PolyLineFigure) connectionConstraint.getFigure();
                        selectionPainter.add(polyLineFigure, i);
                    }
                    i++;
                }

                //Marking of output connections
                ifcFigures = ((BlockFigure) figure).getOutputIfcFigures();
                iterator = ifcFigures.iterator();
                while (iterator.hasNext()) {
                    element = (BlockIfcFigure) iterator.next();
                    Iterator connections =
                            ((ConnectorConstraint) element.getConstraint()).getConnectionLineConstraints().iterator();
                    while (connections.hasNext()) {
                        ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint) connections.next();
                        selectionPainter.add((PolyLineFigure) connectionConstraint.getFigure(), i);
                    }
                }
            } else if (figure instanceof PolyLineFigure)
                getSelectionPainter().add((PolyLineFigure) figure, 0);
        }
    }


    private SelectionPainter getSelectionPainter() {
        if (fSelectionPainter == null) {
            fSelectionPainter = new SelectionPainter(this);
            // Created at most once and added as a foreground, so its marks paint over the drawing.
            addForeground(fSelectionPainter);
        }
        return fSelectionPainter;
    }

    /**
     * Deselektiert die Markierung für das gegebene Figure am SelectionPainter.
     * Der durch {@link #figureSelected(Figure) figureSelected } getätigte
     * SelectionPainter-Pegel wird hiermit wieder entfernt.
     * <p>
     * Ist <code>figure </code> weder BlockFigure noch PolyLineFigure,
     * -wird nichts gemacht.
     */
    protected void figureDeselected(Figure figure) {
        if (fSelectionMarking) {
            SelectionPainter selectionPainter = getSelectionPainter();
            LogoDrawing logoDrawing = (LogoDrawing) drawing();
            if (figure instanceof BlockFigure) {
                // Dekorationen von Input-Inferface-Figures entfernen
                ArrayList ifcFigures = ((BlockFigure) figure).getInputIfcFigures();
                Iterator iterator = ifcFigures.iterator();
                BlockIfcFigure element;
                while (iterator.hasNext()) {
                    element = (BlockIfcFigure) iterator.next();
                    // Removes the marks of the input interface figure and of every line attached
                    // to it.
                    selectionPainter.remove(element);
                    Iterator connections =
                            ((ConnectorConstraint) element.getConstraint()).getConnectionLineConstraints().iterator();
                    while (connections.hasNext()) {
                        ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint) connections.next();
                        selectionPainter.remove((PolyLineFigure) connectionConstraint.getFigure());
                    }

                    // Bei der Deselektion wird nur der SelectionPainter-Layer entfernt,
                    // aber bei einem Block-Output muss auch der vom Input präparierte entfernt werden.
                    InBlockConnector blockConnector = (InBlockConnector) element.getBlockConnector();
                    // Also unmarks the output interface figures this input is linked to.
                    // Connectors without a figure in this drawing return null and are skipped.
                    OutBlockConnectorEnumeration linkedConnectors = blockConnector.getLinkedConnectors();
                    while (linkedConnectors.hasMoreElements()) {
                        BlockConnector connector = linkedConnectors.nextElement();
                        BlockIfcFigure outputIfcFigure = logoDrawing.getBlockIfcFigure(connector);
                        if (outputIfcFigure != null) {
                            selectionPainter.remove(outputIfcFigure);
                        }
                    }
                }

                // Dekorationen von Output-Inferface-Figures entfernen
                ifcFigures = ((BlockFigure) figure).getOutputIfcFigures();
                iterator = ifcFigures.iterator();
                while (iterator.hasNext()) {
                    element = (BlockIfcFigure) iterator.next();
                    selectionPainter.remove(element);
                    Iterator connections =
                            ((ConnectorConstraint) element.getConstraint()).getConnectionLineConstraints().iterator();
                    while (connections.hasNext()) {
                        ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint) connections.next();
                        selectionPainter.remove((PolyLineFigure) connectionConstraint.getFigure());
                    }
                }
            } else if (figure instanceof PolyLineFigure)
                getSelectionPainter().remove((PolyLineFigure) figure);
        }
    }

    /**
     * Markiert die verbindungen aller Logo-Funktionsbausteine, die gerade selektiert sind.
     * Implementiert in Verwendung des {@link SelectionPainter SelectionPainter } Layers.
     */
    public void setSelectionMarking(boolean selectionMarking) {
        this.fSelectionMarking = selectionMarking;
        // Switching on replays figureSelected for the current selection and then flushes the
        // painter's damage in one go; switching off drops every mark at once.
        if (selectionMarking) {
            FigureEnumeration figures = selectionElements();
            Figure figur;
            while (figures.hasMoreElements()) {
                figur = (Figure) figures.nextElement();
                figureSelected(figur);
            }
            getSelectionPainter().getDrawing().checkDamage();
        } else
            getSelectionPainter().removeAll();
    }
}
