/*
 * Singleton that holds the current authentication object and three factory objects. Each one
 * starts as a default instance and can be swapped through a synchronized setter. Getters return
 * the stored reference itself, so callers share one object per kind.
 */
package bratatix.wp.controller;

import bratatix.wp.model.bsparameters.BSParameterFactory;
import bratatix.wp.model.fpga.FPGARegisterFactory;
import bratatix.wp.model.sdr.SDRParameterFactory;
import bratatix.wp.psconnection.auth.PSAuth;
import bratatix.wp.psconnection.auth.PSAuthClient;

// Holds the user dependent authentication and factories.
public class UserManager {
	
	private PSAuth psAuth = new PSAuthClient();
	private FPGARegisterFactory fpgaRegisterFactory = new FPGARegisterFactory();
	private BSParameterFactory bsParamFactory = new BSParameterFactory();
	private SDRParameterFactory sdrParameterFactory = new SDRParameterFactory();

	/**
	 * Holder idiom: the instance is built lazily, exactly once, when getInstance first touches
	 * this class.
	 */
	private static class Holder {
        static final UserManager INSTANCE = new UserManager(); 
	}
	 
	public static UserManager getInstance() { 
        return Holder.INSTANCE; 
	}
	
	public synchronized PSAuth getPsAuth() {
		return psAuth;
	}

	public synchronized void setPsAuth(PSAuth psAuth) {
		this.psAuth = psAuth;
	}

	public synchronized FPGARegisterFactory getFpgaRegisterFactory() {
		return fpgaRegisterFactory;
	}

	public synchronized void setFpgaRegisterFactory(FPGARegisterFactory fpgaRegisterFactory) {
		this.fpgaRegisterFactory = fpgaRegisterFactory;
	}
	
	public synchronized SDRParameterFactory getSdrParameterFactory() {
		return sdrParameterFactory;
	}

	public synchronized void setSdrParameterFactory(SDRParameterFactory sdrParameterFactory) {
		this.sdrParameterFactory = sdrParameterFactory;
	}

	public synchronized BSParameterFactory getBsParamFactory() {
		return bsParamFactory;
	}

	public synchronized void setBsParamFactory(BSParameterFactory bsParamFactory) {
		this.bsParamFactory = bsParamFactory;
	}

	private UserManager() {
	};
}
