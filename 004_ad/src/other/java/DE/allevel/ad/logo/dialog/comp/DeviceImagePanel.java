/*
 * Draws a local and a remote device image side by side, with a grey vertical divider in the gap
 * and a green bracket-shaped line joining the bottoms of the two images. The constructor loads
 * both images and records their sizes and the left offset. Paint lays everything out from those
 * stored values, and getPreferredSize sums the same values. Once a border is set, getPreferredSize
 * replaces the stored insets with the border's insets, and later paint calls use them too.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Global;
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
	private int seperateLineHeight=144;
	private int localWidth=72;
	private int localHeight=80;
	private int remoteWidth=72;
	private int remoteHeight=80;
	private int imageGap=48;
	private int connectLineHeight=12;
	private int connectLineWidth;
	
	
	private Insets imageInserts;
	private Color seperateLineColor=new Color(168,168,168);
	private Color connectLineColor=new Color(47,217,88);
	private Color bgColor=new Color(226,226,226);
	
	public DeviceImagePanel(IEthernetDevice localDevice,IEthernetDevice remoteDevice){
		local=new ImageIcon(Global.getImage(localDevice.getDeviceImagePath()));
		// Sizes read from the loaded image overwrite the 72x80 field defaults.
		localHeight=local.getImage().getHeight(this);
		localWidth=local.getImage().getWidth(this);
		if(!(remoteDevice instanceof NonProjectDevice)){
			remote=new ImageIcon(Global.getImage(remoteDevice.getDeviceImagePath()));
			remoteHeight=remote.getImage().getHeight(this);
			remoteWidth=remote.getImage().getWidth(this);
			// The left inset pads up to the next multiple of 24. An 80-pixel image gives 80%24=8
			// and so an inset of 16; a 72-pixel image gives 24, never 0.
			imageInserts=new Insets(0,24-localWidth%24,0,0);
		}else{
			// A device outside the project gets a generic image drawn at the local image's size,
			// plus a 12-pixel right inset.
			remote=new ImageIcon(Global.getImage("UnknowDevice.png"));
			remoteHeight=localHeight;
			remoteWidth=localWidth;
			imageInserts=new Insets(0,24-localWidth%24,0,12);
		}
		// This is the distance from the local image's centre to the remote image's centre. Two
		// 72-pixel images with the 48 gap give 72+48=120.
		connectLineWidth=(localWidth+remoteWidth)/2+imageGap;
		setBackground(bgColor);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Insets inserts=(Insets) imageInserts.clone();
		g.drawImage(local.getImage(), inserts.left, inserts.top, localWidth, localHeight, this);
		g.drawImage(remote.getImage(), inserts.left+localWidth+imageGap, inserts.top, remoteWidth, remoteHeight, this);
		g.setColor(seperateLineColor);
		// The divider sits halfway across the gap between the two images.
		int x=inserts.left+localWidth+imageGap/2;
		g.drawLine(x, 0, x, seperateLineHeight);
		Graphics2D g2=(Graphics2D)g;
		g2.setColor(connectLineColor);
		g2.setStroke(new BasicStroke(2.0f));
		// The bracket runs down 12 from the local image's bottom centre, across connectLineWidth,
		// then back up 12 under the remote image's centre.
		x=inserts.left+localWidth/2;
		int y=inserts.top+localHeight;
		g2.drawLine(x, y, x, y+connectLineHeight);
		y+=connectLineHeight;
		g2.drawLine(x, y, x+connectLineWidth, y);
		x+=connectLineWidth;
		g2.drawLine(x, y, x, y-connectLineHeight);
	}

	@Override
	public Dimension getPreferredSize() {
		Border border=this.getBorder();
		if(border!=null){
			// The border insets replace the field, so paint offsets the images by the border from
			// then on.
			imageInserts=this.getBorder().getBorderInsets(this);
		}
		int width=imageInserts.left+localWidth+imageGap+
				remoteWidth+imageInserts.right;
		// Adds 24 pixels beyond the taller image, the bracket and the insets.
		int height=imageInserts.top+Math.max(localHeight, remoteHeight)+connectLineHeight+imageInserts.bottom+24;
		return new Dimension(width, height);
	}

	@Override
	public Dimension getMinimumSize() {
		return this.getPreferredSize();
	}
}
