// Stand-in for Minecraft's MultiLineEditBox: a text area; enter types a line break.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    public static final class Builder {
        private int x;
        private int y;
        private Component placeholder = Component.empty();

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setPlaceholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(x, y, width, height, placeholder, message);
        }
    }

    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private boolean allSelected;
    private Consumer<String> valueListener = v -> {};

    private MultiLineEditBox(int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.placeholder = placeholder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        this.characterLimit = limit;
    }

    public void setValueListener(Consumer<String> listener) {
        this.valueListener = listener;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        allSelected = false;
        valueListener.accept(value);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean charTyped(String text) {
        // Text is taken whenever the box is active, whatever its focus, visibility or characters;
        // Minecraft's MultiLineEditBox inserts a typed character only when the box is visible and
        // focused and the character is allowed in chat.
        if (!active) return false;
        setValue((allSelected ? "" : value) + text);
        return true;
    }

    @Override
    public boolean keyPressed(String key) {
        if (!active) return false;
        switch (key) {
            case "enter" -> charTyped("\n");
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
        String shown = value.isEmpty() ? "(" + placeholder.getString() + ")" : value.replace("\n", "\\n");
        return "textarea [" + shown + "]";
    }
}
