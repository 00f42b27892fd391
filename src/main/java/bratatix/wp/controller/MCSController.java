/*
 * Copies MCS settings and MCS values from completed commands onto the end-device whose id the
 * command names. Both methods are synchronized on this controller. If no device has that id,
 * nothing changes.
 */
package bratatix.wp.controller;

import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommandMCSSetting;
import bratatix.wp.model.messages.pscommands.PSCommandMCSValue;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseMCSSetting;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseMCSValue;

public class MCSController {

	private DevicesController devicesController;
	
	public MCSController(DevicesController devicesController){
		
		this.devicesController = devicesController;
	}
	
	public synchronized void processMCSCommandResponse(PSCommandMCSSetting cmd){
		
		short dlVal = -1;
		short ulVal = -1;
		
		// For a get, the values come from the command's response, which is cast to the matching
		// response type. For a set, the values the command itself carried are recorded.
		if(cmd.isGet()){
			
			dlVal = ((PSCommandResponseMCSSetting) cmd.getResponse()).getDownlinkVal();
			ulVal = ((PSCommandResponseMCSSetting) cmd.getResponse()).getUplinkVal();
		}else{
			
			dlVal = cmd.getDownlinkVal();
			ulVal = cmd.getUplinkVal();
		}
		
		UUEndDevice ed = this.devicesController.getDeviceForId(cmd.getUueid());
		
		if(ed != null){
			
			// setMCSFlags takes the uplink value first.
			ed.setMCSFlags(ulVal, dlVal);
		}
	}
	
	public synchronized void processMCSValuesCommandResponse(PSCommandMCSValue cmd){
		
		byte dlVal = -1;
		byte ulVal = -1;
		byte ulValNB = -1;
		
		if(cmd.isGet()){
			
			dlVal = ((PSCommandResponseMCSValue) cmd.getResponse()).getDownlinkMCSValue();
			ulVal = ((PSCommandResponseMCSValue) cmd.getResponse()).getUplinkMCSValue();
			ulValNB = ((PSCommandResponseMCSValue) cmd.getResponse()).getUplinkMCSValueNB();
		}else{
			
			dlVal = cmd.getDownlinkMCSValue();
			ulVal = cmd.getUplinkMCSValue();
			ulValNB = cmd.getUplinkMCSValueNB();
		}
		
		UUEndDevice ed = this.devicesController.getDeviceForId(cmd.getUueid());
		
		if(ed != null){
			
			// Unlike setMCSFlags, setMCSValues takes the downlink value first, then the uplink and
			// narrowband uplink values.
			ed.setMCSValues(dlVal, ulVal, ulValNB);
		}
	}
}
