/*
 * Theme options; the rooms panel passes NONE to its ThemedPanel.
 */
package unnamed;

public enum ThemeChoice {
  NONE, LIGHT, DARK;
}
