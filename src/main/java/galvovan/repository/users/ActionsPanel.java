/*
 * Builds a panel of bold 16-point buttons, one per given Action, stacked vertically in an inner
 * panel that the outer GridBagLayout centres.
 */
package galvovan.repository.users;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * 
 * Panel showing buttons for actions.
 * 
 */
@SuppressWarnings("serial")
public class ActionsPanel extends JPanel
{
  public ActionsPanel(Action... actions)
  {
    setLayout(new GridBagLayout());

    JPanel inner = new JPanel(new VerticalLayout());
    for (Action action : actions)
    {
      JButton button = new JButton(action);
      button.setFocusPainted(false);
      button.setFont(button.getFont().deriveFont(Font.BOLD,16f));
      // Sets the icon from the action's large icon, so an action without one leaves the button
      // with no icon.
      button.setIcon((Icon) action.getValue(Action.LARGE_ICON_KEY));
      inner.add(button);
    }

    add(inner);
  }


}
