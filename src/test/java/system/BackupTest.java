/*
 * Drives the real Main window from JUnit by running work on the FX thread and reading the controls
 * back by fx:id. Tests run in method-name order, so job1 sees the untouched window before any test
 * starts a schedule. After each test the stop button is pressed, the working files are deleted and
 * captured stdout is cleared, so every test begins idle with an empty folder. All tests share one
 * stage and one set of looked-up controls.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import com.jfoenix.controls.JFXTimePicker;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.*;

// Runs in target/work, the working folder that the pom gives the test JVM.
@TestMethodOrder(MethodOrderer.MethodName.class)
class BackupTest {
    /**
     * Takes over System.out so tests can check printed messages.
     */
    static ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Stage stage;
    static JFXTimePicker choosenTime;
    static Button startBtn, stopBtn;
    static Circle circle;
    static Label nextUpdate, errorLabel;

    /**
     * Blocks until r has run on the FX thread; an exception thrown by r, or a wait longer than 10
     * s, fails the test through get.
     */
    static void fx(Runnable r) throws Exception {
        CompletableFuture.runAsync(r, Platform::runLater).get(10, TimeUnit.SECONDS);
    }

    static <T extends Node> T node(String id) {
        // The cast is unchecked, so a wrong type fails only where the result is assigned, and an
        // unknown id gives null.
        return (T) stage.getScene().lookup("#" + id);
    }

    @BeforeAll
    static void openWindow() throws Exception {
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(out, true));
        // The FX runtime can be started only once per JVM, which is why this sits in a BeforeAll.
        Platform.startup(() -> {});
        fx(() -> {
            // The Stage is built inside the lambda because it must be created on the FX thread.
            try { new Main().start(stage = new Stage()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        choosenTime = node("choosenTime");
        startBtn = node("startBtn");
        stopBtn = node("stopBtn");
        circle = node("circle");
        nextUpdate = node("nextUpdate");
        errorLabel = node("errorLabel");
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Button.fire does nothing while the button is disabled, so this is harmless when no
        // schedule was started.
        fx(stopBtn::fire);
        for (String name : new String[] {"games.json", "application.css", "recovery"}) {
            File file = new File(name);
            // A directory must be emptied before File.delete can remove it; only one level is
            // cleared.
            if (file.isDirectory()) for (File copy : file.listFiles()) copy.delete();
            file.delete();
        }
        out.reset();
    }

    static void startAt(LocalTime time) throws Exception {
        // Both steps run in one FX call, so the start handler reads the time just set.
        fx(() -> { choosenTime.setValue(time); startBtn.fire(); });
    }

    @Test
    void job1WindowOpensFromLayout() {
        assertTrue(stage.isShowing());
        assertNull(choosenTime.getValue());
        assertTrue(stopBtn.isDisabled());
        assertEquals(Color.RED, circle.getFill());
        assertEquals("", nextUpdate.getText());
        assertFalse(errorLabel.isVisible());
    }

    @Test
    void job2StartWithNoTimeShowsError() throws Exception {
        fx(startBtn::fire);
        assertTrue(errorLabel.isVisible());
        assertTrue(stopBtn.isDisabled());
    }

    @Test
    void job3StartWithTimeSchedulesTodayAtThatTime() throws Exception {
        // 23:59 stays ahead of the clock on almost every run, keeping this on the future-time
        // path.
        startAt(LocalTime.of(23, 59));
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(" " + today + " 23:59:00", nextUpdate.getText());
        assertEquals(Color.GREEN, circle.getFill());
        assertTrue(choosenTime.isDisabled() && startBtn.isDisabled());
        assertFalse(stopBtn.isDisabled());
    }

    @Test
    void job4PastTimeBacksUpAtOnceAndMovesADayOn() throws Exception {
        Files.writeString(Path.of("games.json"), "{\"games\":[]}");
        new File("recovery").mkdir();
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 00:00:00";
        // The next run keeps the chosen time; the tray message shows Scheduler.next.
        String tomorrow = " " + Scheduler.df.format(new Date(Scheduler.df.parse(today).getTime() + Scheduler.ONE_DAY_IN_MILLIS));
        startAt(LocalTime.of(0, 0));
        // The backup runs on a timer thread, so this polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && !nextUpdate.getText().equals(tomorrow); i++) Thread.sleep(100);
        assertEquals(tomorrow, nextUpdate.getText());
        assertEquals(nextUpdate.getText(), " " + Scheduler.next);
        assertTrue(out.toString().contains("Running Task: "));
        File[] copies = new File("recovery").listFiles();
        // cleanUp empties recovery, so the single file found is the copy this run made.
        assertTrue(copies[0].getName().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d-\\d\\d-\\d\\d\\.json"));
        assertEquals("{\"games\":[]}", Files.readString(copies[0].toPath()));
    }

    @Test
    void job4BackupWithNoSourceOrNoFolderOnlyPrints() throws Exception {
        // The first call has no games.json; the second has the source but no recovery folder, and
        // each prints the message once.
        Scheduler.duplicateFile();
        Files.writeString(Path.of("games.json"), "{}");
        Scheduler.duplicateFile();
        assertEquals("somthing went wrong , file was not duplicated\n".repeat(2), out.toString());
    }

    @Test
    void job5StopCancelsAndClears() throws Exception {
        startAt(LocalTime.of(23, 59));
        fx(stopBtn::fire);
        assertNull(choosenTime.getValue());
        assertFalse(choosenTime.isDisabled() || startBtn.isDisabled());
        assertTrue(stopBtn.isDisabled());
        assertEquals("", nextUpdate.getText());
        assertEquals("", Scheduler.next);
        assertEquals(Color.RED, circle.getFill());
    }

    @Test
    void job6ClosingHidesToTrayAndTheIconBringsItBack() throws Exception {
        // The tray must be present, or Main never made an icon to click.
        assertTrue(SystemTray.isSupported(), "the tests need a tray host, such as trayer");
        assertFalse(Platform.isImplicitExit());
        fx(() -> {
            // Firing the event only runs the close handler, so the hide that a real close would do
            // is done here.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            stage.hide();
        });
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        // The listener is called directly with a null event, which Main's listener never reads.
        icon.getActionListeners()[0].actionPerformed(null);
        for (int i = 0; i < 50 && !stage.isShowing(); i++) Thread.sleep(100);
        assertTrue(stage.isShowing());
    }

    @Test
    void job7CopyFileStream2CopiesApplicationCss() throws Exception {
        CopyFileStream2.main(null);
        assertEquals("somthing went wronk file was not duplicated\n", out.toString());
        Files.writeString(Path.of("application.css"), ".root {}");
        CopyFileStream2.main(null);
        // The copy lands in the working folder under a time-stamped name that cleanUp does not
        // remove, so it is deleted at the end.
        File[] copies = new File(".").listFiles((dir, name) -> name.matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d-\\d\\d-\\d\\d\\.css"));
        assertEquals(".root {}", Files.readString(copies[0].toPath()));
        copies[0].delete();
    }
}
