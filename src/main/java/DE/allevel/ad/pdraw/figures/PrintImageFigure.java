/*
 * Draws a logic or ladder block either as its stored image or, in ghost printing mode, as a simple
 * vector symbol on a filled rectangle. In ghost mode, drawGhost first calls
 * determinFigureDrawingData, which picks the symbol data for the block's name. That data is a line
 * table, optional arcs, an optional oval and up to two text labels, held in instance fields.
 * drawGhost then chooses a fill colour from the block's class, number or network parameter, and
 * paints lines, arcs and text. All coordinates are pixel offsets from the top-left corner of
 * displayBox(). Serialization saves the texts, their positions and the line table, but not the
 * arcs or the oval.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * This is a Figure that is initialized with an Image and displays that image.
 * In ghost printing mode, controlled by the flag isGhostPrintingEnabled in the
 * FigureDrawInfo, a simplified symbol of the block is drawn instead.
 */
public class PrintImageFigure extends ImageFigure {
	private static final long serialVersionUID = 1L;

	/** Version of serialized data */
	private int printImageFigureSerializedDataVersion = 3;
	/**
	 * Anchor coordinate shared by many tables. With a value of 15, LAD_GRID_POS - 11 is 4 and
	 * LAD_GRID_POS + 6 is 21. The ladder coil and contact tables also use it as the y of their
	 * horizontal leads.
	 */
	private static final int LAD_GRID_POS = 15;

	/** The color in which the figure is drawn. */
	public static final Color fImageColor = new Color(255, 222, 140);

	/**
	 * Each row in these tables is one segment {x1, y1, x2, y2}, offset from the display box corner
	 * by drawLines. The tables are static and are assigned by reference to fLines, so every figure
	 * showing the same block type shares one array.
	 */
	static int asympulsegenerator[][] = { { 3, 24, 4, 24 }, { 4, 24, 4, 15 },
			{ 4, 15, 6, 15 }, { 6, 15, 6, 24 }, { 6, 24, 14, 24 },
			{ 14, 24, 14, 15 }, { 14, 15, 16, 15 }, { 16, 15, 16, 24 },
			{ 16, 24, 21, 24 }, { 10, 24, 10, 15 }, { 20, 24, 20, 15 } };

	/**
	 * Two segments leave the point (12, 15). For "Clock", determinFigureDrawingData builds the
	 * surrounding oval from the first row's start point.
	 */
	static int clock[][] = { { 12, 15, 12, 9 }, { 12, 15, 16, 15 } };

	static int counter[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 5 },
			{ 6, 5, 21, 5 }, { 4, 7, 6, 5 }, { 6, 5, 8, 7 }, { 3, 20, 9, 20 },
			{ 6, 16, 6, 23 }, { 11, 25, 15, 16 }, { 17, 20, 21, 20 } };

	static int hourcounter[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 5 },
			{ 6, 5, 15, 5 }, { 3, 25, 16, 25 }, { 16, 25, 16, 16 },
			{ 16, 16, 23, 16 }, { 16, 12, 16, 7 }, { 16, 9, 19, 9 },
			{ 19, 9, 19, 12 } };

	static int offdelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 9, 4 }, { 9, 4, 9, 12 }, { 9, 12, 21, 12 },
			{ 3, 25, 6, 25 }, { 6, 25, 6, 16 }, { 6, 16, 19, 16 },
			{ 19, 16, 19, 25 }, { 19, 25, 21, 25 }, { 9, 25, 9, 22 },
			{ 9, 20, 9, 16 } };

	static int ondelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 19, 4 }, { 19, 4, 19, 12 }, { 19, 12, 22, 12 },
			{ 3, 23, 16, 23 }, { 16, 23, 16, 16 }, { 16, 16, 19, 16 },
			{ 19, 16, 19, 23 }, { 19, 23, 22, 23 }, { 6, 23, 6, 20 },
			{ 6, 18, 6, 16 } };

	static int pulserelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 9, 4 }, { 9, 4, 9, 12 }, { 9, 12, 16, 12 },
			{ 16, 12, 16, 4 }, { 16, 4, 19, 4 }, { 19, 4, 19, 12 },
			{ 19, 12, 22, 12 }, { 3, 24, 6, 24 }, { 6, 24, 6, 16 },
			{ 6, 16, 16, 16 }, { 16, 16, 16, 24 }, { 16, 24, 22, 24 }, };

	static int retentiveondelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 9, 4 }, { 9, 4, 9, 12 }, { 9, 12, 21, 12 },
			{ 3, 24, 16, 24 }, { 16, 24, 16, 16 }, { 16, 16, 22, 16 },
			{ 6, 24, 6, 21 }, { 6, 19, 6, 16 } };

	static int sympulsegenerator[][] = { { 3, 23, 5, 23 }, { 5, 23, 5, 15 },
			{ 5, 15, 10, 15 }, { 10, 15, 10, 23 }, { 10, 23, 15, 23 },
			{ 15, 23, 15, 15 }, { 15, 15, 20, 15 }, { 20, 15, 20, 23 },
			{ 20, 23, 22, 23 } };

	static int trigger[][] = { { 5, 11, 12, 4 }, { 12, 4, 19, 11 },
			{ 4, 23, 7, 23 }, { 7, 23, 7, 15 }, { 7, 15, 17, 15 },
			{ 17, 15, 17, 23 }, { 17, 23, 21, 23 } };

	static int wipingrelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 19, 4 }, { 19, 4, 19, 12 }, { 19, 12, 22, 12 },
			{ 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 9, 16 },
			{ 9, 16, 9, 23 }, { 9, 23, 22, 23 } };

	static int wipingrelaypec[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 },
			{ 6, 4, 16, 4 }, { 16, 4, 16, 12 }, { 16, 12, 22, 12 },
			{ 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 19, 16 },
			{ 19, 16, 19, 23 }, { 19, 23, 22, 23 }, { 3, 7, 6, 4 },
			{ 6, 4, 9, 7 } };

	/**
	 * Rows whose two endpoints are equal, such as {4, 10, 4, 10}, draw a single pixel. The first
	 * row starts at LAD_GRID_POS - 11 = 4, and the second runs from x = 6 to x = 17 at y = 10.
	 */
	static int nInput[][] = {

	{ LAD_GRID_POS - 11, 10, LAD_GRID_POS - 11, 10 }, // input
			{ LAD_GRID_POS - 9, 10, LAD_GRID_POS + 2, 10 }, // input
			{ LAD_GRID_POS + 4, 10, LAD_GRID_POS + 4, 10 }, // input
			{ LAD_GRID_POS + 6, 10, LAD_GRID_POS + 6, 10 }, // input

			{ LAD_GRID_POS - 5, 8, LAD_GRID_POS - 5, 6 }, // connection dot
			{ LAD_GRID_POS - 5, 4, LAD_GRID_POS - 5, 4 }, // input

			{ LAD_GRID_POS - 6, 9, LAD_GRID_POS - 4, 9 },
			{ LAD_GRID_POS - 6, 11, LAD_GRID_POS - 4, 11 },

	};

	/**
	 * Holds the same segments as nInput, but as a separate array, so it is selected for
	 * "AnalogNetworkNode".
	 */
	static int nAnalogInput[][] = {

	{ LAD_GRID_POS - 11, 10, LAD_GRID_POS - 11, 10 }, // input
			{ LAD_GRID_POS - 9, 10, LAD_GRID_POS + 2, 10 }, // input
			{ LAD_GRID_POS + 4, 10, LAD_GRID_POS + 4, 10 }, // input
			{ LAD_GRID_POS + 6, 10, LAD_GRID_POS + 6, 10 }, // input

			{ LAD_GRID_POS - 5, 8, LAD_GRID_POS - 5, 6 }, // connection dot
			{ LAD_GRID_POS - 5, 4, LAD_GRID_POS - 5, 4 }, // input

			{ LAD_GRID_POS - 6, 9, LAD_GRID_POS - 4, 9 },
			{ LAD_GRID_POS - 6, 11, LAD_GRID_POS - 4, 11 },

	};

	/**
	 * Holds the same segments as nInput, used for "SOutput".
	 */
	static int sOutput[][] = {

	{ LAD_GRID_POS - 11, 10, LAD_GRID_POS - 11, 10 }, // input
			{ LAD_GRID_POS - 9, 10, LAD_GRID_POS + 2, 10 }, // input
			{ LAD_GRID_POS + 4, 10, LAD_GRID_POS + 4, 10 }, // input
			{ LAD_GRID_POS + 6, 10, LAD_GRID_POS + 6, 10 }, // input

			{ LAD_GRID_POS - 5, 8, LAD_GRID_POS - 5, 6 }, // connection dot
			{ LAD_GRID_POS - 5, 4, LAD_GRID_POS - 5, 4 }, // input

			{ LAD_GRID_POS - 6, 9, LAD_GRID_POS - 4, 9 },
			{ LAD_GRID_POS - 6, 11, LAD_GRID_POS - 4, 11 },

	};

	/**
	 * Holds the same segments as nInput, used for "SAnalogOutput".
	 */
	static int sAnalogOutput[][] = {

	{ LAD_GRID_POS - 11, 10, LAD_GRID_POS - 11, 10 }, // input
			{ LAD_GRID_POS - 9, 10, LAD_GRID_POS + 2, 10 }, // input
			{ LAD_GRID_POS + 4, 10, LAD_GRID_POS + 4, 10 }, // input
			{ LAD_GRID_POS + 6, 10, LAD_GRID_POS + 6, 10 }, // input

			{ LAD_GRID_POS - 5, 8, LAD_GRID_POS - 5, 6 }, // connection dot
			{ LAD_GRID_POS - 5, 4, LAD_GRID_POS - 5, 4 }, // input

			{ LAD_GRID_POS - 6, 9, LAD_GRID_POS - 4, 9 },
			{ LAD_GRID_POS - 6, 11, LAD_GRID_POS - 4, 11 },

	};

	/* or/nor ors */
	static int nor[][] = { { LAD_GRID_POS - 9, 16, LAD_GRID_POS - 3, 16 } };

	/**
	 * Holds the same single segment as nor: x from 6 to 12 at y = 16, drawn beneath the ">1"
	 * label.
	 */
	static int or[][] = { { LAD_GRID_POS - 9, 16, LAD_GRID_POS - 3, 16 } };

	/**
	 * Matches the trigger table without its second segment {12, 4, 19, 11}.
	 */
	static int analogtrigger[][] = { { 5, 11, 12, 4 }, { 4, 23, 7, 23 },
			{ 7, 23, 7, 15 }, { 7, 15, 17, 15 }, { 17, 15, 17, 23 },
			{ 17, 23, 21, 23 } };

	/**
	 * The first three rows close a triangle with corners (3, 12), (8, 4) and (13, 12). The rest is
	 * a stepped waveform.
	 */
	static int analogcomparator[][] = { { 3, 12, 8, 4 }, { 8, 4, 13, 12 },
			{ 13, 12, 3, 12 }, { 3, 23, 16, 23 }, { 16, 23, 16, 16 },
			{ 16, 16, 19, 16 }, { 19, 16, 19, 23 }, { 19, 23, 22, 23 } };

	/**
	 * The first three rows close a triangle with corners (13, 22), (18, 14) and (23, 22). The rows
	 * after them use absolute offsets.
	 */
	static int analogWatchdog[][] = { { LAD_GRID_POS - 2, 22, LAD_GRID_POS + 3,
			14 }, { LAD_GRID_POS + 3, 14, LAD_GRID_POS + 8, 22 },
			{ LAD_GRID_POS + 8, 22, LAD_GRID_POS - 2, 22 },
			{ 4, 11, 7, 11 }, { 7, 11, 7, 4 }, { 7, 4, 9, 4 },
			{ 7, 14, 7, 20 }, { 4, 17, 10, 17 }, { 4, 22, 10, 22 } };

	static int analogDeltaTrigger[][] = { { 4, 22, 9, 14 }, { 9, 14, 14, 22 },
			{ 14, 22, 4, 22 }, { 5, 10, 12, 4 }, { 14, 15, 17, 15 },
			{ 17, 15, 17, 22 }, { 17, 22, 20, 22 } };

	static int amplifier[][] = { { 14, 11, 20, 11 }, { 20, 11, 17, 8 },
			{ 20, 11, 17, 14 }, { 5, 21, 8, 21 }, { 8, 17, 8, 25 },
			{ 8, 25, 12, 21 }, { 12, 21, 8, 17 }, { 12, 21, 15, 21 } };

	/**
	 * The last three rows form a horizontal line from (14, 20) to (20, 20). Two short strokes run
	 * back from (20, 20) to (17, 17) and (17, 23), an arrow shape that rampControl, analogMux,
	 * analogMaths and mathDetection repeat.
	 */
	static int pid[][] = { { LAD_GRID_POS - 10, 13, LAD_GRID_POS - 5, 8 }, // left
																			// down
			{ LAD_GRID_POS - 5, 8, LAD_GRID_POS - 1, 10 }, // middle up
			{ LAD_GRID_POS - 1, 10, LAD_GRID_POS + 5, 10 },
			{ LAD_GRID_POS - 1, 20, LAD_GRID_POS + 5, 20 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 17 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 23 }, };

	/**
	 * Segments run from (5, 12) up to (9, 7), across to (13, 7), down to (13, 12) and on to (20,
	 * 12). The table ends with the same arrow rows as pid.
	 */
	static int rampControl[][] = {{LAD_GRID_POS -10, 12, LAD_GRID_POS -6, 7},
		{LAD_GRID_POS -6,7, LAD_GRID_POS -2, 7},
		{LAD_GRID_POS -2, 7, LAD_GRID_POS -2, 12},
		{LAD_GRID_POS -2, 12, LAD_GRID_POS + 5, 12},
		{LAD_GRID_POS - 1, 20, LAD_GRID_POS + 5, 20},
		{LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 17},
		{LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 23},};
	
		
	/**
	 * The first four rows are short strokes at x 5 to 8 on y = 7, 9, 11 and 13.
	 */
	static int analogMux[][] = { { 5, 7, 8, 7 }, // upper left
			{ 5, 9, 8, 9 }, // lower left
			{ 5, 11, 8, 11 }, // upper middle
			{ 5, 13, 8, 13 }, // lower middle
			{ 11, 8, 13, 8 }, { 11, 12, 13, 12 },

			{ LAD_GRID_POS + 1, 10, LAD_GRID_POS + 5, 10 }, { LAD_GRID_POS - 1, 20, LAD_GRID_POS + 5, 20 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 17 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 23 }, };

	/**
	 * Holds the same rows as mathDetection. Each is a separate array, chosen for "AnalogMaths" and
	 * "MathDetection" respectively.
	 */
	static int analogMaths[][] = { { 5, 8, 11, 8 }, { 8, 5, 8, 11 }, { 13, 7, 19, 7 }, { 13, 9, 19, 9 },
			{ LAD_GRID_POS - 1, 20, LAD_GRID_POS + 5, 20 }, { LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 17 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 23 }, };

	/**
	 * One segment from (5, 11) to (16, 11).
	 */
	static int averageValue[][] = { { 5, 11, LAD_GRID_POS + 1, 11 }, };

	/**
	 * Resolves to {5, 13, 5, 9}, {6, 8, 7, 7} and {9, 7, 13, 7}.
	 */
	static int analogFilter[][] = { { 5, 13, 5, 9 }, { 5 + 1, 8, 5 + 2, 7 }, { 5 + 4, 7, LAD_GRID_POS - 2, 7 }, };

	/**
	 * With LAD_GRID_POS = 15, the rows become {5, 6, 10, 6} and {11, 11, 16, 11}.
	 */
	static int maxMin[][] = { { 5, 6, LAD_GRID_POS - 5, 6 }, { LAD_GRID_POS - 4, LAD_GRID_POS - 4, LAD_GRID_POS + 1,
			LAD_GRID_POS - 4 }, };

	static int mathDetection[][] = { { 5, 8, 11, 8 }, { 8, 5, 8, 11 }, { 13, 7, 19, 7 }, { 13, 9, 19, 9 },
			{ LAD_GRID_POS - 1, 20, LAD_GRID_POS + 5, 20 }, { LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 17 },
			{ LAD_GRID_POS + 5, 20, LAD_GRID_POS + 2, 23 }, };

	/**
	 * The first ten rows draw a pulse train along y 18 to 25. The last three draw a horizontal
	 * arrow ending at (20, 10).
	 */
	static int PWM[][] = { { 3, 25, 6, 25 }, { 6, 25, 6, 18 }, { 6, 18, 9, 18 }, { 9, 18, 9, 25 }, { 9, 25, 12, 25 },
			{ 12, 25, 15, 25 }, { 15, 25, 15, 18 }, { 15, 18, 18, 18 }, { 18, 18, 18, 25 }, { 18, 25, 20, 25 },

			{ LAD_GRID_POS - 1, 10, LAD_GRID_POS + 5, 10 }, // pid-Teil
			{ LAD_GRID_POS + 5, 10, LAD_GRID_POS + 2, 7 }, { LAD_GRID_POS + 5, 10, LAD_GRID_POS + 2, 13 }, };

	static int stairsswitch[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 },
			{ 9, 12, 22, 12 }, { 3, 23, 6, 23 }, { 6, 23, 6, 15 }, { 6, 15, 19, 15 }, { 19, 15, 19, 23 },
			{ 19, 23, 22, 23 } };

	static int comfortswitch[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 9, 4 }, { 9, 4, 9, 12 },
			{ 9, 12, 17, 12 }, { 17, 12, 17, 4 }, { 17, 4, 20, 4 }, { 20, 4, 20, 12 }, { 20, 12, 22, 12 },
			{ 3, 23, 6, 23 }, { 6, 23, 6, 16 }, { 6, 16, 17, 16 }, { 17, 16, 17, 23 }, { 17, 23, 22, 23 },
			{ 9, 17, 9, 19 }, { 9, 21, 9, 23 } };

	static int onoffdelay[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 17, 4 }, { 17, 4, 17, 12 },
			{ 17, 12, 22, 12 }, { 9, 6, 9, 8 }, { 9, 10, 9, 12 }, { 3, 23, 9, 23 }, { 9, 23, 9, 16 },
			{ 9, 16, 20, 16 }, { 20, 16, 20, 23 }, { 20, 23, 22, 23 } };

	static int message[][] = { { 4, 12, 6, 12 }, { 8, 12, 10, 12 }, { 15, 12, 17, 12 }, { 19, 12, 21, 12 },
			{ 4, 23, 6, 23 }, { 8, 23, 10, 23 }, { 15, 23, 17, 23 }, { 19, 23, 21, 23 } };

	static int random[][] = { { 3, 12, 6, 12 }, { 6, 12, 6, 4 }, { 6, 4, 18, 4 }, { 18, 4, 18, 12 },
			{ 18, 12, 22, 12 }, { 3, 23, 9, 23 }, { 9, 23, 9, 15 }, { 9, 15, 20, 15 }, { 20, 15, 20, 23 },
			{ 20, 23, 22, 23 } };

	/**
	 * Three segments: a caret with its apex at (18, 8) and a stem from y 9 to 14. pecnand below
	 * mirrors it, with the apex at (18, 14).
	 */
	static int pecand[][] = { { 16, 10, 18, 8 }, { 18, 8, 20, 10 }, { 18, 9, 18, 14 } };

	static int pecnand[][] = { { 16, 12, 18, 14 }, { 18, 14, 20, 12 }, { 18, 14, 18, 8 } };

	static int softkey[][] = { { 4, 23, 15, 15 }, { 15, 23, 22, 23 } };

	/**
	 * One lead from x 0 to 4 at y = LAD_GRID_POS. The coil body itself comes from the fArcs that
	 * determinFigureDrawingData sets.
	 */
	static int ladderDiagramCoil[][] = { { 0, LAD_GRID_POS, 4, LAD_GRID_POS }, };

	/**
	 * Adds a diagonal stroke from (10, 25) to (13, 7) to the coil lead.
	 */
	static int ladderDiagramNegativCoil[][] = { { 0, LAD_GRID_POS, 4, LAD_GRID_POS }, { 10, 25, 10 + 3, 7 },
	// line at 45 (or so) angle
	};

	/**
	 * Leads run from x 0 to 7 and from x 16 to 25 at y = 15, and bars stand at x = 7 and x = 16
	 * from y 3 to 29.
	 */
	static int ladderDiagramContact[][] = { { 0, LAD_GRID_POS, 7, LAD_GRID_POS }, // horizontal leads
			{ 16, LAD_GRID_POS, 25, LAD_GRID_POS }, { 7, 3, 7, 29 }, // vertical bars
			{ 16, 3, 16, 29 }, };

	static int ladderDiagramAnalogContact[][] = { { 0, LAD_GRID_POS, 7, LAD_GRID_POS }, // horizontal leads
			{ 16, LAD_GRID_POS, 25, LAD_GRID_POS }, { 7, 3, 7, 29 }, // vertical bars
			{ 16, 3, 16, 29 }, };

	/**
	 * Matches the contact table plus a diagonal from (9, 29) to (14, 3) between the bars.
	 */
	static int ladderDiagramNegativContact[][] = { { 0, LAD_GRID_POS, 7, LAD_GRID_POS }, // horizontal leads
			{ 16, LAD_GRID_POS, 25, LAD_GRID_POS }, { 7, 3, 7, 29 }, // vertical bars
			{ 16, 3, 16, 29 }, { 9, 29, 14, 3 }, };

	/**
	 * Twenty-three segments outline two small boxes at x 5 to 9, joined through x = 12 to a third
	 * box at x 15 to 19, with an output stub to x = 21.
	 */
	static int macro[][] = { { 3, 11, 5, 11 }, { 3, 13, 5, 13 }, { 5, 9, 9, 9 }, { 5, 15, 9, 15 }, { 5, 9, 5, 15 },
			{ 9, 9, 9, 15 }, { 3, 21, 5, 21 }, { 3, 23, 5, 23 }, { 5, 19, 9, 19 }, { 5, 25, 9, 25 }, { 5, 19, 5, 25 },
			{ 9, 19, 9, 25 }, { 9, 12, 12, 12 }, { 12, 12, 12, 16 }, { 12, 16, 15, 16 }, { 9, 22, 12, 22 },
			{ 12, 22, 12, 18 }, { 12, 18, 15, 18 }, { 15, 14, 19, 14 }, { 15, 20, 19, 20 }, { 15, 14, 15, 20 },
			{ 19, 14, 19, 20 }, { 19, 17, 21, 17 } };

	/**
	 * Rows 5 and 6 form a hand from (17, 4) to (17, 9) to (20, 9). The oval for "StopWatch" is
	 * placed from row 5.
	 */
	static int stopWatch[][] = {	{3, 12, 6,12}, {6, 12, 6, 4}, {6, 4, 9, 4}, {9, 4, 9,12}, {9,12, 12,12 }, 
			{17, 4, 17, 9}, {17, 9, 20, 9}
	};
	
	/**
	 * The oval for "AstronomicalClock" is placed from row 3, {17, 5, 17, 10}.
	 */
	static int asClock[][] = {	{4, 5, 10, 11}, {7, 4, 7, 12}, {10, 5, 4, 11}, {17, 5, 17, 10}, 
			{17, 10, 20,10}
	};
	
	// ICONs of ARCs: x_upLeft, y_upLeft, width, hight, gradStart, gradArc
	int fOval[] = null;
	/**
	 * Each fArcs row is {x, y, width, height, startAngle, arcAngle} for Graphics.drawArc, in
	 * degrees counter-clockwise from three o'clock. fOval above holds {x, y, width, height} for
	 * drawOval. Both are recomputed by determinFigureDrawingData and are not serialized.
	 */
	int fArcs[][] = null;
	/** The array of Lines. */
	int fLines[][] = null;

	/** Name of fText */
	String fText = null;
	/** Pixel position of fText */
	int fTextX, fTextY;
	/** Second text */
	String fText2 = null;
	/** Pixel position of fText2 */
	int fTextX2, fTextY2;

	/** Default font used to display the fText */
	public static Font fFont = FontScaleUtil.getScaleFont(12);

	/**
	 * String written to the StorableOutput in place of a null text.
	 */
	public static final String NO_STRING = "KeinText";

	/**
	 * Default constructor.
	 */
	public PrintImageFigure() {
	}

	/**
	 * Create a new ImageFigure .
	 */
	public PrintImageFigure(Image image, String fileName, Point origin) {
		// Passes the image, its file name and its origin through to ImageFigure unchanged.
		super(image, fileName, origin);
	}

	/**
	 * Can this figure be connected?
	 */
	@Override
	public boolean canConnect() {
		// Connection tools can never attach to this figure.
		return false;
	}

	/*
	 * Determin the Lines for the borders, the Arcs for coils and contacts, the
	 * fText and the position of the fText for every supported block
	 */
	public void determinFigureDrawingData(Block block) {
		// Choosing the symbol is a chain of exact, case-sensitive String.equals tests on the name.
		// A name that matches no branch leaves fLines, fArcs and fOval null, so ghost mode draws
		// only the filled box and any text already held. A null name throws a NullPointerException
		// at the first comparison.
		String blockName = block.getName();

		// These three are cleared before dispatch, so data from the previous block type never
		// survives a branch that leaves them unset.
		fArcs = null;
		fLines = null;
		fOval = null;

		// "YearClock" is the only branch that sets fText2, placing "MM" at (5, 12) above "DD" at
		// (5, 23).
		if (blockName.equals("YearClock")) {
			fText = "MM";
			fTextX = 5;
			fTextY = 12;
			fText2 = "DD";
			fTextX2 = 5;
			fTextY2 = 23;
		} else if (blockName.equals("Clock")) {
			fLines = clock;

			// The oval is centred near the hands' pivot. From the row {12, 15, 12, 9}, it becomes
			// {6, 8, 13, 13}, a 13-pixel circle from x 6 to 19.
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

			// The label is reset first, so a pulse relay without that hardware feature shows lines
			// only. A block without hardware is treated as lacking the feature.
			fText = null;
			if (block.getHardware() != null
					&& block.getHardware().supports("pulseRelayWithSetInput")) {
				/* devices supporting a set input */
				fText = "RS";
				fTextX = 4;
				fTextY = 35;
			}
		} else if (blockName.equals("AsymPulseGenerator")) {
			fLines = asympulsegenerator;
		} else if (blockName.equals("SymPulseGenerator")) {
			fLines = sympulsegenerator;
		} else if (blockName.equals("Trigger")) {
			fLines = trigger;
		} else if (blockName.equals("WipingRelay")) {
			fLines = wipingrelay;
		} else if (blockName.equals("AnalogInput")) {
			fText = "AI";
			fTextX = 6;
			fTextY = 18;
		} else if (blockName.equals("AnalogOutput")) {
			fText = "AQ";
			fTextX = 6;
			fTextY = 18;
		} else if (blockName.equals("AsiInput")) {
			fText = "Ia";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("Input")) {
			fText = "I";
			fTextX = 9;
			fTextY = 18;
		} else if (blockName.equals("ShiftRegisterInput")) {
			fText = "S";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("KeyInput")) {
			fText = "C";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("TDFunctionKeyInput")) {
			fText = "F";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("AsiOutput")) {
			fText = "Qa";
			fTextX = 6;
			fTextY = 14;
		} else if (blockName.equals("Output")) {
			fText = "Q";
			fTextX = 9;
			fTextY = 18;
		} else if (blockName.equals("Marker")) {
			fText = "M";
			fTextX = 9;
			fTextY = 18;
		} else if (blockName.equals("VirtualOutput")) {
			fText = "X";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("DataLog")) {
			fText = "L";
			fTextX = 8;
			fTextY = 14;
		} else if (blockName.equals("AnalogMarker")) {
			fText = "AM";
			fTextX = 6;
			fTextY = 18;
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
			fText = "&";
			fTextX = 10;
			fTextY = 14;
		} else if (blockName.equals("Nor")) {
			fText = ">1";
			fTextX = 6;
			fTextY = 13;
			// "Nor" and "Or" share the same label and one-segment line. Only which array is
			// assigned differs.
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
		} else if (blockName.equals("AnalogMaths")) {
			fText = "A";
			fTextX = 4;
			fTextY = 24;
			fLines = analogMaths;
		} else if (blockName.equals("AverageValue")) {
			fText = "Ax";
			fTextX = 4;
			fTextY = 24;
			fLines = averageValue;
		} else if (blockName.equals("MathDetection")) {
			fText = "E";
			fTextX = 4;
			fTextY = 24;
			fLines = mathDetection;
		} else if (blockName.equals("AnalogWatchdog")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogWatchdog;
		} else if (blockName.equals("PWM")) {
			fText = "~";
			fTextX = 5;
			fTextY = 12;

			fLines = PWM;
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
		}

		else if (blockName.equals("AnalogTrigger")) {
			fText = "A";
			fTextX = 15;
			fTextY = 11;
			fLines = analogtrigger;
		}

		else if (blockName.equals("Random")) {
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
			// The first arc spans 120 to 240 degrees and the second 300 to 420 degrees, drawing
			// the left and right sides of a 17-by-26 ellipse. They are offset by two pixels so the
			// coil reads as two brackets.
			fArcs = new int[][] {
					// x_upLeft, y_upLeft, width, hight, gradStart, gradArc
					{4, 3, 17, 26, 120, 120}, {2, 3, 17, 26, 300, 120}, };
		} else if (blockName.equals("AnalogCoil")) {
			fLines = ladderDiagramCoil;
			// The third row, {18, 1, 5, 5, 0, 360}, adds a full 5-pixel circle at the upper right.
			// "AnalogContact" uses the same circle.
			fArcs = new int[][] {
					// x_upLeft, y_upLeft, width, hight, gradStart, gradArc
					{4, 3, 17, 26, 120, 120}, {2, 3, 17, 26, 300, 120}, {18, 1, 5, 5, 0, 360}, };
		} else if (blockName.equals("NegativCoil")) {
			fLines = ladderDiagramNegativCoil;
			fArcs = new int[][] {
					// x_upLeft, y_upLeft, width, hight, gradStart, gradArc
					{4, 3, 17, 26, 120, 120}, {2, 3, 17, 26, 300, 120}, };
		} else if (blockName.equals("AnalogContact")) {
			fLines = ladderDiagramAnalogContact;
			fArcs = new int[][] {
					// x_upLeft, y_upLeft, width, hight, gradStart, gradArc
					{18, 1, 5, 5, 0, 360}, };
		} else if (blockName.equals("PID")) {
			fText = "A";
			fTextX = 5;
			fTextY = 24;
			fLines = pid;
		} else if (blockName.equals("RampControl")) {
			fText = "A";
			fTextX = 5;
			fTextY = 24;			
		    fLines = rampControl;
		} else if (blockName.equals("AnalogMux")) {
			fText = "A";
			fTextX = 4;
			fTextY = 24;
			fLines = analogMux;
		} else if (blockName.equals("NetworkNode")) {
			fText = "I";
			fTextX = 9;
			fTextY = 24;
			fLines = nInput;
		} else if (blockName.equals("AnalogNetworkNode")) {
			fText = "AI";
			fTextX = 6;
			fTextY = 24;
			fLines = nAnalogInput;
		} else if (blockName.equals("SOutput")) {
			fText = "Q";
			fTextX = 9;
			fTextY = 24;
			fLines = sOutput;
		} else if (blockName.equals("SAnalogOutput")) {
			fText = "AQ";
			fTextX = 6;
			fTextY = 24;
			fLines = sAnalogOutput;
		} else if (blockName.equals("UDF")) 	{
			fLines = macro;
		} else if (blockName.equals("AnalogFilter")) {
			fText = "Ax";
			fTextX = 5;
			fTextY = 24;
			fLines = analogFilter;
		} else if (blockName.equals("MaxMin")) {
			fText = "Ax";
			fTextX = 4;
			fTextY = 24;
			fLines = maxMin;
			
		} else if (blockName.equals("StopWatch")) {
			fLines = stopWatch;
			// From the row {17, 4, 17, 9}, the oval becomes {12, 3, 10, 10}, a 10-pixel circle
			// around the top of the hand.
			fOval = new int[] { fLines[5][0] - 5, fLines[5][1]-1, 10, 10 };
			fText = "SW";
			fTextX = 5;
			fTextY = 26;
			
		} else if (blockName.equals("AstronomicalClock")) {
			fLines = asClock;
			// From the row {17, 5, 17, 10}, the oval becomes {12, 4, 10, 10}.
			fOval = new int[] { fLines[3][0] - 5, fLines[3][1]-1, 10, 10 };
			fText = "AC";
			fTextX = 5;
			fTextY = 28;
			
		} else if (blockName.equals("Float2Integer")) {
			fText = "F/I";
			fTextX = 7;
			fTextY = 18;
		} else if (blockName.equals("Integer2Float")) {
			fText = "I/F";
			fTextX = 7;
			fTextY = 18;
		}
		
	}

	@Override
	public void draw(Graphics g) {
		// Always paints the stored image. Ghost mode is honoured only by the overload that also
		// receives a BlockFigure.
		super.draw(g);
	}

	@Override
	public void draw(Graphics g, FigureDrawInfo fdi) {
		// Paints the image through ImageFigure. The FigureDrawInfo is not consulted here.
		super.draw(g);
	}
	
	/**
	 * Draws the block symbol in GhostPrinting-Mode, otherwise the image
	 */
	public void draw(Graphics g, FigureDrawInfo fdi, BlockFigure blockFigure) {
		// The ghost flag of the FigureDrawInfo chooses between the vector symbol and the bitmap.
		if (fdi.isGhostPrintingEnabled()) {
			drawGhost(g, blockFigure);
		} else {
			super.draw(g);
		}
	}
	
	/**
	 * Sets the color for the MarkerBlock/Flag featuring a status flag
	 */
	private void setColor4Flag(Block block, Graphics g){
		// Only the listed block numbers get special colours: 8 gives blue, 27 gives green, 25 and
		// 26 give white, 28 and 30 give orange (0xffaa11), and 29 and 31 give red. Any other
		// number falls back to the configured background colour.
		if(block.getNumber()==8){
			g.setColor(Color.blue);
		}else if(block.getNumber()==27){
			g.setColor(Color.green);
		} else if (block.getNumber() == 25 || block.getNumber() == 26) {
			g.setColor(Color.WHITE);
		} else if (block.getNumber() == 28 || block.getNumber() == 30) {
			g.setColor(new Color(0xffaa11));
		} else if (block.getNumber() == 29 || block.getNumber() == 31) {
			g.setColor(Color.RED);
		} else {
			g.setColor(Util.getColor("fb.background.color", fImageColor));
		}
	}

	/**
	 * Sets the color for the NetworkBlock that is remote and has a consistant or
	 * inconsistant transfer
	 */
	private void setColor4NetworkBlock(Block block, Graphics g){
		// The cast assumes the parameter is a NetworkParameter. drawGhost calls this only after an
		// instanceof test on the same parameter.
		NetworkParameter np = (NetworkParameter) block.getParameter();
		if (np.isForRemoteDevice()) {
			// For remote parameters, a true result from
			// NetworkBlockUtil.isNetworkParameterInConsistent gives green (32, 209, 92), and a
			// false result gives red.
			Color CONSISTENT_GREEN_COLOR = new Color(32,209,92);
			boolean isConsistent = false;
			isConsistent = NetworkBlockUtil.isNetworkParameterInConsistent(np);
			if (isConsistent) {
				g.setColor(CONSISTENT_GREEN_COLOR);
			} else {
				final Color INCONSISTENT_RED_COLOR = Color.RED;
				g.setColor(INCONSISTENT_RED_COLOR);
			}
		} else {
			// if type of NetworkBlock is not remote
			g.setColor(Util.getColor("fb.background.color", fImageColor));
		}
	}
	
	
	/**
	 * Draws the figure when GhostPrinting-Mode is set.
	 */
	protected void drawGhost(Graphics g, BlockFigure blockFigure) {

		// The drawing data is rebuilt from the block on every ghost draw, so it always follows the
		// block's current name and hardware.
		determinFigureDrawingData(blockFigure.getBlock());

		// The box supplies both the fill area and the origin that all table offsets are added to.
		Rectangle rect = displayBox(); 
		
		// we determine the block that this figure represents
		Block block = blockFigure.getBlock();
		
		// A Block that is a MarkerBlock sets the color of the print image
		if (block.getClassName().equals(MarkerBlock.class.getName())) {
			// The match is made on the exact class-name string against MarkerBlock's fully
			// qualified name. Marker blocks are checked before the network test, so they never
			// take network colours.
			setColor4Flag(block, g);
		}else if (block.getParameter() instanceof NetworkParameter) {
			setColor4NetworkBlock(block, g);
		} 
		else {
			// use standard color
			g.setColor(Util.getColor("fb.background.color", fImageColor));
		}
		
		// The background is filled before any outline, so the lines, arcs and text are painted on
		// top of it.
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		// The fill colour is replaced here so that the lines and text are black.
		g.setColor(Color.black);

		// Draw the lines
		if (fLines != null)
			drawLines(g, rect.x, rect.y);

		// drawArcs sets black itself as well, so arcs stay black even if it is called on its own.
		if (fArcs != null)
			drawArcs(g, rect.x, rect.y);

		// Draw the fText
		if (fText != null)
			drawText(g, rect.x, rect.y);
	}

	/**
	 * Draw the lines of the Block
	 */
	protected void drawLines(Graphics g, int x, int y) {
		// Each row is shifted by (x, y). A row with fewer than four entries would throw an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fLines.length; i++) {
			g.drawLine(x + fLines[i][0], y + fLines[i][1], x + fLines[i][2], y + fLines[i][3]);
		}
		
		// The oval is drawn only from here, which runs only when fLines is non-null. Every branch
		// that sets fOval also sets fLines.
		if (fOval != null){            // draw Oval
			g.drawOval(x + fOval[0], y + fOval[1], fOval[2], fOval[3]);			
		}
	}

	protected void drawArcs(Graphics g, int x, int y) {
		// Each row supplies two offsets and four direct drawArc arguments. For example, {4, 3, 17,
		// 26, 120, 120} at box (100, 50) draws the arc at (104, 53).
		g.setColor(Color.black);
		for (int i = 0; i < fArcs.length; ++i) {
			g.drawArc(x + fArcs[i][0], y + fArcs[i][1], fArcs[i][2], fArcs[i][3], fArcs[i][4], fArcs[i][5]);
		}
	}

	/**
	 * Draw the fText. The name of the type of a Block will be drawn in the Block.
	 */
	protected void drawText(Graphics g, int x, int y) {
		// The caller's font is saved so it can be restored after the labels are drawn with the
		// shared static fFont.
		Font f = g.getFont();

		g.setFont(fFont);

		// if fText specified...
		g.drawString(fText, x + fTextX, y + fTextY);

		if (fText2 != null) {
			// if fText2 also specified...
			g.drawString(fText2, x + fTextX2, y + fTextY2);
			g.setFont(f);
		}
		// This restore runs whether or not fText2 exists, leaving the Graphics font as it was on
		// entry.
		g.setFont(f);
	}

	/**
	 * Read a storable from a StorableInput.
	 * 
	 * @param dr
	 * @exception IOException
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// The superclass fields come first, and the order of the reads below must match write
		// exactly. Any change to one requires the same change to the other.
		super.read(dr);

		fText = dr.readString();
		// The NO_STRING placeholder becomes null again. A real label equal to it would also come
		// back as null.
		if (fText.equals(NO_STRING))
			fText = null;
		fTextX = dr.readInt();
		fTextY = dr.readInt();

		fText2 = dr.readString();
		if (fText2.equals(NO_STRING))
			fText2 = null;
		fTextX2 = dr.readInt();
		fTextY2 = dr.readInt();

		// A count of zero, which write emits for a null fLines, creates no new array. A positive
		// count allocates a fresh array rather than pointing at a shared static table.
		int count = dr.readInt();
		if (count > 0) {
			fLines = new int[count][4];
			for (int i = 0; i < count; i++) {
				fLines[i][0] = dr.readInt();
				fLines[i][1] = dr.readInt();
				fLines[i][2] = dr.readInt();
				fLines[i][3] = dr.readInt();
			}
		}
	}

	/**
	 * Write a storable to a StorableOutput.
	 * 
	 * @param dw
	 */
	@Override
	public void write(StorableOutput dw) {
		// Layout after the superclass data: text, x, y, second text, x, y, segment count, then
		// four ints for each segment.
		super.write(dw);

		// A null label is stored as NO_STRING, so read always has a string to consume.
		if (fText != null)
			dw.writeString(fText);
		else
			dw.writeString(NO_STRING);
		dw.writeInt(fTextX);
		dw.writeInt(fTextY);

		if (fText2 != null)
			dw.writeString(fText2);
		else
			dw.writeString(NO_STRING);
		dw.writeInt(fTextX2);
		dw.writeInt(fTextY2);
		// Only the line table is stored. fArcs and fOval are dropped, and ghost drawing rebuilds
		// all of them from the block anyway.
		if (fLines != null) {
			int count = fLines.length;
			dw.writeInt(count);
			for (int i = 0; i < count; i++) {
				dw.writeInt(fLines[i][0]);
				dw.writeInt(fLines[i][1]);
				dw.writeInt(fLines[i][2]);
				dw.writeInt(fLines[i][3]);
			}
		} else {
			// Zero stands for "no lines", so read reads no segment values.
			dw.writeInt(0);
		}
	}
}
