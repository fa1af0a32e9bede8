/*
 * Base of the repository's content objects: ID, UUID, a title per language (keyed by language UUID),
 * attribute values per attribute type and language and, for models and symbols, permissions, revision
 * and revision log.
 */
package se.pelrabex.extensions.store;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MTDataObject
{
	long id;
	String uuid;
	Map<String, String> title = new LinkedHashMap<>();
	Map<String, Map<String, String>> attributes = new LinkedHashMap<>();
	MTPermissions permissions;
	MTRevision revision;
	List<MTRevisionLogEntry> revisionLog = new ArrayList<>();
	transient MTRepository repository;
	transient MTWorkspace workspace;

	public long getID()
	{
		return id;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String getTitle()
	{
		return localized(title);
	}

	/** The title in the given language, or null. */
	public String getTitle(MTLanguage language)
	{
		return title.get(language.getUUID());
	}

	public void setTitle(MTLanguage language, String text)
	{
		title.put(language.getUUID(), text);
	}

	/** Sets the title in the language the repository is shown in. */
	public void setTitle(String text)
	{
		MTLanguage lang = repository == null ? null : repository.getDisplayLanguage();
		title.put(lang == null ? "" : lang.getUUID(), text);
	}

	/** The value of the given attribute type in the language the repository is shown in, or null. */
	public String getAttribute(MTAttributeTypeHeader type)
	{
		Map<String, String> values = attributes.get(type.getUUID());
		return values == null || values.isEmpty() ? null : localized(values);
	}

	/** The value of the given attribute type in the given language, or null. */
	public String getAttribute(MTAttributeTypeHeader type, MTLanguage language)
	{
		Map<String, String> values = attributes.get(type.getUUID());
		return values == null ? null : values.get(language.getUUID());
	}

	public void setAttribute(MTAttributeTypeHeader type, MTLanguage language, String value)
	{
		attributes.computeIfAbsent(type.getUUID(), k -> new LinkedHashMap<>()).put(language.getUUID(), value);
	}

	public MTPermissions getPermissions()
	{
		if (permissions == null) {
			permissions = new MTPermissions();
		}
		return permissions;
	}

	public MTRevision getRevision()
	{
		if (revision == null) {
			revision = new MTRevision();
		}
		return revision;
	}

	public List<MTRevisionLogEntry> getRevisionLog()
	{
		return new ArrayList<>(revisionLog);
	}

	/** Writes the repository this object belongs to. */
	public void save()
	{
		repository.save();
	}

	String localized(Map<String, String> texts)
	{
		MTLanguage lang = repository == null ? null : repository.getDisplayLanguage();
		String text = lang == null ? null : texts.get(lang.getUUID());
		MTLanguage def = repository == null ? null : repository.getDefaultLanguage();
		if (text == null && def != null) {
			text = texts.get(def.getUUID());
		}
		if (text == null) {
			text = texts.values().stream().filter(t -> t != null).findFirst().orElse("");
		}
		return text;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) {
			return true;
		}
		return uuid != null && obj != null && obj.getClass() == getClass() && uuid.equals(((MTDataObject) obj).uuid);
	}

	@Override
	public int hashCode()
	{
		return uuid == null ? System.identityHashCode(this) : uuid.hashCode();
	}

	@Override
	public String toString()
	{
		return getTitle();
	}

	/** An URL for the spec; one whose protocol has no handler yet opens nothing. */
	static URL url(String spec)
	{
		try {
			return new URL(spec);
		} catch (MalformedURLException ex) {
			try {
				return new URL(null, spec, new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						throw new IOException("No handler for " + u);
					}
				});
			} catch (MalformedURLException ex2) {
				throw new IllegalArgumentException(spec, ex2);
			}
		}
	}
}
