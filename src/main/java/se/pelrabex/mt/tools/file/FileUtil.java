package se.pelrabex.mt.tools.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copying and removal.
 */
public final class FileUtil {

    /**
     * Decides whether a file or folder of a copied folder is copied.
     */
    public interface CopyFilter {

        boolean accept(File sourceLocation, File targetLocation);
    }

    private FileUtil() {
    }

    public static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copy(InputStream source, File target) throws IOException {
        Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the folder's content into target, each file and folder only when the filter accepts it.
     */
    public static void copyDirectory(File source, File target, CopyFilter filter) throws IOException {
        Files.createDirectories(target.toPath());
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File childTarget = new File(target, child.getName());
            if (filter != null && !filter.accept(child, childTarget)) {
                continue;
            }
            if (child.isDirectory()) {
                copyDirectory(child, childTarget, filter);
            } else {
                copy(child, childTarget);
            }
        }
    }

    /**
     * Copies the folder's content into target, replacing files that are there.
     */
    public static void copyOverwriteDirectory(File source, File target) throws IOException {
        copyDirectory(source, target, null);
    }

    /**
     * Removes the file, or the folder with all it holds.
     */
    public static void deltree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deltree(child);
            }
        }
        file.delete();
    }

    /**
     * @return the name with the characters that file systems refuse replaced by '_'
     */
    public static String getAllowedFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
