/*
 * What an export writes: the file, the content languages and the content selections by type.
 */
package se.pelrabex.extensions.exportservice;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTQuery;

public class MTExportConfig
{
	private File exportFile;
	private boolean exportRemovalHistory;
	private List<MTLanguage> languages = new ArrayList<>();
	private final Map<Class<?>, MTQuery.Selection<?>> content = new LinkedHashMap<>();

	public void setExportFile(File exportFile)
	{
		this.exportFile = exportFile;
	}

	public void setExportRemovalHistory(boolean exportRemovalHistory)
	{
		this.exportRemovalHistory = exportRemovalHistory;
	}

	public void setLanguages(List<MTLanguage> languages)
	{
		this.languages = new ArrayList<>(languages);
	}

	/** Exports the objects of the selection as content of the type. */
	public void addContent(Class<?> type, MTQuery.Selection<?> selection)
	{
		content.put(type, selection);
	}

	File getExportFile()
	{
		return exportFile;
	}

	boolean isExportRemovalHistory()
	{
		return exportRemovalHistory;
	}

	List<MTLanguage> getLanguages()
	{
		return languages;
	}

	Map<Class<?>, MTQuery.Selection<?>> getContent()
	{
		return content;
	}
}
