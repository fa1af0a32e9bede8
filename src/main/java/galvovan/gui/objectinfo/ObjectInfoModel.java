/*
 * Tracks which data object, a model or a symbol, the info view shows, and loads its per-tab data
 * in the background. loadDataObject stores the object and its State, fires stateChanged to
 * listeners on the caller's thread, then queues one executor task. That task loads each visible
 * tab type that the object's kind supports through a new ObjectInfoLoader, and posts an infoLoaded
 * event onto the Swing event thread. A lock shared with the repository listener makes every tab
 * load skip once the repository is closing.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

public class ObjectInfoModel {

  /**
   * Kind of object currently loaded; NONE after construction or clear(), and reloadTab(TabType,
   * boolean) does nothing while it is NONE.
   */
  public static enum State {
    MODEL, SYMBOL, NONE
  };

  // resources
  private final MTStore store;
  private final ExecutorService service;

  // internals
  private final EventListenerList listeners = new EventListenerList();
  private State state = State.NONE;
  private MTDataObject currentObject;
  /**
   * Guarded by lock: set by the repository events and checked before every tab load, so loads that
   * are still queued when the repository closes return without touching the store.
   */
  private boolean closed = false;
  /**
   * A separate monitor from the one on the public synchronized methods, so a background load
   * holding it does not block loadDataObject calls from the UI thread.
   */
  private final Object lock = new Object();

  public ObjectInfoModel(final MTStore store, ExecutorService executorService) {
    this.store = store;
    this.service = executorService;

    // add event listeners
    store.addRepositoryStateListener(new MTRepositoryStateListener() {

      @Override
      public void repositoryOpened(MTRepositoryHeader repository,
        MTWorkspaceHeader workspace) {
        // Taking the lock makes reopening wait until any tab load still running has finished.
        synchronized (lock) {
          closed = false;
        }
      }

      @Override
      public void repositoryClosing(MTRepositoryHeader repository,
        MTWorkspaceHeader workspace) {
        // Blocks until a running tab load releases the lock; every load that starts afterwards
        // sees closed and returns.
        synchronized (lock) {
          closed = true;
        }
      }
    });
  }

  public State getState() {
    return state;
  }

  public MTDataObject getCurrentObject() {
    return currentObject;
  }

  /**
   * Fires stateChanged on the calling thread with a null object and NONE; tasks already queued
   * still run and can fire infoLoaded afterwards.
   */
  public void clear() {
    state = State.NONE;
    currentObject = null;
    fireStateChanged();
  }

  public synchronized void loadDataObject(MTDataObject dao,
    Collection<TabType> visibleTabs) {
    // reload false is passed on to every loader as refreshCache.
    loadDataObject(dao, visibleTabs, false);
  }

  public synchronized void loadDataObject(MTDataObject object,
    Collection<TabType> visibleTabs, boolean reload) {
    // Objects of any other type are ignored: state, the current object and listeners stay
    // untouched.
    if (object instanceof MTCompleteModel) {
      loadModel((MTCompleteModel) object, visibleTabs, reload);
    }
    else if (object instanceof MTCompleteSymbol) {
      loadSymbol((MTCompleteSymbol) object, visibleTabs, reload);
    }
  }

  public synchronized void reloadTab(final TabType type,
    final boolean limitResults) {
    // Captured now, so the queued task loads this object even if loadDataObject switches to
    // another one before the task runs.
    final MTDataObject object = getCurrentObject();
    if (state != State.NONE) {
      service.execute(new Runnable() {
        @Override
        public void run() {
          // Always refreshes the cache; limitResults false is what the "more results" label passes
          // to fetch the full list.
          reloadTab(object, type, true, limitResults);
        }
      });
    }
  }

  public void addObjectInfoListener(ObjectInfoListener l) {
    listeners.add(ObjectInfoListener.class, l);
  }

  public void removeObjectInfoListener(ObjectInfoListener l) {
    listeners.remove(ObjectInfoListener.class, l);
  }

  // creates model loader
  protected ObjectInfoLoader createModelLoader(MTCompleteModel model) {
    return new ObjectInfoLoader(store, model);
  }

  // creates symbol loader
  protected ObjectInfoLoader createSymbolLoader(MTCompleteSymbol symbol) {
    return new ObjectInfoLoader(store, symbol);
  }

  // fire event
  @SuppressWarnings("unchecked")
  private void fireStateChanged() {
    // Id 0 marks a state change and 1 an infoLoaded event; this one is delivered synchronously on
    // the caller's thread.
    ObjectInfoEvent evt =
      new ObjectInfoEvent(this, ObjectInfoEvent.STATE_CHANGED,
        getCurrentObject(), state);
    for (ObjectInfoListener l : listeners.getListeners(ObjectInfoListener.class)) {
      l.stateChanged(evt);
    }
  }

  // fires info loaded event (invoked in event dispatching thread)
  private void fireInfoLoaded(final MTModel model, final TabType tabType,
    final Object data, final int resultSize) {
    // Loads finish on executor threads, so delivery is moved to the event thread; state is read
    // when run() executes, so it may already describe a newer object.
    SwingUtilities.invokeLater(new Runnable() {
      @SuppressWarnings("unchecked")
      @Override
      public void run() {
        ObjectInfoEvent evt =
          new ObjectInfoEvent(ObjectInfoModel.this, ObjectInfoEvent.INFO_LOADED, model, state,
            tabType, data, resultSize);

        for (ObjectInfoListener l : listeners.getListeners(ObjectInfoListener.class)) {
          l.infoLoaded(evt);
        }
      }
    });
  }

  // fires info loaded event (invoked in event dispatching thread)
  private void fireInfoLoaded(final MTSymbol symbol,
    final TabType tabType, final Object data, final int resultSize) {
    SwingUtilities.invokeLater(new Runnable() {

      @SuppressWarnings("unchecked")
      @Override
      public void run() {
        ObjectInfoEvent evt =
          new ObjectInfoEvent(ObjectInfoModel.this, ObjectInfoEvent.INFO_LOADED, symbol, state,
            tabType, data, resultSize);

        for (ObjectInfoListener l : listeners.getListeners(ObjectInfoListener.class)) {
          l.infoLoaded(evt);
        }
      }
    });
  }

  /**
   * Symbols support five tab types, loaded one after another within a single task, in this fixed
   * order rather than in visibleTabs order.
   */
  private void loadSymbol(final MTCompleteSymbol symbol,
        final Collection<TabType> visibleTabs,
        final boolean reload) {
    this.currentObject = symbol;
    this.state = State.SYMBOL;
    fireStateChanged();
    service.execute(new Runnable() {
      @Override
      public void run() {
        if (visibleTabs.contains(TabType.Participates)) {
          reloadTab(symbol, TabType.Participates, reload, true);
        }
        if (visibleTabs.contains(TabType.Relationships)) {
          reloadTab(symbol, TabType.Relationships, reload, true);
        }
        if (visibleTabs.contains(TabType.Documents)) {
          reloadTab(symbol, TabType.Documents, reload, true);
        }
        if (visibleTabs.contains(TabType.Descriptions)) {
          reloadTab(symbol, TabType.Descriptions, reload, true);
        }
        if (visibleTabs.contains(TabType.Lists)) {
          reloadTab(symbol, TabType.Lists, reload, true);
        }
      }
    });
  }

  /**
   * Models only get the Documents and Descriptions tabs; any other visible types are not loaded.
   */
  private void loadModel(final MTCompleteModel model,
        final Collection<TabType> visibleTabs,
        final boolean reload) {
    this.currentObject = model;
    this.state = State.MODEL;
    fireStateChanged();
    service.execute(new Runnable() {
      @Override
      public void run() {
        if (visibleTabs.contains(TabType.Documents)) {
          reloadTab(model, TabType.Documents, reload, true);
        }
        if (visibleTabs.contains(TabType.Descriptions)) {
          reloadTab(model, TabType.Descriptions, reload, true);
        }
      }
    });
  }

  /**
   * Dispatches on runtime type; the nested synchronized blocks in the overloads succeed because
   * Java monitors are reentrant.
   */
  private void reloadTab(MTDataObject object,
        final TabType tabType,
        final boolean refreshCache,
        final boolean limitResults) {
    synchronized (lock) {
      if (closed) {
        return;
      }

      if (object instanceof MTCompleteModel) {
        reloadTab((MTCompleteModel) object, tabType, refreshCache, limitResults);
      }
      else if (object instanceof MTCompleteSymbol) {
        reloadTab((MTCompleteSymbol) object, tabType, refreshCache, limitResults);
      }
    }
  }

  // load handler
  private void reloadTab(MTCompleteModel model, TabType tabType,
    boolean refreshCache, boolean limitResults) {
    synchronized (lock) {
      if (closed) {
        return;
      }

      // A new loader is made for each load, and getResultSize is read from it right after loadTab,
      // so the size matches the data that was fetched.
      ObjectInfoLoader loader = createModelLoader(model);
      Object data = loader.loadTab(tabType, refreshCache, limitResults);
      int resultSize = loader.getResultSize();
      // The lock is held for the whole store access, so a repositoryClosing call waits here until
      // the event has been queued.
      fireInfoLoaded(model, tabType, data, resultSize);
    }
  }

  // load handler
  private void reloadTab(MTCompleteSymbol symbol, TabType tabType,
    boolean refreshCache, boolean limitResults) {
    synchronized (lock) {
      if (closed) {
        return;
      }

      ObjectInfoLoader loader = createSymbolLoader(symbol);
      Object data = loader.loadTab(tabType, refreshCache, limitResults);
      int resultSize = loader.getResultSize();
      fireInfoLoaded(symbol, tabType, data, resultSize);
    }
  }
}
