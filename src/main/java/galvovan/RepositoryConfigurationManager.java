/*
 * Finds the model types allowed in the repository the store has open by filtering the ModelType
 * enum against a comma-separated list of IDs read from the connection.
 */
package galvovan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.connection.MTRepositoryConnection;
import se.pelrabex.extensions.type.ModelType;

/**
 * The configuration of the open repository: the model types it allows (all, unless its string property
 * "allowedModelTypes" lists some model type IDs, separated by commas).
 */
public final class RepositoryConfigurationManager {

    public static final String ALLOWED_MODEL_TYPES = "allowedModelTypes";
    private static final RepositoryConfigurationManager INSTANCE = new RepositoryConfigurationManager();

    private RepositoryConfigurationManager() {
    }

    public static RepositoryConfigurationManager instance() {
        return INSTANCE;
    }

    public List<ModelType> getAllowedModels() {
        MTRepositoryConnection connection = ExtensionFramework.getStore().getRepositoryConnection();
        String listed = connection == null ? null : connection.getStringProperty(ALLOWED_MODEL_TYPES);
        // No open connection, an absent property or a blank one each allow every model type.
        if (listed == null || listed.isBlank()) {
            return new ArrayList<>(Arrays.asList(ModelType.values()));
        }
        List<String> ids = new ArrayList<>();
        for (String id : listed.split(",")) {
            ids.add(id.trim());
        }
        List<ModelType> result = new ArrayList<>();
        // Iterates the enum rather than the list, so the result keeps declaration order, ignores
        // unknown IDs and holds each type once even if it is listed twice. A list with no known ID
        // gives an empty result.
        for (ModelType type : ModelType.values()) {
            if (ids.contains(type.getID())) {
                result.add(type);
            }
        }
        return result;
    }
}
