// Stand-in for the player at the keyboard, mouse and screen: one action per input line, answers as text.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class Console {
    /** A player's mistake: answered as {@code error: ...}. */
    private static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message, null, false, false);
        }
    }

    private static final List<String> SCREEN_KEYS = List.of("escape", "backspace", "enter", "ctrl+a");
    private static final int SHULKER_SLOTS = 27;

    private final Path gameDir;
    private final boolean modded;
    private final BufferedReader in;
    private final PrintStream out;
    private final boolean echo;
    private final Minecraft client;
    private final Map<ResourceKey<Level>, Level.Store> stores = new LinkedHashMap<>();
    private final Player.State player = new Player.State();
    private MinecraftServer server;
    private double mouseX = -1;
    private double mouseY = -1;

    Console(Path gameDir, boolean modded, InputStream in, PrintStream out, boolean echo) {
        this.gameDir = gameDir;
        this.modded = modded;
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
        this.echo = echo;
        this.client = new Minecraft(gameDir);
        stores.put(Level.OVERWORLD, new Level.Store());
        stores.put(Level.NETHER, new Level.Store());
        stores.put(Level.END, new Level.Store());
        player.x = 0.5;
        player.y = 64;
        player.z = 0.5;
        player.dimension = Level.OVERWORLD.identifier().toString();
    }

    // ---------------------------------------------------------------- session

    /** Starts the integrated server on the world and connects the client to it. */
    void join() {
        if (server != null) throw new Failure("already in the world");
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"), stores, modded);
        server.setPlayer(new ServerPlayer(server, player));
        client.player = new LocalPlayer(player);
        client.level = new ClientLevel(dimension(), stores.get(dimension()));
        client.connection = new ClientPacketListener();
        client.hitResult = miss();
        Wire.connect(server);
        server.start();
    }

    private void disconnect() {
        if (server == null) throw new Failure("not in a world");
        try {
            client.gui.setScreen(null);
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
            if (server.isModded()) {
                ServerPlayConnectionEvents.DISCONNECT.invoker()
                        .onPlayDisconnect(new ServerGamePacketListenerImpl(server.getPlayer()), server);
            }
            server.stop();
        } finally {
            // Out of the world even when a listener failed.
            Wire.connect(null);
            server = null;
            client.level = null;
            client.player = null;
            client.connection = null;
            client.hitResult = null;
        }
    }

    /** Leaves the world if in one; a listener's failure is reported, not thrown. */
    private void leave() {
        if (server == null) return;
        try {
            disconnect();
        } catch (Throwable t) {
            out.println("error: " + t + where(t));
            t.printStackTrace();
        }
    }

    String where() {
        return num(player.x) + " " + num(player.y) + " " + num(player.z) + " in " + player.dimension;
    }

    /** Reads and answers lines until {@code quit} or the end of the input, then leaves the world. */
    void loop() {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String text = line.strip();
                if (text.isEmpty() || text.startsWith("#")) continue;
                if (echo) out.println("> " + text);
                Screen screenBefore = client.gui.screen();
                Component messageBefore = client.gui.hud.overlayMessage();
                boolean quit = false;
                try {
                    // The game keeps drawing: whatever the player acts on has been on screen.
                    draw(null);
                } catch (Throwable t) {
                    out.println("error: drawing the frame failed: " + t + where(t));
                    t.printStackTrace();
                }
                try {
                    quit = execute(text);
                } catch (Failure f) {
                    out.println("error: " + f.getMessage());
                } catch (Throwable t) {
                    out.println("error: " + t + where(t));
                    t.printStackTrace();
                }
                reportChanges(screenBefore, messageBefore);
                if (quit) {
                    out.println("bye");
                    out.flush();
                    return;
                }
                out.flush();
            }
            leave();
            out.println("end of input: left the game");
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Where it went wrong: the first frame in game or mod code, else the top one. */
    private static String where(Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        for (StackTraceElement e : trace) {
            String c = e.getClassName();
            if (!c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("io.netty.")) return " (at " + e + ")";
        }
        return trace.length == 0 ? "" : " (at " + trace[0] + ")";
    }

    /** Says when an action opened or closed a screen, or put a message on the action bar. */
    private void reportChanges(Screen screenBefore, Component messageBefore) {
        Screen screen = client.gui.screen();
        if (screen != screenBefore) out.println("screen: " + screenName(screen));
        Component message = client.gui.hud.overlayMessage();
        if (message != messageBefore && message != null) out.println("action bar: \"" + message.getString() + "\"");
    }

    private static String screenName(Screen screen) {
        return screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    // ---------------------------------------------------------------- commands

    private boolean execute(String line) {
        int space = line.indexOf(' ');
        String command = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : line.substring(space + 1);
        if (!command.equals("type") && !command.equals("paste")) rest = stripComment(rest);
        List<String> a = tokens(rest);
        switch (command) {
            case "help" -> help();
            case "status" -> status();
            case "tp" -> tp(a);
            case "give" -> give(a, "give");
            case "ender" -> give(a, "ender");
            case "cursor" -> cursor(a);
            case "place" -> place(a);
            case "put" -> put(a);
            case "loot" -> loot(a);
            case "break" -> breakBlock(a);
            case "look" -> look(a);
            case "open" -> open(a);
            case "close" -> key(List.of("escape"));
            case "key" -> key(a);
            case "click" -> click(a, rest.strip());
            case "dclick" -> doubleClick(a);
            case "scroll" -> scroll(a);
            case "mouse" -> mouse(a);
            case "type" -> type(rest);
            case "paste" -> paste(rest);
            case "drop" -> drop(a);
            case "tick" -> tick(a);
            case "wait" -> waitMs(a);
            case "frame" -> frame();
            case "disconnect" -> {
                disconnect();
                out.println("disconnected");
            }
            case "join" -> {
                join();
                out.println("joined the world at " + where());
            }
            case "quit" -> {
                leave();
                return true;
            }
            default -> throw new Failure("unknown command '" + command + "' (try 'help')");
        }
        return false;
    }

    private static String stripComment(String rest) {
        for (int i = 0; i < rest.length(); i++) {
            if (rest.charAt(i) == '#' && (i == 0 || Character.isWhitespace(rest.charAt(i - 1)))) {
                return rest.substring(0, i);
            }
        }
        return rest;
    }

    /** Splits on spaces; "double quotes" keep a token with spaces together. */
    private static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                if (token == null) token = new StringBuilder();
            } else if (Character.isWhitespace(c) && !quoted) {
                if (token != null) out.add(token.toString());
                token = null;
            } else {
                if (token == null) token = new StringBuilder();
                token.append(c);
            }
        }
        if (token != null) out.add(token.toString());
        return out;
    }

    private void help() {
        out.println("""
                commands:
                  tp X Y Z [overworld|the_nether|the_end]
                  give ITEM COUNT [with ITEM COUNT]...   (with: the stack carries those contents, e.g. a shulker_box)
                  cursor ITEM COUNT [with ...] | cursor none
                  ender ITEM COUNT [with ...]
                  place BLOCK X Y Z [north|south|east|west] [left|right]   (facing and half for chests)
                  put X Y Z ITEM COUNT [with ...]
                  loot X Y Z [TABLE] | break X Y Z
                  look X Y Z | look none
                  open | open inventory | open creative | close
                  key NAME   (%s, a letter or digit key, or escape, backspace, enter, ctrl+a)
                  click LABEL | click X Y | dclick X Y | scroll X Y AMOUNT | mouse X Y
                  type TEXT | paste TEXT (\\n = line break) | drop PATH...
                  tick [N] | wait MS | frame | status
                  disconnect | join | quit""".formatted(String.join(", ", KeyMapping.ALL.keySet())));
    }

    private void status() {
        out.println("player: " + where() + (server == null ? " (not in a world)" : ""));
        if (server != null) {
            out.println("looking at: " + describeHit());
            out.println("cursor: " + describe(client.player.containerMenu.getCarried()));
        }
        out.println("screen: " + screenName(client.gui.screen()));
        out.println("mouse: " + num(mouseX) + "," + num(mouseY));
    }

    private void tp(List<String> a) {
        inWorld();
        if (a.size() != 3 && a.size() != 4) throw new Failure("usage: tp X Y Z [DIMENSION]");
        double x = decimal(a.get(0));
        double y = decimal(a.get(1));
        double z = decimal(a.get(2));
        ResourceKey<Level> target = a.size() == 4 ? dimensionNamed(a.get(3)) : dimension();
        boolean changed = !target.equals(dimension());
        player.x = x;
        player.y = y;
        player.z = z;
        player.dimension = target.identifier().toString();
        if (changed) {
            client.level = new ClientLevel(target, stores.get(target));
            client.hitResult = miss();
        }
        out.println("at " + where());
    }

    private void give(List<String> a, String where) {
        inWorld();
        Parsed parsed = stack(a, 0, where + " ITEM COUNT [with ITEM COUNT]...");
        Container target = where.equals("ender") ? player.enderChest : player.inventory;
        int left = target.add(parsed.stack);
        String into = where.equals("ender") ? " into the ender chest" : "";
        out.println((into.isEmpty() ? "gave " : "put ") + parsed.text + into + (left > 0 ? "; " + left + " did not fit" : ""));
    }

    private void cursor(List<String> a) {
        inWorld();
        AbstractContainerMenu menu = client.player.containerMenu;
        if (a.size() == 1 && a.get(0).equalsIgnoreCase("none")) {
            menu.setCarried(ItemStack.EMPTY);
            out.println("cursor is empty");
            return;
        }
        Parsed parsed = stack(a, 0, "cursor ITEM COUNT [with ITEM COUNT]... | cursor none");
        if (parsed.stack.getCount() > parsed.stack.getMaxStackSize()) {
            throw new Failure("the cursor holds one stack: at most " + parsed.stack.getMaxStackSize()
                    + " " + parsed.stack.getItem().getName());
        }
        menu.setCarried(parsed.stack);
        out.println("cursor holds " + parsed.text);
    }

    private void place(List<String> a) {
        inWorld();
        if (a.size() < 4 || a.size() > 6) throw new Failure("usage: place BLOCK X Y Z [FACING] [left|right]");
        Block block = Blocks.BY_ID.get(Identifier.parse(a.get(0).toLowerCase(Locale.ROOT)).toString());
        if (block == null) throw new Failure("unknown block " + a.get(0) + " (known: " + String.join(", ", Blocks.BY_ID.keySet()) + ")");
        BlockPos pos = pos(a, 1);
        BlockState state = block.defaultBlockState();
        Direction facing = Direction.NORTH;
        ChestType type = ChestType.SINGLE;
        for (String option : a.subList(4, a.size())) {
            String o = option.toLowerCase(Locale.ROOT);
            switch (o) {
                case "left" -> type = ChestType.LEFT;
                case "right" -> type = ChestType.RIGHT;
                case "single" -> type = ChestType.SINGLE;
                case "north", "south", "east", "west" -> facing = Direction.byName(o);
                default -> throw new Failure("unknown option " + option + " (a facing north/south/east/west, or left/right)");
            }
        }
        boolean chest = block instanceof ChestBlock;
        if (!chest && a.size() > 4) throw new Failure("only a chest takes a facing or a half");
        if (chest) state = state.setValue(ChestBlock.FACING, facing).setValue(ChestBlock.TYPE, type);
        Level level = level();
        level.setBlock(pos, state);
        StringBuilder answer = new StringBuilder("placed " + describe(state) + " at " + pos);
        if (chest && type != ChestType.SINGLE) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            if (pairs(level, partner, pos)) {
                answer.append("; a double chest with ").append(partner);
            } else {
                answer.append("; its other half (").append(type == ChestType.LEFT ? "right" : "left")
                        .append(", facing ").append(facing.getName()).append(") belongs at ").append(partner);
            }
        }
        out.println(answer);
    }

    private void put(List<String> a) {
        inWorld();
        if (a.size() < 5) throw new Failure("usage: put X Y Z ITEM COUNT [with ITEM COUNT]...");
        BlockPos pos = pos(a, 0);
        Level level = level();
        if (!(level.getBlockEntity(pos) instanceof Container container)) {
            throw new Failure("no container at " + pos + " (" + describe(level.getBlockState(pos)) + ")");
        }
        Parsed parsed = stack(a, 3, "put X Y Z ITEM COUNT [with ITEM COUNT]...");
        int left = container.add(parsed.stack);
        out.println("put " + parsed.text + " into " + level.getBlockState(pos).getBlock().id() + " at " + pos
                + (left > 0 ? "; " + left + " did not fit" : ""));
    }

    private void loot(List<String> a) {
        inWorld();
        if (a.size() != 3 && a.size() != 4) throw new Failure("usage: loot X Y Z [TABLE]");
        BlockPos pos = pos(a, 0);
        Level level = level();
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainer container)) {
            throw new Failure("no loot container at " + pos + " (" + describe(level.getBlockState(pos)) + ")");
        }
        Identifier table = Identifier.parse(a.size() == 4 ? a.get(3).toLowerCase(Locale.ROOT) : "chests/simple_dungeon");
        container.setLootTable(ResourceKey.create(
                ResourceKey.<LootTable>createRegistryKey(Identifier.withDefaultNamespace("loot_table")), table));
        out.println(level.getBlockState(pos).getBlock().id() + " at " + pos + " holds unopened loot (" + table + ")");
    }

    private void breakBlock(List<String> a) {
        inWorld();
        if (a.size() != 3) throw new Failure("usage: break X Y Z");
        BlockPos pos = pos(a, 0);
        Level level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw new Failure("nothing to break at " + pos);
        String also = "";
        if (isDoubleHalf(state)) {
            // The other half of a broken double chest stands alone again, contents kept.
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            if (pairs(level, partner, pos)) {
                BlockState single = level.getBlockState(partner).setValue(ChestBlock.TYPE, ChestType.SINGLE);
                level.store().states.put(partner, single);
                BlockEntity be = level.getBlockEntity(partner);
                if (be != null) be.setBlockState(single);
                also = "; the chest at " + partner + " is a single chest now";
            }
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
        out.println("broke " + describe(state) + " at " + pos + also);
    }

    private void look(List<String> a) {
        inWorld();
        if (a.size() == 1 && a.get(0).equalsIgnoreCase("none")) {
            client.hitResult = miss();
            out.println("looking at nothing");
            return;
        }
        if (a.size() != 3) throw new Failure("usage: look X Y Z | look none");
        BlockPos pos = pos(a, 0);
        client.hitResult = new BlockHitResult(pos, false);
        out.println("looking at " + describeHit());
    }

    private void open(List<String> a) {
        inWorld();
        if (client.gui.screen() != null) throw new Failure("a screen is open; close it first");
        LocalPlayer local = client.player;
        String what = a.isEmpty() ? "" : a.get(0).toLowerCase(Locale.ROOT);
        switch (what) {
            case "inventory" -> {
                client.setScreenAndShow(new InventoryScreen(local.inventoryMenu, player.inventory));
                out.println("opened the inventory");
            }
            case "creative" -> {
                client.setScreenAndShow(new CreativeModeInventoryScreen(local.inventoryMenu, player.inventory));
                out.println("opened the creative inventory");
            }
            case "" -> openLookedAt();
            default -> throw new Failure("usage: open | open inventory | open creative");
        }
    }

    private void openLookedAt() {
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            throw new Failure("not looking at a block (use look X Y Z)");
        }
        BlockPos pos = hit.getBlockPos();
        Level level = client.level;
        BlockState state = level.getBlockState(pos);
        if (!(level.getBlockEntity(pos) instanceof Container container)) {
            throw new Failure("nothing to open at " + pos + " (" + describe(state) + ")");
        }
        String loot = firstOpen(container);
        Component title = Component.translatable(titleKey(state.getBlock()));
        if (isDoubleHalf(state)) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            if (pairs(level, partner, pos) && level.getBlockEntity(partner) instanceof Container other) {
                String otherLoot = firstOpen(other);
                if (loot.isEmpty()) loot = otherLoot;
                boolean left = state.getValue(ChestBlock.TYPE) == ChestType.LEFT;
                container = left ? new CompoundContainer(container, other) : new CompoundContainer(other, container);
                title = Component.translatable("container.chestDouble");
            }
        }
        AbstractContainerMenu menu = new AbstractContainerMenu(container, player.inventory);
        client.setScreenAndShow(new ContainerScreen(menu, player.inventory, title));
        out.println("opened " + title.getString() + " at " + pos + " (" + container.getContainerSize() + " slots)" + loot);
    }

    /** Opening a container with unopened loot rolls it (the stand-in has no loot to roll) and clears the table. */
    private static String firstOpen(Container container) {
        if (container instanceof RandomizableContainer r && r.getLootTable() != null) {
            String table = r.getLootTable().identifier().toString();
            r.setLootTable(null);
            return "; its loot " + table + " was opened";
        }
        return "";
    }

    private static String titleKey(Block block) {
        return switch (block.id()) {
            case "minecraft:barrel" -> "container.barrel";
            case "minecraft:shulker_box" -> "container.shulkerBox";
            default -> "container.chest";
        };
    }

    private void key(List<String> a) {
        if (a.size() != 1) throw new Failure("usage: key NAME");
        String name = a.get(0);
        if (SCREEN_KEYS.contains(name.toLowerCase(Locale.ROOT))) {
            Screen screen = client.gui.screen();
            if (screen == null) {
                out.println("no screen open: " + name + " does nothing");
                return;
            }
            boolean taken = screen.keyPressed(name.toLowerCase(Locale.ROOT));
            out.println("pressed " + name.toLowerCase(Locale.ROOT) + (taken ? "" : " (not taken)"));
            return;
        }
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            // A physical key: it presses every mapping bound to its code.
            int code = Character.toUpperCase(name.charAt(0));
            List<String> bound = new ArrayList<>();
            for (KeyMapping mapping : KeyMapping.ALL.values()) {
                // Mappings are matched by their default key, so a rebinding is ignored; the game
                // presses the mappings bound to that key now.
                if (mapping.getDefaultKey() != code) continue;
                mapping.click();
                bound.add(mapping.getName());
            }
            out.println("pressed " + name + (bound.isEmpty() ? " (bound to no key mapping)"
                    : ": " + String.join(", ", bound) + " (the game reads it on the next tick)"));
            return;
        }
        KeyMapping mapping = KeyMapping.ALL.get(name);
        if (mapping == null) {
            List<KeyMapping> matches = KeyMapping.ALL.values().stream()
                    .filter(k -> k.getName().endsWith("." + name)).toList();
            if (matches.size() == 1) mapping = matches.get(0);
        }
        if (mapping == null) {
            throw new Failure("no key " + name + " (keys: " + String.join(", ", KeyMapping.ALL.keySet())
                    + ", a letter or digit key, escape, backspace, enter, ctrl+a)");
        }
        mapping.click();
        out.println("pressed " + mapping.getName() + " (the game reads it on the next tick)");
    }

    private void click(List<String> a, String label) {
        Screen screen = screen();
        if (a.size() == 2 && isNumber(a.get(0)) && isNumber(a.get(1))) {
            double x = decimal(a.get(0));
            double y = decimal(a.get(1));
            boolean taken = press(screen, x, y, false);
            out.println("clicked at " + num(x) + "," + num(y) + (taken ? "" : " (nothing there took it)"));
            return;
        }
        if (label.isEmpty()) throw new Failure("usage: click LABEL | click X Y");
        if (label.length() >= 2 && label.startsWith("\"") && label.endsWith("\"")) {
            label = label.substring(1, label.length() - 1);
        }
        AbstractWidget widget = null;
        for (AbstractWidget w : List.copyOf(screen.widgets())) {
            if (w.visible && w.getMessage().getString().equals(label)) {
                widget = w;
                break;
            }
        }
        if (widget == null) {
            for (AbstractWidget w : List.copyOf(screen.widgets())) {
                if (w.visible && w.getMessage().getString().equalsIgnoreCase(label)) {
                    widget = w;
                    break;
                }
            }
        }
        if (widget == null) {
            List<String> labels = new ArrayList<>();
            for (AbstractWidget w : screen.widgets()) {
                if (w.visible) labels.add("\"" + w.getMessage().getString() + "\"");
            }
            throw new Failure("no widget labelled \"" + label + "\" on " + screen.getClass().getSimpleName()
                    + " (widgets: " + String.join(", ", labels) + ")");
        }
        int x = widget.getX() + widget.getWidth() / 2;
        int y = widget.getY() + widget.getHeight() / 2;
        boolean active = widget.active;
        boolean taken = press(screen, x, y, false);
        out.println("clicked \"" + widget.getMessage().getString() + "\" at " + x + "," + y
                + (!active ? " (inactive: nothing happened)" : taken ? "" : " (nothing there took it)"));
    }

    /** A double click arrives as two presses, the second one marked as a double click. */
    private void doubleClick(List<String> a) {
        Screen screen = screen();
        if (a.size() != 2) throw new Failure("usage: dclick X Y");
        double x = decimal(a.get(0));
        double y = decimal(a.get(1));
        press(screen, x, y, false);
        Screen now = client.gui.screen();
        boolean taken = now != null && press(now, x, y, true);
        out.println("double-clicked at " + num(x) + "," + num(y) + (taken ? "" : " (nothing there took it)"));
    }

    private boolean press(Screen screen, double x, double y, boolean doubleClick) {
        mouseX = x;
        mouseY = y;
        return screen.mouseClicked(new MouseButtonEvent(x, y, 0), doubleClick);
    }

    private void scroll(List<String> a) {
        Screen screen = screen();
        if (a.size() != 3) throw new Failure("usage: scroll X Y AMOUNT (positive scrolls up)");
        mouseX = decimal(a.get(0));
        mouseY = decimal(a.get(1));
        double amount = decimal(a.get(2));
        boolean taken = screen.mouseScrolled(mouseX, mouseY, 0, amount);
        out.println("scrolled " + num(amount) + " at " + num(mouseX) + "," + num(mouseY) + (taken ? "" : " (not taken)"));
    }

    private void mouse(List<String> a) {
        if (a.size() != 2) throw new Failure("usage: mouse X Y");
        mouseX = decimal(a.get(0));
        mouseY = decimal(a.get(1));
        out.println("mouse at " + num(mouseX) + "," + num(mouseY));
    }

    /** Types the text one character at a time, as keys would. */
    private void type(String text) {
        Screen screen = screen();
        if (text.isEmpty()) throw new Failure("usage: type TEXT");
        boolean taken = true;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            taken &= screen.charTyped(new String(Character.toChars(cp)));
            i += Character.charCount(cp);
        }
        out.println("typed \"" + text + "\"" + (taken ? "" : " (no text field took it)"));
    }

    /** Pastes the text at once; {@code \n} stands for a line break, {@code \\} for a backslash. */
    private void paste(String text) {
        Screen screen = screen();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                s.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                s.append(c);
            }
        }
        // The whole text goes through one charTyped call; in the game charTyped carries one
        // character per call and a paste arrives as ctrl+v read from the clipboard.
        boolean taken = screen.charTyped(s.toString());
        long lines = s.chars().filter(c -> c == '\n').count() + 1;
        out.println("pasted " + s.length() + " characters, " + lines + " line" + (lines == 1 ? "" : "s")
                + (taken ? "" : " (no text field took it)"));
    }

    private void drop(List<String> a) {
        Screen screen = screen();
        if (a.isEmpty()) throw new Failure("usage: drop PATH...");
        List<Path> paths = a.stream().map(p -> Path.of(p).toAbsolutePath().normalize()).toList();
        screen.onFilesDrop(paths);
        out.println("dropped " + String.join(", ", paths.stream().map(Path::toString).toList())
                + " on " + screen.getClass().getSimpleName());
    }

    private void tick(List<String> a) {
        int n = a.isEmpty() ? 1 : count(a.get(0));
        int paused = 0;
        for (int i = 0; i < n; i++) {
            if (!tickOnce()) paused++;
        }
        out.println("ticked " + n + (paused > 0 ? " (server paused for " + paused + ": a pause screen is open)" : ""));
    }

    /** One game tick: the client, then the integrated server unless a pause screen holds it. */
    private boolean tickOnce() {
        client.tick();
        if (server == null) return true;
        Screen screen = client.gui.screen();
        if (screen != null && screen.isPauseScreen()) return false;
        server.tick();
        return true;
    }

    private void waitMs(List<String> a) {
        if (a.size() != 1) throw new Failure("usage: wait MS");
        long ms = count(a.get(0));
        long start = System.nanoTime();
        int ticks = 0;
        long end = start + ms * 1_000_000L;
        while (true) {
            long next = start + (ticks + 1) * 50_000_000L;
            if (next > end) break;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            tickOnce();
            ticks++;
        }
        out.println("waited " + ms + " ms (" + ticks + " ticks)");
    }

    // ---------------------------------------------------------------- frame

    private void frame() {
        out.println("frame:");
        draw(out);
        out.println("end of frame");
    }

    /**
     * Draws one frame: the world overlay, the HUD, then the open screen, as the game does. With
     * {@code print} null nothing is shown (the frames drawn between the player's actions).
     */
    private void draw(PrintStream print) {
        PrintStream p = print != null ? print : new PrintStream(java.io.OutputStream.nullOutputStream());
        int mx = (int) Math.floor(mouseX);
        int my = (int) Math.floor(mouseY);
        boolean inWorld = client.level != null && client.player != null;
        List<String> overlay = inWorld ? worldOverlay() : List.of();
        Screen screen = client.gui.screen();
        p.println("screen: " + screenName(screen) + (screen == null ? "" : " (mouse " + mx + "," + my + ")"));
        if (inWorld) {
            List<String> hud = new ArrayList<>();
            for (Map.Entry<Identifier, HudElement> layer : HudElementRegistry.layers()) {
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
                layer.getValue().extractRenderState(g, DeltaTracker.ONE);
                List<String> draws = g.draws();
                if (draws.isEmpty()) continue;
                hud.add("  layer " + layer.getKey());
                for (String draw : draws) hud.add("  " + draw);
            }
            if (screen != null) printScreen(p, screen, mx, my);
            p.println("hud:");
            hud.forEach(p::println);
        } else {
            if (screen != null) printScreen(p, screen, mx, my);
            p.println("hud: (not in a world)");
        }
        Component message = client.gui.hud.overlayMessage();
        p.println("action bar: " + (message == null ? "none" : "\"" + message.getString() + "\""));
        overlay.forEach(p::println);
    }

    private static void printScreen(PrintStream p, Screen screen, int mx, int my) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, g, mx, my, 0);
        screen.extractRenderState(g, mx, my, 0);
        for (String draw : g.draws()) p.println("  " + draw);
    }

    private List<String> worldOverlay() {
        List<String> lines = new ArrayList<>();
        LevelRenderState levelState = new LevelRenderState();
        Vec3 eye = client.player.getEyePosition();
        levelState.cameraRenderState.pos = eye;
        PoseStack poses = new PoseStack();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
            @Override
            public LevelRenderState levelState() {
                return levelState;
            }

            @Override
            public PoseStack poseStack() {
                return poses;
            }

            @Override
            public SubmitNodeCollector submitNodeCollector() {
                return collector;
            }
        });
        List<SubmitNodeCollector.Vertex> vertices = collector.vertices();
        int quads = vertices.size() / 4;
        lines.add("world overlay: camera at " + vec(eye.x, eye.y, eye.z) + ", " + quads + " quad" + (quads == 1 ? "" : "s")
                + " (corners relative to the camera)");
        for (int i = 0; i + 4 <= vertices.size(); i += 4) {
            List<SubmitNodeCollector.Vertex> quad = vertices.subList(i, i + 4);
            SubmitNodeCollector.Vertex first = quad.get(0);
            StringBuilder line = new StringBuilder("  quad " + first.renderType() + " " + rgba(first));
            for (SubmitNodeCollector.Vertex v : quad) {
                line.append(' ').append(vec(v.x(), v.y(), v.z()));
                if (v.r() != first.r() || v.g() != first.g() || v.b() != first.b() || v.a() != first.a()) {
                    line.append(' ').append(rgba(v));
                }
            }
            lines.add(line.toString());
        }
        for (int i = quads * 4; i < vertices.size(); i++) {
            SubmitNodeCollector.Vertex v = vertices.get(i);
            lines.add("  vertex " + v.renderType() + " " + rgba(v) + " " + vec(v.x(), v.y(), v.z()));
        }
        return lines;
    }

    private static String rgba(SubmitNodeCollector.Vertex v) {
        return "rgba(" + v.r() + "," + v.g() + "," + v.b() + "," + v.a() + ")";
    }

    private static String vec(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z);
    }

    // ---------------------------------------------------------------- helpers

    private record Parsed(ItemStack stack, String text) {}

    /** ITEM COUNT [with ITEM COUNT]... from {@code a[from]} on. */
    private Parsed stack(List<String> a, int from, String usage) {
        if (a.size() < from + 2) throw new Failure("usage: " + usage);
        Item item = item(a.get(from));
        int count = count(a.get(from + 1));
        ItemStack stack = new ItemStack(item, count);
        StringBuilder text = new StringBuilder(count + " " + item.getName());
        int i = from + 2;
        if (i < a.size()) {
            List<ItemStack> contents = new ArrayList<>();
            List<String> said = new ArrayList<>();
            while (i < a.size()) {
                if (!a.get(i).equalsIgnoreCase("with") || i + 2 >= a.size()) throw new Failure("usage: " + usage);
                Item inside = item(a.get(i + 1));
                int n = count(a.get(i + 2));
                said.add(n + " " + inside.getName());
                for (int left = n; left > 0; ) {
                    int part = Math.min(left, inside.getDefaultMaxStackSize());
                    contents.add(new ItemStack(inside, part));
                    left -= part;
                }
                i += 3;
            }
            if (contents.size() > SHULKER_SLOTS) {
                throw new Failure("that is " + contents.size() + " stacks; a box holds " + SHULKER_SLOTS);
            }
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
            text.append(" holding ").append(String.join(", ", said));
        }
        return new Parsed(stack, text.toString());
    }

    private static Item item(String token) {
        Identifier id = Identifier.tryParse(token.toLowerCase(Locale.ROOT));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || id.getPath().equals("air")) {
            throw new Failure("unknown item " + token);
        }
        return BuiltInRegistries.ITEM.getValue(id);
    }

    private static int count(String token) {
        try {
            int n = Integer.parseInt(token);
            if (n < 1) throw new Failure("a count is 1 or more, not " + token);
            return n;
        } catch (NumberFormatException e) {
            throw new Failure("not a count: " + token);
        }
    }

    private static boolean isNumber(String token) {
        try {
            Double.parseDouble(token);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double decimal(String token) {
        try {
            double d = Double.parseDouble(token);
            if (!Double.isFinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Failure("not a number: " + token);
        }
    }

    private static BlockPos pos(List<String> a, int from) {
        try {
            return new BlockPos(Integer.parseInt(a.get(from)), Integer.parseInt(a.get(from + 1)),
                    Integer.parseInt(a.get(from + 2)));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new Failure("a block position is three whole numbers X Y Z");
        }
    }

    private static String num(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e9) return Long.toString((long) d);
        String s = String.format(Locale.ROOT, "%.3f", d);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private void inWorld() {
        if (server == null || client.player == null) throw new Failure("not in a world");
    }

    private Screen screen() {
        Screen screen = client.gui.screen();
        if (screen == null) throw new Failure("no screen open");
        return screen;
    }

    private ResourceKey<Level> dimension() {
        for (ResourceKey<Level> key : stores.keySet()) {
            if (key.identifier().toString().equals(player.dimension)) return key;
        }
        return Level.OVERWORLD;
    }

    private ResourceKey<Level> dimensionNamed(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.equals("nether")) n = "the_nether";
        if (n.equals("end")) n = "the_end";
        Identifier id = Identifier.tryParse(n);
        for (ResourceKey<Level> key : stores.keySet()) {
            if (key.identifier().equals(id)) return key;
        }
        throw new Failure("unknown dimension " + name + " (overworld, the_nether, the_end)");
    }

    /** The server's level of the player's dimension (it shares its blocks with the client's). */
    private Level level() {
        return server.getLevel(dimension());
    }

    private BlockHitResult miss() {
        return new BlockHitResult(BlockPos.containing(player.x, player.y + Player.EYE_HEIGHT, player.z), true);
    }

    private String describeHit() {
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return "nothing";
        BlockPos pos = hit.getBlockPos();
        double distance = Math.sqrt(client.player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)));
        return describe(client.level.getBlockState(pos)) + " at " + pos + ", "
                + String.format(Locale.ROOT, "%.1f", distance) + " blocks from the eyes";
    }

    /** A block state with its chest properties in a fixed order. */
    private static String describe(BlockState state) {
        StringBuilder s = new StringBuilder(state.getBlock().id());
        if (state.hasProperty(ChestBlock.FACING)) s.append(" facing=").append(state.getValue(ChestBlock.FACING).getName());
        if (state.hasProperty(ChestBlock.TYPE)) s.append(" type=").append(state.getValue(ChestBlock.TYPE).name().toLowerCase(Locale.ROOT));
        return s.toString();
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + stack.getItem().getName()
                + (stack.get(DataComponents.CONTAINER) != null ? " (with contents)" : "");
    }

    private static boolean isDoubleHalf(BlockState state) {
        return state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)
                && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE;
    }

    /** Whether the chest at {@code partner} is the matching other half of the one at {@code pos}. */
    private static boolean pairs(Level level, BlockPos partner, BlockPos pos) {
        BlockState other = level.getBlockState(partner);
        BlockState mine = level.getBlockState(pos);
        return isDoubleHalf(other) && isDoubleHalf(mine)
                && other.getValue(ChestBlock.FACING) == mine.getValue(ChestBlock.FACING)
                && other.getValue(ChestBlock.TYPE) != mine.getValue(ChestBlock.TYPE)
                && partner.relative(ChestBlock.getConnectedDirection(other)).equals(pos);
    }
}
