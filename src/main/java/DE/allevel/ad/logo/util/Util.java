package DE.allevel.ad.logo.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EqualsCheck;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToBin;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.simulation.RunningTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/** <p>Util Klasse, welche die allgemein benötigten (statischen) Hilfsmethoden repräsentiert. Die Klasse
*  ist nur statisch über Hilfsmethoden zugreifbar und daher nicht dazu gedacht, gebrauchte Instanzen
*  zu erzeugen.
 */
public class Util
{

	/** Causes you to be unable to instantiate the Util class.
	 */
	private Util()
	{	}


	/** Erzeugt ein korrespondierendes Integer-Array zu einem int-Array
	 * @param orgArray Array mit int-Werten
	 * @return Array mit Integer-Werten, welche als Objekte der Klasse Integer 
	 * 	repräsentiert werden.
	 */
	public final static Integer[] asIntegerArray(int[] orgArray)
	{
		Integer[] resArray = new Integer[orgArray.length];
		for (int i = 0; i < orgArray.length; i++)
		{
			resArray[i] = new Integer(orgArray[i]);
		}
		
		return resArray;
	}
	
	/**
	 * Joins the elements with the delimiter, then drops one trailing character: the delimiter
	 * written after the last element. {"a","b"} with "," gives "a,b", and an empty array gives "".
	 */
	public final static String asString(String[] array, String delimiter)
	{
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < array.length; i++)
		{
			result.append(array[i]).append(delimiter);
		}

		if (result.length() > 0)
		{
			return result.substring(0, result.length() - 1);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Splits on any of the delimiter characters, and runs of delimiters yield no empty entries, so
	 * "a,,b" with "," gives {"a","b"}.
	 */
	public final static String[] asStringArray(String source, String delimiter)
	{
		StringTokenizer st = new StringTokenizer(source, delimiter);
		String[] result = new String[st.countTokens()];

		int i = 0;

		while (st.hasMoreTokens())
		{
			result[i++] = st.nextToken();
		}

		return result;
	}

    public static String replaceString(final String source, String toReplace, String replacement)
    {
        if(source == null)
        {
            return null;
		}
		
		StringBuffer buffer = new StringBuffer(source);
		int index = -1;
        // Every pass searches again from index 0 of the current buffer, so text produced by an
        // earlier replacement is searched as well.
        while((index = buffer.toString().indexOf(toReplace)) != -1)
        {
            buffer.replace(index, index + toReplace.length(), replacement);
		}

		return buffer.toString();
	}

	/** Vertauscht die in einem Array an den Positionen pos1 und pos2 stehenden Objekte untereinander
	 * @param arr Array mit den Objekten
	 * @param pos1 Position des ersten Objektes
	 * @param pos2 Position des zweiten Objektes
	 * @return Array (arr) mit vertauschten Feldeinträgen
	 */
	public static Object[] change(Object[] arr, int pos1, int pos2)
	{
		Object temp = arr[pos1];
		arr[pos1] = arr[pos2];
		arr[pos2] = temp;
		return arr;
	}


	/**
	 * The string must be non-empty, because charAt(0) throws on "".
	 */
	public static String toUppercaseFirstCharacter(String s)
	{
		StringBuffer buffer = new StringBuffer(s);
		char c = Character.toUpperCase(buffer.charAt(0));
		buffer.setCharAt(0, c);
		return buffer.toString();
	}


	/** Liefert den übergebenen String ab, wenn dieser innerhalb der übergebenen Distanz liegt,
	 *  ansonsten einen String, welche die übergebene Distanz (pixel) nicht mehr überschreitet und
	 *  kein Trenner (Mindestens Leerzeichen, Tabulatorzeichen) enthält.
	 * @param origin Übergebener String
	 * @param metric Zugehörige FontMetric
	 * @param distance Distanz in Pixel
	 * @return Übergebener String bzw. ein String, welcher die übergebene Distanz nicht überschreitet und
	 *  kein Trenner (Mindestens Leerzeichen, Tabulatorzeichen) enthält.
	 */
	public static String createMaxSubStringNoWordWrap(String origin, FontMetrics metric, int distance)
	{
		//query, if no split has to be made
		if (metric.stringWidth(origin) <= distance)
		{
			return origin;
		}
		
		//letze Leerzeichen- oder Tabulatorenzeichenposition
		String subString = createMaxSubStringWordWrap(origin, metric, distance);
		// The width-limited prefix is cut back to its last space or tab, and that separator is
		// excluded. With no separator the hard cut is returned as is.
		int index1 = subString.lastIndexOf(' ');
		int index2 = subString.lastIndexOf('\t');
		if (index1 == -1 && index2 == -1)
		{
			return subString;
		}
		return subString.substring(0, Math.max(index1, index2));
	}
	
	/** Liefert den übergebenen String ab, wenn dieser innerhalb der übergebenen Distanz liegt,
	 *  ansonsten einen String, welche die übergebene Distanz (pixel) nicht mehr überschreitet.
	 * @param origin Übergebener String
	 * @param metric Zugehörige FontMetric
	 * @param distance Distanz in Pixel
	 * @return Übergebener String bzw. ein String, welcher die übergebene Distanz nicht überschreitet.
	 */
	public static String createMaxSubStringWordWrap(String origin, FontMetrics metric, int distance)
	{
		//query, if no split has to be made
		if (metric.stringWidth(origin) <= distance)
		{
			return origin;
		}
		
		char[] stringAsChars = origin.toCharArray();
		try
		{
			// i - 1 ist die letzte Zeichenanzahl, die noch innerhalb der Distanz liegt
			int length = stringAsChars.length;
			int i = 1;
			// If the first three characters fit and the fourth does not, i stops at 4 and three
			// characters are returned. If not even one character fits, the result is "".
			while ((i <= length && metric.charsWidth(stringAsChars, 0, i) <= distance))
			{
				i++;
			}
			return origin.substring(0, i - 1);
		}
		catch (Exception e)
		{
			// Any failure while measuring yields an empty string instead of an exception.
			return "";
		}
	}
	
	public static Vector createSubStrings(String origin, FontMetrics metric, int distance)
	{
		Vector subStringVector = new Vector();
		// Lines are split on "\n", and the tokenizer drops empty lines, so blank lines produce no
		// entry.
		StringTokenizer tokenizer = new StringTokenizer(origin, "\n");
		while (tokenizer.hasMoreTokens())
		{
			String tokenSubString = tokenizer.nextToken();
			String lineSubString = Util.createMaxSubStringNoWordWrap(tokenSubString, metric, distance);
			// Ends once the rest of the line fits, because the cutter then returns its input
			// unchanged.
			while (!tokenSubString.equals(lineSubString))
			{
				subStringVector.add(lineSubString);
				// Skips the separator character at which the piece was cut, if there is one, so
				// "ab cd" cut to "ab" continues with "cd".
				int cut = lineSubString.length();
				if (cut == 0 || tokenSubString.charAt(cut) == ' ' || tokenSubString.charAt(cut) == '\t')
				{
					cut++;
				}
				tokenSubString = tokenSubString.substring(cut);
				lineSubString = Util.createMaxSubStringNoWordWrap(tokenSubString, metric, distance);
			}
			subStringVector.add(lineSubString);
		}
		return subStringVector;
	}


	public static Color getColor(String key, Color defaultColor)
	{
		int colorR, colorG, colorB;
		try
		{
			String colorValue = LogoProperties.instance().getProperty(key);
			if (colorValue == null)
				return defaultColor;
			// The property holds "r,g,b" as decimal numbers. A missing key, fewer than three
			// numbers or a non-number gives defaultColor, and extra tokens are ignored.
			StringTokenizer tokenizer = new StringTokenizer(colorValue, ",");
			colorR = Integer.parseInt(tokenizer.nextToken());
			colorG = Integer.parseInt(tokenizer.nextToken());
			colorB = Integer.parseInt(tokenizer.nextToken());
		}
		catch (Exception e)
		{
			return defaultColor;
		}
		return new Color(colorR, colorG, colorB);
	}


	public final static Color getComplementaryColor()
	{
                //toDO:complemetaryColor Toolbar
	   return null;
	}


	public final static Color getComplementaryColor(Color c)
	{
		int algo = 1;
	        //verfahren1
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		// Rotates the hue by 0.4 of the circle and wraps it back into 0..1, so 0.8 becomes 0.2.
		// Saturation is then forced to 1 and brightness to 0.7 whatever the input.
		hsb[0] = (float) (hsb[0] + 0.4);
		if (hsb[0] > 1)
			hsb[0] -= 1;
		hsb[1] = 1;
		hsb[2] = 0.7f;
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	/** Ersetzt einen u.U. zulangen Dateinamen durch einen gekürzten String (indem Pfadanteile
	 *  reduziert und durch ... ersettzt werden).
	 * @param file Ursprungsdatei, deren Dateiname gekürzt werden soll, wenn notwendig 
	 * @param length Maximale Stringlänge, ab welche der Dateiname gekürzt wird
	 * @return String mit ursprünglichem bzw. gekürzten Dateinamen
	 */
	
	public static String getCuttedFilename(File file, int length)
	{
		String pathname = file.toString();
		if (pathname.length() > length)
		{
			String filename = file.getName();
			// A too-long name keeps length - 4 characters plus "...", length - 1 in total. With
			// length 20, a 25-character name becomes 16 characters and "...".
			if (filename.length() > length - 3)
			{
				filename = filename.substring(0, length - 4) + "...";
			}
			File parentPath = file.getParentFile();
			// Climbs towards the root until parent plus name leave three characters for the "..."
			// marker. Null means no ancestor fits.
			while (parentPath != null && 
				parentPath.toString().length()+filename.length() > length-3)
			{
				parentPath = parentPath.getParentFile();
			}
			
			// No marker is needed only when the direct parent already fits.
			if (parentPath != null && 
				parentPath.equals(file.getParentFile()))
			{
				pathname = parentPath +File.separator+ filename;
			}
			else
			{
				String parentPathString = "";
				if (parentPath != null)
				{
					parentPathString = parentPath.toString();
				}
				// A parent ending in a separator, such as a root, gets no second separator before
				// "...". An empty parent string also takes this branch, since both sides are -1,
				// which gives "..." plus separator plus name.
				if (parentPathString.lastIndexOf(File.separator) == parentPathString.length()-1)
				{
					pathname = parentPathString+"..."+File.separator+ filename;
				}
				else
				{
						pathname = parentPathString+File.separator+"..."+File.separator+
												filename;
				}
			}
		}
		return pathname;
	}


	/** Liefert die Unterschiede zwischen zwei ungeordneten Listen von Objekten. Zurückgeliefert werden dabei
	 *  musste 4 Listen, welche dabei genau den Anteil aus den vier Unterscheidungsklassen (vorhanden in
	 *  Quelle(1) und NICHT vorhanden in Quelle(2), NICHT vorhanden in Quelle(1) und vorhanden in Quelle(2),
	 *  vorhanden in Quelle(1) und Quelle(2), objektgleich in Quelle(1) und Quelle(2) ) beinhalten, in denen
	 *  zwischen den zwei Quelllisten Objektgleichheit besteht (equal() - Abfrage).
	 *  Dabei werden eindeutige Objekte pro Liste vorausgesetzt. Die Reihenfolge der Elemente wird nicht
	 *  beachtet. 
	 * @param source1 Listen, die zu vergleichen 1. Liste
	 * @param source2 Listen, die zu vergleichen 2. Liste
	 * @param result zurückgelieferte Ergebnisse, bestehend aus:
	 * 					List entryPossible1; (Objekte die in Liste 1 und nicht in Liste 2 enthalten sind)
	 * 					List entryPossible2; analog (Objekte die in Liste 1 und nicht in Liste 2 enthalten sind)
	 * 					List entryPossibleBoth1; (Objekte die in Liste1 enthalten sind, die equivalent in Liste 2 enthalten sind)
	 * 					List entryPossibleBoth2; (Objekte die in Liste2 enthalten sind, die equivalent in Liste 1 enthalten sind)
	 * 					
	 * @return    boolean false = identical Lists
	 * 			  boolean true = differnces aufgetreten
	 */
	public static boolean getDifferences(List source1, List source2, List result)
	{
		boolean difference = false;
		// Elemente der Quellen 1 und 2, die KEINE Korrespondenz in der jeweils anderen Quelle haben
		ArrayList additional1 = new ArrayList();
		ArrayList additional2 = new ArrayList();
		// Elemente der Quellen 1 und 2, die eine Korrespondenz in der jeweils anderen Quelle haben
		// Hier gilt: equivalent1[i] = equivalent2[j]
		ArrayList equal1 = new ArrayList();
		ArrayList equal2 = new ArrayList();
		//Arbeitskopien der Quellen
		Iterator e;
		// Works on copies, so the caller's lists are not modified. Every element must implement
		// EqualsCheck or the cast throws.
		source1 = new ArrayList(source1);
		source2 = new ArrayList(source2);
		//Unterscheidung in eindeutig vorhanden aus Quelle 1 und unbestimmt
		e = source1.iterator();
		while (e.hasNext())
		{
			EqualsCheck element = (EqualsCheck) e.next();
			int index = Util.indexOf(source2, element);
			if (index == -1) // Element existiert NICHT in Quelle2
			{
				additional1.add(element);
				difference = true;
			}
			else // Element existiert in Quelle2
			{
				equal1.add(element);
				equal2.add(source2.get(index));
				e.remove();
				// Removing the matched entry keeps each element of source2 from being paired
				// twice.
				source2.remove(Util.indexOf(source2, element)); //Element existiert eindeutig nur 1x
			}

		}
		//unbestimmte Objekte + Objekte, die nur in Quelle2 vorhanden sind
		e = source2.iterator(); //unbestimmte und in Quelle 2 vorhandene
		while (e.hasNext())
		{
			Object element = e.next();
			additional2.add(element);
			difference = true;
		}

		// The four lists are appended in fixed order: only in source1, only in source2, matched
		// from source1, matched from source2. equal1.get(i) is paired with equal2.get(i), and
		// result is not cleared first.
		result.add(additional1);
		result.add(additional2);
		result.add(equal1);
		result.add(equal2);

		// True when any element stayed unmatched on either side.
		return difference;
	}

	/** Ermittelt, ob die übergebenen Liste ein gleiches (equals() - Vergleich) Objekt wie das zu
	 *  testende Objekt beinhaltet.
	 * @param collection Liste, in welcher das gesuchte Objekt enthalten sein soll
	 * @param element	Objekt, welches gesucht wird
	 * @return Sollte das Objekt enthalten sein => true
	 */
	public static boolean containsEqual(List collection, EqualsCheck element)
	{
		Iterator iterator = collection.iterator();
		while (iterator.hasNext())
		{
			EqualsCheck listElement = (EqualsCheck) iterator.next();
			// Compares with isEqual, called on the list element, not with equals. A list element
			// that is not an EqualsCheck throws ClassCastException.
			if (listElement.isEqual(element))
			{
				return true;
			}
		} 
		return false;
	}
	
	/** Ermittelt die Position, wo das objektgleiche Objekt erstmalig in der übergebenen Liste
	 *  vorkommt.
	 * @param collection Liste, in welcher die Position des Objektes gesucht werden soll	
	 * @param element zu suchendes EqualsCheck Objekt
	 * @return Sollte das Objekt enthalten sein, dann wird die erste Position in der Liste
	 * 			zurückgeliefert, ansonsten -1
	 */
		public static int indexOf(List collection, EqualsCheck element)
		{
			int size = collection.size();

			for (int i = 0; i < size; i++)
			{
				// Uses the same isEqual comparison as containsEqual, and the first match wins.
				if (((EqualsCheck) collection.get(i)).isEqual(element))
				{
					return i;
				}
			}
			return -1;
		}

    public static void copyFile(File from, File to) throws IOException
    {
     BufferedInputStream fromStream = new BufferedInputStream(new FileInputStream(from));
     BufferedOutputStream toStream = new BufferedOutputStream(new FileOutputStream(to));
     // Copies in 8 KB blocks, and an existing target file is overwritten.
     byte[] buffer = new byte[8192];
     int bytesRead = 0;
     while ( (bytesRead = fromStream.read(buffer)) != -1)
     {
      toStream.write(buffer, 0, bytesRead);
	 }   
	 fromStream.close();
	 toStream.close();
	 // Set after close, since closing flushes the last buffered bytes and that write would
	 // otherwise change the time again.
	 to.setLastModified(from.lastModified());
	}

	public static Color inverseColor(Color inColor)
	{
		// Each channel becomes 255 minus itself, so (10, 200, 255) gives (245, 55, 0). The result
		// is opaque.
		int colorR = 255 - inColor.getRed();
		int colorG = 255 - inColor.getGreen();
		int colorB = 255 - inColor.getBlue();
		
		return new Color(colorR, colorG, colorB);
	}
	
	public static Point lastCommonPoint(FixedElbowConnection line1, FixedElbowConnection line2)
	{
		Point retPoint = null;
		Point nextPointLine1= null;
		Point nextPointLine2 = null;
		// Only six-point connections are compared, and any other count gives null.
		if (line1.pointCount()==6 && line2.pointCount()==6)
		{
			// Pairs the segment from point i to i-1 for i = 4 down to 1, so the segment from point
			// 5 to 4 is not checked. Returns the first point of one line lying on the matching
			// segment of the other, or null.
			for (int i=4; i>0; i--)
			{
				Point actPointLine1 = line1.pointAt(i);
				nextPointLine1 = line1.pointAt(i-1);
				Point actPointLine2 = line2.pointAt(i);
				nextPointLine2 = line2.pointAt(i-1);
			
		
				if (Geom.lineContainsPoint(actPointLine1.x, actPointLine1.y,nextPointLine1.x, 
						nextPointLine1.y,actPointLine2.x, actPointLine2.y))
				{
					retPoint = actPointLine2;
					break;
				}
				if (Geom.lineContainsPoint(actPointLine2.x, actPointLine2.y,nextPointLine2.x, 
						nextPointLine2.y,actPointLine1.x, actPointLine1.y))
				{
					retPoint = actPointLine1;
					break;
				}	
			}
		}
		else
		{
			return null;
		}
			return retPoint;
	}
	
	/** Ermittelt den Schnittpunkt der beiden übergebenen Konnektionen, bei der die Konnektionen beim
	 * 	Abarbeiten der Konnektionspunkte gleiche Punkte besitzen (x, y).
	 * @param line1 Konnektion, für welche der letzte identische Punkt gesucht wird
	 * @param line2 Konnektion, für welche der letzte identische Punkt gesucht wird
	 * @return Punkt, welcher der Zusammenführungsverlauf am weitesten entfernte Punkt ist bzw. null,
	 * 			wenn keine Identität besteht 
	 */
	public static Point lastIdenticalPoint(FixedElbowConnection line1, FixedElbowConnection line2)
	{
		Enumeration enum1 = line1.points();
		Enumeration enum2 = line2.points();
		Point retPoint = null;
		Point lastPointEnum1 = null;
		Point lastPointEnum2 = null;
		boolean straightLine1 = false;
		boolean straightLine2 = false;
		
		// Sonderfälle beachten.
		//Sonderfeld 1: Konnektion besteht aus 
		// 1. Horizontalem Verbindungsstück am Element-Ausgang,
		// 2. senkrechtes Verbindungsstück
		// 3. Horizontalem Verbindungsstück.
		// => Verwende den im Verlauf äußersten Punkt
		// Sonderfall 2: Konnektion besteht aus
		// 1. Senkrechtem Verbindungsstück ,
		// 2. waagerechtem Verbindungsstück bis zum Punkt x, y
		// 3. senkrechtes Verbindungsstück von x,y auf x,y+.
		// Somit ist x,y gemeinsamer Punkt beider Kanten.
		try
		{
			// Points 1 and 2 at equal y mean the second segment is horizontal, which selects the
			// special shapes described above.
			if (line1.pointAt(1).y == line1.pointAt(2).y) {straightLine1 = true;}
			if (line2.pointAt(1).y == line2.pointAt(2).y) {straightLine2 = true;}
	
			if (straightLine1 || straightLine2)
			{
				if (straightLine1 && straightLine2) // Fall 1 (Geradenverbindung)=> keine Identität bestimmbar
				{
					return null;
				}
				else if (straightLine1) // Fall 2 (senkrecht-waagerecht-Verbindung)
				{
					// Of the two candidate corners, the one with the smaller x is returned.
					if (line2.pointAt(1).x < line1.pointAt(3).x)
					{
						return line2.pointAt(1);
					}
					else
					{
						return line1.pointAt(3);
					}
				}
				else // Fall 3 (waagerecht-senkrecht-waagerecht-Verbindung)
				{
					if (line1.pointAt(1).x < line2.pointAt(3).x)
					{
						return line1.pointAt(1);
					}
					else
					{
						return line2.pointAt(3);
					}
				}
			}
			// 1. Maximal bis zum letzten identischen Punkt voranschreiten
			Point actPointEnum1 = (Point) enum1.nextElement();
			Point actPointEnum2 = (Point) enum2.nextElement();
			// Only enum1 is checked for more elements. If line2 is shorter, nextElement throws and
			// the catch returns null.
			while (actPointEnum1.x == actPointEnum2.x && 
					actPointEnum1.y == actPointEnum2.y &&
					enum1.hasMoreElements())
			{
				lastPointEnum1 = actPointEnum1;
				lastPointEnum2 = actPointEnum2;
				actPointEnum1 = (Point) enum1.nextElement();
				actPointEnum2 = (Point) enum2.nextElement();
			}
	
			// 2. Punkte vergleichen und abhängig von den sich ergebnenen Situation den letzten identischen
			//		Punkt bestimmen
			if (actPointEnum1.equals(actPointEnum2))
			{
				// Reached when line1 ran out with all points equal, so its last point is common to
				// both.
				retPoint = actPointEnum1;
			}
			else if (lastPointEnum1 == null)
			{
				// The very first points already differ, so there is no common point.
				retPoint = null;
			}
			else if (actPointEnum1.x == actPointEnum2.x)
			{
				//nun liegt eine senkrechte Linie, bei der sich die Punkte in Ihrer y-Position unterscheiden, vor
				//Versuch, als senkrechte Kante, Punkt habzuwandern
				if (Geom.lineContainsPoint(actPointEnum1.x, actPointEnum1.y, actPointEnum2.x, actPointEnum2.y,
								lastPointEnum1.x, lastPointEnum1.y))
				{
					retPoint = lastPointEnum1;
				}
				else
				{
					if (actPointEnum1.y < lastPointEnum1.y)
					{
						if (actPointEnum1.y < actPointEnum2.y)
						{
							retPoint = actPointEnum2;
						}
						else
						{
							retPoint = actPointEnum1;
						}
					}
					else
					{
						if (actPointEnum1.y < actPointEnum2.y)
						{
							retPoint = actPointEnum1;
						}
						else
						{
							retPoint = actPointEnum2;
						}
					}
				}
			}
			//Versuch, Punkt weiter in als waagerechte Kante abzuwandern
			else if (Geom.lineContainsPoint(actPointEnum1.x, actPointEnum1.y, actPointEnum2.x, actPointEnum2.y,
							lastPointEnum1.x, lastPointEnum1.y))
			{
				retPoint = lastPointEnum1;
			}
			else if (actPointEnum1.x > lastPointEnum1.x)
			{
				if (actPointEnum1.x < actPointEnum2.x)
				{
					retPoint = actPointEnum1;
				}
				else
				{
					retPoint = actPointEnum2;
				}
			}
			else
			{
				if (actPointEnum1.x < actPointEnum2.x)
				{
					retPoint = actPointEnum2;
				}
				else
				{
					retPoint = actPointEnum1;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the points gives null.
			retPoint = null;
		}
		
		return retPoint;
	}
	
	public final static short getHighByte(int a16BitValue)
	{
		// Takes bits 8 to 15 only: 0x1234 gives 0x12 here and 0x34 from getLowByte. Higher bits
		// are ignored.
		return (short)((a16BitValue & 0x0000FF00) >> 8);
	}
	
	public final static short getLowByte(int a16BitValue)
	{
		return (short)(a16BitValue & 0x000000FF);
	}
	
	public final static int[] asArray(int aIntValue)
	{
		// Little-endian order: arr[0] holds bits 0-7 and arr[3] bits 24-31, so 0x80000001 gives
		// {1, 0, 0, 128}.
		int[] arr = new int[4];
		arr[0] = getLowByte(aIntValue);
		arr[1] = getHighByte(aIntValue);
		
		//the next commands should do the same
		arr[2] = (aIntValue & 0x00FF0000) >> 16;
		// The unsigned shift keeps arr[3] within 0..255 when the sign bit is set, whereas >> would
		// give a negative value.
		arr[3] = (aIntValue & 0xFF000000) >>> 24;
		return arr;
	}
	
	/** Erzeugt einen Integerwert aus den übergebenen 8 Bits, der nur verwendet werden sollte, wenn das 0x8000
	 * 	Bit dem Vorzeichen gleichgesetzt werden soll.
	 * @param highByte High-8-Wert [16,8] des Endwertes
	 * @param lowByte Low-8-Wert [7.0] des Endwertes
	 * @return Integerwert der Datenkombination aus High- und LowByte
	 */
	public final static int makeSignedWord(int highByte,int lowByte)
	{
		// Reads the bytes as a 16-bit two's-complement word: high 0xFF and low 0xFE give 65534,
		// returned as -2. Inputs are not masked, so each must be in 0..255.
		int word = (highByte << 8) + lowByte;
		if (word > 32767)
			return word-65536;
		else
			return word;
	}
	
	/**
	 * Kopiert den String toCopy in eine neue Referenz, wobei in den sich ergebnen String die "\n" als Trennzeichen
	 * ermittelt und nach jedem "\n" eine Zeichenanzahl in Höhe von restrictLength übernommen wird.
	 * @param stringToRestrict Ursprungsstring, welcher auf jede "Zeile" (definiert über \n) auf wiederum restrictLenght Zeichen begrenzt werden muss
	 * @param restrictLength Anzahl der Zeichen, welche nach jeder Zeile ("\n") max angegeben werden dürfen
	 * @return Begrenzender Nachfolger des Eingangsstrings
	 */
	public static final String restrictLenght(String stringToRestrict, int restrictLength)
	{
		// Lines are split on "\n" with empty lines dropped, each is cut to restrictLength
		// characters, and they are joined by single "\n" with none at the end. "abcdef\n\nxy" with
		// 3 gives "abc\nxy".
		StringTokenizer tokenizer = new StringTokenizer(stringToRestrict, "\n");
		StringBuffer restrictedString = new StringBuffer(stringToRestrict.length()+1);
		boolean loop = tokenizer.hasMoreTokens();
		
		if (tokenizer.countTokens() > 0)
		{
			while (loop)
			{
				String tokenString = tokenizer.nextToken();
				if (tokenString.length() > restrictLength)
				{
					restrictedString.append(tokenString.substring(0, restrictLength));
				}
				else
				{
					restrictedString.append(tokenString);
				}
				loop = tokenizer.hasMoreTokens();
				if (loop)
				{
					restrictedString.append("\n");
				}
			}
		}
				
			return restrictedString.toString();
	}
	
	public static void sort(Object[] array)
	{
	   int i,j;
	   Object o;

	     // Insertion sort by toString() in ascending order, in place. The backward scan stops at
	     // the first element not greater than the current one, so equal strings keep their order.
	     // A null element throws.
	     for( i=1; i < array.length; i++ )
	     {
			boolean found = false;
		 
		 for( j=i-1; 0 <= j; j--)
	    	 {
	         if( 0 <= array[i].toString().compareTo (array[j].toString()) )
                {
	           found = true;
	           break;
	         }
	       }
	       if ( found )
	         j++;
	       else
	         j = 0;

	       o = array[i];
	       for( int k=i-1; k >= j; k--)
	              array[k+1]=array[k];
	            array[j] = o;
	     }
	}
	
	public static LogoDrawing getCurrentDrawing() 
	{
		// Requires an active top-level view whose model is a LogoDrawing, otherwise the call chain
		// or the cast fails.
		return (LogoDrawing) Application.getInstance()
			    .getActiveMDIManager()
				.getActiveTopLevelView().getModel(); 
	}
	
	public static String stripFileExtension(String fileName)
	{
		// Uses the last '.' anywhere in the string: "a.b.c" gives "a.b", and a name with no dot is
		// returned unchanged.
		int lastDot = fileName.lastIndexOf(".");
		if (lastDot != -1)
		{
			fileName = fileName.substring(0, lastDot);
		}
		return fileName;
	}
	
	public static void setEnabledRecursive(Component component, boolean enabled)
	{
		component.setEnabled(enabled);
		if (component instanceof Container)
		{
			Component[] components =
				((Container) component).getComponents();
			for (int i = 0; i < components.length; i++)
			{
				setEnabledRecursive(components[i], enabled);
			}
		}
	}
	
	public static String getFileExtension(String fileName)
	{
		// Returns the extension with its dot, ".lgo" for "x.lgo", or "" when there is no dot.
		return fileName.substring(
			  			Util.stripFileExtension(fileName).length());
	}
	
	public static String[] divideFilenameAndNumber(String filenameWithNumber)
	{
		String digits = "0123456789";
		StringBuffer numberStringBuffer = new StringBuffer();
		boolean isDigit = true;
		// Collects the trailing run of ASCII digits. "plan012" gives {"plan", "012"}, "plan" gives
		// {"plan", ""}, and an all-digit name gives {"", digits}.
		for (int index=filenameWithNumber.length()-1; index >= 0 && isDigit; index--)
		{
			char character = filenameWithNumber.charAt(index);
			isDigit = digits.indexOf(character) != -1;
			if (isDigit)
			{
				numberStringBuffer.insert(0, character);
			}
		}
		return new String[] {filenameWithNumber.substring(
				0, filenameWithNumber.length()-numberStringBuffer.length()),
				numberStringBuffer.toString()};
	}
	
	public static String addLeadingZeros(String numberString, int length)
	{
		if (numberString.length() < length)
		{
			// At most as many characters as the padding literal holds can be added, and a larger
			// gap makes substring throw. The same rule holds for the two padding methods below.
			numberString = (new StringBuffer()).append(
				"00000000000000000000".substring(0, length-numberString.length())).
					append(numberString).toString();
		}
		return numberString;
	}

	public static String addLeadingSpaces(String numberString, int length)
	{
		if (numberString.length() < length)
		{
			numberString = (new StringBuffer()).append(
				"                             ".substring(0, length-numberString.length())).
					append(numberString).toString();
		}
		return numberString;
	}
	public static String addTrailingSpaces(String numberString, int length)
	{
		if (numberString.length() < length)
		{
			numberString = (new StringBuffer()).append(numberString).
				append(
			 "                                        ".substring(0, length-numberString.length())).toString();
		}
		return numberString;
	}

	public static String trimRight(String source)
	{
		if (source == null)
			return null;
		if (source.length() == 0)
			return source;
		int len = source.length();
		// Drops trailing characters up to and including ' ', which also covers control characters.
		// The same instance is returned when nothing is removed.
		while ((0 < len) && (source.charAt(len - 1) <= ' '))
			len--;
		return ((len < source.length()) ? source.substring(0, len) : source);
	}

	public static String incrementFilenameNumber(String filename)
	{
		String filenameWithoutExtension = Util.stripFileExtension(filename);
		String extension = filename.substring(
						filenameWithoutExtension.length());
		String[] dividedFilename = Util.divideFilenameAndNumber(
						filenameWithoutExtension);
		int fileNumber = 0;
		if (dividedFilename[1].length() > 0)
		{
			// Leading zeros are lost: "plan009.lgo" gives "plan10.lgo", and "plan.lgo" gives
			// "plan1.lgo". A digit run beyond int range makes parseInt throw.
			fileNumber = Integer.parseInt(dividedFilename[1]);
		}
		return (new StringBuffer()).append(dividedFilename[0]).
						append(++fileNumber).append(extension).toString();
	}
	
	public static Object deepCopy(Storable source)
	{
		Object cloned = null;

		try
		{
			ByteArrayOutputStream outputStream =
								new ByteArrayOutputStream(200);
			// The copy is made by writing source to an in-memory stream and reading it back, so
			// only what the Storable writes is carried over.
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(source);
			so.close();
			byte clipboard[] = outputStream.toByteArray();

			ByteArrayInputStream inputStream =
								new ByteArrayInputStream(clipboard);
			// Create it from Byte Array
			StorableInput si = new StorableInput(inputStream);
			cloned = si.readStorable();
		}
		catch (Exception e)
		{
            // A failure is only printed, and the caller then receives null.
            e.printStackTrace();
		}

		return cloned;
	}

	public static int getValueInRange(
									 int min, int max, int value)
	{
		// If min exceeds max, max wins because it is checked first.
		if (value > max)
		{
			value = max;
		}
		else if (value < min)
		{
			value = min;
		}
		return value;
	}
	
	
	public static void exportBlockResources(BufferedWriter writer) throws IOException
	{
		String delimiter = "\t";
		HardwareFactory hardwareFactory = HardwareFactory.getInstance();
		String[] resourceNames = hardwareFactory.getResourceNames();
		// Writes a tab-separated table: a header, then one row per block with hardware, group,
		// block, protection flag and the resource counts. Every line ends in a tab before "\n" and
		// is also echoed to standard output.
		String resourceString = "Hardware"+ delimiter + "Blockgruppe" + delimiter+"Block"+delimiter+"Schutz"+delimiter;
		for (int i=0; i < resourceNames.length; i++)
		{
			resourceString = resourceString + resourceNames[i] + delimiter;
		}
		System.out.println (resourceString);
		writer.write(resourceString);
		writer.write("\n");
		Collection hardwareNames = hardwareFactory.getNames();
		Iterator iterator = hardwareNames.iterator();

		while (iterator.hasNext())
		{
			String hardwareName = (String) iterator.next();
           
            // Creates a fresh hardware instance and wiring diagram for each hardware name. The
            // diagram is attached to each block before its resources are read.
            Hardware hardware = hardwareFactory.createInstance(hardwareName);		
            WiringDiagram wiringDiagram = new WiringDiagram(hardware);
			
			Vector[] blocks = hardware.getAvailableBlocks();
			for (int i = 0; i < blocks.length; i++)
			{
				Iterator blockIterator = blocks[i].iterator();
				// das erste Element ist die Blockgruppe selbst
				Block blockGroup = (Block) blockIterator.next();
				while (blockIterator.hasNext())
				{
					Block block = (Block) blockIterator.next();
					block.setWiringDiagram(wiringDiagram);
					if ((block.getParameter() != null) && (block.getParameter().getRemanenceAvailable()))
					{
						// Remanence is switched on where available before getMemoryResources is
						// called, so the row's counts are taken with it set.
						block.getParameter().getRemanenceObject().setRemanence(true);
					}
					
					int[] resources = block.getMemoryResources(hardware);
					boolean protection = false;
					if (block.getParameter() instanceof ProtectionParameter)
					{
						protection = true;
					}
					resourceString = hardwareName + delimiter + blockGroup + delimiter + block.getName() + delimiter + protection+ delimiter;
					for (int j = 0; j < resources.length; j++)
					{
						resourceString = resourceString + resources[j]+ delimiter;
					}
					System.out.println (resourceString);
					writer.write(resourceString);
					writer.write("\n");
				}
			}
		}
	}
	
	public static Rectangle getLarger(int width, int height, Rectangle dest)
	{
		// Grows dest in place to at least the given size and returns the same object. x, y and any
		// larger existing size stay unchanged.
		dest.width = width > dest.width  ? width  : dest.width;
		dest.height = height > dest.height  ? height  : dest.height;
		return dest;
	}

	/**
	 * True for null and for the empty string; callers trim where blanks shall count as empty.
	 */
	public static boolean isEmptyString(String text)
	{
		return text == null || text.length() == 0;
	}

	/**
	 * Null-safe equals: two nulls are equal, a null and a value are not.
	 */
	public static boolean isObjectEqual(Object first, Object second)
	{
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Builds a 16-bit value from its low byte and its high byte, low byte first as the devices
	 * store it.
	 */
	public static int makeWord(int lowByte, int highByte)
	{
		return (lowByte & 0xFF) + ((highByte & 0xFF) << 8);
	}

	/**
	 * Builds a 32-bit value from four bytes, lowest byte first.
	 */
	public static int makeDoubleWord(int byte0, int byte1, int byte2, int byte3)
	{
		return (byte0 & 0xFF) + ((byte1 & 0xFF) << 8) + ((byte2 & 0xFF) << 16) + ((byte3 & 0xFF) << 24);
	}

	/**
	 * Builds a signed 32-bit value from four bytes, highest byte first, the reverse order of
	 * makeDoubleWord.
	 */
	public static int makeSignedDoubleWord(int byte3, int byte2, int byte1, int byte0)
	{
		return makeDoubleWord(byte0, byte1, byte2, byte3);
	}

	/**
	 * Value of one bit of value: 1 or 0.
	 */
	public static int getBit(int value, int bitIndex)
	{
		return (value >> bitIndex) & 0x01;
	}

	/**
	 * Reads four bytes from offset on, lowest byte first.
	 */
	public static int byte4ArrayToInt(byte[] bytes, int offset)
	{
		return makeDoubleWord(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
	}

	/**
	 * Four bytes of value, highest byte first; bytes2Int reads them back.
	 */
	public static byte[] int2Bytes(int value)
	{
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * Reads the bytes as one value, highest byte first, as int2Bytes writes them.
	 */
	public static int bytes2Int(byte[] bytes)
	{
		int value = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			value = (value << 8) + (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * Bytewise exclusive or of two arrays of the length of the first one.
	 */
	public static byte[] byteArrayXor(byte[] first, byte[] second)
	{
		byte[] result = new byte[first.length];
		for (int i = 0; i < first.length; i++)
		{
			result[i] = (byte) (first[i] ^ second[i]);
		}
		return result;
	}

	public static boolean compareByteArray(byte[] first, byte[] second)
	{
		return Arrays.equals(first, second);
	}

	/**
	 * Two upper-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String bytesToHexString(byte[] bytes)
	{
		return CertificateFileParser.byteArrayToHexString(bytes);
	}

	/**
	 * Converts over the decimal text, so 0.1f gives 0.1 and not 0.10000000149.
	 */
	public static double float2Double(Float value)
	{
		return Double.parseDouble(value.toString());
	}

	public static float double2Float(double value)
	{
		return Float.parseFloat(Double.toString(value));
	}

	public static byte[] readFile(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Deletes a file, or a directory with all its content.
	 */
	public static void deleteFiles(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				deleteFiles(children[i]);
			}
		}
		file.delete();
	}

	/**
	 * A file name must not be empty nor hold one of the characters \ / : * ? " < > |.
	 */
	public static boolean isFileNameValid(String fileName)
	{
		return fileName.matches("[^\\\\/:*?\"<>|]+");
	}

	/**
	 * The extension of a project file name without its dot, e.g. "snp" for "a.snp"; "" without a
	 * dot.
	 */
	public static String getProjectFileExtensionName(String fileName)
	{
		int index = fileName.lastIndexOf('.');
		return index == -1 ? "" : fileName.substring(index + 1);
	}

	/**
	 * Copies source by Java serialization; on failure the trace is printed and null returned.
	 */
	public static Object deepCopy(Object source)
	{
		Object cloned = null;
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			ObjectOutputStream out = new ObjectOutputStream(outputStream);
			out.writeObject(source);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(outputStream.toByteArray()));
			cloned = in.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cloned;
	}

	/**
	 * The text itself when it fits into width pixels in font, else its longest start that fits
	 * together with "...".
	 */
	public static String getDisplayText(String text, Font font, int width)
	{
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		if (metrics.stringWidth(text) <= width)
		{
			return text;
		}
		return createMaxSubStringWordWrap(text, metrics, width - metrics.stringWidth("...")) + "...";
	}

	public static void setFontRecursive(Component component, Font font)
	{
		component.setFont(font);
		if (component instanceof Container)
		{
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++)
			{
				setFontRecursive(children[i], font);
			}
		}
	}

	/**
	 * Fits the window that holds the component to its content.
	 */
	public static void pack(Component component)
	{
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window != null)
		{
			window.pack();
		}
	}

	/**
	 * Selects the panel (ActivePanelController) that holds the component.
	 */
	public static void activePanelController(Component component)
	{
		Component panel = component;
		while (panel != null && !(panel instanceof ActivePanelController))
		{
			panel = panel.getParent();
		}
		if (panel != null)
		{
			((ActivePanelController) panel).setSelected(true);
		}
	}

	public static void activePanelController(ComponentEvent event)
	{
		activePanelController(event.getComponent());
	}

	/**
	 * Makes the panel that holds the component the active one, without selecting it, so the
	 * editor's action context stays as it is.
	 */
	public static void activePanelControllerWithoutUpdateEditor(Component component)
	{
		Component panel = component;
		while (panel != null && !(panel instanceof ActivePanelController))
		{
			panel = panel.getParent();
		}
		WindowManager windowManager = Application.getInstance().getWindowManager();
		if (panel != null && windowManager.getActivePanel() != panel)
		{
			if (windowManager.getActivePanel() != null)
			{
				windowManager.getActivePanel().setSelected(false);
			}
			windowManager.setActivePanel((ActivePanelController) panel);
		}
	}

	/**
	 * Drops the block tree as active tree and clears its selection.
	 */
	public static void deactiveBlockTreePanel()
	{
		WindowManager windowManager = Application.getInstance().getWindowManager();
		JTree tree = windowManager.getActiveTree();
		if (tree instanceof TreeImageBlockTool.TooltipEnabledTree)
		{
			tree.clearSelection();
			windowManager.setActiveTree(null);
		}
	}

	/**
	 * The MDI manager of the "Diagrams" or the "Project" tab that shows the view, or null.
	 */
	public static MDIManager getMDIManager(DrawingView view)
	{
		String[] tabNames = { "Diagrams", "Project" };
		for (int i = 0; i < tabNames.length; i++)
		{
			MDIManager mdiManager = Application.getInstance().getMDIManager(tabNames[i]);
			if (mdiManager != null && mdiManager.getViews().contains(view))
			{
				return mdiManager;
			}
		}
		return null;
	}

	/**
	 * Ends a simulation or online test running in the view by switching its editor to the
	 * selection tool.
	 */
	public static void deactivateOnlineTestAndSimulation(View view)
	{
		if (view != null && view.getEditor() instanceof LogoComfort
				&& ((LogoComfort) view.getEditor()).tool() instanceof RunningTool)
		{
			LogoToggleAction selectionToolAction = (LogoToggleAction) ((LogoComfort) view.getEditor())
					.getActionManager().getActionFactory().getAction("SelectionToolAction");
			selectionToolAction.setSelected(true);
			selectionToolAction.doIt();
		}
	}

	/**
	 * Ends a simulation or online test in the active view.
	 */
	public static void deactivateOnlineTestAndSimulation()
	{
		MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
		if (mdiManager != null)
		{
			deactivateOnlineTestAndSimulation(mdiManager.getActiveTopLevelView());
		}
	}

	/**
	 * Ends simulations and online tests in all views of the "Diagrams" and the "Project" tab.
	 */
	public static void deactivateAllOnlineTestAndSimulation()
	{
		String[] tabNames = { "Diagrams", "Project" };
		for (int i = 0; i < tabNames.length; i++)
		{
			MDIManager mdiManager = Application.getInstance().getMDIManager(tabNames[i]);
			if (mdiManager != null)
			{
				Iterator views = mdiManager.getViews().iterator();
				while (views.hasNext())
				{
					deactivateOnlineTestAndSimulation((View) views.next());
				}
			}
		}
	}

	/**
	 * Moves the figure by one grid step right and down until no other figure lies at the same
	 * place, or until it comes back to a place listed in trackPoint.
	 */
	public static void detectMoveAround(LogoDrawingView view, Figure figure, ArrayList<Point> trackPoint)
	{
		LogoDrawing drawing = view.drawing();
		Dimension step = new Dimension(view.getConstrainer().getStepX(), view.getConstrainer().getStepY());
		while (drawing.checkFigureInSameLocation(figure) != null)
		{
			figure.getConstraint().doMove(step);
			Point location = figure.selectionBox().getLocation();
			if (trackPoint.contains(location))
			{
				break;
			}
			trackPoint.add(location);
		}
	}

	/**
	 * Writes the layout of the view for the layout memory of the hardware, first with all lines,
	 * then with the lines that carry a fixed high or low only. Returns false, and writes nothing,
	 * when even that exceeds the memory.
	 */
	public static boolean layoutByte(LogoDrawingView view, Hardware hardware, ByteArrayOutputStream outputStream)
	{
		StoreToBin storer = ((Logo8) hardware).getToBinStorer();
		int maxSize = hardware.getMaxResource(LogoConstants.RES_LAYOUT_MEMORY);
		storer.compile(view, hardware, outputStream, true);
		if (outputStream.size() <= maxSize)
		{
			return true;
		}
		outputStream.reset();
		storer.compile(view, hardware, outputStream, false);
		if (outputStream.size() <= maxSize)
		{
			return true;
		}
		outputStream.reset();
		return false;
	}

	/**
	 * Reads the value as a two's complement number of length bits (8, 16 or 32); a length of 0,
	 * as for a bit, leaves it as it is. 0xFF with 8 gives -1.
	 */
	public static int toSignedValue(long unsignedValue, int length)
	{
		if (length <= 0 || length >= 64)
		{
			return (int) unsignedValue;
		}
		long signBit = 1L << (length - 1);
		return (int) ((unsignedValue & (signBit - 1)) - (unsignedValue & signBit));
	}

	/**
	 * Four bytes of value, lowest byte first.
	 */
	public static byte[] int2LittleEndianBytes(int value)
	{
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * The bytes of a decimal number written as text, e.g. the bytes of "1024" give 1024.
	 */
	public static int stringBytes2Int(byte[] bytes)
	{
		return Integer.parseInt(new String(bytes).trim());
	}

	/**
	 * Reads the hex digits, two a byte, in either case, as bytesToHexString writes them.
	 */
	public static byte[] hexStringToBytes(String hexString)
	{
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The TimeBase key of the time unit, as the top two bits of its device time give it: 10 ms,
	 * second, minute or hour. A reference gives the base of the unit it refers to.
	 */
	public static int getTimeBase(TimeUnit timeUnit)
	{
		if (timeUnit instanceof Reference)
		{
			return getTimeBase(((Reference) timeUnit).getTimeUnit());
		}
		if (timeUnit instanceof Hours)
		{
			return TimeBase.TIME_BASE_H;
		}
		if (timeUnit instanceof Minutes)
		{
			return TimeBase.TIME_BASE_M;
		}
		if (timeUnit instanceof TenMilliSeconds)
		{
			return TimeBase.TIME_BASE_10MS;
		}
		return TimeBase.TIME_BASE_S;
	}

	/**
	 * The time of the unit in the unit of the given TimeBase key (10 ms to hour); the unit itself
	 * when it already has that base or the key names none of these.
	 */
	public static TimeUnit setTimeBase(TimeUnit timeUnit, int timeBase)
	{
		String[] unitKeys = { TenMilliSeconds.UNIT_KEY, "dialog.timeParameter.seconds",
				"dialog.timeParameter.minutes", "dialog.timeParameter.hours" };
		if (getTimeBase(timeUnit) == timeBase || timeBase < 0 || timeBase >= unitKeys.length)
		{
			return timeUnit;
		}
		TimeUnit converted = TimeUnit.getNewTimeObject(unitKeys[timeBase]);
		converted.setMilliseconds(timeUnit.getMilliseconds());
		return converted;
	}

	/**
	 * True for a diagram file in function block diagram form (extension lsc, any case).
	 */
	public static boolean isFBDDiagram(File file)
	{
		return file != null && file.getName().toLowerCase().endsWith("." + Global.LSC_EXTENSION);
	}

	/**
	 * Drops a final ".lsc" (any case) only, so "a.b.lsc" gives "a.b"; other names stay.
	 */
	public static String stripLSCFileExtension(String fileName)
	{
		if (fileName.toLowerCase().endsWith("." + Global.LSC_EXTENSION))
		{
			return fileName.substring(0, fileName.length() - Global.LSC_EXTENSION.length() - 1);
		}
		return fileName;
	}

	/**
	 * The last part of the path, so that a name given by the user can't point into another
	 * directory.
	 */
	public static String getName(String fileName)
	{
		return new File(fileName).getName();
	}

	/**
	 * The name of the file without its extension.
	 */
	public static String getFileName(File file)
	{
		return stripFileExtension(file.getName());
	}

	/**
	 * A path is legal when it is not empty, the file system accepts it and no part of it is "..".
	 */
	public static boolean isLegalPath(String path)
	{
		if (isEmptyString(path))
		{
			return false;
		}
		try
		{
			for (Path part : Paths.get(path))
			{
				if ("..".equals(part.toString()))
				{
					return false;
				}
			}
			return true;
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * True when the file holds at least one X.509 certificate (PEM or DER).
	 */
	public static boolean isValidCertificateFile(String filePath)
	{
		try (FileInputStream in = new FileInputStream(filePath))
		{
			return !CertificateFactory.getInstance("X.509").generateCertificates(in).isEmpty();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * True when the file holds a private key or key pair in PEM form, encrypted or not.
	 */
	public static boolean isValidKeyFile(String filePath)
	{
		try (PEMParser parser = new PEMParser(new FileReader(filePath)))
		{
			Object key = parser.readObject();
			return key instanceof PEMKeyPair
					|| key instanceof PEMEncryptedKeyPair
					|| key instanceof PrivateKeyInfo
					|| key instanceof PKCS8EncryptedPrivateKeyInfo;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The text on the system clipboard, or "" when it holds none.
	 */
	public static String getSysClipboardText()
	{
		try
		{
			Object text = Toolkit.getDefaultToolkit().getSystemClipboard()
					.getData(DataFlavor.stringFlavor);
			return text == null ? "" : (String) text;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Repaints the block tree of the active diagram, so that its selection takes the colours that
	 * go with the panel now active.
	 */
	public static void activeBlockTreePanel()
	{
		MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
		View view = mdiManager == null ? null : mdiManager.getActiveTopLevelView();
		if (view != null && view.getEditor() instanceof LogoComfort)
		{
			((LogoComfort) view.getEditor()).getTreeImageBlockTool().getBlockTree().repaint();
		}
	}
}
