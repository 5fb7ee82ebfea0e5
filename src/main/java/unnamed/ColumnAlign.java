package unnamed;

/**
 * Column alignment. MIN appears to shrink a column to fit its content.
 */
public enum ColumnAlign {
  LEFT, CENTER, RIGHT, MIN;
}
