/*
 * Builds the checklist panel on each HUD pass from the active project, ProgressModel's progress
 * and the user's config. extract filters the rows and measures every string first to size the
 * panel. It then places the panel in the configured corner and draws the header, bar, rows and
 * footer in that order, moving cy down the panel as it goes. amount, format, colour and trim
 * supply each row's text and colour.
 */
package io.github.evvanor.materialchecklist.client.hud;

import io.github.evvanor.materialchecklist.client.FindController;
import io.github.evvanor.materialchecklist.client.ItemIndex;
import io.github.evvanor.materialchecklist.client.ProgressModel;
import io.github.evvanor.materialchecklist.client.config.ConfigIo;
import io.github.evvanor.materialchecklist.client.store.ProjectStore;
import io.github.evvanor.materialchecklist.core.config.ChecklistConfig;
import io.github.evvanor.materialchecklist.core.count.StackMath;
import io.github.evvanor.materialchecklist.core.list.Progress;
import io.github.evvanor.materialchecklist.core.list.Project;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The checklist drawn over the game: a compact panel pinned to a screen corner,
 * with a header, an overall progress bar and one row per item — icon, name,
 * have / need. Registered at {@link VanillaHudElements#CHAT} so it sits beneath
 * the chat overlay.
 */
public final class ChecklistHud {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("materialchecklist", "checklist");

    private static final int MARGIN = 4;
    private static final int PAD = 4;
    private static final int ROW_H = 17;
    private static final int ICON = 16;
    private static final int MAX_NAME_W = 110;
    private static final int BAR_H = 3;

    private static final int PANEL = 0x90000000;
    private static final int TITLE = 0xFFFFFFFF;
    private static final int NAME = 0xFFE0E0E0;
    private static final int DONE_NAME = 0xFF8FA88F;
    private static final int MISSING = 0xFFFF7A6B;
    private static final int PARTIAL = 0xFFFFD25A;
    private static final int DONE = 0xFF7CF27C;
    private static final int NEARBY = 0xFFFFC400;
    private static final int BAR_BG = 0xFF3A3A3A;
    private static final int FAINT = 0xFFA0A0A0;

    private ChecklistHud() {}

    public static void register() {
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, ID, ChecklistHud::extract);
    }

    private static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        ChecklistConfig cfg = ConfigIo.get();
        if (!cfg.hudVisible || client.player == null) {
            return;
        }
        Project project = ProjectStore.active().orElse(null);
        Progress progress = ProgressModel.progress();
        // Nothing is drawn without an active list or with an empty progress, so an empty panel
        // never appears.
        if (project == null || progress == null || progress.total() == 0) {
            return;
        }
        Font font = client.font;

        List<Progress.Row> rows = new ArrayList<>();
        for (Progress.Row row : progress.rows()) {
            if (cfg.hideCompleted && row.done()) {
                continue;
            }
            rows.add(row);
        }
        // hidden counts rows beyond the cap. With 12 visible rows and hudRows 8, the first 8 are
        // shown and the footer reports 4 more.
        int hidden = Math.max(0, rows.size() - cfg.hudRows);
        List<Progress.Row> shown = rows.subList(0, Math.min(rows.size(), cfg.hudRows));

        // Size the panel to its widest row, capped so the name truncates instead
        // of forcing the panel across the whole screen.
        String title = trim(font, project.name(), MAX_NAME_W);
        String tally = progress.doneCount() + "/" + progress.total();
        // The header sets a floor: title plus tally with 8 px between them, and never less than
        // 120.
        int width = Math.max(font.width(title) + PAD * 2 + font.width(tally), 120);
        List<String> names = new ArrayList<>();
        List<String> amounts = new ArrayList<>();
        for (Progress.Row row : shown) {
            String name = trim(font, ItemIndex.name(row.entry().itemId()).getString(), MAX_NAME_W);
            String amount = amount(row, cfg.stackNotation);
            names.add(name);
            amounts.add(amount);
            // Each row needs the icon, a 4 px gap, the name, padding, the amount and a 10 px
            // column kept free for the status glyph.
            width = Math.max(width, PAD + ICON + 4 + font.width(name) + PAD + font.width(amount) + 10);
        }

        // The overflow footer doubles as the completion banner.
        Component footer = progress.complete()
                ? Component.translatable("materialchecklist.hud.complete")
                : hidden > 0 ? Component.translatable("materialchecklist.hud.more", hidden) : null;

        // Height stacks the header line, the bar and the rows, plus an optional footer line. With
        // a 9 px line height, 3 rows and no footer it is 4 + 9 + 2 + 3 + 3 + 51 + 4 - 2 = 74.
        int height = PAD + font.lineHeight + 2 + BAR_H + 3 + shown.size() * ROW_H
                + (footer == null ? 0 : font.lineHeight + 2)
                + PAD - 2;
        // Padding for both sides is added after measuring. From here on width is the full panel
        // width, and the inner width is width - PAD * 2.
        width += PAD * 2;

        int x = cfg.hudCorner.right() ? g.guiWidth() - width - MARGIN : MARGIN;
        // Bottom corners measure up from the screen edge, and the left one is raised a further 40
        // px by bottomInset.
        int y = cfg.hudCorner.bottom() ? g.guiHeight() - height - MARGIN - bottomInset(cfg) : MARGIN;

        g.fill(x, y, x + width, y + height, PANEL);
        int cx = x + PAD;
        int cy = y + PAD;

        g.text(font, title, cx, cy, TITLE, true);
        // The tally is right-aligned to the inner edge and turns green once the list is complete.
        g.text(font, tally, cx + width - PAD * 2 - font.width(tally), cy,
                progress.complete() ? DONE : FAINT, true);
        cy += font.lineHeight + 2;

        int barW = width - PAD * 2;
        g.fill(cx, cy, cx + barW, cy + BAR_H, BAR_BG);
        // The filled length rounds the fraction over the inner width: 0.25 of a 120 px bar fills
        // 30 px.
        g.fill(cx, cy, cx + (int) Math.round(barW * progress.fraction()), cy + BAR_H, DONE);
        cy += BAR_H + 3;

        for (int i = 0; i < shown.size(); i++) {
            Progress.Row row = shown.get(i);
            String itemId = row.entry().itemId();
            g.item(ItemIndex.stack(itemId), cx, cy);
            // Centres the text on the 16 px icon. With a 9 px line height the offset is (16 - 9) /
            // 2 + 1 = 4.
            int textY = cy + (ICON - font.lineHeight) / 2 + 1;
            g.text(font, names.get(i), cx + ICON + 4, textY, row.done() ? DONE_NAME : NAME, true);

            // Right-aligns the amount 10 px short of the inner edge, leaving room for the glyph
            // drawn 8 px from that edge.
            int amountX = cx + width - PAD * 2 - 10 - font.width(amounts.get(i));
            g.text(font, amounts.get(i), amountX, textY, colour(row), true);

            // Status glyph on the right: a tick once the need is met, an amber dot
            // when FindController reports the item nearby.
            if (row.done()) {
                g.text(font, "✔", cx + width - PAD * 2 - 8, textY, DONE, true);
            } else if (FindController.foundNearby(client, itemId)) {
                g.text(font, "●", cx + width - PAD * 2 - 8, textY, NEARBY, true);
            }
            cy += ROW_H;
        }

        if (footer != null) {
            // A complete list shows the completion text here even when rows are hidden, so the
            // hidden count is left out then.
            g.text(font, footer, cx, cy + 1, progress.complete() ? DONE : FAINT, true);
        }
    }

    /** Extra bottom offset for bottom-anchored panels on the left side of the screen. */
    private static int bottomInset(ChecklistConfig cfg) {
        // Only left-side panels get the 40 px lift; right-side ones sit at the plain margin.
        return cfg.hudCorner.right() ? 0 : 40;
    }

    /** The have / need figures, in the configured notation. */
    private static String amount(Progress.Row row, boolean stacks) {
        int stack = ItemIndex.stackSize(row.entry().itemId());
        long need = row.entry().needed();
        // A row marked done with fewer items than needed shows only the need. For example, need 64
        // with 10 on hand gives 64 rather than 10 / 64.
        if (row.done() && row.have() < need) {
            // Done without the full amount on hand: show only the need.
            return format(need, stack, stacks);
        }
        return format(row.have(), stack, stacks) + " / " + format(need, stack, stacks);
    }

    private static String format(long n, int stack, boolean stacks) {
        // Stack notation hands the count and the item's stack size to StackMath; otherwise the
        // plain count is shown.
        return stacks ? StackMath.format(n, stack) : Long.toString(n);
    }

    private static int colour(Progress.Row row) {
        if (row.done()) {
            return DONE;
        }
        // An unfinished row is amber once any of the item is on hand and red at zero.
        return row.have() > 0 ? PARTIAL : MISSING;
    }

    private static String trim(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        // Cuts the text at maxWidth minus the ellipsis width, so the text plus the appended
        // ellipsis fits within maxWidth.
        return font.plainSubstrByWidth(text, maxWidth - font.width(ellipsis)) + ellipsis;
    }
}
