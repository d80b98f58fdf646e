// Stand-in of the workflow host: a question put to the user, and the answers it can get.
package com.fensabex.core.app.events;

public class OnCoreDialogRequestEvent {

	public enum DialogResult {
		YES, NO
	}
}
