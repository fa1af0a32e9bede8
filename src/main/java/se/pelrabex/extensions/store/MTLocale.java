/*
 * The locales a content language can have, each with its ISO language and country code and a flag icon
 * (icon:flags/<size>/<country>.png). Constants are kept in alphabetical order for type-ahead search.
 */
package se.pelrabex.extensions.store;

import java.net.URL;

public enum MTLocale
{
	FLAG_AUSTRALIA("en", "AU"),
	FLAG_AUSTRIA("de", "AT"),
	FLAG_BELGIUM("nl", "BE"),
	FLAG_BRAZIL("pt", "BR"),
	FLAG_CANADA("en", "CA"),
	FLAG_CHINA("zh", "CN"),
	FLAG_CZECH_REPUBLIC("cs", "CZ"),
	FLAG_DENMARK("da", "DK"),
	FLAG_ESTONIA("et", "EE"),
	FLAG_FINLAND("fi", "FI"),
	FLAG_FRANCE("fr", "FR"),
	FLAG_GERMANY("de", "DE"),
	FLAG_GREAT_BRITAIN("en", "GB"),
	FLAG_ICELAND("is", "IS"),
	FLAG_IRELAND("en", "IE"),
	FLAG_ITALY("it", "IT"),
	FLAG_JAPAN("ja", "JP"),
	FLAG_LATVIA("lv", "LV"),
	FLAG_LITHUANIA("lt", "LT"),
	FLAG_NETHERLANDS("nl", "NL"),
	FLAG_NORWAY("no", "NO"),
	FLAG_POLAND("pl", "PL"),
	FLAG_PORTUGAL("pt", "PT"),
	FLAG_RUSSIA("ru", "RU"),
	FLAG_SPAIN("es", "ES"),
	FLAG_SWEDEN("sv", "SE"),
	FLAG_SWITZERLAND("de", "CH"),
	FLAG_USA("en", "US");

	private final String language;
	private final String country;

	MTLocale(String language, String country)
	{
		this.language = language;
		this.country = country;
	}

	public String getLanguageISOCode()
	{
		return language;
	}

	public String getCountryISOCode()
	{
		return country;
	}

	public URL getIconURL()
	{
		return getIconURL(16);
	}

	public URL getIconURL(int size)
	{
		return MTDataObject.url("icon:flags/" + size + "/" + name().substring(5).toLowerCase() + ".png");
	}
}
