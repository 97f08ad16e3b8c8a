/*
 * Turns the files the user picked into verification items. Each zip archive is unpacked flat into
 * a new temporary directory and stands for a File named "[csv]" plus that directory, while every
 * other file passes through unchanged. getMainFile later maps such an item to the
 * transactions_security.csv inside the directory and returns any other item as given. An archive
 * that fails to unpack is logged and left out of the returned list.
 */
package DortaTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Aufbereitung der gewählten Dateien: ein DSFinV-K CSV Export (zip) wird in ein
 * temporäres Verzeichnis entpackt und als "[csv]Verzeichnis" geführt
 */
public class FileHandler {

    // diese Datei wird zeilenweise gelesen und treibt die Fortschrittsanzeige (CSVHandler)
    static final String MAIN_CSV = "transactions_security.csv";

    public static List<File> getFileList(List<File> selected) {
        List<File> result = new ArrayList<>();
        for (File f : selected) {
            if (f.getName().toLowerCase().endsWith(".zip")) {
                try {
                    // getMainFile strips exactly five characters, the length of "[csv]", so this
                    // prefix and that substring must change together.
                    result.add(new File("[csv]" + unzip(f)));
                } catch (IOException ex) {
                    Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                result.add(f);
            }
        }
        return result;
    }

    public static String getMainFile(String item) {
        if (item.startsWith("[csv]")) {
            return item.substring(5) + File.separator + MAIN_CSV;
        }
        return item;
    }

    // alle Dateien des Archivs flach in ein neues temporäres Verzeichnis
    private static Path unzip(File zip) throws IOException {
        Path dir = Files.createTempDirectory("timi-csv");
        // deleteOnExit removes in reverse order of registration, so the files registered below go
        // first and the directory, registered here, is deleted last once it is empty.
        dir.toFile().deleteOnExit();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                if (e.isDirectory()) {
                    continue;
                }
                // Only the last path component is kept, so entries from subfolders land directly
                // in dir; two entries with the same file name overwrite each other, and the later
                // entry wins through REPLACE_EXISTING.
                Path target = dir.resolve(Paths.get(e.getName()).getFileName().toString());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                target.toFile().deleteOnExit();
            }
        }
        return dir;
    }
}
