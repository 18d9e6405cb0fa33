/*
 * Sets up the server side and the parts both sides share. It registers the wire format of each
 * custom packet, then sends the four client-to-server requests to ChecklistServer along with the
 * player who sent them. Packet types are registered before the receivers because Fabric will not
 * accept a receiver for a payload type it has not registered. Server lifecycle hooks bracket
 * TrackedStore: it is loaded once the server has started, ticked at the end of every server tick,
 * and unloaded while the server stops. An OCR self-test runs during initialization only when
 * OcrSelfTest reports that it was requested.
 */
package io.github.evvanor.materialchecklist;

import io.github.evvanor.materialchecklist.core.ocr.OcrSelfTest;
import io.github.evvanor.materialchecklist.net.CountsPayload;
import io.github.evvanor.materialchecklist.net.CountsRequestPayload;
import io.github.evvanor.materialchecklist.net.FindRequestPayload;
import io.github.evvanor.materialchecklist.net.FindResultPayload;
import io.github.evvanor.materialchecklist.net.TrackTogglePayload;
import io.github.evvanor.materialchecklist.net.TrackedListPayload;
import io.github.evvanor.materialchecklist.net.TrackedQueryPayload;
import io.github.evvanor.materialchecklist.server.ChecklistServer;
import io.github.evvanor.materialchecklist.server.TrackedStore;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MaterialChecklistMod implements ModInitializer {

    public static final String MOD_ID = "materialchecklist";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // C2S
        PayloadTypeRegistry.serverboundPlay().register(TrackTogglePayload.TYPE, TrackTogglePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TrackedQueryPayload.TYPE, TrackedQueryPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CountsRequestPayload.TYPE, CountsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FindRequestPayload.TYPE, FindRequestPayload.CODEC);

        // S2C
        PayloadTypeRegistry.clientboundPlay().register(TrackedListPayload.TYPE, TrackedListPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CountsPayload.TYPE, CountsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FindResultPayload.TYPE, FindResultPayload.CODEC);

        // Each receiver passes context.player(), the player whose connection delivered the packet,
        // so ChecklistServer knows which player asked.
        ServerPlayNetworking.registerGlobalReceiver(TrackTogglePayload.TYPE,
                (payload, context) -> ChecklistServer.onToggle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(TrackedQueryPayload.TYPE,
                (payload, context) -> ChecklistServer.onQuery(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(CountsRequestPayload.TYPE,
                (payload, context) -> ChecklistServer.onCounts(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(FindRequestPayload.TYPE,
                (payload, context) -> ChecklistServer.onFind(context.player(), payload));

        // On disconnect the leaving player is passed to ChecklistServer.forget, so what it keeps
        // per player does not outlive that connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ChecklistServer.forget(handler.getPlayer()));

        // The method reference receives the started server, while unload takes no argument, hence
        // the lambda on the next line.
        ServerLifecycleEvents.SERVER_STARTED.register(TrackedStore::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TrackedStore.unload());
        ServerTickEvents.END_SERVER_TICK.register(server -> TrackedStore.tick());

        if (OcrSelfTest.requested()) {
            runOcrSelfTest();
        }
    }

    /** Where OCR language data is cached, under this mod's config dir. */
    public static Path ocrCacheDir() {
        // Resolves to materialchecklist/tessdata inside the loader's config directory; resolving
        // only builds the path and creates no directory.
        return FabricLoader.getInstance().getConfigDir().resolve("materialchecklist").resolve("tessdata");
    }

    private static void runOcrSelfTest() {
        // Catching Throwable rather than Exception means even an Error, such as a failed native
        // library load, is logged, and mod initialization still completes.
        try {
            LOGGER.info("OCR self-test read: \"{}\"", OcrSelfTest.run(ocrCacheDir()));
        } catch (Throwable t) {
            LOGGER.error("OCR self-test failed", t);
        }
    }
}
