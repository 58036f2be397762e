/*
 * Replays a journal of slot changes from a starting map to a final observed map, keeping two views
 * per location: raw mirrors what the slots showed, and logical carries the rot and time the stock
 * is believed to really have. Changes that move a key's count are grouped per key into a Segment,
 * which records starting stacks, low-water marks and directions. settle then spreads the rot of
 * stock that left slots over the slots that gained it, weighted by count. Processing changes that
 * report a consumed amount or a product are applied directly when their numbers add up. Each key
 * ends with a Kind merged through combine.
 */
package com.zalretix.sona.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Reconciles rot states of slots from a journal of observed slot changes.
 */
public final class RotReconciler {
    private RotReconciler() {}

    public enum Kind { EXACT, POOLED, UNKNOWN_SOURCE, TRANSFORMED, UNCHANGED, DEGRADED }
    /**
     * The constructor rejects a null key, a count of zero or below, and a NaN or infinite rot, so
     * every stored state can safely be averaged by count.
     */
    public record State(Object key, int count, double rot, long time) {
        public State { Objects.requireNonNull(key); if (count <= 0 || !Double.isFinite(rot)) throw new IllegalArgumentException("Invalid rot state"); }
        /**
         * Used when a stack shrinks or stays put, so it keeps its original rot and time while only
         * the quantity changes.
         */
        State withCount(int count) { return new State(key, count, rot, time); }
    }
    public record Ingredient(int location, Object key, int count) {}
    /**
     * recipe supplies rot and time only when ingredient is null; otherwise the ingredient's known
     * state is used as the source.
     */
    public record Product(int count, State recipe, Ingredient ingredient) {}
    /** A single slot change, optionally labelled as a processing effect. */
    public record Change(int location, State after, boolean explicitRot, Product product, int consumed, Ingredient ingredient) {
        public Change(int location, State after, boolean explicitRot) { this(location, after, explicitRot, null, 0, null); }
        public Change(int location, State after) { this(location, after, false); }
    }
    /** A group of changes observed together. */
    public record Observation(List<Change> changes) { public Observation { changes = List.copyOf(changes); } }
    /**
     * updates holds only locations whose observed key and count match the reconciled state while
     * rot or time differ; states is the reconciled view, limited to slots that still hold the same
     * key.
     */
    public record Result(Map<Integer, State> updates, Map<Object, Kind> kinds, Map<Integer, State> states) {}

    public static Result resolve(Map<Integer, State> before, List<Change> journal, Map<Integer, State> after) {
        return resolve(before, journal, after, false);
    }

    public static Result resolve(Map<Integer, State> before, List<Change> journal, Map<Integer, State> after, boolean degraded) {
        // Wrapping each change in its own observation makes the early-settlement check run after
        // every single change.
        return resolveObservations(before, journal.stream().map(change -> new Observation(List.of(change))).toList(), after, degraded);
    }

    public static Result resolveObservations(Map<Integer, State> before, List<Observation> journal,
                                             Map<Integer, State> after, boolean degraded) {
        // raw tracks what the slots showed at each point of the replay, and logical tracks what
        // they are believed to contain; both start from before.
        Map<Integer, State> raw = new HashMap<>(before), logical = new HashMap<>(before);
        Map<Object, Segment> pending = new LinkedHashMap<>();
        Map<Object, Kind> kinds = new LinkedHashMap<>();
        // Identity-keyed, so an ingredient is found again only through the same Ingredient
        // instance, not an equal record. A null value means the ingredient was consumed but its
        // stack could not be confirmed.
        Map<Ingredient, State> ingredients = new IdentityHashMap<>(0);
        for (Observation observation : journal) {
            observeBatch(observation.changes(), raw, logical, pending, kinds, ingredients);
            Iterator<Segment> segments = pending.values().iterator();
            while (segments.hasNext()) {
                // Settles early only when the key's count changes sum to zero, no slot switched
                // between growing and shrinking, no slot was flagged, and one slot alone gave or
                // one slot alone took stock, so the split is unambiguous.
                Segment segment = segments.next();
                // Settle a fully closed movement immediately.
                if (segment.balance == 0 && !segment.reversed && segment.explicitLocations.isEmpty()
                        && segment.hasUniqueAllocation(raw)) {
                    settle(segment, raw, logical, kinds);
                    segments.remove();
                }
            }
        }
        // Builds a final batch that moves every known or observed location to its after state; a
        // location absent from after gets a null state, which counts as emptied.
        Set<Integer> tail = new LinkedHashSet<>(raw.keySet());
        tail.addAll(after.keySet());
        List<Change> finalChanges = new ArrayList<>();
        for (int location : tail) finalChanges.add(new Change(location, after.get(location)));
        observeBatch(finalChanges, raw, logical, pending, kinds, ingredients);
        // Anything still open is settled here regardless of balance, so every key touched by the
        // journal receives a kind.
        for (Segment segment : pending.values()) settle(segment, raw, logical, kinds);
        Map<Integer, State> updates = new LinkedHashMap<>();
        after.forEach((loc, observed) -> {
            // Example: observed 4 units at rot 0.1 and logical 4 units of the same key at rot 0.25
            // emit an update; a logical count of 3 would emit nothing.
            State resolved = logical.get(loc);
            // Timestamp repair is meaningful only for the same material and quantity.
            if (resolved != null && resolved.key().equals(observed.key()) && resolved.count() == observed.count() && (Double.compare(resolved.rot(), observed.rot()) != 0 || resolved.time() != observed.time()))
                updates.put(loc, resolved);
        });
        // Drop logical states whose slot no longer holds the same key.
        logical.entrySet().removeIf(e -> !after.containsKey(e.getKey())
                || !after.get(e.getKey()).key().equals(e.getValue().key()));
        if (degraded) kinds.replaceAll((key, kind) -> Kind.DEGRADED);
        // logical never holds null values because put removes entries instead of storing null.
        return new Result(Map.copyOf(updates), Map.copyOf(kinds), Map.copyOf(logical));
    }

    private static void observeBatch(List<Change> changes, Map<Integer, State> raw, Map<Integer, State> logical,
                                     Map<Object, Segment> pending, Map<Object, Kind> kinds,
                                     Map<Ingredient, State> ingredients) {
        // First pass collects the keys whose slots change key or count in this batch.
        Set<Object> changing = new HashSet<>();
        for (Change change : changes) {
            State old = raw.get(change.location()), next = change.after();
            boolean sameShape = old != null && next != null && old.key().equals(next.key()) && old.count() == next.count();
            if (!sameShape) {
                if (old != null) changing.add(old.key());
                if (next != null) changing.add(next.key());
            }
        }
        for (Change change : changes) {
            // A slot that keeps key and count but changes rot or time while another slot of that
            // key is moving cannot be told apart from the movement. It is flagged before any
            // change in the batch is observed, so observeProcessing refuses it regardless of its
            // order in the batch.
            State old = raw.get(change.location()), next = change.after();
            if (old != null && next != null && old.key().equals(next.key()) && old.count() == next.count()
                    && changing.contains(next.key()) && (change.explicitRot() || old.rot() != next.rot() || old.time() != next.time())) {
                pending.computeIfAbsent(next.key(), key -> new Segment(key, logical)).explicitLocations.add(change.location());
            }
        }
        for (Change change : changes) observe(change, raw, logical, pending, kinds, ingredients);
    }

    private static void observe(Change change, Map<Integer, State> raw, Map<Integer, State> logical,
                                Map<Object, Segment> pending, Map<Object, Kind> kinds,
                                Map<Ingredient, State> ingredients) {
        int location = change.location();
        State old = raw.get(location), next = change.after();
        // Marks the consumed ingredient as seen with an unknown state. observeProcessing may
        // overwrite it with the matched stack, and ingredientState then returns this entry instead
        // of reading the slot again.
        if (change.ingredient() != null && change.consumed() > 0) ingredients.put(change.ingredient(), null);
        // explicitRot forces an identical state to be handled as a rot rewrite.
        if (Objects.equals(old, next) && !change.explicitRot()) return;
        if (observeProcessing(change, old, next, raw, logical, pending, kinds, ingredients)) return;
        boolean sameShape = old != null && next != null && old.key().equals(next.key()) && old.count() == next.count();
        // In a pure rot or time rewrite, an open movement only gets the slot flagged. Otherwise
        // the observed state becomes logical truth, and the key defaults to DEGRADED unless it
        // already has a kind.
        if (sameShape && (change.explicitRot() || Double.compare(old.rot(), next.rot()) != 0 || old.time() != next.time())) {
            Segment segment = pending.get(next.key());
            if (segment != null) segment.explicitLocations.add(location);
            else {
                logical.put(location, next);
                kinds.putIfAbsent(next.key(), Kind.DEGRADED);
            }
            raw.put(location, next);
            return;
        }
        // A key swap counts as a removal from the old key's segment and an addition to the new
        // one, because matching hides the other key's state.
        Set<Object> affected = new LinkedHashSet<>();
        if (old != null) affected.add(old.key());
        if (next != null) affected.add(next.key());
        // A shrink that also changes rot or time means the remainder was rewritten, so the slot
        // must not keep its initial state during settlement.
        boolean rewrittenWhileShrinking = old != null && next != null && old.key().equals(next.key())
                && next.count() < old.count() && (Double.compare(old.rot(), next.rot()) != 0 || old.time() != next.time());
        for (Object key : affected) {
            Segment segment = pending.computeIfAbsent(key, k -> new Segment(k, logical));
            segment.observe(location, matching(old, key), matching(next, key));
            // A change carrying a product or consumption reaches here only when observeProcessing
            // declined it, so the slot is flagged and its key settles as DEGRADED.
            if (change.explicitRot() || rewrittenWhileShrinking || change.product() != null || change.consumed() > 0)
                segment.explicitLocations.add(location);
        }
        put(raw, location, next);
    }

    private static boolean observeProcessing(Change change, State old, State next, Map<Integer, State> raw,
                                             Map<Integer, State> logical, Map<Object, Segment> pending,
                                             Map<Object, Kind> kinds, Map<Ingredient, State> ingredients) {
        Product product = change.product();
        int consumed = change.consumed();
        if ((product == null && consumed == 0) || change.explicitRot() || (old != null && next != null && !old.key().equals(next.key()))) return false;
        int previous = old == null ? 0 : old.count(), current = next == null ? 0 : next.count();
        // Consumption must lower the count by exactly consumed, and production must raise it by
        // exactly product.count. For example, 5 to 3 with consumed 2 passes, while 5 to 4 fails.
        boolean valid = product == null ? consumed > 0 && previous - current == consumed
                : next != null && current - previous == product.count();
        if (!valid) return false;
        int location = change.location();
        Object key = next == null ? old.key() : next.key();
        Segment segment = pending.get(key);
        State retained = logical.get(location);
        // A slot already involved in an open movement has no reliable logical stack to start from.
        if (segment != null && (segment.touched.contains(location) || segment.explicitLocations.contains(location))) return false;
        // The pre-operation stack must already be known to the logical index.
        if (previous == 0 ? retained != null : retained == null || retained.count() != previous || !retained.key().equals(key)) return false;
        State resolved;
        if (product == null) {
            Ingredient ingredient = change.ingredient();
            if (ingredient != null && ingredient.location() == location && matches(ingredient, retained)) ingredients.put(ingredient, retained);
            resolved = current == 0 ? null : retained.withCount(current);
            kinds.putIfAbsent(key, Kind.TRANSFORMED);
        } else {
            Ingredient ingredient = product.ingredient();
            // An ingredient taken from the producing slot itself would be read from the very stack
            // being changed, so it is refused.
            if (ingredient != null && ingredient.location() == location) return false;
            State source = ingredient == null ? product.recipe() : ingredientState(ingredient, logical, pending, ingredients);
            if (source == null) return false;
            // Count-weighted mix of the retained stack and the product: 4 at rot 0.2 plus 2 at rot
            // 0.5 gives (0.8 + 1.0) / 6 = 0.3, stamped with the earlier known time.
            resolved = retained == null ? new State(key, current, source.rot(), source.time())
                    : new State(key, current, (previous * retained.rot() + product.count() * source.rot()) / current,
                    earlier(retained.time(), source.time()));
            kinds.merge(key, Kind.EXACT, RotReconciler::combine);
        }
        put(raw, location, next); put(logical, location, resolved);
        // Moving the segment's start and minimum to the processed stack makes it the baseline for
        // a later settlement, so the change is not read as a movement.
        if (segment != null) {
            put(segment.start, location, resolved);
            if (resolved == null) segment.minimum.remove(location);
            else segment.minimum.put(location, resolved.count());
        }
        return true;
    }

    private static State ingredientState(Ingredient ingredient, Map<Integer, State> logical,
                                         Map<Object, Segment> pending,
                                         Map<Ingredient, State> ingredients) {
        // containsKey rather than get, so a recorded null still blocks the fallback lookup and the
        // caller declines the product.
        if (ingredients.containsKey(ingredient)) return ingredients.get(ingredient);
        Segment segment = pending.get(ingredient.key());
        int location = ingredient.location();
        if (segment != null && (segment.touched.contains(location) || segment.explicitLocations.contains(location))) return null;
        State state = logical.get(location);
        return matches(ingredient, state) ? state : null;
    }

    private static boolean matches(Ingredient ingredient, State state) {
        return state != null && state.count() == ingredient.count() && state.key().equals(ingredient.key());
    }

    private static void settle(Segment segment, Map<Integer, State> raw, Map<Integer, State> logical, Map<Object, Kind> kinds) {
        List<Portion> sources = new ArrayList<>();
        List<Target> targets = new ArrayList<>();
        // Covers slots that held the key when the segment opened and slots that hold it now.
        Set<Integer> locations = new LinkedHashSet<>(segment.start.keySet());
        raw.forEach((loc, state) -> { if (state.key().equals(segment.key)) locations.add(loc); });
        Map<Integer, State> finalStates = new HashMap<>();
        for (int location : locations) {
            State initial = segment.start.get(location), current = matching(raw.get(location), segment.key);
            // retained is the part of the initial stack presumed never to have left. The rest of
            // the initial stack is a source portion, and any excess of current over retained is
            // incoming stock.
            int retained = segment.retained(location, initial, current);
            if (initial != null && initial.count() > retained) sources.add(new Portion(initial.count() - retained, initial.rot(), initial.time()));
            if (current != null) {
                // An untouched slot, or one holding only retained stock, keeps its initial state.
                State value = initial != null && !segment.touched.contains(location) ? initial.withCount(current.count()) : current;
                // A slot holding exactly its retained amount keeps its initial rot even if it was
                // touched.
                if (initial != null && current.count() == retained) value = initial.withCount(current.count());
                finalStates.put(location, value);
                if (current.count() > retained) targets.add(new Target(location, current, retained, initial));
            }
        }
        long sourceCount = sources.stream().mapToLong(Portion::count).sum(), targetCount = targets.stream().mapToLong(Target::incoming).sum();
        boolean explicit = !segment.explicitLocations.isEmpty();
        Kind kind;
        // Explicit rewrites, or more incoming than outgoing stock, leave the mix unknown, so
        // touched and flagged slots keep their observed states.
        if (explicit || targetCount > sourceCount) {
            kind = explicit ? Kind.DEGRADED : Kind.UNKNOWN_SOURCE;
            raw.forEach((loc, state) -> { if (state.key().equals(segment.key) && (segment.touched.contains(loc) || segment.explicitLocations.contains(loc))) finalStates.put(loc, state); });
        } else if (targetCount == 0 || sourceCount == 0) {
            // Stock only left (TRANSFORMED) or nothing moved (UNCHANGED); untouched and retained
            // slots already hold their initial states.
            kind = sourceCount > 0 ? Kind.TRANSFORMED : Kind.UNCHANGED;
        } else {
            // Incoming rot is the count-weighted mean of all sources: 3 at 0.2 and 1 at 0.6 give
            // 1.2 / 4 = 0.3.
            double mass = sources.stream().mapToDouble(p -> p.count() * p.rot()).sum();
            double incomingRot = mass / sourceCount;
            long time = 0;
            // Starting from 0 lets earlier pick the earliest positive source time.
            for (Portion source : sources) time = earlier(time, source.time());
            boolean homogeneous = sources.stream().allMatch(p -> Double.compare(p.rot(), sources.get(0).rot()) == 0 && p.time() == sources.get(0).time());
            // The result is exact when the sources are indistinguishable or a lone target absorbs
            // all of them. Differing source times, or a retained stack whose time differs from the
            // first source, lower it to DEGRADED.
            kind = sources.size() == 1 || homogeneous || targets.size() == 1 && sourceCount == targetCount ? Kind.EXACT : Kind.POOLED;
            long baseline = sources.get(0).time();
            if (sources.stream().anyMatch(p -> p.time() != baseline) || targets.stream().anyMatch(t -> t.retained > 0 && t.initial.time() != baseline)) kind = Kind.DEGRADED;
            for (Target target : targets) {
                // Example: 2 retained units at rot 0.1 plus 4 incoming at 0.3 in a stack of 6 give
                // (0.2 + 1.2) / 6 ≈ 0.233.
                double retainedMass = target.retained == 0 ? 0 : target.retained * target.initial.rot();
                double rot = (retainedMass + target.incoming() * incomingRot) / target.state.count();
                long mergedTime = target.retained == 0 ? time : earlier(target.initial.time(), time);
                finalStates.put(target.location, new State(segment.key, target.state.count(), rot, mergedTime));
            }
        }
        // Replaces every logical entry of the key with the settled states, so slots of the key
        // missing from finalStates drop out.
        logical.entrySet().removeIf(e -> e.getValue().key().equals(segment.key)); logical.putAll(finalStates);
        kinds.merge(segment.key, kind, RotReconciler::combine);
    }

    /**
     * Ranks DEGRADED over UNKNOWN_SOURCE over POOLED. Among the rest the later kind wins unless it
     * is UNCHANGED, so EXACT then TRANSFORMED gives TRANSFORMED, while EXACT then UNCHANGED stays
     * EXACT.
     */
    private static Kind combine(Kind first, Kind second) {
        if (first == Kind.DEGRADED || second == Kind.DEGRADED) return Kind.DEGRADED;
        if (first == Kind.UNKNOWN_SOURCE || second == Kind.UNKNOWN_SOURCE) return Kind.UNKNOWN_SOURCE;
        if (first == Kind.POOLED || second == Kind.POOLED) return Kind.POOLED;
        return second == Kind.UNCHANGED ? first : second;
    }
    private static State matching(State state, Object key) { return state != null && state.key().equals(key) ? state : null; }
    private static void put(Map<Integer, State> states, int location, State state) { if (state == null) states.remove(location); else states.put(location, state); }
    /**
     * Times of zero or below count as unknown: earlier(0, 50) is 50, earlier(30, 50) is 30, and
     * two unknowns give 0.
     */
    private static long earlier(long first, long second) { return first <= 0 ? Math.max(0, second) : second <= 0 ? first : Math.min(first, second); }
    private record Portion(int count, double rot, long time) {}
    private record Target(int location, State state, int retained, State initial) { int incoming() { return state.count() - retained; } }

    private static final class Segment {
        final Object key; final Map<Integer, State> start = new HashMap<>(); final Map<Integer, Integer> minimum = new HashMap<>();
        final Map<Integer, Integer> directions = new HashMap<>(); final Set<Integer> touched = new HashSet<>(), explicitLocations = new HashSet<>();
        final Set<Integer> grew = new HashSet<>(), mixedThenDrained = new HashSet<>(); long balance; boolean reversed;
        /**
         * Snapshots the key's logical stacks at creation as start, with their counts as the
         * initial low-water marks.
         */
        Segment(Object key, Map<Integer, State> logical) { this.key = key; logical.forEach((loc, state) -> { if (state.key().equals(key)) { start.put(loc, state); minimum.put(loc, state.count()); } }); }
        void observe(int location, State old, State next) {
            // balance sums every delta, so zero means no stock of the key entered or left overall.
            int previous = old == null ? 0 : old.count(), current = next == null ? 0 : next.count(), delta = current - previous;
            if (delta == 0) return;
            touched.add(location); minimum.merge(location, Math.min(previous, current), Math::min);
            int direction = Integer.signum(delta);
            // reversed is set once any slot changes direction, for example 5 to 2 and then back to
            // 4.
            Integer prior = directions.put(location, direction); if (prior != null && prior != direction) reversed = true;
            if (delta > 0) grew.add(location);
            // Once a slot has received stock and then loses some, the loss cannot be assigned to
            // old or new stock, so retained becomes 0 for it.
            if (delta < 0 && grew.contains(location)) mixedThenDrained.add(location);
            balance += delta;
        }
        /**
         * Example: a stack with initial 5 that dipped to 2 and now holds 4 gives retained min(5,
         * 4, 2) = 2. That counts 3 units as a source and 2 as incoming.
         */
        int retained(int location, State initial, State current) { return initial == null || current == null || mixedThenDrained.contains(location) ? 0 : Math.min(Math.min(initial.count(), current.count()), minimum.getOrDefault(location, initial.count())); }
        /**
         * Only touched slots are counted, since untouched ones neither give nor take.
         */
        boolean hasUniqueAllocation(Map<Integer, State> raw) {
            int sources = 0, targets = 0;
            for (int location : touched) {
                State initial = start.get(location), current = matching(raw.get(location), key); int retained = retained(location, initial, current);
                if (initial != null && initial.count() > retained) sources++;
                if (current != null && current.count() > retained) targets++;
            }
            return sources > 0 && targets > 0 && (sources == 1 || targets == 1);
        }
    }
}
