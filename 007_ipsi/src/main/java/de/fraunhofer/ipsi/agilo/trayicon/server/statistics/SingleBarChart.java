package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.common.util.VerticalLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A single bar chart which displays a single data line. The scale used for display follows
 * the maximum value of the data line.
 */
public class SingleBarChart extends JPanel implements Observer {

	/** The preferred size of this panel. */
	private static final Dimension PREF_SIZE = new Dimension(120, 300);
	
	/** The data line with the values to display. */
	private DataLine dataLine;
	
	/** The label with the name and unit of the data line. */
	private VerticalLabel legendLabel;
	
	/**
	 * Creates an empty single bar chart.
	 */
	public SingleBarChart() {
		// This constructor leaves dataLine null, and paintComponent reads it, so setDataLine has
		// to be called before the chart is painted.
		super(new BorderLayout());
		
		legendLabel = new VerticalLabel(false);
		add(legendLabel, BorderLayout.WEST);
		
		ValuePanel valuePanel = new ValuePanel();
		add(valuePanel, BorderLayout.CENTER);
	}
	
	/**
	 * Creates a single bar chart with a data line.
	 * 
	 * @param dataLine The data line to display.
	 */
	public SingleBarChart(DataLine dataLine) {
		this();
		setDataLine(dataLine);
	}
	
	/**
	 * Sets the data line of the bar chart and starts to observe it.
	 * 
	 * @param dataLine The data line which should be set.
	 */
	public void setDataLine(DataLine dataLine) {
		// The old line is detached first so its updates no longer repaint this chart. The new
		// dataLine must not be null.
		if (this.dataLine != null) {
			this.dataLine.deleteObserver(this);
		}
		
		this.dataLine = dataLine;
		this.dataLine.addObserver(this);
		
		legendLabel.setText(dataLine.getNameUnit());
		
		repaint();
	}
	
	/** Redraws the chart when the data line is updated.
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) {
		repaint();
	}
	
	/**
	 * Used for displaying the bar itself. 
	 */
	private class ValuePanel extends JPanel
	implements IDisplayConstants {

		private static final int TOP = 8;
		
		private static final int LEFT = 8;
		
		private static final int TICK_WIDTH = 8;
		
		private static final int BAR_WIDTH = 16;
		
		private static final int GRID_SIZE = 12;
		
		public ValuePanel() {
			super(null);
			
			setBackground(Color.black);
		}
		
		/**
		 * Draws the bar chart when the data line is updated.
		 * 
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			double maxValue = dataLine.getMaxValue();
			// leave room below the chart for the value text
			int height = getHeight() - 24 - TOP;
			// Pixels per unit, for example 268 / 134 = 2.0.
			double singleUnitHeight = (height - TOP)/maxValue;
			
			int ascent = g.getFontMetrics().getAscent();
			Color fgColor = dataLine.getForegroundColor();
			
			drawGrid(g, height);
			
			// paint scale
			g.setColor(AXIS_COLOR);
			g.drawLine(LEFT, TOP, LEFT, height);
			
			g.drawLine(LEFT, TOP, LEFT + TICK_WIDTH, TOP); // top line
			g.drawLine(LEFT, height/2, LEFT + TICK_WIDTH, height/2); // middle line
			g.drawLine(LEFT, height, LEFT + TICK_WIDTH, height); // bottom line
			
			// paint tick labels
			Font oldFont = g.getFont();
			g.setFont(oldFont.deriveFont(TICK_FONT_SIZE));
			String tickStr = FORMAT.format(0.0);
			// Baselines are shifted by half the ascent so the text sits roughly centred on its
			// tick. The top label uses ascent so its top meets the panel edge.
			drawString(g, tickStr, height + ascent/2 - 2);
			tickStr = FORMAT.format(maxValue/2.0);
			drawString(g, tickStr, (height + ascent)/2 - 2);
			tickStr = FORMAT.format(maxValue);
			drawString(g, tickStr, ascent);
			g.setFont(oldFont);
			
			// tickStr still holds the maxValue label, taken as the widest one. The bar starts 3 px
			// past the tick, then the label width, then a 4 px gap.
			int maxValueWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), tickStr);
			int barX = LEFT + TICK_WIDTH + 3 + maxValueWidth + 4;
			String value = FORMAT.format(dataLine.getValue());
			int valueWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), value);
			g.drawString(value, barX + (BAR_WIDTH - valueWidth)/2, height + 20);
			
			// display bar
			int barHeight = (int) Math.round(dataLine.getValue() * singleUnitHeight);
			g.setColor(fgColor);
			// The bottom edge always lies at y = height. The top edge lies at
			// height - barHeight.
			g.drawRect(barX, height - barHeight, BAR_WIDTH, barHeight);
			((Graphics2D) g).setPaint(new GradientPaint(0, height,
				fgColor.darker().darker().darker(), 0, height - barHeight, fgColor));
			// The fill is inset by 1 px inside the outline. The gradient runs from a darkened
			// colour at the baseline to the full colour at the bar top.
			g.fillRect(barX + 1, height - barHeight + 1, BAR_WIDTH - 1, barHeight - 1);
		}
		
		private void drawGrid(Graphics g, int height) {
			g.setColor(GRID_COLOR);
			int width = getWidth() - LEFT;
			
			// paint from bottom (value = 0) to TOP (value = height)
			for (int i = height; i >= TOP; i -= GRID_SIZE) {
				g.drawLine(LEFT, i, width, i);
			}
			
			// paint from left (value = 0) to right (value = width)
			for (int i = 0; i <= width - LEFT; i += GRID_SIZE) {
				// The last vertical line lies at most at getWidth() - LEFT, leaving a LEFT-wide
				// margin on the right.
				g.drawLine(LEFT + i, TOP, LEFT + i, height);
			}
		}
		
		private void drawString(Graphics g, String str, int y) {
			g.drawString(str, LEFT + TICK_WIDTH + 3, y);
		}
		
		/**
		 * Returns the preferred size of the panel.
		 * 
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		public Dimension getPreferredSize() {
			return PREF_SIZE;
		}
	}
}
