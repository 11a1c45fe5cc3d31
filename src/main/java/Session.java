/**
 * Base screen that runs popup requests and owns two soft keys, inputQueueA and inputQueue.
 * startRequest adds requests to the game-wide PopupQueue. onEvent pops one only when none is
 * active, and syncFromBuffers saves the soft keys' sizes and head texts before the request begins.
 * resume and finish end it, flushBuffers writes the saved values back, and the request's offset
 * becomes the command passed to checkInput. onUpdate builds the renderer and loads the payload on
 * its first call, and shutdown releases the renderer, request, keys, loader, listener, queue and
 * cached element.
 */
public class Session extends EventHandler {
	public byte phase;
	public int flags;
	public int typeCode;
	public int vLevel;
	public int tLevel;
	public int timer;
	public Frame loader;
	public ShortString outBuffer;
	public ShortString sendBuffer;
	public int kind;
	public Deserializer stream;
	public CacheSlot handle;
	public HandlerFrame renderer;
	public MenuCursor listener;
	public SoftKey inputQueue;
	public SoftKey inputQueueA;
	public Session parent;
	public PopupQueue queue;
	public PopupScreen currentRequest;

	public final boolean hasFlag(int mask) {
		// Any set bit of mask counts; a mask of 0 always gives false.
		return (flags & mask) != 0;
	}

	public void reset() {
	}

	public boolean checkInput(int code) {
		return HoldemGame.getInstance2().getCommandHandler().handleKey(code);
	}

	public void loadPayload() {
		Deserializer s = stream;
		loader = Frame.cast(s.getSlot(0));
		// nextRef is set to 3, past slot 0 read here and slots 1 and 2 that onUpdate reads.
		s.nextRef = 3;
		if (listener != null) {
			listener.findItem();
		}
	}

	public void initRoot() {
		renderer = new HandlerFrame();
	}

	public final void releaseRenderer() {
		renderer = null;
	}

	public static boolean canRun() {
		return true;
	}

	public void update() {
		// Needs renderer, which onUpdate creates; it registers again only while popups wait in the
		// queue.
		renderer.bringToFront();
		if (queue.hasCards()) {
			renderer.register();
		}
	}

	public static boolean isReady() {
		return true;
	}

	public boolean accepts(int typeCode) {
		return true;
	}

	public void onKey(int key) {
	}

	public final void enqueueRequest(int kind, int timer, int arg, boolean urgent, int flags) {
		startRequest(new ConfirmPopup(this, inputQueueA, inputQueue, kind, timer, arg, flags), urgent);
	}

	public final void enqueueTextRequest(int kind, int arg, ShortString text, boolean urgent, int slot) {
		startRequest(new ConfirmPopup(this, inputQueueA, inputQueue, kind, arg, text, slot), urgent);
	}

	public final void enqueueOutput(ShortString text, int kind, boolean urgent) {
		startRequest(new MessageBox(this, inputQueueA, inputQueue, text, kind), urgent);
	}

	public final void resume(int value) {
		// With no current request nothing happens; otherwise value is stored as the request's
		// offset, and a started request is deactivated while an unstarted one finishes at once.
		if (currentRequest == null) return;
		clearBuffers();
		currentRequest.offset = value;
		if (currentRequest.isStarted()) {
			currentRequest.deactivate();
		} else {
			finish();
		}
	}

	public void finish() {
		currentRequest.end();
		// Offset is read before the request is dropped because checkInput runs last with it; e.g.
		// resume(5) on an unstarted request ends in checkInput(5).
		int v = currentRequest.offset;
		phase = -1;
		flushBuffers();
		// A compact request is just dropped; any other is released first.
		if (currentRequest.compact) {
			currentRequest = null;
		} else {
			clearRequest();
		}
		checkInput(v);
	}

	public void prepareNext() {
		currentRequest.restart();
	}

	public final boolean hasWork() {
		if (currentRequest != null) return true;
		if (hasQueued()) return true;
		return false;
	}

	/**
	 * Restores the values and texts saved by syncFromBuffers, skipping a null key.
	 */
	public final void flushBuffers() {
		if (inputQueueA != null) {
			inputQueueA.setValue(vLevel);
			inputQueueA.setHeadText(new ShortString(outBuffer));
		}
		if (inputQueue != null) {
			inputQueue.setValue(tLevel);
			inputQueue.setHeadText(new ShortString(sendBuffer));
		}
	}

	public final void clearBuffers() {
		inputQueueA.setValue(0);
		inputQueue.setValue(0);
	}

	public static boolean isBlocked() {
		return false;
	}

	public boolean consumeKey(int cmd) {
		return false;
	}

	public boolean consumeOther(int cmd) {
		return false;
	}

	public final void resetQueue() {
		queue.clear();
	}

	/**
	 * Texts are appended, so earlier contents of outBuffer and sendBuffer stay in front; needs
	 * currentRequest set, as onEvent does just before.
	 */
	public final void syncFromBuffers() {
		vLevel = inputQueueA.getSize();
		tLevel = inputQueue.getSize();
		outBuffer.append(inputQueueA.getHead().text);
		sendBuffer.append(inputQueue.getHead().text);
		phase = currentRequest.mode;
		currentRequest.begin();
	}

	public final boolean handleSpecial(ToggleButton btn, int arg) {
		boolean consumed = false;
		if (arg == 0) {
			consumed = checkInput(btn.value);
		}
		return consumed;
	}

	// Unhandled commands 6 and 5 toggle inputQueue and inputQueueA respectively.
	public final boolean dispatchKey(int type, int cmd) {
		// Type -121 is a key press; the cheat-code input sees every type but -119 first.
		boolean isKey = type == -121;
		boolean consumed = false;
		if (type != -119) {
			consumed = HoldemGame.getInstance2().getCheatCodeInput().handleKey(cmd, isKey);
		}
		if (!consumed) {
			if (isKey) {
				consumed = consumeKey(cmd);
			} else if (type == -119) {
				consumed = consumeOther(cmd);
			} else {
				consumed = isBlocked();
			}
		}
		if (!consumed) {
			// A key press disables the linked key, other types enable it; either way the command
			// counts as handled.
			if (cmd == 6) {
				inputQueue.setEnabledIfLinked(!isKey);
				return true;
			}
			if (cmd == 5) {
				inputQueueA.setEnabledIfLinked(!isKey);
				return true;
			}
		}
		return consumed;
	}

	// An urgent request pushes the current one back into the queue.
	public void startRequest(PopupScreen req, boolean urgent) {
		boolean head = urgent;
		if (currentRequest != null && head) {
			queue.insert(currentRequest, head);
			// The displaced request's offset is reset to 0 before it is deactivated.
			currentRequest.offset = 0;
			currentRequest.deactivate();
		}
		queue.insert(req, head);
		// Registering needs renderer, created in onUpdate.
		if (renderer.isIdle()) {
			renderer.register();
		}
	}

	public final void clearRequest() {
		if (currentRequest != null) {
			currentRequest.release();
		}
		currentRequest = null;
	}

	public final boolean hasQueued() {
		return queue.hasCards();
	}

	public final boolean tryStart(PopupScreen req) {
		// Only reports membership; nothing is started.
		return queue.contains(req);
	}

	public final void enqueueSimple(int kind, int timer, int arg, boolean urgent) {
		enqueueRequest(kind, timer, arg, urgent, -1);
	}

	public final void enqueueTextSimple(int kind, int arg, ShortString text, boolean urgent) {
		enqueueTextRequest(kind, arg, text, urgent, -1);
	}

	public final void pushBuffer(ShortString buf) {
		pushBufferAt(buf, -80);
	}

	public void initHandle() {
		handle = ElementCache.obtainElement(typeCode);
		stream = handle.node;
		if (listener != null) {
			listener.findAnchor();
		}
	}

	public final void pushBufferAt(ShortString buf, int kind) {
		enqueueOutput(buf, kind, true);
	}

	public final void resume() {
		resume(0);
	}

	public void onEvent(int type, int arg) {
		// Popups run one at a time: a new one starts only when none is active.
		if (currentRequest == null && hasQueued()) {
			currentRequest = queue.pop();
			syncFromBuffers();
		}
	}

	public void shutdown() {
		if (renderer != null) {
			renderer.release();
		}
		// Flushing before clearRequest restores the soft keys while the request still exists.
		if (currentRequest != null) {
			flushBuffers();
		}
		clearRequest();
		inputQueueA.clear();
		inputQueue.clear();
		if (loader != null) {
			loader.setOwner((Frame) null);
			loader = null;
		}
		if (listener != null) {
			listener.release();
		}
		resetQueue();
		// initHandle sets stream and handle together, so stream guards the release.
		if (stream != null) {
			ElementCache.releaseElement(handle);
			handle = null;
			stream = null;
		}
	}

	public boolean isFinished() {
		// Finished once the cached element is active and any listener is anchored again.
		if (!ElementCache.isActive(handle)) return false;
		if (listener != null && !listener.isAnchored()) return false;
		return true;
	}

	public final void setLoader(Frame loader) {
		if (renderer != null) {
			renderer.setOwner(loader);
		}
	}

	public Session(int kind, int typeCode) {
		this.typeCode = typeCode;
		flags = 0;
		phase = -1;
		vLevel = 0;
		tLevel = 0;
		// All sessions share the game's one PopupQueue; phase -1 matches the value finish
		// restores.
		queue = HoldemGame.getInstance2().getPopupQueue();
		this.kind = kind;
		timer = 0;
		outBuffer = new ShortString();
		sendBuffer = new ShortString();
		inputQueueA = new SoftKey();
		inputQueue = new SoftKey();
	}

	public boolean handleEvent(Widget3 source, int type, int arg) {
		boolean consumed = false;
		// ButtonStyler gets these five types, but -122 only with a non-zero arg.
		if ((type == -127 || type == -126 || type == -128 || type == -125 || type == -122)
				&& (type != -122 || arg != 0)) {
			ButtonStyler.dispatchEvent(this, source, type, arg);
		}
		switch (type) {
		case -125:
			consumed = handleSpecial((ToggleButton) source, arg);
			break;
		case -119:
		case -120:
		case -121:
			consumed = dispatchKey(type, arg);
			break;
		}
		return consumed;
	}

	public void onUpdate() {
		// The renderer takes the bounds of the game widget.
		if (renderer == null) {
			Widget3 root = HoldemGame.getInstance2();
			initRoot();
			renderer.handler = this;
			renderer.setBoundsRaw(root.posX, root.posY, root.sizeW, root.sizeH);
			loadPayload();
		}
		if (loader != null) {
			Deserializer s = stream;
			// Slots 1 and 2 give the button nodes for the two soft keys on every update with a
			// loader.
			inputQueueA.node = ToggleButton.cast(s.getSlot(1));
			inputQueue.node = ToggleButton.cast(s.getSlot(2));
			loader.setOwner(renderer);
		}
		if (listener != null) {
			listener.layout(renderer);
			// isFinished stays false until the listener is anchored again.
			listener.setAnchored(false);
		}
	}
}
