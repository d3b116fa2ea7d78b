/*
 * Declares a package-private class holding an enum with no constants.
 */
package net.runelite.client.plugins.externals.advbossswapper.a.a;

class EventSource {
    enum EventSourceType {
    }
}
