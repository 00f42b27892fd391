package bratatix.wp.model.firmwareupgrade;

/**
 * This Class represents the result of applying the validation method for a BS firmware file
 */
public class BSFirmwareFileValidationResult {
    /**
     * Represents the firmware file as valid
     */
    private boolean isValid;
    /**
     * The version reported by the firmware file
     */
    private byte[] fileVersion;
    /**
     * The current version in the BS device
     */
    private byte[] currentVersion;
    /**
     * <ul>
     * <li>1 means the new byte[] version is greater than the current version</li>
     * <li>0 means the new byte[] version is equal than the current version</li>
     * <li>- 1 means the new byte[] version is less than the current version</li>
     * </ul>
     */
    private int fileCompareResult;

    /**
     * General constructor
     *
     * @param isvalid           Is firmware file valid
     * @param fileVersion       The version reported by the firmware file
     * @param currentVersion    The current version in the BS device
     * @param fileCompareResult <ul>
     *                          <li>1 means the new byte[] version is greater than the current version</li>
     *                          <li>0 means the new byte[] version is equal than the current version</li>
     *                          <li>- 1 means the new byte[] version is less than the current version</li>
     *                          </ul>
     */
    public BSFirmwareFileValidationResult(boolean isvalid, byte[] fileVersion, byte[] currentVersion,
                                          int fileCompareResult) {
        // The arrays are kept by reference, not copied, so later changes to the caller's arrays
        // show through here.
        this.isValid = isvalid;
        this.fileVersion = fileVersion;
        this.currentVersion = currentVersion;
        this.fileCompareResult = fileCompareResult;
    }

    /**
     * Default constructor
     */
    public BSFirmwareFileValidationResult() {
        // validateFirmwareFile always replaces this -1, setting 0 whenever the file is invalid.
        // The compare result is only meaningful when isValid() is true.
        this(false, null, null, -1);
    }

    /**
     * @return the isValid
     */
    public synchronized boolean isValid() {
        return isValid;
    }

    /**
     * @param isValid the isValid to set
     */
    public synchronized void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * @return the fileVersion
     */
    public synchronized byte[] getFileVersion() {
        // Returns the stored array itself, so changing it changes this result.
        return fileVersion;
    }

    /**
     * @param fileVersion the fileVersion to set
     */
    public synchronized void setFileVersion(byte[] fileVersion) {
        this.fileVersion = fileVersion;
    }

    /**
     * @return the currentVersion
     */
    public synchronized byte[] getCurrentVersion() {
        return currentVersion;
    }

    /**
     * @param currentVersion the currentVersion to set
     */
    public synchronized void setCurrentVersion(byte[] currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * @return the fileCompareResult
     */
    public synchronized int getFileCompareResult() {
        return fileCompareResult;
    }

    /**
     * @param fileCompareResult the fileCompareResult to set
     */
    public synchronized void setFileCompareResult(int fileCompareResult) {
        this.fileCompareResult = fileCompareResult;
    }
}
