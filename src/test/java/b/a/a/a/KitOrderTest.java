/*
 * Checks ordering and dependency matching between small Kit subclasses, some annotated with d
 * naming another kit class. The first test expects compareTo and a(other) to place a kit after the
 * kit it names and after a kit with no annotation, and to give 0 for two unannotated kits. The
 * second test expects b(other) to hold for the named class and its subclass, and not for unrelated
 * kits or in the reverse direction.
 */
package b.a.a.a;

import b.a.a.a.a.c.d;

import org.junit.Test;

import static org.junit.Assert.*;

public class KitOrderTest {
    abstract static class Kit extends i<Void> {
        public String a() { return "1"; }
        public String b() { return getClass().getName(); }
        protected Void e() { return null; }
    }
    static class A extends Kit { }
    static class B extends Kit { }
    static class SubA extends A { }
    @d(a = A.class) static class NeedsA extends Kit { }
    @d(a = NeedsA.class) static class NeedsNeedsA extends Kit { }

    @Test
    public void kitsSortAfterDependenciesAndAnnotatedLast() {
        assertEquals(1, new NeedsNeedsA().compareTo(new NeedsA()));
        assertEquals(-1, new NeedsA().compareTo(new NeedsNeedsA()));
        assertEquals(1, new NeedsNeedsA().a(new B()));
        assertEquals(-1, new B().a(new NeedsNeedsA()));
        assertEquals(0, new A().a(new B()));
    }

    @Test
    public void aDependencyOnAClassCoversItsSubclasses() {
        assertTrue(new NeedsA().b(new SubA()));
        assertFalse(new NeedsA().b(new B()));
        assertFalse(new A().b(new NeedsA()));
    }
}
