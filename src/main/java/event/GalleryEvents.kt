package event

import app.gallery.model.MediaItem

/** Action 0: the item was picked, 1: it was dropped. */
class SelectedChangedEvent(val action: Int, val mediaItem: MediaItem)

/** The MediaStore changed: the media lists reload. */
class MemoryUpdatedEvent

/** The picker goes back to the album of every item. */
class RecentAlbumEvent

/** Back from the detail screen that fragmentName opened, showing item. */
class ActivityReenterEvent<T>(val item: T, val fragmentName: String?)

class ActivityResultEvent

/** The detail screen that fragmentName opened has finished. */
class DetailActivityFinishEvent(val fragmentName: String?, val handled: Boolean)

class EditorGo2HomeEvent

class RefreshSharedElementEvent

class SelectCountChangedEvent(val count: Int, val allSelected: Boolean)

class SelectModeEvent(val select: Boolean)

/** A sample photo was chosen instead of one of the user's. */
class SampleItemSelectedEvent(val item: MediaItem)
