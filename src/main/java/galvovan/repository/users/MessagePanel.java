/*
 * Shows an icon above a bold 16-point message, both centred, in a vertical inner panel that the
 * outer GridBagLayout centres in the available space.
 */
package galvovan.repository.users;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * 
 * Panel showing an icon and a message.
 * 
 */
@SuppressWarnings("serial")
public class MessagePanel extends JPanel
{
  public MessagePanel(Icon icon, String message)
  {
    setLayout(new GridBagLayout());

    JPanel inner = new JPanel(new VerticalLayout());
    JLabel label = new JLabel();
    label.setHorizontalAlignment(JLabel.CENTER);
    label.setIcon(icon);
    inner.add(label);

    // The variable is reused for the message label; the icon label is already in the inner panel.
    label = new JLabel(message);
    label.setHorizontalAlignment(JLabel.CENTER);
    label.setFont(label.getFont().deriveFont(Font.BOLD,16f));
    inner.add(label);

    add(inner);
  }


}
