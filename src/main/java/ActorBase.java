/**
 * Holds one player's per-hand state: energy, a status code, score, streak, penalty and bonus, a
 * current action record, four slot records, two two-byte arrays (extras and flags) and a checksum.
 * gainEnergy and spendEnergy move status between 4 and 1 as energy reaches zero or rises above it,
 * and reset picks status 1 or 0 from the remaining energy. readState and writeState move the same
 * fields in the same order through a PacketBuffer, so a field added to one must be added to the
 * other at the same position. The constructor allocates every array and record.
 */
public abstract class ActorBase {
	
	public final boolean isTerminal() {
		return (current.type == 5);
	}

	public final void gainEnergy(int amount) {
		setEnergy(energy + amount);
		// Status 4 is set by spendEnergy only when energy lands exactly on 0; any gain that leaves
		// energy above 0 moves it back to 1.
		if (status == 4 && energy > 0) {
			status = 1;
		}
	}

	public final void addScore(int score) {
		this.score += score;
	}

	public final void spendEnergy(int amount) {
		// The streak adds up every amount spent until reset or clearProgress sets it back to 0.
		streak += amount;
		this.setEnergy(energy - amount);
		if (energy == 0) {
			status = 4;
		}
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void clearOrder() {
		this.current = null;
	}

	public boolean isBusy() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public void reset() {
		score = 0;
		streak = 0;
		this.clearProgress();
		changed = false;
		locked = false;
		// After reset, status is 1 while any energy is left and 0 otherwise, which isInactive
		// reports as true.
		if (this.energy > 0) {
			this.setMode((byte) 1);
		} else {
			this.setMode((byte) 0);
		}
	}

	public void clearProgress() {
		streak = 0;
		current.reset();
	}

	public void readState(PacketBuffer pb) {
		energy = pb.readInt();
		status = pb.readByte();
		checksum = pb.readInt();
		score = pb.readInt();
		streak = pb.readInt();
		// Extras and flags travel as full ints and are narrowed back to bytes here, matching the
		// widening in writeState.
		extras[0] = (byte) pb.readInt();
		extras[1] = (byte) pb.readInt();
		flags[0] = (byte) pb.readInt();
		flags[1] = (byte) pb.readInt();

		for (int i = 0; i < 4; i++) {
			slots[i].type = pb.readByte();
			slots[i].value = pb.readInt();
		}

		current.type = pb.readByte();
		current.value = pb.readInt();
		changed = (pb.readByte() != 0);
		locked = pb.readBool();
	}

	public void writeState(PacketBuffer pb) {
		pb.putInt(energy);
		pb.putByte(status);
		pb.putInt(checksum);
		pb.putInt(score);
		pb.putInt(streak);
		pb.putInt((int) extras[0]);
		pb.putInt((int) extras[1]);
		pb.putInt((int) flags[0]);
		pb.putInt((int) flags[1]);
		for (int i = 0; i < 4; i++) {
			pb.putByte(slots[i].type);
			pb.putInt(slots[i].value);
		}
		pb.putByte(current.type);
		pb.putInt(current.value);
		pb.putByte((byte) (changed ? 1 : 0));
		pb.putBool(locked);
	}

	public final void clearSlots() {
		for (int i = 0; i < 4; i++) {
			slots[i].type = -1;
			slots[i].value = -1;
		}
	}

	public final boolean isInactive() {
		return (status == 0);
	}

	public final boolean isActive() {
		// Status codes 1, 3, 4 and 5 count as active; 0, the initial -1 and any other code do not.
		return (status == 4 || status == 1 || status == 5 || status == 3);
	}

	public final void restoreFlags(byte[] flags) {
		ByteMath.copyBytes(flags, extras, 2);
	}

	public final void setFlag(byte val, int pos) {
		this.flags[pos] = val;
	}

	public void setMode(byte code) {
		status = code;
	}

	public final void resetFlags() {
		ByteMath.fillBytes(extras, 2);
		restoreFlags(flags);
	}

	public final void markFinished() {
		locked = true;
	}

	public void applyOrder(ActionRecord order) {
		current.value = order.value;
		current.type = order.type;
		evaluateOrder(current);
		changed = true;
	}

	public final void evaluateOrder(ActionRecord order) {
		// The bonus chosen by the previous call is added to penalty first, clamped at 0; then a
		// new bonus is chosen for the next call. For example, with bonus 6 and penalty 0 the
		// penalty becomes 6; a following order of type 1 sets bonus to -2, so the call after that
		// leaves penalty at 4.
		penalty += bonus;
		if (penalty < 0) {
			penalty = 0;
		}
		if (order.type != 3 && order.type != 4) {
			bonus = -2;
		} else {
			if (order.value == energy) {
				bonus = 6;
			} else if (order.value > 30 * BattleState.current2().timerValue()) {
				bonus = 4;
			} else {
				// An order of type 3 or 4 that matches neither case keeps the previous bonus.
				return;
			}
		}
	}

	public final void updateChecksum(byte[] data) {
		byte[] tmp = new byte[7];
		// The seven bytes are the first five bytes of data followed by both extras, and the
		// ranker's result becomes the checksum that writeState sends.
		ByteMath.copyBytes(data, tmp, 5);
		tmp[5] = extras[0];
		tmp[6] = extras[1];
		checksum = new HandRanker().compute(tmp, 7);
	}

	public ActionRecord getCurrent() {
		return this.current;
	}


	public ActionRecord current;

	public ShortString text;

	public ActionRecord[] slots = null;

	public boolean locked;

	public boolean changed;

	public byte[] extras = null;

	public byte status = -1;

	public int energy;

	public int streak;

	public int score;

	public int penalty;

	public int bonus;

	public byte[] flags = null;

	public int checksum;

	public ActorBase() {
		slots = new ActionRecord[4];
		current = new ActionRecord();
		extras = new byte[2];
		flags = new byte[2];
		ByteMath.fillBytes(flags, 2);
		ByteMath.fillBytes(extras, 2);

		int i = 0;
		for (i = 0; i < slots.length; i++) {
			slots[i] = null;
		}

		for (i = 0; i < 4; i++) {
			slots[i] = new ActionRecord();
		}

	}

}
