/*
 * Lists the symbols joined to the current symbol by edges, grouped under one heading per
 * relationship name, each symbol as a hyperlink that opens it. updateInfo splits the edges by
 * direction, collects the symbol at the other end of each into sorted, deduplicated groups, and
 * addRelationsToTab lays the groups out. The labels list holds the links from the last update so
 * disableUserInteraction can reset their cursors, and a flag checked on each click stops them
 * opening anything.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;

import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.gui.DrawableIcon;
import se.pelrabex.mt.server.Pair;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIHyperlinkLabel;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * This panel displays all edges (relationships) that has the current 
 * visible symbol as a direct child or parent.
 */
public class RelationshipsTab extends ObjectInfoTab {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private boolean userInteractionEnabled = true;
	private final List<JLabel> labels = new ArrayList<>();
	
	/**
	 * Create a new RelationshipsTab for the given model.
	 * 
	 * @param model The data model to use
	 */
	public RelationshipsTab(ObjectInfoModel model) {
		super(OrderedObjectTabType.TabType.Relationships, model);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * @see ObjectInfoTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return langBundle.getString("Relationships");
	}

	/**
	 * @see ObjectInfoTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/graph_connection.png"));
	}

	/**
	 * @see ObjectInfoTab#isPreLoaded()
	 */
	@Override
	public boolean isPreLoaded() {
		return false;
	}

	/**
	 * @see ObjectInfoTab#disableUserInteraction()
	 */
	@Override
	public void disableUserInteraction() {
		userInteractionEnabled = false;
		labels.stream().forEach(label -> label.setCursor(Cursor.getDefaultCursor()));
	}

	/**
	 * @see ObjectInfoTab#updateInfo(Object, int)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize) {
		
		// The data is a Pair of the edge list and a map from symbol ID to header for the symbols
		// at the other ends.
		Pair pair = (Pair)data;
		List<MTEdgeHeader> allRelations = (List<MTEdgeHeader>)pair.getFirst();
		Map<Long, MTSymbolHeader> symbolMap = (Map<Long, MTSymbolHeader>)pair.getSecond();
		
		List<MTEdgeHeader> inputs = new ArrayList<>();
		List<MTEdgeHeader> outputs = new ArrayList<>();
		long symbolID = getModel().getCurrentObject().getID();
		
		allRelations.stream().forEach(edge -> {
			// An edge leaving the current symbol is an output, and every other edge counts as an
			// input, so an edge from the symbol to itself lands only among the outputs.
			if(edge.getFromSymbolID() == symbolID) {
				outputs.add(edge);
			} else {
				inputs.add(edge);
			}
		});

		removeAll();
		labels.clear();

		// The TreeMap keeps headings in the natural order of their strings, and incoming and
		// outgoing edges with the same name share one group.
		Map<String, List<MTSymbolHeader>> map = new TreeMap<>();
		
		// Inputs
		
		inputs.stream().forEach(edge -> {
			
			String title = edge.getType().getReverseName();
			MTSymbolHeader symbol = symbolMap.get(edge.getFromSymbolID());
			
			List<MTSymbolHeader> list = map.get(title);
			if(list == null) {
				list = new ArrayList<>();
				map.put(title, list);
			}
			
			// A neighbour reached through several edges of one type is listed once, since contains
			// compares with equals.
			if(!list.contains(symbol)) {
				list.add(symbol);
			}
		});
		
		// Outputs

		outputs.stream().forEach(edge -> {
			
			String title = edge.getType().getForwardName();
			MTSymbolHeader symbol = symbolMap.get(edge.getToSymbolID());

			List<MTSymbolHeader> list = map.get(title);
			if(list == null) {
				list = new ArrayList<>();
				map.put(title, list);
			}
			
			if(!list.contains(symbol)) {
				list.add(symbol);
			}
		});
		
		map.values().stream().forEach(list -> Collections.sort(list, 
				(o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle())) );
		
		addRelationsToTab(map);
		
		// This compares against the edge count, not the number of distinct symbols shown; for
		// example 20 edges returned out of 50 adds the more-items row.
		if(resultSize > allRelations.size()) {
			add(Box.createVerticalStrut(5));
			JLabel label = createMoreItemsLabel(allRelations.size(), resultSize);
			Box box = new Box(BoxLayout.X_AXIS);
			box.add(Box.createHorizontalStrut(5));
			box.add(label);
			box.add(Box.createHorizontalGlue());
			add(box);
		}

		revalidate();
		return !allRelations.isEmpty();
	}
	
	private void addRelationsToTab(Map<String, List<MTSymbolHeader>> map) {
		
		// map is used for its side effect of adding each group's heading and links, and forEach
		// then appends a 5-pixel gap after every group.
		map.entrySet().stream().map(entry -> {
			
			JLabel inputLabel = new JLabel(entry.getKey());
			Box box = new Box(BoxLayout.X_AXIS);
			box.add(inputLabel);
			box.add(Box.createHorizontalGlue());
			add(box);
			add(Box.createVerticalStrut(3));
			for(MTSymbolHeader symbol : entry.getValue()) {
				UIHyperlinkLabel label = new UIHyperlinkLabel(symbol.getTitle() + " ");
				labels.add(label);
				label.setIcon(new DrawableIcon(symbol.getVariant(), 24));
				label.setIconTextGap(3);
				label.setAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if(userInteractionEnabled) {
							Application.open(symbol);
						}
					}
				});
				// Each link row is indented 5 pixels by a strut and pushed left by horizontal
				// glue.
				box = new Box(BoxLayout.X_AXIS);
				box.add(Box.createHorizontalStrut(5));
				box.add(label);
				box.add(Box.createHorizontalGlue());
				add(box);
				add(Box.createVerticalStrut(3));
			}
			return entry;
		}).forEach(_item -> add(Box.createVerticalStrut(5)));
	}

}
