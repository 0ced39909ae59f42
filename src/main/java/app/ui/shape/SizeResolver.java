/*
 * Declares one callback that maps a long size and a Compose Density to a float.
 */
package app.ui.shape;

import androidx.compose.ui.unit.Density;

public interface SizeResolver {
    float resolve(long size, Density density);
}
