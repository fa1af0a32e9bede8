/*
 * Names every application preference and ties each one to the key string used when the preference
 * is stored or looked up. Callers use toString to get that key, so the constant name and the
 * stored key can differ without affecting lookups. The comment lines group the constants by the
 * preference area they belong to.
 */
package galvovan;

public enum ApplicationPreference {

    // Startup
    LocalRepository("LocalRepository"),
    // Local repository
    LocalRepositoryBackUp("LocalRepositoryBackUp"),
    /**
     * The key differs from the constant name; stored data uses repositoriesPath, so renaming the
     * constant is harmless but changing the string orphans existing values.
     */
    LocalRepositoryPath("repositoriesPath"),
    LocalRepositoryRestore("LocalRepositoryRestore"),
    LocalRepositoryRestoreDemo("LocalRepositoryRestoreDemo"),
    LocalRepositoryFolderView("LocalRepositoryFolderView"),
    LocalRepositoryDefaultUser("LocalRepositoryDefaultUser"),
    LocalRepositoryDefaultUserUsername("localDefaultUsername"),
    // Server repositories
    ServerRepositories("ServerRepositoryConnection"),
    // General
    ApplicationLanguage("applicationLanguage"),
    Shortcut("Shortcut"),
    UseMessenger("UseMessenger"),
    /**
     * The proxy keys share a proxy. prefix, matching the values that
     * ApplicationProfileProxySettings reads through the profile manager.
     */
    Proxy("proxy.enabled"),
    ProxyHost("proxy.host"),
    ProxyPort("proxy.port"),
    ProxyUser("proxy.user"),
    ProxyPassword("proxy.password"),
    NonProxyHosts("proxy.nonProxyHosts"),
    Grid("Grid"),
    LicenseKey("licenseKey"),
    UserHome("UserHome"),
    SaveSession("saveSession"),
    SupressOpenBrowser("publishSupressOpen"),
    Snap("snap"),
    EmbedConfigurationApplet("publishEmbedConfig"),
    InternationalFont("internationalFont"),
    DrawShadows("drawSymbolShadows"),
    DrawNonownedTransparent("drawBorrowedTransparent"),
    ApplicationUpdateServer("ApplicationUpdateServer"),
    // Object view
    ModelIdentity("ModelIdentity"),
    ObjectIdentity("ObjectIdentity"),
    DocumentIdentity("DocumentIdentity"),
    // Object information panel
    ObjectInfoPanel("ObjectInfoPanel"),
    // Object information panel tab
    ObjectInfoTitleTab("ObjectInfoTitleTab"),
    ObjectInfoDescriptionsTab("ObjectInfoDescriptionsTab"),
    ObjectInfoDocumentsTab("ObjectInfoDocumentsTab"),
    ObjectInfoParticipatesInTab("ObjectInfoParticipatesInTab"),
    ObjectInfoPermissionsTab("ObjectInfoPermissionsTab"),
    /**
     * The key drops the Tab suffix that the sibling constants keep.
     */
    ObjectInfoPropertiesTab("ObjectInfoProperties"),
    ObjectInfoRelationsTab("ObjectInfoRelationsTab"),
    ObjectInfoResponsibleForDocTab("ObjectInfoResponsibleForDocTab"),
    ObjectInfoRevisionTab("ObjectInfoRevisionTab"),
    ObjectInfoListsTab("ObjectInfoListsTab"),
    /**
     * Holds the ordering of the object information tabs, not a tab of its own.
     */
    OrderedObjectTabTypes("ObjectInfoTabOrder"),
    // Extensions
    Plugin("Plugin"),
    PluginAutoCheckUpdates("extension.update.auto"),
    PluginAutoInstallUpdates("extension.update.auto.install"),
    PluginAutoInstallExtensions("extension.update.auto.install.everything"),
    PluginUpdateServer("extension.update.server"),
    // Hidden preferences
    ApplicationFlexite("hideFlexite"),
    // QlikView API
    ApplicationQlikView("qlikviewEnabled");
    private final String propertyName;

    private ApplicationPreference(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Returns the stored key rather than the constant name, so string concatenation and
     * String.valueOf also produce the key; name() still gives the constant name.
     */
    @Override
    public String toString() {
        return propertyName;
    }

}
