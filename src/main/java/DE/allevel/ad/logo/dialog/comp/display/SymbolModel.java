package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

/**
 * This class is model and controller of the symbol character
 * display part of the InputPopup.
 */
public class SymbolModel extends RectangleElementsDisplayModel
{
   static final int Dimension_Height = 8;
   
   public SymbolModel(Dimension dimension, int charSet)
   {
      // The height is always Dimension_Height rows; only the width of the given dimension is used.
      super(new Dimension(dimension.width, Dimension_Height), charSet);
      loadCharacters(charSet);
   }
   
   /**
    * Fill the cell array with contents coming from the FontTable.
    *<br>
    */
   protected void loadCharacters(int charSet)
   {
      clearAll();
      int elementWidth = 1;
      int lineNumber = 0;
      int columnNumber = 0;
      // Bytes 33..126 are taken as single-width ASCII ('!' to '~'). What happens above 126 depends
      // on the character set.
      for (int curByte=33; curByte<=255; curByte++)
      {
         String object = "";
         
         if(curByte<=126)
         {
            elementWidth = 1;
            object = Character.toString((char) curByte);
         }
         else if((isBiWidthCharacterset()))
         {
            // Bi-width character sets stop after ASCII.
            break;
         }
         else if(charSet == 16)
         {
            String[][] charMap = null;
            // for old hardware use old unicode 16
            LogoDrawingView view = 
                (LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
            // This assumes the active top-level view is a LogoDrawingView; any other view makes
            // the cast fail.
            Hardware hw = view.drawing().getWiringDiagram().getHardware();
            if (hw instanceof Logo8Update4)
            {
               charMap = MessageGlobalInfo.getNewISO885916UnicodeMap();
            }
            else
            {
               charMap = MessageGlobalInfo.getOldISO885916UnicodeMap();
            }
            // For set 16, every map entry is placed in turn and the byte loop then ends. Column 1
            // of each entry is the text shown.
            for(int i = 0; i < charMap.length; i++)
            {
               setElementAt(new DefaultDisplayElement(charMap[i][1], 1, 1), new Point(columnNumber, lineNumber));
               // Wrap when another element would run past the width. With width 16, column 14
               // advances to 15, and at 15 the next element wraps, so columns 0..15 are filled.
               if(columnNumber + 2 * elementWidth > getDisplayDimension().width)
               {
                  columnNumber = 0;
                  lineNumber++;
               }
               else
               {
                  columnNumber += elementWidth;
               }
            }
            
            break;
         }
         else
         {
            if(curByte<160)
            {
               // The loop increment follows continue, so the next byte read is 161. Bytes 127..160
               // are never loaded.
               curByte =160;
               continue;
            }
            object = Character.toString(MessageGlobalInfo.getUnicodeChar(charSet, new byte[]{(byte)curByte}));
         }
         setElementAt(new DefaultDisplayElement(object, elementWidth, 1), new Point (columnNumber, lineNumber));
         if(columnNumber + 2 * elementWidth > getDisplayDimension().width)
         {
            columnNumber = 0;
            lineNumber++;
         }
         else
         {
            columnNumber += elementWidth;
         }
      }
   }
   
   /**
    * Cell is not editable for FontTable
    * @param cellCoordinates
    * @return false
    */
   public boolean isCellEditable(Point cellCoordinates)
   {
      return false;
   }
   
   /**
    * No cells can be deleted in FontTable
    * @param list
    * @return true
    */
   public boolean deleteCells(List list)
   {
      // Returns true without removing any cell.
      return true;
   }

   /** It is operation of ElementsDisplayModel class
    * No cells can be deleted in FontTable
    * @param point
    * @return true
    */
   public boolean deleteElement(java.awt.Point point)
   {
      return true;
   }

   /**
    * Copy-Paste is not allowed for FontTable.
    *<br>
    */
   public boolean isCopyPasteSupported()
   {
      return false;
   }
   
   /**
    * Deletes all cells.
    *<br>
    */
   public void clearAll() 
   {
      // Nulls every cell of the full display dimension before the table is filled.
      for (int i=0; i<fDisplayDimension.width; i++) 
      {
         for (int j=0; j<fDisplayDimension.height; j++) 
         {
            fDisplayElements[i][j] = null;
         }
      }
	}
}
