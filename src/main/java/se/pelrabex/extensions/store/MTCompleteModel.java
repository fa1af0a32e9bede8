/*
 * A model with its content: vertices (a symbol placed at a bounds, on a layer) and edges between symbols.
 * Models of type SWIMLANE_MODEL are read as MTSwimlaneModel.
 */
package se.pelrabex.extensions.store;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
		visible = true, defaultImpl = MTCompleteModel.class)
@JsonSubTypes(@JsonSubTypes.Type(value = MTSwimlaneModel.class, name = "SWIMLANE_MODEL"))
public class MTCompleteModel extends MTModel
{
	List<MTCompleteVertex> vertices = new ArrayList<>();
	List<MTEdgeHeader> edges = new ArrayList<>();

	public List<MTCompleteVertex> getVertices()
	{
		return new ArrayList<>(vertices);
	}

	public List<MTEdgeHeader> getEdges()
	{
		return new ArrayList<>(edges);
	}

	/** The smallest rectangle holding all vertices (empty at 0,0 for an empty model). */
	public Rectangle getBounds()
	{
		Rectangle r = null;
		for (MTCompleteVertex v : vertices) {
			r = r == null ? v.getBounds() : r.union(v.getBounds());
		}
		return r == null ? new Rectangle() : r;
	}

	/** Adds the model to its workspace if new, writes the repository and tells the model store listeners. */
	@Override
	public void save()
	{
		boolean added = !workspace.models.contains(this);
		if (added) {
			workspace.models.add(this);
		}
		repository.save();
		MTModelStore ms = repository.store().getModelStore();
		if (added) {
			ms.fireModelAdded(this, workspace, repository);
		} else {
			ms.fireModelChanged(this, workspace, repository);
		}
	}

	@Override
	public MTCompleteModel load()
	{
		return this;
	}
}
