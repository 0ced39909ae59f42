package app.ui.shape;

import unit.ScreenDensity;

/**
 * Turns a size, given as a long, into a float for the given screen density.
 */
public interface SizeResolver {
    float resolve(long size, ScreenDensity density);
}
