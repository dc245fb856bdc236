package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A StateMachine switches between its states dependent on its input queue. 
 * Every state of the StateMachine corresponds to an instance of State.
 * The State class is abstract and the internal states of the StateMachine 
 * must be derivated via a subclass-mechanism from State.
 * A StateMachine is driven by an InputHandler which defines the next state.
 * Furthermore, a list with final states is passed.
 *   
 * Registered StateChangedListeners will be notified about new states.
 * It implements java.lang.Runnable because it can be parallelized.
 */
public class StateMachine implements Runnable
{
	// instance variables
	private boolean fDebug = false;
	InputHandler fInputHandler;
	/**
	 * Keyed by state class, with one instance per class. If two states share a class, the later
	 * one replaces the earlier.
	 */
	Hashtable fStateSingletonDictionary;
	/**
	 * Compared with List.contains, so final states are matched by equals.
	 */
	List fFinalStates;
	/**
	 * A Vector is used because inputs may be added from another thread while the parallel machine
	 * runs.
	 */
	Vector fInputQueue;
	State fStartState;
	State fCurrentState;
	private boolean fParallel;
	private int fParallelPriority = Thread.NORM_PRIORITY;
	private String fName;
	private List fStateChangedListeners;
	private boolean fRunning;

	/**
	 * Creates a new StateMachine with the passed parameters.
	 * @param name the name of the machine just for logging purposes.
	 * @param machineStates the static list of all valid states for this state machine.
	 * @param startState the initial StartState for this state machine.
	 * @param endStates a list of states that are terminal for the state machine.
	 * @param parallel if true this state machine will be executed in its own thread.
	 */
	public StateMachine(String name, State[] machineStates, State startState, List endStates, boolean parallel)
	{
		super();
		setStates(machineStates);
		fName = name;
		fStartState = startState;
		fFinalStates = endStates;
		fParallel = parallel;
		// create a new event queue
		fInputQueue = new Vector();
	}

	/**
	 * Starts the state machine.
	 */
	public void start()
	{
		// Set before any thread is started, so isRunning is already true when start returns.
		fRunning = true;
		// empty the event queue
		fInputQueue.clear();

		if (isParallel())
		{
			Thread t = new Thread(this, fName);
			t.setPriority(fParallelPriority);
			t.start();
		} else
		{
			// When the machine is not parallel, start blocks until a final state is reached.
			run();
		}
		if (fDebug)
			System.out.println("StateMachine '" + fName + "' started.");
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		fRunning = true;
		fCurrentState = fStartState;
		// Listeners always see the start state. If it is already final, they get finalStateReached
		// and the loop body never runs.
		this.fireStateChangedEvent(fCurrentState);
		Object input = null;
		// The loop only ends when the handler returns a final state. With an empty queue, the
		// handler is called again with a null input on every pass.
		while (!fFinalStates.contains(fCurrentState))
		{
			if (fInputQueue.size() > 0)
			{
				// take first command
				input = fInputQueue.remove(0);
			} else
			{
				input = null;
			}
			// here the next state is determined and directly switched on
			State nextState = fInputHandler.handleInput(input, fCurrentState);
			// Hashtable.contains checks the values (the state instances), not the class keys. A
			// new instance of a registered class is therefore rejected.
			if (nextState == null || !fStateSingletonDictionary.contains(nextState))
			{
				throw new IllegalStateException(
					"State " + fCurrentState + " returned illegal follow state " + nextState + " for Command " + input + ". " + nextState
						+ " is not defined in StateMachine " + fName);
			}

			if (fDebug)
				System.out.print("StateMachine: currentState=" + getClassNameShort(fCurrentState));
			if (fDebug)
				System.out.print("; input=" + input);
			if (fDebug)
				System.out.println("; follow state=" + getClassNameShort(nextState));
			if (nextState != fCurrentState)
			{
				// set and fire only if not same state as to avoid infinite loop
				fCurrentState = nextState;
				this.fireStateChangedEvent(nextState);

			}

			// The 10 ms pause applies only in parallel mode, which keeps the polling loop from
			// using a full CPU while it waits for input.
			if (fParallel)
			{
				try
				{
					Thread.sleep(10);

				} catch (InterruptedException e1)
				{
				}
			}

		}
		// This is reached only on normal termination. An IllegalStateException from an undefined
		// follow state leaves fRunning true.
		fRunning = false;
		if (fDebug)
			System.out.println("StateMachine '" + fName + "' TERMINATED. state=" + fCurrentState);
	}

	public List getStates()
	{
		// Returns a copy, so changes to the list do not affect the registered states.
		return new ArrayList(fStateSingletonDictionary.values());
	}

	public void setStates(State[] states)
	{
		fStateSingletonDictionary = new Hashtable(10);
		for (int i = 0; i < states.length; i++)
		{
			State state = states[i];
			// Each state is bound to this machine so that State.getState can find its sibling
			// states.
			state.setStateMachine(this);
			fStateSingletonDictionary.put(state.getClass(), state);
		}

	}

	public List getFinalStates()
	{
		return fFinalStates;
	}
	public void setFinalStates(List finalStates)
	{
		fFinalStates = finalStates;
	}
	/**
	 * @return Returns the parallel.
	 */
	public boolean isParallel()
	{
		return fParallel;
	}
	/**
	 * @param parallel The parallel to set.
	 */
	public void setParallel(boolean parallel)
	{
		fParallel = parallel;
	}

	public State getState(Class stateClass)
	{
		if (!fStateSingletonDictionary.containsKey(stateClass))
		{
			throw new java.lang.IllegalArgumentException("The state '" + stateClass + "' is no valid state for the state machine '" + fName + "'");
		}
		return (State) fStateSingletonDictionary.get(stateClass);
	}

	/**
	 * @return Returns the InputHandler.
	 */
	public InputHandler getInputHandler()
	{
		return fInputHandler;
	}
	/**
	 * @param inputHandler The inputHandler to set.
	 */
	public void setInputHandler(InputHandler inputHandler)
	{
		fInputHandler = inputHandler;
	}

	/**
	 * Adds an input to the event queue. 
	 * @param input the input that will be appended to the event queue.
	 */
	public void addInput(Object input)
	{
		fInputQueue.add(input);
	}

	public State getCurrentState()
	{
		return fCurrentState;
	}

	/**
	 * Description: Returns a list of all StateChnagedListeners.
	 * @return List
	 * @see StateChangedListener
	 */
	public List getStateChangedListeners()
	{
		if (fStateChangedListeners == null)
		{
			fStateChangedListeners = new ArrayList(3);
		}
		return fStateChangedListeners;
	}

	/**
	 * Description: Adds a StateChangedListener
	 * @param stateChangedListener
	 * @see StateChangedListener
	 */
	public void addStateChangedListener(StateChangedListener stateChangedListener)
	{
		if (!getStateChangedListeners().contains(stateChangedListener))
		{
			getStateChangedListeners().add(stateChangedListener);
		}
	}

	/**
	 * Description: Removes a StateChangedListener
	 * @param stateChangedListener
	 * @see StateChangedListener
	 */
	public void removeStateChangedListener(StateChangedListener stateChangedListener)
	{
		getStateChangedListeners().remove(stateChangedListener);
	}

	/**
	 * Description: Fires a state changed event.
	 * Informs all listeners about changes of current state.
	 * @param newState The state where the machine is switched to.
	 * @see StateChangedListener
	 */
	public void fireStateChangedEvent(State newState)
	{

		long start = System.currentTimeMillis();

		// Iterates over a copy so that a listener can add or remove listeners during notification.
		Iterator i = new ArrayList(getStateChangedListeners()).iterator();
		while (i.hasNext())
		{
			StateChangedListener listener = (StateChangedListener) i.next();
			// A final state is reported only through finalStateReached, never through
			// stateChanged.
			if (fFinalStates.contains(newState))
			{
				listener.finalStateReached(this, newState);
			} else
			{
				listener.stateChanged(this, newState);
			}
		}
		if (fDebug)
			System.out.println("StateMachine: listener notification took " + (System.currentTimeMillis() - start));
	}

	/**
	 * Gets the statemachines name. Used for logging.
	 * @return Returns the name.
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Sets the statemachines name. Used for logging.
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		fName = name;
	}
	/**
	 * Returns true as long state machine is running.
	 * @return Returns the running.
	 */
	public boolean isRunning()
	{
		return fRunning;
	}

	/**
	 * Kills unneccessary package stuff from class name.
	 * @param state
	 * @return the class name starting at its last dot
	 */
	private String getClassNameShort(State state)
	{
		String className = state.getClass().getName();
		int lastDot = className.lastIndexOf('.');
		if (lastDot != -1)
		{
			// The leading dot is kept. For example, "a.b.Idle" gives ".Idle".
			className = className.substring(lastDot);
		}

		return className;
	}

	/**
	 * Gets the initial starting state of state machine.
	 * @return Returns the startState.
	 */
	public State getStartState()
	{
		return fStartState;
	}

	/**
	 * Sets the initial starting state of state machine.
	 * @param startState The start to set.
	 */
	public void setStartState(State startState)
	{
		// Checked against the registered instances, so a state object that was not passed to
		// setStates is refused.
		if (fStateSingletonDictionary.values().contains(startState))
		{
			fStartState = startState;
		} else
		{
			throw new IllegalArgumentException("The passes start-state" + startState + " is not contained the collectionof states!");
		}
	}
	/**
	 * Internal abstract class which implements the information about valid states.
	 * The state machine keeps one instance per State class.
	 * 
	 * It is used to create an internal represenation of a statemachine architecture.
	 * You can define all valid states of your statemachine as instances of this class.
	 */
	public static abstract class State
	{
		private StateMachine fStateMachine;
		/**
		 * Constructor for State.
		 */
		public State()
		{
			super();
		}

		protected void sleep(long pMillis)
		{
			try
			{
				// An interrupt ends the pause early and is otherwise ignored.
				Thread.sleep(pMillis);
			} catch (InterruptedException pExp)
			{
				// do nothing
			}

		}

		/**
		 * Returns the stateMachine.
		 * @return StateMachine
		 */
		public StateMachine getStateMachine()
		{
			return fStateMachine;
		}
		/**
		 * Sets the stateMachine.
		 * @param stateMachine The stateMachine to set
		 */
		public void setStateMachine(StateMachine stateMachine)
		{
			fStateMachine = stateMachine;
		}

		/**
		 * Retrieves the State instance of the parent StateMachine that is associated
		 * with the passed State-Class.
		 * @param stateClass the Class for the State.
		 * @return the State Instance.
		 */
		public State getState(Class stateClass)
		{
			return fStateMachine.getState(stateClass);
		}
	}
	/**
	 * Description: Called on every step of the running machine to determine the next state.
	 * 
	 * This is the heart of a state machine.
	 * If the current state should be kept, the current state is returned as new state.
	 */
	public static abstract class InputHandler
	{
		/**
		 * Description: This method must react on all valid inputs for a machine.
		 * 
		 * @param input the Object that is passed from outside the machine, or null if the queue is empty.
		 * @param currentState the current state marks the point where the machine is located.
		 * @return the new state where the machine should switch to.
		 */
		public abstract State handleInput(Object input, State currentState);
		/**
		 * Description: To discover whether this machine is able to handle a specific input
		 * this method must return all possible input object instances.
		 * 
		 * @return an array of all valid inputs.
		 */
		public abstract Object[] getInputSymbols();
	}
	/**
	 * Description: Internal interface describes all notifications that a StateMachine throws
	 * to inform its environment about events.
	 */
	public interface StateChangedListener
	{
		/**
		 * Description: Called whenever the State machine changes its currrent state.
		 * 
		 * @param machine the statemachine that changed its current state.
		 * @param newState the recent state.
		 */
		public void stateChanged(StateMachine machine, State newState);
		/**
		 * Description: Called whenever the State machines state is threated as final.
		 * 
		 * @param machine the statemachine representing its final state.
		 * @param state the recent state (which is threated as final)
		 */
		public void finalStateReached(StateMachine machine, State state);
	}
	/**
	 * @return whether debug output is enabled
	 */
	public boolean isDebug()
	{
		return fDebug;
	}

	/**
	 * @param b enables or disables debug output
	 */
	public void setDebug(boolean b)
	{
		fDebug = b;
	}

	/**
	 * @return Returns the parallelPriority.
	 */
	public int getParallelPriority()
	{
		return fParallelPriority;
	}
	/**
	 * @param parallelPriority The parallelPriority to set.
	 */
	public void setParallelPriority(int parallelPriority)
	{
		fParallelPriority = parallelPriority;
	}

}
