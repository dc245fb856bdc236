/*
 * Builds a read-only symbol picker: an 8-row grid is filled with the printable ASCII characters 33
 * to 126, followed, for single-width character sets, by the upper half of the selected set.
 * Characters go in row by row and wrap before the right edge. Cells cannot be edited, copy/paste
 * is off, and the delete methods report success without clearing any cell.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

public class SymbolModel extends RectangleElementsDisplayModel
{
	static final int Dimension_Height = 8;
	
	public SymbolModel(Dimension dimension, int charSet)
	{
		// The caller's width is kept but the height is always forced to 8 rows.
		super(new Dimension(dimension.width, Dimension_Height), charSet);
		loadCharacters(charSet);
	}
	
	protected void loadCharacters(int charSet)
	{
		// Empties every cell so that a reload leaves no symbols from an earlier character set.
		clearAll();
		int elementWidth=1;
		int lineNumber = 0;
		int columnNumber = 0;
		for(int curByte=33; curByte<=255; curByte++)
		{
			String text = "";
			//this symbol window dosen't offer widechar symbols
			if(curByte<=0x7E)
			{
				elementWidth = 1;
				text = Character.toString((char)curByte);
			}
			else if(isBiWidthCharacterset())
			{
				// Wide character sets get only the ASCII symbols; filling stops at the first byte
				// above 0x7E.
				return;
			}
			else
			{
				// For set 16, the first byte above 0x7E places every entry from column 1 of the
				// map, each one cell wide, and then ends the fill.
				if(charSet == 16)
				{
					String[][] charMap = MessageGlobalInfo.getISO885916UnicodeMap();
					for(int i=0; i<charMap.length; i++)
					{
						setElementAt(new DefaultDisplayElement(charMap[i][1], 1, 1), new Point(columnNumber, lineNumber));
						// Wrap rule, for example with width 16: at column 14, 14+2=16 is not above
						// 16, so the next symbol goes to column 15; at column 15, 17>16, so the
						// row advances.
						if(columnNumber + 2 * elementWidth > getDisplayDimension().width)
						{
							columnNumber=0;
							lineNumber++;
						}
						else
							columnNumber += elementWidth;
					}
					return;
				}
				if(curByte<0xA0)
				{
					// Bytes 0x7F to 0x9F are skipped; because continue runs the loop increment,
					// the next byte handled is 0xA1.
					curByte = 0xA0;
					continue;
				}
				
				text = Character.toString(MessageGlobalInfo.getUnicodeChar(charSet, new byte[]{(byte)curByte}));
			}
			
			setElementAt(new DefaultDisplayElement(text, elementWidth, 1), new Point(columnNumber, lineNumber));
			if(columnNumber + 2 * elementWidth > getDisplayDimension().width)
			{
				columnNumber=0;
				lineNumber++;
			}
			else
				columnNumber += elementWidth;
		}
	}

	@Override
	public boolean isCellEditable(Point location) {
		return false;
	}

	@Override
	public boolean deleteCells(List cells) {
		return true;
	}

	@Override
	public boolean deleteElement(Point location) {
		return true;
	}

	@Override
	public boolean isCopyPasteSupported() {
		return false;
	}

	public void clearAll()
	{
		for (int i = 0; i < fDisplayDimension.width; i++)
		{
			for (int j = 0; j < fDisplayDimension.height; j++)
			{
				fDisplayElements[i][j] = null;
			}
		}
	}
}
