package se.pelrabex.mt.ui.navibar;

/** Receives the changes of a {@link UINaviBar}'s panels; each method does nothing unless overridden. */
public abstract class UINaviBarAdapter {

    public void added(UINaviPanel panel, int position) {
    }

    public void removed(UINaviPanel panel, int position) {
    }

    public void moved(UINaviPanel panel, int from, int to) {
    }

    public void visibilityChanged(UINaviPanel panel, boolean isShown) {
    }
}
