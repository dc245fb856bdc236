/*
 * Reads, changes and writes a device's access control settings through LogoDataTransferWrapper
 * over an in-memory DataTransfer, and checks how UserComponents turns a user into controls and
 * back. Device answers the read and write profile commands from one byte array. deviceSettings
 * builds that array from ten channel bytes followed by five fixed-size user records. The tests
 * check a byte-exact round trip, the refusal of a short array, and when a stored password survives
 * the password field.
 */
package DE.allevel.ad.logo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.dialog.comp.UserComponents;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The access control settings of a device, as the settings dialog reads them, shows a user in
 * its controls, takes the user back from them and writes the settings to the device.
 */
public class AccessControlSettingsTest {

    /** A device that keeps the settings last written to it and answers a read with them. */
    private static class Device extends DataTransfer {
        /**
         * Replaced by each SetPrflV2 request; the tests compare it with the bytes first given.
         */
        byte[] settings;
        /**
         * Built by writeBytes and returned by the next readBytes, so every read answers the last
         * request.
         */
        private byte[] answer;

        Device(byte[] settings) {
            this.settings = settings;
        }

        @Override
        public void writeBytes(byte[] request) {
            // The command name sits in bytes 2 to 12; trim drops padding of spaces or zero bytes.
            String command = new String(request, 2, 11, StandardCharsets.US_ASCII).trim();
            if (command.equals("SetPrflV2")) {
                // The parameter follows a 16-byte header, so everything after the header becomes
                // the new settings.
                settings = Arrays.copyOfRange(request, 16, request.length);
            }
            // Commands other than the two profile ones are answered with a bare header.
            byte[] parameter = command.equals("GetPrflV2") ? settings : new byte[0];
            answer = new byte[16 + parameter.length];
            // The answer length goes into the first two bytes, low byte first. A 300-byte
            // parameter gives 316, stored as 0x3C then 0x01. The rest of the header stays zero.
            answer[0] = (byte) answer.length;
            answer[1] = (byte) (answer.length >> 8);
            System.arraycopy(parameter, 0, answer, 16, parameter.length);
        }

        @Override
        public byte[] readBytes() {
            return answer;
        }

        @Override
        public void closePort() {
        }

        @Override
        public String toString() {
            return "device";
        }

        @Override
        protected void resetInternalWait() {
        }

        @Override
        protected int getReadByteRetryTimes() {
            // No retries are needed, since every answer is ready before the read.
            return 0;
        }

        @Override
        public void rebuildConnection() {
        }
    }

    /** Channels S7, Modbus, text display, web server over HTTPS, cloud; users lsc, web, web guest, app, text display. */
    private static byte[] deviceSettings() {
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        // Ten channel bytes come before the five user records.
        settings.writeBytes(new byte[] { 1, 1, 1, 0, 1, 0, 1, 1, 0, 0 });
        settings.writeBytes(user(1, 1, "lsc", "LOGO1234"));
        settings.writeBytes(user(1, 0, "web", ""));
        settings.writeBytes(user(0, 0, "guest", ""));
        settings.writeBytes(user(1, 1, "app", "app-pass"));
        settings.writeBytes(user(1, 1, "", "1234"));
        return settings.toByteArray();
    }

    /**
     * A record is UserProfile.LENGTH bytes: byte 0 marks the user enabled, byte 1 the password
     * enabled, the name starts at byte 2 and the password at byte 18, and everything else stays
     * zero. Copying name.length() bytes matches the encoded length only for ASCII text such as
     * these names.
     */
    private static byte[] user(int enabled, int passwordEnabled, String name, String password) {
        byte[] user = new byte[UserProfile.LENGTH];
        user[0] = (byte) enabled;
        user[1] = (byte) passwordEnabled;
        System.arraycopy(name.getBytes(StandardCharsets.UTF_8), 0, user, 2, name.length());
        System.arraycopy(password.getBytes(StandardCharsets.UTF_8), 0, user, 18, password.length());
        return user;
    }

    @Test
    public void settingsReadAndWrittenBackKeepTheDeviceBytesAndTheUsersChange() throws Exception {
        byte[] original = deviceSettings();
        Device device = new Device(original);
        LogoDataTransferWrapper client = new LogoDataTransferWrapper(device);

        // Apply on the web user without a change writes back what was read.
        AccessControlSettings loaded = client.getAccessControlSettings();
        UserComponents web = new UserComponents();
        web.setUserProfile(loaded.getWebUser());
        loaded.setWebUser(web.getUserProfile(true));
        client.setAccessControlSettings(loaded);
        // Without a change, applying the user must give back the very bytes read, channel bytes
        // and other users included.
        assertArrayEquals(original, device.settings);

        // The web user is disabled and gets a password.
        web.getChkEnableUser().setSelected(false);
        web.getChkSetPassword().setSelected(true);
        web.getNewPassword().setText("secret1");
        loaded.setWebUser(web.getUserProfile(true));
        // The same settings object is written again, now carrying the web user built from the
        // changed controls.
        client.setAccessControlSettings(loaded);

        AccessControlSettings reread = client.getAccessControlSettings();
        assertFalse(reread.getWebUser().isEnabled());
        assertTrue(reread.getWebUser().isPasswordEnabled());
        assertEquals("secret1", reread.getWebUser().getPassword());
        assertEquals("web", reread.getWebUser().getUserName());
        // The web access flags and the other users come from bytes left as they were read.
        assertTrue(reread.getWebAccess().isEnabled() && reread.getWebAccess().isSecured());
        assertEquals("LOGO1234", reread.getLscUser().getPassword());
    }

    @Test
    public void truncatedSettingsAreRefused() throws Exception {
        byte[] settings = deviceSettings();
        LogoDataTransferWrapper client = new LogoDataTransferWrapper(
                new Device(Arrays.copyOf(settings, settings.length - 1)));
        try {
            client.getAccessControlSettings();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Access control settings too short", e.getMessage());
        }
    }

    @Test
    public void storedPasswordIsKeptUnlessTheAppliedUserTypesANewOne() throws Exception {
        AccessControlSettings loaded = new LogoDataTransferWrapper(new Device(deviceSettings())).getAccessControlSettings();
        UserComponents lsc = new UserComponents();
        AsciiPasswordField field = lsc.getNewPassword();
        lsc.setUserProfile(loaded.getLscUser());
        // The field shows a placeholder, not the password.
        assertEquals("LOGO1234", lsc.getUserProfile(true).getPassword());

        // Clicking into the field clears the placeholder; a password typed there counts only for
        // the user applied.
        for (FocusListener listener : field.getFocusListeners()) {
            // Calling the focus listeners directly does what a click into the field does, without
            // a window or keyboard focus.
            listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
        }
        field.setText("new1");
        // With false, the typed password is ignored and the stored one stays, since this profile
        // is not the one applied.
        assertEquals("LOGO1234", lsc.getUserProfile(false).getPassword());
        // With true, the typed password replaces the stored one.
        assertEquals("new1", lsc.getUserProfile(true).getPassword());

        // Switching the password off drops the typed one; the stored one stays, switched off.
        lsc.getChkSetPassword().setSelected(false);
        // With the password switched off, the profile still carries the stored password but marks
        // it disabled.
        UserProfile withoutPassword = lsc.getUserProfile(true);
        assertFalse(withoutPassword.isPasswordEnabled());
        assertEquals("LOGO1234", withoutPassword.getPassword());
    }
}
