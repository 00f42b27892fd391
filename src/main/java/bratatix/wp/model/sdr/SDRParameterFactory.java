package bratatix.wp.model.sdr;

import java.util.ArrayList;

/**
 * Class responsible to provide the SDR configuration parameters.
 */
public class SDRParameterFactory {
	
	/**
	 * Method to load the SDR configuration parameters.
	 * 
	 * @return list of SDR parameters, currently always empty.
	 */
	public ArrayList<SDRParameter> loadSDRParameters() {

		// Returns a new empty list on each call, so callers may modify it freely.
		return new ArrayList<>();
	}

}
