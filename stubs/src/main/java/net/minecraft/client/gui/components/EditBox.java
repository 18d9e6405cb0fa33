// Stand-in for Minecraft's EditBox: a one-line text field; typing appends, select-all then typing replaces.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private boolean allSelected;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        allSelected = false;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        allSelected = false;
    }

    @Override
    public boolean charTyped(String text) {
        // Text is taken here whether or not the box is visible or focused, and whatever its
        // characters; Minecraft's EditBox takes typed text only when it is visible, focused and
        // editable, and keeps only characters allowed in chat.
        if (!active || !editable) return false;
        setValue((allSelected ? "" : value) + text);
        return true;
    }

    @Override
    public boolean keyPressed(String key) {
        if (!active || !editable) return false;
        switch (key) {
            case "backspace" -> setValue(allSelected || value.isEmpty() ? "" : value.substring(0, value.length() - 1));
            case "ctrl+a" -> allSelected = true;
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String describe() {
        String shown = value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value;
        return "editbox [" + shown + "]" + (editable ? "" : " (not editable)");
    }
}
