/**
 * Marker object GameScreen creates on screen 35 and tests for null; it holds nothing.
 */
final class Overlay {
}
