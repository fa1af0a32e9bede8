/*
 * A workspace with its content: models, symbols, documents and document types, images, variables,
 * lists and publish profiles (kept as plain JSON objects).
 */
package se.pelrabex.extensions.store;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import se.pelrabex.extensions.type.ModelType;

public class MTWorkspace extends MTWorkspaceHeader
{
	List<MTCompleteModel> models = new ArrayList<>();
	List<MTCompleteSymbol> symbols = new ArrayList<>();
	List<MTDocument> documents = new ArrayList<>();
	List<MTDocumentType> documentTypes = new ArrayList<>();
	List<MTImage> images = new ArrayList<>();
	List<MTVariable> variables = new ArrayList<>();
	List<MTList> lists = new ArrayList<>();
	List<Map<String, Object>> publishProfiles = new ArrayList<>();
	transient MTRepository repository;

	public MTQuery createQuery()
	{
		return new MTQuery(this);
	}

	public MTModelHeader findModel(String uuid)
	{
		return models.stream().filter(m -> m.uuid.equals(uuid)).findFirst().orElse(null);
	}

	public List<Long> findModelIDs()
	{
		return models.stream().map(MTDataObject::getID).collect(Collectors.toList());
	}

	/** The given models and every model reached from them through breakdowns of their symbols. */
	public Set<Long> findSubset(Collection<Long> modelIDs)
	{
		Set<Long> result = new LinkedHashSet<>();
		Deque<Long> todo = new ArrayDeque<>(modelIDs);
		while (!todo.isEmpty()) {
			MTCompleteModel model = findModel(todo.pop().longValue());
			if (model != null && result.add(model.id)) {
				for (MTCompleteVertex v : model.vertices) {
					MTCompleteSymbol s = findSymbol(v.symbolID);
					if (s != null) {
						todo.addAll(s.breakdowns);
					}
				}
			}
		}
		return result;
	}

	/** A new model of the type; it joins the workspace when saved. */
	public MTCompleteModel createModel(ModelType type, String uuid)
	{
		MTCompleteModel model = type == ModelType.SWIMLANE_MODEL ? new MTSwimlaneModel() : new MTCompleteModel();
		model.id = repository.nextID();
		model.uuid = uuid;
		model.type = type;
		model.repository = repository;
		model.workspace = this;
		return model;
	}

	/** A new document linking the URL, added to the workspace; it is written with the repository. */
	public MTDocument createDocument(String title, String url)
	{
		MTDocument doc = new MTDocument();
		doc.id = repository.nextID();
		doc.uuid = java.util.UUID.randomUUID().toString();
		doc.url = url;
		doc.repository = repository;
		doc.workspace = this;
		doc.setTitle(title);
		documents.add(doc);
		return doc;
	}

	MTCompleteModel findModel(long id)
	{
		return models.stream().filter(m -> m.id == id).findFirst().orElse(null);
	}

	MTCompleteSymbol findSymbol(long id)
	{
		return symbols.stream().filter(s -> s.id == id).findFirst().orElse(null);
	}

	void attach(MTRepository repo)
	{
		repository = repo;
		List<MTDataObject> all = new ArrayList<>();
		all.addAll(models);
		all.addAll(symbols);
		all.addAll(documents);
		all.addAll(documentTypes);
		all.addAll(images);
		all.addAll(variables);
		all.addAll(lists);
		for (MTDataObject o : all) {
			o.repository = repo;
			o.workspace = this;
		}
		models.forEach(m -> m.vertices.forEach(v -> v.model = m));
	}
}
