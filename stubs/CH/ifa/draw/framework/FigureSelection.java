/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Figures put on the clipboard. They are stored when the selection is made, so later changes of
 * the drawing don't reach them, and each getData returns fresh copies. The hardware and language
 * of the drawing they came from are recorded with them.
 */
public class FigureSelection {

	/**
	 * The type of the figures' data.
	 */
	public static final String TYPE = "CH.ifa.draw.Figures";

	private final byte[] fData;

	private final int fCount;

	private Hardware fHardware;

	private boolean fKopView;

	public FigureSelection(Vector figures) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(200);
		StorableOutput output = new StorableOutput(stream);
		for (Object figure : figures) {
			output.writeStorable((Figure) figure);
		}
		output.close();
		fData = stream.toByteArray();
		fCount = figures.size();
		Drawing drawing = figures.isEmpty() ? null : ((Figure) figures.firstElement()).drawing();
		if (drawing instanceof LogoDrawing) {
			fHardware = ((LogoDrawing) drawing).getWiringDiagram().getHardware();
			fKopView = ((LogoDrawing) drawing).getWiringDiagram() instanceof WiringDiagramKop;
		}
	}

	public String getType() {
		return TYPE;
	}

	/**
	 * The hardware of the drawing the figures came from, or null.
	 */
	public Hardware getHw() {
		return fHardware;
	}

	/**
	 * Whether the figures came from a ladder diagram.
	 */
	public boolean isKopView() {
		return fKopView;
	}

	/**
	 * Copies of the figures, or null if the type isn't the figures' type.
	 */
	public Object getData(String type) {
		return getData(type, null, 0);
	}

	/**
	 * Copies of the figures; the progress goes up to the given value while they are read.
	 */
	public Object getData(String type, ProgressListener progress, int maxProgress) {
		if (!TYPE.equals(type)) {
			return null;
		}
		Vector figures = new Vector(fCount);
		try {
			StorableInput input = new StorableInput(new ByteArrayInputStream(fData));
			int start = progress == null ? 0 : progress.getValue();
			for (int i = 0; i < fCount; i++) {
				figures.addElement(input.readStorable());
				if (progress != null) {
					progress.setValue(start + (maxProgress - start) * (i + 1) / fCount);
				}
			}
		} catch (IOException e) {
			throw new HJDError("Figures of the clipboard can't be read: " + e.getMessage());
		}
		return figures;
	}
}
