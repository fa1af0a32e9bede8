/*
 * Runs a publish from the command line. The constructor keeps the user's parameters and opens a
 * tracker for PublishService. setProfileFile or setProfileName then picks a publish service and
 * profile by polling the extension framework, and setUploadProfileName can pick an upload profile
 * by name. export then publishes with those choices while an anonymous ProgressCallback logs
 * progress. CliFileUpload deletes matching earlier output from a local folder and copies the
 * publication into it.
 */
package galvovan.cli;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.publish.custom.CustomPublishException;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * Utility class for running a Publishing without a GUI.
 */
public class CustomExportCLI
{
	private MTStore store;
	private PublishService service;
	private PublishProfile profile;
	/**
	 * Chosen by setUploadProfileName or filled from export's argument; once set, later exports
	 * keep using it.
	 */
	private UploadProfile uploadProfile;
	private final Map<String, String> parameters;

	public CustomExportCLI(Map<String, String> parameters)
	{
		store = ExtensionFramework.getStore();
		this.parameters = parameters;

		// make sure PublishService has been registered
		ServiceTracker st = ExtensionFramework.createServiceTracker( PublishService.class.getName() );
		st.open();
	}

	public void setProfileFile(File profileFile) throws Exception
	{
		// wait 1min to see if we have any publish services now available.
		if (!profileFile.exists())
		{
			// Fails at once on a wrong path instead of after the full polling wait.
			throw new IllegalArgumentException("file does not exist: "+ profileFile);
		}
		// 12 rounds with a 5000 ms sleep after each miss give the one-minute limit. Each round
		// re-reads the registered services, so one registered late is still found, and the first
		// compatible service wins.
		for (int i = 0; i < 12; i++)
		{
			for (PublishService svc : ExtensionFramework.getServices(PublishService.class))
			{
				if (svc.isImportCompatible(profileFile))
				{
					service = svc;
					// service is assigned before importProfile runs, so if the import throws,
					// service has changed while profile keeps its earlier value.
					profile = svc.importProfile(profileFile);
					return;
				}
			}
			Thread.sleep(5000);
		}
		throw new RuntimeException("Could not find a PublishService for the profile '" + profileFile + "'");
	}

	private Object waitForService(String className, String componentName)
	{
		return ExtensionFramework.waitForServices(className, componentName, null, 60 * 1000)
				.orElse(null);
	}

	/**
	 * Opens a temporary tracker, blocks up to seconds × 1000 ms for a first service, snapshots all
	 * tracked ones and closes the tracker in finally; on timeout or interrupt the list is empty.
	 */
	private <T> List<T> waitForServices(Class<T> cls, int seconds)
	{
		List<T> result = new ArrayList<>();
		ServiceTracker st = ExtensionFramework.createServiceTracker(cls.getName());
		st.open();
		try
		{
			st.waitForService(seconds * 1000);
			Object[] services = st.getServices();
			if (services != null)
			{
				for (Object s : services)
				{
					result.add((T) s);
				}
			}
		}
		catch (InterruptedException e)
		{
			return result;
		}
		finally
		{
			st.close();
		}
		return result;
	}

	/**
	 * Set the publish profile for publishing using its name.
	 */
	public void setProfileName(String name) throws Exception
	{
		PublishProfile candidate = null;
		// Every profile of every locator is scanned without stopping, so when several titles match
		// ignoring case, the last one seen wins.
		for (PublishProfileLocatorService locator : waitForServices(PublishProfileLocatorService.class, 60))
		{
			for (PublishProfile prof : locator.findProfiles())
			{
				if (prof.getTitle().compareToIgnoreCase(name) == 0)
				{
					candidate = prof;
				}
			}
		}
		if (candidate == null)
		{
			throw new RuntimeException("Could not find profile with name: " + name);
		}
		// For 60 s of wall-clock time, each pass waits at most 1 s for a PublishService and takes
		// the first whose isCompatible accepts the profile.
		long tryUntil = System.currentTimeMillis() + 60*1000;
		while (tryUntil > System.currentTimeMillis())
		{
			for (PublishService service : waitForServices(PublishService.class, 1))
			{
				if (service.isCompatible(candidate))
				{
					this.service = service;
					this.profile = candidate;
					return;
				}
			}
		}
		Logger.getLogger(CustomExportCLI.class.getName())
			.log(Level.SEVERE, "Found a profile, but no service is compatible with it!");
		// Logs instead of throwing and clears profile, so the failure shows up later as export's
		// IllegalStateException.
		this.profile = null;
	}

	/**
	 * Set the upload profile for publishing using its name.
	 */
	public void setUploadProfileName(String name) throws Exception
	{
		// Waits up to 10 s for upload services; unlike setProfileName, the first title match wins.
		for (UploadService service : waitForServices(UploadService.class, 10))
		{
			for (UploadProfile prof : service.loadProfiles())
			{
				if (prof.getTitle().compareToIgnoreCase(name) == 0)
				{
					uploadProfile = prof;
					return;
				}
			}
		}
		throw new RuntimeException("Could not find upload profile with name: " + name);
	}

	public void export(UploadProfile uploadProfile)
			throws MTAccessException, CustomPublishException, IOException
	{
		if (profile == null)
		{
			throw new IllegalStateException("No profile selected, setProfile...() must be called first");
		}
		if (service == null)
		{
			throw new IllegalStateException("No service, setProfile...() must be called first");
		}
		// The argument is used only when no upload profile was chosen by name, and it is then
		// stored, so a later export ignores its own argument.
		if (this.uploadProfile == null)
		{
			this.uploadProfile = uploadProfile;
			if (this.uploadProfile == null)
			{
				throw new IllegalStateException("No upload profile selected.");
			}
		}
		// pass the user's parameters on to the publish service
		Map<String, Object> props = new HashMap<>();
		// Copied into a new map of Object values for the publish call; the caller's map is left
		// unchanged and null values are kept.
		props.putAll(parameters);

		service.publish(profile, this.uploadProfile, new ProgressCallback()
		{
			private int steps;
			// Next 10% mark to log; reset to 10 at the start of every step.
			private int nextPercent;

			public void startProgress(int steps)
			{
				this.steps = steps;
			}

			public void startStep( int step, String description, boolean indeterminate )
			{
				nextPercent = 10;
				// step is zero-based, so step 0 of 3 logs "(1/3)".
				final String msg = String.format("%n%s (%d/%d) %s %n", description, step+1, steps,
						new Date().toString());
				Logger.getLogger(getClass().getName()).log(Level.INFO, msg);
			}

			public void stepProgress(int percent)
			{
				// At most one mark is logged per call: a jump from 5 to 35 logs only "10% ", and
				// 20 and 30 appear on later calls while percent stays at or above them.
				if (percent >= nextPercent)
				{
					Logger.getLogger(getClass().getName()).log(Level.INFO, nextPercent+"% ");
					nextPercent += 10;
				}
			}

			public void stepDescription( String description )
			{
			}

			public void finished()
			{
			}

			public boolean isUserAborting()
			{
				return false;
			}

			public void aborted()
			{
				Logger.getLogger(getClass().getName()).log(Level.INFO, "User aborted!");
			}

			public void exception( Exception ex )
			{
				// An exception reported by the publish service is rethrown unchecked out of this
				// callback.
				throw new RuntimeException(ex);
			}

			public void log(String msg)
			{
				Logger.getLogger(getClass().getName()).log(Level.INFO, "Log: " + msg);
			}

			public boolean isGUI()
			{
				return false;
			}

			public void logWarning( String msg )
			{
				Logger.getLogger(getClass().getName()).log(Level.INFO, "WARNING: " + msg);
			}
		}, props, false, new HashMap<>());
	}

	/**
	 * The upload service for CLI builds.
	 */
	public static class CliFileUpload implements UploadProfile
	{
		private File output;

		public CliFileUpload(File output)
		{
			this.output = output;
		}

		@Override
		public long getID()
		{
			return 0;
		}

		@Override
		public boolean isEditable()
		{
			return true;
		}

		@Override
		public void save() throws IOException
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public void remove() throws IOException
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public String getTitle()
		{
			return "CLI File Upload";
		}

		@Override
		public String getDescription()
		{
			return "CLI File Upload";
		}

		@Override
		public URL getURL()
		{
            // When the path cannot form a URL, the error is logged and null is returned.
            try {
                return output.toURI().toURL();
            } catch (MalformedURLException ex) {
                Logger.getLogger(CustomExportCLI.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
		}

		public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress)
				throws UploadException, IOException
		{
			// Cleanup failures, such as a missing output directory, are logged and ignored so the
			// copy is still attempted.
			try
			{
				Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Removing previous publications");
				// remove previous publication
				removePreviousPublished(removeExistingFilter);
			} catch (Exception ex)
			{
				Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Failed to remove previous publications", ex);
			}
			FileUtil.copyOverwriteDirectory(source, output);
		}

		@Override
		public Class<? extends UploadService> getUploadService()
		{
			return null;
		}

		@Override
		public boolean isWebbable()
		{
			return false;
		}

		@Override
		public boolean isBrowsable()
		{
			return false;
		}

		@Override
		public URL getBrowsableURL() throws MalformedURLException
		{
			throw new UnsupportedOperationException("Not supported.");
		}

		/**
		 * removes any files/folders in the specified destination directory that
		 * matches the filter
		 */
		private void removePreviousPublished(BiFunction<Path, String, Boolean> removeExistingFilter)
				throws IOException
		{
			List<Path> removeFiles;
			// Only direct children of output are tested, with the filter given the full path and
			// the bare name; the listing is collected and its stream closed before any deletion.
			try (Stream<Path> listing = Files.list(output.toPath()))
			{
				removeFiles = listing
						.filter(path -> removeExistingFilter.apply(path, path.getFileName().toString()))
						.collect(Collectors.toList());
			}
			for (Path p: removeFiles)
			{
				// Regular files are deleted directly and directories recursively; entries that are
				// neither stay in place.
				if (Files.isRegularFile(p))
				{
					Files.delete(p);
				}
				if (Files.isDirectory(p))
				{
					FileUtil.deltree(p.toFile());
				}
			}
		}
	}
}
