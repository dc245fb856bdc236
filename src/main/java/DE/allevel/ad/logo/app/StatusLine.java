package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Implementation of the status line. Supports the temporary display of
 * messages in the status line.
 */


public class StatusLine
extends JPanel
implements ActionListener
{
  protected JTextField fMsg;

  /** Message temporarily appearing in a different color. */
  protected String fTempMessage;

  /** Old message which is restored automatically after a certain time. */
  protected String fOldMessage;
  protected Color fOldColor;

  /** Pending timer of the most recent temporary message. */
  private Timer fTimer;

  public StatusLine()
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    fMsg=new JTextField("");
    fMsg.setEditable(false);
    fMsg.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
    // Clicking the status line does not take the keyboard focus.
    fMsg.setRequestFocusEnabled(false);
    add(fMsg);
    CSH.setHelpIDString(this, "statusline");
  }

  /**
   * Timer callback. The saved color is always restored. The saved text comes back only if the line
   * still shows the temporary message; text set in the meantime is kept.
   */
  public void actionPerformed(ActionEvent event)
  {
    String text = getText();

    setColor(fOldColor);

    if (text.equals(fTempMessage))
    {
      setText(fOldMessage);
    }
    else 
    {
      setText(text);
    }
  }

  public Color getColor()
  {
    return(fMsg.getForeground());
  }

  public String getText()
  {
    return(fMsg.getText());
  }

  void setColor(Color c)
  {
    fMsg.setForeground(c);
  }

  /** The specified message is set as a temporary message
      for the specified time.
      The timer for automatically clearing the temporary message
      is started.
      @parameter tempMessage temporary message
      @parameter delay time delay until the temporary messqge is cleared in milliseconds
    */
  
  public void setTemporaryMessage(String tempMessage, int delay)
  {
    // The current color is passed on, so this variant does not change it and the callback
    // restores the same color.
    setTemporaryMessage(tempMessage, delay, getColor());
  }

  /** The specified message is set as a temporary message
      for the specified time. The specified color is used for the temporary
      message, the color of the ordinary message is restored automatically
      after the delay time.
      The timer for automatically clearing the temporary message
      is started.
      @parameter tempMessage temporary message
      @parameter delay time delay until the temporary messqge is cleared in milliseconds
      @parameter c color of the temporary message
    */
  public void setTemporaryMessage(String tempMessage, int delay,Color c)
  {
    // A pending timer is stopped and replaced, so the message and color saved before the first
    // temporary message are kept.
    fTempMessage = tempMessage;
    if (fTimer != null && fTimer.isRunning())
    {
      fTimer.stop();
    }
    else
    {
      fOldMessage = getText();
      fOldColor = getColor();
    }
    
    setColor(c);
    setText(fTempMessage);
    
    // A Swing timer fires on the event dispatch thread. With repeats off, the callback runs once
    // after delay milliseconds.
    fTimer = new Timer(delay, this);
    fTimer.setRepeats(false);
    fTimer.start();
  }

  public void setText(String msg)
  {
    fMsg.setText(msg);
  }
}
