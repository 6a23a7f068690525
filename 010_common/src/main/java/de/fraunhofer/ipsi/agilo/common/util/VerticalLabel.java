package de.fraunhofer.ipsi.agilo.common.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label whose text runs vertically: turned by 90 degrees, clockwise
 * (read from top to bottom) or counter-clockwise (read from bottom to top).
 */
public class VerticalLabel extends JLabel {
    private boolean clockwise;
    /** True while the label is painted into the turned graphics. */
    private boolean painting;

    public VerticalLabel(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(size.height, size.width);
    }

    // While painting, the label lays out its text in the turned area.
    public int getWidth() {
        return painting ? super.getHeight() : super.getWidth();
    }
    public int getHeight() {
        return painting ? super.getWidth() : super.getHeight();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (clockwise) {
            g2.translate(super.getWidth(), 0);
            g2.rotate(Math.PI / 2);
        } else {
            g2.translate(0, super.getHeight());
            g2.rotate(-Math.PI / 2);
        }
        painting = true;
        try {
            super.paintComponent(g2);
        } finally {
            painting = false;
            g2.dispose();
        }
    }
}
