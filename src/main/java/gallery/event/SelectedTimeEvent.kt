package gallery.event

/** The time slot of this length (ms, -1 for none) is now the one to fill. */
class SelectedTimeEvent(val time: Long)
