/*
 * Result of amiCompare: whether the messages matched, plus the mismatch details.
 */
package bratatix.wp.ami.model;

public class AmiComparisonResult {
	public boolean equal;
	public String message;

	public AmiComparisonResult(boolean equal, String message) {
		this.equal = equal;
		this.message = message;
	}
}
