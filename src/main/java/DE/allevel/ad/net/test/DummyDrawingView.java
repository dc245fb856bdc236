/*
 * Provides a DrawingView that does nothing, for tests that need some view object but no drawing
 * behaviour. Every method either has an empty body or returns a fixed value: null for objects,
 * false for the two boolean queries and 0 for the selection count. The class holds no fields.
 * Nothing passed in through add, setDrawing, setEditor or the selection methods is kept, so later
 * queries never reflect earlier calls. No call order is required.
 */
package DE.allevel.ad.net.test;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.PointConstrainer;
import CH.ifa.draw.framework.Tool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Vector;

public class DummyDrawingView implements DrawingView {

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Returning false tells the AWT image observer contract that no further updates for img
		// are wanted, so image loading stops notifying this view.
		return false;
	}

	@Override
	public Figure add(Figure figure) {
		// add and remove return null rather than the given figure, so callers that use the
		// returned figure get null.
		return null;
	}

	@Override
	public void addAll(Vector figures) {
	}

	@Override
	public void addToSelection(Figure figure) {
	}

	@Override
	public void addToSelectionAll(Vector figures) {
	}

	@Override
	public void checkDamage() {
	}

	@Override
	public void clearSelection() {
	}

	@Override
	public Image createImage(int width, int height) {
		return null;
	}

	@Override
	public void drawAll(Graphics g) {
	}

	@Override
	public void drawBackground(Graphics g) {
	}

	@Override
	public void drawDrawing(Graphics g) {
	}

	@Override
	public void drawHandles(Graphics g) {
	}

	@Override
	public Drawing drawing() {
		// drawing and editor return null even after setDrawing or setEditor, so code that
		// dereferences them through this view throws NullPointerException.
		return null;
	}

	@Override
	public DrawingEditor editor() {
		return null;
	}

	@Override
	public Handle findHandle(int x, int y) {
		return null;
	}

	@Override
	public void freezeView() {
	}

	@Override
	public Color getBackground() {
		return null;
	}

	@Override
	public PointConstrainer getConstrainer() {
		return null;
	}

	@Override
	public FigureSelection getFigureSelection() {
		return null;
	}

	@Override
	public Graphics getGraphics() {
		return null;
	}

	@Override
	public Dimension getMinimumSize() {
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		return null;
	}

	@Override
	public Rectangle getSelectionBounds() {
		return null;
	}

	@Override
	public Dimension getSize() {
		return null;
	}

	@Override
	public Point lastClick() {
		return null;
	}

	@Override
	public void paint(Graphics g) {
	}

	@Override
	public Figure remove(Figure figure) {
		return null;
	}

	@Override
	public void removeFromSelection(Figure figure) {	
	}

	@Override
	public Vector selection() {
		return null;
	}

	@Override
	public boolean selectionContainsFigure(Figure figure) {
		return false;
	}

	@Override
	public int selectionCount() {
		// A zero count agrees with selectionContainsFigure always answering false, so the
		// selection looks empty. Even so, selection, selectionElements and selectionZOrdered
		// return null, not empty collections.
		return 0;
	}

	@Override
	public FigureEnumeration selectionElements() {
		return null;
	}

	@Override
	public Vector selectionZOrdered() {
		return null;
	}

	@Override
	public void setBackground(Color c) {
	}

	@Override
	public void setConstrainer(PointConstrainer p) {
	}

	@Override
	public void setCursor(Cursor c) {
	}

	@Override
	public void setDisplayUpdate(Painter updateStrategy) {
		
	}

	@Override
	public void setDrawing(Drawing d) {	
	}

	@Override
	public void setEditor(DrawingEditor editor) {	
	}

	@Override
	public void setPageNumberForSelection() {	
	}

	@Override
	public void toggleSelection(Figure figure) {
	}

	@Override
	public Tool tool() {
		return null;
	}

	@Override
	public void unfreezeView() {	
	}

	@Override
	public void update(Observable o, Object arg) {	
	}

	@Override
	public Point getAlignSelectionBounds() {
		return null;
	}

}
