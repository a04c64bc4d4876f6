/*
 * Turns menu selections from the map scenes into network requests, dialogs and map changes, and
 * builds the map scenes that offer those selections. onEvent reads the commandId of the MenuItem
 * in args[0] and switches on it. createScene fills each scene with icons and labels whose
 * MenuItems carry the ids that onEvent handles, so any id changed on one side must be changed on
 * the other. The two sides share static state: scene, playerSprite, currentHouseId, chosenActorId,
 * friendName and homeLabel. playerSprite and currentHouseId must be set before a home scene is
 * built, and scene must be set before showMenu, which offsets every anchor by the scene camera.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the menu commands of the map scenes and builds the scenes.
 * The body is one large {@link #onEvent(Object)} dispatch: each
 * {@code MenuItem.commandId} picks the action to run, and shared work is
 * delegated to small helpers ({@link #buyHouse(int, int)},
 * {@link #travelTo(int, int, int)}, {@link #enterHouse()},
 * {@link #visitFriendHouse()}).
 *
 * Singleton ({@link #instance}); the current scene lives in {@link #scene}.
 */
public final class GameController implements Callback {

    /**
     * The handler given to the MenuItems built in this class; their commandIds are the cases of
     * onEvent.
     */
    public static GameController instance = new GameController();

    /** The scene currently shown (or null when not in-game). */
    public static MapScreen scene;

    /**
     * Collects the tile indexes of every unselected actor in the scene and
     * registers them with {@link Assets}.
     */
    public static void registerActorTiles() {
        // A Hashtable stands in for a set here: each key is a boxed tile index and every key maps
        // to the one shared marker object, so an index used by several actors ends up as a single
        // entry.
        Hashtable indexSet = new Hashtable();
        Object marker = new Object();
        CharacterSprite existing;
        // scene must be set before this is called, because the loop reads scene.actors with no
        // null check.
        for (int i = 0; i < scene.actors.size(); i++) {
            existing = scene.actors.getAt(i);
            // Empty slots and selected actors are skipped, so only their tiles are missing from
            // the registered set.
            if (existing != null && !existing.selected) {
                for (int t = 0; t < existing.animation.tileIndexes.length; t++) {
                    // Example: actors with tile indexes {3, 5} and {5, 8} give a table with the
                    // three keys 3, 5 and 8.
                    indexSet.put(new Integer(existing.animation.tileIndexes[t]), marker);
                }
            }
        }
        // The whole table is handed over in one call, after every actor has been visited.
        Assets.registerTiles(indexSet);
    }

    // -----------------------------------------------------------------
    // Scene-actor helpers
    // -----------------------------------------------------------------

    /** Find the actor for {@code actorId} in the current scene, or null. */
    public static CharacterSprite findActor(int actorId) {
        // Stays null when no scene is loaded, so callers only need one null check to cover both a
        // missing scene and a missing actor.
        CharacterSprite actor = null;
        if (scene != null) {
            actor = scene.actors.findById(actorId);
        }
        return actor;
    }

    /** Remove an actor by id (no-op when the scene is gone, the actor is missing, or it isn't auto-advanceable). */
    public static void removeActor(int actorId) {
        // This early return keeps registerActorTiles, which reads scene.actors with no check, from
        // running without a scene.
        if (scene == null) return;
        CharacterSprite actor = findActor(actorId);
        if (actor != null && actor.autoAdvance) {
            // Actors whose autoAdvance is false stay in the scene.
            scene.removeActor(actor);
            // Rebuilds the tile index set from the actors that are left and registers it again.
            registerActorTiles();
        }
    }

    /** Shows the text over an auto-advanceable actor, as what it says (no-op if missing). */
    public static void showSpeech(int actorId, String text) {
        // A null text is dropped here, before any actor lookup happens.
        if (scene == null || text == null) return;
        CharacterSprite actor = findActor(actorId);
        if (actor != null && actor.autoAdvance) {
            actor.say(text);
        }
    }

    /** Releases the given scene. */
    public static void disposeScene(MapScreen scn) {
        if (scn != null) scn.release();
    }

    /**
     * Passes new path data to an actor. Ignored when no scene is loaded or
     * the mode doesn't match.
     */
    public static void setActorPath(int actorId, int mode, byte pathType, int[] points) {
        // A null points array is dropped here, and an empty one is dropped further down, so
        // setPath only ever gets at least one value.
        if (scene == null || points == null) return;
        // Path data meant for another scene mode is dropped, so it cannot move an actor that has
        // the same id in the scene now shown.
        if (mode != scene.mode) return;

        CharacterSprite actor = findActor(actorId);
        if (actor != null && actor.autoAdvance && points.length > 0) {
            actor.setPath(pathType, points);
        }
    }

    /**
     * Add an actor to the scene if it's not already present, giving it a
     * select command and resetting its timer.
     */
    public static CharacterSprite addActor(int actorId, String label, byte badgeType,
                                              int[] tileIndexes, int x, int y) {
        // Returns null only when no scene is loaded. Otherwise the caller always gets an actor,
        // either the one already present or a new one.
        if (scene == null) return null;
        // When the id is already in the scene, the existing actor comes back untouched: its label,
        // position, tiles and badge are not updated from these arguments.
        CharacterSprite actor = findActor(actorId);
        if (actor == null) {
            actor = new CharacterSprite(actorId);
            actor.setLabel(label);
            // placeActor runs before x and y are written, and the same coordinates are then set on
            // the actor directly.
            scene.placeActor(actor, x, y, false);
            actor.x = x;
            actor.y = y;
            // tileIndexes must be non-null for a new actor, because its length sizes the tile
            // array below.
            actor.animation.tileIndexes = tileIndexes;

            // The animation gets a Tile array of matching length but with empty slots, so every
            // index in tileIndexes has a slot, and the indexes themselves stay in
            // animation.tileIndexes.
            Tile[] empty = new Tile[tileIndexes.length];
            actor.animation.setTiles(empty, false);
            actor.updateTransportType();

            // Command 900 returns to onEvent, which takes the chosen actor from scene.nearestActor
            // and not from this MenuItem.
            actor.command = new MenuItem(900, TextResources.lookup("select"), instance);
            actor.resetTimer(-1L);
            // badgeType is read again in case 900, where a value of 2 changes the kind of menu
            // that openMenu gets.
            actor.badgeType = badgeType;
        }
        return actor;
    }

    // The player's own character, placed into every newly created scene; popup menus are anchored on it.
    public static CharacterSprite playerSprite;

    // Owner name shown in the menus of another player's house.
    public static String friendName = "";
    // Home name shown as a label in the home scenes.
    public static String homeLabel = "";

    // Id of the actor last chosen through command 900 (the player's own when its own buttons are shown).
    public static int chosenActorId;
    // Id of the house whose scene is being visited.
    public static int currentHouseId;

    // =========================================================================
    // EVENT DISPATCH
    // =========================================================================
    //
    // All user commands come through here as MenuItem; the integer code picks
    // the action.

    @Override
    public final void onEvent(Object data) {
        // data must be an Object[] whose first element is a MenuItem. Anything else throws
        // ClassCastException before the switch is reached.
        Object[] args = (Object[]) data;
        int cmd = ((MenuItem) args[0]).commandId;

        switch (cmd) {
            case 0:
                (new Thread(new ExitTask(this))).start();
                return;

            // ============ City hub: house picker (level 1) ============
            case 2: {
                // Only the level-1 entry can hold two options. At any other house level the array
                // has one slot, and it holds only the visit option.
                ScrollWidget[] options = new ScrollWidget[Dialogs.player.houseLevel == 1 ? 2 : 1];
                if (Dialogs.player.houseLevel == 1) {
                    // Example: at house level 1 the menu is [comeHome 21, visit 22]; at level 3 it
                    // is [visit 22] alone.
                    options[0] = new ToggleItem(new MenuItem(21, TextResources.lookup("comeHome"), instance));
                }
                // options.length - 1 puts the visit option in the last slot whatever the array
                // size is.
                options[options.length - 1] = new ToggleItem(new MenuItem(22, TextResources.lookup("visitFriendHouse"), instance));
                showMenu(playerSprite, options);
                return;
            }
            // ============ City hub: house picker (level 2) ============
            case 3: {
                ScrollWidget[] options = new ScrollWidget[2];
                // Each of cases 3 to 5 checks its own house level. A player who owns that level
                // gets comeHome, and any other player gets the buy option for that level: 60, 61
                // or 62.
                if (Dialogs.player.houseLevel == 2) {
                    options[0] = new ToggleItem(new MenuItem(21, TextResources.lookup("comeHome"), instance));
                } else {
                    options[0] = new ToggleItem(new MenuItem(60, TextResources.lookup("buyHouse"), instance));
                }
                options[1] = new ToggleItem(new MenuItem(23, TextResources.lookup("visitFriendHouse"), instance));
                showMenu(playerSprite, options);
                return;
            }
            // ============ City hub: house picker (level 3) ============
            case 4: {
                ScrollWidget[] options = new ScrollWidget[2];
                // Level 3 entry: buying goes through command 61, which prices the house from slot
                // 1 of the price arrays.
                if (Dialogs.player.houseLevel == 3) {
                    options[0] = new ToggleItem(new MenuItem(21, TextResources.lookup("comeHome"), instance));
                } else {
                    options[0] = new ToggleItem(new MenuItem(61, TextResources.lookup("buyHouse"), instance));
                }
                options[1] = new ToggleItem(new MenuItem(24, TextResources.lookup("visitFriendHouse"), instance));
                showMenu(playerSprite, options);
                return;
            }
            // ============ City hub: house picker (level 4) ============
            case 5: {
                ScrollWidget[] options = new ScrollWidget[2];
                // Level 4 entry: buying goes through command 62, which prices the house from slot
                // 2 of the price arrays.
                if (Dialogs.player.houseLevel == 4) {
                    options[0] = new ToggleItem(new MenuItem(21, TextResources.lookup("comeHome"), instance));
                } else {
                    options[0] = new ToggleItem(new MenuItem(62, TextResources.lookup("buyHouse"), instance));
                }
                options[1] = new ToggleItem(new MenuItem(25, TextResources.lookup("visitFriendHouse"), instance));
                showMenu(playerSprite, options);
                return;
            }

            // ============ Farm / leave ============
            case 10:
                // Each of these branches closes the open dialog first and only then sends its
                // network request.
                Dialogs.closeDialog();
                Network.sendCommand(10);
                return;
            case 11:
                Dialogs.closeDialog();
                // Both 11 and 1103 send the current scene.mode, so scene must be set when they
                // arrive.
                Network.sendLeave(scene.mode);
                return;
            case 1103:
                Dialogs.closeDialog();
                Network.sendLeave(scene.mode);
                return;

            // ============ House interactions ============
            // Go to the own home; its scene number is the house level + 1.
            case 21:
                Dialogs.closeDialog();
                // Home scene numbers follow house levels: level 1 goes to scene 2 and level 4 goes
                // to scene 5, the four maps that createScene builds as HOME scenes.
                int homeMapId = Dialogs.player.houseLevel + 1;
                // The last two values sent after the scene number are both zero.
                Network.send(56, new int[]{homeMapId, 0, 0});
                return;
            case 22:
            case 23:
            case 24:
            case 25:
                // Same path for all friend-side buttons.
                Dialogs.closeDialog();
                // All four buttons ask for the friend list of the player's own sprite id,
                // whichever entry opened the menu.
                Network.requestFriends(playerSprite.id, 0);
                return;
            case 60:
                // The current scene is dismissed before the buy menu opens.
                scene.dismiss();
                ScrollWidget[] menu = new ScrollWidget[3];
                // The buy command ids follow the pattern 7XY: X is the currency plus one and Y is
                // the house tier. For example 722 becomes buyHouse(2, 1) and 734 becomes
                // buyHouse(4, 2).
                menu[0] = new ToggleItem(new MenuItem(712, TextResources.lookup("buyByMGold") + ": " + NumUtil.formatNumber(Dialogs.slotRanks[0]), instance));
                menu[1] = new ToggleItem(new MenuItem(722, TextResources.lookup("buyByRice") + ": " + NumUtil.formatNumber(Dialogs.slotWins[0]), instance));
                menu[2] = new ToggleItem(new MenuItem(732, TextResources.lookup("buyByBean") + ": " + NumUtil.formatNumber(Dialogs.slotChips[0]), instance));
                showMenu(playerSprite, menu);
                return;
            case 61:
                scene.dismiss();
                // menu was declared in case 60. All the cases share one switch scope, so adding
                // braces around case 60 or moving it below this case would stop this line from
                // compiling.
                menu = new ScrollWidget[3];
                // Slot 1 of slotRanks, slotWins and slotChips holds the tier 3 prices, matching
                // the 3 at the end of ids 713, 723 and 733.
                menu[0] = new ToggleItem(new MenuItem(713, TextResources.lookup("buyByMGold") + ": " + NumUtil.formatNumber(Dialogs.slotRanks[1]), instance));
                menu[1] = new ToggleItem(new MenuItem(723, TextResources.lookup("buyByRice") + ": " + NumUtil.formatNumber(Dialogs.slotWins[1]), instance));
                menu[2] = new ToggleItem(new MenuItem(733, TextResources.lookup("buyByBean") + ": " + NumUtil.formatNumber(Dialogs.slotChips[1]), instance));
                showMenu(playerSprite, menu);
                return;
            case 62:
                scene.dismiss();
                menu = new ScrollWidget[3];
                // Slot 2 holds the tier 4 prices, matching ids 714, 724 and 734.
                menu[0] = new ToggleItem(new MenuItem(714, TextResources.lookup("buyByMGold") + ": " + NumUtil.formatNumber(Dialogs.slotRanks[2]), instance));
                menu[1] = new ToggleItem(new MenuItem(724, TextResources.lookup("buyByRice") + ": " + NumUtil.formatNumber(Dialogs.slotWins[2]), instance));
                menu[2] = new ToggleItem(new MenuItem(734, TextResources.lookup("buyByBean") + ": " + NumUtil.formatNumber(Dialogs.slotChips[2]), instance));
                showMenu(playerSprite, menu);
                return;

            // ============ Buy-house confirms ============
            case 712:
                // Confirms: the tier is the last digit of the id, and the currency is the middle
                // digit minus one.
                buyHouse(2, 0);
                return;
            case 713:
                buyHouse(3, 0);
                return;
            case 714:
                buyHouse(4, 0);
                return;
            case 722:
                buyHouse(2, 1);
                return;
            case 723:
                buyHouse(3, 1);
                return;
            case 724:
                buyHouse(4, 1);
                return;
            case 732:
                buyHouse(2, 2);
                return;
            case 733:
                buyHouse(3, 2);
                return;
            case 734:
                buyHouse(4, 2);
                return;

            // ============ Home scenes ============
            case 101:
                (new FriendScreen()).show(1, true);
                return;
            case 111: {
                int value;
                try {
                    // The text is read from field 0 of the dialog that is active now, so that
                    // dialog must be an InputField.
                    value = Integer.parseInt(((InputField) BaseScreen.activeDialog).getValue(0));
                } catch (NumberFormatException e) {
                    // When the text is not a number, a message is shown and nothing is sent, and
                    // the input dialog is not closed here.
                    Dialogs.showMessage(TextResources.lookup("wrongNumber"));
                    return;
                }
                Dialogs.closeDialog();
                // Sends the current scene mode and the parsed value, followed by the fixed values
                // 320 and 288.
                Network.send(24, new int[]{scene.mode, value, 320, 288});
                return;
            }
            case 201:
                // Leaving a home for the city: each home level has its own fixed city point, with
                // 201, 301, 401 and 501 coming from scenes 2, 3, 4 and 5.
                travelTo(1, 114, 156);
                Dialogs.returnMap = 1;
                // After leaving, the house being visited is reset to the player's own, so the next
                // home scene built will show the owner-only icons again.
                currentHouseId = Dialogs.player.id;
                return;
            case 202: case 302: case 402: case 502: {
                // House menu: own house or someone else's
                ScrollWidget[] items;
                // The owner gets four options. A visitor gets three, with the owner's name added
                // and no inventory option, and the profile option there uses 3023 so it asks for
                // the house owner's profile.
                if (currentHouseId == playerSprite.id) {
                    items = new ScrollWidget[]{
                            new ToggleItem(new MenuItem(2024, TextResources.lookup("diary"), instance)),
                            new ToggleItem(new MenuItem(2025, TextResources.lookup("inventory"), instance)),
                            new ToggleItem(new MenuItem(2021, TextResources.lookup("myFriends"), instance)),
                            new ToggleItem(new MenuItem(2023, TextResources.lookup("profile"), instance))};
                } else {
                    items = new ScrollWidget[]{
                            new ToggleItem(new MenuItem(2024, TextResources.lookup("diaryOf") + " " + friendName, instance)),
                            new ToggleItem(new MenuItem(2021, TextResources.lookup("friendOf") + " " + friendName, instance)),
                            new ToggleItem(new MenuItem(3023, TextResources.lookup("profileOf") + " " + friendName, instance))};
                }
                showMenu(playerSprite, items);
                return;
            }
            case 203: case 303: case 403: case 503:
                // Reached from any of the four house levels; it closes the dialog and asks for the
                // diary of currentHouseId.
                enterHouse();
                return;
            case 301:
                travelTo(1, 234, 414);
                Dialogs.returnMap = 1;
                currentHouseId = Dialogs.player.id;
                return;
            case 401:
                travelTo(1, 708, 150);
                Dialogs.returnMap = 1;
                currentHouseId = Dialogs.player.id;
                return;
            case 501:
                travelTo(1, 384, 156);
                Dialogs.returnMap = 1;
                currentHouseId = Dialogs.player.id;
                return;

            // ============ Game menus ============
            case 601:
                // Both exits of the hall lead to a fixed point in scene 11.
                travelTo(11, 246, 198);
                return;
            case 602:
                Dialogs.closeDialog();
                // Cases 602 to 609 share one shape: close the dialog, then send a single command
                // number. Only 602, 603, 606 and 607 are tied to icons in the hall scene.
                Network.sendCommand(1);
                return;
            case 603:
                Dialogs.closeDialog();
                Network.sendCommand(5);
                return;
            case 604:
                Dialogs.closeDialog();
                Network.sendCommand(9);
                return;
            case 605:
                Dialogs.closeDialog();
                Network.sendCommand(2);
                return;
            case 606:
                Dialogs.closeDialog();
                Network.sendCommand(3);
                return;
            case 607:
                Dialogs.closeDialog();
                Network.sendCommand(7);
                return;
            case 608:
                Dialogs.closeDialog();
                Network.sendCommand(11);
                return;
            case 609:
                Dialogs.closeDialog();
                Network.sendCommand(8);
                return;

            // ============ Friend flows ============
            case 821:
                Dialogs.closeDialog();
                // Goes to scene 0, a mode that createScene has no case for.
                travelTo(0, 800, 288);
                return;
            case 900: { // Actor selected
                CharacterSprite sprite;
                // The chosen actor is whichever actor the scene reports as nearest, so
                // nearestActor must be non-null when command 900 arrives.
                chosenActorId = (sprite = scene.nearestActor).id;
                // openMenu gets true only for actors whose badgeType is 2.
                scene.openMenu(sprite.badgeType == 2);
                return;
            }
            case 910:
                return;
            case 920:
                // Invites whichever actor case 900 stored last.
                inviteChosenActor();
                return;
            case 931: { // Send friend request
                // The request text comes from field 0 of the active InputField, which is the
                // dialog opened by showFriendRequest.
                String name = ((InputField) BaseScreen.activeDialog).getValue(0);
                Dialogs.showWaiting(TextResources.lookup("sendingRequestFriend"), true);
                // The request targets chosenActorId, so it goes to the actor from the last command
                // 900.
                Network.sendFriendRequest(chosenActorId, name);
                return;
            }

            // ============ Home name ============
            case 1000:
                // The dialog's OK command is 1001, handled in this same switch, and its handler is
                // this controller.
                Dialogs.showInput(TextResources.lookup("enterHomeName"),
                        new MenuItem(1001, TextResources.lookup("OK"), this), Dialogs.cancelCommand, 0);
                // Cast right after showInput: this expects the new dialog to be the active
                // InputField by now.
                InputField input = (InputField) BaseScreen.activeDialog;
                input.textField.maxLength = 25;
                return;
            case 1001: // Save home name
                InputField inputField = (InputField) BaseScreen.activeDialog;
                // Reads the text field directly and not through getValue(0), which case 111 and
                // case 931 use.
                String name = inputField.textField.getText();
                // An empty name shows a message and keeps the dialog open, so the player can type
                // again.
                if (name.equals("")) {
                    Dialogs.showMessage(TextResources.lookup("limit10CharsHomeName"));
                } else {
                    ((BaseScreen) Display2.getCurrent()).refresh();
                    Network.sendHomeName(name);
                    Dialogs.closeDialog();
                }
                return;

            // ============ Shops ============
            case 1002: Dialogs.openShop(2);  return;
            case 1003: Dialogs.openShop(4);  return;
            case 1004: Dialogs.openShop(5);  return;
            case 1005: Dialogs.openShop(3);  return;
            case 1006: Dialogs.openShop(1);  return;
            case 1008: Dialogs.openShop(8);  return;
            case 1009: Dialogs.openShop(7);  return;

            // ============ Region travel ============
            case 1104:
                travelTo(6, 126, 162);
                return;
            case 1202:
                travelTo(11, 216, 306);
                // returnMap is set after travelTo, so the travel request has already been made
                // when it changes.
                Dialogs.returnMap = 11;
                return;
            case 1203:
                travelTo(10, 312, 186);
                Dialogs.returnMap = 10;
                return;
            case 1204:
                // Anchored on the scene's nearest drawable, which is the ticket office icon when
                // the city scene's 1204 command fires.
                showMenu(scene.nearestDrawable, new ScrollWidget[]{
                        new Label(TextResources.lookup("whereToGo")),
                        new ToggleItem(new MenuItem(1202, TextResources.lookup("entertain"), instance)),
                        new ToggleItem(new MenuItem(1203, TextResources.lookup("shoppingArea"), instance))});
                return;

            case 1299:
                Dialogs.closeDialog();
                // The harbor exits of the market and of the district lead to the same city point
                // and reset returnMap to the city.
                travelTo(1, 744, 300);
                Dialogs.returnMap = 1;
                return;

            case 2000:
                Dialogs.openBag(false);
                return;
            case 2019:
                Dialogs.closeDialog();
                // The cafe icons in the city, the market and the district all end here.
                Network.sendCommand(18);
                return;
            case 2020:
                (new FriendScreen()).show(1, true);
                return;
            case 2021:
                // Unlike cases 22 to 25, this lists the friends of the house owner in
                // currentHouseId, not of the player.
                visitFriendHouse();
                return;
            case 2022:
                // no-op
                return;
            case 2023:
                Dialogs.closeDialog();
                // Always the player's own profile, even when the menu was opened in someone else's
                // house.
                Network.requestProfile(Dialogs.player.id);
                return;
            case 2024:
                enterHouse();
                return;
            case 2025:
                // The bag is only opened in the player's own house. In any other house a warning
                // is shown instead.
                if (currentHouseId == playerSprite.id) {
                    Dialogs.openBag(false);
                } else {
                    Dialogs.showMessage(TextResources.lookup("warningViewFeatureOfOther"));
                }
                return;
            case 2026:
                // no-op
                return;
            case 3000:
                // no-op
                return;
            case 3023:
                Dialogs.closeDialog();
                // Asks for the profile of the house owner being visited.
                Network.requestProfile(currentHouseId);
                return;
            default:
                return;
        }
    }

    private static void buyHouse(int tier, int currency) {
        // The waiting state is set before the request goes out. tier is 2 to 4 and currency is 0
        // to 2, both taken from the 7XY confirm ids.
        Dialogs.setWaiting(true);
        Network.buyHouse(tier, currency);
    }

    /** Invite the actor last chosen through command 900 to the own home. */
    public static void inviteChosenActor() {
        // chosenActorId keeps its last value, so this invites the actor from the most recent
        // command 900.
        Network.inviteHome(chosenActorId);
    }

    /** Show the friend-request dialog confirmation. */
    public static void showFriendRequest() {
        // The OK command is 931, which reads field 0 of this dialog as the request text.
        Dialogs.showInput(TextResources.lookup("message"),
                new MenuItem(931, TextResources.lookup("Ok"), instance),
                Dialogs.cancelCommand, 0);
    }

    /**
     * Both this helper and enterHouse close the current dialog first, then ask about
     * currentHouseId.
     */
    public static void visitFriendHouse() {
        Dialogs.closeDialog();
        // The second argument is 0, as in cases 22 to 25.
        Network.requestFriends(currentHouseId, 0);
    }

    public static void enterHouse() {
        Dialogs.closeDialog();
        // The diary request uses the same zero second argument as the friend list request.
        Network.requestDiary(currentHouseId, 0);
    }

    /**
     * Asks to go to the map with both coordinates randomly jittered
     * around the given point.
     */
    private static void travelTo(int mapId, int x, int y) {
        Dialogs.closeDialog();
        // Each coordinate is moved by randomBelow(20) minus 10. For example, a draw of 3 turns x =
        // 114 into 107, so players sent to the same point do not land on top of each other.
        Network.switchTo(mapId, x + NumUtil.randomBelow(20) - 10, y + NumUtil.randomBelow(20) - 10);
        // Applies after a request for any of the four home scenes (2 to 5) or the hall (6), and
        // only when the player's transportType is 1.
        if ((mapId == 6 || mapId == 2 || mapId == 3 || mapId == 4 || mapId == 5)
                && playerSprite.transportType == 1) {
            Vector items = new Vector();
            // Sends a one-element item list holding the string "0", after closing the dialog a
            // second time.
            items.addElement("0");
            Dialogs.closeDialog();
            Network.sendItems(items);
        }
    }

    /** Tear-down: start the splash screen, dispose the scene, clear the cache. */
    public static void exitGame() {
        (new SplashScreen2(1)).show(0);
        // The splash screen is shown before the scene is disposed and before the asset cache is
        // cleared.
        try { Thread.sleep(0L); } catch (InterruptedException e) { }
        disposeScene(scene);
        // The cache is cleared last, after disposeScene has released the scene.
        Assets.clearCache();
    }

    // =========================================================================
    // SCENE FACTORY
    // =========================================================================

    /**
     * Build a fresh MapScreen for one of the in-game locations. Each
     * scene hard-codes its icon labels, hit-rectangles, and menu commands.
     * Modes not in the switch give no scene.
     */
    public static MapScreen createScene(int mode, int playerX, int playerY) {
        MapScreen result;
        // One MenuItem is shared by the home label in each home scene, and it opens the home name
        // input through command 1000. Only the owner gets it; visitors get a label with a null
        // command.
        MenuItem okEdit = new MenuItem(1000, TextResources.lookup("change"), instance);
        switch (mode) {
            case 1: { // City
                result = new MapScreen();
                GameMap map = new GameMap(1);
                result.map = map;

                // The ticket office sends 1204, which opens a menu choosing between the
                // entertainment district and the shopping area.
                BobbingIcon ticket = new BobbingIcon(TextResources.lookup("ticketOffice"), 846, 282, 366,
                        new Rect(804, 312, 84, 48), new MenuItem(1204, TextResources.lookup("select"), instance), false);
                // The four entries send commands 2 to 5, one for each house level from 1 to 4.
                // onEvent then offers comeHome, buy or visit depending on the player's own house
                // level.
                BobbingIcon level1Entry = new BobbingIcon(TextResources.lookup("entry"), 145, 95, 120,
                        new Rect(36, 84, 138, 36), new MenuItem(2, TextResources.lookup("join"), instance), false);
                BobbingIcon level2Entry = new BobbingIcon(TextResources.lookup("entry"), 192, 342, 372,
                        new Rect(150, 342, 156, 36), new MenuItem(3, TextResources.lookup("join"), instance), false);
                BobbingIcon level3Entry = new BobbingIcon(TextResources.lookup("entry"), 658, 93, 120,
                        new Rect(618, 84, 150, 42), new MenuItem(4, TextResources.lookup("join"), instance), false);
                BobbingIcon level4Entry = new BobbingIcon(TextResources.lookup("entry"), 398, 86, 118,
                        new Rect(264, 72, 186, 54), new MenuItem(5, TextResources.lookup("join"), instance), false);
                String[] houseNames = {
                        "Nh\u00e0 l\u00e1",
                        "B\u00ecnh d\u00e2n",
                        "Chung c\u01b0",
                        "Bi\u1ec7t th\u1ef1"
                };
                // Each name is drawn at the position with the same index, so houseNames and
                // namePositions must both keep four entries, as the loop bound of 4 expects.
                int[][] namePositions = {{9, 131}, {257, 395}, {709, 131}, {330, 131}};
                for (int k = 0; k < 4; k++) {
                    result.addDrawable(new TextLabel(houseNames[k], namePositions[k][0], namePositions[k][1], null));
                }
                // This icon's handler is Dialogs.instance, so command 18 does not reach onEvent
                // here. The same holds for the ATM in the market and the exchange in the hall.
                BobbingIcon atm = new BobbingIcon(TextResources.lookup("atm"), 540, 96, 138,
                        new Rect(510, 96, 60, 42), new MenuItem(18, TextResources.lookup("select"), Dialogs.instance), false);
                BobbingIcon cafe = new BobbingIcon(TextResources.lookup("cafe"), 828, 90, 120,
                        new Rect(780, 84, 96, 36), new MenuItem(2019, TextResources.lookup("select"), instance), false);
                result.addDrawable(level1Entry);
                result.addDrawable(level2Entry);
                result.addDrawable(level3Entry);
                result.addDrawable(level4Entry);
                result.addDrawable(atm);
                result.addDrawable(ticket);
                result.addDrawable(cafe);
                // The region label sends 1103, which asks to leave the current scene mode.
                result.addDrawable(new RegionLabel(612, 163, TextResources.lookup("buildings"),
                        new MenuItem(1103, TextResources.lookup("select"), instance)));
                // mode is what setActorPath compares against, and what cases 11, 111 and 1103
                // send.
                result.mode = mode;
                break;
            }

            case 2: { // Home (mine or someone else's)
                result = new MapScreen();
                // All four home scenes set screenId to HOME, which is the only value placeHomeItem
                // accepts.
                result.screenId = "HOME";
                GameMap map = new GameMap(2);
                result.map = map;

                // City exit 201 sends the player back near the level 1 entry of the city.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("city"), 72, 324,
                        new Rect(48, 324, 42, 12), 1, new MenuItem(201, "", instance)));
                // The farm exit, the inbox and the editable home label are added only when the
                // house shown is the player's own.
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new SpeechBubble2(TextResources.lookup("farm"), 348, 162,
                            new Rect(348, 138, 12, 60), 3, new MenuItem(10, "", instance)));
                }
                result.addDrawable(new BobbingIcon(TextResources.lookup("house"), 90, 120, 144,
                        new Rect(48, 96, 72, 48), new MenuItem(202, TextResources.lookup("select"), instance), false));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new BobbingIcon(TextResources.lookup("inbox"), 138, 264, 288,
                            new Rect(126, 252, 24, 36), new MenuItem(2020, TextResources.lookup("select"), instance), false));
                }
                // homeLabel is read as the scene is built, so a later change only shows up in
                // scenes built after it.
                result.addDrawable(new TextLabel(homeLabel, 156, 299,
                        currentHouseId == playerSprite.id ? okEdit : null));
                result.mode = mode;
                break;
            }

            case 3: { // Home
                result = new MapScreen();
                result.screenId = "HOME";
                GameMap map = new GameMap(3);
                result.map = map;
                // Same layout as scene 2, with exit 301 and house menu 302.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("city"), 120, 324,
                        new Rect(84, 324, 60, 12), 1, new MenuItem(301, "", instance)));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new SpeechBubble2(TextResources.lookup("farm"), 348, 318,
                            new Rect(348, 300, 12, 36), 3, new MenuItem(10, "", instance)));
                }
                result.addDrawable(new BobbingIcon(TextResources.lookup("house"), 144, 90, 114,
                        new Rect(102, 72, 84, 48), new MenuItem(302, TextResources.lookup("select"), instance), false));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new BobbingIcon(TextResources.lookup("inbox"), 204, 276, 300,
                            new Rect(186, 264, 30, 36), new MenuItem(2020, TextResources.lookup("select"), instance), false));
                }
                result.addDrawable(new TextLabel(homeLabel, 222, 298,
                        currentHouseId == playerSprite.id ? okEdit : null));
                result.mode = mode;
                break;
            }

            case 4: { // Home
                result = new MapScreen();
                result.screenId = "HOME";
                GameMap map = new GameMap(4);
                result.map = map;
                // Same layout as scene 2, with exit 401 and house menu 402. Both exits here pass 2
                // or 3 as the fourth SpeechBubble2 argument, where scenes 2, 3 and 5 pass 1 for
                // the city exit.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("city"), 12, 192,
                        new Rect(0, 156, 12, 84), 2, new MenuItem(401, "", instance)));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new SpeechBubble2(TextResources.lookup("farm"), 372, 198,
                            new Rect(372, 156, 12, 84), 3, new MenuItem(10, "", instance)));
                }
                result.addDrawable(new BobbingIcon(TextResources.lookup("house"), 108, 120, 156,
                        new Rect(24, 114, 96, 42), new MenuItem(402, TextResources.lookup("select"), instance), false));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new BobbingIcon(TextResources.lookup("inbox"), 156, 144, 168,
                            new Rect(138, 132, 30, 36), new MenuItem(2020, TextResources.lookup("select"), instance), false));
                }
                result.addDrawable(new TextLabel(homeLabel, 168, 155,
                        currentHouseId == playerSprite.id ? okEdit : null));
                result.mode = mode;
                break;
            }

            case 5: { // Home
                result = new MapScreen();
                result.screenId = "HOME";
                GameMap map = new GameMap(5);
                result.map = map;
                // Same layout as scene 2, with exit 501 and house menu 502; here both exits pass 1
                // as the fourth argument.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("city"), 90, 324,
                        new Rect(54, 324, 66, 12), 1, new MenuItem(501, "", instance)));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new SpeechBubble2(TextResources.lookup("farm"), 306, 324,
                            new Rect(270, 324, 72, 12), 1, new MenuItem(10, "", instance)));
                }
                result.addDrawable(new BobbingIcon(TextResources.lookup("house"), 204, 90, 114,
                        new Rect(156, 66, 102, 48), new MenuItem(502, TextResources.lookup("select"), instance), false));
                if (currentHouseId == playerSprite.id) {
                    result.addDrawable(new BobbingIcon(TextResources.lookup("inbox"), 122, 252, 276,
                            new Rect(120, 246, 30, 30), new MenuItem(2020, TextResources.lookup("select"), instance), false));
                }
                result.addDrawable(new TextLabel(homeLabel, 251, 275,
                        currentHouseId == playerSprite.id ? okEdit : null));
                result.mode = mode;
                break;
            }

            case 6: { // Entertainment hall
                result = new MapScreen();
                GameMap map = new GameMap(6);
                result.map = map;
                // The hall has two exits that both send 601, so either one leads to the same point
                // in scene 11.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("entertain"), 108, 324,
                        new Rect(66, 324, 90, 12), 1, new MenuItem(601, "", instance)));
                result.addDrawable(new SpeechBubble2(TextResources.lookup("entertain"), 564, 324,
                        new Rect(516, 324, 90, 12), 1, new MenuItem(601, "", instance)));

                BobbingIcon exchange = new BobbingIcon(TextResources.lookup("mGoldExchange"), 54, 192, 252,
                        new Rect(42, 162, 30, 60), new MenuItem(18, TextResources.lookup("select"), Dialogs.instance), false);
                // The game icons send 602, 603, 606 and 607, and each of these only sends a
                // command number.
                BobbingIcon caro = new BobbingIcon(TextResources.lookup("caro"), 96, 60, 102,
                        new Rect(72, 72, 48, 12), new MenuItem(602, TextResources.lookup("select"), instance), false);
                BobbingIcon coTuong = new BobbingIcon(TextResources.lookup("coTuong"), 216, 60, 102,
                        new Rect(192, 72, 48, 12), new MenuItem(603, TextResources.lookup("select"), instance), false);
                BobbingIcon tienLen = new BobbingIcon(TextResources.lookup("tienLen"), 336, 60, 102,
                        new Rect(312, 72, 48, 12), new MenuItem(606, TextResources.lookup("select"), instance), false);
                BobbingIcon phom = new BobbingIcon(TextResources.lookup("phom"), 456, 60, 102,
                        new Rect(432, 72, 48, 12), new MenuItem(607, TextResources.lookup("select"), instance), false);
                result.addDrawable(caro);
                result.addDrawable(coTuong);
                result.addDrawable(tienLen);
                result.addDrawable(phom);
                result.addDrawable(exchange);
                result.addDrawable(new RegionLabel(167, 273, TextResources.lookup("region"),
                        new MenuItem(1103, TextResources.lookup("select"), instance)));
                result.mode = mode;
                break;
            }
            case 7:
                // Modes 7, 8 and 9 give no scene, the same result as the default branch.
                result = null;
                break;
            case 8:
                result = null;
                break;
            case 9:
                result = null;
                break;

            case 10: { // Market
                result = new MapScreen();
                GameMap map = new GameMap(10);
                result.map = map;
                // Both harbor exits send 1299, which goes back to a fixed city point.
                result.addDrawable(new SpeechBubble2(TextResources.lookup("harbor"), 684, 180,
                        new Rect(684, 144, 12, 72), 3, new MenuItem(1299, "", instance)));
                result.addDrawable(new SpeechBubble2(TextResources.lookup("harbor"), 318, 444,
                        new Rect(288, 444, 60, 12), 1, new MenuItem(1299, "", instance)));
                // Each shop icon's command is handled by a shop case between 1002 and 1009. The
                // ATM here goes to Dialogs.instance and the cafe goes to 2019.
                BobbingIcon[] icons = new BobbingIcon[]{
                        new BobbingIcon(TextResources.lookup("fashion"), 107, 85, 120,
                                new Rect(78, 84, 54, 30), new MenuItem(1002, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("hat"), 192, 85, 120,
                                new Rect(168, 84, 48, 30), new MenuItem(1003, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("shoes"), 276, 85, 120,
                                new Rect(252, 84, 48, 30), new MenuItem(1004, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("salons"), 557, 85, 120,
                                new Rect(528, 84, 54, 30), new MenuItem(1005, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("hair"), 642, 85, 120,
                                new Rect(618, 84, 48, 30), new MenuItem(1006, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("vp"), 474, 85, 120,
                                new Rect(450, 84, 48, 30), new MenuItem(1009, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("gara"), 144, 278, 318,
                                new Rect(102, 258, 78, 48), new MenuItem(1008, TextResources.lookup("select"), instance), false),
                        new BobbingIcon(TextResources.lookup("atm"), 228, 282, 318,
                                new Rect(198, 282, 60, 36), new MenuItem(18, TextResources.lookup("select"), Dialogs.instance), false),
                        new BobbingIcon(TextResources.lookup("cafe"), 637, 318, 354,
                                new Rect(564, 294, 120, 60), new MenuItem(2019, TextResources.lookup("select"), instance), false)
                };
                // Icons are added in array order.
                for (int k = 0; k < icons.length; k++) result.addDrawable(icons[k]);
                result.addDrawable(new RegionLabel(372, 140, TextResources.lookup("region"),
                        new MenuItem(1103, TextResources.lookup("select"), instance)));
                result.mode = mode;
                break;
            }

            case 11: { // Entertainment district
                result = new MapScreen();
                GameMap map = new GameMap(11);
                result.map = map;
                result.addDrawable(new SpeechBubble2(TextResources.lookup("harbor"), 216, 396,
                        new Rect(186, 396, 60, 12), 1, new MenuItem(1299, "", instance)));
                // The hall icon sends 1104, which goes to scene 6. The region label sends 1103,
                // which leaves the scene.
                BobbingIcon hall = new BobbingIcon(TextResources.lookup("entertain"), 215, 132, 168,
                        new Rect(138, 120, 156, 42), new MenuItem(1104, TextResources.lookup("join"), instance), false);
                BobbingIcon cafe = new BobbingIcon(TextResources.lookup("cafe"), 396, 102, 132,
                        new Rect(348, 90, 96, 36), new MenuItem(2019, TextResources.lookup("select"), instance), false);
                result.addDrawable(hall);
                result.addDrawable(cafe);
                result.addDrawable(new RegionLabel(107, 237, TextResources.lookup("region"),
                        new MenuItem(1103, TextResources.lookup("select"), instance)));
                result.mode = mode;
                break;
            }

            default:
                result = null;
                break;
        }
        // For an unbuilt mode, null is returned before playerSprite is placed or any camera value
        // is touched.
        if (result == null) {
            return null;
        }
        // Every scene that is built gets the player's sprite at the requested coordinates, with
        // true as the last argument; addActor passes false for other actors.
        result.placeActor(playerSprite, playerX, playerY, true);
        // The camera position and target are both reset to 0 on each axis.
        result.cameraX.position = result.cameraY.position = result.cameraX.target = result.cameraY.target = 0;
        // clearKeys runs last, on the finished scene.
        result.clearKeys();
        return result;
    }

    /**
     * Show a popup-menu at an icon or a character of the map.
     * Stamps the "select" label on each item's OK command and selects
     * index 1.
     */
    public static void showMenu(BobbingIcon icon, ScrollWidget[] items) {
        // The popup starts at the icon's x minus the camera x, and the full display size is
        // passed. setAnchor below then sets the final position with the camera offset on both
        // axes.
        PopupMenu menu = new PopupMenu(icon.x - scene.cameraX.position, icon.y, Display2.width, Display2.height, true);
        for (int i = 0; i < items.length; i++) {
            // Every item is attached to the new menu as its parent before the menu takes the
            // array.
            items[i].parent = menu;
            // Any existing okCommand label is replaced by the "select" text, whatever the caller
            // put there.
            if (items[i].okCommand != null) {
                items[i].okCommand.label = TextResources.lookup("select");
            }
            if (items[i] instanceof ToggleItem) {
                ((ToggleItem) items[i]).anchor = 17;
            } else if (items[i] instanceof Label) {
                ((Label) items[i]).font = Fonts.labelFont;
            }
        }
        // The caller's array is given to the menu as it is, so the caller should not reuse it.
        menu.items = items;
        menu.setLayout(0);
        menu.closable = true;
        // Index 1 is selected. With a leading Label, as in case 1204, this is the first selectable
        // option.
        menu.setSelectedIndex(1);
        // The menu's own command is the shared cancel command of Dialogs.
        menu.menuCommand = Dialogs.cancelCommand;
        // CharacterSprite is passed here as a BobbingIcon; for characters the menu is raised by
        // AnimationState.totalHeight, so it sits above the sprite.
        if (icon instanceof CharacterSprite) {
            menu.setAnchor(icon.x - scene.cameraX.position, icon.y - AnimationState.totalHeight - scene.cameraY.position);
        } else {
            menu.setAnchor(icon.x - scene.cameraX.position, icon.y - scene.cameraY.position);
        }
        menu.show(true);
    }

    /**
     * Builds a message object at the given position and, when a home scene
     * is shown, hands it to the scene with a select command. The last two
     * arguments are not used.
     */
    public static void placeHomeItem(String label, int itemId, String text, int y, int x,
                                   int imageId, boolean ignoredFlag, int ignoredValue) {
        // scene must be set, since its screenId is read below. The y argument comes before x in
        // the parameter list.
        Message msg;
        (msg = new Message()).text = text;
        msg.x = x; msg.y = y;
        msg.label = label;
        msg.itemId = itemId; msg.text = text;
        msg.imageId = imageId;
        // Calling equals on the constant keeps a null screenId safe, since scenes other than the
        // homes never set one. Outside a home scene the message is built and then dropped.
        if ("HOME".equals(scene.screenId)) {
            scene.addDrawable(msg);
            // The command is set after the message has been added, and its handler is the scene,
            // not this controller, so it does not go through onEvent.
            msg.command = new MenuItem(1000, TextResources.lookup("select"), scene);
        }
    }
}
