/*
 * Shows the parameter panels of one block as tabs and forwards dialog operations (change
 * detection, validation, storing, loading, labelling, closing) to those panels. Panels come from
 * up to three Parameter objects: the block's own parameter, its comment parameter and its
 * simulation parameter. Each panel that has components becomes a tab, and the panel registers this
 * object as its source-changed listener. When a panel reports a new source block, the tabs are
 * rebuilt for that block. The tab model's change listener is detached during bulk tab changes and
 * validation, so that selecting a tab in code does not run stateChanged.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.panel.BlockParameterPanel;
import DE.allevel.ad.logo.model.panel.CommentPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanel;
import DE.allevel.ad.logo.model.panel.ParameterPanelSourceChangedListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParameterTabbedPanel extends DataInputPanel implements ChangeListener,
      ParameterPanelSourceChangedListener {

   /**
    * Every tab holds a ParameterPanel, so tab components are cast to ParameterPanel throughout.
    */
   protected JTabbedPane fTabbedPane;

   protected Block       fBlock;

   /**
    * In simulation mode, block parameter panels are registered for parameter updates, and
    * closeEvent is passed on to the tabs.
    */
   protected boolean     fSimulationMode;

   /**
    * Holds every panel that the parameters returned, including panels with no components that
    * never became tabs; loading and labelling use this list, while checking and storing walk the
    * tabs.
    */
   protected Vector      fParameterPanels;

   protected LogoDrawing fLogoDrawing;

   public ParameterTabbedPanel(Block block, Vector parameter, boolean simulationMode,
      LogoDrawing logoDrawing) {

      fBlock = block;
      fLogoDrawing = logoDrawing;
      this.fSimulationMode = simulationMode;

      this.setLayout(new BorderLayout());

      fTabbedPane = new JTabbedPane();
      fTabbedPane.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
      fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
      this.add(fTabbedPane);

      // Needs fTabbedPane to exist already, because insertPanels adds tabs to it and detaches and
      // re-attaches its model listener.
      fParameterPanels = insertPanels(parameter);

      addAsParameterPanelSourceChangedListener(fParameterPanels);
   }

   public ParameterTabbedPanel(Block block, CommentManager commentManager, boolean simulationMode,
      LogoDrawing logoDrawing) {

      fBlock = block;
      fLogoDrawing = logoDrawing;
      this.fSimulationMode = simulationMode;

      this.setLayout(new BorderLayout());

      fTabbedPane = new JTabbedPane();
      fTabbedPane.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
      fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
      this.add(fTabbedPane);

      // Comments are taken from the drawing's comment manager; the order in which getParameters
      // adds parameters sets the tab order.
      Vector parameter = getParameters(fBlock, fLogoDrawing.getCommentManager());

      fParameterPanels = insertPanels(parameter);
      addAsParameterPanelSourceChangedListener(fParameterPanels);
   }

   public boolean checkChanged() {
      ParameterPanel parameterPanel;

      // Returns true at the first changed tab; returns false if there are no tabs.
      for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
         parameterPanel = ((ParameterPanel)fTabbedPane.getComponentAt(i));
         if (parameterPanel.checkChanged()) {
            return true;
         }
      }
      return false;
   }

   public boolean checkFieldContents() {
      ParameterPanel parameterPanel;
      boolean rw = true;
      // Without this, selecting an invalid tab would fire stateChanged and could move focus into a
      // comment text area during validation.
      fTabbedPane.getModel().removeChangeListener(this);

      for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
         parameterPanel = ((ParameterPanel)fTabbedPane.getComponentAt(i));
         if (!parameterPanel.checkFieldContents()) {
            // Only the first invalid tab is brought to the front; tabs after it are not checked.
            fTabbedPane.setSelectedComponent(parameterPanel);
            rw = false;
            break;
         }
      }
      fTabbedPane.getModel().addChangeListener(this);

      return rw;
   }

   protected boolean checkPanels() {
      ParameterPanel parameterPanel;
      boolean rw = true;

      fTabbedPane.getModel().removeChangeListener(this);
      for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
         parameterPanel = ((ParameterPanel)fTabbedPane.getComponentAt(i));
         if (!parameterPanel.checkFieldContents()) {
            fTabbedPane.setSelectedComponent(parameterPanel);
            rw = false;
            break;
         }
      }
      fTabbedPane.getModel().addChangeListener(this);
      return rw;
   }

   public void closeEvent() {
      // Outside simulation mode, panels receive no close event.
      if (fSimulationMode) {
         int count = fTabbedPane.getTabCount();
         for (int i = 0; i < count; i++) {
            ((ParameterPanel)fTabbedPane.getComponentAt(i)).closeEvent();
         }
      }
   }

   public Block getBlock() {
      return fBlock;
   }

   public String getHelpIdString() {
      try {
         // If no tab is selected, the null component throws, and null is returned instead of a
         // help ID.
         return ((ParameterPanel)fTabbedPane.getSelectedComponent()).getHelpIdString();
      }
      catch (Exception e) {
         return null;
      }
   }

   public String getBoundsID() {
      String result = super.getBoundsID();
      // Any bounds ID containing "Contact" collapses to "block.Contact"; the mode is then
      // appended, e.g. "block.Contact" + true gives "block.Contacttrue", so each mode keeps its
      // own ID.
      if (result.indexOf("Contact") > -1) {
         result = "block.Contact";
      }
      return result + fSimulationMode;
   }

   public String getTitle() {
      String result;
      // A null block gives an empty title instead of an exception.
      if (fBlock != null) {
         result = fBlock.getLocalizedName(true);
      }
      else {
         result = "";
      }
      return result;
   }

   protected Vector insertPanels(Vector parameter) {
      Vector allParameterPanels = new Vector();
      // Adding the first tab selects it and fires a model change, so the listener stays detached
      // until all tabs exist.
      fTabbedPane.getModel().removeChangeListener(this);
      for (int j = 0; j < parameter.size(); j++) {

         Vector currentParameterPanels = ((Parameter)parameter.elementAt(j)).getPanels(fSimulationMode);
         int count = currentParameterPanels.size();

         for (int i = 0; i < count; i++) {
            ParameterPanel panel = (ParameterPanel)currentParameterPanels.elementAt(i);
            // Panels without components get no tab but are still returned in the list built below.
            if (panel.getComponentCount() != 0) {
               // In simulation mode, the block parameter panel listens to its BlockParameter for
               // updates.
               if ((panel instanceof BlockParameterPanel) && (fSimulationMode)) {
                  ((BlockParameter)panel.getParameterReference())
                     .addParameterUpdateListener((BlockParameterPanel)panel);
               }
               fTabbedPane.addTab(panel.getPanelName(), panel);
            }
         }
         allParameterPanels.addAll(currentParameterPanels);
      }
      fTabbedPane.getModel().addChangeListener(this);

      return allParameterPanels;
   }

   private Vector getParameters(Block block, CommentManager commentManager) {
      Vector parameters = new Vector();

      // Each of the three parameters is optional and null ones are skipped, so the result holds
      // between zero and three entries.
      Parameter blockParameter = block.getParameter();
      if (blockParameter != null) {
         parameters.addElement(blockParameter);
      }

      CommentParameter comPar = commentManager.getCommentParameter(block);
      if (comPar != null) {
         parameters.addElement(comPar);
      }

      if (block.getSimulationParameter() != null) {
         parameters.addElement(block.getSimulationParameter());
      }

      return parameters;
   }

   public boolean isResizable() {
      // One non-resizable tab makes the whole panel non-resizable; with no tabs the result is
      // true.
      int size = fTabbedPane.getComponentCount();
      for (int i = 0; i < size; i++) {
         if (!((ParameterPanel)fTabbedPane.getComponentAt(i)).isResizable()) {
            return false;
         }

      }
      return true;
   }

   /**
    * @see java.awt.Component#getPreferredSize()
    */
   public Dimension getPreferredSize() {
      Dimension dim;
      Rectangle rect = new Rectangle();

      int size = fTabbedPane.getComponentCount();
      for (int i = 0; i < size; i++) {
         dim = fTabbedPane.getComponentAt(i).getPreferredSize();
         Util.getLarger(dim.width, dim.height, rect);
      }
      dim = new Dimension(rect.height, rect.width);
      return super.getPreferredSize();
   }

   /**
    * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
    */
   public void stateChanged(ChangeEvent event) {
      // Choosing a comment tab puts keyboard focus into its text area.
      if (fTabbedPane.getSelectedComponent() instanceof CommentPanel) {
         ((CommentPanel)fTabbedPane.getSelectedComponent()).focusToTextArea();
      }

   }

   private void addAsParameterPanelSourceChangedListener(Vector parameterPanels) {
      ParameterPanel panel;
      Enumeration e = parameterPanels.elements();
      while (e.hasMoreElements()) {
         panel = (ParameterPanel)e.nextElement();
         panel.addParamterPanelSourceChangedListener(this);
      }
   }

   /* (non-Javadoc)
    * @see DE.allevel.ad.logo.model.panel.ParameterPanelSourceChangedListener#parameterPanelSourceChanged(DE.allevel.ad.logo.model.panel.ParameterPanel, DE.allevel.ad.logo.model.Block)
    */
   public void parameterPanelSourceChanged(ParameterPanel sourcePanel, Block newSource) {
      if (Global.debug) System.out
         .println("EditBlockProertiesAction: Parameter Source Changed!!! " + newSource);
      // The old panels are unregistered first, so that discarded panels no longer call back here.
      // The tabs are then cleared and rebuilt from the parameters of the new source block.
      removeAsParameterPanelSourceChangedListener(fParameterPanels);
      Vector parameter = getParameters(newSource, fLogoDrawing.getCommentManager());
      fTabbedPane.removeAll();
      fParameterPanels = insertPanels(parameter);
      addAsParameterPanelSourceChangedListener(fParameterPanels);
   }

   private void removeAsParameterPanelSourceChangedListener(Vector parameterPanels) {
      ParameterPanel panel;
      Enumeration e = parameterPanels.elements();
      while (e.hasMoreElements()) {
         panel = (ParameterPanel)e.nextElement();
         panel.removeParameterPanelSourceChangedListener(this);
      }
   }

   public void storeFieldContents() {
      ParameterPanel parameterPanel;
      boolean modified = false;
      // Walks the tabs from last to first. Each changed panel stores its fields and fires a
      // parameter-set event on its parameter, and the drawing is marked modified once if anything
      // was stored.
      for (int i = fTabbedPane.getTabCount(); i > 0; i--) {
         parameterPanel = ((ParameterPanel)fTabbedPane.getComponentAt(i - 1));
         if (parameterPanel.checkChanged()) {
            parameterPanel.storeFieldContents();
            parameterPanel.getParameterReference().fireParameterSetEvent();
            modified = true;
         }
      }
      if (modified) fLogoDrawing.setModified(true);
   }

   public void loadFieldContents() {

      ParameterPanel panel;
      Enumeration panels = fParameterPanels.elements();
      while (panels.hasMoreElements()) {
         panel = (ParameterPanel)panels.nextElement();
         // A ProgramException from one panel is printed, and loading continues with the remaining
         // panels.
         try {
            panel.loadFieldContents();
         }
         catch (ProgramException e) {
            e.printStackTrace();
         }
      }
   }

   public void setLabels() {
      ParameterPanel panel;
      // Labels are reset on every panel, including panels that have no tab.
      Enumeration panels = fParameterPanels.elements();
      while (panels.hasMoreElements()) {
         panel = (ParameterPanel)panels.nextElement();
         panel.setLabels();
      }
   }

}
