/*
 * A content language of a repository: title, locale, optional hyphenation dictionary, default flag.
 */
package se.pelrabex.extensions.store;

import java.util.Objects;
import java.util.UUID;

public class MTLanguage
{
	long id;
	String uuid;
	String title;
	MTLocale locale;
	boolean defaultLanguage;
	String hyphenationDictionary;
	transient MTRepository repository;

	/** A language that belongs to no repository (for example one read from an export file). */
	public MTLanguage()
	{
		uuid = UUID.randomUUID().toString();
	}

	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(UUID uuid)
	{
		this.uuid = uuid.toString();
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public MTLocale getLocale()
	{
		return locale;
	}

	public void setLocale(MTLocale locale)
	{
		this.locale = locale;
	}

	public String getHyphenationDictionary()
	{
		return hyphenationDictionary;
	}

	public void setHyphenationDictionary(String hyphenationDictionary)
	{
		this.hyphenationDictionary = hyphenationDictionary;
	}

	public boolean isDefaultLanguage()
	{
		return defaultLanguage;
	}

	/** Makes this the default language; the repository's other languages stop being it. */
	public void setAsDefaultLanguage()
	{
		if (repository != null) {
			repository.languages.forEach(l -> l.defaultLanguage = false);
		}
		defaultLanguage = true;
	}

	public void save()
	{
		repository.save();
		repository.store().fireLanguageEdited(repository, this);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof MTLanguage && Objects.equals(uuid, ((MTLanguage) obj).uuid);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(uuid);
	}

	@Override
	public String toString()
	{
		return title;
	}
}
