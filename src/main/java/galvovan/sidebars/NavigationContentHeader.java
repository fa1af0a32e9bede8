/*
 * Draws a sidebar's header strip: the title text is painted directly in paintComponent with its
 * icon just to its left, over a fixed background colour and a one-pixel bottom line. When settings
 * are supplied, a gear button on the east side opens a popup holding the settings' editor
 * component. The popup's confirm, cancel and hide callbacks save or discard through those
 * settings.
 */
package galvovan.sidebars;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.tools.geom.ShapeTools;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * This class handles the horizontal header panel in all 
 * of the application's sidebars.
 * 
 */
public class NavigationContentHeader extends JPanel {
    
    private final String text;
    private final Icon icon;
    private JButton settingsButton;

    public NavigationContentHeader(String text, Icon icon, SidebarSettings settings) {
        this.text = text;
        this.icon = icon; 
        setOpaque(true);
        setLayout(new BorderLayout());
        // The empty 20-pixel strut in the centre keeps a minimum height; the title is painted
        // rather than added as a child component.
        add(BorderLayout.CENTER, Box.createVerticalStrut(20));
        setBackground(UIColorScheme.PELRABEX_NAVIGATION_HEADER);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIColorScheme.PELRABEX_NAVIGATION_HEADER_BORDER_COLOR));
        // With null settings no button is created and settingsButton stays null.
        if (settings != null) {
            settingsButton = new JButton(createSettingsAction(settings));
            settingsButton.setBorderPainted(false);
            settingsButton.setContentAreaFilled(false);
            settingsButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            settingsButton.setPreferredSize(new Dimension(24, 24));
            JPanel east = new JPanel(new FlowLayout());
            east.setOpaque(false);
            east.add(settingsButton);
            add(BorderLayout.EAST, east);
        }
        setPreferredSize(new Dimension(100, 32));
    }
    

    
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g.create();
        Rectangle bounds = getBounds();
        g2.addRenderingHints(MTRenderingHints.getDesktopRenderingHints());
        g2.setFont(new JLabel().getFont().deriveFont(Font.PLAIN, 16f));
        g2.setColor(UIColorScheme.PELRABEX_TEXT_COLOR);
        FontMetrics fm = g2.getFontMetrics(g2.getFont());
        int iconWidth = icon == null ? 0 : icon.getIconWidth();
        // The text starts 20 pixels past the icon width and is centred vertically by half its
        // ascent. For a 16-pixel icon, bounds at x 0, height 32 and ascent 14, the text lands at
        // (36, 23) and the icon at x 15, 5 pixels before the text.
        int textX = bounds.x + iconWidth + 20;
        int textY = bounds.y + bounds.height / 2 + fm.getAscent() / 2;
        g2.drawString(text, textX, textY);
        if (icon != null) {
            int iconX = textX - icon.getIconWidth() - 5;
            int iconY = bounds.y + (bounds.height - icon.getIconHeight()) / 2;
            icon.paintIcon(this, g, iconX, iconY);
        }
        g2.dispose();
    }
    
    private Action createSettingsAction(SidebarSettings settings) {
        Icon icon = null;
        try {
            // If the URL is malformed the exception is ignored, and the button then has no icon
            // and empty text.
            icon = new HiDpiIcon(new URL("icon:t16/gearwheel.png"));
        } catch (MalformedURLException ex) {
        }
        return new AbstractAction("", icon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new popup is built on each click, pointing up from the button's centre.
                SettingsUI ui = new SettingsUI(settings);
                ui.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                JButton button = (JButton)e.getSource();
                ui.show(button, button.getWidth()/2, button.getHeight()/2);
            }
        };
    }

    private static class SettingsUI extends UIPopup {
        
        /**
         * The editor component is kept so that the same instance that was shown is handed back to
         * save or discard.
         */
        private SidebarSettings settings;
        private JComponent editorComponent;

        public SettingsUI(SidebarSettings settings) {
            super(false, true);
            this.settings           =   settings;
            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, editorComponent = settings.getEditorComponent());
            pack();
        }
        
        
        
        
        
        
        
        
        @Override
        protected void onConfirm() {
            settings.saveSettings(editorComponent);
        }

        protected void onCancel() {
            settings.discardSettings(editorComponent);
        }

        /**
         * Hiding saves just as confirming does; only onCancel discards.
         */
        protected void onHide() {
            settings.saveSettings(editorComponent);
        }
    }
}
