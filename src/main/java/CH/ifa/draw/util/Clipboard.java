package CH.ifa.draw.util;

import CH.ifa.draw.framework.FigureSelection;

/**
 * Singleton class implementing Drawings default clipboard.
 *
 */
public class Clipboard {
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static Clipboard fgClipboard = new Clipboard();
	private Object fContent;

	private Clipboard() {
	}

	/**
	 * Gets the default clipboard.
	 */
	public static Clipboard getClipboard() {
		return fgClipboard;
	}

	/**
	 * Gets the latest contents stored into the clipboard.
	 */
	public Object getContents() {
		return getContents(null);
	}

	/**
	 * Gets the content stored into the clipboard which matches the CopyDataType.
	 */
	public Object getContents(CopyDataType dataType) {
		// An empty clipboard matches no type, including the untyped request.
		if (fContent == null) {
			return null;
		}

		if (dataType == null) {
			// without a type only FigureSelections that are no device figures are returned
			if (fContent instanceof FigureSelection) {
				FigureSelection data = (FigureSelection) fContent;
				if (!data.getType().equals(CopyDataType.DEVICE_FIGURE.getType())) {
					return fContent;
				}
			}
		} else if (fContent instanceof CopyDataTransfer) {
			CopyDataTransfer data = (CopyDataTransfer) fContent;
			if (data.getDataType().equals(dataType)) {
				return data.getContent();
			}
		} else if (fContent instanceof FigureSelection) {
			FigureSelection data = (FigureSelection) fContent;
			// A FigureSelection is matched by comparing its type string with the enum's string,
			// and is returned whole.
			if (data.getType().equals(dataType.getType())) {
				return fContent;
			}
		} 

		return null;
	}

	/**
	 * Returns {@code true} if clipboard contains objects matching to the given CopyDataType, {@code false} else.
	 */
	public boolean hasContents(CopyDataType dataType) {
		return (getContents(dataType) != null);
	}

	/**
	 * Stores clipboard contents.
	 */
	public void setContents(Object contents) {
		// Holds a single item; each call replaces the previous content, and null empties the
		// clipboard.
		fContent = contents;
	}

	/**
	 * Null unless the content is a FigureSelection, even when a CopyDataTransfer is stored.
	 */
	public String getContentType() {
		String result = null;
		if (fContent instanceof FigureSelection) {
			FigureSelection data = (FigureSelection) fContent;
			result = data.getType();
		} 
		return result;
	}
}
