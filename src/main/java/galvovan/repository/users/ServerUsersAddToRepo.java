package galvovan.repository.users;

import galvovan.language.Babel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.renderers.UITableCellRenderer;
import se.pelrabex.mt.ui.table.UISelectAllTableHeader;

/**
 * Dialog to add one or more users to one or more repositories
 *
 */
public class ServerUsersAddToRepo extends UIPopup {

	// i18n
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final ServerUsersModel model;	// the server's user model
	private final List<MTUser> users;		// list of users to add
	private RepositoriesModel tableModel;	// repository model
	private boolean empty = true;			// true while no repository is selected
	private JLabel description;
	private JScrollPane jScrollPane1;
	private JTable table;

	/**
	 * Creats a new dialog to add users to repositories. The list of repositories
	 * are fetched from the provided Future object in the background.
	 * 
	 * @param model	model used to add users
	 * @param users	list of users to add
	 * @param repositories	pending list of repositories
	 */
	public ServerUsersAddToRepo(ServerUsersModel model, List<MTUser> users, Future<List<MTRepository>> repositories) {
		super(true, true);
		this.model = model;
		this.users = users;

		initComponents();

		setTitle(langBundle.getString("ServerUsersAddToRepo.add_users_to_repository"));
		description.setText(langBundle.getString("ServerUsersAddToRepo.description"));
		table.setModel(new LoadingModel());
		table.setRowHeight(25);

		new RepositoriesWorker(repositories).execute();
	}

	protected boolean isInputValid() {
		return !empty;
	}

	@Override
	protected void onConfirm() {
		Set<MTRepository> repositories = tableModel.getSelected();
		for (MTRepository repository : repositories) {
			model.addUsers(repository, users);
		}
	}

	protected void onCancel() {
	}

	protected void onHide() {
	}

	// sets the list of repositories and adds a table model to the table
	private void setRepositories(List<MTRepository> repositories) {
		if (tableModel != null) {
			tableModel.removePropertyChangeListener(emptyListener);
		}

		tableModel = new RepositoriesModel(repositories);
		table.setModel(tableModel);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(0).setHeaderRenderer(new UISelectAllTableHeader(table.getTableHeader()));
		tableModel.addPropertyChangeListener(emptyListener);
		table.setSelectionBackground(table.getBackground());
		table.setDefaultRenderer(String.class, new UITableCellRenderer() {

			@Override
			public void updateRendererComponent(JLabel label, Object value) {
				label.setFont(label.getFont().deriveFont(14f));
			}

		});
	}

	// builds the dialog's components and layout
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		table = new JTable();
		description = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		table.setModel(new javax.swing.table.DefaultTableModel());
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		jScrollPane1.setViewportView(table);

		description.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		description.setText("Select the repositories the selected user(s) should be added to.");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(description)
						.addGap(0, 19, Short.MAX_VALUE)))
				.addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(description)
				.addGap(18, 18, 18)
				.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
				.addContainerGap()));

		pack();

	}

	// listens for the "empty" property being set
	private final PropertyChangeListener emptyListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("empty".equals(evt.getPropertyName())) {
				empty = (Boolean) evt.getNewValue();
			}
		}

	};

	// returns a localized loading text to display while loading the list
	// of repositories
	private static class LoadingModel extends AbstractTableModel {

		// i18n
		private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return langBundle.getString("ServerUsersAddToRepo.loading");
		}

	}

	// swing worker for getting a future object and setting the list of
	// repositories
	private class RepositoriesWorker extends SwingWorker<List<MTRepository>, Integer> {

		// pending list of repositories
		private final Future<List<MTRepository>> future;

		// creates a worker with the specified future
		public RepositoriesWorker(Future<List<MTRepository>> future) {
			this.future = future;
		}

		@Override
		protected List<MTRepository> doInBackground() throws Exception {
			return future.get();
		}

		@Override
		protected void done() {
			try {
				setRepositories(get());
			}
			catch (ExecutionException ex) {
				throw new RuntimeException(ex.getCause());
			}
			catch (InterruptedException ex) {
				setVisible(false);
			}
		}

	}

	// model for displaying a list of repositories
	private static class RepositoriesModel extends AbstractTableModel {

		// list of repositories
		private final List<MTRepository> repos;
		// set of selected repositories
		private final Set<MTRepository> selected;
		private final PropertyChangeSupport pcs;

		// creates a repository model with the specified list of repositories
		public RepositoriesModel(List<MTRepository> repos) {
			this.selected = new HashSet<MTRepository>();
			this.pcs = new PropertyChangeSupport(this);

			if (repos == null) {
				throw new IllegalArgumentException("repos can not be null");
			}
			this.repos = repos;
		}

		@Override
		public int getRowCount() {
			return repos.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return " ";
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0 :
					return Boolean.class;
				case 1 :
					return String.class;
				default :
					return Object.class;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MTRepository row = repos.get(rowIndex);
			switch (columnIndex) {
				case 0 :
					return selected.contains(row);
				case 1 :
					return row.getTitle();
				default :
					return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			boolean oldEmpty = isEmpty();
			MTRepository repo = repos.get(rowIndex);
			boolean checked = (Boolean) aValue;
			if (checked)
				selected.add(repo);
			else
				selected.remove(repo);

			fireTableRowsUpdated(rowIndex, rowIndex);
			pcs.firePropertyChange("empty", oldEmpty, isEmpty());
		}

		// returns the set of selected repositories
		public Set<MTRepository> getSelected() {
			return selected;
		}

		// returns true if no repositories are selected
		public boolean isEmpty() {
			return selected.isEmpty();
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			pcs.addPropertyChangeListener(l);
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			pcs.removePropertyChangeListener(l);
		}

	}

	

}
