/**
 * Stacks sessions through each one's parent link: append pushes onto tail, and removeHead pops
 * tail, so removal is last in, first out.
 */
public final class ChainList {
	public Session head;
	public Session tail;
	public int size;

	public final void append(Session session) {
		if (head == null) {
			head = session;
			tail = session;
		} else {
			session.parent = tail;
			tail = session;
		}
		++size;
	}

	public final void removeHead() {
		if (tail != null) {
			final Session next = tail;
			if (next == head) {
				tail = null;
				head = null;
			} else {
				tail = next.parent;
				next.parent = null;
			}
			--size;
		}
	}
}
