/*
 * Undecorated startup frame that shows a status message above a progress bar. Because it
 * implements ISplashDialog, FrameAccessor.getSplashFrame can find it as the parent for startup
 * dialogs. The constructor builds the panel, packs it, fixes the width and centers the frame.
 * setMessage and setProgress write straight to the label and the bar.
 */
package de.fraunhofer.ipsi.agilo.common.startup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A very simple SplashDialog implementation.
 * <p>
 * It can be located through the FrameAccessor class.
 * </p>
 */
public class SimpleSplashDialog extends JFrame implements ISplashDialog {
    private JProgressBar progressBar;
    private JLabel label;
    /**
     * Create a simple splash dialog.
     * 
     * @param title the title of the dialog.
     * 
     * @throws HeadlessException if the system is headless.
     */
    public SimpleSplashDialog(String title) throws HeadlessException {
        super(title);
        setResizable(false);
        // The close action does nothing, so the user cannot dismiss the splash.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        initComponents();
        pack();
        // pack must run first to compute the preferred height of the label and the bar; the frame
        // then keeps that height with a fixed width of 400.
        setSize(400, getHeight());
        setLocationRelativeTo(null);
    }
    private void initComponents() {
        progressBar = new JProgressBar();
        progressBar.setStringPainted(false);
        
        // A single space gives the label one text line of height when pack measures it.
        label = new JLabel(" ");
        label.setVerticalAlignment(JLabel.CENTER);

        JPanel panel = new JPanel(new BorderLayout(6,6));
        panel.setBorder(new CompoundBorder(
                new LineBorder(Color.black), new EmptyBorder(6,6,6,6)));
        panel.add(label, BorderLayout.CENTER);
        panel.add(progressBar, BorderLayout.SOUTH);
        getContentPane().add(panel);
    }
    /**
     * {@inheritDoc}
     */
    public void setProgress(int value) {
        // The default range is 0 to 100, and the bar's model clamps values outside that range.
        progressBar.setValue(value);
    }
    /**
     * {@inheritDoc}
     */
    public synchronized void setMessage(String message) {
        label.setText(message);
    }
    /**
     * {@inheritDoc}
     */
    public Component getComponent() {
        return this;
    }

}
