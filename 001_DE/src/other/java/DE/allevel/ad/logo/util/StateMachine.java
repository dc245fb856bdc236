package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * StateMachine with a StartState and a List of FinalStates. It runs either in
 *  the calling thread or in its own thread.<br>
 * The StateMachine starts running with the StartState. For each input the
 *  InputHandler returns the follow-up state. If this new state differs from the
 *  old one, the StateChangedListeners are informed. When a final state is
 *  reached, the StateMachine terminates.<br>
 * Clients use the methods addInput(inputSymbol) and start() to interact with the StateMachine.
 *
 * @see State
 * @see StateChangedListener
 * @see InputHandler
 */
public class StateMachine implements Runnable
{
	/**
	 * Interface for the Listeners on StateChange.
 	 */
	public interface StateChangedListener
	{
		/**
		 * The state has changed to newState.
		 */
		void stateChanged(StateMachine stateMachine, State newState);
		/**
		 * Called instead of stateChanged when the new state is in the final-state list, including
		 * a start state that is already final.
		 */
		void finalStateReached(StateMachine stateMachine, State finalState);
	}

	/**
	 * Abstraction for handling inputs (commands) for states.
	 *
	 * @see State
	 */
	public static abstract class InputHandler
	{
		/** Implements your command handling and derives the follow state for the input command! */
		public abstract State handleInput(Object command, State oldState);

		/** Possible commands/input of the state machine */
		public abstract Object[] getInputSymbols();

	}

	/**
	 * Abstract class for states.
	 * Implemented states of the state machine have to inherit from this class.
	 *
	 * @see InputHandler
	 * @see StateMachine
	 */
	public abstract static class State
	{
		private StateMachine fStateMachine;
		
		public void setStateMachine(StateMachine sm)
		{
			fStateMachine = sm;
		}
		
		protected void sleep(long millis)
		{
			// An interrupt ends the pause early and is swallowed, so the state carries on.
			try { Thread.sleep(millis); } catch (InterruptedException e){}
		}
		
		public StateMachine getStateMachine()
		{
			return fStateMachine;
		}
		
		/**
		 * Convenience for fetching the state instance of the given class.
		 * @param stateClass the state class to return the instance for.
		 * @return State instance of the requested state.
		 * @see StateMachine#getState(Class)
		 */
		public State getState(Class stateClass)
		{
			return fStateMachine.getState(stateClass);
		}
	}

	private boolean fDebug = false;
	
	InputHandler fInputHandler;

	/**
	 * Keyed by state class, so two states of the same class cannot coexist; the later one replaces
	 * the earlier.
	 */
	Hashtable fStateSingletonDictionary; // single instances of the states.
	List fFinalStates;
	/**
	 * Vector methods are synchronized, so addInput may be called from other threads while run
	 * takes inputs.
	 */
	Vector fInputQueue;
	State fStartState;
	State fCurrentState;

	private boolean fParallel;     // run in an own thread
	private int fParallelPriority  = Thread.NORM_PRIORITY;

	private String fName;
	private List   fStateChangedListeners;
	
	private boolean fRunning;

	
	/**
	 * Konstruktor.
	 */
	public StateMachine(String name, State[] machineStates,
											State startState, List endStates, boolean parallel)
	{
		// Unlike setStartState, this does not check the start state against these states. An
		// InputHandler must be set with setInputHandler before start.
		setStates(machineStates);

		fName = name;
		fStartState = startState;
		fFinalStates = endStates;
		fParallel = parallel;
		fInputQueue = new Vector();
	}


	public void start()
	{
		// Set before the thread starts, so isRunning is already true when start returns.
		fRunning = true;
		// Inputs added before start are discarded.
		fInputQueue.clear();

		if (isParallel())
		{
			Thread t = new Thread(this, fName);

			// The priority is applied only when the thread is created; later setParallelPriority
			// calls do not affect a running machine.
			t.setPriority(fParallelPriority);

			t.start();
		}
		else
		{
			// In the calling thread, start returns only after a final state is reached.
			run();
		}
		
		// In sequential mode this message is printed only after the machine has finished.
		if (fDebug)
			System.out.println("StateMachine '" + fName + "' started.");
	}


	/**
	 * Main loop of the StateMachine.
	 */
	public void run()
	{
		fRunning = true;
		fCurrentState = fStartState;
		// The start state is reported before any input. If it is already final, listeners get
		// finalStateReached and the loop never runs.
		fireStateChangedEvent(fCurrentState);

		Object input = null;
		while (!fFinalStates.contains(fCurrentState))
		{
			// With an empty queue the handler gets null and must still return a registered state.
			// It is called again at once, so the loop keeps polling until a final state.
			if (fInputQueue.size() > 0)
				input = fInputQueue.remove(0);
			else
				input = null;
			
			State nextState = fInputHandler.handleInput(input, fCurrentState);
			// Hashtable.contains searches the values, the registered instances, not the class
			// keys.
			if ((nextState == null) || (!fStateSingletonDictionary.contains(nextState)))
				throw new IllegalStateException ("State "+fCurrentState+" returned illegal " +
							"follow state "+nextState+" for Command "+input+". "+
							nextState+" is not defined in StateMachine "+fName);

			if (fDebug) System.out.print("StateMachine: currentState="+getClassNameShort(fCurrentState));
			if (fDebug) System.out.print("; input="+input);	
			if (fDebug) System.out.println("; follow state="+getClassNameShort(nextState));
			// Listeners are told only when the state object changes, not for every input.
			if (nextState != fCurrentState)
			{
				fCurrentState = nextState;
				fireStateChangedEvent(nextState);
			}
			
			// Parallel mode pauses 10 ms between steps; sequential mode does not pause.
			if (fParallel)
				try {Thread.sleep(10);} catch (InterruptedException e){}
			
		}
				
		fRunning = false;

		if (fDebug)
			System.out.println("StateMachine '" + fName + "' TERMINATED. state=" + fCurrentState);
	}


	/**
	 * Returns the states of the StateMachine as List.
	 */
	public List getStates()
	{
		return new ArrayList(fStateSingletonDictionary.values());
	}


	/**
	 * Sets the states for the StateMachine.
	 * Calls setStateMachine(this) for all given states.
	 *
	 * @param states The states of the StateMachine.
	 */
	public void setStates(State[] states)
	{
		fStateSingletonDictionary = new Hashtable(10);
		
		for (int i = 0; i < states.length; i++)
		{
			State state = states[i];
			state.setStateMachine(this);
			// Every state gets a reference to this machine, including one later replaced by
			// another state of the same class.
			fStateSingletonDictionary.put(state.getClass(), state);
		}
	}


	
	/**
	 * Gibt die finalen Stati zurück.
	 */
	public List getFinalStates()
	{
		return fFinalStates;
	}


	/**
	 * Setzt die finalen Stati.
	 */
	public void setFinalStates(List endStates)
	{
		// Stored by reference, so changes to the list affect a running loop at its next check.
		fFinalStates = endStates;
	}


	/**
	 * Gibt zurueck, ob die StateMachine in einem eigenen Thread laeuft.
	 *
	 * @return true if the StateMachine is parallel. Otherwise false.
	 */
	public boolean isParallel()
	{
		return fParallel;
	}


	/**
	 * Setzt die StateMachine als parallel lauffaehiges Objekt.
	 *
	 * @param parallel true/false Objekt ist Parallel lauffaehig.
	 */
	public void setParallel(boolean parallel)
	{
		fParallel = parallel;
	}

	
	public State getState(Class stateClass)
	{
		// Lookup is by exact class; an unregistered class throws IllegalArgumentException.
		if (!fStateSingletonDictionary.containsKey(stateClass))
			throw new IllegalArgumentException("The state '" + stateClass +
					"' is no valid state for the state machine '" + fName + "'");
					
		return (State)fStateSingletonDictionary.get(stateClass);
	}

	
	public InputHandler getInputHandler()
	{
		return fInputHandler;
	}


	public void setInputHandler(InputHandler inputHandler)
	{
		fInputHandler = inputHandler;
	}

	
	/**
	 * Adds inputSymbol as input to the StateMachine.
	 *
	 * @param inputSymbol Das eingeschriebene Kommando.
	 */
	public void addInput(Object inputSymbol)
	{
		fInputQueue.add(inputSymbol);
	}

	
	/**
	 * Returns the current state.
	 */
	public State getCurrentState()
	{
		return fCurrentState;
	}
	

	/**
	 * Liste der StateChangedListener zurueckgeben. Falls die Liste nicht existiert,
	 * wird sie erzeugt.
	 *
	 * @return List Liste der StateChangedListener.
	 * @see #addStateChangedListener(StateChangedListener)
	 * @see #removeStateChangedListener(StateChangedListener)
	 * @see #fireStateChangedEvent(State)
	 */
	public List getStateChangedListeners()
	{
		if (fStateChangedListeners == null)
			fStateChangedListeners = new ArrayList(3);
		return fStateChangedListeners;
	}


	/**
	 * Fuegt der List einen StateChangedListener hinzu, falls er noch nicht enthalten ist.
	 *
	 * @param stateChangedListener  Der StateChangedListener.
	 * @see #getStateChangedListeners()
	 * @see #removeStateChangedListener(StateChangedListener)
	 * @see #fireStateChangedEvent(State)
	 */
	public void addStateChangedListener(StateChangedListener stateChangedListener)
	{
		if (!getStateChangedListeners().contains(stateChangedListener))
			getStateChangedListeners().add(stateChangedListener);
	}


	/**
	 *  Entfernt den deklarierten StateChangedListener aus der List.
	 *
	 * @param stateChangedListener Der StateChangedListener.
	 * @see #getStateChangedListeners()
	 * @see #addStateChangedListener(StateChangedListener)
	 * @see #fireStateChangedEvent(State)
	 */
	public void removeStateChangedListener(StateChangedListener stateChangedListener)
	{
		getStateChangedListeners().remove(stateChangedListener);
	}
	
	/**
	 * Informs all Listeners about the new state.
	 * If the new state is a final state, finalStateReached is called,
	 * otherwise stateChanged.
	 */
	public void fireStateChangedEvent(State newState)
	{
		long start = System.currentTimeMillis();
		// iterate over a copy, so listeners may (de)register themselves
		Iterator i = new ArrayList(getStateChangedListeners()).iterator();
		while (i.hasNext())
		{
			StateChangedListener listener = (StateChangedListener)i.next();
			// Listeners run in the machine's thread, which in parallel mode is not the caller's
			// thread.
			if (fFinalStates.contains(newState))
				listener.finalStateReached(this, newState);
			else
				listener.stateChanged(this, newState);
		}

		if (fDebug) System.out.println("StateMachine: listener notification took "+
			(System.currentTimeMillis()-start));
	}


	/**
	 * Returns the name of the StateMachine.
	 *
	 * @return The name of the StateMachine.
	 * @see StateMachine#setName(String)
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Changes the name of the StateMachine.
	 *
	 * @param name The new name of the StateMachine.
	 * @see StateMachine#getName()
	 */
	public void setName(String name)
	{
		fName = name;
	}

	/**
	 * Returns whether the StateMachine is running.
	 *
	 * @return true if the StateMachine is running.
	 */
	public boolean isRunning()
	{
		return fRunning;
	}

	private String getClassNameShort(Object obj)
	{
		String className = obj.getClass().getName();
		int lastDot = className.lastIndexOf('.');
		// substring keeps the dot, e.g. "a.b.Idle" becomes ".Idle".
		if (lastDot != -1)
		className = className.substring(lastDot);
		return className;
	}

	/**
	 * Returns the start state of the StateMachine.
	 *
	 * @return START State.
	 */
	public State getStartState()
	{
		return fStartState;
	}

	/**
	 * 
	 * Sets the start state of the StateMachine. The StartState is the state where
	 *  the programm begins after the start() statement.
	 * 
	 * @param startState The startState to set. 
	 */
	public void setStartState(State startState)
	{
		// Compared with equals against the registered instances.
		if (!fStateSingletonDictionary.values().contains(startState))
			throw new IllegalArgumentException("The passes start-state"+startState+
					" is not contained the collection" +
					"of states!");

		fStartState = startState;
	}

	public boolean isDebug()
	{
		return fDebug;
	}

	/**
	 * Setts the debug mode
	 *
	 * @param b The new debug value.
	 */
	public void setDebug(boolean b)
	{
		fDebug = b;
	}

	/**
	 * Returns the priority which should be used, iff the StateMachine is parallel.
	 *
	 * @return The priority (MIN/MAX/NORM) that should be used for parallel processing.
	 * @see Thread#MIN_PRIORITY
	 * @see Thread#MAX_PRIORITY
	 * @see Thread#NORM_PRIORITY
	 */
	public int getParallelPriority()
	{
		return fParallelPriority;
	}

	/**
	 * Sets the priority which should be used, iff the StateMachine is parallel.
	 *
	 * @param priority The priority  (MIN/MAX/NORM) that should be used for parallel processing.
	 * @see Thread#MIN_PRIORITY
	 * @see Thread#MAX_PRIORITY
	 * @see Thread#NORM_PRIORITY
	 */
	public void setParallelPriority(int priority)
	{
		fParallelPriority = priority;
	}
}
