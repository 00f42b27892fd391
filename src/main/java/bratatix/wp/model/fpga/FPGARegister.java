/*
 * Models one register as a list of bit fields and notifies observers when it changes. The packed
 * 32-bit value is built by OR-ing each field's shifted value. setFrom32Bit hands the same word to
 * every field so each extracts its own bits, then fires the observers. A field whose value is set
 * directly calls back registerChanged itself. The observer list is guarded by its own monitor; the
 * field list is not.
 */
package bratatix.wp.model.fpga;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FPGARegister {
	public final static int BYTES_FOR_FPGA_REGISTER = 4;

	private int index;
	private ArrayList<FPGARegisterField> fields;
	/**
	 * LinkedList keeps registration order, so observers are called in the order they were added.
	 */
	private List<FPGARegisterObserver> observers;

	public FPGARegister(int index) {
		this.index = index;
		this.fields = new ArrayList<FPGARegisterField>();
		this.observers = new LinkedList<FPGARegisterObserver>();
	}

	/**
	 * With no fields the result is 0; a bit set by any field stays set, so fields that overlap
	 * merge their bits.
	 */
	public int getAs32Bit() {
		int val = 0;
		for (FPGARegisterField fpgaRegisterField : this.fields) {
			val |= fpgaRegisterField.getAs32Bit();
		}
		return val;
	}

	/**
	 * Fields are updated before observers run, so a notified observer reads the new field values.
	 */
	public void setFrom32Bit(int value) {
		for (FPGARegisterField fpgaRegisterField : this.fields) {
			fpgaRegisterField.setFrom32Bit(value);
		}

		registerChanged();
	}

	public int getIndex() {
		return this.index;
	}

	public void addField(FPGARegisterField field) {
		this.fields.add(field);
	}

	public ArrayList<FPGARegisterField> getFields() {
		return this.fields;
	}

	/**
	 * Each observer runs while the list's lock is held, so other threads calling add or remove
	 * wait until every callback returns.
	 */
	public void registerChanged() {
		synchronized (observers) {
			for (FPGARegisterObserver observer : this.observers) { 
				observer.registerChanged(); 
			}  
		}
	}
	
	// register change notification
	public void addObserver(FPGARegisterObserver observer) { 
		synchronized (observers) {
			this.observers.add(observer); 
		}
	}
	
	public void removeObserver(FPGARegisterObserver observer) { 
		synchronized (observers) {
			this.observers.remove(observer); 
		}
	}
}
