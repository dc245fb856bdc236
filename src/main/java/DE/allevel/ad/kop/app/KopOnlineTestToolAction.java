package DE.allevel.ad.kop.app;

import DE.allevel.ad.pdraw.action.OnlineTestToolAction;

/**
 * Toggle the online testing tool state.
 */
public class KopOnlineTestToolAction extends OnlineTestToolAction {
}
