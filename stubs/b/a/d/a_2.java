/*
 * Stand-in for the header(name, value) member of AQuery's AbstractAjaxCallback<T, K>
 * (com.androidquery.callback, 0.25.9) under its obfuscated name; d_2 implements it.
 */
package b.a.d;

public interface a_2<T, K> {

    /** header(String, String) */
    K a(String name, String value);
}
