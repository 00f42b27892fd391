/*
 * Builds a get or set command for a named string parameter. The payload is a 32-byte padded ASCII
 * name, one operation byte, a little-endian 16-bit content length and the content bytes. The
 * constructor checks its inputs, normalises null content and encodes the payload once. The type
 * string adds the parameter name to the GET/SET label from the base class.
 */
package bratatix.wp.model.messages.pscommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PSCommandStringParameter extends PSCommandWithOperations {

    /**
     * Width of the length field that comes before the content bytes.
     */
    public static final int BYTES_FOR_CONTENT_LEN = Short.BYTES;
    public static final String PARAMETER_TEST_MODES = "TEST_MODES";

    private String parameter;
    private String content;

    public PSCommandStringParameter(PSCommandDelegate delegate, String parameter, String content, byte operation){
        super(null, COMMAND_TYPE_STRING_PARAMETER, delegate, operation);

        this.parameter = parameter;
        this.content = content;

        // A set needs real content; any other operation may pass null content.
        if(operation == PARAMETER_SET && content == null){ throw new IllegalArgumentException(); }

        // Null content becomes an empty string, so a get sends a zero length with no content bytes
        // and getContentString returns "" rather than null.
        if(this.content == null){ this.content = new String();}

        setUpData();
    }

    private void setUpData(){

        // Uses the platform default charset, so the length field counts encoded bytes, which can
        // differ from the number of characters.
        byte[] contentData = content.getBytes();

        // Size is 32 + 1 + 2 + n; for content "abc" the buffer is 38 bytes.
        ByteBuffer buffer = ByteBuffer.allocate( PSCommandWithOperations.CHARS_FOR_NAME +
                                            PSCommandWithOperations.BYTES_FOR_OPERATION +
                                            PSCommandStringParameter.BYTES_FOR_CONTENT_LEN +
                                            contentData.length)
                                      .order(ByteOrder.LITTLE_ENDIAN);

        // The length is cast to short, so content longer than 65535 bytes keeps only the low 16
        // bits of its length.
        buffer.put(getStringBytesWithPadding(this.parameter))
              .put(this.operation)
              .putShort((short)contentData.length)
              .put(contentData);

        this.data = buffer.array();
    }
//
// Getter & Setter
//


    public String getContentString() {
        return this.content;
    }

    @Override
    public String getTypeString() {
        // For example, a set of TEST_MODES yields "SET TEST_MODES"; for an operation outside 0 and
        // 1 it yields " TEST_MODES".
        String str = super.getTypeString();
        str = str.concat(" ").concat(this.parameter);

        return str;
    }

    public String getParameter() {
        return parameter;
    }

}
