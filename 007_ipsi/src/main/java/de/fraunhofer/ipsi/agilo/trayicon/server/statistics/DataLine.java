package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Eine Leitung für Messdaten Veränderingen des Zustands dieser Klasse werden
 * per Observer gemeldet.
 */
class DataLine extends Observable {

	private final String name;

	private final String unit;

	private final Color backgroundColor;

	private final Color foregroundColor;

	private double value;

	private double maxValue;

	private NumberFormat format = new DecimalFormat("0.00");

	private ArrayList history = new ArrayList();

	private int maxHistSize = 1000;

	/**
	 * A line created this way uses gray as its background color.
	 */
	public DataLine(String name, String unit, Color foregroundColor) {
		this(name, unit, foregroundColor, Color.GRAY);
	}

	public DataLine(String name, String unit, Color foregroundColor, Color backgroundColor) {
		this.name = name;
		this.unit = unit;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return Name of this data line
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Unit of this data line
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @return Name and Unit in the form "NAME [UNIT]"
	 */
	public String getNameUnit() {
		return name + " [" + unit + "]";
	}

	/**
	 * @return Background color
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @return Foreground color
	 */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * @return current value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Register a value, raising the maximum value if it is exceeded
	 * 
	 * @param value
	 *            Value of this data line
	 */
	public void addValue(double value) {
		// Trims before the new value is stored; at most one old value is removed per call.
		removeOldestValueIfNecessary();
		this.value = value;
		// The maximum only rises here; it falls only when the value holding it leaves the history.
		if (value > maxValue) maxValue = value;
		history.add(new Double(value));
		setChanged();
		// Observers such as the bar charts repaint on this notification.
		notifyObservers();
	}

	/**
	 * Register a value
	 * 
	 * @param value
	 *            Value of this data line
	 * @param maxValue
	 *            Maximum value
	 */
	public void addValue(double value, double maxValue) {
		removeOldestValueIfNecessary();
		// Sets the maximum explicitly; the following addValue still raises it if value exceeds it.
		this.maxValue = maxValue;
		addValue(value);
	}

	/**
	 * Remove the oldest value, if the history exceeds the maxHistSize
	 */
	private void removeOldestValueIfNecessary() {
		// History may hold maxHistSize + 1 entries before the oldest is dropped.
		if (history.size() > maxHistSize) {
			Double removedValue = (Double) history.remove(0);
			if (removedValue.doubleValue() == maxValue) updateMaxValue();
		}
	}

	/**
	 * Update maximum value
	 */
	private void updateMaxValue() {
		// Starts from 0, so the recomputed maximum is never negative.
		maxValue = 0;
		for (int i = 0; i < history.size(); i++) {
			double value = ((Double) history.get(i)).doubleValue();
			if (value > maxValue) maxValue = value;
		}
	}

	/**
	 * @return history
	 */
	ArrayList getHistory() {
		// Returns the live list, not a copy; HistoryPanel reads it while painting.
		return history;
	}

	/**
	 * @return the maximum value
	 */
	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the maximum number of values to display If this length is exceeded,
	 * the oldest value is removed
	 * 
	 * @param maxHistorySize
	 *            maximum history size
	 */
	public void setMaxHistorySize(int maxHistorySize) {
		// Takes effect on later adds only, which shrink an oversized history by one value each.
		maxHistSize = maxHistorySize;
	}

	/**
	 * @return format for value
	 */
	public NumberFormat getFormat() {
		return format;
	}

	/**
	 * set format for value
	 * 
	 * @param format
	 *            Format of this value
	 */
	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	/**
	 * @return formatted value
	 */
	public String getFormattedValue() {
		return getFormat().format(getValue());
	}
}
