/*
 * Every font list emission launches a coroutine in the owning TextFragment's lifecycle scope that
 * hands the list to LoadFontsCoroutine.load, so a load still running is cancelled once that
 * lifecycle is destroyed.
 */
package app.background;

import androidx.lifecycle.Observer;

import java.util.List;

public final class FontListObserver implements Observer<List> {
    /**
     * Supplies the lifecycle scope and the target of each load.
     */
    public final TextFragment owner;

    public FontListObserver(TextFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(List fontItems) {
        TextFragment fragment = owner;
        // Every change, null included, passes the list to a new LoadFontsCoroutine.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new LoadFontsCoroutine(fragment, fontItems).load(continuation));
    }
}
