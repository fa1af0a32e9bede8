/*
 * Loads an image from a URL, or takes the first of an array, and paints it scaled to a fixed width
 * and height with bicubic interpolation. For icon: URLs the size comes from the first path segment
 * that is a number, optionally prefixed by t, and the image is cached per URL string, failed reads
 * included. For other URLs the image's own size is used. With no image, 16 by 16 is reported and
 * nothing is painted.
 */
package se.pelrabex.mt.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * An icon painted at its nominal size, however large its image is. Without an image it is a blank
 * placeholder of that size.
 */
public class HiDpiIcon implements Icon {

    private static final int DEFAULT_SIZE = 16;
    /**
     * Must match a whole segment: "t24" and "24" give 24, while "24px" does not match.
     */
    private static final Pattern SIZE_SEGMENT = Pattern.compile("t?(\\d+)");
    // images of icon: URLs, which never change while the program runs
    private static final Map<String, Optional<Image>> ICON_CACHE = new ConcurrentHashMap<>();

    private final Image image;
    private final int width;
    private final int height;

    public HiDpiIcon(URL url) {
        image = load(url);
        int size = sizeOf(url);
        // A size from the path wins over the image's own size; only non-icon URLs, which give -1,
        // take the image's dimensions.
        if (size < 0 && image != null) {
            width = image.getWidth(null);
            height = image.getHeight(null);
        } else {
            width = size < 0 ? DEFAULT_SIZE : size;
            height = width;
        }
    }

    public HiDpiIcon(Image[] images) {
        // Only the first image is used; an empty array gives the blank 16 by 16 placeholder.
        image = images.length > 0 ? images[0] : null;
        width = image == null ? DEFAULT_SIZE : image.getWidth(null);
        height = image == null ? DEFAULT_SIZE : image.getHeight(null);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        // Draws on a copy so the interpolation hint does not stay on the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(image, x, y, width, height, null);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    // the size an icon: URL names in its path (t24/..., 24/..., model/24/..., flags/24/...), or -1
    private static int sizeOf(URL url) {
        if (url == null) {
            return DEFAULT_SIZE;
        }
        if (!"icon".equals(url.getProtocol())) {
            return -1;
        }
        // Drops the protocol and colon: "icon:model/24/a.png" becomes "model/24/a.png", whose
        // segments are tried in order.
        String path = url.toString().substring(url.getProtocol().length() + 1);
        for (String segment : path.split("/")) {
            Matcher m = SIZE_SEGMENT.matcher(segment);
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return DEFAULT_SIZE;
    }

    private static Image load(URL url) {
        if (url == null) {
            return null;
        }
        if ("icon".equals(url.getProtocol())) {
            // Wrapping in Optional lets a failed read be cached as empty, since ConcurrentHashMap
            // stores no null values.
            return ICON_CACHE.computeIfAbsent(url.toString(), key -> Optional.ofNullable(read(url))).orElse(null);
        }
        return read(url);
    }

    private static Image read(URL url) {
        try {
            return ImageIO.read(url);
        } catch (Exception ex) {
            Logger.getLogger(HiDpiIcon.class.getName()).log(Level.FINE, "No image at " + url, ex);
            return null;
        }
    }
}
