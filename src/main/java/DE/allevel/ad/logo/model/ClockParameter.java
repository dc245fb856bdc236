package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Clock parameter made of cams plus a pulse flag. It listens to its cams so the shared protection
 * is recomputed whenever a cam changes.
 */
public class ClockParameter extends ProtectionParameter implements ParameterSetListener {

    static final long serialVersionUID = 3399891661912307306L;
    protected CamParameter[] fCam;
    protected Calendar fLastSwitchTime;
    protected boolean fPulse = false;
    protected Calendar fCurrentTime;
    private int clockSerializedDataVersion = 1;

    /**
     * Default Constructor for Loading the storable.
     */
    public ClockParameter() {
        super();
        // fCam stays null until read() fills it. Cam accessors and getCamCount() need that to have
        // happened first.
        fCurrentTime = Calendar.getInstance(Language.getLocale());
        fLastSwitchTime = Calendar.getInstance(Language.getLocale());
    }

    /**
     * Default parameterized Constructor
     *
     * @param block
     */
    public ClockParameter(Block block) {
        super(block);
        // Always three cams. getParameterText and the Cam0 to Cam2 accessors index 0 to 2
        // directly, so fewer cams would fail there.
        CamParameter cp[] = { new CamParameter(block), new CamParameter(block), new CamParameter(block) };

        fCam = cp;
        for (int i = 0; i < getCamCount(); i++) {
            getCam(i).addParameterSetListener(this);
        }
        fCurrentTime = Calendar.getInstance(Language.getLocale());
        fLastSwitchTime = Calendar.getInstance(Language.getLocale());
        fParameter = 6;
        fData = 2;
        fAllocatedTimer = 0;
    }

    /**
     * Returns the cam with the index 0,1,2
     *
     * @param
     * @return
     */
    public CamParameter getCam(int index) {
        // The index must be in 0..getCamCount()-1, otherwise the array access throws.
        return fCam[index];
    }

    /**
     * Returns the number of cams.
     *
     * @param
     * @return
     */
    public final int getCamCount() {
        return fCam.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.Parameter#getParameterText()
     */
    @Override
    public String getParameterText() {
        String CRLF = "\n";
        StringBuffer buffer = new StringBuffer(200);

        // The common protection sign is shown only when the hardware supports one protection for
        // the whole clock.
        boolean oneProtection = getBlock().getWiringDiagram().getHardware().supports("clockOneProtection");

        String cam0 = getCam(0).getParameterText();
        String cam1 = getCam(1).getParameterText();
        String cam2 = getCam(2).getParameterText();

        if (oneProtection) {
            buffer.append(getProtectionSign());
            buffer.append(CRLF);
        }
        buffer.append(cam0).append(CRLF).append(cam1).append(CRLF).append(cam2);

        if (getBlock().getHardware().supports("pulseClock")) {
            buffer.append(CRLF);
            buffer.append("Pulse=");
            buffer.append(fPulse ? "Y" : "N");
        }

        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.Parameter#getValue()
     */
    @Override
    public boolean getValue() {
        // Cams are evaluated in order. A result of 1 sets on, 2 sets off, and any other value
        // leaves the state unchanged, so the last cam returning 1 or 2 decides. For example,
        // results 1, 2, 0 give false. In pulse mode the first 1 returns true at once.
        fCurrentTime.setTime(new Date(fInterpreter.getCurrentSimulationClockTime()));
        // The last switch time is reset to a fixed baseline before every evaluation.
        fLastSwitchTime.set(0, 0, 0, 0, 0, 0);

        // get the switch state of the cam (1 = on, 2 = off)
        boolean state = false;
        int rw;
        for (int i = 0; i < fCam.length; i++) {
            // Each cam gets the current pulse flag before it is evaluated.
            fCam[i].setPulseMode(fPulse);
            rw = fCam[i].getValue(fCurrentTime, fLastSwitchTime);
            if (rw == 1) {
                state = true;
                if (fPulse) {
                    return state;
                }
            }
            if (rw == 2) {
                state = false;
            }
        }
        return state;
    }

    /**
     * Forward the event to our own listeners.
     *
     * @param
     */
    @Override
    public void parameterSet(Parameter parameter, String newValue) {
        // Refresh the protection of the clock
        setProtection(getCommonProtection());
        // Protection is refreshed before the event fires, so listeners see the new value.
        fireParameterSetEvent();
    }

    /**
     * Protection is taken from the first cam with an active on or off time. If every cam is
     * inactive, the result is false.
     */
    public boolean getCommonProtection() {

        boolean protection = false;
        int count = getCamCount();

        // Get the first valid clock
        for (int i = 0; i < count; i++) {
            CamParameter cam = getCam(i);
            if (!cam.getOnTime().isInactive() || !cam.getOffTime().isInactive()) {
                protection = cam.getProtection();
                break;
            }
        }
        return protection;
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.BlockParameter#read(CH.ifa.draw.util.StorableInput)
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        // Read order must mirror write(): superclass fields, cam count, cams, pulse flag. A count
        // of 0 keeps the existing cams.
        super.read(dr);
        int count = dr.readInt();
        if (count > 0) {
            fCam = new CamParameter[count];
            for (int i = 0; i < count; i++) {
                fCam[i] = (CamParameter) dr.readStorable();
            }
        }
        // Cams created by readStorable have no listener yet, so this clock registers itself again.
        for (int i = 0; i < getCamCount(); i++) {
            getCam(i).addParameterSetListener(this);
        }

        fPulse = dr.readBoolean();
    }

    // Re-Register the listener mechanism (transient) for the cam parameters.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // associate Remanence with this parameter
        if (fRemanence != null) {
            fRemanence.setParameter(this);
        }
        for (int i = 0; i < getCamCount(); i++) {
            getCam(i).addParameterSetListener(this);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.BlockParameter#write(CH.ifa.draw.util.StorableOutput)
     */
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeInt(fCam.length);
        for (int i = 0; i < fCam.length; i++) {
            dw.writeStorable(fCam[i]);
        }
        dw.writeBoolean(fPulse);
    }

    /**
     * Check if two Clocks are different with the protection
     *
     * @param other
     */
    @Override
    public boolean compareTo(BlockParameter other, DifferenceTableModel differences) {

        boolean result = super.compareTo(other, differences);
        // Cam protection is compared only for the same class. The loop uses this clock's cam
        // count, so the other clock needs at least as many cams. Unlike the VM mapping comparison,
        // every differing cam is recorded.
        if (this.getClass() == other.getClass()) {

            int size = getCamCount();
            CamParameter cam1, cam2;
            String str[];
            Object o[];

            for (int i = 0; i < size; i++) {

                cam1 = getCam(i);
                cam2 = ((ClockParameter) other).getCam(i);

                if (cam1.getProtection() != cam2.getProtection()) {

                    str = new String[3];
                    str[0] = getBlock().getNumberString() + " - "
                            + Language.getString("compare.protection", "Protection") + " "
                            + Language.getString("dialog.parameter.cam", "Cam") + (i + 1);
                    str[1] = cam1.getProtectionSign();
                    str[2] = cam2.getProtectionSign();

                    o = new Object[] { getBlock(), other.getBlock() };
                    differences.add(str, o);

                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Retruns the mode for cam0
     *
     * @param
     * @return
     */
    public Mode getCam0Mode() {
        return getCam(0).getModeObject();
    }

    /**
     * Sets the mode for cam0
     *
     * @param
     * @return
     */
    public void setCam0Mode(Mode newMode) {
        getCam(0).setLogoMode(newMode.getLogoMode());
    }

    /**
     * Retruns the mode for cam1
     *
     * @param
     * @return
     */
    public Mode getCam1Mode() {
        return getCam(1).getModeObject();
    }

    /**
     * Sets the mode for cam1
     *
     * @param
     * @return
     */
    public void setCam1Mode(Mode newMode) {
        getCam(1).setLogoMode(newMode.getLogoMode());
    }

    /**
     * Retruns the mode for cam2
     *
     * @param
     * @return
     */
    public Mode getCam2Mode() {
        return getCam(2).getModeObject();
    }

    /**
     * Sets the mode for cam2
     *
     * @param
     * @return
     */
    public void setCam2Mode(Mode newMode) {
        getCam(2).setLogoMode(newMode.getLogoMode());
    }

    /**
     * Retruns the ontime of cam0
     *
     * @param
     * @return
     */
    public ClockHours getCam0On() {
        return getCam(0).getOnTime();
    }

    /**
     * sets teh ontime of cam0
     *
     * @param
     * @return
     */
    public void setCam0On(ClockHours newClockHours) {
        getCam(0).setOnTime(newClockHours);
    }

    /**
     * Retruns the ontime of cam1
     *
     * @param
     * @return
     */
    public ClockHours getCam1On() {
        return getCam(1).getOnTime();
    }

    /**
     * sets teh ontime of cam1
     *
     * @param
     * @return
     */
    public void setCam1On(ClockHours newClockHours) {
        getCam(1).setOnTime(newClockHours);
    }

    /**
     * Retruns the ontime of cam2
     *
     * @param
     * @return
     */
    public ClockHours getCam2On() {
        return getCam(2).getOnTime();
    }

    /**
     * sets teh ontime of cam2
     *
     * @param
     * @return
     */
    public void setCam2On(ClockHours newClockHours) {
        getCam(2).setOnTime(newClockHours);
    }

    /**
     * Retruns the offtime of cam0
     *
     * @param
     * @return
     */
    public ClockHours getCam0Off() {
        return getCam(0).getOffTime();
    }

    /**
     * sets teh offtime of cam0
     *
     * @param
     * @return
     */
    public void setCam0Off(ClockHours newClockHours) {
        getCam(0).setOffTime(newClockHours);
    }

    /**
     * Retruns the offtime of cam1
     *
     * @param
     * @return
     */
    public ClockHours getCam1Off() {
        return getCam(1).getOffTime();
    }

    /**
     * sets teh offtime of cam1
     *
     * @param
     * @return
     */
    public void setCam1Off(ClockHours newClockHours) {
        getCam(1).setOffTime(newClockHours);
    }

    /**
     * Retruns the offtime of cam2
     *
     * @param
     * @return
     */
    public ClockHours getCam2Off() {
        return getCam(2).getOffTime();
    }

    /**
     * sets teh offtime of cam2
     *
     * @param
     * @return
     */
    public void setCam2Off(ClockHours newClockHours) {
        getCam(2).setOffTime(newClockHours);
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.Parameter#init(Interpreter, boolean)
     */
    @Override
    public void init(Interpreter interpreter, boolean forceReset) {
        // The clock itself is initialised first, then each cam.
        super.init(interpreter, forceReset);
        for (int i = 0; i < getCamCount(); i++) {
            getCam(i).init(interpreter, forceReset);
        }
    }

    /**
     * Returns the parameter Pulse
     *
     * @param
     * @return
     */
    public Boolean getPulse() {
        return fPulse;
    }

    /**
     * Sets the parameter pulse
     *
     * @param
     */
    public void setPulse(Boolean pulse) {
        // The pulse argument is unboxed, so it must not be null. The flag is also copied into each
        // cam's off time.
        fPulse = pulse;
        getCam0Off().setPulse(pulse);
        getCam1Off().setPulse(pulse);
        getCam2Off().setPulse(pulse);
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.ProtectionParameter#setProtection(boolean)
     */
    @Override
    public void setProtection(boolean state) {
        // The superclass version is not called. Protection is stored here and pushed to every cam.
        // With no cams only this flag changes.
        fProtection = state;
        if (fCam != null && fCam.length > 0) {
            for (CamParameter cam : fCam) {
                cam.setProtection(state);
            }
        }
    }

}
