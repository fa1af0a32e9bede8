/*
 * Shows the active panel's content above the divider of a vertical split pane and the panel
 * buttons below it, keeping panels in one ordered list plus a set of hidden ones. Every change of
 * panels, visibility, the active panel or the big-button count ends in rebuildButtons, which
 * recreates all buttons and snaps the divider to their preferred height. A divider drag becomes a
 * new big-button count on mouse release, and adapters are told of each change after the bar has
 * updated itself.
 */
package se.pelrabex.mt.ui.navibar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A navigation bar of panels (sidebars): the active panel's content on top and, below a divider,
 * a stack of big buttons, one per shown panel, then a row of small buttons for the panels that do
 * not fit and an options button. Dragging the divider sets how many big buttons there are. The
 * options popup shows or hides panels and holds the items given to {@link #addMenu}. The parts
 * come from a {@link UINaviComponentFactory}.
 */
public class UINaviBar extends JPanel {

    private final UINaviComponentFactory factory;
    private final List<UINaviPanel> panels = new ArrayList<>();
    /**
     * Always a subset of panels: removeNaviPanel drops a panel from here too, and setShown ignores
     * panels not in the list.
     */
    private final Set<UINaviPanel> hidden = new HashSet<>();
    private final List<UINaviBarAdapter> listeners = new ArrayList<>();
    private final List<JMenuItem> menuItems = new ArrayList<>();
    private final JPanel contentArea = new JPanel(new BorderLayout());
    private final JPanel buttonArea = new ButtonArea();
    private final JPanel smallButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JSplitPane splitPane;
    private final JPanel topPanel;
    private final JPanel bottomPanel;
    private final JPopupMenu optionMenu;
    private UINaviDividerPainter dividerPainter;
    private boolean useLookAndFeel = true;
    private UINaviPanel active;
    /**
     * Starts unlimited so every shown panel gets a big button until the first divider drag sets a
     * count.
     */
    private int bigButtonCount = Integer.MAX_VALUE;
    /**
     * Preferred height of the last big button built, used by dividerDragged to turn pixels into a
     * count; kept at least 1 so the division never fails.
     */
    private int bigButtonHeight = 40;

    public UINaviBar(UINaviComponentFactory factory) {
        super(new BorderLayout());
        this.factory = factory;
        // The split pane must exist before initializeDividerPainter, since the factory may call
        // setDividerSize or setDividerPainter, which both use it.
        splitPane = factory.createSplitPane(this);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Weight 1.0 gives all extra or lost height to the content, so a resize leaves the button
        // area alone until fitDivider runs.
        splitPane.setResizeWeight(1.0);
        splitPane.setUI(new DividerUI());
        factory.initializeDividerPainter(this);

        topPanel = factory.createTopPanel(this);
        topPanel.setLayout(new GridLayout(0, 1));
        bottomPanel = factory.createBottomPanel(this);
        bottomPanel.setLayout(new BorderLayout());
        smallButtons.setOpaque(false);
        bottomPanel.add(smallButtons, BorderLayout.CENTER);
        AbstractButton options = factory.createOptionsMenuButton(this);
        options.addActionListener(e -> showOptionMenu(options));
        bottomPanel.add(options, BorderLayout.EAST);
        optionMenu = factory.createOptionMenu(this);

        contentArea.setMinimumSize(new Dimension(0, 0));
        buttonArea.add(topPanel, BorderLayout.CENTER);
        buttonArea.add(bottomPanel, BorderLayout.SOUTH);
        splitPane.setTopComponent(contentArea);
        splitPane.setBottomComponent(buttonArea);
        // Before the first layout the height is zero and fitDivider does nothing, so this places
        // the divider once the pane has a size.
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fitDivider();
            }
        });
        add(splitPane, BorderLayout.CENTER);
    }

    public void addNaviPanel(UINaviPanel panel) {
        panels.add(panel);
        // The first panel added becomes active; setActive already rebuilds the buttons, so only
        // the other branch calls rebuildButtons.
        if (active == null) {
            setActive(panel);
        } else {
            rebuildButtons();
        }
        int position = panels.size() - 1;
        // Listeners are called on a copy so one may add or remove listeners while being notified.
        new ArrayList<>(listeners).forEach(l -> l.added(panel, position));
    }

    public void removeNaviPanel(UINaviPanel panel) {
        int position = panels.indexOf(panel);
        if (position < 0) {
            return;
        }
        panels.remove(position);
        hidden.remove(panel);
        if (panel.equals(active)) {
            // The next active panel is the first shown one in list order, or null, which empties
            // the content, when all remaining panels are hidden.
            setActive(firstShown());
        } else {
            rebuildButtons();
        }
        new ArrayList<>(listeners).forEach(l -> l.removed(panel, position));
    }

    /** Moves the panel to the position among all panels, shown or hidden. */
    public void moveNaviPanel(UINaviPanel panel, int position) {
        int from = panels.indexOf(panel);
        if (from < 0 || from == position) {
            return;
        }
        panels.remove(from);
        // The position is clamped after removal: with three panels, moving the first to 5 leaves
        // size 2 and inserts at index 2, the end.
        panels.add(Math.min(position, panels.size()), panel);
        rebuildButtons();
        new ArrayList<>(listeners).forEach(l -> l.moved(panel, from, position));
    }

    public int getNaviPanelCount() {
        return panels.size();
    }

    public UINaviPanel getNaviPanel(int index) {
        return panels.get(index);
    }

    public void show(UINaviPanel panel) {
        setShown(panel, true);
    }

    public void hide(UINaviPanel panel) {
        setShown(panel, false);
    }

    /** Whether the panel is in the bar and not hidden. */
    public boolean isShowing(UINaviPanel panel) {
        return panels.contains(panel) && !hidden.contains(panel);
    }

    /** Shows the panel's content and marks its button. */
    public void setActive(UINaviPanel panel) {
        // Membership is not checked; null clears the content and leaves no button selected.
        active = panel;
        contentArea.removeAll();
        if (panel != null) {
            contentArea.add(panel.getContent(), BorderLayout.CENTER);
        }
        contentArea.revalidate();
        contentArea.repaint();
        rebuildButtons();
    }

    public void addNaviBarListener(UINaviBarAdapter listener) {
        listeners.add(listener);
    }

    /** Adds an item to the options popup. */
    public void addMenu(JMenuItem item) {
        menuItems.add(item);
    }

    public void setDividerPainter(UINaviDividerPainter painter) {
        dividerPainter = painter;
        splitPane.repaint();
    }

    /** Whether the divider is painted by the look and feel rather than by the divider painter. */
    public void paintUsingCurrentLookAndFeel(boolean useLookAndFeel) {
        this.useLookAndFeel = useLookAndFeel;
        splitPane.repaint();
    }

    public void setDividerSize(int size) {
        splitPane.setDividerSize(size);
    }

    private void setShown(UINaviPanel panel, boolean shown) {
        // Unknown panels and requests that change nothing return early without notifying
        // listeners.
        if (!panels.contains(panel) || isShowing(panel) == shown) {
            return;
        }
        if (shown) {
            hidden.remove(panel);
        } else {
            hidden.add(panel);
        }
        // Hiding the active panel moves activity to the first shown panel; showing a panel while
        // none is active makes it active.
        if (!shown && panel.equals(active)) {
            setActive(firstShown());
        } else if (shown && active == null) {
            setActive(panel);
        } else {
            rebuildButtons();
        }
        new ArrayList<>(listeners).forEach(l -> l.visibilityChanged(panel, shown));
    }

    private UINaviPanel firstShown() {
        return panels.stream().filter(p -> !hidden.contains(p)).findFirst().orElse(null);
    }

    /**
     * Old buttons are dropped with their listeners. Shown panels are counted in order: with five
     * shown and bigButtonCount 3, the first three get big buttons and the last two small ones with
     * tooltips.
     */
    private void rebuildButtons() {
        topPanel.removeAll();
        smallButtons.removeAll();
        int index = 0;
        for (UINaviPanel panel : panels) {
            if (hidden.contains(panel)) {
                continue;
            }
            AbstractButton button;
            if (index++ < bigButtonCount) {
                button = factory.createTopButton(this, panel.getTitle(), panel.getMediumIcon());
                bigButtonHeight = Math.max(1, button.getPreferredSize().height);
                topPanel.add(button);
            } else {
                button = factory.createBottomButton(this, panel.getTitle(), panel.getSmallIcon());
                button.setToolTipText(panel.getTitle());
                smallButtons.add(button);
            }
            button.setSelected(panel.equals(active));
            button.addActionListener(e -> setActive(panel));
        }
        buttonArea.revalidate();
        buttonArea.repaint();
        fitDivider();
    }

    // puts the divider right above the buttons
    private void fitDivider() {
        if (splitPane.getHeight() > 0) {
            // Example: a pane 600 high with no bottom inset, a 5 pixel divider and a button area
            // wanting 150 gives 445; buttons taller than the pane clamp it to 0.
            int location = splitPane.getHeight() - splitPane.getInsets().bottom - splitPane.getDividerSize()
                    - buttonArea.getPreferredSize().height;
            splitPane.setDividerLocation(Math.max(0, location));
        }
    }

    // after a drag of the divider, keeps as many big buttons as fit below it
    private void dividerDragged() {
        // Space left below the divider for big buttons, after the row of small buttons and the
        // options button.
        int space = splitPane.getHeight() - splitPane.getInsets().bottom - splitPane.getDividerLocation()
                - splitPane.getDividerSize() - bottomPanel.getPreferredSize().height;
        // Rounds to the nearest whole button: with 40 pixel buttons, 100 pixels gives (100 + 20) /
        // 40 = 3 and 90 gives 2; the rebuild then snaps the divider to that count.
        bigButtonCount = Math.max(0, (space + bigButtonHeight / 2) / bigButtonHeight);
        rebuildButtons();
    }

    private void showOptionMenu(Component invoker) {
        // Rebuilt at each opening so the checks match the current panels; the hide menu lists
        // hidden panels too, checked only when showing.
        optionMenu.removeAll();
        JMenu hideMenu = factory.createHideMenu(this);
        for (UINaviPanel panel : panels) {
            JMenuItem item = factory.createMenuItem(this, panel.getTitle(), panel.getSmallIcon());
            item.setSelected(isShowing(panel));
            item.addActionListener(e -> setShown(panel, !isShowing(panel)));
            hideMenu.add(item);
        }
        optionMenu.add(hideMenu);
        if (!menuItems.isEmpty()) {
            optionMenu.addSeparator();
            menuItems.forEach(optionMenu::add);
        }
        // A negative y of the popup's preferred height opens it just above the options button.
        optionMenu.show(invoker, 0, -optionMenu.getPreferredSize().height);
    }

    // the buttons may be dragged down to the row of small buttons
    private class ButtonArea extends JPanel {

        ButtonArea() {
            super(new BorderLayout());
        }

        @Override
        public Dimension getMinimumSize() {
            // The bottom row's height as minimum lets the divider go down until only small buttons
            // remain; the null check covers the time before the constructor assigns bottomPanel,
            // since a field initializer builds this panel.
            return new Dimension(0, bottomPanel == null ? 0 : bottomPanel.getPreferredSize().height);
        }
    }

    // a split pane look whose divider is painted by the divider painter and reports drags
    private class DividerUI extends BasicSplitPaneUI {

        @Override
        public BasicSplitPaneDivider createDefaultDivider() {
            BasicSplitPaneDivider divider = new BasicSplitPaneDivider(this) {
                @Override
                public void paint(Graphics g) {
                    // The divider painter is used only when the look and feel is turned off and a
                    // painter has been set.
                    if (useLookAndFeel || dividerPainter == null) {
                        super.paint(g);
                    } else {
                        dividerPainter.paintDivider((Graphics2D) g, new Rectangle(0, 0, getWidth(), getHeight()));
                    }
                }
            };
            // Any release on the divider, even a click without a drag, recomputes the big-button
            // count.
            divider.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    dividerDragged();
                }
            });
            return divider;
        }
    }
}
