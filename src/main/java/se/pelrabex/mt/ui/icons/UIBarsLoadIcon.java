package se.pelrabex.mt.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.Timer;

/**
 * A "loading" animation of vertical bars that grow and shrink in turn. While started it repaints
 * the components that show it.
 */
public class UIBarsLoadIcon implements Icon {

    private static final int FRAMES = 8;

    private final Dimension size;
    private final int bars;
    private final List<Component> components = new ArrayList<>();
    private final Timer timer;
    private int frame;

    public UIBarsLoadIcon(Dimension size, int bars) {
        this.size = new Dimension(size);
        this.bars = Math.max(1, bars);
        timer = new Timer(100, e -> {
            frame = (frame + 1) % (FRAMES * this.bars);
            components.forEach(Component::repaint);
        });
    }

    /** Starts the animation, repainting the given components at each step. */
    public void start(Component... shownOn) {
        components.clear();
        components.addAll(Arrays.asList(shownOn));
        timer.start();
    }

    public void stop() {
        timer.stop();
        components.clear();
    }

    /** Lets the animation run for delay more milliseconds, then stops it and tells the listener. */
    public void stop(int delay, ActionListener whenStopped) {
        Timer later = new Timer(delay, e -> {
            stop();
            whenStopped.actionPerformed(e);
        });
        later.setRepeats(false);
        later.start();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int slot = size.width / (2 * bars - 1);
        int barWidth = Math.max(1, slot);
        int offset = (size.width - barWidth * (2 * bars - 1)) / 2;
        g.setColor(c != null && !c.isEnabled() ? Color.GRAY : new Color(0, 121, 129));
        for (int i = 0; i < bars; i++) {
            // each bar peaks FRAMES steps after the one before it
            int phase = Math.floorMod(frame - i * FRAMES, FRAMES * bars);
            double grow = phase < FRAMES ? Math.sin(Math.PI * phase / FRAMES) : 0;
            int h = (int) Math.round(size.height * (0.3 + 0.7 * grow));
            g.fillRect(x + offset + i * 2 * barWidth, y + (size.height - h) / 2, barWidth, h);
        }
    }

    @Override
    public int getIconWidth() {
        return size.width;
    }

    @Override
    public int getIconHeight() {
        return size.height;
    }
}
