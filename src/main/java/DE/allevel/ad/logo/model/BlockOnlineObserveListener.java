/*
 * Implementers receive each change and read isBlockObserved to tell start from stop.
 */
package DE.allevel.ad.logo.model;

import java.util.EventListener;

/**
 * Provides notification when a block starts or stops being observed in the online test.
 */
public interface BlockOnlineObserveListener extends EventListener {

    void blockObserveStateUpdate(BlockOnlineObserveEvent event);
}
