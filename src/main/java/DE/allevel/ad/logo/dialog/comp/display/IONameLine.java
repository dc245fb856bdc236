/*
 * Wraps a MessageLineRTF fixed at eight columns as one name line, converting between display
 * elements and raw name bytes for IONameModel and IONameSettingPanel.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Point;

public class IONameLine {

	MessageLineRTF fMessageLineRTF;

	public IONameLine(MessageParameter messageParameter, int charSet) {
		fMessageLineRTF = new MessageLineRTF(messageParameter, 0, charSet, 8) {

			private static final long serialVersionUID = 1L;

			@Override
			public int getColumnSum() {
				return 8;
			}

		};
	}

	public int getLineWidth(){
		return 8;
	}

	/**
	 * The element writes itself into the line as a visitor, at this column in row 0.
	 */
	public void setDisplayElement(DefaultDisplayElement disp, int column){
		disp.accept(fMessageLineRTF, new Point(column, 0));
	}

	public DefaultDisplayElement getDisplayElement(int column) {
		DisplayElement ret = fMessageLineRTF.getDisplayElement(column);
		if (ret instanceof DefaultDisplayElement) {
			return (DefaultDisplayElement) ret;
		}else {
			// Cells holding any other kind of element come back as a blank one-wide space.
			return new DefaultDisplayElement(" ", 1, 1);
		}
	}

	public int [] getNameBytes() {
		int [] contentBytes = new int[this.getLineWidth()];
		// Returns a fresh array of the first eight content bytes, so changing the result leaves
		// the line untouched.
		System.arraycopy(fMessageLineRTF.getContentsBytes(), 0 , contentBytes, 0, contentBytes.length);
		return contentBytes;
	}

	public void setNameBytes(int [] newNameBytes) {
		// Writes at most eight values, so longer input is cut off.
		System.arraycopy(newNameBytes, 0 , fMessageLineRTF.getContentsBytes(), 0, Math.min(newNameBytes.length, 8));
	}

}
