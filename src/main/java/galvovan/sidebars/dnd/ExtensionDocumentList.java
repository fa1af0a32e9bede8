/*
 * Read-only view over a list of extension documents, offering indexed access, size and iteration,
 * and used as the payload of the extension document flavor.
 */
package galvovan.sidebars.dnd;

import java.util.Iterator;
import java.util.List;

import se.pelrabex.extensions.store.MTExtensionDocument;

public class ExtensionDocumentList implements Iterable {
	private List<MTExtensionDocument>	backingList;
	
	
	
	protected ExtensionDocumentList( List<MTExtensionDocument> list ) {
		this.backingList = list;
	}
	
	public MTExtensionDocument get( int i ) {
		return backingList.get(i);
	}
	
	public int size() {
		return backingList.size();
	}

	@Override
	public Iterator<MTExtensionDocument> iterator() {
		return backingList.iterator();
	}
}
