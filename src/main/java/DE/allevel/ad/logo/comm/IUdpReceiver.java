package DE.allevel.ad.logo.comm;

import java.net.DatagramPacket;

/**
 * Receiver of data which arrives on a UDP socket.
 */
public interface IUdpReceiver {

    /**
     * This method is update method for observer
     * 
     * @param packet
     */
    public void update(DatagramPacket packet);
}
