package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.util.Language;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * Stands in for the maker's update packages, which can't be had: makes one small package in the
 * format that SelectUpdateDirectoryModel and ExtractingFilesModel read, a zip file holding
 * moduleinfo.dat (one line: type|name|description|filename|classpath|destination directory|size|
 * valid from|valid to|update id|processor architecture|product name), the files to install below
 * the destination directory, and the class UpdateScript, whose preUpdate and postUpdate report
 * on the standard output.
 * Arguments: the package file (.luf), the first and the last version it is valid for (for
 * example 8.4.0 8.4.0), and the destination directory below the install folder.
 */
public class UpdatePackageStandIn {

    private static final String SCRIPT = "public class UpdateScript extends "
        + AbstractUpdateScript.class.getName() + " {\n"
        + "    public boolean preUpdate() { System.out.println(\"UpdateScript: preUpdate\"); return true; }\n"
        + "    public boolean postUpdate() { System.out.println(\"UpdateScript: postUpdate\"); return true; }\n"
        + "}\n";

    public static void main(String[] args) throws Exception {
        Path work = Files.createTempDirectory("update-script");
        Path source = Files.write(work.resolve("UpdateScript.java"), SCRIPT.getBytes(StandardCharsets.UTF_8));
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
                System.getProperty("java.class.path"), "-d", work.toString(), source.toString()) != 0) {
            throw new IllegalStateException("UpdateScript does not compile");
        }
        String moduleInfo = "program|Example update|Files of the example update|" + Path.of(args[0]).getFileName()
            + "|-|" + args[3] + "|0|" + args[1] + "|" + args[2] + "|" + ModuleInfo.UPDATE_ID_ALL + "|all|"
            + Language.getString("app.fileName", "") + "\n";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[0]))) {
            put(zip, "moduleinfo.dat", moduleInfo.getBytes(StandardCharsets.UTF_8));
            put(zip, "examples/", null);
            put(zip, "examples/updated.txt", ("Installed by the example update (" + args[1] + " to " + args[2] + ")\n")
                .getBytes(StandardCharsets.UTF_8));
            put(zip, "UpdateScript.class", Files.readAllBytes(work.resolve("UpdateScript.class")));
        }
        System.out.println("Update package " + args[0] + ": " + moduleInfo.trim());
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        if (data != null) {
            zip.write(data);
        }
        zip.closeEntry();
    }
}
