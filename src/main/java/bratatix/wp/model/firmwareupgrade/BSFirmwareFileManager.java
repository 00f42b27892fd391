package bratatix.wp.model.firmwareupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class provide methods to handle BS firmware files
 */
public class BSFirmwareFileManager {
    private static final int BYTES_FOR_HEADER_SIZE_VERSION = 8;
    private static final int HEADER_MAX_SIZE = 64 * 1024;
    private static final int BYTES_FOR_PACKAGE_VERSION = 4;

    /**
     * Checks if the file is a valid firmware file for BS
     *
     * @param firmwareFile   The firmware file to check
     * @param currentVersion The current version in the BS device
     * @return The firmware file validation results
     */
    public static final BSFirmwareFileValidationResult validateFirmwareFile(final File firmwareFile,
                                                                            final byte[] currentVersion) {
        boolean validFile = false;
        int firmwareComp = 0;
        BSFirmwareFileValidationResult result = new BSFirmwareFileValidationResult();
        result.setCurrentVersion(currentVersion);
        // Without a 4-byte current version the file is never opened, and the result is invalid
        // with compare result 0.
        if (currentVersion != null && currentVersion.length == BYTES_FOR_PACKAGE_VERSION) {
            try {
                FileInputStream fis = new FileInputStream(firmwareFile);
                byte[] headerBytes = new byte[BYTES_FOR_HEADER_SIZE_VERSION];
                int total_read = 0;
                int tmpRead = 0;
                // read() may return fewer bytes than asked, so this loops until the buffer is full
                // or read() returns -1 at end of file.
                while (total_read < headerBytes.length && tmpRead >= 0) {
                    tmpRead = fis.read(headerBytes, total_read, headerBytes.length - total_read);
                    if (tmpRead > 0) {
                        total_read += tmpRead;
                    }
                }
                if (total_read == headerBytes.length) {
                    // Bytes 0..3 hold the header size and bytes 4..7 the header version, both
                    // little-endian.
                    final ByteBuffer buffer = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
                    int headerSize = buffer.getInt();
                    int headerVersion = buffer.getInt();
                    // Accepted header sizes are 5..65535 and the version must be positive;
                    // headerSize > 0 is already implied by headerSize > 4.
                    if ((headerSize > 0 && headerSize < HEADER_MAX_SIZE) && (headerSize > BYTES_FOR_PACKAGE_VERSION
                            && headerVersion > 0)) {

                        // The package version is read straight from bytes 8..11, whatever
                        // headerSize says.
                        byte[] packageVersionBytes = new byte[BYTES_FOR_PACKAGE_VERSION];
                        total_read = 0;
                        tmpRead = 0;
                        while (total_read < packageVersionBytes.length && tmpRead >= 0) {
                            tmpRead = fis.read(packageVersionBytes, total_read, packageVersionBytes.length -
                                    total_read);
                            if (tmpRead > 0) {
                                total_read += tmpRead;
                            }
                        }

                        // Stored even after a short read, so it may end in zero bytes while the
                        // result stays invalid.
                        result.setFileVersion(packageVersionBytes);
                        if (total_read == packageVersionBytes.length) {
                            validFile = true;
                            firmwareComp = compareVersions(packageVersionBytes, currentVersion);
                        }
                    }
                }
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        result.setValid(validFile);
        result.setFileCompareResult(firmwareComp);
        return result;
    }

    /**
     * Compares the two versions
     *
     * @param packageVersionBytes The package version
     * @param currentVersion The current version in the BS
     * @return
     * <ul>
     * <li>1 means the new byte[] version is greater than the current version</li>
     * <li>0 means the new byte[] version is equal than the current version</li>
     * <li>- 1 means the new byte[] version is less than the current version</li>
     * </ul>
     */
    public static int compareVersions(byte[] packageVersionBytes, byte[] currentVersion) {
        // Compares byte by byte, first byte most significant. Bytes are signed, so 0x80 compares
        // below 0x01. Both arrays need at least 4 bytes.
        int firmwareComp = 0;
        for (int i = 0; i < BYTES_FOR_PACKAGE_VERSION; i++) {
            if (packageVersionBytes[i] < currentVersion[i]) {
                firmwareComp = -1;
                break;
            } else if (packageVersionBytes[i] > currentVersion[i]) {
                firmwareComp = 1;
                break;
            }
        }
        return firmwareComp;
    }
}
