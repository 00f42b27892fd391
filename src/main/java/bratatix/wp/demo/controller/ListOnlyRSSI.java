/*
 * Turns uplinks that carry phy statistics into a table with one row per end device, without any
 * charts. processUplink decodes the application payload on the calling thread. It then posts
 * updateLatestSamples through Platform.runLater, so the list behind the table is only changed on
 * the JavaFX thread. A device's row is found by its uuid string and overwritten field by field on
 * each new sample. initialize builds the columns and binds the list before it installs the
 * TableFilter.
 */
package bratatix.wp.demo.controller;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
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

/*****
 *          Class to process phy uplinks.
 *
 */

public class ListOnlyRSSI extends UplinksDemoViewController{

    /**
     * Holds one entry per device uuid and is the item list of tableView; it is only modified
     * inside updateLatestSamples, which runs from a runLater task.
     */
    private ObservableList<PhySample> latestPhySamples = FXCollections.observableArrayList();

    @FXML protected TableView<PhySample> tableView;
    
    /**
     * Created in initialize only after setUpSamplesTable has set the columns and items, so the
     * filter is built over the final table.
     */
    private TableFilter<PhySample> filter;

    
    public ListOnlyRSSI(DevicesController devicesController, MessageController messageController) {
        super(devicesController, messageController);
    }
    
    @Override
    public void authenticationFinished(boolean authenticated) {
    	super.authenticationFinished(authenticated);

    }
        
    @Override
    public void initialize() {
        super.initialize();

        // Must run before TableFilter.forTableView below, which reads the table's columns and
        // items.
        setUpSamplesTable();
        setTitle("Phy Statistics");

        filter = TableFilter.forTableView(tableView).apply();
        
    }
   
    private void setUpSamplesTable() {
        // Removes whatever columns the table already has, so these four are the only ones.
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

        // PropertyValueFactory finds each value by reflection on PhySample, so "uuid" reads
        // getUuid() or uuidProperty(); renaming that accessor leaves the column blank without any
        // error.
        deviceCol.setCellValueFactory(new PropertyValueFactory<>("uuid"));
        // The "Downlink RSSI" column shows the rssi decoded from the payload, while "Uplink RSSI"
        // shows the RSSI that the uplink message itself reports.
        appRssiCol.setCellValueFactory(new PropertyValueFactory<>("rssi"));
        uplinkRssiCol.setCellValueFactory(new PropertyValueFactory<>("uplinkRssi"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("uplinkTimeStr"));

        tableView.getColumns().addAll(deviceCol, appRssiCol, uplinkRssiCol, dateCol);
        // Rows added to this list appear without further wiring; updateLatestSamples calls
        // refresh() so that edits made in place are redrawn.
        tableView.setItems(latestPhySamples);
    }
    
    /**
     * Needs a payload of exactly RSSI_SAMPLE_LENGTH bytes in little-endian order: a type byte,
     * then 16-bit packet count, rssi, battery voltage and temperature, then a 32-bit sample time
     * in seconds, 13 bytes read in all. It returns null for a wrong length, another type byte, or
     * any exception.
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
        			// Unlike npkt, which is masked with 0xFFFF so that bytes FF FF give 65535,
        			// these shorts are sign-extended, so FF FF gives -1 and a negative RSSI keeps
        			// its sign.
        			int rssi = buffer.getShort();
        			int batteryVoltage = buffer.getShort();
        			int temperature = buffer.getShort();
        			long intSampleTime = buffer.getInt();
            
        			// The seconds are multiplied by 1000L in long arithmetic to give the
        			// milliseconds Date needs, e.g. 60 becomes 60000 ms after the epoch.
        			final Date sampleTime = new Date(intSampleTime * 1000L);
            	
        			ApplicationLogger.debug("Sample time: " + intSampleTime + " " + sampleTime.toString());
        			// The uplink's own timestamp, RSSI and creation date come from the message
        			// wrapper, not the payload; the creation date becomes the sample's uplinkTime.
        			phySample = new PhySample(uplink.getTargetString(), uplink.getTimestamp(), 
        					uplink.getRssi(), npkt, rssi, batteryVoltage, temperature, uplink.getCreationDate(), sampleTime);
        			ApplicationLogger.debug("New sample: " +  phySample.toString());
        		}
        	}
        }catch (Exception e){
            // A null payload also ends here, since data.length throws; the method then returns
            // null.
            e.printStackTrace();
        }
        return phySample;
    }
    
    @Override
    protected void processUplink(PSUplink uplink){
        PhySample sample = getPhyReadingFromUplink(uplink);
        // A null sample means the uplink was not a phy-statistics payload, and it is dropped.
        if (sample != null){
            
            Platform.runLater(new Runnable() {
                @Override public void run() {
                    updateLatestSamples(sample);
                }
            });


        }
    }
    
    /**
     * Scans the rows linearly for the same uuid. For a new device it adds a copy of the sample;
     * otherwise it copies every field except uuid into the existing row, which keeps that row in
     * place in the table.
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
        // Needed because setters on an existing row do not add to or remove from the list.
        tableView.refresh();
    }
    
    @Override
    public boolean getBSInfo() {
        return false;
    }

}
