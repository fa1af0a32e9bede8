package galvovan.gui.objectinfo;

import java.util.EventListener;

public interface ObjectInfoListener extends EventListener {

	/**
	 * Invoked when the state of the {@link ObjectInfoModel} changed
	 */
	public void stateChanged(ObjectInfoEvent evt);
	/**
	 * Invoked when a tab is loaded
	 */
	public void infoLoaded(ObjectInfoEvent evt);
}
