/*
 * Stand-in for a third-party document service (a document management system reached over the
 * network): it shows a folder on this machine, with its sub-folders and files, as the service's
 * hierarchy of folders and documents. The folder is named by the system property
 * 2c8.documents.folder, by default <user.home>/Documents.
 */
package se.pelrabex.extensions.documentservice;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.swing.Icon;

import se.pelrabex.extensions.documentservice.exception.DocumentServiceException;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class FolderDocumentService implements DocumentService
{
	public static final String FOLDER_PROPERTY = "2c8.documents.folder";

	@Override
	public String getServiceName()
	{
		return "Document folder";
	}

	@Override
	public Icon getIcon(int size)
	{
		return new HiDpiIcon(URLS.createURL("icon:t" + size + "/folder.png"));
	}

	@Override
	public DocumentHierarchy createHierarchy() throws DocumentServiceException
	{
		File folder = new File(System.getProperty(FOLDER_PROPERTY, System.getProperty("user.home") + "/Documents"));
		if (!folder.isDirectory()) {
			throw new DocumentServiceException("No such folder: " + folder);
		}
		return new Folder(folder, null);
	}

	private static UUID idOf(File file)
	{
		return UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
	}

	// the entries of a folder that pass the filter, by name, as the function makes them
	private static <T> List<T> list(File dir, java.io.FileFilter filter, Function<File, T> make)
	{
		File[] files = dir.listFiles(f -> !f.isHidden() && filter.accept(f));
		List<T> result = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				result.add(make.apply(f));
			}
		}
		return result;
	}

	private static class Folder implements DocumentHierarchy
	{
		private final File dir;
		private final Folder root;

		Folder(File dir, Folder root)
		{
			this.dir = dir;
			this.root = root == null ? this : root;
		}

		@Override
		public DocumentHierarchy getRoot()
		{
			return root;
		}

		@Override
		public Collection<DocumentHierarchy> getChildHierarchies()
		{
			return list(dir, File::isDirectory, f -> new Folder(f, root));
		}

		@Override
		public Collection<Document> getDocuments()
		{
			return list(dir, File::isFile, FileDocument::new);
		}

		@Override
		public String getName()
		{
			return dir.getName();
		}

		@Override
		public Icon getIcon()
		{
			return null;
		}

		@Override
		public URI getLocation()
		{
			return dir.toURI();
		}

		@Override
		public UUID getPersistableID()
		{
			return idOf(dir);
		}
	}

	private static class FileDocument implements Document
	{
		private final File file;

		FileDocument(File file)
		{
			this.file = file;
		}

		@Override
		public UUID getUniqueID()
		{
			return idOf(file);
		}

		@Override
		public String getName()
		{
			return file.getName();
		}

		@Override
		public Icon getIcon()
		{
			return null;
		}

		@Override
		public URI getLocation()
		{
			return file.toURI();
		}

		@Override
		public Date getCreated()
		{
			return new Date(file.lastModified());
		}

		/** A file changed within the last day is new. */
		@Override
		public boolean isNew()
		{
			return System.currentTimeMillis() - file.lastModified() < 24L * 60 * 60 * 1000;
		}
	}
}
