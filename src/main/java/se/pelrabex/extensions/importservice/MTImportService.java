/*
 * Reads a repository export file (.bmt, see MTExportService) into the open workspace: layer types by the
 * layer type mapping, then the content entries. Imported objects get new IDs (or, with the UUID of
 * existing content, the existing ID; the callback decides about such conflicts unless the config always
 * overwrites), references between them follow, and texts move to the languages of the language mapping.
 */
package se.pelrabex.extensions.importservice;

import galvovan.language.Babel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.merge.MTMerger;
import se.pelrabex.extensions.merge.MergeDifferences;
import se.pelrabex.extensions.store.MTContentTransfer;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTStore;

public class MTImportService
{
	private static final Set<String> ID_FIELDS = Set.of("id", "symbolID", "fromSymbolID", "toSymbolID", "documentTypeID", "layerTypeID");
	private static final Set<String> ID_LISTS = Set.of("breakdowns", "objectIDs");

	/** The config of the export file; with validate its files are checked at once (see validateXMLFiles). */
	public MTImportConfig createConfig(File file, boolean validate) throws IOException, XMLStreamException, SAXException
	{
		MTImportConfig config = new MTImportConfig(file);
		if (validate) {
			config.validateXMLFiles(p -> {});
		}
		return config;
	}

	public MTImportConfig createConfig(File file) throws IOException, XMLStreamException, SAXException
	{
		return createConfig(file, false);
	}

	/** Imports the file of the config into the store's current workspace and writes the repository. */
	public void runImport(MTImportConfig config, MTImportCallback callback) throws IOException, XMLStreamException
	{
		MTStore store = ExtensionFramework.getStore();
		MTContentTransfer target = new MTContentTransfer(store.getCurrentWorkspace());
		Map<String, MTLanguage> languages = config.getLanguageMapping();
		Map<Long, Long> ids = new HashMap<>();
		String message = Babel.getInstance().getLanguageBundle().getString("AutoImporter.importingData");
		callback.update(message, true, 0);

		for (MTLayerType imported : config.getImportFileLayerTypes()) {
			MTLayerType layer = config.getLayerTypeMapping().getOrDefault(imported.getUUID(), imported);
			ObjectNode existing = target.find("layerTypes", layer.getUUID());
			if (existing != null) {
				ids.put(imported.getID(), existing.get("id").asLong());
			} else {
				ObjectNode node = (ObjectNode) MTContentTransfer.toJson(layer);
				remap(node, ids, languages);
				node.put("id", target.nextID());
				ids.put(imported.getID(), node.get("id").asLong());
				target.put("layerTypes", node);
			}
		}

		Map<MTImportConfig.Entry, ArrayNode> content = config.readContent();
		int total = 0;
		for (Map.Entry<MTImportConfig.Entry, ArrayNode> e : content.entrySet()) {
			for (JsonNode node : e.getValue()) {
				ObjectNode existing = target.find(e.getKey().kind(), keyOf(node));
				if (existing != null && existing.has("id")) {
					ids.put(node.get("id").asLong(), existing.get("id").asLong());
				}
				newIDs(node, ids, target);
				total++;
			}
		}

		MTMerger merger = new MTMerger();
		int done = 0;
		for (Map.Entry<MTImportConfig.Entry, ArrayNode> e : content.entrySet()) {
			String kind = e.getKey().kind();
			for (JsonNode n : e.getValue()) {
				ObjectNode node = (ObjectNode) n;
				remap(node, ids, languages);
				ObjectNode existing = target.find(kind, keyOf(node));
				if (existing != null && !config.isAlwaysOverwrite()) {
					node = conflict(callback, merger, e.getKey().type(), existing, node) == MTMerger.MergeResult.MERGED
							? merger.merge(existing, node) : null;
				}
				if (node != null) {
					target.put(kind, node);
				}
				callback.update(message, false, ++done * 100 / total);
			}
		}
		store.getCurrentRepository().save();
	}

	private static <T> MTMerger.MergeResult conflict(MTImportCallback callback, MTMerger merger, Class<T> type,
			ObjectNode existing, ObjectNode imported)
	{
		return callback.conflict(merger, type, new MergeDifferences<>(existing, imported));
	}

	private static String keyOf(JsonNode node)
	{
		return node.has("uuid") ? node.get("uuid").asText() : node.path("title").asText();
	}

	/** Gives every object ID in the node (its own, its vertices' and edges') not mapped yet a new ID. */
	private static void newIDs(JsonNode node, Map<Long, Long> ids, MTContentTransfer target)
	{
		if (node.path("id").isNumber() && !ids.containsKey(node.get("id").asLong())) {
			ids.put(node.get("id").asLong(), target.nextID());
		}
		for (JsonNode child : node) {
			if (child.isContainerNode()) {
				newIDs(child, ids, target);
			}
		}
	}

	/** Changes the IDs in the node to the repository's and its texts to the mapped languages. */
	private static void remap(ObjectNode node, Map<Long, Long> ids, Map<String, MTLanguage> languages)
	{
		List<String> names = new ArrayList<>();
		node.fieldNames().forEachRemaining(names::add);
		for (String name : names) {
			JsonNode value = node.get(name);
			if (ID_FIELDS.contains(name) && value.isNumber()) {
				node.put(name, ids.getOrDefault(value.asLong(), value.asLong()));
			} else if (ID_LISTS.contains(name) && value.isArray()) {
				ArrayNode list = node.putArray(name);
				value.forEach(id -> list.add(ids.getOrDefault(id.asLong(), id.asLong())));
			} else if (name.equals("title") && value.isObject()) {
				node.set(name, translate(value, languages));
			} else if (name.equals("attributes") && value.isObject()) {
				ObjectNode attributes = node.putObject(name);
				value.properties().forEach(a -> attributes.set(a.getKey(), translate(a.getValue(), languages)));
			} else if (value.isObject()) {
				remap((ObjectNode) value, ids, languages);
			} else if (value.isArray()) {
				value.forEach(c -> {
					if (c.isObject()) {
						remap((ObjectNode) c, ids, languages);
					}
				});
			}
		}
	}

	/** The texts by language UUID, keyed by the mapped repository languages (all kept without a mapping). */
	private static ObjectNode translate(JsonNode texts, Map<String, MTLanguage> languages)
	{
		ObjectNode result = JsonNodeFactory.instance.objectNode();
		texts.properties().forEach(t -> {
			MTLanguage lang = languages == null ? null : languages.get(t.getKey());
			if (languages == null || lang != null) {
				result.set(lang == null ? t.getKey() : lang.getUUID(), t.getValue());
			}
		});
		return result;
	}
}
