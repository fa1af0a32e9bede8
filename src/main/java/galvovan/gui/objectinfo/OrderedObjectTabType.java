package galvovan.gui.objectinfo;

/**
 * A tab definition for the InfoObject GUI.
 */
public class OrderedObjectTabType {

	private boolean visible;
	private int order;
	private TabType type;
	
	/**
	 * Create a new tab definition.
	 * 
	 * @param type The tab type (actual tab is represented in the view)
	 * @param visible If the tab is visible
	 * @param order The order for the tab
	 */
	public OrderedObjectTabType(TabType type, boolean visible, int order) {
		this.visible = visible;
		this.order = order;
		this.type = type;
	}

	/**
	 * @return The tab order value
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * @return The tab type
	 */
	public TabType getType() {
		return type;
	}

	/**
	 * @return If the tab is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Set the order for the tab.
	 * 
	 * @param order The new tab order value
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Set the tab type.
	 * 
	 * @param type The new tab type
	 */
	public void setType(TabType type) {
		this.type = type;
	}

	/**
	 * Set the visibility for the tab.
	 * 
	 * @param visible If the tab should be visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * All tab types.
	 */
	public static enum TabType {
		Title("InfoPanel.title"),
		Documents("InfoPanel.documents"),
		Relationships("InfoPanel.relations"),
		Participates("InfoPanel.usedIn"),
		Permissions("InfoPanel.permissions"),
		Properties("InfoPanel.properties"),
		Revision("InfoPanel.revision"),
		Descriptions("InfoPanel.descriptions"),
		Lists("InfoPanel.customRelations");;
		
		private String name;
		
		private TabType(String name) {
			this.name = name;
		}
		
		/**
		 * @return The key for the tab label in the application language bundle
		 */
		public String getResourceBundleKey() {
			return name;
		}
	}
}
