/*
 * A static shortcut to Picasso.get(), the library's shared instance.
 */
package unnamed;

import com.squareup.picasso.Picasso;

/**
 * The app's image loader: Picasso's shared instance.
 */
public class ImageLoader {
    public static Picasso get() {
        return Picasso.get();
    }
}
