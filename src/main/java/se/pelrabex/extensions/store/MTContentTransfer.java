/*
 * Content of a workspace and its repository in the store's JSON form, for export and import. Kinds are
 * the field names of that form: models, symbols, documents, documentTypes, images, variables, lists,
 * publishProfiles (workspace), layerTypes, attributeTypes, timestamps, colorSchemes (repository).
 */
package se.pelrabex.extensions.store;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class MTContentTransfer
{
	private final MTWorkspace ws;

	public MTContentTransfer(MTWorkspace ws)
	{
		this.ws = ws;
	}

	/** The object (or list of objects) in the store's JSON form. */
	public static JsonNode toJson(Object content)
	{
		return Json.MAPPER.valueToTree(content);
	}

	/** An object of the type read from the store's JSON form; it belongs to no repository. */
	public static <T> T fromJson(JsonNode node, Class<T> type) throws JsonProcessingException
	{
		return Json.MAPPER.treeToValue(node, type);
	}

	/** The object of the kind with the key (its UUID, a colour scheme's title), or null. */
	public ObjectNode find(String kind, String key)
	{
		for (Object o : list(kind)) {
			if (key.equals(keyOf(o))) {
				return (ObjectNode) toJson(o);
			}
		}
		return null;
	}

	/** Adds the object to the workspace or its repository, in place of the one with its key. */
	@SuppressWarnings("unchecked")
	public void put(String kind, ObjectNode node) throws JsonProcessingException
	{
		MTRepository repo = ws.repository;
		Object o = fromJson(node, typeOf(kind));
		if (o instanceof MTColorScheme) {
			repo.colorScheme = (MTColorScheme) o;
			return;
		}
		List<Object> list = (List<Object>) list(kind);
		int i = 0;
		while (i < list.size() && !keyOf(o).equals(keyOf(list.get(i)))) {
			i++;
		}
		if (i < list.size()) {
			list.set(i, o);
		} else {
			list.add(o);
		}
		repo.attach(repo.server, repo.directory);
	}

	/** A new object ID of the repository. */
	public long nextID()
	{
		return ws.repository.nextID();
	}

	private List<?> list(String kind)
	{
		MTRepository repo = ws.repository;
		switch (kind) {
		case "models": return ws.models;
		case "symbols": return ws.symbols;
		case "documents": return ws.documents;
		case "documentTypes": return ws.documentTypes;
		case "images": return ws.images;
		case "variables": return ws.variables;
		case "lists": return ws.lists;
		case "publishProfiles": return ws.publishProfiles;
		case "layerTypes": return repo.layerTypes;
		case "attributeTypes": return repo.attributeTypes;
		case "timestamps": return repo.timestamps;
		case "colorSchemes": return repo.colorScheme == null ? Collections.emptyList() : Collections.singletonList(repo.colorScheme);
		default: throw new IllegalArgumentException(kind);
		}
	}

	private static Class<?> typeOf(String kind)
	{
		switch (kind) {
		case "models": return MTCompleteModel.class;
		case "symbols": return MTCompleteSymbol.class;
		case "documents": return MTDocument.class;
		case "documentTypes": return MTDocumentType.class;
		case "images": return MTImage.class;
		case "variables": return MTVariable.class;
		case "lists": return MTList.class;
		case "publishProfiles": return Map.class;
		case "layerTypes": return MTLayerType.class;
		case "attributeTypes": return MTAttributeType.class;
		case "timestamps": return MTTimestamp.class;
		case "colorSchemes": return MTColorScheme.class;
		default: throw new IllegalArgumentException(kind);
		}
	}

	private static String keyOf(Object o)
	{
		if (o instanceof MTDataObject) {
			return ((MTDataObject) o).uuid;
		}
		if (o instanceof MTTimestamp) {
			return ((MTTimestamp) o).uuid;
		}
		if (o instanceof MTColorSchemeHeader) {
			return ((MTColorSchemeHeader) o).title;
		}
		return String.valueOf(((Map<?, ?>) o).get("uuid"));
	}
}
