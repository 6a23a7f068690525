package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a part of the history
 */
public class HistoryPanel extends JPanel implements IUpdatablePanel, IDisplayConstants {

	private static final int TICK_LENGTH = 8;

	private static final int X_SHIFT = 3;

	/**
	 * -1 means not yet computed; it needs font metrics, so it is set on the first paint.
	 */
	private int xOffset = -1;

	/**
	 * Offset of the vertical grid lines, scrolled by updatePanel so the grid moves with the
	 * curves.
	 */
	private int gridXOffset = GRID_SIZE;

	/**
	 * maximum value of any DataLine
	 */
	private double maxValue;

	private List dataLines = new ArrayList();

	/**
	 * @param dataLines
	 *            Collection of "DataLine"s
	 */
	public HistoryPanel(List dataLines) {
		super(null);
		setBorder(LoweredBorder.INSTANCE);
		setBackground(BACKGROUND_COLOR);
		this.dataLines.clear();
		this.dataLines.addAll(dataLines);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (xOffset < 0) {
			//    Breiteste Zahl für vert. Achse bestimmen
			String maxWidthStr = FORMAT.format(8000L);
			//   Font für Größenberechnung in kleinere Schriftart ändern
			FontMetrics tickLabelFM = g.getFontMetrics(g.getFont().deriveFont(TICK_FONT_SIZE));
			//   breiteste Zahl für vert. Achse ermitteln
			int maxWidth = SwingUtilities.computeStringWidth(tickLabelFM, maxWidthStr);
			//   Graphen um Breite der Zahl und Tickgröße inkl. Abstand nach rechts versetzen
			xOffset = 4 + maxWidth + X_SHIFT + TICK_LENGTH;
		}

		// paint the curve
		int width = getWidth();
		int height = getHeight() - 2;

		// and the grid
		drawGrid(g, width, height);

		// draw axis
		drawAxis(g);

		// calculate factor for drawing y values
		double factor = (height - 4.0 - 1.0) / maxValue;

		for (int i = 0; i < dataLines.size(); i++) {
			DataLine dataLine = (DataLine) dataLines.get(i);
			drawCurve(g, dataLine, width, height, factor);
		}
	}

	private void drawGrid(Graphics g, int width, int height) {
		g.setColor(GRID_COLOR);
		for (int i = height; i >= 0; i -= GRID_SIZE) {
			g.drawLine(xOffset, i, width, i);
		}
		for (int i = 0; i < width; i += GRID_SIZE) {
			g.drawLine(xOffset + gridXOffset + i, 0, xOffset + gridXOffset + i, height);
		}
	}

	/**
	 * Draws the axes of the history graph
	 * 
	 * @param g
	 *            Graphics
	 */
	private void drawAxis(Graphics g) {
		int height = getHeight();
		// Zeichne Achsen
		g.setColor(AXIS_COLOR);
		// Vert. Achse
		g.drawLine(xOffset, 0, xOffset, height);
		// 1. tick
		g.drawLine(xOffset - TICK_LENGTH, height - 1 - 2, xOffset, height - 1 - 2);
		// 2. Tick
		g.drawLine(xOffset - TICK_LENGTH, 2, xOffset, 2);
		// 3. Tick
		g.drawLine(xOffset - TICK_LENGTH, height / 2, xOffset, height / 2);
		// draw ticks
		Font oldFont = g.getFont();
		g.setFont(oldFont.deriveFont(TICK_FONT_SIZE));
		// 1. String
		String zero = FORMAT.format(0L);
		int strWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), zero);
		g.drawString(zero, xOffset - TICK_LENGTH - X_SHIFT - strWidth, height - 1 - 2);
		// 2. String
		String mid = FORMAT.format(maxValue / 2);
		strWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), mid);
		g.drawString(mid, xOffset - TICK_LENGTH - X_SHIFT - strWidth, (height + g.getFontMetrics()
			.getAscent()) / 2);
		// 3. String
		String maxValue = FORMAT.format(this.maxValue);
		strWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), maxValue);
		g.drawString(maxValue, xOffset - TICK_LENGTH - X_SHIFT - strWidth, g.getFontMetrics()
			.getAscent()
			+ 2 - 1);
	}

	/**
	 * Draw a single curve
	 * 
	 * @param g
	 *            Graphics
	 * @param line
	 *            DataLine
	 * @param width
	 *            Width
	 * @param height
	 *            Height
	 * @param factor
	 *            Scale factor
	 */
	private void drawCurve(Graphics g, DataLine line, int width, int height, double factor) {
		g.setColor(line.getForegroundColor());
		List values = line.getHistory();

		// Draw history
		int valueCount = values.size();
		// Newest value is at the right edge x = width; each older value is X_SHIFT pixels further
		// left.
		for (int i = valueCount - 1; i >= 1; i--) {
			Double previousValue = (Double) values.get(i - 1);
			Double currentValue = (Double) values.get(i);
			// x-coordinate
			int x1 = width - (valueCount - i - 1) * X_SHIFT;
			// Stops once the curve reaches the axis, so older values are never drawn over the
			// labels.
			if (x1 <= xOffset + 2) break;
			int previousY = (int) Math.round(previousValue.doubleValue() * factor);
			int currentY = (int) Math.round(currentValue.doubleValue() * factor);
			g.drawLine(x1, height - currentY - 1, x1 - X_SHIFT, height - previousY - 1);
		}
	}

	public void updatePanel() {
		// History limits are set before the maximum is recomputed, so it covers the trimmed
		// histories.
		updateDataLineHistories();
		updateMaxValue();
		// Move Grid
		gridXOffset -= X_SHIFT;
		if (gridXOffset < 0) {
			gridXOffset += GRID_SIZE;
		}
		repaint();
	}

	/**
	 * Set maximal number of values to display
	 */
	private void updateDataLineHistories() {
		// One value every X_SHIFT pixels fills the width; 300 pixels keep 100 values.
		int maxHistorySize = getWidth() / X_SHIFT;
		for (int i = 0; i < dataLines.size(); i++) {
			((DataLine) dataLines.get(i)).setMaxHistorySize(maxHistorySize);
		}
	}

	/**
	 * Updates the maximum value of any data line
	 */
	private void updateMaxValue() {
		// Starts from 0, so the axis maximum is never negative.
		maxValue = 0d;
		for (int i = 0; i < dataLines.size(); i++) {
			double dataLineMaxValue = ((DataLine) dataLines.get(i)).getMaxValue();
			if (dataLineMaxValue > maxValue) {
				maxValue = dataLineMaxValue;
			}
		}
	}
}
