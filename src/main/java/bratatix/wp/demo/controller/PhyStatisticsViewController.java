/*
 * Shows phy statistics per device in a table, with RSSI line charts and a CSV log. Each decoded
 * uplink is written to CSV on the calling thread. On the JavaFX thread it is then appended to
 * point lists keyed "U-"+uuid and "D-"+uuid in rssiSeriesDataMap and merged into the device's
 * table row. When a new key appears, the chart series are rebuilt from the rows that pass the
 * table filter. The CSV file is opened when authentication succeeds and closed on failed
 * authentication or on disconnect. useOneChartForAllSeries chooses one combined chart or separate
 * uplink and downlink charts.
 */
package bratatix.wp.demo.controller;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.controlsfx.control.table.TableFilter;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.demo.model.PhySample;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.app.core.UUApplicationConstants;

public class PhyStatisticsViewController extends UplinksDemoViewController{

    private ObservableList<PhySample> latestPhySamples = FXCollections.observableArrayList();
    /**
     * Maps "U-"+uuid and "D-"+uuid to lists of chart points. updateSeries wraps these same list
     * objects in new XYChart.Series, so points keep accumulating across rebuilds. Entries are
     * never removed here.
     */
    private LinkedHashMap<String, ObservableList<XYChart.Data<Date, Number>>> rssiSeriesDataMap = new LinkedHashMap<>();
    /**
     * rssiSeries feeds the combined chart, and the two lists below feed the separate charts;
     * updateSeries puts the same Series objects into rssiSeries and into one of the directional
     * lists.
     */
    private ObservableList<XYChart.Series<Date, Number>> rssiSeries = FXCollections.observableArrayList();
    private ObservableList<XYChart.Series<Date, Number>> uplinkRssiSeries = FXCollections.observableArrayList();
    private ObservableList<XYChart.Series<Date, Number>> downlinkRssiSeries = FXCollections.observableArrayList();
    /**
     * After setUseOneChartForAllSeries, only the chart or charts of the current mode are non-null.
     */
    private LineChart<Date, Number> rssiChart ;
    private LineChart<Date, Number> uplinkRssiChart ;
    private LineChart<Date, Number> downlinkRssiChart ;


    @FXML protected TableView<PhySample> tableView;
    
    private TableFilter<PhySample> filter;
    
    /**
     * Null when no file is open, and writeSampleToCsv then does nothing.
     */
    private CSVWriter csvWriter = null;
    
    /**
     * Starts as true, so initialize builds the single combined chart.
     */
    private boolean useOneChartForAllSeries = true;

    
    public PhyStatisticsViewController(DevicesController devicesController, MessageController messageController) {
        super(devicesController, messageController);
    }
    
    /**
     * Names the file from the current local time in the pattern yyyyMMdd_HHmmss plus ".csv", in
     * the process working directory. FileWriter without append truncates an existing file of that
     * name.
     */
    private boolean setUpCsvFile(){
        Date startTime = Calendar.getInstance().getTime();
        boolean success = true;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = dateFormat.format(startTime) + ".csv";
            File file = new File(fileName);
            FileWriter fWriter = new FileWriter(file);
              // create CSVWriter with default separator ','
            csvWriter = new CSVWriter(fWriter);
              // add header to csv
            String[] header = {"UUEID", "Uplink RSSI", "Downlink RSSI", "Received Time", "Sample time", "Battery Voltage", "Temperature", "# Packets"};
            // Column order must match the array in writeSampleToCsv.
            csvWriter.writeNext(header);
        }catch (IOException e) {
            success = false;
            // Keeps csvWriter null so that later writes are skipped instead of failing.
            csvWriter = null;
            e.printStackTrace();
        }
        return success;
    }
    
    @Override
    public void authenticationFinished(boolean authenticated) {
    	super.authenticationFinished(authenticated);

    	if (authenticated){
    		// Opens a new file on every successful authentication.
    		setUpCsvFile();
    	}else{
    		if (csvWriter != null) try { csvWriter.close(); } catch (IOException e) { e.printStackTrace(); }
    		csvWriter = null;
    	}
    }
    
    @Override
    public void disconnect() {
    	super.disconnect();
    	//Close CSV file if open
    	if (csvWriter != null){
    		try {
    			// Flushes rows still buffered in the writer before the file is closed.
    			csvWriter.flush();
    			csvWriter.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private void writeSampleToCsv(PhySample sample){
    	if (csvWriter != null){
    		 // Same order as the header. Uplink RSSI goes through its string getter because it may
    		 // be null (see addUplinkRssiSample), while the payload fields are plain ints.
    		 String[] stringList= {sample.getUuid(), sample.getUplinkRssiStr(), Integer.toString(sample.getRssi()), sample.getUplinkTimeStr(), sample.getSampleTimeStr(), Integer.toString(sample.getBatteryVoltage()), Integer.toString(sample.getTemperature()), Integer.toString(sample.getPackets())};
    		 csvWriter.writeNext(stringList);
    	}
    }
        
    @Override
    public void initialize() {
        super.initialize();
        
        // The chart is built before the table and filter; updateSeries later fills the lists that
        // the chart was given.
        setUpRssiChart();
        setUpSamplesTable();
        setTitle("Phy Statistics");

        filter = TableFilter.forTableView(tableView).apply();
        
        // Rebuilds the series whenever the filtered rows change, so the charts only show devices
        // visible in the table.
        filter.getFilteredList().addListener(new ListChangeListener<PhySample>() {
        	@Override 
        	public void onChanged(Change<? extends PhySample> c) {
        		updateSeries();
        	}
        });
        
    }
    
    /**
     * Starts from empty lists, then for each filtered row adds its uplink series, if one exists,
     * before its downlink series. Chart order follows the filtered row order. Each Series is new
     * but wraps the existing point list, so no history is lost.
     */
    private void updateSeries(){
        //Clear current series
    	rssiSeries.clear();
    	uplinkRssiSeries.clear();
    	downlinkRssiSeries.clear();
    	
    	//Read filtered list
    	for (PhySample sample : filter.getFilteredList()) {
    		String uuid = sample.getUuid();
            final ObservableList<XYChart.Data<Date, Number>> downlinksSeries = rssiSeriesDataMap.get("D-" + uuid);
            final ObservableList<XYChart.Data<Date, Number>> uplinksSeries = rssiSeriesDataMap.get("U-" + uuid);
            
            if (uplinksSeries != null){
                XYChart.Series<Date, Number> ulS = new XYChart.Series<>("U-" + uuid, uplinksSeries);
                rssiSeries.add(ulS);
                uplinkRssiSeries.add(ulS);
            }
            if (downlinksSeries != null){
                XYChart.Series<Date, Number> dlS = new XYChart.Series<>("D-" + uuid, downlinksSeries);
                rssiSeries.add(dlS);
                downlinkRssiSeries.add(dlS);
            }   
        }
    }
    
    private void setUpRssiChart() {
    	// Only the chart or charts for the current mode are created; setUpLineChart gets the
    	// current reference and the returned chart is stored back.
    	if (useOneChartForAllSeries){
    		rssiChart = setUpLineChart(rssiChart, rssiSeries, "Uplink/Downlink RSSI");
        }else{
        	uplinkRssiChart = setUpLineChart(uplinkRssiChart, uplinkRssiSeries, "Uplink RSSI");
        	downlinkRssiChart = setUpLineChart(downlinkRssiChart, downlinkRssiSeries, "Downlink RSSI");    		
        }
    }
    
    private void setUpSamplesTable() {
        tableView.getColumns().clear();

        final TableColumn<PhySample,String> deviceCol = new TableColumn<>("End Device");
        final TableColumn<PhySample,Integer> appRssiCol = new TableColumn<>("Downlink RSSI");
        final TableColumn<PhySample,Integer> uplinkRssiCol = new TableColumn<>("Uplink RSSI");
        final TableColumn<PhySample,String> dateCol = new TableColumn<>("Date");

        deviceCol.prefWidthProperty().set(350);
        appRssiCol.prefWidthProperty().set(200);
        uplinkRssiCol.prefWidthProperty().set(200);
        dateCol.prefWidthProperty().set(250);
        
        deviceCol.setSortable(true);
        appRssiCol.setSortable(false);
        uplinkRssiCol.setSortable(false);
        dateCol.setSortable(false);

        deviceCol.setCellValueFactory(new PropertyValueFactory<>("uuid"));
        appRssiCol.setCellValueFactory(new PropertyValueFactory<>("rssi"));
        uplinkRssiCol.setCellValueFactory(new PropertyValueFactory<>("uplinkRssi"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("uplinkTimeStr"));

        tableView.getColumns().addAll(deviceCol, appRssiCol, uplinkRssiCol, dateCol);
        tableView.setItems(latestPhySamples);
    }
    
    /**
     * Needs exactly RSSI_SAMPLE_LENGTH bytes in little-endian order: a type byte, an unsigned
     * 16-bit packet count, signed 16-bit rssi, battery voltage and temperature, and a 32-bit time
     * in seconds. It returns null for a wrong length, another type, or any exception, including a
     * null payload.
     */
    private PhySample getPhyReadingFromUplink(PSUplink uplink){
        PhySample phySample = null;
        byte[] data = uplink.getApplicationData();
        try{
        	if (data.length == PhySample.RSSI_SAMPLE_LENGTH) {
        		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        		byte appType = buffer.get();
        		if (appType == UUApplicationConstants.APP_MESSAGE_TYPE_PHY_STATISTICS){
        			//only phy statistics, otherwise there is not recognized message type
        			int npkt = 0xFFFF & buffer.getShort();
        			int rssi = buffer.getShort();
        			int batteryVoltage = buffer.getShort();
        			int temperature = buffer.getShort();
        			long intSampleTime = buffer.getInt();
            
        			// Seconds times 1000L in long arithmetic gives milliseconds, e.g. 60 becomes
        			// 60000.
        			final Date sampleTime = new Date(intSampleTime * 1000L);
            	
        			ApplicationLogger.debug("Sample time: " + intSampleTime + " " + sampleTime.toString());
        			// uplinkRssi comes from the uplink wrapper and rssi from the payload; the
        			// creation date becomes uplinkTime, which is the x value plotted on the
        			// charts.
        			phySample = new PhySample(uplink.getTargetString(), uplink.getTimestamp(), 
        					uplink.getRssi(), npkt, rssi, batteryVoltage, temperature, uplink.getCreationDate(), sampleTime);
        			ApplicationLogger.debug("New sample: " +  phySample.toString());
        		}
        	}
        }catch (Exception e){
            e.printStackTrace();
        }
        return phySample;
    }
    
    @Override
    protected void processUplink(PSUplink uplink){
        PhySample sample = getPhyReadingFromUplink(uplink);
        if (sample != null){
            
            // Read here so the runLater task uses the same target that the sample's uuid came
            // from.
            String target = uplink.getTargetString();

            Platform.runLater(new Runnable() {
                @Override public void run() {
                	// The map keys must exist before updateSeries runs, and the row must be
                	// present after updateLatestSamples, so the rebuild finds both for a new
                	// device.
                	boolean newSeries = addUplinkRssiSample(sample, target);
                	
                    updateLatestSamples(sample);

                    if (newSeries){
                    	updateSeries();
                    }
                }
            });
            // Runs on the calling thread, so a row can reach the CSV before the UI task above has
            // run.
            writeSampleToCsv(sample);
        }
    }

    /**
     * The "D-" key is always created, but the "U-" key only when uplink RSSI is non-null. E.g. a
     * first sample for device A with no uplink RSSI creates only "D-A"; a later sample with one
     * creates "U-A" and returns true again. Points are plotted at uplinkTime, and the chart is
     * rebuilt only when a key was added.
     */
    private boolean addUplinkRssiSample(PhySample sample, String uuid) {
    	boolean newSeries = false;
        if (sample.getUplinkRssi() != null && rssiSeriesDataMap.get("U-" + uuid) == null) {
            final ObservableList<XYChart.Data<Date, Number>> seriesDataU = FXCollections.observableArrayList();
            rssiSeriesDataMap.put("U-" + uuid, seriesDataU);
            newSeries = true;
        }
        if (rssiSeriesDataMap.get("D-" + uuid) == null) {
            final ObservableList<XYChart.Data<Date, Number>> seriesDataD = FXCollections.observableArrayList();
            rssiSeriesDataMap.put("D-" + uuid, seriesDataD);
            newSeries = true;
        }
        if (sample.getUplinkRssi() != null){
            addSample(sample.getUplinkTime(), sample.getUplinkRssi(), "U-" + uuid, rssiSeriesDataMap, rssiSeries);
            
        }
        addSample(sample.getUplinkTime(), sample.getRssi(), "D-" + uuid, rssiSeriesDataMap, rssiSeries);
        
        if (newSeries){
        	setUpRssiChart();
        }
        
        return newSeries;
    }
    
    /**
     * Finds the row by uuid. A new device gets a copy of the sample; otherwise every field but
     * uuid is copied into the existing row, and refresh() redraws it.
     */
    private void updateLatestSamples(PhySample sample){
        String sampleUuid = sample.getUuid();
        final Optional<PhySample> matchingObjects = latestPhySamples.stream().
                filter(p -> p.getUuid().equals(sampleUuid)).
                findAny();

        PhySample sampleInTable = matchingObjects.orElse(null);
        if (sampleInTable == null){
            sampleInTable = new PhySample(sample.getUuid(), sample.getTimestamp(), sample.getUplinkRssi(), sample.getPackets(), sample.getRssi(), sample.getBatteryVoltage(), sample.getTemperature(), sample.getUplinkTime(), sample.getSampleTime());
            latestPhySamples.add(sampleInTable);
        }else {
            sampleInTable.setTimestamp(sample.getTimestamp());
            sampleInTable.setUplinkRssi(sample.getUplinkRssi());
            sampleInTable.setPackets(sample.getPackets());
            sampleInTable.setRssi(sample.getRssi());
            sampleInTable.setBatteryVoltage(sample.getBatteryVoltage());
            sampleInTable.setTemperature(sample.getTemperature());
            sampleInTable.setUplinkTime(sample.getUplinkTime());
            sampleInTable.setSampleTime(sample.getSampleTime());
        }
        tableView.refresh();
    }
    
    /**
     * Reads the inherited cbUseOneChart checkbox.
     */
    public void cbUseOneChartChanged() {
		setUseOneChartForAllSeries(cbUseOneChart.isSelected());
	}
    
    public void setUseOneChartForAllSeries(boolean useOne){
    	// Does nothing when the mode is unchanged. Otherwise it clears the container and drops the
    	// charts of the mode being left, so setUpRssiChart builds new ones; the series lists keep
    	// their contents.
    	if (useOne != useOneChartForAllSeries){
    		useOneChartForAllSeries = useOne;
    		chartsContainer.getChildren().clear();
    		if (useOneChartForAllSeries){
    			uplinkRssiChart = null;
    			downlinkRssiChart = null;
        		
            }else{
            	rssiChart = null;
            }
    		setUpRssiChart();
    	}
    }

    @Override
    public boolean getBSInfo() {
        return false;
    }

}
