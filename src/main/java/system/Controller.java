/*
 * Lets the user pick a time of day and starts or stops the daily backup in Scheduler. setTimer
 * turns the picked time into today's date at that time and passes it to Scheduler.start, and
 * stopTimer cancels it. Each handler switches the picker, the buttons and the circle between a
 * running state (green) and an idle state (red). The instance built from FXML is kept in a static
 * field, which Scheduler uses to update the nextUpdate label.
 */
package system;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTimePicker;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class Controller implements Initializable {
    private static DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static Controller singleton;
    /**
     * Returns null until initialize has run; after that it always returns the first initialized
     * instance.
     */
    public static Controller getInstance(){
        return  singleton;
    }
    @FXML
    private Label errorLabel;

    @FXML
    private Label nextUpdate;

    @FXML
    private JFXButton startBtn;

    @FXML
    private JFXButton stopBtn;

    @FXML
    private JFXTimePicker choosenTime;

    @FXML
    private Circle circle;

    @FXML
    private AnchorPane root;


    @FXML
    void stopTimer(ActionEvent event) {
        // Does nothing when the picker is empty; otherwise it cancels the timer and resets the
        // form to the idle state.
        if(choosenTime.getValue()!=null) {
            Scheduler.stop();
            choosenTime.setDisable(false);
            startBtn.setDisable(false);
            stopBtn.setDisable(true);
            choosenTime.setValue(null);
            nextUpdate.setText("");
            Scheduler.next = "";
            circle.setFill(Color.RED);
        }
    }

    @FXML
    void setTimer(ActionEvent event) {
        if(choosenTime.getValue() == null){
            errorLabel.setVisible(true);
        }else{
            errorLabel.setVisible(false);
            // Keeps today's date and replaces only the time, so picking 09:30 gives today at
            // 09:30:00.000; if that time has already passed, java.util.Timer runs the task at
            // once.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, choosenTime.getValue().getHour());
            cal.set(Calendar.MINUTE, choosenTime.getValue().getMinute());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date d = cal.getTime();
            setNextUpdate(df.format(d));
            // The controls are locked only after scheduling, and the picker stays locked until
            // stopTimer re-enables it.
            Scheduler.start(d);
            choosenTime.setDisable(true);
            startBtn.setDisable(true);
            stopBtn.setDisable(false);
            circle.setFill(Color.GREEN);
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        if(singleton==null) singleton = this;
        errorLabel.setVisible(false);
    }

    /**
     * Scheduler also calls this through Platform.runLater, so it always runs on the JavaFX thread.
     */
    void setNextUpdate(String next){
        nextUpdate.setText(" "+next);
    }
}
