/*
 * Draws a block figure either as its image or, when ghost printing is enabled, as a simple vector
 * sketch picked by the block's name. The sketch is a light fill of the display box, then black
 * line segments, arcs and up to two text labels. determinFigureDrawingData fills the shared
 * instance fields from static tables, and drawGhost calls it on every ghost paint before
 * drawLines, drawArcs and drawText read those fields. read and write store the texts, their
 * positions and the lines after the superclass data, in the same fixed order.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

public class PrintImageFigure extends ImageFigure {
	private static final long serialVersionUID = 1L;
	private int printImageFigureSerializedDataVersion = 2;

	/**
	 * Background colour that drawGhost fills the whole display box with before drawing the black
	 * sketch.
	 */
	static Color fImageColor = new Color(255,222,140);

	// just for preview purpose (ghost printing):
	static int asympulsegenerator[][] = { { 3, 24, 4, 24 }, { 4, 24, 4, 15 }, { 4, 15, 6, 15 }, { 6, 15, 6, 24 },
			{ 6, 24, 14, 24 }, { 14, 24, 14, 15 }, { 14, 15, 16, 15 }, { 16, 15, 16, 24 }, { 16, 24, 21, 24 },
			{ 10, 24, 10, 15 }, { 20, 24, 20, 15 } };
	/**
	 * Each row in these tables is one segment {x1, y1, x2, y2}, offset from the display box's
	 * top-left corner by drawLines. The arrays are static and are assigned to fLines by reference,
	 * so every figure using a table shares one array and the rows must be treated as read-only.
	 */
	static int clock[][] = { { 12, 15, 12, 9 }, { 12, 15, 16, 15 } };
	static int counter[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 5 }, { 6, 5, 21, 5 }, { 4, 7, 6, 5 }, { 6, 5, 8, 7 },
			{ 3, 20, 9, 20 }, { 6, 16, 6, 23 }, { 11, 25, 15, 16 }, { 17, 20, 21, 20 } };
	static int hourcounter[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 5 }, { 6, 5, 15, 5 }, { 3, 25, 16, 25 },
			{ 16, 25, 16, 16 }, { 16, 16, 23, 16 }, { 16, 12, 16, 7 }, { 16, 9, 19, 9 }, { 19, 9, 19, 12 } };
	static int offdelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 }, { 9, 12, 21, 12 },
			{ 3, 25, 6, 25 }, { 6, 25, 6, 16 }, { 6, 16, 19, 16 }, { 19, 16, 19, 25 }, { 19, 25, 21, 25 },
			{ 9, 25, 9, 22 }, { 9, 20, 9, 16 } };
	static int ondelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 19, 4 }, { 19, 4, 19, 12 },
			{ 19, 12, 22, 12 }, { 3, 23, 16, 23 }, { 16, 23, 16, 16 }, { 16, 16, 19, 16 }, { 19, 16, 19, 23 },
			{ 19, 23, 22, 23 }, { 6, 23, 6, 20 }, { 6, 18, 6, 16 } };
	static int pulserelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 }, { 9, 12, 16, 12 },
			{ 16, 12, 16, 4 }, { 16, 4, 19, 4 }, { 19, 4, 19, 12 }, { 19, 12, 22, 12 }, { 3, 24, 6, 24 },
			{ 6, 24, 6, 16 }, { 6, 16, 16, 16 }, { 16, 16, 16, 24 }, { 16, 24, 22, 24 } };
	static int retentiveondelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 },
			{ 9, 12, 21, 12 }, { 3, 24, 16, 24 }, { 16, 24, 16, 16 }, { 16, 16, 22, 16 }, { 6, 24, 6, 21 },
			{ 6, 19, 6, 16 } };
	static int sympulsegenerator[][] = { { 3, 23, 5, 23 }, { 5, 23, 5, 15 }, { 5, 15, 10, 15 }, { 10, 15, 10, 23 },
			{ 10, 23, 15, 23 }, { 15, 23, 15, 15 }, { 15, 15, 20, 15 }, { 20, 15, 20, 23 }, { 20, 23, 22, 23 } };
	static int trigger[][] = { { 5, 11, 12, 4 }, { 12, 4, 19, 11 }, { 4, 23, 7, 23 }, { 7, 23, 7, 15 },
			{ 7, 15, 17, 15 }, { 17, 15, 17, 23 }, { 17, 23, 21, 23 } };
	static int wipingrelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 19, 4 }, { 19, 4, 19, 12 },
			{ 19, 12, 22, 12 }, { 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 9, 16 }, { 9, 16, 9, 23 },
			{ 9, 23, 22, 23 } };
	static int wipingrelaypec[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 16, 4 }, { 16, 4, 16, 12 },
			{ 16, 12, 22, 12 }, { 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 19, 16 }, { 19, 16, 19, 23 },
			{ 19, 23, 22, 23 }, { 3, 7, 6, 4 }, { 6, 4, 9, 7 } };
	/**
	 * Nor and Or use the same single segment and the same ">1" label, so their sketches look
	 * identical.
	 */
	static int nor[][] = { { 6, 16, 12, 16 } };
	static int or[][] = { { 6, 16, 12, 16 } };
	static int analogtrigger[][] = { { 5, 11, 12, 4 }, { 4, 23, 7, 23 }, { 7, 23, 7, 15 }, { 7, 15, 17, 15 },
			{ 17, 15, 17, 23 }, { 17, 23, 21, 23 } };
	static int analogcomparator[][] = { { 3, 12, 8, 4 }, { 8, 4, 13, 12 }, { 13, 12, 3, 12 }, { 3, 23, 16, 23 },
			{ 16, 23, 16, 16 }, { 16, 16, 19, 16 }, { 19, 16, 19, 23 }, { 19, 23, 22, 23 } };
	static int analogWatchdog[][] = { { 13, 22, 18, 14 }, { 18, 14, 23, 22 }, { 23, 22, 13, 22 }, { 4, 11, 7, 11 },
			{ 7, 11, 7, 4 }, { 7, 4, 9, 4 }, { 7, 14, 7, 20 }, { 4, 17, 10, 17 }, { 4, 22, 10, 22 } };
	static int analogDeltaTrigger[][] = { { 4, 22, 9, 14 }, { 9, 14, 14, 22 }, { 14, 22, 4, 22 }, { 5, 10, 12, 4 },
			{ 14, 15, 17, 15 }, { 17, 15, 17, 22 }, { 17, 22, 20, 22 } };
	static int amplifier[][] = { { 14, 11, 20, 11 }, { 20, 11, 17, 8 }, { 20, 11, 17, 14 }, { 5, 21, 8, 21 },
			{ 8, 17, 8, 25 }, { 8, 25, 12, 21 }, { 12, 21, 8, 17 }, { 12, 21, 15, 21 } };
	static int stairsswitch[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 },
			{ 9, 12, 22, 12 }, { 3, 23, 6, 23 }, { 6, 23, 6, 15 }, { 6, 15, 19, 15 }, { 19, 15, 19, 23 },
			{ 19, 23, 22, 23 } };
	static int comfortswitch[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 },
			{ 9, 12, 17, 12 }, { 17, 12, 17, 4 }, { 17, 4, 20, 4 }, { 20, 4, 20, 12 }, { 20, 12, 22, 12 },
			{ 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 17, 16 }, { 17, 16, 17, 23 }, { 17, 23, 22, 23 },
			{ 9, 17, 9, 19 }, { 9, 21, 9, 23 } };
	static int onoffdelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 17, 4 }, { 17, 4, 17, 12 },
			{ 17, 12, 22, 12 }, { 9, 6, 9, 8 }, { 9, 10, 9, 12 }, { 3, 23, 9, 23 }, { 9, 23, 9, 16 }, { 9, 16, 20, 16 },
			{ 20, 16, 20, 23 }, { 20, 23, 22, 23 } };
	static int message[][] = { { 4, 12, 6, 12 }, { 8, 12, 10, 12 }, { 15, 12, 17, 12 }, { 19, 12, 21, 12 },
			{ 4, 23, 6, 23 }, { 8, 23, 10, 23 }, { 15, 23, 17, 23 }, { 19, 23, 21, 23 } };
	static int random[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 18, 4 }, { 18, 4, 18, 12 },
			{ 18, 12, 22, 12 }, { 3, 23, 9, 23 }, { 9, 23, 9, 15 }, { 9, 15, 20, 15 }, { 20, 15, 20, 23 },
			{ 20, 23, 22, 23 } };
	static int pecand[][] = { { 16, 10, 18, 8 }, { 18, 8, 20, 10 }, { 18, 9, 18, 14 } };
	static int pecnand[][] = { { 16, 12, 18, 14 }, { 18, 14, 20, 12 }, { 18, 14, 18, 8 } };
	static int softkey[][] = { { 4, 23, 15, 15 }, { 15, 23, 22, 23 } };
	/**
	 * Only the lead-in segment of a coil; the coil branches in determinFigureDrawingData add its
	 * two arcs through fArcs.
	 */
	static int ladderDiagramCoil[][] = { { 0, 15, 4, 15 } };
	static int ladderDiagramNegativCoil[][] = { { 0, 15, 4, 15 }, { 10, 25, 13, 7 } };
	static int ladderDiagramContact[][] = { { 0, 15, 7, 15 }, { 16, 15, 25, 15 }, { 7, 3, 7, 29 },
			{ 16, 3, 16, 29 } };
	static int ladderDiagramAnalogContact[][] = { { 0, 15, 7, 15 }, { 16, 15, 25, 15 }, { 7, 3, 7, 29 },
			{ 16, 3, 16, 29 } };
	static int ladderDiagramNegativContact[][] = { { 0, 15, 7, 15 }, { 16, 15, 25, 15 }, { 7, 3, 7, 29 },
			{ 16, 3, 16, 29 }, { 9, 29, 14, 3 } };

	/**
	 * Oval as {x offset, y offset, width, height} for drawOval. It is drawn only inside drawLines,
	 * so it appears only while fLines is non-null. Only the Clock branch sets it.
	 */
	int fOval[] = null;

	/**
	 * Arcs as {x offset, y offset, width, height, start angle, arc angle} in degrees, passed to
	 * Graphics.drawArc.
	 */
	int fArcs[][] = null;

	int fLines[][] = null;

	/**
	 * First label. Null means drawGhost skips drawText entirely, which also hides fText2.
	 */
	String fText = null;

	int fTextX, fTextY;

	/**
	 * Second label. It is drawn only from drawText, so it shows only when fText is non-null too.
	 * Only the YearClock branch sets it.
	 */
	String fText2 = null;

	int fTextX2, fTextY2;

	/**
	 * Shared by every instance. drawText sets it only for the labels and then restores the
	 * caller's font.
	 */
	static Font fFont = new Font("Courier", Font.PLAIN, 12);

	/**
	 * Written in place of a null text by write, and turned back into null by read. A real label
	 * equal to this string would therefore read back as null.
	 */
	public static final String NO_STRING = "KeinText";
	
	public PrintImageFigure() {
		super();
	}

	public PrintImageFigure(Image newImage, String fileName, Point origin) {
		super(newImage, fileName, origin);
	}

	/**
	 * Ghost-printed image figures take no connections.
	 */
	public boolean canConnect() {
		return false;
	}

	/**
	 * Picks the sketch for the block's name. It resets only the geometry fields; fText, fText2 and
	 * their positions change only in branches that assign them. A name that matches no branch
	 * leaves all geometry null, so drawGhost draws just the fill. The block's name must be
	 * non-null, since equals is called on it.
	 */
	public void determinFigureDrawingData(Block block) {
		String blockName = block.getName();
		fArcs = null;
		fLines = null;
		fOval = null;
		if (blockName.equals("YearClock")) {
			fText = "MM";
			fTextX = 5;
			fTextY = 12;
			fText2 = "DD";
			fTextX2 = 5;
			fTextY2 = 23;
		} else if (blockName.equals("Clock")) {
			fLines = clock;
			// Centres a 13x13 circle near the clock hands' shared start (12,15). With clock[0] =
			// {12,15,12,9}, the oval box starts at (6,8) and spans x 6 to 19 and y 8 to 21.
			fOval = new int[] { fLines[0][0] - 6, fLines[0][1] - 7, 13, 13 };
		} else if (blockName.equals("HoursCounter")) {
			fLines = hourcounter;
		} else if (blockName.equals("Counter")) {
			fLines = counter;
		} else if (blockName.equals("RetentiveOnDelay")) {
			fLines = retentiveondelay;
		} else if (blockName.equals("OnDelay")) {
			fLines = ondelay;
		} else if (blockName.equals("OffDelay")) {
			fLines = offdelay;
		} else if (blockName.equals("PulseRelay")) {
			fLines = pulserelay;
			// Cleared first so the label appears only when the hardware check passes. A null
			// hardware gives a sketch with no text.
			fText = null;
			if (block.getHardware() != null &&  block.getHardware().supports("pulseRelayWithSetInput")) {
				fText = "RS";
				fTextX = 4;
				// y = 35 puts this label lower in the box than the usual y = 14 labels.
				fTextY = 35;
			} 
		} else if (blockName.equals("AsymPulseGenerator")) {
			fLines = asympulsegenerator;
		} else if (blockName.equals("SymPulseGenerator")) {
			fLines = sympulsegenerator;
		} else if (blockName.equals("Trigger")) {
			fLines = trigger;
		}
		 else if (blockName.equals("WipingRelay")) {
			fLines = wipingrelay;
		} else if (blockName.equals("AnalogInput")) {
			fText = "AI";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("AnalogOutput")) {
			fText = "AQ";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("AsiInput")) {
			fText = "Ia";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("Input")) {
			fText = "I";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("ShiftRegisterInput")) {
			fText = "S";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("KeyInput")) {
			fText = "C";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("AsiOutput")) {
			fText = "Qa";
			fTextX = 6;
			fTextY = 14;
		} else if (blockName.equals("Output")) {
			fText = "Q";
			fTextX = 9;
			fTextY = 14;
		} else if (blockName.equals("Marker")) {
			fText = "M";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("VirtualOutput")) {
			fText = "X";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("AnalogMarker")) {
			fText = "AM";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("High")) {
			fText = "hi";
			fTextX = 7;
			fTextY = 14;
		} else if (blockName.equals("Low")) {
			fText = "lo";
			fTextX = 7;
			fTextY = 14;
		} else if (blockName.equals("LatchingRelay")) {
			fText = "RS";
			fTextX = 5;
			fTextY = 14;
		} else if (blockName.equals("Nand")) {
			fText = "&";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("And")) {
			// And and Nand get the same "&" label with no lines, so their sketches look the same.
			fText = "&";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("Nor")) {
			fText = ">1";
			fTextX = 6;
			fTextY = 13;
			fLines = nor;
		} else if (blockName.equals("Xor")) {
			fText = "=1";
			fTextX = 6;
			fTextY = 13;
		} else if (blockName.equals("Or")) {
			fText = ">1";
			fTextX = 6;
			fTextY = 13;
			fLines = or;
		} else if (blockName.equals("Not")) {
			fText = "1";
			fTextX = 13;
			fTextY = 13;
		} else if (blockName.equals("OnOffDelay")) {
			fLines = onoffdelay;
		} else if (blockName.equals("AnalogComparator")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogcomparator;
		} else if (blockName.equals("AnalogWatchdog")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogWatchdog;
		} else if (blockName.equals("AnalogDeltaTrigger")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogDeltaTrigger;
		} else if (blockName.equals("Amplifier")) {
			fText = "A";
			fTextX = 5;
			fTextY = 15;
			fLines = amplifier;
		} else if (blockName.equals("ShiftRegister")) {
			fText = ">>";
			fTextX = 5;
			fTextY = 20;
		} else if (blockName.equals("AnalogTrigger")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogtrigger;
		} else if (blockName.equals("Random")) {
			fLines = random;
		} else if (blockName.equals("Message")) {
			fLines = message;
		} else if (blockName.equals("ComfortSwitch")) {
			fLines = comfortswitch;
		} else if (blockName.equals("StairsSwitch")) {
			fLines = stairsswitch;
		} else if (blockName.equals("PecAnd")) {
			fText = "&";
			fTextX = 8;
			fTextY = 14;
			fLines = pecand;
		} else if (blockName.equals("PecNand")) {
			fText = "&";
			fTextX = 8;
			fTextY = 14;
			fLines = pecnand;
		} else if (blockName.equals("WipingRelayPEC")) {
			fLines = wipingrelaypec;
		} else if (blockName.equals("Softkey")) {
			fLines = softkey;
		} else if (blockName.equals("Contact")) {
			fLines = ladderDiagramContact;
		} else if (blockName.equals("NegativContact")) {
			fLines = ladderDiagramNegativContact;
		} else if (blockName.equals("Coil")) {
			fLines = ladderDiagramCoil;
			// The coil is drawn as the short lead-in segment plus two 120-degree arcs. They start
			// at 120 and 300 degrees, so they face each other like brackets.
			fArcs = new int[][] { { 4, 3, 17, 26, 120, 120 }, // left arc
					{ 2, 3, 17, 26, 300, 120 } // right arc
			};
		} else if (blockName.equals("AnalogCoil")) {
			fLines = ladderDiagramCoil;
			fArcs = new int[][] { { 4, 3, 17, 26, 120, 120 }, // left arc
					{ 2, 3, 17, 26, 300, 120 }, // right arc
					{ 18, 1, 5, 5, 0, 360 } // circle in right arc
			};
		} else if (blockName.equals("NegativCoil")) {
			fLines = ladderDiagramNegativCoil;
			fArcs = new int[][] { { 4, 3, 17, 26, 120, 120 }, // left arc
					{ 2, 3, 17, 26, 300, 120 } // right arc
			};
		} else if (blockName.equals("AnalogContact")) {
			fLines = ladderDiagramAnalogContact;
			// Only the small circle is added. The contact's own segments come from
			// ladderDiagramAnalogContact.
			fArcs = new int[][] { { 18, 1, 5, 5, 0, 360 } // circle in right arc
			};
		}
	}

	/**
	 * Plain painting always shows the image through ImageFigure.
	 */
	public void draw(Graphics g) {
		super.draw(g);
	}

	/**
	 * Ignores the draw info, so ghost printing applies only through the three-argument overload
	 * that gets a BlockFigure.
	 */
	public void draw(Graphics g, FigureDrawInfo fdi) {
		super.draw(g);
	}

	/**
	 * The BlockFigure supplies the Block whose name selects the ghost sketch. Without ghost
	 * printing the image is drawn as usual.
	 */
	public void draw(Graphics g, FigureDrawInfo fdi, BlockFigure blockFigure) {
		if (fdi.isGhostPrintingEnabled()) {
			drawGhost(g, blockFigure);
		} else {
			super.draw(g);
		}
	}

	protected void drawGhost(Graphics g, BlockFigure blockFigure) {
		// Recomputed on each ghost paint, so the sketch follows the block's current name rather
		// than data loaded by read.
		determinFigureDrawingData(blockFigure.getBlock());
		Rectangle r = displayBox();
		g.setColor(fImageColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		// The fill changed the colour, so it is set to black before lines, arcs and text.
		g.setColor(Color.black);

		if (fLines != null) {
			drawLines(g, r.x, r.y);
		}
		if (fArcs != null) {
			drawArcs(g, r.x, r.y);
		}
		if (fText != null) {
			drawText(g, r.x, r.y);
		}
	}

	/**
	 * Draws every segment relative to (x, y), then the optional oval. A Clock block's circle
	 * depends on this method running, which needs fLines to be non-null.
	 */
	protected void drawLines(Graphics g, int x, int y) {
		for (int i = 0; i < fLines.length; i++) {
			g.drawLine(x + fLines[i][0], y + fLines[i][1], x + fLines[i][2], y + fLines[i][3]);
		}
		if (fOval != null) {
			g.drawOval(x + fOval[0], y + fOval[1], fOval[2], fOval[3]);
		}
	}

	/**
	 * Every fArcs row is drawn relative to (x, y) with the same meaning as Graphics.drawArc.
	 */
	protected void drawArcs(Graphics g, int x, int y) {
		g.setColor(Color.black);
		for (int i = 0; i < fArcs.length; i++) {
			g.drawArc(x + fArcs[i][0], y + fArcs[i][1], fArcs[i][2], fArcs[i][3], fArcs[i][4], fArcs[i][5]);
		}
	}

	/**
	 * Offsets are baseline positions for drawString, added to (x, y). The caller's font is saved
	 * first and restored afterwards, so later drawing on the same Graphics does not keep fFont.
	 */
	protected void drawText(Graphics g, int x, int y) {
		Font f = g.getFont();
		g.setFont(fFont);
		g.drawString(fText, x + fTextX, y + fTextY);
		if (fText2 != null) {
			g.drawString(fText2, x + fTextX2, y + fTextY2);
			g.setFont(f);
		}
		g.setFont(f);
	}

	/*
	 * Storage
	 */
	/**
	 * Reads the texts, their positions and the lines from the StorableInput.
	 */
	@Override
	public void read(StorableInput input) throws IOException {
		super.read(input);
		fText = input.readString();
		if (fText.equals(NO_STRING)) {
			fText = null;
		}
		fTextX = input.readInt();
		fTextY = input.readInt();
		fText2 = input.readString();
		if (fText2.equals(NO_STRING)) {
			fText2 = null;
		}
		fTextX2 = input.readInt();
		fTextY2 = input.readInt();
		int count = input.readInt();
		// A count of zero leaves fLines as it was instead of setting it to null. A positive count
		// always gets a fresh array, never a shared static table.
		if (count > 0) {
			fLines = new int[count][4];
			for (int i = 0; i < count; i++) {
				fLines[i][0] = input.readInt();
				fLines[i][1] = input.readInt();
				fLines[i][2] = input.readInt();
				fLines[i][3] = input.readInt();
			}
		}
	}

	/**
	 * Writes the texts, their positions and the lines to the StorableOutput.
	 */
	@Override
	public void write(StorableOutput output) {
		// Null texts are written as NO_STRING so that read always finds a string at each text
		// slot.
		super.write(output);
		if (fText != null) {
			output.writeString(fText);
		} else {
			output.writeString(NO_STRING);
		}
		output.writeInt(fTextX);
		output.writeInt(fTextY);
		if (fText2 != null) {
			output.writeString(fText2);
		} else {
			output.writeString(NO_STRING);
		}
		output.writeInt(fTextX2);
		output.writeInt(fTextY2);
		// A null fLines and an empty one are both stored as count 0.
		if (fLines != null) {
			int count = fLines.length;
			output.writeInt(count);
			for (int i = 0; i < count; i++) {
				output.writeInt(fLines[i][0]);
				output.writeInt(fLines[i][1]);
				output.writeInt(fLines[i][2]);
				output.writeInt(fLines[i][3]);
			}
		} else {
			output.writeInt(0);
		}
	}
}
