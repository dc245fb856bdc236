/*
 * Shows one editor at a time inside a view panel owned by the inherited window manager. setEditor
 * empties that panel and closes open windows. For a real editor it installs the editor's view with
 * a tool bar from createToolBar at the top; for null it puts the default editor's or the
 * application's tool bar into the "Standard" tool bar panel and leaves the view panel empty. The
 * window manager is created in init, before setEditor or setBlockToolBar can reach it.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.help.CSH;
import javax.swing.JComponent;

public class InternApplicationSurface extends ApplicationSurface {

	private LSCMainFrame fWindow;

	/**
	 * Editor currently installed; setEditor compares against it to skip rebuilding, and it is null
	 * while no editor is set.
	 */
	protected Editor fEditor;

	public InternApplicationSurface(LSCMainFrame view) {
		fWindow = view;
		init();
	}

	private void init() {
		// Created first because setEditor and setBlockToolBar both reach the view panel through
		// this manager.
		fWindowManager = new InternWindowManager();

		setBackground(Color.YELLOW);
		setLayout(new BorderLayout());
	}

	public LSCMainFrame getWindow() {
		return null;
	}

	public void setEditor(Editor newEditor) {

		// Only a repeated non-null editor is skipped; calling with null twice rebuilds the default
		// tool bar each time.
		if ((newEditor == fEditor) && (newEditor != null)) {
			return;
		}

		// Hidden while the panels are rebuilt and shown again at the end, followed by validate and
		// repaint so the swapped components are laid out.
		setVisible(false);
		fEditor = newEditor;

		if (newEditor != null) {
			/*
			 * Fenster des Editors eintragen
			 */
			fWindowManager.getViewPanel().removeAll();
			// Emptying the panel first drops the previous editor's view and diagram tool bar;
			// setDiagramToolBar then adds a fresh bar for the new editor.
			fWindowManager.getViewPanel().add(
					newEditor.getView().getViewComponent());

			// alle geöffneten Fenster schliessen
			fWindowManager.closeAllWindows();

			// ToolBar für den Editor setzen
			setDiagramToolBar(newEditor);

			// Editor und Surface verbinden
			newEditor.setApplicationSurface(this);
			setVisible(true);

		} else {
			// nur ein Defaulteditor ?
			Editor defaultEditor = fApplication.getDefaultEditor();
			// A default editor is bound to this surface and the application but not stored in
			// fEditor, so getEditor still returns null.
			if (defaultEditor != null) {
				defaultEditor.setApplication(fApplication);
				defaultEditor.setApplicationSurface(this);
				// alle geöffneten Fenster schliessen
				fWindowManager.closeAllWindows();
				// Editor ToolBar setzen
				JComponent toolbarPanel = fWindowManager
						.getToolbarPanel("Standard");
				toolbarPanel.add(defaultEditor.getMenuManager().getDefaultToolBar(
						fApplication.getToolbarActionGroup()));
			} else {

				// Standard ToolBar setzen
				fApplication.getMenuManager().getMenuActionGroup(null);

				// alle geöffneten Fenster schliessen
				fWindowManager.closeAllWindows();
				// Without a default editor, the tool bar comes from the application's own menu
				// manager.
				JComponent toolbarPanel = fWindowManager
						.getToolbarPanel("Standard");
				toolbarPanel.add(fApplication.getMenuManager().getToolBar(null));

			}

			// kein Editor --> ein leeres Panel anzeigen !
			fWindowManager.getViewPanel().removeAll();
		}

		// In the null case the panel was emptied just before, so it shows neither view nor diagram
		// tool bar; added without a constraint to this BorderLayout surface, it goes to the
		// center.
		add(fWindowManager.getViewPanel());

		setVisible(true);
		validate();
		repaint();
	}

	private void setDiagramToolBar(Editor newEditor) {
		// toolbar im windowmanager ablegen
		fWindowManager.getViewPanel().add(createToolBar(newEditor),
				BorderLayout.NORTH);
	}

	/**
	 * Requires a LogoComfort editor, since the action factory and block tool actions are both
	 * reached through that cast; another Editor type throws ClassCastException. Actions are looked
	 * up by name, in groups with scaled separators between them.
	 */
	private RolloverButtonToolBar createToolBar(Editor editor) {
		ActionFactory factory = ((LogoComfort) editor).getActionManager()
				.getActionFactory();

		// toolbar holen und mit icons versehen
		HideableToolBar toolBar = new HideableToolBar();
		toolBar.setTitle(Language.getString("toolbar.title.tools", "Tree"));
		// Registers the bar with JavaHelp's context-sensitive help under the ID "toolbar.drawing".
		CSH.setHelpIDString(toolBar, "toolbar.drawing");

		toolBar.setFloatable(false);
		toolBar.setBackground(Global.BACKGROUND_COLOR_TOOLS);

		// Presses on the bar's own area are passed to Util.activePanelController with the event.
		toolBar.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Util.activePanelController(e);
			}
		});

		// Selection Tool
		toolBar.add(factory.getAction("SelectionToolAction"));

		// Connection Tool
		toolBar.add(factory.getAction("ConnectionToolAction"));

		// Cut Connection Tool
		toolBar.add(factory.getAction("CutConnectToolAction"));

		// Blocktext Tool
		toolBar.add(factory.getAction("ConnectedTextToolAction"));

		// SEPARATOR
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// Automatische Anordnung der Blöcke in der Planseite
		toolBar.add(factory.getAction("AlignBlocksAutomaticallyAction"));

		// Markierte Anordnung vertikal
		toolBar.add(factory.getAction("AlignVerticalAction"));

		// Markierte Anordnung horizontal
		toolBar.add(factory.getAction("AlignHorizontalAction"));

		// Markierte horizontal gleichmäßig verteilen
		toolBar.add(factory.getAction("SpaceHorizontalAction"));

		// Markierte vertikal gleichmäßig verteilen
		toolBar.add(factory.getAction("SpaceVerticalAction"));

		// Separator
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// set marked to front
		toolBar.add(factory.getAction("MarkedToFrontAction"));

		// set marked to back
		toolBar.add(factory.getAction("MarkedToBackAction"));

		// SEPARATOR
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// Undo
		toolBar.add(factory.getAction("UndoAction"));

		// Redo
		toolBar.add(factory.getAction("RedoAction"));

		// SEPARATOR
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// Bausteinbiliothek
		BlockToolAction actions[] = ((LogoComfort) editor).getBlockToolActions();
		// One button per block tool action of the editor, in array order.
		for (int icount = 0; icount < actions.length; icount++) {
			toolBar.add(actions[icount]);
		}

		// Separator
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// Vergrössern
		toolBar.add(factory.getAction("ZoomInAction"));

		// Verkleinern
		toolBar.add(factory.getAction("ZoomOutAction"));

		// Separator
		toolBar.addSeparator(ZoomScaleUtil
				.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil
						.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// Parameterbox-Buttons nur ausserhalb des KOP-Editors
		if (!(editor instanceof LogoComfortKOP)) {
			// Button zum aktivieren und deaktivieren verborgener Leitungen
			toolBar.add(factory.getAction("HiddenParameterLineAction"));
			// Add Box
			toolBar.add(factory.getAction("ExpandParameterBoxAction"));
			// Collaps Box
			toolBar.add(factory.getAction("CollapseParameterBoxAction"));
		}
		return toolBar;
	}

	public Editor getEditor() {
		return fEditor;
	}

	/**
	 * Because setEditor empties the view panel, a block tool bar set here must be set again after
	 * each editor change.
	 */
	public void setBlockToolBar(RolloverButtonToolBar aToolBar) {
		aToolBar.setVisible(true);
		aToolBar.setFloatable(false);
		fWindowManager.getViewPanel().add(aToolBar, BorderLayout.SOUTH);
	}
}
