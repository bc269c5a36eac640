// A plain stand-in for the pipes game server, which can't be had here.

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Serves a level's map from a folder, turns its pipes and verifies it.
 */
public class GameServerStub extends WebSocketServer {

	Path levels;
	/** The map in play, each row ending in a line break. */
	char[] map;
	int w;

	/** Listens on port, 0 for a free one, with the maps in levels. */
	public GameServerStub(int port, Path levels) {
		super(new InetSocketAddress(port));
		this.levels = levels;
	}

	/** Starts on the port and folder given. */
	public static void main(String[] args) {
		new GameServerStub(Integer.parseInt(args[0]), Path.of(args[1])).start();
	}

	/** Answers "new L", "map", a batch of "rotate X Y" lines, and "verify". */
	@Override
	public void onMessage(WebSocket conn, String s) {
		if (s.startsWith("new ")) {
			try {
				String text = Files.readString(levels.resolve(s.substring(4) + ".txt"));
				w = text.indexOf('\n');
				map = text.toCharArray();
				conn.send("new: OK");
			} catch (IOException e) {
				conn.close(1011, e.toString());
			}
		} else if (s.equals("map")) {
			conn.send("map:\n" + new String(map));
		} else if (s.startsWith("rotate ")) {
			for (String line : s.split("\n")) {
				String[] p = line.split(" ");
				int i = Integer.parseInt(p[2]) * (w + 1) + Integer.parseInt(p[1]);
				map[i] = PipeMap.PIPES.charAt(PipeMap.turn(PipeMap.PIPES.indexOf(map[i])));
			}
			conn.send("rotate: OK");
		} else if (s.equals("verify")) {
			PipeMap pipes = new PipeMap(new String(map).split("\n"));
			int[] state = new int[pipes.pipes.length];
			for (int i = 0; i < state.length; i++) {
				state[i] = 1 << pipes.pipes[i];
			}
			conn.send("verify: " + (pipes.propagate(state, -1) ? "Correct" : "Incorrect"));
		}
	}

	/** Prints an error. */
	@Override
	public void onError(WebSocket conn, Exception e) {
		System.err.println(e);
	}

	/** Does nothing. */
	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	/** Does nothing. */
	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	/** Does nothing. */
	@Override
	public void onStart() {
	}
}
