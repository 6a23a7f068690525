package de.fendedor.ipsi.utils.gui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Shows a component alone in a frame.
 */
public class TestFrame
{

    /**
     * Sets the system look and feel; a failure keeps the default.
     */
    public static void initLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            // the default look and feel stays
        }
    }

    public static JFrame showTestFrame(JComponent component)
    {
        JFrame frame = new JFrame(component.getClass().getName());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(component);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }
}
