/*
 * Reads the data of one object info card for a model or a symbol from the store (which holds the
 * open repository in memory, so every read is fresh); lists are cut to LIMIT entries unless all are
 * asked for, and getResultSize tells how many entries there are in all.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.pelrabex.extensions.documents.Document;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTQuery;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.server.Pair;

public class ObjectInfoLoader {

  /** How many entries a limited list holds. */
  public static final int LIMIT = 5;

  private final MTStore store;
  private final MTDataObject object;
  private int resultSize;

  public ObjectInfoLoader(MTStore store, MTDataObject object) {
    this.store = store;
    this.object = object;
  }

  /** The number of entries of the last loaded tab before the limit. */
  public int getResultSize() {
    return resultSize;
  }

  public Object loadTab(TabType type, boolean refreshCache, boolean limitResults) {
    resultSize = 0;
    if (store.getCurrentWorkspace() == null) {
      return null;
    }
    MTQuery query = store.getCurrentWorkspace().createQuery();
    long id = object.getID();
    switch (type) {
      case Documents: {
        List<Document> documents = new ArrayList<>();
        for (MTDocument d : query.documents().selectAll().execute().getResults()) {
          if (d.getObjectIDs().contains(id)) {
            documents.add(d);
          }
        }
        documents.sort(Comparator.comparing(Document::getTitle, String.CASE_INSENSITIVE_ORDER));
        return limit(documents, limitResults);
      }
      case Descriptions: {
        Map<MTAttributeTypeHeader, String> texts = new LinkedHashMap<>();
        for (MTAttributeTypeHeader t : store.getCurrentRepository().findAttributeTypeHeaders()) {
          String text = object.getAttribute(t);
          if (text != null && !text.isEmpty()) {
            texts.put(t, text);
          }
        }
        resultSize = texts.size();
        return texts;
      }
      case Participates: {
        // the first model (in the order they were made) that holds the symbol is its home
        List<MTModelHeader> models = new ArrayList<>();
        for (MTCompleteModel m : query.models().selectAll().execute().getResults()) {
          if (m.getVertices().stream().anyMatch(v -> v.getSymbol() != null && v.getSymbol().getID() == id)) {
            models.add(m);
          }
        }
        MTModelHeader home = models.isEmpty() ? null : models.get(0);
        models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
        Map<MTModelHeader, Boolean> result = new LinkedHashMap<>();
        for (MTModelHeader m : limit(models, limitResults)) {
          result.put(m, m == home);
        }
        return result;
      }
      case Relationships: {
        List<MTEdgeHeader> edges = new ArrayList<>();
        for (MTCompleteModel m : query.models().selectAll().execute().getResults()) {
          for (MTEdgeHeader e : m.getEdges()) {
            if (e.getFromSymbolID() == id || e.getToSymbolID() == id) {
              edges.add(e);
            }
          }
        }
        Map<Long, MTSymbolHeader> symbols = new HashMap<>();
        for (MTCompleteSymbol s : query.symbols().selectAll().execute().getResults()) {
          symbols.put(s.getID(), s);
        }
        return new Pair<>(limit(edges, limitResults), symbols);
      }
      case Lists: {
        List<MTList> lists = new ArrayList<>();
        for (MTList l : query.lists().selectAll().execute().getResults()) {
          if (l.getObjectIDs().contains(id)) {
            lists.add(l);
          }
        }
        return limit(lists, limitResults);
      }
      default:
        return null;
    }
  }

  private <T> List<T> limit(List<T> list, boolean limitResults) {
    resultSize = list.size();
    return limitResults && list.size() > LIMIT ? new ArrayList<>(list.subList(0, LIMIT)) : list;
  }
}
