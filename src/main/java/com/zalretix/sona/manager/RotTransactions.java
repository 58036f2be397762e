/*
 * Batches item movements made on the server thread into a per-thread Window, so that rot is
 * reconciled once, when the outermost operation ends. The public run methods open or join the
 * Window held in CURRENT. The record and before hooks register slot targets, sample them into a
 * journal of change batches, and keep track of which stack objects sit where and which stacks were
 * copied from which. AUTOMATION holds an automation whose root containers are not captured until a
 * tracked mutation needs them. READING holds a ReadProbe that maps a logical slot to the physical
 * list behind it. At the end, Window.finish builds baselines and synthetic sources, passes the
 * ordered observations to RotReconciler.resolveObservations, and writes the resolved rot and save
 * time back.
 */
package com.zalretix.sona.manager;

import com.zalretix.sona.accessor.mixin.ICompoundContainerAccessor;
import com.zalretix.sona.accessor.mixin.IRotInventoryView;
import com.zalretix.sona.configuration.CommonConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Collects rot-relevant physical operations into one safely ordered transaction.
 */
public final class RotTransactions {
    /**
     * A single cap shared by the journal, registered locations, groups, copy and parent maps,
     * evidence, production records, handler slot lists and probe maps. Past it, the affected item
     * kind is added to uncertainItems or the feature stops recording, so memory stays bounded.
     */
    private static final int MAX_CHANGES = 8192;
    /**
     * Bounds every walk along the parents map. A cyclic or very long copy chain therefore ends
     * after this many steps instead of looping.
     */
    private static final int MAX_LINEAGE_DEPTH = 64;
    /**
     * The window in progress on this thread. run restores the previous value on exit, and
     * automation clears it when it ends.
     */
    private static final ThreadLocal<Window> CURRENT = new ThreadLocal<>();
    /**
     * An automation started by runAutomation while no window existed. Its Window is created lazily
     * by automationWindow and finished when the automation's action returns.
     */
    private static final ThreadLocal<Automation> AUTOMATION = new ThreadLocal<>();
    /**
     * Set only while location() reads one slot to find its physical storage. The read and copy
     * hooks then feed this probe and leave the window alone.
     */
    private static final ThreadLocal<ReadProbe> READING = new ThreadLocal<>();

    private RotTransactions() {
    }

    /**
     * Runs a menu action inside a window that covers the menu's slots, the carried stack and the
     * container from player.m_150109_(). The action runs directly when the feature is off, when
     * player or menu is null, when player.f_8924_.m_18695_() is false, or when the current window
     * is finishing. A live window only gains the menu. A new window is finished when the action
     * returns.
     */
    public static void runMenu(ServerPlayer player, AbstractContainerMenu menu, Runnable action) {
        if (!enabled() || player == null || !player.f_8924_.m_18695_() || menu == null) {
            action.run();
            return;
        }

        // Passing true also creates the window of a pending automation and captures its roots, so
        // a menu used inside automation joins that same window.
        Window existing = automationWindow(true);
        if (existing != null && existing.finishing) {
            action.run();
            return;
        }
        if (existing != null) {
            existing.addMenu(player, menu);
            action.run();
            return;
        }
        // The window takes its clock from player.m_9236_(). The menu is added inside run, after
        // CURRENT points to the window, so the baselines land in it.
        Window window = new Window(player.m_9236_());
        run(window, () -> {
            window.addMenu(player, menu);
            action.run();
            return null;
        });
    }

    /**
     * Wraps a transfer into an item handler on behalf of a player. It joins or opens the window
     * for player.f_36096_, registers every slot of the handler, and raises inventoryTransferDepth
     * while the action runs. While that depth is above zero, insert records no source evidence, so
     * items that only move between tracked slots are not counted as new. Afterwards every known
     * location is sampled in one batch.
     */
    public static void runInventory(ServerPlayer player, IItemHandler inventory, Runnable action) {
        if (!enabled() || player == null || !player.f_8924_.m_18695_() || finishing()) {
            action.run();
            return;
        }
        runMenu(player, player.f_36096_, () -> {
            Window window = CURRENT.get();
            window.addHandlerSlots(inventory);
            // A counter rather than a flag, so nested transfers unwind correctly. The finally
            // block lowers it even when the action throws.
            window.inventoryTransferDepth++;
            try {
                action.run();
            } finally {
                window.inventoryTransferDepth--;
            }
            // Sampling every id known so far puts the final contents of the transfer into one
            // journal observation.
            window.sampleAll(window.ids.values());
        });
    }

    public static void runAutomation(Level level, Container root, Runnable action) {
        // A container that is also a BlockEntity is passed as the block too, so addBlock attaches
        // it to its slots and state() can use it for rate lookups.
        runAutomation(level, root, root instanceof BlockEntity block ? block : null, action);
    }

    public static void runBlockAutomation(Level level, BlockEntity block, Runnable action) {
        // The mirror case: a block that is also a Container is registered as a root container as
        // well.
        runAutomation(level, block instanceof Container container ? container : null, block, action);
    }

    /**
     * Runs a player interaction at pos as automation rooted at player.m_150109_() and at the block
     * entity returned by level.m_7702_(pos), and returns what the supplier produced. The
     * one-element array carries the value out of the Runnable. The cast back to T is unchecked.
     */
    public static <T> T runBlockInteraction(ServerPlayer player, Level level, BlockPos pos, Supplier<T> action) {
        if (!enabled() || player == null || !serverOperation(level) || finishing()) {
            return action.get();
        }
        Object[] result = new Object[1];
        runAutomation(level, player.m_150109_(), level.m_7702_(pos), () -> result[0] = action.get());
        return (T) result[0];
    }

    /**
     * Has three cases. A pending automation only gains the extra root and block, which are
     * captured later with the rest. A live window registers them at once. Otherwise a new
     * Automation becomes pending for this thread, and whatever window a hook created for it is
     * finished when the action ends. Both thread-locals are cleared in a finally, so a failure
     * inside finish still leaves the thread clean.
     */
    private static void runAutomation(Level level, Container root, BlockEntity block, Runnable action) {
        if (!enabled() || !serverOperation(level) || finishing()) {
            action.run();
            return;
        }

        Window existing = CURRENT.get();
        Automation pending = AUTOMATION.get();
        if (pending != null) {
            pending.addRoot(root, level);
            pending.addBlock(block);
            action.run();
        } else if (existing != null) {
            if (root != null) {
                existing.addContainer(root, level);
            }
            if (block != null) {
                existing.addBlock(block);
            }
            action.run();
        } else {
            Automation automation = new Automation(level, root);
            automation.addBlock(block);
            AUTOMATION.set(automation);
            // The action's failure is kept so that finish attaches its own exception as suppressed
            // instead of replacing the original.
            Throwable failure = null;
            try {
                action.run();
            } catch (RuntimeException | Error throwable) {
                failure = throwable;
                throw throwable;
            } finally {
                try {
                    // automation.window stays null when no hook ever needed a window. finish
                    // returns at once for null, so an automation that touched no tracked stack
                    // does no reconciliation.
                    finish(automation.window, failure);
                } finally {
                    CURRENT.remove();
                    AUTOMATION.remove();
                }
            }
        }
    }

    public static void runAutomation(ServerPlayer player, Runnable action) {
        // A null player has no level or inventory to root the automation at, so the action runs
        // without tracking.
        if (player == null) {
            action.run();
            return;
        }
        runAutomation(player.m_9236_(), player.m_150109_(), action);
    }

    /**
     * Tracks an insert of input into one handler slot, or into every slot when slot is negative.
     * Simulated, empty or untracked inserts run directly, as do inserts made while the feature is
     * off, off the server or during finish. Without a window, a window is opened just for this
     * insert and the method calls itself inside it. The insert's evidence is then reconciled when
     * that window finishes.
     */
    public static ItemStack runInsert(IItemHandler handler, int slot, ItemStack input, boolean simulate, Supplier<ItemStack> action) {
        // serverOperation(null) skips the level check and only tests the current server.
        if (simulate || input.m_41619_() || !enabled() || !serverOperation(null) || finishing() || !RotManager.isRotTracked(input)) {
            return action.get();
        }

        Window window = automationWindow(true);
        if (window == null) {
            // Inside run, CURRENT is set, so the nested call takes the window branch. simulate is
            // already known to be false here.
            return run(new Window(null), () -> runInsert(handler, slot, input, false, action));
        }
        List<Integer> targets = new ArrayList<>();
        if (slot >= 0) {
            targets.add(window.addHandler(handler, slot));
        } else {
            // When the handler has more than MAX_CHANGES slots, addHandlerSlots appends -1. insert
            // then marks the item kind as uncertain.
            targets.addAll(window.addHandlerSlots(handler));
        }
        return insert(window, targets, input, action);
    }

    public static ItemStack runContainerInsert(Container container, ItemStack input, Level level, Supplier<ItemStack> action) {
        return runContainerInsert(container, -1, input, level, action);
    }

    /**
     * The Container counterpart of runInsert. A negative slot means the whole container. The
     * target slots count as proven because the container was addressed directly and not through a
     * view.
     */
    public static ItemStack runContainerInsert(Container container, int slot, ItemStack input, Level level, Supplier<ItemStack> action) {
        if (input.m_41619_() || !enabled() || !serverOperation(level) || finishing() || !RotManager.isRotTracked(input)) {
            return action.get();
        }

        Window window = automationWindow(true);
        if (window == null) {
            return run(new Window(level), () -> runContainerInsert(container, slot, input, level, action));
        }
        // addContainer returns the cached id list when this container object was registered
        // before, so repeated inserts reuse the same ids.
        List<Integer> targets = slot < 0
                ? window.addContainer(container, level)
                : List.of(window.addContainerSlot(container, slot, level));
        window.proven.addAll(targets);
        return insert(window, targets, input, action);
    }

    /**
     * Runs an arbitrary container action and returns its result. Inside a live window the
     * container's slots are registered before the action and sampled after it. Otherwise a new
     * window covering this container is opened and finished when the action returns. A null level
     * skips tracking entirely.
     */
    public static <T> T runContainer(Container container, Level level, Supplier<T> action) {
        if (!enabled() || level == null || !serverOperation(level) || finishing()) {
            return action.get();
        }
        Window window = automationWindow(true);
        if (window != null) {
            List<Integer> targets = window.addContainer(container, level);
            T result = action.get();
            window.sampleAll(targets);
            return result;
        }
        Window root = new Window(level);
        return run(root, () -> {
            root.addContainer(container, level);
            return action.get();
        });
    }

    /**
     * Counts items handed to a player as a source, for the part that no evidence recorded during
     * the action already explains. The snapshot and origin are taken before the action, which may
     * change input. Evidence added after index start with the same group, rot and save time counts
     * as captured. Any shortfall becomes evidence with no targets, placed at the journal position
     * where the action began. Example: giving 10 when a nested insert recorded 6 matching items
     * adds evidence for the remaining 4.
     */
    public static void give(ServerPlayer player, ItemStack input, Runnable action) {
        if (!enabled() || player == null || !player.f_8924_.m_18695_()) {
            action.run();
            return;
        }
        if (finishing() || !RotManager.isRotTracked(input)) {
            action.run();
            return;
        }

        runMenu(player, player.f_36096_, () -> {
            Window window = CURRENT.get();
            ItemStack source = window.snapshot(input);
            Set<Integer> origin = window.origin(input);
            int start = window.sources.size();
            int event = window.journal.size();
            action.run();
            int captured = 0;
            for (int i = start; i < window.sources.size(); i++) {
                Evidence evidence = window.sources.get(i);
                if (sameSource(source, evidence.stack)) {
                    captured += evidence.stack.m_41613_();
                }
            }
            if (captured < source.m_41613_()) {
                // window.portion builds the uncaptured amount from the pre-action snapshot, so
                // later changes to input do not affect it.
                window.source(window.portion(source, source.m_41613_() - captured), List.of(), event, origin, input);
            }
        });
    }

    /**
     * Measures how much of input really landed in targets and records that amount as source
     * evidence. Baseline counts are taken only for target stacks in input's group. After the
     * action, the accepted amount (input minus remainder) is reduced by matching evidence that
     * nested inserts recorded for overlapping targets, then capped by the growth actually seen.
     * Example: 16 in, remainder 4, nested evidence 5, slots grew by 12: accepted is 12, and
     * incoming is min(12 - 5, 12) = 7.
     */
    private static ItemStack insert(Window window, List<Integer> targets, ItemStack input, Supplier<ItemStack> action) {
        ItemStack source = window.snapshot(input);
        // -1 stands for handler slots beyond the cap that could not be registered. Their contents
        // cannot be observed, so this item kind is never written back.
        if (targets.contains(-1)) {
            window.uncertainItems.add(source.m_41720_());
        }
        // Sampling first brings last up to date, so the baseline counts below reflect the state
        // just before the action.
        window.sampleAll(targets);
        Map<Integer, Integer> quantities = new HashMap<>();
        for (int id : targets) {
            ItemStack initial = window.last.get(id);
            quantities.put(id, initial != null && RotManager.sameGroup(initial, source)
                    ? initial.m_41613_() : 0);
        }
        // Frames nest through the parent link. Recording the journal size here places this
        // insert's evidence where the insert began, not where it ended.
        InsertFrame frame = new InsertFrame(window.insertFrame, window.journal.size());
        // Prefers the locations that currently hold input or its nearest owned ancestor. The full
        // lineage, including detached copies, is used only when none of them holds it.
        Set<Integer> origin = window.activeOrigin(input);
        if (origin.isEmpty()) {
            origin = window.origin(input);
        }
        window.insertFrame = frame;
        try {
            ItemStack remainder = action.get();
            window.sampleAll(targets);
            // Math.max keeps accepted at zero when the remainder is larger than the snapshot.
            int accepted = Math.max(0, source.m_41613_() - remainder.m_41613_());
            int covered = 0;
            for (Evidence child : frame.children) {
                if (sameSource(source, child.stack) && window.sameTargets(targets, child.targets)) {
                    covered += child.stack.m_41613_();
                }
            }
            int stored = 0;
            List<Integer> grown = new ArrayList<>();
            for (int id : targets) {
                ItemStack current = window.last.get(id);
                if (current != null && RotManager.sameGroup(current, source)) {
                    int growth = current.m_41613_() - quantities.get(id);
                    if (growth > 0) {
                        stored += growth;
                        grown.add(id);
                    }
                }
            }
            int incoming = Math.min(accepted - covered, stored);
            // Inside runInventory, moved quantity is not evidence of new items.
            if (incoming > 0 && window.inventoryTransferDepth == 0) {
                window.source(window.portion(source, incoming), grown, frame.event, origin, input);
            }
            return remainder;
        } finally {
            // The frame is popped even on failure. Its evidence is handed to the parent, so an
            // enclosing insert also subtracts it as covered.
            window.insertFrame = frame.parent;
            if (frame.parent != null) {
                frame.parent.children.addAll(frame.children);
            }
        }
    }

    /**
     * Installs window as CURRENT for the supplier, finishes it afterwards, and then restores
     * whatever CURRENT held before. It clears the variable only when nothing was there, so an
     * enclosing window is not lost.
     */
    private static <T> T run(Window window, Supplier<T> action) {
        Window previous = CURRENT.get();
        CURRENT.set(window);
        Throwable failure = null;
        try {
            return action.get();
        } catch (RuntimeException | Error throwable) {
            failure = throwable;
            throw throwable;
        } finally {
            try {
                // finish sits in an inner try, so CURRENT is restored even when finishing throws.
                finish(window, failure);
            } finally {
                if (previous == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(previous);
                }
            }
        }
    }

    /**
     * Runs Window.finish. Its exception propagates only when the action succeeded. Otherwise it is
     * attached as suppressed to the action's failure, which the caller rethrows. The identity
     * check matters because Throwable.addSuppressed rejects a throwable suppressing itself.
     */
    private static void finish(Window window, Throwable failure) {
        if (window == null) {
            return;
        }
        try {
            window.finish();
        } catch (RuntimeException | Error throwable) {
            if (failure == null) {
                throw throwable;
            }
            if (failure != throwable) {
                failure.addSuppressed(throwable);
            }
        }
    }

    /**
     * Returns the window that hooks should use. A window that is finishing or sampling is returned
     * as it is, so callers can see those flags and stop. With a pending automation, the window is
     * created on first need and stored both in the automation and in CURRENT. With captureRoots
     * set, the roots, blocks and buffered reads are then registered. Callers passing false get a
     * window without triggering capture.
     */
    private static Window automationWindow(boolean captureRoots) {
        Window window = CURRENT.get();
        if (window != null && (window.finishing || window.sampling != 0)) {
            return window;
        }
        Automation automation = AUTOMATION.get();
        if (automation != null) {
            if (window == null) {
                window = new Window(automation.level);
                automation.window = window;
                CURRENT.set(window);
            }
            if (captureRoots) {
                automation.captureRoots();
            }
        }
        return window;
    }

    /**
     * Samples the slot's own location together with every carried location in one batch, so a
     * click that moves items between a slot and the carried stack is journaled as a single
     * observation. A slot the window does not know still causes the carried locations to be
     * sampled.
     */
    public static void recordSlotChange(Slot slot) {
        Window window = CURRENT.get();
        if (window == null || window.finishing) {
            return;
        }
        Integer location = window.slotLocations.get(slot);
        Set<Integer> observed = new HashSet<>(window.carried);
        if (location != null) {
            observed.add(location);
        }
        window.sampleAll(observed);
    }

    /**
     * addMenu skips ResultContainer slots, so a stack taken from one has no baseline anywhere. It
     * is recorded as a new source instead.
     */
    public static void recordRemoved(Slot slot, ItemStack removed) {
        recordSlotChange(slot);
        if (slot.f_40218_ instanceof ResultContainer) {
            recordSource(removed);
        }
    }

    public static void recordCarriedChange(AbstractContainerMenu menu) {
        // addMenu registers the carried stack under Location(menu, -1). A menu that was never
        // added has no id there and is ignored.
        Window window = CURRENT.get();
        if (window == null || window.finishing) {
            return;
        }
        Integer location = window.ids.get(new Location(menu, -1));
        if (location != null) {
            window.sample(location);
        }
    }

    /** Marks a direct rot write on an owned stack so its locations are reconciled as explicit. */
    public static void recordExplicitRot(ItemStack stack) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        Set<Integer> owners = window.owners.get(stack);
        if (owners == null) {
            return;
        }
        // capture removes the stack from explicit when it next reads it. It then marks the
        // location in explicitLocations, and observedState uses the stored rot for it without
        // extrapolating to now.
        window.explicit.add(stack);
        window.sampleAll(List.copyOf(owners));
    }

    /**
     * Records a tracked stack that appears from outside the registered locations. Its origin comes
     * from its lineage. The snapshot is taken at once, so later edits to the stack do not change
     * the evidence.
     */
    public static void recordSource(ItemStack stack) {
        if (!RotManager.isRotTracked(stack)) {
            return;
        }
        Window window = automationWindow(true);
        if (window == null || window.finishing || stack.m_41619_()) {
            return;
        }
        window.source(window.snapshot(stack), List.of(), window.journal.size(),
                window.origin(stack), stack);
    }

    /**
     * Wraps placing a recipe product into outputSlot. The slot and the recipe state are observed
     * before the action. Afterwards, growth is bound only when the slot still holds existing as
     * the same object, or, with no existing stack, when the slot started with no items. A bound
     * growth is recorded in boundGrowth, and finish does not count it as unexplained production.
     */
    public static <T> T runRecipeOutput(Container container, int outputSlot, ItemStack existing, ItemStack product, int limit, Supplier<T> action) {
        ProductGrowth pending = beginProductGrowth(container, outputSlot, product);
        // recipeState rejects a state whose group key is negative, which happens when group() hits
        // the cap.
        RotReconciler.State recipe = pending == null ? null : pending.recipeState(product);
        T result = action.get();
        if (recipe != null && (existing == null ? pending.slot.count == 0 : pending.slot.stack == existing)) {
            pending.bind(limit, recipe, null, existing == null ? product : existing);
        }
        return result;
    }

    /**
     * Observes an ingredient slot around an action that consumes count items. When consumed
     * confirms exactly one matching journal change, that change is tagged with the count.
     * sourceDebits then leaves those items out of the debits available to later evidence.
     */
    public static void runRecipeConsumption(Container container, int inputSlot, ItemStack input, int count, Runnable action) {
        ProductionSlot ingredient = beginIngredientConsumption(container, inputSlot, input);
        action.run();
        if (ingredient != null) {
            RotReconciler.Change debit = ingredient.consumed(count);
            if (debit != null) {
                ingredient.window.consumedIngredients.put(debit, new Consumption(count, null));
            }
        }
    }

    /**
     * Treats one input item turning into output as a single transformation. Both slots are
     * observed before the action, but the ingredient only when the output can grow at all. If
     * exactly one input is consumed and the output growth binds to the same Ingredient object, the
     * debit is stored with it, so finish can pair the consumed input with the funded product.
     */
    public static void runPackaging(Container container, int inputSlot, int outputSlot, Runnable action) {
        ItemStack input = container.m_8020_(inputSlot);
        ProductGrowth pending = beginProductGrowth(container, outputSlot, input);
        ProductionSlot ingredient = pending == null ? null : beginIngredientConsumption(container, inputSlot, input);
        action.run();
        if (ingredient != null) {
            RotReconciler.Change debit = ingredient.consumed(1);
            if (debit != null) {
                // The Ingredient carries the slot id, group and count as they were before the
                // action, not after it.
                RotReconciler.Ingredient source = new RotReconciler.Ingredient(ingredient.id, ingredient.group, ingredient.count);
                if (pending.bind(1, null, source, null)) {
                    ingredient.window.consumedIngredients.put(debit, new Consumption(1, source));
                }
            }
        }
    }

    /**
     * Returns null for a slot that could not be observed, and for a non-empty slot with no group
     * (untracked content, or the group cap was reached). An empty slot is accepted. available is
     * the product count, which later caps the growth that can be bound.
     */
    private static ProductGrowth beginProductGrowth(Container container, int outputSlot, ItemStack product) {
        ProductionSlot slot = observeProductionSlot(container, outputSlot, product);
        return slot == null || slot.count > 0 && slot.group < 0 ? null
                : new ProductGrowth(slot, product.m_41720_(), product.m_41613_());
    }

    /**
     * Consumption is tracked only when the slot's stack is the very object passed as input and it
     * has a group.
     */
    private static ProductionSlot beginIngredientConsumption(Container container, int inputSlot, ItemStack input) {
        ProductionSlot slot = observeProductionSlot(container, inputSlot, input);
        return slot == null || slot.stack != input || slot.group < 0 ? null : slot;
    }

    /**
     * Registers and samples one container slot and returns its stack, count and group as they are
     * now, plus the journal size from which singleChange later scans. Returns null outside any
     * transaction, during a probe, for untracked stacks, while the window finishes or samples, and
     * when registration failed because of the cap.
     */
    private static ProductionSlot observeProductionSlot(Container container, int slot, ItemStack tracked) {
        if (CURRENT.get() == null && AUTOMATION.get() == null || READING.get() != null
                || !RotManager.isRotTracked(tracked)) {
            return null;
        }
        Window window = automationWindow(true);
        if (window == null || window.finishing || window.sampling != 0) {
            return null;
        }
        // The slot is registered under the window's level, not a level taken from the container.
        int id = window.addContainerSlot(container, slot, window.level);
        if (id < 0) {
            return null;
        }
        window.sample(id);
        ItemStack stack = window.live.get(id);
        if (stack == null) {
            return null;
        }
        int group = RotManager.isRotTracked(stack) ? window.group(stack) : -1;
        return new ProductionSlot(window, id, window.journal.size(), stack, stack.m_41613_(), group);
    }

    /**
     * Handles a merge in which accepted items move from source into target. Returns whether the
     * window tracks target, meaning whether some location holds that exact object. When source
     * itself is not held anywhere, the accepted part is recorded as new source evidence, because
     * no location will show it as a debit.
     */
    public static boolean observeEntityMerge(ItemStack target, ItemStack source, int accepted) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || !window.owns(target)) {
            return false;
        }
        if (!window.owns(source) && accepted > 0) {
            recordSource(source.m_255036_(accepted));
        }
        return true;
    }

    /**
     * Two stacks match only when they are in the same group and have exactly the same rot and save
     * time. Double.compare treats NaN as equal to NaN and separates 0.0 from -0.0.
     */
    private static boolean sameSource(ItemStack first, ItemStack second) {
        return RotManager.sameGroup(first, second)
                && Double.compare(RotManager.getRot(first), RotManager.getRot(second)) == 0
                && RotManager.getRotSaveTime(first) == RotManager.getRotSaveTime(second);
    }

    /**
     * Registers an item entity as a target the first time it is seen. A non-null result from
     * outputs.put means it was already registered. Its baseline is removed from before and last,
     * so the next sample sees the entity's whole stack as growth from nothing. It is also marked
     * affected.
     */
    public static void recordOutput(ItemEntity entity) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || entity == null || window.outputs.put(entity, Boolean.TRUE) != null) {
            return;
        }
        int id = window.add(new Target(new Location(entity, 0), entity::m_32055_, entity::m_32045_, entity.m_9236_(), null));
        window.before.remove(id);
        window.last.remove(id);
        window.affected.add(id);
        window.sample(id);
    }

    /**
     * A depth counter, so only the outermost of nested drops records the entity. If the action
     * throws, result stays null and recordOutput returns without doing anything.
     */
    public static ItemEntity runDrop(Supplier<ItemEntity> action) {
        Window window = automationWindow(true);
        if (window == null || window.finishing) {
            return action.get();
        }
        window.dropDepth++;
        ItemEntity result = null;
        try {
            result = action.get();
            return result;
        } finally {
            if (--window.dropDepth == 0) {
                recordOutput(result);
            }
        }
    }

    /**
     * Resolves the slot to its physical location and compares the owner with the inventory and
     * with the three lists f_35974_, f_35975_ and f_35976_ that location() splits inventory slots
     * into.
     */
    public static boolean isPlayerSlot(Slot slot, Inventory inventory) {
        Location location = slotLocation(slot);
        return location.owner == inventory || location.owner == inventory.f_35974_
                || location.owner == inventory.f_35975_ || location.owner == inventory.f_35976_;
    }

    /**
     * Returns the slot's resolved Location typed as Object. Its equals compares the owner by
     * identity and the slot index by value.
     */
    static Object physicalSlot(Slot slot) {
        return slotLocation(slot);
    }

    private static boolean finishing() {
        Window window = CURRENT.get();
        return window != null && window.finishing;
    }

    /**
     * Registers one inventory slot before it is touched, so its baseline is read before the
     * change. Out-of-range slots are ignored. While a pending automation has not captured its
     * roots, the access is skipped, because recordInventoryRead buffers reads until capture.
     */
    public static void beforeInventoryAccess(Inventory inventory, int slot) {
        if (slot < 0 || slot >= inventory.m_6643_()) {
            return;
        }
        Automation pending = AUTOMATION.get();
        if (pending != null && !pending.rootsCaptured) {
            return;
        }
        Window window = automationWindow(false);
        if (window != null && !window.finishing && window.sampling == 0) {
            window.addContainerSlot(inventory, slot, inventory.f_35978_.m_9236_());
        }
    }

    /**
     * A buffered read lets captureRoots link the object that was read to its slot as an origin,
     * even though the window did not exist yet when the read happened.
     */
    public static void recordInventoryRead(Inventory inventory, int slot, ItemStack stack) {
        Automation pending = AUTOMATION.get();
        if (pending != null && !pending.rootsCaptured) {
            pending.read(inventory, slot, stack);
        }
    }

    /**
     * Passing true forces root capture first, so buffered reads are resolved against baselines
     * taken before this change. A negative slot registers the whole inventory.
     */
    public static void beforeInventoryChange(Inventory inventory, int slot) {
        Window window = automationWindow(true);
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        if (slot < 0) {
            window.addContainer(inventory, inventory.f_35978_.m_9236_());
        } else {
            beforeInventoryAccess(inventory, slot);
        }
    }

    /**
     * Skipped during a probe, because the probe's own reads must not register targets. Also
     * skipped before root capture, for the same reason as beforeInventoryAccess.
     */
    public static void beforeHandlerAccess(IItemHandler handler, int slot) {
        if (READING.get() != null) {
            return;
        }
        Automation pending = AUTOMATION.get();
        if (pending != null && !pending.rootsCaptured) {
            return;
        }
        Window window = automationWindow(false);
        if (window != null && !window.finishing && window.sampling == 0) {
            window.addHandler(handler, slot);
        }
    }

    /**
     * Capturing roots first means the slot's baseline is read before the mutation and not after
     * it.
     */
    public static void beforeHandlerChange(IItemHandler handler, int slot) {
        if (READING.get() != null) {
            return;
        }
        automationWindow(true);
        beforeHandlerAccess(handler, slot);
    }

    /**
     * During a probe the read is reported under the handler's resolved location. Outside a probe
     * it is only buffered, and only for an automation that has not captured its roots.
     */
    public static void recordHandlerRead(IItemHandler handler, int slot, ItemStack stack) {
        ReadProbe probe = READING.get();
        if (probe != null) {
            probe.observe(location(handler, slot), stack);
            return;
        }
        Automation pending = AUTOMATION.get();
        if (pending != null && !pending.rootsCaptured) {
            pending.read(handler, slot, stack);
        }
    }

    /**
     * Locations registered through a menu are skipped. recordSlotChange and recordCarriedChange
     * sample those, batched together with the carried stack.
     */
    public static void recordHandlerChange(IItemHandler handler, int slot) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        Integer id = window.ids.get(location(handler, slot));
        if (id != null && !window.uiLocations.contains(id)) {
            window.sample(id);
        }
    }

    /**
     * Marks the slot as proven and remembers the returned stack as a copy originating from it. A
     * later insert or source of that object can then trace back to the slot. Past the copies cap
     * the item kind becomes uncertain.
     */
    public static void recordExtraction(IItemHandler handler, int slot, ItemStack result) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0 || result.m_41619_()) {
            return;
        }
        Integer id = window.ids.get(location(handler, slot));
        if (id == null) {
            return;
        }
        window.proven.add(id);
        if (window.copies.size() < MAX_CHANGES) {
            window.copies.put(result, Set.of(id));
        } else {
            window.uncertainItems.add(result.m_41720_());
        }
    }

    /**
     * The Inventory counterpart of recordHandlerChange. A slot that was never registered is not
     * sampled.
     */
    public static void recordInventoryChange(Inventory inventory, int slot) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        Integer id = window.ids.get(location(inventory, slot));
        if (id != null && !window.uiLocations.contains(id)) {
            window.sample(id);
        }
    }

    /**
     * Registers the slot under the window's level. Probe reads never reach this point.
     */
    private static void beforeContainerAccess(Container container, int slot) {
        if (READING.get() != null) {
            return;
        }
        Window window = automationWindow(false);
        if (window != null && !window.finishing && window.sampling == 0) {
            window.addContainerSlot(container, slot, window.level);
        }
    }

    /**
     * Forces root capture before the slot is registered, so a pending automation's baselines
     * precede this change.
     */
    public static void beforeContainerChange(Container container, int slot) {
        if (READING.get() != null) {
            return;
        }
        automationWindow(true);
        beforeContainerAccess(container, slot);
    }

    /**
     * During a probe the read is reported under the unresolved Location(container, slot).
     * Otherwise a pending automation buffers the read, and once roots are captured, reading a
     * tracked stack registers its slot.
     */
    public static void recordContainerRead(Container container, int slot, ItemStack stack) {
        ReadProbe probe = READING.get();
        if (probe != null) {
            probe.observe(new Location(container, slot), stack);
            return;
        }
        Window window = CURRENT.get();
        if (window == null && AUTOMATION.get() == null
                || window != null && (window.finishing || window.sampling != 0)) {
            return;
        }
        Automation pending = AUTOMATION.get();
        if (pending != null && !pending.rootsCaptured) {
            pending.read(container, slot, stack);
        } else if (RotManager.isRotTracked(stack)) {
            beforeContainerAccess(container, slot);
        }
    }

    /**
     * The Container counterpart of recordHandlerChange. Menu-registered locations are left to the
     * slot hooks.
     */
    public static void recordContainerChange(Container container, int slot) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        Integer id = window.ids.get(location(container, slot));
        if (id != null && !window.uiLocations.contains(id)) {
            window.sample(id);
        }
    }

    /**
     * Same bookkeeping as recordExtraction, keyed by the container's resolved location.
     */
    public static void recordContainerExtraction(Container container, int slot, ItemStack result) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0 || result.m_41619_()) {
            return;
        }
        Integer id = window.ids.get(location(container, slot));
        if (id == null) {
            return;
        }
        window.proven.add(id);
        if (window.copies.size() < MAX_CHANGES) {
            window.copies.put(result, Set.of(id));
        } else {
            window.uncertainItems.add(result.m_41720_());
        }
    }

    /**
     * Runs before stack's count is set to count. For detached copies known through parents, copies
     * or born, a decrease records a CopyDebit against the stack's origins. An increase takes
     * matching CopyDebits from the same journal position. Example: copy A of 10 drops to 6, then
     * copy B grows by 4 before any new observation: B takes over A's origins through
     * mergeCopyOrigins.
     */
    public static void beforeStackCount(ItemStack stack, Item rawItem, int count) {
        Window window = CURRENT.get();
        if (window == null && AUTOMATION.get() == null || READING.get() != null
                || window != null && (window.finishing || window.sampling != 0) || stack.m_41613_() == count
                || !RotManager.isRotTracked(rawItem)) {
            return;
        }
        // Count changes on detached copies move quantity between copy lineages.
        if (window != null && !window.owners.containsKey(stack) && (window.parents.containsKey(stack)
                || window.copies.containsKey(stack) || window.born.contains(stack))) {
            Object key = window.group(stack);
            Set<Integer> origins = window.origin(stack);
            int delta = count - stack.m_41613_();
            if (delta < 0 && !origins.isEmpty()) {
                window.copyDebits.add(new CopyDebit(key, -delta, window.journal.size(), origins));
            } else if (delta > 0) {
                window.mergeCopyOrigins(stack, key, delta, window.journal.size());
            }
            return;
        }
        // Once some location could not be registered, a stack that no registered location holds
        // may sit in an unregistered one, so its item kind is marked uncertain.
        window = automationWindow(true);
        if (window != null && window.locationOverflow && !window.owners.containsKey(stack)) {
            window.uncertainItems.add(rawItem);
        }
    }

    /**
     * Samples every location holding this object after its count changed. The owner set is copied
     * because sampling reindexes and removes ids from it.
     */
    public static void recordStackCount(ItemStack stack) {
        Window window = CURRENT.get();
        if (window == null || window.finishing || window.sampling != 0) {
            return;
        }
        Set<Integer> ids = window.owners.get(stack);
        if (ids != null) {
            window.sampleAll(List.copyOf(ids));
        }
    }

    /**
     * Links copy to original for lineage walks. During a probe, the probe carries read origins
     * over to the copy instead. A copy no longer counts as constructed. Past the parents cap the
     * copy is also dropped from born, so capture cannot record it as production without a lineage.
     */
    public static void recordStackCopy(ItemStack original, ItemStack copy) {
        ReadProbe probe = READING.get();
        if (probe != null) {
            probe.copy(original, copy);
            return;
        }
        Window window = CURRENT.get();
        if (window == null && AUTOMATION.get() == null
                || window != null && (window.finishing || window.sampling != 0)
                || !RotManager.isRotTracked(copy)) {
            return;
        }
        window = automationWindow(false);
        if (window == null) {
            return;
        }
        window.constructed.remove(copy);
        if (window.parents.size() < MAX_CHANGES) {
            window.parents.put(copy, original);
        } else {
            window.born.remove(copy);
        }
    }

    /**
     * born collects tracked stacks created while a transaction is open. constructed marks the ones
     * created directly rather than copied, which hasConstructedRoot checks.
     */
    public static void recordStackBirth(ItemStack stack, boolean constructed) {
        Window window = CURRENT.get();
        if (window == null && AUTOMATION.get() == null || READING.get() != null
                || window != null && (window.finishing || window.sampling != 0)
                || !RotManager.isRotTracked(stack)) {
            return;
        }
        window = automationWindow(false);
        if (window != null && window.born.size() < MAX_CHANGES) {
            window.born.add(stack);
            if (constructed) {
                window.constructed.add(stack);
            }
        }
    }

    /**
     * Only probes care about list reads: a NonNullList location is the physical storage that
     * location() looks for.
     */
    public static void recordListRead(NonNullList<?> list, int slot, Object value) {
        ReadProbe probe = READING.get();
        if (probe != null && value instanceof ItemStack stack) {
            probe.observe(new Location(list, slot), stack);
        }
    }

    /**
     * Samples a list slot after one stack object replaced another. Nothing happens when neither
     * stack is tracked, or when the same object is written back and nothing owns it. For a list
     * the window does not know, the write matters only when the list backs a pending automation's
     * root. The roots are then captured, and the slot's baseline is reset to previous, because
     * capture ran after the write.
     */
    public static void recordListReplacement(NonNullList<ItemStack> list, int slot, ItemStack previous, ItemStack current) {
        Window window = CURRENT.get();
        if (window == null && AUTOMATION.get() == null || READING.get() != null
                || window != null && (window.finishing || window.sampling != 0)
                || previous == current && (window == null || !window.owners.containsKey(current))
                || !RotManager.isRotTracked(previous) && !RotManager.isRotTracked(current)) {
            return;
        }
        Location physical = new Location(list, slot);
        if (window == null || !window.ids.containsKey(physical)) {
            // A replacement in an automation root list restores the slot's baseline before sampling.
            Automation pending = AUTOMATION.get();
            if (pending == null) {
                return;
            }
            // The window must exist before ownsList runs, because location() only probes while
            // CURRENT is set.
            automationWindow(false);
            if (!pending.ownsList(list)) {
                return;
            }
            window = automationWindow(true);
            Integer id = window.ids.get(physical);
            if (id == null) {
                return;
            }
            // Without this reset, the baseline would already show current, and the replacement
            // would never appear as a change.
            window.restoreBefore(id, previous);
        }
        Integer id = window.ids.get(physical);
        if (id != null) {
            window.sample(id);
        }
    }

    /**
     * An IllegalStateException from reading the config value counts as disabled, so nothing is
     * tracked while the value cannot be read.
     */
    private static boolean enabled() {
        try {
            return CommonConfig.ROT_OPEN.get();
        } catch (IllegalStateException unavailable) {
            return false;
        }
    }

    /**
     * A level for which m_5776_ is true is rejected first. With a null level only the server
     * checks apply.
     */
    private static boolean serverOperation(Level level) {
        if (level != null && level.m_5776_()) {
            return false;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null && server.m_18695_();
    }

    /**
     * Records what a single slot read touched, so location() can tell which physical location
     * holds the returned stack. origins maps each non-empty stack that was seen, and any copy of
     * it whose contents still match, to the location it came from. locations collects every
     * location read. Going past MAX_CHANGES invalidates the probe, and location() then falls back
     * to the logical location.
     */
    private static final class ReadProbe {
        private final IdentityHashMap<ItemStack, ReadOrigin> origins = new IdentityHashMap<>();
        private final Set<Location> locations = new HashSet<>();
        private boolean copying;
        private boolean valid = true;
        private boolean sawNonempty;

        private void observe(Location location, ItemStack stack) {
            if (!valid) {
                return;
            }
            // A read at a wrapper level is ignored when it returns an object already seen, or when
            // it is empty after a list read. The probe therefore keeps the innermost physical
            // location, and the wrapper's own report does not count as a second location.
            if (!(location.owner instanceof NonNullList)
                    && (!stack.m_41619_() && origins.containsKey(stack)
                    || stack.m_41619_() && locations.stream()
                    .anyMatch(known -> known.owner instanceof NonNullList))) {
                return;
            }
            if (origins.size() >= MAX_CHANGES || locations.size() >= MAX_CHANGES) {
                valid = false;
                return;
            }
            locations.add(location);
            if (stack.m_41619_()) {
                return;
            }
            sawNonempty = true;
            // The snapshot copy below fires the copy hook, and copy() returns early while this
            // flag is set.
            copying = true;
            try {
                origins.put(stack, new ReadOrigin(location, stack.m_41777_()));
            } finally {
                copying = false;
            }
        }

        /**
         * Passes the origin on to copies whose full contents still equal the snapshot, so a
         * handler that returns a copy of its storage still resolves to the storage slot.
         */
        private void copy(ItemStack original, ItemStack copy) {
            if (!valid || copying || copy.m_41619_()) {
                return;
            }
            if (origins.size() >= MAX_CHANGES) {
                valid = false;
                return;
            }
            ReadOrigin origin = origins.get(original);
            if (origin != null && RotManager.sameFullStack(origin.snapshot, copy)) {
                origins.put(copy, origin);
            }
        }
    }

    /**
     * An output slot that was observed before a recipe or packaging action. available caps how
     * much growth can be bound to the product.
     */
    private record ProductGrowth(ProductionSlot slot, Item product, int available) {
        private RotReconciler.State recipeState(ItemStack stack) {
            RotReconciler.State recipe = slot.window.state(stack, slot.window.targets.get(slot.id));
            // State keys are group indices, and a negative key means group() reached its cap.
            return recipe == null || (Integer) recipe.key() < 0 ? null : recipe;
        }

        /**
         * Accepts growth only when all of these hold: the slot holds the product item according to
         * m_150930_, it is the expected object if one is given, it keeps the same object if it
         * started non-empty, and, for packaging into an empty slot, RotManager.isWarped holds. The
         * amount must be positive and within limit and available. It must also match exactly one
         * non-explicit journal change at the slot, with the current count and the original group.
         * Example: slot 3, now 5, limit 4 binds 2.
         */
        private boolean bind(int limit, RotReconciler.State recipe, RotReconciler.Ingredient ingredient, ItemStack expected) {
            ItemStack current = slot.current();
            if (current == null || !current.m_150930_(product)
                    || expected != null && current != expected
                    || slot.count > 0 && current != slot.stack
                    || ingredient != null && slot.count == 0 && !RotManager.isWarped(current)) {
                return false;
            }
            int amount = current.m_41613_() - slot.count;
            if (amount <= 0 || amount > limit || amount > available) {
                return false;
            }
            ObservedChange observed = slot.singleChange();
            if (observed == null) {
                return false;
            }
            RotReconciler.State after = observed.change.after();
            if (after == null || after.count() != current.m_41613_() || (Integer) after.key() < 0) {
                return false;
            }
            if (slot.count > 0 && (Integer) after.key() != slot.group) {
                return false;
            }
            // The key has the same shape that finish and sourceDebits look up: event, location and
            // group.
            GrowthPosition position = new GrowthPosition(observed.event, slot.id, after.key());
            slot.window.boundGrowth.put(position, new RotReconciler.Product(amount, recipe, ingredient));
            return true;
        }
    }

    /**
     * A slot as observed before an action. start is the journal index from which later changes are
     * scanned.
     */
    private record ProductionSlot(Window window, int id, int start, ItemStack stack, int count, int group) {
        /**
         * Sampling first puts any pending change into the journal before singleChange inspects it.
         */
        private ItemStack current() {
            window.sample(id);
            return window.live.get(id);
        }

        /**
         * Returns the one change at this slot since start. Returns null when there is none, more
         * than one, or an explicit rot write, because an ambiguous history cannot be bound.
         */
        private ObservedChange singleChange() {
            ObservedChange observed = null;
            for (int event = start; event < window.journal.size(); event++) {
                for (RotReconciler.Change change : window.journal.get(event).changes()) {
                    if (change.location() != id) {
                        continue;
                    } else if (observed != null || change.explicitRot()) {
                        return null;
                    } else {
                        observed = new ObservedChange(event, change);
                    }
                }
            }
            return observed;
        }

        /**
         * Confirms that exactly amount items left the slot. It now holds count minus amount items,
         * in the same object unless it was emptied, and the single change since start has the
         * original stack as its debit owner. An emptied slot needs a change with no after state.
         * Otherwise the after state must hold the remaining count in the same group. Example: 4
         * items, consume 1, change to 3 in the same group.
         */
        private RotReconciler.Change consumed(int amount) {
            ItemStack current = current();
            int remaining = count - amount;
            if (amount <= 0 || remaining < 0 || current == null || current.m_41613_() != remaining
                    || !current.m_41619_() && current != stack) {
                return null;
            }
            ObservedChange observed = singleChange();
            if (observed == null || window.debitOwners.get(observed.change) != stack) {
                return null;
            }
            RotReconciler.State after = observed.change.after();
            return remaining == 0
                    ? after == null ? observed.change : null
                    : after != null && after.count() == remaining && (Integer) after.key() == group
                    ? observed.change : null;
        }
    }

    private record ObservedChange(int event, RotReconciler.Change change) {
    }

    /**
     * ingredient is set only by packaging, where the consumed input also funds a bound product.
     */
    private record Consumption(int count, RotReconciler.Ingredient ingredient) {
    }

    /**
     * Handler-backed slots resolve through their handler and other slots through their container,
     * both using the index from m_150661_.
     */
    private static Location slotLocation(Slot slot) {
        return slot instanceof SlotItemHandler handlerSlot
                ? location(handlerSlot.getItemHandler(), slot.m_150661_())
                : location(slot.f_40218_, slot.m_150661_());
    }

    /**
     * Unwraps known wrappers down to the innermost storage object. RotItemHandlerWrapper goes to
     * its delegate, InvWrapper to its container, a compound container to one half with the slot
     * shifted, and an IRotInventoryView to whatever it reports. Example: a compound of 27 and 27
     * slots maps slot 30 to slot 3 of the second container.
     */
    private static Location storageLocation(Object inventory, int slot) {
        if (inventory instanceof RotItemHandlerWrapper wrapper) {
            return storageLocation(wrapper.delegate, slot);
        }
        if (inventory instanceof InvWrapper invWrapper) {
            return storageLocation(invWrapper.getInv(), slot);
        }
        if (inventory instanceof ICompoundContainerAccessor compound) {
            int firstSize = compound.getContainer1().m_6643_();
            return slot < firstSize
                    ? storageLocation(compound.getContainer1(), slot)
                    : storageLocation(compound.getContainer2(), slot - firstSize);
        }
        if (inventory instanceof IRotInventoryView view) {
            Object physical = view.sona$rotInventory(slot);
            int physicalSlot = view.sona$rotSlot(slot);
            // A view that reports itself as the owner ends the recursion, so it cannot loop.
            if (physical != inventory) {
                return storageLocation(physical, physicalSlot);
            }
        }
        return new Location(inventory, slot);
    }

    /**
     * Resolves a logical slot to the Location used as the identity key for a target. Inventory
     * slots are split across three lists by consecutive ranges. For other handlers and containers,
     * while a window is active, the slot is read once under a ReadProbe. A single location that
     * returned a matching non-empty stack is the answer, and an empty result seen only at one list
     * location resolves to it. Otherwise the logical location is used.
     */
    private static Location location(Object inventory, int slot) {
        Location storage = storageLocation(inventory, slot);
        inventory = storage.owner;
        slot = storage.slot;
        if (inventory instanceof Inventory playerInventory) {
            // Example: with list sizes 10 and 3, slot 12 becomes slot 2 of the second list and
            // slot 14 becomes slot 1 of the third.
            if (slot < playerInventory.f_35974_.size()) {
                return new Location(playerInventory.f_35974_, slot);
            }
            slot -= playerInventory.f_35974_.size();
            if (slot < playerInventory.f_35975_.size()) {
                return new Location(playerInventory.f_35975_, slot);
            }
            return new Location(playerInventory.f_35976_, slot - playerInventory.f_35975_.size());
        }
        // No probe is started inside another probe, and none without a window, because the answers
        // are stored in the window.
        if ((inventory instanceof IItemHandler || inventory instanceof Container)
                && READING.get() == null && CURRENT.get() != null) {
            ReadProbe probe = new ReadProbe();
            READING.set(probe);
            try {
                ItemStack returned = inventory instanceof IItemHandler handler
                        ? handler.getStackInSlot(slot)
                        : ((Container) inventory).m_8020_(slot);
                ReadOrigin origin = probe.origins.get(returned);
                Window window = CURRENT.get();
                Location logical = new Location(inventory, slot);
                if (origin != null && probe.valid && !returned.m_41619_()
                        && probe.locations.size() == 1
                        && RotManager.sameFullStack(origin.snapshot, returned)) {
                    // The first answer for a logical slot is remembered. A different answer later
                    // means location identity cannot be trusted, so degraded stops all writes at
                    // finish.
                    Location previous = window.confirmedReads.putIfAbsent(logical, origin.location);
                    if (previous != null && !previous.equals(origin.location)) {
                        window.degraded = true;
                    }
                    return origin.location;
                } else if (probe.valid && returned.m_41619_() && !probe.sawNonempty
                        && probe.locations.size() == 1) {
                    Location candidate = probe.locations.iterator().next();
                    // An empty list slot is taken as the physical location at once, and confirmed
                    // for later reads.
                    if (candidate.owner instanceof NonNullList) {
                        window.confirmedReads.put(logical, candidate);
                        return candidate;
                    } else if (candidate.equals(window.confirmedReads.get(logical))) {
                        return candidate;
                    } else if (!window.finishing) {
                        // Otherwise it is noted as a candidate, which currentLocation accepts
                        // without degrading the window.
                        window.emptyCandidates.putIfAbsent(logical, candidate);
                    }
                }
            } finally {
                // Removed in finally, so a read that throws does not leave the thread in probe
                // mode.
                READING.remove();
            }
        }
        return new Location(inventory, slot);
    }

    private record ReadOrigin(Location location, ItemStack snapshot) {
    }

    /**
     * Equality uses the owner's identity, so two lists or containers that are equal by content
     * stay separate keys. The hash uses identityHashCode to agree with that.
     */
    private record Location(Object owner, int slot) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Location location
                    && owner == location.owner
                    && slot == location.slot;
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(owner) + slot;
        }
    }

    /**
     * Holds what is needed to re-read and rewrite one location. write is null when the location is
     * read-only. level, inventory and block are passed to RotManager.observedRate by state().
     * locate recomputes the physical location at finish, where aliases() and sameTargets() compare
     * it.
     */
    private record Target(Location location, Supplier<ItemStack> read, Consumer<ItemStack> write,
                          Level level, Inventory inventory, Supplier<Location> locate,
                          BlockEntity block) {
        private Target(Location location, Supplier<ItemStack> read, Consumer<ItemStack> write,
                       Level level, Inventory inventory) {
            // A target built without a locator keeps its registered location permanently.
            this(location, read, write, level, inventory, () -> location);
        }

        private Target(Location location, Supplier<ItemStack> read, Consumer<ItemStack> write,
                       Level level, Inventory inventory, Supplier<Location> locate) {
            // When the owner is itself a BlockEntity, it becomes the block.
            this(location, read, write, level, inventory, locate,
                    location.owner instanceof BlockEntity owner ? owner : null);
        }

        /**
         * Attaching a block also switches level to the block's m_58904_().
         */
        private Target withBlock(BlockEntity owner) {
            return new Target(location, read, write, owner.m_58904_(), inventory, locate, owner);
        }
    }

    /**
     * One recorded source: a snapshot of the stack, the target ids where it was stored (empty when
     * unknown), the journal position, its origin locations, and the input object for lineage
     * checks.
     */
    private record Evidence(ItemStack stack, List<Integer> targets, int event, Set<Integer> origin,
                            ItemStack input) {
    }

    private record PendingRead(Object holder, int slot, ItemStack stack) {
    }

    /**
     * Holds what a runAutomation call gathers before anything is captured: the root container,
     * extra roots, blocks and buffered reads. automationWindow creates the window on first need,
     * and captureRoots registers everything once. After that, addRoot and addBlock forward
     * straight to the window.
     */
    private static final class Automation {
        private final Level level;
        private final Container root;
        private Map<Container, Level> extraRoots;
        private final Set<BlockEntity> blocks = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<Object> rootLists = Collections.newSetFromMap(new IdentityHashMap<>());
        private Map<Location, PendingRead> reads;
        private boolean listsLocated;
        private Window window;
        private boolean rootsCaptured;

        private Automation(Level level, Container root) {
            this.level = level;
            this.root = root;
        }

        private void addRoot(Container container, Level containerLevel) {
            // The main root is added by captureRoots, so it is never stored as an extra root.
            if (container == null || container == root) {
                return;
            }
            if (rootsCaptured) {
                window.addContainer(container, containerLevel);
                return;
            }
            if (extraRoots == null) {
                extraRoots = new IdentityHashMap<>();
            }
            extraRoots.put(container, containerLevel);
            // A new root may bring a new backing list, so ownsList has to locate the lists again.
            listsLocated = false;
        }

        private void addBlock(BlockEntity block) {
            if (block != null && blocks.add(block) && rootsCaptured) {
                window.addBlock(block);
            }
        }

        /**
         * Keeps only the first read per location, so the buffered stack is the earliest one seen.
         * Reads made by the window itself or by a probe are ignored.
         */
        private void read(Object holder, int slot, ItemStack stack) {
            Window current = CURRENT.get();
            if (READING.get() != null || current != null && (current.finishing || current.sampling != 0)
                    || !RotManager.isRotTracked(stack)) {
                return;
            }
            if (reads == null) {
                reads = new LinkedHashMap<>();
            }
            if (reads.size() < MAX_CHANGES) {
                reads.putIfAbsent(new Location(holder, slot), new PendingRead(holder, slot, stack));
            }
        }

        /**
         * Root lists are located lazily, on the first replacement that needs them, and after any
         * new root.
         */
        private boolean ownsList(NonNullList<?> list) {
            if (!listsLocated) {
                listsLocated = true;
                locateRootList(root);
                if (extraRoots != null) {
                    for (Container container : extraRoots.keySet()) {
                        locateRootList(container);
                    }
                }
            }
            return rootLists.contains(list);
        }

        /**
         * An ordinary container is resolved through slot 0 to find its backing list. That only
         * works while CURRENT is set, because location() probes only then. A container with no
         * slots contributes nothing.
         */
        private void locateRootList(Container container) {
            if (container instanceof Inventory inventory) {
                rootLists.add(inventory.f_35974_);
                rootLists.add(inventory.f_35975_);
                rootLists.add(inventory.f_35976_);
            } else if (container instanceof ICompoundContainerAccessor compound) {
                locateRootList(compound.getContainer1());
                locateRootList(compound.getContainer2());
            } else if (container != null && container.m_6643_() > 0) {
                Location physical = RotTransactions.location(container, 0);
                if (physical.owner instanceof NonNullList<?>) {
                    rootLists.add(physical.owner);
                }
            }
        }

        /**
         * The flag is set before registering, so hooks fired by the reads below reach captureRoots
         * again and return at once.
         */
        private void captureRoots() {
            if (rootsCaptured) {
                return;
            }
            rootsCaptured = true;
            if (root != null) {
                window.addContainer(root, level);
            }
            if (extraRoots != null) {
                extraRoots.forEach(window::addContainer);
            }
            for (BlockEntity block : blocks) {
                window.addBlock(block);
            }
            if (reads != null) {
                // A buffered read becomes an origin only when the slot still holds a stack with
                // the same full contents. This links an object that was read before capture to its
                // slot.
                for (PendingRead read : reads.values()) {
                    int id = read.holder instanceof Container container
                            ? window.addContainerSlot(container, read.slot, level)
                            : window.addHandler((IItemHandler) read.holder, read.slot);
                    if (id >= 0 && RotManager.sameFullStack(window.last.get(id), read.stack)) {
                        window.rememberOrigin(read.stack, Set.of(id));
                    }
                }
                reads = null;
            }
        }
    }

    /**
     * A quantity that left a location (a debit, whose owner is the object that left) or arrived at
     * one (a growth, with no owner), for one group key at one journal event.
     */
    private record SourceDelta(int event, int location, Object key, ItemStack owner, int count) {
    }

    private record GrowthPosition(int event, int location, Object key) {
    }

    /**
     * A stack born in the window and first stored at location. transformed is true when it
     * replaced a different non-empty stack.
     */
    private record Production(int location, int event, ItemStack stack, RotReconciler.State state,
                              boolean transformed) {
    }

    /**
     * Items removed from a detached copy, waiting for another copy at the same event to absorb
     * them along with their origins.
     */
    private record CopyDebit(Object key, int count, int event, Set<Integer> origins) {
    }

    /**
     * Spends observed debits against source evidence during finish. spent and reserved track how
     * much of each debit has been used, so one debit's items fund at most one source.
     * growthReserved stops a single growth from reserving the same quantity twice.
     */
    private static final class SourceLedger {
        private final List<SourceDelta> debits;
        private final List<SourceDelta> growths;
        private final IdentityHashMap<ItemStack, ItemStack> parents;
        private final Set<ItemStack> composed;
        private final Set<Integer> evidenceTargets;
        private final IdentityHashMap<SourceDelta, Integer> spent = new IdentityHashMap<>();
        private final IdentityHashMap<SourceDelta, Integer> reserved = new IdentityHashMap<>();
        private final IdentityHashMap<SourceDelta, Integer> growthReserved = new IdentityHashMap<>();

        private SourceLedger(List<SourceDelta> debits, List<SourceDelta> growths,
                             IdentityHashMap<ItemStack, ItemStack> parents,
                             Set<ItemStack> composed, Set<Integer> evidenceTargets) {
            this.debits = debits;
            this.growths = growths;
            this.parents = parents;
            this.composed = composed;
            this.evidenceTargets = evidenceTargets;
        }

        /**
         * Returns how many of source's items matching debits explain: same group, at one of
         * origins, and owned by a stack in input's lineage unless input was composed. Growth
         * outside the evidence targets first reserves debits at other locations. Example: debit 8
         * at A, growth 5 at C outside the targets, source 6: 5 are reserved, 3 remain, cover
         * returns 3, and the caller creates the other 3 from nothing.
         */
        private int cover(Set<Integer> origins, RotReconciler.State source, ItemStack input) {
            int totalAvailable = 0;
            List<SourceDelta> matching = new ArrayList<>();
            boolean compound = isComposedDescendant(input);
            for (SourceDelta debit : debits) {
                if (origins.contains(debit.location)
                        && debit.key.equals(source.key())
                        && (compound || descends(input, debit.owner))) {
                    matching.add(debit);
                    totalAvailable += debit.count - spent.getOrDefault(debit, 0)
                            - reserved.getOrDefault(debit, 0);
                }
            }
            if (matching.isEmpty()) {
                return 0;
            }
            // Growth of the same group outside the evidence targets reserves matching debits at other
            // locations, so this evidence cannot also claim that quantity.
            for (SourceDelta growth : growths) {
                if (growth.key.equals(source.key()) && !evidenceTargets.contains(growth.location)) {
                    int remaining = growth.count - growthReserved.getOrDefault(growth, 0);
                    for (SourceDelta debit : matching) {
                        if (debit.location == growth.location) {
                            continue;
                        }
                        int available = debit.count - spent.getOrDefault(debit, 0)
                                - reserved.getOrDefault(debit, 0);
                        int used = Math.min(available, remaining);
                        if (used > 0) {
                            reserved.merge(debit, used, Integer::sum);
                            growthReserved.merge(growth, used, Integer::sum);
                            remaining -= used;
                        }
                        if (remaining == 0) {
                            break;
                        }
                    }
                }
            }
            // Math.max keeps a negative total at zero, and the result never exceeds the source's
            // count.
            int covered = Math.min(source.count(), Math.max(0, totalAvailable));
            int remaining = covered;
            for (SourceDelta debit : matching) {
                int available = debit.count - spent.getOrDefault(debit, 0)
                        - reserved.getOrDefault(debit, 0);
                int used = Math.min(Math.max(0, available), remaining);
                if (used > 0) {
                    spent.merge(debit, used, Integer::sum);
                }
                remaining -= used;
                if (remaining == 0) {
                    break;
                }
            }
            return covered - remaining;
        }

        /**
         * Walks the parents chain from stack, bounded by MAX_LINEAGE_DEPTH, looking for the exact
         * ancestor object.
         */
        private boolean descends(ItemStack stack, ItemStack ancestor) {
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            while (stack != null && visited.size() < MAX_LINEAGE_DEPTH && visited.add(stack)) {
                if (stack == ancestor) {
                    return true;
                }
                stack = parents.get(stack);
            }
            return false;
        }

        /**
         * A stack composed from several origins, or any descendant of one, is exempt from the
         * single-lineage check in cover.
         */
        private boolean isComposedDescendant(ItemStack stack) {
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            while (stack != null && visited.size() < MAX_LINEAGE_DEPTH && visited.add(stack)) {
                if (composed.contains(stack)) {
                    return true;
                }
                stack = parents.get(stack);
            }
            return false;
        }
    }

    /**
     * One level of nested inserts. children collects evidence recorded in this frame and in the
     * frames inside it, so the frame's insert can subtract it.
     */
    private static final class InsertFrame {
        private final InsertFrame parent;
        private final List<Evidence> children = new ArrayList<>();
        private final int event;

        private InsertFrame(InsertFrame parent, int event) {
            this.parent = parent;
            this.event = event;
        }
    }

    /**
     * Holds the state of one transaction. Each registered location has an index into targets,
     * found through ids by physical Location. before holds baseline states, last and live hold the
     * latest snapshot and the live object, and journal holds the ordered batches of changes.
     * owners, copies, parents, born and constructed trace stack identity and lineage. sources,
     * production, boundGrowth and consumedIngredients explain where quantity came from. sampling
     * is raised while the window itself reads or copies stacks, so hooks ignore those calls.
     */
    private static final class Window {
        /**
         * The time read from the level, or from the server's m_129783_() level, when the window
         * opens. state() extrapolates rot to this instant. -1 turns extrapolation off.
         */
        private final long now;
        private final Level level;
        private final List<Target> targets = new ArrayList<>();
        /**
         * Maps a physical location to its id. A second registration of the same location returns
         * the same id.
         */
        private final Map<Location, Integer> ids = new HashMap<>();
        /**
         * Logical location mapped to the list location that an empty probe read pointed at, before
         * it was confirmed.
         */
        private final Map<Location, Location> emptyCandidates = new HashMap<>();
        /**
         * Logical location mapped to the physical location a probe confirmed. A conflicting later
         * answer degrades the window.
         */
        private final Map<Location, Location> confirmedReads = new HashMap<>();
        private final IdentityHashMap<Slot, Integer> slotLocations = new IdentityHashMap<>();
        private final IdentityHashMap<ItemEntity, Boolean> outputs = new IdentityHashMap<>();
        private final IdentityHashMap<Container, List<Integer>> containers = new IdentityHashMap<>();
        private final IdentityHashMap<IItemHandler, List<Integer>> handlers = new IdentityHashMap<>();
        private final Set<AbstractContainerMenu> menus = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * Maps each live object to the ids currently holding it. An object held through several
         * views has several ids.
         */
        private final IdentityHashMap<ItemStack, Set<Integer>> owners = new IdentityHashMap<>();
        /**
         * Maps detached stacks to the locations they came from, for origin tracing.
         */
        private final IdentityHashMap<ItemStack, Set<Integer>> copies = new IdentityHashMap<>();
        /**
         * Maps each copy to the stack it was copied from, for lineage walks.
         */
        private final IdentityHashMap<ItemStack, ItemStack> parents = new IdentityHashMap<>();
        /**
         * Stacks whose origins were merged from several copies by mergeCopyOrigins.
         */
        private final Set<ItemStack> composed = Collections.newSetFromMap(new IdentityHashMap<>());
        private final List<CopyDebit> copyDebits = new ArrayList<>();
        private final Set<ItemStack> born = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<ItemStack> constructed = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<BlockEntity> blocks = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Map<Integer, ItemStack> live = new HashMap<>();
        private final Set<Integer> uiLocations = new HashSet<>();
        private final Set<Integer> proven = new HashSet<>();
        /**
         * Unproven locations that showed an object which a proven location at a different Location
         * also holds. finish excludes them as duplicate views.
         */
        private final Set<Integer> borrowedViews = new HashSet<>();
        /**
         * Stacks with a pending explicit rot write, consumed by capture.
         */
        private final Set<ItemStack> explicit = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * One single-item representative per group. The list index is the group key used in
         * states.
         */
        private final List<ItemStack> groups = new ArrayList<>();
        /**
         * Baseline states by id. finish also puts synthetic sources here under negative ids.
         */
        private final Map<Integer, RotReconciler.State> before = new LinkedHashMap<>();
        /**
         * First snapshot of each location. addBlock recomputes baselines from it.
         */
        private final Map<Integer, ItemStack> initial = new HashMap<>();
        private final Map<Integer, ItemStack> last = new HashMap<>();
        /**
         * The item of each location's last non-empty content, kept until its change reaches the
         * journal. If append drops the batch, the item is marked uncertain.
         */
        private final Map<Integer, Item> previousItems = new HashMap<>();
        /**
         * The removal that a single sample recorded for each location. If the same object returns
         * right away, the removal is cancelled.
         */
        private final Map<Integer, Detached> detached = new HashMap<>();
        private final List<RotReconciler.Observation> journal = new ArrayList<>();
        /**
         * The live object that left a location in each change, so debits can be checked against
         * lineage.
         */
        private final IdentityHashMap<RotReconciler.Change, ItemStack> debitOwners = new IdentityHashMap<>();
        /**
         * Total number of changes journaled, checked against MAX_CHANGES.
         */
        private int changeCount;
        private final List<Evidence> sources = new ArrayList<>();
        private final List<Production> production = new ArrayList<>();
        private final Map<GrowthPosition, RotReconciler.Product> boundGrowth = new HashMap<>();
        private final IdentityHashMap<RotReconciler.Change, Consumption> consumedIngredients = new IdentityHashMap<>();
        private final Set<ItemStack> storedBirths = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * Locations whose content changed. Only these are written back at finish.
         */
        private final Set<Integer> affected = new HashSet<>();
        private final Set<Integer> explicitLocations = new HashSet<>();
        /**
         * Item kinds whose stacks finish never writes back.
         */
        private final Set<Item> uncertainItems = new HashSet<>();
        /**
         * Ids of the carried stacks of every added menu.
         */
        private final Set<Integer> carried = new HashSet<>();
        private boolean finishing;
        /**
         * Set when location identity becomes inconsistent. finish then resolves without
         * observations and writes nothing.
         */
        private boolean degraded;
        /**
         * Set when some location could not be registered because of the cap.
         */
        private boolean locationOverflow;
        private int sampling;
        private int inventoryTransferDepth;
        private int dropDepth;
        private InsertFrame insertFrame;

        /**
         * Takes CopyDebits of the same key and event, up to amount, together with their origins.
         * If none match, nothing changes. Otherwise the stack gets the merged origin set and is
         * marked composed, so SourceLedger.cover skips its lineage check.
         */
        private void mergeCopyOrigins(ItemStack stack, Object key, int amount, int event) {
            int remaining = amount;
            Set<Integer> merged = new HashSet<>(origin(stack));
            for (int i = 0; i < copyDebits.size() && remaining > 0; i++) {
                CopyDebit debit = copyDebits.get(i);
                if (debit.event != event || !debit.key.equals(key)) {
                    continue;
                }
                merged.addAll(debit.origins);
                int used = Math.min(remaining, debit.count);
                remaining -= used;
                if (used == debit.count) {
                    // The i-- keeps the index on the entry that slid into the removed position.
                    copyDebits.remove(i--);
                } else {
                    copyDebits.set(i, new CopyDebit(debit.key, debit.count - used, debit.event, debit.origins));
                }
            }
            if (remaining == amount || merged.isEmpty()) {
                return;
            }
            if (copies.size() >= MAX_CHANGES) {
                uncertainItems.add(stack.m_41720_());
            } else {
                copies.put(stack, Set.copyOf(merged));
                composed.add(stack);
            }
        }

        /**
         * Stores a snapshot of the stack, not the object itself. Evidence recorded during an
         * insert is also added to the open frame, so that insert subtracts it.
         */
        private void source(ItemStack stack, List<Integer> targets, int event, Set<Integer> origin, ItemStack input) {
            if (!RotManager.isRotTracked(stack)) {
                return;
            }
            if (sources.size() >= MAX_CHANGES) {
                uncertainItems.add(stack.m_41720_());
                return;
            }
            Evidence evidence = new Evidence(snapshot(stack), List.copyOf(targets), event, Set.copyOf(origin), input);
            sources.add(evidence);
            if (insertFrame != null) {
                insertFrame.children.add(evidence);
            }
        }

        private Window(Level level) {
            this.level = level;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            now = level != null ? level.m_46467_()
                    : server != null ? server.m_129783_().m_46467_() : -1L;
        }

        private boolean owns(ItemStack stack) {
            return owners.containsKey(stack);
        }

        /**
         * The union of the locations that own, or were the origin of, stack and each of its
         * ancestors, bounded by MAX_LINEAGE_DEPTH.
         */
        private Set<Integer> origin(ItemStack stack) {
            Set<Integer> result = new HashSet<>();
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            ItemStack current = stack;
            while (current != null && visited.size() < MAX_LINEAGE_DEPTH && visited.add(current)) {
                Set<Integer> owned = owners.get(current);
                Set<Integer> copied = copies.get(current);
                if (owned != null) {
                    result.addAll(owned);
                }
                if (copied != null) {
                    result.addAll(copied);
                }
                current = parents.get(current);
            }
            return Set.copyOf(result);
        }

        /**
         * The first object in the chain that currently sits in a location. The result is empty
         * when none does.
         */
        private Set<Integer> activeOrigin(ItemStack stack) {
            for (int depth = 0; stack != null && depth < MAX_LINEAGE_DEPTH; depth++, stack = parents.get(stack)) {
                Set<Integer> owned = owners.get(stack);
                if (owned != null && !owned.isEmpty()) {
                    return Set.copyOf(owned);
                }
            }
            return Set.of();
        }

        /**
         * The static ItemStack.f_41583_ object is never used as a key, since an identity key on a
         * single object would link every use of it.
         */
        private void rememberOrigin(ItemStack stack, Set<Integer> origin) {
            if (origin.isEmpty() || stack == ItemStack.f_41583_) {
                return;
            }
            if (copies.size() < MAX_CHANGES) {
                copies.put(stack, origin);
            } else {
                for (int id : origin) {
                    ItemStack baseline = initial.get(id);
                    if (baseline != null && !baseline.m_41619_()) {
                        uncertainItems.add(baseline.m_41720_());
                    }
                }
            }
        }

        /**
         * True when any pair of non-negative ids is equal or now resolves to the same physical
         * location.
         */
        private boolean sameTargets(List<Integer> first, List<Integer> second) {
            for (int firstId : first) {
                for (int secondId : second) {
                    if (firstId >= 0 && secondId >= 0
                            && (firstId == secondId || currentLocation(targets.get(firstId))
                            .equals(currentLocation(targets.get(secondId))))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Re-resolves the target's location. A result that differs from the registered key, and is
         * not its recorded empty candidate, degrades the window.
         */
        private Location currentLocation(Target target) {
            Location current = target.locate.get();
            if (!current.equals(target.location) && !current.equals(emptyCandidates.get(target.location))) {
                degraded = true;
            }
            return current;
        }

        /**
         * Raising sampling makes the copy hooks ignore this copy. An untracked stack becomes
         * ItemStack.f_41583_.
         */
        private ItemStack snapshot(ItemStack stack) {
            sampling++;
            try {
                return RotManager.isRotTracked(stack) ? stack.m_41777_() : ItemStack.f_41583_;
            } finally {
                sampling--;
            }
        }

        /**
         * Guarded like snapshot, so hooks fired by this copy ignore it.
         */
        private ItemStack portion(ItemStack stack, int count) {
            sampling++;
            try {
                return stack.m_255036_(count);
            } finally {
                sampling--;
            }
        }

        /**
         * Registers every menu slot except result slots, as proven UI locations. A slot gets a
         * writer unless it is a handler slot on a handler that is not IItemHandlerModifiable. The
         * player's container and the carried stack at Location(menu, -1) are added too. A menu
         * that is already present is skipped.
         */
        private void addMenu(ServerPlayer player, AbstractContainerMenu menu) {
            if (!menus.add(menu)) {
                return;
            }
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ instanceof ResultContainer) {
                    continue;
                }
                Location physical = slotLocation(slot);
                boolean writable = !(slot instanceof SlotItemHandler handlerSlot)
                        || handlerSlot.getItemHandler() instanceof IItemHandlerModifiable;
                Inventory inventory = slot.f_40218_ instanceof Inventory inv ? inv : null;
                int id = add(new Target(physical, slot::m_7993_, writable ? slot::m_5852_ : null,
                        player.m_9236_(), inventory, () -> slotLocation(slot),
                        slot.f_40218_ instanceof BlockEntity block ? block : null));
                slotLocations.put(slot, id);
                proven.add(id);
                uiLocations.add(id);
            }
            // The whole container from player.m_150109_() is registered, so all its slots have
            // baselines even when the menu shows only some of them.
            addContainer(player.m_150109_(), player.m_9236_());
            int id = add(new Target(new Location(menu, -1), menu::m_142621_, menu::m_142503_,
                    player.m_9236_(), player.m_150109_()));
            carried.add(id);
            proven.add(id);
            uiLocations.add(id);
        }

        /**
         * Cached per container object. Every registered slot is proven because the container was
         * addressed directly. An id may be -1 past the cap.
         */
        private List<Integer> addContainer(Container container, Level level) {
            List<Integer> existing = containers.get(container);
            if (existing != null) {
                return existing;
            }
            List<Integer> result = new ArrayList<>();
            containers.put(container, result);
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                result.add(addContainerSlot(container, slot, level));
            }
            proven.addAll(result);
            return result;
        }

        /**
         * Registers a block entity's storage once. Entities for which m_58901_ holds, or that have
         * no level, are skipped. Other blocks use the unsided item-handler capability, or every
         * side's capability when no unsided one exists, registering each handler once. Locations
         * without a block then get this one, and their baselines are recomputed from initial,
         * because state() passes the block to RotManager.observedRate.
         */
        private void addBlock(BlockEntity block) {
            if (block.m_58901_() || block.m_58904_() == null || !blocks.add(block)) {
                return;
            }
            Set<Integer> owned = new HashSet<>();
            if (block instanceof Container container) {
                owned.addAll(addContainer(container, block.m_58904_()));
            } else {
                Set<IItemHandler> seen = Collections.newSetFromMap(new IdentityHashMap<>());
                Optional<IItemHandler> unsided = block.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
                unsided.ifPresent(handler -> addBlockHandler(handler, seen, owned));
                if (unsided.isEmpty()) {
                    for (Direction side : Direction.values()) {
                        block.getCapability(ForgeCapabilities.ITEM_HANDLER, side)
                                .ifPresent(capability -> addBlockHandler(capability, seen, owned));
                    }
                }
            }
            for (int id : owned) {
                if (id < 0 || targets.get(id).block != null) {
                    continue;
                }
                Target target = targets.get(id).withBlock(block);
                targets.set(id, target);
                RotReconciler.State baseline = state(initial.get(id), target);
                if (baseline != null) {
                    before.put(id, baseline);
                }
            }
        }

        private void addBlockHandler(IItemHandler handler, Set<IItemHandler> seen, Set<Integer> owned) {
            if (!seen.add(handler)) {
                return;
            }
            owned.addAll(addHandlerSlots(handler));
        }

        /**
         * The cached list is reused while the slot count is unchanged. More than MAX_CHANGES slots
         * adds -1 and sets locationOverflow.
         */
        private List<Integer> addHandlerSlots(IItemHandler handler) {
            int size = handler.getSlots();
            List<Integer> existing = handlers.get(handler);
            if (existing != null && existing.size() == size) {
                return existing;
            }
            List<Integer> result = new ArrayList<>();
            handlers.put(handler, result);
            for (int slot = 0; slot < Math.min(size, MAX_CHANGES); slot++) {
                result.add(addHandler(handler, slot));
            }
            if (size > MAX_CHANGES) {
                locationOverflow = true;
                result.add(-1);
            }
            return result;
        }

        /**
         * A writable target already registered is reused as is. Otherwise add() upgrades a
         * read-only target at the same location to this writer.
         */
        private int addContainerSlot(Container container, int slot, Level level) {
            Location physical = location(container, slot);
            Integer existing = ids.get(physical);
            if (existing != null && targets.get(existing).write != null) {
                return existing;
            }
            return add(new Target(physical, () -> container.m_8020_(slot), stack -> {
                container.m_6836_(slot, stack);
                container.m_6596_();
            }, level, container instanceof Inventory inventory ? inventory : null,
                    () -> location(container, slot),
                    container instanceof BlockEntity block ? block : null));
        }

        /**
         * A handler that is not IItemHandlerModifiable cannot supply a writer, so an existing
         * target is returned without change.
         */
        private int addHandler(IItemHandler handler, int slot) {
            Location physical = location(handler, slot);
            Integer existing = ids.get(physical);
            if (existing != null && (targets.get(existing).write != null || !(handler instanceof IItemHandlerModifiable))) {
                proven.add(existing);
                return existing;
            }
            Consumer<ItemStack> setter = handler instanceof IItemHandlerModifiable modifiable
                    ? stack -> modifiable.setStackInSlot(slot, stack) : null;
            // The owner of the resolved storage decides the block, and so the level used for rate
            // lookups.
            Object storage = storageLocation(handler, slot).owner;
            BlockEntity block = storage instanceof BlockEntity owner ? owner : null;
            Level handlerLevel = block != null ? block.m_58904_() : level;
            int id = add(new Target(physical, () -> handler.getStackInSlot(slot), setter,
                    handlerLevel, storage instanceof Inventory inventory ? inventory : null,
                    () -> location(handler, slot), block));
            proven.add(id);
            return id;
        }

        /**
         * Assigns the next id and reads the location once to index its live object and store
         * initial, last and before. A location that is already registered returns its id, and a
         * read-only target there is replaced by a writable one. Past MAX_CHANGES the id is -1 and
         * the current item is marked uncertain.
         */
        private int add(Target target) {
            Integer previous = ids.get(target.location);
            if (previous != null) {
                if (targets.get(previous).write == null && target.write != null) {
                    targets.set(previous, target);
                }
                return previous;
            }
            int id = targets.size();
            if (id >= MAX_CHANGES) {
                locationOverflow = true;
                ItemStack current = read(target);
                if (RotManager.isRotTracked(current)) {
                    uncertainItems.add(current.m_41720_());
                }
                return -1;
            }
            ids.put(target.location, id);
            targets.add(target);
            ItemStack current = read(target);
            index(id, current);
            ItemStack stack = snapshot(current);
            initial.put(id, stack);
            last.put(id, stack);
            RotReconciler.State state = state(stack, target);
            if (state != null) {
                before.put(id, state);
            }
            return id;
        }

        /**
         * Replaces the baseline with previous and records the slot as the origin of the previous
         * object, as if the window had seen it before the replacement.
         */
        private void restoreBefore(int id, ItemStack previous) {
            ItemStack baseline = snapshot(previous);
            initial.put(id, baseline);
            rememberOrigin(previous, Set.of(id));
            last.put(id, baseline);
            RotReconciler.State state = state(baseline, targets.get(id));
            if (state == null) {
                before.remove(id);
            } else {
                before.put(id, state);
            }
        }

        /**
         * sampling is raised so hooks fired inside the read do not record the window's own access.
         */
        private ItemStack read(Target target) {
            sampling++;
            try {
                return target.read.get();
            } finally {
                sampling--;
            }
        }

        /**
         * Moves ownership of id from the previous live object to stack. An unproven location
         * showing an object that a proven location at a different Location holds becomes a
         * borrowed view. The previous object's origin is saved into copies before it loses the
         * location, so its later moves still trace back here.
         */
        private void index(int id, ItemStack stack) {
            Set<Integer> shared = owners.get(stack);
            if (!proven.contains(id) && shared != null) {
                for (int other : shared) {
                    if (other != id && proven.contains(other)
                            && !targets.get(id).location.equals(targets.get(other).location)) {
                        borrowedViews.add(id);
                        break;
                    }
                }
            }
            ItemStack previous = live.put(id, stack);
            if (previous == stack) {
                return;
            }
            if (previous != null) {
                Set<Integer> previousIds = owners.get(previous);
                if (previousIds != null) {
                    rememberOrigin(previous, origin(previous));
                    previousIds.remove(id);
                    if (previousIds.isEmpty()) {
                        owners.remove(previous);
                    }
                }
            }
            if (!stack.m_41619_()) {
                owners.computeIfAbsent(stack, ignored -> new HashSet<>()).add(id);
            }
        }

        /**
         * Linear search for a matching representative. A new group stores a one-item copy. Past
         * the cap it returns -1 and the item kind becomes uncertain.
         */
        private int group(ItemStack stack) {
            for (int i = 0; i < groups.size(); i++) {
                if (RotManager.sameGroup(groups.get(i), stack)) {
                    return i;
                }
            }
            if (groups.size() >= MAX_CHANGES) {
                uncertainItems.add(stack.m_41720_());
                return -1;
            }
            sampling++;
            try {
                groups.add(stack.m_255036_(1));
            } finally {
                sampling--;
            }
            return groups.size() - 1;
        }

        /**
         * Extrapolates rot to now using RotManager.observedRate for the location. Example: rot 10,
         * save time 100, now 160, rate 0.05 gives 10 + 60 × 0.05 = 13 at time 160, capped at 100.
         * A save time of 0 gains no rot but is set to now. A non-finite rate leaves rot as it is
         * and only fills in a zero time.
         */
        private RotReconciler.State state(ItemStack stack, Target target) {
            if (!RotManager.isRotTracked(stack)) {
                return null;
            }
            double rot = RotManager.getRot(stack);
            long time = RotManager.getRotSaveTime(stack);
            if (now >= 0) {
                double rate = RotManager.observedRate(stack,
                        target.block != null ? target.block : target.location.owner,
                        target.inventory, target.level);
                if (Double.isFinite(rate)) {
                    rot = Math.min(100.0, rot + Math.max(0, now - time) * (time > 0 ? rate : 0.0));
                    time = now;
                } else if (time == 0) {
                    time = now;
                }
            }
            return new RotReconciler.State(group(stack), stack.m_41613_(), rot, time);
        }

        /**
         * A single sample gets its own journal event and enables the detach and cancel logic in
         * capture.
         */
        private void sample(int id) {
            if (id < 0) {
                return;
            }
            RotReconciler.Change change = capture(id, true);
            if (change != null) {
                append(List.of(change));
            }
        }

        /**
         * All changes from one call become a single observation. Negative ids are skipped.
         */
        private void sampleAll(Iterable<Integer> locations) {
            List<RotReconciler.Change> changes = new ArrayList<>();
            for (int id : locations) {
                if (id < 0) {
                    continue;
                }
                RotReconciler.Change change = capture(id, false);
                if (change != null) {
                    changes.add(change);
                }
            }
            if (!changes.isEmpty()) {
                append(changes);
            }
        }

        /**
         * A batch that would exceed the cap is dropped whole. The items it touched become
         * uncertain, so finish does not write them from an incomplete history.
         */
        private void append(List<RotReconciler.Change> changes) {
            if (changeCount + changes.size() > MAX_CHANGES) {
                for (RotReconciler.Change change : changes) {
                    debitOwners.remove(change);
                    Item previous = previousItems.remove(change.location());
                    if (previous != null) {
                        uncertainItems.add(previous);
                    }
                    if (change.after() != null && (Integer) change.after().key() >= 0) {
                        uncertainItems.add(groups.get((Integer) change.after().key()).m_41720_());
                    }
                }
                return;
            }
            for (RotReconciler.Change change : changes) {
                previousItems.remove(change.location());
            }
            journal.add(new RotReconciler.Observation(changes));
            changeCount += changes.size();
        }

        /**
         * Reads the location, reindexes it, and returns a change when the full contents differ
         * from last or an explicit write was marked. Single samples record an object taken out as
         * Detached. If that same unchanged object returns in the very next event, the removal is
         * blanked and nothing is returned. Born stacks stored outside item entities become
         * production. A change that lowers the count or changes the group records the object that
         * left as its debit owner.
         */
        private RotReconciler.Change capture(int id, boolean single) {
            Target target = targets.get(id);
            ItemStack oldLive = live.get(id);
            ItemStack current = read(target);
            index(id, current);
            if (!RotManager.isRotTracked(current)) {
                current = ItemStack.f_41583_;
            }
            ItemStack previous = last.get(id);
            boolean changedExplicitly = explicit.remove(current);
            if (changedExplicitly) {
                explicitLocations.add(id);
            }
            if (previous != null && RotManager.sameFullStack(previous, current) && !changedExplicitly) {
                return null;
            }
            if (previous != null && !previous.m_41619_()) {
                previousItems.put(id, previous.m_41720_());
            }
            last.put(id, snapshot(current));
            affected.add(id);

            RotReconciler.State state = observedState(id, current);
            Detached removed = detached.remove(id);
            if (single && !changedExplicitly && removed != null
                    && current == removed.stack && RotManager.sameFullStack(removed.snapshot, current)
                    && journal.size() == removed.event + 1
                    && journal.get(removed.event).changes().size() == 1) {
                // The same unchanged stack put back right after its removal cancels the recorded removal.
                debitOwners.remove(journal.get(removed.event).changes().get(0));
                journal.set(removed.event, new RotReconciler.Observation(List.of()));
                changeCount--;
                previousItems.remove(id);
                return null;
            }
            // A removal is remembered only when the slot became empty or untracked and a
            // different, non-empty object was there before.
            if (single && state == null && previous != null && !previous.m_41619_()
                    && oldLive != null && oldLive != current && !oldLive.m_41619_()) {
                detached.put(id, new Detached(journal.size(), oldLive, previous));
            }
            // A tracked stack born during this window and newly stored outside item entities is recorded
            // as possible production.
            if (state != null && !finishing && !(target.location.owner instanceof ItemEntity)
                    && born.contains(current) && !storedBirths.contains(current)
                    && (previous == null || previous.m_41619_() || !RotManager.sameGroup(previous, current))
                    && production.size() < MAX_CHANGES) {
                storedBirths.add(current);
                production.add(new Production(id, journal.size(), current, state,
                        previous != null && !previous.m_41619_()));
            }
            RotReconciler.Change change = new RotReconciler.Change(id, state, changedExplicitly);
            if (oldLive != null && previous != null && !previous.m_41619_() && (state == null
                    || state.count() < previous.m_41613_()
                    || !RotManager.sameGroup(previous, current))) {
                debitOwners.put(change, oldLive);
            }
            return change;
        }

        /**
         * Locations with an explicit write keep their stored rot and time, without extrapolating
         * to now.
         */
        private RotReconciler.State observedState(int id, ItemStack stack) {
            if (!RotManager.isRotTracked(stack)) {
                return null;
            }
            return explicitLocations.contains(id)
                    ? new RotReconciler.State(group(stack), stack.m_41613_(),
                    RotManager.getRot(stack), RotManager.getRotSaveTime(stack))
                    : state(stack, targets.get(id));
        }

        /**
         * Samples everything one last time. If something changed, it builds final states for
         * canonical locations, folds aliases, and turns unexplained production and evidence into
         * negative-id baselines inserted at their events. It then merges these with the journal
         * and resolves. Writes happen only without degradation, for affected locations that are
         * writable or block-backed, whose content still matches the frozen snapshot, count and
         * group, and whose item is not uncertain.
         */
        private void finish() {
            // Set first, so hooks fired by the reads and writes below return early.
            finishing = true;
            sampleAll(ids.values());
            if (affected.isEmpty()) {
                return;
            }
            Map<Integer, RotReconciler.State> after = new LinkedHashMap<>();
            Map<Integer, ItemStack> frozen = new HashMap<>();
            Map<Integer, Integer> aliases = aliases();
            // Borrowed views that were later proven directly stay in the result.
            Set<Integer> excluded = new HashSet<>(borrowedViews);
            excluded.removeAll(proven);
            for (int id = 0; id < targets.size(); id++) {
                if (aliases.containsKey(id) || excluded.contains(id)) {
                    continue;
                }
                ItemStack stack = last.get(id);
                frozen.put(id, stack);
                RotReconciler.State state = observedState(id, stack);
                if (state != null) {
                    after.put(id, state);
                }
            }
            // Aliased locations drop their baseline and pass their affected mark to the canonical id.
            aliases.forEach((alias, canonicalId) -> {
                before.remove(alias);
                if (affected.contains(alias)) {
                    affected.add(canonicalId);
                }
            });
            excluded.forEach(before::remove);

            Map<Integer, List<RotReconciler.Change>> events = new HashMap<>();
            Map<GrowthPosition, Integer> fundedGrowth = new HashMap<>();
            boundGrowth.forEach((position, funding) -> {
                if (!excluded.contains(position.location)) {
                    int aliasLocation = aliases.getOrDefault(position.location, position.location);
                    fundedGrowth.put(new GrowthPosition(position.event, aliasLocation, position.key), funding.count());
                }
            });
            Set<GrowthPosition> boundPositions = Set.copyOf(fundedGrowth.keySet());
            // Synthetic sources count down from -1, so they never collide with target ids and are
            // skipped at write time.
            int nextSource = -1;
            for (Production product : production) {
                if (excluded.contains(product.location)) {
                    continue;
                }
                int location = aliases.getOrDefault(product.location, product.location);
                GrowthPosition position = new GrowthPosition(product.event, location, product.state.key());
                // Growth already funded by a binding is not a source. A lineage that loops or runs
                // too deep is ignored.
                if (boundPositions.contains(position) || !completeLineage(product.stack)) {
                    continue;
                }
                Set<Integer> origin = new HashSet<>(origin(product.stack));
                origin.remove(product.location);
                origin.removeAll(excluded);
                // An origin that held the same group earlier means the items moved there and were
                // not created.
                if (hasObservedOrigin(origin, product.state, product.event, aliases)) {
                    continue;
                }
                // A stack counts as produced only when it replaced other content or traces back to
                // a constructed root.
                if (!product.transformed && !hasConstructedRoot(product.stack)) {
                    continue;
                }
                int covered = 0;
                for (Evidence evidence : sources) {
                    if (evidence.event <= product.event
                            && sameTargets(evidence.targets, List.of(product.location))
                            && descendsFrom(product.stack, evidence.input)) {
                        covered += evidence.stack.m_41613_();
                    }
                }
                // Example: a 10-item product with 4 covered by earlier evidence at the same
                // location becomes a 6-item source.
                int amount = product.state.count() - Math.min(covered, product.state.count());
                if (amount <= 0) {
                    continue;
                }
                fundedGrowth.merge(position, amount, Integer::sum);
                before.put(nextSource, product.state.withCount(amount));
                events.computeIfAbsent(product.event, ignored -> new ArrayList<>())
                        .add(new RotReconciler.Change(nextSource--, null));
            }
            // A ledger is built only when some evidence names targets. Untargeted evidence never
            // reaches cover.
            SourceLedger debits = sources.stream().anyMatch(recorded -> !recorded.targets.isEmpty())
                    ? sourceDebits(aliases, excluded, sources, fundedGrowth)
                    : new SourceLedger(List.of(), List.of(), parents, composed, Set.of());
            // Evidence spends debits in journal order. The stable sort keeps the recording order
            // for equal events.
            List<Evidence> orderedSources = sources.stream()
                    .sorted(Comparator.comparingInt(Evidence::event))
                    .toList();
            for (Evidence evidence : orderedSources) {
                if (evidence.origin.isEmpty() && !completeLineage(evidence.input)) {
                    continue;
                }
                // The stand-alone target has no level, inventory or block, so the rate lookup sees
                // only the stack as owner.
                Target unknown = new Target(new Location(evidence.stack, 0), () -> evidence.stack,
                        null, null, null);
                RotReconciler.State source = state(evidence.stack, unknown);
                Set<Integer> origins = new HashSet<>();
                if (evidence.targets.isEmpty() || evidence.origin.isEmpty()) {
                    // Without targets or a recorded origin, fall back to the input's lineage.
                    origins.addAll(origin(evidence.input));
                }
                origins.addAll(evidence.origin);
                origins.removeAll(excluded);
                int count = source.count();
                if (evidence.targets.isEmpty()) {
                    // Untargeted evidence whose origin held the same group earlier describes moved
                    // items and is skipped.
                    if (hasObservedOrigin(origins, source, evidence.event, aliases)) {
                        continue;
                    }
                } else {
                    // Targets cannot cover their own insert unless the input was composed from several origins.
                    Set<Integer> canonical = new HashSet<>();
                    for (int origin : origins) {
                        canonical.add(aliases.getOrDefault(origin, origin));
                    }
                    // For a composed input, the target locations stay in the set.
                    if (!debits.isComposedDescendant(evidence.input)) {
                        for (int target : evidence.targets) {
                            canonical.remove(aliases.getOrDefault(target, target));
                        }
                    }
                    int covered = debits.cover(canonical, source, evidence.input);
                    if (covered < 0) {
                        uncertainItems.add(evidence.stack.m_41720_());
                        continue;
                    }
                    count -= covered;
                }
                if (count <= 0) {
                    continue;
                }
                before.put(nextSource, source.withCount(count));
                events.computeIfAbsent(evidence.event, ignored -> new ArrayList<>())
                        .add(new RotReconciler.Change(nextSource--, null));
            }
            List<RotReconciler.Observation> ordered = new ArrayList<>();
            IdentityHashMap<RotReconciler.Ingredient, RotReconciler.Ingredient> ingredientAliases =
                    new IdentityHashMap<>(0);
            // The loop runs to journal.size() inclusive, so sources recorded at the end position
            // come after the last observation.
            for (int i = 0; i <= journal.size(); i++) {
                List<RotReconciler.Change> batch = new ArrayList<>(events.getOrDefault(i, List.of()));
                if (i < journal.size()) {
                    for (RotReconciler.Change change : journal.get(i).changes()) {
                        if (excluded.contains(change.location())) {
                            continue;
                        }
                        // Bound products are looked up by the raw location before aliasing. Their
                        // ingredient is remapped to the canonical id.
                        RotReconciler.Product product = boundGrowth.isEmpty() || change.after() == null ? null
                                : boundGrowth.get(new GrowthPosition(i, change.location(), change.after().key()));
                        if (product != null && product.ingredient() != null) {
                            product = new RotReconciler.Product(product.count(), null,
                                    canonicalIngredient(product.ingredient(), aliases, ingredientAliases));
                        }
                        Consumption debit = consumedIngredients.get(change);
                        batch.add(new RotReconciler.Change(aliases.getOrDefault(change.location(), change.location()), change.after(),
                                change.explicitRot(), product, debit == null ? 0 : debit.count,
                                debit == null ? null : canonicalIngredient(debit.ingredient, aliases, ingredientAliases)));
                    }
                }
                if (!batch.isEmpty()) {
                    ordered.add(new RotReconciler.Observation(batch));
                }
            }
            // A degraded window passes no observations and stops before writing.
            RotReconciler.Result result = RotReconciler.resolveObservations(before,
                    degraded ? List.of() : ordered, after, degraded);
            if (degraded) {
                return;
            }
            for (Map.Entry<Integer, RotReconciler.State> update : result.states().entrySet()) {
                int id = update.getKey();
                // Negative ids are synthetic sources, and unaffected locations keep their stacks.
                if (id < 0 || !affected.contains(id)) {
                    continue;
                }
                Target target = targets.get(id);
                if (target.write == null && target.block == null) {
                    continue;
                }
                ItemStack current = target.read.get();
                RotReconciler.State expected = after.get(id);
                // The location is written only when it still holds exactly what was frozen, with
                // the counted size and group, so a stack that changed after the final sample is
                // left alone.
                if (expected == null || (Integer) expected.key() < 0
                        || uncertainItems.contains(current.m_41720_())
                        || !RotManager.sameFullStack(frozen.get(id), current)) {
                    continue;
                }
                if (current.m_41613_() != expected.count() || !RotManager.sameGroup(
                        groups.get((Integer) expected.key()), current)) {
                    continue;
                }
                RotReconciler.State resolved = update.getValue();
                if (Double.compare(RotManager.getRot(current), resolved.rot()) == 0
                        && RotManager.getRotSaveTime(current) == resolved.time()) {
                    continue;
                }
                // When the block's list still holds the very object, it is changed in place and
                // the block gets m_6596_(). Otherwise a copy goes through write.
                boolean liveStorage = target.block != null
                        && target.location.owner instanceof NonNullList<?> list
                        && list.get(target.location.slot) == current;
                ItemStack copy = liveStorage ? current : current.m_41777_();
                RotManager.putRot(copy, resolved.rot());
                RotManager.putRotSaveTime(copy, resolved.time());
                if (liveStorage) {
                    target.block.m_6596_();
                } else if (target.write != null) {
                    target.write.accept(copy);
                }
            }
        }

        /**
         * The identity map gives every use of one Ingredient object a single canonical object, so
         * a product and its debit still share it after aliasing.
         */
        private RotReconciler.Ingredient canonicalIngredient(RotReconciler.Ingredient ingredient,
                                                             Map<Integer, Integer> aliases,
                                                             IdentityHashMap<RotReconciler.Ingredient, RotReconciler.Ingredient> ingredientAliases) {
            if (ingredient == null || !aliases.containsKey(ingredient.location())) {
                return ingredient;
            }
            return ingredientAliases.computeIfAbsent(ingredient, source -> new RotReconciler.Ingredient(
                    aliases.get(source.location()), source.key(), source.count()));
        }

        /**
         * Replays the journal from the baselines. Each change yields a debit: the old count, minus
         * what was kept in the same group, minus consumed ingredients. It also yields a growth:
         * the new count minus the old count in the same group, minus funded growth. Example: 10 to
         * 4 in the same group with 2 consumed gives a debit of 4. Growing 3 to 8 with 2 funded
         * gives a growth of 3.
         */
        private SourceLedger sourceDebits(Map<Integer, Integer> aliases, Set<Integer> excluded,
                                          List<Evidence> evidence,
                                          Map<GrowthPosition, Integer> fundedGrowth) {
            List<SourceDelta> debits = new ArrayList<>();
            List<SourceDelta> growths = new ArrayList<>();
            Set<Integer> evidenceTargets = new HashSet<>();
            for (Evidence source : evidence) {
                for (int target : source.targets) {
                    evidenceTargets.add(aliases.getOrDefault(target, target));
                }
            }
            Map<Integer, RotReconciler.State> states = new HashMap<>(before);
            for (int event = 0; event < journal.size(); event++) {
                RotReconciler.Observation observation = journal.get(event);
                for (RotReconciler.Change change : observation.changes()) {
                    if (excluded.contains(change.location())) {
                        continue;
                    }
                    int location = aliases.getOrDefault(change.location(), change.location());
                    RotReconciler.State next = change.after();
                    RotReconciler.State old = next == null ? states.remove(location)
                            : states.put(location, next);
                    ItemStack owner = debitOwners.get(change);
                    if (old != null) {
                        int retained = next != null && old.key().equals(next.key()) ? next.count() : 0;
                        Consumption debit = consumedIngredients.get(change);
                        int available = old.count() - retained - (debit == null ? 0 : debit.count);
                        if (available > 0) {
                            debits.add(new SourceDelta(event, location, old.key(), owner, available));
                        }
                    }
                    if (next != null) {
                        int previous = old != null && old.key().equals(next.key()) ? old.count() : 0;
                        int growth = next.count() - previous;
                        if (growth > 0 && !fundedGrowth.isEmpty()) {
                            growth -= fundedGrowth.getOrDefault(new GrowthPosition(event, location, next.key()), 0);
                        }
                        if (growth > 0) {
                            growths.add(new SourceDelta(event, location, next.key(), null, growth));
                        }
                    }
                }
            }
            return new SourceLedger(debits, growths, parents, composed, evidenceTargets);
        }

        /**
         * True when one of origins held source's group at the start, or in any observation before
         * event. Locations are compared after aliasing.
         */
        private boolean hasObservedOrigin(Set<Integer> origins, RotReconciler.State source,
                                          int event, Map<Integer, Integer> aliases) {
            for (int origin : origins) {
                int location = aliases.getOrDefault(origin, origin);
                RotReconciler.State initial = before.get(location);
                if (initial != null && initial.key().equals(source.key())) {
                    return true;
                }
                for (int i = Math.min(event, journal.size()) - 1; i >= 0; i--) {
                    for (RotReconciler.Change change : journal.get(i).changes()) {
                        if (aliases.getOrDefault(change.location(), change.location()) != location
                                || change.after() == null || !change.after().key().equals(source.key())) {
                            continue;
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Follows parents to the root. The result is true only when that root is constructed and
         * the walk reached a real root, not the depth bound.
         */
        private boolean hasConstructedRoot(ItemStack stack) {
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            while (parents.containsKey(stack) && visited.size() < MAX_LINEAGE_DEPTH && visited.add(stack)) {
                stack = parents.get(stack);
            }
            return constructed.contains(stack) && !parents.containsKey(stack);
        }

        private boolean descendsFrom(ItemStack stack, ItemStack ancestor) {
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            while (stack != null && visited.size() < MAX_LINEAGE_DEPTH && visited.add(stack)) {
                if (stack == ancestor) {
                    return true;
                }
                stack = parents.get(stack);
            }
            return false;
        }

        /**
         * False when the parents chain loops or is longer than MAX_LINEAGE_DEPTH.
         */
        private boolean completeLineage(ItemStack stack) {
            Set<ItemStack> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            while (parents.containsKey(stack)) {
                if (visited.size() >= MAX_LINEAGE_DEPTH || !visited.add(stack)) {
                    return false;
                }
                stack = parents.get(stack);
            }
            return true;
        }

        /**
         * Groups ids by their current physical location, and the first id becomes canonical. A
         * later id aliases it only when the baselines and final snapshots agree. Any disagreement
         * degrades the window.
         */
        private Map<Integer, Integer> aliases() {
            Map<Integer, Integer> result = new HashMap<>();
            Map<Location, Integer> canonical = new HashMap<>();
            for (int id = 0; id < targets.size(); id++) {
                Target target = targets.get(id);
                Location key = currentLocation(target);
                Integer previous = canonical.putIfAbsent(key, id);
                if (previous != null) {
                    if (Objects.equals(before.get(previous), before.get(id))
                            && RotManager.sameFullStack(last.get(previous), last.get(id))) {
                        result.put(id, previous);
                    } else {
                        degraded = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * A removal recorded by a single sample: the journal event, the object taken out, and its
     * snapshot.
     */
    private record Detached(int event, ItemStack stack, ItemStack snapshot) {
    }

}
