/*
 * Runs a frequency scan and plots its results as a WARFCN against RSSI line chart. Initialization
 * builds the chart and registers a FrequencyScanManager as the JSON message delegate for the
 * frequency scan key, so that manager collects the samples. A scan button validates the inputs,
 * resets the axis bounds and sends a scan command. Each doReloadView call redraws the chart from
 * the manager's samples, but only when they changed since the last draw, and widens the axis
 * bounds per sample. Stop, clear and base channel commands report back through
 * commandReceivedResponse.
 */
package bratatix.wp.view;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import bratatix.utils.view.ViewUtils;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.devices.UUBaseStation;
import bratatix.wp.model.frequencyscanner.FrequencyScanManager;
import bratatix.wp.model.frequencyscanner.FrequencyScanSample;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandFrequencyScan;
import bratatix.wp.model.messages.pscommands.PSCommandRunMode;
import bratatix.wp.model.messages.pscommands.PSCommandSetBaseChannel;
import bratatix.wp.model.messages.pscommands.PSCommandWithOperations;

public class FrequencyScannerViewController extends BaseViewController implements PSCommandDelegate
{

    /**
     * The x tick unit is the sample span divided by this count, using integer division.
     */
    private static final int X_AXIS_TOTAL_TICKS = 10;

    // Frequency Scan
    private FrequencyScanManager frequencyScanManager = new FrequencyScanManager();
    /**
     * Date of the manager data drawn last; while it is null, the first reload that finds data
     * always redraws.
     */
    private Date lastUpdate = null;
    private static final String KEY_FREQ_SCAN = "frequency_scan";
    /**
     * A scan time in seconds becomes a count of these windows: 60 s gives 60 * 1000 / 100 = 600
     * windows.
     */
    private static final short DEFAULT_TIME_WINDOW = 100; // 100ms
    /**
     * updateAxisRanges treats a minX equal to this value as "no sample yet" and replaces it with
     * the first WARFCN.
     */
    private static final int DEFAULT_MIN_X = 50;
    /**
     * updateAxisRanges treats a maxY equal to this value as "no sample yet" and replaces it with
     * the first RSSI.
     */
    private static final int DEFAULT_MAX_Y = 0;
    /**
     * Returned by validateChannel for rejected input; callers compare against it rather than
     * reading the text field again.
     */
    private static final short INVALID_INPUT_SHORT = -1;
    private static final int MIN_WARFCN_STEP = 1;
    private static final int MAX_WARFCN_STEP = 10200;
    private static final int MIN_SCAN_TIME = 1;
    private static final int MAX_SCAN_TIME = 3600;

    //Frequency Scan Tab
    @FXML
    private TextField inputStartWARFCN;
    @FXML
    private TextField inputStopWARFCN;
    @FXML
    private TextField inputStepWARFCN;
    @FXML
    private TextField inputScanTime;
    @FXML
    private TextField inputNewWARFCNValue;
    @FXML
    private Label labelScanStatus;
    @FXML
    private ProgressBar progressBar;
    @FXML
    protected Pane chartsContainer;
    @FXML
    private Label labelCurrentMark;

    // Charts
    private LineChart<Number, Number> warfcnVsRssiChart;
    private XYChart.Series<Number, Number> warfcnVsRssiSeries = new XYChart.Series<Number, Number>("WARFCN vs RSSI", FXCollections.observableArrayList());
    private NumberAxis xAxis;
    private NumberAxis yAxis;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int step = 10;

    public FrequencyScannerViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver)
    {
        super(devicesController, messageController, commandStatusReceiver);
        this.restartAxisRanges();
    }

    public void initialize()
    {
        warfcnVsRssiChart = this.setUpLineChart(warfcnVsRssiChart, warfcnVsRssiSeries, "WARFCN vs RSSI");
        PSMessageStorage.getInstance().addJSONMessageDelegate(KEY_FREQ_SCAN, frequencyScanManager);
    }

    private short validateChannel(TextField input)
    {
        boolean valid = true;
        short channel = INVALID_INPUT_SHORT;

        try
        {
            // If parsing fails, channel keeps the value -1 and is still passed to
            // validateBaseChannel below.
            channel = Short.parseShort(input.getText());
        }
        catch (NumberFormatException e)
        {
            valid = false;
        }
        // The result of validateBaseChannel alone decides validity, and the field's error style
        // follows it.
        valid = UUBaseStation.validateBaseChannel(channel);
        this.setTextFieldHasError(input, !valid);

        return valid ? channel : INVALID_INPUT_SHORT;
    }

    /**
     * Event to run frequency scan
     */
    public void btnScanPressed()
    {
        ViewUtils.updateProgressBar(progressBar, 0, 0);
        boolean valid = true;
        // Every field is validated before its result is combined with &&, so all bad fields get
        // their error style in one press, not just the first.
        short startWARFCN = validateChannel(inputStartWARFCN);
        valid = valid && (startWARFCN != INVALID_INPUT_SHORT);
        short stopWARFCN = validateChannel(inputStopWARFCN);
        valid = valid && (stopWARFCN != INVALID_INPUT_SHORT);
        Integer stepWARFCN = validateAndGetIntegerTextFieldMinMax(inputStepWARFCN, MIN_WARFCN_STEP, MAX_WARFCN_STEP);
        valid = valid && (stepWARFCN != null);
        Integer scanSeconds = validateAndGetIntegerTextFieldMinMax(inputScanTime, MIN_SCAN_TIME, MAX_SCAN_TIME);
        valid = valid && (scanSeconds != null);
        if (valid)
        {
            // Bounds are reset so samples from an earlier scan do not widen the new chart; the
            // step is kept to pad the x axis.
            this.restartAxisRanges();
            this.step = stepWARFCN;
            PSCommandFrequencyScan cmd = new PSCommandFrequencyScan(this, startWARFCN, stopWARFCN, stepWARFCN.shortValue(),
                    DEFAULT_TIME_WINDOW, (short)(scanSeconds * 1000 / DEFAULT_TIME_WINDOW));
            sendCommandAndUpdateStatusBar(cmd);
        }
    }

    public void btnStopPressed()
    {
        // Stops the scan by setting the run mode to STOP; on success, commandReceivedResponse also
        // copies the mode into devicesController.
        sendCommandAndUpdateStatusBar(new PSCommandRunMode(this, (byte) PSCommandWithOperations.PARAMETER_SET, PSCommandRunMode.RUN_MODE_STOP));
    }

    public void btnClearPressed()
    {
        frequencyScanManager.clear();
    }

    @FXML
    public void btnSetBaseFrequencyPressed()
    {
        // The channel is validated, and its field marked, before the confirmation dialog appears.
        short channel = validateChannel(inputNewWARFCNValue);
        boolean valid = channel != INVALID_INPUT_SHORT;
        if (valid)
        {
            // Confirm
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Set Base Channel");
            alert.setHeaderText("Setting the Base Channel will cause the Base Station to restart. All End"
                    + " Devices connected must also be restarted and set to the new channel.");
            alert.setContentText("Continue?");
            Optional<ButtonType> result = alert.showAndWait();
            // Only an explicit OK sends the command; cancelling or closing the dialog sends
            // nothing.
            if(result.isPresent() && result.get() == ButtonType.OK)
            {
                cleanInput(inputNewWARFCNValue);
                PSCommandSetBaseChannel cmd = new PSCommandSetBaseChannel(channel, this);
                sendCommandAndUpdateStatusBar(cmd);
            }
        }
    }

    @Override
    public void doReloadView()
    {
        Date lastDataDate = frequencyScanManager.getLastUpdate();
        if (lastDataDate != null)
        {
            // Has there been any updates since the last UI update
            boolean update = (lastUpdate == null) ? true : lastDataDate.compareTo(lastUpdate) > 0;
            if (update)
            {
                // The series is rebuilt from every sample, in the map's insertion order, each with
                // a hover node; the bounds are widened per sample and applied once after the loop.
                warfcnVsRssiSeries.getData().clear();
                LinkedHashMap<Short, FrequencyScanSample> samples = frequencyScanManager.getSamples();
                for(FrequencyScanSample sample : samples.values())
                {
                    XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(sample.getWarfcn(), sample.getRssiMax());
                    data.setNode(new HoveredThresholdNode(sample.getWarfcn(), sample.getRssiMax()));
                    warfcnVsRssiSeries.getData().add(data);
                    this.updateAxisRanges(sample.getWarfcn(), sample.getRssiMax());
                }
                this.setAxisRanges();
                // Update progress
                Integer expectedSamples = frequencyScanManager.getExpectedSamples();
                Integer receivedSamples = frequencyScanManager.getReceivedSamples();
                if (expectedSamples != null && receivedSamples != null)
                {
                    // Progress is received over expected samples, for example 300 of 600 gives
                    // half; the label changes only when the two are equal.
                    ViewUtils.updateProgressBar(progressBar, receivedSamples, expectedSamples);
                    if (receivedSamples.compareTo(expectedSamples) == 0)
                    {
                        this.setLabelText(labelScanStatus, "Finished Scanning");
                    }
                }
                // Update error if applicable
                String error = frequencyScanManager.getError();
                // The manager's error is shown on every redraw in which it is still set.
                if (error != null)
                {
                    this.displayErrorMessage("Error in scan", error);
                }
                lastUpdate = lastDataDate;
            }
        }
    }

    @Override
    public void commandReceivedResponse(PSCommand command)
    {
        if (command instanceof PSCommandFrequencyScan)
        {
            if (command.getResponse().isSuccess())
            {
                this.setStatusBarCommandSuccess(command);
                this.setLabelText(labelScanStatus, "Running Frequency Scan");
            }
            else
            {
                this.setLabelText(labelScanStatus, "Failed to run Frequency Scan");
            }
        }
        else if (command instanceof PSCommandRunMode)
        {
            if (command.getResponse().isSuccess())
            {
                PSCommandRunMode runModeCmd = (PSCommandRunMode)command;
                // Only a set request updates devicesController; a read of the run mode does not.
                if (runModeCmd.isSet())
                {// Set in devices controller
                    devicesController.setRunMode(runModeCmd.getMode());
                    this.setLabelText(labelScanStatus, "Stopped Frequency Scan");
                }
            }
        }
        // Every failed command, including a scan or a base channel change, ends up here and shows
        // an error and a failed status.
        if (!command.getResponse().isSuccess())
        {
            this.displayErrorMessage("Error", "Error reading command response");
            this.setStatusBarCommandFailed(command);
        }
    }

    /**
     * Create a line chart with WARFCN and RSSI axes.
     * @param series incoming data 
     * @return chart line chart component
     */
    protected LineChart<Number, Number> createChart(final XYChart.Series<Number, Number> series)
    {
        yAxis = new NumberAxis();
        // Auto ranging is off on both axes; setAxisRanges sets the bounds from the tracked min and
        // max values.
        yAxis.setAutoRanging(false);
        yAxis.setLabel("RSSI");
        xAxis = new NumberAxis();
        xAxis.setLabel("WARFCN");
        xAxis.setAutoRanging(false);

        final LineChart<Number, Number> lineChart = new LineChart<Number, Number>(xAxis, yAxis);
        lineChart.getData().add(series);

        return lineChart;
    }
 
    /**
     * Chart initialization
     * @param lineChart previous chart to remove from the container, may be null
     * @param series data shown in the chart
     * @param title chart title
     * @return lineChart
     */
    private LineChart<Number, Number> setUpLineChart(LineChart<Number, Number> lineChart, XYChart.Series<Number, Number> series, String title)
    {
        if (lineChart != null)
        {
            // The old chart is removed so the container holds only the new one.
            chartsContainer.getChildren().remove(lineChart);
        }
        lineChart = this.createChart(series);
        // With animation off, clearing and refilling the series on each reload is drawn at once.
        lineChart.setAnimated(false);
        chartsContainer.getChildren().add(lineChart);

        return lineChart;
    }
    
    private void setAxisRanges()
    {
        // The x axis is padded by one step on each side; with minX 100 and maxX 600 the tick unit
        // is 500 / 10 = 50.
        xAxis.setLowerBound(minX - this.step);
        xAxis.setUpperBound(maxX + this.step);
        xAxis.setTickUnit((maxX - minX) / X_AXIS_TOTAL_TICKS);
        // RSSI values are negative, so multiplying by 1.1 lowers the bound: -80 gives -88.
        yAxis.setLowerBound(minY * 1.1);
        int rMaxY = maxY + 10;
        // The upper bound is maxY plus 10, capped at 0: maxY -40 gives -30, and maxY -5 gives 0.
        rMaxY = (rMaxY > 0) ? 0 : rMaxY; 
        yAxis.setUpperBound(rMaxY);
    }

    private void updateAxisRanges(short warfcn, short rssi)
    {
        // After a reset, minX 50 is replaced by the first WARFCN, and maxX starts at 4000, so a
        // first sample of 3000 gives minX 3000 and keeps maxX 4000.
        minX = (minX == DEFAULT_MIN_X) ? warfcn : (warfcn < minX) ? warfcn : minX;
        maxX = (warfcn > maxX) ? warfcn : maxX;
        // minY starts at 0, so it only moves down once an RSSI below 0 arrives.
        minY = (rssi < minY) ? rssi : minY;
        maxY = (maxY == DEFAULT_MAX_Y) ? rssi : (rssi > maxY) ? rssi : maxY;
    }

    private void restartAxisRanges()
    {
        minX = DEFAULT_MIN_X;
        // The x axis reaches at least up to 4000 unless a sample goes beyond it.
        maxX = 4000;
        maxY = DEFAULT_MAX_Y;
        minY = 0;
    }

    /**
     * Class that handles interactions with the lines in the curves
     */
    class HoveredThresholdNode extends StackPane
    {
        /**
         * A 15-pixel marker for each data point: hovering shows the point's values in the label
         * and brings the marker to the front.
         */
        HoveredThresholdNode(final int warfcn, final int rssi)
        {
            setPrefSize(15, 15);
            setOnMouseEntered(new EventHandler<MouseEvent>()
            {
                public void handle(MouseEvent mouseEvent)
                {
                    setLabelText(labelCurrentMark, "WARFCN: " + warfcn + " RSSI:" + rssi);
                    setCursor(Cursor.HAND);
                    toFront();
                }
            });

            setOnMouseExited(new EventHandler<MouseEvent>()
            {
                public void handle(MouseEvent mouseEvent)
                {
                    // Leaving the marker clears the label and restores the crosshair cursor.
                    getChildren().clear();
                    setLabelText(labelCurrentMark, "");
                    setCursor(Cursor.CROSSHAIR);
                }
            });

            setOnMouseClicked(new EventHandler<MouseEvent>()
            {
                public void handle(MouseEvent mouseEvent)
                {
                    // Clicking copies the point's WARFCN into the new base channel field, ready
                    // for btnSetBaseFrequencyPressed.
                    inputNewWARFCNValue.setText(Integer.toString(warfcn));
                }
            });
        }
    }
 
}
