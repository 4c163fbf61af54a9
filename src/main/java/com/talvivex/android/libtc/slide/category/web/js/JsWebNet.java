/*
 * Returns the WebNet key from registerName and adds no methods of its own.
 */
package com.talvivex.android.libtc.slide.category.web.js;

public class JsWebNet extends JsInterface
{

    @Override
    public String registerName()
    {
        return Name.WebNet;
    }
}
