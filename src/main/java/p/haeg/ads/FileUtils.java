package p.haeg.ads;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole UTF-8 text files in a directory.
 */
public class FileUtils {

    public static String readFile(String directory, String fileName) throws IOException {
        File file = new File(directory, fileName);
        // Sized from the file's length when the read starts. A missing file has length 0, and
        // opening it then throws FileNotFoundException.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream input = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int read = input.read(bytes, offset, bytes.length - offset);
                // A file that shrank ends the loop early instead of blocking.
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            // Only the bytes actually read are decoded, so a shortened file leaves no trailing
            // zero characters.
            return new String(bytes, 0, offset, StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates the directory when it is missing and replaces the file. Returns false when
     * anything fails, the failure being logged.
     */
    public static boolean writeFile(String directory, String content, String fileName) {
        File dir = new File(directory);
        // Several downloads may store at once: the directory another one just made is fine.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            Logger.logWarning("Couldn't create directory: '" + directory + "'");
            return false;
        }
        // Opening truncates any existing file before the new content is written.
        try (OutputStream output = new FileOutputStream(new File(dir, fileName))) {
            output.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.logWarning("Couldn't write file: '" + directory + "/" + fileName + "'", e);
            return false;
        }
    }
}
