/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Enumerates the figures of a list from first to last.
 */
public final class FigureEnumerator implements FigureEnumeration {

	private final Iterator fIterator;

	public FigureEnumerator(List figures) {
		fIterator = figures.iterator();
	}

	public boolean hasMoreElements() {
		return fIterator.hasNext();
	}

	public Object nextElement() {
		return fIterator.next();
	}

	public Figure nextFigure() {
		return (Figure) nextElement();
	}
}
