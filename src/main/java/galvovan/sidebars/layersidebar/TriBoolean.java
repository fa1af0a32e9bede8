/*
 * Three values held by the layer table's first column and cycled by TriCheckbox.
 */
package galvovan.sidebars.layersidebar;

public enum TriBoolean {
   FALSE,TRUE,TRULSE;
}
