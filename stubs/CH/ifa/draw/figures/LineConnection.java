/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Point;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * A line that connects two figures. It observes them and follows their changes; its first and
 * last points are where its connectors say.
 */
public class LineConnection extends PolyLineFigure implements ConnectionFigure, Observer {

	private static final long serialVersionUID = 1L;

	protected Connector fStart;

	protected Connector fEnd;

	public void connectStart(Connector start) {
		// JHotDraw first disconnects any previous start connector here; this stub doesn't, so a
		// second call leaves the old start figure still observed.
		fStart = start;
		startFigure().addObserver(this);
	}

	public void connectEnd(Connector end) {
		// JHotDraw also disconnects a previous end first and calls handleConnect once both ends
		// are set; this stub does neither.
		fEnd = end;
		endFigure().addObserver(this);
	}

	public void disconnectStart() {
		if (fStart != null) {
			handleDisconnect(startFigure(), endFigure());
			startFigure().deleteObserver(this);
			fStart = null;
		}
	}

	public void disconnectEnd() {
		if (fEnd != null) {
			handleDisconnect(startFigure(), endFigure());
			endFigure().deleteObserver(this);
			fEnd = null;
		}
	}

	/**
	 * Called when the connection between the two figures is about to be broken; subclasses
	 * undo here what the connection set up between them.
	 */
	protected void handleDisconnect(Figure start, Figure end) {
	}

	public Connector start() {
		return fStart;
	}

	public Connector end() {
		return fEnd;
	}

	public Figure startFigure() {
		return fStart == null ? null : fStart.owner();
	}

	public Figure endFigure() {
		return fEnd == null ? null : fEnd.owner();
	}

	/**
	 * Any two distinct figures may be connected.
	 */
	public boolean canConnect(Figure start, Figure end) {
		return start != end;
	}

	/**
	 * Moves the end points to where the connectors are.
	 */
	public void updateConnection() {
		if (fStart != null) {
			Point p = fStart.findStart(this);
			startPoint(p.x, p.y);
		}
		if (fEnd != null) {
			Point p = fEnd.findEnd(this);
			endPoint(p.x, p.y);
		}
	}

	/**
	 * Lays out the connection again from its connectors.
	 */
	public void layoutConnection() {
		updateConnection();
	}

	/**
	 * A connected figure changed, so the connection follows it; only while both ends are
	 * connected.
	 */
	public void update(Observable o, Object arg) {
		if (fStart != null && fEnd != null && (o == startFigure() || o == endFigure())) {
			updateConnection();
		}
	}

	public void release() {
		super.release();
		disconnectStart();
		disconnectEnd();
	}

	/**
	 * The copy isn't connected.
	 */
	public Object clone() {
		LineConnection figure = (LineConnection) super.clone();
		figure.fStart = null;
		figure.fEnd = null;
		return figure;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		Connector start = (Connector) dr.readStorable();
		if (start != null) {
			connectStart(start);
		}
		Connector end = (Connector) dr.readStorable();
		if (end != null) {
			connectEnd(end);
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fStart);
		dw.writeStorable(fEnd);
	}
}
