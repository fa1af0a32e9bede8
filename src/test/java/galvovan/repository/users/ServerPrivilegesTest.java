/*
 * Exercises the users editor against a server folder made by TestServer. The first test drives the
 * editor's tree, checkboxes, name field and buttons. With them it grants privileges, creates a
 * role and a group, and checks that saves reach the server through a fresh FolderServer
 * connection. The second test works on ServerUsersModel directly. It shows that roles with equal
 * IDs in two repositories keep separate members, and that members missing from server.json are
 * dropped on reload. The editor and tree fields are shared by the helpers, so open must run before
 * select, box, button or type.
 */
package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.TestApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRole;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.connection.MTServerConnection;
import se.pelrabex.mt.server.FolderServer;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;

/** A user's privileges in a repository, roles and groups in the users editor. */
class ServerPrivilegesTest {

    /**
     * Replaced by each open call, which disposes the previous window first; null until the first
     * open.
     */
    private ServerUsersEditor editor;
    private JTree tree;

    private void open(MTStore store) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (editor != null) {
                editor.dispose();
            }
            // Each open builds a new ServerUsersModel from the store, so a reopen reads the state
            // again instead of reusing the previous editor's model.
            editor = new ServerUsersEditor(null, new ServerUsersModel(store));
            editor.setVisible(true);
            // The first JTree in the content pane; the helpers assume the editor shows exactly
            // this one tree.
            tree = TestApp.find(editor.getContentPane(), JTree.class, t -> true);
        });
    }

    private void select(String... users) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TreePath[] paths = new TreePath[users.length];
            for (int i = 0; i < users.length; i++) {
                // Names holding a parenthesis, such as "Bob (bob)", are looked up under Team's
                // "Users" node, and others, such as "Reviewers", under "Groups"; a name not found
                // leaves a null entry in the array.
                paths[i] = TestServer.path(tree, "Repositories", "Team", users[i].contains("(") ? "Users" : "Groups", users[i]);
            }
            tree.setSelectionPaths(paths);
        });
    }

    private UIMultiValueCheckBox box(String text) {
        // Matches the label exactly, so the text must equal what the editor shows, for example
        // "Export data".
        return TestApp.find(editor.getContentPane(), UIMultiValueCheckBox.class, b -> b.getText().equals(text));
    }

    private JButton button(String text) {
        return TestApp.find(editor.getContentPane(), JButton.class, b -> text.equals(b.getText()));
    }

    private void type(String text) throws Exception {
        // Writes into the first text field of the editor, which the tests use as the title of a
        // new or renamed role or group.
        SwingUtilities.invokeAndWait(() -> TestApp.find(editor.getContentPane(), JTextField.class, t -> true).setText(text));
    }

    @Test
    void privilegesRolesAndGroupsAreEditedAndSaved() throws Exception {
        TestApp.start();
        // TestServer.create makes anna, listed first, the only admin; "Team" is the only
        // repository.
        MTServerConnection conn = TestServer.create(8102, new String[]{"anna", "bob", "carl"}, "Team");
        TestServer.open(conn, "Team");
        MTStore store = ExtensionFramework.getStore();
        ServerUsersModel model = new ServerUsersModel(store);
        MTRepository team = model.getRepositories().get(0);
        // Every server user becomes a member of Team before the editor opens, so each appears
        // under Team's Users node.
        model.addUsers(team, model.getUsers());

        // bob gets "publish" and "export", which stay after a reopen
        open(store);
        select("Bob (bob)");
        SwingUtilities.invokeAndWait(() -> {
            box("Publish").doClick();
            box("Export data").doClick();
            button("Save").doClick();
        });
        // Reads the repository back through a new FolderServer connection instead of the model, so
        // the check covers what Save wrote to the server.
        MTRepository reread = FolderServer.connect(store, conn).findRepositories().get(0);
        assertTrue(reread.findUserHeaders().stream().filter(u -> u.getUserName().equals("bob")).findFirst().get()
                .hasPrivileges(reread, RepositoryPrivilege.PUBLISH, RepositoryPrivilege.EXPORT_DATA));
        open(store);
        select("Bob (bob)");
        // After a reopen the box state must come from the saved privileges, not from the clicks in
        // the closed editor.
        assertEquals(UIMultiValueCheckBox.State.SELECTED, box("Publish").getState());

        // bob and carl differ: the mixed state
        select("Bob (bob)", "Carl (carl)");
        // Publish was granted to bob only, so selecting both users gives INDEFINITE; Manage lists
        // is held by neither, so it shows UNSELECTED.
        assertEquals(UIMultiValueCheckBox.State.INDEFINITE, box("Publish").getState());
        assertEquals(UIMultiValueCheckBox.State.UNSELECTED, box("Manage lists").getState());

        // a role's privileges are its users' and cannot be unchecked on them
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(TestServer.path(tree, "Repositories", "Team", "Roles")));
        type("Editors");
        SwingUtilities.invokeAndWait(() -> {
            box("Manage lists").doClick();
            box("Throw out objects").doClick();
            button("Save and new").doClick();
        });
        // The role was created through the editor's own model, so that model replaces the one
        // built at the start of the test.
        model = editor.getModel();
        MTRole role = model.getRoles(team).get(0);
        assertEquals("Editors", role.getTitle());
        assertTrue(role.hasPrivileges(RepositoryPrivilege.MANAGE_LISTS));
        MTUser carl = store.getServer().findUser("carl");
        // Adding carl to the role gives him Manage lists through it; this is checked both on the
        // model and on MTUser.hasPrivileges.
        model.addUsers(role, List.of(carl));
        assertTrue(model.hasPrivilegeFromRole(team, carl, RepositoryPrivilege.MANAGE_LISTS));
        assertTrue(carl.hasPrivileges(team, RepositoryPrivilege.MANAGE_LISTS));
        select("Carl (carl)");
        assertEquals(UIMultiValueCheckBox.State.SELECTED, box("Manage lists").getState());
        // The box is locked because the privilege comes from the role, while Publish, which the
        // role lacks, stays editable.
        assertFalse(box("Manage lists").isEnabled());
        assertTrue(box("Publish").isEnabled());
        // throw-out from the role stays locked when language editing is ticked and unticked
        SwingUtilities.invokeAndWait(() -> {
            // Two clicks return Edit languages to where it was; the check below is that this round
            // trip does not unlock the role-granted box.
            box("Edit languages").doClick();
            box("Edit languages").doClick();
        });
        assertFalse(box("Throw out objects").isEnabled());

        // an admin's privileges cannot be edited
        select("Anna (anna)");
        // anna is the admin, so her boxes show SELECTED but are disabled.
        assertFalse(box("Publish").isEnabled());
        assertEquals(UIMultiValueCheckBox.State.SELECTED, box("Publish").getState());

        // a group: an empty name is refused; created, renamed, removed
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(TestServer.path(tree, "Repositories", "Team", "Groups")));
        // With the Groups node selected and no name typed yet, creating a group is refused.
        assertFalse(button("Save and new").isEnabled());
        type("Reviewers");
        SwingUtilities.invokeAndWait(() -> button("Save and new").doClick());
        assertEquals("Reviewers", model.getGroups(team).get(0).getTitle());
        select("Reviewers");
        // Clearing the name of an existing group disables Save, so a group cannot be renamed to an
        // empty title.
        type("");
        assertFalse(button("Save").isEnabled());
        type("Auditors");
        SwingUtilities.invokeAndWait(() -> button("Save").doClick());
        // Read back from the server to confirm that the rename was written and not only held in
        // the model.
        assertEquals("Auditors", FolderServer.connect(store, conn).findRepositories().get(0).findGroupHeaders().get(0).getTitle());
        select("Auditors");
        SwingUtilities.invokeAndWait(() -> button("Remove").doClick());
        assertTrue(model.getGroups(team).isEmpty());
        // After Remove the node is gone from the tree, so path finds no match and returns null.
        assertNull(TestServer.path(tree, "Repositories", "Team", "Groups", "Auditors"));
        SwingUtilities.invokeAndWait(editor::dispose);
    }

    @Test
    void rolesOfTwoRepositoriesWithTheSameIdKeepTheirOwnMembers() throws Exception {
        TestApp.start();
        // Two repositories; the indices below take Plant as repository 0 and Sales as repository 1
        // in the model's list.
        MTServerConnection conn = TestServer.create(8103, new String[]{"anna", "bob", "carl"}, "Sales", "Plant");
        TestServer.open(conn, "Sales");
        MTStore store = ExtensionFramework.getStore();
        ServerUsersModel model = new ServerUsersModel(store);
        MTRepository plant = model.getRepositories().get(0);
        MTRepository sales = model.getRepositories().get(1);
        MTUser bob = store.getServer().findUser("bob");
        MTUser carl = store.getServer().findUser("carl");
        model.addUsers(sales, model.getUsers());
        model.addUsers(plant, model.getUsers());
        model.createRole(sales, "Reviewers", List.of());
        model.createRole(plant, "Plant admins", List.of(RepositoryPrivilege.MANAGE_USERS));
        MTRole reviewers = model.getRoles(sales).get(0);
        MTRole admins = model.getRoles(plant).get(0);
        // The assertion fixes the case under test: both roles share an ID, so what follows shows
        // that members do not cross between repositories on the ID alone.
        assertEquals(reviewers.getID(), admins.getID());

        model.addUsers(reviewers, List.of(bob, carl));
        // bob and carl, added to Reviewers in Sales, must not show up in Plant admins, and bob
        // gets no MANAGE_USERS in Plant.
        assertEquals(List.of(), model.getUsers(admins));
        assertFalse(model.hasPrivilegeFromRole(plant, bob, RepositoryPrivilege.MANAGE_USERS));
        model.addUsers(admins, List.of(carl));
        assertEquals(List.of(carl), model.getUsers(admins));

        model.createGroup(sales, "Team");
        model.addUsers(model.getGroups(sales).get(0), List.of(bob, carl));

        // A new model over the same store reads the memberships again; Plant's users are fetched
        // first, before the Sales role with the same ID is checked.
        ServerUsersModel reopened = new ServerUsersModel(store);
        reopened.getUsers(reopened.getRepositories().get(0));
        assertEquals(List.of("bob", "carl"), reopened.getUsers(reopened.getRoles(reopened.getRepositories().get(1)).get(0))
                .stream().map(MTUser::getUserName).toList());

        // carl is no longer a user of the server: his role and group memberships are left out
        Path users = FolderServer.getFolder(conn).toPath().resolve("server.json");
        // The pattern removes every brace-delimited object in server.json that holds "carl", plus
        // any comma before it; with the JSON TestServer.create writes, only anna and bob remain.
        Files.writeString(users, Files.readString(users).replaceAll(",?\\{[^{}]*\"carl\"[^{}]*\\}", ""));
        // Reopening makes the store read the edited user list before the next model is built.
        TestServer.open(conn, "Sales");
        ServerUsersModel withoutCarl = new ServerUsersModel(store);
        MTRepository sales2 = withoutCarl.getRepositories().get(1);
        // The role and the group each keep bob only, because carl is no longer a server user.
        assertEquals(List.of(bob.getUserName()), withoutCarl.getUsers(withoutCarl.getRoles(sales2).get(0)).stream().map(MTUser::getUserName).toList());
        assertEquals(List.of(bob.getUserName()), withoutCarl.getUsers(withoutCarl.getGroups(sales2).get(0)).stream().map(MTUser::getUserName).toList());
    }
}
