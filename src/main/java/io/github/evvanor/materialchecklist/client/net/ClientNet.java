/*
 * Client networking for the checklist. register installs receivers that pass incoming counts,
 * tracked lists and find results to ProgressModel, TrackedController and FindController. The other
 * methods build request payloads from a Project or an item list and send them to the server.
 * serverHasMod probes whether the server accepts the counts request channel, and queryTracked
 * sends only when it does.
 */
package io.github.evvanor.materialchecklist.client.net;

import io.github.evvanor.materialchecklist.client.FindController;
import io.github.evvanor.materialchecklist.client.ProgressModel;
import io.github.evvanor.materialchecklist.client.TrackedController;
import io.github.evvanor.materialchecklist.core.list.Entry;
import io.github.evvanor.materialchecklist.core.list.Project;
import io.github.evvanor.materialchecklist.net.CountsPayload;
import io.github.evvanor.materialchecklist.net.CountsRequestPayload;
import io.github.evvanor.materialchecklist.net.FindRequestPayload;
import io.github.evvanor.materialchecklist.net.FindResultPayload;
import io.github.evvanor.materialchecklist.net.NetLimits;
import io.github.evvanor.materialchecklist.net.TrackTogglePayload;
import io.github.evvanor.materialchecklist.net.TrackedListPayload;
import io.github.evvanor.materialchecklist.net.TrackedQueryPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public final class ClientNet {

  private ClientNet() {
  }

  /** Registers the client-side payload receivers. */
  public static void register() {
    // Each payload type has its own receiver; the tracked and find handlers also get the client
    // from the context.
    ClientPlayNetworking.registerGlobalReceiver(CountsPayload.TYPE,
        (payload, context) -> ProgressModel.onCounts(payload));
    ClientPlayNetworking.registerGlobalReceiver(TrackedListPayload.TYPE,
        (payload, context) -> TrackedController.onList(context.client(), payload));
    ClientPlayNetworking.registerGlobalReceiver(FindResultPayload.TYPE,
        (payload, context) -> FindController.onResults(context.client(), payload));
  }

  /** Whether the connected server has this mod installed (it can receive ours). */
  public static boolean serverHasMod() {
    // The counts request channel stands in for the whole mod: if the server accepts it, the mod is
    // assumed present.
    return ClientPlayNetworking.canSend(CountsRequestPayload.TYPE);
  }

  /** Asks the server to refresh {@code project}'s entry counts. */
  public static void requestCounts(Project project, boolean includeEnderChest) {
    // Ids that fail to parse are skipped and do not count toward the cap, so the cap limits valid
    // ids in entry order; e.g. with a cap of 2 and entries "a:b", "bad id", "c:d", "e:f", the
    // request carries a:b and c:d.
    List<Identifier> ids = new ArrayList<>();
    for (Entry e : project.entries()) {
      Identifier id = Identifier.tryParse(e.itemId());
      if (id != null && ids.size() < NetLimits.ITEMS) {
        ids.add(id);
      }
    }
    ClientPlayNetworking.send(new CountsRequestPayload(project.id(), ids, includeEnderChest));
  }

  /** Asks the server for {@code project}'s tracked positions. */
  public static void queryTracked(Project project) {
    // Only this request checks serverHasMod first; without the check the send would go to a
    // channel the server may not accept.
    if (serverHasMod()) {
      ClientPlayNetworking.send(new TrackedQueryPayload(project.id()));
    }
  }

  /** Asks the server to toggle tracking of a block for {@code project}. */
  public static void toggleTrack(Project project, BlockPos pos) {
    ClientPlayNetworking.send(new TrackTogglePayload(project.id(), pos));
  }

  /** Asks the server to search within {@code radius} for {@code items}. */
  public static void find(List<Identifier> items, int radius) {
    // subList is only a view of the caller's list, so List.copyOf gives the payload its own
    // immutable copy. It throws if any element is null.
    List<Identifier> capped = items.size() <= NetLimits.ITEMS ? items : items.subList(0, NetLimits.ITEMS);
    ClientPlayNetworking.send(new FindRequestPayload(List.copyOf(capped), radius));
  }
}
