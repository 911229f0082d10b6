/*
 * Standalone program that copies application.css from the working directory into a new .css file
 * named after the current time, in the day.month.year hour-minute-second pattern.
 */
package system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CopyFileStream2 {
    static DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH-mm-ss");
    public static void main(String[] args) {
        Path source = Paths.get("application.css");
        Path dest = Paths.get(format.format(new Date())+".css");
        try (InputStream fis = Files.newInputStream(source);
             OutputStream fos = Files.newOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop, and each chunk of up
            // to 1024 bytes is written using only the count actually read.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            System.out.println("somthing went wronk file was not duplicated");
        }
    }
}
