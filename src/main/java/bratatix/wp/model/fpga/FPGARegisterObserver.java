/*
 * Callback that a register invokes after its value or one of its fields changes.
 */
package bratatix.wp.model.fpga;

public interface FPGARegisterObserver {
	public void registerChanged();
}
