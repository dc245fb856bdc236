/*
 * Pixel sizes, margins and gaps for laying out the network view, plus connection limits for each
 * kind of connector.
 */
package DE.allevel.ad.net;

public class NetworkViewConstants {

	public static final int NETWORK_VIEW_GRID_LINE_STROKE_SIZE = 1;

	public static final int NETWORK_VIEW_GENERAL_OFFSET = 3;

	public static final int NETWORK_VIEW_CONNECTION_LINE_OFFSET = 8;

	public static final int NETWORK_VIEW_LEFT_MARGIN = 43;

	/**
	 * NetworkViewUtil adds this height to the vertical gap, 90+85=175, to get the height of one
	 * row band.
	 */
	public static final int DEVICE_FIGURE_HEIGHT = 90;
	public static final int DEVICE_FIGURE_WIDTH = 160;
	public static final int PC_FIGURE_INITIAL_X_COORDINATE = 44;
	public static final int PC_FIGURE_INITIAL_Y_COORDINATE = 27;
	/**
	 * PC figures share the device figure size.
	 */
	public static final int PC_FIGURE_HEIGHT = DEVICE_FIGURE_HEIGHT;
	public static final int PC_FIGURE_WIDTH = DEVICE_FIGURE_WIDTH;

	public static final int DEVICE_FIGURE_INITIAL_X_COORDINATE = 44;
	/**
	 * NetworkViewUtil leaves this gap after the rightmost area when it shifts figures aside.
	 */
	public static final int DEVICE_FIGURE_HORIZON_GAP = 70;
	public static final int DEVICE_FIGURE_VERTICAL_GAP = 85;
	public static final int DEVICE_FIGURE_INITIAL_VERTICAL_GAP = 154;

	public static final int MAX_CONNECTIONS_NORMAL_CONNECTOR= 1;
	/**
	 * Equals 8.
	 */
	public static final int MAX_CONNECTIONS_DYNAMIC_CONNECTOR= 2*4;
	public static final int MAX_CONNECTIONS_DEVICE_CONNECTOR= 100;

	public static final int CONNECTION_LINE_TOP_MARGIN = 10;
	public static final int CONNECTION_LINE_BUTTOM_MARGIN = 100;
	public static final int CONNECTION_LINE_LEFT_MARGIN = 50;
	public static final int CONNECTION_LINE_RIGHT_MARGIN = 50;

	public static final int DYNAMIC_CONNECTOR_INDEX = 100;

}
