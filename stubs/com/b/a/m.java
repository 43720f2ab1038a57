package com.b.a;

/**
 * Stand-in for the one-method callback of an obfuscated library that no registry serves under a
 * known name: the event details' location view hands it to the library's map ({@link MapView}),
 * which calls it once the map is ready to show a place.
 */
public interface m {

    void a();
}
