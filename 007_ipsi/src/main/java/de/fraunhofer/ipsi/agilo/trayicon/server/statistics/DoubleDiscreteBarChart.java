package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Discrete bar chart for 2 DataLines. Das Diagramm besteht aus: 2 "Balken", die
 * schrittweise gefüllt und geleert werden, und den aktuellen Messwerten.
 */
public class DoubleDiscreteBarChart extends JPanel implements IUpdatablePanel, IDisplayConstants {

	private double maxValue = 0;

	private final DataLine left;

	private final DataLine right;

	public DoubleDiscreteBarChart(DataLine left, DataLine right) {
		// Null layout: everything is painted directly in paintComponent.
		super(null);
		// Eigenschaften
		this.left = left;
		this.right = right;
		setBorder(LoweredBorder.INSTANCE);
		setBackground(BACKGROUND_COLOR);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		int width = getWidth();
		int height = getHeight();

		//       Balken
		drawBars((Graphics2D) g, height);

		// Ziffern
		drawString(g, width, height);
	}

	private void drawBars(Graphics2D g, int height) {
		Stroke oldStroke = g.getStroke();
		g.setStroke(new BasicStroke(2));
		// Balken
		drawBars(g, height, left);
		drawBars(g, height, right);
		g.setStroke(oldStroke);
	}

	private void drawBars(Graphics2D g, int height, DataLine column) {
		// Anzahl der Balken an dieser Spalte
		int barCount = (height - 56) / 4;
		// Anzahl der benutzten Balken an dieser Spalte
		int usedBarCount = (int) Math.round(barCount * column.getValue() / maxValue);
		// Anzahl der freien Balken an dieser Spalte
		int freeBarCount = barCount - usedBarCount;
		int x1 = getX1(column == left);
		int x2 = getX2(column == left);
		// freie Balken mit Hintergrundfarbe darzustellen
		g.setColor(column.getBackgroundColor());
		for (int i = 0; i < freeBarCount; i++) {
			// Free bars are drawn first from y 16 downwards, so lit bars fill up from the bottom.
			int y = 16 + i * 4;
			g.drawLine(x1, y, x2, y);
		}
		// aktuelle Balken mit Vordergrundfarbe darzustellen
		g.setColor(column.getForegroundColor());
		for (int i = freeBarCount; i < barCount; i++) {
			int y = 16 + i * 4;
			g.drawLine(x1, y, x2, y);
		}
	}

	/**
	 * Left x-coordinate of a column
	 * 
	 * @param leftColumn
	 *            if true then the left column is meant (otherwise the right one)
	 */
	private int getX1(boolean leftColumn) {
		// Greenwich-Linie liegt auf x = getWidth() / 2
		if (leftColumn) return getWidth() / 2 - BAR_SIZE - 2;
		return getWidth() / 2 + 2;
	}

	/**
	 * Right x-coordinate of a column
	 * 
	 * @param leftColumn
	 *            if true, the left column is meant (otherweise the right one)
	 */
	private int getX2(boolean leftColumn) {
		// Greenwich-Linie liegt auf x = getWidth() / 2
		if (leftColumn) return getWidth() / 2 - 2;
		return getWidth() / 2 + BAR_SIZE + 2;
	}

	/**
	 * Draw values
	 * 
	 * @param g
	 *            Graphics
	 * @param width
	 *            panel width
	 * @param height
	 *            panel height
	 */
	private void drawString(Graphics g, int width, int height) {
		// linke aktuellen Wert ausgeben
		//   Vordergrundfarbe setzen
		g.setColor(left.getForegroundColor());
		//     String erzeugen
		String leftText = FORMAT.format(left.getValue());
		//    Breite des Strings berechnen
		Rectangle2D leftBounds = g.getFontMetrics().getStringBounds(leftText, 0, leftText.length(),
			g);
		// Both values are centered horizontally; the left one sits 16 pixels above the right one.
		g.drawString(leftText, (width - (int) leftBounds.getWidth()) / 2, height - 24);

		//     rechter aktueller Wert
		//   Vordergrundfarbe setzen
		g.setColor(right.getForegroundColor());
		//     String erzeugen
		String rightText = FORMAT.format(right.getValue());
		//    Stringbreite berechnen
		Rectangle2D rightBounds = g.getFontMetrics().getStringBounds(rightText, 0, rightText.length(),
			g);
		g.drawString(rightText, (width - (int) rightBounds.getWidth()) / 2, height - 8);
	}

	/**
	 * The maximum is recomputed before repainting so bar counts use the new scale.
	 */
	public void updatePanel() {
		maxValue = calculateMaxValue();
		repaint();
	}

	/**
	 * Maximum value, rounded up when exceeded
	 */
	private double calculateMaxValue() {
		double biggerValue = Math.max(left.getValue(), right.getValue());
		if (biggerValue > maxValue) return Math.ceil(biggerValue) + 0.05;
		return maxValue;
	}

}
