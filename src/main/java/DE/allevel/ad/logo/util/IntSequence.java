package DE.allevel.ad.logo.util;

/**
 * <p>Diese Klasse bietet durch ihre Schnittstelle analog der Schnittstelle
 *    von java.util.Enumeration den Zugriff auf eine Zahlenfolge, die sich
 *    die folgenden Eigenschaften auszeichnet:
 *    <ul>
 *      <li>es ist ein Intervall der ganzen Zahlen von min bis max gegeben</li>
 *      <li>die Ausgangsposition ist festgelegt</li>
 *      <li>es wird sukzessive in Richtung min bzw. max korrigiert, sobald
 *          die entsprechende Extremposition ereicht ist.</li>
 *    </ul>
 *    <br><br>
 *    <a name="Beispiel">
 *    <b>Beispiel</b></a>:
 *    <br><br><em>min := 0, max := 100, distance := 10<br></em>
 *    <em>Aus diesen Festlegungen ergibt sich bei der Ausgangsposition 50 die Folge<br></em>
 *    <em>50, 40, 60, 30, 70, 20, 80, 10, 90, 0, 100</em>
 */
public class IntSequence {

  /** Anfangswert   */
  int fBaseValue;
  /** aktueller Wert */
  int fActValue;
  /** min-Wert      */
  int fMin;
  /** max-Wert      */
  int fMax;
  /** Basisabstand  */
  int fBaseDistance;
  /** aktueller Abstand */
  int fActDistance;

  /** min erreicht */
  boolean fMinReached = false;
  /** max erreicht */
  boolean fMaxReached = false;

  /** gibt an ob die nächste Subtraktion oder Addition benötigt
   *  wird */
  boolean fDownDirection = true;

  /** gibt an, ob noch kein gültiger nächster Wert ermittelt wurde */
  boolean fInvalidValue = false;

  /**
   * Erzeugt eine neue Sequence aus dem Anfangswert, dem min- und
   * dem max-Wert und dem Abstand.
   * Siehe auch <A href="#Beispiel">Beispiel</A>
   * @param actValue Anfangswert
   * @param min min-Wert
   * @param max max-Wert
   * @param distance Abstand
   */
  public IntSequence(int actValue, int min, int max, int distance) {

    // distance must be positive; with 0 the base value repeats without end.
    this.fBaseDistance = distance;
    this.fActDistance = distance;

    fActValue = actValue;
    fBaseValue = actValue;

    fMin = min;
    fMax = max;

    // A start value outside the range is moved to the nearest bound and that side counts as
    // reached, so the sequence only runs toward the other bound, e.g. -5 with 0..100 and distance
    // 10 gives 0, 10, ..., 100.
    if (actValue < fMin) {
      fMinReached = true;
      fActValue = fMin;
      fBaseValue = fMin;
    }

    if (actValue > fMax) {
      fMaxReached = true;
      fActValue = fMax;
      fBaseValue = fMax;
    }
  }


  /**
   * Prüft, ob die Folge weitere Zahlen enthält.
   * @return true, falls weitere Zahlen folgen
   */
  public boolean hasMoreInts() {
    // Ends only when both bounds have been passed.
    return (! fMinReached || ! fMaxReached);
  }

  /**
   * Liefert die nächste Zahl der Folge.
   * @return die nächste Zahl
   */
  public int nextInt() {
    // Returns the value found by the previous call, so the first call returns the start value. The
    // call that makes hasMoreInts false still returns a valid final value.
    int retValue = fActValue;

    fInvalidValue = true;

    // Steps toward a bound that was already passed only flip the direction, so the loop moves on
    // to the other side. E.g. base 80, range 0..100, distance 10 gives 80, 70, 90, 60, 100, 50,
    // 40, ..., 0.
    while (fInvalidValue && hasMoreInts()) {
      nextInternalValue();
    }

    return retValue;
  }

  /**
   * Methode zur Schrittberechnung.
   */
  protected void nextInternalValue() {

    if (fDownDirection) {
      if (! fMinReached) {
        fActValue = fBaseValue - fActDistance;
        if (fActValue >= fMin) {
          fInvalidValue = false;
        }
        else {
          fMinReached = true;
        }
      }
    }
    else {
      if (! fMaxReached) {
        fActValue = fBaseValue + fActDistance;
        if (fActValue <= fMax) {
          fInvalidValue = false;
        }
        else {
          fMaxReached = true;
        }
      }
      // The distance grows only after the upward step, so each distance is tried first below and
      // then above the base.
      fActDistance += fBaseDistance;
    }

    // The direction flips on every step, even when that side is already exhausted.
    fDownDirection = ! fDownDirection;
  }

}
