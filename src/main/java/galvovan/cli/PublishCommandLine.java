package galvovan.cli;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The publication options of the command line: "--publish-profile P --export" with "--output DIR" or
 * "--upload-profile NAME", and "--config file.json".
 */
public final class PublishCommandLine {

    private PublishCommandLine() {
    }

    /**
     * Publishes the open workspace with the options (names without dashes) through CustomExportCLI.
     */
    public static void publish(Map<String, String> options) throws Exception {
        CustomExportCLI cli = new CustomExportCLI(options);
        cli.setProfileName(options.get("publish-profile"));
        if (options.containsKey("upload-profile")) {
            cli.setUploadProfileName(options.get("upload-profile"));
            cli.export(null);
        } else if (options.get("output") != null) {
            File output = new File(options.get("output"));
            output.mkdirs();
            cli.export(new CustomExportCLI.CliFileUpload(output));
        } else {
            throw new IllegalArgumentException("--export needs --output DIR or --upload-profile NAME");
        }
    }

    /**
     * @return the command line arguments that the configuration file (a PeriodicPublishConfiguration) stands for
     */
    public static String[] readConfig(File file) throws IOException {
        return new ObjectMapper().readValue(file, PeriodicPublishConfiguration.class).asCLIArguments();
    }
}
