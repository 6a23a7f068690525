package de.fraunhofer.ipsi.ipsixq.ui.graphical.event;

/**
 * Callback for tab renames; it receives only the new name, not the old one.
 */
public interface NameChangedListener {
	
	/**
	 * Called when the name of the tab is changed.
	 */
    public void nameChanged(String name);

}
