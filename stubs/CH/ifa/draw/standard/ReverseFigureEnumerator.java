/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.util.List;
import java.util.ListIterator;

/**
 * Enumerates the figures of a list from last to first, so the topmost figure comes first.
 */
public final class ReverseFigureEnumerator implements FigureEnumeration {

	private final ListIterator fIterator;

	public ReverseFigureEnumerator(List figures) {
		fIterator = figures.listIterator(figures.size());
	}

	public boolean hasMoreElements() {
		return fIterator.hasPrevious();
	}

	public Object nextElement() {
		return fIterator.previous();
	}

	public Figure nextFigure() {
		return (Figure) nextElement();
	}
}
