package galvovan.gui.objectinfo;

import java.awt.AWTEvent;

/**
 * Event that is fired when the state of an {@link ObjectInfoModel} changes
 * or when the info of a tab has been loaded
 *
 */
public class ObjectInfoEvent<T> extends AWTEvent {

	public static final int STATE_CHANGED = 0;
	public static final int INFO_LOADED = 1;

	private T object;
	private ObjectInfoModel.State state;
	private OrderedObjectTabType.TabType tabType;
	private Object data;
	private int resultSize;

	/**
	 * Creates a new event for a given state
	 */
	public ObjectInfoEvent(Object source, int id, T object, ObjectInfoModel.State state) {
		this(source, id, object, state, null, null, 0);
	}

	/**
	 * Creates a new event for a given state
	 */
	public ObjectInfoEvent(Object source, int id, T object, ObjectInfoModel.State state, OrderedObjectTabType.TabType tabType, Object data, int resultSize) {
		super(source, id);
		this.object = object;
		this.state = state;
		this.tabType = tabType;
		this.data = data;
		this.resultSize = resultSize;
	}

	/**
	 * @return the object
	 */
	public T getObject() {
		return object;
	}

	/**
	 * @return the state
	 */
	public ObjectInfoModel.State getState() {
		return state;
	}

	/**
	 * @return the tabType
	 */
	public OrderedObjectTabType.TabType getTabType() {
		return tabType;
	}
	
	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}
	
	/**
	 * @return the resultSize
	 */
	public int getResultSize() {
		return resultSize;
	}
}
