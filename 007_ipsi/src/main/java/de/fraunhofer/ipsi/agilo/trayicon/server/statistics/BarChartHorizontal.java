/*
 * Draws one horizontal bar per DataLine in a Swing panel, all scaled against the largest maximum
 * among the lines. setDataLines detaches the chart from the previous lines and copies the new
 * list. It then registers the chart as an observer of each line, sizes the preferred height to the
 * number of lines and repaints. Each later change reported by a line triggers a repaint while the
 * chart is visible. The inner ValuePanel reads the shared list at paint time and draws the grid,
 * the value axis with three labelled ticks, each bar with its legend, and finally the vertical
 * axis.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A Panel displaying a bar chart
 */
public class BarChartHorizontal extends JPanel implements Observer, IDisplayConstants {

	/**
	 * Returned directly by getPreferredSize; only its height is changed, by setDataLines, and the
	 * width stays 100.
	 */
	private final Dimension prefSize = new Dimension(100, 100);

	/**
	 * The chart's own copy of the lines, so later changes to the caller's list do not alter what
	 * is drawn.
	 */
	private List dataLines = new ArrayList();

	/**
	 * BarChart
	 */
	public BarChartHorizontal() {
		// With BorderLayout, the ValuePanel added in CENTER fills the whole chart.
		super(new BorderLayout());
		ValuePanel valuePanel = new ValuePanel();
		add(valuePanel, BorderLayout.CENTER);
	}

	/**
	 * BarChart with DataLines
	 * 
	 * @param dataLines
	 *            Collection of DataLines
	 */
	public BarChartHorizontal(List dataLines) {
		this();
		setDataLines(dataLines);
	}

	/**
	 * Initialise BarChart with DataLines
	 * 
	 * @param dataLines
	 *            Collection of DataLines
	 */
	public void setDataLines(List dataLines) {
		// Observer registrieren
		for (int i = 0; i < this.dataLines.size(); i++) {
			((DataLine) this.dataLines.get(i)).deleteObserver(this);
		}
		// Clearing before addAll makes this a replacement rather than an append.
		this.dataLines.clear();
		this.dataLines.addAll(dataLines);
		for (int i = 0; i < dataLines.size(); i++) {
			DataLine dataLine = (DataLine) this.dataLines.get(i);
			dataLine.addObserver(this);
		}
		// 40 pixels of margin plus 44 per line, matching the 44-pixel row step used when painting;
		// for example, 3 lines give a height of 172.
		prefSize.height = 40 + dataLines.size() * 44;
		repaint();
	}

	public Dimension getPreferredSize() {
		return prefSize;
	}

	/**
	 * Reached through DataLine.notifyObservers after each added value; a hidden chart skips the
	 * repaint.
	 */
	public void update(Observable o, Object arg) {
		if (isVisible()) {
			repaint();
		}
	}

	/**
	 * Panel drawing the grid, the ticks and the bars
	 */
	private class ValuePanel extends JPanel {

		private static final int TOP = 8;

		private static final int LEFT = 8;

		private static final int RIGHT = 8;

		/**
		 * The larger bottom margin leaves room below the axis for the tick marks and their labels.
		 */
		private static final int BOTTOM = 24;

		private static final int TICK_HEIGHT = 8;

		public ValuePanel() {
			// Null layout because this panel has no children and only paints.
			super(null);
			setBackground(BACKGROUND_COLOR);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// maximum value
			double maxValue = getMaxValue();
			int width = getWidth() - LEFT - RIGHT;
			// Pixels per unit of value; for example, a width of 200 and a maximum of 50 give 4, so
			// a value of 12.5 becomes a 50-pixel bar.
			double singleUnitWidth = ((double) width) / maxValue;
			// draw lines
			drawGrid(g, getHeight() - BOTTOM);
			drawTicks(g, width, maxValue);
			// zeichne Balken
			int barsY = 32;
			// The first bar's top edge is at y = 32 and each further bar is 44 pixels lower; the
			// legend is drawn in the gap above each bar.
			for (int i = 0; i < dataLines.size(); i++) {
				DataLine dataLine = (DataLine) dataLines.get(i);
				drawBar((Graphics2D) g, dataLine, barsY + i * 44, singleUnitWidth);
			}
			// vert. Achse
			g.setColor(AXIS_COLOR);
			// Drawn last so the axis lies over the left ends of the bars and legends.
			g.drawLine(LEFT, getHeight() - BOTTOM, LEFT, TOP);
		}

		/**
		 * @return maximum value
		 */
		private double getMaxValue() {
			// Starting at 0 means the result is 0 when there are no lines and is never negative.
			double maxValue = 0;
			for (int i = 0; i < dataLines.size(); i++) {
				DataLine dataLine = (DataLine) dataLines.get(i);
				if (dataLine.getMaxValue() > maxValue) maxValue = dataLine.getMaxValue();
			}
			return maxValue;
		}

		private void drawGrid(Graphics g, int height) {
			g.setColor(GRID_COLOR);
			int width = getWidth() - LEFT;
			// vert. grid
			for (int i = 0; i <= width - LEFT; i += GRID_SIZE) {
				g.drawLine(LEFT + i, height, LEFT + i, TOP);
			}
			// horiz grid
			for (int i = height; i >= TOP; i -= GRID_SIZE) {
				g.drawLine(LEFT, i, width, i);
			}
		}

		/**
		 * Horizontal axis
		 * 
		 * @param g
		 *            Graphics
		 * @param width
		 *            Width
		 * @param maxValue
		 *            Maximum Value
		 */
		private void drawTicks(Graphics g, int width, double maxValue) {
			int bottom = getHeight() - BOTTOM;
			g.setColor(AXIS_COLOR);
			g.drawLine(LEFT, bottom, getWidth() - RIGHT, bottom);
			// 1st tick
			g.drawLine(LEFT, bottom, LEFT, bottom + TICK_HEIGHT);
			// 2nd tick
			g.drawLine(width / 2 + LEFT, bottom, width / 2 + LEFT, bottom + TICK_HEIGHT);
			// 3rd tick
			g.drawLine(width + LEFT, bottom, width + LEFT, bottom + TICK_HEIGHT);
			// write ticks
			Font oldFont = g.getFont();
			// Tick labels use the smaller tick font; the caller's font is restored after the third
			// label.
			g.setFont(oldFont.deriveFont(TICK_FONT_SIZE));
			// 1st string
			String tickStr = FORMAT.format(0);
			drawString(g, tickStr, LEFT);
			// 2nd string
			tickStr = FORMAT.format(maxValue / 2);
			int tickStrWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), tickStr);
			// Centres the label under the middle tick by subtracting half its pixel width.
			drawString(g, tickStr, LEFT + (width - tickStrWidth) / 2);
			// third string
			tickStr = FORMAT.format(maxValue);
			tickStrWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), tickStr);
			// Right-aligns the maximum label so it ends at the right tick.
			drawString(g, tickStr, LEFT + width - tickStrWidth);
			g.setFont(oldFont);
		}

		private void drawString(Graphics g, String text, int x) {
			// The baseline sits below the tick marks, one font ascent plus a 3-pixel gap under
			// them.
			g.drawString(text, x, (getHeight() - BOTTOM) + TICK_HEIGHT
				+ g.getFontMetrics().getAscent() + 3);
		}

		/**
		 * @param g
		 *            Graphics
		 * @param dataLine
		 *            DataLine
		 * @param y
		 *            Position y
		 * @param singleUnitWidth
		 *            Width of a single unit
		 */
		private void drawBar(Graphics2D g, DataLine dataLine, int y, double singleUnitWidth) {
			g.setColor(AXIS_COLOR);
			// Bar length in pixels, rounded to the nearest pixel from value times pixels per unit.
			int barWidth = (int) Math.round(dataLine.getValue() * singleUnitWidth);
			// Balken
			// Farben
			Color fgColor = dataLine.getForegroundColor();
			// Rahmen mit Vordergrundfarbe
			g.setColor(fgColor);
			g.drawRect(LEFT, y, barWidth, BAR_SIZE);
			// Ausgabe
			String value = dataLine.getFormattedValue();
			// Legend text of the form name, colon, formatted value, then unit; its width sizes the
			// erase rectangle below.
			String legend = dataLine.getName() + ": " + value + " " + dataLine.getUnit();
			FontMetrics fontMetrics = g.getFontMetrics();
			int legendWidth = SwingUtilities.computeStringWidth(fontMetrics, legend);
			// Hintergrund
			g.setColor(getBackground());
			// Paints the background over the grid behind the legend so the text stays readable.
			g.fillRect(LEFT, y - fontMetrics.getAscent() - 4, legendWidth + 3, fontMetrics
				.getAscent() + 3);
			// Legende
			g.setColor(fgColor);
			// The baseline is placed above the bar's top edge by the font descent plus 2 pixels.
			g.drawString(legend, LEFT + 2, y - fontMetrics.getDescent() - 2);
			//              Farbverlauf setzen
			g.setPaint(new GradientPaint(LEFT, y, fgColor.darker().darker().darker(), LEFT + barWidth, y, fgColor));
			// Balken ausgeben
			g.fillRect(LEFT, y + 1, barWidth, BAR_SIZE - 1);
		}

	}
}
