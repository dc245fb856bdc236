/*
 * Shows every symbol of one character set in a grid so the user can pick one to insert into a
 * message, and hands the pick to a shared CellsTransferable on store. The grid is an anonymous
 * LogoDisplay subclass whose focus only lands on cells that hold an element. Its first mouse
 * listener is replaced by one that moves focus, updates the hex code field and presses OK on a
 * double click. A SymbolModel sized like the target display holds the characters of fCharset, and
 * setCharset swaps in a fresh model and reloads it.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.panel.MessageEditorPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 This panel shows a collection(grid) of symbols which shall be inserted int message text. 
 
 */
public class SymbolInsertPanel extends DataInputPanel
{
	private int fCharset;
	private LogoDisplay fSymbolDisplay;
	/**
	 * Supplies the grid size and cell metrics, and its model is handed to the manual editor in
	 * showManualEditPanel.
	 */
	private LogoDisplay fLogoDisplay; // actual logo display
	private JScrollPane scrollPane;
	/**
	 * Shared output object that storeFieldContents fills with the symbol display, the selected
	 * cells and their elements.
	 */
	private LogoDisplay.CellsTransferable fCellsTransferable;
	private JTextField fCodeTextField;
	private JLabel fCodeLabel;
	private JPanel codePanel;

	public SymbolInsertPanel(LogoDisplay logoDisplay, int charset, LogoDisplay.CellsTransferable cellsTransferable)
	{
		fCharset = charset;
		fLogoDisplay = logoDisplay;
		fCellsTransferable = cellsTransferable;
		initialize();
		loadSymbol(fCharset);
	}

	private void initialize()
	{
		// One full row in pixels is (cell width plus spacing) times the column count; for example,
		// cells of 10, spacing 2 and 16 columns give 192.
		int width = (fLogoDisplay.getDefaultCellDimesion().width + fLogoDisplay.fInterCellSpacing.width) * fLogoDisplay.fDisplayDimension.width;
		int height = (fLogoDisplay.getDefaultCellDimesion().height + fLogoDisplay.fInterCellSpacing.height) * fLogoDisplay.fDisplayDimension.height;

		if (fSymbolDisplay == null)
		{
			fSymbolDisplay = new LogoDisplay()
			{
				public boolean isCellSelected(Point location)
				{
					// Only the focused cell counts as selected, and only when it holds a symbol.
					return getFocusPosition().equals(location) && getModel().getElementAt(location) != null;
				}

				public void moveFocus(int dx, int dy, boolean extendSelection)
				{
					// Steps start from the edges of the focused element's bounds, so a symbol
					// spanning several cells is crossed in one move, and each coordinate is
					// clamped to the grid.
					Rectangle cellBounds = fModel.getElementBounds(fFocusPosition);
					Point oldPosition = new Point(fFocusPosition);
					// the focus stays if the next cell is outside the display
					if (dy == -1)
						fFocusPosition.y = Math.max(cellBounds.y - 1, 0);
					if (dy == +1)
						fFocusPosition.y = Math.min(cellBounds.y + cellBounds.height, fDisplayDimension.height - 1);
					if (dx == +1)
						fFocusPosition.x = Math.min(cellBounds.x + cellBounds.width, fDisplayDimension.width - 1);
					if (dx == -1)
						fFocusPosition.x = Math.max(cellBounds.x - 1, 0);
					// Moving onto an empty cell restores the old focus and skips the repaint.
					if (fSymbolDisplay.getModel().getElementAt(fFocusPosition) == null)
					{
						fFocusPosition = oldPosition;
						return;
					}
					// Focus snaps to the top-left cell of the element covering the new position.
					setFocusPosition(fModel.getElementBounds(fFocusPosition).getLocation());
					repaint();
				}
			};
			fSymbolDisplay.setModel(new SymbolModel(fLogoDisplay.getDisplayDimension(), fCharset));
			fSymbolDisplay.setDefaultCellEditor(new OneCharacterCellEditor());
			// Removes whichever mouse listener was registered first, so the press handler below
			// takes its place.
			fSymbolDisplay.removeMouseListener(fSymbolDisplay.getMouseListeners()[0]);
			fSymbolDisplay.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// check if the click is on a symbol
					Point clickPoint = fSymbolDisplay.convertPointToCell(e.getPoint());
					DisplayElement element = fSymbolDisplay.getModel().getElementAt(clickPoint);
					if (element == null)
						return;
					fSymbolDisplay.setFocusPosition(clickPoint);
					setCodeTextField();
					// The first click of a double click has already set focus and the code field,
					// so OK confirms that symbol.
					if (2 == e.getClickCount())
					{
						getOkButton().doClick();
						return;
					}
					repaint();
				}
			});
		}

		if (scrollPane == null)
		{
			scrollPane = new JScrollPane(fSymbolDisplay);
			// The preferred size shows two display heights plus two pixels, and the minimum size
			// is one display.
			scrollPane.setPreferredSize(new Dimension(width + 2, 2 * height + 2));
			scrollPane.setMinimumSize(new Dimension(width, height));
		}

		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		verticalRasterPanel.addVerticalRasterGap();
		verticalRasterPanel.add(scrollPane);
		verticalRasterPanel.add(getCodePanel());

		HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
		horizontalRasterPanel.addHorizontalRasterGap();
		horizontalRasterPanel.add(verticalRasterPanel);

		setLayout(new BorderLayout());
		add(horizontalRasterPanel);
	}

	private JPanel getCodePanel()
	{
		if (codePanel == null)
		{
			codePanel = new LeftHorizontalRasterPanel();
			fCodeLabel = new JLabel(Language.getString("dialog.parameter.message.characterCode", "Character Code (hex):") + " ");
			fCodeTextField = new JTextField();
			fCodeTextField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.JTEXT_FIELD_HEIGHT));
			// The field is filled here only when the initial focus already lies on a symbol.
			setCodeTextField();
			codePanel.add(fCodeLabel);
			codePanel.add(fCodeTextField);
		}
		return codePanel;
	}

	private void setCodeTextField()
	{
		// When the focused cell is empty, the previous text is left in place.
		DisplayElement element = fSymbolDisplay.getModel().getElementAt(fSymbolDisplay.getFocusPosition());
		if (element != null)
			fCodeTextField.setText(getHexCode(element));
	}

	public int getCharset()
	{
		return fCharset;
	}

	public void setCharset(int charset)
	{
		fCharset = charset;
		// Each SymbolModel is built for one charset, so a new one replaces the old before
		// loadSymbol fills it and renames the panel.
		fSymbolDisplay.setModel(new SymbolModel(fLogoDisplay.getDisplayDimension(), fCharset));
		loadSymbol(charset);
	}

	public void loadFieldContents() throws ProgramException
	{
		super.loadFieldContents();
		// Every load starts with no selection in the symbol grid.
		fSymbolDisplay.clearSelection();
	}

	public boolean checkFieldContents()
	{
		// OK is refused while the focus is not on a symbol, before the inherited checks run.
		DisplayElement element = fSymbolDisplay.getModel().getElementAt(fSymbolDisplay.getFocusPosition());
		if (element == null)
			return false;
		return super.checkFieldContents();
	}

	/**
	 * transfers the current selected cells  [list of points] and the cells elements [list of DisplayElements]
	 * to the transferable object
	 */
	public void storeFieldContents()
	{
		List selectedCells = fSymbolDisplay.getSelectedCells();
		List elements = fSymbolDisplay.getModel().getCellsElements(selectedCells);
		// The symbol display is recorded as the source, together with the cell positions and the
		// elements in them.
		fCellsTransferable.setLogoDisplay(fSymbolDisplay);
		fCellsTransferable.setCells(selectedCells);
		fCellsTransferable.setElements(elements);
	}

	public void showManualEditPanel(LogoDisplay.CellsTransferable clipboardTransferable)
	{
		LogoError dialog = new LogoError(null, "dialog.logdisplay.conflictOccure",
				"Position conflict with another message text element.\n Edit manually?", JOptionPane.INFORMATION_MESSAGE, LogoError.OK_CANCEL);
		// Only a display() result of 0 is taken as the confirming choice.
		if (dialog.display() == 0)
		{
			// The dialog is hidden before the editor opens, and the editor works directly on the
			// target display's model, cast to MessageParameterDisplayModelRTF.
			getParent().setVisible(false);
			MessageEditorPanel editorPanel = new MessageEditorPanel((MessageParameterDisplayModelRTF) fLogoDisplay.getModel());
			editorPanel.setClipboardContent(clipboardTransferable);
			SplittedDlg panel = SplittedDlg.create(Application.getInstance().getApplicationSurface().getWindow(), editorPanel,
					ControlPanel.OK_CANCEL);
			panel.show();
			// When the editor is confirmed, the target display repaints to show the edited text.
			if (panel.getControlPanel().getResult() == ControlPanel.OK)
			{
				fLogoDisplay.repaint();
			}
		}
	}

	/**
	 Set the labels of this dialog.
	 */
	public void setLabels()
	{
		super.setLabels();
		// The OK button is relabelled Insert after the inherited labels are set.
		getOkButton().setText(Language.getString("msg.insert.title", "Insert"));
	}

	private void loadSymbol(int charset)
	{
		((SymbolModel) fSymbolDisplay.getModel()).loadCharacters(charset);
		// The panel name becomes the word "Symbol", a colon and the name of the current charset.
		setName(Language.getString("dialog.parameter.message.symbol", "Symbol") + ": "
				+ MessageGlobalInfo.getCharSetName(this.fCharset));
	}

	/**
	 * returns the hexcharacters
	 */
	private String getHexCode(DisplayElement element)
	{
		// Each byte of the charset encoding of the element's first character is appended as hex
		// without zero padding; for example, bytes 0x0A and 0x41 give "0xa41".
		StringBuffer ret = new StringBuffer("0x");
		byte[] code = MessageGlobalInfo.getCharsetEncoding(fCharset, element.toString().charAt(0));
		for (int i = 0; i < code.length; i++)
			ret.append(Integer.toHexString(code[i] & 0xFF));
		return ret.toString();
	}

}
