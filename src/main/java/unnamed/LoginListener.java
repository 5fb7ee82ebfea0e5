/*
 * Callback for a player slot's login state change, with a flag.
 */
package unnamed;

public interface LoginListener {
    void onLoginStateChanged(PlayerSlot player, LoginState state, boolean flag);
}
