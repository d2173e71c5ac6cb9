// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a.a.c;

/**
 * A task that others can depend on.
 */
public interface l {
}
