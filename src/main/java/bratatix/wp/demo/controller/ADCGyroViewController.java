/*
 * Turns uplinks into ADC and gyro samples and shows them per end device. Each sample adds one
 * time-stamped point to seven lists for its device: four ADC channels and three gyro axes. Four
 * line charts in a grid show the lists of the device chosen in the choice box, and a table holds
 * the newest sample of each device. processUplink stores the point, adds unseen devices to the
 * choice box through Platform.runLater and selects the first device automatically. Changing the
 * selection calls setCurrentEndDevice, which points the charts at that device's lists. initialize
 * needs the injected gridPane, choice box and table.
 */
package bratatix.wp.demo.controller;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;

import bratatix.utils.view.ColumnFormatter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.model.ADCGyroSample;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.view.DisplayConstants;

public class ADCGyroViewController extends UplinksDemoViewController {
	
	/**
	 * These names are the keys of each device's channel map and also the series names shown in the
	 * charts.
	 */
	private static final String NAME_ADC1 = "ADC1";
	private static final String NAME_ADC2 = "ADC2";
	private static final String NAME_ADC3 = "ADC3";
	private static final String NAME_ADC4 = "ADC4";
	private static final String NAME_GYRO_X = "X";
	private static final String NAME_GYRO_Y = "Y";
	private static final String NAME_GYRO_Z = "Z";
	
	private LineChart<Date, Number> adc1Chart;
	private LineChart<Date, Number> adc23Chart;
	private LineChart<Date, Number> adc4Chart;
	private LineChart<Date, Number> xyzChart;
	
	@FXML
	private GridPane gridPane;
	
    @FXML
    private ChoiceBox<String> choiceBoxEndDevices;
    
    private List<String> availableEds;
    private String currentEd;
    
    /**
     * Maps end device id to channel name to point list. Each device's lists are made once and
     * kept, so charts bound to them pick up points added later.
     */
    private Map<String, Map<String,  ObservableList<XYChart.Data<Date, Number>>>> dataForEd = new HashMap<>();
    
    @FXML
    protected TableView<ADCGyroSample> tableView;
    
    /**
     * Holds at most one row per end device, the newest sample, and is the table's item list.
     */
    private ObservableList<ADCGyroSample> latestSamples;

	public ADCGyroViewController(DevicesController devicesController, MessageController messageController) {
		super(devicesController, messageController);
		this.availableEds = new LinkedList<>();
		this.latestSamples = FXCollections.observableArrayList();
	}
	
	@Override
	public void initialize() {
		super.initialize(); // Do not remove.
		// The listener fires for user picks and for the automatic select queued by processUplink,
		// so both paths rebind the charts.
		this.choiceBoxEndDevices.valueProperty().addListener(new ChangeListener<String>() {
	        @Override public void changed(ObservableValue observable, String oldValue, String newValue) {
	            choiceboxEdChanged();
	        }
	    });
		// This must be set before setUpCharts, because setUpLineChart removes old charts from
		// chartsContainer.
		this.chartsContainer = this.gridPane;
		this.setUpCharts();
		this.setTitle("ADC and Gyro Demo");
		this.setUpSamplesTable();
	}

	private void setUpCharts() { 	
		// On the first call the chart fields are null, so nothing is removed. The charts start
		// empty and get data only in setCurrentEndDevice.
		this.adc1Chart = setUpLineChart(this.adc1Chart, FXCollections.observableArrayList(), "Water Sensor (ADC1)");
		this.adc23Chart = setUpLineChart(this.adc23Chart, FXCollections.observableArrayList(), "Tilt Meter (ADC2 / ADC3)");
		this.adc4Chart = setUpLineChart(this.adc4Chart,FXCollections.observableArrayList(),  "Crack Meter (ADC4)");
		this.xyzChart = setUpLineChart(this.xyzChart,FXCollections.observableArrayList(),  "Gyro (XYZ)");
		// GridPane.add takes column then row: ADC1 is top-left, ADC2/3 bottom-left, ADC4 top-right
		// and the gyro chart bottom-right.
		this.gridPane.add(this.adc1Chart, 0, 0);
		this.gridPane.add(this.adc23Chart, 0, 1);
		this.gridPane.add(this.adc4Chart, 1, 0);
		this.gridPane.add(this.xyzChart, 1, 1);
	}
	
	private void setUpSamplesTable() {
		this.tableView.getColumns().clear();
		
		TableColumn<ADCGyroSample, String> deviceCol = new TableColumn<ADCGyroSample, String>("End Device");
		TableColumn<ADCGyroSample, Double> adc1Col = createDoublePropertyCol("ADC1 (V)", "ADC1");
		TableColumn<ADCGyroSample, Double> adc2Col = createDoublePropertyCol("ADC2 (mV)", "ADC2");
		TableColumn<ADCGyroSample, Double> adc3Col = createDoublePropertyCol("ADC3 (mV)", "ADC3");
		TableColumn<ADCGyroSample, Double> adc4Col = createDoublePropertyCol("ADC4 (V)", "ADC4");
		TableColumn<ADCGyroSample, Double> gyroXCol = createDoublePropertyCol("Gyro x", "gyroX");
		TableColumn<ADCGyroSample, Double> gyroYCol = createDoublePropertyCol("Gyro y", "gyroY");
		TableColumn<ADCGyroSample, Double> gyroZCol = createDoublePropertyCol("Gyro z", "gyroZ");
		TableColumn<ADCGyroSample, Date> dateCol = new TableColumn<ADCGyroSample, Date>("Date");
      
      	// The widths add up to the whole table: 0.25 + 0.12 + 7 × 0.09 = 1.00.
      	deviceCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.25));
      	dateCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.12));

      	deviceCol.setSortable(true);
      	dateCol.setSortable(true);
      
      	// PropertyValueFactory finds the value by reflection through getUuid or uuidProperty on
      	// ADCGyroSample. The same applies to timestamp and to the column property names.
      	deviceCol.setCellValueFactory(new PropertyValueFactory<>("uuid"));
      	dateCol.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
      	dateCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));

      	this.tableView.getColumns().addAll(deviceCol, dateCol, adc1Col, adc2Col, adc3Col, adc4Col, gyroXCol, gyroYCol, gyroZCol);
      	this.tableView.setItems(this.latestSamples);
	}
	
	private TableColumn<ADCGyroSample, Double> createDoublePropertyCol(String title, String propertyName) {
		TableColumn<ADCGyroSample, Double> propertyCol = new TableColumn<ADCGyroSample, Double>(title);
	  
      	// Each of the seven numeric columns takes 9% of the table width.
      	propertyCol.prefWidthProperty().bind(this.tableView.widthProperty().multiply(0.09));
      	propertyCol.setSortable(true);	  
      	propertyCol.setCellValueFactory(new PropertyValueFactory<>(propertyName));
      	return (propertyCol);
	}
	
	@Override
	protected void processUplink(PSUplink uplink) {
		ADCGyroSample sample = ADCGyroSample.getSampleFromUplink(uplink);
		// Uplinks that give no sample are ignored.
		if (sample != null) {
			addSample(sample);
			// For the first sample, addSample has already queued the new device's choice-box
			// entry. runLater keeps order, so the entry exists before the queued select runs. The
			// select then fires the listener, which rebinds the charts to the same device again.
			if (this.currentEd == null) {
				setCurrentEndDevice(uplink.getTargetString());
				Platform.runLater(new Runnable() {
		            @Override
		            public void run() {
		            	ADCGyroViewController.this.choiceBoxEndDevices.getSelectionModel().select(uplink.getTargetString());
		            }
				});
			}
			updateLatestSamples(sample);
		}
	}
	
	/**
	 * This method takes no lock of its own, but both callers are synchronized. A null id is a
	 * valid HashMap key, so an empty selection gets its own empty lists.
	 */
	private Map<String,  ObservableList<XYChart.Data<Date, Number>>> getOrCreateListsForEd(String uueid) {
		Map<String,  ObservableList<XYChart.Data<Date, Number>>> listsForDevice = this.dataForEd.get(uueid);
		if (listsForDevice == null) {
			listsForDevice = new HashMap<>();
			listsForDevice.put(NAME_ADC1, FXCollections.observableArrayList());
			listsForDevice.put(NAME_ADC2, FXCollections.observableArrayList());
			listsForDevice.put(NAME_ADC3, FXCollections.observableArrayList());
			listsForDevice.put(NAME_ADC4, FXCollections.observableArrayList());
			listsForDevice.put(NAME_GYRO_X, FXCollections.observableArrayList());
			listsForDevice.put(NAME_GYRO_Y, FXCollections.observableArrayList());
			listsForDevice.put(NAME_GYRO_Z, FXCollections.observableArrayList());
			this.dataForEd.put(uueid, listsForDevice);
		}
		return listsForDevice;
	}
	
	private synchronized void addSample(ADCGyroSample sample) {
		Map<String,  ObservableList<XYChart.Data<Date, Number>>> listsForDevice = this.getOrCreateListsForEd(sample.getUuid());
		Date sampleTime = sample.getTimestamp();
		// All seven points share the sample's timestamp, so the series stay aligned on the time
		// axis.
		listsForDevice.get(NAME_ADC1).add(new XYChart.Data<>(sampleTime, sample.getADC1()));
		listsForDevice.get(NAME_ADC2).add(new XYChart.Data<>(sampleTime, sample.getADC2()));
		listsForDevice.get(NAME_ADC3).add(new XYChart.Data<>(sampleTime, sample.getADC3()));
		listsForDevice.get(NAME_ADC4).add(new XYChart.Data<>(sampleTime, sample.getADC4()));
		listsForDevice.get(NAME_GYRO_X).add(new XYChart.Data<>(sampleTime, sample.getGyroX()));
		listsForDevice.get(NAME_GYRO_Y).add(new XYChart.Data<>(sampleTime, sample.getGyroY()));
		listsForDevice.get(NAME_GYRO_Z).add(new XYChart.Data<>(sampleTime, sample.getGyroZ()));
		updateEndDevices(sample);
		System.out.print("Sample: " + sample.getUuid() + " ");
		System.out.print("ADC1: " + sample.getADC1() + " ");
		System.out.print("ADC2: " + sample.getADC2() + " ");
		System.out.print("ADC3: " + sample.getADC3() + " ");
		System.out.print("ADC4: " + sample.getADC4() + " ");
		System.out.print("X: " + sample.getGyroX() + " ");
		System.out.print("Y: " + sample.getGyroY() + " ");
		System.out.print("Z: " + sample.getGyroZ() + " ");
		System.out.println();
	}
	
	private synchronized void updateEndDevices(final ADCGyroSample sample) {
		// availableEds is checked on the caller's thread, so a device queued for the choice box is
		// not queued twice before the FX thread adds it.
		if (!this.availableEds.contains(sample.getUuid())) {
			this.availableEds.add(sample.getUuid());
			Platform.runLater(new Runnable() {
	            @Override
	            public void run() {
	            	ADCGyroViewController.this.choiceBoxEndDevices.getItems().add(sample.getUuid());
	            }
	        });
		}
	}
	
	public void choiceboxEdChanged() {
		setCurrentEndDevice(this.choiceBoxEndDevices.getSelectionModel().getSelectedItem());
	}
	
	/**
	 * New Series objects wrap the device's existing lists, not copies, so later addSample calls
	 * for this device show in the charts. currentEd is set last, after all four charts are
	 * rebound.
	 */
	private synchronized void setCurrentEndDevice(String endDevice) {
		Map<String,  ObservableList<XYChart.Data<Date, Number>>> listsForDevice = this.getOrCreateListsForEd(endDevice);
		ObservableList<XYChart.Series<Date, Number>> adc1Series = FXCollections.observableArrayList();
		adc1Series.add(new XYChart.Series<>(NAME_ADC1, listsForDevice.get(NAME_ADC1)));
		this.adc1Chart.setData(adc1Series);
		ObservableList<XYChart.Series<Date, Number>> adc23Series = FXCollections.observableArrayList();
		adc23Series.add(new XYChart.Series<>(NAME_ADC2, listsForDevice.get(NAME_ADC2)));
		adc23Series.add(new XYChart.Series<>(NAME_ADC3, listsForDevice.get(NAME_ADC3)));
		this.adc23Chart.setData(adc23Series);
		ObservableList<XYChart.Series<Date, Number>> adc4Series = FXCollections.observableArrayList();
		adc4Series.add(new XYChart.Series<>(NAME_ADC4, listsForDevice.get(NAME_ADC4)));
		this.adc4Chart.setData(adc4Series);
		ObservableList<XYChart.Series<Date, Number>> xyzSeries = FXCollections.observableArrayList();
		xyzSeries.add(new XYChart.Series<>(NAME_GYRO_X, listsForDevice.get(NAME_GYRO_X)));
		xyzSeries.add(new XYChart.Series<>(NAME_GYRO_Y, listsForDevice.get(NAME_GYRO_Y)));
		xyzSeries.add(new XYChart.Series<>(NAME_GYRO_Z, listsForDevice.get(NAME_GYRO_Z)));
		this.xyzChart.setData(xyzSeries);
		this.currentEd = endDevice;
	}

	@Override
	protected LineChart<Date, Number> setUpLineChart(LineChart<Date, Number> lineChart,
			ObservableList<XYChart.Series<Date, Number>> series, String title) {
		
		// The old chart is removed from the container, but the new one is not added. The caller
		// must store the result and add it, as setUpCharts does.
		if (lineChart != null)
			this.chartsContainer.getChildren().remove(lineChart);
		lineChart = createDateAxisChart(series);
		lineChart.setAnimated(true);
		lineChart.setTitle(title);
		return lineChart;
	}
	
	private void updateLatestSamples(ADCGyroSample sample) {
		ADCGyroSample oldSample;
		String sampleUuid = sample.getUuid();
		// This is a linear search by uuid. Because each add first removes the match, at most one
		// row exists per device. With rows A, B and a new sample for A, the list becomes B, A: the
		// updated row moves to the end.
		Optional<ADCGyroSample> matchingObjects = this.latestSamples.stream().filter(p -> p.getUuid().equals(sampleUuid)).findAny();
		oldSample = matchingObjects.orElse(null);
		if (oldSample != null)
			this.latestSamples.remove(oldSample);
		this.latestSamples.add(sample);
	}

	@Override
	public boolean getBSInfo() {
		return (false);
	}

}
