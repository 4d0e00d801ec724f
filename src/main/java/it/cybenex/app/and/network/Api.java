/*
 * Holds one public string constant named as the app's Google API key.
 */
package it.cybenex.app.and.network;

public class Api {
    public static final String KEY = "YOUR_GOOGLE_API_KEY";
}
