/*
 * Table model for a layer sidebar with two columns: a tri-state visibility flag and the layer
 * type. It keeps one list of layer visibilities per model type, sorted by descending z-order. Rows
 * always come from the current context's list. initContext and contextChanged fill or update those
 * lists, and setContext chooses which one is displayed. Title edits are saved on a background
 * thread. Language changes repaint the table until clear() detaches the language listener.
 */
package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.type.ModelType;

class LayerModel extends AbstractTableModel implements MTLanguageListener {
	private static final ResourceBundle						langBundle
		= Babel.getInstance().getLanguageBundle();



	/**
	 * Pairs a layer type with its mutable tri-state visibility; one instance is one table row.
	 */
	private class Visibility {
		private MTLayerType								type;
		private TriBoolean								visible;
		
		public Visibility( MTLayerType type, TriBoolean visible ) {
			this.type = type;
			this.visible = visible;
		}
	}
	
	private class LayerComparator implements Comparator<Visibility> {
		@Override
		public int compare(Visibility o1, Visibility o2) {
			int z1 = o1.type.getZOrder();
			int z2 = o2.type.getZOrder();
			
			// Sorts in descending z-order: with z-orders 5 and 2, compare returns -1, so the layer
			// with z-order 5 comes first.
			return ( z1 == z2 ? 0 : ( z2 < z1 ? -1 : 1 ) );
		}
	}
	
	private MTStore											store;
	/**
	 * Keyed by context; a context with no entry counts as uninitialized in contextChanged.
	 */
	private Map<ModelType, List<Visibility>>				visibilityMap = new HashMap<ModelType,List<Visibility>>();
	private ModelType										currentContextType;



	/**
	 * Constructor for LayerModel.
	 */
	public LayerModel( ) {
		this.store = ExtensionFramework.getStore();
		// Registered here and removed only in clear().
		this.store.addLanguageListener(this);
	}

	
	public void setVisibility( MTLayerType type, boolean v ) {
		List<Visibility> visibilities = visibilityMap.get( type.getModelType() );
		if ( visibilities == null ) {
			return;
		}
		
		for ( Visibility vis : visibilities ) {
			if ( vis.type.equals(type) ) {
				// A TRULSE entry stays TRULSE when asked to become visible; any other case becomes
				// TRUE or FALSE. For example, TRULSE with v false becomes FALSE.
				if ( !( vis.visible == TriBoolean.TRULSE && v == true ) ) {
					vis.visible = v ? TriBoolean.TRUE : TriBoolean.FALSE;
				}
				break;
			}
		}
		
		fireTableDataChanged();
	}
	
	@Override
	public void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage) {
		fireTableDataChanged();
	}

	@Override
	public void languageAdded(MTLanguage language) {
	}

	@Override
	public void languageEdited(MTLanguage language) {
	}

	@Override
	public void languageRemoved(MTLanguage language) {
	}
	
	/**
	 * Updates the layer types held for an already initialized context.
	 * 
	 * @param type
	 * @param layerTypes
	 */
	public void contextChanged( ModelType type, List<MTLayerType> layerTypes ) {
		// Update the layer types already held for this context.
		List<Visibility> visible = visibilityMap.get(type); 
		if ( visible == null ) {
			throw new IllegalArgumentException("This context has not been initialized"); 
		}
		
		for ( MTLayerType layerType : layerTypes ) {
			// pos remains -1 when no existing entry matches this layer type.
			int pos = -1;
			int i = 0;
			for ( Visibility vis : visible ) {
				// Layer types with a negative z-order are treated as the same entry.
				if (vis.type.getZOrder() < 0 && layerType.getZOrder() < 0) {
					pos = i;
					break;
				}
				
				if ( vis.type.equals(layerType) ) {
					pos = i;
					break;
				}
				i++;
			}
			
			// New layer types start visible; matched entries keep their visibility but take the
			// new type object.
			if ( pos == -1 ) {
				visible.add(new Visibility(layerType, TriBoolean.TRUE));
			} else {
				visible.get(pos).type = layerType;
			}
		}
		
		List<Visibility> toRemove = new ArrayList<Visibility>();
		for ( Visibility v : visible ) {
			// Removes entries whose type is not in the new list, compared with equals, including
			// entries that were just updated.
			if ( !layerTypes.contains(v.type) ) {
				toRemove.add(v);
			}
		}
		visible.removeAll(toRemove);
		
		// Re-sorted because added and replaced types can change the z-order.
		Collections.sort(visible, new LayerComparator());
		
		// Only refresh the table if this context is the one being displayed.
		if ( currentContextType != null && currentContextType.equals(type) ) {
			fireTableDataChanged();
		}
	}
	
	/**
	 * Initializes the layer visibilities for a context.
	 * 
	 * @param type
	 * @return true if the context already held layer types
	 */
	public boolean initContext( ModelType type, List<MTLayerType> layerTypes ) {
		List<Visibility> visible;
		boolean wasKnown = false;
		
		visible = visibilityMap.get(type);
		// An existing non-empty list is kept as it is, and layerTypes is ignored. Only an absent
		// or empty list is rebuilt, with every layer visible.
		if ( visible == null || visible.isEmpty() ) {
			visible = new ArrayList<Visibility>();
			for ( MTLayerType layerType : layerTypes ) {
				visible.add( new Visibility( layerType, TriBoolean.TRUE ) );
			}
		} else {
			wasKnown = true;
		}
		
		visibilityMap.put(type, visible);
		
		// The first context ever initialized becomes the displayed one.
		if ( currentContextType == null ) {
			currentContextType = type;
		}
		
		Collections.sort(visible, new LayerComparator());
		
		// Known contexts were not changed, so no refresh is fired.
		if ( !wasKnown ) {
			fireTableDataChanged();
		}
		return wasKnown;
	}
	
	/**
	 * Set the context that one wishes to display the model for.
	 * 
	 * @param type
	 */
	public void setContext( ModelType type ) {
		// An unseen context gets an empty list, so it counts as initialized. A null type shows an
		// empty table.
		if ( type != null && visibilityMap.get(type) == null ) {
			visibilityMap.put(type, new ArrayList<Visibility>());
		}
		currentContextType = type;
		fireTableDataChanged();
	}
	
	/**
	 * Clear the whole model of all information.
	 */
	public void clear() {
		visibilityMap.clear();
		// After this, language changes no longer refresh the table.
		store.removeLanguageListener(this);
	}
	
	/**
	 * Clear information for one specific model type.
	 * 
	 * @param modelType
	 */
	public void clearType( ModelType modelType ) {
		visibilityMap.remove(modelType);
	}
	
	public List<MTLayerType> getVisibleTypes( ModelType modelType ) {
		List<Visibility> known = visibilityMap.get( modelType );
		
		// null signals an unknown context; an empty list means nothing is visible.
		if ( known == null ) {
			return null;
		}
		
		List<MTLayerType> visible = new ArrayList<MTLayerType>();
		for ( Visibility v : known ) {
			// TRULSE counts as visible; only FALSE entries are left out.
			if ( v.visible == TriBoolean.TRUE || v.visible == TriBoolean.TRULSE ) {
				visible.add( v.type );
			}
		}
		
		return visible;
	}
	
	/**
	 * Return layer type from the affected row
	 * 
	 * @param row
	 */
	public MTLayerType layerTypeAtRow( int row ) {
		if ( currentContextType == null ) {
			return null;
		}
		int max = visibilityMap.get(currentContextType).size();
		if ( row >= 0 && row < max ) {
			return visibilityMap.get(currentContextType).get(row).type;
		}
		// With 3 rows, row 3 fails with "3 not within [0, 3)".
		throw new ArrayIndexOutOfBoundsException( row + " not within [0, " + max + ")" );
	}
	
	public int rowForLayerType( MTLayerType layerType ) {
		if ( currentContextType == null ) {
			return -1;
		}
		int i = 0;
		for ( Visibility vis : visibilityMap.get(currentContextType) ) {
			if ( vis.type.equals(layerType) ) {
				return i;
			}
			
			i++;
		}
		
		return -1;
	}
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// The visibility column is always editable, and titles are editable in every row except
		// the last.
		return column == 0 || row < (getRowCount() - 1);
	}
	
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if ( columnIndex == 0 ) {
			return TriBoolean.class;
		}
		return String.class;
	}

	@Override
	public String getColumnName(int column) {
		if ( column == 0 ) {
			return "";
		}
		return langBundle.getString("[Layer]");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if ( currentContextType == null ) {
			return;
		}
		
		if ( columnIndex == 0 ) {
			List<Visibility> visibility = visibilityMap.get(currentContextType);
			visibility.get(rowIndex).visible = (TriBoolean) aValue;
			fireTableCellUpdated(rowIndex, columnIndex);
		} else if ( columnIndex == 1 ) {
			// Column 1 returns the layer type itself, so the edit renames that object and the
			// table shows the new title at once.
			final MTLayerType type = (MTLayerType) getValueAt(rowIndex, columnIndex);
			type.setTitle((String) aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
			// The save runs off the event thread. done() runs on the event thread and calls get()
			// to surface a failed save.
			SwingWorker<Void, Void> worker = new SwingWorker<Void,Void>() {
				@Override
				protected Void doInBackground() throws Exception {
					type.save();
					return null;
				}
				
				@Override
				protected void done() {
					try {
						get();
					} catch ( ExecutionException | InterruptedException ex ) {
						// Both exception types are rethrown unchecked on the event thread.
						throw new RuntimeException(ex);
					}
				}
			};
			
			worker.execute();
		}
	}

	@Override
	public int getRowCount() {
		if ( currentContextType == null ) {
			return 0;
		}
		
		List<Visibility> visibility = visibilityMap.get(currentContextType);
		if ( visibility == null ) {
			return 0;
		}
		
		return visibilityMap.get(currentContextType).size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if ( currentContextType == null ) {
			throw new IllegalArgumentException("No current context type set");
		}
		
		List<Visibility> visibility = visibilityMap.get(currentContextType);
		if ( columnIndex == 0 ) {
			return visibility.get(rowIndex).visible;
		} else {
			// Rows past the known layers show the background.
			if ( rowIndex < visibility.size() ) {
				return visibility.get(rowIndex).type;
			} else {
				return langBundle.getString("[Background]");
			}
		}
	}
	
	/**
	 * @return the layer types in the rows between from and to, inclusive
	 */
	public List<MTLayerType> moveRow( int from, int to ) {
		List<Visibility> visibility = visibilityMap.get(currentContextType);
		// Remove, then insert. Moving from 1 to 3 turns [a,b,c,d] into [a,c,d,b], and rows 1 to 3
		// (c, d, b) are returned.
		Visibility moved = visibility.remove(from);
		visibility.add(to, moved);
		List<MTLayerType> updated = new ArrayList<MTLayerType>();
		
		int start = Math.min(to, from);
		int end = Math.max(to, from);
		for ( int i = start; i <= end; i++ ) {
			updated.add( visibility.get(i).type );
		}
		
		// Only the rows between the two positions change place.
		fireTableRowsUpdated(start, end);
		
		return updated;
	}
	
	private boolean lockModel() {
		return true;
	}
}
