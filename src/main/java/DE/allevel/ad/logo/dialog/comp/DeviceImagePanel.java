/*
 * Draws the local and remote device images side by side, a grey vertical separator midway through
 * the gap between them, and a green U-shaped line below the images that joins their horizontal
 * centres. Image sizes come from the scaled icons. The initial left inset shifts the local image
 * so that its right edge falls on the layout raster. Once a border is set, getPreferredSize
 * replaces those insets with the border's insets, and paint then draws with them too.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class DeviceImagePanel extends JPanel {

	private static final long serialVersionUID = -1216607650183933913L;
	private ImageIcon local;
	private ImageIcon remote;
	private int seperateLineHeight = 144;
	private int localWidth= 72;
	private int localHeight = 80;
	private int remoteWidth = 72;
	private int remoteHeight = 80;
	private int imageGap = 48;
	private int connectLineHeight = 12;
	private int connectLineWidth;
	private Insets imageInserts;
	//Please add seperateLineColor connectLineColor bgColor to Constants class, if you think we need it.
	private Color seperateLineColor = new Color(168,168,168);
	private Color connectLineColor = new Color(47,217,88);
	private Color bgColor = new Color(226,226,226);
	
	public DeviceImagePanel(IEthernetDevice localDevice, IEthernetDevice remoteDevice)	{
		super();
		local = ImageScaleUtil.getInstance().getScaleIcon(
				localDevice.getDeviceImagePath(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE);
		localHeight = local.getImage().getHeight(this);
		localWidth = local.getImage().getWidth(this);
		if (!(remoteDevice instanceof NonProjectDevice))	{
			remote = ImageScaleUtil.getInstance().getScaleIcon(
					remoteDevice.getDeviceImagePath(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE);
			remoteHeight = remote.getImage().getHeight(this);
			remoteWidth = remote.getImage().getWidth(this);
				// The left inset is the raster size minus the remainder of the width. For example,
				// with a raster of 12 and a width of 70 it is 12 - 10 = 2, which puts the image's
				// right edge at 72. A width already on the raster gets a full raster step, not 0.
				imageInserts = new Insets(0, RasterConstants.RASTER_SIZE - localWidth % RasterConstants.RASTER_SIZE , 0,0);
		}	else	{
			// unknown remote device: use a placeholder image with the local device's size
			remote = ImageScaleUtil.getInstance().getScaleIcon(
					"UnknowDevice.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE);
			remoteHeight = localHeight;
			remoteWidth = localWidth;
			// A non-project remote device gets a placeholder image at the local image's size and a
			// right inset of half a raster.
			imageInserts = new Insets(0, RasterConstants.RASTER_SIZE - localWidth % RasterConstants.RASTER_SIZE, 0,RasterConstants.RASTER_SIZE / 2);
		}
		
		// This is the centre-to-centre distance. The remote centre lies localWidth + imageGap +
		// remoteWidth/2 from the local image's left edge and the local centre lies localWidth/2
		// from it, so 72 and 72 with a gap of 48 give (72 + 72)/2 + 48 = 120.
		connectLineWidth = (localWidth + remoteWidth)/2 + imageGap;
		
		this.setBackground(bgColor);
	}
	
	public void paint(Graphics g)	{
		super.paint(g);
		//calculate insert
		Insets inserts = (Insets)imageInserts.clone();
		//draw devices
		g.drawImage(local.getImage(), inserts.left, inserts.top, localWidth, localHeight, this);
		g.drawImage(remote.getImage(), inserts.left + localWidth + imageGap , inserts.top, remoteWidth, remoteHeight, this);
		//draw seperate line
		g.setColor(seperateLineColor);
		// The separator sits midway in the gap and is drawn from the top down to a fixed 144
		// pixels, whatever the image heights.
		int x = inserts.left + localWidth + imageGap/2;
		g.drawLine(x, 0, x, seperateLineHeight);
		//draw connect line
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(connectLineColor);
		g2.setStroke(new BasicStroke(2.0f));
		x = inserts.left + localWidth/2;
		// The line starts at the local image's bottom, and its right leg also ends at that height,
		// even when the remote image is taller or shorter.
		int y = inserts.top + localHeight;
		g2.drawLine(x, y, x, y+connectLineHeight);
		g2.drawLine(x, y+connectLineHeight, x + connectLineWidth, y + connectLineHeight);
		g2.drawLine(x + connectLineWidth, y + connectLineHeight, x + connectLineWidth, y);		
	}
	
	public Dimension getPreferredSize()	{
		Border border = getBorder();
		// With the empty border ConnectionSettingPanel sets (12 top, 0 on every other side), the
		// images move to the left edge and 12 pixels down. paint uses these insets only after this
		// method has run.
		if(border != null)
			imageInserts = getBorder().getBorderInsets(this);
		int width = imageInserts.left + localWidth + imageGap + remoteWidth + imageInserts.right;
		// The height leaves room below the taller image for the connection line plus one extra
		// raster step.
		int height = imageInserts.top + Math.max(localHeight, remoteHeight) + connectLineHeight + imageInserts.bottom + RasterConstants.RASTER_SIZE;
		return new Dimension(width,height);
	}
	
	public Dimension getMinimumSize()	{
		// The minimum size equals the preferred size, so the layout cannot squeeze the drawing.
		return getPreferredSize();
	}	
}
