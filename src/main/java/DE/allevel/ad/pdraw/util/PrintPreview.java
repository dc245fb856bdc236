/*
 * Shows a modal dialog that previews one page of a Pageable at a time, either scaled to fit the
 * visible area or at full page size. create picks a constructor by the parent window's type,
 * stores the editor and pageable, then initComponents builds a toolbar, a status line and a scroll
 * pane holding a PreviewContainer with a single PagePreview. The navigation buttons and the page
 * combo box change the PagePreview's index, then call checkForwardBackward and repaint. update
 * recomputes the fit zoom, the status text and the combo selection. setPageable must run before
 * initComponents, because filling the combo box and sizing the page both read fPageable.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 *	A class to preview printings.
 */
public class PrintPreview extends JDialog
{
	/** The pageable object */
	protected Pageable fPageable;
	protected JComboBox m_cbScale;
	protected PreviewContainer m_previewContainer;
	protected PagePreview m_previewPage;
	protected JTextField fStatusline;
	protected JComboBox fComboBox;
	protected JButton fForwardButton;
	protected JButton fBackwardButton;
	protected JScrollPane fScrollPane = null;
	/**
	 * At 1.0 a page is drawn at its PageFormat size in points, one point per pixel; every other
	 * value counts as fit mode, and the toggles compare against this value exactly.
	 */
	protected static double NORMAL_ZOOM = 1.0;
	
	protected Editor fEditor;
	

	static {
		// Runs once when the class loads; if the system look and feel cannot be set, the exception
		// is ignored and the default stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception exc) {}
	}
	

	/**
	 * Lays children out in a grid whose cells all take the first child's preferred size; with the
	 * single PagePreview it just places that page at the gap offset.
	 */
	class PreviewContainer extends JPanel
	{
		protected int H_GAP;
		protected int V_GAP;

		PreviewContainer() 
		{
			H_GAP = 16;
			V_GAP = 10;
		}
		
		/**
		 * The size is not scaled by the zoom: an A4 page of 595x842 points with no insets gives
		 * 645x892, and adjustZoom fits exactly this size into the viewport.
		 */
		public Dimension getPreferredSize() 
		{
			int n = getComponentCount();
			if (n == 0) {
				return new Dimension(H_GAP, V_GAP);
			}

			Component comp = getComponent(0);
			Dimension dc = comp.getPreferredSize();
			int w = dc.width;
			int h = dc.height;

			Insets ins = getInsets();
			return new Dimension(
				w + ins.left + ins.right + 50, 
				h + ins.top + ins.bottom + 50);
		}

		public void doLayout() 
		{	
			Insets ins = getInsets();
			int x = ins.left + H_GAP;
			int y = ins.top + V_GAP;
			
			int n = getComponentCount();
			if (n == 0) return;


			Component comp = getComponent(0);
			PagePreview pp = (PagePreview)comp;
			pp.getZoom();

			Dimension dc = comp.getPreferredSize();
			int w = dc.width;
			int h = dc.height;
			Dimension dp = getParent().getSize();
			// Columns are the number of cells of width w+H_GAP that fit in the parent width minus
			// one gap, at least one; with parent width 1000 and w 595, (1000-16)/611 gives 1.
			int nCol = Math.max((dp.width-H_GAP)/(w+H_GAP), 1);
			// Rows are rounded up so a partial last row still gets placed, e.g. 5 children in 2
			// columns give 3 rows.
			int nRow = n / nCol;
			if (nRow * nCol < n) nRow++;
			
			int index = 0;
			for (int k=0; k<nRow; k++) {
				for (int m=0; m<nCol; m++) {
					if (index >= n) return;
					comp = getComponent(index++);
					comp.setBounds(x, y, w, h);
					x += w + H_GAP;
				}
				y += h + V_GAP;
				x = ins.left + H_GAP;
			}
		}
	}

	/**
	 * Page - Objekt zur Darstellung einer Seite 
	 */
	class PagePreview extends JPanel
	{
		/**
		 * Zero-based page number; getPageIndex clamps it to the last page, and it reads as -1 when
		 * the pageable has no pages.
		 */
		protected int fPageIndex;
		protected double m_zoom;
		
		/**
		 * Create a PagePreview. 
		 * @param pageIndex an int to set the displayed page number
		 */
		public PagePreview(int pageIndex) 
		{
			// Starting value only; in fit mode adjustZoom replaces it during update.
			m_zoom = 0.5d;
			fPageIndex = pageIndex;
			setBackground(Color.white);
			setBorder(new MatteBorder(1, 1, 2, 2, Color.black));
		}

		public Dimension getPreferredSize() 
		{
			// Index -1 means there are no pages, so the component takes no space instead of asking
			// the pageable for a missing page format.
			if (getPageIndex() == -1) {
				return new Dimension(0, 0);
			}
			PageFormat pf = fPageable.getPageFormat(getPageIndex());
			return new Dimension(
							(int)pf.getWidth(),
							(int)pf.getHeight());
		}

		/**
		 * Increments the page number and validates this object afterwards.
		 */
		public void incPageIndex() 
		{
			// No upper bound is checked here; getPageIndex clamps the result, and the forward
			// button is disabled on the last page.
			setPageIndex(getPageIndex() + 1);
			invalidate();
			getParent().validate();
		}

		/**
		 * Decrements the page number and validates this object afterwards.
		 */
		public void decPageIndex() 
		{
			// No lower bound is checked here; the caller relies on the backward button being
			// disabled at index 0.
			setPageIndex(getPageIndex() - 1);
			invalidate();
			getParent().validate();
		}

		public int getPageIndex() 
		{
			// The clamp is written back into the field, so an index past the end is lost for good,
			// e.g. index 7 with 3 pages becomes 2.
			fPageIndex = Math.min(fPageIndex, fPageable.getNumberOfPages()-1);
			return fPageIndex;
		}

		public void setPageIndex(int newIndex) 
		{
			// getParent must not be null, so this may only be called after the page has been added
			// to the container.
			fPageIndex = newIndex;
			invalidate();
			getParent().validate();
		}

		public void changeZoom()
		{
			// Switches between normal size and 0.5; in fit mode the 0.5 is then replaced by
			// adjustZoom's computed value.
			if (m_zoom != NORMAL_ZOOM) {
				m_zoom = NORMAL_ZOOM;
			}
			else {
				m_zoom = 0.5d;
			}
		}
		
		public void changeZoom(double newZoom)
		{
			m_zoom = newZoom;						
		}

		public double getZoom()
		{
			return m_zoom;						
		}

		
		/**
		 * Drawing and scaling the preview page.
		 * @param g a Graphics object used to draw this preview page
		 */
		public void paint(Graphics g) 
		{
			int pageIndex = getPageIndex();
			if (pageIndex == -1) {
				return;
			}

			if (m_zoom != NORMAL_ZOOM) {
				// Widens the clip to a large fixed square so the scaled drawing is not cut to the
				// current repaint region.
				g.setClip(0, 0, 32000, 32000);
			}
			
			Graphics2D g2 = (Graphics2D)g;
			// Scaling comes before the fill, the border and the Printable call, so all of them
			// draw in page units; at zoom 0.5 a 595-point-wide page covers about 297 pixels.
			g2.scale(m_zoom, m_zoom);
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());

			paintBorder(g);

			try {
				// The page's own Printable draws it with that page's format; a PrinterException is
				// only logged, and the scroll bars below are still repainted.
				fPageable.getPrintable(pageIndex).print(g2, fPageable.getPageFormat(pageIndex), pageIndex);
			}
			catch (PrinterException pe)
			{
				System.out.println("PrintException aufgetreten");
			}
			
			JScrollBar sb = fScrollPane.getVerticalScrollBar();
			sb.repaint();
			sb = fScrollPane.getHorizontalScrollBar();
			sb.repaint();
		}
	}
		
	/**
	 * A click on the page toggles the zoom, centred on the clicked point.
	 */
	class PageMouseAdapter extends MouseAdapter {

		/**
		 * Invoked when the mouse has been clicked on a component.
		 */
		public void mouseClicked(MouseEvent e) {
			changeZoom(e.getPoint());
		}
	}


	/**
	 * Create the dialog.
	 * 
	 * @param parent the parent JFrame 
	 */	
	private PrintPreview(JFrame parent) 
	{
		super(parent);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent the parent JDialog 
	 */	
	private PrintPreview(JDialog parent) 
	{
		super(parent);
	}

	/**
	 * The runtime type of the parent window selects the constructor; any other window type throws
	 * IllegalArgumentException. Because initComponents shows the modal dialog, this method returns
	 * only after the dialog has been closed.
	 */
	public static PrintPreview create(Editor editor, Pageable pageable, String title)
	{
		Window window = editor.getApplicationSurface().getWindow();
		PrintPreview printPreview = null;
		
		if (window instanceof JFrame) {
			printPreview = new PrintPreview((JFrame)window);
		} else if (window instanceof JDialog) {
			printPreview = new PrintPreview((JDialog)window);
		} else
			throw new IllegalArgumentException("A PrintPreview can only be created with a JDialog or JFrame" +
				"as parent.");
				
		printPreview.setTitle(title);
		printPreview.setEditor(editor);
		printPreview.setPageable(pageable);
		printPreview.initComponents();
		
		return printPreview;
	}
	

	/**
	 * Initialize all components.
	 */		
	private void initComponents() 
	{
		// Modal, so the setVisible(true) at the end of initComponents blocks the caller until the
		// dialog is disposed.
		setModal(true);
		setVisible(false);

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		fBackwardButton = new JButton(Language.getString("dialog.printPreview.back", "Back"));
		ActionListener lst =  new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{	
					// Change the page first, then refresh the button states from the new index,
					// then repaint so that update shows the new page number.
					m_previewPage.decPageIndex();
					checkForwardBackward();
					repaint();
				}
			};
		fBackwardButton.addActionListener(lst);	
		fBackwardButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		fBackwardButton.setMargin(new Insets(2, 6, 2, 6));
		fBackwardButton.setEnabled(false);
		tb.add(fBackwardButton);
		
		fForwardButton = new JButton(Language.getString("dialog.printPreview.forward", "Forward"));
		lst = new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					m_previewPage.incPageIndex();
					checkForwardBackward();
					repaint();
				}
			};
		fForwardButton.addActionListener(lst);
		fForwardButton.setAlignmentY(Component.CENTER_ALIGNMENT);
		fForwardButton.setMargin(new Insets(2, 6, 2, 6));
		tb.add(fForwardButton);
		
		fComboBox = new JComboBox();
		fillPagesComboBox();
		ItemListener ilst = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act; the entry is a 1-based page number, so "3" selects
				// index 2.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String str = (String)fComboBox.getSelectedItem();
					int scale = 0;
					try {
						scale = Integer.parseInt(str);
						m_previewPage.setPageIndex(scale - 1);
						checkForwardBackward();
						repaint();
					} catch (NumberFormatException ex) { return; } 
					
				}
			}
		};
		fComboBox.addItemListener(ilst);
		// Caps the maximum size at the preferred size so the toolbar's layout does not stretch the
		// combo box.
		fComboBox.setMaximumSize(fComboBox.getPreferredSize());
		fComboBox.setEditable(false);
		tb.addSeparator();
		tb.add(fComboBox);

		tb.addSeparator();
		JButton bt = new JButton(Language.getString("dialog.printPreview.zoom", "Zoom"));
		lst = new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// With the origin point, switching to normal size scrolls to the top-left
					// corner of the page.
					changeZoom(new Point(0,0));
				}
			};
		bt.addActionListener(lst);
		bt.setAlignmentY(Component.CENTER_ALIGNMENT);
		bt.setMargin(new Insets(2, 6, 2, 6));
		tb.add(bt);

		bt = new JButton(Language.getString("dialog.printPreview.print", "Print"), Global.getIcon("Print.gif"));
		lst = new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					print();
				}
			};
		bt.addActionListener(lst);
		bt.setAlignmentY(Component.CENTER_ALIGNMENT);
		bt.setMargin(new Insets(2, 6, 2, 6));
		tb.add(bt);	

		bt = new JButton(Language.getString("dialog.printPreview.properties", "Properties"));
		bt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				setupPrintOptions();
			}
		});
		tb.addSeparator(); 
		tb.add(bt);
		
		bt = new JButton(Language.getString("dialog.printPreview.close", "Close"));
		lst = new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					dispose();
				}
			};
		bt.addActionListener(lst);
		bt.setAlignmentY(Component.CENTER_ALIGNMENT);
		bt.setMargin(new Insets(2, 6, 2, 6));
		tb.addSeparator();
		tb.add(bt);
		
		getContentPane().add(tb, BorderLayout.NORTH);

		fStatusline = new JTextField();
		fStatusline.setEditable(false);
		fStatusline.setBackground(UIManager.getColor("Panel.background"));
		getContentPane().add(fStatusline, BorderLayout.SOUTH);
		
		// The page starts at index 0 and is added to the container before setPageIndex can be
		// used, because that method validates the parent.
		m_previewPage = new PagePreview(0);
		m_previewContainer = new PreviewContainer();
		m_previewPage.addMouseListener(new PageMouseAdapter());
		m_previewContainer.add(m_previewPage);
		fScrollPane = new JScrollPane(m_previewContainer);
		JScrollBar scrollBar = fScrollPane.getVerticalScrollBar();
		scrollBar.setUnitIncrement(16);
		scrollBar = fScrollPane.getHorizontalScrollBar();
		scrollBar.setUnitIncrement(16);
		getContentPane().add(fScrollPane, BorderLayout.CENTER);
				
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);	
		// The width comes from the toolbar's preferred width plus 5 pixels so that all buttons
		// fit; the height is fixed at 400.
		setSize((int)tb.getPreferredSize().getWidth() + 5, 400);
		// Sets the initial button states; with a single page both stay disabled.
		checkForwardBackward();
		
		setVisible(true);
		repaint();
	}
	
	/**
	 *	Adjust the zoom level to the actual screen size
	 */
	public void adjustZoom()
	{
		// In fit mode, picks the zoom at which the container's unscaled preferred size fits the
		// visible extents, using the smaller ratio: 380 visible high and 600 wide against 645x892
		// gives min(0.426, 0.930) = 0.426. At normal size nothing changes.
		double zoom = m_previewPage.getZoom();
		if (zoom != NORMAL_ZOOM) {
			Dimension dim = m_previewContainer.getPreferredSize(); 
			double visibleAmount = fScrollPane.getVerticalScrollBar().getVisibleAmount();
			zoom = visibleAmount / (double)dim.height;
			visibleAmount = fScrollPane.getHorizontalScrollBar().getVisibleAmount();
			double zoom2 = visibleAmount / (double)dim.width;
			m_previewPage.changeZoom(Math.min(zoom,zoom2));
		}
	}	
	
	/**
	 *	Toggles between the zoom modes
	 *	@param p the clicked point
	 */
	public void changeZoom(Point p) 
	{
		double zoom = m_previewPage.getZoom();
		
		// Converts the click from scaled pixels to page units with the old zoom, e.g. (150, 200)
		// at zoom 0.5 becomes (300, 400).
		p.x = (int)((double)p.x / zoom);
		p.y = (int)((double)p.y / zoom);
		
		m_previewPage.changeZoom();
		// The old zoom was normal, so the view now goes back to fit mode and scrolls to the start.
		if (zoom == NORMAL_ZOOM) {
			fScrollPane.getVerticalScrollBar().setValue(1);
			fScrollPane.getHorizontalScrollBar().setValue(1);
		}
		else {
			int maximum = fScrollPane.getVerticalScrollBar().getMaximum();
			int visibleAmount = fScrollPane.getVerticalScrollBar().getVisibleAmount();
			// Going to normal size: centre the clicked point, keeping the value between 1 and
			// maximum minus visible; y 400 with 380 visible gives 400-190 = 210.
			int position = Math.max(1, p.y-(int)((double)visibleAmount*0.5d));
			position = Math.min(position, maximum-visibleAmount);
			fScrollPane.getVerticalScrollBar().setValue(position);
			maximum = fScrollPane.getHorizontalScrollBar().getMaximum();
			visibleAmount = fScrollPane.getHorizontalScrollBar().getVisibleAmount();
			position = Math.max(1, p.x-(int)((double)visibleAmount*0.5d));
			position = Math.min(position, maximum-visibleAmount);
			fScrollPane.getHorizontalScrollBar().setValue(position);
		}
		
		setZoomCursor();
		repaint();
	}
	
	/**
	 * Checkt die Forward und Backbutton
	 */
	public void checkForwardBackward() 
	{
		// With zero pages the index is -1, so both tests hold and both buttons are disabled.
		if (m_previewPage.getPageIndex() >= fPageable.getNumberOfPages()-1) {
			fForwardButton.setEnabled(false);
		}
		else {
			fForwardButton.setEnabled(true);
		}
		if (m_previewPage.getPageIndex() <= 0) {
			fBackwardButton.setEnabled(false);
		}
		else {
			fBackwardButton.setEnabled(true);
		}

	}

	/**
	 * Fill the PagesComboBox depending on the number of pages to print
	 */
	protected void fillPagesComboBox() 
	{
		// Entries run from "1" to the page count; the box is hidden when there is at most one
		// page.
		int previewPagesCount = fPageable.getNumberOfPages();
		String[] scales = new String[previewPagesCount];
		for (int i=1; i<=previewPagesCount; i++) {
			scales[i-1] = new String(Integer.toString(i));
		}
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel(scales);
		fComboBox.setModel(dcbm);
		fComboBox.setVisible(previewPagesCount > 1);
		fComboBox.invalidate();
		// On the first call, from initComponents, the box has not yet been added to the toolbar,
		// so there is no parent to validate.
		if (fComboBox.getParent() != null) {
			fComboBox.getParent().validate();
		}
	}

	/**
	 * Starts the print process.
	 */
	public void print() 
	{
		// Printing happens only if the user confirms the print dialog; any exception from printing
		// is swallowed.
		PrinterJob printJob = LogoPrinter.getPrinterJob();
		printJob.setPageable(fPageable);
	
		if (printJob.printDialog()) {
			try {
				printJob.print();
			}
			catch (Exception PrintException) { }
		}
	}

	/**
	 * Calls the PrintOptions Dialog and reinitializes the preview.
	 */
	public void setupPrintOptions() 
	{
			
		// The editor must be a LogoComfort, or the cast throws ClassCastException. After the scope
		// dialog, the preview switches to the printer's new book.
		LogoPrinter lp = new LogoPrinter( (LogoComfort) fEditor);
		lp.showPrintScopeDialog();
		fPageable = lp.getBook();
		fillPagesComboBox();
		// A -1 left over from an empty book is reset to the first page.
		if (m_previewPage.getPageIndex() == -1) {
			m_previewPage.setPageIndex(0);
		}
		// An index at or past the last page is set to the last page: with 3 pages, index 5 gives 7
		// > 3, so it becomes 2, while index 1 gives 3 > 3, so it stays.
		if (m_previewPage.getPageIndex() + 2 > lp.getBook().getNumberOfPages()) {
			m_previewPage.setPageIndex(lp.getBook().getNumberOfPages()-1);
		}
		checkForwardBackward();
		repaint();	
	}
	
	protected void setZoomCursor()
	{
		double zoom = m_previewPage.getZoom();
		Cursor cursor = null;
		// At normal size a click returns to fit mode, so the zoom-out cursor is shown; otherwise
		// the zoom-in cursor is shown. Both have their hotspot at (1,1).
		if (zoom == NORMAL_ZOOM) {
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(Global.getImage("ZoomOutCursor.gif"), new Point(1,1),"ZoomOutCursor");
		}
		else {
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(Global.getImage("ZoomInCursor.gif"),new Point(1,1), "ZoomInCursor");
		}	
		m_previewPage.setCursor(cursor);		
	}
	
	/**
	 *	Show the print preview in the middle of the parent window.
	 */

	public void show() 
	{
		setZoomCursor();
		synchronized (this) 
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
			// Centres the dialog over the parent, kept at non-negative coordinates: a parent at
			// (100,100) sized 800x600 with a 500x400 dialog gives (250,200).
			setLocation(Math.max(0, bounds.x  + (bounds.width - abounds.width)/2),
						Math.max(0, bounds.y  + (bounds.height - abounds.height)/2));
		}
		
		super.show();
	}	
	
	public void update(Graphics g)
	{
		// The fit zoom is recomputed before painting, so a resized viewport changes the scale.
		adjustZoom();
		// Shows a 1-based page number against the total, e.g. "Page: 2/5" for index 1.
		fStatusline.setText(Language.getString("dialog.printPreview.page", "Page:") + " " + (m_previewPage.getPageIndex() + 1) + "/" + fPageable.getNumberOfPages());
		if (fComboBox != null) {
			// Syncs the combo box with the current page; an unchanged index fires no selection
			// event.
			fComboBox.setSelectedIndex(m_previewPage.getPageIndex());
		}
		super.update(g);
	}
	
	/**
	 * Returns the fEditor.
	 * @return Editor
	 */
	public Editor getEditor() 
	{
		return fEditor;
	}

	/**
	 * Sets the fEditor.
	 * @param editor The editor to set
	 */
	public void setEditor(Editor editor) 
	{
		this.fEditor = editor;
	}

	/**
	 * Returns the pageable.
	 * @return Pageable
	 */
	public Pageable getPageable() {
		return fPageable;
	}

	/**
	 * Sets the pageable.
	 * @param pageable The pageable to set
	 */
	public void setPageable(Pageable pageable) {
		this.fPageable = pageable;
	}

}
