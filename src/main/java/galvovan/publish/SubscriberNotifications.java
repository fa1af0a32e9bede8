/*
 * Turns the current user's entries in the store's notification store into shell notifications, one
 * per entry. Each notification names the model it concerns and the date, and carries a link that
 * opens the entry's URL in the desktop browser. The class has only static members and a private
 * constructor, so it is never instantiated.
 */
package galvovan.publish;

import galvovan.language.Babel;

import java.awt.Desktop;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTNotificationStore.Notification;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellNotification;
import se.pelrabex.extensions.ui.ShellNotificationHTML;
import se.pelrabex.mt.tools.text.StringUtil;

/**
 * Shows the current user the publications of the models the user subscribes to.
 */
public final class SubscriberNotifications {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    private SubscriberNotifications() {
    }

    /** Adds a shell notification for each publication notification of the current user in the open repository. */
    public static void showNotifications(Shell shell) {
        MTStore store = ExtensionFramework.getStore();
        // Incremented for each notification so every link in this batch gets its own ID.
        int linkID = 0;
        for (Notification n : store.getNotificationStore().findNotifications(store.getCurrentUser().getUserName())) {
            // Looks up the notification's object ID as a model in the current workspace to get a
            // readable title.
            List<MTCompleteModel> models = store.getCurrentWorkspace().createQuery().models().select(List.of(n.getObjectID())).execute().getResults();
            // When the query finds no model, the title falls back to the numeric ID; for example,
            // 42 shows as "42".
            String title = models.isEmpty() ? Long.toString(n.getObjectID()) : models.get(0).getTitle();
            ShellNotificationHTML html = ShellNotificationHTML.create()
                    .paragraph(MessageFormat.format(langBundle.getString("PublicationNotification.message"), title, StringUtil.dateTime(n.getDate())))
                    .link(langBundle.getString("PublicationNotification.open"), linkID++, id -> browse(n.getURL()));
            shell.addNotification(ShellNotification.newShellNotification(ShellNotification.Category.INFO,
                    langBundle.getString("PublicationNotification.title"), html));
        }
    }

    private static void browse(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            Logger.getLogger(SubscriberNotifications.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
