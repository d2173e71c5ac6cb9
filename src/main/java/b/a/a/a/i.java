/*
 * Defines an abstract base for units that produce a Result through the abstract e() and are sorted
 * against one another by the classes listed in an optional d annotation. The package-private
 * a(Context, c, f, r) method stores the collaborators and wraps the context in a new d built from
 * b() and t(). r(), s() and q() return null until that method runs. p() passes e.e() and a
 * one-element array holding a null Void to f.a. compareTo casts its argument and delegates to
 * a(i).
 */
package b.a.a.a;

import android.content.Context;

import b.a.a.a.a.b.r;

import java.io.File;
import java.util.Collection;

public abstract class i<Result> implements Comparable {
    Context g;
    c e;
    r i;
    f<Result> h;
    h<Result> f = new h<>(this);
    /**
     * Read once per instance from the runtime class. It is null when the subclass has no d
     * annotation, which is exactly what u() tests.
     */
    final b.a.a.a.a.c.d j = getClass().getAnnotation(b.a.a.a.a.c.d.class);
    
    public abstract String a();
    public abstract String b();
    
    protected boolean d_()
    {
        return true;
    }
    protected void a(Result result)
    {
        
    }
    protected void b(Result result)
    {
    }
    
    @Override
    public int compareTo(Object o)
    {
        return a((i) o);
    }
    // Orders kits so that a kit comes after the kits it depends on
    public int a(i kit)
    {
        if(b(kit))
        {
           return 1; 
        }
        else if(kit.b(this))
        {
            return -1;
        }
        else if(u() && !kit.u())
        {
            return 1;
        }
        else if(!u() && kit.u())
        {
            return -1;
        }
        else
         {
            return 0;
        }
    }
    protected abstract Result e();
    
    public String t()
    {
        // For example, if b() returns "core" and the separator is "/", the result is
        // ".Fabric/core".
        return ".Fabric" + File.separator + b();
    }
    public Context r()
    {
        return g;
    }
    public c s()
    {
        return e;
    }
    protected r q()
    {
        return  i;
    }
    boolean u()
    {
        return j != null;
    }
    protected Collection<b.a.a.a.a.c.l> v()
    {
        return f.c();
    }
    // True when the given kit is one of the classes listed in this kit's annotation
    boolean b(i kit)
    {
       if(u())
       {
           Class[] classes = j.a();
           Class anotherClass = kit.getClass();
           for(Class k : classes)
           {
               if(k.isAssignableFrom(anotherClass))
               {
                   return true;
               } 
           }
       }
       return false;
    }
    final void p()
    {
        f.a(e.e(), new Void[]{(Void) null});
    }
    
    void a(Context context, c fabric, f<Result> task, r idManager)
    {
        this.e = fabric;
        this.g = new d(context, b(), t());
        this.h = task;
        this.i = idManager;
    }
}
