/*
 * Supplies the pieces a navigation bar asks for: a custom-painted split-pane divider, flat top
 * buttons that paint their own selected and hover states, and icon-only bottom buttons. It also
 * supplies menu items that turn bold when selected, a filled bottom panel, a gear options button,
 * and a menu entry that opens the bar's settings dialog. Colours are read from the colour scheme
 * into fields shared by the anonymous painters and the inner button classes. The static helpers
 * paint a glossy gradient and produce a blurred background image from it.
 */
package galvovan.sidebars;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.navibar.UINaviBar;
import se.pelrabex.mt.ui.navibar.UINaviComponentFactory;
import se.pelrabex.mt.ui.navibar.UINaviDividerPainter;

public class PelrabexNaviComponentFactory implements UINaviComponentFactory {

   private static ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

   private Color buttonColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON;
   private Color bottomPanelColor = buttonColor;
   private Color splitPaneBorderColor = UIColorScheme.PELRABEX_NAVIGATION_SPLITPANE_BORDER_COLOR;
   private Color fontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_FONT;
   private Color selectionFontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED_FONT;
   private Color selectionColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED_STRIPE;
   private Color hoverFontColor = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_HOVER_FONT;
   private Color selectionColorBackground = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_SELECTED;
   private Color hoverColorBackground = UIColorScheme.PELRABEX_NAVIGATION_BUTTON_HOVER;
   private boolean colorChanged;
   private int inset = 0;

   /**
    * A 3x3 convolution kernel with centre weight 0.3 and 0.1 for each of the eight neighbours; the
    * weights total 1.1, so besides softening edges it lifts the result slightly above the source
    * brightness.
    */
   private static float[] BLUR = { 0.1f, 0.1f, 0.1f, 0.1f, 0.3f, 0.1f, 0.1f, 0.1f, 0.1f };

   @Override
   public void initializeDividerPainter(final UINaviBar navi) {
      navi.paintUsingCurrentLookAndFeel(false);
      navi.setDividerPainter(new UINaviDividerPainter() {

         @Override
         public void paintDivider(Graphics2D g2, Rectangle bounds) {
            int x = bounds.x;
            int y = bounds.y;
            int w = bounds.width;
            int h = bounds.height;

            Rectangle toDraw = new Rectangle(x, y, w, h);

            // Fills one pixel beyond the bounds on the right and bottom in the bar's background
            // before the gradient covers the bounds themselves.
            g2.setColor(navi.getBackground());
            toDraw.width++;toDraw.height++;
            g2.fill(toDraw);

            // Vertical gradient from the general background colour at the top edge to a brightened
            // button colour at the bottom edge.
            Paint bg = new GradientPaint(x, y, UIColorScheme.PELRABEX_BACKGROUND, x, y + h,
                  buttonColor.brighter(), false);
            g2.setPaint(bg);
            g2.fillRect(x, y, w, h);

            g2.setColor(splitPaneBorderColor);


            int numDots = 5;
            int dotSize = 3;
            int dotGap = 2;

            // Five 3-pixel dots with 2-pixel gaps span 23 pixels, centred horizontally; in a
            // 200-pixel-wide divider the first dot starts 88 pixels in.
            int dotAreaSize = dotSize * numDots + (numDots - 1) * dotGap;
            int xDot = x + (w - dotAreaSize) / 2;
            // Centres the dots vertically, rounding half up: for an 8-pixel-high divider (h - 3) /
            // 2.0 is 2.5, so the dots sit 3 pixels below the top.
            int yDot = (int) Math.floor((y + (h - dotSize) / 2.0) + 0.5);
            for (int i = 0; i < numDots; i++) {
               paintDot(g2, xDot, yDot);
               xDot = xDot + dotSize + dotGap;
            }
         }

         private void paintDot(Graphics2D g2, int x, int y) {
            g2.setColor(splitPaneBorderColor);
            g2.fillRect(x, y, 3, 3);

            // A translucent white square shifted one pixel down and right leaves a light edge
            // beside each dark dot.
            g2.setColor(new Color(255, 255, 255, 90));
            g2.fillRect(x + 1, y + 1, 3, 3);
         }
      });
      navi.setDividerSize(8);
   }

   @Override
   public AbstractButton createTopButton(UINaviBar bar, String title, Icon icon) {
      final TopButton b = new TopButton(title, icon);
      // The listener only flips the hover flag that TopButton.paintComponent reads on its next
      // paint.
      b.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseEntered(MouseEvent e) {
            b.setHover(true);
         }

         @Override
         public void mouseExited(MouseEvent e) {
            b.setHover(false);
         }
      });
      return b;
   }

   @Override
   public AbstractButton createBottomButton(UINaviBar bar, String title, Icon icon) {
      // The title is dropped, so bottom buttons show only their icon.
      return new BottomButton("", icon);
   }

   @Override
   public JMenuItem createMenuItem(UINaviBar bar, String title, Icon icon) {
      final JMenuItem ret = new JMenuItem(title, icon);
      // Switches the item's font between bold and plain whenever its selection state changes,
      // deriving from the current font each time.
      ret.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            if (ret.isSelected()) {
               ret.setFont(ret.getFont().deriveFont(Font.BOLD));
            } else {
               ret.setFont(ret.getFont().deriveFont(Font.PLAIN));
            }
         }
      });
      return ret;
   }

   @Override
   public JPanel createBottomPanel(UINaviBar bar) {
      JPanel p = new JPanel() {

         @Override
         protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            // Covers the whole panel, including its 2-pixel empty border, with the bottom panel
            // colour after the default painting.
            g.setColor(bottomPanelColor);
            g.fillRect(0, 0, getWidth(), getHeight());
         }
      };
      p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      return p;
   }

   @Override
   public JPanel createTopPanel(UINaviBar bar) {
      return new JPanel();
   }

   @Override
   public AbstractButton createOptionsMenuButton(UINaviBar bar) {
      JButton option = new BottomButton();

      final Icon icon = new HiDpiIcon(URLS.createURL("icon:t16/gearwheel.png"));
      // Wraps the gear icon in a fixed 16x16 box and centres it; a 12x12 icon would be drawn 2
      // pixels in from each edge.
      Icon use = new Icon() {

         @Override
         public void paintIcon(Component c, Graphics g, int x, int y) {
            int x1 = x + (16 - icon.getIconWidth()) / 2;
            int y1 = y + (16 - icon.getIconHeight()) / 2;
            icon.paintIcon(c, g, x1, y1);
         }

         @Override
         public int getIconWidth() {
            return 16;
         }

         @Override
         public int getIconHeight() {
            return 16;
         }
      };

      option.setIcon(use);

      return option;
   }

   @Override
   public JPopupMenu createOptionMenu(final UINaviBar bar) {
      // The settings entry reaches the bar through addMenu, and the popup returned below stays
      // empty.
      bar.addMenu(new JMenuItem(new AbstractAction(langBundle.getString("Navigation_bar_settings")) {

         @Override
         public void actionPerformed(ActionEvent e) {
            final UIDialog dlg = new UIDialog(Application.getMainFrame(), true);
            // The settings panel gets a callback that disposes the dialog when its close button is
            // pressed.
            dlg.add(new PelrabexNaviBarSettings(bar,
               new PelrabexNaviBarSettings.CloseCallback() {

                  @Override
                  public void closeButtonPressed() {
                     dlg.dispose();
                  }
               }));
            dlg.pack();
            // A null argument centres the dialog on the screen.
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
         }
      }));
      return new JPopupMenu();
   }

   @Override
   public JSplitPane createSplitPane(UINaviBar bar) {
      final JSplitPane sp = new JSplitPane();
      final Border splitPaneBorder = BorderFactory.createEmptyBorder();
      sp.setBorder(splitPaneBorder);

      return sp;
   }

   @Override
   public JMenu createHideMenu(UINaviBar bar) {
      return new JMenu(langBundle.getString("Add/Remove_buttons"));
   }

   /**
    * Paints itself entirely without calling the superclass: a background chosen by state, an
    * optional icon at the left, then its text.
    */
   public class TopButton extends JButton {

      private BufferedImage bg;
      private BufferedImage highlight;
      private Dimension dim;
      private Icon icon;
      private boolean hover = false;

      public TopButton(String text, Icon icon) {
         super(text, icon);
         this.icon = icon;
         if (dim == null) {
            dim = new Dimension(40, 40);
         }
         setPreferredSize(dim);
         setBorder(BorderFactory.createEmptyBorder());
         setFont(getFont().deriveFont(Font.BOLD, 14f));

         addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
            }
         });
      }
      
      public void setHover(boolean hover) {
         this.hover = hover;
      }
      
      @Override
      protected void paintComponent(Graphics g) {
         Graphics2D g2 = (Graphics2D)g;
         Rectangle rect = getBounds();
         rect.x = 0;
         rect.y = 0;
         Insets i = getInsets();
         // Selected takes precedence over hover, and hover over the plain state; a selected button
         // also gets an 8-pixel stripe in the selection colour along its left edge.
         if (isSelected()) {
            g2.setColor(selectionColorBackground);
            g2.fill(rect);
            Rectangle selection = new Rectangle(rect);
            selection.width = 8;
            g2.setColor(selectionColor);
            g2.fill(selection);
         } else if (hover) {
            g2.setColor(hoverColorBackground);
            g2.fill(rect);
         } else {
            g2.setColor(buttonColor);
            g2.fill(rect);
         }
         
         int iconSpace = 0;
         int iconInset = 12;
         int gapToIcon = 6;
         Icon icon = getIcon();
         if(icon != null){
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            // The icon sits 12 pixels inside the left inset and is centred vertically between the
            // top and bottom insets.
            int x = i.left + iconInset;
            int y = ((getHeight() - i.top - i.bottom - h) / 2) + i.top;
            // iconSpace is where the icon ends; with zero insets and a 24-pixel icon it is 36, so
            // text starts at 42, and without an icon text starts at 6.
            iconSpace = w + x;
            icon.paintIcon(this, g, x, y);
         }

         g2.addRenderingHints(MTRenderingHints.getDesktopRenderingHints());

         // Text is always drawn as a plain 16-point derivation of the graphics font and in
         // fontColor, whatever the selected or hover state.
         g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 16f));
         g2.setColor(fontColor);
         g2.drawString(getText(), iconSpace + gapToIcon, getBaseline(getWidth(), getHeight()));
      }
   }

   /**
    * Serves both the bottom-row buttons and the options button, asking for 24x24 pixels with no
    * border or focus ring painted.
    */
   public class BottomButton extends JButton {

      public BottomButton() {
         this("", null);
      }

      public BottomButton(String title, Icon icon) {
         super(title, icon);
         setBorderPainted(false);
         setFocusPainted(false);
         setPreferredSize(new Dimension(24, 24));
         setMargin(new Insets(0, 5, 0, 5));
      }
   }

   /**
    * Paints a glossy fill into a copy of the graphics, so its hints, composite and clip do not
    * leak to the caller; only the width and height of toFill are used, and drawing starts at
    * (inset, inset).
    */
   static void paintBackground(Color baseColor, Rectangle toFill, Graphics2D g2, float alpha,
      int inset) {
      int vWidth = toFill.width;
      int vHeight = toFill.height;
      int vButtonHeight = vHeight - inset * 2;
      int vButtonWidth = vWidth - inset * 2;
      Graphics2D g2d = (Graphics2D) g2.create();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha));

      Color vGradientStartColor = baseColor;
      Color vGradientEndColor = baseColor.brighter();

      // The body gradient runs from baseColor at the top inset to a brighter baseColor at the
      // button height, drawn at the caller's alpha.
      Paint vPaint = new java.awt.GradientPaint(0, inset, vGradientStartColor, 0, vButtonHeight,
         vGradientEndColor, false);

      g2d.setPaint(vPaint);
      g2d.fillRect(inset, inset, vButtonWidth, vButtonHeight);

      int vHighlightInset = 0;
      int vButtonHighlightHeight = vButtonHeight - (vHighlightInset * 2);
      int vButtonHighlightWidth = vButtonWidth - (vHighlightInset * 2);
      vGradientStartColor = Color.WHITE;
      vGradientEndColor = baseColor;
      // The highlight goes from white to the brightened base over the top half of the button at
      // 50% opacity, and the clip keeps only its top 40%; for a 40-pixel button that is a 20-pixel
      // gradient cut at 16.
      vPaint = new java.awt.GradientPaint(0, inset + vHighlightInset, vGradientStartColor, 0,
         inset + vHighlightInset + vButtonHighlightHeight / 2,
         baseColor.brighter(), false);
      g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.5f));
      g2d.setPaint(vPaint);
      g2d.setClip(new Rectangle(inset + vHighlightInset, inset + vHighlightInset,
         vButtonHighlightWidth, vButtonHighlightHeight * 4 / 10));
      g2d.fillRect(inset + vHighlightInset, inset + vHighlightInset, vButtonHighlightWidth,
         vButtonHighlightHeight);
      g2d.dispose();
   }

   static BufferedImage createBackgroundImage(Color baseColor, JComponent component, float baseAlpha) {
      int vWidth = component.getWidth();
      int vHeight = component.getHeight();
      // Zero sizes become 1 because an image needs a positive width and height, so a component not
      // yet laid out gets a 1x1 image.
      vWidth = vWidth == 0 ? 1 : vWidth;
      vHeight = vHeight == 0 ? 1 : vHeight;
      BufferedImage vBuffer = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().
         getDefaultScreenDevice().getDefaultConfiguration().
         createCompatibleImage(vWidth, vHeight);

      Graphics2D image = vBuffer.createGraphics();
      paintBackground(baseColor, component.getBounds(), image, baseAlpha, 0);

      // EDGE_NO_OP copies the outer one-pixel ring unchanged, since the 3x3 kernel cannot be
      // centred there.
      java.awt.image.ConvolveOp vBlurOp =
         new java.awt.image.ConvolveOp(new java.awt.image.Kernel(3, 3, BLUR), java.awt.image.ConvolveOp.EDGE_NO_OP,
         image.getRenderingHints());

      // Passing null makes the filter allocate a new image, so the unblurred buffer is left as it
      // was and only the blurred copy is returned.
      BufferedImage vBlurredBase = vBlurOp.filter(vBuffer, null);

      image.dispose();
      return vBlurredBase;
   }
}
