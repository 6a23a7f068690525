/*
 * Draws one vertical bar per DataLine side by side, with the value scale on the left, all scaled
 * against the largest maximum among the lines. setDataLines moves the observer registration from
 * the old lines to a copied list of new ones and repaints. Each later change reported by a line
 * triggers a repaint while the chart is visible. At paint time, the inner ValuePanel draws the
 * grid and the vertical axis with labels for zero, half and maximum. It then places the bars to
 * the right of the widest label, each with its value beneath and its name and unit written upward
 * beside it.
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
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel, welches ein Balkendiagramm darstellt
 */
public class BarChartVertical extends JPanel implements Observer {

	/**
	 * Fixed size reported by the inner ValuePanel's getPreferredSize.
	 */
	private static final Dimension PREF_SIZE = new Dimension(120, 300);

	private List dataLines = new ArrayList();

	public BarChartVertical() {
		super(new BorderLayout());
		ValuePanel valuePanel = new ValuePanel();
		// The ValuePanel fills the chart and does all of the drawing.
		add(valuePanel, BorderLayout.CENTER);
	}

	public BarChartVertical(List dataLines) {
		this();
		setDataLines(dataLines);
	}

	public void setDataLines(List dataLines) {
		// Observer registrieren
		for (int i = 0; i < this.dataLines.size(); i++) {
			((DataLine) this.dataLines.get(i)).deleteObserver(this);
		}
		this.dataLines.clear();
		// Copies the list so the chart keeps its own set of observed lines.
		this.dataLines.addAll(dataLines);
		for (int i = 0; i < dataLines.size(); i++) {
			DataLine dataLine = (DataLine) this.dataLines.get(i);
			dataLine.addObserver(this);
		}
		repaint();
	}

	/**
	 * Called after a DataLine adds a value; a hidden chart does not repaint.
	 */
	public void update(Observable o, Object arg) {
		if (isVisible()) {
			repaint();
		}
	}

	/**
	 * Panel mit vertikalen Skala
	 * 
	 */
	private class ValuePanel extends JPanel implements IDisplayConstants {

		private static final int TOP = 8;

		private static final int LEFT = 8;

		private static final int BOTTOM = 24;

		private static final int TICK_WIDTH = 8;

		public ValuePanel() {
			super(null);
			setBackground(BACKGROUND_COLOR);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// maximaler Wert
			double maxValue = getMaxValue();
			// Plot height between the top margin and the bottom margin that holds the value
			// labels.
			int height = getHeight() - BOTTOM - TOP;
			// Pixels per unit; for example, a height of 200 and a maximum of 40 give 5, so a value
			// of 10 gives a 50-pixel bar.
			double singleUnitHeight = ((double) height) / maxValue;
			// draw lines
			drawGrid(g, height);
			drawTicks(g, height, maxValue);
			// Bars start right of the tick labels so that they do not overlap.
			int barsX = getBarsX(maxValue, g);
			// zeichne Balken
			for (int i = 0; i < dataLines.size(); i++) {
				DataLine dataLine = (DataLine) dataLines.get(i);
				// Each bar is 52 pixels right of the previous one.
				drawBar((Graphics2D) g, dataLine, barsX + i * 52, height, singleUnitHeight);
			}
		}

		private double getMaxValue() {
			double maxValue = 0;
			for (int i = 0; i < dataLines.size(); i++) {
				DataLine dataLine = (DataLine) dataLines.get(i);
				// Uses each line's recorded maximum rather than its current value, so the scale
				// does not shrink when values drop.
				if (dataLine.getMaxValue() > maxValue) maxValue = dataLine.getMaxValue();
			}
			return maxValue;
		}

		private void drawGrid(Graphics g, int height) {
			g.setColor(GRID_COLOR);
			int width = getWidth() - LEFT;
			// horizontal grid
			for (int i = height + TOP; i >= TOP; i -= GRID_SIZE) {
				g.drawLine(LEFT, i, width, i);
			}
			// vertical grid
			for (int i = 0; i <= width - LEFT; i += GRID_SIZE) {
				g.drawLine(LEFT + i, TOP, LEFT + i, height + TOP);
			}
		}

		/**
		 * Vertical Axis
		 * 
		 * @param g
		 *            Graphics
		 * @param height
		 *            Height
		 * @param maxValue
		 *            Maximum Value
		 */
		private void drawTicks(Graphics g, int height, double maxValue) {
			int ascent = g.getFontMetrics().getAscent();
			g.setColor(AXIS_COLOR);
			// Vertical axis from the top of the plot down to its bottom.
			g.drawLine(LEFT, TOP, LEFT, height + TOP);
			// 1st tick
			g.drawLine(LEFT, TOP, LEFT + TICK_WIDTH, TOP);
			// 2nd tick
			g.drawLine(LEFT, TOP + height / 2, LEFT + TICK_WIDTH, TOP + height / 2);
			// 3rd tick
			g.drawLine(LEFT, TOP + height, LEFT + TICK_WIDTH, TOP + height);
			// draw ticks
			Font oldFont = g.getFont();
			// Labels use the smaller tick font; the original font is restored at the end.
			g.setFont(oldFont.deriveFont(TICK_FONT_SIZE));
			// 1st string
			String tickStr = FORMAT.format(0);
			// LEFT and TOP are both 8, so this baseline is 2 pixels above the bottom tick.
			drawString(g, tickStr, LEFT + height - 2);
			// 2nd string
			tickStr = FORMAT.format(maxValue / 2);
			// Roughly centres the half-value label on the middle tick using the ascent of the font
			// in effect before the switch.
			drawString(g, tickStr, LEFT + (height + ascent) / 2 - 2);
			// 3rd string
			tickStr = FORMAT.format(maxValue);
			// The top label hangs just below the top tick.
			drawString(g, tickStr, LEFT + ascent - 4);
			g.setFont(oldFont);
		}

		private void drawString(Graphics g, String text, int y) {
			// Labels start 3 pixels right of the tick ends.
			g.drawString(text, LEFT + TICK_WIDTH + 3, y);
		}

		/**
		 * @param maxValue
		 *            Maximum value
		 * @param g
		 *            Graphics
		 * @return Start position with respect to x
		 */
		private int getBarsX(double maxValue, Graphics g) {
			String widestString = FORMAT.format(maxValue);
			int widestStringWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(),
				widestString);
			// For example, a maximum label 30 pixels wide gives 8 + 8 + 3 + 30 + 4 = 53.
			return LEFT + TICK_WIDTH + 3 + widestStringWidth + 4;
		}

		/**
		 * @param g
		 *            Graphics
		 * @param dataLine
		 *            DataLine
		 * @param x
		 *            Position x
		 * @param height
		 *            Height of the drawing area
		 * @param singleUnitHeight
		 *            Height of a single unit
		 */
		private void drawBar(Graphics2D g, DataLine dataLine, int x, int height,
			double singleUnitHeight) {
			g.setColor(AXIS_COLOR);
			// value
			String value = FORMAT.format(dataLine.getValue());
			FontMetrics fontMetrics = g.getFontMetrics();
			int valueWidth = SwingUtilities.computeStringWidth(fontMetrics, value);
			// Centres the value text under the bar, in the bottom margin 16 pixels below the
			// plot's bottom edge.
			g.drawString(value, x + (BAR_SIZE - valueWidth) / 2, height + TOP + 24 - 8);
			// Balken
			int barHeight = (int) Math.round(dataLine.getValue() * singleUnitHeight);
			// Farben
			Color fgColor = dataLine.getForegroundColor();
			// Rahmen mit Vordergrundfarbe
			g.setColor(fgColor);
			// The outline rises from the plot's bottom edge by the bar height.
			g.drawRect(x, TOP + height - barHeight, BAR_SIZE, barHeight);
			// Datenleitungsnamen und -einheit vertikal ausgeben
			AffineTransform oldTr = g.getTransform();
			g.rotate(-(Math.PI / 2d));
			g.translate(-height, 0);
			// After the rotation by minus a quarter turn and the shift by minus height, the text
			// starts at device y = height and runs upward, its baseline just left of the bar.
			g.drawString(dataLine.getNameUnit(), 0, x - fontMetrics.getDescent() - 2);
			// Restores the unrotated transform so the gradient and fill that follow use normal
			// coordinates.
			g.setTransform(oldTr);
			//      Farbverlauf setzen
			g.setPaint(new GradientPaint(0, TOP + height, fgColor.darker().darker().darker(), 0,
				TOP + height - barHeight, fgColor));
			// Balken ausgeben
			g.fillRect(x + 1, TOP + height - barHeight + 1, BAR_SIZE - 1, barHeight - 1);
		}

		public Dimension getPreferredSize() {
			return PREF_SIZE;
		}

	}
}
