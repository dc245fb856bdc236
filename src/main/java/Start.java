/*
 * Launches the application. main cleans up the command-line arguments and pulls out a
 * splash-closing command. It then applies a scaled font to every Swing font default, passes the
 * remaining arguments to Application.main and runs the splash-closing command. A nested chooser
 * lists the jars in lib whose names start with "classes" and reads each jar's version through its
 * own class loader. It lets the user pick one in a modal dialog, copies the pick over
 * lib/classes.jar and relaunches. The static fields fArgv and fSplashCmd are filled by
 * handleArguments and read by closeSplash, startApplication's callers and executeVersionChooser,
 * so handleArguments must run before them.
 */
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Start {
    /**
     * Arguments handed to the application: either a trimmed copy built when "-endsplash" is found,
     * or the very argv array handleArguments edited in place; null until handleArguments runs.
     */
    protected static String[] fArgv;
    /**
     * Three-element command run by closeSplash; while null, closeSplash does nothing.
     */
    protected static String[] fSplashCmd = null;

    /**
     * Holds the dialog's pick and the sorted candidate jars; chooseVersion must run before
     * changeVersionTo because only chooseVersion fills fAvailableVersions.
     */
    private static class VersionChooser {

        /**
         * This classloader loads classes whose names start with "DE" from the
         * given jar file; all other classes are taken from the system class
         * loader if available. Loaded classes are cached per loader.
         */
        private class DirectClassLoader extends ClassLoader {
            /**
             * Cache keyed by the class name exactly as passed to loadClass, so a repeat request
             * returns the same Class without reopening the jar.
             */
            private Hashtable classes = new Hashtable();
            private File fPath;
            
            /**
             * Gates the trace output; it is false here, so nothing is printed unless it is
             * changed.
             */
            private boolean debug = false;

            /**
             * Leaves fPath null; in this code, loaders are only built through the File
             * constructor.
             */
            public DirectClassLoader() {
            }

            /**
             * Create a new DirectClassLoader that loads classes from the jar
             * file path. For class foo.bar.MyClass the entry must then be
             * foo/bar/MyClass.class inside the jar.
             */
            public DirectClassLoader(File path) {
                fPath = path;
            }

            /**
             * Returns the raw bytes of one jar entry, or null when the entry is absent or the jar
             * cannot be read. A dotted name such as "DE.a.B" becomes the entry name
             * "DE/a/B.class"; a name with no dot, or with a dot only at position 0, is used
             * unchanged as the entry name.
             */
            private byte[] getClassFromJar(String className) {
                byte[] result = null;
                if (debug)      
                    System.out.println("        >>>>>> Fetching the implementation of "
                                    + className + " from " + fPath);
                if (className.indexOf('.') > 0) { // verify if this is not alredy a file path
                    className = className.replace('.', '/') + ".class";
                }
                try {
                    JarFile zip = new JarFile(fPath);
                    try {
                        JarEntry entry = zip.getJarEntry(className);
                        if (entry != null) {
                            InputStream in = null;
                            try {
                                in = new BufferedInputStream(zip.getInputStream(entry));
                                // The array is sized from the entry's declared size; if that size
                                // is unknown (-1), the allocation throws, the catch below prints
                                // it and result stays null.
                                int len = (int) entry.getSize();
                                result = new byte[len];
                                int off = 0;
                                // read may return fewer bytes than asked, so the loop advances off
                                // and shrinks len until len bytes are read; if the stream ends
                                // early, it stops with the tail left as zeros.
                                while (len > 0) {
                                    int read = in.read(result, off, len);
                                    if (read < 0)
                                        break;
                                    off += read;
                                    len -= read;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (in != null)
                                    in.close();
                            }
                        }
                    } catch (EOFException e) {
                        //klasse nicht in zip gefunden.
                        System.err.println("Class not found in zipFile!");
                    }
                    zip.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                return result;
            }

            /**
             * The one-argument form always resolves (links) the class it loads.
             */
            public Class loadClass(String className) throws ClassNotFoundException {
                return loadClass(className, true);
            }

            /**
             * We override the loadClass method handeling the class loading process
             * here.
             */
            public synchronized Class loadClass(String className, boolean resolveIt)
                    throws ClassNotFoundException {

                // Lookup order is cache, then the system loader for names not starting with "DE",
                // then this loader's jar. Classes under "DE" therefore always come from the jar,
                // so each loader sees its own jar's Version and Configuration rather than the ones
                // on the classpath.
                Class result;
                if (debug)      System.out.println("        >>>>>> Load class : " + className);
                // Check our local cache of classes
                result = (Class) classes.get(className);
                if (result != null) {
                    if (debug)  System.out.println("        >>>>>> returning cached result.");
                    return result;
                }

                // Check with the primordial class loader
                if (!className.startsWith("DE")) {
                    try {
                        // Classes reachable from the classpath win; if the system loader lacks the
                        // class, control falls through to the jar.
                        result = super.findSystemClass(className);
                        if (debug)
                                System.out
                                        .println("        >>>>>> returning system class (in CLASSPATH).");
                        return result;
                    } catch (ClassNotFoundException e) {
                        if (debug)  System.out.println("        >>>>>> Not a system class.");
                    }
                }

                // Try to load it from our repository
                byte[] classData = getClassFromJar(className);
                // A missing entry ends the search with a message-less ClassNotFoundException.
                if (classData == null) {
                    throw new ClassNotFoundException();
                }

                // Define it (parse the class file)
                try {
                    // Every way defineClass can fail leaves result null: a ClassFormatError is
                    // swallowed silently, while other exceptions and errors are printed first; all
                    // of them surface as the ClassFormatError below.
                    result = defineClass(className, classData, 0, classData.length);
                } catch (ClassFormatError e) {
                    // result stays null and is reported below
                } catch (Exception e) {
                    System.err.println("Exception defining class!");
                    e.printStackTrace();
                } catch (Error err) {
                    System.err.println("Error defining class!");
                    err.printStackTrace();
                }
                if (result == null) {
                    throw new ClassFormatError();
                }

                // The class is linked before caching when the caller asks for resolution.
                if (resolveIt) {
                    resolveClass(result);
                }

                // Put in cache
                classes.put(className, result);

                if (debug)
                    System.out.println("        >>>>>> Returning newly loaded class.");
                return result;
            }
        } // End DirectClassLoader


        /**
         * Shows the version text read from the jar, or the file name when getVersion returns null;
         * each repaint calls getVersion again, which builds a fresh loader and reopens the jar.
         */
        private class VersionListCellRenderer extends DefaultListCellRenderer {

            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                File file = (File) value;
                String version = getVersion(file);
                if (version == null) {
                    setText(file.getName());
                } else {
                    setText(version);
                }
                return this;
            }
        }

        /**
         * Accepts any entry whose name starts with "classes", for example "classes.jar" or
         * "classes_backup.jar", directories included.
         */
        private static class ClassesFilter implements FileFilter {
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("classes");
            }
        }

        /**
         * The user's pick; it stays null when the dialog is cancelled or closed by its window
         * control.
         */
        File result = null;

        private File[] fAvailableVersions;

        /**
         * Lists lib relative to the working directory, which must exist, because listFiles returns
         * null otherwise and the sort would throw.
         */
        public File chooseVersion() {
            // find versions
            FileFilter filter = new ClassesFilter();
            fAvailableVersions = new File("lib").listFiles(filter);
            // Files sort by path name, and '.' sorts before '_', so "lib/classes.jar" precedes
            // every "lib/classes_....jar".
            Arrays.sort(fAvailableVersions);

            //swing dlg
            final JDialog frame = new JDialog();
            frame.setTitle("Choose Version");
            // Because the dialog is modal, setVisible blocks until dispose, so the return
            // statement below reads the final choice.
            frame.setModal(true);
            JPanel panel = new JPanel(new BorderLayout());

            frame.setContentPane(panel);
            final JList list = new JList(fAvailableVersions);
            list.setCellRenderer(new VersionListCellRenderer());
            // Preselects the current classes.jar so that pressing OK right away keeps the current
            // version.
            for (int i = 0; i < fAvailableVersions.length; i++) {
                if (fAvailableVersions[i].getName().equals("classes.jar")) {
                    list.setSelectedIndex(i);
                    break;
                }
            }
            panel.add(list, BorderLayout.CENTER);
            JPanel control = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            panel.add(control, BorderLayout.SOUTH);
            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            control.add(okButton);
            control.add(cancelButton);
            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // With nothing selected, OK does nothing and the dialog stays open.
                    if (!list.isSelectionEmpty()) {
                        result = (File) list.getSelectedValue();
                        frame.dispose();
                    }
                }
            });
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    frame.dispose();
                }
            });
            closeSplash(); //close the splashScreen (else this swing dialog wont be seen on the top!)
            frame.pack();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Centers the dialog, for example a 300-pixel-wide dialog on a 1920-pixel screen gets
            // x = (1920 - 300) / 2 = 810.
            int x = (dim.width - frame.getWidth()) / 2;
            int y = (dim.height - frame.getHeight()) / 2;
            frame.setLocation(x, y);
            frame.setVisible(true);
            frame.toFront();
            return result;
        }

        /**
         * Picking classes.jar itself changes nothing. Otherwise the current classes.jar is copied
         * to a backup named after its version, the pick is copied onto classes.jar, and the picked
         * file is deleted, so its content now lives only under the name classes.jar.
         */
        public void changeVersionTo(File result) {
            if (result.getName().equals("classes.jar")) {
                System.out.println("Ausgew\u00e4hlte version entspricht der aktuellen.");
                return; // nichts zu tun.
            }

            String newNameForOrg = null;
            File orgFile = null;
            for (int i = 0; i < fAvailableVersions.length; i++) {
                orgFile = fAvailableVersions[i];
                if (!orgFile.getName().equals("classes.jar"))
                    continue;
                // Builds the backup name from getVersion; when that returns null, string
                // concatenation yields "classes_null.jar".
                newNameForOrg = "classes_" + getVersion(orgFile) + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$
                // sonderzeichen während des compile weg.
                newNameForOrg = newNameForOrg.replace(' ', '_');
                newNameForOrg = newNameForOrg.replace('/', '_');
                newNameForOrg = newNameForOrg.replace(':', '-');
                break;
            }

            try {
                // The parent of any listed entry is the lib directory; the array cannot be empty
                // here, because the pick came from it.
                String path = fAvailableVersions[0].getParent();
                File newFile = null;
                // Without a current classes.jar, no backup is made, but the pick is still copied
                // into place.
                if (newNameForOrg == null) {
                    System.err.println("Kein lib/classes.jar gefunden");
                } else {
                    //copy the current lib/classes.jar to classes_versionString.jar.
                    newFile = new File(path, newNameForOrg);
                    System.out.print("copying " + orgFile.getPath() + " to " + newFile.getPath() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
                    copyFile(orgFile, newFile);
                    System.out.println("ok");  //$NON-NLS-1$
                }
                //and copy the selected file to lib/classes.jar
                newFile = new File(path, "classes.jar");
                System.out.print("copying " + result.getPath() + " to " + newFile.getPath() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
                copyFile(result, newFile);
                System.out.println("ok"); //$NON-NLS-1$
                // The selected file is deleted only after its copy succeeds; an IOException skips
                // the delete.
                result.delete();
            } catch (IOException ioe) {
                System.out.println("Exeption while renaming update-files in finishing update:"); //$NON-NLS-1$
                ioe.printStackTrace();
            }
        }

        /**
         * Reads the version description from the Version class inside the given jar.
         *
         * @param path the jar file to inspect
         * @return the version text, or null if it could not be read
         */
        private String getVersion(File path) {
            // Builds a fresh loader per call, so each jar's Version class is defined anew and
            // never shared across jars or taken from the cache.
            String stringResult = null;
            try {
                // Create a new JarLoader
                DirectClassLoader cl = new DirectClassLoader(path);

                // Dynamically load a class and invoke its getCurrentVersion()
                // method
                Object obj = null;
                try {
                    // Loading with initialize set to true runs Version's static initializer from
                    // the given jar before any of its fields are read.
                    Class clazz = Class.forName("DE.allevel.ad.logo.util.Version", true,
                            cl);

                    obj = clazz.getMethod("getCurrentVersion");
                    // If getCurrentVersion cannot be found or invoked, the exception reaches the
                    // catch below and the method returns null.
                    obj = ((Method) obj).invoke(this, (Object[]) null);

                    // Static int fields are read by reflection; setAccessible lets this work even
                    // when they are private.
                    Field idField = clazz.getDeclaredField("MAJOR_VERSION");
                    idField.setAccessible(true);
                    int id = idField.getInt(null);
                    String major = String.valueOf(id);
                    idField = clazz.getDeclaredField("MINOR_VERSION");
                    idField.setAccessible(true);
                    id = idField.getInt(null);
                    String minor = String.valueOf(id);
                    idField = clazz.getDeclaredField("BUILD_VERSION");
                    idField.setAccessible(true);
                    id = idField.getInt(null);
                    String buildVersion = String.valueOf(id);
                    idField = clazz.getDeclaredField("BUILD_TIME");
                    idField.setAccessible(true);
                    String buildTime = (String) idField.get(null);
                    buildTime = formatBuildTime(buildTime);
                    buildTime = String.valueOf(buildTime);
                    // The result has the form major.minor.build(configuration) vom
                    // formatted-build-time.
                    StringBuffer buff = new StringBuffer(50);
                    buff.append(major).append(".").append(minor).append(".").append(
                            buildVersion).append("(").append(getConfiguration(path))
                            .append(")").append(" vom ").append(buildTime);
                    stringResult = buff.toString();
                } catch (Exception iae) {
                    System.out.println(iae);
                    System.out.println("Load class and getCurrentVersion() failed..");
                }
            } catch (Exception e) {
                System.out.println("Check Version: Exception"); //$NON-NLS-1$
                System.out.println(e.getClass().getName());
                e.printStackTrace();
            }
            return stringResult;
        }

        /**
         * Copies fixed character positions and replaces the separators at indices 2, 5, 10 and 13
         * with '.', '.', '/' and ':', so "DD-MM-YYYY HH:MM" becomes "DD.MM.YYYY/HH:MM". Input
         * shorter than 16 characters throws, and getVersion's catch turns that into a null
         * version.
         */
        private String formatBuildTime(String buildTime) {
            StringBuffer buff = new StringBuffer(14);
            buff.append(buildTime.substring(0, 2)).append('.');
            buff.append(buildTime.substring(3, 5)).append('.');
            buff.append(buildTime.substring(6, 10));
            buff.append('/');
            buff.append(buildTime.substring(11, 13)).append(':');
            buff.append(buildTime.substring(14, 16));
            return buff.toString();
        }

        /**
         * Maps the static ID of the jar's Configuration class to a label: -1 Full, 0 Demo, 1 Test,
         * and anything else to the fallback text. On any caught failure it returns "", so the
         * version shows "()".
         */
        private String getConfiguration(File path) {
            String result = "";
            DirectClassLoader cl = new DirectClassLoader(path);
            try {
                // Dynamically load a class
                Class clazz = Class.forName("DE.allevel.ad.logo.util.Configuration",
                        true, cl);
                Object obj = clazz.getMethod("getCurrentConfiguration"); // NLS_IGNORE
                obj = ((Method) obj).invoke(this, (Object[]) null); // NLS_IGNORE
                Field idField = clazz.getDeclaredField("ID");
                idField.setAccessible(true);
                int id = idField.getInt(null);
                if (id == -1) {
                    result = "Full"; //NON-NLS-IGNORE
                } else if (id == 0) {
                    result = "Demo"; //NON-NLS-IGNORE
                } else if (id == 1) {
                    result = "Test"; //NON-NLS-IGNORE
                } else {
                    result = "Unkonwn"; //NON-NLS-IGNORE
                }
            } catch (ClassNotFoundException e) {
                System.err.println("getConfiguration(" + path + ") " //$NON-NLS-1$ //$NON-NLS-2$
                        + e.getMessage()); //NON-NLS-IGNORE
            } catch (NoSuchMethodException ie) {
                System.err.println("getConfiguration(" + path + ") " //$NON-NLS-1$ //$NON-NLS-2$
                        + ie.getMessage()); //NON-NLS-IGNORE
            } catch (IllegalAccessException e) {
                System.err.println("getConfiguration(" + path + ") " //$NON-NLS-1$ //$NON-NLS-2$
                        + e.getMessage()); //NON-NLS-IGNORE
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static void main(String[] argv) {
        // Set first, so that any later Arrays.sort of object arrays in this JVM uses the legacy
        // merge sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if ((argv != null) && (argv.length > 0)){
            System.out.println("Main function arguments: " + argv[0]);
        }
        else {
            System.out.println("Main function arguments: is null");
        }
        handleArguments(argv);
        if ((argv != null) && (argv.length > 0)){
            System.out.println("Main function arguments after handleArguments: " + argv[0]);
        }
        else {
            System.out.println("Main function arguments after handleArguments: is null");
        }
        // Querying Caps Lock throws UnsupportedOperationException on platforms without support;
        // that exception is ignored and the value stays false.
        boolean lockingState = false;
        try {
            // may throw an unsupportedOperation Exception
            lockingState = java.awt.Toolkit.getDefaultToolkit().getLockingKeyState(
                    KeyEvent.VK_CAPS_LOCK);
        } catch (UnsupportedOperationException e) {
            // EMPTY
        }
        // closeSplash runs only after Application.main has returned.
        try {
            startApplication(fArgv);
            closeSplash();
        } catch (UnsupportedOperationException e) {
            startApplication(fArgv);
            closeSplash();
        }
    }
    
    /**
     * Start application with given arguments.
     * 
     * @param argv main arguments
     */
    private static void startApplication(String[] argv) {
        try {
            // The global font must be set before Application.main builds its components so that
            // they pick it up.
            Font font = FontScaleUtil.getScaleFont();
            initGlobalFont(font);

            // Exceptions from the application are printed and not rethrown, so the caller always
            // goes on to its next step.
            Application.main(argv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Init global Font.
     * 
     * @param font the font to use for all UI font defaults
     */
    private static void initGlobalFont(Font font) {
        // Replaces the value of every UIManager default that is a FontUIResource with one shared
        // font; non-font values and fonts that are not resources are left alone.
        final FontUIResource fontRes = new FontUIResource(font);
        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                UIManager.put(key, fontRes);
            }
        }
    }

    /**
     * Runs the splash command as a separate process; failures are ignored silently. It may run
     * more than once, from chooseVersion and from main.
     */
    protected static void closeSplash() {
        if (fSplashCmd != null) {
            try {
                Runtime.getRuntime().exec(fSplashCmd);
            } catch (Exception e) {
                //ignore (we cannot print an error message because this will make a hanging java-schell-window).
            }
        }
    }

    /**
     * Turns every '<' into a space without trimming, so "<a b>" becomes " a b>". When "-endsplash"
     * is followed by another argument, fSplashCmd becomes the executable name, the flag and that
     * argument. fArgv then leaves out the flag pair, the entries that are exactly " " and, if
     * argv[0] contains ".exe", one more leading entry. Trace: {"a","-endsplash","h","b"} copies
     * argv[0..2) to get {"a","-endsplash"}, then overwrites slot 1 with "b", giving {"a","b"}.
     */
    protected static void handleArguments(String[] argv) {
        //logo sends arguments that are sourounded by <>. but
        // <textfiles> will be splittet.
        for (int i = 0; i < argv.length; i++) {
            argv[i] = argv[i].replace('<', ' ');
        }
        int startIndex = 0;

        for (int index = 0; index < argv.length; index++) {
            if (argv[index].equals(" ")) {
                startIndex++;
            }
            if (argv[index].equals("-endsplash") // $NON-NLS-1$
                    && (index + 1 < argv.length)) {
                //logo connection.
                fSplashCmd = new String[3];
                fSplashCmd[0] = Language.getString("app.fileName", //$NON-NLS-1$
                        "LOGOComfort") + ".exe"; //$NON-NLS-1$ //$NON-NLS-2$
                fSplashCmd[1] = argv[index];
                fSplashCmd[2] = argv[index + 1];

                // $JL-IO18$
                if (argv[0].indexOf(".exe") != -1) {
                    startIndex++;
                }

                // Cut the splashscreen-Args away:
                String[] arr = new String[argv.length - 2 - startIndex];
                if (argv.length - 2 - startIndex > 0) {
                    System.arraycopy(argv, startIndex, arr, 0, argv.length - 2
                            - startIndex);
                    // The arguments after the pair are shifted down over the slot where the flag
                    // was copied.
                    if (argv.length > index + 2) {
                        System.arraycopy(argv, index + 2, arr, index - startIndex, argv.length
                                - index - 2);
                    }
                }
                fArgv = arr;
            }
        }
        // Without an "-endsplash" pair, the application gets the edited argv array itself.
        if (fArgv == null) {
            fArgv = argv;
        }

    }

    /**
     * Requires fArgv to be set by handleArguments first. After a swap, it relaunches "Start.exe"
     * with the same arguments and exits this JVM; if exec fails, the error is printed and nothing
     * starts. On cancel, the application starts in this process.
     */
    protected static void executeVersionChooser() {
        VersionChooser chooser = new VersionChooser();
        File result = chooser.chooseVersion();
        System.out.println("Choosed version: " + result); //$NON-NLS-1$
        if (result != null) {
            chooser.changeVersionTo(result);
            try {
                String[] command = new String[fArgv.length + 1];
                command[0] = "Start.exe"; //$NON-NLS-1$
                for (int i = 0; i < fArgv.length; i++) {
                    command[i + 1] = fArgv[i];
                }
                Runtime.getRuntime().exec(command);
                System.out.println("Start again...."); //$NON-NLS-1$
                System.exit(0);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            //User hat abgebrochen: wir starten trotzdem weiter
            startApplication(fArgv);
        }

    }

    /**
     * Copies through an 8192-byte buffer, overwriting any existing target, then gives the copy the
     * source's last-modified time so that the backup keeps the original timestamp.
     */
    public static void copyFile(File from, File to) throws IOException {
        BufferedInputStream fromStream = new BufferedInputStream(new FileInputStream(
                from));
        BufferedOutputStream toStream = new BufferedOutputStream(new FileOutputStream(
                to));
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        while ((bytesRead = fromStream.read(buffer)) != -1) {
            toStream.write(buffer, 0, bytesRead);
        }
        fromStream.close();
        toStream.close();
        to.setLastModified(from.lastModified());
    }
}
