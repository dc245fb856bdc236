package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.StateMachine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Basisklasse f&uuml;r die Interpreter.
 */
public abstract class Interpreter {

  /**
   * Created lazily by getInterpreterListeners; always use that getter instead of the field.
   */
  protected List fInterpreterListeners = null;

  protected WiringDiagram fWiringDiagram;

  /**
   * Letzter Befehl aus dem Interpretercode.
   */
  protected int fCommand;

  protected StateMachine fStateMachine;

  /**
   * Starts at 0 until setShiftRegisterValue is called.
   */
  private byte fShiftRegisterValue;

  public void addInterpreterListener(InterpreterListener listener) {
    // A listener equal to one already registered is not added twice.
    if (!getInterpreterListeners().contains(listener)) {
      getInterpreterListeners().add(listener);
    }
  }

  public void removeInterpreterListener(InterpreterListener listener) {
    getInterpreterListeners().remove(listener);
  }

  protected void fireCycleFinishedEvent(boolean somethingChanged) {
    InterpreterListener interpreterListener;
    // Iterates over a copy, so listeners may add or remove listeners during the callback without a
    // ConcurrentModificationException.
    Iterator i = (new ArrayList(getInterpreterListeners())).iterator();
    while (i.hasNext()) {
      interpreterListener = (InterpreterListener) i.next();
      interpreterListener.interpreterCycleFinished(somethingChanged);
    }
  }

  public List getInterpreterListeners() {
    if (fInterpreterListeners == null) {
      fInterpreterListeners = new ArrayList();
    }
    return fInterpreterListeners;
  }

  public abstract void prepareInterpreter();

  public abstract void start();

  /**
   * Liefert die aktuelle Simulationszeit, in der der Interpreter gerade läuft. Werte in Millisekunden.
   * @return die aktuelle SimulationsClockTime
   */
  public abstract long getCurrentSimulationClockTime();

  /**
   * Liefert die Zeit, zu diem der Taktgenerator zuletzt auf true gesetzt wurde. Werte in Millisekunden.
   * @return die aktuelle SimulationsTimer
   */
  public abstract long getCurrentSimulationTimerTime();

  /**
   * Liefert die interne StateMachine. Auch für alle abgeleiteten Klassen.
   * @return die aktuelle StateMachine.
   */
  public StateMachine getStateMachine() {
    return fStateMachine;
  }

  /**
   * @return Wert des internen Schiebeschalters.
   */
  public byte getShiftRegisterValue() {
    return fShiftRegisterValue;
  }

  /**
   * Setzt den internen Schiebeschalter, auf basis derselben Bits wie getShiftRegisterValue.
   * @param newValue byte
   */
  public void setShiftRegisterValue(byte newValue) {
    this.fShiftRegisterValue = newValue;
  }
}
