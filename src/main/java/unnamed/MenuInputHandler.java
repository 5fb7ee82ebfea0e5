/*
 * Handles a chat line submitted on a menu screen. The exact command /save writes the screen's chat
 * history to a text file in the user's home folder and posts a clickable path to it in the chat
 * log. Any other non-blank text is sent as player one's chat message. The input box is cleared
 * after either path, but blank or whitespace-only input returns early and is left in the box.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.lwjgl.Sys;

public final class MenuInputHandler implements TextListener {
    public final MenuScreen menu;
    
    public void handleInput(Widget sender) {
        String text = menu.chatInput.getText();
        if ((text == null) || "".equals(text.trim()))
            return;
        
        // Compared before trimming, so "/save " with a trailing space is sent as ordinary chat.
        if ("/save".equals(text)) {
            PrintWriter out = null;
            
            File file = null;
            
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                        
                file = new File(System.getProperty("user.home"), "Cultris II chat log " + sdf.format(new Date()) + ".txt");
                
                // createNewFile returns false when a file with that timestamped name already
                // exists, for example after two saves in the same second; createTempFile then
                // makes a uniquely suffixed name in the same folder.
                if (!file.createNewFile())
                    file = File.createTempFile("Cultris II chat log ", ".txt", new File(System.getProperty("user.home")));
                    
                out = new PrintWriter(file);
                
                for (Iterator iter = menu.getChatHistory().iterator(); iter.hasNext(); ) {
                    ChatMessage message = (ChatMessage) iter.next();
                    // Messages with no sender are system notices, so they are framed as "- text -"
                    // instead of "name: text".
                    if (message.sender != null)
                        out.println(message.sender.name + ": " + message.text);
                    else
                        out.println("- " + message.text + " -");
                }
                
                // Closing the writer before building the link flushes the file, so its contents
                // are written when the user opens it.
                out.close();
                
                FormPanel panel = new FormPanel(new Margin(Axis.X, 0f));
                panel.add(new PaddedWidget(new TextLabel("Chat log saved to", LabelStyle.CHAT_STATUS), 0f, 0.145f));
                
                final String path = file.getAbsolutePath();
                panel.add(new Hyperlink(path, LabelStyle.CHAT_STATUS.linkStyle, true, new TextListener() {
                    public void handleInput(Widget sender) {
                        try {
                            Sys.openURL(path);
                        } catch (Exception e) {
                            /* Ignored */
                        }
                    }
                }));
                
                menu.chatLog.addPanel(panel);
            } catch (Exception e) {
                // On any failure the writer is closed and the partial file is deleted at once,
                // with deleteOnExit also registered in case the immediate delete does not succeed.
                if (out != null)
                    try {
                        out.close();
                    } catch (Exception e2) {
                        /* Ignored */
                    }
                
                if (file != null)
                    try {
                        file.deleteOnExit();
                        file.delete();
                    } catch (Exception e2) {
                        /* Ignored */
                    }
                
                e.printStackTrace();
            }
            
            menu.chatInput.setText("");
            
            return;
        }
        
        // Chat needs a player in slot one from the network; without one an error dialog is shown
        // and the text is discarded.
        Piece player = Network.instance.getPlayer(PlayerSlot.PLAYER_1);

        if (player == null) {
            menu.rootLayer.showDialog(DialogType.ERROR, "You can only chat when connected to gamenet.example.");
        } else
            menu.sendMessage(player, text);
        
        menu.chatInput.setText("");
    }

    public MenuInputHandler(MenuScreen menu) {
        this.menu = menu;
    }
}
