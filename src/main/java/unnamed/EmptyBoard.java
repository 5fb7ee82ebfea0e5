package unnamed;

/**
 * A board with no cells.
 */
public class EmptyBoard extends Board {
}
