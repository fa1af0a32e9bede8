/*
 * Shows content in a borderless window drawn as a box with a triangular arrow on one side, placed
 * so that the arrow's tip lands on a point of an invoker component. show picks the arrow side,
 * flipping it to the opposite side when the window would run off the screen, then places the
 * window and cuts its shape to the balloon outline where the platform allows. Each showing ends
 * through close or the focus listener; both set closed before hiding, so at most one of onConfirm,
 * onCancel or onHide runs before dispose.
 */
package se.pelrabex.mt.ui.dialog;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.pelrabex.mt.tools.geom.ShapeTools.Direction;

/**
 * An undecorated popup window with an arrow that points at the spot it is shown for (see
 * {@link #show(Component, int, int)}). Subclasses fill its content pane. It is confirmed with Enter,
 * its OK button or {@link #close(boolean) close(true)} (onConfirm), cancelled with Escape or its
 * Cancel button (onCancel), and, when made so, hidden by clicking outside it (onHide).
 */
public abstract class UIPopup extends JDialog {

    /**
     * The arrow's depth in pixels and half its base, so the triangle is 16 pixels wide and 8 deep.
     */
    private static final int ARROW = 8;

    /**
     * The panel that subclasses fill through getContentPane; it is transparent so that the balloon
     * painted behind it shows through.
     */
    private final JPanel content = new JPanel(new BorderLayout());
    private final Balloon balloon = new Balloon();
    private final JLabel titleLabel = new JLabel();
    private boolean hideOnFocusLost;
    private Direction preferredDirection = Direction.TOP;
    private Color backgroundColor = UIManager.getColor("Panel.background");
    private Color borderColor = Color.GRAY;
    /**
     * Set before any callback so that a second ending (Escape after a lost focus, say) does
     * nothing; show clears it again.
     */
    private boolean closed;

    /**
     * @param showButtons     whether the popup has OK and Cancel buttons
     * @param hideOnFocusLost whether the popup hides (onHide) when another window gets the focus
     */
    public UIPopup(boolean showButtons, boolean hideOnFocusLost) {
        // The cast picks JDialog's Frame constructor for a popup that has no owner.
        super((Frame) null);
        init(showButtons, hideOnFocusLost);
    }

    public UIPopup(Window parent, boolean showButtons, boolean hideOnFocusLost) {
        super(parent);
        init(showButtons, hideOnFocusLost);
    }

    /** Called when the popup is confirmed. */
    protected abstract void onConfirm();

    /** Called when the popup is cancelled. */
    protected abstract void onCancel();

    /** Called when the popup hides because the focus went elsewhere. */
    protected abstract void onHide();

    /** Whether the popup may be confirmed with Enter or its OK button. */
    protected boolean isInputValid() {
        return true;
    }

    /** The side of the popup that its arrow should be on; the other side is used where the screen has no room. */
    public void setPreferredArrowDirection(Direction direction) {
        preferredDirection = direction;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        balloon.repaint();
    }

    public void setBorderColor(Color color) {
        borderColor = color;
        balloon.repaint();
    }

    /** Shows the popup with its arrow at (x, y) of the invoker. */
    public void show(Component invoker, int x, int y) {
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, invoker);
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
        // Uses the bounds of the invoker's screen, or the toolkit's screen size at the origin when
        // the invoker has no graphics configuration.
        Rectangle screen = gc != null ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        Direction d = preferredDirection;
        // The arrow is set to the preferred side before pack so that the measured size includes
        // that side's deeper border; a flip only swaps it with the opposite side, so the packed
        // size stays right.
        balloon.setArrow(d, 0);
        pack();
        int w = getWidth();
        int h = getHeight();
        // For example, with a TOP arrow the window hangs below the point: at p.y 1000, h 120 and a
        // screen 1080 tall from y 0, 1120 > 1080 flips the arrow to BOTTOM and puts the window
        // above the point. The flipped side is not checked again.
        if (d == Direction.TOP && p.y + h > screen.y + screen.height) {
            d = Direction.BOTTOM;
        } else if (d == Direction.BOTTOM && p.y - h < screen.y) {
            d = Direction.TOP;
        } else if (d == Direction.LEFT && p.x + w > screen.x + screen.width) {
            d = Direction.RIGHT;
        } else if (d == Direction.RIGHT && p.x - w < screen.x) {
            d = Direction.LEFT;
        }
        int wx;
        int wy;
        if (d == Direction.TOP || d == Direction.BOTTOM) {
            // Centres the window on the point but keeps it on screen: on a screen from 0 to 1920
            // with w 300 and p.x 1850, wx = max(0, min(1700, 1620)) = 1620.
            wx = Math.max(screen.x, Math.min(p.x - w / 2, screen.x + screen.width - w));
            wy = d == Direction.TOP ? p.y : p.y - h;
            // The arrow offset is measured from the window's edge, so after that clamp it is 1850
            // - 1620 = 230 and still points at p.
            balloon.setArrow(d, p.x - wx);
        } else {
            wy = Math.max(screen.y, Math.min(p.y - h / 2, screen.y + screen.height - h));
            wx = d == Direction.LEFT ? p.x : p.x - w;
            balloon.setArrow(d, p.y - wy);
        }
        setLocation(wx, wy);
        // The shape is cut only once the size and arrow side are final.
        applyShape();
        closed = false;
        setVisible(true);
    }

    /** Closes the popup, confirming it (onConfirm) or cancelling it (onCancel). */
    public void close(boolean confirm) {
        // A second call, or one after the focus listener has hidden the popup, does nothing.
        if (closed) {
            return;
        }
        closed = true;
        // The popup is hidden before the callback runs and disposed after it, so the callback can
        // still read the subclass's components.
        setVisible(false);
        if (confirm) {
            onConfirm();
        } else {
            onCancel();
        }
        dispose();
    }

    @Override
    public Container getContentPane() {
        // null while JDialog's constructor runs
        return content != null ? content : super.getContentPane();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // The null check covers a call made before the field initializers have run.
        if (titleLabel != null) {
            titleLabel.setText(title);
            // The bold title row is shown only for a non-empty title; init starts it hidden.
            titleLabel.setVisible(title != null && !title.isEmpty());
        }
    }

    private void init(boolean showButtons, boolean hideOnFocusLost) {
        this.hideOnFocusLost = hideOnFocusLost;
        // setUndecorated must be called before the window is displayable, which holds because init
        // runs in the constructor.
        setUndecorated(true);
        content.setOpaque(false);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));
        titleLabel.setVisible(false);
        balloon.add(titleLabel, BorderLayout.NORTH);
        balloon.add(content, BorderLayout.CENTER);
        if (showButtons) {
            balloon.add(createButtons(), BorderLayout.SOUTH);
        }
        // The balloon becomes the root pane's real content pane and holds the title, the subclass
        // content and the buttons.
        getRootPane().setContentPane(balloon);

        JComponent root = getRootPane();
        // Bound on the root pane for the whole focused window, so Escape and Enter work whichever
        // child has the focus; Enter goes through confirm, so isInputValid still applies.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "confirm");
        root.getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        root.getActionMap().put("confirm", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window by any other means counts as a cancel.
                close(false);
            }
        });
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                Window opposite = e.getOppositeWindow();
                // Ignored when hiding on focus loss is off, when the popup has already ended or is
                // hidden, or when the focus moved to a window that descends from the popup, such
                // as one it owns.
                if (!UIPopup.this.hideOnFocusLost || closed || !isVisible()
                        || (opposite != null && SwingUtilities.isDescendingFrom(opposite, UIPopup.this))) {
                    return;
                }
                // Follows the same order as close: mark it closed, hide it, run the callback, then
                // dispose.
                closed = true;
                setVisible(false);
                onHide();
                dispose();
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Any change of size cuts the shape again, so the shape follows the new size.
                applyShape();
            }
        });
    }

    private JPanel createButtons() {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        JButton ok = new JButton(langBundle.getString("Ok"));
        // OK goes through the same validity check as Enter.
        ok.addActionListener(e -> confirm());
        JButton cancel = new JButton(langBundle.getString("Cancel"));
        cancel.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        buttons.add(ok);
        buttons.add(cancel);
        return buttons;
    }

    private void confirm() {
        if (isInputValid()) {
            close(true);
        } else {
            // Invalid input only beeps and leaves the popup open.
            Toolkit.getDefaultToolkit().beep();
        }
    }

    // cuts the window to the balloon where the system can
    private void applyShape() {
        GraphicsConfiguration gc = getGraphicsConfiguration();
        // Without per-pixel transparency the window keeps its rectangle, and only the painting
        // shows the balloon.
        if (gc != null && gc.getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT)) {
            setShape(balloon.outline(getWidth(), getHeight()));
        }
    }

    // the window's content: a box with an arrow on one side
    private class Balloon extends JPanel {

        /**
         * The arrow's side, and its offset along that side from the window's left or top edge.
         */
        private Direction direction = Direction.TOP;
        private int arrowAt;

        Balloon() {
            super(new BorderLayout());
            setOpaque(false);
        }

        void setArrow(Direction direction, int arrowAt) {
            this.direction = direction;
            this.arrowAt = arrowAt;
            int a = ARROW + 2;
            // With a TOP arrow the top inset is 10 and the others are 2, so the content clears the
            // arrow and stays off the outline.
            setBorder(BorderFactory.createEmptyBorder(direction == Direction.TOP ? a : 2, direction == Direction.LEFT ? a : 2,
                    direction == Direction.BOTTOM ? a : 2, direction == Direction.RIGHT ? a : 2));
            repaint();
        }

        Area outline(int w, int h) {
            boolean vertical = direction == Direction.TOP || direction == Direction.BOTTOM;
            // Keeps the arrow's base inside the body: with w 200 and arrowAt 230, at = max(10,
            // min(230, 190)) = 190; the 0 set during pack gives 10.
            int at = Math.max(ARROW + 2, Math.min(arrowAt, (vertical ? w : h) - ARROW - 2));
            Rectangle body;
            Polygon arrow = new Polygon();
            switch (direction) {
                case BOTTOM:
                    body = new Rectangle(0, 0, w, h - ARROW);
                    arrow.addPoint(at - ARROW, h - ARROW);
                    arrow.addPoint(at, h);
                    arrow.addPoint(at + ARROW, h - ARROW);
                    break;
                case LEFT:
                    body = new Rectangle(ARROW, 0, w - ARROW, h);
                    arrow.addPoint(ARROW, at - ARROW);
                    arrow.addPoint(0, at);
                    arrow.addPoint(ARROW, at + ARROW);
                    break;
                case RIGHT:
                    body = new Rectangle(0, 0, w - ARROW, h);
                    arrow.addPoint(w - ARROW, at - ARROW);
                    arrow.addPoint(w, at);
                    arrow.addPoint(w - ARROW, at + ARROW);
                    break;
                // TOP: the body starts ARROW pixels down, and the triangle's tip touches y 0.
                default:
                    body = new Rectangle(0, ARROW, w, h - ARROW);
                    arrow.addPoint(at - ARROW, ARROW);
                    arrow.addPoint(at, 0);
                    arrow.addPoint(at + ARROW, ARROW);
            }
            Area area = new Area(body);
            area.add(new Area(arrow));
            return area;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // A copy of the graphics keeps the antialiasing hint and the colours from reaching the
            // children's painting.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(backgroundColor);
            g2.fill(outline(getWidth(), getHeight()));
            g2.setColor(borderColor);
            // The outline is drawn one pixel smaller so that its right and bottom strokes fall
            // inside the component.
            g2.draw(outline(getWidth() - 1, getHeight() - 1));
            g2.dispose();
        }
    }
}
