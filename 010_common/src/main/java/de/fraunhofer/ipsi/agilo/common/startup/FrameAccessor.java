package de.fraunhofer.ipsi.agilo.common.startup;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

/**
 * Static utility class to access the splash frame or the first frame.
 * <p> 
 * Dialogs should access their parent through this class.
 * </p>
 * @see #getSplashFrame()
 */
public class FrameAccessor {
    private FrameAccessor() {
        // prevent instantiation
    }
    /**
     * Use this method in your dialog construction to access the parent 
     * frame. This method locates the ISplashDialog in the
     * system and returns it.
     * @return the first frame that is an ISplashDialog, or null if there is
     * none or the system is headless
     */
    public static Frame getSplashFrame() {
        if(GraphicsEnvironment.isHeadless()) {
            return null;
        }
        // Frame.getFrames() also returns frames that are not visible, so the splash is found even
        // while hidden.
        Frame[] frames = Frame.getFrames();
        Frame ret = null;
        for (int i = 0; i < frames.length; i++) {
            Frame f = frames[i];
            // The first matching frame in getFrames() order wins; any later splash frames are
            // ignored.
            if(f instanceof ISplashDialog) {
                ret = f;
                break;
            }
        }
        return ret;
    }
    /**
     * Returns the first frame of the vm, or null if there is none or the
     * system is headless.
     */
    public static Frame getFirstFrame() {
        if(GraphicsEnvironment.isHeadless()) {
            return null;
        }
        Frame[] frames = Frame.getFrames();
        // No frame has been created in this VM yet.
        if(frames.length == 0) {
            return null;
        } else {
            return frames[0];
        }
    }

}
