// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a;

/**
 * A kit's start callback. Nothing calls it, so it has no members.
 */
public interface f<Result> {
}
