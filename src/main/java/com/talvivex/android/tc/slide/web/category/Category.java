/*
 * Abstract base whose single method, clean(), subclasses use to undo registrations.
 */
package com.talvivex.android.tc.slide.web.category;

public abstract class Category {

    public abstract void clean();

}
