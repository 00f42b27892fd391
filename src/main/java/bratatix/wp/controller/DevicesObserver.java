/*
 * Listener notified of device list updates, single additions or removals, and clearing.
 */
package bratatix.wp.controller;

import bratatix.wp.model.devices.UUEndDevice;

public interface DevicesObserver {
	void updateDevices();
	void deviceAdded(final UUEndDevice device);
	void deviceRemoved(final UUEndDevice device);
	void devicesCleared();
}
