/*
 * Fills a fragment's id lists off the main thread and then shows them. The IO step appends
 * idsResult.element to fragment.ids and ids to fragment.stencilIds. The main step then copies
 * those lists into the background and stencil adapters.
 */
package app.background

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadIdsCoroutine(
    private val idsResult : Ref.ObjectRef<IntArray>,
    private val fragment:TextFragment,
    private val ids : IntArray
) {

    suspend fun load() {
        withContext(Dispatchers.IO) {
            CopyIdsToFragmentCoroutine(idsResult,fragment,ids).copy()
        }
        withContext(Dispatchers.Main) {
            UpdateAdaptersCoroutine(fragment).update()
        }
    }

    private class CopyIdsToFragmentCoroutine(
        private val idsResult : Ref.ObjectRef<IntArray>,
        private val fragment:TextFragment,
        private val ids : IntArray
    ){

        /**
         * Appends without clearing, so calling load again adds every id a second time.
         */
        fun copy() {
            for (id in idsResult.element) {
                fragment.ids.add(id)
            }
            for (id in ids) {
                fragment.stencilIds.add(id)
            }
        }
    }

    private class UpdateAdaptersCoroutine(private val fragment:TextFragment) {

        fun update() {
            // Both adapters must exist; a null adapter or a null items list throws here.
            val adapter = fragment.backgroundAdapter!!
            adapter.items!!.clear()
            adapter.items!!.addAll(fragment.ids)
            adapter.notifyDataSetChanged()

            val stencilAdapter = fragment.stencilAdapter!!
            stencilAdapter.items.clear()
            stencilAdapter.items.addAll(fragment.stencilIds)
            stencilAdapter.notifyDataSetChanged()

        }

    }
}
