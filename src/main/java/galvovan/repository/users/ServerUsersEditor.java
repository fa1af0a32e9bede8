/*
 * Shows the server's users as a tree beside an editing panel, along with each repository the model
 * lists and that repository's users, groups and roles. The panel is chosen from the current
 * selection. Every change event from ServerUsersModel rebuilds the whole tree through rebuild,
 * which saves the expanded and selected paths as arrays of user objects and finds them again in
 * the new tree. Selection changes go to showSelection, which asks createPanel for a panel only
 * when all selected nodes share one class and one parent. Right-clicks on a repository's users go
 * to showContextMenu. The panels and menu items act on the model, whose change events lead back to
 * rebuild.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTGroup;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRole;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The users editor of the open repository's server: the server's users, and the repositories the
 * current user manages with their users, groups and roles. A user's privileges, groups and roles are
 * edited in the panel beside the tree; users join groups and roles from the tree's context menu.
 */
@SuppressWarnings("serial")
public class ServerUsersEditor extends UIDialog {

    /**
     * These bundle keys do two jobs: each names a Folder node and identifies it in equals, and the
     * Renderer looks up the node's label with it. createPanel and showContextMenu test these keys
     * to decide what a folder is.
     */
    private static final String SERVER_USERS = "ServerUsersEditor.serverUsers";
    private static final String REPOSITORIES = "ServerUsersEditor.repositories";
    private static final String USERS = "ServerUsersEditor.users";
    private static final String GROUPS = "ServerUsersEditor.groups";
    private static final String ROLES = "ServerUsersEditor.roles";

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final ServerUsersModel model;
    /**
     * Set while rebuild swaps the tree model and restores selection, so that the selection events
     * fired along the way do not rebuild the panel for half-restored states; rebuild calls
     * showSelection once itself at the end.
     */
    private boolean rebuilding;

    /** Opens the users editor for the server of the open repository (the local server for a local one). */
    public static void showEditor(Frame parent) {
        // Each call builds a fresh model on the framework's store, so every opened editor reads
        // the users again.
        ServerUsersEditor editor = new ServerUsersEditor(parent, new ServerUsersModel(ExtensionFramework.getStore()));
        editor.setLocationRelativeTo(parent);
        editor.setVisible(true);
    }

    public ServerUsersEditor(Frame parent, ServerUsersModel model) {
        super(parent, false);
        this.model = model;
        initComponents();
        setTitle(langBundle.getString("ServerUsersEditor.title"));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Several nodes may be selected at once; showSelection then decides whether they can be
        // edited together.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.setCellRenderer(new Renderer());
        tree.addTreeSelectionListener(e -> {
            if (!rebuilding) {
                showSelection();
            }
        });
        // The popup trigger is tested on both press and release because Swing platforms differ in
        // which of the two mouse events reports it.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }
        });
        // Every model change rebuilds the whole tree rather than patching nodes.
        model.addChangeListener(e -> rebuild());
        rebuild();
        // The loop reads getRowCount on each pass, so rows revealed by an expansion are visited
        // too. The server users folder opens, its user leaves are skipped harmlessly, and the
        // repositories folder opens, but each repository row stays collapsed.
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (!(node(tree.getPathForRow(row)).getUserObject() instanceof MTRepository)) {
                tree.expandRow(row);
            }
        }
    }

    public ServerUsersModel getModel() {
        return model;
    }

    // fills the tree from the model, keeping what was expanded and selected
    private void rebuild() {
        // The tree model is replaced with new nodes below, so old TreePaths would match nothing.
        // Paths are kept as their user objects and resolved again by find.
        List<Object[]> expanded = new ArrayList<>();
        Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
        // getExpandedDescendants may return null, for example before anything is expanded, so the
        // loop guards it.
        while (e != null && e.hasMoreElements()) {
            expanded.add(objects(e.nextElement()));
        }
        List<Object[]> selected = new ArrayList<>();
        // getSelectionPaths returns null, not an empty array, when nothing is selected.
        for (TreePath path : tree.getSelectionPaths() == null ? new TreePath[0] : tree.getSelectionPaths()) {
            selected.add(objects(path));
        }

        // The root holds no user object; objects puts null at index 0 for it, and find starts at
        // index 1.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DefaultMutableTreeNode users = add(root, new Folder(SERVER_USERS, null));
        model.getUsers().forEach(u -> add(users, u));
        DefaultMutableTreeNode repositories = add(root, new Folder(REPOSITORIES, null));
        for (MTRepository repository : model.getRepositories()) {
            DefaultMutableTreeNode repo = add(repositories, repository);
            // Each of a repository's folders carries that repository, so Folder.equals tells the
            // Users folder of one repository from that of another when paths are restored.
            DefaultMutableTreeNode repoUsers = add(repo, new Folder(USERS, repository));
            model.getUsers(repository).forEach(u -> add(repoUsers, u));
            DefaultMutableTreeNode groups = add(repo, new Folder(GROUPS, repository));
            for (MTGroup group : model.getGroups(repository)) {
                DefaultMutableTreeNode node = add(groups, group);
                model.getUsers(group).forEach(u -> add(node, u));
            }
            DefaultMutableTreeNode roles = add(repo, new Folder(ROLES, repository));
            for (MTRole role : model.getRoles(repository)) {
                DefaultMutableTreeNode node = add(roles, role);
                model.getUsers(role).forEach(u -> add(node, u));
            }
        }
        // setModel clears the selection and fires selection events, so the flag must be set before
        // it and cleared only after selection is restored.
        rebuilding = true;
        tree.setModel(new DefaultTreeModel(root));

        // A saved path whose objects no longer appear in the new tree, for example a removed
        // group, gives null from find and is dropped.
        for (Object[] objects : expanded) {
            TreePath path = find(objects);
            if (path != null) {
                tree.expandPath(path);
            }
        }
        List<TreePath> paths = new ArrayList<>();
        for (Object[] objects : selected) {
            TreePath path = find(objects);
            if (path != null) {
                paths.add(path);
            }
        }
        // An empty array here clears the selection, and showSelection then shows a prompt message.
        tree.setSelectionPaths(paths.toArray(new TreePath[0]));
        rebuilding = false;
        showSelection();
    }

    // shows the panel for what is selected: only nodes of one kind under one parent are edited together
    private void showSelection() {
        TreePath[] paths = tree.getSelectionPaths();
        JComponent panel;
        if (paths == null || paths.length == 0) {
            panel = message(model.getRepositories().isEmpty() ? "ServerUsersEditor.noRepositories" : "ServerUsersEditor.select");
        } else {
            // The root is hidden, so every selected path has a parent node; the first path's
            // parent is the reference for the others.
            Object parent = node(paths[0].getParentPath()).getUserObject();
            List<Object> items = new ArrayList<>();
            boolean oneKind = true;
            for (TreePath path : paths) {
                Object item = node(path).getUserObject();
                // Example: two users under the same group pass; a user under a group plus a user
                // under the server users folder fail on the parent, and a group plus a user fail
                // on the class.
                oneKind &= Objects.equals(node(path.getParentPath()).getUserObject(), parent) && item.getClass() == node(paths[0]).getUserObject().getClass();
                items.add(item);
            }
            // repository gives null for nodes under the server users folder, which createPanel
            // uses to tell server users from a repository's users.
            panel = oneKind ? createPanel(repository(paths[0]), parent, items) : message("ServerUsersEditor.selectOneKind");
        }
        // The old panel is removed before the new one is added, and the container is revalidated
        // and repainted so the swap shows at once.
        contentPanel.removeAll();
        contentPanel.add(panel, BorderLayout.CENTER);
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    @SuppressWarnings("unchecked")
    private JComponent createPanel(MTRepository repository, Object parent, List<?> items) {
        // showSelection guarantees that all items share the first one's class, which makes the
        // unchecked list casts below hold.
        Object item = items.get(0);
        // Only a single Groups or Roles folder gets a panel; any other folder, several folders, or
        // a repository node falls through to the select message at the end.
        if (item instanceof Folder && items.size() == 1) {
            String key = ((Folder) item).key;
            if (GROUPS.equals(key)) {
                return new GroupsPanel(this, repository);
            } else if (ROLES.equals(key)) {
                return new RolesPanel(this, repository);
            }
        } else if (item instanceof MTGroup) {
            List<MTGroup> groups = (List<MTGroup>) items;
            return new GroupsPanel(this, repository, groups, action("ServerUsersEditor.remove", "delete.png", () -> model.removeGroups(repository, groups)));
        } else if (item instanceof MTRole) {
            List<MTRole> roles = (List<MTRole>) items;
            return new RolesPanel(this, repository, roles, action("ServerUsersEditor.remove", "delete.png", () -> model.removeRoles(repository, roles)));
        } else if (item instanceof MTUser) {
            List<MTUser> users = (List<MTUser>) items;
            // A user's parent node chooses the panel: a group or role gives a remove-from action
            // for it, a repository's Users folder gives RepoUsersPanel, and the server users
            // folder reaches the add-to-repository action below.
            if (parent instanceof MTGroup) {
                return new ActionsPanel(action("ServerUsersEditor.removeFromGroup", "delete.png", () -> model.removeUsers((MTGroup) parent, users)));
            } else if (parent instanceof MTRole) {
                return new ActionsPanel(action("ServerUsersEditor.removeFromRole", "delete.png", () -> model.removeUsers((MTRole) parent, users)));
            } else if (repository != null) {
                return new RepoUsersPanel(this, repository, users,
                        action("ServerUsersEditor.removeFromRepository", "delete.png", () -> model.removeUsers(repository, users)));
            }
            Action add = new AbstractAction(langBundle.getString("ServerUsersAddToRepo.add_users_to_repository")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The source is taken to be the button showing this action in ActionsPanel.
                    // The chooser pops up under the button's horizontal centre, and the repository
                    // list is fetched off the event thread through supplyAsync.
                    Component button = (Component) e.getSource();
                    new ServerUsersAddToRepo(model, users, CompletableFuture.supplyAsync(model::getRepositories))
                            .show(button, button.getWidth() / 2, button.getHeight());
                }
            };
            add.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t32/data_add.png")));
            return new ActionsPanel(add);
        }
        return message("ServerUsersEditor.select");
    }

    // on a right click on users of a repository: add them to one of its groups or roles
    private void showContextMenu(MouseEvent e) {
        // Right-clicks that are not the platform's popup trigger, and clicks outside any row, do
        // nothing.
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath clicked = tree.getPathForLocation(e.getX(), e.getY());
        if (clicked == null) {
            return;
        }
        // A right-click on an unselected row replaces the selection with that row; a right-click
        // on a selected row keeps a multi-selection so it can be acted on as a whole.
        if (!tree.isPathSelected(clicked)) {
            tree.setSelectionPath(clicked);
        }
        Object parent = node(clicked.getParentPath()).getUserObject();
        MTRepository repository = repository(clicked);
        // Only users under a repository's Users folder get the menu; the server users folder uses
        // a different key and is excluded.
        if (!(parent instanceof Folder) || !USERS.equals(((Folder) parent).key)) {
            return;
        }
        List<MTUser> users = new ArrayList<>();
        for (TreePath path : tree.getSelectionPaths()) {
            // Selected nodes under any other parent are skipped. The cast holds because rebuild
            // puts only users under a Users folder.
            if (parent.equals(node(path.getParentPath()).getUserObject())) {
                users.add((MTUser) node(path).getUserObject());
            }
        }
        JMenu groups = new JMenu(langBundle.getString("ServerUsersEditor.addToGroup"));
        for (MTGroup group : model.getGroups(repository)) {
            JMenuItem item = new JMenuItem(group.getTitle());
            item.addActionListener(a -> model.addUsers(group, users));
            groups.add(item);
        }
        JMenu roles = new JMenu(langBundle.getString("ServerUsersEditor.addToRole"));
        for (MTRole role : model.getRoles(repository)) {
            JMenuItem item = new JMenuItem(role.getTitle());
            item.addActionListener(a -> model.addUsers(role, users));
            roles.add(item);
        }
        // A submenu is disabled when its repository has no groups or no roles, rather than opening
        // empty.
        groups.setEnabled(groups.getItemCount() > 0);
        roles.setEnabled(roles.getItemCount() > 0);
        JPopupMenu menu = new JPopupMenu();
        menu.add(groups);
        menu.add(roles);
        menu.show(tree, e.getX(), e.getY());
    }

    /**
     * Builds a named action that runs the task, with a 24-pixel small icon and a 32-pixel large
     * icon taken from the same file name.
     */
    private Action action(String key, String icon, Runnable task) {
        Action action = new AbstractAction(langBundle.getString(key)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
        action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + icon)));
        action.putValue(Action.LARGE_ICON_KEY, new HiDpiIcon(URLS.createURL("icon:t32/" + icon)));
        return action;
    }

    private MessagePanel message(String key) {
        return new MessagePanel(new HiDpiIcon(URLS.createURL("icon:t48/users.png")), langBundle.getString(key));
    }

    private static DefaultMutableTreeNode add(DefaultMutableTreeNode parent, Object object) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(object);
        parent.add(node);
        return node;
    }

    private static DefaultMutableTreeNode node(TreePath path) {
        return (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    // the repository that the path is in, or null
    private static MTRepository repository(TreePath path) {
        for (Object o : objects(path)) {
            if (o instanceof MTRepository) {
                return (MTRepository) o;
            }
        }
        return null;
    }

    private static Object[] objects(TreePath path) {
        // The result has one entry per node from the root down, with null first for the root.
        return Arrays.stream(path.getPath()).map(n -> ((DefaultMutableTreeNode) n).getUserObject()).toArray();
    }

    // the path of the new tree whose nodes hold these objects
    private TreePath find(Object[] objects) {
        // Starts at the root and at each level steps to the first child whose user object equals
        // the next entry. Example: null, the repositories folder, a repository, its Groups folder
        // leads to that Groups node; a missing entry at any level gives null.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 1; i < objects.length && node != null; i++) {
            DefaultMutableTreeNode next = null;
            for (int c = 0; c < node.getChildCount() && next == null; c++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(c);
                if (Objects.equals(child.getUserObject(), objects[i])) {
                    next = child;
                }
            }
            node = next;
        }
        return node == null ? null : new TreePath(node.getPath());
    }

    // a node that holds others: the server's users, the repositories, a repository's users, groups or roles
    private static final class Folder {

        private final String key;
        private final MTRepository repository;

        Folder(String key, MTRepository repository) {
            this.key = key;
            this.repository = repository;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Folder && key.equals(((Folder) obj).key) && Objects.equals(repository, ((Folder) obj).repository);
        }

        @Override
        public int hashCode() {
            // Hashing on the key alone agrees with equals, since equal folders always share a key.
            return key.hashCode();
        }
    }

    private class Renderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets the selection colours and focus state; text and icon are
            // then replaced per kind. The folder icon stays for folders and for anything else,
            // such as the root.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            Object o = ((DefaultMutableTreeNode) value).getUserObject();
            String icon = "folder.png";
            if (o instanceof Folder) {
                setText(langBundle.getString(((Folder) o).key));
            } else if (o instanceof MTUser) {
                // Users read as full name followed by user name in brackets.
                setText(((MTUser) o).getFullName() + " (" + ((MTUser) o).getUserName() + ")");
                icon = "user.png";
            } else if (o instanceof MTRepository) {
                setText(((MTRepository) o).getTitle());
                icon = "data.png";
            } else if (o instanceof MTGroup) {
                setText(((MTGroup) o).getTitle());
                icon = "users.png";
            } else if (o instanceof MTRole) {
                setText(((MTRole) o).getTitle());
                icon = "id_card.png";
            }
            setIcon(new HiDpiIcon(URLS.createURL("icon:t16/" + icon)));
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        splitPane = new javax.swing.JSplitPane();
        treeScrollPane = new javax.swing.JScrollPane();
        // The tree starts with an empty root so that the first rebuild finds a non-null root in
        // its model.
        tree = new javax.swing.JTree(new DefaultMutableTreeNode());
        contentScrollPane = new javax.swing.JScrollPane();
        contentPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The tree gets the first 260 pixels; the selection panel takes the rest and scrolls when
        // it is larger.
        splitPane.setDividerLocation(260);
        treeScrollPane.setViewportView(tree);
        splitPane.setLeftComponent(treeScrollPane);
        contentPanel.setLayout(new BorderLayout());
        contentScrollPane.setViewportView(contentPanel);
        splitPane.setRightComponent(contentScrollPane);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane fills the dialog, starting at 760 by 560 pixels and free to grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(splitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );

        pack();
    }

    private JPanel contentPanel;
    private javax.swing.JScrollPane contentScrollPane;
    private javax.swing.JSplitPane splitPane;
    private JTree tree;
    private javax.swing.JScrollPane treeScrollPane;
}
