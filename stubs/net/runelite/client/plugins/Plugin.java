// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.plugins;

import com.google.inject.Binder;
import com.google.inject.Module;

// the client installs a plug-in as a Guice module, so its @Provides methods are bound
public abstract class Plugin implements Module {
    @Override
    public void configure(Binder binder) {
    }

    protected void startUp() throws Exception {
    }

    protected void shutDown() throws Exception {
    }
}
