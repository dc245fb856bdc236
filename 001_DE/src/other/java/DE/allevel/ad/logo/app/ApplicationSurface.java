package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.help.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Class that plays the role of the surface where Commands are applied to.
 * This class forms the top level GUI component.
 *
 */
public class ApplicationSurface extends JPanel {


	/**
	 * Created by the public constructor; subclasses that use the protected constructor must assign
	 * it themselves.
	 */
	protected WindowManager fWindowManager;
	protected Editor fEditor;
	private DropTarget fDropTarget;
	protected Application fApplication;
	/**
	 * Constructor for ApplicationSurface.
	 */
	protected ApplicationSurface() {
	}

	/**
	 * Supports drag and drop of file objects from a file explorer
	 * to open a document
	 */
	protected class DragAndDropHandler implements DropTargetListener {

		/**
		 * Drag-And-Drop Start
		 */
		public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
			// Only file lists are accepted, so any other drag is rejected as soon as it enters.
			if (dropTargetDragEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			} else {
				dropTargetDragEvent.rejectDrag();
			}
		}

		/**
		 * Drag-And-Drop leave
		 */
		public void dragExit(DropTargetEvent dte) {
		}

		/**
		 * Called while a drag operation is ongoing,
		 * while the mouse pointer is over the operable part of the drop site for the DropTarget registered with this listener.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
		}

		/**
		 * Drag-And-Drop execute
		 */
		public void drop(DropTargetDropEvent dropTargetDropEvent) {
			try {
				Transferable tr = dropTargetDropEvent.getTransferable();

				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

					// get the dropped file list
					List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					// An empty list leaves the window where it is and loads nothing.
					if (!fileList.isEmpty()) {
						getWindow().toFront();
					}

					// Completing the drop before loading releases the drag source without waiting
					// for the loads; the files then open one by one in list order.
					dropTargetDropEvent.dropComplete(true);

					// process the filelist
					Iterator fileIterator = fileList.iterator();
					while (fileIterator.hasNext()) {
						File file = (File) fileIterator.next();
						fApplication.loadDocument(file);
					}
				} else {
					dropTargetDropEvent.rejectDrop();
				}
			} catch (IOException io) {
				io.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			} catch (UnsupportedFlavorException ufe) {
				ufe.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			}
		}

		/**
		 * Drag-And-Drop select some but not all of the available operations for a drop.
		 */
		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

	}

	/**
	 * initialize surface
	 * 
	 * @param title title of the window containing this
	 */
	public ApplicationSurface(Application application, String title) {
		fWindow = new JFrame();

		// Pressing Alt anywhere in the focused window maps to the action key "repaint"; it has an
		// effect only if the root pane's ActionMap holds an action under that key.
		fWindow.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK, false),
			"repaint");

		// Closing the frame neither hides nor disposes it; a window listener has to handle the
		// close.
		fWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The property may be missing or of another type; live relayout while resizing is switched
		// on only when the toolkit reports Boolean true.
		Object dynamicLayoutSupported = Toolkit.getDefaultToolkit().getDesktopProperty("awt.dynamicLayoutSupported");
		if (dynamicLayoutSupported instanceof Boolean)
			if (((Boolean) dynamicLayoutSupported).booleanValue()) {
				Toolkit.getDefaultToolkit().setDynamicLayout(true);
			}

		fWindow.setTitle(title);
		fWindow.setName(title);
		fWindow.setContentPane(this);

		// One handler serves both targets, so files dropped on the frame or on the panel open
		// alike. The field keeps only the panel's target; the frame's target stays registered with
		// the frame.
		DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();

		// create the droptarget for the window
		fDropTarget = new DropTarget(fWindow, dragAndDropHandler);

		// create the droptarget for the application surface component
		fDropTarget = new DropTarget(this, dragAndDropHandler);

		fApplication = application;
		fWindowManager = new WindowManager();

		setBackground(Global.BACKGROUND_COLOR_APP);
		setLayout(new BorderLayout());
		// A missing home ID or a ProgramException is reported, but construction continues without
		// a help key.
		try {
			Map.ID homeID = LogoHelp.getHelpSet().getHomeID();
			if (homeID == null) {
				new LogoError(this, "Internal error in Helpfile. No homeID defined").display();
			} else {
				LogoHelp.getHelpBroker().enableHelpKey(fWindow.getRootPane(), homeID.id, null);
			}
		} catch (ProgramException e) {
			e.display(null, null);
		}
	}
	/**
	 * Null when the protected constructor is used; getJMenuBar, setJMenuBar, setTitle, getTitle
	 * and setIconImage all dereference it.
	 */
	protected JFrame fWindow;
	protected StatusLine fStatusLine;

	public Window getWindow() {
		return fWindow;
	}

	/**
	 * Gets the window manager
	 * 
	 * @return the window manager
	 */
	public WindowManager getWindowManager() {
		return fWindowManager;
	}

	/**
	 * Setting the same editor again does nothing, but null always passes, so setEditor(null)
	 * rebuilds the default layout every time.
	 */
	public void setEditor(Editor editor) {
		if (editor == fEditor && editor != null)
			return;

		// The previous editor is deactivated before its components are removed.
		if (fEditor != null) {
			fEditor.deactivate();
		}

		// Open menus of the outgoing menu bar are closed before the bar is replaced.
		if (getJMenuBar() instanceof LogoJMenuBar) {
			((LogoJMenuBar) getJMenuBar()).closeAllMenus();
		}
		// Hidden while the children are removed and re-added; it is shown, validated and repainted
		// again at the end.
		setVisible(false);

		fEditor = editor;
		removeAll();

		if (editor != null) {
			fStatusLine = editor.getStatusLine();

			setJMenuBar(editor.getMenuManager().getMenuBar(null));
			fWindowManager.getViewPanel().removeAll();
			fWindowManager.getViewPanel().add(fApplication.getMdiManager().getMDIComponent(editor.getView()));
			fWindowManager.closeAllWindows();

			// The editor is activated only after its menu bar and view are in place.
			editor.activate(this);
			setVisible(true);
		} else {
			Editor defaultEditor = fApplication.getDefaultEditor();
			// The no-editor case always gets a fresh status line, so the modem status below is
			// always set for it.
			fStatusLine = new LogoComfortStatusLine();
			// for DefaultEditor
			if (defaultEditor != null) {
				defaultEditor.setApplication(fApplication);
				defaultEditor.setApplicationSurface(this);

				// The returned action group is discarded.
				defaultEditor.getMenuManager().getDefaultActionGroup(fApplication.getMenuManager().getMenuActionGroup(null));
				// General Options
				setJMenuBar(fApplication.getMenuManager().getMenuBar(null));

				fWindowManager.closeAllWindows();

				JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);
				standardToolBarPanel.add(defaultEditor.getMenuManager().getDefaultToolBar(fApplication.getToolbarActionGroup()));

			} else {
				// for DefaultEditor initialisieren
				fApplication.getMenuManager().getMenuActionGroup(null);

				// General Options
				setJMenuBar(fApplication.getMenuManager().getMenuBar(null));

				fWindowManager.closeAllWindows();

				JComponent standardToolBarPanel = getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);
				standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));

			}

			fWindowManager.getViewPanel().removeAll();
			fWindowManager.getViewPanel().add(fApplication.getMdiManager().getMDIComponent(null));
		}
		// An editor may return no status line; the SOUTH region then stays empty.
		if (fStatusLine != null) {
			add(fStatusLine, BorderLayout.SOUTH);
			if (fStatusLine instanceof LogoComfortStatusLine) {
				((LogoComfortStatusLine) fStatusLine).setModemStatus(Modem.getModemStatus());
			}
		}

		// Added without a constraint, so it fills the CENTER region of the BorderLayout.
		add(fWindowManager.getDesktopPanel());
		setVisible(true);
		this.validate();
		this.repaint();
	} // setEditor

	/**
	 * @see #setJMenuBar(JMenuBar)
	 */
	public JMenuBar getJMenuBar() {
		return fWindow.getJMenuBar();
	}

	public void setJMenuBar(JMenuBar menuBar) {
		fWindow.setJMenuBar(menuBar);
	}

	public void setTitle(String title) {
		fWindow.setTitle(title);
	}

	public String getTitle() {
		return fWindow.getTitle();
	}

	public void setIconImage(Image iconImage) {
		fWindow.setIconImage(iconImage);
	}

	/**
	 * Gets the editor
	 */
	public Editor getEditor() {
		return fEditor;
	}

	/**
	 * Gets the droptarget
	 */
	public DropTarget getDropTarget() {
		return fDropTarget ;
	}
	/**
	 * Gets the StatusLine (StatusLine on the bottom of each window)
	 */
	public StatusLine getStatusLine(){
		return fStatusLine;
	}

} // class
