/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * A figure whose text can be edited.
 */
public interface TextHolder {

	Rectangle textDisplayBox();

	String getText();

	void setText(String newText);

	/**
	 * Whether the text can be edited now.
	 */
	boolean acceptsTyping();

	/**
	 * The number of columns the editing field shows.
	 */
	int overlayColumns();

	/**
	 * Attaches the text to a figure, so it follows the figure.
	 */
	void connect(Figure connectedFigure);

	Font getFont();
}
