/*
 * Lets a tree of documents be dragged as a list of extension documents, and refuses anything
 * dropped onto it. Swing asks createTransferable for the data when a drag starts. The returned
 * Transferable builds its list only when getTransferData is called, from whatever the tree has
 * selected at that moment. Each selected hierarchy or document is read, its icon is rendered to
 * PNG bytes, and the store's current repository turns these values into an MTExtensionDocument.
 * The service name and drag icon are fixed per handler at construction.
 */
package galvovan.sidebars.dnd;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.documentservice.Document;
import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;
import se.pelrabex.extensions.store.MTExtensionDocument;
import se.pelrabex.mt.ui.tree.UILoadingTreeNode;

public class DocumentExtensionTransferHandler extends TransferHandler {
	private static final ResourceBundle							langBundle
		= Babel.getInstance().getLanguageBundle();
	
	/**
	 * Built from a class and a display name, so its MIME type is the standard Java
	 * serialized-object type with ExtensionDocumentList as representation class. The
	 * human-readable name comes from the language bundle.
	 */
	public static final DataFlavor								EXTENSION_DOCUMENT_FLAVOR 
		= new DataFlavor(ExtensionDocumentList.class, langBundle.getString("A_list_of_third_party_documents"));
	
	
	
	private JTree												tree;
	private String												serviceName;
	private Icon												icon;
	/**
	 * The only flavor offered. Both flavor checks and the flavor array in the Transferable are
	 * derived from this list.
	 */
	private static List<DataFlavor>								exportingFlavors = Arrays.asList(new DataFlavor[] { EXTENSION_DOCUMENT_FLAVOR });
	
	
	
	public DocumentExtensionTransferHandler( JTree docTree, String serviceName, Icon icon ) {
		tree = docTree;
		this.serviceName = serviceName;
		this.icon = icon;
	}
	
	
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// Moves are offered as well as copies. Because exportDone does nothing, a move never
		// removes nodes from the tree.
		return COPY_OR_MOVE;
	}

	@Override
	public Icon getVisualRepresentation(Transferable t) {
		// The same icon is shown for every drag, whatever the Transferable holds.
		return icon;
	}
	
	
    /* (non-Javadoc)
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// Anonymous and stateless: it keeps no snapshot of the selection, so every getTransferData
		// call reads the tree again and creates new extension documents.
		return new Transferable() {

			@Override
			public DataFlavor[] getTransferDataFlavors() {				
				DataFlavor[] flavorsArray = new DataFlavor[exportingFlavors.size()];
				for ( int i = 0; i < exportingFlavors.size(); i++ ) {
					flavorsArray[i] = exportingFlavors.get(i);
				}
				return flavorsArray;
			}

			/* (non-Javadoc)
			 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
			 */
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				if ( exportingFlavors.contains(flavor) ) {
					return true;
				}
				return false;
			}

			/* (non-Javadoc)
			 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
			 */
			@Override
			public Object getTransferData(DataFlavor flavor)
					throws UnsupportedFlavorException, IOException {
				try {
					// Guarded inside the try, but UnsupportedFlavorException is not a
					// DocumentServiceException, so it reaches the caller unchanged.
					if ( !exportingFlavors.contains(flavor) )
						throw new UnsupportedFlavorException(flavor);
					
					List<MTExtensionDocument> list = new ArrayList<MTExtensionDocument>();
					
					for ( TreePath path : tree.getSelectionPaths() ) {
						Object item = path.getLastPathComponent();
						String uuid = null;
						String href = null;
						String name = null;
						boolean isLeaf = false;
						boolean isNew = false;
						Icon icon = null;
						String provider = null;
						Date created = null;
						
						// The items from the tree might be wrapped in a loading tree node;
						// use the object it holds.
						if ( item instanceof UILoadingTreeNode ) {
							UILoadingTreeNode loadingNode = (UILoadingTreeNode) item;
							
							item = loadingNode.getUserObject();
						}
						
						// The item can potentially be of two different types of objects,
						// one is a hierarchy (any other directories below the current)
						// another is a regular document.
						if ( item instanceof DocumentHierarchy ) {
							// A hierarchy is a non-leaf entry: created stays null and isLeaf stays
							// false.
							DocumentHierarchy	hierarchy = (DocumentHierarchy) item;
							
							href = hierarchy.getLocation().toString();
							name = hierarchy.getName();
							uuid = hierarchy.getPersistableID().toString();
							icon = hierarchy.getIcon();
							isLeaf = false;
						} else if ( item instanceof Document ) {
							Document document = (Document) item;
							
							created = document.getCreated();
							href = document.getLocation().toString();
							isLeaf = true;
							isNew = document.isNew();
							name = document.getName();
							uuid = document.getUniqueID().toString();
							icon = document.getIcon();
						} else {
							icon = null; // Not something we can handle
							continue;
						}
						// Every entry in the list carries this handler's service name as provider.
						provider = serviceName;
						
						byte[] iconData = null;
						if ( icon != null ) {
							try {
								// The icon is painted at its own size into an ARGB image, which
								// keeps transparency, and encoded as PNG. The bytes go into the
								// store instead of the Icon object.
								BufferedImage image = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB );
								Graphics2D graphics = image.createGraphics();
								icon.paintIcon(null, graphics, 0, 0);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								ImageIO.write( image, "png", stream );
								iconData = stream.toByteArray();
							} catch ( IOException ex ) {
								JOptionPane.showMessageDialog(
										Application.getMainFrame(), 
										langBundle.getString("Could_not_write_the_icon,_using_default_icon."), 
										langBundle.getString("Icon_error"),
										JOptionPane.ERROR_MESSAGE
									);
								
								// No icon data, so the default icon is used.
								iconData = null;
							}
						}
						
						// Uses the repository current when the drop asks for data. Failures here
						// come out as DocumentServiceException and are handled below.
						MTExtensionDocument extDocument = ExtensionFramework.getStore().getCurrentRepository().createExtensionDocument(
								uuid, href, name, provider, created, isLeaf, iconData );
						
						list.add( extDocument );
					}
					
					return new ExtensionDocumentList(list);
				} catch ( DocumentServiceException ex ) {
					// Wrapped because getTransferData may only throw IOException or
					// UnsupportedFlavorException.
					throw new IOException(ex);
				}
			}
			
		};
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
	 */
	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// Nothing to do after an export.
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		// Drops are refused, so importData is never reached through normal drag and drop.
		return false;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		return false;
	}
}
