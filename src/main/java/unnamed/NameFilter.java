/*
 * Three name filter levels; RoomBrowserScreen passes ONLY_ALPHA to its validator.
 */
package unnamed;

public enum NameFilter {
  ONLY_ALPHA, ONLY_POSITION_SIZE, EVERYTHING;
}
