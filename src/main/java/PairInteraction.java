final class PairInteraction {

    public boolean finished;
    private MapScreen playerA;
    private byte kind;
    private CharacterSprite slotA;
    private CharacterSprite slotB;
    private byte phase;
    private long startTime;
    private int midX;
    private int midY;
    private BobbingIcon effect;
    public boolean flagged;
    private final MapScreen owner;

    public PairInteraction(MapScreen owner, MapScreen playerA, byte kind, CharacterSprite slotA, CharacterSprite slotB) {
        this.owner = owner;
        this.flagged = false;
        this.playerA = playerA;
        this.kind = kind;
        this.slotA = slotA;
        this.slotB = slotB;
        this.finished = false;
        this.phase = 0;
        if (kind >= 50) {
            this.phase = 1;
        }

    }

    public final void update(long time) {
        switch (this.phase) {
            case 0:
                if (this.slotA.id == GameController.playerSprite.id || this.slotB.id == GameController.playerSprite.id) {
                    this.owner.enabled = false;
                }

                this.slotA.blocked = true;
                this.slotB.blocked = true;
                this.midX = this.slotA.x + this.slotB.x >> 1;
                this.midY = this.slotA.y > this.slotB.y ? this.slotA.y + 2 : this.slotB.y + 2;
                this.effect = new AnimatedIcon(this.owner, this.kind, this.midX, this.midY);
                this.playerA.addDrawable(this.effect);
                this.phase = 1;
                this.startTime = time;
                switch (this.kind) {
                    case 5:
                        this.slotA.visible = false;
                        this.slotB.visible = false;
                        return;
                    case 6:
                        this.slotA.animation.setState(6);
                        this.slotB.animation.setState(6);
                        return;
                    case 7:
                        this.slotA.animation.setState(7);
                        this.slotB.animation.setState(7);
                        return;
                    default:
                        return;
                }

            case 1:
                if (time - this.startTime >= 2000L) {
                    this.owner.enabled = true;
                    if (this.effect != null) {
                        this.owner.removeDrawable(this.effect);
                    }

                    switch (this.kind) {
                        case 5:
                            this.slotA.visible = true;
                            this.slotB.visible = true;
                            if (this.flagged) {
                                this.slotA.animation.setState(5);
                                this.slotB.animation.setState(5);
                            } else if (this.slotA.extraFlag > this.slotB.extraFlag) {
                                this.slotA.animation.setState(5);
                                this.slotB.animation.setState(3);
                                this.slotA.extraFlag -= Math.abs(this.slotB.extraFlag);
                            } else if (this.slotA.extraFlag < this.slotB.extraFlag) {
                                this.slotA.animation.setState(3);
                                this.slotB.animation.setState(5);
                                this.slotA.extraFlag += Math.abs(this.slotB.extraFlag);
                            }
                            break;
                        case 6:
                            this.slotA.animation.setState(0);
                            this.slotB.animation.setState(0);
                            break;
                        case 7:
                            this.slotA.animation.setState(8);
                            this.slotB.animation.setState(8);
                            break;
                        case 50:
                            this.slotA.animation.setTarget(this.slotA, this.slotB, true);
                            this.slotA.animation.setState(10);
                            this.slotB.animation.setTarget(this.slotA, this.slotB, false);
                            this.slotB.animation.setState(11);
                            this.slotB.pauseMove();
                    }

                    this.finished = true;
                    this.slotA.blocked = false;
                    this.slotB.blocked = false;
                }
            default:
        }
    }
}
