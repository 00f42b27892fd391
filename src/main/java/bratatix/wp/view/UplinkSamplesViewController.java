/*
 * Abstract base for views that consume uplink messages incrementally. Each reload calls
 * refreshData, which hands every PSUplink stored after the last one seen to the subclass's
 * processUplink.
 */
package bratatix.wp.view;

import java.util.List;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.controller.PSMessageStorage;
import bratatix.wp.model.messages.PSUplink;

public abstract class UplinkSamplesViewController extends ConnectionManagerViewController {

	
	/**
	 * Cursor into PSMessageStorage's uplink list, protected so subclasses can see it.
	 */
	protected PSUplink lastUplinkProcessed = null;
	
	public UplinkSamplesViewController(MessageController messageController, DevicesController devicesController) {
		super(messageController, devicesController);
	}

	
	/**
	 * creates the root layout using super initialize
	 */
	@Override
	public void initialize() {
		super.initialize();
	}

	public void update() {
		refreshData();
		
		
	}
	
	@Override
	public void doReloadView() {
		this.update();
	}
	

	protected abstract void processUplink(PSUplink uplink);
	
	/**
	 * passes the uplinks stored since the last processed one to processUplink
	 */
	protected void refreshData()
    {
    	PSMessageStorage ms = PSMessageStorage.getInstance();
    	List<PSUplink> uplinks = ms.getUplinks();
    	
    	int idx = 0;
    	if (lastUplinkProcessed != null) {
    		// Located with indexOf, that is by equals. If the last uplink is no longer in the
    		// list, processing restarts from index 0. With list [a, b, c] and last b, only c is
    		// processed.
    		int lastIdx = uplinks.indexOf(lastUplinkProcessed);
    		if (lastIdx >= 0) {
    			idx= lastIdx+1;
    		}
    	}
    	
    	for (; idx < uplinks.size(); idx++) {
    		PSUplink uplink = uplinks.get(idx);
    		// Recorded before processUplink runs, so an uplink whose processing throws is not
    		// handed over again.
    		lastUplinkProcessed = uplink;
    		processUplink(uplink);
    	}
    }
	
	@Override
	public void disableMenuAndActions(boolean disable) {
		// Only the center node of rootPane is disabled or enabled, and nothing happens before the
		// root layout has a center.
		if (this.rootPane != null && this.rootPane.getCenter() != null) {
			this.rootPane.getCenter().setDisable(disable);
		}
	}

}
