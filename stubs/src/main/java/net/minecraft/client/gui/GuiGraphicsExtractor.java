// Stand-in for Minecraft's GuiGraphicsExtractor: drawing is recorded as lines of text, not painted.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> draws = new ArrayList<>();
    private String tooltip;
    private int dx;
    private int dy;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** What was drawn, one line per call, in order. */
    public List<String> draws() {
        List<String> out = new ArrayList<>(draws);
        if (tooltip != null) out.add(tooltip);
        return out;
    }

    private static String colour(int argb) {
        return String.format("#%08X", argb);
    }

    /** Moves what is drawn next by this much (a container screen draws its slots panel-relative). */
    public void translate(int x, int y) {
        dx += x;
        dy += y;
    }

    /** Records a widget as the player sees it (the stand-in's own drawing of widgets). */
    public void widget(String description) {
        draws.add(description);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        draws.add("fill " + (x1 + dx) + "," + (y1 + dy) + " " + (x2 + dx) + "," + (y2 + dy) + " " + colour(argb));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        draws.add("outline " + (x + dx) + "," + (y + dy) + " " + width + "x" + height + " " + colour(argb));
    }

    /**
     * The shadow flag is dropped from the record, while the game draws a drop shadow when it is
     * true.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        draws.add("text \"" + text + "\" " + (x + dx) + "," + (y + dy) + " " + colour(argb));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, argb, true);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int argb) {
        for (String line : font.split(text.getString(), width)) {
            text(font, line, x, y, argb, false);
            y += font.lineHeight;
        }
    }

    public void item(ItemStack stack, int x, int y) {
        draws.add("item " + (stack.isEmpty() ? "empty" : stack.getItem().getName()) + " " + (x + dx) + "," + (y + dy));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = "tooltip \"" + text.getString() + "\" " + x + "," + y;
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, stack.getHoverName(), x, y);
    }
}
