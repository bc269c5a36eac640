import java.net.URI;

/**
 * Client for the pipes puzzle game served over a WebSocket connection.
 */
public class Application {

	/**
	 * Connects the WebSocket client to the game server.
	 *
	 * @param args the command line arguments; the first one is the level to play
	 */
	public static void main(String[] args) throws Exception {
		// A missing first argument throws ArrayIndexOutOfBoundsException, and a non-numeric one
		// throws NumberFormatException, before any connection is made.
		PipesWebSocketClient client = new PipesWebSocketClient(new URI(
				System.getProperty("server", "wss://puzzle-server.example/game-pipes/")), Integer.valueOf(args[0]));
		client.connect();
	}

}
