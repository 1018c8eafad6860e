/*
 * Loads one level from a shared data stream into tile layers and event scripts, and also holds
 * static helpers for one shared sound player. The constructor reads a header (image names,
 * animated-tile tables, difficulty, map size, link arrays, spawn point, music name) from
 * AppHost.instance.dataInput. It then calls loadLayers for the tile data and loadCommands for
 * tagged script records. All three read the same stream one after another, so their order is
 * fixed. Script records work as a small state machine: one record builds a current command, later
 * records attach it to a page or to one of ten numbered lists, and composite commands then take
 * those lists by index.
 */
package game.event;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class LevelData {

    /**
     * Map width in tiles; with mapRows it sizes every grid and TiledLayer built in loadLayers.
     */
    public int mapColumns;
    public int mapRows;
    /**
     * Set in loadLayers as mapColumns << 4 because tiles are 16 pixels wide, so 40 columns give
     * 640 pixels.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Image names under /images/map/; loadLayers uses indexes 0, 1 and 2 for the ground, wall and
     * top layers, so fewer than three entries throws there and the layers stay unset.
     */
    private String[] mapImageNames;
    /**
     * Scenes added when a 101 record closes the scene under construction.
     */
    public Vector groups = new Vector();
    /**
     * One byte per map cell, indexed [row][column], read from the stream before any layer cells.
     */
    public byte[][] tileGrid;
    /**
     * Allocated rows-first in loadLayers, so each entry starts at zero.
     */
    public byte[][] attributeGrid;
    /**
     * One row per animated ground tile, each seven bytes wide, of which the constructor fills only
     * the first five; byte 0 is the static tile given to createAnimatedTile.
     */
    public byte[][] groundAnimTiles;
    public byte[][] wallAnimTiles;
    public byte[][] topAnimTiles;
    /**
     * Objects whose layer field is 1, filled by addObject; typeTwoItems and typeThreeItems hold
     * layers 2 and 3.
     */
    public Vector typeOneItems = new Vector();
    public Vector typeTwoItems = new Vector();
    public Vector typeThreeItems = new Vector();
    /**
     * Parallel with linkValues, both of the length read from the stream; both stay null when that
     * length is zero or negative.
     */
    int[] linkIds;
    int[] linkValues;
    int spawnX;
    int spawnY;
    /**
     * Shared by all levels; while non-null, playSound restarts this player instead of creating a
     * new one.
     */
    public static Player soundPlayer;
    static Player musicPlayer;
    /**
     * Set whenever playSound creates a player, even with sound off, and cleared by fadeOutSound.
     */
    static String currentSoundName;
    String musicName;
    int stageIndex;
    byte difficulty;
    byte[] selfSwitches;
    TiledLayer groundLayer;
    TiledLayer wallLayer;
    TiledLayer topLayer;
    private Image groundImage;
    private Image wallImage;
    private Image topImage;
    /**
     * Build cursors for loadCommands: records 100, 102 and 105 set them, and later records add
     * what they point to into their containers.
     */
    private Scene currentGroup;
    private EventPage currentScript;
    private Command currentCommand;
    /**
     * Item list begun by record 103 and filled by 107; event pages of subtype 1 and choice
     * commands receive this same Vector.
     */
    private Vector pendingItems;
    /**
     * Ten numbered list slots per kind; the slot index comes from the stream and must be 0 to 9.
     */
    private Vector[] actorLists;
    private Vector[] branchLists;
    private Vector[] choiceListVectors;
    private Vector[] itemListVectors;
    private Vector[] effectListVectors;
    private Vector[] soundListVectors;
    /**
     * Choices gathered by records 108 and 109, handed to the next dialog command; stays null if no
     * 108 record came first.
     */
    private Vector pendingChoices;

    /**
     * Reads the header, then calls loadLayers and loadCommands on the same stream, leaving it at
     * its end.
     */
    public LevelData(int stage) {
        actorLists = new Vector[10];
        branchLists = new Vector[10];
        choiceListVectors = new Vector[10];
        itemListVectors = new Vector[10];
        effectListVectors = new Vector[10];
        soundListVectors = new Vector[10];
        pendingChoices = null;
        // The stream is shared through AppHost, so this constructor depends on its position being
        // at the start of this level's data.
        DataInputStream stream = AppHost.instance.dataInput;
        try {
            stageIndex = stage;
            // A leading string is read and dropped only to move past it in the stream.
            stream.readUTF();
            mapImageNames = new String[stream.readInt()];
            for (int i = 0; i < mapImageNames.length; i++) {
                mapImageNames[i] = stream.readUTF();
            }
            // The count is a signed byte, so a table holds at most 127 entries.
            groundAnimTiles = new byte[stream.readByte()][7];
            for (int i = 0; i < groundAnimTiles.length; i++) {
                // Only five bytes per entry are stored; indexes 5 and 6 stay zero.
                for (int j = 0; j < 5; j++) {
                    groundAnimTiles[i][j] = stream.readByte();
                }
            }
            wallAnimTiles = new byte[stream.readByte()][7];
            for (int i = 0; i < wallAnimTiles.length; i++) {
                for (int j = 0; j < 5; j++) {
                    wallAnimTiles[i][j] = stream.readByte();
                }
            }
            topAnimTiles = new byte[stream.readByte()][7];
            for (int i = 0; i < topAnimTiles.length; i++) {
                for (int j = 0; j < 5; j++) {
                    topAnimTiles[i][j] = stream.readByte();
                }
            }
            difficulty = stream.readByte();
            mapColumns = stream.readInt();
            mapRows = stream.readInt();
            // One int is read and discarded to keep the stream aligned.
            stream.readInt();
            int n;
            // A count of zero or less reads no link data and leaves both arrays null.
            if ((n = stream.readInt()) > 0) {
                linkIds = new int[n];
                for (int i = 0; i < n; i++) {
                    linkIds[i] = stream.readInt();
                }
                linkValues = new int[n];
                for (int i = 0; i < n; i++) {
                    linkValues[i] = stream.readInt();
                }
            }
            spawnX = stream.readInt();
            spawnY = stream.readInt();
            musicName = stream.readUTF();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Layers must come before commands because the tile data sits ahead of the script records
        // in the stream.
        loadLayers(stream);
        loadCommands(stream);
    }

    /**
     * With a player already present, this only restarts it and ignores soundFile and loopCount, so
     * switching sounds needs fadeOutSound first to clear the player.
     */
    public static void playSound(String soundFile, int loopCount) {
        if (soundPlayer != null) {
            try {
                if (Settings.soundOn)
                    soundPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } else {
            // An empty name does nothing.
            if (!soundFile.equals("")) {
                String extension = null;
                String mimeType = null;
                // The extension starts after the first dot: "hit.wav" gives "wav" and audio/x-wav,
                // "bgm." gives "" and audio/mpeg, and a name with no dot uses the whole name,
                // because indexOf returns -1. An unmatched extension leaves mimeType null.
                int dotIndex = soundFile.indexOf(".");
                extension = soundFile.substring(dotIndex + 1, soundFile.length());
                if (extension.toLowerCase().equals("mid"))
                    mimeType = "audio/midi";
                else if (extension.toLowerCase().equals("wav"))
                    mimeType = "audio/x-wav";
                else if (extension.toLowerCase().equals(""))
                    mimeType = "audio/mpeg";
                currentSoundName = soundFile;
                try {
                    if (Settings.soundOn) {
                        // The path is absolute, /voice/sound/ plus the file name, and is looked up
                        // through the String class's resource loader.
                        soundPlayer = Manager.createPlayer("".getClass().getResourceAsStream(new StringBuffer("/voice/sound/").append(soundFile).toString()), mimeType);
                        soundPlayer.realize();
                        // The loop count is set while the player is only realized, because MIDP
                        // media players refuse setLoopCount once started.
                        soundPlayer.setLoopCount(loopCount);
                        soundPlayer.prefetch();
                        soundPlayer.start();
                        VolumeControl volume = (VolumeControl) soundPlayer.getControl("VolumeControl");
                        // The volume is applied after start, from Settings.getVolume, on the 0 to
                        // 100 VolumeControl scale.
                        volume.setLevel(Settings.getVolume());
                    }
                } catch (IOException e) {
                    System.out.println("");
                } catch (MediaException ex) {
                    // On a media failure the player is closed and nulled, so the next call tries
                    // to create it again instead of restarting a broken player.
                    if (soundPlayer != null)
                        soundPlayer.close();
                    soundPlayer = null;
                    System.out.println("");
                } catch (Exception e) {
                    System.out.println("");
                }
            }
        }
    }

    /**
     * Stops without closing or clearing the player, so a later playSound resumes this same player
     * from where it stopped.
     */
    public static void stopSound() {
        if (soundPlayer != null) {
            try {
                soundPlayer.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With fade on, the calling thread is blocked for duration seconds, and duration must then be
     * positive because it divides the level.
     */
    public static void fadeOutSound(boolean fade, int duration) {
        currentSoundName = "";
        if (soundPlayer != null) {
            try {
                if (fade) {
                    VolumeControl volume = (VolumeControl) soundPlayer.getControl("VolumeControl");
                    int level = volume.getLevel();
                    // Integer division can leave a remainder: level 50 over 3 seconds steps by 16
                    // to 34, 18 and 2, never reaching 0 before the stop.
                    int step = level / duration;
                    for (int i = 0; i < duration; i++) {
                        level -= step;
                        volume.setLevel(level);
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                    }
                }
                soundPlayer.stop();
                soundPlayer.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // The player is cleared even if stopping threw, so the next playSound builds a fresh
            // one.
            soundPlayer = null;
        }
    }

    /**
     * Stops, closes and clears the static music player; it does nothing when none is set.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            musicPlayer = null;
        }
    }

    /**
     * Builds three 16 by 16 pixel TiledLayers from the map images and fills them from the stream;
     * any failure is printed and leaves the rest of the layer data unread.
     */
    private void loadLayers(DataInputStream stream) {
        try {
            groundImage = AppHost.instance.loadImage(new StringBuffer("/images/map/").append(mapImageNames[0]).toString());
            wallImage = AppHost.instance.loadImage(new StringBuffer("/images/map/").append(mapImageNames[1]).toString());
            topImage = AppHost.instance.loadImage(new StringBuffer("/images/map/").append(mapImageNames[2]).toString());
            groundLayer = new TiledLayer(mapColumns, mapRows, groundImage, 16, 16);
            wallLayer = new TiledLayer(mapColumns, mapRows, wallImage, 16, 16);
            topLayer = new TiledLayer(mapColumns, mapRows, topImage, 16, 16);
            pixelWidth = mapColumns << 4;
            pixelHeight = mapRows << 4;
            attributeGrid = new byte[mapRows][mapColumns];
            tileGrid = new byte[mapRows][mapColumns];
            // TiledLayer hands out animated-tile indexes -1, -2, -3 in creation order, so cell
            // values in the stream that refer to animated tiles must match this table order.
            for (int i = 0; i < groundAnimTiles.length; i++) {
                groundLayer.createAnimatedTile(groundAnimTiles[i][0]);
            }
            for (int i = 0; i < wallAnimTiles.length; i++) {
                wallLayer.createAnimatedTile(wallAnimTiles[i][0]);
            }
            for (int i = 0; i < topAnimTiles.length; i++) {
                topLayer.createAnimatedTile(topAnimTiles[i][0]);
            }
            // The stream holds tileGrid first, row by row, then one full grid of shorts per layer
            // in ground, wall, top order.
            for (int i = 0; i < mapRows; i++) {
                for (int j = 0; j < mapColumns; j++) {
                    tileGrid[i][j] = stream.readByte();
                }
            }
            readLayerCells(mapColumns, mapRows, stream, groundLayer);
            readLayerCells(mapColumns, mapRows, stream, wallLayer);
            readLayerCells(mapColumns, mapRows, stream, topLayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("");
        }
    }

    /**
     * Fills a layer row by row, one short per cell: with width 3 the cells go (0,0), (1,0), (2,0),
     * then (0,1). A read error is swallowed silently, leaving the remaining cells 0 (empty) and
     * the stream partway through the layer.
     */
    private static void readLayerCells(int width, int height, DataInputStream stream, TiledLayer layer) {
        try {
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    layer.setCell(col, row, stream.readShort());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts an object in the vector for its layer; objects with a layer other than 1, 2 or 3 are
     * dropped, and nothing is added while AppHost reports blocked.
     */
    final void addObject(GameObject obj) {
        if (AppHost.instance.isBlocked())
            return;
        switch (obj.layer) {
            case 1:
                typeOneItems.addElement(obj);
                break;
            case 2:
                typeTwoItems.addElement(obj);
                break;
            case 3:
                typeThreeItems.addElement(obj);
                break;
        }
    }

    /**
     * Bubble sort into ascending getY order. It swaps only on strictly smaller y, so equal ys keep
     * their order, and it stops after a pass with no swaps; for ys [5,3,4], one pass gives [3,4,5]
     * and the second pass finds nothing and ends.
     */
    static void sortByY(Vector list) {
        boolean swapped = true;
        for (int i = 0; i < list.size() - 1; i++) {
            if (!swapped)
                break;
            swapped = false;
            for (int j = 0; j < list.size() - i - 1; j++) {
                GameObject a = (GameObject) list.elementAt(j);
                GameObject b = (GameObject) list.elementAt(j + 1);
                if (b.getY() < a.getY()) {
                    list.setElementAt(a, j + 1);
                    list.setElementAt(b, j);
                    swapped = true;
                }
            }
        }
    }

    // Reads tagged records that build the level's scenes, event pages and commands.
    private void loadCommands(DataInputStream stream) {
        // Shared by the outer switch and the command kind and subtype switches that reuse it.
        byte recordType;
        try {
            // Reads records until available() reports zero bytes left; each record starts with a
            // one-byte tag, and any bytes after the tag are read by the case that handles it.
            while (stream.available() > 0) {
                switch (recordType = stream.readByte()) {
                    // Starts a new scene; commands and pages built afterwards belong to it until a
                    // 101 record adds it to groups.
                    case 100:
                        currentGroup = new Scene(this);
                        continue;
                    case 101:
                        groups.addElement(currentGroup);
                        continue;
                    case 102:
                        // Subtype 0 makes a page without items and 1 gives it the current
                        // pendingItems; any other subtype leaves currentScript as it was.
                        switch (stream.readByte()) {
                            case 0:
                                currentScript = new EventPage(currentGroup, null);
                                continue;
                            case 1:
                                currentScript = new EventPage(currentGroup, pendingItems);
                        }
                        continue;
                    case 103:
                        pendingItems = new Vector();
                        continue;
                    case 104:
                        // Pages join the current scene only here, so a page built but never
                        // followed by 104 is dropped.
                        currentGroup.pages.addElement(currentScript);
                        continue;
                    case 105:
                        // Kinds 0, 1 and 13 get their own classes, and every other kind goes to
                        // ExtraCommand with the kind byte, each constructor reading its own
                        // fields.
                        switch (recordType = stream.readByte()) {
                            case 0:
                                currentCommand = new MoveCommand(stream);
                                continue;

                            case 1:
                                currentCommand = new WaitCommand(stream);
                                continue;
                            case 13:
                                currentCommand = new FlagCommand(stream);
                                continue;
                            default:
                                currentCommand = new ExtraCommand(stream, recordType);
                        }
                        continue;
                    case 106:
                        // Appends the last built command to the current page; the same command
                        // object can also be placed in numbered lists by records 116 to 121.
                        currentScript.actions.addElement(currentCommand);
                        continue;
                    case 107:
                        // Needs a 103 record first; otherwise the null list throws and ends the
                        // whole load.
                        pendingItems.addElement(new EventItem(stream));
                        continue;
                    case 108:
                        pendingChoices = new Vector();
                        continue;
                    case 109:
                        // Loads a nested event page from its own resource, which may be null if
                        // that resource fails.
                        pendingChoices.addElement(LevelData.loadCutscene(stream.readInt()));
                        continue;
                    case 110:
                        // Records 110 to 115 open an empty list in a numbered slot and 116 to 121
                        // append the current command to it, so nested commands are built and
                        // listed before the composite command that uses the slot.
                        itemListVectors[stream.readInt()] = new Vector();
                        continue;
                    case 111:
                        effectListVectors[stream.readInt()] = new Vector();
                        continue;
                    case 112:
                        soundListVectors[stream.readInt()] = new Vector();
                        continue;
                    case 113:
                        actorLists[stream.readInt()] = new Vector();
                        continue;
                    case 114:
                        branchLists[stream.readInt()] = new Vector();
                        continue;
                    case 115:
                        choiceListVectors[stream.readInt()] = new Vector();
                        continue;
                    case 116:
                        itemListVectors[stream.readInt()].addElement(currentCommand);
                        continue;
                    case 117:
                        effectListVectors[stream.readInt()].addElement(currentCommand);
                        continue;
                    case 118:
                        soundListVectors[stream.readInt()].addElement(currentCommand);
                        continue;
                    case 119:
                        actorLists[stream.readInt()].addElement(currentCommand);
                        continue;
                    case 120:
                        branchLists[stream.readInt()].addElement(currentCommand);
                        continue;
                    case 121:
                        choiceListVectors[stream.readInt()].addElement(currentCommand);
                        continue;
                    // A conditional command on one enemy id. With sub-commands, three flags choose
                    // whether the actor, branch and choice lists of the read slot become its win,
                    // lose and escape actions.
                    case 2:
                        int enemyId = stream.readInt();
                        boolean hasSubCommands = stream.readBoolean();
                        if (hasSubCommands) {
                            Vector winActions = null;
                            Vector loseActions = null;
                            Vector escapeActions = null;
                            int listId = stream.readInt();
                            if (stream.readBoolean()) winActions = actorLists[listId];
                            if (stream.readBoolean()) loseActions = branchLists[listId];
                            if (stream.readBoolean()) escapeActions = choiceListVectors[listId];
                            currentCommand = new ConditionalCommand(new int[]{enemyId}, winActions, loseActions, escapeActions);
                            // The actor and branch slots are cleared so the index can be reused
                            // for the next composite command; the choice slot keeps its list.
                            actorLists[listId] = null;
                            branchLists[listId] = null;
                            continue;
                        }
                        currentCommand = new ConditionalCommand(new int[]{enemyId}, null, null, null);
                        continue;

                    case 3:
                        // Six strings and a position make a dialog, which takes whatever
                        // pendingChoices holds at this point, possibly null.
                        String text1 = stream.readUTF();
                        String text2 = stream.readUTF();
                        String text3 = stream.readUTF();
                        String text4 = stream.readUTF();
                        String text5 = stream.readUTF();
                        String text6 = stream.readUTF();
                        int x = stream.readInt();
                        int y = stream.readInt();
                        currentCommand = new DialogCommand(pendingChoices, text1, text2, text3, text4, text5, text6, x, y);
                        continue;
                    case 9:
                        // The choice command reads its remaining fields from the stream itself and
                        // shares the current pendingItems Vector.
                        currentCommand = new ChoiceCommand(pendingItems, stream);
                        continue;

                    case 19:
                        int listId = stream.readInt();
                        String label1 = stream.readUTF();
                        String label2 = stream.readUTF();
                        String label3 = stream.readUTF();
                        x = stream.readInt();
                        y = stream.readInt();
                        // Takes the item, effect and sound lists of one slot, then clears all
                        // three so the slot starts fresh.
                        currentCommand = new SpawnCommand(itemListVectors[listId], effectListVectors[listId], soundListVectors[listId], label1, label2, label3, x, y);
                        itemListVectors[listId] = null;
                        effectListVectors[listId] = null;
                        soundListVectors[listId] = null;
                        continue;
                    case 37:
                        listId = stream.readInt();
                        // The subtype decides what the two values mean and is passed on so
                        // ActorCommand can tell them apart; subtypes 5 and 7 carry one int, and 6
                        // carries two strings.
                        switch (recordType = stream.readByte()) {
                            case 0:
                                int switchId = stream.readInt();
                                int state = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], switchId, state, recordType);
                                break;
                            case 1:
                                int variableId = stream.readInt();
                                int value = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], variableId, value, recordType);
                                break;
                            case 2:
                                variableId = stream.readInt();
                                value = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], variableId, value, recordType);
                                break;
                            case 3:
                                x = stream.readInt();
                                y = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], x, y, recordType);
                                break;
                            case 4:
                                int slot = stream.readInt();
                                int memberId = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], slot, memberId, recordType);
                                break;
                            case 5:
                                int money = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], money, recordType);
                                break;
                            case 6:
                                String musicA = stream.readUTF();
                                String musicB = stream.readUTF();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], musicA, musicB, recordType);
                                break;
                            case 7:
                                int direction = stream.readInt();
                                currentCommand = new ActorCommand(actorLists[listId], branchLists[listId], direction, recordType);
                                break;
                        }
                        // These slots are cleared even for a subtype outside 0 to 7, which builds
                        // no command and leaves the previous one current.
                        actorLists[listId] = null;
                        branchLists[listId] = null;
                        break;
                }
            }
        } catch (Exception e) {
            // An error ends the load, but scenes already added to groups stay.
            e.printStackTrace();
        }
    }

    // Loads a standalone event page from the /text/ce<id> resource; returns null on failure.
    public static EventPage loadCutscene(int id) {
        // Keeps its own cursors and slots, so nested calls through record 109 do not disturb the
        // caller's state.
        EventPage page;
        Command command = null;
        Vector pendingItems = null;
        Vector[] actorLists = new Vector[10];
        Vector[] branchLists = new Vector[10];
        Vector[] choiceLists = new Vector[10];
        Vector[] itemLists = new Vector[10];
        Vector[] effectLists = new Vector[10];
        Vector[] soundLists = new Vector[10];
        Vector pendingChoices = null;

        // The resource name is the id appended to /text/ce, so id 12 reads /text/ce12; a missing
        // resource gives a null stream, which throws on the first read and yields null.
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/text/ce").append(id).toString()));
        byte recordType;
        try {
            // The page header is a byte and a short passed straight to EventPage.
            page = new EventPage(stream.readByte(), stream.readShort());

            // Uses the same record codes as loadCommands except 100 to 102 and 104, since there is
            // a single page and 106 appends straight to it.
            while (stream.available() > 0) {
                switch (recordType = stream.readByte()) {
                    case 103:
                        pendingItems = new Vector();
                        continue;
                    case 105:
                        switch (recordType = stream.readByte()) {
                            case 0:
                                command = new MoveCommand(stream);
                                continue;
                            case 1:
                                command = new WaitCommand(stream);
                                continue;
                            case 13:
                                command = new FlagCommand(stream);
                                continue;
                            default:
                                command = new ExtraCommand(stream, recordType);
                        }
                        continue;
                    case 106:
                        page.actions.addElement(command);
                        continue;

                    case 107:
                        // Needs a 103 record first; otherwise the load fails and null is returned.
                        pendingItems.addElement(new EventItem(stream));
                        continue;
                    case 108:
                        pendingChoices = new Vector();
                        continue;
                    case 109:
                        // Loads a nested page recursively; if the file ids form a cycle, the
                        // recursion does not end.
                        pendingChoices.addElement(LevelData.loadCutscene(stream.readInt()));
                        continue;
                    case 110:
                        itemLists[stream.readInt()] = new Vector();
                        continue;
                    case 111:
                        effectLists[stream.readInt()] = new Vector();
                        continue;
                    case 112:
                        soundLists[stream.readInt()] = new Vector();
                        continue;
                    case 113:
                        actorLists[stream.readInt()] = new Vector();
                        continue;
                    case 114:
                        branchLists[stream.readInt()] = new Vector();
                        continue;
                    case 115:
                        choiceLists[stream.readInt()] = new Vector();
                        continue;
                    case 116:
                        itemLists[stream.readInt()].addElement(command);
                        continue;
                    case 117:
                        effectLists[stream.readInt()].addElement(command);
                        continue;
                    case 118:
                        soundLists[stream.readInt()].addElement(command);
                        continue;
                    case 119:
                        actorLists[stream.readInt()].addElement(command);
                        continue;
                    case 120:
                        branchLists[stream.readInt()].addElement(command);
                        continue;
                    case 121:
                        choiceLists[stream.readInt()].addElement(command);
                        continue;
                    case 2:
                        int enemyId = stream.readInt();
                        boolean hasSubCommands = stream.readBoolean();
                        // Slots are not cleared after use here, so a later command naming the same
                        // index shares the same Vectors.
                        if (hasSubCommands) {
                            Vector winActions = null;
                            Vector loseActions = null;
                            Vector escapeActions = null;
                            int listId = stream.readInt();
                            if (stream.readBoolean()) {
                                winActions = actorLists[listId];
                            }
                            if (stream.readBoolean()) {
                                loseActions = branchLists[listId];
                            }
                            if (stream.readBoolean()) {
                                escapeActions = choiceLists[listId];
                            }
                            command = new ConditionalCommand(new int[]{enemyId}, winActions, loseActions, escapeActions);
                            continue;
                        }
                        command = new ConditionalCommand(new int[]{enemyId}, null, null, null);
                        continue;
                    case 3:
                        String text1 = stream.readUTF();
                        String text2 = stream.readUTF();
                        String text3 = stream.readUTF();
                        String text4 = stream.readUTF();
                        String text5 = stream.readUTF();
                        String text6 = stream.readUTF();
                        int x = stream.readInt();
                        int y = stream.readInt();
                        command = new DialogCommand(pendingChoices, text1, text2, text3, text4, text5, text6, x, y);
                        continue;
                    case 9:
                        command = new ChoiceCommand(pendingItems, stream);
                        continue;
                    case 19:
                        int listId = stream.readInt();
                        String label1 = stream.readUTF();
                        String label2 = stream.readUTF();
                        String label3 = stream.readUTF();
                        x = stream.readInt();
                        y = stream.readInt();
                        // The three lists stay in their slots after this, unlike in loadCommands.
                        command = new SpawnCommand(itemLists[listId], effectLists[listId], soundLists[listId], label1, label2, label3, x, y);
                        continue;
                    case 37:
                        listId = stream.readInt();
                        switch (recordType = stream.readByte()) {
                            case 0:
                                int switchId = stream.readInt();
                                int state = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], switchId, state, recordType);
                                continue;

                            case 1:
                                int variableId = stream.readInt();
                                int value = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], variableId, value, recordType);

                                continue;
                            case 2:
                                variableId = stream.readInt();
                                value = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], variableId, value, recordType);
                                continue;
                            case 3:
                                x = stream.readInt();
                                y = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], x, y, recordType);
                                continue;
                            case 4:
                                int slot = stream.readInt();
                                int memberId = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], slot, memberId, recordType);
                                continue;
                            case 5:
                                int money = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], money, recordType);
                                continue;
                            case 6:
                                String musicA = stream.readUTF();
                                String musicB = stream.readUTF();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], musicA, musicB, recordType);
                                continue;
                            case 7:
                                int direction = stream.readInt();
                                command = new ActorCommand(actorLists[listId], branchLists[listId], direction, recordType);
                                continue;
                        }
                        // A subtype outside 0 to 7 builds nothing, and the previous command stays
                        // current.
                        continue;
                }
                continue;
            }
            // The stream is closed only when every record has been read without error.
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure discards the partly built page, so callers get either a complete page or
            // null.
            page = null;
        }

        return page;
    }

}
