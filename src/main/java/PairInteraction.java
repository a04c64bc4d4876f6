/**
 * Plays a timed two-step interaction between two character sprites on a map screen, driven by
 * repeated update(time) calls. Phase 0 locks both actors, disables the owner screen when the
 * player is one of them, places an AnimatedIcon between them and sets kind-specific animation
 * states. Phase 1 waits 2000 ms from that moment, removes the icon, applies the kind's outcome,
 * unblocks both actors and sets finished. Kinds of 50 and above start directly in phase 1, so no
 * icon is created and startTime stays 0, ending the wait at the first update whose time is at
 * least 2000.
 */
final class PairInteraction {

    /**
     * Becomes true once phase 1 has applied the outcome; nothing here resets it.
     */
    public boolean finished;
    private MapScreen scene;
    private byte kind;
    private CharacterSprite actorA;
    private CharacterSprite actorB;
    private byte phase;
    private long startTime;
    private int midX;
    private int midY;
    private BobbingIcon effect;
    /**
     * When set, kind 5 ends with both actors in state 5 and leaves extraFlag unchanged.
     */
    public boolean tie;
    private final MapScreen owner;

    public PairInteraction(MapScreen owner, MapScreen scene, byte kind, CharacterSprite actorA, CharacterSprite actorB) {
        this.owner = owner;
        this.tie = false;
        this.scene = scene;
        this.kind = kind;
        this.actorA = actorA;
        this.actorB = actorB;
        this.finished = false;
        this.phase = 0;
        // Skipping phase 0 means no effect icon, no input lock and no blocking for these kinds.
        if (kind >= 50) {
            this.phase = 1;
        }

    }

    public final void update(long time) {
        switch (this.phase) {
            case 0:
                // Only an interaction involving the player disables the owner, but phase 1
                // re-enables it in every case.
                if (this.actorA.id == GameController.playerSprite.id || this.actorB.id == GameController.playerSprite.id) {
                    this.owner.enabled = false;
                }

                this.actorA.blocked = true;
                this.actorB.blocked = true;
                // Midpoint x of the two actors, e.g. x 100 and 140 give 120.
                this.midX = this.actorA.x + this.actorB.x >> 1;
                // Icon sits 2 px below the lower actor, e.g. y 50 and 60 give 62.
                this.midY = this.actorA.y > this.actorB.y ? this.actorA.y + 2 : this.actorB.y + 2;
                this.effect = new AnimatedIcon(this.owner, this.kind, this.midX, this.midY);
                this.scene.addDrawable(this.effect);
                this.phase = 1;
                // The 2000 ms wait in phase 1 is measured from this moment.
                this.startTime = time;
                switch (this.kind) {
                    case 5:
                        this.actorA.visible = false;
                        this.actorB.visible = false;
                        return;
                    case 6:
                        this.actorA.animation.setState(6);
                        this.actorB.animation.setState(6);
                        return;
                    case 7:
                        this.actorA.animation.setState(7);
                        this.actorB.animation.setState(7);
                        return;
                    default:
                        return;
                }

            case 1:
                if (time - this.startTime >= 2000L) {
                    this.owner.enabled = true;
                    // The effect is null when phase 0 never ran, i.e. for kinds 50 and above.
                    if (this.effect != null) {
                        this.owner.removeDrawable(this.effect);
                    }

                    switch (this.kind) {
                        case 5:
                            this.actorA.visible = true;
                            this.actorB.visible = true;
                            if (this.tie) {
                                this.actorA.animation.setState(5);
                                this.actorB.animation.setState(5);
                            } else if (this.actorA.extraFlag > this.actorB.extraFlag) {
                                this.actorA.animation.setState(5);
                                this.actorB.animation.setState(3);
                                this.actorA.extraFlag -= Math.abs(this.actorB.extraFlag);
                            } else if (this.actorA.extraFlag < this.actorB.extraFlag) {
                                this.actorA.animation.setState(3);
                                this.actorB.animation.setState(5);
                                this.actorA.extraFlag += Math.abs(this.actorB.extraFlag);
                            }
                            break;
                        case 6:
                            this.actorA.animation.setState(0);
                            this.actorB.animation.setState(0);
                            break;
                        case 7:
                            this.actorA.animation.setState(8);
                            this.actorB.animation.setState(8);
                            break;
                        case 50:
                            // Kind 50 points both animations at the pair, A with flag true and B
                            // with false, and halts B's movement.
                            this.actorA.animation.setTarget(this.actorA, this.actorB, true);
                            this.actorA.animation.setState(10);
                            this.actorB.animation.setTarget(this.actorA, this.actorB, false);
                            this.actorB.animation.setState(11);
                            this.actorB.pauseMove();
                    }

                    this.finished = true;
                    this.actorA.blocked = false;
                    this.actorB.blocked = false;
                }
            default:
        }
    }
}
