// Stand-in for the Facebook SDK's error reported by the sign-in dialog.
package facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
