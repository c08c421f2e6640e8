/*
 * Loads a raw resource as one string, for use as shader source.
 */
package app.editor.gl.texture;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shader sources kept as raw resources.
 */
public class TextureUtils {

    public static String loadFragmentShader(Context context, int rawId) {
        // The \A delimiter matches only at the start of input, so one next() returns the whole
        // stream as a single token.
        try (InputStream in = context.getResources().openRawResource(rawId);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty resource yields no token and so an empty string.
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read shader " + rawId, e);
        }
    }
}
