/**
 * Concrete CheatCode that adds nothing to the inherited members.
 */
public final class PlainCheatCode extends CheatCode {
}
