// Stand-in for the in-app billing library: no store, no purchases, no key checks.
package com.b.a.a.a;

/**
 * Purchase details. Nothing is ever bought through this stand-in, so it holds nothing.
 */
public class h {
}
