/*
 * Builds a one-row status bar of five labels and text fields and turns user clicks on them into
 * actions or listener callbacks. In the constructor, a click on the notice label calls the single
 * LogMessageListener, a double-click on the modem label connects or disconnects through
 * ModemManager, and a double-click on the hardware label is passed to every registered
 * HardwareClickedListener. The setter methods are called from outside to push the current
 * hardware, modem state, page, zoom and notice icon into these components. Hardware listeners live
 * in a lazily created Vector that only the add, remove and dispatch methods touch.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LogoComfortStatusLine extends StatusLine
{
   protected Statusfield fZoom;
   protected Statusfield fModified;
   protected Statusfield fPage;
   protected JLabel fHardware;
   protected JLabel fModemConnectStatus;
   protected String fOldMessage;
   protected String fTempMessage;
   protected java.awt.Color fOldColor;
   protected JLabel fNotice;
   protected LogMessageListener fNoticeMessageListener;
   protected Vector fHardwareClickedListeners;
/** Eine statische Klasse. */   
   public static class Statusfield extends JTextField
   {
      public Statusfield(String text, int width)
      {
	 super(text, width);
	 setBackground(UIManager.getColor("Panel.background"));
	 setRequestFocusEnabled(false);
	 setEditable(false);
      }

      public boolean isFocusable()
      {
	 return false;
      }

      public Dimension getMaximumSize()
      {
	 return super.getPreferredSize();
      }
   }
   public static class HardwareClickedEvent extends java.util.EventObject
   {
      public HardwareClickedEvent(Object source)
      {
	 super(source);
      }
   }
   public static interface HardwareClickedListener extends java.util.EventListener
   {
      public void hardwareClicked(HardwareClickedEvent hwce);
   }

   /**
    * Does nothing when no listener is set, so the notice click is harmless before
    * setMessageListener is called.
    */
   private void notifyMessageListener(boolean aIsOpenMessageHelp)
   {
      if(fNoticeMessageListener != null)
      {
         fNoticeMessageListener.messageArrive(aIsOpenMessageHelp);
      }
   }

   public static interface LogMessageListener
   {
      
      public void messageArrive(boolean aIsHelpMessage);
   }
   
   /**
    * Keeps only one listener, so a second call replaces the first, and passing null turns
    * notification off.
    */
   public void setMessageListener(LogMessageListener aMessageListener)
   {
      fNoticeMessageListener = aMessageListener;
   }
   
   public LogoComfortStatusLine()
   {
      // The same height is used below for the maximum or preferred size of each child and for the
      // bar itself.
      final int cHeight = 21;
      Border border = BorderFactory.createLineBorder(new Color(171, 173, 179), 1);
      fNotice = new JLabel();
      fNotice.setOpaque(true);
      fNotice.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
      fNotice.setIcon(Global.getIcon("Info.png"));
      fNotice.setVisible(false);
      fNotice.setBorder(border);
      // Width comes from the preferred size at this point, when the label has an icon but no text,
      // so text added later cannot widen it past that.
      Dimension d = new Dimension((int)(fNotice.getPreferredSize().getWidth()), cHeight);
      fNotice.setMaximumSize(d);
      fNotice.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Acts only while the notice is shown: it reports the click with true and then hides
            // the notice, so a second click does nothing until setNotificationVisible(true) is
            // called again.
            if(fNotice.isVisible())
            {
               notifyMessageListener(true);
               fNotice.setVisible(false);
            }
         }
      });
      add(fNotice);
      fModemConnectStatus = new JLabel();
      fModemConnectStatus.setOpaque(true);
      fModemConnectStatus.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
      fModemConnectStatus.setToolTipText(Language.getString("modem.statusLine.tooltip", "Modem connection status"));
      fModemConnectStatus.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Only double-clicks count. When connected, the user is asked to confirm and the
            // disconnect runs only if display() returns 0, with the wait cursor shown on this
            // status bar meanwhile. When not connected, a connect is started only if the connect
            // tool action is enabled.
            if (e.getClickCount() == 2)
            {
               if (Modem.isModemConnected())
               {
                  LogoError err = new LogoError(null, "modem.statusLine.disconnectNotify", "Ready to disconnect modem", 1, 1);
                  if (err.display() == 0)
                  {
                     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                     ModemManager.disconnect();
                     setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  }
               }
               else
               {
                  if (ConnectModemToolAction.getInstance().isEnabled())
                  {
                     ModemManager.connect();
                  }
               }
            }
         }
      });
      add(fModemConnectStatus);
      fHardware = new JLabel();
      fHardware.setOpaque(true);
      fHardware.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
      fHardware.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to select device"));
      fHardware.setBorder(border);
      d = new Dimension((int)(fHardware.getPreferredSize().getWidth()), cHeight);
      fHardware.setMaximumSize(d);
      add(fHardware);
      // The zoom and page fields keep their computed width but get the bar height as their
      // preferred size.
      fZoom = new Statusfield("100%", 5);
      fZoom.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
      fZoom.setToolTipText(Language.getString("dialog.zoom.title", "Zoom value"));
      d = new Dimension((int)(fZoom.getPreferredSize().getWidth()), cHeight);
      fZoom.setPreferredSize(d);
      add(fZoom);
      fPage = new Statusfield("", 4);
      fPage.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
      d = new Dimension((int)(fPage.getPreferredSize().getWidth()), cHeight);
      fPage.setPreferredSize(d);
      fHardware.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2)
            {
               setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               hardwareClicked();
               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         }
      });
      // Children are added in the order notice, modem status, hardware, zoom, page.
      add(fPage);
      setPreferredSize(new Dimension(getWidth(), cHeight));
   }

   /**
    * Duplicates are skipped, so a listener that is added twice is still called only once per
    * click.
    */
   public void addHardwareClickedListener(HardwareClickedListener hcl)
   {
      if (!getHardwareClickedListeners().contains(hcl))
         getHardwareClickedListeners().add(hcl);
   }
   /**
    * Creates the Vector on first use with an initial capacity of 5, so this method never returns
    * null.
    */
   protected Vector getHardwareClickedListeners()
   {
      if (fHardwareClickedListeners == null)
         fHardwareClickedListeners = new Vector(5);
      return fHardwareClickedListeners;
   }
   private void hardwareClicked()
   {
      // Loops over a copy, so a listener that adds or removes listeners during the callback does
      // not change the current loop. Every listener gets the same event object.
      Vector v = (Vector)getHardwareClickedListeners().clone();
      HardwareClickedEvent hce = new HardwareClickedEvent(this);
      for (int i = 0; i < v.size(); i++)
         ((HardwareClickedListener)v.elementAt(i)).hardwareClicked(hce);
   }
   public void removeHardwareClickedListener(HardwareClickedListener hcl)
   {
      getHardwareClickedListeners().remove(hcl);
   }
   /**
    * hw must not be null. The shown text is the localized path followed directly by the localized
    * name, with nothing between them.
    */
   public void setHardware(Hardware hw)
   {
      fHardware.setIcon(hw.getIcon());
      String s = (hw.getLocalizedPath()+hw.getLocalizedName());
      fHardware.setText(s);
   }


   /**
    * Status 2 shows the connected text, 1 connecting and 3 disconnecting, and any other value
    * falls back to disconnected. The icon is the connected one for 2 and 3 and the disconnected
    * one otherwise.
    */
   public void setModemStatus(int aStatus)
   {
      if(aStatus == 2)
      {
         fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
         fModemConnectStatus.setText(Language.getString("modem.statusLine.connected", "Modem connected"));
      }
      else if(aStatus == 1)
      {
         fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
         fModemConnectStatus.setText(Language.getString("modem.statusLine.connecting", "Modem connecting..."));
      }
      else if(aStatus == 3)
      {
         fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
         fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnecting", "Modem disconnecting..."));
      }
      else
      {
         fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
         fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnected", "Modem disconnected"));
      }
   }

   public void setModified(boolean modified)
   {
      if (fModified == null)
         return;
      if (modified)
         fModified.setText("mod");
      else
         fModified.setText("");
   }
   /**
    * A page of zero or less clears the field; page 3 becomes "P. 3" with the default text.
    */
   public void setPage(int page)
   {
      if (page > 0)
         fPage.setText(Language.getString("page.shortcut", "P.")+" "+page);
      else
         fPage.setText("");
   }
   /**
    * from 2 and to 5 become "P. 2-5"; there is no check that from is at most to.
    */
   public void setPageRange(int from, int to)
   {
      fPage.setText(Language.getString("page.shortcut", "P.")+" "+from+"-"+to);
   }
   /**
    * The caller passes the number without its sign, so "150" becomes "150%".
    */
   public void setZoom(String s)
   {
      fZoom.setText(s+"%");
   }
   public void setNotificationVisible(boolean aVisible)
   {
      fNotice.setVisible(aVisible);
   }
   public void setNotificationIcon(ImageIcon aIcon)
   {
      fNotice.setIcon(aIcon);
   }
   public JLabel getHardware()
   {
      return fHardware;
   }
}
