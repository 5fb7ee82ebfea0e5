package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The TCP link to the game server: frames of int length plus payload. connect() never blocks: a
 * daemon thread connects to "srv" (host:port; the system property, else the setting) when set,
 * else to the given host, port 4029, and hands every frame to Network. Frames sent while connecting wait for the link.
 */
public final class ServerConnection {
	private final String host;
	private Socket socket;
	private DataOutputStream out;
	private boolean connecting;
	private final List<byte[]> backlog = new ArrayList<>();

	public ServerConnection(String host) {
		this.host = host;
	}

	// connected, or connecting
	public synchronized boolean isOpen() {
		// Counting a pending connect as open keeps connect() from starting a second thread.
		return out != null || connecting;
	}

	public synchronized void connect() {
		if (isOpen())
			return;
		connecting = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				link();
			}
		}, "server link");
		// A daemon thread does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	private void link() {
		Socket s = new Socket();
		try {
			// The system property wins over the setting; an empty address falls back to host.
			String address = System.getProperty("srv", Settings.getString("srv"));
			if (address.isEmpty())
				address = host;
			// The last colon splits off the port. A port that does not parse ends the link like
			// any failure.
			int colon = address.lastIndexOf(':');
			s.connect(colon < 0 ? new InetSocketAddress(address, 4029)
					: new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 10000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			// Under the lock, no send can slip in between setting out and flushing the backlog:
			// HELLO goes first, then the backlog in order.
			synchronized (this) {
				socket = s;
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				connecting = false;
				send(Network.frame(Network.HELLO, Network.PROTOCOL));
				for (byte[] b : backlog)
					send(b);
				backlog.clear();
			}
			while (true) {
				// Blocks for the next frame. A read error or end of stream leaves the loop and
				// reports the loss.
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				// Frames are handled on this link thread.
				Network.instance.receiveFrame(new PacketReader(payload));
			}
		} catch (IOException | RuntimeException e) {
			// Reset so that connect() can start again; frames still waiting are dropped.
			synchronized (this) {
				out = null;
				socket = null;
				connecting = false;
				backlog.clear();
			}
			close(s);
			Network.instance.connectionLost();
		}
	}

	// dropped when there is no link; a failed write closes it, and the reader reports the loss
	public synchronized void send(byte[] payload) {
		if (out == null) {
			if (connecting)
				backlog.add(payload);
			return;
		}
		try {
			out.writeInt(payload.length);
			out.write(payload);
			out.flush();
		} catch (IOException e) {
			// Closing the socket makes the reader fail, which reports the loss.
			close(socket);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
