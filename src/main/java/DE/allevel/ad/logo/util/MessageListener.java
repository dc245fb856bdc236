/*
 * Event-listener callback interface; implementers receive the MessageLine passed to
 * messageChanged.
 */
package DE.allevel.ad.logo.util;

import java.util.EventListener;

public interface MessageListener
extends EventListener
{
   public void messageChanged(MessageLine messageLine);
}
