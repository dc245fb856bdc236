/*
 * Draws a terminal image for a non-project device attached to a device interface figure. Its
 * position is recomputed from that interface figure's display box, and draw picks the image from
 * the selection flag and the first Ethernet connection. The device and the interface figure are
 * written to and read from the storable streams. Whether the user may delete the figure is decided
 * by the wiring diagram of the network editor's drawing.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.NonProjectDeviceConstraint;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class NonProjectDeviceFigure extends ImageFigure implements DeviceConnectorOwner {

  public NonProjectDeviceFigure(NonProjectDevice aDevice, DeviceIfcFigure connectorFigure)
  {
	super(DEFAULT_IMAGE, DEFAULT_IMAGE_NAME, getPosition(connectorFigure));
    fDevice = aDevice;
    ifcFigure = connectorFigure;
  }

  public NonProjectDevice getEthernetDevice() {
    return fDevice;
  }

  /**
   * Shifts the location 2 right and 1 up, so a location of (101,69) gives (103,68).
   */
  public Point locate() {
    Point originPoint = getLocation();
    int x = originPoint.x + 2;
    int y = originPoint.y - 1;
    return new Point(x, y);
  }
  /**
   * @return the interface figure this figure is attached to
   */
  public DeviceIfcFigure getIfcFigure() {
    return ifcFigure;
  }


  /**
   * Stores the flag that draw reads and calls changed() so the new image can take effect.
   */
  public void setChanged(boolean isSelected) {
    this.isSelected = isSelected;
    changed();
  }


  @Override
  public FigureConstraint createConstraint() {
    return new NonProjectDeviceConstraint(this);
  }

  @Override
  public Vector handles() {
    // An empty handle list gives this figure no handles.
    return new Vector(0);
  }

  private static final long serialVersionUID = 1908744608567387178L;

  public boolean isCanBeDeletedByUser() {
    // Walks from the interface figure's constraint container to the owning DeviceFigure. The
    // wiring diagram decides only when that device is a LogoDevice; otherwise the result is false.
    DeviceFigure df = (DeviceFigure)getIfcFigure().getConstraint().getContainer().getFigure();
    IEthernetDevice ethDevice = df.getEthernetDevice();
    boolean canBeDeletedByUser = false;
    if (ethDevice instanceof LogoDevice) {
      WiringDiagramNet net =  NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
      canBeDeletedByUser = ((WiringDiagramNet)net).canRemoveOutOfPojectDevcice(getEthernetDevice());
    }
    return canBeDeletedByUser;
  }

  @Override
  public void draw(Graphics g) {
    // Selection takes priority. An unselected figure turns gray or normal by its first connection,
    // and with no connections the image set earlier stays.
    if (isSelected == false) {
      Vector<EthernetConnection> eConnections = fDevice.getNetworkConfiguration().getEthernetConnections();

      if ((eConnections != null) && (eConnections.size() > 0)) {
        if (eConnections.get(0).isNotCreateByUser()) {
          setfImage(DEFAULT_GRAY_IMAGE);
        } else {
          setfImage(DEFAULT_IMAGE);
        }
      }
    } else {
      setfImage(SELECTED_IMAGE);
    }
    super.draw(g);
  }

  @Override
  public void read(StorableInput dr) throws IOException {
    // Reads in the same order that write stores: superclass data, then the device, then the
    // interface figure.
    super.read(dr);
    fDevice = (NonProjectDevice) dr.readStorable();
    ifcFigure = (DeviceIfcFigure) dr.readStorable();
  }

  @Override
  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(fDevice);
    dw.writeStorable(ifcFigure);
  }

  /**
   * The device shown by this figure
   */
  private NonProjectDevice                    fDevice;

  private DeviceIfcFigure                     ifcFigure;

  /**
   * Not written by write, so it is false again after reading.
   */
  private boolean                             isSelected = false;

  private static final Image      DEFAULT_IMAGE      = Global.getImage("Terminal.png");

  private static final Image      DEFAULT_GRAY_IMAGE =  Global.getImage("TerminalGray.png");

  private static final Image      SELECTED_IMAGE    =  Global.getImage("TerminalSelected.png");

  private static final String     DEFAULT_IMAGE_NAME = "/DE/allevel/ad/logo/images/Terminal.png";

  /**
   * Anchors just inside the lower left of the interface box: x=100, y=50 and height 20 give
   * (101,69). Without an interface figure the position is (0,0).
   */
  private static Point getPosition(DeviceIfcFigure connectorFigure) {
    Point position;
    if (connectorFigure != null) {
      Rectangle rectangle = connectorFigure.displayBox();
      position = new Point(rectangle.x + 1, rectangle.y
          + rectangle.height - 1);
    } else {
      position = new Point(0, 0);
    }

    return position;
  }

  public Point getLocation() {
    return getPosition(ifcFigure);
  }

  public DeviceConnector getDeviceConnector() {
    // Always uses the device's connector at index 1.
    return getEthernetDevice().getDeviceConnector(1);
  }

}
