package se.pelrabex.mt.graph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;

/**
 * The read order of a model (a service): from the symbols that no edge enters, following the edges.
 */
public class ModelOrderGenerator {

    /**
     * @return the vertices that match, in read order: depth first from each symbol that no edge enters,
     * the followers of a symbol and the starts taken top to bottom, left to right; unreached vertices last
     */
    public List<MTCompleteVertex> generateReadOrder(MTCompleteModel model, Predicate<MTCompleteVertex> include) {
        List<MTCompleteVertex> vertices = model.getVertices();
        vertices.sort(Comparator.comparingInt((MTCompleteVertex v) -> v.getBounds().y).thenComparingInt(v -> v.getBounds().x));
        Map<Long, List<MTCompleteVertex>> bySymbol = new LinkedHashMap<>();
        for (MTCompleteVertex v : vertices) {
            if (v.getSymbol() != null) {
                bySymbol.computeIfAbsent(v.getSymbol().getID(), k -> new ArrayList<>()).add(v);
            }
        }
        List<Long> symbols = new ArrayList<>(bySymbol.keySet());
        Map<Long, List<Long>> next = new HashMap<>();
        Set<Long> entered = new HashSet<>();
        for (MTEdgeHeader e : model.getEdges()) {
            if (bySymbol.containsKey(e.getFromSymbolID()) && bySymbol.containsKey(e.getToSymbolID())) {
                next.computeIfAbsent(e.getFromSymbolID(), k -> new ArrayList<>()).add(e.getToSymbolID());
                entered.add(e.getToSymbolID());
            }
        }
        next.values().forEach(l -> l.sort(Comparator.comparingInt(symbols::indexOf)));
        Set<Long> visited = new LinkedHashSet<>();
        for (Long s : symbols) {
            if (!entered.contains(s)) {
                visit(s, next, visited);
            }
        }
        symbols.forEach(s -> visit(s, next, visited));
        List<MTCompleteVertex> result = new ArrayList<>();
        for (Long s : visited) {
            bySymbol.get(s).stream().filter(include).forEach(result::add);
        }
        return result;
    }

    private static void visit(Long symbol, Map<Long, List<Long>> next, Set<Long> visited) {
        if (visited.add(symbol)) {
            for (Long s : next.getOrDefault(symbol, new ArrayList<>())) {
                visit(s, next, visited);
            }
        }
    }
}
