/*
 * Selection model for a single-selection JTable that defers changes made by mouse presses and
 * drags until the button is released. Each interval call records one pending operation and its
 * indexes, overwriting any earlier one. Calls outside a press or drag apply it at once. The mouse
 * listener it registers on the table applies it on release, or discards it when the release falls
 * in an ignored column. Clicks on those columns can therefore act on a cell without moving the
 * selection.
 */
package galvovan.sidebars.layersidebar;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

public class IgnoreSelectionModel extends DefaultListSelectionModel implements MouseListener {
	/**
	 * Indexes and operation of the pending change; only the latest interval call is kept.
	 */
	private int 					index0, index1;
	private JTable 					table;
	private List<Integer> 			ignoreColumns;
	private int 					clickedOnRow;
	
	/**
	 * NIL means no change is pending.
	 */
	private static int				ADD = 1, SET = 2, REM = 3, NIL = 0;
	private int						operation = NIL;
	
	
	
	public IgnoreSelectionModel( JTable table, int... ignores ) {
		super();
		
		this.table = table;
		ignoreColumns = new LinkedList<Integer>();
		for ( int i : ignores ) {
			ignoreColumns.add(i);
		}
		
		setSelectionMode(SINGLE_SELECTION);
		// Registers itself so that mouseReleased can apply or drop the pending change.
		table.addMouseListener(this);
	}
	
	public IgnoreSelectionModel( JTable table, List<Integer> ignores ) {
		super();
		
		this.table = table;
		this.ignoreColumns = new LinkedList<Integer>();
		ignoreColumns.addAll(ignores);
		
		setSelectionMode(SINGLE_SELECTION);
		table.addMouseListener(this);
	}
	
	

	public void addIgnores( int... ignores ) {
		for ( int i : ignores ) {
			ignoreColumns.add(i);
		}
	}
	
	public void addIgnores( List<Integer> ignores ) {
		for ( Integer i : ignores ) {
			ignoreColumns.add(i);
		}
	}
	
	public void removeIgnore( int ignore ) {
		// The cast makes this List.remove(Object), which removes the column value, instead of
		// remove(int), which would remove by position.
		ignoreColumns.remove((Integer) ignore);
	}
	
	public void removeIgnores( int... ignores ) {
		for ( int i : ignores ) {
			ignoreColumns.remove((Integer) i);
		}
	}
	
	public void removeIgnores( List<Integer> ignores ) {
		for ( Integer i : ignores ) {
			ignoreColumns.remove(i);
		}
	}
	
	/**
	 * Row under the last mouse press, or -1 when the press hit no row.
	 */
	public int clickedOnRow() {
		return clickedOnRow;
	}
	
	
	
	/**
	 * Applies the selection change recorded by the last interval call, once.
	 */
	public void changeSelection() {
		if ( operation == ADD ) {
			super.addSelectionInterval(index0, index1);
		} else if ( operation == SET ) {
			super.setSelectionInterval(index0, index1);
		} else if ( operation == REM ) {
			super.removeSelectionInterval(index0, index1);
		}
		// Reset so a second call, such as the release after a key change, applies nothing twice.
		operation = NIL;
	}

	// A mouse press or drag waits for the release (applied outside the ignored columns); keys and code apply at once.
	private void changeSelectionUnlessPressed() {
		AWTEvent e = EventQueue.getCurrentEvent();
		if ( !(e instanceof MouseEvent) || (e.getID() != MouseEvent.MOUSE_PRESSED && e.getID() != MouseEvent.MOUSE_DRAGGED) ) {
			changeSelection();
		}
	}

	/**
	 * @see javax.swing.DefaultListSelectionModel#setSelectionInterval(int, int)
	 */
	@Override
	public void setSelectionInterval(int index0, int index1) {
		this.index0 = index0;
		this.index1 = index1;
		
		operation = SET;
		// Called by JTable during a press, this only records SET; the release then decides.
		changeSelectionUnlessPressed();
	}

	/**
	 * @see javax.swing.DefaultListSelectionModel#addSelectionInterval(int, int)
	 */
	@Override
	public void addSelectionInterval(int index0, int index1) {
		this.index0 = index0;
		this.index1 = index1;
		
		operation = ADD;
		changeSelectionUnlessPressed();
	}

	/**
	 * @see javax.swing.DefaultListSelectionModel#removeSelectionInterval(int, int)
	 */
	@Override
	public void removeSelectionInterval(int index0, int index1) {
		this.index0 = index0;
		this.index1 = index1;
		
		operation = REM;
		changeSelectionUnlessPressed();
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Recorded on every press, whichever column was hit.
		clickedOnRow = table.rowAtPoint( e.getPoint() );
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		int col = table.columnAtPoint( e.getPoint() );
		
		// A release in an ignored column drops the change, so the selection stays as it was.
		if ( !ignoreColumns.contains(col) ) {
			changeSelection();
		}
		// Cleared either way, so a stale change is never applied by a later event.
		operation = NIL;
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
}
