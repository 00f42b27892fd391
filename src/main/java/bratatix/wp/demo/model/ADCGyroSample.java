/*
 * Decodes an ADC and gyroscope reading from an uplink's application data into a sample that holds
 * four scaled ADC channels and three raw gyro axes. getSampleFromUplink checks a two-byte header,
 * reads seven big-endian 16-bit values, scales the ADC channels with the constants below and
 * builds the sample. The getters and setters then expose those values.
 */
package bratatix.wp.demo.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.util.ApplicationLogger;
import bratatix.wp.app.core.UUApplicationConstants;

public class ADCGyroSample extends SampleFromUplink {
	
	/**
	 * ADC1 and ADC4 map the unsigned range 0..65535 linearly onto 0..20 volts, so a raw 65535
	 * gives 20.0 and a raw 32768 gives about 10.0.
	 */
	private static final double ADC1_MULT_CONST = 20.0;
	private static final double ADC1_DIV_CONST = 65535.0;
	private static final double ADC_2_3_MAX = 9.958;
	/**
	 * ADC2 and ADC3 use a separate divisor for positive and for negative raw values, so both ends
	 * of the signed 16-bit range, 32767 and -32768, land exactly on plus and minus 9.958.
	 */
	private static final double ADC_2_3_SCALE_POS = 32767.0;
	private static final double ADC_2_3_SCALE_NEG = 32768.0;
	
	private double ADC1; // in volts
	private double ADC2;
	private double ADC3;
	private double ADC4; // in volts
	private double gyroX;
	private double gyroY;
	private double gyroZ;
	
	public ADCGyroSample(Date timestamp, String uuid, double aDC1, double aDC2, double aDC3, double aDC4, double gyroX, double gyroY, double gyroZ) {
		super(timestamp, uuid);
		this.ADC1 = aDC1;
		this.ADC2 = aDC2;
		this.ADC3 = aDC3;
		this.ADC4 = aDC4;
		this.gyroX = gyroX;
		this.gyroY = gyroY;
		this.gyroZ = gyroZ;
	}
	
	/**
	 * Parses a PSUplink, and returns parsed sample
	 * @param uplink to parse
	 * @return parsed sample or null if error occurred
	 */
	public static ADCGyroSample getSampleFromUplink( PSUplink uplink ) {
		ADCGyroSample adcGyroSample = null;
		final byte[] data = uplink.getApplicationData();
		try {
			// Any exception in this block leaves the result null, such as a
			// BufferUnderflowException from a payload shorter than the 16 bytes read here, or a
			// null data array.
			final ByteBuffer buffer = ByteBuffer.wrap( data ).order(ByteOrder.BIG_ENDIAN);
			// The first byte must equal the ADC/gyro message type and the second must be 0,
			// otherwise no values are read and null is returned.
			if ( buffer.get() == UUApplicationConstants.APP_MESSAGE_TYPE_ADCGYRO && buffer.get() == 0 ) {
				
				// Make sure unsigned values are read properly from the buffer
				final int raw_adc1 = 0xFFFF & buffer.getShort();
				// ADC2 and ADC3 stay signed because their scaling depends on the sign.
				short raw_adc2 = buffer.getShort();
				short raw_adc3 = buffer.getShort();
				final int raw_adc4 = 0xFFFF & buffer.getShort();
				
				// Gyro readings are kept as the signed raw counts widened to double, with no
				// scaling.
				short gyro_x = buffer.getShort(); // signed
				short gyro_y = buffer.getShort(); // signed
				short gyro_z = buffer.getShort(); // signed
				
				final double adc1_value_in_volts = raw_adc1 * ADC1_MULT_CONST / ADC1_DIV_CONST;
				final double adc4_value_in_volts = raw_adc4 * ADC1_MULT_CONST /  ADC1_DIV_CONST;
				
				final double adc2_value = getADC2_3_value( raw_adc2 );
				final double adc3_value = getADC2_3_value( raw_adc3 );
				
				adcGyroSample = new ADCGyroSample(uplink.getTimestamp(), uplink.getTargetString(), adc1_value_in_volts,
						adc2_value, adc3_value, adc4_value_in_volts, gyro_x, gyro_y, gyro_z);
				ApplicationLogger.debug("New sample: " + adcGyroSample.toString());
			}
		} catch (Exception e) {}

		return adcGyroSample;
	}
	
	private static final double getADC2_3_value( double rawValue ) {
		if ( rawValue >= 0 ) {
			// Example: a raw value of -16384 takes the negative branch and gives -16384 * 9.958 /
			// 32768 = -4.979.
			return rawValue * ADC_2_3_MAX / ADC_2_3_SCALE_POS;
		} else {
			return rawValue * ADC_2_3_MAX / ADC_2_3_SCALE_NEG;
		}
	}
	
	public double getADC1() {
		return ADC1;
	}
	public void setADC1(double aDC1) {
		ADC1 = aDC1;
	}
	public double getADC2() {
		return ADC2;
	}
	public void setADC2(double aDC2) {
		ADC2 = aDC2;
	}
	public double getADC3() {
		return ADC3;
	}
	public void setADC3(double aDC3) {
		ADC3 = aDC3;
	}
	public double getADC4() {
		return ADC4;
	}
	public void setADC4(double aDC4) {
		ADC4 = aDC4;
	}
	public double getGyroX() {
		return gyroX;
	}
	public void setGyroX(double gyroX) {
		this.gyroX = gyroX;
	}
	public double getGyroY() {
		return gyroY;
	}
	public void setGyroY(double gyroY) {
		this.gyroY = gyroY;
	}
	public double getGyroZ() {
		return gyroZ;
	}
	public void setGyroZ(double gyroZ) {
		this.gyroZ = gyroZ;
	}

}
