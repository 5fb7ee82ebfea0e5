/*
 * The login state a LoginListener receives: logged in or out.
 */
package unnamed;

public enum LoginState {
    LOGGED_IN,
    LOGGED_OUT;
}
