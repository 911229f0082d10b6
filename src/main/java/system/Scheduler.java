/*
 * Backs up games.json into the recovery folder once a day using one shared static Timer. start
 * creates a fresh Timer and schedules a single MyTimeTask. Each task copies the file, sets the
 * next run one day after its own scheduled time, reports that time to Controller on the JavaFX
 * thread, and schedules the next task. stop cancels the timer, which ends this chain.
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
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

public class Scheduler {
    /**
     * Text of the next run time, set by start and by each run and cleared by Controller.stopTimer.
     */
    static String next = "";
    static DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH-mm-ss");
    static DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static Timer timer = new Timer();
    /**
     * Equals 86,400,000, which still fits in an int before it is widened to long.
     */
    final static long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    static class MyTimeTask extends TimerTask {
        private MyTimeTask() {}

        @Override
        public void run() {
            System.out.println("Running Task: " + df.format(new Date()));
            duplicateFile();
            // Uses scheduledExecutionTime, not the current time, so a run due at 09:30:00 that
            // starts at 09:30:02 still sets the next run to 09:30:00.
            Date nextBackUp = new Date(scheduledExecutionTime() + ONE_DAY_IN_MILLIS);
            next = df.format(nextBackUp);
            // Timer tasks run on the timer's own thread, so label updates must be passed to the
            // JavaFX thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    Controller.getInstance().setNextUpdate(df.format(nextBackUp));
                    Main.showProgramIsMinimizedMsg(1);
                }
            });
            // The next run is 24 hours after this run's scheduled time, so it keeps the chosen time.
            timer.schedule(new MyTimeTask(), nextBackUp);
        }
    }

    static void start(Date startDate) {
        // A cancelled java.util.Timer rejects new tasks, so each start after stop needs a new
        // Timer.
        timer = new Timer();
        System.out.println("restart Timer : " + startDate);
        next = df.format(startDate);
        timer.schedule(new MyTimeTask(), startDate);
    }

    public static void stop() {
        timer.cancel();
    }

    public static void duplicateFile() {
        Path source = Paths.get("games.json");
        // If recovery does not exist or games.json cannot be read, the IOException is caught and
        // only a message is printed, so the chain still continues.
        Path dest = Paths.get("recovery/" + format.format(new Date()) + ".json");
        try (InputStream fis = Files.newInputStream(source);
             OutputStream fos = Files.newOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            System.out.println("somthing went wrong , file was not duplicated");
        }
    }
}
