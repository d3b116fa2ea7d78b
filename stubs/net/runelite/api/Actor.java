// Stand-in of the game client: only the members that this project calls.
package net.runelite.api;

public class Actor {
    private Actor interacting;
    private int animation = -1;

    public Actor getInteracting() { return interacting; }

    public void setInteracting(Actor interacting) { this.interacting = interacting; }

    public int getAnimation() { return animation; }

    public void setAnimation(int animation) { this.animation = animation; }
}
