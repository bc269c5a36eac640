import java.util.ArrayDeque;
import java.util.List;

/**
 * A map of pipes and the search for a state that solves it.
 */
public class PipeMap {

	/** The pipes at the index of their openings: 1 up, 2 right, 4 down, 8 left. */
	static final String PIPES = " ╹╺┗╻┃┏┣╸┛━┻┓┫┳╋";

	/** The openings of the pipes as the map now has them, row by row. */
	int[] pipes;
	int w;

	/** Reads a map from its rows. */
	public PipeMap(String[] rows) {
		w = rows[0].length();
		pipes = new int[rows.length * w];
		for (int i = 0; i < pipes.length; i++) {
			pipes[i] = PIPES.indexOf(rows[i / w].charAt(i % w));
		}
	}

	/** Turns a pipe a quarter turn clockwise. */
	static int turn(int m) {
		return (m << 1 | m >> 3) & 15;
	}

	/** Tells whether pipe a and pipe b, right of or below it as d says, both open toward each other or neither does. */
	static boolean meet(int a, int b, Direction d) {
		// Needs HORIZONTAL at ordinal 0 and VERTICAL at 1: bit k is then a's right or down
		// opening, and bit (k + 2) % 4 is b's left or up opening.
		int k = d.ordinal() + 1;
		return (a >> k & 1) == (b >> (k + 2) % 4 & 1);
	}

	/**
	 * Keeps in s, the sets of openings each cell may take, those its neighbours meet, from around
	 * cell from on (-1: all); false when a cell has none left or its sure links close too many loops.
	 */
	boolean propagate(int[] s, int from) {
		int n = s.length, loops = 0, links = 0;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		for (int i = Math.max(0, from - w); i < n && (from < 0 || i <= from + w); i++) {
			queue.add(i);
		}
		while (!queue.isEmpty()) {
			int i = queue.poll(), keep = 0;
			// Off the map counts as a cell whose only option is 0, so no pipe may open toward an
			// edge.
			int[] near = {i < w ? 1 : s[i - w], i % w == w - 1 ? 1 : s[i + 1], i + w >= n ? 1 : s[i + w], i % w == 0 ? 1 : s[i - 1]};
			for (int m = 0; m < 16; m++) {
				int met = 0;
				for (int b = 0; b < 64; b++) {
					int k = b / 16;
					Direction d = k % 2 == 1 ? Direction.HORIZONTAL : Direction.VERTICAL;
					if ((near[k] >> b % 16 & 1) == 1 && (k % 3 == 0 ? meet(b % 16, m, d) : meet(m, b % 16, d))) {
						met |= 1 << k;
					}
				}
				keep |= met == 15 ? s[i] & 1 << m : 0;
			}
			if (keep == 0) {
				return false;
			}
			if (keep != s[i]) {
				s[i] = keep;
				for (int j : new int[] {i - w, i + 1, i + w, i - 1}) {
					if (j >= 0 && j < n) {
						queue.add(j);
					}
				}
			}
		}
		int[] root = new int[n];
		for (int i = 0; i < n; i++) {
			root[i] = i;
		}
		for (int i = 0; i < n; i++) {
			int all = 15;
			for (int m = 0; m < 16; m++) {
				// all ends as the openings every remaining option shares, which are the cell's
				// sure links.
				all &= (s[i] >> m & 1) == 1 ? m : 15;
			}
			links += Integer.bitCount(pipes[i]);
			for (int k = 1; k < 3; k++) {
				loops += (all >> k & 1) == 1 && !join(root, i, i + (k == 1 ? 1 : w)) ? 1 : 0;
			}
		}
		// With all cells fixed, loops is links / 2 - n + c for c networks, so this holds only for
		// one network: ╺╸ over ╺╸ gives 0 <= -1.
		return loops <= links / 2 - n + 1;
	}

	/** Joins the trees of cells a and b in root; false when they were one already. */
	static boolean join(int[] root, int a, int b) {
		while (root[a] != a) {
			a = root[a] = root[root[a]];
		}
		while (root[b] != b) {
			b = root[b] = root[root[b]];
		}
		root[a] = b;
		return a != b;
	}

	/** Searches depth first for a state that solves the map: the first one found, or none. */
	public List<State> computeStates() {
		int n = pipes.length;
		int[] start = new int[n];
		for (int i = 0; i < n; i++) {
			for (int k = 0, m = pipes[i]; k < 4; k++, m = turn(m)) {
				// Symmetric pipes give fewer than four options: ┃ gives two, ╋ gives one.
				start[i] |= 1 << m;
			}
		}
		ArrayDeque<int[]> stack = new ArrayDeque<>();
		if (propagate(start, -1)) {
			stack.push(start);
		}
		while (!stack.isEmpty()) {
			int[] s = stack.pop();
			int best = 0;
			while (best < n && Integer.bitCount(s[best]) == 1) {
				best++;
			}
			if (best == n) {
				for (int i = 0; i < n; i++) {
					s[i] = Integer.numberOfTrailingZeros(s[i]);
				}
				return List.of(new State(s, w));
			}
			for (int m = 0; m < 16; m++) {
				// propagate narrows next in place, so each branch needs its own copy.
				int[] next = s.clone();
				next[best] = 1 << m;
				if ((s[best] >> m & 1) == 1 && propagate(next, best)) {
					stack.push(next);
				}
			}
		}
		return List.of();
	}
}
