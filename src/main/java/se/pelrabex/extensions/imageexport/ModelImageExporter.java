/*
 * Declares a writer that puts an MTCompleteModel, with texts in one MTLanguage, into an output
 * stream as an image of one format, which it names by a MIME type and a file filter.
 */
package se.pelrabex.extensions.imageexport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Writes a model as an image of one format.
 */
public interface ModelImageExporter
{
	String getMimeType();

	boolean isVisibleInUI();

	FileNameExtensionFilter getFilter();

	void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties props) throws IOException;
}
