/*
 * Lobby chat panel whose message history and saved unread count are static, so they outlive one
 * panel and are restored into the next one built. Chat from players who are not blocked, and
 * system messages, go into the shared list, which keeps only the newest 300, and then to the
 * superclass for display. The constructor registers with Game.lobby, seeds the known players,
 * replays the stored history into chatLog and restores the unread count; onRemoved unregisters
 * again. Join events announce new non-local players and block those the block list matches.
 */
package unnamed;

import java.util.LinkedList;

public final class LobbyChat extends ControlSet {

    /**
     * Holds ChatMessage entries only, oldest first, shared by every LobbyChat instance.
     */
    private static LinkedList chatHistory = new LinkedList();
    private static int savedUnreadCount;
    
    static {
        // Registered once per class load. A disconnect wipes the shared history and saved unread
        // count, so the next session starts empty.
        Game.lobby.addListener(new EventListener() {

            public void onEvent(Message e) {
                if (e instanceof DisconnectEvent) {
                    LobbyChat.getSharedHistory().clear();
                    LobbyChat.savedUnreadCount = 0;
                }
            }

        }, Priority.NORMAL);
    }

    @Override
    public void handleIncomingChat(Piece player, String message) {
        // Blocked players' lines are dropped before storage, so they are neither shown now nor
        // replayed into later panels.
        if (blockedPlayers.contains(player)) {
            return;
        }
        chatHistory.add(new ChatMessage(player, message));
        // Trims from the front, so the 301st message pushes out the oldest one.
        while (chatHistory.size() > 300) {
            chatHistory.removeFirst();
        }
        super.handleIncomingChat(player, message);
    }

    @Override
    public void addSystemMessage(String message) {
        // A null sender marks a system line; the constructor replays it with that null sender.
        chatHistory.add(new ChatMessage(null, message));
        while (chatHistory.size() > 300) {
            chatHistory.removeFirst();
        }
        super.addSystemMessage(message);
    }

    @Override
    public LinkedList getChatHistory() {
        return chatHistory;
    }

    public static LinkedList getSharedHistory() {
        return chatHistory;
    }

    @Override
    public Game getSession() {
        return null;
    }

    @Override
    public GameBase getPlayerEntry(Piece player) {
        return null;
    }

    @Override
    public void setUnreadCount(int n) {
        super.setUnreadCount(n);
        // Reads unreadCount after super runs, so the saved value is whatever the superclass
        // actually kept.
        LobbyChat.savedUnreadCount = this.unreadCount;
    }

    @Override
    public void sendMessage(Piece player, String message) {
        Game.lobby.send(new ChatMessage(player, message));
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        Game.lobby.removeListener(this);
    }

    @Override
    public void handleEvent(Message event) {
        // The players online at the log-in are known, so that their leaving is told.
        if (event instanceof ServerResponseEvent) {
            this.players.addAll(Network.instance.getPieces());
        }
        if (event instanceof PlayerJoinedEvent) {
            PlayerJoinedEvent lj = (PlayerJoinedEvent) event;
            // Only a player whose add reports a change to players, and who is not local, is
            // announced and checked against the block list.
            if (this.players.add(lj.player)
                    && !Network.instance.isLocal(lj.player)) {
                this.addSystemMessage(lj.player.name + " joined");
                // Registered players are matched by name, unregistered ones by number.
                if (lj.player.isRegistered()
                        && BlockListManager
                                .containsName(lj.player.name)) {
                    ControlSet.blockPlayer(lj.player);
                } else if (!lj.player.isRegistered()
                        && BlockListManager.containsNumber(lj.player.number)) {
                    ControlSet.blockPlayer(lj.player);
                }
            }
        }
        // The superclass sees every event, including those handled above.
        super.handleEvent(event);
    }

    public LobbyChat() {
        super("\u270eLobby");
        Game.lobby.addListener(this, Priority.NORMAL);
        this.players.addAll(Network.instance.getPieces());
        for (Object o : chatHistory) {
            ChatMessage cm = (ChatMessage) o;
            this.chatLog.addMessage(cm.sender, null, null, cm.text);
        }
        // Goes through the override above, so savedUnreadCount is rewritten with the value the
        // superclass keeps.
        this.setUnreadCount(LobbyChat.savedUnreadCount);
        if (motd != null) {
            this.showMotd(motd);
        }
    }
}
