package CH.ifa.draw.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A command encapsulates a function which can be executed. In the Observer
 * pattern a command object acts as an observer for a ActionEvent.
 */
public abstract class Command implements ActionListener {
  private String fName;

  public Command(String name){
   fName = name;
  }

  /**
   * When isExecutable() is false the event is ignored silently; by default it is always true.
   */
  public void actionPerformed(ActionEvent e) {
    if (isExecutable())
      execute();
  }

  public abstract void execute();
  public boolean isExecutable() { return true; }
  public String name() { return fName; }
}
