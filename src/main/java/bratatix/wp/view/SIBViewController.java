/*
 * Edits the device's SIB0 and optional SIB1 settings and shows the values held by
 * DevicesController. btnWriteSIBPressed validates the text fields, builds a UUSIB0 that embeds a
 * UUSIB1 only when the checkbox is ticked, and sends a PSCommandSetSIB0and1. readSIB sends a
 * PSCommandReadSIB. commandReceivedResponse stores the written or read SIB0 in DevicesController,
 * and doReloadView fills the labels from that stored SIB.
 */
package bratatix.wp.view;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUSIB0;
import bratatix.wp.model.devices.UUSIB1;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandReadSIB;
import bratatix.wp.model.messages.pscommands.PSCommandSetSIB0and1;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseReadSIB;

public class SIBViewController extends BaseViewController implements PSCommandDelegate {
	@FXML
	private TextField input_frame_duration;

	@FXML
	private Label label_frame_duration;

	@FXML
	private TextField input_even_ra_mcs;

	@FXML
	private Label label_even_ra_mcs;

	@FXML
	private TextField input_odd_ra_mcs;

	@FXML
	private Label label_odd_ra_mcs;

	@FXML
	private CheckBox checkboxIsSIB1;

	@FXML
	private Label label_include_sib1;

	@FXML
	private TextField input_hop_first_ch;

	@FXML
	private Label label_hop_first_ch;

	@FXML
	private TextField input_hop_last_ch;

	@FXML
	private Label label_hop_last_ch;

	@FXML
	private TextField input_hop_ch_nb;

	@FXML
	private Label label_hop_ch_nb;

	@FXML
	private TextField input_nb_ncell_hop_ch;

	@FXML
	private Label label_nb_ncell_hop_ch;

	@FXML
	private TextField input_ncell_ch;

	@FXML
	private Pane ncellHopChContainer;
	

	public SIBViewController(DevicesController devicesController, MessageController messageController, CommandStatusReceiver commandStatusReceiver) {
		super(devicesController, messageController, commandStatusReceiver);
	}

	public void initialize() {
	}
	
	@FXML
	public void input_nb_ncell_hop_chChanged() {
		
	}
	
	/**
	 * Sends Write command for SIB
	 */
	@FXML
	public synchronized void btnWriteSIBPressed() {
		// Any exception raised while validating fields or building the SIB objects lands in the
		// catch below, so nothing is sent and the stack trace is printed.
		try {
			UUSIB0 sib0 = null;
			UUSIB1 sib1 = null;
			

			// Frame duration must lie in UUSIB0's min..max range, while each MCS field must equal
			// one of its listed valid values.
			Integer i_frame_duration = validateAndGetIntegerTextFieldMinMax(input_frame_duration, UUSIB0.FRAME_DURATION_MIN, UUSIB0.FRAME_DURATION_MAX);
			Integer i_even_ra_mcs = validateAndGetIntegerTextFieldSetValues(input_even_ra_mcs, UUSIB0.EVEN_RA_MCS_VALID_VALUES);
			Integer i_odd_ra_mcs = validateAndGetIntegerTextFieldSetValues(input_odd_ra_mcs, UUSIB0.ODD_RA_MCS_VALID_VALUES);
		
			boolean includeSIB1 = checkboxIsSIB1.isSelected();

			// With the checkbox cleared, sib1 stays null and the SIB1 fields are neither read nor
			// checked.
			if (includeSIB1 ) {
				Integer i_hop_first_ch = validateAndGetIntegerTextFieldMinMax(input_hop_first_ch, UUSIB1.HOP_FIRST_CH_MIN, UUSIB1.HOP_FIRST_CH_MAX);
				Integer i_hop_last_ch =  validateAndGetIntegerTextFieldMinMax(input_hop_last_ch, UUSIB1.HOP_CH_SPACING_MIN, UUSIB1.HOP_CH_SPACING_MAX);
				Integer i_hop_ch_nb =  validateAndGetIntegerTextFieldMinMax(input_hop_ch_nb, UUSIB1.HOP_CH_NB_MIN, UUSIB1.HOP_CH_NB_MAX);
				
				short hop_first_ch = i_hop_first_ch.shortValue();
				short hop_last_ch = i_hop_last_ch.shortValue();
				short hop_ch_nb = i_hop_ch_nb.shortValue();
				// The SIB1 built here carries only the three hop values; the remaining two
				// arguments are zero and an empty array.
				sib1 = new UUSIB1(hop_first_ch, hop_last_ch, hop_ch_nb, (short) 0, new short[0]);
			}
			short frame_duration = i_frame_duration.shortValue();
			short even_ra_mcs = i_even_ra_mcs.shortValue();
			short odd_ra_mcs = i_odd_ra_mcs.shortValue();
			
			// The second SIB0 argument is fixed at -1 here.
			sib0 = new UUSIB0(frame_duration, (short)-1, even_ra_mcs, odd_ra_mcs, sib1);

			PSCommandSetSIB0and1 cmd = new PSCommandSetSIB0and1(this, sib0);
			sendCommandAndUpdateStatusBar(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@FXML
	public void btnReadSIBPressed() {
		readSIB();
	}

	/**
	 * Synchronized on the same monitor as btnWriteSIBPressed, so a read and a write from this
	 * controller are not built and sent at the same time.
	 */
	public synchronized void readSIB() {
		sendCommandAndUpdateStatusBar(new PSCommandReadSIB(this));
	}

	@Override
	public void commandReceivedResponse(PSCommand command) {
		if (command.getResponse().isSuccess()) {
			setStatusBarCommandSuccess(command);
			// After a successful write, the SIB0 that was sent, not one taken from the response,
			// becomes the stored SIB.
			if ( command instanceof PSCommandSetSIB0and1 ) {
				devicesController.setSIB(((PSCommandSetSIB0and1)command).getSib0());
			} else if (command instanceof PSCommandReadSIB) {
				PSCommandResponse resp = command.getResponse();
				// A read result is applied only when the response is of the ReadSIB type. The
				// status bar has already been set to success before this check.
				if (resp instanceof PSCommandResponseReadSIB) {
					devicesController.setSIB(((PSCommandResponseReadSIB)resp).getSib0());
				} else {
					displayErrorMessage("Error", "Error in command response format");
				}
			}
		} else {
			displayErrorMessage("Error", "Command failed");
			setStatusBarCommandFailed(command);
		}
	}

	@Override
	public void doReloadView() {

			// Labels show DevicesController's current SIB. SIB1 values are read only when
			// sib1_present is set; otherwise each SIB1 label shows a dash.
			UUSIB0 sib0 = devicesController.getSIB();
			UUSIB1 sib1 = sib0.getSib1();
			
			label_frame_duration.setText(Short.toString(sib0.getFrame_duration()));
			label_even_ra_mcs.setText(Short.toString(sib0.getEven_ra_mcs()));
			label_odd_ra_mcs.setText(Short.toString(sib0.getOdd_ra_mcs()));

			label_include_sib1.setText(new Boolean(sib0.isSib1_present()).toString());

			if(sib0.isSib1_present()) {
				label_hop_first_ch.setText(Short.toString(sib1.getHop_first_ch()));
				// This label shows the SIB1 hop channel spacing value.
				label_hop_last_ch.setText(Short.toString(sib1.getHop_ch_spacing()));
				label_hop_ch_nb.setText(Short.toString(sib1.getHop_ch_nb()));
			} else {
				label_hop_first_ch.setText("-");
				label_hop_last_ch.setText("-");
				label_hop_ch_nb.setText("-");
			}
		
		
	}

}
