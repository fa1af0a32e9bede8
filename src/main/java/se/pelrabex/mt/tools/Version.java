package se.pelrabex.mt.tools;

/**
 * A program version of the form major[.minor[.patch]], ordered by its numbers.
 */
public final class Version implements Comparable<Version> {

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * @return the version that the text names, or null when the text is not a version
     */
    public static Version valueOf(String text) {
        if (text == null || !text.matches("\\d+(\\.\\d+){0,2}")) {
            return null;
        }
        String[] split = text.split("\\.");
        int[] parts = new int[3];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
        return new Version(parts);
    }

    public int getMajor() {
        return parts[0];
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < parts.length; i++) {
            int c = Integer.compare(parts[i], other.parts[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return parts[0] + "." + parts[1] + "." + parts[2];
    }
}
