/*
 * Gathers several text outputs in one tabbed pane, with one viewer per entry of names and the tab
 * title as the lookup key. The methods that take a name reach a fixed tab whether or not it is
 * shown. The OutputViewer methods act on whichever tab is currently selected, so selectViewer
 * decides what copy, clear and saveOutput touch.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.event.MouseListener;

import javax.swing.JTabbedPane;

/**
 * One named tab per output: "Core Query", "Inferred Type", "Imported Types", "Query Result" (which
 * appends) and "Errors". The OutputViewer methods work on the selected tab.
 */
public class MultipleViewer
	extends JTabbedPane
	implements OutputViewer
{
	private static final String[] names = { "Core Query", "Inferred Type", "Imported Types", "Query Result", "Errors" };

	public MultipleViewer()
	{
		for (int i = 0; i < names.length; i++)
		{
			addTab(names[i], names[i].equals("Query Result") ? new StreamViewer() : new PlainViewer());
		}
	}

	private PlainViewer getViewer(String name)
	{
		// A name that is not in names makes indexOfTab return -1, and getComponentAt then throws
		// instead of returning null.
		return (PlainViewer)getComponentAt(indexOfTab(name));
	}

	private PlainViewer getSelectedViewer()
	{
		return (PlainViewer)getSelectedComponent();
	}

	public void selectViewer(String name)
	{
		setSelectedIndex(indexOfTab(name));
	}

	public void setOutput(String content, String name)
	{
		getViewer(name).setOutput(content);
	}

	public void clear(String name)
	{
		getViewer(name).clear();
	}

	public void setOutput(String content)
	{
		getSelectedViewer().setOutput(content);
	}

	public void clear()
	{
		getSelectedViewer().clear();
	}

	public void copy()
	{
		getSelectedViewer().copy();
	}

	public void saveOutput()
	{
		getSelectedViewer().saveOutput();
	}

	public void addExtraMouseListener(MouseListener lis)
	{
		// Every tab's viewer gets the listener, so it hears clicks on whichever tab is shown.
		for (int i = 0; i < getTabCount(); i++)
		{
			((PlainViewer)getComponentAt(i)).addExtraMouseListener(lis);
		}
	}
}
