/*
 * Orders a model's vertices and collects, in a stable order, the IDs of a model and of every model
 * reachable from it through symbol breakdowns. Vertex order comes from the platform's read-order
 * service when it is registered, and is otherwise alphabetical by symbol title. sortModelFlowOrder
 * walks the models recursively, with one shared list that both records the result and marks which
 * models have already been seen.
 */
package galvovan.publish.excel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.graph.ModelOrderGenerator;

public class PublishSorter {

	public PublishSorter() {
		
	}
	
	public static List<MTCompleteVertex> sortAlpha(final MTCompleteModel model) {
		final List<MTCompleteVertex> ret = new ArrayList<MTCompleteVertex>(model.getVertices());
        
        // Collections.sort is stable, so vertices with titles that differ only in case keep their
        // order from getVertices.
        Collections.sort(ret, new Comparator<MTCompleteVertex>() {
            @Override
            public int compare(MTCompleteVertex o1, MTCompleteVertex o2) {
                String title1 = o1.getSymbol().getTitle();
                String title2 = o2.getSymbol().getTitle();
                
                return title1.compareToIgnoreCase(title2);
            }
        });
        
        return ret;
	}
	
	public static List<MTCompleteVertex> sortFlowOrder(final MTCompleteModel model) {
		final List<MTCompleteVertex> vertexList = new ArrayList<>();
		
		ModelOrderGenerator gen = ExtensionFramework.getService(ModelOrderGenerator.class);
		
		// With no order service registered, the vertices are returned sorted alphabetically
		// instead.
		if (gen != null) {
    		// The filter accepts every vertex, so the read order leaves none out.
    		vertexList.addAll(gen.generateReadOrder(model, mv -> true));
		} else {
			return sortAlpha(model);
		}
		
		return vertexList;
	}
	
	public static List<Long> sortModelFlowOrder(MTCompleteModel start) {
		return sortModels(start, new LinkedList<Long>());
	}
	
	/**
	 * A model's ID is added when it is first found, before it is loaded or walked, so a model
	 * reached twice or through a cycle is loaded only once. All children of one model are listed
	 * before any grandchildren: A with breakdowns B and C, where B leads to D, gives A, B, C, D.
	 */
	private static List<Long> sortModels(MTCompleteModel start, List<Long> models) {
		List<MTCompleteVertex> vertices = sortFlowOrder(start);
		List<MTModelHeader> unVisited = new LinkedList<MTModelHeader>();
		
		if (!models.contains(start.getID())) {
			models.add(start.getID());
		}
		
		for (MTCompleteVertex v : vertices) {
			for (MTModelHeader bdModel : v.getSymbol().findBreakdownHeaders()) {
				if (!models.contains(bdModel.getID())) {
					unVisited.add(bdModel);
					models.add(bdModel.getID());
				}
			}
		}
		
		for (MTModelHeader model : unVisited) {
			sortModels(model.load(), models);
		}
		
		return models;
	}
	
}
