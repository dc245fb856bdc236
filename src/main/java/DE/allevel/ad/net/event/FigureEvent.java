package DE.allevel.ad.net.event;

import CH.ifa.draw.framework.Figure;

import java.util.EventObject;

/**
 * The event will be fired, if a figure is changed.
 *
 */
public class FigureEvent extends EventObject{
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -8943820447083050225L;
	
	/**
	 * The event type.
	 *
	 */
	public static enum  FigureEventType {
		
		/**
		 * Add event.
		 */
		ADD,
		
		/**
		 * Remove event.
		 */
		REMOVE,
		
		/**
		 * Modify event.
		 */
		MODIFY}
	
	/**
	 * The event type.
	 */
	private FigureEventType eventType;
	
	/**
	 * Constructor.
	 * @param source The source of event.
	 * @param eventType The event type.
	 */
	public FigureEvent(FigureEventType eventType, Figure source) {
		// EventObject rejects a null source with IllegalArgumentException, so every figure event
		// needs a figure.
		super(source);
		this.eventType = eventType;
	}
	
	/**
	 * Gets the event type.
	 * @see FigureEventType
	 * @return The event type.
	 */
	public FigureEventType getEventType() {
		return this.eventType;
	}

	/**
	 * Gets the source figure.
	 * @return The source figure.
	 */
	@Override
	public Figure getSource() {
		// The cast holds because the only constructor passes a Figure as the EventObject source.
		return (Figure)super.getSource();
	}
}
