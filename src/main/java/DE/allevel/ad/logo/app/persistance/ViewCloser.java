package DE.allevel.ad.logo.app.persistance;

/**
 * Closing views.
 *
 * @param <T> the type of the view
 */
public interface ViewCloser<T> {

    /**
     * Close one view.
     * 
     * @param view the view
     * @return 2 means cancel
     */
    int close(T view);

    /**
     * Close all views.
     */
    boolean closeAll();
}
