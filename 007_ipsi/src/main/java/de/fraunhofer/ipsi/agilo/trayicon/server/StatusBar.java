/*
 * Right-aligned status strip that shows a clock with a day or night icon, a bar of the JVM's used
 * versus total memory, and a button that runs garbage collection. updatePanel refreshes the clock
 * and the memory bar together; the constructor calls it once, the owning frame's timer calls it
 * periodically, and the GC button calls it right after collecting. The memory unit (kilobytes or
 * megabytes) is chosen anew on each update from the current total. Thin vertical separators and a
 * gradient-filled bar are painted by two nested helper classes.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.debug.JVMInfo;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

class StatusBar extends JPanel implements IUpdatablePanel {

	private static final DateFormat DF = DateFormat.getTimeInstance(DateFormat.LONG);

	/**
	 * The date and calendar are overwritten by updateTime on every call instead of being allocated
	 * each time.
	 */
	private final Date reusedDate = new Date();

	private final Calendar reusedCalendar = Calendar.getInstance();
	private JProgressBar memoryBar;
	private JLabel timeLabel;

	StatusBar() {
		super(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground"))); //$NON-NLS-1$
		setupGUI();
		// The first update fills the clock and bar before any timer tick arrives.
		updatePanel();
	}

	private void setupGUI() {
		addSeparator();

		timeLabel = new JLabel();
		timeLabel.setToolTipText(Res.getString("console.status.time.tooltip")); //$NON-NLS-1$
		add(timeLabel);

		addSeparator();

		// These are global UIManager defaults, so they also affect progress bars created later
		// anywhere in the application.
		UIManager.put("ProgressBar.selectionForeground", Color.black);
		UIManager.put("ProgressBar.selectionBackground", Color.black);
		// The initial maximum is in megabytes; updatePanel resets maximum and value on each call,
		// possibly in kilobytes.
		memoryBar = new JProgressBar(0, (int) JVMInfo.getTotalMemory((byte) 2)); // megabytes
		memoryBar.setUI(new MyMemBarUI());
		memoryBar.setBorderPainted(false);
		memoryBar.setBackground(UIManager.getColor("Panel.background"));
		memoryBar.setOpaque(false);
		memoryBar.setStringPainted(true);
		add(memoryBar);

		JButton gcButton = new JButton(new GCAction());
		gcButton.setFocusPainted(false);
		gcButton.setBorderPainted(false);
		gcButton.setRolloverEnabled(false);
		gcButton.setMargin(new Insets(0, 0, 0, 0));

		add(gcButton);

	}

	private void addSeparator() {
		add(new MySep());
	}

	/** @see IUpdatablePanel */
	public void updatePanel() {
		updateTime();

		// unit 1 means kilobytes, unit 2 megabytes
		long totalMemory = JVMInfo.getTotalMemory((byte) 1);
		// Small heaps are shown in kilobytes: a total of 8000 K stays in K, while 65536 K is at
		// least 10000 and switches to megabytes.
		byte unit = totalMemory < 10000 ? (byte) 1 : (byte) 2;
		String unitString = unit == 1 ? "K" : "M";
		int used = (int) JVMInfo.getUsedMemory(unit);
		int total = (int) JVMInfo.getTotalMemory(unit);
		memoryBar.setMaximum(total);
		memoryBar.setValue(used);
		String of = Res.getString("console.status.mem.text.of");
		memoryBar.setString(used + unitString + " " + of + " " + total + unitString);

		String pattern = Res.getString("console.status.mem.tooltip");
		// The tooltip pattern receives used amount, unit, total amount and unit as arguments 0 to
		// 3.
		Object[] arguments = { new Integer(used), unitString, new Integer(total), unitString };
		memoryBar.setToolTipText(MessageFormat.format(pattern, arguments));
	}

	private void updateTime() {
		reusedDate.setTime(System.currentTimeMillis());
		reusedCalendar.setTime(reusedDate);
		int hourOfDay = reusedCalendar.get(Calendar.HOUR_OF_DAY);
		// Hours 7 through 17 get the day icon; 18 to 23 and 0 to 6 get the night icon, so 6 and 18
		// are both night.
		if (hourOfDay < 18 && hourOfDay > 6) {
			timeLabel.setIcon(Res.getIcon("time-day.png"));
		}
		else {
			timeLabel.setIcon(Res.getIcon("time-night.png"));
		}
		timeLabel.setText(DF.format(reusedDate));
	}

	private final class GCAction extends AbstractAction {
		public GCAction() {
			super(null, Res.getIcon("gc.png"));
			putValue(Action.SHORT_DESCRIPTION, Res.getString("console.status.mem.rungc"));
		}

		public void actionPerformed(ActionEvent e) {
			SystemHelper.invokeGC();
			// Refreshing right away lets the bar show the effect of the collection without waiting
			// for the next tick.
			updatePanel();
		}
	}

	/**
	 * Renders a separator in the parent panel.
	 */
	private static final class MySep extends JLabel {
		/**
		 * The separator is 6 pixels wide and its line is drawn at x=3, its middle.
		 */
		private static final Dimension DIM = new Dimension(6, 20);

		public Dimension getPreferredSize() {
			return DIM;
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(UIManager.getColor("controlShadow"));
			g.drawLine(3, 0, 3, getHeight());
		}
	}

	/**
	 * Renders the memory bar with a vertical gradient.
	 */
	private static final class MyMemBarUI extends BasicProgressBarUI {

		private static final Color lightColor;
		static {
			Color c = UIManager.getColor("List.selectionBackground");
			// Both bar colours are taken from the current look and feel and made translucent, with
			// alpha 152 and 223 out of 255.
			lightColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 152);
		}
		private static final Color darkColor;
		static {
			Color d = UIManager.getColor("ProgressBar.foreground");
			darkColor = new Color(d.getRed(), d.getGreen(), d.getBlue(), 223);
		}

		/** @see BasicProgressBarUI */
		protected void paintDeterminate(Graphics g, JComponent c) {
			Insets b = progressBar.getInsets(); // area for border
			int barRectWidth = progressBar.getWidth() - (b.right + b.left);
			int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);

			// The filled width is derived from the bar's value relative to its maximum.
			int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

			Graphics2D g2 = (Graphics2D) g;
			// The gradient is cyclic, dark at the top edge and light at half height, then
			// mirrored: with a height of 20 and no top inset it runs dark at y=0, light at y=10
			// and dark again at y=20.
			g2.setPaint(new GradientPaint(
					b.left,
					b.top,
					darkColor,
					b.left,
					(barRectHeight + b.top) / 2,
					lightColor,
					true));
			// Only the filled part is painted; the bar is non-opaque, so the panel background
			// shows through the rest.
			g.fillRect(b.left, b.top, amountFull, barRectHeight);

			if (progressBar.isStringPainted()) {
				paintString(g, b.left, b.top, barRectWidth, barRectHeight, amountFull, b);
			}
		}
	}

}
