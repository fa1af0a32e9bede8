/*
 * Writes a repository export file (.bmt): a zip of config.xml (format and program version, time,
 * default colour scheme, languages, the list of content entries, layer types) and one "<kind>.json"
 * entry per content type, a JSON array in the store's form (see MTContentTransfer).
 */
package se.pelrabex.extensions.exportservice;

import galvovan.Application;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTContentTransfer;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTDocumentType;
import se.pelrabex.extensions.store.MTImage;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTQuery;
import se.pelrabex.extensions.store.MTTimestamp;
import se.pelrabex.extensions.store.MTVariable;

/**
 * Each export reads every selection and turns its results into JSON, then writes the config entry
 * and one JSON entry per content type in the order the types were added.
 */
public class MTExportService
{
	/** The version of the file format; an import reads files of this version and older. */
	public static final int FORMAT_VERSION = 1;
	/**
	 * Name of the zip entry holding the export description, always the first entry written.
	 */
	public static final String CONFIG_ENTRY = "config.xml";

	/**
	 * Zip entry and kind name of each content type; MTLayerType has no entry here, since its
	 * content goes into config.xml instead of a JSON file.
	 */
	private static final Map<Class<?>, String> KINDS = Map.ofEntries(
			Map.entry(MTCompleteModel.class, "models"), Map.entry(MTCompleteSymbol.class, "symbols"),
			Map.entry(MTDocument.class, "documents"), Map.entry(MTDocumentType.class, "documentTypes"),
			Map.entry(MTImage.class, "images"), Map.entry(MTVariable.class, "variables"), Map.entry(MTList.class, "lists"),
			Map.entry(MutablePublishProfile.class, "publishProfiles"), Map.entry(MTAttributeType.class, "attributeTypes"),
			Map.entry(MTTimestamp.class, "timestamps"), Map.entry(MTColorScheme.class, "colorSchemes"));

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Returns an empty config for the caller to fill before runExport.
	 */
	public MTExportConfig createConfig()
	{
		return new MTExportConfig();
	}

	public void runExport(MTExportConfig config) throws IOException, XMLStreamException
	{
		// All queries run before the file is opened, so a failing query makes this call create no
		// file.
		Map<Class<?>, JsonNode> content = new LinkedHashMap<>();
		for (Map.Entry<Class<?>, MTQuery.Selection<?>> e : config.getContent().entrySet()) {
			content.put(e.getKey(), MTContentTransfer.toJson(e.getValue().execute().getResults()));
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(config.getExportFile()))) {
			zip.putNextEntry(new ZipEntry(CONFIG_ENTRY));
			// The XML writer writes straight into the open zip entry; writeConfig closes the
			// writer, which by the StAX contract leaves the zip stream open for the entries that
			// follow.
			writeConfig(config, content, XMLOutputFactory.newFactory().createXMLStreamWriter(zip, "UTF-8"));
			zip.closeEntry();
			for (Map.Entry<Class<?>, JsonNode> e : content.entrySet()) {
				// Layer types are already in config.xml and get no JSON entry.
				if (e.getKey() != MTLayerType.class) {
					zip.putNextEntry(new ZipEntry(KINDS.get(e.getKey()) + ".json"));
					// Each array is serialised whole into memory before being written.
					zip.write(mapper.writeValueAsBytes(e.getValue()));
					zip.closeEntry();
				}
			}
		}
	}

	private void writeConfig(MTExportConfig config, Map<Class<?>, JsonNode> content, XMLStreamWriter w) throws XMLStreamException
	{
		w.writeStartDocument("UTF-8", "1.0");
		w.writeStartElement("export");
		// Attributes must follow their start element before any child is written.
		w.writeAttribute("format", Integer.toString(FORMAT_VERSION));
		w.writeAttribute("program", Application.getVersion().toString());
		w.writeAttribute("created", Instant.now().toString());
		w.writeAttribute("removalHistory", Boolean.toString(config.isExportRemovalHistory()));
		JsonNode schemes = content.get(MTColorScheme.class);
		// Only the first exported colour scheme's title is recorded, as the default scheme.
		if (schemes != null && schemes.size() > 0) {
			w.writeEmptyElement("colorScheme");
			w.writeAttribute("title", schemes.get(0).path("title").asText());
		}
		w.writeStartElement("languages");
		for (MTLanguage lang : config.getLanguages()) {
			w.writeEmptyElement("language");
			w.writeAttribute("uuid", lang.getUUID());
			w.writeAttribute("title", lang.getTitle());
			w.writeAttribute("locale", lang.getLocale().name());
			w.writeAttribute("default", Boolean.toString(lang.isDefaultLanguage()));
			// The hyphenation dictionary is optional and omitted when null.
			if (lang.getHyphenationDictionary() != null) {
				w.writeAttribute("hyphenationDictionary", lang.getHyphenationDictionary());
			}
		}
		w.writeEndElement();
		for (Map.Entry<Class<?>, JsonNode> e : content.entrySet()) {
			if (e.getKey() != MTLayerType.class) {
				w.writeEmptyElement("content");
				w.writeAttribute("kind", KINDS.get(e.getKey()));
				w.writeAttribute("type", e.getKey().getName());
				w.writeAttribute("entry", KINDS.get(e.getKey()) + ".json");
				// count is the number of elements in that type's JSON array.
				w.writeAttribute("count", Integer.toString(e.getValue().size()));
			}
		}
		// layer types: their scalar fields as attributes, their titles as <title language="uuid">
		w.writeStartElement("layerTypes");
		// Without layer-type content the layerTypes element is written empty.
		for (JsonNode layer : content.getOrDefault(MTLayerType.class, mapper.createArrayNode())) {
			w.writeStartElement("layerType");
			// Only scalar fields become attributes: {"id":3,"title":{...}} gives id="3", while the
			// title object is handled below.
			for (Map.Entry<String, JsonNode> f : layer.properties()) {
				if (f.getValue().isValueNode()) {
					w.writeAttribute(f.getKey(), f.getValue().asText());
				}
			}
			// title maps language UUID to text, so {"u1":"Base"} gives a title element with
			// language="u1" and text Base; a missing title yields no elements.
			for (Map.Entry<String, JsonNode> t : layer.path("title").properties()) {
				w.writeStartElement("title");
				w.writeAttribute("language", t.getKey());
				w.writeCharacters(t.getValue().asText());
				w.writeEndElement();
			}
			w.writeEndElement();
		}
		// These close layerTypes and then export.
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndDocument();
		w.close();
	}
}
