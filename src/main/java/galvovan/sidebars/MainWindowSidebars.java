/*
 * Joins the navigation bar and the object info panel to the main window: on the left the layer
 * sidebar and one sidebar per document service, with their items in the View menu; on the right the
 * object info panel of the selection on the model page. Model pages get the layers the layer sidebar
 * shows and take documents dropped from the document sidebars.
 */
package galvovan.sidebars;

import galvovan.ApplicationProfileManager;
import galvovan.ApplicationProperties;
import galvovan.gui.objectinfo.ObjectInfoModel;
import galvovan.gui.objectinfo.ObjectInfoPanel;
import galvovan.gui.objectinfo.OrderedObjectTabType;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.shell.MainWindow;
import galvovan.shell.ModelPage;
import galvovan.sidebars.dnd.DocumentDropHandler;
import galvovan.sidebars.layersidebar.LayerSidebar;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.documentservice.DocumentHierarchy;
import se.pelrabex.extensions.documentservice.DocumentService;
import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.event.MTModelStoreAdapter;
import se.pelrabex.extensions.store.event.MTSymbolStoreListener;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.mt.shell.DefaultShellActions;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.navibar.UINaviBar;

/**
 * Built only through install and tied to the main window: the constructor registers everything
 * with the window and the store, and dispose undoes the store and sidebar parts once the window is
 * closed.
 */
public final class MainWindowSidebars {

   private final MTStore store = ExtensionFramework.getStore();
   private final UINaviBar bar = new UINaviBar(new PelrabexNaviComponentFactory());
   private final LayerSidebar layerSidebar = new LayerSidebar();
   private final List<Sidebar> sidebars = new ArrayList<>();
   /**
    * A single daemon thread handed to the object info model; being a daemon, it does not keep the
    * JVM alive, and dispose shuts it down.
    */
   private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "object-info");
      t.setDaemon(true);
      return t;
   });
   private final ObjectInfoModel infoModel = new ObjectInfoModel(store, executor);
   private final ObjectInfoPanel infoPanel = new ObjectInfoPanel(infoModel);
   /**
    * The tab list the info panel was last reset with; showSelection compares against it so that
    * the panel is rebuilt only when the profile's visible tabs change.
    */
   private List<TabType> visibleTabs;

   /**
    * A change to any model refreshes the info panel only if that model is the one shown.
    */
   private final MTModelStoreAdapter modelListener = new MTModelStoreAdapter() {
      @Override
      public void modelChanged(MTModel model, MTWorkspace workspace, MTRepository repository) {
         reloadIfShown(model);
      }
   };

   /**
    * Only symbolChanged acts. Additions, removals and revision events are ignored, because they do
    * not alter the object already on display.
    */
   private final MTSymbolStoreListener symbolListener = new MTSymbolStoreListener() {
      @Override
      public void symbolChanged(MTSymbol symbol, SymbolChangeEvent event) {
         reloadIfShown(symbol);
      }

      @Override
      public void symbolAdded(MTSymbol symbol, MTWorkspace workspace, MTRepository repository) {
      }

      @Override
      public void symbolRemoved(MTSymbol symbol, MTWorkspace workspace, MTRepository repository) {
      }

      @Override
      public void revisionChanged(MTSymbol symbol, MTWorkspace workspace, MTRepository repository) {
      }

      @Override
      public void revisionLocked(MTSymbol symbol, MTWorkspace workspace, MTRepository repository) {
      }

      @Override
      public void revisionCreated(MTSymbol symbol, Collection<MTModel> models, MTWorkspace workspace,
         MTRepository repository) {
      }
   };

   /**
    * Builds the navigation bar and the object info panel into the main window, and the sidebars' items
    * (with the navigation bar toggle) into its View menu.
    */
   public static MainWindowSidebars install(MainWindow window, JMenu viewMenu) {
      return new MainWindowSidebars(window, viewMenu);
   }

   private MainWindowSidebars(MainWindow window, JMenu viewMenu) {
      // the listener must exist before the first panel is added
      new NavigationBarListener(bar, new DefaultShellActions(viewMenu));
      sidebars.add(layerSidebar);
      // Adds one sidebar per registered DocumentService. A service whose createHierarchy throws is
      // logged and still gets a sidebar, with a null hierarchy.
      for (DocumentService service : ExtensionFramework.getServices(DocumentService.class)) {
         DocumentHierarchy hierarchy = null;
         try {
            hierarchy = service.createHierarchy();
         } catch (DocumentServiceException ex) {
            Logger.getLogger(MainWindowSidebars.class.getName()).log(Level.SEVERE, null, ex);
         }
         sidebars.add(new DocumentExtensionSidebar(service, hierarchy));
      }
      // The layer sidebar goes first, then the services in the order the framework returned them,
      // each wrapped in a NaviWrapper.
      sidebars.forEach(s -> bar.addNaviPanel(new NaviWrapper(s)));
      // The height of 0 leaves the height to the window's layout; only the width of 250 matters.
      bar.setPreferredSize(new Dimension(250, 0));
      window.setNavigationBarContent(bar);
      // the window hides the bar's container; the bar follows, so that its listener sees it
      bar.getParent().addComponentListener(new ComponentAdapter() {
         @Override
         public void componentShown(ComponentEvent e) {
            bar.setVisible(true);
         }

         @Override
         public void componentHidden(ComponentEvent e) {
            bar.setVisible(false);
         }
      });
      // Read from the "showTree" property, which defaults to true when unset.
      window.setNavigationBarVisible(ApplicationProperties.getBoolean("showTree", true));

      // Sets the panel's tabs and clears the model so that the panel starts empty until the first
      // selection arrives.
      visibleTabs = readVisibleTabs();
      infoPanel.reset(visibleTabs);
      infoModel.clear();
      JScrollPane scroll = new JScrollPane(infoPanel);
      scroll.setPreferredSize(new Dimension(300, 0));
      scroll.getViewport().setBackground(UIColorScheme.PELRABEX_GRAY_MEDIUM);
      window.setObjectInfoContent(scroll);

      window.addSelectionListener(this::showSelection);
      // Page switches move the layer sidebar and the drop handler to the new page.
      window.getBinder().addBinderListener(this::pageSelected);
      store.getModelStore().addMTModelStoreListener(modelListener);
      store.getSymbolStore().addMTSymbolStoreListener(symbolListener);
      // windowClosed fires only after the window is disposed, so the store listeners stay
      // registered for the window's whole life.
      window.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent e) {
            dispose();
         }
      });
   }

   // the selected symbol or model of the model page, or null
   private void showSelection(Object selection) {
      // The tab settings are read again on every selection, so a change in the profile takes
      // effect at the next selection.
      List<TabType> tabs = readVisibleTabs();
      if (!tabs.equals(visibleTabs)) {
         visibleTabs = tabs;
         infoPanel.reset(tabs);
      }
      // Anything that is not an MTDataObject, null included, clears the panel.
      if (selection instanceof MTDataObject) {
         infoModel.loadDataObject((MTDataObject) selection, tabs);
      } else {
         infoModel.clear();
      }
      infoPanel.repaint();
   }

   private void pageSelected(Page<?> page) {
      // Any page that is not a ModelPage, and null, become null, which empties the layer sidebar.
      ModelPage modelPage = page instanceof ModelPage ? (ModelPage) page : null;
      // The instanceof check installs the handler once per page, so selecting the same page again
      // does not replace it.
      if (modelPage != null && !(modelPage.getTransferHandler() instanceof DocumentDropHandler)) {
         modelPage.setTransferHandler(new DocumentDropHandler(modelPage));
      }
      layerSidebar.setPage(modelPage);
   }

   private void reloadIfShown(MTDataObject object) {
      // Store events are moved onto the event thread before the current object is compared and
      // reloaded.
      SwingUtilities.invokeLater(() -> {
         if (object.equals(infoModel.getCurrentObject())) {
            // Reloads with the tabs last applied, not with a fresh read of the profile.
            infoModel.loadDataObject(infoModel.getCurrentObject(), visibleTabs, true);
         }
      });
   }

   private static List<TabType> readVisibleTabs() {
      // Keeps the profile's order and drops the tabs marked not visible.
      return ApplicationProfileManager.instance().getOrderedObjectTabTypes().stream()
         .filter(OrderedObjectTabType::isVisible).map(OrderedObjectTabType::getType).collect(Collectors.toList());
   }

   /**
    * Undoes the store registrations made in the constructor. After shutdown the executor runs only
    * the tasks already queued and takes no new ones.
    */
   private void dispose() {
      store.getModelStore().removeMTModelStoreListener(modelListener);
      store.getSymbolStore().removeMTSymbolStoreListener(symbolListener);
      sidebars.forEach(Sidebar::dispose);
      infoPanel.dispose();
      executor.shutdown();
   }
}
