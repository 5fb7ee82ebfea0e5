package unnamed;

/**
 * Column alignment. MIN keeps a column at its content's width; the others share the rest.
 */
public enum ColumnAlign {
  LEFT, CENTER, RIGHT, MIN;
}
