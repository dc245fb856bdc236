/*
 * Strips question marks from every argument, removes an "-endsplash" option and its value, and
 * runs Application.main with the rest. Afterwards it launches the executable named in the language
 * resources with that option pair. Exceptions from either run are ignored.
 */
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;

public class Start {

    public static void main(String[] argv) {
        String[] splashCmd = null;
        int idx, i;

        // delete question mark in commandline parameters
        for (i = 0; i < argv.length; i++) {
            // A space keeps each argument's position unchanged.
            argv[i] = argv[i].replace('?', ' ');
        }

        // remove "-endsplash" command and its argument from command line
        for (i = 0; i < argv.length; i++) {
            if (argv[i].equals("-endsplash")) {
                if ((i + 1) < argv.length) {
                    splashCmd = new String[3];
                    // Falls back to "LOGOComfort" when the language string is absent.
                    String fileName = Language.getString("app.fileName", "LOGOComfort") + ".exe";
                    splashCmd[0] = fileName;
                    splashCmd[1] = argv[i];
                    splashCmd[2] = argv[i + 1];

                    // skip a leading executable name
                    int offset = 0;
                    if (argv[0].indexOf(".exe") != -1) {
                        offset = 1;
                    }

                    // Sized to drop the option, its value and a leading executable name.
                    String[] tmp = new String[argv.length - 2 - offset];
                    if (tmp.length > 0) {
                        System.arraycopy(argv, offset, tmp, 0, tmp.length);

                        if (argv.length > i + 2) {
                            // Moves the arguments after the value into the option's slot, so
                            // ["a","-endsplash","x","b"] becomes ["a","b"].
                            System.arraycopy(argv, i + 2, tmp, i - offset, argv.length - i - 2);
                        }
                    }

                    argv = tmp;
                }
            }
        }

        if (splashCmd != null) {
            System.out.println("SplashCommand:");
            for (idx = 0; idx < splashCmd.length; idx++) {
                System.out.println("    splashCmd[" + idx + "] = '" + splashCmd[idx] + "'");
            }
        }

        try {
            Application.main(argv);
        } catch (Exception e) {}

        if (splashCmd != null) {
            try {
                // Runs only once Application.main has returned.
                Runtime.getRuntime().exec(splashCmd);
            } catch (Exception e) {}
        }
    }
}
