/*
 * An androidx Observer that stores each non-null CutoutStencil it receives as the editor's
 * selected stencil; a null value keeps the previous selection.
 */
package app.editor;

import androidx.lifecycle.Observer;

import model.CutoutStencil;

public final class PrimaryItemObserver implements Observer {
    public final EditorActivity.EditorItemOwner owner;
    public PrimaryItemObserver(EditorActivity.EditorItemOwner owner) {
        this.owner = owner;
    }
    @Override
    public final void onChanged(Object o) {
        CutoutStencil item = (CutoutStencil) o;
        if (item != null) {
            owner.editor.selectedStencil = item;
        }
    }
}
