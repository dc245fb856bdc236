/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import java.awt.Point;

/**
 * A figure that connects two figures through connectors at its start and end.
 */
public interface ConnectionFigure extends Figure {

	void connectStart(Connector start);

	void connectEnd(Connector end);

	void disconnectStart();

	void disconnectEnd();

	Connector start();

	Connector end();

	Figure startFigure();

	Figure endFigure();

	void startPoint(int x, int y);

	void endPoint(int x, int y);

	Point startPoint();

	Point endPoint();

	/**
	 * Recomputes the points from the connectors.
	 */
	void updateConnection();

	/**
	 * Whether the two figures may be joined by this connection.
	 */
	boolean canConnect(Figure start, Figure end);
}
