import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tests the client against the stand-in, its batches and its solver.
 */
class PipesWebSocketClientTest {

	/** Application plays level 1 against the stand-in, which verifies it as solved. */
	@Test
	@Timeout(60)
	void solvesLevelAgainstStandIn() throws Exception {
		GameServerStub server = new GameServerStub(0, Path.of("stubs/levels"));
		server.start();
		// Waits until the free port is bound.
		while (server.getPort() <= 0) {
			Thread.sleep(50);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setProperty("server", "ws://localhost:" + server.getPort() + "/game-pipes/");
		Application.main(new String[] {"1"});
		while (!out.toString().contains("verify:")) {
			Thread.sleep(50);
		}
		// The whole output must be this one line.
		assertEquals("verify: Correct", out.toString().trim());
		server.stop();
	}

	/** Rotations go out in batches of at most 10000 lines, then "verify". */
	@Test
	void sendsBatchesOfAtMost10000Lines() throws Exception {
		// 10000 checks that an exact multiple sends no empty batch before verify.
		for (int n : new int[] {25000, 10000}) {
			List<Integer> sent = new ArrayList<>();
			PipesWebSocketClient client = new PipesWebSocketClient(new URI("ws://localhost/"), 1) {
				@Override
				public void send(String text) {
					sent.add(text.equals("verify") ? 0 : text.split("\n").length);
				}
			};
			// A one-wide column whose n ━ each need one turn to ┃, so there are n rotate lines.
			client.onMessage("map:\n╻\n" + "━\n".repeat(n) + "╹\n");
			while (sent.get(sent.size() - 1) > 0) {
				client.onMessage("rotate: OK");
			}
			assertEquals(n > 10000 ? List.of(10000, 10000, 5000, 0) : List.of(10000, 0), sent);
		}
	}

	/** No state is found where a pipe must lead off the map, nor where pipes form two networks. */
	@Test
	void findsNoStateForUnsolvableMaps() {
		assertEquals(List.of(), new PipeMap(new String[] {"╹"}).computeStates());
		// Two ╺╸ rows have four ends, so at most two links, too few to join four cells.
		assertEquals(List.of(), new PipeMap(new String[] {"╺╸", "╺╸"}).computeStates());
	}
}
