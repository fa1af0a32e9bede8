/*
 * Draws a model's vertices as boxes and its edges as lines inside a scroll pane, and keeps one
 * selected symbol that it reports to listeners. Painting, hit testing and scrolling all go through
 * visibleVertices, which drops hidden layers and orders the rest by z-order, and through offset,
 * which shifts model coordinates so the model's bounds start at the margin. A mouse press selects
 * the top box under the pointer, and a double click opens the first breakdown of that box's
 * symbol. Visibility and opacity are kept per layer type ID, and vertices without a layer type
 * count as ID 0.
 */
package galvovan.shell;

import galvovan.Application;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.mt.tools.graphics.MTRenderingHints;

/**
 * A model page: the plain stand-in view of a model. Each vertex is a box at its bounds with its symbol's
 * title, each edge a line between box centres; layers can be hidden or drawn with an opacity (layer type
 * ID 0 is the background). Clicking a box selects its symbol; double-clicking opens its breakdown.
 */
public class ModelPage extends JComponent implements Page<MTCompleteModel> {

	/**
	 * The margin pads every side: getPreferredSize adds it twice to each dimension, and offset
	 * shifts drawing by it.
	 */
	private static final int MARGIN = 20;
	private static final Color BOX = new Color(0xEEF3FA);
	private static final Color LINE = new Color(0x3B5F8A);
	private static final Color SELECTED = new Color(0x1E90FF);

	private final MTCompleteModel model;
	private final MTWorkspace workspace;
	private final JScrollPane scrollPane;
	/**
	 * Keys are layer type IDs as returned by layerID, so 0 covers vertices that have no layer
	 * type.
	 */
	private final Set<Long> hiddenLayers = new HashSet<>();
	/**
	 * Layers without an entry are drawn fully opaque, because getLayerOpacity defaults to 1.
	 */
	private final Map<Long, Float> opacities = new HashMap<>();
	private final List<Consumer<Object>> selectionListeners = new CopyOnWriteArrayList<>();
	private MTCompleteSymbol selected;

	public ModelPage(MTCompleteModel model, MTWorkspace workspace) {
		this.model = model;
		this.workspace = workspace;
		setOpaque(true);
		setBackground(Color.WHITE);
		// The scroll pane wraps this component and is what getComponent returns as the page's
		// component.
		scrollPane = new JScrollPane(this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Pressing on empty space clears the selection, because vertexAt returns null
				// there.
				MTCompleteVertex v = vertexAt(e.getPoint());
				setSelectedSymbol(v == null ? null : v.getSymbol());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				MTCompleteVertex v = vertexAt(e.getPoint());
				// A click follows its press, so the symbol is already selected when its breakdown
				// opens, and only the first breakdown header is opened.
				if (e.getClickCount() == 2 && v != null && v.getSymbol() != null) {
					List<MTModelHeader> breakdowns = v.getSymbol().findBreakdownHeaders();
					if (!breakdowns.isEmpty()) {
						Application.open(breakdowns.get(0));
					}
				}
			}
		});
	}

	@Override
	public MTCompleteModel getContent() {
		return model;
	}

	@Override
	public String getTag() {
		// The tag is built from the model's UUID, so two pages of the same model get the same tag.
		return "model:" + model.getUUID();
	}

	@Override
	public String getTitle() {
		return model.getTitle();
	}

	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public void dispose() {
		selectionListeners.clear();
	}

	/** The workspace the page's model was opened from. */
	public MTWorkspace getWorkspace() {
		return workspace;
	}

	public void setLayerHidden(long layerTypeID, boolean hidden) {
		if (hidden) {
			hiddenLayers.add(layerTypeID);
		} else {
			hiddenLayers.remove(layerTypeID);
		}
		repaint();
	}

	/** Sets the opacity (0 to 1) the layer's boxes are drawn with. */
	public void setLayerOpacity(long layerTypeID, float opacity) {
		// The value is stored as given; one outside 0 to 1 makes AlphaComposite.derive throw when
		// the page is painted.
		opacities.put(layerTypeID, opacity);
		repaint();
	}

	public float getLayerOpacity(long layerTypeID) {
		return opacities.getOrDefault(layerTypeID, 1f);
	}

	/** Listeners told the new selection (see getSelection) when it changes. */
	public void addSelectionListener(Consumer<Object> l) {
		selectionListeners.add(l);
	}

	public void removeSelectionListener(Consumer<Object> l) {
		selectionListeners.remove(l);
	}

	/** The selected symbol, or the model when no symbol is selected. */
	public Object getSelection() {
		return selected != null ? selected : model;
	}

	public MTCompleteSymbol getSelectedSymbol() {
		return selected;
	}

	/** Selects the symbol (null: none) and scrolls to its box. */
	public void setSelectedSymbol(MTCompleteSymbol symbol) {
		if (symbol != null) {
			// Only boxes on shown layers are searched, so a symbol whose box is hidden is still
			// selected but not scrolled to.
			for (MTCompleteVertex v : visibleVertices()) {
				if (v.getSymbol() != null && v.getSymbol().getID() == symbol.getID()) {
					Rectangle r = v.getBounds();
					// Vertex bounds are in model coordinates; adding the offset gives the
					// component coordinates that scrollRectToVisible expects.
					r.translate(offset().x, offset().y);
					scrollRectToVisible(r);
					break;
				}
			}
		}
		// Listeners hear only real changes: selecting null while nothing is selected, or an equal
		// symbol again, notifies no one.
		if (symbol == null ? selected != null : !symbol.equals(selected)) {
			selected = symbol;
			repaint();
			Object selection = getSelection();
			selectionListeners.forEach(l -> l.accept(selection));
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Rectangle r = model.getBounds();
		// Example: model bounds of 800 by 600 give a preferred size of 840 by 640.
		return new Dimension(r.width + 2 * MARGIN, r.height + 2 * MARGIN);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHints(MTRenderingHints.getDesktopRenderingHints());
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		Point offset = offset();
		g2.translate(offset.x, offset.y);
		List<MTCompleteVertex> vertices = visibleVertices();
		// Edges name symbol IDs, so each symbol maps to its first visible box in drawing order; an
		// edge with an end on a hidden layer has no box and is skipped.
		Map<Long, Rectangle> boxes = new HashMap<>();
		for (MTCompleteVertex v : vertices) {
			if (v.getSymbol() != null) {
				boxes.putIfAbsent(v.getSymbol().getID(), v.getBounds());
			}
		}
		// Edges are drawn before the boxes, so the boxes cover the line ends at their centres.
		g2.setColor(Color.GRAY);
		for (MTEdgeHeader e : model.getEdges()) {
			Rectangle a = boxes.get(e.getFromSymbolID());
			Rectangle b = boxes.get(e.getToSymbolID());
			if (a != null && b != null) {
				g2.drawLine((int) a.getCenterX(), (int) a.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
			}
		}
		for (MTCompleteVertex v : vertices) {
			// Each vertex gets its own copy of the graphics, so its composite, stroke and clip
			// don't carry over to the next vertex.
			Graphics2D gv = (Graphics2D) g2.create();
			gv.setComposite(AlphaComposite.SrcOver.derive(getLayerOpacity(layerID(v))));
			Rectangle r = v.getBounds();
			boolean isSelected = selected != null && v.getSymbol() != null && v.getSymbol().getID() == selected.getID();
			gv.setColor(BOX);
			gv.fill(r);
			gv.setColor(isSelected ? SELECTED : LINE);
			gv.setStroke(new BasicStroke(isSelected ? 3f : 1f));
			gv.draw(r);
			gv.setColor(Color.BLACK);
			// Clipping to the box cuts off titles that are too tall or wide for it.
			gv.clip(r);
			drawTitle(gv, v.getSymbol() == null ? "" : v.getSymbol().getTitle(), r);
			gv.dispose();
		}
		g2.dispose();
	}

	/** Draws the text centred in the box, wrapped at spaces. */
	private static void drawTitle(Graphics2D g, String text, Rectangle r) {
		FontMetrics fm = g.getFontMetrics();
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : text.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			// A word starts a new line once it would make the line wider than the box minus 6
			// pixels; for a box 100 wide the limit is 94. A single word wider than that stays
			// alone on its line and is cut by the clip.
			if (!line.isEmpty() && fm.stringWidth(next) > r.width - 6) {
				lines.add(line);
				line = word;
			} else {
				line = next;
			}
		}
		lines.add(line);
		// The first baseline centres the block of lines: with y 10, height 60, two lines of height
		// 15 and ascent 12, it is 10 + (60 - 30) / 2 + 12 = 37.
		int y = r.y + (r.height - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
		for (String l : lines) {
			g.drawString(l, r.x + (r.width - fm.stringWidth(l)) / 2, y);
			y += fm.getHeight();
		}
	}

	/** The vertices of the shown layers, in drawing order (background first, then by the layers' z-order). */
	private List<MTCompleteVertex> visibleVertices() {
		List<MTCompleteVertex> result = new ArrayList<>();
		for (MTCompleteVertex v : model.getVertices()) {
			if (!hiddenLayers.contains(layerID(v))) {
				result.add(v);
			}
		}
		// Vertices without a layer type sort first, under every layer. The sort is stable, so
		// vertices with equal z-order keep the model's order.
		result.sort(Comparator.comparingInt(v -> v.getLayerType() == null ? Integer.MIN_VALUE : v.getLayerType().getZOrder()));
		return result;
	}

	private MTCompleteVertex vertexAt(Point p) {
		Point offset = offset();
		List<MTCompleteVertex> vertices = visibleVertices();
		// Walking backwards makes the box drawn last, which is on top, win the hit test.
		for (int i = vertices.size() - 1; i >= 0; i--) {
			if (vertices.get(i).getBounds().contains(p.x - offset.x, p.y - offset.y)) {
				return vertices.get(i);
			}
		}
		return null;
	}

	private Point offset() {
		Rectangle r = model.getBounds();
		// Example: bounds starting at (-50, 30) give an offset of (70, -10), which puts the
		// model's top-left corner at (20, 20).
		return new Point(MARGIN - r.x, MARGIN - r.y);
	}

	private static long layerID(MTCompleteVertex v) {
		MTLayerType layer = v.getLayerType();
		return layer == null ? 0 : layer.getID();
	}
}
