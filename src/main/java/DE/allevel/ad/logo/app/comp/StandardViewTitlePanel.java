/*
 * Supplies the title bar for standard views: only the window with id "Project.Infowindow" gets
 * minimize and maximize rollover buttons with scaled icons and localized tooltips, placed between
 * two 3-pixel spacers, while every other window gets an empty button panel.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;

import javax.swing.Box;

public class StandardViewTitlePanel extends AbstractTitlePanel
{

  public StandardViewTitlePanel(Object titlePosition, String windowId, String title)
  {
    super(titlePosition, windowId, title);
  }
  
  /**
   * For any other id minButton stays unset, which is why addButtons4ButtonPanel repeats the same
   * id test before adding it.
   */
  protected void initMinButton()
  {
    if("Project.Infowindow".equals(this.id))
    {
      this.minButton = new RolloverButton();

      this.minButton.setIcon(ImageScaleUtil.getInstance().
    		  getScaleIcon("Minimize.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
      this.minButton.setToolTipText(Language.getString("split.pane.toolbar.minimize", "Minimize"));
      this.minButton.setOpaque(false);
    }
  }

  protected void initMaxButton()
  {
    if("Project.Infowindow".equals(this.id))
    {
      this.maxButton = new RolloverButton();
      this.maxButton.setIcon(ImageScaleUtil.getInstance().
    		  getScaleIcon("Maximize.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
      this.maxButton.setToolTipText(Language.getString("split.pane.toolbar.maximize", "Maximize"));
      this.maxButton.setOpaque(false);
    }
  }
  
  /**
   * No close button is created for any window.
   */
  protected void initCloseButton()
  {
    //DO NOTHING
  }

  protected void addButtons4ButtonPanel()
  {
    if("Project.Infowindow".equals(this.id))
    {
      buttonPanel.add(Box.createRigidArea(new Dimension(3, 3)));
      buttonPanel.add(minButton);
      buttonPanel.add(maxButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(3, 3)));
    }
  }

  /**
   * Child components keep their layout when the title position changes.
   */
  protected void relayoutChildComponents(Object titlePanelPosition)
  {
    // no relayout needed
  }
}
