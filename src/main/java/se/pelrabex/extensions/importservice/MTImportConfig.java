/*
 * An import of a repository export file (.bmt, see MTExportService): what its config.xml says (format
 * version, default colour scheme, languages, content entries, layer types) and how its languages and
 * layer types map onto the repository's.
 */
package se.pelrabex.extensions.importservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import se.pelrabex.extensions.exportservice.MTExportService;
import se.pelrabex.extensions.store.MTContentTransfer;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTLocale;

public class MTImportConfig
{
	/** A content entry of the file: kind (as in the store's JSON form), type, zip entry, object count. */
	record Entry(String kind, Class<?> type, String entry, int count) {}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final File file;
	private int format;
	private String defaultColorSchemeTitle;
	private final List<MTLanguage> languages = new ArrayList<>();
	private final List<Entry> content = new ArrayList<>();
	private boolean alwaysOverwrite;
	private Map<String, MTLanguage> languageMapping;
	private Map<String, MTLayerType> layerTypeMapping = new HashMap<>();

	/** Reads the head of config.xml (all but the layer types); a file without one is no export file. */
	MTImportConfig(File file) throws IOException, XMLStreamException
	{
		this.file = file;
		try (ZipFile zip = new ZipFile(file)) {
			XMLStreamReader r = configReader(zip);
			while (r.hasNext()) {
				if (r.next() != XMLStreamConstants.START_ELEMENT) {
					continue;
				}
				String name = r.getLocalName();
				if (name.equals("layerTypes")) {
					break;
				} else if (name.equals("export")) {
					format = Integer.parseInt(r.getAttributeValue(null, "format"));
				} else if (name.equals("colorScheme")) {
					defaultColorSchemeTitle = r.getAttributeValue(null, "title");
				} else if (name.equals("language")) {
					MTLanguage lang = new MTLanguage();
					lang.setUUID(UUID.fromString(r.getAttributeValue(null, "uuid")));
					lang.setTitle(r.getAttributeValue(null, "title"));
					lang.setLocale(MTLocale.valueOf(r.getAttributeValue(null, "locale")));
					lang.setHyphenationDictionary(r.getAttributeValue(null, "hyphenationDictionary"));
					if (Boolean.parseBoolean(r.getAttributeValue(null, "default"))) {
						lang.setAsDefaultLanguage();
					}
					languages.add(lang);
				} else if (name.equals("content")) {
					try {
						content.add(new Entry(r.getAttributeValue(null, "kind"), Class.forName(r.getAttributeValue(null, "type")),
								r.getAttributeValue(null, "entry"), Integer.parseInt(r.getAttributeValue(null, "count"))));
					} catch (ClassNotFoundException ex) {
						throw new IOException("Unknown content type in " + file, ex);
					}
				}
			}
			r.close();
		}
	}

	/** True when the file's format is one this program reads. */
	public boolean isCompatibleVersion()
	{
		return format <= MTExportService.FORMAT_VERSION;
	}

	/**
	 * Checks the whole export file: config.xml is well-formed XML and every content entry is there with
	 * its objects. The consumer gets the percentage done.
	 */
	public void validateXMLFiles(IntConsumer progress) throws IOException, SAXException
	{
		try (ZipFile zip = new ZipFile(file)) {
			progress.accept(0);
			try (InputStream in = zip.getInputStream(zip.getEntry(MTExportService.CONFIG_ENTRY))) {
				SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler());
			} catch (ParserConfigurationException ex) {
				throw new SAXException(ex);
			}
			for (int i = 0; i < content.size(); i++) {
				progress.accept((i + 1) * 100 / (content.size() + 1));
				JsonNode objects = readEntry(zip, content.get(i));
				if (!objects.isArray() || objects.size() != content.get(i).count()) {
					throw new IOException("Invalid entry " + content.get(i).entry() + " in " + file);
				}
			}
			progress.accept(100);
		}
	}

	public void setAlwaysOverwrite(boolean alwaysOverwrite)
	{
		this.alwaysOverwrite = alwaysOverwrite;
	}

	public List<MTLanguage> getImportFileLanguages()
	{
		return new ArrayList<>(languages);
	}

	/** The layer types of the file (read from its config.xml); they belong to no repository. */
	public List<MTLayerType> getImportFileLayerTypes() throws XMLStreamException, IOException
	{
		List<MTLayerType> result = new ArrayList<>();
		try (ZipFile zip = new ZipFile(file)) {
			XMLStreamReader r = configReader(zip);
			ObjectNode layer = null;
			ObjectNode titles = null;
			while (r.hasNext()) {
				int event = r.next();
				if (event == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("layerType")) {
					layer = MAPPER.createObjectNode();
					for (int i = 0; i < r.getAttributeCount(); i++) {
						String value = r.getAttributeValue(i);
						if (value.matches("-?\\d+")) {
							layer.put(r.getAttributeLocalName(i), Long.parseLong(value));
						} else {
							layer.put(r.getAttributeLocalName(i), value);
						}
					}
					titles = layer.putObject("title");
				} else if (event == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("title") && titles != null) {
					titles.put(r.getAttributeValue(null, "language"), r.getElementText());
				} else if (event == XMLStreamConstants.END_ELEMENT && r.getLocalName().equals("layerType")) {
					result.add(MTContentTransfer.fromJson(layer, MTLayerType.class));
					titles = null;
				}
			}
			r.close();
		}
		return result;
	}

	/** Import language UUID to repository language; texts in languages not mapped are left out. */
	public void setLanguageMapping(Map<String, MTLanguage> languageMapping)
	{
		this.languageMapping = languageMapping;
	}

	/** Import layer type UUID to the layer type to use; one not in the repository is added to it. */
	public void setLayerTypeMapping(Map<String, MTLayerType> layerTypeMapping)
	{
		this.layerTypeMapping = layerTypeMapping;
	}

	/** The title of the colour scheme of the exported repository, or null. */
	public String getDefaultColorSchemeTitle()
	{
		return defaultColorSchemeTitle;
	}

	boolean isAlwaysOverwrite()
	{
		return alwaysOverwrite;
	}

	Map<String, MTLanguage> getLanguageMapping()
	{
		return languageMapping;
	}

	Map<String, MTLayerType> getLayerTypeMapping()
	{
		return layerTypeMapping;
	}

	/** The content entries of the file with their objects, in the file's order. */
	Map<Entry, ArrayNode> readContent() throws IOException
	{
		Map<Entry, ArrayNode> result = new LinkedHashMap<>();
		try (ZipFile zip = new ZipFile(file)) {
			for (Entry e : content) {
				result.put(e, (ArrayNode) readEntry(zip, e));
			}
		}
		return result;
	}

	private JsonNode readEntry(ZipFile zip, Entry e) throws IOException
	{
		ZipEntry entry = zip.getEntry(e.entry());
		if (entry == null) {
			throw new IOException("Missing " + e.entry() + " in " + file);
		}
		try (InputStream in = zip.getInputStream(entry)) {
			return MAPPER.readTree(in);
		}
	}

	private XMLStreamReader configReader(ZipFile zip) throws IOException, XMLStreamException
	{
		ZipEntry entry = zip.getEntry(MTExportService.CONFIG_ENTRY);
		if (entry == null) {
			throw new ZipException("Not an export file (no " + MTExportService.CONFIG_ENTRY + "): " + file);
		}
		return XMLInputFactory.newFactory().createXMLStreamReader(zip.getInputStream(entry));
	}
}
