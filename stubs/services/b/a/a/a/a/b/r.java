// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a.a.b;

/**
 * Id manager handed to each kit. It makes and holds no ids.
 */
public class r {
}
