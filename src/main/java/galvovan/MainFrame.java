package galvovan;

import javax.swing.JFrame;

/**
 * A top-level window of the program: the repository manager, or the main window of an open
 * repository, which has a navigation bar.
 */
public abstract class MainFrame extends JFrame {

    /**
     * Shows or hides the navigation bar of the window; a window without one ignores it.
     */
    public void setNavigationBarVisible(boolean visible) {
    }
}
