package com.RenviMex.Nizcall000.db;

/**
 * One row of the call log in the delete list, with its check mark (off at first).
 */
public class Country extends CallHistory {
	/**
	 * Each row starts unchecked. Only setSelected changes it.
	 */
	private boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
