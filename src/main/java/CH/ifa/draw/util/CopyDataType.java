/*
 * Kinds of copied data, each tied to a type string that clipboard contents are matched against.
 */
package CH.ifa.draw.util;

public enum CopyDataType {
	DEVICE_FIGURE("DeviceFigure"),
	DIAGRAM_FILE("DiagramFile"),
	DIAGRAM_NET("DiagramNet");

	private final String fType;

	CopyDataType(String type) {
		fType = type;
	}

	public String getType() {
		return fType;
	}
}
