/*
 * Told when the current content language changes and when a language of the open repository is added or edited.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTLanguage;

public interface MTLanguageListener extends EventListener
{
	void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage);

	void languageAdded(MTLanguage language);

	void languageEdited(MTLanguage language);

	void languageRemoved(MTLanguage language);
}
