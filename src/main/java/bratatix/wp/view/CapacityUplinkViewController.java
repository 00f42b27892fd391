/*
 * Collects received uplinks into a live table and measures throughput and packet error rate over
 * them. refreshData pulls new uplinks from the shared message storage, resuming after the last one
 * it saw, and hands each to processUplink. processUplink records a sample only while processing is
 * switched on, then recomputes both statistics over every sample held. The toggle button flips
 * that switch, the clear button empties the samples and statistics, and refreshStatsLabels pushes
 * the current numbers into the two labels. processUplink and the clear handler both synchronize on
 * the controller, so a clear never interleaves with a sample being added.
 */
package bratatix.wp.view;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import bratatix.utils.view.ColumnFormatter;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.capacity.UplinkCapacitySample;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.devices.UUEndDevice;

public class CapacityUplinkViewController extends BaseViewController {
	/**
	 * Marks the newest storage uplink already handed to processUplink; refreshData resumes just
	 * after it, whether or not that uplink became a sample.
	 */
	protected PSUplink lastUplinkProcessed;
	@FXML
	TableView<UplinkCapacitySample> tableView;
	@FXML
    private Button btnToggleProcessing;
	@FXML
    private Label labelAvgDataRate;
	@FXML
    private Label labelPER;
	/**
	 * Backing list of the table and also the full window that both statistics are computed over.
	 */
	private ObservableList<UplinkCapacitySample> samples;
	/**
	 * Starts false, so nothing is sampled until the toggle button has been pressed once.
	 */
	private AtomicBoolean processing = new AtomicBoolean(false);
	
	/**
	 * Null means no value yet, which refreshStatsLabels shows as a dash.
	 */
	private Double packetErrorRate;
	/**
	 * Stays null until at least two samples exist, since a rate needs a time span.
	 */
	private Double avgDataRate;
    
    public CapacityUplinkViewController(Stage mainStage, DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
        super(devicesController, messageController, commandStatusReceiver);
        samples = FXCollections.observableArrayList();
    }

    /**
     * Called once the FXML fields are injected; builds the columns in code and binds each
     * preferred width to a fraction of the table width, so the columns resize with the table.
     */
    public void initialize() {
        TableColumn<UplinkCapacitySample, Integer> sequenceCol = new TableColumn<>("#");
        TableColumn<UplinkCapacitySample, String> deviceCol = new TableColumn<>("Device");
        TableColumn<UplinkCapacitySample, Boolean> statusCol = createStatusCol(tableView, 0.10);
        TableColumn<UplinkCapacitySample, String> dataCol = new TableColumn<>("Data");
        TableColumn<UplinkCapacitySample, Integer> dataSizeCol = new TableColumn<>("Bytes");
        TableColumn<UplinkCapacitySample, Integer> rssiCol = new TableColumn<>("RSSI");
        TableColumn<UplinkCapacitySample, String> modeCol = new TableColumn<>("Mode");
        TableColumn<UplinkCapacitySample, Date> dateCol = new TableColumn<>("Date");

        sequenceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.07));
        deviceCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.29));
        dataCol.prefWidthProperty().bind(tableView.widthProperty().multiply(.29));
        dataSizeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(.05));
        rssiCol.prefWidthProperty().bind(tableView.widthProperty().multiply(.05));
        modeCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
        dateCol.prefWidthProperty().bind(tableView.widthProperty().multiply(0.15));

        
        sequenceCol.setSortable(true);
        deviceCol.setSortable(true);
        dataCol.setSortable(false);
        dataSizeCol.setSortable(false);
        rssiCol.setSortable(true);
        modeCol.setSortable(true);
        dateCol.setSortable(true);


        // PropertyValueFactory resolves each name to the matching getter or property method on the
        // sample, so a renamed method leaves its column empty instead of failing.
        sequenceCol.setCellValueFactory(new PropertyValueFactory<>("seqNumber"));
        deviceCol.setCellValueFactory(new PropertyValueFactory<>("deviceName"));
        dataCol.setCellValueFactory(new PropertyValueFactory<>("applicationDataString"));
        dataSizeCol.setCellValueFactory(new PropertyValueFactory<>("applicationDataSize"));
        rssiCol.setCellValueFactory(new PropertyValueFactory<>("rssi"));
        modeCol.setCellValueFactory(new PropertyValueFactory<>("endpointStr"));
        dateCol.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
        // Renders timestamps with the shared time-date format instead of the default Date string.
        dateCol.setCellFactory(new ColumnFormatter<>(DisplayConstants.SIMPLE_DATE_FORMAT_TIME_DATE));

        tableView.getColumns().addAll(sequenceCol, deviceCol, statusCol, dataCol, dataSizeCol, rssiCol, modeCol, dateCol);
        tableView.setItems(samples);
    }
    
    public void update() {
    	refreshData();
    }
    
    @Override
	public void doReloadView() {
		update();
	}
    
    protected synchronized void processUplink(PSUplink uplink) {
    	// While processing is off the uplink is ignored, and a null from the factory is dropped
    	// without touching the statistics.
    	if (processing.get()) {
	    	UplinkCapacitySample ulSample = UplinkCapacitySample.createUplinkCapacitySampleFromUplink(uplink);
	    	if (ulSample != null) {
	    		samples.add(ulSample);
	
	    		if (samples.size() > 1) {
	    			if (avgDataRate == null) {
	    				avgDataRate = 0d;
	    			}
	    			
	    			// Sums bytes over every held sample, including the first one, whose timestamp
	    			// starts the span.
	    			long totalData = 0;
	    			Date firstDate = samples.get(0).getTimestamp();
	    			for (UplinkCapacitySample ucs : samples) {
	    				totalData += ucs.getUplink().getApplicationDataSize();
	    			}
	    			
	    			// Bits over elapsed milliseconds give kilobits per second, and the extra
	    			// division by 1000 gives megabits per second, if sizes are bytes. The span
	    			// ends at the new sample's timestamp. Example: two samples of 100 bytes taken
	    			// 1000 ms apart give 8*200/1000/1000 = 0.0016.
	    			avgDataRate = ((8.0 * totalData) / (ulSample.getTimestamp().getTime() - firstDate.getTime()) / 1000.0);
	    		}
	    		
	    		// Always true right after the add, so a packet error rate exists from the first
	    		// sample.
	    		if (samples.size() > 0) {
	    			// Share of samples that are not valid; for example 3 valid out of 4 gives 1 -
	    			// 0.75 = 0.25.
	    			packetErrorRate = 1 - ((double) samples.stream().filter(s -> s.isValid()).count() / samples.size());
	    		}
			}
    	}
    }
    
    protected void refreshData() {
    	PSMessageStorage ms = PSMessageStorage.getInstance();
    	List<PSUplink> uplinks = ms.getUplinks();
    	
    	int idx = 0;
    	if (lastUplinkProcessed != null) {
    		// indexOf relies on equals; if the marker is no longer in the list, idx stays 0 and
    		// every stored uplink is processed again.
    		int lastIdx = uplinks.indexOf(lastUplinkProcessed);
    		if (lastIdx >= 0) {
    			idx = lastIdx + 1;
    		}
    	}
    	
    	for (;idx<uplinks.size();idx++) {
        	PSUplink uplink = uplinks.get(idx);
        	// The marker advances even while processing is off, so uplinks that arrive while
        	// stopped are skipped for good and are not picked up on restart.
        	lastUplinkProcessed = uplink;
        	processUplink(uplink);
    	}
    	
    	// Labels are refreshed once after the whole batch instead of per uplink.
    	refreshStatsLabels();
    }
    
    public void btnToggleProcessingPressed() {
    	boolean isProcessing = processing.get();
    	processing.set(!isProcessing);
    	
    	// The button text names the next action: after stopping it reads START, after starting it
    	// reads STOP.
    	String btnText = "";
    	if (isProcessing) {
    		btnText = "START";
    	} else {
    		btnText = "STOP";
    	}
    	
    	btnToggleProcessing.setText(btnText);
    }
    
    /**
     * Leaves lastUplinkProcessed in place, so cleared uplinks are not sampled again on the next
     * refresh; the labels keep their old values until refreshStatsLabels runs.
     */
    public synchronized void btnClearListPressed() {
    	samples.clear();
    	packetErrorRate = null;
    	avgDataRate = null;
    }
    
    public void btnRefreshPressed() {
    	doReloadView();
    }
    
    public void refreshStatsLabels() {
    	// Prints the raw Double through toString, so values are shown unrounded.
    	String text = "-";
    	if (avgDataRate != null) {
    		text = avgDataRate.toString();
	    }    	
    	
		setLabelText(labelAvgDataRate, text);
	    
	    String textPER = "-";
    	if (packetErrorRate != null) {
    		textPER = packetErrorRate.toString();
	    }    	
    	
		setLabelText(labelPER, textPER);
    }
    
    /**
     * Builds an OK/ERROR column from the sample's valid flag, sized as a fraction of the table
     * width and coloured with the device connected and disconnected colours.
     */
    public static TableColumn<UplinkCapacitySample, Boolean> createStatusCol(TableView<UplinkCapacitySample> tableView, double widthProperty) {
        TableColumn<UplinkCapacitySample, Boolean> statusCol = new TableColumn<>("Status");

        statusCol.prefWidthProperty().bind(tableView.widthProperty().multiply(widthProperty));
        statusCol.setSortable(true);
        statusCol.setCellValueFactory(new PropertyValueFactory<>("valid"));
        statusCol.setCellFactory(column -> {
            return new TableCell<UplinkCapacitySample, Boolean>() {
                @Override
                protected void updateItem(Boolean item, boolean empty) {
                    super.updateItem(item, empty);

                    // Cells are reused while scrolling, so empty or null cells must clear both
                    // text and style, or they keep an earlier row's colour.
                    if (item == null || empty) {
                        setText(null);
                        setStyle("");
                    } else {
                        String color;
                        if (item) {
                        	setText("OK");
                            color = DevicesViewController.DEVICE_STATUS_COLORS.get(UUEndDevice.STATUS_CONNECTED);
                        } else {
	                        setText("ERROR");
	                        color = DevicesViewController.DEVICE_STATUS_COLORS.get(UUEndDevice.STATUS_DISCONNECTED);
                        }
                        setStyle("-fx-background-color:" + color);
                    }
                }
            };
        });
        
        return statusCol;
    }
}
