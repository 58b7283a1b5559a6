/*
 * An androidx Observer that stores each non-null BackgroundItem it receives as the editor's
 * selected background; a null value keeps the previous selection.
 */
package app.editor;

import androidx.lifecycle.Observer;

import model.BackgroundItem;

public final class SecondaryItemObserver implements Observer {
    public final EditorActivity.EditorItemOwner owner;
    public SecondaryItemObserver(EditorActivity.EditorItemOwner owner) {
        this.owner = owner;
    }
    @Override
    public final void onChanged(Object o) {
        BackgroundItem item = (BackgroundItem) o;
        if (item != null) {
            owner.editor.selectedBackground = item;
        }
    }
}
