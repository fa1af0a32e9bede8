package galvovan.repository.manager;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The actions of the repository manager, by {@link ActionID}.
 */
public class RepositoryActions {

    public enum ActionID {
        OPEN_REPOSITORY("RepositoryActions.open", "folder_into.png"),
        NEW_REPOSITORY("RepositoryActions.newRepository", "data_add.png"),
        NEW_FOLDER("RepositoryActions.newFolder", "folder_add.png"),
        RENAME_REPOSITORY("RepositoryActions.renameRepository", "data_edit.png"),
        REMOVE_REPOSITORIES("RepositoryActions.removeRepositories", "data_delete.png"),
        RENAME_FOLDER("RepositoryActions.renameFolder", "folder_edit.png"),
        REMOVE_FOLDER("RepositoryActions.removeFolder", "folder_delete.png"),
        WORKSPACES("RepositoryActions.workspaces", "elements_tree.png"),
        BACKUP_REPOSITORIES("RepositoryActions.backup", "data_out.png"),
        RESTORE_REPOSITORIES("RepositoryActions.restore", "data_into.png"),
        RESTORE_DEMO_REPOSITORY("RepositoryActions.restoreDemo", "data_star.png");

        private final String nameKey;
        private final String icon;

        private ActionID(String nameKey, String icon) {
            this.nameKey = nameKey;
            this.icon = icon;
        }
    }

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final RepositoryManager manager;
    private final Map<ActionID, Action> actions = new EnumMap<>(ActionID.class);

    public RepositoryActions(RepositoryManager manager) {
        this.manager = manager;
        for (ActionID id : ActionID.values()) {
            Action action = new AbstractAction(langBundle.getString(id.nameKey), createIcon(id.icon)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    perform(id);
                }
            };
            action.setEnabled(false);
            actions.put(id, action);
        }
    }

    public Action getAction(ActionID id) {
        return actions.get(id);
    }

    private void perform(ActionID id) {
    }

    private static Icon createIcon(String name) {
        return new HiDpiIcon(URLS.createURL("icon:t24/" + name));
    }
}
