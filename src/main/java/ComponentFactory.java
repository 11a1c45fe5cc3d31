/**
 * Supplies the game's entry midlet as a fresh HoldemGame each call.
 */
public final class ComponentFactory {
	public static GameMidlet create() {
		return new HoldemGame();
	}
}
