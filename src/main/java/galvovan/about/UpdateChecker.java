/*
 * Fetches an XML version file, picks the entry whose major version matches the running
 * application, and reports whether that entry's build is newer. runUpdateCheck does the fetch on a
 * background thread and, when a newer build is found, posts an info notification with a clickable
 * download link to the shell on the Swing event thread. Callers of the instance methods must call
 * checkForUpdates before isNewVersion, getLatestVersionName or getDownloadURL; until then the
 * build is -1 and both strings are empty.
 */
package galvovan.about;

import galvovan.Application;
import galvovan.ApplicationProfileManager;
import galvovan.language.Babel;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.ShellNotificationHTML;

public class UpdateChecker {

    private static final String DEFAULT_ADDRESS = "https://www.vendor.example/mt/version/version.xml"; 
    
    /**
     * -1 marks that no matching entry has been read yet.
     */
    private int mBuild = -1;
    private String mVersionName = "";
    private String mDownloadURL = "";
    
    public static void runUpdateCheck( Shell shell ) {
        ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
        
        // Runs off the event thread because parsing fetches the file over the network and could
        // block the UI.
        Runnable runnable = () -> {
            UpdateChecker updateChecker = new UpdateChecker();
            boolean success = updateChecker.checkForUpdates();
            if (success && updateChecker.isNewVersion()) {
                // The notification is built and added on the event thread, because it changes
                // Swing state in the shell.
                SwingUtilities.invokeLater(() -> {
                    String title = langBundle.getString("New_version_avaliable");
                    ShellNotificationHTML msg = ShellNotificationHTML.create()
                            .paragraph(langBundle.getString("Version_###_of_2c8_Modeling_Tool_is_now_avaliable")
                            .replace("###", updateChecker.getLatestVersionName()))
                            .paragraph(langBundle.getString("You_can_download_it_from:_"))
                            .link(updateChecker.getDownloadURL(), 0, (id) -> {
                        try {
                            Desktop.getDesktop().browse(new URI(updateChecker.getDownloadURL()));

                        } catch (MalformedURLException ex) {
                            Logger.getLogger(NewVersionDialog.class
                                    .getName()).log(Level.SEVERE, null, ex);
                        } catch (URISyntaxException | IOException ex) {
                            Logger.getLogger(NewVersionDialog.class
                                    .getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    shell.addNotification(ShellNotification.newShellNotification(ShellNotification.Category.INFO, title, msg) );
                });
            }
        };
        // A new plain thread on each call; nothing waits for it or keeps a reference to it.
        new Thread(runnable).start();
    }
    
    public boolean checkForUpdates() {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // the version file is fetched remotely; refuse DTDs so no external entities are resolved
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builderFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // Parses straight from the URI string, which is either the profile's update server or
            // the built-in default.
            Document doc = builder.parse( getUpdateURI() );  
            NodeList versions = doc.getElementsByTagName("version");
            // Only the first entry whose major attribute matches is used. For example, with
            // entries for majors 4 and 5 and a running major of 5, the second entry supplies the
            // build, name and download.
            for ( int i=0; i<versions.getLength(); i++ ) {
                Element version = (Element)versions.item( i );
                int majorVersion = Integer.parseInt( version.getAttribute("major"));
                if ( majorVersion == Application.getVersion().getMajor()) {
                    mBuild = Integer.parseInt( version.getAttribute("build"));
                    mVersionName = version.getAttribute("name");
                    mDownloadURL = version.getAttribute("download");
                    
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a network error or a non-numeric major or build attribute, is
            // logged and the method returns false. The fields are left unchanged when this
            // happens.
            Logger.getLogger( UpdateChecker.class.getName() ).log(Level.SEVERE, null, ex);
        }
        // Also reached when no entry matches the running major version.
        return false;
    }
    
    public boolean isNewVersion() {
        // True only when the matched build is strictly greater than the client's build: 120
        // against 118 is true, and 118 against 118 is false.
        return mBuild > Application.getClientBuild();
    }

    public String getLatestVersionName() {
        return mVersionName;
    }
    
    public String getDownloadURL() {
        return mDownloadURL;
    }

    private String getUpdateURI() {
        String uri = ApplicationProfileManager.instance().getApplicationUpdateServer();
        // A null, empty or whitespace-only profile setting falls back to the default address.
        if ( uri == null || uri.trim().isEmpty()) {
            return DEFAULT_ADDRESS;
        } else
            return uri;
    }   
    
}
