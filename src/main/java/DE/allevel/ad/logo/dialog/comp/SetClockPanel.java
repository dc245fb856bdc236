/*
 * Shows, reads and writes a controller's date and time in a Swing panel. On the read path,
 * loadFieldContents or the Read button calls readDate, which loads a six-value array into fValues
 * through the fDT data transfer object; showDate then turns that array into fCalendar and the
 * spinners. On the write path, the Write buttons load the spinners into fCalendar and let it
 * normalise the date. They copy the result back to the spinners and into fValues, then send it to
 * the connected device through writeDate or, for Write all, as UDP broadcasts in two formats.
 * fDatagramSocket is opened in loadFieldContents and closed in closeEvent, and both the broadcast
 * sender and ReadTelegramThread use it. Each widget getter builds its component on first call, so
 * initialize must run before setMaxYear touches ivjYearField directly.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.comm.IUdpReceiver;
import DE.allevel.ad.logo.comm.LogoUDPClient;
import DE.allevel.ad.logo.comm.LogoUDPRequest;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Modular0;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/*
 * Panel for reading and setting the LOGO! clock
 */
public class SetClockPanel extends AbstractOnlineSettingPanel implements ActionListener, IUdpReceiver
{
    /**
     * serial algorithm version UID for serializable class
     */
    private static final long serialVersionUID = -8670042623368442543L;
    // Addresses for LOGO!
    final static int SET_HIGH_ADR = 0x43;
    final static int READ_HIGH_ADR = 0x44;
    final static int VALUE_HIGH_ADR = 0xfb;
    final static int LOW_ADR = 0x00;

    /**
     * Scratch calendar shared by every action: fields are set one at a time and the lenient
     * GregorianCalendar rolls out-of-range values into the next month or year, which the panel
     * then shows back to the user.
     */
    protected Calendar fCalendar = new GregorianCalendar();

    /**
     * Width of the Current time and Read buttons (6 raster units); fOpBtnSize2 below gives the
     * Write button 7 units.
     */
    private Dimension fOpBtnSize1 = new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT);
    private Dimension fOpBtnSize2 = new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.BUTTON_HEIGHT);

    // Array with the clock information:
    // 0 = day of month, range: 1..31
    // 1 = month, range: 1..12
    // 2 = year, two digits
    // 3 = minutes, range: 0..59
    // 4 = hours, range: 0..23
    // 5 = day of week: 0 = sunday ... 6 = saturday
    protected int[] fValues = new int[6];

    private LogoSettingTitlePanel ivjDatePanelBorder = null;
    private JButton ivjActualTimeBtn = null;
    private EditableNumericSpinner ivjDayField = null;
    private JLabel ivjDayLabel = null;
    private EditableNumericSpinner ivjHourField = null;
    private JLabel ivjHourLabel = null;
    private EditableNumericSpinner ivjMinuteField = null;
    private JLabel ivjMinuteLabel = null;
    private EditableNumericSpinner ivjMonthField = null;
    private JLabel ivjMonthLabel = null;
    private JButton ivjReadBtn = null;
    private JButton ivjWriteBtn = null;
    private JButton ivjWriteAllBtn = null;
    private EditableNumericSpinner ivjYearField = null;
    private JLabel ivjYearLabel = null;
    private JButton ivjCalendarBtn = null;

    // Set for Logo6 hardware; a read year of 99 is then taken as 2099 instead of 1999
    private transient boolean fYearFrom2K = false;
    /**
     * At most one reply listener is kept; setClockByBroadcast_V7 reuses it while it is alive and
     * only starts a new one after it has ended.
     */
    private ReadTelegramThread receiverThread = null;
    /*
     * UDP client socket for send or receive UDP package
     */
    private DatagramSocket fDatagramSocket;

    /**
     * Upper year limit for the year spinner; readDate sets it to 2099 for Logo8 hardware and to
     * 2098 for everything else before reading.
     */
    private int maxYear = 2098;

    public SetClockPanel(String cType, String ip, String msk)
    {
        // The connection type, IP and mask go to the superclass; initialize then builds the whole
        // component tree, so every ivj field is non-null once the constructor returns.
        super(cType, ip, msk);
        initialize();
    }

    public void actionPerformed(ActionEvent e)
    {
        // The sources are tested one after another rather than with else-if; each button is a
        // distinct object, so at most one branch runs per event.
        if (e.getSource() == getWriteBtn())
        {
            actionPerformed_WriteButton();
        }
        if (e.getSource() == getActualTimeBtn())
        {
            actionPerformed_TimeButton();
        }
        if (e.getSource() == getReadBtn())
        {
            actionPerformed_ReadButton();
        }
        if (e.getSource() == getWriteAllBtn())
        {
            actionPerformed_WriteAllButton();
        }
    }

    /**
     * Read button
     *
     */
    public void actionPerformed_ReadButton()
    {
        // readDate reports its own errors and throws ProgramException only to stop here, so the
        // spinners keep their previous values when the read fails.
        try
        {
            readDate();
        }
        catch (ProgramException e)
        {
            /*
             * already reported, nothing to show
             */
            return;
        }
        // Reached only after a successful read, so fValues holds the device's current array.
        showDate();
    }

    /**
     * Shows the date that readDate has read.
     */
    private void showDate()
    {
        /*
         * Calling "readDate()" may change "fYearFrom2K".
         */

        int year;
        // For example, a read year of 24 gives 2024, and 99 gives 1999 on non-Logo6 hardware but
        // 2099 when readDate set fYearFrom2K.
        if ((fValues[2] == 99) && (fYearFrom2K == false))
        {
            // Only a two-digit 99 without the Logo6 flag maps into the 1900s. Every other value,
            // 99 on Logo6 included, is taken as 20yy. fValues[2] keeps its two digits.
            year = fValues[2] + 1900;
        }
        else
        {
            year = fValues[2] + 2000;
        }

        // The device hour is saved because fCalendar.set below may move it.
        int oldHours = fValues[4];
        // Calendar months are zero-based, so device month 1 (January) becomes 0; seconds are left
        // unchanged from the calendar's previous state.
        fCalendar.set(year, fValues[1] - 1, fValues[0], fValues[4], fValues[3]);

        // copy data to views
        calendarToValues();

        // A lenient calendar moves a local time that falls inside a daylight-saving gap forward by
        // an hour (02:30 becomes 03:30). Restoring the saved hour keeps the value the device
        // reported.
        if (oldHours != ivjHourField.getValue())
            ivjHourField.setValue(oldHours);
    }

    /**
     * Actual system time button
     * 
     */
    public void actionPerformed_TimeButton()
    {
        // compute actual time
        fCalendar.setTime(new Date());

        // copy data to views
        calendarToValues();
    }

    /**
     * Write button
     * 
     */
    public void actionPerformed_WriteButton()
    {
        // copy views to calendar
        int oldHours = ivjHourField.getValue();
        // Lenient set normalises impossible dates: day 31 with month 2 in 2023 becomes set(2023,
        // 1, 31), which rolls over to 3 March, and calendarToValues then shows day 3, month 3.
        fCalendar.set(ivjYearField.getValue(), ivjMonthField.getValue() - 1, ivjDayField.getValue(), oldHours,
                ivjMinuteField.getValue());

        // write the normalised calendar back to the views
        calendarToValues();
       
        // Same daylight-saving guard as in showDate: the hour the user typed wins over the hour
        // the calendar shifted it to.
        if (oldHours != ivjHourField.getValue())
            ivjHourField.setValue(oldHours);
        
        // copy views to internal array
        fValues[0] = ivjDayField.getValue();
        fValues[1] = ivjMonthField.getValue();
        // The device stores a two-digit year: 2024 % 100 gives 24.
        fValues[2] = ivjYearField.getValue() % 100;
        fValues[3] = ivjMinuteField.getValue();
        fValues[4] = ivjHourField.getValue();
        // Calendar numbers SUN ... SAT as 1 ... 7
        fValues[5] = fCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Sends fValues to the single connected device; the broadcast path is used only by the
        // Write all button.
        writeDate();
    }

    /**
     * Write all Button
     * 
     */
    public void actionPerformed_WriteAllButton()
    {
        // copy views to calendar
        int oldHours = ivjHourField.getValue();
        // Same normalisation as the Write button, so both paths send the same corrected fValues.
        fCalendar.set(ivjYearField.getValue(), ivjMonthField.getValue() - 1, ivjDayField.getValue(), oldHours,
                ivjMinuteField.getValue());

        // write the normalised calendar back to the views
        calendarToValues();

        if (oldHours != ivjHourField.getValue())
            ivjHourField.setValue(oldHours);
        
        // copy views to internal array
        fValues[0] = ivjDayField.getValue();
        fValues[1] = ivjMonthField.getValue();
        fValues[2] = ivjYearField.getValue() % 100;
        fValues[3] = ivjMinuteField.getValue();
        fValues[4] = ivjHourField.getValue();
        // Calendar numbers SUN ... SAT as 1 ... 7
        fValues[5] = fCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        /*
         * broadcast the date over every local network
         */
        setClockByBroadcast_V7();
        /*
         * For model project, it should send to all network adapter
         */
        try
        {
            // Runs after the V7 broadcast. Only this second format can throw IOException here,
            // because setClockByBroadcast_V7 catches all of its own failures.
            setClockByBroadcast_V8();
        }
        catch (IOException e)
        {
            // The failure is both written to the start-sequence log and shown to the user as an
            // error dialog.
            Log.printStartSequence("log.err.writeClockNotOK", "Write clock failed"); //$NON-NLS-1$ //$NON-NLS-2$
            new LogoError(null, "log.err.writeClockNotOK", "Write clock failed").display(); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void setClockByBroadcast_V7()
    {
        try
        {
            // Starting or refreshing the listener before sending means replies from fast devices
            // are not missed; a refresh extends its 6-second window instead of running a second
            // thread on the same socket.
            if (receiverThread != null && receiverThread.isAlive())
            {
                receiverThread.refreshStartTime();
            }
            else
            {
                receiverThread = new ReadTelegramThread();
                receiverThread.start();
            }
            // Fifteen-byte telegram: five fixed header bytes, then day, month, two-digit year,
            // minute, hour and day of week from fValues, then four bytes filled per adapter below.
            // The (byte) casts keep only the low 8 bits, which covers every range listed for
            // fValues.
            byte[] buf = new byte[]{0x01, 0x00, (byte) 0x43, (byte) 0xff, 0x00, (byte) fValues[0], (byte) fValues[1], (byte) fValues[2],
                    (byte) fValues[3], (byte) fValues[4], (byte) fValues[5], 0x00, 0x00, 0x00, 0x00};

            // Maps each local IP address string (key) to the broadcast address of its network
            // (value); one telegram is sent per entry.
            Hashtable<String, String> ipAndBrd = IPV4Utils.getInstance().getOSIPAndBroadcastAdd();
            Enumeration<String> address = ipAndBrd.keys();
            while (address.hasMoreElements())
            {
                String add = address.nextElement();
                // The sender address is written most significant byte first: an int value of
                // 0xC0A8000A puts 0xC0, 0xA8, 0x00 and 0x0A into buf[11] to buf[14].
                int value = IPV4Utils.getInstance().formatToInt(add);
                // sender IP address in the last four bytes
                buf[11] = (byte) ((value >> 24) & 0xff);
                buf[12] = (byte) ((value >> 16) & 0xff);
                buf[13] = (byte) ((value >> 8) & 0xff);
                buf[14] = (byte) ((value >> 0) & 0xff);
                // The same buf array is reused for each adapter; this works only because each send
                // happens before the next loop pass overwrites the address bytes.
                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ipAndBrd.get(add)), 10002);
                fDatagramSocket.send(dp);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a socket that loadFieldContents never opened, ends all
            // remaining sends and is only printed, not shown in the UI.
            ex.printStackTrace();
        }
    }

    private void setClockByBroadcast_V8() throws IOException
    {
        // Command code 5 selects the clock-setting request built below through
        // LogoUDPRequest.Builder.
        byte setClockCmd = (byte) 0x0005;
        // Unlike the V7 telegram, this payload runs from coarse to fine: year, month, day, hour,
        // minute, then a zero byte; the day of week is not sent.
        byte[] dataBuf = new byte[6];
        dataBuf[0] = (byte) fValues[2];
        dataBuf[1] = (byte) fValues[1];
        dataBuf[2] = (byte) fValues[0];
        dataBuf[3] = (byte) fValues[4];
        dataBuf[4] = (byte) fValues[3];
        dataBuf[5] = (byte) 0;
        LogoUDPRequest req = new LogoUDPRequest.Builder(setClockCmd).appendPackageData(dataBuf).build();
        // Replies are delivered to this panel through the IUdpReceiver callback update, which logs
        // each sender.
        LogoUDPClient udpClient = LogoUDPClient.getInstance(req);
        List<String> bindAddrs = Application.getInstance().getCurrentUsedNetworkAdapterInfo().getIpaddrs(true);
        // Outside project-model mode the client sends once using its own choice of interface. In
        // project-model mode one request is sent bound to every IP address of the current network
        // adapter.
        if (!Application.getInstance().isProjectModel())
        {
            udpClient.send(this);
        }
        else
        {
            for (String bindAddr : bindAddrs)
            {
                udpClient.send(InetAddress.getByName(bindAddr), this);
            }
        }
    }

    /**
     * Copies the values of the fCalendar object to the views.
     * 
     */
    protected void calendarToValues()
    {
        // Adds 1 to the zero-based Calendar month so the spinner shows 1 to 12. The year is
        // written as a full four-digit value, while fValues keeps only two digits.
        getDayField().setValue(fCalendar.get(Calendar.DAY_OF_MONTH));
        getMonthField().setValue((fCalendar.get(Calendar.MONTH)) + 1);
        getYearField().setValue(fCalendar.get(Calendar.YEAR));
        getHourField().setValue(fCalendar.get(Calendar.HOUR_OF_DAY));
        getMinuteField().setValue(fCalendar.get(Calendar.MINUTE));
    }

    private JButton getActualTimeBtn()
    {
        // Every widget getter follows this pattern: build on first call, then return the same
        // instance. Any Throwable while building goes to handleException, which does nothing, so
        // the field may stay null.
        if (ivjActualTimeBtn == null)
        {
            try
            {
                ivjActualTimeBtn = new JButton();
                ivjActualTimeBtn.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
                ivjActualTimeBtn.setName("ActualTimeBtn"); //$NON-NLS-1$
                ivjActualTimeBtn.setPreferredSize(fOpBtnSize1);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjActualTimeBtn;
    }

    private JButton getCalendarBtn()
    {
        // This button gets an icon in setLabels and the panel as action listener in initialize,
        // but it is never added to the layout in getDatePanelBorder.
        if (ivjCalendarBtn == null)
        {
            try
            {
                ivjCalendarBtn = new JButton();
                ivjCalendarBtn.setName("CalendarBtn"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjCalendarBtn;
    }

    private LogoSettingTitlePanel getDatePanelBorder()
    {
        if (ivjDatePanelBorder == null)
        {
            try
            {
                ivjDatePanelBorder = new LogoSettingTitlePanel("dialog.setClock.title", "Set clock",true); //$NON-NLS-1$ //$NON-NLS-2$
                ivjDatePanelBorder.setName("DatePanelBorder"); //$NON-NLS-1$

                // Builds a vertical stack: a grouped date-and-time row, then a row holding the two
                // write buttons.
                VerticalRasterPanel content = new VerticalRasterPanel(); 
                
                RasterGroupPanel rgp_dateAndtime = new RasterGroupPanel("dialog.setClock.title.datetime", "Date and time");
                rgp_dateAndtime.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*25, (int)(RasterConstants.RASTER_SIZE*3.5)));
                HorizontalRasterPanel  rgp_sub_dateAndtime = new HorizontalRasterPanel(); 
                
                // Labels and spinners sit in paired columns: day and hour, then month and minute,
                // then year alone. Each label column is right-aligned against its input column.
                VerticalRightRasterPanel labels_dh = new VerticalRightRasterPanel();
                labels_dh.add(getDayLabel());
                labels_dh.add(getHourLabel());
                VerticalRasterPanel inputs_dh = new VerticalRasterPanel();
                inputs_dh.add(getDayField());
                inputs_dh.add(getHourField());
                
                VerticalRightRasterPanel labels_mm = new VerticalRightRasterPanel();
                labels_mm.add(getMonthLabel());
                labels_mm.add(getMinuteLabel());
                VerticalRasterPanel inputs_mm = new VerticalRasterPanel();
                inputs_mm.add(getMonthField());
                inputs_mm.add(getMinuteField());
                
                VerticalRightRasterPanel labels_y = new VerticalRightRasterPanel();
                labels_y.add(getYearLabel());
                VerticalRasterPanel inputs_y = new VerticalRasterPanel();
                inputs_y.add(getYearField());
                
                // Current time and Read sit in their own column at the right of the group, after a
                // single raster gap.
                VerticalRasterPanel opbtnsPanel = new VerticalRasterPanel();
                opbtnsPanel.add(getActualTimeBtn());
                opbtnsPanel.add(getReadBtn());

                rgp_sub_dateAndtime.add(labels_dh);
                rgp_sub_dateAndtime.add(inputs_dh);
                rgp_sub_dateAndtime.add(labels_mm);
                rgp_sub_dateAndtime.add(inputs_mm);
                rgp_sub_dateAndtime.add(labels_y);
                rgp_sub_dateAndtime.add(inputs_y);
                rgp_sub_dateAndtime.addHorizontalRasterGap();
                rgp_sub_dateAndtime.add(opbtnsPanel);

                rgp_dateAndtime.add(rgp_sub_dateAndtime);
                rgp_dateAndtime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

                content.add(rgp_dateAndtime);

                HorizontalRasterPanel applyBtnsPanel = new HorizontalRasterPanel();
                // Ten raster gaps push Write and Write all toward the right, under the group
                // above.
                applyBtnsPanel.addHorizontalRasterGaps(10);
                applyBtnsPanel.add(getWriteBtn());
                applyBtnsPanel.addHorizontalRasterGap();
                applyBtnsPanel.add(getWriteAllBtn());
                
                content.add(applyBtnsPanel);

                ivjDatePanelBorder.getContentPane().add(content);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjDatePanelBorder;
    }

    private EditableNumericSpinner getDayField()
    {
        if (ivjDayField == null)
        {
            try
            {
                ivjDayField = new EditableNumericSpinner();
                ivjDayField.setName("DayField"); //$NON-NLS-1$
                // Holding a spinner arrow waits 400 ms before repeating, then steps every 50 ms;
                // the hour, minute, month and year fields use the same timing.
                ivjDayField.setFirstDelay(400);
                // Placeholder date shown until loadFieldContents or Read fills the fields from the
                // device; the min and max set here limit what the user can enter.
                ivjDayField.setValue(12);
                ivjDayField.setMax(31);
                ivjDayField.setMin(1);
                ivjDayField.setPeriodicDelay(50);
                ivjDayField.setSpinnerWidth(2);
                ivjDayField.setIncrement(1);
                ivjDayField.setSliderActive(false);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjDayField;
    }

    private JLabel getDayLabel()
    {
        if (ivjDayLabel == null)
        {
            try
            {
                ivjDayLabel = new JLabel();
                ivjDayLabel.setName("DayLabel"); //$NON-NLS-1$
                // German default text; setLabels replaces it with the text for the selected
                // language.
                ivjDayLabel.setText("Tag"); //$NON-NLS-1$
                ivjDayLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*2, RasterConstants.LABEL_HEIGHT));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjDayLabel;
    }

    private EditableNumericSpinner getHourField()
    {
        if (ivjHourField == null)
        {
            try
            {
                ivjHourField = new EditableNumericSpinner();
                ivjHourField.setName("HourField"); //$NON-NLS-1$
                ivjHourField.setFirstDelay(400);
                ivjHourField.setValue(13);
                ivjHourField.setMax(23);
                ivjHourField.setMin(0);
                ivjHourField.setPeriodicDelay(50);
                ivjHourField.setIncrement(1);
                ivjHourField.setSliderActive(false);
                ivjHourField.setSpinnerWidth(2);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjHourField;
    }

    private JLabel getHourLabel()
    {
        if (ivjHourLabel == null)
        {
            try
            {
                ivjHourLabel = new JLabel();
                ivjHourLabel.setName("HourLabel"); //$NON-NLS-1$
                ivjHourLabel.setText("Stunden"); //$NON-NLS-1$
                ivjHourLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*2, RasterConstants.LABEL_HEIGHT));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjHourLabel;
    }

    private EditableNumericSpinner getMinuteField()
    {
        if (ivjMinuteField == null)
        {
            try
            {
                ivjMinuteField = new EditableNumericSpinner();
                ivjMinuteField.setName("MinuteField"); //$NON-NLS-1$
                ivjMinuteField.setFirstDelay(400);
                ivjMinuteField.setValue(0);
                ivjMinuteField.setMax(59);
                ivjMinuteField.setMin(0);
                ivjMinuteField.setPeriodicDelay(50);
                ivjMinuteField.setIncrement(1);
                ivjMinuteField.setSliderActive(false);
                ivjMinuteField.setSpinnerWidth(2);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjMinuteField;
    }

    private JLabel getMinuteLabel()
    {
        if (ivjMinuteLabel == null)
        {
            try
            {
                ivjMinuteLabel = new JLabel();
                ivjMinuteLabel.setName("MinuteLabel"); //$NON-NLS-1$
                ivjMinuteLabel.setText("Minuten"); //$NON-NLS-1$
                ivjMinuteLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*3, RasterConstants.LABEL_HEIGHT));
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjMinuteLabel;
    }

    private EditableNumericSpinner getMonthField()
    {
        if (ivjMonthField == null)
        {
            try
            {
                ivjMonthField = new EditableNumericSpinner();
                ivjMonthField.setName("MonthField"); //$NON-NLS-1$
                ivjMonthField.setFirstDelay(400);
                ivjMonthField.setValue(4);
                ivjMonthField.setMax(12);
                ivjMonthField.setMin(1);
                ivjMonthField.setPeriodicDelay(50);
                ivjMonthField.setIncrement(1);
                ivjMonthField.setSliderActive(false);
                ivjMonthField.setSpinnerWidth(2);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjMonthField;
    }

    private JLabel getMonthLabel()
    {
        if (ivjMonthLabel == null)
        {
            try
            {
                ivjMonthLabel = new JLabel();
                ivjMonthLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*3, RasterConstants.LABEL_HEIGHT));
                ivjMonthLabel.setName("MonthLabel"); //$NON-NLS-1$
                ivjMonthLabel.setText("Monat"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjMonthLabel;
    }

    private JButton getReadBtn()
    {
        if (ivjReadBtn == null)
        {
            try
            {
                ivjReadBtn = new JButton();
                ivjReadBtn.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
                ivjReadBtn.setName("ReadBtn"); //$NON-NLS-1$
                ivjReadBtn.setPreferredSize(fOpBtnSize1);
                // The action command is not used for dispatch; actionPerformed compares event
                // sources instead.
                ivjReadBtn.setActionCommand("Lesen"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjReadBtn;
    }
    /**
     * @return Returns the title of the tool
     */
    public String getTitle()
    {
        // The title and the toString text use different language keys, though both fall back to
        // "Set clock".
        return Language.getString( "dialog.setClock.title", "Set clock");
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Uses the no-tilde variant of the lookup, presumably for use as a list or tree entry;
        // only the method name shows the difference from getTitle.
        return Language.getStringNoTilde("dialog.logoSetting.online.setClock", "Set clock");
    }

    private JButton getWriteBtn()
    {
        if (ivjWriteBtn == null)
        {
            try
            {
                ivjWriteBtn = new JButton();
                ivjWriteBtn.setName("WriteBtn"); //$NON-NLS-1$
                ivjWriteBtn.setPreferredSize(fOpBtnSize2);
                ivjWriteBtn.setActionCommand("Schreiben"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjWriteBtn;
    }

    private JButton getWriteAllBtn()
    {
        if (ivjWriteAllBtn == null)
        {
            try
            {
                ivjWriteAllBtn = new JButton();
                ivjWriteAllBtn.setName("WriteAllBtn"); //$NON-NLS-1$
                // One pixel wider than the Write button's 7 raster units.
                ivjWriteAllBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*7 + 1, RasterConstants.BUTTON_HEIGHT));
                ivjWriteAllBtn.setActionCommand("Schreiben"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjWriteAllBtn;
    }

    private EditableNumericSpinner getYearField()
    {
        if (ivjYearField == null)
        {
            try
            {
                ivjYearField = new EditableNumericSpinner();
                ivjYearField.setName("YearField"); //$NON-NLS-1$
                ivjYearField.setFirstDelay(400);
                ivjYearField.setValue(2001);
                // The default 2000 to 2098 range holds until readDate replaces the maximum based
                // on the connected hardware.
                ivjYearField.setMax(2098);
                ivjYearField.setMin(2000);
                ivjYearField.setPeriodicDelay(50);
                ivjYearField.setIncrement(1);
                ivjYearField.setSliderActive(false);
                ivjYearField.setSpinnerWidth(2);
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjYearField;
    }

    private void setMaxYear(int max)
    {
        // Uses the field directly rather than getYearField, so initialize must already have built
        // the year spinner.
        ivjYearField.setMax(max);
    }

    private JLabel getYearLabel()
    {
        if (ivjYearLabel == null)
        {
            try
            {
                ivjYearLabel = new JLabel();
                ivjYearLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*2, RasterConstants.LABEL_HEIGHT));
                ivjYearLabel.setName("YearLabel"); //$NON-NLS-1$
                ivjYearLabel.setText("Jahr"); //$NON-NLS-1$
            }
            catch (java.lang.Throwable ivjExc)
            {
                handleException(ivjExc);
            }
        }
        return ivjYearLabel;
    }

    /**
     * Ignores Throwables raised while building the components
     * 
     * @param exception Throwable
     */
    private void handleException(Throwable exception)
    {
    }

    /**
     * Builds the layout and registers the button listeners
     */
    private void initialize()
    {
        try
        {
            // A failure while building the layout is printed, and construction continues so the
            // listeners below are still registered.
            setName("SetClockPanel"); //$NON-NLS-1$
            this.setLayout(new BorderLayout(0,0));
            VerticalRasterPanel content = new VerticalRasterPanel();
            content.add(getDatePanelBorder());
            add(content);
        }
        catch (java.lang.Throwable ivjExc)
        {
            ivjExc.printStackTrace();
        }

        // The getters return the instances already placed in the layout. The exception is
        // getCalendarBtn, which creates its button here on first call.
        getWriteBtn().addActionListener(this);
        getWriteAllBtn().addActionListener(this);
        getActualTimeBtn().addActionListener(this);
        getReadBtn().addActionListener(this);
        getCalendarBtn().addActionListener(this);
    }

    protected void readDate() throws ProgramException
    {
        try
        {
            // A handled exception leaves fDT at its previous value, which the null check below
            // treats as "no connection" only if it was null.
            fDT = getDataTransfer();
        }
        catch (ExceptionAlreadyHandledException e)
        { /* null be handled below */
        }

        if (null == fDT)
        {
            // Releasing the UDP socket before throwing leaves nothing open when the read is
            // abandoned.
            closeEvent();
            throw new ProgramException();
        }

        // Only Modular0 hardware supports this function. For anything else the whole panel is
        // disabled recursively before the error is shown, and the port stays open on this path.
        if (!(fDT.getHardware() instanceof Modular0))
        {
            Util.setEnabledRecursive(this, false);
            new LogoError(this, "extra.setClock.notAvailable", "Function not available").display();
            throw new ProgramException();
        }
        // Re-enables the controls in case an earlier read on unsupported hardware disabled them.
        functionEnable();

        // The parent is cast to JComponent for the check's dialog, so the panel must already sit
        // inside a Swing component.
        if (!fDT.isTransmissionPossible((JComponent) getParent()))
        {
            fDT.closePort();
            closeEvent();
            throw new ProgramException();
        }

        // printLog limits the failure log entry to one per read, however many retries follow.
        boolean tryAgain = true;
        boolean printLog = true;

        while (tryAgain)
        {
            try
            {
                // Each attempt starts with a fresh reset and non-block mode, so a retry does not
                // inherit state from a failed transmission.
                fDT.reset();
                fDT.setBlockMode(false);
                Hardware hw = fDT.getHardware();
                // The year and limit flags are recomputed on every attempt, so showDate and the
                // year spinner always match the hardware that was actually read.
                if (hw instanceof Logo6)
                {
                    fYearFrom2K = true;
                }
                else
                {
                    fYearFrom2K = false;
                }
                if (hw instanceof Logo8)
                {
                    this.maxYear = 2099;
                }
                else
                {
                    this.maxYear = 2098;
                }
                setMaxYear(maxYear);
                // Replaces the fValues array with the one the device returned, laid out as
                // described at the fValues field.
                fValues = fDT.readDate();
                Log.printStartSequence("log.msg.readClockOK", "Read clock successful");
                tryAgain = false;
            }
            catch (TransmissionFailedException tfe)
            {
                if (printLog)
                {
                    Log.printStartSequence("log.err.readClockNotOK", "Read clock failed");
                    printLog = false;
                }
                // Whether to retry is decided by LogoError.checkRepeatTransmission; the loop ends
                // as soon as it returns false.
                tryAgain = LogoError.checkRepeatTransmission(tfe);
            }
        }
        // The port is closed once the loop ends, after either success or a declined retry; fDT
        // itself is kept.
        fDT.closePort();
    }

     /**
     * Set the labels for this dialog, depending on the current selected language.
     */
    public void setLabels() 
    {            
        getActualTimeBtn().setText(Language.getString("dialog.setClock.actTimeBtn", "cur. Time")); //$NON-NLS-1$
        getReadBtn().setText(Language.getString("dialog.setClock.readBtn", "Read")); //$NON-NLS-1$
        getWriteBtn().setText(Language.getString("dialog.setClock.writeBtn", "Write")); //$NON-NLS-1$
        getWriteAllBtn().setText(Language.getString("dialog.setClock.writeAllBtn", "Write all")); //$NON-NLS-1$
        getCalendarBtn().setIcon(ImageScaleUtil.getInstance().getScaleIcon("Calendar.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        getDayLabel().setText(Language.getString("dialog.setClock.day", "Day"));
        getMonthLabel().setText(Language.getString("dialog.setClock.month", "Month"));
        getYearLabel().setText(Language.getString("dialog.setClock.year", "Year"));
        getMinuteLabel().setText(Language.getString("dialog.setClock.minute", "Minute"));
        getHourLabel().setText(Language.getString("dialog.setClock.hour", "Hour"));
        updateUI();
    }

    /**
     * set the Logo! clock
     */
    protected void writeDate()
    {
        // Same connection and retry pattern as readDate, but it fails quietly by returning, with
        // no hardware check and no ProgramException.
        try
        {
            fDT = getDataTransfer();
        }
        catch (ExceptionAlreadyHandledException e)
        {
        }

        if (null == fDT)
        {
            return;
        }

        // The connection could not be used, so the port and the UDP socket are both released
        // before giving up.
        if (!fDT.isTransmissionPossible((JComponent) getParent()))
        {
            fDT.closePort();
            closeEvent();
            return;
        }

        boolean tryAgain = true;
        boolean printLog = true;
        while (tryAgain)
        {
            try
            {
                // Resetting before each attempt mirrors readDate, so a retry after
                // TransmissionFailedException starts clean.
                fDT.reset();
                fDT.setBlockMode(false);

                // Sends fValues exactly as the write button handler filled it: day, month,
                // two-digit year, minute, hour and day of week.
                fDT.writeDate(fValues);
                Log.printStartSequence("log.msg.writeClockOK", "Write clock sucessfull");
                tryAgain = false;
                // Runs only after a successful write. tryAgain is already false, so an
                // ExceptionAlreadyHandledException from here also ends the loop.
                checkStart(fDT);
            }
            catch (TransmissionFailedException tfe)
            {
                if (printLog)
                {
                    Log.printStartSequence("log.err.writeClockNotOK", "Write clock failed");
                    printLog = false;
                }
                // Leaves tryAgain true only if checkRepeatTransmission returns true; otherwise the
                // loop ends after one failure.
                tryAgain = LogoError.checkRepeatTransmission(tfe);
            }
            catch (ExceptionAlreadyHandledException e)
            {
            }
        }
        fDT.closePort();
        // Unlike readDate, the transfer object is dropped here, so the next read or write fetches
        // a fresh one through getDataTransfer.
        fDT = null;
    }

    /**
     * Logs the acknowledgements of devices answering the broadcast, until 6 s pass without a refresh.
     */
    class ReadTelegramThread extends Thread
    {
        /**
         * Written by the Swing thread in refreshStartTime and read by the receive loop, so a
         * refresh pushes the 6-second deadline forward while the thread runs.
         */
        private long startTime;

        public void refreshStartTime()
        {
            // Called while the thread is alive, so the next pass of the receive loop sees the
            // later deadline.
            startTime = System.currentTimeMillis();
        }

        public void run()
        {
            byte buf[] = new byte[1024];
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            // The window starts when the thread runs; the socket's 6000 ms timeout limits each
            // receive call to the same length.
            startTime = System.currentTimeMillis();
            while (true)
            {
                try
                {
                    // The deadline is checked only between receives. A blocked receive ends either
                    // with a packet or with a SocketTimeoutException, after which the outer loop
                    // tests the deadline again.
                    while (System.currentTimeMillis() < startTime + 6000)
                    {

                        // Blocks on the same socket the V7 sender broadcasts from, so this listens
                        // on port 10002.
                        fDatagramSocket.receive(dp);

                        byte[] data = dp.getData();
                        byte[] ipAddr = dp.getAddress().getAddress();

                        // Packets from this machine's own local-host address are skipped, such as
                        // a broadcast heard back by the sender.
                        if (!Arrays.equals(InetAddress.getLocalHost().getAddress(), ipAddr))
                        {
                            // Only a first byte of 0x06 counts as a reply to log; other packets
                            // are read and ignored.
                            if (data[0] == 0x06)
                            {
                                // Each address byte is masked with 0xff so values above 127 print
                                // as 128 to 255 rather than as negative numbers.
                                Log.println(String.valueOf(ipAddr[0] & 0x00ff) + "." //$NON-NLS-1$
                                        + String.valueOf(ipAddr[1] & 0x00ff) + "." //$NON-NLS-1$
                                        + String.valueOf(ipAddr[2] & 0x00ff) + "." //$NON-NLS-1$
                                        + String.valueOf(ipAddr[3] & 0x00ff) + ": time synchronized successfully.\n"); //$NON-NLS-1$
                            }
                        }
                    }
                    // Reached when the deadline passes without a refresh; the thread then ends and
                    // the next Write all starts a new one.
                    break;
                }
                catch (SocketTimeoutException e)
                {

                }
                catch (Exception ex)
                {
                    // Any other failure, such as the socket being closed by closeEvent, ends the
                    // thread.
                    break;
                }
            }

        }
    }

    @Override
    public void loadFieldContents() throws ProgramException
    {
        if (fDatagramSocket == null)
        {

            try
            {
                // Binds port 10002 once and keeps it between calls. If the port cannot be bound,
                // the error is logged and turned into a ProgramException before any read.
                fDatagramSocket = new DatagramSocket(10002);
                // A 6000 ms timeout keeps ReadTelegramThread from blocking forever and matches its
                // 6-second reply window.
                fDatagramSocket.setSoTimeout(6000);
            }
            catch (SocketException e)
            {
                Log.println(e.getMessage());
                throw new ProgramException(e.getMessage());
            }
        }
        // readDate throws before showDate if the read fails, so the fields are only updated from a
        // successful read.
        readDate();
        showDate();
        updateUI();
    }

    @Override
    public void closeEvent()
    {
        if (fDatagramSocket != null)
            fDatagramSocket.close();
        // Setting the field to null lets the next loadFieldContents open a new socket on port
        // 10002.
        fDatagramSocket = null;
    }

    @Override
    public void update(DatagramPacket dp)
    {
        // Callback from LogoUDPClient for replies to the V8 broadcast; it only logs the sender's
        // address.
        InetAddress senderAddr = dp.getAddress();
        Log.println(senderAddr.getHostAddress() + " time synchronized successfully.");
    }

    @Override
    public boolean functionDisable()
    {
        // Turns off every spinner and every button except the calendar button, which
        // functionEnable also leaves untouched.
        getYearField().setEnabled(false);
        getMonthField().setEnabled(false);
        getDayField().setEnabled(false);
        getMinuteField().setEnabled(false);
        getHourField().setEnabled(false);
        getActualTimeBtn().setEnabled(false);
        getReadBtn().setEnabled(false);
        getWriteBtn().setEnabled(false);
        getWriteAllBtn().setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable()
    {
        // Restores the same controls functionDisable turned off; readDate calls this after the
        // hardware check passes.
        getYearField().setEnabled(true);
        getMonthField().setEnabled(true);
        getDayField().setEnabled(true);
        getHourField().setEnabled(true);
        getMinuteField().setEnabled(true);
        getActualTimeBtn().setEnabled(true);
        getReadBtn().setEnabled(true);
        getWriteBtn().setEnabled(true);
        getWriteAllBtn().setEnabled(true);
        return true;
    }
}
