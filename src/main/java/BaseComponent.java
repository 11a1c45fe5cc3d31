/**
 * Abstract base type that declares no members or behavior of its own.
 */
public abstract class BaseComponent {
}
