import java.io.PrintWriter;

/**
 * One solved state of a map: the way every pipe must point.
 */
public class State {

	/** The masks of the solved pipes, row by row. */
	int[] pipes;
	int w;

	/** Holds the solved pipes of a map of width w. */
	State(int[] pipes, int w) {
		this.pipes = pipes;
		this.w = w;
	}

	/** Writes a "rotate X Y" line for each quarter turn that takes pipes into this state, from cell (x, y) on. */
	public void rotate(int[] pipes, int x, int y, PrintWriter pw) {
		for (int i = y * w + x; i < pipes.length; i++) {
			// this.pipes[i] must be a rotation of pipes[i], or this loop never ends; it writes at
			// most three lines per cell.
			for (int m = pipes[i]; m != this.pipes[i]; m = PipeMap.turn(m)) {
				pw.println("rotate " + i % w + " " + i / w);
			}
		}
	}
}
