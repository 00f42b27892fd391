/*
 * Base for commands that carry a get or set operation byte. It gives subclasses the operation
 * checks, a GET/SET label and a helper that encodes a name into a fixed 32-byte ASCII field.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class PSCommandWithOperations extends PSCommand {

    /**
     * Fixed width in bytes of the encoded name field.
     */
    public static final int CHARS_FOR_NAME = 32;  // chars size
    public static final int PARAMETER_GET = 0;
    public static final int PARAMETER_SET = 1;
    /**
     * Indexed by the operation value: 0 gives "GET" and 1 gives "SET".
     */
    public static final String[] PARAMETER_NAMES = new String[]{"GET", "SET"};
    public static final int BYTES_FOR_OPERATION = Byte.BYTES;  // bytes size

    protected byte operation;

    public PSCommandWithOperations(byte[] messageData, short commandType, PSCommandDelegate delegate, byte operation){
        super(messageData, commandType, delegate);
        this.operation = operation;
    }

//
// Getter & Setter
//

    public synchronized byte getOperation() {
        return operation;
    }

    public boolean isSet(){
        return this.operation == PARAMETER_SET;
    }

    public boolean isGet(){
        return this.operation == PARAMETER_GET;
    }

    public String getTypeString(){
        String str = "";
        // Masking reads the byte as unsigned, so a negative operation becomes 128 to 255 and does
        // not index into the array with a negative value.
        int idx = (0xFF & this.operation);

        // Operations outside the name table give an empty label.
        if(idx < PARAMETER_NAMES.length){
            str = str.concat(PARAMETER_NAMES[idx]);
        }

        return str;
    }

    protected static byte[] getStringBytesWithPadding(String str){
        // Characters that cannot be encoded in US-ASCII are replaced by '?'.
        byte[] strBytes = str.getBytes(StandardCharsets.US_ASCII);
        // Pads with zero bytes up to 32 and silently cuts longer names to 32 bytes.
        return Arrays.copyOf(strBytes, CHARS_FOR_NAME);
    }

}
