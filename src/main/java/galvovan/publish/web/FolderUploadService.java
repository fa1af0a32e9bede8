/*
 * Finds folder upload profiles by loading every .properties file in the fileUpload folder under
 * the settings path named by the AppData.SETTINGS system property.
 */
package galvovan.publish.web;

import galvovan.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;

/**
 * The UploadService of folder upload profiles: one properties file each in the settings folder's fileUpload.
 */
public class FolderUploadService implements UploadService {

    public static File getProfilesFolder() {
        return new File(System.getProperty(AppData.SETTINGS), "fileUpload");
    }

    @Override
    public List<UploadProfile> loadProfiles() throws IOException {
        List<UploadProfile> result = new ArrayList<>();
        File[] files = getProfilesFolder().listFiles((dir, name) -> name.endsWith(".properties"));
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        if (files != null) {
            // Sorted by path so the profiles keep the same order from one load to the next.
            Arrays.sort(files);
            for (File file : files) {
                Properties props = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    // A file that fails to read aborts the whole load with its IOException.
                    props.load(in);
                }
                result.add(new FolderUploadProfile(file, props));
            }
        }
        return result;
    }
}
