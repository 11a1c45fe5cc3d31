public final class ExtendedIntBuffer extends IntBuffer {
}
