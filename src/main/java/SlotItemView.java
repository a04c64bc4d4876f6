/*
 * Draws one shop grid cell for the item at slotIndex in the owning ShopScreen's item list. The
 * item is looked up lazily: the paint call that first finds it only caches it and returns, so the
 * cell draws its content from the next paint on. paintFill draws the frame, coloured by whether
 * the player meets the item's requirements and by focus, plus a type badge; paintOverlay draws the
 * icon, quantity and first attribute text. applyEnterState copies slotIndex into the owner's
 * selection, and setSlotIndex assigns the index from outside.
 */
import javax.microedition.lcdui.Image;

final class SlotItemView extends ToggleItem {

    private int slotIndex;
    private Image icon;
    private ItemInfo slot;
    private final ShopScreen owner;

    private SlotItemView(ShopScreen owner, byte unused) {
        this.owner = owner;
        this.icon = null;
        this.slot = null;
    }

    public final void applyEnterState() {
        ShopScreen.setSelectedIndex(owner, this.slotIndex);
    }

    public final void paintOverlay() {
        if (this.slot == null) {
            // With no list or too short a list, slot stays null and the lookup is retried on the
            // next paint.
            if (ShopScreen.getItems(owner) != null && ShopScreen.getItems(owner).size() > this.slotIndex) {
                this.slot = (ItemInfo) ShopScreen.getItems(owner).elementAt(this.slotIndex);
                return;
            }
        } else {
            if (this.icon == null) {
                // While getItemImage returns null, the default image is drawn and the lookup
                // repeats each paint.
                this.icon = Assets.getItemImage(this.slot.iconId);
                if (this.icon == null) {
                    // Anchor 3 is HCENTER|VCENTER, centring the image on (23, 28).
                    Display2.graphics.drawImage(Assets.getDefaultItemImage(), 23, 28, 3);
                } else {
                    Display2.graphics.drawImage(this.icon, 23, 28, 3);
                }
            } else {
                Display2.graphics.drawImage(this.icon, 23, 28, 3);
            }

            // The quantity text appears only for a positive quantity.
            if (this.slot.quantity > 0) {
                Fonts.normalFont.drawText(Display2.graphics, this.slot.quantityText, 23, 3, 17);
            }

            if (this.slot.attrEnabled[0]) {
                Fonts.normalFont.drawText(Display2.graphics, this.slot.attrTexts[0], 23, 47, 17);
            }

        }
    }

    public final void paintFill() {
        if (this.slot == null) {
            if (ShopScreen.getItems(owner) != null && ShopScreen.getItems(owner).size() > this.slotIndex) {
                this.slot = (ItemInfo) ShopScreen.getItems(owner).elementAt(this.slotIndex);
                return;
            }
        } else {
            int fillColor = 9225215;
            int bandColor = 10736895;
            int disabled = 0;
            int selectedFillColor = 16757577;
            int selectedBandColor = 16766037;
            // Disabled when none of the three enabled requirements is met by rank, winValue or
            // chips, or when attrKind is neither -1 nor the player's gender. With only requirement
            // 2 enabled at 100, 80 chips disable the slot and 120 enable it unless the gender
            // differs.
            if ((!(this.slot.attrEnabled[0] && Dialogs.player.rank >= this.slot.attrValues[0]) && !(this.slot.attrEnabled[1] && Dialogs.player.winValue >= this.slot.attrValues[1]) && !(this.slot.attrEnabled[2] && Dialogs.player.chips >= this.slot.attrValues[2])) || this.slot.attrKind != Dialogs.player.gender && this.slot.attrKind != -1) {
                disabled = 1;
            }

            if (disabled != 0) {
                fillColor = 13158594;
                bandColor = 13882318;
                selectedFillColor = 10395285;
                selectedBandColor = 11513767;
            }

            // Focus takes the selected colour pair of the current palette, so a focused disabled
            // slot still looks disabled.
            if (this.focused) {
                fillColor = selectedFillColor;
                bandColor = selectedBandColor;
            }

            Display2.graphics.setColor(fillColor);
            // For height 80, the fill runs 58 px from y 11 to 69, with 9 px bands at y 2 and y 69.
            Display2.graphics.fillRect(2, 10 + 1, this.width - 2 * 2, this.height - 2 * 2 - 18);
            Display2.graphics.setColor(bandColor);
            Display2.graphics.fillRect(2, 1 + 1, this.width - 2 * 2, 9);
            Display2.graphics.fillRect(2, this.height - 2 - 18 + 9, this.width - 2 * 2, 9);
            Display2.graphics.setColor(16777215);
            Display2.graphics.drawRoundRect(1, 1, this.width - 2 * 1, this.height - 2 * 1, 2 * 2, 2 * 2);
            Display2.graphics.setColor(2245717);
            Display2.graphics.drawRoundRect(0, 0, this.width - 1, this.height - 1, 2 * 3, 2 * 3);
            // Flags 1 and 2 draw a badge at the top-right corner (anchor 24 is RIGHT|TOP); flag 3
            // draws one at (1, 36) with anchor 0, i.e. TOP|LEFT.
            if (this.slot.flags == 1) {
                Display2.graphics.drawImage(ShopScreen.getTypeIcons(owner)[0], this.width, 0, 24);
                return;
            }

            if (this.slot.flags == 2) {
                Display2.graphics.drawImage(ShopScreen.getTypeIcons(owner)[1], this.width, 0, 24);
                return;
            }

            if (this.slot.flags == 3) {
                Display2.graphics.drawImage(ShopScreen.getTypeIcons(owner)[2], 1, 36, 0);
            }
        }
    }

    SlotItemView(ShopScreen owner) {
        this(owner, (byte) 0);
    }

    static int setSlotIndex(SlotItemView view, int slotIndex) {
        // Returns the value just assigned.
        return view.slotIndex = slotIndex;
    }
}
