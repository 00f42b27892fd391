/*
 * Decodes temperature and humidity uplinks into one table row per device and two time charts.
 * processUplink decodes the payload on the calling thread. On the JavaFX thread it then appends a
 * point to the device's temperature and humidity lists, keyed by the uplink's target string, and
 * replaces the device's table row. A chart is built again when addSample reports a new series. The
 * one-chart checkbox is hidden, and its handler only rebuilds both charts.
 */
package bratatix.wp.demo.controller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.model.TemperatureHumiditySample;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.app.core.UUApplicationConstants;

public class TemperatureViewController extends UplinksDemoViewController {

    private ObservableList<TemperatureHumiditySample> latestTempHumSamples = FXCollections.observableArrayList();
    
    /**
     * The two maps are kept apart, so each device gets one series in each chart; their keys are
     * target strings without a prefix.
     */
    private LinkedHashMap<String, ObservableList<XYChart.Data<Date, Number>>> temperatureSeriesDataMap = new LinkedHashMap<>();
    private LinkedHashMap<String, ObservableList<XYChart.Data<Date, Number>>> humiditySeriesMap = new LinkedHashMap<>();

    private ObservableList<XYChart.Series<Date, Number>> temperatureSeries = FXCollections.observableArrayList();
    private ObservableList<XYChart.Series<Date, Number>> humiditySeries = FXCollections.observableArrayList();
    private LineChart<Date, Number> temperatureChart ;
    private LineChart<Date, Number> humidityChart ;

    @FXML protected TableView<TemperatureHumiditySample> tableView;
    
    public TemperatureViewController(DevicesController devicesController, MessageController messageController) {
        super(devicesController, messageController);
    }

    @Override
    public void initialize() {
        super.initialize();
        
        setUpTemperatureChart();
        setUpHumidityChart();
        setUpSamplesTable();
        setTitle("Temperature Demo");

        // Hidden because this view always shows two separate charts.
        cbUseOneChart.setVisible(false);

    }

    private void setUpTemperatureChart() {
        temperatureChart = setUpLineChart(temperatureChart, temperatureSeries, "Temperature (\u00baC)");
    }

    private void setUpHumidityChart() {
        humidityChart = setUpLineChart(humidityChart, humiditySeries, "Humidity (%)");
    }
    
    private void setUpSamplesTable() {
        tableView.getColumns().clear();

        final TableColumn<TemperatureHumiditySample,String> deviceCol = new TableColumn<>("End Device");
        final TableColumn<TemperatureHumiditySample,Float> temperatureCol = new TableColumn<>("Temperature (\u00baC)");
        final TableColumn<TemperatureHumiditySample,Integer> humidityCol = new TableColumn<>("Humidity");
        final TableColumn<TemperatureHumiditySample,Timestamp> dateCol = new TableColumn<>("Date");

        // Widths are bound to 35, 20, 20 and 25 percent of the table width and follow resizing; an
        // 800-pixel table gives 280, 160, 160 and 200.
        deviceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.35));
        temperatureCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
        humidityCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
        dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.25));

        deviceCol.setSortable(true);
        temperatureCol.setSortable(false);
        humidityCol.setSortable(false);
        dateCol.setSortable(true);

        deviceCol.setCellValueFactory(new PropertyValueFactory<>("uuid"));
        temperatureCol.setCellValueFactory(new PropertyValueFactory<>("temperature"));
        humidityCol.setCellValueFactory(new PropertyValueFactory<>("humidity"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("timestamp"));

        tableView.getColumns().addAll(deviceCol, temperatureCol, humidityCol, dateCol);
        tableView.setItems(latestTempHumSamples);
    }
    
    /**
     * Reads a type byte, a signed little-endian 16-bit temperature in hundredths of a degree and a
     * signed byte for humidity, e.g. bytes 2A 09 give 2346 and so 23.46. There is no length check:
     * a payload that is too short throws, the exception is caught and the method returns null, and
     * any extra bytes are ignored.
     */
    private TemperatureHumiditySample getSampleFromUplink(PSUplink uplink){
        TemperatureHumiditySample temperatureHumiditySample = null;
        byte[] data = uplink.getApplicationData();
        try{
        	ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        	if(buffer.get()==UUApplicationConstants.APP_MESSAGE_TYPE_TEMP_HUM_SAMPLE) {
        		//only add sample if the first byte is the temperature sample type
        		int temperature = buffer.getShort();
        		// buffer.get() sign-extends, so byte values from 0x80 upward give negative
        		// humidity.
        		int humidity = buffer.get();

        		temperatureHumiditySample = new TemperatureHumiditySample(uplink.getTargetString(), uplink.getTimestamp(),
        				temperature/100f, humidity);
        		ApplicationLogger.debug("New sample: " +  temperatureHumiditySample.toString());
        	}  
        } catch (Exception e){
            // malformed uplinks are ignored
        }
        return temperatureHumiditySample;
    }
    
    @Override
    protected void processUplink(PSUplink uplink){
        TemperatureHumiditySample sample = getSampleFromUplink(uplink);
        if (sample != null){
             // Chart points and the table row are changed on the JavaFX thread; temperature is
             // added first, then humidity, then the row.
             Platform.runLater(new Runnable() {
                 @Override public void run() {
                	 addTemperatureSample(sample, uplink.getTargetString());
                	 addHumiditySample(sample, uplink.getTargetString());
                	 updateLatestSamples(sample);
                 }
             });
        }
    }
    
    private void addTemperatureSample(TemperatureHumiditySample sample, String uuid){
    	// A true result is taken as a new series for this device, which makes the chart be set up
    	// again.
    	boolean newSeries = addSample(sample.getTimestamp(), sample.getTemperature(), uuid, temperatureSeriesDataMap, temperatureSeries);

        if (newSeries){
        	setUpTemperatureChart();
        }
    }
    
    private void addHumiditySample(TemperatureHumiditySample sample, String uuid){
    	boolean newSeries = addSample(sample.getTimestamp(), sample.getHumidity(), uuid, humiditySeriesMap, humiditySeries);

        if (newSeries){
        	setUpHumidityChart();
        }
    }
    
    /**
     * Removes the device's old row and appends the new sample object, so the updated device moves
     * to the end of the list. The list change itself redraws the table.
     */
    private void updateLatestSamples(TemperatureHumiditySample sample){
        String sampleUuid = sample.getUuid();
        final Optional<TemperatureHumiditySample> matchingObjects = latestTempHumSamples.stream().
                filter(p -> p.getUuid().equals(sampleUuid)).
                findAny();

        TemperatureHumiditySample oldSample = matchingObjects.orElse(null);
        if (oldSample != null){
        	latestTempHumSamples.remove(oldSample);
        }
        latestTempHumSamples.add(sample);
    }
    
    /**
     * Rebuilds both charts no matter what the checkbox shows.
     */
    public void cbUseOneChartChanged() {
    	setUpTemperatureChart();
    	setUpHumidityChart();
    }
    
    @Override
    public boolean getBSInfo() {
        return false;
    }

}
