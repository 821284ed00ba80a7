/*
 * Deferred task bound to one ad slot, whose kind picks the action. Kind 0 records an impression
 * and ends the slot, while any other kind rechecks for an ad click. Both act only while the slot
 * is still the manager's current session.
 */
package com.torrevel.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SlotTask implements Function0 {
    public final int kind;
    public final DualPlayerManager manager;
    public final AdState slot;

    public SlotTask(DualPlayerManager dualPlayerManager, AdState adState, int kind) {
        this.kind = kind;
        this.manager = dualPlayerManager;
        this.slot = adState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DualPlayerManager dualPlayerManager = this.manager;
                if (dualPlayerManager.adActive && dualPlayerManager.currentVastSession == this.slot) {
                    AdState adState = this.slot;
                    // Only a prepared, unfinished slot counts, and the impression is marked before
                    // the slot is ended.
                    if (adState.prepared && !adState.finished) {
                        dualPlayerManager.markImpression(adState);
                        this.manager.onAdTimeout(this.slot);
                    }
                }
                break;
            default:
                AdState currentSlot = this.slot;
                DualPlayerManager owner = this.manager;
                // The click check also needs the manager to be enabled; an active ad is not
                // required here.
                if (owner.currentVastSession == currentSlot && owner.enabled) {
                    owner.checkAdClick();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
