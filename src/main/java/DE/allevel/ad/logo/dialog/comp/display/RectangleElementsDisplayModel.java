/*
 * Keeps a column-major grid of display elements and edits it in one of two modes. In insert mode,
 * setting, deleting, moving, replacing and pasting are handed to the insert handler. In overwrite
 * mode, the code first checks that the target area lies on the display and splits no existing
 * element, then writes directly into the grid. Most public edits fire a model-changed event after
 * succeeding, while putElementAt and overwriteElements only write. A nested helper turns clipboard
 * content, either copied cells or plain text, into parallel lists of positions and elements. Paste
 * then checks those lists against the display size and places them.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * 具有矩形支持的显示模型模型。
 */
public class RectangleElementsDisplayModel extends AbstractCharsetDisplayModel {

	// 处理显示元素的插入。
	protected DisplayElementInsertHandler fInsertHandler;
	// 处理显示元素的复制粘贴。
	protected CopyPasteHandler fCopyPasteHandler;
	// 标志插入模式。true:插入；false:覆写
	protected boolean insertMode = false;

	/**
	 * 初始化RectangleElementsDisplayModel的新实例。
	 * @param display Display Dimension
	 */
	public RectangleElementsDisplayModel(final Dimension display) {
		super(display);
		// Both handlers keep a reference back to this model, so they see later changes to the grid
		// and to the insert mode.
		fInsertHandler = new DisplayElementInsertHandler(this);
		fCopyPasteHandler = new CopyPasteHandler(this);
	}

	/**
	 * 初始化RectangleElementsDisplayModel的新实例。
	 * @param display Display Dimension
	 * @param charSet Charset
	 */
	public RectangleElementsDisplayModel(final Dimension display, final int charSet) {
		this(display);
		// The charset is set after the handlers exist, and it decides the width of pasted
		// characters.
		setCharSet(charSet);
	}

	/**
	 * 返回显示元素数组
	 * @return 显示元素数组
	 */
	public DisplayElement[][] getDisplayElements() {
		return fDisplayElements;
	}

	/**
	 * 设置指定位置处的显示元素
	 * @param element 要添加的显示元素
	 * @param position 要设置的显示元素的位置
	 * @return 当元素设置成功时，返回true；否则返回false
	 */
	public boolean setElementAt(final DisplayElement element, final Point position) {
		// In insert mode canPut is checked before the handler shifts anything. In overwrite mode
		// overwriteElementAt does its own area check. No event fires when either path fails.
		if ( insertMode ) {
			if ( !canPut(element, position) ) {
				return false;
			}
			if ( !fInsertHandler.insertElement(position, element) ) {
				return false;
			}
		} else {
			if ( !overwriteElementAt(element, position) ) {
				return false;
			}
		}
		fireModelChangedEvent();
		return true;
	}

	/**
	 * 删除指定位置处的显示元素
	 * @param location 要删除显示元素的位置
	 * @return 删除成功时,返回true；否则返回false
	 */
	public boolean deleteElement(final Point location) {
		if ( insertMode ) {
			if ( !fInsertHandler.deleteElement(location) ) {
				return false;
			}
		} else {
			// Clears every cell covered by the element's bounds, so deleting a 2-wide element at
			// (3,1) clears (3,1) and (4,1).
			Rectangle deletedElementBounds = getElementBounds(location);
			int width = deletedElementBounds.width;
			int height = deletedElementBounds.height;
			int px = deletedElementBounds.getLocation().x;
			int py = deletedElementBounds.getLocation().y;
			for ( int y = 0; y < height; y++ ) {
				for ( int x = 0; x < width; x++ ) {
					fDisplayElements[px + x][py + y] = null;
				}
			}
		}
		fireModelChangedEvent();
		return true;
	}

	/**
	 * 在指定位置处移动指定显示元素
	 * @param cells 被移动显示元素的位置List
	 * @param destination 移动显示元素的目标位置
	 * @return 移动成功，返回true；否则返回false
	 */
	public boolean moveCells(final List cells, final Point destination) {

		if ( insertMode ) {
			// Insert mode returns the handler's result directly, with no event fired here.
			return fInsertHandler.moveElements(destination, cells);
		}

		// Elements are read before deleteCells clears them, because they are needed to write at
		// the destination or to restore the source.
		List elements = getCellsElements(cells);
		Rectangle former = getSelectedRectangle(cells);
		Rectangle current = new Rectangle(destination.x, destination.y, former.width, former.height);
		// The source is cleared first so its own cells do not count as obstacles, for example when
		// moving a block right by one column onto itself.
		deleteCells(cells);

		if ( !checkOverwriteArea(current) ) {
			// If the destination is rejected, each element is written back to its original cell,
			// pairing the lists by position.
			Iterator cellsIterator = cells.iterator();
			for ( Iterator elementsIterator = elements.iterator(); cellsIterator.hasNext(); ) {
				overwriteElementAt((DisplayElement) elementsIterator.next(), (Point) cellsIterator.next());
			}
			return false;
		} else {
			// deleteCells already fired an event, and this write fires none of its own.
			overwriteElements(destination, cells, elements);
			return true;
		}
	}

	/**
	 * 将给定的显示元素写入目标位置。
	 * @param destination 目标位置
	 * @param cells 要添加显示元素的位置List
	 * @param elements 要添加的显示元素List
	 * @return 写入成功时，返回true；否则返回false
	 */
	protected boolean overwriteElements(final Point destination, final List cells, final List elements) {
		DisplayElementInsertHandler.AreaInfo areaInfo = new DisplayElementInsertHandler.AreaInfo(cells, elements);
		// Every cell is shifted by the same vector. With upper-left corner (2,1) and destination
		// (5,3) the shift is (3,2), so the cell (4,1) lands at (7,3).
		Dimension translationVector =
			new Dimension(destination.x - areaInfo.upperLeftCorner.x, destination.y - areaInfo.upperLeftCorner.y);
		for ( Iterator elementsIterator = elements.iterator(), cellsIterator = cells.iterator(); cellsIterator
			.hasNext()
			&& elementsIterator.hasNext(); ) {
			Point cell = (Point) cellsIterator.next();
			DisplayElement element = (DisplayElement) elementsIterator.next();
			Point destinationPoint = new Point(cell);
			destinationPoint.translate(translationVector.width, translationVector.height);
			// putElementAt fires no event; callers fire one once the whole block is written.
			putElementAt(element, destinationPoint);
		}
		return true;
	}

	/**
	 * 用给定的显示元素替换指定位置处的功能块
	 * @param focus 记录替换显示元素的位置
	 * @param destination 替换显示元素的位置
	 * @param newElement 要添加的功能块
	 * @return 替换成功时，返回true；否则返回false
	 */
	public boolean replaceBarElement(final Point focus, final Point destination, final DisplayElement newElement) {
		if ( insertMode ) {
			if ( !fInsertHandler.replaceBarElement(focus, destination, newElement) ) {
				return false;
			}
		} else {
			// The old element is remembered and cleared so that its cells do not block the check
			// at the destination. It is put back if the check fails.
			DisplayElement preDisp = getElementAt(focus);
			putElementAt(null, focus);
			Rectangle current = new Rectangle(destination.x, destination.y, newElement.getWidth(), newElement.getHeight());
			if ( !checkOverwriteArea(current) ) {
				putElementAt(preDisp, focus);
				return false;
			} else {
				// In overwrite mode this goes through overwriteElementAt, which checks the area
				// again and fires its own event.
				setElementAt(newElement, destination);
			}
		}
		fireModelChangedEvent();

		return true;
	}

	/**
	 * 删除指定的单元格。
	 * @param cells 要删除的位置的列表
	 * @return 当删除成功时返回true；否则返回false
	 */
	public boolean deleteCells(final List cells) {
		// The rectangle is taken before any deletion because the handler call may change the grid.
		Rectangle selectRectangle = getSelectedRectangle(cells);
		Point destination = selectRectangle.getLocation();

		if ( insertMode ) {
			if ( !fInsertHandler.deleteElements(cells) ) {
				return false;
			}
		} else {
			// Every cell of the bounding rectangle is cleared, including cells inside it that were
			// not in the list.
			for ( int y = 0; y < selectRectangle.height; y++ ) {
				for ( int x = 0; x < selectRectangle.width; x++ ) {
					fDisplayElements[destination.x + x][destination.y + y] = null;
				}
			}
		}

		fireModelChangedEvent();
		return true;
	}

	/**
	 * 检查显示模型是否支持复制粘贴。
	 * @return 当支持复制粘贴是，返回true；否则返回false
	 */
	public boolean isCopyPasteSupported() {
		return true;
	}

	/**
	 * 通过显示范围和选定的显示元素检查粘贴区域是否适用。
	 * @param area 粘贴范围
	 * @return 可用时，返回true；否则返回false
	 */
	private boolean checkBounds(final Rectangle area) {
		// First rule: the area must lie fully on the display.
		if ( !new Rectangle(fDisplayDimension).contains(area) ) {
			return false;
		}
		Point location = area.getLocation();
		// Second rule: any occupied cell in the area must belong to an element whose bounds lie
		// wholly inside the area, so an overwrite never cuts a wide element in half.
		for ( int y = area.height - 1; y >= 0; y-- ) {
			for ( int x = area.width - 1; x >= 0; x-- ) {
				Point target = new Point(location.x + x, location.y + y);
				if ( null != getElementAt(target) && !area.contains(getElementBounds(target)) ) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 通过显示范围和选定的显示元素检查粘贴区域是否适用。
	 * @param destination 目标区域
	 * @param areaInfo Info of the area
	 * @return 可用时，返回true；否则返回false
	 */
	private boolean checkBounds(final Point destination, final DisplayElementInsertHandler.AreaInfo areaInfo) {
		Point upperLeftCorner = areaInfo.upperLeftCorner;
		Rectangle screen = new Rectangle(fDisplayDimension);
		for ( int y = 0; y < areaInfo.height; y++ ) {
			// Each pasted line is checked with its own length. A zero-length line gives an empty
			// rectangle, which skips the screen test.
			Rectangle lineRectangle = new Rectangle(destination.x, destination.y + y, areaInfo.lengths[y], 1);
			if ( !lineRectangle.isEmpty() && !screen.contains(lineRectangle) ) {
				return false;
			}
			// The offset maps destination coordinates back to the source area's coordinates so the
			// bounds of existing elements can be compared with areaInfo.
			int dx = upperLeftCorner.x - destination.x;
			int dy = upperLeftCorner.y - destination.y;
			for ( int x = destination.x; x < destination.x + areaInfo.lengths[y]; x++ ) {
				Point target = new Point(x, destination.y + y);
				Rectangle bound = getElementBounds(target);
				bound.translate(dx, dy);
				// An occupied target cell is accepted only when its element, mapped into source
				// coordinates, lies inside the pasted area.
				if ( null != getElementAt(target) && !areaInfo.contains(bound) ) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 通过显示范围和选定的显示元素检查覆盖区域是否适用。
	 * @param destination 目标区域
	 * @param areaInfo Info of the area
	 * @return 可用时，返回true；否则返回false
	 */
	protected boolean checkOverwriteArea(final Point destination, final DisplayElementInsertHandler.AreaInfo areaInfo) {
		// moveCells, replaceBarElement, overwriteElementAt and paste reach the bounds checks
		// through these two protected methods.
		return checkBounds(destination, areaInfo);
	}

	/**
	 * 通过显示范围和选定的显示元素检查覆盖区域是否适用。
	 * @param area 目标区域
	 * @return 可用时，返回true；否则返回false
	 */
	protected boolean checkOverwriteArea(final Rectangle area) {
		return checkBounds(area);
	}

	/**
	 * 检查字符集是否为双位宽度。
	 * @return 为双位宽度字符集，返回true；否则返回false
	 * @see DE.allevel.ad.logo.dialog.comp.display.AbstractCharsetDisplayModel#isBiWidthCharacterset()
	 */
	public boolean isBiWidthCharacterset() {
		// Whether the charset is double-width decides if non-ASCII and special characters take two
		// columns when pasted.
		return MessageGlobalInfo.isBiWidthCharSet(getCharSet());
	}

	/**
	 * 返回CharacterSet
	 * @return CharacterSet
	 * @see DE.allevel.ad.logo.dialog.comp.display.AbstractCharsetDisplayModel#getCharSet()
	 */
	public int getCharSet() {
		return fCharSet;
	}

	/**
	 * 把剪切板的内容粘贴到指定的位置。
	 * 
	 * @param clipboardContents 剪切板
	 * @param destination 粘贴的目标位置
	 * @return 粘贴成功，返回true；否则返回false
	 */
	public boolean paste(final Transferable clipboardContents, final Point destination) {
		// prepare paste
		if ( fCopyPasteHandler.pastePrepare(clipboardContents, destination) ) {
			// The area is built from the helper's parallel lists, which pastePrepare has just
			// refilled.
			DisplayElementInsertHandler.AreaInfo areaInfo =
				new DisplayElementInsertHandler.AreaInfo(fCopyPasteHandler.getCells(), fCopyPasteHandler.getElements());
			// Too many lines shows a warning and returns true, so nothing is written but the paste
			// counts as handled, not failed.
			if ( areaInfo.height > fDisplayDimension.height ) {
				Object[] additionalInformation = new Object[] { new Double(fDisplayDimension.height), };
				new LogoError(
					null,
					"dialog.parameter.message.moreThanFourLinesNotAllowed",
					"The number of pasted lines is up to " + fDisplayDimension.height,
					additionalInformation,
					JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
				return true;
			}
			// Any line longer than the display width gives the same warning-and-true result, for
			// example a 21-column line on a 20-column display.
			for ( int i = 0; i < areaInfo.height; i++ ) {
				if ( areaInfo.lengths[i] > fDisplayDimension.width ) {
					new LogoError(
						null,
						"dialog.parameter.message.tooCharacterInOneLines",
						"Too many characters in one line.",
						JOptionPane.WARNING_MESSAGE,
						LogoError.OK).display();
					return true;
				}
			}
			if ( insertMode ) {
				if ( !fInsertHandler.insertElements(
					destination,
					fCopyPasteHandler.getCells(),
					fCopyPasteHandler.getElements()) ) {
					return false;
				}
			} else {
				// Overwrite pastes check every line against the screen and against existing
				// elements before anything is written.
				if ( !checkOverwriteArea(destination, areaInfo) ) {
					return false;
				}
				overwriteElements(destination, fCopyPasteHandler.getCells(), fCopyPasteHandler.getElements());
			}
			fireModelChangedEvent();
			return true;
		}
		// False here means the clipboard held neither supported flavor or reading it failed.
		return false;
	}

	/**
	 * 在给定的位置设置新的显示元素
	 * @param element 要设置的显示元素
	 * @param position 要设置的显示元素位置
	 * @return 写入成功时，返回true；否则返回false
	 */
	protected boolean overwriteElementAt(final DisplayElement element, final Point position) {
		// A null element is treated as a single cell, so clearing checks a 1 by 1 area.
		int height = element == null ? 1 : element.getHeight();
		int width = element == null ? 1 : element.getWidth();
		// check given focus point here
		if ( !checkOverwriteArea(new Rectangle(position.x, position.y, width, height)) ) {
			return false;
		}
		return putElementAt(element, position);
	}

	/**
	 * 在给定的位置设置新的显示元素。
	 * 与setElementAt不同，此方法不触发模型变更事件。
	 * @param element 要设置的显示元素
	 * @param position 要设置的显示元素位置
	 * @return 写入成功时，返回true；否则返回false
	 */
	protected boolean putElementAt(final DisplayElement element, final Point position) {
		// canPut is checked before any cell is cleared, so a refused put leaves the grid
		// untouched.
		if ( !canPut(element, position) ) {
			return false;
		}
		int height = element == null ? 1 : element.getHeight();
		int width = element == null ? 1 : element.getWidth();
		// The whole width by height block is cleared, but only its top-left cell receives the
		// element. The other cells of a wide element stay null.
		for ( int x = position.x; x < position.x + width; x++ ) {
			for ( int y = position.y; y < position.y + height; y++ ) {
				fDisplayElements[x][y] = null;
			}
		}
		// A NullDisplayElement clears the block without being stored.
		if ( !(element instanceof NullDisplayElement) ) {
			fDisplayElements[position.x][position.y] = element;
		}
		return true;
	}

	/**
	 * 设置插入模式。
	 * @param isInsertMode true:插入；false:覆写
	 */
	public void setInsertMode(final boolean isInsertMode) {
		// Only later calls are affected; elements already placed are not rearranged.
		insertMode = isInsertMode;
	}

	/**
	 * 检查指定的单元格是否为空。
	 * @param cell 要检查的单元格
	 * @return true:为空；false:不为空
	 */
	public boolean isEmptyCell(final Point cell) {
		DisplayElement displayElement = getElementAt(cell);
		if ( displayElement == null ) {
			return true;
		}
		if ( displayElement instanceof DefaultDisplayElement ) {
			// A default element whose user object is blank after trimming also counts as empty.
			return ((DefaultDisplayElement) displayElement).getUserObject().toString().trim().equals("");
		}
		return false;
	}

	/**
	 * 检查字符集中是否支持给定的字符
	 * @param c 字符
	 * @return 支持时，返回true；否则返回false
	 */
	public boolean isCharacterSupported(final char c) {
		int charSet = getCharSet();
		// A character is supported only when the charset yields a non-null encoding for it.
		return (null != MessageGlobalInfo.getCharsetEncoding(charSet, c));
	}

	/**
	 * 帮助处理此显示模型中显示元素的复制粘贴。
	 */
	private static class CopyPasteHandler {

		// The display model.
		protected RectangleElementsDisplayModel fDisplayModel;

		/**
		 * Cells。
		 */
		private List fCells = new Vector();

		/**
		 * Elements。
		 */
		private List fElements = new Vector();

		/**
		 * 初始化CopyPasteHandler的新实例。
		 * @param model the display model
		 */
		public CopyPasteHandler(final RectangleElementsDisplayModel model) {
			// The handler reads the charset and insert rules from this model at each use, not once
			// at creation.
			fDisplayModel = model;
		}

		/**
		 * 返回cells
		 */
		public List getCells() {
			// The list returned here is live and is replaced or cleared by the next pastePrepare,
			// so callers must use it before pasting again.
			return fCells;
		}

		/**
		 * 返回elements
		 */
		public List getElements() {
			return fElements;
		}

		/*
		 * 粘贴数据时得到的是基于String的字符，或者一些其他DisplayElement对象。
		 */
		public boolean pastePrepare(final Transferable clipboardContents, final Point destination) {
			// Copied cells are preferred over plain text when the clipboard offers both.
			try {
				// 复制的不同类型数据处理
				final DataFlavor flavor =
					new DataFlavor("application/x-java-logo-display-cells;class=java.util.List");
				// paste DisplayElements
				if ( clipboardContents.isDataFlavorSupported(flavor) ) {
					// The transfer data is expected to be a Hashtable holding a "cells" list and
					// an "elements" list of the same length.
					Hashtable content = (Hashtable) clipboardContents.getTransferData(flavor);
					// 深拷贝以避免共享复制List
					fCells = deepCopyPointList((List) content.get("cells"));
					fElements = deepCopyDisplayElementList((List) content.get("elements"));
					// 按显示模型调整元素
					adjustElements();
					return true;
				}
				// paste string
				if ( clipboardContents.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
					String stringContents =
						(String) clipboardContents.getTransferData(DataFlavor.stringFlavor);
					transferStringToDisplayElements(stringContents);
					return true;
				}
			} catch (ClassNotFoundException e1) {
				// Read failures are printed and fall through to return false.
				e1.printStackTrace();
			} catch (UnsupportedFlavorException uf) {
				uf.printStackTrace();
			} catch (IOException ioE) {
				ioE.printStackTrace();
			}
			return false;
		}

		/**
		 * 将指定的字符串转换为DisplayElements。
		 * @param contents 字符串
		 */
		private void transferStringToDisplayElements(final String contents) {
			// Both lists are emptied so old entries from a previous paste cannot mix with the new
			// text.
			fCells.clear();
			fElements.clear();
			// 处理字符串，去除制表符和回车符
			String stringContents = stringHandler(contents);
			// 根据换行符换行
			String[] line = stringContents.split("\n");
			// The line index becomes the y coordinate, and x is counted in display columns, not
			// characters.
			for ( int y = 0; y < line.length; y++ ) {
				// 插入位置，x坐标
				int insertIndex = 0;
				for ( int x = 0; x < line[y].length(); x++ ) {
					// 粘贴进去的显示元素的位置
					Point insertPoint = new Point(insertIndex, y);
					char ch = line[y].charAt(x);
					DisplayElement disp;
					int code = MessageUtils.getSpecialCharacterCode(ch);
					// A special character code takes 2 columns on a double-width charset and 1
					// otherwise, drawn or plain as MessageUtils decides.
					if ( code != -1 ) {
						if ( isBiWidthCharacterset() ) {
							if ( MessageUtils.isSpecialDrawable(code) ) {
								disp =
									new SpecialDrawableDisplayElement(Character.toString(ch), code, 2, 1);
							} else {
								disp =
									new SpecialCharacterDisplayElement(Character.toString(ch), code, 2, 1);
							}
							// The next character's column is advanced by the element's width, so
							// the positions stay contiguous.
							insertIndex += 2;
						} else {
							if ( MessageUtils.isSpecialDrawable(code) ) {
								disp =
									new SpecialDrawableDisplayElement(Character.toString(ch), code, 1, 1);
							} else {
								disp =
									new SpecialCharacterDisplayElement(Character.toString(ch), code, 1, 1);
							}
							insertIndex++;
						}
					} else {
						// An unsupported character becomes a 1-wide space, but a character above
						// 255 still advances two columns, leaving the next column empty.
						if ( !isCharacterSupported(ch) ) {
							disp = new DefaultDisplayElement(" ", 1, 1);
							if ( ch > 255 ) {
								insertIndex += 2;
							} else {
								insertIndex++;
							}
						} else {
							// On a double-width charset a character above 127 takes two columns.
							// With "aé" the 'a' sits at x 0 and the 'é' at x 1, and the next free
							// column is 3.
							if ( isBiWidthCharacterset() && ch > 127 ) {
								disp = new DefaultDisplayElement(Character.valueOf(ch), 2, 1);
								insertIndex += 2;
							} else {
								disp = new DefaultDisplayElement(Character.valueOf(ch), 1, 1);
								insertIndex++;
							}
						}
					}
					fCells.add(new Point(insertPoint.x, insertPoint.y));
					fElements.add(disp);
				}
			}
		}

		/**
		 * 判断CharacterSet是否双倍宽度
		 * @return true:双倍宽度；false;非双倍宽度
		 */
		private boolean isBiWidthCharacterset() {
			return fDisplayModel.isBiWidthCharacterset();
		}

		/**
		 * 深拷贝元素
		 * @param elements 要深拷贝的元素List
		 * @return 深拷贝生成的DisplayElement List
		 */
		private List deepCopyDisplayElementList(final List elements) {
			// Null entries are kept as null so the lists stay paired by position.
			List ret = new ArrayList();
			for ( Iterator elementsIterator = elements.iterator(); elementsIterator.hasNext(); ) {
				DisplayElement element = (DisplayElement) elementsIterator.next();
				if ( element == null ) {
					ret.add(element);
					continue;
				}
				ret.add((DisplayElement) Util.deepCopy(element));
			}
			return ret;
		}

		/**
		 * 深拷贝位置。
		 * @param pointList 要深拷贝的位置列表
		 * @return 深拷贝产生的位置列表
		 */
		private List deepCopyPointList(final List pointList) {
			// New Point objects keep later translate calls from moving the clipboard's points.
			List ret = new ArrayList();
			for ( Iterator pointIterator = pointList.iterator(); pointIterator.hasNext(); ) {
				Point p = (Point) pointIterator.next();
				ret.add(new Point(p));
			}
			return ret;
		}

		/**
		 * 根据显示模型调整显示元素。
		 */
		private void adjustElements() {
			/* Check charset */
			for ( Iterator elementsIterator = fElements.iterator(); elementsIterator.hasNext(); ) {
				DisplayElement element = (DisplayElement) elementsIterator.next();
				// A plain character the current charset cannot encode is turned into a 1-wide
				// space; special character elements are left alone.
				if ( element instanceof DefaultDisplayElement ) {
					// Invalid character is replaced by a space
					if ( !(element instanceof SpecialCharacterDisplayElement) &&
						!(element instanceof SpecialDrawableDisplayElement) &&
						(!isCharacterSupported(element.toString().charAt(0))) ) {
						((DefaultDisplayElement) element).setUserObject(" ");
						((DefaultDisplayElement) element).setWidth(1);
					}
				} else {
					if ( element == null ) {
						element = new DefaultDisplayElement(" ", 1, 1);
					}
				}
			}

			// Reset index
			Iterator cellsIterator = fCells.iterator();
			Iterator elementsIterator = fElements.iterator();
			// The adjustment collects the width changes made so far on the current line and shifts
			// every later cell on that line.
			int lenthAdjust = 0;
			int lineIndex = 0;
			while ( cellsIterator.hasNext() && elementsIterator.hasNext() ) {
				Point cell = (Point) cellsIterator.next();
				DisplayElement element = (DisplayElement) elementsIterator.next();
				// The adjustment resets whenever the row changes, because widths on one line do
				// not move cells on another.
				if ( lineIndex != cell.y ) {
					lenthAdjust = 0;
					lineIndex = cell.y;
				}
				// The shift is applied before this element's own width change, which only affects
				// later cells. On a double-width model, a 1-wide 'é' at x 0 followed by 'b' at x 1
				// becomes 2 wide, and 'b' moves to x 2.
				cell.translate(lenthAdjust, 0);
				if ( element instanceof SpecialCharacterDisplayElement ) {
					if ( fDisplayModel.isBiWidthCharacterset() && element.getWidth() != 2 ) {
						((SpecialCharacterDisplayElement) element).setWidth(2);
						lenthAdjust++;
					}
					if ( !fDisplayModel.isBiWidthCharacterset() && element.getWidth() != 1 ) {
						((SpecialCharacterDisplayElement) element).setWidth(1);
						lenthAdjust--;
					}
					continue;
				}
				if ( element instanceof DefaultDisplayElement ) {
					if ( fDisplayModel.isBiWidthCharacterset() &&
						element.toString().charAt(0) > 127 &&
						element.getWidth() != 2 ) {
						((DefaultDisplayElement) element).setWidth(2);
						lenthAdjust++;
					}
					if ( !fDisplayModel.isBiWidthCharacterset() &&
						element.toString().charAt(0) > 127 &&
						element.getWidth() != 1 ) {
						((DefaultDisplayElement) element).setWidth(1);
						lenthAdjust--;
					}
				}
			}
		}

		/**
		 * 替换字符串中不合理的字符串
		 * 
		 * @param insertedString 要替换的字符串
		 * @return 要替换完成的字符串
		 */
		private String stringHandler(final String insertedString) {
			// Tabs become single spaces and carriage returns are dropped, so Windows line ends
			// split like Unix ones.
			String ret = "";
			ret = insertedString.replace("\t", " ");
			ret = ret.replace("\r", "");
			// Leading and trailing newlines are removed so the text does not start with an empty
			// row at y 0. For example "\nab\n" becomes "ab".
			while ( ret.startsWith("\n") ) {
				ret = ret.substring(1);
			}
			while ( ret.endsWith("\n") ) {
				ret = ret.substring(0, ret.length() - 1);
			}
			return ret;
		}

		/**
		 * 返回字符集是否支持给定的字符
		 * @param c 要检查的字符
		 */
		private boolean isCharacterSupported(final char c) {
			return fDisplayModel.isCharacterSupported(c);
		}
	}

	/**
	 * 获取显示模型是否正在使用下一个屏幕
	 * @param col 要检查的列
	 * @return 使用下一个屏幕时，返回true；否则返回false
	 */
	public boolean isNextScreen(final int col) {
		// The right half counts as the next screen. With width 20, column 9 gives false and column
		// 10 gives true.
		if ( col < getDisplayDimension().width / 2 ) {
			return false;
		}
		return true;
	}

	/**
	 * 获取消息参数
	 * @return 消息参数
	 */
	public MessageParameter getMessageParameter() {
		// This model has no message parameter.
		return null;
	}
}
