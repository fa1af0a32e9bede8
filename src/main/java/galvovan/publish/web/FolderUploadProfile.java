/*
 * Backs an upload profile with a properties file. The profile's settings come from the Properties
 * passed to the constructor, and save and remove write or delete that file. Uploading deletes the
 * entries of the target folder that the caller's filter picks, then copies the source folder over
 * it. The profile's URL is the url property when it is set, otherwise the folder's own file URL.
 */
package galvovan.publish.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * An upload profile that copies a publication into a folder. Its file holds title, description, folder,
 * url (where the folder is served), webbable and notifySubscribers.
 */
public class FolderUploadProfile implements UploadProfile {

    private final File file;
    private final Properties props;

    public FolderUploadProfile(File file, Properties props) {
        this.file = file;
        this.props = props;
    }

    @Override
    public long getID() {
        // Masks the name's int hash into a non-negative long; for example, a hash of -1 becomes
        // 4294967295. Two names with the same hash share an ID.
        return file.getName().hashCode() & 0xffffffffL;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void save() throws IOException {
        // Creates the settings folder on the first save, so a new profile can be stored before the
        // folder exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
    }

    @Override
    public void remove() throws IOException {
        Files.deleteIfExists(file.toPath());
    }

    @Override
    public String getTitle() {
        // Without a title, the file name minus .properties is used; for example, "site.properties"
        // shows as "site".
        return props.getProperty("title", file.getName().replaceFirst("\\.properties$", ""));
    }

    @Override
    public String getDescription() {
        return props.getProperty("description", "");
    }

    private File getFolder() {
        return new File(props.getProperty("folder", ""));
    }

    @Override
    public URL getURL() {
        try {
            String url = props.getProperty("url");
            // A malformed url property is logged and yields null instead of an exception.
            return url != null ? new URL(url) : getFolder().toURI().toURL();
        } catch (MalformedURLException ex) {
            Logger.getLogger(FolderUploadProfile.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws IOException {
        File folder = getFolder();
        // When the folder is not a directory, the clearing step is skipped and only the copy runs.
        if (folder.isDirectory()) {
            List<Path> earlier;
            try (Stream<Path> list = Files.list(folder.toPath())) {
                // Only the folder's direct entries go to the filter, and they are collected first
                // so the listing stream is closed before anything is deleted.
                earlier = list.filter(p -> removeExistingFilter.apply(p, p.getFileName().toString())).collect(Collectors.toList());
            }
            earlier.forEach(p -> FileUtil.deltree(p.toFile()));
        }
        FileUtil.copyOverwriteDirectory(source, folder);
    }

    @Override
    public Class<? extends UploadService> getUploadService() {
        return FolderUploadService.class;
    }

    @Override
    public boolean isWebbable() {
        // parseBoolean reads a missing value, or anything other than "true" in any case, as false.
        return Boolean.parseBoolean(props.getProperty("webbable"));
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }

    @Override
    public URL getBrowsableURL() throws MalformedURLException {
        // Points at index.html in the folder, the page name HtmlPublishService writes as its entry
        // page.
        return new File(getFolder(), "index.html").toURI().toURL();
    }

    @Override
    public boolean isNotifySubscribers() {
        return Boolean.parseBoolean(props.getProperty("notifySubscribers"));
    }
}
