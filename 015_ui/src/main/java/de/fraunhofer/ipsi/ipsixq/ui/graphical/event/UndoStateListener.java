package de.fraunhofer.ipsi.ipsixq.ui.graphical.event;

/**
 * Receives undo and redo availability together in a single call.
 */
public interface UndoStateListener
{

	/**
	 * Called when the state of the undoManager is changed.
	 */	
	public void undoStateChanged(boolean canUndo, boolean canRedo);
}
