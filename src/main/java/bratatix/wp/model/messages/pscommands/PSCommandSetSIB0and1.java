/*
 * Wraps a UUSIB0 object as a set-SIB command, taking the payload from that object's data when the
 * command is built.
 */
package bratatix.wp.model.messages.pscommands;

import bratatix.wp.model.devices.UUSIB0;

public class PSCommandSetSIB0and1 extends PSCommand {

    private UUSIB0 sib0;

    public PSCommandSetSIB0and1(PSCommandDelegate delegate, UUSIB0 sib0) {
        // The payload starts as null and setUpData fills it from sib0, so sib0 must be non-null
        // here or the constructor fails.
        super(null, COMMAND_TYPE_SET_SIB, delegate);
        this.sib0 = sib0;
        setUpData();
    }

    public void setUpData(){
        this.data = this.sib0.getData();
    }

    @Override
    public String getTypeString() {
        return "Set SIB 0 and 1";
    }

    @Override
    public String getContentString() {
        return "";
    }

//
// Getter & Setter
//


    public synchronized UUSIB0 getSib0() {
        return sib0;
    }

    /**
     * Only replaces the field; the payload keeps the old bytes until setUpData is called again.
     */
    public synchronized void setSib0(UUSIB0 sib0) {
        this.sib0 = sib0;
    }

}
