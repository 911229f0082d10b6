/*
 * Opens the window described by main.fxml and, where the desktop has a system tray, keeps the
 * program running in the tray after the window is closed. start builds the scene and then either
 * wires up the tray or makes closing the window end the JVM. The static trayIcon links addToTray
 * with showProgramIsMinimizedMsg, which shows a balloon with Scheduler.next and does nothing when
 * no icon was made.
 */
package system;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {
    /**
     * Set only by addToTray, so it stays null when the tray is not supported.
     */
    private static TrayIcon trayIcon;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        // getResource looks up main.fxml next to this class, in the system package.
        Parent root = FXMLLoader.load(getClass().getResource("main.fxml"));
        stage.setTitle("Daily Backup");
        stage.setScene(new Scene(root));
        if (SystemTray.isSupported()) {
            addToTray(stage);
        } else {
            // No tray to go on running in, so closing the window ends the timer threads too.
            stage.setOnCloseRequest(e -> System.exit(0));
        }
        stage.show();
    }

    private static void addToTray(Stage stage) throws Exception {
        // Closing the window only hides it; the daily backup goes on.
        Platform.setImplicitExit(false);
        // The icon is a 16x16 green circle drawn in code; setImageAutoSize later scales it to the
        // tray's size.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GREEN);
        g.fillOval(0, 0, 16, 16);
        g.dispose();
        PopupMenu menu = new PopupMenu();
        MenuItem exit = new MenuItem("Exit");
        // Scheduler's timer threads are not daemons, so only System.exit ends the process.
        exit.addActionListener(e -> System.exit(0));
        menu.add(exit);
        trayIcon = new TrayIcon(image, "Daily Backup", menu);
        trayIcon.setImageAutoSize(true);
        // AWT runs this listener on its own thread, and runLater moves stage.show onto the FX
        // thread where it must run.
        trayIcon.addActionListener(e -> Platform.runLater(stage::show));
        SystemTray.getSystemTray().add(trayIcon);
        // The event is not consumed, so the window still hides; reason 0 picks the "still running"
        // message.
        stage.setOnCloseRequest(e -> showProgramIsMinimizedMsg(0));
    }

    // 1: the backup task has just run; otherwise the window was closed.
    static void showProgramIsMinimizedMsg(int reason) {
        if (trayIcon == null) return;
        if (reason == 1) {
            trayIcon.displayMessage("Daily Backup", "Next backup: " + Scheduler.next, TrayIcon.MessageType.INFO);
        } else {
            trayIcon.displayMessage("Daily Backup is still running",
                    "The program is minimized to the tray. Next backup: " + Scheduler.next, TrayIcon.MessageType.INFO);
        }
    }
}
