// Stand-in of the workflow host: takes the user's answer to a unit's question.
package com.fensabex.core.app.events;

public interface IDialogCallback {
	void dialogCallback(OnCoreDialogRequestEvent.DialogResult _result);
}
