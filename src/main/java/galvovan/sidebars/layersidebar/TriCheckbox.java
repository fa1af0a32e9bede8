/*
 * Check box that holds a TriBoolean state in place of a plain selected flag and draws one of three
 * icons for it. Every item event advances the state from TRUE to FALSE to TRULSE and back to TRUE.
 * The icon is picked from the state just before each paint.
 */
package galvovan.sidebars.layersidebar;

import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class TriCheckbox extends JCheckBox {
   
   private Icon trueIcon;
   private Icon falseIcon;
   private Icon trulseIcon;
   private TriBoolean state;

   public TriCheckbox(Icon trueIcon, Icon falseIcon, Icon trulseIcon) {
      super();
      this.trueIcon = trueIcon;
      this.falseIcon = falseIcon;
      this.trulseIcon = trulseIcon;
      // Starts as TRUE whatever the check box's own selected flag is.
      this.state = TriBoolean.TRUE;
      this.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            if(state==TriBoolean.TRUE) state=TriBoolean.FALSE;
            else if(state==TriBoolean.FALSE) state=TriBoolean.TRULSE;
            else state=TriBoolean.TRUE;
         }
      });
   }
   
   /**
    * Does not repaint; the new icon appears at the next paint.
    */
   public void setState(TriBoolean state) {
      this.state = state;
   }
   
   public TriBoolean getState() {
      return state;
   }
   
   @Override
   protected void paintComponent(Graphics g) {
      if(state==TriBoolean.TRUE) this.setIcon(trueIcon);
      else if(state==TriBoolean.FALSE) this.setIcon(falseIcon);
      else this.setIcon(trulseIcon);
      super.paintComponent(g);
   }

}
