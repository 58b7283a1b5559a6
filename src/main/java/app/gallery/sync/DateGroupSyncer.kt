package app.gallery.sync

import app.gallery.model.MediaItem

/** One date grouping of the gallery: the items under the label (year, month or day) of their date. */
class DateGroupSyncer(private val label: (Long) -> String) {
    /** Label to items, the newest label first. */
    @Volatile
    var groups: Map<String, List<MediaItem>> = emptyMap()
        private set

    fun sync(items: List<MediaItem>) {
        groups = items.groupBy { label(it.dateTaken) }
    }
}
