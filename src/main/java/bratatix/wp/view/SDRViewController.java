/*
 * Builds the SDR screen with one SDRParameterViewController for each parameter DevicesController
 * reports. Each controller gets SDRParameterView.fxml loaded against it, and the resulting pane
 * goes into the tx, rx_in or rx_out container according to the parameter's category.
 */
package bratatix.wp.view;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.sdr.SDRParameter;

public class SDRViewController extends BaseViewController {
	@FXML
	private Pane txContainer;

	@FXML
	private Pane rxIinContainer;

	@FXML
	private Pane rxOutContainer;

	/**
	 * Child controllers keyed by parameter id; a repeated id replaces the earlier entry here,
	 * although both panes are still shown.
	 */
	private HashMap<Integer, SDRParameterViewController> parameterVCs = new HashMap<>();
	
	public SDRViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
	}

	public void initialize() {
		synchronized (this) {
			Collection<SDRParameter> parameters = devicesController.getSDRParameters();

			for (SDRParameter sdrParameter : parameters) {
				SDRParameterViewController vc = new SDRParameterViewController(devicesController, messageController, commandStatusReceiver, sdrParameter.getId());
				this.parameterVCs.put(sdrParameter.getId(), vc);
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/main/resources/bratatix/wp/admin/SDRParameterView.fxml"));
				// Set before load so that load injects the view's FXML fields into vc and calls
				// its initialize.
				loader.setController(vc);

				try {
					Pane newPane = loader.load();
					Pane parent = null;
					// place the parameter view in the container of its category
					switch (sdrParameter.getCategory()) {
					case "tx":
						parent = txContainer;
						break;
					case "rx_in":
						parent = rxIinContainer;
						break;
					case "rx_out":
						parent = rxOutContainer;
						break;
					// Any category other than the three known ones falls back to the tx container.
					default:
						parent = txContainer;
						break;
					}
					parent.getChildren().add(newPane);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	@Override
	public void doReloadView() {
	}
	
	
	
	
}
