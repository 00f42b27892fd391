package bratatix.wp.demo.controller;

import java.util.Date;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import bratatix.utils.view.DateAxis;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.view.UplinkSamplesViewController;

/**
 * Base for demo views that plot uplink samples against time, with one chart series per monitored
 * UUID.
 */
public abstract class UplinksDemoViewController extends UplinkSamplesViewController {
	
	protected static final int MAX_SAMPLES_IN_LIST = 400;
	
	@FXML protected Pane chartsContainer;
	@FXML protected Label labelTitle;
	@FXML protected CheckBox cbUseOneChart;
	
	public UplinksDemoViewController(DevicesController devicesController,	MessageController messageController) {
		// The super constructor takes the message controller first, the reverse of this
		// constructor's argument order.
		super( messageController, devicesController);
	}
	
	protected LineChart<Date, Number> createDateAxisChart( ObservableList<XYChart.Series<Date, Number>> series ) {
		final NumberAxis numberAxis = new NumberAxis();
		final DateAxis dateAxis = new DateAxis();
		LineChart<Date, Number> lineChart = new LineChart<>( dateAxis, numberAxis );
		lineChart.setData( series );
		return lineChart;
	}
	
	public void setTitle( final String title ) {
		// Label text must be changed on the JavaFX application thread, so callers on other threads
		// can use this directly.
		Platform.runLater( () -> labelTitle.setText(title) );
	}
	
	/**
	 * Add a sample to its corresponding series
	 * 
	 * @param sampleTime The X axis parameter (sample timestamp)
	 * @param sampleValue Y axis parameter
	 * @param uuid UUID of the monitored object
	 * @param seriesDataMap Map relating the UUID with the observable list of series data (XY, sampleTimestamp / value)
	 * @param series List of series to be displayed on the chart
	 * @return boolean value, true if the sample is the first for this series, false if the series already exists
	 */
	protected boolean addSample( Date sampleTime, Number sampleValue, String uuid,
			Map<String, ObservableList<XYChart.Data<Date, Number>>> seriesDataMap,
			ObservableList<XYChart.Series<Date, Number>> series ) {
		
		boolean createdSeries = false;
		
		// The series and the map share one observable list, so every later add through the map
		// also appears in the chart.
		if ( seriesDataMap.get( uuid ) == null ) {
			final ObservableList<XYChart.Data<Date, Number>> observableList = FXCollections.observableArrayList();
			seriesDataMap.put( uuid, observableList );
			series.add( new XYChart.Series( uuid, observableList ) );
			createdSeries = true;
		}
		final ObservableList<XYChart.Data<Date, Number>> seriesData = seriesDataMap.get( uuid );
		seriesData.add( new XYChart.Data( sampleTime, sampleValue ) );
		// Keeps each series at most MAX_SAMPLES_IN_LIST points: adding the 401st sample drops the
		// oldest one.
		if ( seriesData.size() > MAX_SAMPLES_IN_LIST ) {
			seriesData.remove( 0 );
		}
		return createdSeries;
	}
	
	protected LineChart<Date, Number> setUpLineChart( LineChart<Date, Number> lineChart,
			ObservableList<XYChart.Series<Date, Number>> series, final String title ) {
		
		// The old chart is removed first so the container never holds two charts; null is expected
		// on the first call.
		if ( lineChart != null )
			chartsContainer.getChildren().remove( lineChart );
		
		lineChart = createDateAxisChart( series );
		lineChart.setAnimated( true );
		lineChart.setTitle( title );
		chartsContainer.getChildren().add(lineChart);
		
		return lineChart;
	}
	
}
