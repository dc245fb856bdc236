package DE.allevel.ad.logo.model;

import java.util.Random;

/**
 * Der Parameter fuer den Befehl "Zufallsgenerator"
 * die Liste enthaelt:
 * - obere Grenze (Time2PlusConnector)
 * - untere Grenze (Time2PlusConnector)
 *
 * Der Istzeitwert wird benutzt, um festzustellen, welche Grenze gerade gueltig ist
 * Status: 0= H-Impuls, bis TH gesetzt
 *          1= H-Impuls, bis ESP wird L
 *          2= L-Impuls, bis TL gesetzt
 *          3= L-Impuls, bis ESP wird L
 */
public class RandomParameter extends Time2ProtectionParameter {
	// for Serialized
	static final long serialVersionUID =0;
	// data Version for Serialized
	private int serializedDataVersion = 1;

	private Random randomObj;

	public RandomParameter() {
		super();
	}

	/**
	 * Uses the on-delay (TH) and off-delay (TL) timers inherited from the parent class.
	 */
	public RandomParameter(Block block) {
		super(block);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
		this.setParameterNameKeys();
	}

	// Override
	public TimeUnit getRestTimeH() {
		// A remaining time exists only while the random on-delay runs; otherwise a new time object
		// in TH's unit is returned.
		if (fState == 1) {
			TimeUnit tu = getCurrentTimer().getRemainingTimeForShowing();
			// ueberfuehren in die Zeiteinheit, welche im Block definieren ist
			return tu.convertTo(TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey()));
		} else {
			return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());
		}
	}

	// Override
	public TimeUnit getRestTimeL() {
		if (fState == 2) {
			TimeUnit tu = getCurrentTimer().getRemainingTimeForShowing();
			// ueberfuehren in die Zeiteinheit, welche im Block definieren ist
			return tu.convertTo(TimeUnit.getNewTimeObject(getLTimer().getParamTime().getUnitKey()));
		} else {
			return TimeUnit.getNewTimeObject(getLTimer().getParamTime().getUnitKey());
		}
	}

    // Zufaellige Zeitdauer zwischen 0 und der Zeit des Timers, in dessen Zeiteinheit
    private TimeUnit getTimeUnitByTimer(Timer timer) {
        // Example: TH of 10 s gives a random 0..10000 ms, stored in TH's time unit.
        long time = getRandom(timer.getParamTime().getMilliseconds());
        TimeUnit tUnit = TimeUnit.getNewTimeObject(timer.getParamTime().getUnitKey());
        tUnit.setMilliseconds(time);
        return tUnit;
    }

	// Override
	public boolean calculateValue(boolean trg) {
		boolean result = false;

		// A random duration is drawn only when a delay starts or restarts, not on every call.
		switch (fState) {
			case 0: // H-Impuls, bis TH gesetzt
				if (trg) {
				    fTimer.setParamTime(getTimeUnitByTimer(getHTimer()));
					fTimer.start();
					fState = 1;
				}
				break;

			case 1: // H-Impuls, bis ESP wird L
			   if (trg) {
				    // The output goes high only once the random on-delay finishes; a trigger
				    // dropping earlier returns to state 0 with the output low.
				    if (fTimer.isFinished()) {
    					fState = 3;
    					result = true;
    				} else {
    					// Zeiteinheit geaendert? Die Zeitdauer muss
    					// neu berechnet werden.
    					if (!fTimer.getParamTime().getUnitKey().equals(getHTimer().getParamTime().getUnitKey())) {
    						fTimer.reset();
                            fTimer.setParamTime(getTimeUnitByTimer(getHTimer()));
    						fTimer.start();
    					}
    				}
				} else {
					fState = 0;
					fTimer.reset();
				}
				break;

			case 2: // L-Impuls, bis TL gesetzt
				if (!trg) {
					if (fTimer.isFinished()) {
						fState = 0;
						fTimer.reset();
					} else {
						// Output stays high while the random off-delay runs.
						result = true;
						// Zeiteinheit geaendert? Die Zeitdauer muss
						// neu berechnet werden.
						if (!fTimer.getParamTime().getUnitKey().equals(getLTimer().getParamTime().getUnitKey())) {
						    fTimer.setParamTime(getTimeUnitByTimer(getLTimer()));
							fTimer.start();
						}
					}
				} else {
					// A trigger during the off-delay ends it and gives a low output for this call;
					// state 0 then starts a new on-delay.
					fState = 0;
					fTimer.reset();
				}
				break;

			case 3: // L-Impuls, bis ESP wird L
				if (trg) {
					// A changed TH unit restarts the on-delay with a new random time and turns the
					// output off.
					if (!fTimer.getParamTime().getUnitKey().equals(getHTimer().getParamTime().getUnitKey())) {
						fTimer.reset();
                        fTimer.setParamTime(getTimeUnitByTimer(getHTimer()));
						fTimer.start();
						fState = 1;
						result = false;
					} else {
						result = true;
					}
				} else {
				    // Falling trigger starts a random off-delay; the output stays high.
				    fTimer.setParamTime(getTimeUnitByTimer(getLTimer()));
					fTimer.start();
					fState = 2;
					result = true;
				}
				break;
		}
		return result;
	}

	/**
	 * Returns current time for information while running the circuit diagram.
	 * @return current timer for information.
	 */
	protected Timer getCurrentTimer(){
      // fTimer can still be null before init(); TL is shown then.
      if ( fTimer == null ) {
         fTimer = getLTimer();
      }
      // Zeiteinheit wird bestimmt
      long time = fTimer.getParamTime().getMilliseconds();
      String unitkeyString = fTimer.getParamTime().getUnitKey();
      // States 0 and 2 show in TL's unit, states 1 and 3 in TH's. The milliseconds are kept; only
      // the unit changes.
      if ((fState == 0) || (fState == 2)) {
         // um untere Schranke
         unitkeyString = getLTimer().getParamTime().getUnitKey();
      } else if ((fState == 1) || (fState == 3)) {
         // um obere Schranke
         unitkeyString = getHTimer().getParamTime().getUnitKey();
      }
      // Zeieinheit geaendert?
      if (!fTimer.getParamTime().getUnitKey().equals(unitkeyString)) {
          TimeUnit tUnit = TimeUnit.getNewTimeObject(unitkeyString);
          tUnit.setMilliseconds(time);
          fTimer.setParamTime(tUnit);
      }
      return fTimer;
   }


	/**
	 * Bestimmung einer Zufallszahl zwischen 0 und max.
	 *
	 * @param max der maximale Wert für die gewuenschte Zufallszahl
	 * @return die errechnete Zufallszahlt
	 */
	public long getRandom(long max) {
	    // Math.random() is in [0, 1), so the result is 0..max after rounding; max itself is
	    // reached only by rounding up. max 0 always gives 0.
	    double rand = Math.random();
        return Math.round(max * rand);
	}

	protected void setParameterNameKeys() {
		this.getHTimer().setNameKey("dialog.parameter.random.th");
		this.getLTimer().setNameKey("dialog.parameter.random.tl");
	}

    @Override
    public void init(Interpreter brain, boolean powerUp) {
        super.init(brain, powerUp);
        // A new timer on every init discards any delay left running from before.
        fTimer = new Timer(new HighResolutionSeconds());
         fTimer.init(brain);

    }
}
