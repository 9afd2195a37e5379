/*
 * Stand-in for AQuery's ImageOptions (com.androidquery.callback, 0.25.9) under its obfuscated name,
 * with the fields that the app sets; b.a.b_2 copies them into a real ImageOptions.
 */
package b.a.d;

public class e {

    /** memCache */
    public boolean a;
    /** fileCache */
    public boolean b;
    /** round */
    public int i;
}
