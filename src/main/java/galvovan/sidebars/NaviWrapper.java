/*
 * Adapts a Sidebar into a navigation-bar panel. The constructor copies the sidebar's ID, title,
 * three icons and content into fields, then places the content in the centre with a
 * NavigationContentHeader above it. Lifecycle calls and ID lookups are forwarded to the wrapped
 * sidebar, and equality and hashing are based on that ID.
 */
package galvovan.sidebars;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.mt.ui.navibar.UINaviPanel;

public class NaviWrapper extends JPanel implements UINaviPanel {
    
    private String id, title; 
    private Icon small, medium, large;
    private JComponent content;
    private Sidebar wrapped;
    
    public NaviWrapper() {
        initComponents();
    }

    public NaviWrapper(Sidebar sidebar) {
        initComponents();
        this.id         =   sidebar.getID();
        this.title      =   sidebar.getTitle();
        this.large      =   sidebar.getIcon();
        this.medium     =   sidebar.getMediumIcon();
        this.small      =   sidebar.getSmallIcon();
        this.content    =   sidebar.getContent();
        wrapped         =   sidebar;
        
        add(content, BorderLayout.CENTER);
        add(new NavigationContentHeader(title, sidebar.getMediumIcon(), sidebar.getSettings()), BorderLayout.PAGE_START);
    }
    
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public Icon getIcon() {
        return large;
    }

    @Override
    public Icon getMediumIcon() {
        return medium;
    }

    public Icon getSmallIcon() {
        return small;
    }

    /**
     * Returns the wrapper itself rather than the stored content, so callers get the header and the
     * content together.
     */
    public JComponent getContent() {
        return this;
    }
    
    public void dispose() {
        if (wrapped != null) wrapped.dispose();
    }

    public void focusLost() {
        wrapped.focusLost();
    }
    
    /**
     * Unlike getId, which returns the ID copied at construction, this asks the wrapped sidebar
     * each time; equals, hashCode and toString all go through it.
     */
    public String getID() {
        return wrapped.getID();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NaviWrapper) {
            return ((NaviWrapper)obj).getID().equals(getID());
        } 
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // With the starting value 3 this gives 39 plus the ID's hash, or 39 for a null ID, which
        // matches equals comparing IDs.
        hash = 13 * hash + (getID() != null ? getID().hashCode() : 0);
        return hash;
    }
    
    @Override
    public String toString() {
        return "["+getID()+"] " + super.toString();
    }
    
    
    
    
    private void initComponents() {
        setLayout(new BorderLayout());
    }
          
          
          
    
}
