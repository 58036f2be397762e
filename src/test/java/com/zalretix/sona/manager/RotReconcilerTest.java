/*
 * Tests RotReconciler, which takes slot states before and after a window plus the changes or
 * observations seen in it. It returns new states per slot and a Kind per item. The cases cover
 * weighted merges, moves that leave stock behind, pooling, growth with no source, stock that
 * leaves, mismatched save times, the degraded flag, explicit rot writes, and rot carried from a
 * recipe or a consumed ingredient.
 */
package com.zalretix.sona.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.manager.RotReconciler.Change;
import com.zalretix.sona.manager.RotReconciler.Ingredient;
import com.zalretix.sona.manager.RotReconciler.Kind;
import com.zalretix.sona.manager.RotReconciler.Observation;
import com.zalretix.sona.manager.RotReconciler.Product;
import com.zalretix.sona.manager.RotReconciler.Result;
import com.zalretix.sona.manager.RotReconciler.State;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RotReconcilerTest {
    /**
     * Builds an apple state with the given count, rot and save time.
     */
    private static State a(int count, double rot, long time) {
        return new State("apple", count, rot, time);
    }

    @Test
    void singleSourceMergeIsExactAndWeighted() {
        // Four apples at rot 20 join six at rot 50, giving (4*20 + 6*50) / 10 = 38 for the ten in
        // slot 1.
        Result result = RotReconciler.resolve(Map.of(0, a(4, 20, 100), 1, a(6, 50, 100)),
                List.of(new Change(0, null), new Change(1, a(10, 50, 100))), Map.of(1, a(10, 50, 100)));
        assertEquals(Map.of(1, a(10, 38, 100)), result.updates());
        assertEquals(Kind.EXACT, result.kinds().get("apple"));
    }

    @Test
    void retainedStockStaysAndOnlyTheMovedPartIsBlended() {
        Result result = RotReconciler.resolveObservations(Map.of(0, a(4, 20, 100), 1, a(6, 50, 100)),
                List.of(new Observation(List.of(new Change(0, a(2, 20, 100)), new Change(1, a(8, 50, 100))))),
                Map.of(0, a(2, 20, 100), 1, a(8, 50, 100)), false);
        // Only the two moved apples blend in: (2*20 + 6*50) / 8 = 42.5. Slot 0 gets no update and
        // keeps 2 at rot 20.
        assertEquals(Map.of(1, a(8, 42.5, 100)), result.updates());
        assertEquals(a(2, 20, 100), result.states().get(0));
    }

    @Test
    void kindsFollowTheShapeOfTheMove() {
        // Two sources of different rot into two targets: pooled at the mean.
        Result pooled = RotReconciler.resolve(Map.of(0, a(2, 10, 100), 1, a(2, 30, 100)), List.of(),
                Map.of(2, a(2, 0, 100), 3, a(2, 0, 100)));
        // No changes are listed, so the move is found from the before and after states alone.
        assertEquals(Kind.POOLED, pooled.kinds().get("apple"));
        // Both targets take the mean, (2*10 + 2*30) / 4 = 20.
        assertEquals(Map.of(2, a(2, 20, 100), 3, a(2, 20, 100)), pooled.updates());
        // Growth with no source keeps what was observed.
        Result unknown = RotReconciler.resolve(Map.of(0, a(2, 10, 100)), List.of(), Map.of(0, a(5, 70, 100)));
        assertEquals(Kind.UNKNOWN_SOURCE, unknown.kinds().get("apple"));
        assertTrue(unknown.updates().isEmpty());
        // Stock that leaves with no target.
        assertEquals(Kind.TRANSFORMED, RotReconciler.resolve(Map.of(0, a(3, 10, 100)), List.of(), Map.of()).kinds().get("apple"));
        // Sources saved at different times make the merged time unreliable.
        Result mixedTimes = RotReconciler.resolve(Map.of(0, a(2, 10, 100), 1, a(2, 30, 200)), List.of(), Map.of(2, a(4, 0, 100)));
        // The save times 100 and 200 differ, so the kind is DEGRADED even though the counts
        // balance.
        assertEquals(Kind.DEGRADED, mixedTimes.kinds().get("apple"));
        // A degraded window overrides every kind.
        assertEquals(Kind.DEGRADED, RotReconciler.resolve(Map.of(0, a(4, 20, 100), 1, a(6, 50, 100)),
                List.of(), Map.of(1, a(10, 50, 100)), true).kinds().get("apple"));
        // An explicit rot write on a moving key keeps the observed states.
        Result explicit = RotReconciler.resolve(Map.of(0, a(4, 20, 100), 1, a(6, 50, 100)),
                List.of(new Change(0, null), new Change(1, a(10, 50, 100), true)), Map.of(1, a(10, 50, 100)));
        // This is the same move as the EXACT merge in the first test apart from the true flag, and
        // the rot 38 update is dropped.
        assertEquals(Kind.DEGRADED, explicit.kinds().get("apple"));
        assertTrue(explicit.updates().isEmpty());
    }

    @Test
    void processingCarriesRotFromRecipeOrIngredient() {
        // A recipe product in an empty slot takes the recipe's rot.
        State bread = new State("bread", 2, 0, 100);
        Result recipe = RotReconciler.resolve(Map.of(),
                List.of(new Change(5, bread, false, new Product(2, new State("bread", 2, 15, 100), null), 0, null)),
                Map.of(5, bread));
        // The bread at rot 0 in the empty slot takes the recipe state's rot of 15.
        assertEquals(Map.of(5, new State("bread", 2, 15, 100)), recipe.updates());
        assertEquals(Kind.EXACT, recipe.kinds().get("bread"));
        // Packaging: one ingredient consumed from slot 0 becomes the product in slot 1 with its rot.
        Ingredient ingredient = new Ingredient(0, "apple", 3);
        State packed = new State("packed", 1, 0, 100);
        // Consumption and product arrive in separate observations, and the rot still crosses
        // between them.
        Result packaging = RotReconciler.resolveObservations(Map.of(0, a(3, 25, 100)), List.of(
                new Observation(List.of(new Change(0, a(2, 25, 100), false, null, 1, ingredient))),
                new Observation(List.of(new Change(1, packed, false, new Product(1, null, ingredient), 0, null)))),
                Map.of(0, a(2, 25, 100), 1, packed), false);
        // The packed item takes the consumed apple's rot of 25, and apple is reported as
        // TRANSFORMED.
        assertEquals(Map.of(1, new State("packed", 1, 25, 100)), packaging.updates());
        assertEquals(Kind.TRANSFORMED, packaging.kinds().get("apple"));
        // An equal ingredient record built separately is not the consumed one, so nothing is carried.
        Result unmatched = RotReconciler.resolveObservations(Map.of(0, a(3, 25, 100)), List.of(
                new Observation(List.of(new Change(0, a(2, 25, 100), false, null, 1, ingredient))),
                new Observation(List.of(new Change(1, packed, false, new Product(1, null, new Ingredient(0, "apple", 3)), 0, null)))),
                Map.of(0, a(2, 25, 100), 1, packed), false);
        assertTrue(unmatched.updates().isEmpty());
    }
}
