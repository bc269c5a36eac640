/*
 * Plays a pipes level as a message-driven exchange with the server. It requests a new game on
 * open, asks for the map on "new:", and on "map:" parses the map and computes states. It then
 * writes rotation commands to rotations.txt and sends them back in batches. Each "rotate:" reply
 * triggers the next batch, an exhausted file leads to "verify", and the "verify:" reply is printed
 * before closing. The fields br, sb and finished carry progress between callbacks, so a map
 * message must arrive before any rotate message.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class PipesWebSocketClient extends WebSocketClient {

    int level;
    StringBuilder sb = new StringBuilder();
    /**
     * Reader over rotations.txt, opened on the map message, read across rotate replies and closed
     * on verify.
     */
    BufferedReader br;
    /**
     * Set once readLine returns null, so the next rotate reply sends verify.
     */
    boolean finished;

    public PipesWebSocketClient(URI serverUri, int level) {
        super(serverUri);
        this.level = level;
    }

    /**
     * Starts a new game at the configured level once the connection is established.
     *
     * @param serverHandshake the handshake of the websocket instance
     */
    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        send("new " + level);
    }

    /**
     * This is where we handle what to do when we receive a message from the WebSocket server.
     *
     * @param message the received message
     */
    @Override
    public void onMessage(String message) {
        if (message.startsWith("new:")) {
            send("map");
        } else if (message.startsWith("map:")) {

            // Drops the first five characters, the four-character prefix and one character after
            // it, then splits rows on newlines.
            String[] lines = message.substring(5).split("\\n");
            PipeMap map = new PipeMap(lines);
            List<State> states = map.computeStates();

            // Write all rotation commands to a file, then send them in batches
            try (FileOutputStream os = new FileOutputStream("rotations.txt"); PrintWriter pw = new PrintWriter(os)) {
                // Closing the writer at the end of this try flushes the commands, so the file is
                // complete before it is read back.
                states.get(0).rotate(map.pipes, 0, 0, pw);
            } catch (Exception e) {
                e.printStackTrace();
                close();
                return;
            }

            try {
                FileInputStream is = new FileInputStream("rotations.txt");
                br = new BufferedReader(new InputStreamReader(is));
            } catch (Exception ex) {
                ex.printStackTrace();
                close();
            }

            // Batches hold at most 10000 lines. For example, 25000 lines go out as 10000, 10000
            // and 5000, and the following reply sends verify.
            for (int i = 1; i <= 10000; i++) {
                String line = null;
                try {
                    line = br.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (line == null) {
                    finished = true;
                    break;
                }
                // Separators go only between lines, so a batch has no trailing newline.
                if (i > 1) {
                    sb.append('\n');
                }
                sb.append(line);
            }

            // An empty buffer means the file held no commands, so verification is requested
            // immediately.
            if (sb.length() > 0) {
                send(sb.toString());
            } else {
                send("verify");
            }
        } else if (message.startsWith("rotate:")) {
            if (!finished) {
                // Clears the previous batch.
                sb.setLength(0);
                for (int i = 1; i <= 10000; i++) {
                    String line = null;
                    try {
                        line = br.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (line == null) {
                        finished = true;
                        break;
                    }
                    if (i > 1) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
                if (sb.length() > 0) {
                    send(sb.toString());
                } else {
                    send("verify");
                }
            } else {
                send("verify");
            }
        } else if (message.startsWith("verify:")) {
            System.out.println(message);
            try {
                // Releases the command file before closing the socket.
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            close();
        }
    }

    /**
     * Called after the websocket connection is closed.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    /**
     * Called when an error occurs
     */
    @Override
    public void onError(Exception e) {
    }
}
