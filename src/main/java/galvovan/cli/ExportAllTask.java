/*
 * Command-line task with id export-all that writes every listed content type of the current
 * workspace to the file named by the output option. If the output option or the export service is
 * missing, it prints a message and returns without exporting. Otherwise it configures the export
 * with the store's current languages and no removal history, adds one select-all query per type,
 * and runs it.
 */
package galvovan.cli;

import java.io.File;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.actions.CommandLineTask;
import se.pelrabex.extensions.exportservice.MTExportConfig;
import se.pelrabex.extensions.exportservice.MTExportService;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDocument;
import se.pelrabex.extensions.store.MTDocumentType;
import se.pelrabex.extensions.store.MTImage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTTimestamp;
import se.pelrabex.extensions.store.MTVariable;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * This implementation needs to be updated when new content types are supported
 * by the exporter.
 */
public class ExportAllTask implements CommandLineTask
{
	@Override
	public String getId()
	{
		return "export-all";
	}

	@Override
	public void run(CommandLine cl)
	{
		// Checked before touching the store or any service, so a missing path ends the task with
		// no other effect.
		if (!cl.hasOption("output"))
		{
			System.out.println("No output path specified.");
			return;
		}
		MTStore store = ExtensionFramework.getStore();

		MTExportService exportService = ExtensionFramework.getService(MTExportService.class);
		// A null service means the export service is not available; the task prints and returns
		// instead of throwing.
		if (exportService == null)
		{
			System.out.println("The export service has not been registered.");
			return;
		}
		
		MTExportConfig config = exportService.createConfig();
		config.setExportFile(new File(cl.getOptionValue("output")));
		config.setExportRemovalHistory(false);
		config.setLanguages(store.getCurrentLanguages());

		MTWorkspace ws = store.getCurrentWorkspace();
		
		// Each line builds a fresh query and selects everything of one type; a type not listed
		// here is left out of the export.
		config.addContent(MTVariable.class, ws.createQuery().variables().selectAll());
		config.addContent(MTImage.class, ws.createQuery().images().selectAll());
		config.addContent(MTTimestamp.class, ws.createQuery().timestamps().selectAll());
		config.addContent(MTColorScheme.class, ws.createQuery().colorSchemes().selectAll());
		config.addContent(MutablePublishProfile.class, ws.createQuery().publishProfiles().selectAll());
		config.addContent(MTCompleteSymbol.class, ws.createQuery().symbols().selectAll());
		config.addContent(MTDocument.class, ws.createQuery().documents().selectAll());
		config.addContent(MTDocumentType.class, ws.createQuery().documentTypes().selectAll());
		config.addContent(MTCompleteModel.class, ws.createQuery().models().selectAll());
		config.addContent(MTList.class, ws.createQuery().lists().selectAll());
		config.addContent(MTLayerType.class, ws.createQuery().layerTypes().selectAll());
		config.addContent(MTAttributeType.class, ws.createQuery().attributeTypes().selectAll());

		try {
			System.out.println("Exporting repository content...");
			exportService.runExport(config);
		} catch (Exception ex) {
			// Checked exceptions are wrapped unchecked because run declares none.
			throw new IllegalStateException(ex);
		}
	}
}
